/*
 * Stand-in for the SJJ1310 cipher machine, for tests and demos on a machine without the device.
 * It is not the device and not its firmware.
 */
package standin.hsm;

import org.bouncycastle.util.encoders.Hex;

/**
 * Connection and status commands: NC (device information: model, firmware, hardware, then the
 * 12-character serial),
 * CR (random numbers, also the library's heartbeat), NP (function state, from the stand-in's own
 * link counters and run time), NR (performance query: three hardware random values).
 */
public class StatusCommands {

	public static void register(HsmStandIn s) {
		String serial = "SI" + Hex.toHexString(Device.sha256(Integer.toString(s.getPort()).getBytes())).substring(0, 10).toUpperCase();
		s.on("NC", r -> new Out().f("%-16s%-8s%-8s%-8s%s", "SJJ1310 STANDIN", "FW 1.00", "HW 1.00", "SERIAL", serial).done());
		s.on("CR", r -> new Out().b(Device.random(r.num(4))).done());
		s.on("NP", r -> new Out().s("1T000000").f("%04d%04d%06d%06d%016d", s.clients.size(), s.open.get(), s.served.get(), 0,
				(System.currentTimeMillis() - s.started) / 1000).done());
		s.on("NR", r -> {
			if (r.num(1) != 1)
				throw new Fail(Fail.TYPE_INPUT, "NR type other than 1");
			return new Out().hex(Device.random(8)).hex(Device.random(8)).hex(Device.random(8)).done();
		});
	}
}
