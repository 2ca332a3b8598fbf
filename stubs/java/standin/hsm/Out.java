/*
 * Stand-in for the SJJ1310 cipher machine, for tests and demos on a machine without the device.
 * It is not the device and not its firmware.
 */
package standin.hsm;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.bouncycastle.util.encoders.Hex;

/**
 * Builds the response fields.
 */
public class Out {

	private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

	public Out s(String text) {
		byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
		buf.write(b, 0, b.length);
		return this;
	}

	public Out f(String format, Object... args) {
		return s(String.format(format, args));
	}

	public Out b(byte[] data) {
		buf.write(data, 0, data.length);
		return this;
	}

	/** upper-case hex of the data */
	public Out hex(byte[] data) {
		return s(Hex.toHexString(data).toUpperCase());
	}

	/** a length of n decimal digits, then the data */
	public Out lv(int n, byte[] data) {
		return f("%0" + n + "d", data.length).b(data);
	}

	public byte[] done() {
		return buf.toByteArray();
	}
}
