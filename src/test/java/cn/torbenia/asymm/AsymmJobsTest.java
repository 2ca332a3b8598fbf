/*
 * Exercises the asymmetric-key calls of hsmGeneralFinance through StandIn.api(): RSA, DSA, SM2 and
 * ECC key generation, storage by index, import, encryption, signing and key agreement. Results are
 * checked by round trips, or by comparing a stored public key with the one read back. Every test
 * shares the same key tables, so each test writes to its own indexes, and index 0 is passed
 * wherever a pair is only returned. Some checks show which verify calls return false on a mismatch
 * and which throw TAException.
 */
package cn.torbenia.asymm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.ArrayList;
import java.util.Arrays;

import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.junit.jupiter.api.Test;

import cn.torbenia.SJJ1310.devices.ECCCurveUtils;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.hsmApi.hsmGeneralFinance.Utils.RasKeyUtils;
import cn.torbenia.standin.StandIn;

/**
 * Asymmetric jobs of hsmGeneralFinance against the device stand-in (key indexes 300-399).
 */
class AsymmJobsTest {

	/**
	 * CHANGED differs from DATA only in its last byte.
	 */
	private static final byte[] DATA = "asymmetric jobs".getBytes(StandardCharsets.UTF_8);
	private static final byte[] CHANGED = "asymmetric jobz".getBytes(StandardCharsets.UTF_8);

	private static hsmGeneralFinance api() throws TAException {
		return StandIn.api();
	}

	/** X|Y of an SM2 DER public key */
	private static byte[] raw(byte[] der) {
		// Copies the final 64 bytes, so the encoding must end with the 32-byte X followed by the
		// 32-byte Y.
		return Arrays.copyOfRange(der, der.length - 64, der.length);
	}

	@Test
	void rsaKeyPairIsStoredAndReadBack() throws TAException {
		// Element 0 of the pair is the public key and element 1 the private key, as the later
		// tests use them.
		ArrayList<byte[]> pair = api().genRSAKeyPair(2, 1024, 65537, 300, "rsa300");
		assertArrayEquals(pair.get(0), api().getRSAPublicKey(300));
		ArrayList<String> all = api().genRSAKeyPairEx(2, 1024, 65537, 0, "");
		assertEquals(2, all.size());

		ArrayList<byte[]> out = api().genOutRsaKeyPair(1024, 65537);
		// Element 0 must equal the product of elements 3 and 4, all read as unsigned integers. So
		// the list carries the modulus first and its two factors at positions 3 and 4.
		assertEquals(new BigInteger(1, out.get(0)), new BigInteger(1, out.get(3)).multiply(new BigInteger(1, out.get(4))));
	}

	@Test
	void sm2AndEccKeyPairs() throws TAException {
		ArrayList<byte[]> sm2 = api().generateSm2KeyPair(301, "sm2");
		assertArrayEquals(sm2.get(0), api().getSM2PublicKey(301));
		ArrayList<byte[]> p256 = api().generateEccKeyPair(0, ECCCurveUtils.NISTP256, "");
		// 0x30 is the DER SEQUENCE tag, so the P-256 public key comes back DER-encoded.
		assertEquals(0x30, p256.get(0)[0]);

		// genOutSm2KeyPair gives X, Y and the clear private key; loaded back, it signs for X|Y
		ArrayList<byte[]> out = api().genOutSm2KeyPair();
		byte[] xy = new byte[64];
		System.arraycopy(out.get(0), 0, xy, 0, 32);
		System.arraycopy(out.get(1), 0, xy, 32, 32);
		byte[] sig = api().genSM2Signature(new byte[0], 0, DATA, xy, out.get(2));
		assertTrue(api().verifySM2Signature(new byte[0], 0, DATA, sig, xy));
	}

