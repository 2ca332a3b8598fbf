/*
 * Stand-in for the SJJ1310 cipher machine, for tests and demos on a machine without the device.
 * It is not the device and not its firmware.
 */
package standin.hsm;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.encodings.OAEPEncoding;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.fpe.FPEEngine;
import org.bouncycastle.crypto.fpe.FPEFF1Engine;
import org.bouncycastle.crypto.fpe.FPEFF3_1Engine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.macs.GMac;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.FPEParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.util.BasicAlphabetMapper;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

/**
 * Symmetric data commands: encrypt/decrypt (S3 S4 D3 D4, FPE flags 10/11 of S3/S4), ciphertext
 * translation (S5 ZJ; to an RSA or SM2 public key S8 ZK), GCM (LE LD LA LB T2 T3, LW/LX/LY in
 * parts), MAC (D0 D1 S0 MA MC, CMAC 0x0501), HMAC (HX LR) and hash (3C GM H1 H2 H3).
 * <p>
 * Rules of the stand-in (the device's own are not known here):
 * <ul>
 * <li>modes 0 ECB, 1 CBC, 2 CFB (full block), 3 OFB, 4 CTR (the whole IV is the counter);</li>
 * <li>paddings are those of Driver.PaddingMode: 0 PBOC2 (length byte, data, 80 00.. when not
 * whole blocks), 1 ISO 9797-1 method 2, 2 ISO 9797-1 method 1 (zeros, removed on decryption),
 * 3 ANSI X9.23, 4 PKCS#5, 5 none (zeros up to a whole block for ECB/CBC, kept on decryption),
 * 16 PBOC3 (length byte, data, always 80 00..);</li>
 * <li>a diversification factor or a session factor of type 2 derives the key by encrypting
 * factor || ~factor (repeated to the key length) under it; session type 1 and 5 XOR the factor
 * into the key;</li>
 * <li>FPE flag 10 is FF1, flag 11 FF3-1 (SP 800-38G), with the key's block cipher;</li>
 * <li>hash flags 1 SHA-1, 2 MD5, 5 SHA-224, 6 SHA-256, 7 SHA-384, 8 SHA-512, 20 SM3;</li>
 * <li>a GCM tag shorter than 16 bytes is the left part of the full tag;</li>
 * <li>RSA paddings of S8/ZK: 0 none, 1 PKCS#1 v1.5, 2 OAEP (SHA-1 when no hash flag is given);
 * SM2 ciphertext as E3 gives it (C1 without 04, C3, C2).</li>
 * </ul>
 */
public class SymmDataCommands {

	private static final String GCM_STATE = "SymmDataCommands.gcm.";
	private static final String HASH_STATE = "SymmDataCommands.hash.";

	public static void register(HsmStandIn s) {
		Device d = s.getDevice();
		s.on("S3", r -> s3s4(d, r, true));
		s.on("S4", r -> s3s4(d, r, false));
		s.on("D3", r -> d3d4(d, r, true));
		s.on("D4", r -> d3d4(d, r, false));
		s.on("S5", r -> s5(d, r));
		s.on("S8", r -> s8(d, r));
		s.on("ZK", r -> zk(d, r));
		s.on("D0", r -> d0d1(d, r, false));
		s.on("D1", r -> d0d1(d, r, true));
		s.on("S0", r -> s0(d, r));
		s.on("MA", r -> new Out().s(takMac(d, r)).done());
		s.on("MC", r -> {
			Device.SymmKey k = d.readKey(r, 3);
			String amc = r.str(8);
			if (!amc.equalsIgnoreCase(takMac(k, r.rest())))
				throw new Fail(Fail.VERIFY, "MAC check failed");
			return new byte[0];
		});
		s.on("0501", r -> cmac(d, r));
		s.on("MS", r -> chainedMac(d, r, r.num(1), true, 4, false));
		s.on("MU", r -> chainedMac(d, r, r.num(1), true, 4, false));
		s.on("UQ", r -> chainedMac(d, r, r.num(1), false, 3, true));
		s.on("LE", r -> le(d, r));
		s.on("LD", r -> ld(d, r));
		s.on("LA", r -> la(d, r));
		s.on("LB", r -> lb(d, r));
		s.on("T2", r -> t2(d, r));
		s.on("T3", r -> t3(d, r));
		s.on("ZJ", r -> zj(d, r));
		s.on("LW", r -> lw(d, r));
		s.on("LX", r -> lx(d, r));
		s.on("LY", r -> ly(d, r));
		s.on("HX", r -> {
			int alg = r.num(2);
			int type = r.hexNum(3);
			Device.SymmKey k = d.readKey(r, type);
			return new Out().lv(4, hmac(alg, k.clear, r.lv(4))).done();
		});
		s.on("LR", r -> {
			int alg = r.num(2);
			byte[] key = r.lv(4);
			if (r.ch() != ';')
				throw new Fail(Fail.DATA_INVALID, "LR: ';' expected");
			return new Out().lv(4, hmac(alg, key, r.lv(4))).done();
		});
		s.on("3C", r -> {
			int alg = r.num(2);
			byte[] data = r.lv(4);
			if (r.remaining() > 0 && r.ch() != ';')
				throw new Fail(Fail.DATA_INVALID, "3C: ';' expected");
			Digest dg = sm2Prefixed(alg, r);
			dg.update(data, 0, data.length);
			return new Out().lv(2, done(dg)).done();
		});
		s.on("GM", r -> {
			int alg = r.num(2);
			byte[] data = r.bytes(r.num(5));
			Digest dg = sm2Prefixed(alg, r);
			dg.update(data, 0, data.length);
			return new Out().b(done(dg)).done();
		});
		s.on("H1", r -> {
			int alg = r.num(2);
			return new Out().lv(4, context(d, sm2Prefixed(alg, r))).done();
		});
		s.on("H2", r -> {
			byte[] ctx = r.lv(4);
			Digest dg = fromContext(d, ctx, false);
			byte[] data = r.lv(4);
			dg.update(data, 0, data.length);
			return new Out().lv(4, ctx).done();
		});
		s.on("H3", r -> new Out().lv(2, done(fromContext(d, r.lv(4), true))).done());
	}

	/* ------------------------------------------------------------------ keys */

