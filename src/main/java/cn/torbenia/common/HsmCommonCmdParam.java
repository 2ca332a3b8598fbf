/*
 * Wraps one encoded parameter array. The constructor stores the array without copying it, so later
 * changes by the caller show through getData and toString.
 */
package cn.torbenia.common;

/**
 * 通用指令参数：一段已编码的参数数据.
 */
public class HsmCommonCmdParam {

	private byte[] data;

	public HsmCommonCmdParam(byte[] data) {
		this.data = data;
	}

	/**
	 * @return 参数数据非空时为 true
	 */
	public boolean selfCheck() {
		return data != null && data.length > 0;
	}

	public byte[] getData() {
		return data;
	}

	public String toString() {
		// Decodes the bytes with the platform default charset.
		return data == null ? "null" : new String(data);
	}
}