	@Test
	void rsaAndSm2TablesHaveTheirOwnIndexesAndSeededKeysAnswer() throws TAException {
		ArrayList<byte[]> rsa = api().genRSAKeyPair(2, 1024, 65537, 320, "");
		ArrayList<byte[]> sm2 = api().generateSm2KeyPair(320, "");
		// Index 320 in the RSA table and index 320 in the SM2 table each return their own key, so
		// the two tables do not overwrite each other.
		assertArrayEquals(rsa.get(0), api().getRSAPublicKey(320));
		assertArrayEquals(sm2.get(0), api().getSM2PublicKey(320));

		// index 1 of the RSA and of the SM2 table: seeded from standin/asymkeys.txt
		byte[] sig = api().genSM2Signature(new byte[0], 1, DATA, 1);
		assertTrue(api().verifySM2Signature(new byte[0], 1, DATA, sig, api().getSM2PublicKey(1)));
		assertArrayEquals(DATA, api().RsaPrivateKeyDec(6, new byte[0], 1, api().RsaPublicKeyEnc(6, new byte[0], DATA, 1)));
	}

	@Test
	void dsaSignAndVerify() throws TAException {
		ArrayList<byte[]> pair = api().generateDSAKeyPair(1024, 3, 1, 0, "");
		byte[] sig = api().DSASignature(3, 1, DATA, pair.get(1));
		assertTrue(api().DSAVerify(3, 1, DATA, sig, pair.get(0)));
		// DSAVerify throws on a changed message, whereas verifyRsaSignature below returns false.
		assertThrows(TAException.class, () -> api().DSAVerify(3, 1, CHANGED, sig, pair.get(0)));
	}

	@Test
	void keyPairsLoadIntoTheDevice() throws TAException {
		ArrayList<byte[]> rsa = api().genRSAKeyPair(2, 1024, 65537, 0, "");
		// A private key from outside the tables is loaded under 302. Signing by that index and
		// then verifying with the outside public key shows that the right key was stored.
		api().lodingRsaKey('P', 0, "", rsa.get(1), 302, "loaded");
		byte[] sig = api().genRsaSignature(3, 1, DATA, 302);
		assertTrue(api().verifyRsaSignature(3, 1, DATA, rsa.get(0), sig));

		// Storing only the public key under 303 is enough to verify by index.
		api().importRSAKey(rsa.get(0), 303, "pub");
		assertTrue(api().verifyRsaSignature(3, 1, DATA, 303, sig));

		ArrayList<byte[]> sm2 = api().generateSm2KeyPair(0, "");
		// An empty list means the load succeeded.
		assertTrue(api().loadECCKeyPair(ECCCurveUtils.SM2, sm2.get(0), sm2.get(1), 304, "ecc", 1).isEmpty());
		assertArrayEquals(sm2.get(0), api().getSM2PublicKey(304));
	}

	@Test
	void publicKeyAndKeyInformation() throws TAException {
		ArrayList<byte[]> sm2 = api().generateSm2KeyPair(305, "info");
		ArrayList<String> info = api().getkeyInfo(1, 305);
		// Element 0 reads "7" for this SM2 pair, and element 1 is the label given at generation.
		assertEquals("7", info.get(0));
		assertEquals("info", info.get(1));

		ArrayList<byte[]> both = api().getAsymmKeyPublicKeyAndPrivateKey("ECC", 305);
		// Element 2 is the public key and element 1 the private key, which then signs without any
		// index.
		assertArrayEquals(sm2.get(0), both.get(2));
		byte[] sig = api().generateSignature(new byte[32], both.get(1), 0);
		assertTrue(api().verifySignature(0, sig, new byte[32], sm2.get(0)));

		ArrayList<byte[]> rsa = api().genRSAKeyPair(2, 1024, 65537, 306, "");
		assertArrayEquals(rsa.get(0), api().getRsaSignPublicKey(306));
	}

	@Test
	void rsaEncryptDecrypt() throws TAException {
		ArrayList<byte[]> rsa = api().genRSAKeyPair(2, 1024, 65537, 307, "");
		byte[] cipher = api().RsaPublicKeyEnc(1, DATA, rsa.get(0));
		assertArrayEquals(DATA, api().RsaPrivateKeyDec(1, rsa.get(1), cipher));
		byte[] oaep = api().RsaPublicKeyEnc(6, new byte[0], DATA, 307);
		assertArrayEquals(DATA, api().RsaPrivateKeyDec(6, new byte[0], 307, oaep));
	}

