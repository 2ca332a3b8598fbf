package cn.torbenia.hsmApi.hsmGeneralFinance;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;

public class hsmGeneralFinance {

	/**
	 * This field is never assigned in this class, so both commands call through a null reference
	 * unless it is set elsewhere.
	 */
	private HardLib hardLib = null; // 硬件支持类对象

	/**
	 * Description：双应用校验认证PIN
	 * 
	 * @param planId
	 *            方案号
	 * @param appKeyType
	 *            主密钥类型(C4、C6)
	 * @param applicationMainKey
	 *            应用主密钥，索引(1-2048)或密钥值
	 * @param panOrder
	 *            pan最右12位(不包含校验位)+卡片序列号(2位)
	 * @param atc
	 *            应用交易计数器
	 * @param pinblockFormat1
	 *            输入PINBLOCK格式(34、35、41、42)
	 * @param pinInputAlg
	 *            加密用户输入PIN算法
	 * @param proPINNew
	 *            当前输入PINBLOCK
	 * @param proPINOld
	 *            原输入PINBLOCK
	 * @param srcPINEncKey
	 *            ZPK，索引(1-2048)或密钥值
	 * @param pinblockFormat2
	 *            接口传入的PINBLOCK格式
	 * @param newPinCipher
	 *            密文PIN，需要经过终端PCI规范一次做保护之后的密文
	 * @param oldPinCipher
	 *            密文PIN，需要经过终端PCI规范一次做保护之后的密文
	 * @param id
	 *            接口存储PINBLOCK中的应用主账号
	 * @return 加密机返回结果
	 */
	public String pbocchackingPIN(int planId, String appKeyType, Object applicationMainKey, String panOrder,
			String atc, int pinblockFormat1, int pinInputAlg, String proPINNew, String proPINOld,
			Object srcPINEncKey, int pinblockFormat2, String newPinCipher, String oldPinCipher, String id)
			throws TAException {

		// The key type is normalised through KeyUtil before it is used in the command call.
		appKeyType = KeyUtil.getKeyType(appKeyType);
		// An Integer key must be an index from 1 to 2048. Any other non-null object, such as a
		// String key value, passes without checks on its content. Null is rejected.
		if (applicationMainKey != null) {
			if ((applicationMainKey instanceof Integer) && (((Integer) applicationMainKey > 2048)
					|| ((Integer) applicationMainKey < 1))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter applicationMainKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter applicationMainKey Invalid, between '1' and '2048'");
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Type of parameter applicationMainKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Type of parameter applicationMainKey Invalid, 'int' or 'String'.");
		}

		// A null String argument throws NullPointerException from length() instead of raising
		// TAException. This applies to every String parameter in this class.
		if (panOrder.length() != 0 /* 注意长度 主账号不等于0 */) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter panOrder <%d> Invalid.",
					panOrder.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter panOrder <%d> Invalid.",
					panOrder.length());
		}

