/*
 * Runs the PIN, card and OTP jobs of hsmGeneralFinance against StandIn: PIN encryption and
 * translation, offsets and PVVs, weak PIN lists, mailers, CVV, ARQC and ARPC, personalisation
 * MACs, SM2 export and OTP. The keys at PVK and MDK are stored once for the class; other tests
 * wrap their own keys or use indexes the device already holds. One test swaps a server handler and
 * restores it in finally, because the same server serves every test.
 */
package cn.torbenia.pincard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.standin.StandIn;
import standin.hsm.Device;
import standin.hsm.PinCardCommands;

/**
 * The PIN, card and OTP jobs, end to end through hsmGeneralFinance against the stand-in.
 */
class PinCardJobsTest {

	private static final String ACCOUNT = "123456789012";
	/**
	 * Neither ZPK index is stored by this class; the device must already hold keys there.
	 */
	private static final int ZPK = 8;
	private static final int SM4_ZPK = 5;
	/**
	 * Stored in keys(); MDK_CLEAR stays in clear so arqc can compute the cryptogram locally.
	 */
	private static final int PVK = 500;
	private static final int MDK = 501;
	private static final byte[] MDK_CLEAR = Hex.decode("0123456789ABCDEFFEDCBA9876543210");
	/**
	 * TABLE and CHECK_DATA go unchanged to both offset calls, so the offset made and the offset
	 * checked use the same inputs.
	 */
	private static final String TABLE = "0123456789012345";
	private static final String CHECK_DATA = "1234567890AB";

	private static hsmGeneralFinance api;

	@BeforeAll
	static void keys() throws Exception {
		api = StandIn.api();
		StandIn.device().store(PVK, new Device.SymmKey(0x002, 'X', Hex.decode("0123456789ABCDEF0123456789ABCDEF")));
		StandIn.device().store(MDK, new Device.SymmKey(0x109, 'R', MDK_CLEAR));
	}

	@Test
	void generateEncryptAndDecryptPin() throws Exception {
		// Format 1 gives a 16-hex-digit block, 8 bytes.
		String block = api.encPinByZpk(ZPK, 1, ACCOUNT, "123456");
		assertEquals(16, block.length());
		assertEquals("123456", api.decPinByZpk(ZPK, block, 1, ACCOUNT));
		String generated = api.generateLengthPIN(6, ZPK, 1, ACCOUNT);
		assertEquals(6, api.decPinByZpk(ZPK, generated, 1, ACCOUNT).length());
		// genRandPIN gives an 8-digit PIN under LMK; translated to the ZPK and decrypted it must
		// still have 8 digits.
		String lmkPin = api.genRandPIN(ACCOUNT, 8);
		assertEquals(8, api.decPinByZpk(ZPK, api.transferPinLMK2ZPK(ZPK, 1, ACCOUNT, lmkPin), 1, ACCOUNT).length());
	}

	@Test
	void translatePinBetweenZpks() throws Exception {
		String block = api.encPinByZpk(ZPK, 1, ACCOUNT, "4321987");
		// Translates from format 1 under ZPK to format 3 under SM4_ZPK; the block grows to 32 hex
		// digits, one 16-byte block.
		String sm4Block = api.transferPinZPK12ZPK2(ZPK, SM4_ZPK, block, 1, 3, ACCOUNT);
		assertEquals(32, sm4Block.length());
		assertEquals("4321987", api.decPinByZpk(SM4_ZPK, sm4Block, 3, ACCOUNT));
	}

	@Test
	void ibmOffsetAndVisaPvv() throws Exception {
		String lmkPin = api.encPINByLmk("246810", ACCOUNT);
		String offset = api.produceIbmPinOffset(PVK, lmkPin, 6, ACCOUNT, TABLE, CHECK_DATA);
		// Six offset digits, then six F fill the 12 positions.
		assertTrue(offset.matches("[0-9]{6}FFFFFF"), offset);
		String block = api.encPinByZpk(ZPK, 1, ACCOUNT, "246810");
		// "00" means the PIN in the block matches the offset.
		assertEquals("00", api.checkIbmExchangePin(ZPK, PVK, 12, block, 1, 6, ACCOUNT, TABLE, CHECK_DATA, offset));
		String pvv = api.produceVisaPvv(PVK, lmkPin, ACCOUNT, "1");
		assertTrue(pvv.matches("[0-9]{4}"), pvv);
		assertEquals("00", api.pvvCheckZpkPinBlock(ZPK, PVK, block, 1, ACCOUNT, "1", pvv));
	}

	@Test
	void wrongPinIsRefused() throws Exception {
		String lmkPin = api.encPINByLmk("246810", ACCOUNT);
		String offset = api.produceIbmPinOffset(PVK, lmkPin, 6, ACCOUNT, TABLE, CHECK_DATA);
		// This PIN differs from the one the offset came from only in its last digit.
		String wrong = api.encPinByZpk(ZPK, 1, ACCOUNT, "246811");
		assertThrows(TAException.class,
				() -> api.checkIbmExchangePin(ZPK, PVK, 12, wrong, 1, 6, ACCOUNT, TABLE, CHECK_DATA, offset));
		String pvv = api.produceVisaPvv(PVK, lmkPin, ACCOUNT, "1");
		// Despite its name this is a PIN block, for a PIN differing in the first digit, checked
		// against the PVV of the right PIN.
		String wrongPvv = api.encPinByZpk(ZPK, 1, ACCOUNT, "146810");
		assertThrows(TAException.class, () -> api.pvvCheckZpkPinBlock(ZPK, PVK, wrongPvv, 1, ACCOUNT, "1", pvv));
	}