	@Test
	void sm2AndEccEncryptDecrypt() throws TAException {
		ArrayList<byte[]> sm2 = api().generateSm2KeyPair(308, "");
		byte[] cipher = api().SM2PublicKeyEnc(DATA, sm2.get(0));
		// Each line mixes the two forms: first an outside public key with stored key 308 for
		// decryption, then stored key 308 for encryption with the outside private key.
		assertArrayEquals(DATA, api().SM2PrivateKeyDec(cipher, 308));
		assertArrayEquals(DATA, api().SM2PrivateKeyDec(api().SM2PublicKeyEnc(DATA, 308), sm2.get(1)));

		ArrayList<byte[]> p256 = api().generateEccKeyPair(309, ECCCurveUtils.NISTP256, "");
		byte[] ecc = api().EccPublicKeyEnc(DATA, ECCCurveUtils.NISTP256, p256.get(0));
		assertArrayEquals(DATA, api().EccPrivateKeyDec(ecc, ECCCurveUtils.NISTP256, 309));
	}

	@Test
	void rsaSignVerifyAndChangedMessage() throws TAException {
		ArrayList<byte[]> rsa = api().genRSAKeyPair(2, 1024, 65537, 0, "");
		byte[] sig = api().genRsaSignature(3, 1, DATA, rsa.get(1));
		assertTrue(api().verifyRsaSignature(3, 1, DATA, rsa.get(0), sig));
		// A changed message gives false here rather than an exception.
		assertFalse(api().verifyRsaSignature(3, 1, CHANGED, rsa.get(0), sig));
		assertTrue(api().rsaPublicVerifySignature(rsa.get(0), 1, 3, DATA, sig, null));

		byte[] pss = api().genRsaSignatureEx(6, 4, 6, 32, DATA, rsa.get(1));
		assertTrue(api().verifyRsaSignatureEx(6, 4, 6, new byte[0], 32, DATA, rsa.get(0), pss));
		// EY reports a mismatch as an exception
		assertThrows(TAException.class, () -> api().verifyRsaSignatureEx(6, 4, 6, new byte[0], 32, CHANGED, rsa.get(0), pss));
	}

	@Test
	void sm2AndEccSignVerify() throws TAException {
		byte[] id = "1234567812345678".getBytes(StandardCharsets.US_ASCII);
		ArrayList<byte[]> sm2 = api().generateSm2KeyPair(310, "");
		byte[] sig = api().genSM2Signature(id, 1, DATA, 310);
		assertTrue(api().verifySM2Signature(id, 1, DATA, sig, sm2.get(0)));
		// verifySM2Signature throws on a changed message rather than returning false.
		assertThrows(TAException.class, () -> api().verifySM2Signature(id, 1, CHANGED, sig, sm2.get(0)));

		ArrayList<byte[]> p384 = api().generateEccKeyPair(311, ECCCurveUtils.NISTP384R1, "");
		byte[] ecdsa = api().eccSignature(8, ECCCurveUtils.NISTP384R1, DATA, 311, 1);
		assertTrue(api().eccVerify(8, ECCCurveUtils.NISTP384R1, DATA, p384.get(0), 1, ecdsa));
		// eccVerify takes either the public key or index 311, and returns false for a changed
		// message.
		assertFalse(api().eccVerify(8, ECCCurveUtils.NISTP384R1, CHANGED, 311, 1, ecdsa));

		byte[] e5 = api().genEccSignature(new byte[0], 0, 6, DATA, ECCCurveUtils.NISTP384R1, 311);
		assertTrue(api().verifyEccSignature(new byte[0], 0, 6, DATA, ECCCurveUtils.NISTP384R1, 311, e5));
	}

	@Test
	void sm2PublicKeyInDerAndRawForm() throws TAException {
		ArrayList<byte[]> sm2 = api().generateSm2KeyPair(0, "");
		byte[] sig = api().genSM2Signature(new byte[0], 0, DATA, raw(sm2.get(0)), sm2.get(1));
		// The signature was made with the raw X|Y, and verification accepts the DER key and the
		// raw form alike.
		assertTrue(api().verifySM2Signature(new byte[0], 0, DATA, sig, sm2.get(0)));
		assertTrue(api().verifySM2Signature(new byte[0], 0, DATA, sig, raw(sm2.get(0))));
	}

