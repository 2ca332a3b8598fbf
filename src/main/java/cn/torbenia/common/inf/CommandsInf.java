/*
 * Describes one device command. It gives the command's code, its response code and its name, and
 * packs a request either from raw byte arrays or from a format with arguments. checkResponse turns
 * a response into a status number.
 */
package cn.torbenia.common.inf;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;

/**
 * 设备指令接口：指令码、响应码（指令码第二字节加一）、请求打包与响应检查.
 */
public interface CommandsInf {

	Bytes packageBuffer(byte[]... parameters);

	Bytes packageBuffer(String format, Object... args);

	/**
	 * @return 响应码之后两位状态码的数值
	 */
	int checkResponse(byte[] response) throws TAException;

	byte[] getCmdCode();

	byte[] getRCmdCode();

	String getCmdName();
}
