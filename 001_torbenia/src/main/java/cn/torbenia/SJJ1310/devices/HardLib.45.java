package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;
import java.util.List;

/**
 * Command wrappers that build request buffers, send them to the device, and
 * parse the responses for key generation, key synchronisation, MAC handling
 * and AES-GCM encryption.
 */
public class HardLib extends BaseHardLib {

	/**
	 *
	 * 功能：HC 指令，生成密钥并返回三部分结果。
	 *
	 * @param tmkCipher : 密钥索引（1-2048），或密钥密文。
	 * @param KeyAlgZMK : ZMK 密钥算法标识
	 * @param keyAlgLMK : LMK 密钥算法标识
	 * @param keySynTept : 只能为 0 或 1，决定响应中最后一段的长度（0 为 16，1 为 6）。
	 * @return 三部分内容
	 * @throws TAException
	 *             参数非法或设备返回错误
	 */
	public String[] HC_makeOneTMK(Object tmkCipher, char KeyAlgZMK, char keyAlgLMK, int keySynTept)
			throws TAException {
		String KeyStr = null;
		// 判断输入的密钥格式
		if (tmkCipher instanceof Integer) {
			if ((Integer) tmkCipher > 2048 || (Integer) tmkCipher < 1) {
				Logger.appendError("Value of parameter tmkCipher Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter tmkCipher Invalid, between '1' and '2048'");
			}
			// Key indexes are sent as "K" plus four digits, e.g. 7 becomes "K0007". A String is
			// passed through unchanged as a ciphertext.
			KeyStr = String.format("K%04d", (Integer) tmkCipher);
		} else if (tmkCipher instanceof String) {
			KeyStr = (String) tmkCipher;
		} else {
			Logger.appendError("Type of parameter zmkCipher Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter zmkCipher Invalid, 'int' or 'String'.");
		}

		if (keySynTept != 1 && keySynTept != 0) {
			Logger.appendError("Value of parameter keySynTept <%d> Invalid.", keySynTept);
			throw new TAException("Value of parameter keySynTept <%d> Invalid.", keySynTept);
		}

		// The ";" separates the key from the two algorithm flags and the single keySynTept digit.
		// That digit is why keySynTept is limited to 0 or 1.
		Bytes bytes = Driver.Commands.CommandHC.packageBuffer("%s%s%c%c%d", KeyStr, ";", KeyAlgZMK, keyAlgLMK,
				keySynTept);
		byte[] msg = bytes.getBytes();
		// This is a blocking exchange. Any nonzero code from checkResponse becomes a TAException,
		// so the parsing below only sees successful replies.
		byte[] rsp = this.comm.buffSwap(msg);

		int rc = Driver.Commands.CommandHC.checkResponse(rsp);
		String[] result = new String[3];
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		String tempStr = bytes.ReadString();

		// The response after the 4-byte header is two equal halves followed by a fixed tail of 16
		// characters. For example, 80 characters gives len 64, and the parts are [0,32), [32,64)
		// and [64,80).
		if (keySynTept == 0) {
			int len = tempStr.length() - 16;
			result[0] = tempStr.substring(0, len / 2);
			result[1] = tempStr.substring(len / 2, len);
			result[2] = tempStr.substring(len , len+16);

		} else if (keySynTept == 1) {
			int len = tempStr.length() - 6;
			result[0] = tempStr.substring(0, len / 2);
			result[1] = tempStr.substring(len /2 , len);
			result[2] = tempStr.substring(len);
		}

		if (result.length == 0) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}

