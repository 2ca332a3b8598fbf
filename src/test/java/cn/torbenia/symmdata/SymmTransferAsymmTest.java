package cn.torbenia.symmdata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.standin.StandIn;

/**
 * Ciphertext under a symmetric key translated to an RSA or SM2 public key (S8, ZK) against the
 * device stand-in; the private key of the seeded pair (RSA index 1, SM2 index 1) gives the data back.
 */
class SymmTransferAsymmTest {

	private static final String IV16 = "00112233445566778899AABBCCDDEEFF";

	@Test
	void s8TranslatesToSm2AndRsa() throws TAException {
		hsmGeneralFinance api = StandIn.api();
		byte[] plain = "translate me to a public key".getBytes(StandardCharsets.US_ASCII);
		// The translations below repeat this key reference and IV, so they must stay in step with
		// it.
		byte[] enc = api.generalDataEnc(1, "00A", 1, "", 0, "", 4, plain, IV16);
		byte[] sm2 = api.S8_TransferEnc(7, 1, 0, 1, "00A", 1, "", 0, "", 4, IV16, enc);
		assertArrayEquals(plain, api.SM2PrivateKeyDec(sm2, 1));
		byte[] rsa = api.S8_TransferEnc(1, 1, 1, 1, "00A", 1, "", 0, "", 4, IV16, enc);
		assertArrayEquals(plain, api.RsaPrivateKeyDec(1, 1, rsa));
	}

	@Test
	void zkTranslatesGcmCipherToRsaOaep() throws TAException {
		hsmGeneralFinance api = StandIn.api();
		byte[] plain = "gcm to rsa".getBytes(StandardCharsets.US_ASCII);
		byte[] aad = "aad".getBytes(StandardCharsets.US_ASCII);
		byte[] label = "label".getBytes(StandardCharsets.US_ASCII);
		String iv = "000102030405060708090A0B";
		ArrayList<byte[]> enc = api.AES_GCM_Enc(0, "00A", 12, "", 0, "", plain, 1, 0, 12, iv, aad, 16);
		// The tag comes back as ASCII text in the second list entry, and the translation takes it
		// as a String.
		String tag = new String(enc.get(1), StandardCharsets.US_ASCII);
		byte[] rsa = api.symmTransferRSAEnc("00A", 12, "", enc.get(0), 1, iv, 1, aad, tag, 1, 2, 6, label);
		// The OAEP arguments (6 and label) must match those given to symmTransferRSAEnc, or the
		// result does not decrypt.
		assertArrayEquals(plain, api.RsaPrivateKeyDec(6, label, 1, rsa));
	}
}