	/**
	 * Reads the key field, the diversification factors (count, then count groups of groupChars
	 * hex characters) and applies them.
	 */
	static Device.SymmKey keyWithFactors(Device d, Req r, int type, int countDigits, boolean hexCount, int groupChars)
			throws Fail {
		Device.SymmKey k = d.readKey(r, type);
		int n = hexCount ? r.hexNum(countDigits) : r.num(countDigits);
		for (int i = 0; i < n; i++)
			k = derive(k, r.hex(groupChars));
		return k;
	}

	/** the key encrypting factor || ~factor, repeated to the key length */
	static Device.SymmKey derive(Device.SymmKey k, byte[] factor) throws Fail {
		int bs = Device.blockSize(k.flag);
		int n = (k.clear.length + bs - 1) / bs * bs;
		byte[] m = new byte[n];
		for (int i = 0; i < n; i++) {
			int j = i % (2 * factor.length);
			m[i] = j < factor.length ? factor[j] : (byte) ~factor[j - factor.length];
		}
		return new Device.SymmKey(k.type, k.flag, Arrays.copyOf(Device.ecb(k.flag, k.clear, m, true), k.clear.length));
	}

	/** session key: 1 and 5 XOR the factor into the key, 2 derives with it, others leave it */
	static Device.SymmKey session(Device.SymmKey k, int flag, byte[] factor) throws Fail {
		switch (flag) {
		case 1:
		case 5:
			byte[] x = k.clear.clone();
			for (int i = 0; i < x.length; i++)
				x[i] ^= factor[i % factor.length];
			return new Device.SymmKey(k.type, k.flag, x);
		case 2:
			return derive(k, factor);
		default:
			return k;
		}
	}

	/** the S3/S4/S5/LE style key block: key, 2-hex derive count, 32-hex factors, 2-hex session flag, factor */
	static Device.SymmKey s3Key(Device d, Req r, int type) throws Fail {
		Device.SymmKey k = keyWithFactors(d, r, type, 2, true, 32);
		int sf = r.hexNum(2);
		byte[] factor = null;
		if (sf == 1)
			factor = r.hex(16);
		else if (sf == 2 || sf == 5)
			factor = r.hex(32);
		return session(k, sf, factor);
	}

	/* ------------------------------------------------------------------ cipher */

	static byte[] pad(byte[] data, int mode, int bs, boolean blockMode) throws Fail {
		int rem = data.length % bs;
		switch (mode) {
		case 0:
		case 16:
			if (data.length > 255)
				throw new Fail(Fail.DATA_INVALID, "PBOC padding takes at most 255 bytes");
			byte[] l = new byte[data.length + 1];
			l[0] = (byte) data.length;
			System.arraycopy(data, 0, l, 1, data.length);
			return mode == 16 || l.length % bs != 0 ? pad(l, 1, bs, blockMode) : l;
		case 1:
			byte[] m = Arrays.copyOf(data, data.length + bs - rem);
			m[data.length] = (byte) 0x80;
			return m;
		case 2:
			return rem == 0 ? data : Arrays.copyOf(data, data.length + bs - rem);
		case 3:
		case 4:
			byte[] p = Arrays.copyOf(data, data.length + bs - rem);
			for (int i = data.length; i < p.length; i++)
				p[i] = mode == 4 || i == p.length - 1 ? (byte) (bs - rem) : 0;
			return p;
		case 5:
			return rem == 0 || !blockMode ? data : Arrays.copyOf(data, data.length + bs - rem);
		default:
			throw new Fail(Fail.PADDING, "padding mode " + mode + " unknown");
		}
	}

	static byte[] unpad(byte[] data, int mode, int bs) throws Fail {
		int n = data.length;
		switch (mode) {
		case 0:
		case 16:
			if (n == 0 || (data[0] & 0xFF) > n - 1)
				throw new Fail(Fail.CIPHER_INVALID, "PBOC padding broken");
			return Arrays.copyOfRange(data, 1, 1 + (data[0] & 0xFF));
		case 1:
			while (n > 0 && data[n - 1] == 0)
				n--;
			if (n == 0 || data[n - 1] != (byte) 0x80 || data.length - n >= bs)
				throw new Fail(Fail.CIPHER_INVALID, "ISO 9797-1 padding 2 broken");
			return Arrays.copyOf(data, n - 1);
		case 2:
			while (n > 0 && data[n - 1] == 0 && data.length - n < bs - 1)
				n--;
			return Arrays.copyOf(data, n);
		case 3:
		case 4:
			int p = n == 0 ? 0 : data[n - 1] & 0xFF;
			if (p < 1 || p > bs || p > n)
				throw new Fail(Fail.CIPHER_INVALID, "padding broken");
			for (int i = n - p; mode == 4 && i < n; i++)
				if ((data[i] & 0xFF) != p)
					throw new Fail(Fail.CIPHER_INVALID, "PKCS#5 padding broken");
			return Arrays.copyOf(data, n - p);
		case 5:
			return data;
		default:
			throw new Fail(Fail.PADDING, "padding mode " + mode + " unknown");
		}
	}

	/** one of the modes 0 ECB, 1 CBC, 2 CFB, 3 OFB, 4 CTR, without padding */
	static byte[] crypt(Device.SymmKey k, int mode, byte[] iv, byte[] data, boolean encrypt) throws Fail {
		int bs = Device.blockSize(k.flag);
		if (mode != 0 && (iv == null || iv.length != bs))
			throw new Fail(Fail.DATA_INVALID, "IV of " + (iv == null ? 0 : iv.length) + " bytes for block " + bs);
		switch (mode) {
		case 0:
			return Device.ecb(k.flag, k.clear, data, encrypt);
		case 1:
			return Device.cbc(k.flag, k.clear, iv, data, encrypt);
		case 2:
		case 3:
		case 4:
			BlockCipher e = Device.engine(k.flag, k.clear.length);
			StreamCipher c = mode == 2 ? CFBBlockCipher.newInstance(e, bs * 8)
					: mode == 3 ? new OFBBlockCipher(e, bs * 8) : SICBlockCipher.newInstance(e);
			c.init(mode == 2 ? encrypt : true, new ParametersWithIV(new KeyParameter(k.clear), iv));
			byte[] out = new byte[data.length];
			c.processBytes(data, 0, data.length, out, 0);
			return out;
		default:
			throw new Fail(Fail.TYPE_INPUT, "mode " + mode + " unknown");
		}
	}

