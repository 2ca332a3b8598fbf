/*
 * Checks padding and unpadding over 16-byte blocks for the marker, zero, length-byte and PKCS5
 * schemes. The encoders Padding class throws TAException on malformed padding, while the kits
 * Padding used for PKCS5 returns null, so the two are checked differently.
 */
package cn.torbenia.kits;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import cn.torbenia.exceptions.TAException;

class PaddingTest {

	/**
	 * Seventeen ASCII bytes, one more than a block, so every padding of it must reach 32; DATA16
	 * is exactly one block.
	 */
	private static final byte[] DATA17 = "11111111111111111".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] DATA16 = Arrays.copyOf(DATA17, 16);

	@Test
	void markerPaddingsRoundTrip() throws TAException {
		// PBOC and ISO9797-1 method 2: 80 00..00, a full block when already aligned
		byte[] p = cn.torbenia.kits.encoders.Padding.PBOCEncPadding(DATA16, 16);
		assertEquals(32, p.length);
		assertEquals((byte) 0x80, p[16]);
		assertArrayEquals(DATA16, cn.torbenia.kits.encoders.Padding.PBOCEncUnPadding(p, 16));

		p = cn.torbenia.kits.encoders.Padding.ISO9797PaddingMethod2(DATA17, 16);
		assertEquals(32, p.length);
		assertArrayEquals(DATA17, cn.torbenia.kits.encoders.Padding.ISO9797UnPaddingMethod2(p, 16));
		// An all-zero block has no 0x80 marker to strip back to, so it is refused.
		assertThrows(TAException.class, () -> cn.torbenia.kits.encoders.Padding.ISO9797UnPaddingMethod2(new byte[16], 16));

		// ANSI X9.23: last byte is the pad length
		p = cn.torbenia.kits.encoders.Padding.ANSIX923Padding(DATA17, 16);
		assertEquals(32, p.length);
		// 17 bytes need 15 more to reach 32, so the last byte holds 15.
		assertEquals(15, p[31]);
		assertArrayEquals(DATA17, cn.torbenia.kits.encoders.Padding.ANSIX923UnPadding(p, 16));
		// 17 exceeds the 16-byte block, so unpadding must refuse it; bad exists because the lambda
		// needs an effectively final variable and p is reassigned.
		p[31] = 17;
		byte[] bad = p;
		assertThrows(TAException.class, () -> cn.torbenia.kits.encoders.Padding.ANSIX923UnPadding(bad, 16));
	}

	@Test
	void zeroPaddingRoundTrip() {
		byte[] p = cn.torbenia.kits.encoders.Padding.ISO9797PaddingMethod1(DATA17, 16);
		assertEquals(32, p.length);
		// Stripping trailing zeros restores DATA17 only because its own last byte is not zero.
		assertArrayEquals(DATA17, cn.torbenia.kits.encoders.Padding.ISO9797UnPaddingMethod1(p, 16));
		// already aligned: nothing is added
		assertArrayEquals(DATA16, cn.torbenia.kits.encoders.Padding.ISO9797PaddingMethod1(DATA16, 16));
	}

	@Test
	void pkcs5RoundTripAndNullOnBadPadding() {
		byte[] p = Padding.PKCS5Padding(DATA16, 16);
		assertEquals(32, p.length);
		// Aligned input gains a whole block of sixteen bytes, each 16.
		assertEquals(16, p[31]);
		assertArrayEquals(DATA16, Padding.PKCS5UnPadding(p, 16));

		p = Padding.PKCS5Padding(DATA17, 16);
		assertArrayEquals(DATA17, Padding.PKCS5UnPadding(p, 16));
		// DATA17 got 15 pad bytes of value 15; setting byte 30 to 1 makes it differ from byte 31.
		p[30] = 1;						// pad bytes differ
		assertNull(Padding.PKCS5UnPadding(p, 16));
		// A last byte of 0 is no valid pad length.
		assertNull(Padding.PKCS5UnPadding(new byte[16], 16));	// pad length 0
		assertNull(Padding.PKCS5UnPadding(DATA17, 16));		// not block aligned
	}
}
