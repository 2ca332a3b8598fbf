/*
 * Stand-in for the SJJ1310 cipher machine, for tests and demos on a machine without the device.
 * It is not the device and not its firmware.
 */
package standin.hsm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.Signer;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.agreement.SM2KeyExchange;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.NullDigest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.encodings.OAEPEncoding;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.DSAKeyPairGenerator;
import org.bouncycastle.crypto.generators.DSAParametersGenerator;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.KDF2BytesGenerator;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.DSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAParameterGenerationParameters;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECNamedDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KDFParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.params.SM2KeyExchangePrivateParameters;
import org.bouncycastle.crypto.params.SM2KeyExchangePublicParameters;
import org.bouncycastle.crypto.signers.DSASigner;
import org.bouncycastle.crypto.signers.DSADigestSigner;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.PSSSigner;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.crypto.RawAgreement;
import org.bouncycastle.crypto.agreement.X25519Agreement;
import org.bouncycastle.crypto.agreement.X448Agreement;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.params.Ed448PrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed448PublicKeyParameters;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;
import org.bouncycastle.crypto.params.X448PrivateKeyParameters;
import org.bouncycastle.crypto.params.X448PublicKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.bouncycastle.crypto.signers.Ed448Signer;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

/**
 * Asymmetric keys and jobs: RSA, SM2, ECC and DSA key pairs, public-key encryption, signatures
 * and key agreement, computed with BouncyCastle.
 * <p>
 * <b>Key tables.</b> As on the device, RSA, SM2/ECC and DSA keys have separate tables, each with
 * its own indexes (an RSA pair and an SM2 pair can both be at index 1); each command knows which
 * table it addresses. A key pair is kept as a {@link KeyPair} (a pair without private key is a
 * stored public key). Other command groups read it with {@link #keyPair(Device, char, int)} and
 * store with {@link #store(Device, int, KeyPair)}. The tables are seeded from the class-path
 * resource standin/asymkeys.txt (clear test keys, see {@link #load(Device, InputStream)}).
 * <p>
 * <b>Private key under LMK.</b> The bytes that the stand-in returns for a private key (EI, E7,
 * E9, GS ...) and takes back after "K9999" + length. RSA and DSA: a 4-byte check (SHA-256 of
 * the content), then the content (algorithm tag 'R' or 'D', a zero byte, DER RSAPrivateKey or DER
 * (0,p,q,g,y,x)), padded with 0x80 00.. to whole 24-byte chunks, each chunk encrypted under the
 * stand-in's LMK (Device.wrap 'Y'). SM2/ECC: see {@link #ecPrivate(Device, int, byte[])}; an ECC
 * private key field whose length is that of the curve's scalar is taken as the clear scalar (the
 * form E8 outputs). {@link #underLmk(Device, KeyPair)} makes the form, {@link #privateKey(Device,
 * byte[])} and {@link #ecPrivate(Device, int, byte[])} read it back.
 * <p>
 * <b>Public keys.</b> RSA: DER RSAPublicKey (PKCS#1); a SubjectPublicKeyInfo is also read. SM2 and
 * ECC: DER SubjectPublicKeyInfo (id-ecPublicKey with the named curve); also read raw as 04|X|Y or
 * X|Y. DSA: DER SubjectPublicKeyInfo.
 * <p>
 * <b>Codes.</b> RSA and DSA hash flags (EW EY ey 3A EG EN): 00 none, 01 SHA-1, 02 SHA-224,
 * 03 SHA-256, 04 SHA-384, 05 SHA-512, 06 SM3, 07 MD5. ECC hash and MGF flags (E5 E6 FS FV, MGF
 * of EW/3A): 01 SHA-1, 02 MD5, 05 SHA-224, 06 SHA-256, 07 SHA-384, 08 SHA-512, 20 SM3 (with the
 * SM2 user ID). SM2/ECC ciphertext (E3/E4): C1 without the 04 byte, C3, C2. Signatures: format 0
 * r|s, 1 DER. RSA padding: 00 none, 01 PKCS#1 v1.5, 02 OAEP (3A/3B) or none (EW/EY without MGF
 * fields), 03/04 PSS, 07 PKCS#1 v1.5 over a given digest.
 * <p>
 * <b>X25519, Ed25519, X448, Ed448</b> (curve flags 44 to 47) are kept as BouncyCastle's key
 * parameters under alg 'E'; their clear private key and raw public key are the encoded keys,
 * their DER public key is a SubjectPublicKeyInfo. Ed25519/Ed448 sign the message itself (FS E5),
 * X25519/X448 agree (T4, EL/EM, PT).
 * <p>
 * <b>ECIES</b> (EL/EM) and <b>PT</b>: see {@link #ecies(Device, Req, boolean)} and
 * {@link #pt(Device, Req)}.
 */
public class AsymmCommands {

	private static final SecureRandom RANDOM = new SecureRandom();

	/** an asymmetric key pair held by the stand-in */
	public static final class KeyPair {
		/** 'R' RSA, 'E' SM2/ECC, 'D' DSA */
		public final char alg;
		/** curve flag of ECCCurveUtils for 'E' (7 is SM2), 0 otherwise */
		public final int curve;
		public final AsymmetricKeyParameter pub;
		/** null for a stored public key */
		public final AsymmetricKeyParameter priv;
		public String label = "";

		public KeyPair(char alg, int curve, AsymmetricKeyParameter pub, AsymmetricKeyParameter priv) {
			this.alg = alg;
			this.curve = curve;
			this.pub = pub;
			this.priv = priv;
		}

		public boolean isSm2() {
			return alg == 'E' && curve == 7;
		}
	}

	// ---------------------------------------------------------------- key table

	/**
	 * The table of a key family, as the device keeps them: 'R' RSA, 'E' SM2/ECC, 'D' DSA, each
	 * with its own indexes 1..2048 (kept in {@link Device#state}).
	 */
	@SuppressWarnings("unchecked")
	private static Map<Integer, KeyPair> table(Device d, char alg) {
		return (Map<Integer, KeyPair>) d.state.computeIfAbsent("AsymmCommands." + alg, x -> new ConcurrentHashMap<Integer, KeyPair>());
	}

	/** the key pair stored at an index of a family's table ('R', 'E' or 'D'); fails 45 when there is none */
	public static KeyPair keyPair(Device d, char alg, int index) throws Fail {
		Device.checkIndex(index);
		KeyPair k = table(d, alg).get(index);
		if (k == null)
			throw new Fail(Fail.KEY_NOT_FOUND, "no " + alg + " key at index " + index);
		return k;
	}

	/** stores a pair at an index of the table of its family */
	public static void store(Device d, int index, KeyPair k) throws Fail {
		Device.checkIndex(index);
		table(d, k.alg).put(index, k);
	}

	/** removes the pair at an index of a family's table; false when there was none */
	public static boolean delete(Device d, char alg, int index) throws Fail {
		Device.checkIndex(index);
		return table(d, alg).remove(index) != null;
	}

	/** the stored pair, with a private key */
	public static KeyPair privatePair(Device d, char alg, int index) throws Fail {
		KeyPair k = keyPair(d, alg, index);
		if (k.priv == null)
			throw new Fail(Fail.KEY_TYPE, "index " + index + " holds a public key only");
		return k;
	}

	/**
	 * Seeds the tables from lines "alg;index;curve;clearHex[;label]": alg
	 * 'R' with DER RSAPrivateKey, 'E' with the private scalar on the curve flag, 'D' with DER
	 * (0,p,q,g,y,x); curve 0 for RSA and DSA.
	 */
	static void load(Device d, InputStream in) throws IOException, Fail {
		for (String[] f : Device.records(in)) {
			KeyPair k = fromClear(f[0].charAt(0), Integer.parseInt(f[2]), Req.unhex(f[3]));
			if (f.length > 4)
				k.label = f[4];
			store(d, Integer.parseInt(f[1]), k);
		}
	}

	// ---------------------------------------------------------------- curves

	private static final Map<Integer, String> CURVES = new HashMap<Integer, String>();
	static {
		String[] names = { "7", "sm2p256v1", "20", "prime192v1", "21", "prime192v2", "22", "prime192v3", "34", "secp224r1",
				"30", "prime256v1", "50", "secp384r1", "52", "secp521r1", "60", "sect233k1", "61", "sect283k1", "62",
				"sect409k1", "63", "sect571k1", "64", "sect233r1", "65", "sect283r1", "66", "sect409r1", "67", "sect571r1",
				"24", "brainpoolP192r1", "70", "brainpoolP224r1", "31", "brainpoolP256r1", "51", "brainpoolP384r1", "53",
				"brainpoolP512r1", "23", "secp192k1", "33", "secp256k1", "32", "FRP256v1" };
		for (int i = 0; i < names.length; i += 2)
			CURVES.put(Integer.parseInt(names[i]), names[i + 1]);
	}

	/** X25519, Ed25519, X448, Ed448: keys of their own kind (BouncyCastle's parameters), no domain */
	static boolean isEdX(int curve) {
		return curve >= 44 && curve <= 47;
	}