	static byte[] encrypt(Device.SymmKey k, int mode, int padding, byte[] iv, byte[] data) throws Fail {
		return crypt(k, mode, iv, pad(data, padding, Device.blockSize(k.flag), mode < 2), true);
	}

	static byte[] decrypt(Device.SymmKey k, int mode, int padding, byte[] iv, byte[] data) throws Fail {
		return unpad(crypt(k, mode, iv, data, false), padding, Device.blockSize(k.flag));
	}

	/** S3 encrypt, S4 decrypt; flags 10 and 11 are FF1 and FF3-1 */
	static byte[] s3s4(Device d, Req r, boolean enc) throws Fail {
		int mode = r.hexNum(2);
		int type = r.hexNum(3);
		Device.SymmKey k = s3Key(d, r, type);
		int padding = r.hexNum(2);
		byte[] data = r.bytes(r.hexNum(4));
		byte[] out;
		if (mode == 10 || mode == 11) {
			byte[] tweak = r.lv(4);
			out = fpe(k, mode == 10, r.hexNum(2), r.num(4), tweak, data, enc);
		} else {
			byte[] iv = mode == 0 ? null : Req.unhex(r.restStr());
			out = enc ? encrypt(k, mode, padding, iv, data) : decrypt(k, mode, padding, iv, data);
		}
		return new Out().f("%04X", out.length).b(out).done();
	}

	/** the FPE alphabet of a data type, cut to radix characters */
	static String alphabet(int dataType, int radix) throws Fail {
		String digits = "0123456789", upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ", lower = upper.toLowerCase();
		String a;
		switch (dataType) {
		case 1:
		case 4:
			a = digits;
			break;
		case 2:
			a = upper;
			break;
		case 3:
			a = lower;
			break;
		case 5:
			a = digits + upper;
			break;
		case 6:
			a = digits + lower;
			break;
		default:
			StringBuilder sb = new StringBuilder();
			for (char c = 0x20; c < 0x7F; c++)
				sb.append(c);
			a = sb.toString();
		}
		if (radix > 1 && radix < a.length())
			a = a.substring(0, radix);
		return a;
	}

	static byte[] fpe(Device.SymmKey k, boolean ff1, int dataType, int radix, byte[] tweak, byte[] data, boolean enc)
			throws Fail {
		BasicAlphabetMapper mapper = new BasicAlphabetMapper(alphabet(dataType, radix));
		char[] chars = new String(data, StandardCharsets.ISO_8859_1).toCharArray();
		byte[] in;
		try {
			in = mapper.convertToIndexes(chars);
		} catch (IllegalArgumentException e) {
			throw new Fail(Fail.DATA_INVALID, "data outside the FPE alphabet");
		}
		if (!ff1 && tweak.length == 0)
			tweak = new byte[7];
		FPEEngine e = ff1 ? new FPEFF1Engine(Device.engine(k.flag, k.clear.length))
				: new FPEFF3_1Engine(Device.engine(k.flag, k.clear.length));
		try {
			e.init(enc, new FPEParameters(new KeyParameter(k.clear), mapper.getRadix(), tweak));
			byte[] out = new byte[in.length];
			e.processBlock(in, 0, in.length, out, 0);
			return new String(mapper.convertToChars(out)).getBytes(StandardCharsets.ISO_8859_1);
		} catch (IllegalArgumentException ex) {
			throw new Fail(Fail.DATA_INVALID, "FPE: " + ex.getMessage());
		}
	}

	/** D3/D4: hex data, decimal fields, 16-hex factors, a 4-character session factor for types 1 and 2 */
	static byte[] d3d4(Device d, Req r, boolean enc) throws Fail {
		int mode = r.num(2);
		int type = r.hexNum(3);
		Device.SymmKey k = keyWithFactors(d, r, type, 2, false, 16);
		int st = r.num(2);
		if (st == 1 || st == 2)
			k = session(k, st, r.str(4).getBytes(StandardCharsets.US_ASCII));
		int padding = r.num(2);
		byte[] data = r.hex(r.hexNum(4) * 2);
		byte[] iv = mode == 0 ? null : Req.unhex(r.restStr());
		byte[] out = enc ? encrypt(k, mode, padding, iv, data) : decrypt(k, mode, padding, iv, data);
		return new Out().f("%04X", out.length).hex(out).done();
	}

	/** S5: decrypt under the source key, encrypt under the target key */
	static byte[] s5(Device d, Req r) throws Fail {
		int[] mode = new int[2], padding = new int[2];
		Device.SymmKey[] k = new Device.SymmKey[2];
		byte[][] iv = new byte[2][];
		for (int i = 0; i < 2; i++) {
			mode[i] = r.hexNum(2);
			k[i] = s3Key(d, r, r.hexNum(3));
			padding[i] = r.hexNum(2);
			if (mode[i] != 0)
				iv[i] = r.hex(2 * Device.blockSize(k[i].flag));
		}
		byte[] data = r.bytes(r.hexNum(4));
		byte[] out = encrypt(k[1], mode[1], padding[1], iv[1], decrypt(k[0], mode[0], padding[0], iv[0], data));
		return new Out().f("%04X", out.length).b(out).done();
	}

	/**
	 * S8: decrypt as S5 does, then encrypt under the public key of an RSA (01) or SM2 (07) pair:
	 * "K" + index, or K9999 + 4-digit length + the private key under LMK.
	 */
	static byte[] s8(Device d, Req r) throws Fail {
		int alg = r.num(2);
		if (alg != 1 && alg != 7)
			throw new Fail(Fail.KEY_TYPE, "public key algorithm " + alg);
		char table = alg == 1 ? 'R' : 'E';
		int index = AsymmCommands.keyRef(r);
		AsymmCommands.KeyPair pk = index == 9999 ? AsymmCommands.privateRef(d, r, table, index, alg == 1 ? 0 : 7)
				: AsymmCommands.keyPair(d, table, index);
		if (alg == 1 ? pk.alg != 'R' : !pk.isSm2())
			throw new Fail(Fail.KEY_TYPE, "not an " + (alg == 1 ? "RSA" : "SM2") + " key");
		int rsaPadding = alg == 1 ? r.num(2) : 0;
		int mode = r.num(2);
		Device.SymmKey k = s3Key(d, r, r.hexNum(3));
		int padding = r.num(2);
		byte[] iv = mode == 0 ? null : r.hex(2 * Device.blockSize(k.flag));
		byte[] plain = decrypt(k, mode, padding, iv, r.bytes(r.hexNum(4)));
		byte[] out = alg == 1 ? rsaEncrypt(pk, rsaPadding, 0, null, plain) : AsymmCommands.ecEncrypt(pk, plain);
		return new Out().f("%04X", out.length).b(out).done();
	}

