/*
 * Exercises ECIES encryption, PEPK decryption, Ed25519 signing and the ED/EF digest signing calls
 * through StandIn.api() and StandIn.hardLib(). Each check round-trips data through the device, or
 * decrypts ciphertext built locally with BouncyCastle. It then shows that a wrong key, a changed
 * tag or a changed message is refused. Pairs that are only returned use index 0, and stored pairs
 * use their own index.
 */
package cn.torbenia.asymm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;
import org.bouncycastle.util.BigIntegers;
import org.junit.jupiter.api.Test;

import cn.torbenia.SJJ1310.devices.ECCCurveUtils;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.standin.StandIn;

/**
 * ECIES, PT, the 25519 curves and the ED/EF variants with ADD against the device stand-in (key
 * indexes 350-399).
 */
class EciesJobsTest {

	private static final byte[] DATA = "ECIES job data, 32 bytes or so..".getBytes(StandardCharsets.UTF_8);
	/**
	 * CHANGED differs from DATA only in its last byte.
	 */
	private static final byte[] CHANGED = "ECIES job data, 32 bytes or so.!".getBytes(StandardCharsets.UTF_8);

	private static hsmGeneralFinance api() throws TAException {
		return StandIn.api();
	}

	@Test
	void eccEciesRoundTripAndWrongKey() throws TAException {
		api().generateEccKeyPair(350, ECCCurveUtils.NISTP256, "ecies");
		// XOR with the KDF stream, HMAC-SHA-256 over the ciphertext (the demo's settings)
		ArrayList<byte[]> enc = api().EccEciesEncrypt(350, 6, 0, null, null, null, 1, 6, null, 4, DATA);
		assertEquals(3, enc.size());
		// The three outputs go back into the decrypt call in the order 0, 2, 1, with the same
		// parameter values as the encryption.
		byte[] clear = api().EccEciesDecrypt(enc.get(0), 350, 6, 0, null, null, null, null, 1, 6, null, enc.get(2), 4, enc.get(1));
		assertArrayEquals(DATA, clear);

		ArrayList<byte[]> other = api().generateEccKeyPair(0, ECCCurveUtils.NISTP256, "");
		// Decrypting with another P-256 pair's private key throws.
		assertThrows(TAException.class,
				() -> api().EccEciesDecrypt(enc.get(0), other.get(1), 6, 0, null, null, null, null, 1, 6, null, enc.get(2), 4, enc.get(1)));
	}

	@Test
	void eciesDataWithBlockCiphers() throws TAException {
		ArrayList<byte[]> pair = api().generateEccKeyPair(0, ECCCurveUtils.NISTP256, "");
		// Sixteen bytes in hex, one AES block.
		String iv = "00112233445566778899AABBCCDDEEFF";

		// AES-128-CBC, PKCS#5 padding, HMAC-SHA-1 with SharedInfo1 and SharedInfo2
		byte[] s1 = "s1".getBytes(StandardCharsets.US_ASCII);
		byte[] s2 = "s2".getBytes(StandardCharsets.US_ASCII);
		ArrayList<byte[]> cbc = api().eciesDataEncrypt(30, pair.get(0), 6, 2, "", iv, s1, 1, 1, s2, 0x0A, DATA);
		// PKCS#5 padding makes the CBC ciphertext a whole number of 16-byte blocks.
		assertEquals(0, cbc.get(1).length % 16);
		// The third output goes back as the uppercase hex string built by hex.
		assertArrayEquals(DATA, api().eciesDataDecrypt(30, cbc.get(0), pair.get(1), 6, 2, "", iv, null, s1, 1, 1, s2,
				hex(cbc.get(2)), 0x0A, cbc.get(1)));

		// AES-256-GCM with additional data, no HMAC: the tag comes back last; a changed tag fails
		ArrayList<byte[]> gcm = api().eciesDataEncrypt(30, pair.get(0), 8, 6, "A0A1A2", "0102030405060708090A0B0C", null, 0, 0, null, 0, DATA);
		byte[] tag = gcm.get(2);
		assertEquals(16, tag.length);
		assertArrayEquals(DATA,
				api().eciesDataDecrypt(30, gcm.get(0), pair.get(1), 8, 6, "A0A1A2", "0102030405060708090A0B0C", tag, null, 0, 0, null, null, 0, gcm.get(1)));
		// Flipping one bit of the tag must make decryption fail.
		tag[0] ^= 1;
		assertThrows(TAException.class,
				() -> api().eciesDataDecrypt(30, gcm.get(0), pair.get(1), 8, 6, "A0A1A2", "0102030405060708090A0B0C", tag, null, 0, 0, null, null, 0, gcm.get(1)));
	}

