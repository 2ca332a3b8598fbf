/*
 * Holds one item to encrypt or decrypt: an integer flag paired with its string data, both
 * changeable through setters, with toString printing them as {flag,data}, e.g. {17,abc}.
 */
package cn.torbenia.hsmApi.generalCloud;

/**
 * 需要加密或解密的数据模型
 *
 */
public class DataInfo {
	//数据标识
	private int dataFlag;
	//数据
	private String data = null;
	
	public int getDataFlag() {
		return dataFlag;
	}
	
	public void setDataFlag(int dataFlag) {
		this.dataFlag = dataFlag;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
	
	@Override
	public String toString() {
		return "{" + dataFlag + "," + data + "}";
	}

	public DataInfo(int dataFlag, String data) {
		super();
		this.dataFlag = dataFlag;
		this.data = data;
	}

	public DataInfo() {
		super();
	}
}