	/** RSA public-key encryption; OAEP hashes with the ECC hash flag mgf (SHA-1 when 0) */
	static byte[] rsaEncrypt(AsymmCommands.KeyPair k, int padding, int mgf, byte[] label, byte[] data) throws Fail {
		AsymmetricBlockCipher c;
		if (padding == 0)
			c = new RSABlindedEngine();
		else if (padding == 1)
			c = new PKCS1Encoding(new RSABlindedEngine());
		else if (padding == 2)
			c = mgf == 0 ? new OAEPEncoding(new RSABlindedEngine())
					: new OAEPEncoding(new RSABlindedEngine(), AsymmCommands.eccDigest(mgf), AsymmCommands.eccDigest(mgf), label);
		else
			throw new Fail(Fail.PADDING, "RSA padding " + padding);
		RSAKeyParameters pub = (RSAKeyParameters) k.pub;
		c.init(true, pub);
		try {
			byte[] out = c.processBlock(data, 0, data.length);
			return BigIntegers.asUnsignedByteArray((pub.getModulus().bitLength() + 7) / 8, new BigInteger(1, out));
		} catch (InvalidCipherTextException | RuntimeException e) {
			throw new Fail(Fail.DATA_INVALID, "RSA: " + e.getMessage());
		}
	}

	/* ------------------------------------------------------------------ GCM */

	/** GCM encryption: ciphertext and the full 16-byte tag */
	static byte[][] gcmSeal(Device.SymmKey k, byte[] iv, byte[] aad, byte[] data) throws Fail {
		if (Device.blockSize(k.flag) != 16)
			throw new Fail(Fail.KEY_FLAG, "GCM needs a 16-byte block cipher");
		if (iv.length == 0)
			throw new Fail(Fail.DATA_INVALID, "GCM needs an IV");
		GCMModeCipher g = GCMBlockCipher.newInstance(Device.engine(k.flag, k.clear.length));
		g.init(true, new AEADParameters(new KeyParameter(k.clear), 128, iv, aad));
		byte[] out = new byte[g.getOutputSize(data.length)];
		int n = g.processBytes(data, 0, data.length, out, 0);
		try {
			g.doFinal(out, n);
		} catch (Exception e) {
			throw new Fail(Fail.OPERATION, "GCM: " + e.getMessage());
		}
		return new byte[][] { Arrays.copyOf(out, data.length), Arrays.copyOfRange(out, data.length, out.length) };
	}

	/** GCM decryption against a tag of 1..16 bytes (the left part of the full tag) */
	static byte[] gcmOpen(Device.SymmKey k, byte[] iv, byte[] aad, byte[] cipher, byte[] tag) throws Fail {
		// the keystream is the same both ways: sealing the ciphertext gives the plaintext
		byte[] plain = gcmSeal(k, iv, aad, cipher)[0];
		checkTag(gcmSeal(k, iv, aad, plain)[1], tag);
		return plain;
	}

	static void checkTag(byte[] full, byte[] tag) throws Fail {
		if (tag.length < 1 || tag.length > 16
				|| !org.bouncycastle.util.Arrays.constantTimeAreEqual(Arrays.copyOf(full, tag.length), tag))
			throw new Fail(Fail.VERIFY, "GCM tag check failed");
	}

	/**
	 * GCM in the modes of LE/LA/ZJ: 0 tag only (the data is authenticated with the AAD), 1 data
	 * and tag, 2 data only.
	 */
	static byte[][] gcmEnc(Device.SymmKey k, int mode, byte[] iv, byte[] aad, byte[] data) throws Fail {
		if (mode == 0) {
			byte[] all = Arrays.copyOf(aad, aad.length + data.length);
			System.arraycopy(data, 0, all, aad.length, data.length);
			return new byte[][] { new byte[0], gcmSeal(k, iv, all, new byte[0])[1] };
		}
		return gcmSeal(k, iv, aad, data);
	}

	static byte[] gcmDec(Device.SymmKey k, int mode, byte[] iv, byte[] aad, byte[] data, byte[] tag) throws Fail {
		if (mode == 0) {
			gcmEnc(k, 0, iv, aad, data);
			byte[] all = Arrays.copyOf(aad, aad.length + data.length);
			System.arraycopy(data, 0, all, aad.length, data.length);
			checkTag(gcmSeal(k, iv, all, new byte[0])[1], tag);
			return new byte[0];
		}
		if (mode == 2)
			return gcmSeal(k, iv, aad, data)[0];
		return gcmOpen(k, iv, aad, data, tag);
	}

	/** output of LE/LA/ZJ: [length + data], [generated IV in hex], [tag in hex] */
	static byte[] gcmOut(int mode, byte[][] ct, byte[] genIv, int tagLen, int lenDigits, int lenRadix) throws Fail {
		Out o = new Out();
		if (mode == 1 || mode == 2)
			o.f(lenRadix == 16 ? "%0" + lenDigits + "X" : "%0" + lenDigits + "d", ct[0].length).b(ct[0]);
		if (genIv != null)
			o.hex(genIv);
		if (mode == 0 || mode == 1) {
			if (tagLen < 1 || tagLen > 16)
				throw new Fail(Fail.DATA_INVALID, "tag length " + tagLen);
			o.hex(Arrays.copyOf(ct[1], tagLen));
		}
		return o.done();
	}

	static byte[] le(Device d, Req r) throws Fail {
		r.hexNum(2);
		Device.SymmKey k = s3Key(d, r, r.hexNum(3));
		byte[] data = r.bytes(r.hexNum(4));
		int mode = r.hexNum(1);
		int ivFlag = r.hexNum(1);
		int ivLen = r.hexNum(4);
		byte[] iv = ivFlag == 1 ? Device.random(ivLen) : r.hex(2 * ivLen);
		byte[] aad = r.bytes(r.hexNum(4));
		int tagLen = r.remaining() > 0 ? r.hexNum(2) : 16;
		return gcmOut(mode, gcmEnc(k, mode, iv, aad, data), ivFlag == 1 ? iv : null, tagLen, 4, 16);
	}