	@Test
	void keyAgreement() throws TAException {
		ArrayList<byte[]> a = api().generateEccKeyPair(312, ECCCurveUtils.NISTP256, "");
		ArrayList<byte[]> b = api().generateEccKeyPair(0, ECCCurveUtils.NISTP256, "");
		String ab = api().eccKeyAgreement(ECCCurveUtils.NISTP256, 1, 312, b.get(0), 'P');
		String ba = api().eccKeyAgreement(ECCCurveUtils.NISTP256, 1, b.get(1), a.get(0), 'P');
		// Each side pairs its own private key, stored at 312 or passed in, with the other side's
		// public key, and both must reach the same string.
		assertEquals(ab, ba);

		byte[] idA = "ALICE123@YAHOO.COM".getBytes(StandardCharsets.US_ASCII);
		byte[] idB = "BILL456@YAHOO.COM".getBytes(StandardCharsets.US_ASCII);
		ArrayList<byte[]> sa = api().generateSm2KeyPair(313, "");
		ArrayList<byte[]> sb = api().generateSm2KeyPair(0, "");
		ArrayList<byte[]> ta = api().genOutSm2KeyPair();
		ArrayList<byte[]> tb = api().genOutSm2KeyPair();
		// Side A, role 1, uses the stored key 313 with null for the private key. Each side passes
		// the private key of its own genOutSm2KeyPair pair and the other pair's X|Y.
		byte[] ka = api().sm2KeyAgreement(1, idB, raw(sb.get(0)), xy(tb), 313, null, idA, raw(sa.get(0)), ta.get(2), 16);
		// Side B, role 0, passes its own public and private key directly in place of the index,
		// and swaps the identities and keys.
		byte[] kb = api().sm2KeyAgreement(0, idA, raw(sa.get(0)), xy(ta), raw(sb.get(0)), sb.get(1), idB, raw(sb.get(0)), tb.get(2), 16);
		assertArrayEquals(ka, kb);
		assertEquals(16, ka.length);
		// Checking for a nonzero result on top of equality keeps two all-zero results from
		// passing.
		assertNotEquals(0, new BigInteger(1, ka).signum());
	}

	/**
	 * Joins X and Y, 32 bytes each, from the first two elements of genOutSm2KeyPair's list.
	 */
	private static byte[] xy(ArrayList<byte[]> out) {
		byte[] xy = new byte[64];
		System.arraycopy(out.get(0), 0, xy, 0, 32);
		System.arraycopy(out.get(1), 0, xy, 32, 32);
		return xy;
	}

	@Test
	void pssSignatureByATwoDigitIndexVerifies() throws TAException {
		// key flag ' ': the seeded RSA key 1 goes out as the index "01"
		byte[] sig = api().genRsaPssSignature(3, 4, 6, 32, DATA, ' ', 1);
		assertTrue(api().verifyRsaSignatureEx(3, 4, 6, null, 32, DATA, 1, sig));
		// The same signature also verifies when EY of the hard library is called directly.
		assertTrue(StandIn.hardLib().EY(3, 4, 6, null, 32, DATA, sig, ' ', 1));
	}

	@Test
	void publicKeyOfAPrivateKeyFileEncodesItsModulusAsAPositiveInteger() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		// A 2048-bit modulus has its top bit set, so as a positive DER INTEGER it needs a leading
		// zero byte. Matching BouncyCastle's RSAPublicKey encoding checks that this byte is
		// written.
		g.initialize(2048);
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) g.generateKeyPair().getPrivate();
		ArrayList<byte[]> parts = RasKeyUtils.loadRsaPrivateKey(key.getEncoded());
		assertArrayEquals(new RSAPublicKey(key.getModulus(), key.getPublicExponent()).getEncoded(),
				RasKeyUtils.encodeRsaPublicKey(parts.get(0), parts.get(1)));
	}

	@Test
	void refusedKeyLengthsAndCurves() throws TAException {
		TAException len = assertThrows(TAException.class, () -> api().genRSAKeyPair(2, 4100, 65537, 0, ""));
		// The refusal of a 4100-bit key names keyLen in its message.
		assertTrue(len.getMessage().contains("keyLen"));
		assertThrows(TAException.class, () -> ECCCurveUtils.getECCComponentLength(99));
		// the library sends an unknown curve on; the stand-in refuses it
		assertThrows(TAException.class, () -> api().generateEccKeyPair(0, 99, ""));
	}
}
