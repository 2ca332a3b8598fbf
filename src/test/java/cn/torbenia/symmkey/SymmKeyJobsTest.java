package cn.torbenia.symmkey;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance.SymmKeyAttribute;
import cn.torbenia.standin.StandIn;

/**
 * The symmetric key jobs, end to end through hsmGeneralFinance against the stand-in: generate,
 * compose, derive, export and import, store/read/delete. Keys are stored at indexes 100-199 only;
 * the seeded key 4 (SM4) serves as ZMK and protection key.
 */
class SymmKeyJobsTest {

	/** the clear value of the seeded key 4 (stubs/resources/standin/keys.txt) */
	private static final byte[] ZMK = Hex.decode("DD4CA1367588B56039645F054FF1986B");

	private static byte[] clear(String underLmk) throws Exception {
		return StandIn.device().unwrap(underLmk, 0).clear;
	}

	/**
	 * Plain ECB with no padding, one block at a time, so the data length must be a whole number of
	 * blocks (16 bytes for SM4 and AES); the output has the same length as the input.
	 */
	private static byte[] ecb(BlockCipher c, byte[] key, byte[] data, boolean encrypt) {
		c.init(encrypt, new KeyParameter(key));
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i += c.getBlockSize())
			c.processBlock(data, i, out, i);
		return out;
	}

	/** the check value as BouncyCastle computes it: the key encrypting a zero block */
	private static String cv(BlockCipher c, byte[] key) {
		// A 16-byte zero block encrypts to 32 hex digits, and keeping 16 of them gives the first 8
		// bytes, which is the form the library returns.
		return Hex.toHexString(ecb(c, key, new byte[c.getBlockSize()], true)).toUpperCase().substring(0, 16);
	}

	@Test
	void generateUnderLmkZmkAndStored() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		// Flag 'R' is checked with SM4 and 'N' with AES below. Index 100 and label "gen" store the
		// key, which getKeyInfo then reads back.
		String[] sm4 = api.genWorkKey("00A", 'R', 100, "gen");
		assertEquals(cv(new SM4Engine(), clear(sm4[0])), sm4[1]);
		SymmKeyAttribute info = api.getKeyInfo(100, true);
		assertEquals(sm4[1], info.getKeyCV());
		assertEquals(0x00A, info.getKeyType());
		assertEquals("gen", info.getKeyLabel());

		String[] aes = api.genRandomKey("00A", 'N', '\0', 0, "");
		assertEquals(cv(AESEngine.newInstance(), clear(aes[0])), aes[1]);

		String[] withZmk = api.genWorkKeyEnc("000", 'R', 4, 0, "");
		// The exported form has one leading character before its hex, dropped by substring(1);
		// decrypting the rest under the ZMK must give the same clear key as the LMK form.
		assertArrayEquals(clear(withZmk[0]), ecb(new SM4Engine(), ZMK, Hex.decode(withZmk[1].substring(1)), false));
		assertEquals(3, api.genWorkKeyEncEx("000", 'R', 4, 0, "").size());

		// Index 0 holds the key under the ZMK, index 1 the key under the LMK, and index 2 a short
		// check value equal to the first 6 characters of the full one.
		String[] zpk = api.makeOneZPK(4, 'R', 'R', 1);
		assertArrayEquals(clear(zpk[1]), ecb(new SM4Engine(), ZMK, Hex.decode(zpk[0].substring(1)), false));
		assertEquals(cv(new SM4Engine(), clear(zpk[1])).substring(0, 6), zpk[2]);
	}

	@Test
	void composeFromComponentsAndSessionKey() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		// The two random keys act as components, and the composed key is expected to be the XOR of
		// their clear values, computed in the loop below.
		String[] comps = { api.genWorkKey("000", 'R', 0, "")[0], api.genWorkKey("000", 'R', 0, "")[0] };
		byte[] xor = clear(comps[0]);
		byte[] second = clear(comps[1]);
		for (int i = 0; i < xor.length; i++)
			xor[i] ^= second[i];
		String[] composed = api.cipherCompositionSynKey(2, 0, 'R', comps);
		assertArrayEquals(xor, clear(composed[0]));
		assertEquals(cv(new SM4Engine(), xor), composed[1]);
		// genSessionKey with the same components must return exactly the same LMK form and check
		// value, so composition has to be deterministic.
		assertArrayEquals(composed, api.genSessionKey('R', 0, comps));
	}

	@Test
	void deriveByFactorAndSplitIntoComponents() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		String factor = "0011223344556677";
		byte[] f = Hex.decode(factor);
		// The 16-byte derivation input is the 8-byte factor followed by its bitwise complement:
		// factor byte 0x00 gives in[0]=0x00 and in[8]=0xFF, and 0x77 gives in[7]=0x77 and
		// in[15]=0x88. Encrypted under the ZMK, this input is the derived key, whose check value
		// is expected.
		byte[] in = new byte[16];
		for (int i = 0; i < 8; i++) {
			in[i] = f[i];
			in[i + 8] = (byte) ~f[i];
		}
		String expected = cv(new SM4Engine(), ecb(new SM4Engine(), ZMK, in, true));

		assertEquals(expected, api.diverAndGenNewKey("000", 4, "000", 'R', 0, factor, null, 0, "")[1]);
		// The same derivation through disGenNewKey also stores the result at index 101, which
		// getKeyInfo confirms on the next line.
		assertEquals(expected, api.disGenNewKey("000", 4, "000", 'R', 0, "", 1, factor, 'K', 101, "kj")[1]);
		assertEquals(expected, api.getKeyInfo(101, true).getKeyCV());
		// Row 0 carries the derived key's check value, and rows 1 to 3 carry one component each;
		// recomposing the three must give that same check value again.
		String[][] parts = api.disperKeyOutputComponentCipher("000", 4, "000", 'R', 0, 1, factor, 3);
		assertEquals(expected, parts[0][0]);
		String[] composed = api.cipherCompositionSynKey(3, 0, 'R', new String[] { parts[1][0], parts[2][0], parts[3][0] });
		assertEquals(expected, composed[1]);
	}

	@Test
	void exportUnderZmkAndImportBack() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		String[] key = api.genWorkKey("00A", 'R', 0, "");
		String[] exported = api.exportWorkKey("00A", 4, key[0], 'R');
		assertArrayEquals(clear(key[0]), ecb(new SM4Engine(), ZMK, Hex.decode(exported[0].substring(1)), false));
		String[] imported = api.importWorkKey("00A", 4, exported[0], 'R', 102, "a6");
		// Import must return the very same LMK form and check value as generation did, so wrapping
		// under the LMK must give the same result for the same key.
		assertArrayEquals(key, imported);
		assertEquals(key[1], api.getKeyInfo(102, true).getKeyCV());

		// Each of the other ZMK export paths must produce exactly the form exportWorkKey produced,
		// and each import path must lead back to the original pair.
		assertEquals(exported[0], api.protectionExportKey(key[0], 4, ""));
		assertEquals(exported[0], api.zpkSynLMKToZMK(4, key[0], 'R', 'R', 0)[0]);
		assertArrayEquals(key, api.zpkSynZMKToLMK(4, exported[0], 'R', 'R', 0));
		assertEquals(exported[0], api.zekSynLMKToZMK(0, 4, key[0], 'R', 'R', 0)[0]);
		assertArrayEquals(key, api.zekSynZMKToLMK(0, 4, exported[0], 'R', 'R', 0));
		// With a final argument of 1, the check value comes back cut to 6 characters.
		assertEquals(key[1].substring(0, 6), api.takSynZMKToLMK(4, exported[0], 'R', 'R', 1)[1]);
	}

	@Test
	void exportUnderProtectionKeyAndImportBack() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		String[] key = api.genWorkKey("00A", 'R', 0, "");
		String factor = "000102030405060708090A0B0C0D0E0F";
		String[] exported = api.encExportKeyByProKey(0, "000", 4, factor, 0, "", "00A", key[0], "", "", ' ', 0, "");
		assertEquals(key[1], exported[1]);
		// The exported key is 32 characters long, that is, 16 bytes written in hex.
		assertEquals(32, exported[0].length());
		String[] imported = api.encImportKeyByProKey(0, 0, 4, factor, 0, "", "00A", 'R', exported[0], ' ', 0, "", "", ' ', 0,
				"", exported[1]);
		assertArrayEquals(key, imported);
	}

	@Test
	void exportUnderTransferKeyWithMacAndImportBack() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		String[] key = api.genWorkKey("011", 'R', 0, "");
		String iv = "00000000000000000000000000000000";
		String[] exported = api.exportKeyByTranserKey(1, 1, 8, 0, 4, "0011223344556677", "011", key[0], "", 0x999, "", "", "1122",
				"AABB", "CCDD", iv);
		assertEquals(key[1], exported[2]);
		String[] imported = api.importKeyByTranserKey(1, 1, 1, 8, "000", 4, "0011223344556677", "011", 'R', 'K', 103, "ki", "999", "", "",
				"1122", "AABB", "CCDD", iv, exported[0], exported[1]);
		assertArrayEquals(key, imported);
		TAException e = assertThrows(TAException.class, () -> api.importKeyByTranserKey(1, 1, 1, 8, "000", 4, "0011223344556677", "011", 'R',
				' ', 0, "", "999", "", "", "1122", "AABB", "CCDE", iv, exported[0], exported[1]));
		assertEquals(1, e.getErrorCode());
	}

	@Test
	void storeReadAndDelete() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		String[] key = api.genWorkKey("001", 'X', 0, "");
		// importSymKey stores the given LMK form at 104 and returns the check value it recomputed,
		// which must equal the one from generation.
		assertEquals(key[1], api.importSymKey("001", key[0], key[1], 104, "ka")[0]);
		SymmKeyAttribute info = api.getKeyInfo(104, true);
		assertEquals(0x001, info.getKeyType());
		assertEquals('X', info.getKeyAlgFlag());
		assertEquals(key[1], info.getKeyCV());
		assertEquals("ka", info.getKeyLabel());
		// The update time must be 14 digits.
		assertTrue(info.getUpdateTime().matches("\\d{14}"), info.getUpdateTime());
		api.deleteKey(0, 104);
		TAException e = assertThrows(TAException.class, () -> api.getKeyInfo(104, true));
		// Once the key is deleted, reading the index is refused with code 45.
		assertEquals(45, e.getErrorCode());
	}

	@Test
	void indexOutsideTheTableIsRefusedByTheLibrary() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		String[] key = api.genWorkKey("00A", 'R', 0, "");
		// These messages come from the library's own index check; index 0 appears padded as 0000.
		TAException high = assertThrows(TAException.class, () -> api.importSymKey("00A", key[0], key[1], 2049, ""));
		assertTrue(high.getMessage().contains("keyIndex <2049> Invalid"), high.getMessage());
		TAException low = assertThrows(TAException.class, () -> api.getKeyInfo(3, 0));
		assertTrue(low.getMessage().contains("keyIndex <0000> Invalid"), low.getMessage());
	}

	@Test
	void keyAlgorithmTheStandInDoesNotKnowArrivesAsTAException() throws Exception {
		TAException e = assertThrows(TAException.class, () -> StandIn.api().genWorkKey("00A", 'Q', 0, ""));
		assertEquals(26, e.getErrorCode());
	}
}
