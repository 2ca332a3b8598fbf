package cn.torbenia.kits.structures;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;

/**
 * 可增长的字节缓冲区：写操作追加到末尾；读操作使用独立的读位置（offset，初始为0）.
 * 用于组装送密码机的指令和解析密码机的响应.
 */
public class Bytes {

	private byte[] buf;
	/**
	 * Rule: 0 <= offset <= count <= buf.length. Writes advance count and reads advance offset.
	 * Bytes from count to buf.length are spare capacity.
	 */
	private int count;
	private int offset;

	public Bytes() {
		buf = new byte[64];
	}

	/**
	 * @param initial 初始内容（null 为空）
	 */
	public Bytes(byte[] initial) {
		if (initial == null) {
			buf = new byte[64];
		} else {
			// Arrays.copyOf takes a copy, so later writes never touch the caller's array. Capacity
			// is at least 64, so small inputs still have room to grow.
			buf = Arrays.copyOf(initial, Math.max(64, initial.length));
			count = initial.length;
		}
	}

	/**
	 * @return 全部内容（与读位置无关）；缓冲区为空时返回 null
	 */
	public byte[] getBytes() {
		// An empty buffer gives null rather than an empty array, so callers must check for null.
		if (count == 0)
			return null;
		return Arrays.copyOf(buf, count);
	}

	/**
	 * 清空内容，读位置回到0
	 */
	public void reset() {
		count = 0;
		offset = 0;
	}

	/**
	 * 追加格式化字符串（平台默认字符集）. 没有参数时按原文追加，format 为 null 时不追加.
	 */
	public void writeString(String format, Object... args) {
		if (format == null)
			return;
		writeBytes(text(format, args).getBytes());
	}

	/**
	 * 追加按 charset 编码的格式化字符串
	 * @throws TAException 不支持的字符集
	 */
	public void writeStringBuffer(String format, String charset, Object... args) throws TAException {
		if (format == null)
			return;
		try {
			writeBytes(text(format, args).getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Unsupported charset <%s>.", charset);
			throw new TAException(e, ErrorCodes.FRMERR_PARAMETER_VALUE, "Unsupported charset <%s>.", charset);
		}
	}

	/**
	 * 追加字节数组，b 为 null 时不追加
	 */
	public void writeBytes(byte[] b) {
		if (b != null)
			writeBytes(b, 0, b.length);
	}

	/**
	 * 追加 b 中从 off 起的 len 个字节；b 在 off 之后不足 len 个字节时只追加其所有的字节
	 */
	public void writeBytes(byte[] b, int off, int len) {
		// Clamps len to what b holds after off. Example: b has 10 bytes, off 8, len 5, so 2 bytes
		// are appended.
		len = Math.min(len, b.length - off);
		ensure(len);
		System.arraycopy(b, off, buf, count, len);
		count += len;
	}

	/**
	 * 依次追加各字节数组（不加长度前缀），null 元素跳过
	 */
	public void appendBuffer(byte[]... bufs) {
		if (bufs == null)
			return;
		for (byte[] b : bufs)
			writeBytes(b);
	}

	/**
	 * 追加4字节整数（大端序）
	 */
	public void write32Bit(int v) {
		// The byte casts keep the low 8 bits of each shift. Example: 0x01020304 appends 01 02 03
		// 04.
		writeBytes(new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v });
	}

	/**
	 * 追加1个字节
	 */
	public void write8bit(byte v) {
		ensure(1);
		buf[count++] = v;
	}

	/**
	 * 设置读位置（限定在 0 到内容长度之间）
	 */
	public void setOffset(int offset) {
		// Example with count 10: setOffset(-3) gives 0 and setOffset(15) gives 10.
		this.offset = Math.max(0, Math.min(offset, count));
	}

	/**
	 * 读位置前进 n 个字节，n 为负时后退（限定在 0 到内容长度之间）
	 */
	public void skipBytes(int n) {
		setOffset(offset + n);
	}

	/**
	 * @return 读位置之后剩余的字节数
	 */
	public int remainLength() {
		return count - offset;
	}

	/**
	 * 读取1个字节
	 * @throws TAException 没有剩余数据
	 */
	public byte ReadByte() throws TAException {
		if (remainLength() < 1) {
			Logger.appendError(ErrorCodes.FRMERR_MEM_NULL, "No data left to read.");
			throw new TAException(ErrorCodes.FRMERR_MEM_NULL, "No data left to read.");
		}
		return buf[offset++];
	}

	/**
	 * 读取 len 个字节并转为字符串（平台默认字符集）
	 * @return 字符串；len 为负或剩余数据不足 len 个字节时返回 null（读位置不变）
	 */
	public String ReadString(int len) {
		if (len < 0 || len > remainLength())
			return null;
		String s = new String(buf, offset, len);
		offset += len;
		return s;
	}