	@Test
	void decryptWithPepk() throws Exception {
		ArrayList<byte[]> own = api().generateEccKeyPair(351, ECCCurveUtils.NISTP256, "pepk");
		ECPublicKeyParameters devicePub = (ECPublicKeyParameters) PublicKeyFactory.createKey(own.get(0));

		// the other side: ECDH with the device's public key, HKDF-SHA-256, AES-128-GCM
		ECKeyPairGenerator g = new ECKeyPairGenerator();
		// A fresh pair on the device key's own curve parameters acts as the other side.
		g.init(new ECKeyGenerationParameters(devicePub.getParameters(), new SecureRandom()));
		AsymmetricCipherKeyPair side = g.generateKeyPair();
		ECDHBasicAgreement a = new ECDHBasicAgreement();
		a.init(side.getPrivate());
		// The ECDH secret is padded to the field size, 32 bytes on P-256, and serves as the input
		// key material.
		byte[] z = BigIntegers.asUnsignedByteArray(a.getFieldSize(), a.calculateAgreement(devicePub));
		HKDFBytesGenerator h = new HKDFBytesGenerator(new SHA256Digest());
		h.init(new HKDFParameters(z, null, "pepk info".getBytes(StandardCharsets.US_ASCII)));
		// The 28 output bytes split into a 16-byte AES key and a 12-byte GCM nonce, and the tag is
		// 128 bits.
		byte[] okm = new byte[28];
		h.generateBytes(okm, 0, okm.length);
		GCMModeCipher c = GCMBlockCipher.newInstance(AESEngine.newInstance());
		c.init(true, new AEADParameters(new KeyParameter(okm, 0, 16), 128, java.util.Arrays.copyOfRange(okm, 16, 28)));
		byte[] cipher = new byte[c.getOutputSize(DATA.length)];
		c.doFinal(cipher, c.processBytes(DATA, 0, DATA.length, cipher, 0));
		// The other side's public key is sent in SubjectPublicKeyInfo DER form.
		byte[] sidePub = SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(side.getPublic()).getEncoded();

		// The device must repeat the derivation from index 351, the sent public key and the same
		// info string to recover DATA.
		assertArrayEquals(DATA, api().decryptWithPepk(351, sidePub, "pepk info", 1, cipher));
		ArrayList<byte[]> other = api().generateEccKeyPair(0, ECCCurveUtils.NISTP256, "");
		// DecPEPKAlg with another pair's private key throws.
		assertThrows(TAException.class, () -> api().DecPEPKAlg(other.get(1), sidePub, "pepk info", 1, cipher));
	}

	@Test
	void ed25519SignVerify() throws TAException {
		ArrayList<byte[]> pair = api().generateEccKeyPair(352, ECCCurveUtils.ED25519, "ed");
		byte[] sig = api().eccSignature(0, ECCCurveUtils.ED25519, DATA, 352, 0);
		// An Ed25519 signature is 64 bytes.
		assertEquals(64, sig.length);
		assertTrue(api().eccVerify(0, ECCCurveUtils.ED25519, DATA, pair.get(0), 0, sig));
		// Verifying by index 352 returns false for a changed message.
		assertFalse(api().eccVerify(0, ECCCurveUtils.ED25519, CHANGED, 352, 0, sig));

		// E8 gives the 32-byte public key in two halves and the clear private key
		ArrayList<byte[]> out = api().genECCKeyPair(ECCCurveUtils.ED25519);
		byte[] raw = new byte[32];
		System.arraycopy(out.get(0), 0, raw, 0, 16);
		System.arraycopy(out.get(1), 0, raw, 16, 16);
		// Signing takes the clear private key in place of an index.
		byte[] sig2 = api().eccSignature(0, ECCCurveUtils.ED25519, DATA, out.get(2), 0);
		assertTrue(api().eccVerify(0, ECCCurveUtils.ED25519, DATA, raw, 0, sig2));
	}

	@Test
	void signAndVerifyADigestWithAdd() throws Exception {
		api().generateEccKeyPair(354, ECCCurveUtils.NISTP256, "");
		byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(DATA);
		// These calls take the SHA-256 digest computed here instead of DATA.
		byte[] sig = StandIn.hardLib().ED_genEccSignature_1('A', 6, ECCCurveUtils.NISTP256, digest, 354, 1);
		assertTrue(StandIn.hardLib().EF_verifyEccSignature_1('A', 6, ECCCurveUtils.NISTP256, 1, sig, digest, 354));
		// Flipping one bit of the digest makes verification return false rather than throw.
		digest[0] ^= 1;
		assertFalse(StandIn.hardLib().EF_verifyEccSignature_1('A', 6, ECCCurveUtils.NISTP256, 1, sig, digest, 354));
	}

	/**
	 * Gives uppercase hex, the form in which the MAC goes back to eciesDataDecrypt.
	 */
	private static String hex(byte[] b) {
		return org.bouncycastle.util.encoders.Hex.toHexString(b).toUpperCase();
	}
}
