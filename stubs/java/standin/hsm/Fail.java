/*
 * Stand-in for the SJJ1310 cipher machine, for tests and demos on a machine without the device.
 * It is not the device and not its firmware.
 */
package standin.hsm;

/**
 * A refused request: the stand-in answers with this two-digit status instead of "00".
 * The codes are those that Driver.ErrorCodes describes (for example 15 invalid input data,
 * 45 key not found).
 */
public class Fail extends Exception {

	private static final long serialVersionUID = 1L;

	public static final int VERIFY = 1;
	public static final int KEY_TYPE = 4;
	public static final int DATA_INVALID = 15;
	public static final int INDEX_INVALID = 21;
	public static final int KEY_FLAG = 26;
	public static final int KEY_LENGTH = 27;
	public static final int TYPE_INPUT = 32;
	public static final int PADDING = 39;
	public static final int OPERATION = 42;
	public static final int KEY_NOT_FOUND = 45;
	public static final int UNAUTHORISED_CMD = 67;
	public static final int CIPHER_INVALID = 70;

	final int code;

	public Fail(int code, String message) {
		super(message);
		this.code = code;
	}
}
