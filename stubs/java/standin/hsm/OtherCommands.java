/*
 * Stand-in for the SJJ1310 cipher machine, for tests and demos on a machine without the device.
 * It is not the device and not its firmware.
 */
package standin.hsm;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.sec.SECObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.ECNamedDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.HMacDSAKCalculator;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;

/**
 * The remaining device jobs:
 * <ul>
 * <li>printing: PA (print format), A2 (print a fresh key component), NF (print a key letter; the
 * print result NY comes as a second reply on the same session). There is no printer: the answers
 * are plain, but A2's key and every check value are real.</li>
 * <li>SM9: M0-M9, MB, ME, MF, MG, MH. No served package does SM9 pairings, so keys, signatures,
 * key packages and ciphertexts are plain: SHA-256 expansions of the public data (master public
 * key, identity, data), with the right sizes (sign/encrypt master public keys 128/64 bytes, user
 * keys 64/128 bytes, signatures h(32)||S(64), ciphertexts C1(64)||C3(32)||C2). A signature verifies
 * and a ciphertext decrypts only for the identity and master key used. ME/MF encrypt the user keys
 * under the protect key for real (ECB or CBC, no derivation or session key).</li>
 * <li>blockchain: B1-B4 are real BIP32 on secp256k1 (root from the seed, derivation along a
 * path such as m/0'/1, base58 extended keys and P2PKH address, ECDSA signatures; the hash code of
 * B3/B4 is 0 for "the data is the digest", otherwise a hash flag as below). B1's key cipher field
 * is read and not used. Private keys "under LMK" are 32 bytes: the LMK encryption of the key as an
 * AES-256 key. B5 (the maker's own signature) is plain; B6 and B8 derive real child keys and add
 * plain MACs; B7 signs for real (deterministic k, the k field is not used; signature type 1 is
 * r||s with the recovery id). Curve flags are not read: always secp256k1.</li>
 * <li>key centre: T6, T7 compute points on the SM2 curve from the request, but the joint scheme
 * is the maker's own: plain.</li>
 * <li>device files: ZS-ZX, kept in memory.</li>
 * <li>self-test: TA, TC plain; TB runs an AES known-answer test; TH a monobit test.</li>
 * <li>VISA hash: XA, XD, XB, XE: the maker's scheme, plain, built from a real hash (06 SHA-256)
 * and the AES key.</li>
 * <li>SG: OPc = AES_K(OP) xor OP (3GPP) with K decrypted from the request; PH: the PHASH key is a
 * plain HMAC of the seed under the key.</li>
 * </ul>
 */
public class OtherCommands {

	private static final String PREFIX = "OtherCommands.";
	/** the stand-in's key for SM9 private keys "under LMK" (SM4, ECB) */
	private static final byte[] SM9_LMK = Arrays.copyOf(Device.sha256("stand-in SM9 LMK".getBytes(StandardCharsets.US_ASCII)), 16);
	/** the stand-in's key for the plain MACs of B6 and B8 */
	private static final byte[] CHAIN_MAC_KEY = Device.sha256("stand-in chain MAC".getBytes(StandardCharsets.US_ASCII));

	public static void register(HsmStandIn s) {
		Device d = s.getDevice();
		print(s, d);
		sm9(s, d);
		chain(s, d);
		centre(s, d);
		files(s, d);
		selfTest(s);
		visa(s, d);
		opc(s, d);
	}

	// ---------------------------------------------------------------- printing

	private static void print(HsmStandIn s, Device d) {
		s.on("PA", r -> {
			byte[] format = r.rest();
			if (format.length == 0)
				throw new Fail(Fail.DATA_INVALID, "empty print format");
			d.state.put(PREFIX + "printFormat", format);
			return new byte[0];
		});
		s.on("NF", r -> {
			Device.SymmKey key = d.readKey(r, r.hexNum(3));
			r.rest();
			if (!d.state.containsKey(PREFIX + "printFormat"))
				throw new Fail(18, "print format not loaded");
			s.second("NF", "NZ00".getBytes(StandardCharsets.US_ASCII));
			return new Out().s(Device.checkValue(key).substring(0, 8)).done();
		});
		s.on("A2", r -> {
			int type = r.hexNum(3);
			char alg = r.ch();
			r.rest();
			char flag = alg == '0' ? 'Z' : alg == '2' ? 'Y' : alg == '4' ? 'L' : 'X';
			Device.SymmKey key = new Device.SymmKey(type, flag, Device.newKey(flag));
			String underLmk = d.wrap(flag, key.clear);
			s.second("A2", "AZ00".getBytes(StandardCharsets.US_ASCII));
			return new Out().s(flag == 'Z' ? underLmk.substring(1) : underLmk).s(Device.checkValue(key).substring(0, 8)).done();
		});
	}

	// ---------------------------------------------------------------- SM9 (plain)

	/** an SM9 master key pair */
	static class Sm9Master {
		final byte[] signPriv = Device.random(32);
		final byte[] encPriv = Device.random(32);
		final byte[] signPub = expand("sm9 master sign", 128, signPriv);
		final byte[] encPub = expand("sm9 master enc", 64, encPriv);
	}

	/** an SM9 user: identity, the master public keys it belongs to, its private keys */
	static class Sm9User {
		final byte[] id;
		final byte[] signPub;
		final byte[] encPub;
		final byte[] signKey;
		final byte[] encKey;

