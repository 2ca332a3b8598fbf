/*
 * Defines the library's own error codes, each pairing a description with a number. The enum
 * implements ErrorCodesInf, so a TAException can carry these codes the same way it carries device
 * return codes.
 */
package cn.torbenia.common;

import cn.torbenia.common.inf.ErrorCodesInf;

/**
 * 接口库自身的错误码. 取值从 1000 起，与设备返回码（0~100）区分.
 */
public enum ErrorCodes implements ErrorCodesInf {
	FRMERR_UNKNOWN("未知错误", 1000),
	FRMERR_FAILED("操作失败", 1001),
	FRMERR_PARAMETER("参数错误", 1002),
	FRMERR_PARAMETER_NULL("参数为空", 1003),
	FRMERR_PARAMETER_LENGTH("参数长度错误", 1004),
	FRMERR_PARAMETER_VALUE("参数值错误", 1005),
	FRMERR_ALGORITHM_INVALID("算法无效", 1006),
	FRMERR_CHECK("校验失败", 1007),
	FRMERR_MEM_NULL("数据缓冲区为空", 1008),
	FRMERR_UNINITIALIZED("未初始化", 1009),
	FRMERR_CONFIG("配置错误", 1010),
	FRMERR_CONFIG_PARAMETER("配置参数错误", 1011),
	FRMERR_SOCKET("设备响应数据异常", 1012),
	FRMERR_SOCKET_NODEVICE("没有可连接的设备", 1013);

	private int errorCode;
	private String describe;

	private ErrorCodes(String describe, int errorCode) {
		this.describe = describe;
		this.errorCode = errorCode;
	}

	/**
	 * Places the code in brackets and then the description, so FRMERR_FAILED prints as " Error
	 * [1001] ,操作失败", including the leading space.
	 */
	public String toString() {
		return " Error [" + errorCode + "] ," + describe;
	}

	public int getCode() {
		return errorCode;
	}

	public String getDescribe() {
		return describe;
	}
}
