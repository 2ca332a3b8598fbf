/*
 * Stand-in for the SJJ1310 cipher machine, for tests and demos on a machine without the device.
 * It is not the device and not its firmware.
 */
package standin.hsm;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.Signer;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.encodings.OAEPEncoding;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import standin.hsm.AsymmCommands.KeyPair;
import standin.hsm.Device.SymmKey;

/**
 * Key transport: key pairs exported and imported under a symmetric key (TR TS TT TU), the MAC of
 * a public key (EO TQ), symmetric keys exported under an RSA or SM2 public key and imported with
 * the private key (TV TW GK GI TX TY C5 C6), digital envelopes (PC PD, PKCS#7 C7 C8) and PKCS#7
 * signed data (AE AF). Key pairs are those of {@link AsymmCommands}.
 * <p>
 * <b>Public-key MAC.</b> The first 4 bytes of HMAC-SHA256, under a key that the stand-in derives
 * from its LMK, over the public key as sent (DER) and the authentication data. An export that
 * takes a public key with its data and MAC refuses it with status 01 when the MAC does not match.
 * <p>
 * <b>Key pair under a symmetric key.</b> The protection key, derived level by level as
 * SymmKeyCommands does, encrypts ECB (mode 0) or CBC with a zero IV (mode 1). RSA components
 * go one by one at their full length (d that of the modulus, the others half), ECC private keys
 * as the scalar; the public key travels in clear DER. On import the components may also carry
 * 0x80 00.. or PKCS#5 padding; the import fails 57 when p does not divide the modulus or the
 * private key does not belong to the public key.
 * <p>
 * <b>Key under a public key.</b> RSA: PKCS#1 v1.5 (padding 01) or OAEP (02) of the clear key.
 * SM2: SM2 encryption, C1 without the 04 byte, C3, C2 (112 bytes for a 16-byte key). A given
 * check value that is not all zeros must match the imported key (else 01). C5/C6 put the flag of
 * the key in front of the clear key before encrypting it.
 * <p>
 * <b>Envelopes.</b> PC: version (1 byte), the encrypted session key (its flag and the key, under
 * the receiver's public key), the sender's certificate and the sender's signature (SM2 with SM3,
 * or SHA-256 with RSA) over the encrypted session key, each after a 2-byte little-endian length.
 * C7/C8: PKCS#7 EnvelopedData in DER, with the GM/T 0010 object identifiers for SM2 (AlgId 2)
 * and those of PKCS#7 for RSA (AlgId 1); symAlgId 1 DES-EDE3-CBC, 2 SM4-CBC, PKCS#5 padding.
 * AE/AF: PKCS#7 SignedData in Base64, SM2 with SM3 (GM/T 0010 identifiers) or SHA-256 with RSA,
 * without authenticated attributes; signatureFlag 1 detached, 0 attached.
 */
public class TransportCommands {

	private static final Charset GBK = Charset.forName("GBK");
	private static final SecureRandom RANDOM = new SecureRandom();

	private static final ASN1ObjectIdentifier GM_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");
	private static final ASN1ObjectIdentifier GM_SIGNED = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2");
	private static final ASN1ObjectIdentifier GM_ENVELOPED = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.3");

	/** status for a key pair whose halves do not belong together */
	private static final int PAIR_MISMATCH = 57;
	/** status for a check value that does not match */
	private static final int CHECK_VALUE = 1;

