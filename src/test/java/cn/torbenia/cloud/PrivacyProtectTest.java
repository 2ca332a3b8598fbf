/*
 * Runs PrivacyProtect's field, byte, batch, re-key, MAC and PIN jobs, checking both the round trip
 * and the layout of each cipher. A decoded cipher is read by position: byte 0 is the data flag,
 * bytes 1 and 2 are the key index in big-endian order, and byte 3 is the key version. envelope
 * rebuilds the expected byte cipher in software with GeneralCloudJobsTest.sm4Cbc, so dataEncrypt
 * can be compared byte for byte rather than only decrypted back.
 */
package cn.torbenia.cloud;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.generalCloud.BasicCrypto;
import cn.torbenia.hsmApi.generalCloud.DataCategory;
import cn.torbenia.hsmApi.generalCloud.DataInfo;
import cn.torbenia.hsmApi.generalCloud.DataTransform;
import cn.torbenia.hsmApi.generalCloud.HSMConnectionPool;
import cn.torbenia.hsmApi.generalCloud.PrivacyProtect;
import cn.torbenia.standin.StandIn;

/**
 * PrivacyProtect end to end against the device stand-in (which serves I3/I4, so the key-version
 * path runs). The data key is index 1, an SM4 key, key version 0.
 */
class PrivacyProtectTest {

	static HSMConnectionPool pool() throws Exception {
		return GeneralCloudJobsTest.pool();
	}

	/**
	 * DC_PHONE_EX and DC_ACCOUNTNUM share one digit string, and every category without a case of
	 * its own gets the mixed Chinese and Latin address.
	 */
	static String sample(DataCategory c) {
		switch (c) {
		case DC_CARDID_CN:
			return "11010519491231002X";
		case DC_PHONE_NUM:
			return "13912345678";
		case DC_PHONE_EX:
		case DC_ACCOUNTNUM:
			return "6222020200112233445";
		default:
			return "北京市海淀区 Zhongguancun Street 1";
		}
	}

	/** [flag][key index 1][key version 0][SM4-CBC(key 1) of [flag][len][data]] */
	static byte[] envelope(int flag, byte[] plain) throws Exception {
		byte[] c = GeneralCloudJobsTest.sm4Cbc(GeneralCloudJobsTest.KEY1, plain);
		// e[1] and e[3] are left at 0, so the head reads flag, 0x00, 0x01, 0x00, which is key
		// index 1 and version 0; a 16-byte cipher gives a 20-byte envelope.
		byte[] e = new byte[4 + c.length];
		e[0] = (byte) flag;
		e[2] = 1;
		System.arraycopy(c, 0, e, 4, c.length);
		return e;
	}

	@Test
	void eachDataCategoryRoundTripsAndPinIsRefused() throws Exception {
		// DC_PIN is the one category that generalDataEncrypt must refuse, with
		// FRMERR_PARAMETER_VALUE; every other category must round-trip through both decrypt
		// overloads.
		for (DataCategory c : DataCategory.values()) {
			if (c == DataCategory.DC_PIN) {
				TAException e = assertThrows(TAException.class,
						() -> PrivacyProtect.generalDataEncrypt(pool(), new DataInfo(c.getValue(), "123456")));
				assertEquals(ErrorCodes.FRMERR_PARAMETER_VALUE.getCode(), e.getErrorCode());
				continue;
			}
			String cipher = PrivacyProtect.generalDataEncrypt(pool(), new DataInfo(c.getValue(), sample(c)));
			byte[] raw = Base64.decode(cipher);
			assertEquals(c.getValue(), raw[0] & 0xFF);
			// Bytes 1 and 2 are joined big-endian, e.g. 0x00 and 0x01 give 1, the data key index.
			assertEquals(1, ((raw[1] & 0xFF) << 8) | (raw[2] & 0xFF));
			assertEquals(sample(c), PrivacyProtect.generalDataDecrypt(pool(), cipher), c.name());
			assertEquals(sample(c), new String(PrivacyProtect.generalDataDecrypt(pool(), raw), "UTF-8"), c.name());
		}
	}

	@Test
	void cardNumberWithAnOddCountOfDigitsRoundTrips() throws Exception {
		String card = "6222020200112233445";
		assertEquals(card, PrivacyProtect.generalDataDecrypt(pool(), PrivacyProtect.generalDataEncrypt(pool(), new DataInfo(0x11, card))));
	}

	@Test
	void internationalCardNumberDecodesAsItWasEncoded() throws Exception {
		int flag = DataCategory.DC_CARDID_EX.getValue();
		assertEquals("4000 1234 5678 9010", DataTransform.transformDec(DataTransform.transformEnc(flag, "4000 1234 5678 9010")));
	}

	@Test
	void emptyDataEndsInTheLibrarysError() throws Exception {
		// The two directions report empty input differently: an empty field to encrypt gives
		// FRMERR_PARAMETER_NULL, while an empty cipher string to decrypt gives
		// FRMERR_PARAMETER_VALUE.
		TAException e = assertThrows(TAException.class, () -> PrivacyProtect.generalDataEncrypt(pool(), new DataInfo(0x11, "")));
		assertEquals(ErrorCodes.FRMERR_PARAMETER_NULL.getCode(), e.getErrorCode());
		e = assertThrows(TAException.class, () -> PrivacyProtect.generalDataDecrypt(pool(), ""));
		assertEquals(ErrorCodes.FRMERR_PARAMETER_VALUE.getCode(), e.getErrorCode());
	}