		Sm9User(byte[] id, byte[] signPub, byte[] encPub) {
			this.id = id;
			this.signPub = signPub;
			this.encPub = encPub;
			signKey = expand("sm9 user sign", 64, signPub, id);
			encKey = expand("sm9 user enc", 128, encPub, id);
		}
	}

	private static Sm9Master master(Device d, int index) throws Fail {
		Sm9Master m = (Sm9Master) d.state.get(PREFIX + "sm9master." + index);
		if (m == null)
			throw new Fail(Fail.KEY_NOT_FOUND, "no SM9 master key at " + index);
		return m;
	}

	/** a master public key field: a four-digit index, or 9999, a length and the key */
	private static byte[] masterPub(Device d, Req r, boolean sign) throws Fail {
		int index = r.num(4);
		if (index == 9999)
			return r.lv(4);
		Sm9Master m = master(d, index);
		return sign ? m.signPub : m.encPub;
	}

	/** a user key field: a four-digit index, or 9999, a length and the key under LMK */
	private static Sm9User user(Device d, Req r) throws Fail {
		int index = r.num(4);
		return index == 9999 ? issued(d, Device.ecb('P', SM9_LMK, r.lv(4), false)) : storedUser(d, index);
	}

	private static Sm9User storedUser(Device d, int index) throws Fail {
		Sm9User u = (Sm9User) d.state.get(PREFIX + "sm9user." + index);
		if (u == null)
			throw new Fail(Fail.KEY_NOT_FOUND, "no SM9 user key at " + index);
		return u;
	}

	/** the user of a clear private key that this stand-in issued */
	private static Sm9User issued(Device d, byte[] clear) throws Fail {
		Sm9User u = (Sm9User) d.state.get(PREFIX + "sm9key." + Hex.toHexString(clear));
		if (u == null)
			throw new Fail(Fail.DATA_INVALID, "SM9 private key not issued here");
		return u;
	}

	/** the user of a private key under LMK (the protection structure of M2) */
	private static Sm9User issuedUnderLmk(Device d, byte[] underLmk) throws Fail {
		return issued(d, Device.ecb('P', SM9_LMK, underLmk, false));
	}

	private static Sm9User issue(Device d, byte[] id, byte[] signPub, byte[] encPub) {
		Sm9User u = new Sm9User(id, signPub, encPub);
		d.state.put(PREFIX + "sm9key." + Hex.toHexString(u.signKey), u);
		d.state.put(PREFIX + "sm9key." + Hex.toHexString(u.encKey), u);
		return u;
	}

	private static void storeUser(Device d, int index, Sm9User u) throws Fail {
		if (index < 1 || index > 256)
			throw new Fail(Fail.INDEX_INVALID, "SM9 user index " + index);
		d.state.put(PREFIX + "sm9user." + index, u);
	}

	/** the user keys of a key type (1 sign, 2 encrypt, 3 both), each under LMK with its length */
	private static byte[] userKeys(int type, Sm9User u) throws Fail {
		Out o = new Out();
		if (type != 2)
			o.f("%04d", u.signKey.length).b(Device.ecb('P', SM9_LMK, u.signKey, true));
		if (type != 1)
			o.f("%04d", u.encKey.length).b(Device.ecb('P', SM9_LMK, u.encKey, true));
		return o.done();
	}

	private static byte[] sm9Sign(byte[] signPub, byte[] id, byte[] data) {
		byte[] h = expand("sm9 sign h", 32, signPub, id, data);
		return concat(h, expand("sm9 sign S", 64, signPub, id, h));
	}

	/** the plain SM9 cipher: C1(64) || C3(32) || C2 */
	private static byte[] sm9Crypt(byte[] encPub, byte[] id, byte[] c1, byte[] data) {
		byte[] k = expand("sm9 enc", data.length + 32, encPub, id, c1);
		byte[] c2 = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			c2[i] = (byte) (data[i] ^ k[i]);
		return concat(c1, Device.sha256(concat(Arrays.copyOfRange(k, data.length, k.length), data)), c2);
	}

