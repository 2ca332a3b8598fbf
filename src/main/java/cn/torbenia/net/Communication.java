package cn.torbenia.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.naming.ConfigurationException;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.configuration.Configuration;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;

/**
 * 与配置中各 [HOST n] 密码机的 TCP 通讯. 每台设备保持至多 |linkNum| 条空闲连接，
 * 连接在首次使用时建立并以心跳指令确认. 指令由驱动打包发送，返回去掉报文头尾的响应；
 * 一台设备不可用时转到下一台，全部不可用时抛出错误码为 FRMERR_SOCKET_NODEVICE 的 TAException.
 */
public class Communication {

	/** bufferSwapAll 中不可用设备的返回首字节 */
	public static final byte DEVICE_FAILED = 100;

	private final HsmDriver driver;
	private final Hsm[] hsms;
	/**
	 * next is the index the last round started from. It changes only inside the synchronized
	 * start().
	 */
	private int next = 0;

	/**
	 * 一台密码机（一个 [HOST n] 段）.
	 */
	public static class Hsm {
		private final String host;
		private final int port;
		private final int linkNum;
		private final int timeout;
		/**
		 * idle is guarded by synchronizing on the Hsm object itself.
		 */
		private final LinkedList<Link> idle = new LinkedList<Link>();

		Hsm(String host, int port, int linkNum, int timeout) {
			this.host = host;
			this.port = port;
			// Forced to at least 1, using the magnitude of a negative value. Example: -3 becomes
			// 3.
			this.linkNum = Math.max(1, Math.abs(linkNum));
			this.timeout = timeout;
		}

		public String getHost() {
			return host;
		}

		String getName() {
			return "HOST:" + host + " " + port;
		}
	}

	/**
	 * 一台设备对同一指令的响应.
	 */
	public static class Ret {
		private final String name;
		private final byte[] hsmReturn;

		Ret(String name, byte[] hsmReturn) {
			this.name = name;
			this.hsmReturn = hsmReturn;
		}

		/**
		 * @return 设备名 "HOST:主机 端口"
		 */
		public String getName() {
			return name;
		}

		/**
		 * @return 响应内容；设备不可用时为首字节 100 的数组
		 */
		public byte[] getHsmReturn() {
			return hsmReturn;
		}
	}

	/**
	 * 到一台设备的一条连接.
	 */
	class Link {
		final Hsm hsm;
		final Socket socket;
		final DataInputStream in;
		final OutputStream out;

		Link(Hsm hsm) throws IOException, TAException {
			this.hsm = hsm;
			socket = new Socket();
			try {
				// The same timeout bounds the connect and every read. A value of 0 means wait
				// without limit.
				socket.connect(new InetSocketAddress(hsm.host, hsm.port), hsm.timeout);
				socket.setSoTimeout(hsm.timeout);
				in = new DataInputStream(socket.getInputStream());
				out = socket.getOutputStream();
				// A link is handed out only after a heartbeat round trip. On IOException the
				// socket is closed before rethrowing.
				send(driver.packageHeartbeat());
				if (!driver.parseHeartbeat(receive()))
					throw new IOException("Heartbeat of " + hsm.getName() + " Failed.");
			} catch (IOException e) {
				close();
				throw e;
			}
		}

		void send(byte[] cmd) throws IOException {
			out.write(driver.packageSendMsg(cmd));
			out.flush();
		}

		byte[] receive() throws IOException, TAException {
			// Reads the fixed-size length head first, then exactly the body length it announces.
			// msg keeps the head so parseRspMsg sees the whole frame. readFully throws
			// EOFException if the peer closes early.
			byte[] head = new byte[driver.lengthHeadSize];
			in.readFully(head);
			byte[] msg = new byte[head.length + driver.parseRspLength(head)];
			System.arraycopy(head, 0, msg, 0, head.length);
			in.readFully(msg, head.length, msg.length - head.length);
			return driver.parseRspMsg(msg);
		}

