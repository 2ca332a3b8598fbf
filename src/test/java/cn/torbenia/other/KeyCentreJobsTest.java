package cn.torbenia.other;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.jupiter.api.Test;

import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.standin.StandIn;

/**
 * Key-centre joint key generation and joint signature, through hsmGeneralFinance. The scheme is
 * the maker's own; the stand-in's answers are plain points on the SM2 curve.
 */
class KeyCentreJobsTest {

	private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");

	/**
	 * Uncompressed encoding is 04 followed by X and Y, 65 bytes; dropping the prefix leaves the 64
	 * bytes the API exchanges.
	 */
	private static byte[] xy(ECPoint p) {
		byte[] b = p.normalize().getEncoded(false);
		return Arrays.copyOfRange(b, 1, 65);
	}

	@Test
	void jointKeyAndJointSignature() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		// A known scalar as PA1's private key lets the test check PA2 without knowing the key
		// centre's k.
		BigInteger a = BigInteger.valueOf(12345);
		ArrayList<byte[]> key = api.centralGenerationKey(xy(SM2.getG().multiply(a)));
		assertEquals(3, key.size());
		// PA2 = k*PA1 and PA3 = k*G, so PA2 = a*PA3
		assertArrayEquals(key.get(1), xy(SM2.getCurve().decodePoint(concat04(key.get(2))).multiply(a)));

		// Zero-filled inputs are enough: only the result sizes are checked.
		ArrayList<byte[]> sig = api.centralCombineSign(new byte[32], key.get(1), new byte[32], new byte[32]);
		assertEquals(16, sig.get(0).length);
		assertEquals(64, sig.get(1).length);
		assertEquals(64, sig.get(2).length);
	}

	/**
	 * Puts back the 04 prefix so decodePoint reads the 64 bytes as an uncompressed point.
	 */
	private static byte[] concat04(byte[] xy) {
		byte[] b = new byte[65];
		b[0] = 4;
		System.arraycopy(xy, 0, b, 1, 64);
		return b;
	}
}