	static byte[] ld(Device d, Req r) throws Fail {
		r.hexNum(2);
		Device.SymmKey k = s3Key(d, r, r.hexNum(3));
		byte[] data = r.bytes(r.hexNum(4));
		int mode = r.hexNum(1);
		byte[] iv = r.hex(2 * r.hexNum(4));
		byte[] aad = r.bytes(r.hexNum(4));
		byte[] tag = r.hex(2 * r.hexNum(2));
		byte[] plain = gcmDec(k, mode, iv, aad, data, tag);
		return mode == 1 || mode == 2 ? new Out().f("%04X", plain.length).b(plain).done() : new byte[0];
	}

	/** the LA/LB key block: key, 2-digit count of 32-hex factors, 2-digit session type, 4 characters for 1 and 2 */
	static Device.SymmKey laKey(Device d, Req r, int type) throws Fail {
		Device.SymmKey k = keyWithFactors(d, r, type, 2, false, 32);
		int st = r.num(2);
		if (st == 1 || st == 2)
			k = session(k, st, r.str(4).getBytes(StandardCharsets.US_ASCII));
		return k;
	}

	static byte[] la(Device d, Req r) throws Fail {
		r.str(2);
		Device.SymmKey k = laKey(d, r, r.hexNum(3));
		byte[] data = r.bytes(r.hexNum(4));
		int mode = r.num(1);
		int ivFlag = r.num(1);
		int ivLen = r.hexNum(4);
		byte[] iv = ivFlag == 1 ? Device.random(ivLen) : r.hex(2 * ivLen);
		byte[] aad = r.num(1) == 1 ? r.lv(4) : new byte[0];
		int tagLen = mode == 2 ? 0 : r.hexNum(2);
		return gcmOut(mode, gcmEnc(k, mode, iv, aad, data), ivFlag == 1 ? iv : null, tagLen, 4, 16);
	}

	static byte[] lb(Device d, Req r) throws Fail {
		r.str(2);
		Device.SymmKey k = laKey(d, r, r.hexNum(3));
		byte[] data = r.bytes(r.hexNum(4));
		int mode = r.num(1);
		byte[] iv = r.hex(2 * r.hexNum(4));
		byte[] aad = r.num(1) == 1 ? r.lv(4) : new byte[0];
		byte[] tag = mode == 2 ? new byte[0] : r.hex(2 * r.hexNum(2));
		byte[] plain = gcmDec(k, mode, iv, aad, data, tag);
		return mode == 1 || mode == 2 ? new Out().f("%04X", plain.length).b(plain).done() : new byte[0];
	}

	/** the T2/T3 key block: decimal counts, 32-hex factors, a 32-hex session factor for 2 and 5 */
	static Device.SymmKey t2Key(Device d, Req r) throws Fail {
		r.num(2);
		int type = r.hexNum(3);
		Device.SymmKey k = keyWithFactors(d, r, type, 2, false, 32);
		int st = r.num(2);
		return st == 2 || st == 5 ? session(k, st, r.hex(32)) : k;
	}

	static byte[] t2(Device d, Req r) throws Fail {
		Device.SymmKey k = t2Key(d, r);
		byte[] data = r.lv(4);
		byte[] iv = r.hex(2 * r.num(4));
		byte[] aad = r.hex(2 * r.num(4));
		int tagLen = r.num(2);
		byte[][] ct = gcmSeal(k, iv, aad, data);
		return new Out().lv(4, ct[0]).hex(Arrays.copyOf(ct[1], tagLen)).done();
	}

	static byte[] t3(Device d, Req r) throws Fail {
		Device.SymmKey k = t2Key(d, r);
		byte[] data = r.lv(4);
		byte[] iv = r.hex(2 * r.num(4));
		byte[] aad = r.hex(2 * r.num(4));
		byte[] tag = r.hex(2 * r.num(2));
		return new Out().lv(4, gcmOpen(k, iv, aad, data, tag)).done();
	}

	/** the GCM source of ZJ/ZK: key, factors, session flag, data, mode, IV, AAD, tag; gives the plaintext */
	static byte[] gcmSource(Device d, Req r) throws Fail {
		Device.SymmKey src = keyWithFactors(d, r, r.hexNum(3), 2, false, 32);
		r.str(2);
		byte[] data = r.lv(4);
		int srcMode = r.num(1);
		byte[] srcIv = r.hex(2 * r.num(4));
		byte[] srcAad = r.num(1) == 1 ? r.lv(4) : new byte[0];
		byte[] srcTag = srcMode == 2 ? new byte[0] : r.hex(2 * r.num(2));
		return gcmDec(src, srcMode, srcIv, srcAad, data, srcTag);
	}

	/** ZJ: GCM ciphertext from one key to another */
	static byte[] zj(Device d, Req r) throws Fail {
		byte[] plain = gcmSource(d, r);
		Device.SymmKey dst = keyWithFactors(d, r, r.hexNum(3), 2, false, 32);
		r.str(2);
		int mode = r.num(1);
		int ivFlag = r.num(1);
		int ivLen = r.num(4);
		byte[] iv = ivFlag == 1 ? Device.random(ivLen) : r.hex(2 * ivLen);
		byte[] aad = r.num(1) == 1 ? r.lv(4) : new byte[0];
		int tagLen = mode == 2 ? 0 : r.num(2);
		return gcmOut(mode, gcmEnc(dst, mode, iv, aad, plain), ivFlag == 1 ? iv : null, tagLen, 4, 10);
	}

	/**
	 * ZK: GCM ciphertext to an RSA public key, "K" + index or the DER key with no length field;
	 * padding 2 is followed by "01", the hash flag and the OAEP label (2-digit length).
	 */
	static byte[] zk(Device d, Req r) throws Fail {
		byte[] plain = gcmSource(d, r);
		AsymmCommands.KeyPair pk = r.peek(1).equals("K") ? AsymmCommands.keyPair(d, 'R', AsymmCommands.keyRef(r))
				: AsymmCommands.rsaPublic(AsymmCommands.readPublic(r, 7));
		int padding = r.num(2);
		int mgf = 0;
		byte[] label = null;
		if (padding == 2) {
			r.str(2);
			mgf = r.num(2);
			label = r.lv(2);
		}
		byte[] out = rsaEncrypt(pk, padding, mgf, label, plain);
		return new Out().f("%04d", out.length).b(out).done();
	}