	public static void register(HsmStandIn s) {
		Device d = s.getDevice();

		// ------------------------------------------------------------ key pairs under a symmetric key
		s.on("TR", r -> {
			int mode = r.num(2);
			SymmKey pro = protection(d, r);
			int index = AsymmCommands.keyRef(r);
			KeyPair k = index == 9999 ? AsymmCommands.privateKey(d, r.lv(4)) : AsymmCommands.privatePair(d, 'R', index);
			if (k.alg != 'R')
				throw new Fail(Fail.KEY_TYPE, "not an RSA key");
			int pad = 5;
			int format = 0;
			byte[] iv = null;
			if (r.remaining() > 0 && r.ch() == 'P') {
				pad = r.hexNum(2);
				format = r.num(1);
				if (mode == 1)
					iv = r.hex(r.remaining());
			}
			RSAPrivateCrtKeyParameters p = (RSAPrivateCrtKeyParameters) k.priv;
			Out o = new Out().b(AsymmCommands.publicDer(k));
			if (format == 2)
				return o.lv(4, crypt(pro, mode, iv, pad(AsymmCommands.privateClear(k), pad, Device.blockSize(pro.flag)), true)).done();
			if (format != 0)
				throw new Fail(Fail.TYPE_INPUT, "output format " + format);
			int n = (p.getModulus().bitLength() + 7) / 8;
			BigInteger[] parts = { p.getExponent(), p.getP(), p.getQ(), p.getDP(), p.getDQ(), p.getQInv() };
			for (int i = 0; i < parts.length; i++) {
				byte[] clear = BigIntegers.asUnsignedByteArray(i == 0 ? n : (n + 1) / 2, parts[i]);
				o.lv(4, crypt(pro, mode, iv, pad(clear, pad, Device.blockSize(pro.flag)), true));
			}
			return o.done();
		});
		s.on("TS", r -> {
			int mode = r.num(2);
			SymmKey pro = protection(d, r);
			int index;
			String label = "";
			if (r.peek(1).equals("K")) {
				index = AsymmCommands.keyRef(r);
				if (index != 9999)
					label = AsymmCommands.label(r, false);
			} else {
				index = r.num(2);
				if (index != 99)
					label = AsymmCommands.label(r, false);
				else
					index = 9999;
			}
			KeyPair pub = AsymmCommands.rsaPublic(AsymmCommands.readPublic(r, 7));
			byte[][] parts = new byte[6][];
			for (int i = 0; i < 6; i++)
				parts[i] = crypt(pro, mode, null, r.lv(4), false);
			KeyPair k = rsaFromParts((RSAKeyParameters) pub.pub, parts);
			k.label = label;
			if (index != 9999)
				AsymmCommands.store(d, index, k);
			return new Out().lv(4, AsymmCommands.underLmk(d, k)).done();
		});
		s.on("TT", r -> {
			int mode = r.hexNum(2);
			SymmKey pro = protection(d, r);
			int curve = r.num(2);
			int index = r.num(4);
			KeyPair k;
			if (index == 9999) {
				KeyPair pub = AsymmCommands.publicKey(curve, AsymmCommands.readPublic(r, curve));
				k = AsymmCommands.ecPrivate(d, pub.curve, r.lv(4));
			} else {
				k = AsymmCommands.privatePair(d, 'E', index);
			}
			if (k.alg != 'E')
				throw new Fail(Fail.KEY_TYPE, "not an SM2/ECC key");
			byte[] scalar = AsymmCommands.privateClear(k);
			return new Out().b(AsymmCommands.publicDer(k)).lv(4, crypt(pro, mode, null, pad(scalar, 2, Device.blockSize(pro.flag)), true))
					.done();
		});
		s.on("TU", r -> {
			int mode = r.hexNum(2);
			SymmKey pro = protection(d, r);
			int curve = r.num(2);
			int index = r.num(4);
			String label = index >= 1 && index <= 1024 ? AsymmCommands.label(r, false) : "";
			KeyPair pub = AsymmCommands.publicKey(curve, AsymmCommands.readPublic(r, curve));
			byte[] clear = crypt(pro, mode, null, r.lv(4), false);
			int len = AsymmCommands.fieldLength(pub.curve);
			if (clear.length < len)
				throw new Fail(PAIR_MISMATCH, "private key too short");
			KeyPair k = AsymmCommands.ecFromScalar(pub.curve, Arrays.copyOf(clear, len));
			if (!((org.bouncycastle.crypto.params.ECPublicKeyParameters) k.pub).getQ()
					.equals(((org.bouncycastle.crypto.params.ECPublicKeyParameters) pub.pub).getQ()))
				throw new Fail(PAIR_MISMATCH, "private key does not belong to the public key");
			k.label = label;
			if (index >= 1 && index <= Device.MAX_INDEX)
				AsymmCommands.store(d, index, k);
			return new Out().lv(4, AsymmCommands.underLmk(d, k)).done();
		});

		// ------------------------------------------------------------ public-key MAC
		s.on("EO", r -> {
			byte[] pub;
			if (r.peek(1).equals("K")) {
				pub = AsymmCommands.publicDer(AsymmCommands.keyPair(d, 'R', AsymmCommands.keyRef(r)));
			} else {
				r.num(2);
				pub = AsymmCommands.readPublic(r, 7);
				AsymmCommands.rsaPublic(pub);
			}
			return publicKeyMac(d, pub, r.rest());
		});
		s.on("TQ", r -> {
			byte[] pub;
			if (r.peek(1).equals("K")) {
				KeyPair k = AsymmCommands.keyPair(d, 'E', AsymmCommands.keyRef(r));
				r.num(2);
				pub = AsymmCommands.publicDer(k);
			} else {
				int curve = r.num(2);
				pub = AsymmCommands.readPublic(r, curve);
				AsymmCommands.publicKey(curve, pub);
			}
			return publicKeyMac(d, pub, r.rest());
		});

		// ------------------------------------------------------------ keys under an RSA public key
		s.on("TV", r -> {
			AsymmetricBlockCipher c = rsaPadding(r);
			r.hexNum(3);
			SymmKey k = derived(d, r);
			KeyPair pub = rsaPublicMac(d, r);
			byte[] cipher = rsaCrypt(c, pub, k.clear, true);
			return new Out().f("%04X", cipher.length).b(cipher).s(Device.checkValue(k)).done();
		});
		s.on("TW", r -> {
			AsymmetricBlockCipher c = rsaPadding(r);
			int type = r.hexNum(3);
			char flag = r.ch();
			Slot slot = slot(r);
			String cv = r.str(16);
			byte[] cipher = r.bytes(r.hexNum(4));
			KeyPair k = rsaPrivate(d, r);
			return imported(d, new SymmKey(type, flag, rsaCrypt(c, k, cipher, false)), cv, slot, true);
		});
		s.on("GK", r -> {
			r.num(2);
			AsymmetricBlockCipher c = gPadding(r);
			int type = r.hexNum(4);
			r.num(1);
			SymmKey k = gKey(d, r, type);
			r.str(16);
			byte[] mac = r.bytes(4);
			byte[] der = AsymmCommands.readPublic(r, 7);
			checkMac(d, der, r.rest(), mac);
			byte[] cipher = rsaCrypt(c, AsymmCommands.rsaPublic(der), k.clear, true);
			return new Out().s(Device.checkValue(k)).lv(4, cipher).done();
		});
		s.on("GI", r -> {
			r.num(2);
			AsymmetricBlockCipher c = gPadding(r);
			int type = r.hexNum(4);
			byte[] cipher = r.lv(4);
			r.str(1);
			KeyPair k;
			if (r.peek(1).equals("K")) {
				int index = AsymmCommands.keyRef(r);
				k = index == 9999 ? AsymmCommands.privateKey(d, r.lv(4)) : AsymmCommands.privatePair(d, 'R', index);
			} else {
				r.num(2);
				k = AsymmCommands.privateKey(d, r.lv(4));
			}
			char plan = 0;
			char checkType = 0;
			if (r.remaining() > 0) {
				r.str(1);
				r.ch();
				plan = r.ch();
				checkType = r.ch();
			}
			byte[] clear = rsaCrypt(c, k, cipher, false);
			char flag = plan != 0 && "ZXUYTPRLMN".indexOf(plan) >= 0 ? plan : clear.length == 8 ? 'Z' : clear.length == 24 ? 'Y' : 'X';
			SymmKey key = new SymmKey(type, flag, clear);
			String cv = Device.checkValue(key);
			return new Out().s(cv).s(d.wrap(flag, clear)).s(checkType == '0' ? cv : cv.substring(0, 6)).done();
		});

		// ------------------------------------------------------------ keys under an SM2 public key
		s.on("TX", r -> {
			r.num(2);
			r.hexNum(3);
			SymmKey k = derived(d, r);
			int index = r.num(4);
			KeyPair pub;
			if (index == 9999) {
				byte[] der = AsymmCommands.readPublic(r, 7);
				byte[] rest = r.rest();
				if (rest.length < 5 || rest[rest.length - 5] != ';')
					throw new Fail(Fail.DATA_INVALID, "public key MAC missing");
				checkMac(d, der, Arrays.copyOf(rest, rest.length - 5), Arrays.copyOfRange(rest, rest.length - 4, rest.length));
				pub = AsymmCommands.publicKey(7, der);
			} else {
				pub = AsymmCommands.keyPair(d, 'E', index);
			}
			if (pub.alg != 'E')
				throw new Fail(Fail.KEY_TYPE, "not an SM2 key");
			byte[] cipher = AsymmCommands.ecEncrypt(pub, k.clear);
			return new Out().f("%04X", cipher.length).b(cipher).s(Device.checkValue(k)).done();
		});
		s.on("TY", r -> {
			int curve = r.num(2);
			int type = r.hexNum(3);
			char flag = r.ch();
			Slot slot = slot(r);
			String cv = r.str(16);
			byte[] cipher = r.bytes(r.hexNum(4));
			int index = r.num(4);
			KeyPair k = index == 9999 ? AsymmCommands.ecPrivate(d, curve, r.lv(4)) : AsymmCommands.privatePair(d, 'E', index);
			return imported(d, new SymmKey(type, flag, AsymmCommands.ecDecrypt(k, cipher)), cv, slot, false);
		});
		s.on("C5", r -> {
			r.num(2);
			byte[] der = r.lv(4);
			r.num(2);
			int export = r.num(1);
			SymmKey k = d.symm(r.num(4));
			if (export == 1) {
				int times = r.num(2);
				k = SymmKeyCommands.diversify(k, r.hex(32 * times), times, k.flag, null);
			}
			byte[] clear = concat(new byte[] { (byte) k.flag }, k.clear);
			return new Out().lv(4, publicEncrypt(publicOf(der), clear)).done();
		});
		s.on("C6", r -> {
			KeyPair k = AsymmCommands.privateUnderLmk(d, r.num(2) == 2 ? 7 : 0, r.lv(4));
			byte[] clear = privateDecrypt(k, r.lv(4));
			r.num(1);
			int index = r.num(4);
			String label = AsymmCommands.label(r, false);
			SymmKey key = new SymmKey(0, (char) clear[0], Arrays.copyOfRange(clear, 1, clear.length));
			String under = d.wrap(key.flag, key.clear);
			key.label = label;
			if (index >= 1 && index <= Device.MAX_INDEX)
				d.store(index, key);
			return new Out().lv(4, (under + Device.checkValue(key)).getBytes(StandardCharsets.US_ASCII)).done();
		});

		// ------------------------------------------------------------ digital envelopes
		s.on("PC", r -> {
			char family = r.num(2) == 2 ? 'E' : 'R';
			SymmKey k = d.readKey(r, 0xA);
			int version = r.num(2);
			int index = AsymmCommands.keyRef(r);
			KeyPair sender = AsymmCommands.privatePair(d, family, index);
			KeyPair receiver = publicOf(AsymmCommands.readPublic(r, 7));
			byte[] cert = r.lv(4);
			byte[] sk = publicEncrypt(receiver, concat(new byte[] { (byte) k.flag }, k.clear));
			byte[] sign = sign(sender, sk);
			byte[] head = concat(new byte[] { (byte) version }, concat(le(sk), concat(le(cert), le(sign))));
			return new Out().lv(4, head).done();
		});
		s.on("PD", r -> {
			char family = r.num(2) == 2 ? 'E' : 'R';
			int index = AsymmCommands.keyRef(r);
			byte[] first = r.lv(4);
			KeyPair k;
			byte[] head;
			if (r.remaining() > 0) {
				k = AsymmCommands.privateUnderLmk(d, family == 'E' ? 7 : 0, first);
				head = r.lv(4);
			} else {
				k = AsymmCommands.privatePair(d, family, index);
				head = first;
			}
			Req h = new Req(head, 0);
			int version = h.bytes(1)[0] & 0xFF;
			byte[] sk = leField(h);
			Certificate cert = certificate(leField(h));
			byte[] sign = leField(h);
			if (!verify(publicOf(cert.getSubjectPublicKeyInfo()), sk, sign))
				throw new Fail(Fail.VERIFY, "envelope signature does not verify");
			byte[] clear = privateDecrypt(k, sk);
			return new Out().f("%02d", version).s(d.wrap((char) clear[0], Arrays.copyOfRange(clear, 1, clear.length))).done();
		});
		s.on("C7", r -> {
			int alg = r.num(2);
			int sym = r.num(2);
			byte[] data = r.lv(4);
			r.str(1);
			Certificate cert = certificate(r.lv(4));
			KeyPair pub = publicOf(cert.getSubjectPublicKeyInfo());
			if ((alg == 2) != (pub.alg == 'E'))
				throw new Fail(Fail.KEY_TYPE, "certificate key is not of AlgId " + alg);
			return new Out().lv(4, envelope(alg, sym, data, cert, pub)).done();
		});
		s.on("C8", r -> {
			int alg = r.num(2);
			KeyPair k;
			if (r.peek(1).equals("K"))
				k = AsymmCommands.privatePair(d, alg == 2 ? 'E' : 'R', AsymmCommands.keyRef(r));
			else
				k = AsymmCommands.privateUnderLmk(d, alg == 2 ? 7 : 0, r.lv(4));
			return new Out().lv(4, openEnvelope(k, r.lv(4))).done();
		});

		// ------------------------------------------------------------ PKCS#7 signed data
		s.on("AE", r -> {
			int ecc = r.num(2);
			int index = r.num(4);
			KeyPair k = AsymmCommands.privateRef(d, r, ecc == 7 ? 'E' : 'R', index, ecc == 7 ? 7 : 0);
			if (r.num(1) != 0)
				throw new Fail(Fail.TYPE_INPUT, "only data type 0 (the data itself) is served");
			byte[] data = r.lv(4);
			r.num(1);
			Certificate cert = certificate(r.lv(4));
			boolean detached = r.num(1) == 1;
			byte[] p7 = signedData(k, cert, data, detached);
			return new Out().lv(4, Base64.encode(p7)).done();
		});
		s.on("AF", r -> {
			r.num(2);
			boolean detached = r.num(1) == 1;
			r.num(1);
			byte[] data = detached ? r.lv(4) : null;
			r.num(1);
			byte[] p7 = r.lv(4);
			return verifySignedData(p7[0] == 0x30 ? p7 : Base64.decode(p7), data);
		});
	}