		void write(byte[] cmd) throws TAException {
			try {
				send(cmd);
			} catch (IOException e) {
				// Socket failures on a session link surface as TAException with
				// FRMERR_SOCKET_NODEVICE.
				throw noDevice(e, hsm.getName());
			}
		}

		byte[] read() throws TAException {
			try {
				return receive();
			} catch (IOException e) {
				throw noDevice(e, hsm.getName());
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
				// 关闭失败的连接不再使用
			}
		}
	}

	/**
	 * 按配置建立设备列表（连接在使用时建立）.
	 */
	public Communication(Configuration conf, HsmDriver driver) throws TAException {
		this.driver = driver;
		List<String> sections = conf.getHostSections();
		if (sections.isEmpty()) {
			Logger.appendError(ErrorCodes.FRMERR_CONFIG, "No [HOST n] section in configure.");
			throw new TAException(ErrorCodes.FRMERR_CONFIG, "No [HOST n] section in configure.");
		}
		hsms = new Hsm[sections.size()];
		try {
			for (int i = 0; i < hsms.length; i++) {
				String s = sections.get(i);
				// timeout is configured in seconds. Example: the default 15 becomes 15000 ms.
				hsms[i] = new Hsm(conf.getValue(s, "host"), conf.getValueInt(s, "port", 8018), conf.getValueInt(s, "linkNum", 1),
						conf.getValueInt(s, "timeout", 15) * 1000);
			}
			// Only the first section's msgheadlength is read. The head is that many '0' bytes and
			// applies to every device.
			byte[] head = new byte[conf.getValueInt(sections.get(0), "msgheadlength", 0)];
			Arrays.fill(head, (byte) '0');
			driver.setMsgHead(head);
		} catch (ConfigurationException e) {
			Logger.appendError(ErrorCodes.FRMERR_CONFIG, "Configure of HSM Invalid: %s", e.getMessage());
			throw new TAException(e, ErrorCodes.FRMERR_CONFIG, "Configure of HSM Invalid: %s", e.getMessage());
		}
	}

	private static TAException noDevice(Exception e, String name) {
		Logger.appendError(ErrorCodes.FRMERR_SOCKET_NODEVICE, "Communicate with %s Failed: %s", name, e.toString());
		return new TAException(e, ErrorCodes.FRMERR_SOCKET_NODEVICE, "Communicate with %s Failed: %s", name, e.toString());
	}

	/**
	 * 向一台设备发送指令并读取响应. 复用的空闲连接失效时，以新连接重试一次.
	 */
	private byte[] swap(Hsm hsm, byte[] cmd) throws IOException, TAException {
		Link link;
		synchronized (hsm) {
			// Only the poll is locked; the exchange runs outside the lock, so other threads can
			// use other links to the same device meanwhile.
			link = hsm.idle.poll();
		}
		boolean reused = link != null;
		if (!reused)
			link = new Link(hsm);
		byte[] rsp;
		try {
			link.send(cmd);
			rsp = link.receive();
		} catch (IOException e) {
			link.close();
			// A reused idle link may have been closed at the far end. The retry takes the next
			// pooled link or, once the pool is empty, a new one whose IOException is thrown.
			if (reused)
				return swap(hsm, cmd);
			throw e;
		} catch (TAException e) {
			// A link whose reply failed to parse is closed, not returned to the pool.
			link.close();
			throw e;
		}
		synchronized (hsm) {
			// At most linkNum idle links are kept per device; any extra link is closed.
			if (hsm.idle.size() < hsm.linkNum) {
				hsm.idle.add(link);
				link = null;
			}
		}
		if (link != null)
			link.close();
		return rsp;
	}

	private synchronized int start() {
		// Each call starts one device further on, spreading load round robin. The first call
		// starts at index 1 % length.
		next = (next + 1) % hsms.length;
		return next;
	}