		return result;
	}

	/**
	 * 功能：HA 指令，生成密钥并返回三部分结果。
	 *
	 * @param tmkCipher
	 *            : 密钥索引（1-2048），或密钥密文
	 * @param KeyAlgZMK
	 *            : ZMK 密钥算法标识
	 * @param keyAlgLMK
	 *            : LMK 密钥算法标识
	 * @param keySynTept
	 *            : 只能为 0 或 1，决定响应中最后一段的长度（0 为 16，1 为 6）
	 * @return 三部分内容
	 * @throws TAException
	 *             参数非法或设备返回错误
	 */
	public String[] HA_makeOneTAK(Object tmkCipher, char KeyAlgZMK, char keyAlgLMK, int keySynTept)
			throws TAException {
		String KeyStr = null;
		// 判断输入的密钥格式
		if (tmkCipher instanceof Integer) {
			if ((Integer) tmkCipher > 2048 || (Integer) tmkCipher < 1) {
				Logger.appendError("Value of parameter tmkCipher Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter tmkCipher Invalid, between '1' and '2048'");
			}
			KeyStr = String.format("K%04d", (Integer) tmkCipher);
		} else if (tmkCipher instanceof String) {
			KeyStr = (String) tmkCipher;
		} else {
			Logger.appendError("Type of parameter zmkCipher Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter zmkCipher Invalid, 'int' or 'String'.");
		}

		if (keySynTept != 1 && keySynTept != 0) {
			Logger.appendError("Value of parameter keySynTept <%d> Invalid.", keySynTept);
			throw new TAException("Value of parameter keySynTept <%d> Invalid.", keySynTept);
		}

		Bytes bytes = Driver.Commands.CommandHA.packageBuffer("%s%s%c%c%d", KeyStr, ";", KeyAlgZMK, keyAlgLMK,
				keySynTept);
		byte[] msg = bytes.getBytes();
		byte[] rsp = this.comm.buffSwap(msg);

		int rc = Driver.Commands.CommandHA.checkResponse(rsp);
		String[] result = new String[3];
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		String tempStr = bytes.ReadString();

		// This uses the same split as HC: two halves, then a tail of 16 characters, or 6 when
		// keySynTept is 1.
		if (keySynTept == 0) {
			int len = tempStr.length() - 16;
			result[0] = tempStr.substring(0, len / 2);
			result[1] = tempStr.substring(len / 2, len);
			result[2] = tempStr.substring(len , len+16);

		} else if (keySynTept == 1) {
			int len = tempStr.length() - 6;
			result[0] = tempStr.substring(0, len / 2);
			result[1] = tempStr.substring(len /2 , len);
			result[2] = tempStr.substring(len);
		}

		if (result.length == 0) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}

		return result;

	}

	/**
	 *
	 * 功能：MI 指令，将 ZMK 保护下的 TAK 转换后返回。
	 *
	 * @param zmkCipher
	 *            : ZMK 的密钥索引（1-2048），或密文
	 * @param takCipherZMK
	 *            : TAK 的密钥索引（1-2048），或 ZMK 下的密文
	 * @param KeyAlgZMK
	 *            : ZMK 密钥算法标识
	 * @param keyAlgLMK
	 *            : LMK 密钥算法标识
	 * @param keySynTept
	 *            : 只能为 0 或 1，决定响应中最后一段的长度（0 为 16，1 为 6）
	 * @return 密钥密文、校验值
	 * @throws TAException
	 *             参数非法或设备返回错误
	 */
	public String[] MI_takSynZMKToLMK(Object zmkCipher, Object takCipherZMK, char KeyAlgZMK, char keyAlgLMK,
			int keySynTept) throws TAException {
		String zmkCipherStr = null;
		// 判断输入的密钥格式
		if (zmkCipher instanceof Integer) {
			if ((Integer) zmkCipher > 2048 || (Integer) zmkCipher < 1) {
				Logger.appendError("Value of parameter zmkCipher Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter zmkCipher Invalid, between '1' and '2048'");
			}
			zmkCipherStr = String.format("K%04d", (Integer) zmkCipher);
		} else if (zmkCipher instanceof String) {
			zmkCipherStr = (String) zmkCipher;
		} else {
			Logger.appendError("Type of parameter zmkCipher Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter zmkCipher Invalid, 'int' or 'String'.");
		}

		String takCipherZMKStr = null;
		// 判断输入的密钥格式
		if (takCipherZMK instanceof Integer) {
			if ((Integer) takCipherZMK > 2048 || (Integer) takCipherZMK < 1) {
				Logger.appendError("Value of parameter takCipherZMK Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter takCipherZMK Invalid, between '1' and '2048'");
			}
			takCipherZMKStr = String.format("K%04d", (Integer) takCipherZMK);
		} else if (takCipherZMK instanceof String) {
			takCipherZMKStr = (String) takCipherZMK;
		} else {
			Logger.appendError("Type of parameter takCipherZMK Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter takCipherZMK Invalid, 'int' or 'String'.");
		}

		if (keySynTept != 1 && keySynTept != 0) {
			Logger.appendError("Value of parameter keySynTept <%d> Invalid.", keySynTept);
			throw new TAException("Value of parameter keySynTept <%d> Invalid.", keySynTept);
		}

		// The ZMK field comes before the TAK field with no separator, so each must already have
		// the exact length the device expects.
		Bytes bytes = Driver.Commands.CommandMI.packageBuffer("%s%s%s%c%c%d", zmkCipherStr, takCipherZMKStr, ";",
				KeyAlgZMK, keyAlgLMK, keySynTept);
		byte[] msg = bytes.getBytes();
		byte[] rsp = this.comm.buffSwap(msg);

		int rc = Driver.Commands.CommandMI.checkResponse(rsp);
		String[] result = new String[2];
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		String tempStr = bytes.ReadString();

		// Only the tail is fixed, at 16 characters for 0 and 6 for 1. Everything before it is
		// returned as one ciphertext.
		if (keySynTept == 0) {
			int len = tempStr.length() - 16;
			result[0] = tempStr.substring(0, len);
			result[1] = tempStr.substring(len);
		} else if (keySynTept == 1) {
			int len = tempStr.length() - 6;
			result[0] = tempStr.substring(0, len);
			result[1] = tempStr.substring(len);
		}

		if (result.length == 0) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}

		return result;
	}

	/**
	 * 功能：使用指定的TAK对数据进行MAC计算
	 *
	 * @param takKey
	 *            密钥索引或密钥
	 * @param data
	 *            待计算数据（十六进制字符串）
	 * @return MAC值
	 * @throws TAException
	 */
	public String MA_takCountDataMAC(Object takKey, String data) throws TAException {
		String takKeyStr = null;
		if (takKey instanceof Integer) {
			if ((Integer) takKey > 2048 || (Integer) takKey < 1) {
				Logger.appendError("Value of parameter takKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter takKey Invalid, between '1' and '2048'");
			}
			takKeyStr = String.format("K%04d", (Integer) takKey);
		} else if (takKey instanceof String) {
			takKeyStr = (String) takKey;
		} else {
			Logger.appendError("Type of parameter takKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter takKey Invalid, 'int' or 'String'.");
		}

		// The limit is on bytes, taken as half the hex length with the remainder dropped, so 8193
		// characters (4096 bytes) is accepted. Hex is converted to raw bytes before it is
		// appended, so the payload carries no length prefix.
		if (data.length() / 2 > 4096) {
			Logger.appendError("Length of parameter data <%d> Invalid.", data.length());
			throw new TAException("Length of parameter data <%d> Invalid.", data.length());
		}

		Bytes bytes = Driver.Commands.CommandMA.packageBuffer("%s", takKeyStr);
		bytes.writeBytes(Forms.hexStringToByte(data));

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandMA.checkResponse(rsp);
		String result = null;
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		result = bytes.ReadString();

		if (result.length() == 0) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}

		return result;
	}

	/**
	 * 功能：使用指定的TAK对数据进行MAC计算，再和指定的MAC进行校验
	 *
	 * @param takKey
	 *            密钥索引或密钥
	 * @param AMC
	 *            待校验的MAC，8位
	 * @param data
	 *            待计算数据（十六进制字符串）
	 * @return 校验通过时为 "true"，否则为 null
	 * @throws TAException
	 */
	public String MC_checkDataMAC(Object takKey, String AMC, String data) throws TAException {
		String takKeyStr = null;
		if (takKey instanceof Integer) {
			if ((Integer) takKey > 2048 || (Integer) takKey < 1) {
				Logger.appendError("Value of parameter takKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter takKey Invalid, between '1' and '2048'");
			}
			takKeyStr = String.format("K%04d", (Integer) takKey);
		} else if (takKey instanceof String) {
			takKeyStr = (String) takKey;
		} else {
			Logger.appendError("Type of parameter takKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter takKey Invalid, 'int' or 'String'.");
		}

		// The MAC is sent as exactly 8 characters, directly after the key and before the data.
		if (AMC.length() != 8) {
			Logger.appendError("Length of parameter AMC <%d> Invalid.", AMC.length());
			throw new TAException("Length of parameter AMC <%d> Invalid.", AMC.length());
		}

		if (data.length() / 2 > 4096) {
			Logger.appendError("Length of parameter data <%d> Invalid.", data.length());
			throw new TAException("Length of parameter data <%d> Invalid.", data.length());
		}

		Bytes bytes = Driver.Commands.CommandMC.packageBuffer("%s%s", takKeyStr, AMC);
		bytes.writeBytes(Forms.hexStringToByte(data));

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandMC.checkResponse(rsp);
		String result = null;
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		// Reading starts at offset 2 rather than 4, so the returned string begins with the
		// device's result code. Only "00" maps to "true"; any other value returns null rather than
		// throwing.
		bytes.setOffset(2);
		String resultCode = bytes.ReadString();

		if ("00".equals(resultCode)) {
			result = "true";
		}

		return result;
	}

	/**
	 * Only Flag 2 and 3 need an IV, and for those IV must be 16 or 32 characters. For other flags
	 * IV is never read and may be null.
	 */
	public String calculateMAC_UQ(int Flag, Object Key, String IV, byte[] data, int inputMacLength) throws TAException {
		// 当命令Flag为2或者3时，IV是必须输入的。

		switch (Flag) {
		case 2:
			// CBC 初始向量 IV
			if (IV.length() != 32 && IV.length() != 16) {
				Logger.appendError("Length of parameter IV <%d> Invalid.", IV.length());
				throw new TAException("Length of parameter IV <%d> Invalid.", IV.length());
			}
			break;
		case 3:
			if (IV.length() != 32 && IV.length() != 16) {
				Logger.appendError("Length of parameter IV <%d> Invalid.", IV.length());
				throw new TAException("Length of parameter IV <%d> Invalid.", IV.length());
			}
			break;
		}

		String keyStr = null;
		// 判断输入的密钥格式
		if (Key instanceof Integer) {
			if ((Integer) Key > 2048 || (Integer) Key < 1) {
				Logger.appendError("Value of parameter Key Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter Key Invalid, between '1' and '2048'");
			}
			keyStr = String.format("K%04d", (Integer) Key);
		} else if (Key instanceof String) {
			keyStr = (String) Key;
		} else {
			Logger.appendError("Type of parameter Key Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter Key Invalid, 'int' or 'String'.");
		}

		// "%1d" writes the flag as one digit, so Flag must stay within 0 to 9.
		Bytes bytes = Driver.Commands.CommandUQ.packageBuffer("%1d%s", Flag, keyStr);

		switch (Flag) {
		case 2:
		case 3:
			// 将 IV 加到缓冲区里
			bytes.writeString(IV);
			break;
		}
		// 打包数据长度及数据
		bytes.writeString("%03X", data.length);
		bytes.writeBytes(data);
		// 打包MAC长度
		bytes.writeString("%02X", inputMacLength);

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandUQ.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		String result = null;
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		switch (Flag) {
		case 0:
		case 3:
			result = bytes.ReadString();
			break;
		// For Flag 1 and 2 the reply must be 16 or 32 characters long. Flag 0 and 3 accept any
		// length, and other flags return null.
		case 1:
		case 2:
			result = bytes.ReadString();
			// 判断一下输出的长度
			if (result.length() != 32 && result.length() != 16) {
				Logger.appendError(ErrorCodes.FRMERR_FAILED, "Response recive_IV.length() abnormal.");
				throw new TAException(ErrorCodes.FRMERR_FAILED, "Response recive_IV.length() abnormal.");
			}
			break;
		}
		return result;

	}

	/**
	 * The four numeric fields are written with "%d" and no width, so each must be one digit to
	 * keep field boundaries fixed. IV is appended only for Flag 2 and 3.
	 */
	public String calculateMAC_MS(int Flag, int keyType, int keyLength, int dataType, Object Key, String IV,
			byte[] data) throws TAException {

		String keyStr = null;

		// 判断输入的密钥格式
		if (Key instanceof Integer) {
			if ((Integer) Key > 2048 || (Integer) Key < 1) {
				Logger.appendError("Value of parameter Key Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter Key Invalid, between '1' and '2048'");
			}
			keyStr = String.format("K%04d", (Integer) Key);
		} else if (Key instanceof String) {
			keyStr = (String) Key;
		} else {
			Logger.appendError("Type of parameter Key Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter Key Invalid, 'int' or 'String'.");
		}

		Bytes bytes = Driver.Commands.CommandMS.packageBuffer("%d%d%d%d%s", Flag, keyType, keyLength, dataType,
				keyStr);

		switch (Flag) {
		case 2:
		case 3:
			// 将 IV 加到缓冲区里
			bytes.writeString(IV);
			break;
		}
		// 打包数据长度及数据
		bytes.writeString("%04X", data.length);
		bytes.writeBytes(data);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandMS.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		String result;
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		result = bytes.ReadString();
		return result;
	}

	public List<Object> T2_encAESGCM256(int algType, int keyType, Object key, String disperFactor, int sessionKeyType,
			String sessionKeyFactor, byte[] data, String iv, String aad, int tagInputLength) throws TAException {
		String keyStr = null;
		// 判断输入的密钥格式
		if (key instanceof Integer) {
			// Only the lower bound is checked here, so indexes above 2048 reach the device. "%04d"
			// still pads them, e.g. 12345 gives "K12345".
			if ((Integer) key < 1) {
				Logger.appendError("Value of parameter key Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter key Invalid, between '1' and '2048'");
			}
			keyStr = String.format("K%04d", (Integer) key);
		} else if (key instanceof String) {
			keyStr = (String) key;
		} else {
			Logger.appendError("Type of parameter Key Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter Key Invalid, 'int' or 'String'.");
		}

		// The last field counts the dispersion factors as 32-character blocks, e.g. a 64-character
		// disperFactor sends "02". Characters beyond a whole block still count toward nothing but
		// are written below.
		Bytes bytes = Driver.Commands.CommandT2.packageBuffer("%02d%03X%s%02d", algType, keyType, keyStr,
				disperFactor.length() / 32);
		// With fewer than 32 characters the count is "00" and the factor text is left out
		// entirely.
		if (disperFactor.length() / 32 != 0) {
			bytes.writeString(disperFactor);
		}
		bytes.writeString("%02d", sessionKeyType);
		// A session key factor is appended only for session key types 2 and 5. For any other type,
		// sessionKeyFactor is ignored and may be null.
		if (sessionKeyType == 2 || sessionKeyType == 5) {
			bytes.writeString(sessionKeyFactor);
		}
		// Unlike the UQ and MS commands, the data length here is written in decimal, e.g. 300
		// bytes gives "0300".
		bytes.writeString("%04d", data.length);
		bytes.writeBytes(data);
		// The IV and AAD lengths are in bytes, taken as half the hex length, e.g. a 24-character
		// IV sends "0012". The tag length is sent as two decimal digits.
		bytes.writeString("%04d%s%04d%s%02d", iv.length() / 2, iv, aad.length() / 2, aad, tagInputLength);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandT2.checkResponse(rsp);
		List<Object> list = new ArrayList<Object>();

		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		// 响应：4位数据长度 + 密文数据 + 其余部分
		bytes = new Bytes(rsp);
		// Skip the 4-byte response header. The next 4 characters give the ciphertext length in
		// bytes, so the ciphertext must be read before the remaining string, in this order.
		bytes.setOffset(4);
		int len = bytes.ReadInteger(4);
		list.add(bytes.ReadByteArray(len));
		// Whatever follows the ciphertext comes back as a single string, without further
		// splitting.
		list.add(bytes.ReadString());
		return list;
	}

}