	// ---------------------------------------------------------------- symmetric keys

	/** where a command asks to store the key it imports: "K", index, label */
	private static final class Slot {
		int index;
		String label;
	}

	/** the optional "K" + index + label(2 digits) block */
	private static Slot slot(Req r) throws Fail {
		if (!r.peek(1).equals("K"))
			return null;
		Slot s = new Slot();
		s.index = AsymmCommands.keyRef(r);
		s.label = AsymmCommands.label(r, false);
		return s;
	}

	/** checks the given check value (unless all zeros), stores the key when asked; key under LMK + check value */
	private static byte[] imported(Device d, SymmKey k, String cv, Slot slot, boolean rsa) throws Fail {
		if (k.clear.length != Device.keyLength(k.flag))
			throw new Fail(Fail.KEY_LENGTH, "imported key has " + k.clear.length + " bytes for flag " + k.flag);
		String check = Device.checkValue(k);
		if (cv.matches("[0-9A-Fa-f]{16}") && !cv.matches("0{16}") && !cv.equalsIgnoreCase(check))
			throw new Fail(CHECK_VALUE, "check value does not match");
		if (slot != null) {
			k.label = slot.label;
			d.store(slot.index, k);
		}
		return new Out().s(d.wrap(k.flag, k.clear)).s(check).done();
	}