	/**
	 * GCM in parts. The context handed to the library names a state kept by the stand-in: two
	 * GCM encryptors, the first turns the input into the output (the keystream is the same both
	 * ways), the second, for decryption, runs over the recovered plaintext to give the tag of the
	 * ciphertext.
	 */
	static final class GcmParts {
		final boolean encrypt;
		final GCMModeCipher out;
		final GCMModeCipher tag;
		byte[] fullTag;

		GcmParts(boolean encrypt, GCMModeCipher out, GCMModeCipher tag) {
			this.encrypt = encrypt;
			this.out = out;
			this.tag = tag;
		}
	}

	static Device.SymmKey partsKey(Device d, Req r) throws Fail {
		int type = r.hexNum(3);
		Device.SymmKey k = keyWithFactors(d, r, type, 2, true, 32);
		int st = r.hexNum(2);
		return st == 2 || st == 5 ? session(k, st, r.hex(32)) : k;
	}

	static GCMModeCipher gcmCipher(Device.SymmKey k, byte[] iv, byte[] aad) throws Fail {
		if (Device.blockSize(k.flag) != 16 || iv.length == 0)
			throw new Fail(Fail.DATA_INVALID, "GCM needs a 16-byte block cipher and an IV");
		GCMModeCipher g = GCMBlockCipher.newInstance(Device.engine(k.flag, k.clear.length));
		g.init(true, new AEADParameters(new KeyParameter(k.clear), 128, iv, aad));
		return g;
	}

	static byte[] lw(Device d, Req r) throws Fail {
		r.num(2);
		boolean enc = r.num(2) == 1;
		Device.SymmKey k = partsKey(d, r);
		byte[] iv = r.hex(2 * r.hexNum(4));
		byte[] aad = r.bytes(r.hexNum(4));
		GcmParts p = new GcmParts(enc, gcmCipher(k, iv, aad), enc ? null : gcmCipher(k, iv, aad));
		byte[] handle = Device.random(16);
		d.state.put(GCM_STATE + Hex.toHexString(handle), p);
		return new Out().f("%04X", handle.length).b(handle).done();
	}

	static GcmParts parts(Device d, byte[] context) throws Fail {
		Object p = d.state.get(GCM_STATE + Hex.toHexString(context));
		if (!(p instanceof GcmParts))
			throw new Fail(Fail.DATA_INVALID, "GCM context unknown");
		return (GcmParts) p;
	}

	static byte[] lx(Device d, Req r) throws Fail {
		r.num(2);
		r.num(2);
		partsKey(d, r);
		boolean last = r.num(1) == 3;
		byte[] data = r.bytes(r.hexNum(4));
		byte[] context = r.bytes(r.hexNum(4));
		GcmParts p = parts(d, context);
		if (p.fullTag != null)
			throw new Fail(Fail.DATA_INVALID, "GCM context already closed");
		byte[] buf = new byte[data.length + 32];
		int n = p.out.processBytes(data, 0, data.length, buf, 0);
		if (last) {
			try {
				n += p.out.doFinal(buf, n);
			} catch (Exception e) {
				throw new Fail(Fail.OPERATION, "GCM: " + e.getMessage());
			}
			n -= 16;
		}
		byte[] o = Arrays.copyOf(buf, n);
		if (p.encrypt) {
			if (last)
				p.fullTag = Arrays.copyOfRange(buf, n, n + 16);
		} else {
			byte[] t = new byte[o.length + 32];
			int m = p.tag.processBytes(o, 0, o.length, t, 0);
			if (last)
				p.fullTag = finalTag(p.tag, t, m);
		}
		return new Out().f("%04X", o.length).b(o).f("%04X", context.length).b(context).done();
	}

	static byte[] finalTag(GCMModeCipher g, byte[] buf, int off) throws Fail {
		try {
			int n = g.doFinal(buf, off);
			return Arrays.copyOfRange(buf, off + n - 16, off + n);
		} catch (Exception e) {
			throw new Fail(Fail.OPERATION, "GCM: " + e.getMessage());
		}
	}

	static byte[] ly(Device d, Req r) throws Fail {
		r.num(2);
		boolean enc = r.num(2) == 1;
		partsKey(d, r);
		byte[] context = r.bytes(r.hexNum(4));
		GcmParts p = parts(d, context);
		d.state.remove(GCM_STATE + Hex.toHexString(context));
		if (p.fullTag == null) // every part was whole blocks: nothing is left to output
			p.fullTag = finalTag(p.encrypt ? p.out : p.tag, new byte[32], 0);
		if (enc) {
			int tagLen = r.hexNum(2);
			if (tagLen < 1 || tagLen > 16)
				throw new Fail(Fail.DATA_INVALID, "tag length " + tagLen);
			return new Out().f("%02X", tagLen).b(Arrays.copyOf(p.fullTag, tagLen)).done();
		}
		checkTag(p.fullTag, r.bytes(r.hexNum(2)));
		return new byte[0];
	}

	/* ------------------------------------------------------------------ MAC */

