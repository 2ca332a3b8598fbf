/*
 * Stand-in for the SJJ1310 cipher machine, for tests and demos on a machine without the device.
 * It is not the device and not its firmware.
 */
package standin.hsm;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A TCP server that answers the library as the device would. It reads the frame that
 * Driver.packageSendMsg writes (a 2-byte big-endian length, then the command; no message head or
 * tail), dispatches on the command code (two ASCII characters, or a 2-byte binary code such as
 * 0x0501, kept as "0501") and answers with the response code (second byte + 1), two status digits
 * and the response fields. An unknown command gets status 67, a refused request the status of its
 * {@link Fail}, a malformed one 15.
 * <p>
 * Start: {@code java standin.hsm.HsmStandIn [port]} (8018 by default). The symmetric key table is
 * seeded from the class-path resource standin/keys.txt, the asymmetric ones from
 * standin/asymkeys.txt (AsymmCommands).
 */
public class HsmStandIn {

	private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
	private final Device device = new Device();
	private final ServerSocket server;
	/** start time, open links, links served, client addresses: read by the status commands */
	final long started = System.currentTimeMillis();
	final AtomicInteger open = new AtomicInteger();
	final AtomicInteger served = new AtomicInteger();
	final Set<String> clients = ConcurrentHashMap.newKeySet();

	private HsmStandIn(int port) throws IOException, Fail {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		try (InputStream keys = HsmStandIn.class.getResourceAsStream("/standin/keys.txt")) {
			if (keys != null)
				device.load(keys);
		}
		StatusCommands.register(this);
		SymmKeyCommands.register(this);
		SymmDataCommands.register(this);
		AsymmCommands.register(this);
		TransportCommands.register(this);
		PinCardCommands.register(this);
		OtherCommands.register(this);
		CloudCommands.register(this);
		Thread t = new Thread(this::accept, "stand-in");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Starts the stand-in on 127.0.0.1.
	 * @param port the port, or 0 for a free one
	 */
	public static HsmStandIn start(int port) throws IOException, Fail {
		return new HsmStandIn(port);
	}

	public static void main(String[] args) throws Exception {
		HsmStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8018);
		System.out.println("Device stand-in listening on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public Device getDevice() {
		return device;
	}

	/** Registers the handler of a command code ("NC", or "0501" for a binary code). */
	public void on(String code, Handler h) {
		handlers.put(code, h);
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
			// already closed
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "stand-in link");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		open.incrementAndGet();
		served.incrementAndGet();
		clients.add(s.getInetAddress().getHostAddress());
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = new java.io.BufferedOutputStream(socket.getOutputStream());
			while (!server.isClosed()) {
				int len = in.readUnsignedShort();
				byte[] body = new byte[len];
				in.readFully(body);
				for (byte[] rsp : answer(body)) {
					out.write(new byte[] { (byte) (rsp.length >> 8), (byte) rsp.length });
					out.write(rsp);
				}
				out.flush();
			}
		} catch (IOException e) {
			// the library closed the link
		} finally {
			open.decrementAndGet();
		}
	}

	/**
	 * @return the responses to one request: one, or two when the handler asked for a second reply
	 *         with {@link #second(String, byte[])}
	 */
	byte[][] answer(byte[] body) {
		if (body.length < 2)
			return new byte[][] { "0015".getBytes(StandardCharsets.US_ASCII) };
		boolean ascii = Character.isLetterOrDigit(body[0]) && Character.isLetterOrDigit(body[1]);
		String code = ascii ? new String(body, 0, 2, StandardCharsets.US_ASCII) : String.format("%02X%02X", body[0], body[1]);
		byte[] rcode = { body[0], (byte) (body[1] + 1) };
		Handler h = handlers.get(code);
		int status;
		byte[] fields = new byte[0];
		if (h == null) {
			status = Fail.UNAUTHORISED_CMD;
		} else {
			try {
				fields = h.handle(new Req(body, 2));
				status = 0;
			} catch (Fail f) {
				status = f.code;
			} catch (RuntimeException e) {
				status = Fail.DATA_INVALID;
			}
		}
		ByteArrayOutputStream rsp = new ByteArrayOutputStream();
		rsp.write(rcode, 0, 2);
		byte[] st = String.format("%02d", status).getBytes(StandardCharsets.US_ASCII);
		rsp.write(st, 0, 2);
		rsp.write(fields, 0, fields.length);
		byte[] second = status == 0 ? seconds.remove(code + Thread.currentThread().getId()) : null;
		return second == null ? new byte[][] { rsp.toByteArray() } : new byte[][] { rsp.toByteArray(), second };
	}

	private final Map<String, byte[]> seconds = new ConcurrentHashMap<String, byte[]>();

	/**
	 * For a command whose reply the library reads twice on one session (the print commands): a
	 * handler calls this to have the stand-in send a second reply, a full body (response code,
	 * status, fields), right after the first.
	 */
	public void second(String code, byte[] body) {
		seconds.put(code + Thread.currentThread().getId(), body);
	}
}
