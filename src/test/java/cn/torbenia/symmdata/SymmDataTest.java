/*
 * Each test takes hsmGeneralFinance from StandIn.api() and checks a symmetric job in two ways: the
 * round trip and, where a software reference exists, exact equality with the JCE or BouncyCastle
 * result under the clear keys above. Many inputs are longer than maxBlockSize, or are split by
 * hand, so equality shows that CBC, CTR, OFB, GCM, MAC and hash state carry across parts. Keys are
 * given as an index or, in some tests, as a key wrapped under the LMK.
 */
package cn.torbenia.symmdata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.hsmApi.hsmGeneralFinance.Utils.FileUtils;
import cn.torbenia.standin.StandIn;

/**
 * Symmetric data jobs of hsmGeneralFinance against the device stand-in; the results are checked
 * against the JDK or BouncyCastle with the clear keys of the seeded key table.
 */
class SymmDataTest {

	/** clear keys of the seeded indexes 1 (SM4), 9 (3DES TAK), 10 (AES-128), 12 (AES-256) */
	private static final byte[] SM4_1 = Hex.decode("4B7CE663B76F91DBD6B2107B38FA7197");
	private static final byte[] TAK_9 = Hex.decode("31CE02E39798DFEC1AF4DCBF6E7302D5");
	private static final byte[] AES_10 = Hex.decode("EA01B3D0AE25F4E6CE63A7E11866C7CF");
	private static final byte[] AES_12 = Hex.decode("C57AADAC418F31ED492972808372718FC396E8402298581ACF4899116AE2E1B3");
	private static final String IV16 = "00112233445566778899AABBCCDDEEFF";

	/**
	 * Each byte is i * 7 + 1 cut to 8 bits, e.g. i = 40 gives 281, which is stored as 0x19.
	 */
	private static byte[] data(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (i * 7 + 1);
		return b;
	}