	@Test
	void pinOfRefusedLengthIsNotSent() throws Exception {
		AtomicBoolean sent = new AtomicBoolean();
		// Replaces the P0 handler so any request that reaches the server is recorded.
		StandIn.server().on("P0", r -> {
			sent.set(true);
			return new byte[0];
		});
		try {
			// Lengths 3 and 17 must both fail with a parameter value error, and the recording
			// handler must never run.
			for (int length : new int[] { 3, 17 }) {
				TAException e = assertThrows(TAException.class, () -> api.generateLengthPIN(length, ZPK, 1, ACCOUNT));
				assertEquals(ErrorCodes.FRMERR_PARAMETER_VALUE.getCode(), e.getErrorCode());
			}
			assertFalse(sent.get());
		} finally {
			// Puts back the normal command handlers so later tests on the shared server still get
			// answers.
			PinCardCommands.register(StandIn.server());
		}
	}

	@Test
	void weakPinList() throws Exception {
		assertTrue(api.weakPinSet(new ArrayList<String>(Arrays.asList("111111", "123456"))));
		// false marks a weak PIN: "123456" is in the list just set.
		assertFalse(api.weakPinCheck(0x001, ZPK, 1, api.encPinByZpk(ZPK, 1, ACCOUNT, "123456"), ACCOUNT, null));
		// A PIN named only in the list passed to the call is weak too.
		assertFalse(api.weakPinCheck(0x001, ZPK, 1, api.encPinByZpk(ZPK, 1, ACCOUNT, "908172"), ACCOUNT,
				new ArrayList<String>(Arrays.asList("908172"))));
		// A PIN in neither list passes.
		assertTrue(api.weakPinCheck(0x001, ZPK, 1, api.encPinByZpk(ZPK, 1, ACCOUNT, "384756"), ACCOUNT, null));
	}

	@Test
	void pinMailersReadTheSecondReply() throws Exception {
		String[] mailer = api.printPINDate("A", ACCOUNT, "123456", "Name", "Street 1");
		assertEquals("00", mailer[0]);
		// Index 2 carries the status from the second reply.
		assertEquals("00", mailer[2]);
		assertEquals("00", api.printPINBolckDate("B", ACCOUNT, "123456", "Name")[2]);
	}

	@Test
	void cvvMadeByGenCvvVerifiesAndAChangedOneFails() throws Exception {
		String cvk = StandIn.device().wrap('X', Hex.decode("0123456789ABCDEFFEDCBA9876543210"));
		String cvv = api.genCVV(cvk, "4123456789012345", 8701, 101);
		// This key, card number and the two numbers must always give 561.
		assertEquals("561", cvv);
		assertTrue(api.verifyCVV(cvk, cvv, "4123456789012345", 8701, 101));
		// Picks a value that surely differs from cvv.
		assertFalse(api.verifyCVV(cvk, cvv.equals("000") ? "001" : "000", "4123456789012345", 8701, 101));
	}

	@Test
	void arqcArpcAndIssuerScript() throws Exception {
		String serial = "6222021234567890";
		String atc = "001A";
		String data = "0000000010000000000000000156000000000001561507290012345678";
		// The expected ARQC comes from the local arqc helper, not the API, so verifyARQC is
		// checked against an independent result.
		String arqc = arqc(serial, atc, data);
		assertTrue(api.verifyARQC(MDK, serial, atc, data, arqc));
		assertFalse(api.verifyARQC(MDK, serial, atc, data, "0000000000000000"));
		String arpc = api.genARPC(MDK, serial, atc, arqc, "3030");
		assertEquals(32, arpc.length());
		// verifyCipherAndGenARPC must return the first 16 digits of the ARPC made for the same
		// inputs.
		assertEquals(arpc.substring(0, 16), api.verifyCipherAndGenARPC(MDK, serial, atc, data, arqc, "3030")[0]);
		assertEquals(32, api.encryptScript(MDK, serial, atc, "8418000000000000").length());
		assertEquals(16, api.calScriptMAC(MDK, serial, atc, "8418000000000000").length());
	}

