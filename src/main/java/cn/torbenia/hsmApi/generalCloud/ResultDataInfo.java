/*
 * Carries one result back from the operation layer: the data flag, the raw result bytes, a
 * separately stored length, and a key version character with its key index, all read and set
 * through plain accessors.
 */
package cn.torbenia.hsmApi.generalCloud;

/**
 * 具体的操作层返回的结果数据模型
 *
 */
public class ResultDataInfo {
	//数据标识
	private int dataFlag;
	private byte[] data;
	//数据长度
	private int len;//包含数据长度len的模型
	//密钥版本
	private char KA;
	//密钥索引
	private int KI;
	
	public int getDataFlag() {
		return dataFlag;
	}
	public void setDataFlag(int dataFlag) {
		this.dataFlag = dataFlag;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public char getKA() {
		return KA;
	}
	public void setKA(char kA) {
		KA = kA;
	}
	public int getKI() {
		return KI;
	}
	public void setKI(int kI) {
		KI = kI;
	}
	public int getLen() {
		return len;
	}
	public void setLen(int len) {
		this.len = len;
	}
}