	/** the domain of a curve flag; fails 15 for a curve the stand-in does not serve */
	public static ECNamedDomainParameters domain(int curve) throws Fail {
		String name = CURVES.get(curve);
		if (name == null)
			throw new Fail(Fail.DATA_INVALID, "curve " + curve + " not served by the stand-in");
		X9ECParameters x9 = CustomNamedCurves.getByName(name);
		if (x9 == null)
			x9 = ECNamedCurveTable.getByName(name);
		ASN1ObjectIdentifier oid = curve == 7 ? GMObjectIdentifiers.sm2p256v1 : ECNamedCurveTable.getOID(name);
		return new ECNamedDomainParameters(oid, x9);
	}

	/** bytes of one coordinate or of the private scalar (X25519/Ed25519/X448/Ed448: of the private key) */
	public static int fieldLength(int curve) throws Fail {
		if (isEdX(curve))
			return curve <= 45 ? 32 : curve == 46 ? 56 : 57;
		return (domain(curve).getCurve().getFieldSize() + 7) / 8;
	}

	/** the encoded form of an X25519/Ed25519/X448/Ed448 key */
	static byte[] encoded(AsymmetricKeyParameter k) {
		if (k instanceof X25519PrivateKeyParameters) return ((X25519PrivateKeyParameters) k).getEncoded();
		if (k instanceof Ed25519PrivateKeyParameters) return ((Ed25519PrivateKeyParameters) k).getEncoded();
		if (k instanceof X448PrivateKeyParameters) return ((X448PrivateKeyParameters) k).getEncoded();
		if (k instanceof Ed448PrivateKeyParameters) return ((Ed448PrivateKeyParameters) k).getEncoded();
		if (k instanceof X25519PublicKeyParameters) return ((X25519PublicKeyParameters) k).getEncoded();
		if (k instanceof Ed25519PublicKeyParameters) return ((Ed25519PublicKeyParameters) k).getEncoded();
		if (k instanceof X448PublicKeyParameters) return ((X448PublicKeyParameters) k).getEncoded();
		return ((Ed448PublicKeyParameters) k).getEncoded();
	}

	/**
	 * The shared secret of an own private key and another's public key: the x-coordinate of the
	 * ECDH point (field length), or the X25519/X448 result. Fails 04 for keys that do not agree.
	 */
	static byte[] agree(KeyPair own, KeyPair other) throws Fail {
		if (own.alg != 'E' || own.priv == null || other.alg != 'E' || own.curve != other.curve)
			throw new Fail(Fail.KEY_TYPE, "keys of another algorithm or curve");
		if (own.curve == 44 || own.curve == 46) {
			RawAgreement a = own.curve == 44 ? new X25519Agreement() : new X448Agreement();
			a.init(own.priv);
			byte[] z = new byte[a.getAgreementSize()];
			a.calculateAgreement(other.pub, z, 0);
			return z;
		}
		if (isEdX(own.curve))
			throw new Fail(Fail.KEY_TYPE, "a signature key does not agree");
		ECDHBasicAgreement a = new ECDHBasicAgreement();
		a.init(own.priv);
		return BigIntegers.asUnsignedByteArray(a.getFieldSize(), a.calculateAgreement(other.pub));
	}

	private static int curveOf(ASN1ObjectIdentifier oid) {
		for (Map.Entry<Integer, String> e : CURVES.entrySet()) {
			if (e.getKey() == 7 ? GMObjectIdentifiers.sm2p256v1.equals(oid) : oid.equals(ECNamedCurveTable.getOID(e.getValue())))
				return e.getKey();
		}
		return -1;
	}

	// ---------------------------------------------------------------- new keys

	public static KeyPair newRsa(int bits, BigInteger exponent) throws Fail {
		if (bits < 512 || bits > 8192 || bits % 8 != 0)
			throw new Fail(Fail.KEY_LENGTH, "RSA key length " + bits);
		RSAKeyPairGenerator g = new RSAKeyPairGenerator();
		g.init(new RSAKeyGenerationParameters(exponent, RANDOM, bits, 80));
		AsymmetricCipherKeyPair p = g.generateKeyPair();
		return new KeyPair('R', 0, p.getPublic(), p.getPrivate());
	}

	public static KeyPair newEc(int curve) throws Fail {
		if (isEdX(curve))
			return ecFromScalar(curve, Device.random(fieldLength(curve)));
		ECKeyPairGenerator g = new ECKeyPairGenerator();
		g.init(new ECKeyGenerationParameters(domain(curve), RANDOM));
		AsymmetricCipherKeyPair p = g.generateKeyPair();
		return new KeyPair('E', curve, p.getPublic(), p.getPrivate());
	}

	public static KeyPair newDsa(int bits) throws Fail {
		if (bits != 1024 && bits != 2048 && bits != 3072)
			throw new Fail(Fail.KEY_LENGTH, "DSA key length " + bits);
		DSAParametersGenerator pg = bits == 1024 ? new DSAParametersGenerator() : new DSAParametersGenerator(new SHA256Digest());
		if (bits == 1024)
			pg.init(1024, 80, RANDOM);
		else
			pg.init(new DSAParameterGenerationParameters(bits, bits == 2048 ? 224 : 256, 80, RANDOM));
		DSAKeyPairGenerator g = new DSAKeyPairGenerator();
		g.init(new DSAKeyGenerationParameters(RANDOM, pg.generateParameters()));
		AsymmetricCipherKeyPair p = g.generateKeyPair();
		return new KeyPair('D', 0, p.getPublic(), p.getPrivate());
	}

	/** an ECC pair from its clear private scalar */
	public static KeyPair ecFromScalar(int curve, byte[] scalar) throws Fail {
		if (isEdX(curve)) {
			if (scalar.length != fieldLength(curve))
				throw new Fail(Fail.DATA_INVALID, "private key length " + scalar.length);
			AsymmetricKeyParameter priv;
			AsymmetricKeyParameter pub;
			switch (curve) {
			case 44: priv = new X25519PrivateKeyParameters(scalar, 0); pub = ((X25519PrivateKeyParameters) priv).generatePublicKey(); break;
			case 45: priv = new Ed25519PrivateKeyParameters(scalar, 0); pub = ((Ed25519PrivateKeyParameters) priv).generatePublicKey(); break;
			case 46: priv = new X448PrivateKeyParameters(scalar, 0); pub = ((X448PrivateKeyParameters) priv).generatePublicKey(); break;
			default: priv = new Ed448PrivateKeyParameters(scalar, 0); pub = ((Ed448PrivateKeyParameters) priv).generatePublicKey(); break;
			}
			return new KeyPair('E', curve, pub, priv);
		}
		ECNamedDomainParameters dom = domain(curve);
		BigInteger d = new BigInteger(1, scalar);
		if (d.signum() == 0 || d.compareTo(dom.getN()) >= 0)
			throw new Fail(Fail.DATA_INVALID, "private scalar out of range");
		return new KeyPair('E', curve, new ECPublicKeyParameters(dom.getG().multiply(d).normalize(), dom),
				new ECPrivateKeyParameters(d, dom));
	}

	// ---------------------------------------------------------------- private keys

