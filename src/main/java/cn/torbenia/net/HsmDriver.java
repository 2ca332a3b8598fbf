package cn.torbenia.net;

import cn.torbenia.exceptions.TAException;

/**
 * 密码机通讯协议：报文长度头、消息头尾、报文打包与响应解析.
 * 具体型号的驱动（如 cn.torbenia.SJJ1310.devices.Driver）实现各抽象方法.
 */
public abstract class HsmDriver {

	/** 设备型号 */
	protected String model;
	/** 消息头，长度为 msgHeadLength */
	protected byte[] msgHead;
	/** 消息尾，长度为 msgTailLength */
	protected byte[] msgTail;
	protected int msgHeadLength;
	protected int msgTailLength;
	/** 报文长度头的字节数 */
	protected short lengthHeadSize;

	/**
	 * @param model 设备型号
	 * @param msgHead 消息头；为 null 时无消息头（可由配置 msgheadlength 设置）
	 * @param lengthHeadSize 报文长度头的字节数
	 */
	protected HsmDriver(String model, byte[] msgHead, short lengthHeadSize) throws TAException {
		this.model = model;
		setMsgHead(msgHead);
		// No tail by default, so msgTailLength stays 0.
		this.msgTail = new byte[0];
		// Link.receive reads exactly lengthHeadSize bytes before asking parseRspLength for the
		// body size.
		this.lengthHeadSize = lengthHeadSize;
	}

	/**
	 * 设置消息头，设备原样返回.
	 */
	void setMsgHead(byte[] msgHead) {
		// null becomes an empty head, so msgHeadLength always equals msgHead.length. Communication
		// replaces the head from the configuration.
		this.msgHead = msgHead == null ? new byte[0] : msgHead;
		this.msgHeadLength = this.msgHead.length;
	}

	/**
	 * Receives only the length head and returns the number of bytes that follow it.
	 */
	protected abstract int parseRspLength(byte[] lengthHead) throws TAException;

	protected abstract byte[] calcLengthHead(int cmdLength);

	protected abstract byte[] packageGetSerial();

	protected abstract String parseGetSerial(byte[] response);

	protected abstract byte[] packageHeartbeat();

	protected abstract boolean parseHeartbeat(byte[] response);

	protected abstract byte[] packageSendMsg(byte[] command);

	protected abstract byte[] parseRspMsg(byte[] response) throws TAException;
}
