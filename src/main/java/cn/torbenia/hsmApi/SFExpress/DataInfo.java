/*
 * Plain holder that pairs a key index with an integer flag and a data string, filled either
 * through the three-argument constructor or through setters.
 */
package cn.torbenia.hsmApi.SFExpress;

public class DataInfo {
	private int keyIndex; //保存对应的秘钥索引
	private int dataFlag;
	private String data;
	
	public int getKeyIndex() {
		return keyIndex;
	}
	
	public void setKeyIndex(int keyIndex) {
		this.keyIndex = keyIndex;
	}
	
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
		// Prints the fields in braces in the order index, flag, data; for example index 3, flag 1
		// and data AB give {3,1,AB}.
		return "{"+this.keyIndex+","+this.dataFlag+","+this.data+"}";
	}

	public DataInfo(int keyIndex,int dataFlag,String data) {
		this.dataFlag = dataFlag;
		this.data = data;
		this.keyIndex = keyIndex;
	}
	
	public DataInfo() {
	}
}