	/** the protection key and its factors: key field, count (2 digits), 32 hex characters each */
	private static SymmKey protection(Device d, Req r) throws Fail {
		r.hexNum(3);
		SymmKey k = d.readKey(r, 0);
		int times = r.hexNum(2);
		return SymmKeyCommands.diversify(k, r.hex(32 * times), times, k.flag, null);
	}

	/** a key field followed by its factors: count (2 hex digits), 32 hex characters each */
	private static SymmKey derived(Device d, Req r) throws Fail {
		SymmKey k = d.readKey(r, 0);
		int times = r.hexNum(2);
		return SymmKeyCommands.diversify(k, r.hex(32 * times), times, k.flag, null);
	}

	/** the key of GK: 16 hex digits (single DES) or flag and hex */
	private static SymmKey gKey(Device d, Req r, int type) throws Fail {
		char c = r.peek(1).charAt(0);
		if (Character.digit(c, 16) >= 0)
			return d.unwrap("Z" + r.str(16), type);
		return d.readKey(r, type);
	}

	/** ECB (mode 0) or CBC (mode 1, zero IV unless given) without padding */
	private static byte[] crypt(SymmKey k, int mode, byte[] iv, byte[] data, boolean encrypt) throws Fail {
		if (mode == 0)
			return Device.ecb(k.flag, k.clear, data, encrypt);
		if (mode != 1)
			throw new Fail(Fail.TYPE_INPUT, "mode " + mode);
		return Device.cbc(k.flag, k.clear, iv == null ? new byte[Device.blockSize(k.flag)] : iv, data, encrypt);
	}

