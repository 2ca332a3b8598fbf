/*
 * Checks the hex and XOR helpers of Forms, including the null results for a bad range or malformed
 * hex and the exception for XOR inputs of unequal length.
 */
package cn.torbenia.kits;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import cn.torbenia.exceptions.TAException;

class FormsTest {

	@Test
	void hexConversions() {
		byte[] b = { 0x0a, (byte) 0xbc, 0x00, (byte) 0xff };
		assertEquals("0ABC00FF", Forms.byteToHexString(b));
		assertArrayEquals(b, Forms.hexStringToByte("0abc00FF"));
		assertArrayEquals(b, Forms.hexStringToByteArray(Forms.byteToHexString(b)));
		// One number converts that many leading bytes; two give a start offset and a count, so
		// offset 1 and count 2 give 0xBC 0x00. A count of 5 on 4 bytes gives null.
		assertEquals("0ABC", Forms.byteToHexString(b, 2));
		assertEquals("BC00", Forms.byteToHexString(b, 1, 2));
		assertNull(Forms.byteToHexString(b, 5));

		assertArrayEquals(new byte[0], Forms.hexStringToByte(""));
		// An odd length and a non-hex digit both give null, not an exception.
		assertNull(Forms.hexStringToByte("ABC"));
		assertNull(Forms.hexStringToByte("0G"));
	}

	@Test
	void xorRejectsLengthMismatch() throws TAException {
		// 0x0F ^ 0xF0 = 0xFF and 0x55 ^ 0x55 = 0x00.
		assertArrayEquals(new byte[] { (byte) 0xff, 0x00 }, Forms.XOR(new byte[] { 0x0f, 0x55 }, new byte[] { (byte) 0xf0, 0x55 }));
		assertThrows(TAException.class, () -> Forms.XOR(new byte[2], new byte[3]));
	}
}
