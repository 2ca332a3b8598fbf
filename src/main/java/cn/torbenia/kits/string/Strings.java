package cn.torbenia.kits.string;

/**
 * 字符串工具
 */
public class Strings {

	/**
	 * @return s为null或""时返回true
	 */
	public static boolean isNull(String s) {
		// Only null and length zero count as empty; a string of spaces returns false.
		return s == null || s.length() == 0;
	}
}
