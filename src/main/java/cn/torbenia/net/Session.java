/*
 * Wraps one Communication.Link so that a caller can write a command once and then read several
 * replies over that same link.
 */
package cn.torbenia.net;

import cn.torbenia.exceptions.TAException;

/**
 * 独占的设备连接：一次写入后可读取多个响应（如打印指令的两次应答）.
 */
public class Session {

	final Communication.Link link;

	Session(Communication.Link link) {
		this.link = link;
	}

	/**
	 * 发送一条指令（按驱动打包）.
	 */
	public void bufferWrite(byte[] cmd) throws TAException {
		link.write(cmd);
	}

	/**
	 * 读取一条响应，返回去掉长度头、消息头尾后的内容.
	 */
	public byte[] bufferRead() throws TAException {
		return link.read();
	}
}
