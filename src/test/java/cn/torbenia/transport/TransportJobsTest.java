package cn.torbenia.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.bouncycastle.asn1.x509.Certificate;
import org.junit.jupiter.api.Test;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;
import cn.torbenia.standin.StandIn;

/**
 * Key transport jobs of hsmGeneralFinance against the device stand-in (key indexes 400-499).
 */
class TransportJobsTest {

	private static final byte[] DATA = "key transport jobs".getBytes(StandardCharsets.UTF_8);
	private static final byte[] AUTH = "1234567890".getBytes(StandardCharsets.US_ASCII);
	/** the clear SM2 private key of standin-sm2.cer (repo root; a test key) */
	private static final byte[] CERT_KEY = Forms.hexStringToByte(
			"B75A2E11E34A84D6F4B70C9D56002822C07198EBE4EF8B4194A29F3402F492E4");

	private static hsmGeneralFinance api() throws TAException {
		return StandIn.api();
	}

	private static byte[] cert() throws IOException {
		// The relative path is resolved against the working directory, so these tests expect to
		// run from the repository root.
		return Files.readAllBytes(Paths.get("standin-sm2.cer"));
	}

	private static int code(TAException e) {
		return e.getErrorCode();
	}

	@Test
	void keyPairsExportedUnderASymmetricKeyImportBackAndSign() throws TAException {
		// The pair generated at 400 is exported in seven parts under key 4, and all seven are
		// imported at 401. A signature made with the copy then verifies under the original's
		// public key, which shows the copy holds the same private key.
		ArrayList<byte[]> rsa = api().genRSAKeyPair(2, 1024, 65537, 400, "");
		ArrayList<byte[]> parts = api().symmEncExportRSAkey(1, "000", 4, "", 400, ' ', 1, 0, "");
		api().symmEncImportRSAkey(1, "000", 4, "", 401, "copy", parts.get(0), parts.get(1), parts.get(2), parts.get(3), parts.get(4),
				parts.get(5), parts.get(6));
		byte[] sig = api().genRsaSignature(3, 1, DATA, 401);
		assertTrue(api().verifyRsaSignature(3, 1, DATA, rsa.get(0), sig));

		api().generateSm2KeyPair(402, "");
		// The SM2 round trip works the same way: it signs with the copy at 403 and verifies
		// through the original at 402.
		ArrayList<byte[]> pair = api().symEncExportSM2Key(0, "000", 4, "", 402, null, null);
		api().symImportSm2KeyPair(0, "000", 4, "", 403, "copy", pair.get(0), pair.get(1));
		byte[] sm2 = api().genSM2Signature(new byte[0], 0, DATA, 403);
		assertTrue(api().verifySM2Signature(new byte[0], 0, DATA, 402, sm2));

		// the private key must belong to the public key that comes with it
		byte[] otherPublic = api().generateSm2KeyPair(0, "").get(0);
		TAException e = assertThrows(TAException.class, () -> api().symImportSm2KeyPair(0, "000", 4, "", 0, "", otherPublic, pair.get(1)));
		// A public key from an unrelated pair next to this private key is refused with code 57.
		assertEquals(57, code(e));
	}

	@Test
	void publicKeyMacGuardsTheExport() throws TAException {
		ArrayList<byte[]> rsa = api().genRSAKeyPair(2, 1024, 65537, 0, "");
		String[] key = api().genWorkKey("00A", 'X', 0, "");
		// The export call is given this MAC over the public key and AUTH. The import side takes
		// the private key inline, via 9999, and the check value at index 2 must match the key that
		// was exported.
		byte[] mac = api().generalRSApublicKeyMAC(rsa.get(0), AUTH);
		String[] out = api().rsaExportSymKey(1, 1, 1, 1, new byte[0], "000A", 1, key[0], "0000000000000000", mac, rsa.get(0), "1234567890");
		String[] in = api().rsaImportSymKey(1, 1, 1, 1, new byte[0], "000A", Forms.hexStringToByte(out[1]), 9999, rsa.get(1), 'X', 'X', '0');
		assertEquals(key[1], in[2]);

		// A MAC made over other data is refused with code 1.
		TAException e = assertThrows(TAException.class, () -> api().rsaExportSymKey(1, 1, 1, 1, new byte[0], "000A", 1, key[0],
				"0000000000000000", api().generalRSApublicKeyMAC(rsa.get(0), "other data".getBytes(StandardCharsets.US_ASCII)), rsa.get(0),
				"1234567890"));
		assertEquals(1, code(e));
	}

