package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

/**
 * Builds the F7 OTP request for the device, exchanges it over comm, and parses the reply into a
 * list of strings.
 */
public class HardLib extends BaseHardLib {

	/**
	 * 数据源变换算法(transformAlg)
	 */
	protected enum TransformAlg {
		TA_SM3(0), TA_SHA1(1), TA_SHA256(2), TA_HMAC_SM3(3), TA_HMAC_SHA1(4), TA_HMAC_SHA256(5), TA_SM4_CBC_MAC(6), TA_NOTRANSFORM(9);

		int value;

		TransformAlg(int value) {
			this.value = value;
		}

		/**
		 * True only if value matches one of the listed codes. The gap at 7 and 8 is rejected.
		 */
		static boolean has(int value) {
			for (TransformAlg a : values()) {
				if (value == a.value) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 根据密钥(seedCipher)生成OTP
	 * 
	 * @param keyType
	 *            密钥类型
	 * @param key
	 *            保护密钥的密钥索引，索引范围是[1,2048]，或称为密钥的别名
	 * @param deriveFactor
	 *            一个或多个密钥衍生因子，每个衍生因子32个字符，最多8个
	 * @param transformAlg
	 *            数据源变换算法
	 * @param transformFactor
	 *            数据源变换因子
	 * @param transformIV
	 *            数据源变换初始向量
	 * @param otpType
	 *            验证数类型
	 * @param factorCombinationType
	 *            因子组合类型
	 * @param timeFactorType
	 *            时间因子类型
	 * @param timeFactor
	 *            时间因子
	 * @param timeCycle
	 *            时间窗口大小
	 * @param eventFactor
	 *            事件因子
	 * @param challengeFactor
	 *            挑战因子
	 * @param macFlagCipher
	 *            Flag
	 * @param macIvCipher
	 *            IV
	 * @param macCipher
	 *            MAC
	 * @param seedCipher
	 *            密钥密文，以十六进制格式表示
	 * @param padFlag
	 *            填充方式
	 * @param otpLength
	 *            OTP验证数长度
	 * @param timeOffsetDirection
	 *            时间偏移方向
	 * @param timeOffset
	 *            时间偏移
	 * @param otpNumber
	 *            OTP验证数数量
	 * @return OTP表、未处理区
	 * @throws TAException
	 *             参数无效或设备返回错误
	 */
	public ArrayList<String> F7_generateOtpEx(int keyType, Object key, String deriveFactor, int transformAlg, byte[] transformFactor, String transformIV, int otpType, int factorCombinationType, int timeFactorType, String timeFactor, int timeCycle, String eventFactor, String challengeFactor, int macFlagCipher,
			String macIvCipher, String macCipher, String seedCipher, int padFlag, int otpLength, int timeOffsetDirection, int timeOffset, int otpNumber) throws TAException {
		if (!Driver.KeyType.hasValue(keyType)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType));
		}

		String keyStr = null;
		if (key instanceof Integer) {
			if (((int) key) > 2048 || ((int) key) < 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter key Invalid, between '+SJJ1310.MININDEX_SYMMKEY+' and '2048'"));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter key Invalid, between '+SJJ1310.MININDEX_SYMMKEY+' and '2048'"));
			}
			// A numeric index is sent as 'K' plus four digits, so 7 becomes "K0007". A String key
			// is passed through unchanged.
			keyStr = String.format("K%04d", (int) key);
		} else if (key instanceof String) {
			keyStr = (String) key;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}

