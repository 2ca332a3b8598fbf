/*
 * Stand-in for the SJJ1310 cipher machine, for tests and demos on a machine without the device.
 * It is not the device and not its firmware.
 */
package standin.hsm;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.util.encoders.Hex;

/**
 * A request body with a read cursor placed after the command code. Every read that runs past
 * the end, or meets a field that does not parse, fails with status 15 (invalid input data).
 */
public class Req {

	private final byte[] body;
	private int pos;

	public Req(byte[] body, int pos) {
		this.body = body;
		this.pos = pos;
	}

	public int remaining() {
		return body.length - pos;
	}

	public byte[] bytes(int n) throws Fail {
		if (n < 0 || n > remaining())
			throw new Fail(Fail.DATA_INVALID, "request ends before " + n + " more bytes");
		byte[] b = Arrays.copyOfRange(body, pos, pos + n);
		pos += n;
		return b;
	}

	public String str(int n) throws Fail {
		return new String(bytes(n), StandardCharsets.ISO_8859_1);
	}

	public char ch() throws Fail {
		return str(1).charAt(0);
	}

	public String peek(int n) {
		return new String(body, pos, Math.min(n, remaining()), StandardCharsets.ISO_8859_1);
	}

	/** n decimal digits */
	public int num(int n) throws Fail {
		return parse(str(n), 10);
	}

	/** n hex digits */
	public int hexNum(int n) throws Fail {
		return parse(str(n), 16);
	}

	/** n hex characters, decoded to n/2 bytes */
	public byte[] hex(int n) throws Fail {
		return unhex(str(n));
	}

	public byte[] rest() {
		byte[] b = Arrays.copyOfRange(body, pos, body.length);
		pos = body.length;
		return b;
	}

	public String restStr() {
		return new String(rest(), StandardCharsets.ISO_8859_1);
	}

	/** a length field of n decimal digits followed by that many bytes */
	public byte[] lv(int n) throws Fail {
		return bytes(num(n));
	}

	static int parse(String s, int radix) throws Fail {
		try {
			return Integer.parseInt(s, radix);
		} catch (NumberFormatException e) {
			throw new Fail(Fail.DATA_INVALID, "field <" + s + "> is not a number");
		}
	}

	public static byte[] unhex(String s) throws Fail {
		try {
			return Hex.decode(s);
		} catch (RuntimeException e) {
			throw new Fail(Fail.DATA_INVALID, "field <" + s + "> is not hex");
		}
	}
}