		// Integer division makes this accept atc lengths of 4 or 5 characters. For example, 5 / 2
		// == 2, while 3 / 2 == 1 and 6 / 2 == 3.
		if (atc.length() / 2 == 2) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter atc <%d> Invalid.",
					atc.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter atc <%d> Invalid.",
					atc.length());
		}

		if (pinblockFormat1 == 34 || pinblockFormat1 == 35 || pinblockFormat1 == 41 || pinblockFormat1 == 42) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter pinblockFormat1 <%d> Invalid.",
					pinblockFormat1);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter pinblockFormat1 <%d> Invalid.",
					pinblockFormat1);
		}

		if (pinInputAlg > 3 && pinInputAlg < 1) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter pinInputAlg <%d> Invalid.",
					pinInputAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter pinInputAlg <%d> Invalid.",
					pinInputAlg);
		}

		if (pinInputAlg == 1) {
			if (proPINNew.length() != 0) {
				;
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proPINNew <%s> Invalid.",
						proPINNew);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proPINNew <%s> Invalid.",
						proPINNew);
			}

			// Format 42 carries an old PIN as well as a new one, so proPINOld must be non-empty.
			// For other formats proPINOld may be empty.
			if (pinblockFormat1 == 42 && proPINOld.length() == 0) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proPINOld <%s> Invalid.",
						proPINOld);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proPINOld <%s> Invalid.",
						proPINOld);
			}

		} else {

			// srcPINEncKey is validated only when pinInputAlg is not 1. On the pinInputAlg == 1
			// path it is passed on unchecked and may be null.
			if (srcPINEncKey != null) {
				if ((srcPINEncKey instanceof Integer)
						&& (((Integer) srcPINEncKey > 2048) || ((Integer) srcPINEncKey < 1))) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
							"Value of parameter srcPINEncKey Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER,
							"Value of parameter srcPINEncKey Invalid, between '1' and '2048'");
				}
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Type of parameter srcPINEncKey Invalid, 'int' or 'String'.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Type of parameter srcPINEncKey Invalid, 'int' or 'String'.");
			}

			// Only the upper bound is enforced, so negative formats pass this check.
			if (pinblockFormat2 > 99) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter pinblockFormat2 <%d> Invalid.",
						pinblockFormat2);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter pinblockFormat2 <%d> Invalid.",
						pinblockFormat2);
			}

			if (newPinCipher.length() != 0) {
				;
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter newPinCipher <%s> Invalid.",
						newPinCipher);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter newPinCipher <%s> Invalid.",
						newPinCipher);
			}

			// With format 42, the old PIN ciphertext is required on this path as well.
			if (pinblockFormat1 == 42 && oldPinCipher.length() == 0) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter oldPinCipher <%s> Invalid.",
						oldPinCipher);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter oldPinCipher <%s> Invalid.",
						oldPinCipher);
			}
		}

		// This check runs on both pinInputAlg paths, even though pinblockFormat2 is range-checked
		// only on the non-1 path. Format 4 allows an id of 0 to 18 characters. Every other format
		// requires exactly 12.
		if (pinblockFormat2 == 4) {
			if (id.length() > 18) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcPINBLOCKId <%d> Invalid.",
						id.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter srcPINBLOCKId <%d> Invalid.", id.length());
			}
		} else {
			if (id.length() == 12) {
				;
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter srcPINBLOCKId <%d> Invalid.", id.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter srcPINBLOCKId <%d> Invalid.", id.length());
			}
		}

		// 调用命令
		String pbocCheckingPIN = hardLib.KX_PBOCchackingPIN(planId, Integer.parseInt(appKeyType, 16),
				applicationMainKey, panOrder, atc, pinblockFormat1, pinInputAlg, proPINNew, proPINOld, srcPINEncKey,
				pinblockFormat2, newPinCipher, oldPinCipher, id);
		return pbocCheckingPIN;

	}

	/**
	 * 校验参数后调用D7指令对PINBLOCK转加密
	 */
	public String numberPINBLOCKEnc(Object srcKey, int srcKeyDisperSeries, String srcKeyDisperFactor,
			int srcKeySessionAlg, String srcKeySessionFactor, Object tarKey, int tarKeyDisperSeries,
			String tarKeyDisperFactor, int tarKeySessionAlg, String tarKeySessionFactor, int maxPINLength,
			String srcPINBLOCKCipher, int srcPINBLOCKFormat, String srcId, int tarPINBLOCKFormat, String tarId)
			throws TAException {

		// This uses the same key rule as the first method: an Integer must be an index from 1 to
		// 2048, any other non-null value passes, and null is rejected.
		if (srcKey != null) {
			if ((srcKey instanceof Integer) && (((Integer) srcKey > 2048) || ((Integer) srcKey < 1))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter srcKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter srcKey Invalid, between '1' and '2048'");
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");
		}

		// Only an upper bound of 8 is checked, so 0 and negative values are accepted.
		if (srcKeyDisperSeries <= 8) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKeyDisperSeries <%d> Invalid.",
					srcKeyDisperSeries);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKeyDisperSeries <%d> Invalid.",
					srcKeyDisperSeries);
		}

		// The diversification factor is either absent (empty) or exactly 16 characters.
		if (srcKeyDisperFactor.length() == 16 || srcKeyDisperFactor.length() == 0) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter srcKeyDisperFactor <%d> Invalid.", srcKeyDisperFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter srcKeyDisperFactor <%d> Invalid.", srcKeyDisperFactor.length());
		}

		if (srcKeySessionAlg <= 4) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKeySessionAlg <%d> Invalid.",
					srcKeySessionAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKeySessionAlg <%d> Invalid.",
					srcKeySessionAlg);
		}

		// Integer division here also accepts session factors of 4 or 5 characters. The length is
		// only checked when srcKeySessionAlg is 1 or 2. Other values, including 0, 3 and 4, skip
		// the check.
		if ((srcKeySessionAlg == 1 || srcKeySessionAlg == 2) && (srcKeySessionFactor.length() / 2) != 2) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter srcKeySessionFactor <%d> Invalid.", srcKeySessionFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter srcKeySessionFactor <%d> Invalid.", srcKeySessionFactor.length());
		}

		if (tarKey != null) {
			if ((tarKey instanceof Integer) && (((Integer) tarKey > 2048) || ((Integer) tarKey < 1))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter tarKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter tarKey Invalid, between '1' and '2048'");
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter tarKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter tarKey Invalid, 'int' or 'String'.");
		}

		// The target key allows at most 3 diversification levels, fewer than the 8 allowed for the
		// source key.
		if (tarKeyDisperSeries <= 3) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarKeyDisperSeries <%d> Invalid.",
					tarKeyDisperSeries);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarKeyDisperSeries <%d> Invalid.",
					tarKeyDisperSeries);
		}

		if (tarKeyDisperFactor.length() == 16 || tarKeyDisperFactor.length() == 0) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter tarKeyDisperFactor <%d> Invalid.", tarKeyDisperFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter tarKeyDisperFactor <%d> Invalid.", tarKeyDisperFactor.length());
		}

		if (tarKeySessionAlg <= 4) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarKeySessionAlg <%d> Invalid.",
					tarKeySessionAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarKeySessionAlg <%d> Invalid.",
					tarKeySessionAlg);
		}

		// This uses the same 4-or-5 character rule as the source session factor, and it applies
		// only when tarKeySessionAlg is 1 or 2.
		if ((tarKeySessionAlg == 1 || tarKeySessionAlg == 2) && (tarKeySessionFactor.length() / 2) != 2) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter tarKeySessionFactor <%d> Invalid.", tarKeySessionFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter tarKeySessionFactor <%d> Invalid.", tarKeySessionFactor.length());
		}

		// maxPINLength must be exactly 12. No other value is accepted.
		if (maxPINLength != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter maxPINLength <%d> Invalid.",
					maxPINLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter maxPINLength <%d> Invalid.",
					maxPINLength);
		}

		// The ciphertext length must be a multiple of 16 characters. An empty string also passes,
		// because 0 % 16 == 0.
		if (srcPINBLOCKCipher.length() % 16 == 0) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter srcPINBLOCKCipher <%d> Invalid.", srcPINBLOCKCipher.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter srcPINBLOCKCipher <%d> Invalid.", srcPINBLOCKCipher.length());
		}

		if (srcPINBLOCKFormat <= 99) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcPINBLOCKFormat <%d> Invalid.",
					srcPINBLOCKFormat);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcPINBLOCKFormat <%d> Invalid.",
					srcPINBLOCKFormat);
		}
		// 卡号
		if (srcPINBLOCKFormat == 4) {
			// Format 4 allows a source id of up to 18 characters, including empty. Other formats
			// need exactly 12.
			if (srcId.length() > 18) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.",
						srcId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.",
						srcId.length());
			}
		} else {
			if (srcId.length() == 12) {
				;
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.",
						srcId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcId <%d> Invalid.",
						srcId.length());
			}
		}

		if (tarPINBLOCKFormat <= 99) {
			;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarPINBLOCKFormat <%d> Invalid.",
					tarPINBLOCKFormat);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarPINBLOCKFormat <%d> Invalid.",
					tarPINBLOCKFormat);
		}

		// 卡号
		if (srcPINBLOCKFormat == 4) {
			// The tarId length rule is chosen by srcPINBLOCKFormat, not by tarPINBLOCKFormat.
			if (tarId.length() > 18) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarId <%d> Invalid.",
						tarId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarId <%d> Invalid.",
						tarId.length());
			}
		} else {
			if (tarId.length() == 12) {
				;
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarId <%d> Invalid.",
						tarId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarId <%d> Invalid.",
						tarId.length());
			}
		}

		// 调用命令
		String d7_numberPINBLOCKEnc = hardLib.D7_numberPINBLOCKEnc(srcKey, srcKeyDisperSeries, srcKeyDisperFactor,
				srcKeySessionAlg, srcKeySessionFactor, tarKey, tarKeyDisperSeries, tarKeyDisperFactor, tarKeySessionAlg,
				tarKeySessionFactor, maxPINLength, srcPINBLOCKCipher, srcPINBLOCKFormat, srcId, tarPINBLOCKFormat,
				tarId);
		return d7_numberPINBLOCKEnc;

	}
}
