/*
 * Stand-in for the SJJ1310 cipher machine, for tests and demos on a machine without the device.
 * It is not the device and not its firmware.
 */
package standin.hsm;

import java.util.Arrays;

/**
 * Commands of the generalCloud classes that no other group serves: AN (key type conversion: the
 * key under LMK with the new flag, and its check value), I3 and I4 (symmetric encryption and
 * decryption with a key version: the I3 reply ends with the version byte, the I4 request carries
 * it).
 * <p>
 * The stand-in keeps one version of each key, version 0: I3 answers 0, and I4 refuses another
 * version with status 45. I3/I4 serve ECB (0) and CBC (1) with PKCS#5 (4) or no padding (5); they
 * refuse derivation factors, session keys and a non-empty I4 output-data field with status 29. An
 * I3 without fields (the library's support probe) gets status 15, which the library reads as
 * "supported".
 */
public class CloudCommands {

	/** the only key version the stand-in keeps */
	private static final int VERSION = 0;
	/** status 3: invalid algorithm mode */
	private static final int ALG_MODE = 3;
	/** status 29: function not allowed */
	private static final int FUNCTION_INVALID = 29;
	private static final int PAD_PKCS5 = 4;
	private static final int PAD_NONE = 5;

	public static void register(HsmStandIn s) {
		Device d = s.getDevice();
		s.on("AN", r -> {
			int srcType = r.hexNum(3);
			Device.SymmKey k = key(d, r, srcType);
			int dstType = r.hexNum(3);
			char dstFlag = r.ch();
			return new Out().s(d.wrap(dstFlag, k.clear)).s(Device.checkValue(new Device.SymmKey(dstType, dstFlag, k.clear))).done();
		});
		s.on("I3", r -> {
			int encFlag = r.hexNum(2);
			Device.SymmKey k = key(d, r, r.hexNum(3));
			plainKeyOnly(r);
			int pad = r.hexNum(2);
			byte[] data = r.bytes(r.hexNum(4));
			byte[] iv = encFlag != 0 ? r.hex(2 * Device.blockSize(k.flag)) : null;
			byte[] out = crypt(k, encFlag, iv, pad(pad, data, Device.blockSize(k.flag)), true);
			return new Out().f("%04X", out.length).b(out).b(new byte[] { (byte) VERSION }).done();
		});
		s.on("I4", r -> {
			int encFlag = r.hexNum(2);
			Device.SymmKey k = key(d, r, r.hexNum(3));
			int version = r.num(2);
			if (version != VERSION)
				throw new Fail(Fail.KEY_NOT_FOUND, "no version " + version + " of the key");
			plainKeyOnly(r);
			int pad = r.hexNum(2);
			byte[] data = r.bytes(r.hexNum(4));
			byte[] iv = encFlag != 0 ? r.hex(2 * Device.blockSize(k.flag)) : null;
			if (r.ch() != 'P')
				throw new Fail(Fail.DATA_INVALID, "output-data field missing");
			if (r.lv(4).length != 0)
				throw new Fail(FUNCTION_INVALID, "the stand-in has no output-data formats");
			if (pad != PAD_PKCS5 && pad != PAD_NONE)
				throw new Fail(Fail.PADDING, "padding " + pad + " not served");
			byte[] out = crypt(k, encFlag, iv, data, false);
			if (pad == PAD_PKCS5)
				out = unpad(out, Device.blockSize(k.flag));
			return new Out().f("%04X", out.length).b(out).done();
		});
	}

	/** a key field; a stored key must have the type of the request */
	private static Device.SymmKey key(Device d, Req r, int type) throws Fail {
		boolean stored = r.peek(1).equals("K");
		Device.SymmKey k = d.readKey(r, type);
		if (stored && k.type != type)
			throw new Fail(Fail.KEY_TYPE, "key type " + Integer.toHexString(k.type) + " is not " + Integer.toHexString(type));
		return k;
	}

	/** derivation count and session key flag: the stand-in serves only 00 and 00 */
	private static void plainKeyOnly(Req r) throws Fail {
		if (r.hexNum(2) != 0)
			throw new Fail(FUNCTION_INVALID, "the stand-in does not derive keys");
		if (r.hexNum(2) != 0)
			throw new Fail(FUNCTION_INVALID, "the stand-in has no session keys");
	}

	private static byte[] crypt(Device.SymmKey k, int encFlag, byte[] iv, byte[] data, boolean encrypt) throws Fail {
		switch (encFlag) {
		case 0:
			return Device.ecb(k.flag, k.clear, data, encrypt);
		case 1:
			return Device.cbc(k.flag, k.clear, iv, data, encrypt);
		default:
			throw new Fail(ALG_MODE, "mode " + encFlag + " not served");
		}
	}

	private static byte[] pad(int pad, byte[] data, int bs) throws Fail {
		if (pad == PAD_NONE)
			return data;
		if (pad != PAD_PKCS5)
			throw new Fail(Fail.PADDING, "padding " + pad + " not served");
		int n = bs - data.length % bs;
		byte[] out = Arrays.copyOf(data, data.length + n);
		Arrays.fill(out, data.length, out.length, (byte) n);
		return out;
	}

	private static byte[] unpad(byte[] data, int bs) throws Fail {
		int n = data.length == 0 ? 0 : data[data.length - 1] & 0xFF;
		if (n < 1 || n > bs || n > data.length)
			throw new Fail(Fail.CIPHER_INVALID, "padding of the plain data is not PKCS#5");
		for (int i = data.length - n; i < data.length; i++)
			if ((data[i] & 0xFF) != n)
				throw new Fail(Fail.CIPHER_INVALID, "padding of the plain data is not PKCS#5");
		return Arrays.copyOf(data, data.length - n);
	}
}