	@Test
	void bytesAreEncryptedInCbcAndDecrypted() throws Exception {
		byte[] data = GeneralCloudJobsTest.data(8190); // with its two-byte head, the last cipher part is only padding
		byte[] enc = PrivacyProtect.dataEncrypt(pool(), 0x77, data);
		byte[] plain = new byte[data.length + 2];
		plain[0] = 0x77;
		// Only the low byte of the length fits in this byte, e.g. 8190 is 0x1FFE and is stored as
		// 0xFE, so dataEncrypt must store that same byte for the comparison to hold.
		plain[1] = (byte) data.length;
		System.arraycopy(data, 0, plain, 2, data.length);
		// Equality with envelope fixes the whole layout: flag 0x77, key index 1, version 0, then
		// SM4-CBC under KEY1 of the flag, the length byte and the data.
		assertArrayEquals(envelope(0x77, plain), enc);
		assertArrayEquals(data, PrivacyProtect.dataDecrypt(pool(), enc));
	}

	@Test
	void envelopeWithAnotherFlagOrLengthIsRefused() throws Exception {
		byte[] plain = Hex.decode("7705616263"); // flag 0x77, length 5, 3 bytes
		// The inner flag matches but the stated length does not, and decryption must refuse this
		// with FRMERR_CHECK rather than return short data.
		TAException e = assertThrows(TAException.class, () -> PrivacyProtect.dataDecrypt(pool(), envelope(0x77, plain)));
		assertEquals(ErrorCodes.FRMERR_CHECK.getCode(), e.getErrorCode());
		byte[] good = PrivacyProtect.dataEncrypt(pool(), 0x77, "abc".getBytes("UTF-8"));
		// Only the outer flag changes here, while the encrypted flag stays 0x77, and that mismatch
		// is refused in the same way.
		good[0] = 0x78;
		e = assertThrows(TAException.class, () -> PrivacyProtect.dataDecrypt(pool(), good));
		assertEquals(ErrorCodes.FRMERR_CHECK.getCode(), e.getErrorCode());
	}

	@Test
	void batchEncryptionAndDecryption() throws Exception {
		DataInfo[] in = { new DataInfo(0x11, sample(DataCategory.DC_CARDID_CN)), new DataInfo(0x21, sample(DataCategory.DC_PHONE_NUM)),
				new DataInfo(0x41, sample(DataCategory.DC_ADDRESS)) };
		// Three different flags go through one batch; results must come back in input order and
		// are compared by toString, so whatever DataInfo prints must match.
		DataInfo[] out = PrivacyProtect.dataDecrypt(pool(), PrivacyProtect.dataEncrypt(pool(), in));
		for (int i = 0; i < in.length; i++) {
			assertEquals(in[i].toString(), out[i].toString());
		}
	}

	@Test
	void cipherShiftedToAnotherKeyDecryptsToTheSameData() throws Exception {
		String phone = sample(DataCategory.DC_PHONE_NUM);
		String c1 = PrivacyProtect.generalDataEncrypt(pool(), new DataInfo(0x21, phone));
		// Shifting to key index 2 must write 2 into byte 2, the low byte of the index, and must
		// change the cipher, while generalDataDecrypt still recovers the phone number.
		String c2 = PrivacyProtect.dataCipherShift(pool(), c1, 2);
		assertEquals(2, Base64.decode(c2)[2]);
		assertNotEquals(c1, c2);
		assertEquals(phone, PrivacyProtect.generalDataDecrypt(pool(), c2));
	}

	@Test
	void cipherUpdatedToTheCurrentKeyVersion() throws Exception {
		String account = sample(DataCategory.DC_ACCOUNTNUM);
		String c = PrivacyProtect.dataCipherUpdate(pool(), PrivacyProtect.generalDataEncrypt(pool(), new DataInfo(0x23, account)));
		// Byte 3 holds the key version, which after the update is 0, the version of the data key
		// here.
		assertEquals(0, Base64.decode(c)[3]);
		assertEquals(account, PrivacyProtect.generalDataDecrypt(pool(), c));
		byte[] data = "file content".getBytes("UTF-8");
		assertArrayEquals(data, PrivacyProtect.dataDecrypt(pool(), PrivacyProtect.dataCipherUpdate(pool(),
				PrivacyProtect.dataEncrypt(pool(), 0x77, data))));
	}

	@Test
	void macByKeyIndexIsBasicCryptosMac() throws Exception {
		assertEquals(BasicCrypto.mac(pool(), new BasicCrypto.SimpleKey(3, "SYM"), BasicCrypto.PADDING.PBOC2ENCPADDING, "12345678"),
				PrivacyProtect.calcMac(pool(), "12345678", 3, 0, 8));
	}

	@Test
	void pinTransferredAndItsCipherUpdatedKeepTheirMac() throws Exception {
		// an SM2 key pair of this group's range (700-799) on the stand-in
		String pub = Hex.toHexString(StandIn.hardLib().E7_generateSm2KeyPair(7, 700, "urgent").get(0));
		byte[] pin = BasicCrypto.encrypt(pool(), new BasicCrypto.SimpleKey(pub, "SM2"), null, null, "123456".getBytes("US-ASCII"));
		String user = "622202020011";
		String[] t = PrivacyProtect.TransferPinToZpk(pool(), 700, pin, user);
		// Element 0 is a Base64 cipher whose first byte is the DC_PIN flag; element 1 is the value
		// that the later calls compare.
		assertEquals(DataCategory.DC_PIN.getValue(), Base64.decode(t[0])[0]);
		String[] u = PrivacyProtect.dataPinCipherUpdate(pool(), t[0], user);
		assertEquals(t[1], u[1]);
		assertEquals(t[1], PrivacyProtect.TransferPinToZpk(pool(), 700, pin, user)[1]);
		// Changing the user number changes element 1, so the user string enters that value, while
		// an update or a second transfer for the same user does not change it.
		assertNotEquals(t[1], PrivacyProtect.dataPinCipherUpdate(pool(), t[0], "622202020012")[1]);
	}
}