	@Test
	void encryptDecryptLongerThanMaxBlockSizeIsOneCbcStream() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		// The input is two full maxBlockSize parts plus 100 bytes; equality with a single JCE
		// AES/CBC/PKCS5Padding call under key 10 shows the parts chain as one CBC stream and that
		// padding code 4 pads only at the end.
		byte[] plain = data(hsmGeneralFinance.maxBlockSize * 2 + 100);
		byte[] enc = api.generalDataEnc(1, "ZEK", 10, null, 0, null, 4, plain, IV16);
		Cipher jce = Cipher.getInstance("AES/CBC/PKCS5Padding");
		jce.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_10, "AES"), new IvParameterSpec(Hex.decode(IV16)));
		assertArrayEquals(jce.doFinal(plain), enc);
		assertArrayEquals(plain, api.generalDataDec(1, "ZEK", 10, null, 0, null, 4, enc, IV16));
	}

	@Test
	void everyPaddingModeRoundTrips() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		// a key under LMK instead of an index
		String key = StandIn.device().wrap('R', SM4_1);
		byte[] odd = "1234567".getBytes(StandardCharsets.US_ASCII);
		// Seven bytes padded under each of these codes must fill one 16-byte block and come back
		// as seven bytes; code 5 is tried only on 32 bytes, a whole number of blocks.
		for (int pad : new int[] { 0, 1, 2, 3, 4, 16 }) {
			byte[] enc = api.generalDataEnc(0, "00A", key, null, 0, null, pad, odd, null);
			assertEquals(16, enc.length, "padding " + pad);
			assertArrayEquals(odd, api.generalDataDec(0, "00A", key, null, 0, null, pad, enc, null), "padding " + pad);
		}
		byte[] whole = data(32);
		byte[] enc = api.generalDataEnc(0, "00A", key, null, 0, null, 5, whole, null);
		assertArrayEquals(whole, api.generalDataDec(0, "00A", key, null, 0, null, 5, enc, null));
	}

	@Test
	void streamModesAndHexCallsRoundTrip() throws TAException {
		hsmGeneralFinance api = StandIn.api();
		byte[] plain = data(hsmGeneralFinance.maxBlockSize + 33);
		// Modes 2 to 4 must keep the length the same, maxBlockSize + 33 bytes in and out, so no
		// padding is added.
		for (int mode = 2; mode <= 4; mode++) {
			byte[] enc = api.generalDataEnc(mode, "00A", 1, null, 0, null, 5, plain, IV16);
			assertEquals(plain.length, enc.length);
			assertArrayEquals(plain, api.generalDataDec(mode, "00A", 1, null, 0, null, 5, enc, IV16), "mode " + mode);
		}
		// mode 4 is standard CTR: the counter carries out of the IV's last byte from one part to the next
		SICBlockCipher ctr = new SICBlockCipher(new SM4Engine());
		ctr.init(true, new ParametersWithIV(new KeyParameter(SM4_1), Hex.decode(IV16)));
		byte[] expected = new byte[plain.length];
		ctr.processBytes(plain, 0, plain.length, expected, 0);
		assertArrayEquals(expected, api.generalDataEnc(4, "00A", 1, null, 0, null, 5, plain, IV16));
		String hex = api.dataEnc(1, "00A", 2, null, 0, null, 4, "31323334", IV16);
		assertEquals("31323334", api.dataDec(1, "00A", 2, null, 0, null, 4, hex, IV16));
	}

	@Test
	void blocksAndThreadsSplitAndJoin(@TempDir Path dir) throws Exception {
		hsmGeneralFinance api = StandIn.api();
		ArrayList<byte[]> in = new ArrayList<>();
		in.add(data(hsmGeneralFinance.maxBlockSize + 10));
		in.add("1234567890".getBytes(StandardCharsets.US_ASCII));
		ArrayList<byte[]> dec = api.blocksDecrypt("00A", 1, "", 0, "", api.blocksEncrypt("00A", 1, "", 0, "", in, 1), 1);
		assertArrayEquals(in.get(0), dec.get(0));
		assertArrayEquals(in.get(1), dec.get(1));

		Path src = dir.resolve("in"), enc = dir.resolve("enc"), out = dir.resolve("out");
		Files.write(src, data(50000));
		String key = StandIn.device().wrap('R', SM4_1);
		byte[] iv = "0000000000000000".getBytes(StandardCharsets.US_ASCII);
		// 50000 bytes go through three threads with 8192-byte buffers under SM4/CBC/PKCS5Padding,
		// using a key wrapped under the LMK; decrypting with the same arguments must rebuild the
		// file exactly.
		api.bufferEncThread("00A", key, "SM4/CBC/PKCS5Padding", iv, src.toString(), enc.toString(), 3, 8192);
		api.bufferDecThread("00A", key, "SM4/CBC/PKCS5Padding", iv, enc.toString(), out.toString(), 3, 8192);
		assertArrayEquals(Files.readAllBytes(src), Files.readAllBytes(out));
	}

	@Test
	void writeToAFileThatCannotBeWrittenFails(@TempDir Path dir) throws Exception {
		Path file = Files.write(dir.resolve("out"), new byte[0]);
		// FileChannel.lock on a channel opened only for reading throws
		// NonWritableChannelException, which writeFileIO's retry loop does not catch, so its outer
		// catch throws TAException; the try-with-resources closes the channel, which writeFileIO
		// leaves open on failure.
		try (FileChannel readOnly = FileChannel.open(file, StandardOpenOption.READ)) {
			assertThrows(TAException.class, () -> FileUtils.writeFileIO(data(10), readOnly));
		}
	}

	@Test
	void ofbInPartsIsStandardOfbAndUndoesItself() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		byte[] plain = data(4190);
		OFBBlockCipher ofb = new OFBBlockCipher(new SM4Engine(), 128);
		ofb.init(true, new ParametersWithIV(new KeyParameter(SM4_1), Hex.decode(IV16)));
		byte[] expected = new byte[plain.length];
		ofb.processBytes(plain, 0, plain.length, expected, 0);
		hsmGeneralFinance.OFBContext enc = api.new OFBContext(1, Hex.decode(IV16));
		// The context carries the keystream position between calls: 5 bytes and then 4185 bytes,
		// split in the middle of a block, must join to the BouncyCastle OFB output over all 4190
		// bytes.
		byte[] first = api.OFBOperation(enc, java.util.Arrays.copyOf(plain, 5));
		byte[] rest = api.OFBOperation(enc, java.util.Arrays.copyOfRange(plain, 5, plain.length));
		assertArrayEquals(expected, org.bouncycastle.util.Arrays.concatenate(first, rest));
		// OFB applies the same keystream in both directions, so a fresh context on the same IV
		// turns the cipher back into the plain text.
		assertArrayEquals(plain, api.OFBOperation(api.new OFBContext(1, Hex.decode(IV16)), expected));
	}

	@Test
	void gcmIsRealAndAWrongTagIsRefused() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		byte[] plain = "1234567890".getBytes(StandardCharsets.US_ASCII);
		byte[] aad = Hex.decode("1122334455667788");
		ArrayList<byte[]> enc = api.AES_GCM_Enc(0, "00A", 12, "", 0, "", plain, 1, 0, 12, "000102030405060708090A0B", aad, 16);
		Cipher jce = Cipher.getInstance("AES/GCM/NoPadding");
		jce.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_12, "AES"), new GCMParameterSpec(128, Hex.decode("000102030405060708090A0B")));
		jce.updateAAD(aad);
		byte[] expected = jce.doFinal(plain);
		// The tag comes back as ASCII hex text, and JCE appends the 16-byte tag to the cipher, so
		// the hex of the cipher plus this text must equal the hex of the JCE output.
		String tag = new String(enc.get(1), StandardCharsets.US_ASCII);
		assertEquals(Hex.toHexString(expected).toUpperCase(), Hex.toHexString(enc.get(0)).toUpperCase() + tag);
		assertArrayEquals(plain, api.AES_GCM_Dnc(0, "00A", 12, "", 0, "", enc.get(0), 1, "000102030405060708090A0B", aad, enc.get(1)));
		byte[] bad = enc.get(1).clone();
		// Flipping the first hex character between '0' and '1' keeps the tag readable as hex but
		// makes it wrong, and AES_GCM_Dnc must refuse it.
		bad[0] = (byte) (bad[0] == '0' ? '1' : '0');
		assertThrows(TAException.class,
				() -> api.AES_GCM_Dnc(0, "00A", 12, "", 0, "", enc.get(0), 1, "000102030405060708090A0B", aad, bad));
	}

	@Test
	void gcmInPartsMatchesOneShot() throws TAException {
		hsmGeneralFinance api = StandIn.api();
		byte[] plain = data(100);
		byte[] aad = "aad".getBytes(StandardCharsets.US_ASCII);
		// The second argument is 1 to encrypt and 0 to decrypt; each GCM_Update returns its output
		// and the context for the next call, so a.get(1) feeds the second update and b.get(1)
		// feeds GCM_Final.
		byte[] ctx = api.GCM_Init(0, 1, "00A", 12, null, 0, null, IV16, aad);
		List<byte[]> a = api.GCM_Update(0, 1, "00A", 12, null, 0, null, 1, java.util.Arrays.copyOf(plain, 64), ctx);
		List<byte[]> b = api.GCM_Update(0, 1, "00A", 12, null, 0, null, 3, java.util.Arrays.copyOfRange(plain, 64, 100), a.get(1));
		byte[] tag = (byte[]) api.GCM_Final(0, 1, "00A", 12, null, 0, null, b.get(1), 16, null);
		ArrayList<byte[]> one = api.AES_GCM_Enc(0, "00A", 12, "", 0, "", plain, 1, 0, 16, IV16, aad, 16);
		byte[] cipher = new byte[100];
		// The two outputs, 64 + 36 = 100 bytes, joined must equal the one-shot cipher under the
		// same 16-byte IV and AAD; GCM_Final gives its tag as bytes, while the one-shot call gives
		// it as uppercase hex.
		System.arraycopy(a.get(0), 0, cipher, 0, 64);
		System.arraycopy(b.get(0), 0, cipher, 64, 36);
		assertArrayEquals(one.get(0), cipher);
		assertEquals(new String(one.get(1), StandardCharsets.US_ASCII), Hex.toHexString(tag).toUpperCase());

		byte[] dctx = api.GCM_Init(0, 0, "00A", 12, null, 0, null, IV16, aad);
		List<byte[]> d = api.GCM_Update(0, 0, "00A", 12, null, 0, null, 3, cipher, dctx);
		assertArrayEquals(plain, d.get(0));
		assertEquals(Boolean.TRUE, api.GCM_Final(0, 0, "00A", 12, null, 0, null, d.get(1), 16, tag));
	}

	@Test
	void fpeKeepsLengthAndDigits() throws TAException {
		hsmGeneralFinance api = StandIn.api();
		byte[] pan = "6222021234567890123".getBytes(StandardCharsets.US_ASCII);
		for (int flag : new int[] { 10, 11 }) {
			// Flag 10 takes a text tweak and flag 11 takes seven zero bytes; in each case the 19
			// digits must stay 19 digits, differ from the input and decrypt back.
			byte[] tweak = flag == 10 ? "tweak".getBytes(StandardCharsets.US_ASCII) : new byte[7];
			byte[] enc = api.encryptWithFPE(flag, "00A", 1, null, 0, null, pan, tweak, 4, 10);
			String s = new String(enc, StandardCharsets.US_ASCII);
			assertTrue(s.matches("[0-9]{19}"), s);
			assertFalse(java.util.Arrays.equals(pan, enc));
			assertArrayEquals(pan, api.decryptWithFPE(flag, "00A", 1, null, 0, null, enc, tweak, 4, 10));
		}
	}

	@Test
	void translateCipherToAnotherKey() throws TAException {
		hsmGeneralFinance api = StandIn.api();
		byte[] plain = data(40);
		byte[] enc = api.generalDataEnc(1, "00A", 1, "", 0, "", 4, plain, IV16);
		// The source side is mode 1 with padding code 4 and the IV, and the target side is mode 0
		// under key 2 with padding code 1, so the moved cipher decrypts with those target settings
		// and no IV.
		byte[] moved = api.symmTransformCipher(1, "00A", 1, "", 0, "", 4, IV16, 0, "00A", 2, "", 0, "", 1, "", enc);
		assertArrayEquals(plain, api.generalDataDec(0, "00A", 2, "", 0, "", 1, moved, null));
	}

	@Test
	void macComputedVerifiedAndAFailedCheckIsTheVerifyError() throws TAException {
		hsmGeneralFinance api = StandIn.api();
		String data = "000102030405060708090A0B0C0D0E0F";
		ISO9797Alg3Mac x919 = new ISO9797Alg3Mac(new DESEngine());
		x919.init(new KeyParameter(TAK_9));
		x919.update(Hex.decode(data), 0, 16);
		byte[] expected = new byte[8];
		x919.doFinal(expected, 0);
		// ISO9797Alg3Mac over DES with the 16-byte TAK is the reference; the library call with key
		// 9 and the same IV text must give the same 8 bytes as uppercase hex.
		assertEquals(Hex.toHexString(expected).toUpperCase(), api.generalCalMAC(3, 8, "TAK", 9, "", 0, "", 5, data, "0000000000000000"));

		String mac = api.calMAC(3, 8, "TAK", 9, "", 0, "", 5, data, "0000000000000000");
		assertTrue(api.verifyMAC(3, 8, "TAK", 9, "", 0, "", 5, data, "0000000000000000", mac));
		// D1 answers status 01 (verify error) and the library throws
		assertThrows(TAException.class,
				() -> api.verifyMAC(3, 8, "TAK", 8, "", 0, "", 5, data, "0000000000000000", mac));
		// Unlike verifyMAC, generalVerifyMAC answers a MAC over other data with false rather than
		// an exception.
		assertFalse(api.generalVerifyMAC(3, 8, "TAK", 9, "", 0, "", 5, "0F0E", "0000000000000000", mac));

		String amc = api.takCountDataMAC(9, data);
		// checkDataMAC answers with the String "true" on a match and throws when the data changes,
		// here by putting FF in front of it.
		assertEquals("true", api.checkDataMAC(9, amc, data));
		assertThrows(TAException.class, () -> api.checkDataMAC(9, amc, "FF" + data));
	}

	@Test
	void macInPartsEqualsTheMacInOnePart() throws TAException {
		hsmGeneralFinance api = StandIn.api();
		byte[] msg = data(24);
		String whole = api.calculateMAC(0, 1, 1, 0, 9, "", msg);
		// The first 16 bytes with code 1 give a chaining value, and the last 8 bytes with code 3
		// and that value must give the same MAC as code 0 over all 24 bytes.
		String chain = api.calculateMAC(1, 1, 1, 0, 9, "", java.util.Arrays.copyOf(msg, 16));
		assertEquals(whole, api.calculateMAC(3, 1, 1, 0, 9, chain, java.util.Arrays.copyOfRange(msg, 16, 24)));
	}

	@Test
	void onlineMacOfHexTextEqualsTheOnlineMacOfTheSameBytes() throws TAException {
		hsmGeneralFinance api = StandIn.api();
		// Lengths 8 and 17, one a multiple of 8 and one not, must each give the same MAC from hex
		// text as from the bytes.
		for (int n : new int[] { 8, 17 }) {
			byte[] msg = data(n);
			assertEquals(api.generalOnlineMACEx(9, Hex.toHexString(msg)), api.generalOnlineMACEx(9, msg));
		}
	}

	@Test
	void cmacInOneOrThreePartsIsTheStandardCmac() throws TAException {
		hsmGeneralFinance api = StandIn.api();
		byte[] msg = data(40);
		CMac cmac = new CMac(AESEngine.newInstance());
		cmac.init(new KeyParameter(AES_10));
		cmac.update(msg, 0, msg.length);
		byte[] expected = new byte[16];
		cmac.doFinal(expected, 0);
		assertArrayEquals(expected, api.calculateCMAC(0, "00A", 10, msg, null));
		// The parts are 16, 16 and 8 bytes: the first call passes null, each later call passes the
		// previous result, and the last result must equal the standard AES-CMAC under key 10.
		byte[] first = api.calculateCMAC(1, "00A", 10, java.util.Arrays.copyOf(msg, 16), null);
		byte[] middle = api.calculateCMAC(2, "00A", 10, java.util.Arrays.copyOfRange(msg, 16, 32), first);
		assertArrayEquals(expected, api.calculateCMAC(3, "00A", 10, java.util.Arrays.copyOfRange(msg, 32, 40), middle));
	}

	@Test
	void hmacIsTheStandardHmac() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		byte[] key = "1111111111111111".getBytes(StandardCharsets.US_ASCII);
		byte[] msg = "message".getBytes(StandardCharsets.US_ASCII);
		Mac jce = Mac.getInstance("HmacSHA256");
		jce.init(new SecretKeySpec(key, "HmacSHA256"));
		// Code 6 gives SHA-256 here, as it does in generateHASH below, and the key is passed as
		// raw bytes rather than as an index.
		assertArrayEquals(jce.doFinal(msg), api.calcHMAC(6, key, msg));
	}

	@Test
	void hashesAreTheStandardDigests() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		byte[] one = data(4000);
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(one), api.generateHASH(6, one, null, null));
		// 4000 bytes fit in a single part below 4096, while 10000 = 4096 + 4096 + 1808 needs all
		// three parts.
		byte[] msg = data(10000);
		SM3Digest sm3 = new SM3Digest();
		sm3.update(msg, 0, msg.length);
		byte[] expected = new byte[32];
		sm3.doFinal(expected, 0);
		// H1/H2/H3 in 4096-byte parts
		assertArrayEquals(expected, api.generateHASH(msg));
		assertArrayEquals(expected, api.SJF_SM3(msg));
	}
}
