/*
 * ErrorCodes implements this interface, and TAException holds any implementation.
 */
package cn.torbenia.common.inf;

/**
 * 错误码接口：库的错误码与设备返回码共用.
 */
public interface ErrorCodesInf {

	int getCode();

	String getDescribe();
}
