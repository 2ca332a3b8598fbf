/*
 * Drives the file jobs of hsmGeneralFinance: create, write, read, list, change password and
 * delete, then the refusals for a read past the end and for a deleted file. Each test uses its own
 * file name and deletes it at the end, so both can share the device.
 */
package cn.torbenia.other;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.standin.StandIn;
import standin.hsm.Device;

/**
 * Device file storage, through hsmGeneralFinance.
 */
class DeviceFileJobsTest {

	/**
	 * Turns each listed entry into a String with the platform charset so names can be matched with
	 * contains.
	 */
	private static List<String> names(ArrayList<byte[]> files) {
		List<String> names = new ArrayList<String>();
		for (byte[] f : files)
			names.add(new String(f));
		return names;
	}

	@Test
	void fileIsWrittenReadListedAndDeleted() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		byte[] data = Device.random(5000);
		assertTrue(api.createFile("sample.bin", "pw"));
		// All 5000 random bytes must be reported written and then read back unchanged.
		assertEquals(5000, api.writeFile("sample.bin", "pw", 0, data));
		assertArrayEquals(data, api.readFile("sample.bin", "pw"));
		assertTrue(names(api.enumerateFile()).contains("sample.bin"));
		// After the change the file must open with the new password.
		assertTrue(api.updateFilePwd("sample.bin", "pw", "pw2"));
		assertArrayEquals(data, api.readFile("sample.bin", "pw2"));
		assertTrue(api.deleteFile("sample.bin", "pw2"));
		assertFalse(names(api.enumerateFile()).contains("sample.bin"));
	}

	@Test
	void readPastTheLengthOrAfterDeletionIsRefused() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		// A null password is accepted by create, write, read and delete.
		api.createFile("short.bin", null);
		api.writeFile("short.bin", null, 0, new byte[10]);
		// Asking at 11 in a file holding 10 bytes fails with a parameter length error.
		TAException past = assertThrows(TAException.class, () -> api.readFileLength("short.bin", null, 11, new byte[4]));
		assertEquals(ErrorCodes.FRMERR_PARAMETER_LENGTH.getCode(), past.getErrorCode());
		api.deleteFile("short.bin", null);
		TAException gone = assertThrows(TAException.class, () -> api.readFile("short.bin", null));
		// A deleted file reads as error code 15.
		assertEquals(15, gone.getErrorCode());
	}
}