	/** PBOC with SM4: card key from the serial, session key from the ATC, CBC-MAC with 80-padding */
	private static String arqc(String serial, String atc, String data) {
		// 16 hex digits give the 8 card bytes; the block for the card key is those bytes followed
		// by their complements.
		byte[] x = Hex.decode(serial);
		byte[] f = new byte[16];
		for (int i = 0; i < 8; i++) {
			f[i] = x[i];
			f[8 + i] = (byte) ~x[i];
		}
		byte[] udk = sm4(MDK_CLEAR, f);
		byte[] a = Hex.decode(atc);
		// Session block: ATC in bytes 6 and 7, its complement in 14 and 15, zeros elsewhere; for
		// ATC 001A that is 00 1A and FF E5.
		byte[] sf = new byte[16];
		sf[6] = a[0];
		sf[7] = a[1];
		sf[14] = (byte) ~a[0];
		sf[15] = (byte) ~a[1];
		byte[] sk = sm4(udk, sf);
		byte[] d = Hex.decode(data);
		// Always adds at least one byte: the 58-digit data is 29 bytes, so p is (29/16+1)*16 = 32
		// bytes with 0x80 at index 29 and zeros after; 16 data bytes would gain a whole block.
		byte[] p = Arrays.copyOf(d, (d.length / 16 + 1) * 16);
		p[d.length] = (byte) 0x80;
		// CBC-MAC over SM4 with no further padding, since p is already aligned; the cryptogram is
		// the first 8 of the 16 output bytes, in upper-case hex.
		CBCBlockCipherMac mac = new CBCBlockCipherMac(new SM4Engine(), 128);
		mac.init(new KeyParameter(sk));
		mac.update(p, 0, p.length);
		byte[] out = new byte[16];
		mac.doFinal(out, 0);
		return Hex.toHexString(Arrays.copyOf(out, 8)).toUpperCase();
	}

	/**
	 * Encrypts one block with SM4 and no chaining; block needs at least 16 bytes from offset 0.
	 */
	private static byte[] sm4(byte[] key, byte[] block) {
		SM4Engine e = new SM4Engine();
		e.init(true, new KeyParameter(key));
		byte[] out = new byte[16];
		e.processBlock(block, 0, out, 0);
		return out;
	}

	@Test
	void cardPersonalisationMacAndSm2Export() throws Exception {
		String mac = api.encDataMAC(0, 6, "112233445566", "0001", "11223344556677889900", 1, 0, "0000000000000000");
		assertEquals(16, mac.length());
		assertEquals("00", api.testDataMAC(0, 6, "112233445566", "0001", "11223344556677889900", 1, 0, "0000000000000000", mac)[0]);
		// A changed fourth argument gives status "01" and a null second value rather than an
		// exception.
		String[] bad = api.testDataMAC(0, 6, "112233445566", "0002", "11223344556677889900", 1, 0, "0000000000000000", mac);
		assertEquals("01", bad[0]);
		assertNull(bad[1]);
		List<byte[]> sm2 = api.proSM2Key(0, 6, "112233445566", "0001", 7, 500, "", "");
		// 0x30 is the DER SEQUENCE tag, so element 0 is DER encoded; element 1 is a 32-byte
		// private key.
		assertEquals(0x30, sm2.get(0)[0]);
		assertEquals(32, sm2.get(1).length);
		// the same pair given under LMK (index 9999) exports the same private key
		byte[] underLmk = api.getAsymmKeyPublicKeyAndPrivateKey("ECC", 500).get(1);
		List<byte[]> given = api.proSM2Key(0, 6, "112233445566", "0001", 7, 9999, Hex.toHexString(sm2.get(0)).toUpperCase(),
				Hex.toHexString(underLmk).toUpperCase());
		assertArrayEquals(sm2.get(1), given.get(1));
	}

	@Test
	void otpMadeByGenerateOtpVerifies() throws Exception {
		String key = StandIn.device().wrap('R', Hex.decode("00112233445566778899AABBCCDDEEFF"));
		// Element 1 of the seed result feeds both generateOtp and verifyOtp.
		String seed = api.generateOtpSeed(0, key, null, 0, null, 0, "", 20, 1).get(1);
		String otp = api.generateOtp(0, key, null, 9, new byte[0], "", 1, 2, 0, "", 30, "00000005", "", 0, "", "", seed, 1, 6)
				.get(0);
		assertTrue(otp.matches("[0-9]{6}"), otp);
		// With the same "00000005" field the result is [0, 0]; with "00000003" the same OTP still
		// passes but the second value becomes 2.
		assertEquals(Arrays.asList(0, 0), api.verifyOtp(0, key, null, 9, new byte[0], "", 1, 2, 0, 0, "", 30, 0, 0, 3, "00000005", "",
				0, "", "", seed, 1, otp));
		assertEquals(Arrays.asList(0, 2), api.verifyOtp(0, key, null, 9, new byte[0], "", 1, 2, 0, 0, "", 30, 0, 0, 3, "00000003", "",
				0, "", "", seed, 1, otp));
		// Raises the first digit by one, wrapping 9 to 0, so wrong always differs from otp and
		// stays six digits: 5xxxxx becomes 6xxxxx.
		String wrong = otp.charAt(0) == '9' ? "0" + otp.substring(1) : (char) (otp.charAt(0) + 1) + otp.substring(1);
		assertThrows(TAException.class, () -> api.verifyOtp(0, key, null, 9, new byte[0], "", 1, 2, 0, 0, "", 30, 0, 0, 3, "00000005",
				"", 0, "", "", seed, 1, wrong));
	}
}