	/** padding codes: 1 0x80 00.., 2 zeros, 4 PKCS#5, 5 none (data of whole blocks) */
	private static byte[] pad(byte[] data, int code, int bs) throws Fail {
		int n;
		switch (code) {
		case 1:
			n = data.length / bs * bs + bs;
			byte[] o = Arrays.copyOf(data, n);
			o[data.length] = (byte) 0x80;
			return o;
		case 2:
			return Arrays.copyOf(data, (data.length + bs - 1) / bs * bs);
		case 4:
			n = bs - data.length % bs;
			byte[] p = Arrays.copyOf(data, data.length + n);
			Arrays.fill(p, data.length, p.length, (byte) n);
			return p;
		case 5:
			return data;
		default:
			throw new Fail(Fail.PADDING, "padding " + code);
		}
	}

	// ---------------------------------------------------------------- key pairs

	/**
	 * An RSA key from the public key and the clear components d, p, q, dP, dQ, qInv; each taken as
	 * it is, or without 0x80 00.. or PKCS#5 padding, whichever makes p a factor of the modulus.
	 */
	private static KeyPair rsaFromParts(RSAKeyParameters pub, byte[][] parts) throws Fail {
		BigInteger n = pub.getModulus();
		int cut = -1;
		for (int way = 0; way < 3 && cut < 0; way++) {
			BigInteger p = new BigInteger(1, unpad(parts[1], way));
			if (p.bitLength() > 1 && p.compareTo(n) < 0 && n.mod(p).signum() == 0)
				cut = way;
		}
		if (cut < 0)
			throw new Fail(PAIR_MISMATCH, "the components do not belong to the public key");
		BigInteger[] v = new BigInteger[6];
		for (int i = 0; i < 6; i++)
			v[i] = new BigInteger(1, unpad(parts[i], cut));
		RSAPrivateCrtKeyParameters priv = new RSAPrivateCrtKeyParameters(n, pub.getExponent(), v[0], v[1], v[2], v[3], v[4], v[5]);
		return new KeyPair('R', 0, pub, priv);
	}

	/** way 0: as it is; 1: without 0x80 00..; 2: without PKCS#5 padding */
	private static byte[] unpad(byte[] b, int way) {
		if (way == 1) {
			int i = b.length - 1;
			while (i >= 0 && b[i] == 0)
				i--;
			return i >= 0 && b[i] == (byte) 0x80 ? Arrays.copyOf(b, i) : new byte[0];
		}
		if (way == 2) {
			int n = b.length == 0 ? 0 : b[b.length - 1] & 0xFF;
			return n >= 1 && n <= 16 && n <= b.length ? Arrays.copyOf(b, b.length - n) : new byte[0];
		}
		return b;
	}

	/** a public key in DER: RSA (RSAPublicKey or SubjectPublicKeyInfo) or SM2/ECC */
	private static KeyPair publicOf(byte[] der) throws Fail {
		try {
			ASN1Sequence s = ASN1Sequence.getInstance(der);
			if (s.getObjectAt(0) instanceof ASN1Integer)
				return AsymmCommands.rsaPublic(der);
		} catch (RuntimeException e) {
			throw new Fail(Fail.DATA_INVALID, "public key does not parse");
		}
		return AsymmCommands.publicKey(7, der);
	}

	private static KeyPair publicOf(SubjectPublicKeyInfo info) throws Fail {
		try {
			return publicOf(info.getEncoded());
		} catch (IOException e) {
			throw new Fail(Fail.DATA_INVALID, "public key does not parse");
		}
	}

