/*
 * Holds a device return code and response bytes. The code stays at -1 until setCode is called.
 */
package cn.torbenia.common;

/**
 * 通用指令响应：设备返回码与响应数据.
 */
public class HsmCommonResponse {

	private int code = -1;
	private byte[] result;

	public void setCode(int code) {
		this.code = code;
	}

	public void setResult(byte[] result) {
		this.result = result;
	}
}