	/**
	 * 读取剩余的全部数据并转为字符串
	 * @return 字符串；没有剩余数据时返回 null
	 */
	public String ReadString() {
		if (remainLength() == 0)
			return null;
		return ReadString(remainLength());
	}

	/**
	 * 读取 len 个字节；剩余不足 len 个时返回剩余的全部字节
	 * @return 字节数组；len 为0时返回空数组；len 为负或 len&gt;0 且没有剩余数据时返回 null
	 */
	public byte[] ReadByteArray(int len) {
		// len 0 returns an empty array even when nothing is left, because the remaining-data check
		// only applies when len > 0.
		if (len < 0 || (len > 0 && remainLength() == 0))
			return null;
		int n = Math.min(len, remainLength());
		byte[] out = Arrays.copyOfRange(buf, offset, offset + n);
		offset += n;
		return out;
	}

	/**
	 * 读取剩余的全部字节
	 * @return 字节数组；没有剩余数据时返回 null
	 */
	public byte[] ReadByteArray() {
		if (remainLength() == 0)
			return null;
		return ReadByteArray(remainLength());
	}

	/**
	 * 读取 digits 个字符并按十进制解析
	 * @return 解析出的非负整数；剩余数据不足（读位置不变）或含非数字字符时返回 -1
	 */
	public int ReadInteger(int digits) {
		return ReadInteger(digits, 10);
	}

	/**
	 * 读取 digits 个字符并按 radix 进制解析，如 ReadInteger(4,16) 读 "0010" 得 16
	 * @return 解析出的非负整数；剩余数据不足（读位置不变）、含非法字符或超出 int 范围时返回 -1
	 */
	public int ReadInteger(int digits, int radix) {
		// Too few bytes returns -1 with offset unchanged. Otherwise offset advances by digits even
		// when parsing fails.
		if (digits <= 0 || digits > remainLength())
			return -1;
		long v = 0;
		boolean valid = true;
		for (int i = 0; i < digits; i++) {
			// & 0xff reads the byte as unsigned, so a high byte does not sign-extend into a
			// negative char value.
			int d = Character.digit((char) (buf[offset + i] & 0xff), radix);
			if (d < 0) {
				valid = false;
				break;
			}
			v = v * radix + d;
			// The check runs after every digit, so the long never overflows. The long can hold
			// values just above int range, which lets the check see them.
			if (v > Integer.MAX_VALUE) {
				valid = false;
				break;
			}
		}
		offset += digits;
		// A valid result is never negative, so -1 cannot clash with a parsed value.
		return valid ? (int) v : -1;
	}

	/**
	 * 读取4字节整数（大端序）
	 * @return 整数；剩余数据不足4字节时返回 -1（读位置不变）
	 */
	public int Read32Bits() {
		// FF FF FF FF also decodes to -1, so only remainLength() tells a short buffer apart from
		// that value.
		if (remainLength() < 4)
			return -1;
		int v = 0;
		// & 0xff stops each byte from sign-extending before it is ORed in.
		for (int i = 0; i < 4; i++)
			v = (v << 8) | (buf[offset++] & 0xff);
		return v;
	}

	/**
	 * 计算读位置处 DER 元素的总长度（标签+长度+内容），不移动读位置
	 * @return 总长度；数据不足或长度编码无效（含不定长编码）时返回 -1
	 */
	public int calcDerBuffLength() {
		int p = offset;
		if (p >= count)
			return -1;
		// 标签：高标签号形式的后续字节最高位为1，最后一个为0
		if ((buf[p++] & 0x1f) == 0x1f) {
			while (p < count && (buf[p] & 0x80) != 0)
				p++;
			p++;
		}
		if (p >= count)
			return -1;
		int first = buf[p++] & 0xff;
		long len;
		// Short form: a byte under 0x80 is the length itself. Example: 30 05 ... gives 2 + 5 = 7.
		if (first < 0x80) {
			len = first;
		} else {
			int n = first & 0x7f;
			// Long form: the low 7 bits count the length bytes. 0 (the indefinite form) is
			// refused, and so is more than 4. Example: 30 82 01 00 gives 4 + 256 = 260.
			if (n == 0 || n > 4 || p + n > count)
				return -1;
			len = 0;
			for (int i = 0; i < n; i++)
				len = (len << 8) | (buf[p++] & 0xff);
		}
		// Only the header has to fit within count; the content bytes need not be present yet.
		long total = (p - offset) + len;
		// Four length bytes can exceed int range, hence the long and the -1 guard.
		return total > Integer.MAX_VALUE ? -1 : (int) total;
	}

	private void ensure(int more) {
		// Doubling keeps the cost of repeated appends low. The max covers a single write larger
		// than double the current size.
		if (count + more > buf.length)
			buf = Arrays.copyOf(buf, Math.max(buf.length * 2, count + more));
	}

	private static String text(String format, Object... args) {
		if (args == null || args.length == 0)
			return format;
		return String.format(format, args);
	}
}