	@Test
	void symmetricKeysTravelUnderRsaAndSm2PublicKeys() throws TAException {
		ArrayList<byte[]> rsa = api().genRSAKeyPair(2, 1024, 65537, 0, "");
		String[] des = api().genWorkKey("00A", 'X', 0, "");
		// Element 0 is the ciphertext bytes and element 1 is the check value, so both need casts.
		Object[] wrapped = api().rsaExportSymmkeyEx(rsa.get(0), "00A", des[0], "", AUTH);
		String[] back = api().rsaImportSymmkey("00A", 'X', 404, "rsa", (String) wrapped[1], (byte[]) wrapped[0], rsa.get(1));
		assertEquals(des[1], back[1]);
		assertEquals(des[1], wrapped[1]);

		ArrayList<byte[]> sm2 = api().generateSm2KeyPair(0, "");
		String[] sm4 = api().genWorkKey("00A", 'R', 0, "");
		String[] cipher = api().sm2ExportSymmkey(sm2.get(0), "00A", 'R', sm4[0], "");
		// 224 hex digits are 112 bytes. That is 64 bytes of C1 without its 04 byte, 32 bytes of
		// C3, and 16 bytes of C2 for a 16-byte SM4 key.
		assertEquals(224, cipher[0].length());
		String[] key = api().sm2ImportSymmkey("00A", 'R', 405, "sm2", cipher[1], Forms.hexStringToByte(cipher[0]), sm2.get(1));
		assertArrayEquals(sm4, key);

		// a check value that does not match refuses the import
		TAException e = assertThrows(TAException.class,
				() -> api().sm2ImportSymmkey("00A", 'R', 0, "", "0123456789ABCDEF", Forms.hexStringToByte(cipher[0]), sm2.get(1)));
		assertEquals(1, code(e));
	}

	@Test
	void envelopesOpenToTheirDataOnlyWithTheRightKey() throws Exception {
		// The envelope is made to the certificate and opens with its clear key; the private key of
		// an unrelated pair is refused with code 70.
		byte[] env = api().encryptP7Envelope(2, 2, DATA, cert());
		assertArrayEquals(DATA, api().decryptP7Envelop(2, CERT_KEY, env));
		ArrayList<byte[]> other = api().generateSm2KeyPair(0, "");
		TAException e = assertThrows(TAException.class, () -> api().decryptP7Envelop(2, other.get(1), env));
		assertEquals(70, code(e));

		ArrayList<byte[]> sm2 = api().generateSm2KeyPair(406, "");
		byte[] data = api().genEnvelopedData(sm2.get(0), 'R', DATA, true);
		// Index 406 holds the matching private key, while the clear key of the unrelated pair must
		// fail.
		assertArrayEquals(DATA, api().decEnvelopedData(data, 406, true));
		assertThrows(TAException.class, () -> api().decEnvelopedData(data, other.get(1), true));
	}

	@Test
	void keyEnvelopeImportsWithAnSm2PrivateKeyUnderLmk() throws TAException {
		ArrayList<byte[]> sm2 = api().generateSm2KeyPair(0, "");
		byte[] env = api().EnvelopeExportKey(2, sm2.get(0), 0, 0, 1, null);
		String key = new String(api().EnvelopeimportKey(2, sm2.get(1), env, 0, 407, "env"), StandardCharsets.US_ASCII);
		// The imported key is used as its first 33 characters. Encrypting DATA under it must equal
		// encrypting under symmetric key 1, which holds only if the envelope carried that key.
		assertArrayEquals(api().generalDataEnc(0, "00A", 1, "", 0, "", 1, DATA, null),
				api().generalDataEnc(0, "00A", key.substring(0, 33), "", 0, "", 1, DATA, null));
	}

	@Test
	void dataEnvelopeOpensWithTheReceiversPrivateKeyUnderLmk() throws Exception {
		// sender and receiver are both the key of standin-sm2.cer, loaded at 408
		byte[] der = Forms.base64CertToDerCert(cert());
		// The certificate's public key, taken from its SubjectPublicKeyInfo, is loaded at 408 with
		// CERT_KEY. E1 refuses a private key that does not belong to the public key.
		StandIn.hardLib().E1_loadSM2KeyPair(Certificate.getInstance(der).getSubjectPublicKeyInfo().getEncoded(), CERT_KEY, 408, "cert");
		// Element 1 is the private key at 408 in its form under the LMK, which
		// PD_EnvelopeDecryption takes in place of an index.
		byte[] underLmk = api().getAsymmKeyPublicKeyAndPrivateKey("ECC", 408).get(1);
		// The payload is 5000 bytes, far beyond the short DATA used elsewhere.
		byte[] data = new byte[5000];
		java.util.Arrays.fill(data, (byte) 0x5A);
		byte[] env = api().PC_EnvelopeEncryption(1, 2, 'R', 408, der, cert(), data);
		assertArrayEquals(data, api().PD_EnvelopeDecryption(2, 0, underLmk, env));
	}

	@Test
	void pkcs7SignedDataVerifiesAttachedAndDetached() throws Exception {
		// A final argument of 1 gives a detached signature that the verifier checks against DATA;
		// 0 gives an attached one, and p7VerifySignEx returns its content.
		byte[] detached = api().p7Sign(7, CERT_KEY, 0, DATA, 0, cert(), 1);
		assertTrue(api().p7VerifySign(7, 1, 0, DATA, 0, detached));
		byte[] attached = api().p7Sign(7, CERT_KEY, 0, DATA, 0, cert(), 0);
		assertArrayEquals(DATA, api().p7VerifySignEx(7, 0, 0, null, 0, attached));

		TAException e = assertThrows(TAException.class, () -> api().p7VerifySign(7, 1, 0, "changed".getBytes(StandardCharsets.US_ASCII), 0, detached));
		assertEquals(1, code(e));
	}
}
