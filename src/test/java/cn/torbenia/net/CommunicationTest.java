/*
 * Runs Communication against a thread that plays the device on a loopback ServerSocket. Every
 * frame, in both directions, is a two-byte unsigned length followed by that many bytes.
 */
package cn.torbenia.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import cn.torbenia.SJJ1310.devices.Driver;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.configuration.Configuration;
import cn.torbenia.exceptions.TAException;

/**
 * Communication against a local socket: the heartbeat of a new link, then one framed reply.
 */
class CommunicationTest {

	private static Communication comm(int port) throws Exception {
		// The configuration text names one host on loopback at the given port; each call builds a
		// fresh Communication with a new Driver.
		return new Communication(Configuration.getInstance("{[HOST 1];host=127.0.0.1;port=" + port + ";timeout=5;}", false), new Driver());
	}

	@Test
	void swapsOneFramedReply() throws Exception {
		// Port 0 lets the system pick a free port, read back with getLocalPort.
		try (ServerSocket server = new ServerSocket(0)) {
			Thread device = new Thread(() -> {
				try (Socket s = server.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					// The device answers two frames in order; the first is taken up when the link
					// is set up, so only the second should come back from buffSwap.
					for (String reply : new String[] { "CS000123456789ABCDEF", "ND00info" }) {
						// Reads the length prefix, then discards exactly that many bytes so the
						// stream stays aligned for the next frame.
						in.readFully(new byte[in.readUnsignedShort()]);
						out.writeShort(reply.length());
						out.writeBytes(reply);
					}
				} catch (Exception e) {
					// the test fails on the client side
				}
			});
			device.start();
			Communication comm = comm(server.getLocalPort());
			assertArrayEquals("ND00info".getBytes(), comm.buffSwap("NC".getBytes()));
			comm.finalize();
			// Waits for the device thread to end before the try block closes the server socket.
			device.join();
		}
	}

	@Test
	void noDeviceListening() throws Exception {
		int port;
		// Opening and closing a socket on port 0 leaves a port where nothing listens.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Communication comm = comm(port);
		TAException e = assertThrows(TAException.class, () -> comm.buffSwap("NC".getBytes()));
		assertEquals(ErrorCodes.FRMERR_SOCKET_NODEVICE.getCode(), e.getErrorCode());
		// Unlike buffSwap, the All variants put the failure in their results: bufferSwapAll marks
		// the first entry with DEVICE_FAILED and bufferSwap2All gives null.
		assertEquals(Communication.DEVICE_FAILED, comm.bufferSwapAll("NC".getBytes()).get(0).getHsmReturn()[0]);
		assertEquals(null, comm.bufferSwap2All("NC".getBytes()).get(0));
	}
}
