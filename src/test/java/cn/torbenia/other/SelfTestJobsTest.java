package cn.torbenia.other;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.standin.StandIn;
import standin.hsm.Device;

/**
 * Device self-test, through HardLib. The stand-in's self-test is plain: TB runs a known-answer
 * test, TH a monobit test of the numbers given.
 */
class SelfTestJobsTest {

	@Test
	void selfCheckRunsAndRandomCheckJudgesTheNumbers() throws Exception {
		HardLib lib = StandIn.hardLib();
		lib.TA_SelfCheckInit(2, 1024);
		// A result ending in |00 is a pass.
		assertTrue(lib.TB_SelfCheck(1, 10).endsWith("|00"));
		lib.TC_SelfCheckFinal();
		assertEquals(0, lib.TH_RandomCheck(Device.random(256)));
		// All-zero bytes fail a monobit test, so 1 comes back; random bytes pass with 0.
		assertEquals(1, lib.TH_RandomCheck(new byte[256]));
	}
}
