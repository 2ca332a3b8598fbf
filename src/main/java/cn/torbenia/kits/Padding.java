package cn.torbenia.kits;

import java.util.Arrays;

/**
 * PKCS#5/PKCS#7 填充：补 n 个值为 n 的字节，n 为 1~blockSize（数据已对齐时补整组）.
 */
public class Padding {

	/**
	 * PKCS#5 填充
	 * @param data 数据，null 按空数据处理
	 * @param blockSize 分组长度（字节）
	 * @return 长度为 blockSize 整数倍的填充后数据
	 */
	public static byte[] PKCS5Padding(byte[] data, int blockSize) {
		if (data == null)
			data = new byte[0];
		int n = blockSize - data.length % blockSize;
		byte[] out = Arrays.copyOf(data, data.length + n);
		Arrays.fill(out, data.length, out.length, (byte) n);
		return out;
	}

	/**
	 * 去除 PKCS#5 填充
	 * @return 去填充后的数据；data 为 null、长度不是 blockSize 的正整数倍或填充无效时返回 null
	 */
	public static byte[] PKCS5UnPadding(byte[] data, int blockSize) {
		if (data == null || data.length == 0 || data.length % blockSize != 0)
			return null;
		int n = data[data.length - 1] & 0xff;
		if (n < 1 || n > blockSize)
			return null;
		for (int i = data.length - n; i < data.length; i++) {
			if ((data[i] & 0xff) != n)
				return null;
		}
		return Arrays.copyOf(data, data.length - n);
	}
}
