/*
 * Checks the Bytes buffer: writes append at the end, while reads move a separate cursor that
 * setOffset and skipBytes reposition. Short or malformed reads give null or a negative value
 * instead of throwing.
 */
package cn.torbenia.kits;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import cn.torbenia.kits.structures.Bytes;

class BytesTest {

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	@Test
	void writesAppendAndReadCursorIsIndependent() throws Exception {
		Bytes b = new Bytes(ascii("NC00"));
		// "%04d" with 16 writes "0016".
		b.writeString("%04d", 16);
		b.writeString("5%");			// no args: written literally
		b.writeBytes(null);				// no-op
		b.appendBuffer(new byte[] { 1 }, null, new byte[] { 2 });
		// The int is written big-endian as 01 02 03 04.
		b.write32Bit(0x01020304);

		byte[] expected = new byte[16];
		System.arraycopy(ascii("NC0000165%"), 0, expected, 0, 10);
		System.arraycopy(new byte[] { 1, 2, 1, 2, 3, 4 }, 0, expected, 10, 6);
		assertArrayEquals(expected, b.getBytes());

		b.setOffset(4);
		assertEquals(16, b.ReadInteger(4));
		b.skipBytes(-4);
		// Read again as hex, "0016" gives 0x16 = 22.
		assertEquals(0x16, b.ReadInteger(4, 16));
		assertEquals("5%", b.ReadString(2));
		assertEquals(1, b.ReadByte());
		assertEquals(2, b.ReadByte());
		assertEquals(0x01020304, b.Read32Bits());
		assertEquals(0, b.remainLength());
		assertEquals(16, b.getBytes().length);

		b.reset();
		assertNull(b.getBytes());
	}

	@Test
	void shortReadsReturnRemainderThenNull() {
		Bytes b = new Bytes(new byte[] { 1, 2, 3, 4, 5 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, b.ReadByteArray(3));
		assertNull(b.ReadString(3));	// string reads are all-or-nothing
		assertEquals(2, b.remainLength());
		assertArrayEquals(new byte[] { 4, 5 }, b.ReadByteArray(3));
		assertNull(b.ReadByteArray(3));
		assertNull(b.ReadByteArray());
		assertNull(b.ReadString());
		assertArrayEquals(new byte[0], b.ReadByteArray(0));
	}

	@Test
	void readIntegerIsNegativeOnBadDigits() {
		Bytes b = new Bytes(ascii("12x4+1FF"));
		// A non-digit anywhere in the 4 characters gives a negative result.
		assertTrue(b.ReadInteger(4) < 0);
		// "+1" is refused as well, so a leading sign is not read as part of the number.
		assertTrue(b.ReadInteger(2) < 0);
		// "FF" in base 16 is 255.
		assertEquals(255, b.ReadInteger(2, 16));
		assertTrue(b.ReadInteger(1) < 0);	// nothing left
	}

	@Test
	void calcDerBuffLengthPeeksWithoutConsuming() {
		byte[] der = new byte[4 + 256];
		der[0] = 0x30;
		der[1] = (byte) 0x82;
		der[2] = 0x01;
		Bytes b = new Bytes(ascii("0000"));
		b.writeBytes(der);
		b.writeString("0003");
		b.writeBytes(new byte[] { 0x04, 0x01, 0x7f });
		b.setOffset(4);

		// 0x82 means two length bytes follow, and 0x01 0x00 is 256; with the 4 header bytes the
		// element is 260 bytes.
		assertEquals(260, b.calcDerBuffLength());
		// The call only peeks, so 260 + 4 for "0003" + 3 = 267 bytes are still unread.
		assertEquals(264 + 3, b.remainLength());
		assertArrayEquals(der, b.ReadByteArray(b.calcDerBuffLength()));
		assertEquals(3, b.ReadInteger(4));
		// In short form, length 0x01 plus 2 header bytes gives 3.
		assertEquals(3, b.calcDerBuffLength());	// short form

		Bytes indefinite = new Bytes(new byte[] { 0x30, (byte) 0x80, 0, 0 });
		// An indefinite length, 0x80, gives -1.
		assertEquals(-1, indefinite.calcDerBuffLength());
	}
}