	/**
	 * MAC of padded data: 1 and 44 CBC-MAC (ISO 9797-1 algorithm 1), 3 ISO 9797-1 algorithm 3
	 * (X9.19) for double and triple DES keys, CBC-MAC for the others, 22 GMAC.
	 */
	static byte[] mac(Device.SymmKey k, int alg, byte[] iv, byte[] data) throws Fail {
		int bs = Device.blockSize(k.flag);
		if (iv == null || iv.length == 0)
			iv = new byte[bs];
		switch (alg) {
		case 1:
		case 44:
			return cbcMac(k, iv, data);
		case 3:
			if (bs == 8 && k.clear.length > 8) {
				Device.SymmKey k1 = new Device.SymmKey(k.type, 'Z', Arrays.copyOf(k.clear, 8));
				byte[] m = cbcMac(k1, iv, data);
				DESEngine des = new DESEngine();
				des.init(false, new KeyParameter(Arrays.copyOfRange(k.clear, 8, 16)));
				des.processBlock(m, 0, m, 0);
				des.init(true, new KeyParameter(k.clear.length == 24 ? Arrays.copyOfRange(k.clear, 16, 24) : k1.clear));
				des.processBlock(m, 0, m, 0);
				return m;
			}
			return cbcMac(k, iv, data);
		case 22:
			if (bs != 16)
				throw new Fail(Fail.KEY_FLAG, "GMAC needs a 16-byte block cipher");
			GMac g = new GMac(GCMBlockCipher.newInstance(Device.engine(k.flag, k.clear.length)));
			g.init(new ParametersWithIV(new KeyParameter(k.clear), iv));
			g.update(data, 0, data.length);
			byte[] out = new byte[16];
			g.doFinal(out, 0);
			return out;
		default:
			throw new Fail(34, "MAC algorithm " + alg + " not supported");
		}
	}

	static byte[] cbcMac(Device.SymmKey k, byte[] iv, byte[] data) throws Fail {
		int bs = Device.blockSize(k.flag);
		byte[] c = Device.cbc(k.flag, k.clear, iv, data, true);
		return Arrays.copyOfRange(c, c.length - bs, c.length);
	}

	/** the MAC cut to the length of a value type: its last digit in bytes, 0 for 16 */
	static byte[] cut(byte[] mac, int valueType) throws Fail {
		int n = valueType % 10 == 0 ? 16 : valueType % 10;
		if (n > mac.length)
			throw new Fail(35, "MAC of " + n + " bytes from a " + mac.length + "-byte block");
		return Arrays.copyOf(mac, n);
	}

	/** D0 computes, D1 verifies (status 01 on a mismatch); data and IV in hex */
	static byte[] d0d1(Device d, Req r, boolean verify) throws Fail {
		int alg = r.num(2);
		int valueType = r.num(2);
		Device.SymmKey k = keyWithFactors(d, r, r.hexNum(3), 2, false, 16);
		int st = r.num(2);
		if (st == 1 || st == 2)
			k = session(k, st, r.str(4).getBytes(StandardCharsets.US_ASCII));
		int padding = r.num(2);
		int bs = Device.blockSize(k.flag);
		byte[] data = pad(r.hex(r.hexNum(4) * 2), padding, bs, true);
		String rest = r.restStr();
		int ivChars = verify ? Math.min(2 * bs, rest.length()) : rest.length();
		byte[] iv = Req.unhex(rest.substring(0, ivChars));
		byte[] mac = cut(mac(k, alg, iv, data), valueType);
		if (!verify)
			return new Out().hex(mac).done();
		byte[] given = Req.unhex(rest.substring(ivChars));
		if (given.length == 0 || given.length > mac.length
				|| !org.bouncycastle.util.Arrays.constantTimeAreEqual(Arrays.copyOf(mac, given.length), given))
			throw new Fail(Fail.VERIFY, "MAC check failed");
		return new byte[0];
	}

	/** S0: binary data, IV in hex at the end, 32-hex factors */
	static byte[] s0(Device d, Req r) throws Fail {
		int alg = r.num(2);
		int valueType = r.num(2);
		Device.SymmKey k = keyWithFactors(d, r, r.hexNum(3), 2, false, 32);
		int st = r.num(2);
		if (st == 1 || st == 2 || st == 5) {
			String f = r.peek(32);
			k = session(k, st, r.hex(f.matches("[0-9A-Fa-f]{32}") ? 32 : 16));
		}
		int padding = r.num(2);
		byte[] data = pad(r.bytes(r.hexNum(4)), padding, Device.blockSize(k.flag), true);
		byte[] iv = Req.unhex(r.restStr());
		return new Out().hex(cut(mac(k, alg, iv, data), valueType)).done();
	}

	/**
	 * MS/MU/UQ: MAC in parts (0 the only part, 1 first, 2 middle, 3 last; 2 and 3 carry the
	 * chaining value as IV). The parts before the last answer the CBC chaining value; the last
	 * finishes as ISO 9797-1 algorithm 3 (X9.19) for double and triple DES keys, CBC-MAC for others.
	 * The key type and key length digits of MS/MU are read and not used.
	 */
	static byte[] chainedMac(Device d, Req r, int flag, boolean typeDigits, int lenDigits, boolean macLen) throws Fail {
		if (typeDigits)
			r.str(3);
		Device.SymmKey k = d.readKey(r, 3);
		int bs = Device.blockSize(k.flag);
		byte[] iv = flag == 2 || flag == 3 ? r.hex(2 * bs) : new byte[bs];
		byte[] data = pad(r.bytes(r.hexNum(lenDigits)), 2, bs, true);
		byte[] out;
		if (flag == 1 || flag == 2) {
			Device.SymmKey chain = bs == 8 && k.clear.length > 8 ? new Device.SymmKey(k.type, 'Z', Arrays.copyOf(k.clear, 8)) : k;
			out = cbcMac(chain, iv, data);
		} else {
			out = mac(k, 3, iv, data);
			int n = macLen ? r.hexNum(2) : 0;
			if (n > 0 && n < out.length)
				out = Arrays.copyOf(out, n);
		}
		return new Out().hex(out).done();
	}

	/** TAK MAC of MA/MC: X9.19 (or CBC-MAC), zero IV, zero padding, 8 hex characters */
	static String takMac(Device d, Req r) throws Fail {
		Device.SymmKey k = d.readKey(r, 3);
		return takMac(k, r.rest());
	}

	static String takMac(Device.SymmKey k, byte[] data) throws Fail {
		byte[] m = mac(k, 3, null, pad(data, 2, Device.blockSize(k.flag), true));
		return Hex.toHexString(m, 0, 4).toUpperCase();
	}

