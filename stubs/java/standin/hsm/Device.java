/*
 * Stand-in for the SJJ1310 cipher machine, for tests and demos on a machine without the device.
 * It is not the device and not its firmware.
 */
package standin.hsm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * The stand-in's state: its LMK, the symmetric key table (indexes 1..2048) and a map for the
 * state of the command groups (the asymmetric key tables among them), plus the block cipher
 * helpers that the command groups share.
 * <p>
 * A key "under LMK" is its algorithm flag followed by the hex of the clear key encrypted under
 * the stand-in's LMK (triple DES, ECB, so the length stays that of the key). The flags and key
 * lengths are those of KeyUtil.keyAlg: Z DES (8), X/U 2-key 3DES (16), Y/T 3-key 3DES (24),
 * P/R SM4 (16), L/M/N AES (16/24/32).
 */
public class Device {

	public static final int MAX_INDEX = 2048;

	private static final SecureRandom RANDOM = new SecureRandom();

	/** A symmetric key with its attributes. */
	public static class SymmKey {
		public final int type;
		public final char flag;
		public final byte[] clear;
		public String label = "";

		public SymmKey(int type, char flag, byte[] clear) {
			this.type = type;
			this.flag = flag;
			this.clear = clear;
		}
	}

	private final byte[] lmk;
	private final Map<Integer, SymmKey> symm = new ConcurrentHashMap<Integer, SymmKey>();
	/** other state of the command groups, by a name of their choice */
	public final Map<String, Object> state = new ConcurrentHashMap<String, Object>();

	public Device() {
		lmk = java.util.Arrays.copyOf(sha256("stand-in LMK".getBytes(StandardCharsets.US_ASCII)), 24);
	}

