/*
 * Checks key component printing and key letters through hsmGeneralFinance: each printed key is
 * unwrapped by the StandIn device and compared with the check value returned beside it.
 */
package cn.torbenia.other;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.standin.StandIn;
import standin.hsm.Device;

/**
 * Printing key components and key letters, through hsmGeneralFinance against the stand-in.
 */
class PrintJobsTest {

	@Test
	void keyComponentAndKeyLetterArePrinted() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		// The print format must be loaded before printKeyElement is called.
		assertTrue(api.loadPrintFormat(">L>013^0:>037^P>L>F"));
		String[] printed = api.printKeyElement("ZMK", '1', "Key", "Kcv");
		assertEquals(33, printed[0].length());
		// For a component only the first eight characters of the check value are returned.
		assertEquals(Device.checkValue(StandIn.device().unwrap(printed[0], 0)).substring(0, 8), printed[1]);

		String[] letter = api.generateZmkLetter("SN-0001", 'X', 6);
		assertEquals(Device.checkValue(StandIn.device().unwrap(letter[0], 0)), letter[1]);
		// The third element must be exactly eight hex digits.
		assertTrue(letter[2].matches("[0-9A-Fa-f]{8}"), letter[2]);
	}

	@Test
	void keyLetterWithDataReadsBothRepliesAndTheLinkStaysInStep() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		String[] letter = api.generateZmkLetter('X', null, "Bank", "Branch", "Officer", "Date", "Ref", "Note");
		assertEquals(Device.checkValue(StandIn.device().unwrap(letter[0], 0)), letter[1]);
		// A following command must still get its own answer, which fails if a reply from the
		// letter job were left unread on the link.
		assertEquals(8, StandIn.hardLib().generateRandom(8).length);
	}
}
