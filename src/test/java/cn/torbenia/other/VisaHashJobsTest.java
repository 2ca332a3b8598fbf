/*
 * Checks hash value generation and checking, and data encryption under the hash key, through
 * HardLib, with the key placed at index 602 once before the tests.
 */
package cn.torbenia.other;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.standin.StandIn;
import standin.hsm.Device;

/**
 * VISA hash value and hash-keyed data encryption, through HardLib. The scheme is the maker's own:
 * the stand-in's values are plain (SHA-256 and the AES key).
 */
class VisaHashJobsTest {

	/**
	 * Every call passes this reference together with type 0x109, the type the stored key is given.
	 */
	private static final String KEY = "K0602";
	private static final String RANDOM = "00112233445566778899AABBCCDDEEFF";
	private static final String DATA = "0102030405060708";

	@BeforeAll
	static void aesKey() throws Exception {
		// Stored with type 0x109, matching the second argument of each call.
		StandIn.device().store(602, new Device.SymmKey(0x109, 'L', Device.newKey('L')));
	}

	@Test
	void hashValueIsGeneratedAndChecked() throws Exception {
		HardLib lib = StandIn.hardLib();
		String vd = lib.genVD_XA(6, 0x109, KEY, RANDOM, DATA)[0];
		// 64 hex characters, that is 32 bytes.
		assertEquals(64, vd.length());
		// The check answers "00" for the data the value was made from; with shorter data it throws
		// with error code 1.
		assertEquals("00", lib.testVD_XD(6, 0x109, KEY, RANDOM, DATA, vd)[0]);
		TAException e = assertThrows(TAException.class, () -> lib.testVD_XD(6, 0x109, KEY, RANDOM, "0102", vd));
		assertEquals(1, e.getErrorCode());
	}

	@Test
	void dataIsEncryptedUnderTheHashKey() throws Exception {
		HardLib lib = StandIn.hardLib();
		String iv = "000102030405060708090A0B0C0D0E0F";
		String xb = lib.serverEncData_XB(6, 0x109, KEY, RANDOM, "AABB", iv, DATA, "CC")[0];
		// 32 hex characters, one 16-byte block.
		assertEquals(32, xb.length());
		// Both methods must encrypt alike given the same arguments, and changing the first
		// argument from 6 to 20 must change the result.
		assertEquals(xb, lib.XE_XE(6, 0x109, KEY, RANDOM, "AABB", iv, DATA, "CC")[0]);
		assertNotEquals(xb, lib.XE_XE(20, 0x109, KEY, RANDOM, "AABB", iv, DATA, "CC")[0]);
	}
}
