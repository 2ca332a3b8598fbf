package cn.torbenia.kits.encoders;

import java.util.Arrays;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;

/**
 * 分组数据填充与去填充. blockSize 为分组长度（字节）.
 * <ul>
 * <li>PBOC 加密填充 / ISO9797-1 方法2：| data | 80 | 00..00 |，总是填充（数据已对齐时补整组）</li>
 * <li>ISO9797-1 方法1：| data | 00..00 |，只补到分组长度的整数倍（已对齐或为空时不补）</li>
 * <li>ANSI X9.23：| data | 00..00 | n |，总是填充，最后一字节为填充长度n（1~blockSize）</li>
 * </ul>
 * 填充时 data 为 null 按空数据处理.
 */
public class Padding {

	/**
	 * PBOC 加密填充：data 后补 0x80，再补 0x00 到 blockSize 的整数倍
	 */
	public static byte[] PBOCEncPadding(byte[] data, int blockSize) {
		return pad80(data, blockSize);
	}

	/**
	 * 去除 PBOC 加密填充
	 * @throws TAException data 为 null 或填充格式错误
	 */
	public static byte[] PBOCEncUnPadding(byte[] data, int blockSize) throws TAException {
		return unpad80(data, blockSize);
	}

	/**
	 * ISO9797-1 填充方法1：补 0x00 到 blockSize 的整数倍
	 */
	public static byte[] ISO9797PaddingMethod1(byte[] data, int blockSize) {
		if (data == null)
			return new byte[0];
		int rem = data.length % blockSize;
		if (rem == 0)
			return data.clone();
		return Arrays.copyOf(data, data.length + blockSize - rem);
	}

	/**
	 * 去除 ISO9797-1 填充方法1：去掉最后一组中末尾的 0x00（最多 blockSize 个）.
	 * 原数据末尾的 0x00 无法与填充区分，也会被去掉.
	 * @return 去填充后的数据，data 为 null 时返回 null
	 */
	public static byte[] ISO9797UnPaddingMethod1(byte[] data, int blockSize) {
		if (data == null)
			return null;
		int end = data.length;
		int min = Math.max(0, data.length - blockSize);
		while (end > min && data[end - 1] == 0x00)
			end--;
		return Arrays.copyOf(data, end);
	}

	/**
	 * ISO9797-1 填充方法2：data 后补 0x80，再补 0x00 到 blockSize 的整数倍
	 */
	public static byte[] ISO9797PaddingMethod2(byte[] data, int blockSize) {
		return pad80(data, blockSize);
	}

	/**
	 * 去除 ISO9797-1 填充方法2
	 * @throws TAException data 为 null 或填充格式错误
	 */
	public static byte[] ISO9797UnPaddingMethod2(byte[] data, int blockSize) throws TAException {
		return unpad80(data, blockSize);
	}

	/**
	 * ANSI X9.23 填充：补 n-1 个 0x00 和 1 个值为 n 的字节，n 为 1~blockSize
	 */
	public static byte[] ANSIX923Padding(byte[] data, int blockSize) {
		if (data == null)
			data = new byte[0];
		int n = blockSize - data.length % blockSize;
		byte[] out = Arrays.copyOf(data, data.length + n);
		out[out.length - 1] = (byte) n;
		return out;
	}

	/**
	 * 去除 ANSI X9.23 填充. 空数据原样返回.
	 * @throws TAException data 为 null 或最后一字节的填充长度无效
	 */
	public static byte[] ANSIX923UnPadding(byte[] data, int blockSize) throws TAException {
		checkNull(data);
		if (data.length == 0)
			return data;
		int n = data[data.length - 1] & 0xff;
		if (n < 1 || n > blockSize || n > data.length) {
			Logger.appendError(ErrorCodes.FRMERR_CHECK, "Invalid ANSI X9.23 padding length <%d>.", n);
			throw new TAException(ErrorCodes.FRMERR_CHECK, "Invalid ANSI X9.23 padding length <%d>.", n);
		}
		return Arrays.copyOf(data, data.length - n);
	}

	private static byte[] pad80(byte[] data, int blockSize) {
		if (data == null)
			data = new byte[0];
		int n = blockSize - data.length % blockSize;
		byte[] out = Arrays.copyOf(data, data.length + n);
		out[data.length] = (byte) 0x80;
		return out;
	}

	/**
	 * 去掉末尾的 0x00 及其前的 0x80（填充总长不超过 blockSize）. 空数据原样返回.
	 */
	private static byte[] unpad80(byte[] data, int blockSize) throws TAException {
		checkNull(data);
		if (data.length == 0)
			return data;
		int i = data.length - 1;
		int min = Math.max(0, data.length - blockSize);
		while (i > min && data[i] == 0x00)
			i--;
		if (data[i] != (byte) 0x80) {
			Logger.appendError(ErrorCodes.FRMERR_CHECK, "Padding mark 0x80 not found in the last block.");
			throw new TAException(ErrorCodes.FRMERR_CHECK, "Padding mark 0x80 not found in the last block.");
		}
		return Arrays.copyOf(data, i);
	}

	private static void checkNull(byte[] data) throws TAException {
		if (data == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Data to unpad is null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Data to unpad is null.");
		}
	}
}
