/*
 * Stand-in for the SJJ1310 cipher machine, for tests and demos on a machine without the device.
 * It is not the device and not its firmware.
 */
package standin.hsm;

/**
 * Answers one command: reads the request fields after the command code and returns the
 * response fields that follow the response code and the "00" status.
 */
public interface Handler {

	byte[] handle(Req req) throws Fail;
}
