/*
 * Provides the library's single exception type, which carries an error code and a message. Every
 * constructor passes to the four-argument one, which builds the message through format and stores
 * the code. Constructors given no code use FRMERR_UNKNOWN.
 */
package cn.torbenia.exceptions;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.inf.ErrorCodesInf;

/**
 * 密码机接口统一异常：携带错误码（ErrorCodesInf）与格式化后的错误描述.
 * 只有给出参数时才按 String.format 格式化，否则描述按原文保存.
 */
public class TAException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ErrorCodesInf code;

	public TAException(String format, Object... args) {
		this(null, ErrorCodes.FRMERR_UNKNOWN, format, args);
	}

	public TAException(ErrorCodesInf code, String format, Object... args) {
		this(null, code, format, args);
	}

	public TAException(Throwable cause, String format, Object... args) {
		this(cause, ErrorCodes.FRMERR_UNKNOWN, format, args);
	}

	public TAException(Throwable cause, ErrorCodesInf code, String format, Object... args) {
		super(format(format, args), cause);
		this.code = code;
	}

	/**
	 * @return 构造时给出的错误码
	 */
	public int getErrorCode() {
		return code.getCode();
	}

	/**
	 * 与 Logger 相同的规则：无参数时原样返回，格式与参数不符时返回原文加参数.
	 */
	public static String format(String format, Object... args) {
		// With no arguments, the text is kept as written, so a literal '%' survives. For example,
		// new TAException(e, "UTF-8") has the message "UTF-8".
		if (format == null || args == null || args.length == 0)
			return format;
		try {
			return String.format(format, args);
		} catch (java.util.IllegalFormatException e) {
			// If the arguments don't fit the format, the result is the raw format followed by the
			// arguments. For example, "%d" with "x" gives "%d [x]" instead of throwing.
			return format + " " + java.util.Arrays.deepToString(args);
		}
	}
}