	/** the clear private key: DER RSAPrivateKey, the ECC scalar (field length) or DER (0,p,q,g,y,x) */
	public static byte[] privateClear(KeyPair k) throws Fail {
		try {
			switch (k.alg) {
			case 'R': {
				RSAPrivateCrtKeyParameters r = (RSAPrivateCrtKeyParameters) k.priv;
				return new RSAPrivateKey(r.getModulus(), r.getPublicExponent(), r.getExponent(), r.getP(), r.getQ(), r.getDP(),
						r.getDQ(), r.getQInv()).getEncoded();
			}
			case 'E':
				if (isEdX(k.curve))
					return encoded(k.priv);
				return BigIntegers.asUnsignedByteArray(fieldLength(k.curve), ((ECPrivateKeyParameters) k.priv).getD());
			default: {
				DSAPrivateKeyParameters x = (DSAPrivateKeyParameters) k.priv;
				DSAParameters p = x.getParameters();
				ASN1EncodableVector v = new ASN1EncodableVector();
				for (BigInteger i : new BigInteger[] { BigInteger.ZERO, p.getP(), p.getQ(), p.getG(), ((DSAPublicKeyParameters) k.pub).getY(), x.getX() })
					v.add(new ASN1Integer(i));
				return new DERSequence(v).getEncoded();
			}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** a key pair from its algorithm, curve and clear private key (the forms of privateClear) */
	public static KeyPair fromClear(char alg, int curve, byte[] clear) throws Fail {
		try {
			switch (alg) {
			case 'R': {
				RSAPrivateKey r = RSAPrivateKey.getInstance(clear);
				return new KeyPair('R', 0, new RSAKeyParameters(false, r.getModulus(), r.getPublicExponent()),
						new RSAPrivateCrtKeyParameters(r.getModulus(), r.getPublicExponent(), r.getPrivateExponent(), r.getPrime1(),
								r.getPrime2(), r.getExponent1(), r.getExponent2(), r.getCoefficient()));
			}
			case 'E':
				return ecFromScalar(curve, clear);
			case 'D': {
				ASN1Sequence s = ASN1Sequence.getInstance(clear);
				BigInteger[] i = new BigInteger[6];
				for (int j = 0; j < 6; j++)
					i[j] = ASN1Integer.getInstance(s.getObjectAt(j)).getValue();
				DSAParameters p = new DSAParameters(i[1], i[2], i[3]);
				return new KeyPair('D', 0, new DSAPublicKeyParameters(i[4], p), new DSAPrivateKeyParameters(i[5], p));
			}
			default:
				throw new Fail(Fail.KEY_TYPE, "private key algorithm <" + alg + ">");
			}
		} catch (RuntimeException e) {
			throw new Fail(Fail.DATA_INVALID, "private key does not parse");
		}
	}

	/**
	 * The triple-DES key that SM2/ECC private keys are kept under: the key that
	 * "Y0CEDFFF6FB5A3AF7D1DAA029BEE3331E0CEDFFF6FB5A3AF7" stands for under the stand-in's LMK, the
	 * key with which test/TassTast builds an SM2 private key under LMK.
	 */
	static final String EC_KEY = "Y0CEDFFF6FB5A3AF7D1DAA029BEE3331E0CEDFFF6FB5A3AF7";

	/** the private key of a pair under the stand-in's LMK */
	public static byte[] underLmk(Device d, KeyPair k) throws Fail {
		byte[] clear = privateClear(k);
		if (k.alg == 'E') {
			byte[] plain = new byte[(clear.length + 4 + 7) / 8 * 8];
			plain[0] = (byte) clear.length;
			plain[1] = (byte) (k.isSm2() ? 0 : k.curve);
			System.arraycopy(clear, 0, plain, 4, clear.length);
			return Device.ecb('Y', d.unwrap(EC_KEY, 0).clear, plain, true);
		}
		byte[] content = new byte[clear.length + 2];
		content[0] = (byte) k.alg;
		content[1] = (byte) k.curve;
		System.arraycopy(clear, 0, content, 2, clear.length);
		byte[] plain = new byte[((content.length + 4) / 24 + 1) * 24];
		System.arraycopy(Device.sha256(content), 0, plain, 0, 4);
		System.arraycopy(content, 0, plain, 4, content.length);
		plain[content.length + 4] = (byte) 0x80;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < plain.length; i += 24) {
			byte[] c = Req.unhex(d.wrap('Y', Arrays.copyOfRange(plain, i, i + 24)).substring(1));
			out.write(c, 0, c.length);
		}
		return out.toByteArray();
	}

	/** an RSA or DSA private key under the stand-in's LMK back to its pair; fails 15 when it is not one */
	public static KeyPair privateKey(Device d, byte[] underLmk) throws Fail {
		if (underLmk.length == 0 || underLmk.length % 24 != 0)
			throw new Fail(Fail.DATA_INVALID, "private key is not under the stand-in's LMK");
		byte[] plain = new byte[underLmk.length];
		for (int i = 0; i < plain.length; i += 24) {
			String hex = "Y" + org.bouncycastle.util.encoders.Hex.toHexString(Arrays.copyOfRange(underLmk, i, i + 24));
			System.arraycopy(d.unwrap(hex, 0).clear, 0, plain, i, 24);
		}
		int end = plain.length - 1;
		while (end > 4 && plain[end] == 0)
			end--;
		if (plain[end] != (byte) 0x80 || end < 6)
			throw new Fail(Fail.DATA_INVALID, "private key is not under the stand-in's LMK");
		byte[] content = Arrays.copyOfRange(plain, 4, end);
		if (!Arrays.equals(Arrays.copyOf(Device.sha256(content), 4), Arrays.copyOf(plain, 4)))
			throw new Fail(Fail.DATA_INVALID, "private key is not under the stand-in's LMK");
		return fromClear((char) content[0], content[1], Arrays.copyOfRange(content, 2, content.length));
	}

	/**
	 * An SM2/ECC private key field: the clear scalar when it has the curve's length, else under
	 * LMK: triple DES ECB under {@link #EC_KEY} of scalar length (1 byte), curve flag (1 byte, 0 for
	 * SM2), 00 00, the scalar, zeros to whole blocks. The curve of the key wins over the one given.
	 */
	public static KeyPair ecPrivate(Device d, int curve, byte[] key) throws Fail {
		if (key.length == fieldLength(curve))
			return ecFromScalar(curve, key);
		if (key.length < 16 || key.length % 8 != 0)
			throw new Fail(Fail.DATA_INVALID, "private key is not under the stand-in's LMK");
		byte[] plain = Device.ecb('Y', d.unwrap(EC_KEY, 0).clear, key, false);
		int len = plain[0] & 0xFF;
		int c = plain[1] == 0 ? 7 : plain[1];
		if (plain[2] != 0 || plain[3] != 0 || len + 4 > plain.length || len + 4 + 8 <= plain.length || !(CURVES.containsKey(c) || isEdX(c)))
			throw new Fail(Fail.DATA_INVALID, "private key is not under the stand-in's LMK");
		return ecFromScalar(c, Arrays.copyOfRange(plain, 4, 4 + len));
	}

	// ---------------------------------------------------------------- public keys

	/** the public key in DER: RSAPublicKey for RSA, SubjectPublicKeyInfo otherwise */
	public static byte[] publicDer(KeyPair k) {
		try {
			if (k.alg == 'R') {
				RSAKeyParameters r = (RSAKeyParameters) k.pub;
				return new RSAPublicKey(r.getModulus(), r.getExponent()).getEncoded();
			}
			return SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(k.pub).getEncoded();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** an ECC public key raw: X|Y (X25519/Ed25519/X448/Ed448: the encoded key) */
	public static byte[] publicRaw(KeyPair k) {
		if (isEdX(k.curve))
			return encoded(k.pub);
		byte[] p = ((ECPublicKeyParameters) k.pub).getQ().getEncoded(false);
		return Arrays.copyOfRange(p, 1, p.length);
	}

	/** an RSA public key from DER (RSAPublicKey or SubjectPublicKeyInfo) */
	public static KeyPair rsaPublic(byte[] der) throws Fail {
		try {
			ASN1Sequence s = ASN1Sequence.getInstance(der);
			if (s.getObjectAt(0) instanceof ASN1Sequence) {
				AsymmetricKeyParameter p = PublicKeyFactory.createKey(SubjectPublicKeyInfo.getInstance(s));
				if (!(p instanceof RSAKeyParameters))
					throw new Fail(Fail.KEY_TYPE, "not an RSA public key");
				return new KeyPair('R', 0, p, null);
			}
			RSAPublicKey r = RSAPublicKey.getInstance(s);
			return new KeyPair('R', 0, new RSAKeyParameters(false, r.getModulus(), r.getPublicExponent()), null);
		} catch (IOException | RuntimeException e) {
			throw new Fail(Fail.DATA_INVALID, "RSA public key does not parse");
		}
	}

	/**
	 * An ECC or DSA public key: DER SubjectPublicKeyInfo (its curve wins), or raw 04|X|Y or X|Y on
	 * the given curve (a raw key is known by its length).
	 */
	public static KeyPair publicKey(int curve, byte[] key) throws Fail {
		try {
			if (key.length > 0 && key[0] == 0x30 && !rawLength(curve, key.length)) {
				SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(key);
				if (info.getAlgorithm().getAlgorithm().equals(org.bouncycastle.asn1.x9.X9ObjectIdentifiers.id_ecPublicKey)) {
					int c = curveOf(ASN1ObjectIdentifier.getInstance(info.getAlgorithm().getParameters()));
					if (c < 0)
						throw new Fail(Fail.DATA_INVALID, "curve of the public key not served");
					byte[] point = info.getPublicKeyData().getBytes();
					return new KeyPair('E', c, new ECPublicKeyParameters(domain(c).getCurve().decodePoint(point), domain(c)), null);
				}
				AsymmetricKeyParameter p = PublicKeyFactory.createKey(info);
				int[] edx = { 44, 45, 46, 47 };
				Class<?>[] kinds = { X25519PublicKeyParameters.class, Ed25519PublicKeyParameters.class, X448PublicKeyParameters.class,
						Ed448PublicKeyParameters.class };
				for (int i = 0; i < 4; i++) {
					if (kinds[i].isInstance(p))
						return new KeyPair('E', edx[i], p, null);
				}
				if (p instanceof DSAPublicKeyParameters)
					return new KeyPair('D', 0, p, null);
				if (p instanceof RSAKeyParameters)
					return new KeyPair('R', 0, p, null);
				throw new Fail(Fail.KEY_TYPE, "public key algorithm not served");
			}
			if (isEdX(curve)) {
				switch (curve) {
				case 44: return new KeyPair('E', curve, new X25519PublicKeyParameters(key, 0), null);
				case 45: return new KeyPair('E', curve, new Ed25519PublicKeyParameters(key, 0), null);
				case 46: return new KeyPair('E', curve, new X448PublicKeyParameters(key, 0), null);
				default: return new KeyPair('E', curve, new Ed448PublicKeyParameters(key, 0), null);
				}
			}
			ECNamedDomainParameters dom = domain(curve);
			byte[] point = key;
			if (key.length == 2 * fieldLength(curve)) {
				point = new byte[key.length + 1];
				point[0] = 4;
				System.arraycopy(key, 0, point, 1, key.length);
			}
			return new KeyPair('E', curve, new ECPublicKeyParameters(dom.getCurve().decodePoint(point), dom), null);
		} catch (IOException | RuntimeException e) {
			throw new Fail(Fail.DATA_INVALID, "public key does not parse");
		}
	}

	/**
	 * Reads a public key that has no length field: X|Y or 04|X|Y of the curve's size when that
	 * decodes to a point on the curve, else a DER structure (its header gives the length).
	 */
	public static byte[] readPublic(Req r, int curve) throws Fail {
		if (!isEdX(curve) && CURVES.containsKey(curve)) {
			int f = fieldLength(curve);
			byte[] rest = r.peek(1 + 2 * f).getBytes(StandardCharsets.ISO_8859_1);
			if (onCurve(curve, rest, 0, f))
				return r.bytes(2 * f);
			if (rest.length > 0 && rest[0] == 4 && onCurve(curve, rest, 1, f))
				return r.bytes(1 + 2 * f);
		}
		byte[] head = r.peek(4).getBytes(StandardCharsets.ISO_8859_1);
		if (head.length >= 2 && head[0] == 0x30) {
			int b = head[1] & 0xFF;
			int n = b < 0x80 ? 0 : b & 0x7F;
			if (head.length < 2 + n)
				throw new Fail(Fail.DATA_INVALID, "public key header");
			int len = b < 0x80 ? b : 0;
			for (int i = 0; i < n; i++)
				len = (len << 8) | (head[2 + i] & 0xFF);
			// an X25519/Ed25519/X448/Ed448 key may start with 30 too: DER only when it parses
			if (!isEdX(curve) || spki(r.peek(2 + n + len).getBytes(StandardCharsets.ISO_8859_1)))
				return r.bytes(2 + n + len);
		}
		int f = fieldLength(curve);
		if (isEdX(curve))
			return r.bytes(f);
		return r.bytes(head.length > 0 && head[0] == 4 ? 1 + 2 * f : 2 * f);
	}

	private static boolean spki(byte[] der) {
		try {
			return SubjectPublicKeyInfo.getInstance(der).getEncoded().length == der.length;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	/** whether n bytes are a raw key of the curve: X|Y, 04|X|Y, or an X25519/Ed25519/X448/Ed448 key */
	private static boolean rawLength(int curve, int n) throws Fail {
		if (isEdX(curve))
			return n == fieldLength(curve);
		return CURVES.containsKey(curve) && (n == 2 * fieldLength(curve) || n == 1 + 2 * fieldLength(curve));
	}

	/** whether the X|Y at off in b is a point of the curve */
	private static boolean onCurve(int curve, byte[] b, int off, int f) throws Fail {
		if (b.length < off + 2 * f)
			return false;
		byte[] point = new byte[1 + 2 * f];
		point[0] = 4;
		System.arraycopy(b, off, point, 1, 2 * f);
		try {
			domain(curve).getCurve().decodePoint(point);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- request fields

	/** a two-digit key index (99: the key follows inline, as 9999) */
	static int twoDigitIndex(Req r) throws Fail {
		int index = r.num(2);
		return index == 99 ? 9999 : index;
	}

	/** a key reference "K" + four digits; returns the index (9999: the key follows inline) */
	static int keyRef(Req r) throws Fail {
		if (r.ch() != 'K')
			throw new Fail(Fail.DATA_INVALID, "key field does not start with K");
		return r.num(4);
	}

	/** a private key: stored at the index, or after 9999 a four-digit length and the key under LMK */
	static KeyPair privateRef(Device d, Req r, char alg, int index, int curve) throws Fail {
		if (index != 9999)
			return privatePair(d, alg, index);
		return privateUnderLmk(d, curve, r.lv(4));
	}

	/** a private key under LMK: on the curve when curve > 0 (SM2: 7), else RSA or DSA */
	static KeyPair privateUnderLmk(Device d, int curve, byte[] key) throws Fail {
		return curve > 0 ? ecPrivate(d, curve, key) : privateKey(d, key);
	}

	/** a label: two decimal digits of length (or hex when hexLength), then the label bytes */
	static String label(Req r, boolean hexLength) throws Fail {
		int n = hexLength ? r.hexNum(2) : r.num(2);
		return new String(r.bytes(n), java.nio.charset.Charset.forName("GBK"));
	}

	/** the optional "K" + index + label block of the key generation commands */
	static void storeIfAsked(Device d, Req r, KeyPair k) throws Fail {
		if (r.remaining() > 0 && r.peek(1).equals("K")) {
			int index = keyRef(r);
			k.label = label(r, false);
			store(d, index, k);
		}
	}

	// ---------------------------------------------------------------- digests and signatures

	/** RSA/DSA hash flags */
	static Digest rsaDigest(int flag) throws Fail {
		switch (flag) {
		case 0: return new NullDigest();
		case 1: return new SHA1Digest();
		case 2: return new SHA224Digest();
		case 3: return new SHA256Digest();
		case 4: return new SHA384Digest();
		case 5: return new SHA512Digest();
		case 6: return new SM3Digest();
		case 7: return new MD5Digest();
		default: throw new Fail(Fail.DATA_INVALID, "hash flag " + flag);
		}
	}

	/** ECC hash and MGF flags */
	static Digest eccDigest(int flag) throws Fail {
		switch (flag) {
		case 0: return new NullDigest();
		case 1: return new SHA1Digest();
		case 2: return new MD5Digest();
		case 5: return new SHA224Digest();
		case 6: return new SHA256Digest();
		case 7: return new SHA384Digest();
		case 8: return new SHA512Digest();
		case 20: return new SM3Digest();
		default: throw new Fail(Fail.DATA_INVALID, "hash flag " + flag);
		}
	}

	private static ASN1ObjectIdentifier digestOid(Digest dg) {
		switch (dg.getAlgorithmName()) {
		case "SHA-1": return X509ObjectIdentifiers.id_SHA1;
		case "SHA-224": return NISTObjectIdentifiers.id_sha224;
		case "SHA-256": return NISTObjectIdentifiers.id_sha256;
		case "SHA-384": return NISTObjectIdentifiers.id_sha384;
		case "SHA-512": return NISTObjectIdentifiers.id_sha512;
		case "SM3": return GMObjectIdentifiers.sm3;
		case "MD5": return PKCSObjectIdentifiers.md5;
		default: return null;
		}
	}

	static byte[] digest(Digest dg, byte[] data) {
		dg.update(data, 0, data.length);
		byte[] h = new byte[dg.getDigestSize()];
		dg.doFinal(h, 0);
		return dg.getDigestSize() == 0 ? data : h;
	}

	/** the RSA signature options read from the EW/EY/ey header */
	static final class RsaMode {
		int hash;
		int padding;
		int mgf;
		int salt = -1;
	}

	/** hash(2) "01" padding(2) [ "01" mgf(2) salt(2 hex) | "01" mgf(2) oaepLen(2) oaep ";" ] */
	static RsaMode rsaMode(Req r) throws Fail {
		RsaMode m = new RsaMode();
		m.hash = r.num(2);
		r.str(2);
		m.padding = r.num(2);
		if (m.padding == 3 || m.padding == 4) {
			r.str(2);
			m.mgf = r.num(2);
			m.salt = r.hexNum(2);
		} else if (m.padding == 2 && oaepFields(r)) {
			r.str(2);
			m.mgf = r.num(2);
			r.lv(2);
			r.str(1);
		}
		return m;
	}

	/** whether "01" mgf(2) len(2) data ";" follows (the OAEP/MGF fields of padding 02) */
	private static boolean oaepFields(Req r) {
		String p = r.peek(6);
		if (p.length() < 6 || !p.startsWith("01") || !p.matches("\\d{6}"))
			return false;
		int n = Integer.parseInt(p.substring(4));
		return r.peek(7 + n).length() == 7 + n && r.peek(7 + n).charAt(6 + n) == ';';
	}

	static byte[] rsaSign(KeyPair k, RsaMode m, byte[] data) throws Fail {
		RSAPrivateCrtKeyParameters key = (RSAPrivateCrtKeyParameters) k.priv;
		try {
			if (m.padding == 3 || m.padding == 4 || (m.padding == 2 && m.mgf != 0)) {
				Digest h = rsaDigest(m.hash);
				PSSSigner s = new PSSSigner(new RSABlindedEngine(), h, eccDigestOr(m.mgf, h), m.salt < 0 ? h.getDigestSize() : m.salt);
				s.init(true, new ParametersWithRandom(key, RANDOM));
				s.update(data, 0, data.length);
				return s.generateSignature();
			}
			byte[] block = rsaBlock(m, data);
			AsymmetricBlockCipher c = m.padding == 2 || m.padding == 0 ? new RSABlindedEngine() : new PKCS1Encoding(new RSABlindedEngine());
			c.init(true, key);
			return BigIntegers.asUnsignedByteArray((key.getModulus().bitLength() + 7) / 8, new BigInteger(1, c.processBlock(block, 0, block.length)));
		} catch (CryptoException e) {
			throw new Fail(Fail.DATA_INVALID, "RSA signature: " + e.getMessage());
		}
	}

	static boolean rsaVerify(KeyPair k, RsaMode m, byte[] data, byte[] sig) throws Fail {
		RSAKeyParameters key = (RSAKeyParameters) k.pub;
		if (m.padding == 3 || m.padding == 4 || (m.padding == 2 && m.mgf != 0)) {
			Digest h = rsaDigest(m.hash);
			PSSSigner s = new PSSSigner(new RSABlindedEngine(), h, eccDigestOr(m.mgf, h), m.salt < 0 ? h.getDigestSize() : m.salt);
			s.init(false, key);
			s.update(data, 0, data.length);
			return s.verifySignature(sig);
		}
		try {
			byte[] block = rsaBlock(m, data);
			AsymmetricBlockCipher c = m.padding == 2 || m.padding == 0 ? new RSABlindedEngine() : new PKCS1Encoding(new RSABlindedEngine());
			c.init(false, key);
			byte[] got = c.processBlock(sig, 0, sig.length);
			return new BigInteger(1, got).equals(new BigInteger(1, block));
		} catch (InvalidCipherTextException | RuntimeException e) {
			return false;
		}
	}

	private static Digest eccDigestOr(int mgf, Digest h) throws Fail {
		return mgf == 0 ? rsaDigest(0 + hashFlagOf(h)) : eccDigest(mgf);
	}

	private static int hashFlagOf(Digest h) {
		String[] names = { "NULL", "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512", "SM3", "MD5" };
		return Math.max(0, Arrays.asList(names).indexOf(h.getAlgorithmName()));
	}

	/** the block that PKCS#1 v1.5 (or no padding) signs: DigestInfo of the hash, or the data as given */
	private static byte[] rsaBlock(RsaMode m, byte[] data) throws Fail {
		Digest dg = rsaDigest(m.hash);
		byte[] h = m.padding == 7 ? data : digest(dg, data);
		ASN1ObjectIdentifier oid = digestOid(dg);
		if (m.hash == 0 || m.padding == 0 || m.padding == 2 || oid == null)
			return h;
		try {
			return new DigestInfo(new AlgorithmIdentifier(oid, org.bouncycastle.asn1.DERNull.INSTANCE), h).getEncoded();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * An SM2 or ECDSA signer. hashFlag 20 (or the SM2 curve with flag 20) gives SM2 with the user
	 * ID; prehashed: the data is the digest already.
	 */
	static Signer ecSigner(KeyPair k, int hashFlag, byte[] userId, boolean prehashed, boolean der, boolean sign) throws Fail {
		AsymmetricKeyParameter key = sign ? k.priv : k.pub;
		if (isEdX(k.curve)) {
			// Ed25519 and Ed448 sign the message itself (no hash flag, user ID or DER form)
			if (prehashed || k.curve == 44 || k.curve == 46)
				throw new Fail(Fail.KEY_TYPE, "curve " + k.curve + " does not sign a given hash");
			Signer s = k.curve == 45 ? new Ed25519Signer() : new Ed448Signer(new byte[0]);
			s.init(sign, key);
			return s;
		}
		if (k.isSm2() && (hashFlag == 20 || prehashed)) {
			SM2Signer s = new SM2Signer(der ? StandardDSAEncoding.INSTANCE : PlainDSAEncoding.INSTANCE, prehashed ? new GivenHash() : new SM3Digest());
			org.bouncycastle.crypto.CipherParameters p = sign ? new ParametersWithRandom(key, RANDOM) : key;
			s.init(sign, userId == null || userId.length == 0 ? p : new ParametersWithID(p, userId));
			return s;
		}
		DSADigestSigner s = new DSADigestSigner(new ECDSASigner(), prehashed ? new NullDigest() : eccDigest(hashFlag),
				der ? StandardDSAEncoding.INSTANCE : PlainDSAEncoding.INSTANCE);
		s.init(sign, sign ? new ParametersWithRandom(key, RANDOM) : key);
		return s;
	}

	/**
	 * For an SM2 signature over a given 32-byte hash e: SM2Signer feeds Z and then e through its
	 * digest; this "digest" answers with the last 32 bytes it was given, which is e.
	 */
	private static final class GivenHash implements Digest {
		private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

		public String getAlgorithmName() {
			return "given";
		}

		public int getDigestSize() {
			return 32;
		}

		public void update(byte in) {
			buf.write(in);
		}

		public void update(byte[] in, int off, int len) {
			buf.write(in, off, len);
		}

		public int doFinal(byte[] out, int off) {
			byte[] all = buf.toByteArray();
			byte[] last = Arrays.copyOfRange(all, Math.max(0, all.length - 32), all.length);
			System.arraycopy(last, 0, out, off + 32 - last.length, last.length);
			reset();
			return 32;
		}

		public void reset() {
			buf.reset();
		}
	}

	static byte[] ecSign(KeyPair k, int hashFlag, byte[] userId, byte[] data, boolean prehashed, int format) throws Fail {
		if (k.alg != 'E' || k.priv == null)
			throw new Fail(Fail.KEY_TYPE, "not an ECC private key");
		Signer s = ecSigner(k, hashFlag, userId, prehashed, format == 1, true);
		s.update(data, 0, data.length);
		try {
			return s.generateSignature();
		} catch (CryptoException e) {
			throw new Fail(Fail.DATA_INVALID, "signature: " + e.getMessage());
		}
	}

	static boolean ecVerify(KeyPair k, int hashFlag, byte[] userId, byte[] data, boolean prehashed, int format, byte[] sig) throws Fail {
		if (k.alg != 'E')
			throw new Fail(Fail.KEY_TYPE, "not an ECC public key");
		Signer s = ecSigner(k, hashFlag, userId, prehashed, format == 1, false);
		s.update(data, 0, data.length);
		try {
			return s.verifySignature(sig);
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** status 01 for a signature that does not verify */
	static byte[] verdict(boolean ok) throws Fail {
		if (!ok)
			throw new Fail(Fail.VERIFY, "signature does not verify");
		return new byte[0];
	}

	/** an ECC public key: stored at the index, or after 9999 the key bytes (to the end when last) */
	static KeyPair publicRef(Device d, Req r, int curve, boolean last) throws Fail {
		int index = keyRef(r);
		if (index != 9999)
			return keyPair(d, 'E', index);
		byte[] key = last ? r.rest() : readPublic(r, curve);
		return publicKey(curve, key);
	}

	/** an RSA public key: stored at the index, or after 9999 the DER key */
	static KeyPair rsaPublicRef(Device d, Req r, int index, boolean lengthField) throws Fail {
		if (index != 9999)
			return keyPair(d, 'R', index);
		return rsaPublic(lengthField ? r.lv(4) : readPublic(r, 7));
	}

	// ---------------------------------------------------------------- SM2 / ECC encryption

	/** SM2 encryption on the key's curve; the result is C1 without 04, C3, C2 */
	static byte[] ecEncrypt(KeyPair k, byte[] data) throws Fail {
		SM2Engine e = new SM2Engine(SM2Engine.Mode.C1C3C2);
		e.init(true, new ParametersWithRandom(k.pub, RANDOM));
		try {
			byte[] c = e.processBlock(data, 0, data.length);
			return Arrays.copyOfRange(c, 1, c.length);
		} catch (InvalidCipherTextException ex) {
			throw new Fail(Fail.DATA_INVALID, "encryption");
		}
	}

	static byte[] ecDecrypt(KeyPair k, byte[] cipher) throws Fail {
		if (k.alg != 'E' || k.priv == null)
			throw new Fail(Fail.KEY_TYPE, "not an ECC private key");
		byte[] c = new byte[cipher.length + 1];
		c[0] = 4;
		System.arraycopy(cipher, 0, c, 1, cipher.length);
		SM2Engine e = new SM2Engine(SM2Engine.Mode.C1C3C2);
		e.init(false, k.priv);
		try {
			return e.processBlock(c, 0, c.length);
		} catch (InvalidCipherTextException | RuntimeException ex) {
			throw new Fail(Fail.CIPHER_INVALID, "ciphertext does not decrypt");
		}
	}

	// ---------------------------------------------------------------- commands

	public static void register(HsmStandIn s) {
		Device d = s.getDevice();
		try (InputStream keys = AsymmCommands.class.getResourceAsStream("/standin/asymkeys.txt")) {
			if (keys != null)
				load(d, keys);
		} catch (IOException | Fail e) {
			throw new IllegalStateException("standin/asymkeys.txt", e);
		}
		s.on("EI", r -> ei(d, r));
		s.on("EH", r -> eh(r));
		s.on("E7", r -> {
			KeyPair k = newEc(r.num(2));
			storeIfAsked(d, r, k);
			return new Out().b(publicDer(k)).lv(4, underLmk(d, k)).done();
		});
		s.on("E8", r -> {
			// Ed448: the library reads the public key as two halves of 29 bytes; its 57 bytes go out behind a zero byte
			KeyPair k = newEc(r.num(2));
			return new Out().b(k.curve == 47 ? new byte[1] : new byte[0]).b(publicRaw(k)).b(privateClear(k)).done();
		});
		s.on("E9", r -> r.remaining() == 8 || r.peek(9).endsWith("K") ? e9Dsa(d, r) : e9Sm2(d, r));
		s.on("EG", r -> {
			int hash = r.num(2);
			r.str(2);
			byte[] data = r.lv(4);
			r.str(1);
			KeyPair k = privateRef(d, r, 'D', keyRef(r), 0);
			if (k.alg != 'D')
				throw new Fail(Fail.KEY_TYPE, "not a DSA key");
			DSADigestSigner sg = new DSADigestSigner(new DSASigner(), rsaDigest(hash));
			sg.init(true, new ParametersWithRandom(k.priv, RANDOM));
			sg.update(data, 0, data.length);
			return new Out().lv(4, sg.generateSignature()).done();
		});
		s.on("EN", r -> {
			int hash = r.num(2);
			r.str(2);
			byte[] sig = r.lv(4);
			r.str(1);
			byte[] data = r.lv(4);
			r.str(1);
			int index = keyRef(r);
			KeyPair k = index == 9999 ? publicKey(7, r.rest()) : keyPair(d, 'D', index);
			if (k.alg != 'D')
				throw new Fail(Fail.KEY_TYPE, "not a DSA key");
			DSADigestSigner sg = new DSADigestSigner(new DSASigner(), rsaDigest(hash));
			sg.init(false, k.pub);
			sg.update(data, 0, data.length);
			boolean ok;
			try {
				ok = sg.verifySignature(sig);
			} catch (RuntimeException e) {
				ok = false;
			}
			return verdict(ok);
		});
		s.on("EJ", r -> {
			int len = r.num(4);
			int format = 0;
			if (r.peek(1).equals("P") && pFlag(r, len)) {
				r.str(1);
				format = r.hexNum(2);
				if (format == 1)
					r.lv(2);
			}
			byte[] data = r.bytes(len);
			KeyPair k = format == 0 ? privateKey(d, data) : fromClear('R', 0, data);
			int index = r.num(4);
			k.label = label(r, false);
			store(d, index, k);
			return new byte[0];
		});
		s.on("EK", r -> {
			int index = r.num(2);
			store(d, index, privateKey(d, r.lv(4)));
			return new byte[0];
		});
		s.on("E1", r -> {
			int curve = r.num(2);
			KeyPair pub = publicKey(curve, readPublic(r, curve));
			KeyPair k = ecPrivate(d, pub.curve, r.lv(4));
			if (!Arrays.equals(publicRaw(k), publicRaw(pub)))
				throw new Fail(Fail.DATA_INVALID, "public key does not match the private key");
			int index = r.num(4);
			k.label = label(r, false);
			store(d, index, k);
			return new byte[0];
		});
		s.on("es", r -> {
			r.str(2);
			KeyPair k = rsaPublic(readPublic(r, 7));
			int index = keyRef(r);
			k.label = label(r, true);
			if (index == 9999)
				return new Out().lv(4, publicDer(k)).done();
			store(d, index, k);
			return new byte[0];
		});
		s.on("ER", r -> publicDer(keyPair(d, 'R', keyRef(r))));
		s.on("E2", r -> publicDer(keyPair(d, 'E', keyRef(r))));
		s.on("GS", r -> {
			if (r.remaining() == 5) {
				int flag = r.num(1);
				KeyPair k = privatePair(d, flag == 1 ? 'E' : 'R', r.num(4));
				Out o = new Out();
				if (flag == 1)
					o.f("%02d", k.curve);
				return o.lv(4, underLmk(d, k)).b(publicDer(k)).done();
			}
			// the index alone: two digits (GS_getSm2PublicKey_HW) an SM2 key, four (GR, getRsaSignPublicKey) an RSA key
			KeyPair k = r.remaining() == 2 ? keyPair(d, 'E', r.num(2)) : keyPair(d, 'R', r.num(r.remaining()));
			return new Out().f("%02d", k.curve).b(publicDer(k)).done();
		});
		s.on("TP", r -> {
			int alg = r.num(1);
			KeyPair k = keyPair(d, alg == 1 ? 'E' : 'R', r.num(4));
			Out o = new Out();
			if (alg == 0) {
				RSAKeyParameters p = (RSAKeyParameters) k.pub;
				o.f("%04d", p.getModulus().bitLength()).b(BigIntegers.asUnsignedByteArray(4, p.getExponent()));
			} else {
				o.f("%02d", k.curve);
			}
			byte[] label = k.label.getBytes(java.nio.charset.Charset.forName("GBK"));
			String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			return o.lv(2, label).lv(4, publicDer(k)).f("%02d", time.length()).s(time).done();
		});
		s.on("3A", r -> rsaCrypt(d, r, true));
		s.on("3B", r -> rsaCrypt(d, r, false));
		s.on("EW", r -> {
			RsaMode m = rsaMode(r);
			byte[] data = r.lv(4);
			r.str(1);
			int index = r.peek(1).equals("K") ? keyRef(r) : twoDigitIndex(r);
			KeyPair k = index == 9999 ? privateKey(d, r.lv(4)) : privatePair(d, 'R', index);
			if (k.alg != 'R')
				throw new Fail(Fail.KEY_TYPE, "not an RSA key");
			return new Out().lv(4, rsaSign(k, m, data)).done();
		});
		s.on("EY", r -> {
			RsaMode m = rsaMode(r);
			byte[] sig = r.lv(4);
			r.str(1);
			byte[] data = r.lv(4);
			r.str(1);
			int index = r.peek(1).equals("K") ? keyRef(r) : twoDigitIndex(r);
			KeyPair k = rsaPublicRef(d, r, index, false);
			return verdict(k.alg == 'R' && rsaVerify(k, m, data, sig));
		});
		s.on("ey", r -> {
			RsaMode m = rsaMode(r);
			byte[] sig = r.lv(4);
			r.str(1);
			byte[] data = r.lv(4);
			r.str(1);
			KeyPair k = rsaPublicRef(d, r, keyRef(r), true);
			label(r, true);
			return verdict(k.alg == 'R' && rsaVerify(k, m, data, sig));
		});
		s.on("E5", r -> {
			int hash = r.num(2);
			int curve = r.num(2);
			byte[] uid = r.lv(4);
			r.str(1);
			byte[] data = r.lv(4);
			r.str(1);
			int index = keyRef(r);
			KeyPair k;
			if (index == 9999) {
				KeyPair pub = publicKey(curve, readPublic(r, curve));
				k = ecPrivate(d, pub.curve, r.lv(4));
			} else {
				k = privatePair(d, 'E', index);
			}
			return new Out().lv(4, ecSign(k, hash, uid, data, false, r.num(1))).done();
		});
		s.on("E6", r -> {
			int hash = r.num(2);
			int curve = r.num(2);
			byte[] uid = r.lv(4);
			r.str(1);
			int format = r.num(1);
			byte[] sig = r.lv(4);
			r.str(1);
			byte[] data = r.lv(4);
			r.str(1);
			return verdict(ecVerify(publicRef(d, r, curve, true), hash, uid, data, false, format, sig));
		});
		// ED and EF: curve, a 32-byte hash; the HardLib variants (ED_genEccSignature_1,
		// EF_verifyEccSignature_1) put ADD, a hash flag and the curve first, then a digest of that hash
		s.on("ED", r -> {
			int hash = 20;
			if (!plainEd(r)) {
				r.ch();
				hash = r.num(2);
			}
			int curve = r.num(2);
			byte[] digest = r.bytes(eccDigest(hash).getDigestSize());
			KeyPair k = privateRef(d, r, 'E', keyRef(r), curve);
			return new Out().lv(4, ecSign(k, hash, null, digest, true, r.num(1))).done();
		});
		s.on("EF", r -> {
			int hash = 20;
			if (!plainEf(r)) {
				r.ch();
				hash = r.num(2);
			}
			int curve = r.num(2);
			int format = r.num(1);
			byte[] sig = r.lv(4);
			r.str(1);
			byte[] digest = r.bytes(eccDigest(hash).getDigestSize());
			return verdict(ecVerify(publicRef(d, r, curve, true), hash, null, digest, true, format, sig));
		});
		s.on("EL", r -> ecies(d, r, true));
		s.on("EM", r -> ecies(d, r, false));
		s.on("PT", r -> pt(d, r));
		s.on("FS", r -> {
			int hash = r.num(2);
			int curve = r.num(2);
			byte[] data = r.lv(4);
			r.str(1);
			KeyPair k = privateRef(d, r, 'E', keyRef(r), curve);
			return new Out().lv(4, ecSign(k, hash, null, data, false, r.num(1))).done();
		});
		s.on("FV", r -> {
			int hash = r.num(2);
			int curve = r.num(2);
			int format = r.num(1);
			byte[] sig = r.lv(4);
			r.str(1);
			byte[] data = r.lv(4);
			r.str(1);
			return verdict(ecVerify(publicRef(d, r, curve, true), hash, null, data, false, format, sig));
		});
		s.on("E3", r -> {
			int curve = r.num(2);
			byte[] data = r.lv(4);
			r.str(1);
			int index = keyRef(r);
			KeyPair k;
			if (index == 9999) {
				byte[] key = r.rest();
				k = publicKey(curve, Arrays.copyOf(key, key.length - 1));
			} else {
				k = keyPair(d, 'E', index);
			}
			if (k.alg != 'E')
				throw new Fail(Fail.KEY_TYPE, "not an SM2/ECC key");
			return new Out().lv(4, ecEncrypt(k, data)).done();
		});
		s.on("E4", r -> {
			int curve = r.num(2);
			r.str(1);
			byte[] data = r.lv(4);
			r.str(1);
			int index = keyRef(r);
			KeyPair k = index == 9999 ? ecPrivate(d, curve, r.lv(4)) : privatePair(d, 'E', index);
			return new Out().lv(4, ecDecrypt(k, data)).done();
		});
		s.on("T4", r -> {
			int curve = r.num(2);
			r.num(2);
			int index = keyRef(r);
			KeyPair own = index == 9999 ? ecPrivate(d, curve, r.lv(4)) : privatePair(d, 'E', index);
			if (own.alg != 'E')
				throw new Fail(Fail.KEY_TYPE, "not an ECC key");
			KeyPair other = publicKey(own.curve, readPublic(r, own.curve));
			r.hexNum(3);
			char flag = r.ch();
			byte[] z = agree(own, other);
			Device.SymmKey key = new Device.SymmKey(0x00A, flag, kdf(z, Device.keyLength(flag)));
			String cv = Device.checkValue(key);
			return new Out().f("%04d", cv.length()).s(cv).s(d.wrap(flag, key.clear)).done();
		});
	}

	/** whether ED has the plain layout: curve(2) hash(32) K index [length key] format(1) */
	private static boolean plainEd(Req r) {
		String all = r.peek(r.remaining());
		if (all.length() < 40 || !all.substring(0, 2).matches("\\d\\d") || all.charAt(34) != 'K' || !all.substring(35, 39).matches("\\d{4}"))
			return false;
		if (!all.startsWith("9999", 35))
			return all.length() == 40;
		return all.length() >= 44 && all.substring(39, 43).matches("\\d{4}") && all.length() == 44 + Integer.parseInt(all.substring(39, 43));
	}

	/** whether EF has the plain layout: curve(2) format(1) signature(lv4) ";" hash(32) K ... */
	private static boolean plainEf(Req r) {
		String all = r.peek(r.remaining());
		if (all.length() < 8 || !all.substring(0, 7).matches("\\d{7}"))
			return false;
		int at = 7 + Integer.parseInt(all.substring(3, 7));
		return all.length() > at + 33 && all.charAt(at) == ';' && all.charAt(at + 33) == 'K';
	}

	// ---------------------------------------------------------------- ECIES (EL, EM) and PT

	/**
	 * EL (encrypt) and EM (decrypt): ECIES as SEC 1 has it. Z is the shared secret of the
	 * ephemeral key pair R (on the recipient's curve) and the recipient's key; the ANSI X9.63 KDF
	 * (hash by KDFHash) of Z and SharedInfo1 gives the encryption key and then the HMAC key (as long
	 * as the HMAC's output); D = HMAC(ciphertext || SharedInfo2), sent as hex after its length in
	 * bytes. symmFlag, the stand-in's table (the library fixes only which flags carry an IV): 00
	 * XOR with the key stream, 01/02 AES-128 ECB/CBC, 03/04 AES-256 ECB/CBC, 05/06 AES-128/AES-256
	 * GCM (16-byte tag, sent as hex at the end), 07/08 three-key TDES ECB/CBC, 09/10 two-key TDES
	 * ECB/CBC. Padding (ECB and CBC only, to the cipher's block): 00/01 none, 02 to 05 0x80 00..,
	 * 0A/0B PKCS#5.
	 * <p>
	 * EL: curve(2, space-padded) K index | K9999 public key, "0", KDF hash(2) symmFlag(2) [IV hex |
	 * AAD(4 + hex) IV(4 + hex)] SharedInfo1(lv4) HMAC flag(1) [HMAC hash(2) SharedInfo2(lv4)]
	 * padding(2 hex) data(lv4); answers R in DER(lv4), ciphertext(lv4) [D] [tag]. EM: the same
	 * with R (K index | K9999 key), then the own private key (index(4) | 9999 + lv4), no "0", the
	 * tag after the GCM IV and D(2 + hex) after SharedInfo2; answers the data(lv4).
	 */
	private static byte[] ecies(Device d, Req r, boolean encrypt) throws Fail {
		int curve = Req.parse(r.str(2).trim(), 10);
		int index = keyRef(r);
		KeyPair other = index == 9999 ? publicKey(curve, readPublic(r, curve)) : keyPair(d, 'E', index);
		KeyPair own;
		if (encrypt) {
			r.ch();
			own = newEc(other.curve);
		} else {
			String ix = r.str(4);
			own = ix.equals("9999") ? ecPrivate(d, other.curve, r.lv(4)) : privatePair(d, 'E', Req.parse(ix, 10));
		}
		Digest kdfHash = eccDigest(r.num(2));
		int symm = r.num(2);
		boolean gcm = symm == 5 || symm == 6;
		byte[] iv = null;
		byte[] aad = null;
		byte[] tag = null;
		if (symm == 2 || symm == 4)
			iv = r.hex(32);
		else if (symm == 8 || symm == 10)
			iv = r.hex(16);
		else if (gcm) {
			aad = r.hex(2 * r.num(4));
			iv = r.hex(2 * r.num(4));
			if (!encrypt)
				tag = r.hex(32);
		}
		byte[] s1 = r.lv(4);
		Digest macHash = null;
		byte[] s2 = null;
		byte[] mac = null;
		if (r.num(1) == 1) {
			macHash = eccDigest(r.num(2));
			s2 = r.lv(4);
			if (!encrypt)
				mac = r.hex(2 * r.num(2));
		}
		int padding = r.hexNum(2);
		byte[] data = r.lv(4);
		if (kdfHash.getDigestSize() == 0 || (macHash != null && macHash.getDigestSize() == 0))
			throw new Fail(Fail.DATA_INVALID, "hash flag 00");

		int encLength;
		switch (symm) {
		case 0: encLength = data.length; break;
		case 1: case 2: case 5: case 9: case 10: encLength = 16; break;
		case 3: case 4: case 6: encLength = 32; break;
		case 7: case 8: encLength = 24; break;
		default: throw new Fail(Fail.DATA_INVALID, "symmetric flag " + symm + " not served by the stand-in");
		}
		int macLength = macHash == null ? 0 : macHash.getDigestSize();
		KDF2BytesGenerator g = new KDF2BytesGenerator(kdfHash);
		g.init(new KDFParameters(agree(own, other), s1));
		byte[] keys = new byte[encLength + macLength];
		g.generateBytes(keys, 0, keys.length);
		byte[] encKey = Arrays.copyOf(keys, encLength);
		byte[] macKey = Arrays.copyOfRange(keys, encLength, keys.length);

		if (!encrypt && macHash != null && !org.bouncycastle.util.Arrays.constantTimeAreEqual(hmac(macHash, macKey, data, s2), mac))
			throw new Fail(Fail.VERIFY, "HMAC of the ciphertext does not verify");
		byte[] out;
		try {
			if (symm == 0) {
				out = new byte[data.length];
				for (int i = 0; i < out.length; i++)
					out[i] = (byte) (data[i] ^ encKey[i]);
			} else if (gcm) {
				out = gcm(encrypt, encKey, iv, aad, encrypt ? data : org.bouncycastle.util.Arrays.concatenate(data, tag));
				if (encrypt) {
					tag = Arrays.copyOfRange(out, out.length - 16, out.length);
					out = Arrays.copyOf(out, out.length - 16);
				}
			} else {
				BlockCipher c = symm <= 4 ? AESEngine.newInstance() : new DESedeEngine();
				if (symm % 2 == 0)
					c = CBCBlockCipher.newInstance(c);
				BlockCipherPadding pad;
				if (padding == 0 || padding == 1)
					pad = null;
				else if (padding >= 2 && padding <= 5)
					pad = new ISO7816d4Padding();
				else if (padding == 10 || padding == 11)
					pad = new PKCS7Padding();
				else
					throw new Fail(Fail.PADDING, "padding " + padding);
				DefaultBufferedBlockCipher b = pad == null ? new DefaultBufferedBlockCipher(c) : new PaddedBufferedBlockCipher(c, pad);
				b.init(encrypt, iv == null ? new KeyParameter(encKey) : new ParametersWithIV(new KeyParameter(encKey), iv));
				byte[] buf = new byte[b.getOutputSize(data.length)];
				int n = b.processBytes(data, 0, data.length, buf, 0);
				n += b.doFinal(buf, n);
				out = Arrays.copyOf(buf, n);
			}
		} catch (InvalidCipherTextException | RuntimeException e) {
			throw new Fail(encrypt ? Fail.DATA_INVALID : Fail.CIPHER_INVALID, "ECIES: " + e.getMessage());
		}
		if (!encrypt)
			return new Out().lv(4, out).done();
		Out o = new Out().lv(4, publicDer(own)).lv(4, out);
		if (macHash != null) {
			byte[] dm = hmac(macHash, macKey, out, s2);
			o.f("%02d", dm.length).hex(dm);
		}
		if (gcm)
			o.hex(tag);
		return o.done();
	}

	private static byte[] hmac(Digest h, byte[] key, byte[] data, byte[] s2) {
		HMac m = new HMac(h);
		m.init(new KeyParameter(key));
		m.update(data, 0, data.length);
		m.update(s2, 0, s2.length);
		byte[] out = new byte[m.getMacSize()];
		m.doFinal(out, 0);
		return out;
	}

	/** AES-GCM with a 16-byte tag at the end of the ciphertext */
	static byte[] gcm(boolean encrypt, byte[] key, byte[] iv, byte[] aad, byte[] in) throws InvalidCipherTextException {
		GCMModeCipher c = GCMBlockCipher.newInstance(AESEngine.newInstance());
		c.init(encrypt, new AEADParameters(new KeyParameter(key), 128, iv, aad));
		byte[] out = new byte[c.getOutputSize(in.length)];
		int n = c.processBytes(in, 0, in.length, out, 0);
		n += c.doFinal(out, n);
		return Arrays.copyOf(out, n);
	}

	/**
	 * PT (decryptWithPepk, DecPEPKAlg): "1", the own private key (index(4) | 9999 + lv4), the other
	 * side's public key (lv4, DER or raw), the HKDF field (lv4), the algorithm (1 digit), the
	 * private key cipher (to the end). The library names the parts but not how they join; the
	 * stand-in's composition: Z of the two keys (ECDH x-coordinate, or X25519/X448), HKDF with
	 * SHA-256 (no salt, info the HKDF field) gives the key and then a 12-byte nonce, and the cipher
	 * is AES-GCM (algorithm 1 AES-128, 2 AES-256) with its 16-byte tag at the end. The curve is the
	 * stored key's, else that of a DER public key, else P-256. Answers the clear private key (lv4).
	 */
	private static byte[] pt(Device d, Req r) throws Fail {
		r.num(1);
		String ix = r.str(4);
		byte[] ownKey = ix.equals("9999") ? r.lv(4) : null;
		KeyPair own = ownKey == null ? privatePair(d, 'E', Req.parse(ix, 10)) : null;
		byte[] otherKey = r.lv(4);
		if (own == null)
			own = ecPrivate(d, otherKey.length > 0 && otherKey[0] == 0x30 ? publicKey(0, otherKey).curve : 30, ownKey);
		KeyPair other = publicKey(own.curve, otherKey);
		byte[] info = r.lv(4);
		int alg = r.num(1);
		byte[] cipher = r.rest();
		if (alg != 1 && alg != 2)
			throw new Fail(Fail.DATA_INVALID, "private key cipher algorithm " + alg + " not served by the stand-in");
		int keyLength = alg == 1 ? 16 : 32;
		HKDFBytesGenerator g = new HKDFBytesGenerator(new SHA256Digest());
		g.init(new HKDFParameters(agree(own, other), null, info));
		byte[] okm = new byte[keyLength + 12];
		g.generateBytes(okm, 0, okm.length);
		try {
			return new Out().lv(4, gcm(false, Arrays.copyOf(okm, keyLength), Arrays.copyOfRange(okm, keyLength, okm.length), null, cipher)).done();
		} catch (InvalidCipherTextException | RuntimeException e) {
			throw new Fail(Fail.CIPHER_INVALID, "private key cipher does not decrypt");
		}
	}

	/** X9.63 KDF with SHA-256 */
	static byte[] kdf(byte[] z, int n) {
		KDF2BytesGenerator g = new KDF2BytesGenerator(new SHA256Digest());
		g.init(new KDFParameters(z, new byte[0]));
		byte[] out = new byte[n];
		g.generateBytes(out, 0, n);
		return out;
	}

	/** whether the 'P' after the EJ length is the flag: the request then ends with index and label */
	private static boolean pFlag(Req r, int len) {
		String all = r.peek(r.remaining());
		for (int head : new int[] { 3, 5 }) {
			int at = head + len;
			if (head == 5)
				at += all.length() > 5 && all.substring(3, 5).matches("\\d\\d") ? Integer.parseInt(all.substring(3, 5)) : 0;
			if (all.length() >= at + 6 && all.substring(at, at + 6).matches("\\d{6}")
					&& all.length() == at + 6 + Integer.parseInt(all.substring(at + 4, at + 6)))
				return true;
		}
		return false;
	}

	private static byte[] ei(Device d, Req r) throws Fail {
		r.num(1);
		KeyPair k;
		if (r.peek(5).equals("1024P")) {
			r.str(5);
			int bits = r.num(5);
			r.num(2);
			k = newRsa(bits, BigInteger.valueOf(65537));
		} else {
			int bits = r.num(4);
			r.num(2);
			BigInteger e = new BigInteger(1, r.lv(4));
			k = newRsa(bits, e.signum() == 0 ? BigInteger.valueOf(65537) : e);
			storeIfAsked(d, r, k);
		}
		return new Out().b(publicDer(k)).lv(4, underLmk(d, k)).done();
	}

	private static byte[] eh(Req r) throws Fail {
		int bits = r.num(4);
		KeyPair k = newRsa(bits, new BigInteger(1, r.lv(4)));
		RSAPrivateCrtKeyParameters p = (RSAPrivateCrtKeyParameters) k.priv;
		int n = bits / 8;
		int h = bits / 16;
		return new Out().b(BigIntegers.asUnsignedByteArray(n, p.getModulus())).b(BigIntegers.asUnsignedByteArray(4, p.getPublicExponent()))
				.b(BigIntegers.asUnsignedByteArray(n, p.getExponent())).b(BigIntegers.asUnsignedByteArray(h, p.getP()))
				.b(BigIntegers.asUnsignedByteArray(h, p.getQ())).b(BigIntegers.asUnsignedByteArray(h, p.getDP()))
				.b(BigIntegers.asUnsignedByteArray(h, p.getDQ())).b(BigIntegers.asUnsignedByteArray(h, p.getQInv())).done();
	}

	/** E9 as sent by generateDSAKeyPair: keyLen(4) hash(2) encode(2) [K index(4) label] */
	private static byte[] e9Dsa(Device d, Req r) throws Fail {
		int bits = r.num(4);
		r.num(2);
		r.num(2);
		KeyPair k = newDsa(bits);
		storeIfAsked(d, r, k);
		return new Out().b(publicDer(k)).lv(4, underLmk(d, k)).done();
	}

	/**
	 * E9 as sent by sm2KeyAgreement(Ex): model(1) otherID(lv4) otherPub otherTmpPub K index [pub
	 * lv4 priv] ownID(lv4) ownPub ownTmpPriv(lv4) length(4) [; keyType(3 hex) flag [K index label]]
	 */
	private static byte[] e9Sm2(Device d, Req r) throws Fail {
		boolean initiator = r.num(1) == 1;
		byte[] otherId = r.lv(4);
		KeyPair otherPub = publicKey(7, readPublic(r, 7));
		KeyPair otherTmp = publicKey(7, readPublic(r, 7));
		int index = keyRef(r);
		KeyPair own;
		if (index == 9999) {
			readPublic(r, 7);
			own = ecPrivate(d, 7, r.lv(4));
		} else {
			own = privatePair(d, 'E', index);
		}
		byte[] ownId = r.lv(4);
		readPublic(r, 7);
		KeyPair ownTmp = ecPrivate(d, 7, r.lv(4));
		int length = r.num(4);
		SM2KeyExchange x = new SM2KeyExchange();
		x.init(new ParametersWithID(new SM2KeyExchangePrivateParameters(initiator, (ECPrivateKeyParameters) own.priv,
				(ECPrivateKeyParameters) ownTmp.priv), ownId));
		byte[] key = x.calculateKey(length * 8, new ParametersWithID(new SM2KeyExchangePublicParameters(
				(ECPublicKeyParameters) otherPub.pub, (ECPublicKeyParameters) otherTmp.pub), otherId));
		if (r.remaining() == 0)
			return key;
		r.str(1);
		int type = r.hexNum(3);
		char flag = r.ch();
		if (Device.keyLength(flag) != key.length)
			throw new Fail(Fail.KEY_LENGTH, "agreed key length " + key.length + " for flag " + flag);
		Device.SymmKey k = new Device.SymmKey(type, flag, key);
		if (r.remaining() > 0 && r.peek(1).equals("K")) {
			int i = keyRef(r);
			k.label = label(r, false);
			d.store(i, k);
		}
		return new Out().s(d.wrap(flag, key)).s(Device.checkValue(k)).done();
	}

	/** 3A/3B: "01" padding(2) data(lv4) | "0102" "01" mgf(2) oaep(lv2) ";" data(lv4); then ";K" key */
	private static byte[] rsaCrypt(Device d, Req r, boolean encrypt) throws Fail {
		r.str(2);
		int padding = r.num(2);
		int mgf = 0;
		byte[] oaep = null;
		if (padding == 2 && oaepFields(r)) {
			r.str(2);
			mgf = r.num(2);
			oaep = r.lv(2);
			r.str(1);
		}
		byte[] data = r.lv(4);
		r.str(1);
		int index = keyRef(r);
		KeyPair k;
		if (encrypt)
			k = rsaPublicRef(d, r, index, false);
		else
			k = index == 9999 ? privateKey(d, r.lv(4)) : privatePair(d, 'R', index);
		if (k.alg != 'R')
			throw new Fail(Fail.KEY_TYPE, "not an RSA key");
		AsymmetricBlockCipher c;
		if (oaep != null) {
			Digest h = eccDigest(mgf);
			c = new OAEPEncoding(new RSABlindedEngine(), h, eccDigest(mgf), oaep);
		} else if (padding == 1) {
			c = new PKCS1Encoding(new RSABlindedEngine());
		} else if (padding == 0) {
			c = new RSABlindedEngine();
		} else {
			throw new Fail(Fail.PADDING, "padding mode " + padding);
		}
		c.init(encrypt, encrypt ? new ParametersWithRandom(k.pub, RANDOM) : k.priv);
		try {
			byte[] out = c.processBlock(data, 0, data.length);
			if (encrypt)
				out = BigIntegers.asUnsignedByteArray((((RSAKeyParameters) k.pub).getModulus().bitLength() + 7) / 8, new BigInteger(1, out));
			return new Out().lv(4, out).done();
		} catch (InvalidCipherTextException | RuntimeException e) {
			throw new Fail(encrypt ? Fail.DATA_INVALID : Fail.CIPHER_INVALID, "RSA: " + e.getMessage());
		}
	}
}
