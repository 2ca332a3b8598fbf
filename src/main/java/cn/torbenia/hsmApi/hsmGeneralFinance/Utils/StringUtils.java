/*
 * XORs two hex strings digit by digit and returns uppercase hex, e.g. "A5" and "0F" give "AA".
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.Utils;

public class StringUtils {
	public static String hexStrXOR(String str1, String str2) {
		String tmp1 = "";
		String ts1 = "";
		String ts2 = "";

		int v1 = 0, v2 = 0, v3 = 0;
		// Runs over str1's length: a shorter str2 throws, extra str2 digits are ignored.
		for (int i = 0; i < str1.length(); i++) {
			ts1 = str1.substring(i, i + 1);
			ts2 = str2.substring(i, i + 1);
			v1 = Integer.parseInt(ts1, 16);
			v2 = Integer.parseInt(ts2, 16);
			v3 = v1 ^ v2;
			tmp1 = tmp1 + Integer.toHexString(v3).toUpperCase();
		}
		return tmp1;
	}
}
