package cn.torbenia.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import standin.hsm.HsmStandIn;

/**
 * The connection and status jobs, end to end through hsmGeneralFinance against the stand-in.
 */
class ConnectionJobsTest {

	@Test
	void deviceInformationSerialAndStatus() throws Exception {
		hsmGeneralFinance api = StandIn.api();
		String[] info = api.getDeviceInfo();
		String[] serials = api.getDeviceSerial();
		assertEquals(1, serials.length);
		assertEquals("SJJ1310 STANDIN ", info[0]);
		// The serial that getDeviceSerial reports must also appear at index 4 of the device
		// information.
		assertEquals(serials[0], info[4]);
		assertEquals(12, serials[0].length());
		String state = api.getHsmFunctionState();
		// Only the first two lines of the function state are fixed, and each ends with the
		// platform line separator; the text after them is not checked.
		assertTrue(state.startsWith("1" + System.lineSeparator() + "T" + System.lineSeparator()), state);
		// Argument 1 gives three fields; argument 2 is refused, as the next test shows.
		assertEquals(3, api.getDevicePerformance(1).length);
	}

	@Test
	void randomNumbers() throws Exception {
		byte[] a = StandIn.hardLib().generateRandom(16);
		byte[] b = StandIn.hardLib().generateRandom(16);
		assertEquals(16, a.length);
		// The two 16-byte draws are compared as unsigned numbers; equal draws are vanishingly
		// unlikely, so a repeated fixed value would fail here.
		assertNotEquals(new java.math.BigInteger(1, a), new java.math.BigInteger(1, b));
	}

	@Test
	void refusedCommandArrivesWithTheDeviceCode() throws Exception {
		TAException e = assertThrows(TAException.class, () -> StandIn.api().getDevicePerformance(2));
		assertEquals(32, e.getErrorCode());
	}

	@Test
	void deadDeviceIsMarkedAndTheOtherAnswers() throws Exception {
		int dead;
		// Binding port 0 takes a free port from the system, and closing the socket leaves nothing
		// listening there, so connecting to it fails.
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		hsmGeneralFinance api = StandIn.api();
		api.updateConfigure(StandIn.conf(StandIn.server().getPort(), dead));
		try {
			String state = api.getHsmFunctionState();
			// The dead host is reported with its address and port, yet the state still starts with
			// "1" because host 1 answered.
			assertTrue(state.contains("HOST:127.0.0.1 " + dead + System.lineSeparator() + "Connection To Hsm Faild."), state);
			assertTrue(state.startsWith("1"), state);
			String[] serials = HardLib.instance.getDeviceSerial();
			assertEquals(2, serials.length);
			// There is one serial slot per configured host, and the unreachable host's slot stays
			// null.
			assertEquals(null, serials[1]);
		} finally {
			// This puts back the one-host configuration that StandIn.api() uses everywhere else.
			api.updateConfigure(StandIn.conf());
		}
	}

	@Test
	void instanceFromAPropertiesFileOnTheClassPath() throws Exception {
		HsmStandIn server = StandIn.server();
		HardLib shared = StandIn.hardLib();
		// The file is written at the class-path root, so the resource path
		// "/standin-test.properties" resolves to it.
		Path file = Paths.get(ConnectionJobsTest.class.getResource("/").toURI()).resolve("standin-test.properties");
		Files.write(file, ("LOGGER.logsw=error\nLOGGER.logPath=target\nHOST1.host=127.0.0.1\nHOST1.port=" + server.getPort() + "\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		// With the static instance cleared, getInstance_properties builds a separate HardLib, as
		// the assertion below requires; the finally block restores the shared one.
		HardLib.instance = null;
		try {
			HardLib lib = HardLib.getInstance_properties("/standin-test.properties");
			assertNotEquals(shared, lib);
			assertEquals(16, lib.generateRandom(16).length);
			lib.finalize();
		} finally {
			HardLib.instance = shared;
		}
	}
}