	/**
	 * 发送指令到一台可用设备（依次轮换，失败时转下一台）.
	 * @return 去掉报文头尾的响应
	 */
	public byte[] buffSwap(byte[] cmd) throws TAException {
		int start = start();
		IOException last = null;
		// Only IOException moves on to the next device. A TAException from a reply stops the loop
		// and propagates.
		for (int i = 0; i < hsms.length; i++) {
			try {
				return swap(hsms[(start + i) % hsms.length], cmd);
			} catch (IOException e) {
				last = e;
				Logger.appendError("Device %s unavailable: %s", hsms[(start + i) % hsms.length].getName(), e.toString());
			}
		}
		// last is set here, since the constructor refuses an empty host list and every failed try
		// records its exception.
		throw noDevice(last, "every HSM");
	}

	/**
	 * 发送指令到主机为 host 的设备.
	 */
	public byte[] buffSwap(String host, byte[] cmd) throws TAException {
		for (Hsm hsm : hsms) {
			// The first section with a matching host is used, with no fallback to other devices.
			if (hsm.host.equals(host)) {
				try {
					return swap(hsm, cmd);
				} catch (IOException e) {
					throw noDevice(e, hsm.getName());
				}
			}
		}
		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Host <%s> not configured.", host);
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Host <%s> not configured.", host);
	}

	/**
	 * 发送指令到每台设备.
	 * @return 每台设备一项；不可用设备的响应为首字节 100 的数组
	 */
	public ArrayList<Ret> bufferSwapAll(byte[] cmd) throws TAException {
		ArrayList<Ret> rets = new ArrayList<Ret>();
		for (Hsm hsm : hsms) {
			byte[] rsp;
			// An IOException only marks this device as failed. A TAException from any device
			// aborts the whole call.
			try {
				rsp = swap(hsm, cmd);
			} catch (IOException e) {
				Logger.appendError("Device %s unavailable: %s", hsm.getName(), e.toString());
				rsp = new byte[] { DEVICE_FAILED };
			}
			rets.add(new Ret(hsm.getName(), rsp));
		}
		return rets;
	}

	/**
	 * 发送指令到每台设备.
	 * @return 每台设备一项；不可用设备为 null
	 */
	public ArrayList<byte[]> bufferSwap2All(byte[] cmd) throws TAException {
		ArrayList<byte[]> rets = new ArrayList<byte[]>();
		// Any one-byte reply equal to DEVICE_FAILED becomes null.
		for (Ret ret : bufferSwapAll(cmd))
			rets.add(ret.getHsmReturn().length == 1 && ret.getHsmReturn()[0] == DEVICE_FAILED ? null : ret.getHsmReturn());
		return rets;
	}

	/**
	 * 打开一条独占连接.
	 */
	public Session openSession() throws TAException {
		int start = start();
		IOException last = null;
		for (int i = 0; i < hsms.length; i++) {
			try {
				// Session links never enter the idle pool; closeSession closes the socket.
				return new Session(new Link(hsms[(start + i) % hsms.length]));
			} catch (IOException e) {
				last = e;
			}
		}
		throw noDevice(last, "every HSM");
	}

	public void closeSession(Session s) {
		if (s != null)
			s.link.close();
	}

	/**
	 * @return 每台设备的序列号；不可用设备为 null
	 */
	public String[] getDeviceSerial() {
		String[] serials = new String[hsms.length];
		for (int i = 0; i < hsms.length; i++) {
			try {
				// Indexes follow the [HOST n] order. A failing device leaves null at its index.
				serials[i] = driver.parseGetSerial(swap(hsms[i], driver.packageGetSerial()));
			} catch (IOException e) {
				Logger.appendError("Device %s unavailable: %s", hsms[i].getName(), e.toString());
			} catch (TAException e) {
				Logger.appendError(e, "Get serial of %s Failed.", hsms[i].getName());
			}
		}
		return serials;
	}

	/**
	 * @return 配置的设备
	 */
	public Hsm[] getHsms() {
		// Returns the internal array itself, so changes to it affect this instance.
		return hsms;
	}

	/**
	 * 关闭所有空闲连接.
	 */
	@Override
	public void finalize() {
		// Only pooled idle links are closed here; links in use or held by sessions are untouched.
		for (Hsm hsm : hsms) {
			synchronized (hsm) {
				for (Link link : hsm.idle)
					link.close();
				hsm.idle.clear();
			}
		}
	}
}
