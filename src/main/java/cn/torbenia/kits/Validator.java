package cn.torbenia.kits;

/**
 * 参数校验工具
 */
public class Validator {

	/**
	 * @return s为null或""时返回true
	 */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * @return 字符串长度，null时返回0
	 */
	public static int lengthof(String s) {
		return s == null ? 0 : s.length();
	}

	/**
	 * @return s非空且全部为十进制数字（0-9）时返回true
	 */
	public static boolean isNumStr(String s) {
		if (isNullOrEmpty(s))
			return false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9')
				return false;
		}
		return true;
	}

	/**
	 * @return s非空且全部为十六进制字符（0-9、A-F、a-f）时返回true
	 */
	public static boolean isHexStr(String s) {
		return Forms.isHexadecimal(s);
	}
}
