/*
 * Stand-in for the SJJ1310 cipher machine, for tests and demos on a machine without the device.
 * It is not the device and not its firmware.
 */
package standin.hsm;

/**
 * Connection and status commands: NC (device information and serial), CR (random numbers and
 * heartbeat), NP (function state), NR (performance).
 */
public class StatusCommands {

	public static void register(HsmStandIn s) {
		s.on("CR", r -> new Out().b(Device.random(r.num(4))).done());
	}
}
