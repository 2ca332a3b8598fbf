/*
 * Joins NAME and VERSION with a hyphen to form the public VALUE.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance;

public class VERSION{
	private static final String NAME = "TassEHSMApi";
	private static final String VERSION = "2.1.44";
	public static final String VALUE = NAME+"-"+VERSION;	
}
