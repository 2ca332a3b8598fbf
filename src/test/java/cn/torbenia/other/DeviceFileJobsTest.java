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
		assertTrue(api.createFile("issue9.bin", "pw"));
		assertEquals(5000, api.writeFile("issue9.bin", "pw", 0, data));
		assertArrayEquals(data, api.readFile("issue9.bin", "pw"));
		assertTrue(names(api.enumerateFile()).contains("issue9.bin"));
		assertTrue(api.updateFilePwd("issue9.bin", "pw", "pw2"));
		assertArrayEquals(data, api.readFile("issue9.bin", "pw2"));
		assertTrue(api.deleteFile("issue9.bin", "pw2"));
		assertFalse(names(api.enumerateFile()).contains("issue9.bin"));
	}

	@Test
	void readPastTheLengthOrAfterDeletionIsRefused() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		api.createFile("issue9.short", null);
		api.writeFile("issue9.short", null, 0, new byte[10]);
		TAException past = assertThrows(TAException.class, () -> api.readFileLength("issue9.short", null, 11, new byte[4]));
		assertEquals(ErrorCodes.FRMERR_PARAMETER_LENGTH.getCode(), past.getErrorCode());
		api.deleteFile("issue9.short", null);
		TAException gone = assertThrows(TAException.class, () -> api.readFile("issue9.short", null));
		assertEquals(15, gone.getErrorCode());
	}
}