	/** an RSA private key: "K" + index, or "K9999" + length + key under LMK */
	private static KeyPair rsaPrivate(Device d, Req r) throws Fail {
		int index = AsymmCommands.keyRef(r);
		KeyPair k = index == 9999 ? AsymmCommands.privateKey(d, r.lv(4)) : AsymmCommands.privatePair(d, 'R', index);
		if (k.alg != 'R')
			throw new Fail(Fail.KEY_TYPE, "not an RSA key");
		return k;
	}

	/** the RSA public key of TV: "K" + index, or "K9999", the DER key, data, ";" and its MAC */
	private static KeyPair rsaPublicMac(Device d, Req r) throws Fail {
		int index = AsymmCommands.keyRef(r);
		KeyPair k;
		if (index != 9999) {
			k = AsymmCommands.keyPair(d, 'R', index);
		} else {
			byte[] der = AsymmCommands.readPublic(r, 7);
			byte[] rest = r.rest();
			if (rest.length < 5 || rest[rest.length - 5] != ';')
				throw new Fail(Fail.DATA_INVALID, "public key MAC missing");
			checkMac(d, der, Arrays.copyOf(rest, rest.length - 5), Arrays.copyOfRange(rest, rest.length - 4, rest.length));
			k = AsymmCommands.rsaPublic(der);
		}
		if (k.alg != 'R')
			throw new Fail(Fail.KEY_TYPE, "not an RSA key");
		return k;
	}

	/** the public-key MAC (4 bytes) */
	private static byte[] publicKeyMac(Device d, byte[] pub, byte[] data) throws Fail {
		byte[] key = Device.sha256(d.wrap('Y', Arrays.copyOf("stand-in public-key MAC".getBytes(StandardCharsets.US_ASCII), 24))
				.getBytes(StandardCharsets.US_ASCII));
		HMac h = new HMac(new SHA256Digest());
		h.init(new KeyParameter(key));
		h.update(pub, 0, pub.length);
		h.update(data, 0, data.length);
		byte[] out = new byte[h.getMacSize()];
		h.doFinal(out, 0);
		return Arrays.copyOf(out, 4);
	}

	private static void checkMac(Device d, byte[] pub, byte[] data, byte[] mac) throws Fail {
		if (!Arrays.equals(publicKeyMac(d, pub, data), mac))
			throw new Fail(Fail.VERIFY, "public key MAC does not match");
	}

	// ---------------------------------------------------------------- RSA and SM2 encryption

	/** TV/TW: padding (2 digits) and, for 02, "01" + MGF hash (2) + OAEP data (lv2) + ";" */
	private static AsymmetricBlockCipher rsaPadding(Req r) throws Fail {
		int padding = r.num(2);
		if (padding == 1)
			return new PKCS1Encoding(new RSABlindedEngine());
		if (padding != 2)
			throw new Fail(Fail.PADDING, "padding mode " + padding);
		r.str(2);
		return oaep(r);
	}

	/** GK/GI: padding (2 digits) and, for 02, MGF (2) + MGF hash (2) + OAEP data (lv2) + ";" */
	private static AsymmetricBlockCipher gPadding(Req r) throws Fail {
		int padding = r.num(2);
		if (padding == 1)
			return new PKCS1Encoding(new RSABlindedEngine());
		if (padding != 2)
			throw new Fail(Fail.PADDING, "padding mode " + padding);
		r.num(2);
		return oaep(r);
	}

	private static AsymmetricBlockCipher oaep(Req r) throws Fail {
		int hash = r.num(2);
		byte[] label = r.lv(2);
		r.str(1);
		return new OAEPEncoding(new RSABlindedEngine(), AsymmCommands.eccDigest(hash), AsymmCommands.eccDigest(hash), label);
	}

	private static byte[] rsaCrypt(AsymmetricBlockCipher c, KeyPair k, byte[] data, boolean encrypt) throws Fail {
		if (k.alg != 'R')
			throw new Fail(Fail.KEY_TYPE, "not an RSA key");
		c.init(encrypt, encrypt ? new ParametersWithRandom(k.pub, RANDOM) : k.priv);
		try {
			byte[] out = c.processBlock(data, 0, data.length);
			if (encrypt)
				out = BigIntegers.asUnsignedByteArray((((RSAKeyParameters) k.pub).getModulus().bitLength() + 7) / 8, new BigInteger(1, out));
			return out;
		} catch (InvalidCipherTextException | RuntimeException e) {
			throw new Fail(encrypt ? Fail.DATA_INVALID : Fail.CIPHER_INVALID, "RSA: " + e.getMessage());
		}
	}

	/** RSA PKCS#1 v1.5 or SM2 by the key */
	private static byte[] publicEncrypt(KeyPair k, byte[] data) throws Fail {
		if (k.alg == 'E')
			return AsymmCommands.ecEncrypt(k, data);
		return rsaCrypt(new PKCS1Encoding(new RSABlindedEngine()), k, data, true);
	}

