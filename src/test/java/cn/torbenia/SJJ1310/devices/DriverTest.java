/*
 * Checks the driver's length-prefixed frames in both directions and how each command's
 * checkResponse reads a reply. The second half shows that once the same driver is handed to a
 * Communication built with msgheadlength=2, the frames it builds and accepts change.
 */
package cn.torbenia.SJJ1310.devices;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import cn.torbenia.configuration.Configuration;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.net.Communication;

/**
 * The SJJ1310 framing: a 2-byte big-endian length, then head (msgheadlength of the
 * configuration), command and tail.
 */
class DriverTest {

	@Test
	void frameRoundTripAndBadFrames() throws Exception {
		Driver d = new Driver();
		byte[] frame = d.packageSendMsg("NC00".getBytes());
		assertArrayEquals(new byte[] { 0, 4, 'N', 'C', '0', '0' }, frame);
		assertArrayEquals("NC00".getBytes(), d.parseRspMsg(frame));
		// The length field claims 5 bytes but only 4 follow, so parsing fails.
		assertThrows(TAException.class, () -> d.parseRspMsg(new byte[] { 0, 5, 'N', 'D', '0', '0' }));
		// Here the length matches its 3-byte body, and the frame is still refused.
		assertThrows(TAException.class, () -> d.parseRspMsg(new byte[] { 0, 3, 'N', 'D', '0' }));
		new Communication(Configuration.getInstance("{[HOST 1];host=127.0.0.1;msgheadlength=2;}", false), d);
		// With the 2-byte head, the length counts the head plus the command: 2 + 4 = 6.
		assertArrayEquals(new byte[] { 0, 6, '0', '0', 'N', 'D', '0', '0' }, d.packageSendMsg("ND00".getBytes()));
		assertArrayEquals("ND00".getBytes(), d.parseRspMsg(new byte[] { 0, 6, '0', '0', 'N', 'D', '0', '0' }));
		// Only the head differs from the accepted frame above, so the head bytes are checked.
		assertThrows(TAException.class, () -> d.parseRspMsg(new byte[] { 0, 6, 'X', '0', 'N', 'D', '0', '0' }));
	}

	@Test
	void checkResponseReadsTheStatusOfTheRightReply() throws Exception {
		assertEquals(0, Driver.Commands.CommandNC.checkResponse("ND00".getBytes()));
		// The status comes from the last two characters read as a number, so "45" gives 45.
		assertEquals(45, Driver.Commands.CommandKG.checkResponse("KH45".getBytes()));
		assertEquals(0, Driver.Commands.CommandCMAC.checkResponse(new byte[] { 5, 2, '0', '0' }));
		assertThrows(TAException.class, () -> Driver.Commands.CommandNC.checkResponse("KH00".getBytes()));
		assertThrows(TAException.class, () -> Driver.Commands.CommandNC.checkResponse("ND".getBytes()));
	}
}
