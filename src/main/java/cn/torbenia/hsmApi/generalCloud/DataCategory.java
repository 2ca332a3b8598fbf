/*
 * Lists input data categories, each tied to an integer code that getValue returns and toString
 * gives in decimal, e.g. DC_ADDRESS gives "65".
 */
package cn.torbenia.hsmApi.generalCloud;

/**
 * 输入数据枚举
 *
 */
public enum DataCategory {
	DC_CARDID_CN(0x11),//中国地区卡面卡号 17
	DC_CARDID_EX(0x1F),//国际卡号31
	DC_PHONE_NUM(0x21),//电话号码33
	DC_PHONE_EX(0x23),//邮编，邮政编码 35
	/**
	 * Shares 0x23 with DC_PHONE_EX, so both constants return the same value and string.
	 */
	DC_ACCOUNTNUM(0x23),//国际地区的账号 35
	DC_ADDRESS(0x41),//地址 65
	DC_PIN(0x51),//pin
	;
	
	private int value;
	
	DataCategory(int dataType) {
		value = dataType;
	}
	
	public int getValue() {
		return value;
	}
	
	public String toString() {
		return (value + "");
	}
}