	private static void sm9(HsmStandIn s, Device d) {
		s.on("M0", r -> {
			int index = r.num(4);
			int type = r.num(1);
			r.num(4);
			r.lv(2);
			if (index < 1 || index > 64)
				throw new Fail(Fail.INDEX_INVALID, "SM9 master index " + index);
			Sm9Master m = new Sm9Master();
			d.state.put(PREFIX + "sm9master." + index, m);
			return masterKeys(type, m.signPub, m.encPub);
		});
		s.on("M3", r -> {
			Sm9Master m = master(d, r.num(4));
			return masterKeys(r.num(1), m.signPub, m.encPub);
		});
		s.on("MG", r -> exportMaster(d, r));
		s.on("MH", r -> exportMaster(d, r));
		s.on("M1", r -> {
			int type = r.num(1);
			int kgc = r.num(4);
			byte[] signPub;
			byte[] encPub;
			if (kgc == 9999) {
				signPub = r.lv(4);
				encPub = r.lv(4);
			} else {
				signPub = master(d, kgc).signPub;
				encPub = master(d, kgc).encPub;
			}
			r.num(1);
			r.num(4);
			Sm9User u = issue(d, r.lv(4), signPub, encPub);
			int index = r.num(4);
			if (index != 9999) {
				r.str(r.num(2));
				storeUser(d, index, u);
			}
			return userKeys(type, u);
		});
		s.on("MB", r -> {
			int type = r.num(1);
			Sm9Master m = master(d, r.num(4));
			Sm9User u = issue(d, r.lv(4), m.signPub, m.encPub);
			int index = r.num(4);
			if (index != 9999) {
				r.bytes(r.num(2));
				storeUser(d, index, u);
			}
			return userKeys(type, u);
		});
		s.on("M2", r -> {
			int type = r.num(1);
			r.num(4);
			Sm9User u = issuedUnderLmk(d, r.lv(4));
			if (type == 3)
				issuedUnderLmk(d, r.lv(4));
			int index = r.num(4);
			r.bytes(r.num(2));
			if (r.num(4) != 9999)
				r.bytes(r.num(2));
			storeUser(d, index, u);
			return new byte[0];
		});
		s.on("M4", r -> {
			byte[] encPub = masterPub(d, r, false);
			byte[] id = r.lv(4);
			char flag = r.ch();
			byte[] c1 = Device.random(64);
			return sessionKey(d, flag, expand("sm9 kem", Device.keyLength(flag), encPub, id, c1), new Out().lv(4, c1));
		});
		s.on("M5", r -> {
			Sm9User u = user(d, r);
			byte[] id = r.lv(4);
			byte[] c1 = r.lv(4);
			char flag = r.ch();
			if (!Arrays.equals(id, u.id))
				throw new Fail(Fail.VERIFY, "identity does not match the user key");
			return sessionKey(d, flag, expand("sm9 kem", Device.keyLength(flag), u.encPub, id, c1), new Out());
		});
		s.on("M6", r -> {
			byte[] signPub = masterPub(d, r, true);
			Sm9User u = user(d, r);
			return new Out().lv(4, sm9Sign(signPub, u.id, r.lv(4))).done();
		});
		s.on("M7", r -> {
			byte[] signPub = masterPub(d, r, true);
			byte[] id = r.lv(4);
			byte[] data = r.lv(4);
			if (!Arrays.equals(r.lv(4), sm9Sign(signPub, id, data)))
				throw new Fail(Fail.VERIFY, "SM9 signature does not verify");
			return new byte[0];
		});
		s.on("M8", r -> {
			r.num(1);
			byte[] encPub = masterPub(d, r, false);
			byte[] id = r.lv(4);
			return new Out().lv(4, sm9Crypt(encPub, id, Device.random(64), r.lv(4))).done();
		});
		s.on("M9", r -> {
			r.num(1);
			Sm9User u = user(d, r);
			byte[] id = r.lv(4);
			byte[] c = r.lv(4);
			if (!Arrays.equals(id, u.id) || c.length < 96)
				throw new Fail(Fail.CIPHER_INVALID, "cipher not for this user");
			byte[] c1 = Arrays.copyOf(c, 64);
			byte[] k = expand("sm9 enc", c.length - 96, u.encPub, id, c1);
			byte[] data = new byte[c.length - 96];
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) (c[96 + i] ^ k[i]);
			if (!Arrays.equals(c, sm9Crypt(u.encPub, id, c1, data)))
				throw new Fail(Fail.CIPHER_INVALID, "C3 does not match");
			return new Out().lv(4, data).done();
		});
		s.on("ME", r -> {
			Protect p = new Protect(d, r);
			int index = r.num(4);
			Sm9User stored = null;
			if (index != 9999) {
				r.lv(4);
				stored = storedUser(d, index);
			}
			int type = r.num(1);
			byte[] sign = null;
			byte[] enc = null;
			if (stored != null) {
				sign = stored.signKey;
				enc = stored.encKey;
			} else {
				if (type != 2)
					sign = Device.ecb('P', SM9_LMK, r.lv(4), false);
				if (type != 1)
					enc = Device.ecb('P', SM9_LMK, r.lv(4), false);
			}
			Out o = new Out();
			if (type != 2)
				o.lv(4, p.crypt(sign, true));
			if (type != 1)
				o.lv(4, p.crypt(enc, true));
			return o.done();
		});
		s.on("MF", r -> {
			Protect p = new Protect(d, r);
			int type = r.num(1);
			int index = r.num(4);
			if (index != 9999) {
				r.str(r.num(2));
				r.lv(4);
			}
			Out o = new Out();
			Sm9User u = null;
			if (type != 2) {
				byte[] sign = p.crypt(r.lv(4), false);
				u = issued(d, sign);
				o.f("%04d", sign.length).b(Device.ecb('P', SM9_LMK, sign, true));
			}
			if (type != 1) {
				byte[] enc = p.crypt(r.lv(4), false);
				u = issued(d, enc);
				o.f("%04d", enc.length).b(Device.ecb('P', SM9_LMK, enc, true));
			}
			if (index != 9999)
				storeUser(d, index, u);
			return o.done();
		});
	}

	private static byte[] masterKeys(int type, byte[] sign, byte[] enc) {
		Out o = new Out();
		if (type != 2)
			o.lv(4, sign);
		if (type != 1)
			o.lv(4, enc);
		return o.done();
	}

	private static byte[] exportMaster(Device d, Req r) throws Fail {
		Sm9Master m = master(d, r.num(4));
		int type = r.num(1);
		return masterKeys(type, Device.ecb('P', SM9_LMK, m.signPriv, true), Device.ecb('P', SM9_LMK, m.encPriv, true));
	}

	/** a session key answer: the key under LMK and its check value, after the fields already in o */
	private static byte[] sessionKey(Device d, char flag, byte[] clear, Out o) throws Fail {
		return o.s(d.wrap(flag, clear)).s(Device.checkValue(new Device.SymmKey(0, flag, clear))).done();
	}

	/**
	 * The protect key of ME and MF: mode (00 ECB, 01 CBC), key type, key, derivation count and
	 * factors, session key flag and factor, IV for CBC. Derivation and session keys are not
	 * served.
	 */
	static class Protect {
		final int mode;
		final Device.SymmKey key;
		byte[] iv;

		Protect(Device d, Req r) throws Fail {
			mode = r.hexNum(2);
			key = d.readKey(r, r.hexNum(3));
			if (r.hexNum(2) != 0)
				throw new Fail(36, "key derivation is not served by the stand-in");
			if (r.hexNum(2) != 0)
				throw new Fail(37, "session keys are not served by the stand-in");
			if (mode == 1)
				iv = r.hex(2 * Device.blockSize(key.flag));
		}

		byte[] crypt(byte[] data, boolean encrypt) throws Fail {
			return mode == 1 ? Device.cbc(key.flag, key.clear, iv, data, encrypt) : Device.ecb(key.flag, key.clear, data, encrypt);
		}
	}

	// ---------------------------------------------------------------- blockchain (BIP32, secp256k1)

	private static final X9ECParameters K1 = CustomNamedCurves.getByName("secp256k1");
	private static final ECNamedDomainParameters K1_DOMAIN = new ECNamedDomainParameters(SECObjectIdentifiers.secp256k1, K1);
	private static final int XPRV = 0x0488ADE4;
	private static final int XPUB = 0x0488B21E;

	/** a BIP32 node; priv is null for a public node */
	static class Node {
		BigInteger priv;
		ECPoint pub;
		byte[] chain;
		int depth;
		byte[] parentPrint = new byte[4];
		int number;

		Node(BigInteger priv, ECPoint pub, byte[] chain) {
			this.priv = priv;
			this.pub = pub == null ? K1.getG().multiply(priv).normalize() : pub;
			this.chain = chain;
		}

		byte[] pub33() {
			return pub.getEncoded(true);
		}

		String serialize(boolean priv) {
			byte[] key = priv ? concat(new byte[1], unsigned32(this.priv)) : pub33();
			byte[] b = concat(int4(priv ? XPRV : XPUB), new byte[] { (byte) depth }, parentPrint, int4(number), chain, key);
			return base58(concat(b, Arrays.copyOf(Device.sha256(Device.sha256(b)), 4)));
		}

		String address() {
			byte[] b = concat(new byte[1], hash160(pub33()));
			return base58(concat(b, Arrays.copyOf(Device.sha256(Device.sha256(b)), 4)));
		}

		/** the child along a path such as "m/0'/1" or "0/1h" */
		Node derive(String path) throws Fail {
			Node n = this;
			for (String step : path.split("/")) {
				if (step.isEmpty() || step.equals("m"))
					continue;
				boolean hard = step.endsWith("'") || step.endsWith("h") || step.endsWith("H");
				long i = Long.parseLong(hard ? step.substring(0, step.length() - 1) : step);
				if (i < 0 || i >= 0x80000000L)
					throw new Fail(Fail.DATA_INVALID, "path step " + step);
				n = n.child((int) i | (hard ? 0x80000000 : 0));
			}
			return n;
		}

		Node child(int i) throws Fail {
			byte[] data;
			if (i < 0) {
				if (priv == null)
					throw new Fail(Fail.DATA_INVALID, "hardened step from a public key");
				data = concat(new byte[1], unsigned32(priv), int4(i));
			} else {
				data = concat(pub33(), int4(i));
			}
			byte[] h = hmac(new SHA512Digest(), chain, data);
			BigInteger il = new BigInteger(1, Arrays.copyOf(h, 32));
			BigInteger n = K1.getN();
			if (il.compareTo(n) >= 0)
				throw new Fail(Fail.OPERATION, "invalid child " + i);
			Node c = priv != null ? new Node(il.add(priv).mod(n), null, Arrays.copyOfRange(h, 32, 64))
					: new Node(null, K1.getG().multiply(il).add(pub).normalize(), Arrays.copyOfRange(h, 32, 64));
			c.depth = depth + 1;
			c.parentPrint = Arrays.copyOf(hash160(pub33()), 4);
			c.number = i;
			return c;
		}

		static Node root(byte[] seed) {
			byte[] h = hmac(new SHA512Digest(), "Bitcoin seed".getBytes(StandardCharsets.US_ASCII), seed);
			return new Node(new BigInteger(1, Arrays.copyOf(h, 32)), null, Arrays.copyOfRange(h, 32, 64));
		}

		static Node parse(String text) throws Fail {
			byte[] b = unbase58(text);
			if (b.length != 82 || !Arrays.equals(Arrays.copyOfRange(b, 78, 82), Arrays.copyOf(Device.sha256(Device.sha256(Arrays.copyOf(b, 78))), 4)))
				throw new Fail(Fail.DATA_INVALID, "not an extended key");
			int version = new BigInteger(1, Arrays.copyOf(b, 4)).intValue();
			byte[] key = Arrays.copyOfRange(b, 45, 78);
			Node n;
			if (version == XPRV)
				n = new Node(new BigInteger(1, Arrays.copyOfRange(key, 1, 33)), null, Arrays.copyOfRange(b, 13, 45));
			else if (version == XPUB)
				n = new Node(null, K1.getCurve().decodePoint(key), Arrays.copyOfRange(b, 13, 45));
			else
				throw new Fail(Fail.DATA_INVALID, "extended key version");
			n.depth = b[4] & 0xFF;
			n.parentPrint = Arrays.copyOfRange(b, 5, 9);
			n.number = new BigInteger(1, Arrays.copyOfRange(b, 9, 13)).intValue();
			return n;
		}
	}

	private static Node privateNode(String text) throws Fail {
		Node n = Node.parse(text);
		if (n.priv == null)
			throw new Fail(Fail.KEY_TYPE, "a private extended key is needed");
		return n;
	}

	/** the 32-byte private key under LMK (the LMK encryption of an AES-256 key) */
	private static byte[] privUnderLmk(Device d, BigInteger priv) throws Fail {
		return Req.unhex(d.wrap('N', unsigned32(priv)).substring(1));
	}

	private static BigInteger privFromLmk(Device d, byte[] underLmk) throws Fail {
		return new BigInteger(1, d.unwrap("N" + Hex.toHexString(underLmk), 0).clear);
	}

	/** the node that B1 stored at an index ("K" and four digits in B7 and B8) */
	private static Node storedNode(Device d, int index) throws Fail {
		Node n = (Node) d.state.get(PREFIX + "chain." + index);
		if (n == null)
			throw new Fail(Fail.KEY_NOT_FOUND, "no blockchain key at " + index);
		return n;
	}

	/** ECDSA on secp256k1 (deterministic k, low s) with the recovery id; returns {r, s, recid} */
	private static BigInteger[] ecdsa(BigInteger priv, byte[] digest) {
		BigInteger n = K1.getN();
		HMacDSAKCalculator kc = new HMacDSAKCalculator(new SHA256Digest());
		kc.init(n, priv, digest);
		BigInteger e = new BigInteger(1, digest.length > 32 ? Arrays.copyOf(digest, 32) : digest);
		while (true) {
			BigInteger k = kc.nextK();
			ECPoint p = K1.getG().multiply(k).normalize();
			BigInteger r = p.getAffineXCoord().toBigInteger().mod(n);
			BigInteger s = k.modInverse(n).multiply(e.add(priv.multiply(r))).mod(n);
			if (r.signum() == 0 || s.signum() == 0)
				continue;
			int recid = p.getAffineYCoord().testBitZero() ? 1 : 0;
			if (s.compareTo(n.shiftRight(1)) > 0) {
				s = n.subtract(s);
				recid ^= 1;
			}
			return new BigInteger[] { r, s, BigInteger.valueOf(recid) };
		}
	}

	private static byte[] der(BigInteger[] sig) throws Fail {
		try {
			return StandardDSAEncoding.INSTANCE.encode(K1.getN(), sig[0], sig[1]);
		} catch (java.io.IOException e) {
			throw new Fail(Fail.OPERATION, e.getMessage());
		}
	}

	/** the digest that B3/B4 sign: code 0 takes the data as the digest, other codes as for hashes */
	private static byte[] chainDigest(int code, byte[] data) throws Fail {
		return code == 0 ? data : hash(code, data);
	}

	private static void chain(HsmStandIn s, Device d) {
		s.on("B1", r -> {
			r.str(2 * r.num(2));
			Node root = Node.root(r.lv(4));
			if (r.remaining() > 0 && r.ch() == 'K') {
				int index = r.num(4);
				r.bytes(r.num(2));
				d.state.put(PREFIX + "chain." + index, root);
			}
			byte[] xprv = root.serialize(true).getBytes(StandardCharsets.US_ASCII);
			byte[] xpub = root.serialize(false).getBytes(StandardCharsets.US_ASCII);
			return new Out().lv(4, xprv).lv(4, xpub).lv(4, root.address().getBytes(StandardCharsets.US_ASCII)).hex(root.chain)
					.lv(4, privUnderLmk(d, root.priv)).lv(4, spki(root.pub)).lv(4, root.pub.getEncoded(false)).done();
		});
		s.on("B2", r -> {
			int type = r.num(1);
			String parent = r.str(r.num(4));
			Node c = (type == 1 ? privateNode(parent) : Node.parse(parent)).derive(r.str(r.num(4)));
			Out o = new Out();
			if (type == 1)
				o.lv(4, c.serialize(true).getBytes(StandardCharsets.US_ASCII));
			return o.lv(4, c.serialize(false).getBytes(StandardCharsets.US_ASCII)).lv(4, c.address().getBytes(StandardCharsets.US_ASCII))
					.hex(c.chain).done();
		});
		s.on("B3", r -> {
			Node n = privateNode(r.str(r.num(4)));
			byte[] data = r.lv(4);
			return new Out().lv(4, der(ecdsa(n.priv, chainDigest(r.num(1), data)))).done();
		});
		s.on("B4", r -> {
			Node n = Node.parse(r.str(r.num(4)));
			byte[] data = r.lv(4);
			byte[] digest = chainDigest(r.num(1), data);
			byte[] sig = r.lv(4);
			ECDSASigner v = new ECDSASigner();
			v.init(false, new ECPublicKeyParameters(n.pub, K1_DOMAIN));
			BigInteger[] rs;
			try {
				rs = StandardDSAEncoding.INSTANCE.decode(K1.getN(), sig);
			} catch (java.io.IOException | IllegalArgumentException e) {
				throw new Fail(Fail.VERIFY, "signature is not DER");
			}
			if (!v.verifySignature(digest, rs[0], rs[1]))
				throw new Fail(Fail.VERIFY, "signature does not verify");
			return new byte[0];
		});
		s.on("B5", r -> {
			byte[] key = r.bytes(r.num(4));
			return new Out().lv(4, expand("chain custom sign", 64, key, r.lv(4), r.lv(4), r.lv(4), r.lv(4))).done();
		});
		s.on("B6", r -> {
			int type = r.num(1);
			String parent = r.str(r.num(4));
			Node c = (type == 1 ? privateNode(parent) : Node.parse(parent)).derive(r.str(r.num(4)));
			Out o = new Out();
			if (type == 1)
				o.lv(4, c.serialize(true).getBytes(StandardCharsets.US_ASCII));
			o.lv(4, spki(c.pub));
			o.lv(4, Hex.toHexString(hmac(new SHA256Digest(), CHAIN_MAC_KEY, parent.getBytes(StandardCharsets.US_ASCII))).getBytes(StandardCharsets.US_ASCII));
			o.lv(4, Hex.toHexString(hmac(new SHA256Digest(), CHAIN_MAC_KEY, c.chain)).getBytes(StandardCharsets.US_ASCII));
			return o.s(d.wrap('N', c.chain).substring(1)).done();
		});
		s.on("B7", r -> {
			int signType = r.num(1);
			r.num(2);
			int hashFlag = r.num(2);
			r.ch();
			int index = r.num(4);
			BigInteger priv = index == 9999 ? privFromLmk(d, r.lv(4)) : storedNode(d, index).priv;
			r.lv(4);
			int dataType = r.num(1);
			byte[] data = r.lv(4);
			int format = r.num(1);
			BigInteger[] sig = ecdsa(priv, dataType == 1 ? data : hash(hashFlag, data));
			byte[] out = signType == 1 ? concat(unsigned32(sig[0]), unsigned32(sig[1])) : der(sig);
			if (format == 1)
				out = Hex.toHexString(out).toUpperCase().getBytes(StandardCharsets.US_ASCII);
			Out o = new Out().lv(4, out);
			return signType == 1 ? o.f("%02d", sig[2].intValue()).done() : o.done();
		});
		s.on("B8", r -> {
			int type = r.num(1);
			r.num(2);
			r.ch();
			int index = r.num(4);
			Node parent;
			if (index == 9999 && type == 2) {
				byte[] pub = r.bytes(r.peek(1).charAt(0) == 4 ? 65 : 33);
				parent = new Node(null, K1.getCurve().decodePoint(pub), r.bytes(32));
			} else if (index == 9999) {
				parent = new Node(privFromLmk(d, r.lv(4)), null, r.bytes(32));
			} else {
				Node n = storedNode(d, index);
				parent = new Node(type == 2 ? null : n.priv, n.pub, r.bytes(32));
			}
			Node c = parent.derive(r.str(r.num(4)));
			Out o = new Out();
			if (type == 1)
				o.lv(4, privUnderLmk(d, c.priv));
			o.lv(4, hmac(new SHA256Digest(), CHAIN_MAC_KEY, c.pub33()));
			o.b(hmac(new SHA256Digest(), CHAIN_MAC_KEY, parent.pub33()));
			o.lv(4, spki(c.pub));
			return o.b(new byte[] { 1 }).b(hmac(new SHA256Digest(), CHAIN_MAC_KEY, c.chain)).done();
		});
	}

	private static byte[] spki(ECPoint pub) throws Fail {
		try {
			return SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(new ECPublicKeyParameters(pub, K1_DOMAIN)).getEncoded();
		} catch (java.io.IOException e) {
			throw new Fail(Fail.OPERATION, e.getMessage());
		}
	}

	// ---------------------------------------------------------------- key centre (plain)

	private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");

	private static ECPoint sm2Point(byte[] b) throws Fail {
		try {
			return SM2.getCurve().decodePoint(b.length == 64 ? concat(new byte[] { 4 }, b) : b).normalize();
		} catch (IllegalArgumentException e) {
			throw new Fail(Fail.DATA_INVALID, "not a point on the SM2 curve");
		}
	}

	private static byte[] xy(ECPoint p) {
		byte[] b = p.normalize().getEncoded(false);
		return Arrays.copyOfRange(b, 1, b.length);
	}

	private static void centre(HsmStandIn s, Device d) {
		s.on("T6", r -> {
			ECPoint pa1 = sm2Point(r.lv(4));
			BigInteger k = new BigInteger(1, Device.random(32)).mod(SM2.getN().subtract(BigInteger.ONE)).add(BigInteger.ONE);
			return new Out().lv(4, Req.unhex(d.wrap('N', unsigned32(k)).substring(1))).lv(4, xy(pa1.multiply(k))).lv(4, xy(SM2.getG().multiply(k)))
					.done();
		});
		s.on("T7", r -> {
			byte[] hash = r.lv(4);
			ECPoint p1 = sm2Point(r.lv(4));
			byte[] da2 = r.lv(4);
			byte[] da3 = r.lv(4);
			BigInteger t = new BigInteger(1, Device.sha256(concat(hash, da2, da3))).mod(SM2.getN().subtract(BigInteger.ONE)).add(BigInteger.ONE);
			ECPoint pa4 = p1.multiply(t);
			return new Out().lv(4, Arrays.copyOf(Device.sha256(concat(hash, xy(pa4))), 16)).lv(4, xy(pa4)).lv(4, xy(SM2.getG().multiply(t))).done();
		});
	}

	// ---------------------------------------------------------------- device files

	static class DevFile {
		String pwd;
		byte[] data = new byte[0];
	}

	@SuppressWarnings("unchecked")
	private static Map<String, DevFile> files(Device d) {
		return (Map<String, DevFile>) d.state.computeIfAbsent(PREFIX + "files", k -> Collections.synchronizedMap(new LinkedHashMap<String, DevFile>()));
	}

	/** name and password, checked against an existing file */
	private static DevFile file(Device d, Req r) throws Fail {
		return file(d, r.str(r.num(4)), r.str(r.num(4)));
	}

	private static DevFile file(Device d, String name, String pwd) throws Fail {
		DevFile f = files(d).get(name);
		if (f == null)
			throw new Fail(Fail.DATA_INVALID, "no file " + name);
		if (!f.pwd.equals(pwd))
			throw new Fail(Fail.VERIFY, "wrong file password");
		return f;
	}

	private static void files(HsmStandIn s, Device d) {
		s.on("ZS", r -> {
			String name = r.str(r.num(4));
			DevFile f = new DevFile();
			f.pwd = r.str(r.num(4));
			Map<String, DevFile> files = files(d);
			synchronized (files) {
				if (files.containsKey(name))
					throw new Fail(Fail.DATA_INVALID, "file " + name + " exists");
				files.put(name, f);
			}
			return new byte[0];
		});
		s.on("ZT", r -> {
			DevFile f = file(d, r);
			int offset = r.hexNum(4);
			int len = r.num(4);
			synchronized (f) {
				byte[] part = offset >= f.data.length ? new byte[0]
						: Arrays.copyOfRange(f.data, offset, Math.min(f.data.length, offset + len));
				return new Out().f("%04X%04d", f.data.length, part.length).b(part).done();
			}
		});
		s.on("ZU", r -> {
			DevFile f = file(d, r);
			int offset = r.hexNum(4);
			byte[] data = r.bytes(r.num(4));
			synchronized (f) {
				if (offset + data.length > f.data.length)
					f.data = Arrays.copyOf(f.data, offset + data.length);
				System.arraycopy(data, 0, f.data, offset, data.length);
				return new Out().f("%04X", f.data.length).done();
			}
		});
		s.on("ZV", r -> {
			String name = r.str(r.num(4));
			file(d, name, r.str(r.num(4)));
			files(d).remove(name);
			return new byte[0];
		});
		s.on("ZW", r -> {
			DevFile f = file(d, r);
			f.pwd = r.str(r.num(4));
			return new byte[0];
		});
		s.on("ZX", r -> {
			Map<String, DevFile> files = files(d);
			ArrayList<String> names;
			synchronized (files) {
				names = new ArrayList<String>(files.keySet());
			}
			Out o = new Out().f("%04d", names.size());
			for (String name : names)
				o.lv(4, name.getBytes(StandardCharsets.ISO_8859_1));
			return o.done();
		});
	}

	// ---------------------------------------------------------------- self-test

	private static void selfTest(HsmStandIn s) {
		s.on("TA", r -> {
			r.num(2);
			r.num(8);
			return new byte[0];
		});
		s.on("TB", r -> {
			r.num(2);
			int count = r.num(2);
			long start = System.currentTimeMillis();
			// FIPS-197 appendix C.1
			byte[] key = Hex.decode("000102030405060708090a0b0c0d0e0f");
			byte[] plain = Hex.decode("00112233445566778899aabbccddeeff");
			byte[] expected = Hex.decode("69c4e0d86a7b0430d8cdb78070b4c55a");
			int errors = 0;
			for (int i = 0; i < count; i++) {
				if (!Arrays.equals(expected, Device.ecb('L', key, plain, true)))
					errors++;
			}
			return new Out().b(int4((int) (System.currentTimeMillis() - start))).f("%02d", errors).done();
		});
		s.on("TC", r -> new byte[0]);
		s.on("TH", r -> {
			r.num(1);
			byte[] random = r.lv(4);
			// monobit test: the count of one bits stays within 3 standard deviations of half
			int ones = 0;
			for (byte b : random)
				ones += Integer.bitCount(b & 0xFF);
			int bits = random.length * 8;
			boolean pass = bits > 0 && Math.abs(2 * ones - bits) <= 3 * Math.sqrt(bits);
			return new Out().b(int4(pass ? 0 : 1)).done();
		});
	}

	// ---------------------------------------------------------------- VISA hash (plain scheme, real hash and AES)

	/** the hash of the parts under the AES key, zero-padded to whole blocks */
	private static byte[] keyedHash(int hashFlag, Device.SymmKey key, byte[]... parts) throws Fail {
		byte[] h = hash(hashFlag, concat(parts));
		int bs = Device.blockSize(key.flag);
		return Device.ecb(key.flag, key.clear, Arrays.copyOf(h, (h.length + bs - 1) / bs * bs), true);
	}

	private static byte[] hexField(Req r) throws Fail {
		return r.hex(2 * r.num(4));
	}

	private static void visa(HsmStandIn s, Device d) {
		s.on("XA", r -> {
			int hashFlag = r.num(2);
			Device.SymmKey key = d.readKey(r, r.hexNum(3));
			byte[] vd = keyedHash(hashFlag, key, hexField(r), hexField(r));
			return new Out().f("%04d", vd.length).hex(vd).done();
		});
		s.on("XD", r -> {
			int hashFlag = r.num(2);
			Device.SymmKey key = d.readKey(r, r.hexNum(3));
			byte[] vd = keyedHash(hashFlag, key, hexField(r), hexField(r));
			if (!Arrays.equals(vd, hexField(r)))
				throw new Fail(Fail.VERIFY, "VD does not match");
			return new byte[0];
		});
		Handler encrypt = r -> {
			int hashFlag = r.num(2);
			Device.SymmKey key = d.readKey(r, r.hexNum(3));
			byte[] random = hexField(r);
			byte[] seed = hexField(r);
			byte[] iv = r.hex(32);
			byte[] data = hexField(r);
			byte[] sntv = hexField(r);
			byte[] sessionKey = Arrays.copyOf(keyedHash(hashFlag, key, random, seed, sntv), 16);
			byte[] padded = Arrays.copyOf(data, (data.length / 16 + 1) * 16);
			padded[data.length] = (byte) 0x80;
			byte[] c = Device.cbc('L', sessionKey, iv, padded, true);
			return new Out().f("%04d", c.length).hex(c).done();
		};
		s.on("XB", encrypt);
		s.on("XE", encrypt);
	}

	// ---------------------------------------------------------------- OPc and PHASH

	private static void opc(HsmStandIn s, Device d) {
		s.on("SG", r -> {
			Device.SymmKey tk = d.readKey(r, r.hexNum(3));
			byte[] k = Device.ecb(tk.flag, tk.clear, r.hex(32), false);
			byte[] op = d.readKey(r, 0).clear;
			if (op.length != 16)
				throw new Fail(Fail.KEY_LENGTH, "OP must be 16 bytes");
			byte[] opc = Device.ecb('L', k, op, true);
			for (int i = 0; i < 16; i++)
				opc[i] ^= op[i];
			return new Out().hex(opc).done();
		});
		s.on("PH", r -> {
			int hashFlag = r.num(2);
			Device.SymmKey key = d.readKey(r, r.hexNum(3));
			byte[] seed = r.lv(4);
			int type = r.hexNum(3);
			char flag = r.ch();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int i = 1; b.size() < Device.keyLength(flag); i++) {
				byte[] h = hmac(digest(hashFlag), key.clear, concat(seed, new byte[] { (byte) i }));
				b.write(h, 0, h.length);
			}
			Device.SymmKey phash = new Device.SymmKey(type, flag, Arrays.copyOf(b.toByteArray(), Device.keyLength(flag)));
			return new Out().s(d.wrap(flag, phash.clear)).s(Device.checkValue(phash)).done();
		});
	}

	// ---------------------------------------------------------------- helpers

	/** the hash of a hash flag (as SymmDataCommands): 01 SHA-1, 02 MD5, 05 SHA-224, 06 SHA-256, 07 SHA-384, 08 SHA-512, 20 SM3 */
	private static Digest digest(int flag) throws Fail {
		return SymmDataCommands.digest(flag);
	}

	private static byte[] hash(int flag, byte[] data) throws Fail {
		Digest dg = digest(flag);
		dg.update(data, 0, data.length);
		byte[] out = new byte[dg.getDigestSize()];
		dg.doFinal(out, 0);
		return out;
	}

	private static byte[] hmac(Digest digest, byte[] key, byte[] data) {
		HMac m = new HMac(digest);
		m.init(new KeyParameter(key));
		m.update(data, 0, data.length);
		byte[] out = new byte[m.getMacSize()];
		m.doFinal(out, 0);
		return out;
	}

	private static byte[] hash160(byte[] data) {
		byte[] sha = Device.sha256(data);
		RIPEMD160Digest r = new RIPEMD160Digest();
		r.update(sha, 0, sha.length);
		byte[] out = new byte[20];
		r.doFinal(out, 0);
		return out;
	}

	/** SHA-256 of counter, label and parts, repeated up to n bytes */
	static byte[] expand(String label, int n, byte[]... parts) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; b.size() < n; i++) {
			byte[] h = Device.sha256(concat(int4(i), label.getBytes(StandardCharsets.US_ASCII), concat(parts)));
			b.write(h, 0, h.length);
		}
		return Arrays.copyOf(b.toByteArray(), n);
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (byte[] p : parts)
			b.write(p, 0, p.length);
		return b.toByteArray();
	}

	private static byte[] int4(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	private static byte[] unsigned32(BigInteger v) {
		byte[] b = v.toByteArray();
		byte[] out = new byte[32];
		int n = Math.min(32, b.length);
		System.arraycopy(b, b.length - n, out, 32 - n, n);
		return out;
	}

	private static final String B58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

	static String base58(byte[] b) {
		StringBuilder sb = new StringBuilder();
		BigInteger v = new BigInteger(1, b);
		BigInteger radix = BigInteger.valueOf(58);
		while (v.signum() > 0) {
			BigInteger[] qr = v.divideAndRemainder(radix);
			sb.append(B58.charAt(qr[1].intValue()));
			v = qr[0];
		}
		for (int i = 0; i < b.length && b[i] == 0; i++)
			sb.append('1');
		return sb.reverse().toString();
	}

	static byte[] unbase58(String s) throws Fail {
		BigInteger v = BigInteger.ZERO;
		int zeros = 0;
		for (int i = 0; i < s.length(); i++) {
			int c = B58.indexOf(s.charAt(i));
			if (c < 0)
				throw new Fail(Fail.DATA_INVALID, "not base58");
			if (v.signum() == 0 && c == 0)
				zeros++;
			v = v.multiply(BigInteger.valueOf(58)).add(BigInteger.valueOf(c));
		}
		byte[] b = v.signum() == 0 ? new byte[0] : v.toByteArray();
		if (b.length > 0 && b[0] == 0)
			b = Arrays.copyOfRange(b, 1, b.length);
		return concat(new byte[zeros], b);
	}
}