		int deriveTimes = 0;
		if (deriveFactor != null) {
			// Each derive factor is 32 characters, so 64 characters give a count of 2. A null
			// deriveFactor becomes "" with a count of 0.
			deriveTimes = deriveFactor.length() / 32;
			if (deriveFactor.length() % 32 != 0 || deriveTimes > 8) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
			}
		} else {
			deriveFactor = "";
		}

		if (!TransformAlg.has(transformAlg)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of transformAlg <%d> Invalid.", transformAlg));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of transformAlg <%d> Invalid.", transformAlg));
		}

		// TA_NOTRANSFORM takes neither transformFactor nor transformIV. The message build below
		// skips them under the same condition.
		if (transformAlg != TransformAlg.TA_NOTRANSFORM.value) {
			if (transformFactor == null || transformFactor.length < 1 || transformFactor.length > 1024) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Parameter transformFactor <" + transformFactor + "> Invalid.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Parameter transformFactor <" + transformFactor + "> Invalid.");
			}

			// Only SM4 CBC-MAC carries an IV, which must be exactly 32 characters.
			if (transformAlg == TransformAlg.TA_SM4_CBC_MAC.value) {
				if (transformIV == null || transformIV.length() != 32) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Parameter transformIV <" + transformIV + "> Invalid.");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Parameter transformIV <" + transformIV + "> Invalid.");
				}
			}
		}

		if (factorCombinationType == 1 || factorCombinationType == 3 || factorCombinationType == 4 || factorCombinationType == 6) {
			if (timeFactor == null || timeFactor.length() != 16) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of timeFactor <" + timeFactor + "> Invalid.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of timeFactor <" + timeFactor + "> Invalid.");
			}
			// The cycle field is sent only for timeFactorType 1, as two digits, so it is limited
			// to 1..60.
			if (timeFactorType == 1 && (timeCycle < 1 || timeCycle > 60)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of timeCycle <" + timeCycle + "> Invalid.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of timeCycle <" + timeCycle + "> Invalid.");
			}
		}

		if (factorCombinationType == 2 || factorCombinationType == 3 || factorCombinationType == 5 || factorCombinationType == 6) {
			if (eventFactor == null || eventFactor.length() != 8) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of eventFactor <" + eventFactor + "> Invalid.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of eventFactor <" + eventFactor + "> Invalid.");
			}
		}

		if (factorCombinationType == 4 || factorCombinationType == 5 || factorCombinationType == 6) {
			if (challengeFactor == null || challengeFactor.length() < 4 || challengeFactor.length() > 255) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of challengeFactor <" + challengeFactor + "> Invalid.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of challengeFactor <" + challengeFactor + "> Invalid.");
			}
		}

		// MAC
		switch (macFlagCipher) {
		// With MAC checking off, the IV and MAC become empty strings. The %s fields in the message
		// then add nothing.
		case 0: // 不验证MAC
			macIvCipher = new String();
			macCipher = new String();
			break;
		case 1: // 验证MAC
			if (macIvCipher == null || macIvCipher.length() != 32) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macIvCipher  <%s> Invalid.", macIvCipher));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macIvCipher  <%s> Invalid.", macIvCipher));
			}

			if (macCipher == null || macCipher.length() < 4) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macCipher  <%s> Invalid.", macCipher));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macCipher  <%s> Invalid.", macCipher));
			}

			// Short MACs are right-padded with '0' and then cut to exactly 32 characters. For
			// example, "ABCD" becomes "ABCD" followed by 28 zeros. Characters beyond the 32nd are
			// dropped.
			macCipher += "00000000000000000000000000000000";
			macCipher = macCipher.substring(0, 32);
			break;
		default:
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macFlagCipher  <%d> Invalid.", macFlagCipher));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macFlagCipher  <%d> Invalid.", macFlagCipher));
		}

		// 验证种子密钥密文长度
		if (seedCipher == null || seedCipher.length() % 2 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of seedCipher <" + seedCipher + "> Invalid.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of seedCipher <" + seedCipher + "> Invalid.");
		}

		// 验证填充方式
		switch (padFlag) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 10:
		case 11:
			break;
		default:
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter padFlag <%d> Invalid.", padFlag));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter padFlag <%d> Invalid.", padFlag));
		}

		// 验证OTP长度
		if (otpLength > 10 || otpLength < 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter otpLength <%d> Invalid.", otpLength));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter otpLength <%d> Invalid.", otpLength));
		}

		// message
		Bytes bytes = Driver.Commands.CommandF7.packageBuffer("%03X%s%02X%s%01X", keyType, keyStr, deriveTimes, deriveFactor, transformAlg);
		// The factor length goes out as four decimal digits, which covers the 1..1024 limit
		// checked above. For example, 20 bytes is written as "0020".
		if (transformAlg != TransformAlg.TA_NOTRANSFORM.value) {
			bytes.writeString("%04d", transformFactor.length);
			bytes.appendBuffer(transformFactor);

			if (transformAlg == TransformAlg.TA_SM4_CBC_MAC.value) {
				bytes.writeString(transformIV);
			}
		}
		bytes.writeString("%01X%01X", otpType, factorCombinationType);
		// The time, event and challenge groups below must use the same factorCombinationType sets
		// as the checks above. Otherwise a field could be written unvalidated, or null could be
		// formatted into the message.
		if (factorCombinationType == 1 || factorCombinationType == 3 || factorCombinationType == 4 || factorCombinationType == 6) {
			bytes.writeString("%01d%s", timeFactorType, timeFactor);
			if (timeFactorType == 1) {
				bytes.writeString("%02d", timeCycle);
			}
		}
		if (factorCombinationType == 2 || factorCombinationType == 3 || factorCombinationType == 5 || factorCombinationType == 6) {
			bytes.writeString(eventFactor);
		}
		if (factorCombinationType == 4 || factorCombinationType == 5 || factorCombinationType == 6) {
			// The challenge is preceded by its length in four digits, within the 4..255 range
			// checked above.
			bytes.writeString("%04d%s", challengeFactor.length(), challengeFactor);
		}
		// The seed length is written as a byte count, half the hex length, in three decimal
		// digits. For example, a 32-character seedCipher is written as "016". This is why its
		// length must be even.
		bytes.writeString("%02X%s%s%03d%s%02X%02d", macFlagCipher, macIvCipher, macCipher, seedCipher.length() / 2, seedCipher, padFlag, otpLength);
		// The offset and count segment after ';' is sent only when otpNumber is positive.
		// Direction is one digit, offset and count three digits each.
		if (otpNumber > 0) {
			bytes.writeString(";%01d%03d%03d", timeOffsetDirection, timeOffset, otpNumber);
		}

		// send and recv
		byte[] msg = bytes.getBytes();
		// Sends the packed request and returns the device's raw reply. A nonzero code from
		// checkResponse is raised as a TAException.
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandF7.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		ArrayList<String> ret = new ArrayList<>();
		bytes = new Bytes(rsp);
		// Reading starts at offset 4, after checkResponse has accepted the reply. The next two
		// characters give the length of each OTP.
		bytes.setOffset(4);
		int length = bytes.ReadInteger(2);
		if (length < 0) {
			Logger.appendError(ErrorCodes.FRMERR_FAILED, "Parse response failed.");
			throw new TAException(ErrorCodes.FRMERR_FAILED, "Parse response failed.");
		}
		if (length <= bytes.remainLength()) {
			// The reply holds otpNumber OTPs, each of that same length. When otpNumber is 0 or
			// less, no OTP is read.
			for (int i = 0; i < otpNumber; ++i) {
				ret.add(bytes.ReadString(length));
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_FAILED, "Parse response failed.");
			throw new TAException(ErrorCodes.FRMERR_FAILED, "Parse response failed.");
		}
		// The last element is always the unprocessed remainder, or an empty string if none is
		// left. The list therefore ends with one entry more than the OTPs read.
		if (bytes.remainLength() > 0) {
			ret.add(bytes.ReadString());
		} else {
			ret.add(new String());
		}
		return ret;
	}
}