	/**
	 * CMAC (SP 800-38B) in parts: 0 the only part, 1 the first, 2 a middle one, 3 the last. The
	 * parts before the last must be whole blocks; their answer is the CBC chaining value.
	 */
	static byte[] cmac(Device d, Req r) throws Fail {
		int mark = r.num(2);
		Device.SymmKey k = d.readKey(r, r.hexNum(3));
		byte[] data = r.bytes(int32(r));
		byte[] chain = mark == 2 || mark == 3 ? r.bytes(int32(r)) : null;
		int bs = Device.blockSize(k.flag);
		byte[] out;
		if (mark == 0) {
			CMac m = new CMac(Device.engine(k.flag, k.clear.length));
			m.init(new KeyParameter(k.clear));
			m.update(data, 0, data.length);
			out = new byte[bs];
			m.doFinal(out, 0);
		} else if (mark == 1 || mark == 2) {
			if (data.length % bs != 0)
				throw new Fail(Fail.DATA_INVALID, "CMAC parts before the last must be whole blocks");
			out = cbcMac(k, chain == null ? new byte[bs] : chain, data);
		} else if (mark == 3) {
			out = cmacLast(k, chain, data);
		} else {
			throw new Fail(Fail.TYPE_INPUT, "CMAC part flag " + mark);
		}
		byte[] len = { (byte) (out.length >>> 24), (byte) (out.length >>> 16), (byte) (out.length >>> 8), (byte) out.length };
		return new Out().b(len).b(out).done();
	}

	static int int32(Req r) throws Fail {
		byte[] b = r.bytes(4);
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	/** the last CMAC part from a chaining value: CBC over all but the last block, then K1 or K2 */
	static byte[] cmacLast(Device.SymmKey k, byte[] chain, byte[] data) throws Fail {
		int bs = Device.blockSize(k.flag);
		int full = data.length == 0 ? 0 : (data.length - 1) / bs * bs;
		byte[] x = full == 0 ? chain : cbcMac(k, chain, Arrays.copyOf(data, full));
		byte[] last = Arrays.copyOfRange(data, full, data.length);
		byte[] l = Device.ecb(k.flag, k.clear, new byte[bs], true);
		byte[] k1 = dbl(l), sub = k1;
		if (last.length < bs) {
			sub = dbl(k1);
			last = pad(last, 1, bs, true);
		}
		byte[] m = new byte[bs];
		for (int i = 0; i < bs; i++)
			m[i] = (byte) (last[i] ^ sub[i] ^ x[i]);
		return Device.ecb(k.flag, k.clear, m, true);
	}

	static byte[] dbl(byte[] in) {
		byte[] out = new byte[in.length];
		int carry = 0;
		for (int i = in.length - 1; i >= 0; i--) {
			int b = in[i] & 0xFF;
			out[i] = (byte) ((b << 1) | carry);
			carry = b >>> 7;
		}
		if (carry != 0)
			out[in.length - 1] ^= in.length == 16 ? 0x87 : 0x1B;
		return out;
	}

	/* ------------------------------------------------------------------ hash, HMAC */

	static Digest digest(int alg) throws Fail {
		switch (alg) {
		case 1:
			return new SHA1Digest();
		case 2:
			return new MD5Digest();
		case 5:
			return new SHA224Digest();
		case 6:
			return new SHA256Digest();
		case 7:
			return new SHA384Digest();
		case 8:
			return new SHA512Digest();
		case 20:
			return new SM3Digest();
		default:
			throw new Fail(74, "hash algorithm " + alg + " not supported");
		}
	}

	static byte[] hmac(int alg, byte[] key, byte[] data) throws Fail {
		HMac h = new HMac(digest(alg));
		h.init(new KeyParameter(key));
		h.update(data, 0, data.length);
		byte[] out = new byte[h.getMacSize()];
		h.doFinal(out, 0);
		return out;
	}

	static byte[] done(Digest dg) {
		byte[] out = new byte[dg.getDigestSize()];
		dg.doFinal(out, 0);
		return out;
	}

	/**
	 * The digest of an algorithm; for SM3 (20) followed by a user ID and a public key (4-digit
	 * lengths) it is primed with the SM2 Z value (GB/T 32918), the ID defaulting to
	 * 1234567812345678 when only the key is given.
	 */
	static Digest sm2Prefixed(int alg, Req r) throws Fail {
		Digest dg = digest(alg);
		if (alg != 20 || r.remaining() == 0)
			return dg;
		byte[] id = r.lv(4);
		byte[] pub = r.lv(4);
		if (pub.length == 0)
			return dg;
		if (id.length == 0)
			id = "1234567812345678".getBytes(StandardCharsets.US_ASCII);
		X9ECParameters c = GMNamedCurves.getByName("sm2p256v1");
		ECPoint q = c.getCurve().decodePoint(point(pub));
		Digest z = new SM3Digest();
		int bits = id.length * 8;
		z.update((byte) (bits >> 8));
		z.update((byte) bits);
		z.update(id, 0, id.length);
		for (byte[] b : new byte[][] { BigIntegers.asUnsignedByteArray(32, c.getCurve().getA().toBigInteger()),
				BigIntegers.asUnsignedByteArray(32, c.getCurve().getB().toBigInteger()),
				c.getG().getAffineXCoord().getEncoded(), c.getG().getAffineYCoord().getEncoded(),
				q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded() })
			z.update(b, 0, b.length);
		byte[] zv = done(z);
		dg.update(zv, 0, zv.length);
		return dg;
	}

	/** an SM2 public key as x||y, 04||x||y or a SubjectPublicKeyInfo, to an encoded point */
	static byte[] point(byte[] pub) throws Fail {
		if (pub.length == 64) {
			byte[] p = new byte[65];
			p[0] = 4;
			System.arraycopy(pub, 0, p, 1, 64);
			return p;
		}
		if (pub.length == 65)
			return pub;
		try {
			return SubjectPublicKeyInfo.getInstance(pub).getPublicKeyData().getBytes();
		} catch (RuntimeException e) {
			throw new Fail(Fail.DATA_INVALID, "SM2 public key not understood");
		}
	}

	/** a hash context: a handle of the digest, which the stand-in keeps until H3 */
	static byte[] context(Device d, Digest dg) {
		byte[] handle = Device.random(16);
		d.state.put(HASH_STATE + Hex.toHexString(handle), dg);
		return handle;
	}

	static Digest fromContext(Device d, byte[] c, boolean last) throws Fail {
		String name = HASH_STATE + Hex.toHexString(c);
		Object dg = last ? d.state.remove(name) : d.state.get(name);
		if (!(dg instanceof Digest))
			throw new Fail(Fail.DATA_INVALID, "hash context unknown");
		return (Digest) dg;
	}
}