	private static byte[] privateDecrypt(KeyPair k, byte[] data) throws Fail {
		if (k.alg == 'E')
			return AsymmCommands.ecDecrypt(k, data);
		return rsaCrypt(new PKCS1Encoding(new RSABlindedEngine()), k, data, false);
	}

	/** SM2 with SM3 (DER) or SHA-256 with RSA */
	private static byte[] sign(KeyPair k, byte[] data) throws Fail {
		Signer s = signer(k, true);
		s.update(data, 0, data.length);
		try {
			return s.generateSignature();
		} catch (CryptoException e) {
			throw new Fail(Fail.DATA_INVALID, "signature: " + e.getMessage());
		}
	}

	private static boolean verify(KeyPair k, byte[] data, byte[] sig) throws Fail {
		Signer s = signer(k, false);
		s.update(data, 0, data.length);
		try {
			return s.verifySignature(sig);
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static Signer signer(KeyPair k, boolean sign) throws Fail {
		if (sign && k.priv == null)
			throw new Fail(Fail.KEY_TYPE, "no private key");
		if (k.alg == 'E')
			return AsymmCommands.ecSigner(k, 20, null, false, true, sign);
		if (k.alg != 'R')
			throw new Fail(Fail.KEY_TYPE, "not an RSA or SM2 key");
		RSADigestSigner s = new RSADigestSigner(new SHA256Digest());
		s.init(sign, sign ? k.priv : k.pub);
		return s;
	}

	// ---------------------------------------------------------------- PKCS#7

	/** a certificate in DER, PEM or Base64 */
	private static Certificate certificate(byte[] b) throws Fail {
		try {
			if (b.length > 0 && b[0] == 0x30)
				return Certificate.getInstance(b);
			String text = new String(b, StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
			return Certificate.getInstance(Base64.decode(text));
		} catch (RuntimeException e) {
			throw new Fail(Fail.DATA_INVALID, "certificate does not parse");
		}
	}

	private static IssuerAndSerialNumber issuer(Certificate c) {
		return new IssuerAndSerialNumber(c.getIssuer(), c.getSerialNumber().getValue());
	}

	private static BufferedBlockCipher cbc(int sym) throws Fail {
		if (sym == 1)
			return new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new DESedeEngine()));
		if (sym == 2)
			return new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
		throw new Fail(Fail.TYPE_INPUT, "symmetric algorithm " + sym);
	}

	private static byte[] run(BufferedBlockCipher c, boolean encrypt, byte[] key, byte[] iv, byte[] data) throws Fail {
		c.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
		byte[] out = new byte[c.getOutputSize(data.length)];
		try {
			int n = c.processBytes(data, 0, data.length, out, 0);
			n += c.doFinal(out, n);
			return Arrays.copyOf(out, n);
		} catch (InvalidCipherTextException e) {
			throw new Fail(Fail.CIPHER_INVALID, "content does not decrypt");
		}
	}

	/** SM2 ciphertext (C1 without 04, C3, C2) as the ASN.1 SM2Cipher of GM/T 0009 */
	private static byte[] sm2Asn1(byte[] c) throws IOException {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 0, 32))));
		v.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 32, 64))));
		v.add(new DEROctetString(Arrays.copyOfRange(c, 64, 96)));
		v.add(new DEROctetString(Arrays.copyOfRange(c, 96, c.length)));
		return new DERSequence(v).getEncoded();
	}

	private static byte[] sm2Raw(byte[] asn1) {
		ASN1Sequence s = ASN1Sequence.getInstance(asn1);
		return concat(BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(s.getObjectAt(0)).getValue()),
				concat(BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(s.getObjectAt(1)).getValue()),
						concat(ASN1OctetString.getInstance(s.getObjectAt(2)).getOctets(), ASN1OctetString.getInstance(s.getObjectAt(3)).getOctets())));
	}

	/** C7: EnvelopedData for the certificate's key */
	private static byte[] envelope(int alg, int sym, byte[] data, Certificate cert, KeyPair pub) throws Fail {
		try {
			boolean sm2 = alg == 2;
			byte[] key = Device.random(sym == 1 ? 24 : 16);
			byte[] iv = Device.random(sym == 1 ? 8 : 16);
			byte[] content = run(cbc(sym), true, key, iv, data);
			byte[] wrapped = sm2 ? sm2Asn1(AsymmCommands.ecEncrypt(pub, key)) : publicEncrypt(pub, key);
			AlgorithmIdentifier keyAlg = sm2 ? new AlgorithmIdentifier(GMObjectIdentifiers.sm2encrypt)
					: new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
			ASN1EncodableVector ri = new ASN1EncodableVector();
			ri.add(new ASN1Integer(0));
			ri.add(issuer(cert));
			ri.add(keyAlg);
			ri.add(new DEROctetString(wrapped));
			ASN1EncodableVector eci = new ASN1EncodableVector();
			eci.add(sm2 ? GM_DATA : PKCSObjectIdentifiers.data);
			eci.add(new AlgorithmIdentifier(sym == 1 ? PKCSObjectIdentifiers.des_EDE3_CBC : GMObjectIdentifiers.sms4_cbc, new DEROctetString(iv)));
			eci.add(new DERTaggedObject(false, 0, new DEROctetString(content)));
			ASN1EncodableVector ed = new ASN1EncodableVector();
			ed.add(new ASN1Integer(0));
			ed.add(new DERSet(new DERSequence(ri)));
			ed.add(new DERSequence(eci));
			return new ContentInfo(sm2 ? GM_ENVELOPED : PKCSObjectIdentifiers.envelopedData, new DERSequence(ed)).getEncoded("DER");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** C8: the content of an EnvelopedData, opened with the private key */
	private static byte[] openEnvelope(KeyPair k, byte[] der) throws Fail {
		byte[] wrapped;
		ASN1Sequence eci;
		try {
			ContentInfo ci = ContentInfo.getInstance(der);
			ASN1Sequence ed = ASN1Sequence.getInstance(ci.getContent());
			ASN1Sequence ri = ASN1Sequence.getInstance(ASN1Set.getInstance(ed.getObjectAt(1)).getObjectAt(0));
			wrapped = ASN1OctetString.getInstance(ri.getObjectAt(3)).getOctets();
			eci = ASN1Sequence.getInstance(ed.getObjectAt(2));
		} catch (RuntimeException e) {
			throw new Fail(Fail.DATA_INVALID, "envelope does not parse");
		}
		byte[] key = k.alg == 'E' ? AsymmCommands.ecDecrypt(k, sm2Raw(wrapped)) : privateDecrypt(k, wrapped);
		AlgorithmIdentifier a = AlgorithmIdentifier.getInstance(eci.getObjectAt(1));
		byte[] iv = ASN1OctetString.getInstance(a.getParameters()).getOctets();
		byte[] content = ASN1OctetString.getInstance((ASN1TaggedObject) eci.getObjectAt(2), false).getOctets();
		int sym = a.getAlgorithm().equals(PKCSObjectIdentifiers.des_EDE3_CBC) ? 1 : 2;
		if ((sym == 1 ? 24 : 16) != key.length)
			throw new Fail(Fail.CIPHER_INVALID, "content key length");
		return run(cbc(sym), false, key, iv, content);
	}

	/** AE: SignedData by the key, with its certificate */
	private static byte[] signedData(KeyPair k, Certificate cert, byte[] data, boolean detached) throws Fail {
		boolean sm2 = k.alg == 'E';
		AlgorithmIdentifier digest = sm2 ? new AlgorithmIdentifier(GMObjectIdentifiers.sm3) : new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
		AlgorithmIdentifier sigAlg = sm2 ? new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign) : new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
		byte[] sig = sign(k, data);
		SignerInfo si = new SignerInfo(new ASN1Integer(1), issuer(cert), digest, null, sigAlg, new DEROctetString(sig), null);
		ASN1ObjectIdentifier type = sm2 ? GM_DATA : PKCSObjectIdentifiers.data;
		ContentInfo content = new ContentInfo(type, detached ? null : new DEROctetString(data));
		SignedData sd = new SignedData(new ASN1Integer(1), new DERSet(digest), content, new DERSet(cert), null, new DERSet(si));
		try {
			return new ContentInfo(sm2 ? GM_SIGNED : PKCSObjectIdentifiers.signedData, sd).getEncoded("DER");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** AF: verifies with the certificate inside; the signed content back, status 01 when it does not verify */
	private static byte[] verifySignedData(byte[] der, byte[] detachedData) throws Fail {
		SignedData sd;
		try {
			sd = SignedData.getInstance(ContentInfo.getInstance(der).getContent());
		} catch (RuntimeException e) {
			throw new Fail(Fail.DATA_INVALID, "signed data does not parse");
		}
		ASN1Encodable inner = sd.getContentInfo().getContent();
		byte[] data = inner != null ? ASN1OctetString.getInstance(inner).getOctets() : detachedData;
		if (data == null)
			throw new Fail(Fail.DATA_INVALID, "detached signature without data");
		if (sd.getCertificates() == null || sd.getCertificates().size() == 0)
			throw new Fail(Fail.DATA_INVALID, "no certificate in the signed data");
		Certificate cert = Certificate.getInstance(sd.getCertificates().getObjectAt(0));
		SignerInfo si = SignerInfo.getInstance(sd.getSignerInfos().getObjectAt(0));
		if (!verify(publicOf(cert.getSubjectPublicKeyInfo()), data, si.getEncryptedDigest().getOctets()))
			throw new Fail(Fail.VERIFY, "signature does not verify");
		return data;
	}

	// ---------------------------------------------------------------- bytes

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/** a 2-byte little-endian length, then the data */
	private static byte[] le(byte[] data) {
		return concat(new byte[] { (byte) data.length, (byte) (data.length >> 8) }, data);
	}

	private static byte[] leField(Req r) throws Fail {
		byte[] n = r.bytes(2);
		return r.bytes((n[0] & 0xFF) | (n[1] & 0xFF) << 8);
	}
}
