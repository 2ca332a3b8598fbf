package cn.torbenia.hsmApi.hsmGeneralFinance;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;

/**
 * Validates arguments for PIN-block conversion calls, then delegates each call to hardLib. Each
 * failed check is logged through Logger and then thrown as a TAException with the same code and
 * message.
 */
public class hsmGeneralFinance {

	/**
	 * Every public method dereferences this field after validation, so it must be assigned before
	 * any conversion is called.
	 */
	private HardLib hardLib = null;

	/**
	 * 函数功能：把源PIN密钥加密的PINBLOCK密文转换为目的PIN密钥加密的PINBLOCK密文
	 * 
	 * @param srcKeyType
	 *            源PIN密钥类型
	 * @param srcKey
	 *            密钥密文或密钥索引值,密钥索引值范围1~2048
	 * @param srcKeyDisperSeries
	 *            源PIN密钥分散级数：范围为 0~8
	 * @param srcKeyDisperFactor
	 *            源PIN密钥分散因子：长度为16或为空
	 * @param srcKeySessionAlg
	 *            源PIN密钥会话运算方法：取值范围：0~4
	 * @param srcKeySessionFactor
	 *            源PIN密钥会话密钥：会话运算方法为1或2时需要输入
	 * @param tarKeyType
	 *            目的PIN密钥类型
	 * @param tarKey
	 *            密钥密文或密钥索引值,密钥索引值范围1~2048
	 * @param tarKeyDisperSeries
	 *            目的PIN密钥分散级数：范围为 0~3
	 * @param tarKeyDisperFactor
	 *            目的PIN密钥分散因子：长度为16或为空
	 * @param tarKeySessionAlg
	 *            目的PIN密钥会话运算方法：取值范围：0~4
	 * @param tarKeySessionFactor
	 *            目的PIN密钥会话密钥：会话运算方法为1或2时需要输入
	 * @param maxPINLength
	 *            最大PIN长度，只支持12
	 * @param srcPINBLOCKCipher
	 *            源PINBLOCK密文:长度为16的整数倍
	 * @param srcPINBLOCKFormat
	 *            源PINBLOCK格式
	 * @param srcId
	 *            源格式中的卡账号/登记帐号, 范围：12字节，格式4时为可变长(不超过18)
	 * @param tarPINBLOCKFormat
	 *            目的PINBLOCK格式
	 * @param tarId
	 *            目的格式中的卡账号/登记帐号, 范围：12字节，格式4时为可变长(不超过18)
	 * @return 目的PINBLOCK密文
	 * @throws TAException
	 */
	public String s7_numberPINBLOCKEnc(
			String srcKeyType, Object srcKey, int srcKeyDisperSeries,
			String srcKeyDisperFactor, int srcKeySessionAlg, String srcKeySessionFactor,
			String tarKeyType, Object tarKey, int tarKeyDisperSeries,
			String tarKeyDisperFactor, int tarKeySessionAlg, String tarKeySessionFactor,
			int maxPINLength, String srcPINBLOCKCipher,
			int srcPINBLOCKFormat, String srcId,
			int tarPINBLOCKFormat, String tarId)
			throws TAException {

		// 判断源PIN密钥类型
		srcKeyType = KeyUtil.getKeyType(srcKeyType);

		// 判断源PIN密钥
		if (srcKey != null) {
			// A non-null srcKey is either an Integer key index or a key ciphertext. Only the
			// Integer form is range-checked (1 to 2048). Any other non-null object goes to hardLib
			// unchecked.
			if (srcKey instanceof Integer) {
				if ((int) srcKey > 2048 || (int) srcKey < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'");
				}
			}
		} else {
			// A null key is rejected with a type error, not a value error, because null cannot be
			// either an index or a ciphertext.
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");
		}

		// 判断源PIN密钥分散级数
		if (srcKeyDisperSeries > 8) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKeyDisperSeries <%d> Invalid.", srcKeyDisperSeries);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKeyDisperSeries <%d> Invalid.", srcKeyDisperSeries);
		}

		// 判断源PIN密钥分散因子
		if (srcKeyDisperFactor.length() != 16 && srcKeyDisperFactor.length() != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcKeyDisperFactor <%d> Invalid.",
					srcKeyDisperFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcKeyDisperFactor <%d> Invalid.",
					srcKeyDisperFactor.length());
		}

		// 判断源PIN密钥会话运算方法
		if (srcKeySessionAlg > 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKeySessionAlg <%d> Invalid.", srcKeySessionAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKeySessionAlg <%d> Invalid.", srcKeySessionAlg);
		}

		// 判断源PIN密钥会话密钥
		if ((srcKeySessionAlg == 1 || srcKeySessionAlg == 2)) {
			// Integer division means session factor lengths of 4 and 5 both pass. For example, 5 /
			// 2 = 2. This is only checked when the session algorithm is 1 or 2; for other values
			// the factor is not inspected.
			if (srcKeySessionFactor.length() / 2 != 2) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcKeySessionFactor <%d> Invalid.",
						srcKeySessionFactor.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter srcKeySessionFactor <%d> Invalid.", srcKeySessionFactor.length());
			}
		}

		// 判断目的PIN密钥类型
		tarKeyType = KeyUtil.getKeyType(tarKeyType);

		// 判断目的PIN密钥
		if (tarKey != null) {
			if (tarKey instanceof Integer) {
				if ((int) tarKey > 2048 || (int) tarKey < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarKey Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarKey Invalid, between '1' and '2048'");
				}
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter tarKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter tarKey Invalid, 'int' or 'String'.");
		}

		// 判断目的PIN密钥分散级数
		if (tarKeyDisperSeries > 3) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarKeyDisperSeries <%d> Invalid.", tarKeyDisperSeries);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarKeyDisperSeries <%d> Invalid.", tarKeyDisperSeries);
		}

		// 判断目的PIN密钥分散因子
		if (tarKeyDisperFactor.length() != 16 && tarKeyDisperFactor.length() != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarKeyDisperFactor <%d> Invalid.",
					tarKeyDisperFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarKeyDisperFactor <%d> Invalid.",
					tarKeyDisperFactor.length());
		}

		// 判断目的PIN密钥会话运算方法
		if (tarKeySessionAlg > 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarKeySessionAlg <%d> Invalid.", tarKeySessionAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarKeySessionAlg <%d> Invalid.", tarKeySessionAlg);
		}

		// 判断目的PIN密钥会话密钥
		if (tarKeySessionAlg == 1 || tarKeySessionAlg == 2) {
			// This is the same rule as for the source session factor: length / 2 must equal 2, and
			// only for algorithms 1 and 2.
			if (tarKeySessionFactor.length() / 2 != 2) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarKeySessionFactor <%d> Invalid.",
						tarKeySessionFactor.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter tarKeySessionFactor <%d> Invalid.", tarKeySessionFactor.length());
			}
		}

		// 判断最大PIN长度
		if (maxPINLength != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter maxPINLength <%d> Invalid.", maxPINLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter maxPINLength <%d> Invalid.", maxPINLength);
		}

		// 判断源PINBLOCK密文
		if (srcPINBLOCKCipher.length() % 16 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcPINBLOCKCipher <%d> Invalid.",
					srcPINBLOCKCipher.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcPINBLOCKCipher <%d> Invalid.",
					srcPINBLOCKCipher.length());
		}

		// 判断源PINBLOCK格式
		if (srcPINBLOCKFormat > 99) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcPINBLOCKFormat <%d> Invalid.", srcPINBLOCKFormat);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcPINBLOCKFormat <%d> Invalid.",
					srcPINBLOCKFormat);
		}

		// 判断源卡账号/登记帐号，格式4时为可变长
		if (srcPINBLOCKFormat == 4) {
			if (srcId.length() > 18) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.", srcId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.", srcId.length());
			}
		} else {
			if (srcId.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.", srcId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.", srcId.length());
			}
		}

		// 判断目的PINBLOCK格式
		if (tarPINBLOCKFormat > 99) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarPINBLOCKFormat <%d> Invalid.", tarPINBLOCKFormat);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarPINBLOCKFormat <%d> Invalid.",
					tarPINBLOCKFormat);
		}

		// 判断目的卡账号/登记帐号，格式4时为可变长
		if (tarPINBLOCKFormat == 4) {
			if (tarId.length() > 18) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarId <%d> Invalid.", tarId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarId <%d> Invalid.", tarId.length());
			}
		} else {
			if (tarId.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarId <%d> Invalid.", tarId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarId <%d> Invalid.", tarId.length());
			}
		}

		// Both key types are passed on as numbers by reading the strings from KeyUtil.getKeyType
		// as hexadecimal. A result that is not valid hex throws NumberFormatException after all
		// the checks have passed.
		String result = hardLib.S7_numberPINBLOCKEnc(
				Integer.parseInt(srcKeyType, 16), srcKey, srcKeyDisperSeries,
				srcKeyDisperFactor, srcKeySessionAlg, srcKeySessionFactor,
				Integer.parseInt(tarKeyType, 16), tarKey, tarKeyDisperSeries,
				tarKeyDisperFactor, tarKeySessionAlg, tarKeySessionFactor,
				maxPINLength, srcPINBLOCKCipher,
				srcPINBLOCKFormat, srcId,
				tarPINBLOCKFormat, tarId);

		return result;

	}

	/**
	 * 把TPK加密的PIN密文转换为公钥加密
	 */
	public byte[] transferPinCipherTpk2ublicKey(Object tpkKey, String tpkPIN, int PINBLOCK, String pan, int publicKeyFlag,
			int publicindex, byte[] publicKey, byte[] keyCheck, byte[] publicKeyMAC, int PINflag, String ID, int publicKeyPINBLOCK,
			int publicKeyPadding) throws TAException {

		// 判断保护tpkKey
		if (tpkKey != null) {
			if (tpkKey instanceof Integer) {
				if ((int) tpkKey > 2048 || (int) tpkKey < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tpkKey Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tpkKey Invalid, between '1' and '2048'");
				}
			}

		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter tpkKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter tpkKey Invalid, 'int' or 'String'.");
		}

		// Only an empty PIN ciphertext is rejected. Its length is not otherwise constrained.
		if (tpkPIN.length() == 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of tpkPIN Faild.<%d>", tpkPIN.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of tpkPIN Faild.<%d>", tpkPIN.length());
		}

		// The account number must be 12 or 18 characters. The message prints the value itself, not
		// its length.
		if ((pan.length() != 12 && pan.length() != 18)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of pan Faild.<%s> must be 12N/18N", pan);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of pan Faild.<%s> must be 12N/18N", pan);
		}

		// Only public key flags 1 and 7 are accepted.
		if (publicKeyFlag != 1 && publicKeyFlag != 7) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter publicKeyFlag Faild. <%d>", publicKeyFlag);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter publicKeyFlag Faild. <%d>", publicKeyFlag);
		}

		// The public key MAC must be exactly 4 bytes.
		if (publicKeyMAC.length != 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of  publicKeyMAC Faild. <%d>", publicKeyMAC.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of  publicKeyMAC Faild. <%d>", publicKeyMAC.length);
		}

		// The PIN flag must be 0x00, 0x01 or 0x0A.
		if (PINflag != 0x00 && PINflag != 0x01 && PINflag != 0x0A) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter PINflag Faild.<%d>", PINflag);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter PINflag Faild.<%d>", PINflag);
		}

		// With PIN flag 0 the ID must be 1 to 20 characters. With 0x01 or 0x0A the ID is not
		// checked.
		if (PINflag == 0 || PINflag == 2) {
			if (ID.length() > 20 || ID.length() < 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of  ID Faild. <%d>", ID.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of  ID Faild. <%d>", ID.length());
			}
		}

		// The padding is only restricted (to 1 or 7) when the public key flag is 1. With flag 7
		// any padding value is passed through.
		if (publicKeyFlag == 0x01) {
			if (publicKeyPadding != 0x01 && publicKeyPadding != 0x07) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter publicKeyPadding Faild.<%d>",
						publicKeyPadding);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter publicKeyPadding Faild.<%d>",
						publicKeyPadding);
			}
		}

		// publicindex, publicKey, keyCheck and publicKeyPINBLOCK are forwarded without any check
		// in this method.
		byte[] result = hardLib.N5_TransferPinCipherTpk2PublicKey(tpkKey, tpkPIN, PINBLOCK, pan, publicKeyFlag, publicindex, publicKey,
				keyCheck, publicKeyMAC, PINflag, ID, publicKeyPINBLOCK, publicKeyPadding);
		return result;
	}

	/**
	 * 把源密钥加密的PINBLOCK密文转换为私有算法加密的PIN密文
	 */
	public byte[] numberPINPriEnc(Object srcKey, String tarKeyType, Object tarKey, int maxPINLength, String srcPINBLOCKCipher,
			int srcPINBLOCKFormat, String srcId, int priPINEncAlg, String date) throws TAException {

		// This is the same key rule as in s7_numberPINBLOCKEnc, but failures here use
		// FRMERR_PARAMETER_VALUE instead of FRMERR_PARAMETER.
		if (srcKey != null) {
			if (srcKey instanceof Integer) {
				if ((int) srcKey > 2048 || (int) srcKey < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter srcKey Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
							"Value of parameter srcKey Invalid, between '1' and '2048'");
				}
			}

		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter srcKey Invalid, 'int' or 'String'.");
		}

		// Only the target key type is normalised here. The source key has no type parameter in
		// this call.
		tarKeyType = KeyUtil.getKeyType(tarKeyType);
		if (tarKey != null) {
			if (tarKey instanceof Integer) {
				if ((int) tarKey > 2048 || (int) tarKey < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter tarKey Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
							"Value of parameter tarKey Invalid, between '1' and '2048'");
				}
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter tarKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter tarKey Invalid, 'int' or 'String'.");
		}

		if (maxPINLength != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter maxPINLength <%d> Invalid.", maxPINLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter maxPINLength <%d> Invalid.", maxPINLength);
		}

		if (srcPINBLOCKCipher.length() % 16 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcPINBLOCKCipher <%d> Invalid.",srcPINBLOCKCipher.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcPINBLOCKCipher <%d> Invalid.",srcPINBLOCKCipher.length());
		}

		if (srcPINBLOCKFormat > 99) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter srcPINBLOCKFormat <%d> Invalid.",srcPINBLOCKFormat);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter srcPINBLOCKFormat <%d> Invalid.",srcPINBLOCKFormat);
		}

		if (srcPINBLOCKFormat == 4) {
			if (srcId.length() > 18) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.",srcId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.",srcId.length());
			}
		} else {
			if (srcId.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.", srcId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.", srcId.length());
			}
		}

		if (priPINEncAlg > 99) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter priPINEncAlg <%d> Invalid.", priPINEncAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter priPINEncAlg <%d> Invalid.", priPINEncAlg);
		}

		// When priPINEncAlg is 1, date must be exactly 8 characters. For other algorithms date is
		// not checked and may be anything hardLib accepts.
		if (priPINEncAlg == 1) {
			if (date.length() != 8) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Date of format date <%d> Invalid.", date);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Date of format date <%d> Invalid.", date);
			}
		}

		// The target key type is converted from hex as in s7_numberPINBLOCKEnc. The source key
		// goes to hardLib without a type.
		byte[] result = hardLib.CB_numberPINPriEnc(
				srcKey, Integer.parseInt(tarKeyType, 16), tarKey,
				maxPINLength, srcPINBLOCKCipher, srcPINBLOCKFormat,
				srcId, priPINEncAlg, date);
		return result;
	}

}