	/**
	 * @return the ';'-separated fields of each line of a key file, blank lines and '#' comments
	 *         left out
	 */
	public static List<String[]> records(InputStream in) throws IOException {
		List<String[]> records = new ArrayList<String[]>();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line; (line = r.readLine()) != null;) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#"))
				records.add(line.split(";"));
		}
		return records;
	}

	/**
	 * Loads keys from lines "index;typeHex;flag;keyHex[;label]".
	 */
	public void load(InputStream in) throws IOException, Fail {
		for (String[] f : records(in)) {
			SymmKey k = new SymmKey(Integer.parseInt(f[1], 16), f[2].charAt(0), Req.unhex(f[3]));
			if (f.length > 4)
				k.label = f[4];
			store(Integer.parseInt(f[0]), k);
		}
	}

	static void checkIndex(int index) throws Fail {
		if (index < 1 || index > MAX_INDEX)
			throw new Fail(Fail.INDEX_INVALID, "index " + index + " out of 1.." + MAX_INDEX);
	}

	public SymmKey symm(int index) throws Fail {
		checkIndex(index);
		SymmKey k = symm.get(index);
		if (k == null)
			throw new Fail(Fail.KEY_NOT_FOUND, "no key at index " + index);
		return k;
	}

	public boolean hasSymm(int index) {
		return symm.containsKey(index);
	}

	public void store(int index, SymmKey key) throws Fail {
		checkIndex(index);
		symm.put(index, key);
	}

	public void delete(int index) throws Fail {
		symm(index);
		symm.remove(index);
	}

	/** @return the key length in bytes for an algorithm flag */
	public static int keyLength(char flag) throws Fail {
		switch (flag) {
		case 'Z':
			return 8;
		case 'X': case 'U': case 'P': case 'R': case 'L':
			return 16;
		case 'Y': case 'T': case 'M':
			return 24;
		case 'N':
			return 32;
		default:
			throw new Fail(Fail.KEY_FLAG, "key flag <" + flag + "> unknown");
		}
	}

	/** @return the key under LMK: flag and hex */
	public String wrap(char flag, byte[] clear) throws Fail {
		if (clear.length != keyLength(flag))
			throw new Fail(Fail.KEY_LENGTH, "key length " + clear.length + " for flag " + flag);
		return flag + Hex.toHexString(ecb('Y', lmk, clear, true)).toUpperCase();
	}

	/** a key under LMK (flag and hex) back to the clear key */
	public SymmKey unwrap(String underLmk, int type) throws Fail {
		char flag = underLmk.charAt(0);
		byte[] cipher = Req.unhex(underLmk.substring(1));
		if (cipher.length != keyLength(flag))
			throw new Fail(Fail.KEY_LENGTH, "key length " + cipher.length + " for flag " + flag);
		return new SymmKey(type, flag, ecb('Y', lmk, cipher, false));
	}

	/**
	 * Reads a key field: "K" and a four-digit index of a stored key, or a key under LMK (the flag
	 * fixes its length).
	 */
	public SymmKey readKey(Req r, int type) throws Fail {
		char flag = r.ch();
		if (flag == 'K')
			return symm(r.num(4));
		return unwrap(flag + r.str(2 * keyLength(flag)), type);
	}

	public static byte[] random(int n) {
		byte[] b = new byte[n];
		RANDOM.nextBytes(b);
		return b;
	}

	/** a fresh key for a flag; DES keys get odd parity */
	public static byte[] newKey(char flag) throws Fail {
		byte[] k = random(keyLength(flag));
		if ("ZXUYT".indexOf(flag) >= 0) {
			for (int i = 0; i < k.length; i++)
				k[i] = (byte) ((k[i] & 0xFE) | (Integer.bitCount(k[i] & 0xFE) % 2 == 0 ? 1 : 0));
		}
		return k;
	}

	/** the block cipher of a key flag */
	public static BlockCipher engine(char flag, int keyLength) throws Fail {
		switch (flag) {
		case 'Z':
			return keyLength == 8 ? new DESEngine() : new DESedeEngine();
		case 'X': case 'U': case 'Y': case 'T':
			return new DESedeEngine();
		case 'P': case 'R':
			return new SM4Engine();
		case 'L': case 'M': case 'N':
			return AESEngine.newInstance();
		default:
			throw new Fail(Fail.KEY_FLAG, "key flag <" + flag + "> unknown");
		}
	}

	public static int blockSize(char flag) throws Fail {
		return "PRLMN".indexOf(flag) >= 0 ? 16 : 8;
	}

	/** ECB without padding; the data must be whole blocks */
	public static byte[] ecb(char flag, byte[] key, byte[] data, boolean encrypt) throws Fail {
		BlockCipher c = engine(flag, key.length);
		c.init(encrypt, new KeyParameter(key));
		int bs = c.getBlockSize();
		if (data.length % bs != 0)
			throw new Fail(Fail.DATA_INVALID, "data length " + data.length + " is not whole blocks");
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i += bs)
			c.processBlock(data, i, out, i);
		return out;
	}

	/** CBC without padding; the data must be whole blocks */
	public static byte[] cbc(char flag, byte[] key, byte[] iv, byte[] data, boolean encrypt) throws Fail {
		BlockCipher c = engine(flag, key.length);
		c.init(encrypt, new KeyParameter(key));
		int bs = c.getBlockSize();
		if (data.length % bs != 0 || iv.length != bs)
			throw new Fail(Fail.DATA_INVALID, "data or IV length is not whole blocks");
		byte[] out = new byte[data.length];
		byte[] chain = iv.clone();
		byte[] block = new byte[bs];
		for (int i = 0; i < data.length; i += bs) {
			if (encrypt) {
				for (int j = 0; j < bs; j++)
					block[j] = (byte) (data[i + j] ^ chain[j]);
				c.processBlock(block, 0, out, i);
				System.arraycopy(out, i, chain, 0, bs);
			} else {
				c.processBlock(data, i, block, 0);
				for (int j = 0; j < bs; j++)
					out[i + j] = (byte) (block[j] ^ chain[j]);
				System.arraycopy(data, i, chain, 0, bs);
			}
		}
		return out;
	}

	/** the 16-hex-digit check value: the key encrypting a zero block */
	public static String checkValue(SymmKey k) throws Fail {
		byte[] zero = new byte[blockSize(k.flag)];
		return Hex.toHexString(ecb(k.flag, k.clear, zero, true)).toUpperCase().substring(0, 16);
	}

	public static byte[] sha256(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
