/*
 * Checks the AES and SM4 helpers of Crypto: single-block ECB results against published vectors,
 * CBC round trips over two equal blocks, and refusal of unaligned data or a key of the wrong size.
 */
package cn.torbenia.kits;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import cn.torbenia.crypto.Crypto;
import cn.torbenia.exceptions.TAException;

class CryptoTest {

	/**
	 * Shortcut to Forms.hexStringToByte, which accepts either letter case and gives null for
	 * odd-length or non-hex text.
	 */
	private static byte[] hex(String s) {
		return Forms.hexStringToByte(s);
	}

	@Test
	void ecbKnownAnswers() throws TAException {
		// FIPS-197 appendix C.1
		byte[] aesKey = hex("00CF3BA3E3CC6CC2887CA4115725F521");
		byte[] aesPlain = hex("00112233445566778899AABBCCDDEEFF");
		byte[] aesCipher = hex("69C4E0D86A7B0430D8CDB78070B4C55A");
		assertArrayEquals(aesCipher, Crypto.encryptWithAES(aesPlain, aesKey));
		assertArrayEquals(aesPlain, Crypto.decryptWithAES(aesCipher, aesKey));

		// GB/T 32907-2016 example 1
		byte[] sm4Key = hex("0123456789ABCDEFFEDCBA9876543210");
		byte[] sm4Cipher = hex("681EDF34D206965E86B3E94F536E4246");
		// The standard's example encrypts its own key, so sm4Key is both plaintext and key here,
		// and it is also the expected result of decryption.
		assertArrayEquals(sm4Cipher, Crypto.encryptWithSM4(sm4Key, sm4Key));
		assertArrayEquals(sm4Key, Crypto.decryptWithSM4(sm4Cipher, sm4Key));
	}

	@Test
	void cbcRoundTripChainsBlocks() throws TAException {
		// A 24-byte key, so AES runs with a 192-bit key; the SM4 part below takes only the first
		// 16 bytes, the size SM4 keys have.
		byte[] key = hex("00CF3BA3E3CC6CC2887CA4115725F5211011121314151617");
		byte[] iv = hex("0F0E0D0C0B0A09080706050403020100");
		byte[] plain = new byte[32];	// two identical blocks

		byte[] aes = Crypto.encryptWithAES(plain, key, iv);
		// Both plaintext blocks are zero, so two equal cipher blocks would show no chaining; CBC
		// mixes the first cipher block into the second.
		assertFalse(Arrays.equals(Arrays.copyOf(aes, 16), Arrays.copyOfRange(aes, 16, 32)));
		assertArrayEquals(plain, Crypto.decryptWithAES(aes, key, iv));

		byte[] sm4Key = Arrays.copyOf(key, 16);
		byte[] sm4 = Crypto.encryptWithSM4(plain, sm4Key, iv);
		// No padding is added: 32 aligned bytes give exactly 32 cipher bytes.
		assertEquals(32, sm4.length);
		assertArrayEquals(plain, Crypto.decryptWithSM4(sm4, sm4Key, iv));
	}

	@Test
	void rejectsUnalignedDataAndBadKey() {
		// 15 bytes is not a multiple of the 16-byte block; the next line's 24-byte key is refused
		// for SM4.
		assertThrows(TAException.class, () -> Crypto.encryptWithAES(new byte[15], new byte[16]));
		assertThrows(TAException.class, () -> Crypto.encryptWithSM4(new byte[16], new byte[24]));
	}
}
