package cn.torbenia.hsmApi.hsmGeneralFinance;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;

/**
 * Thin front end over HardLib: each method checks its arguments, logs and throws a TAException on
 * the first bad one, and otherwise returns HardLib's String[] unchanged.
 */
public class hsmGeneralFinance {
	private HardLib hardLib = null;

	/**
	 * @param keyCompositionNumbenr
	 *            参与密钥或密钥成分数量
	 * @param keyType
	 *            密钥类型
	 * @param keyAlg
	 *            密钥算法
	 * @param keyComposition
	 *            参与密钥或密钥成分
	 * @throws TAException
	 */
	public String[] cipherCompositionSynKey(int keyCompositionNumbenr, String keyType, char keyAlg,
			String... keyComposition) throws TAException {

		// The count must equal the number of varargs components; both zero passes this check.
		// Example: count 3 with two components throws FRMERR_PARAMETER_LENGTH.
		if (keyCompositionNumbenr != keyComposition.length) {
			// Every rejection in this class logs the error first and then throws it with the same
			// code and message, so the log and the exception always agree.
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
							"Length of parameter keyComposition <%d> or parameter keyCompositionNumbenr <%d> Invalid.",
							keyComposition.length, keyCompositionNumbenr);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
							"Length of parameter keyComposition <%d> or parameter keyCompositionNumbenr <%d> Invalid.",
							keyComposition.length, keyCompositionNumbenr);
		}

		// Normalise the key type before parsing it. The result is read as hexadecimal below, so
		// "0A" becomes 10, and a non-hex result makes Integer.parseInt throw NumberFormatException
		// instead of TAException.
		keyType = KeyUtil.getKeyType(keyType);

		// Only algorithm flags Q, T, U, X, Y and Z reach the device. Any other char falls to the
		// default branch and is rejected.
		switch (keyAlg) {
		case 'Q':
		case 'T':
		case 'U':
		case 'X':
		case 'Y':
		case 'Z':
			// The key type goes to HardLib as a number, not as the string, and the component array
			// is passed on as given.
			String[] result = hardLib.A4_cipherCompositionSynKey(keyCompositionNumbenr, Integer.parseInt(keyType, 16),
					keyAlg, keyComposition);
			return result;
		default:
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
							"Value of parameter keyAlg <%c> Invalid.",
							keyAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
							"Value of parameter keyAlg <%c> Invalid.",
							keyAlg);

		}

	}

	/**
	 * 由密钥组件生成会话密钥
	 * 
	 * @param algFlag
	 *            密钥加密算法
	 * @param keyTypeFlag
	 *            密钥用途
	 * @param comps
	 *            密钥组件密文数组
	 * @throws TAException
	 */
	public String[] genSessionKey(char algFlag, int keyTypeFlag, String[] comps) throws TAException {
		// Only this method checks for a missing HardLib. It throws FRMERR_UNINITIALIZED before the
		// call.
		if (hardLib == null) {
			throw new TAException(ErrorCodes.FRMERR_UNINITIALIZED,
							"Instance not initialized.");
		}
		// Note the argument order: keyTypeFlag comes before algFlag here, the reverse of this
		// method's own parameters.
		return hardLib.AM_SessionKey(keyTypeFlag, algFlag, comps);
	}

	/**
	 * 生成一条新的ZPK
	 * 
	 * @param zmkCipher
	 *            ZMK密文或索引(1-2048)
	 * @param KeyAlgZMK
	 *            ZMK密钥算法
	 * @param keyAlgLMK
	 *            LMK密钥算法
	 * @param keySynTept
	 *            密钥同步标识：1-同步;0-不同步
	 * @throws TAException
	 */
	public String[] makeOneZPK(Object zmkCipher, char KeyAlgZMK, char keyAlgLMK, int keySynTept) throws TAException {
		// zmkCipher is either a key index (Integer) or a ciphertext. Only null is rejected
		// outright. Any other non-Integer value is forwarded unchecked.
		if (zmkCipher != null) {
			if (zmkCipher instanceof Integer) {
				// An index must be within 1..2048 inclusive. Example: 0 and 2049 throw, 1 and 2048
				// pass. The cast only runs after instanceof Integer, so it cannot fail.
				if (((int) zmkCipher > 2048) || ((int) zmkCipher < 1)) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
				}
			}
			// The sync flag accepts only 0 (no sync) or 1 (sync). Example: 2 or -1 throws.
			if ((keySynTept != 1) && (keySynTept != 0)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
			}

			// The device is called only after every check has passed, so a rejected call never
			// reaches HardLib.
			String[] result = hardLib.IA_makeOneZPK(zmkCipher, KeyAlgZMK, keyAlgLMK, keySynTept);
			return result;
		}

		// Reached only when zmkCipher is null. The message speaks of the type because null carries
		// neither an int nor a String.
		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
	}

	/**
	 * ZPK从ZMK转到LMK加密
	 * 
	 * @param zmkCipher
	 *            ZMK密文或索引(1-2048)
	 * @param zpkCipherZMK
	 *            ZPK密文
	 * @param KeyAlgZMK
	 *            ZMK密钥算法
	 * @param keyAlgLMK
	 *            LMK密钥算法
	 * @param keySynTept
	 *            密钥同步标识：1-同步;0-不同步
	 * @throws TAException
	 */
	public String[] zpkSynZMKToLMK(Object zmkCipher, Object zpkCipherZMK, char KeyAlgZMK, char keyAlgLMK, int keySynTept)
			throws TAException {
		// Same key checks as makeOneZPK, applied first to the ZMK and then to the ZPK. The first
		// failing argument decides the error that is reported.
		if (zmkCipher != null) {
			if (zmkCipher instanceof Integer) {
				if (((int) zmkCipher > 2048) || ((int) zmkCipher < 1)) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
				}
			}
			// The ZPK may also be an index within 1..2048 or a ciphertext. Null is rejected here
			// with a type message.
			if (zpkCipherZMK != null) {
				if (zpkCipherZMK instanceof Integer) {
					if (((int) zpkCipherZMK > 2048) || ((int) zpkCipherZMK < 1)) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
										"Value of parameter zpkCipherZMK Invalid, between '1' and '2048'");
						throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
										"Value of parameter zpkCipherZMK Invalid, between '1' and '2048'");
					}
				}
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Type of parameter zpkCipherZMK Invalid, 'int' or 'String'.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Type of parameter zpkCipherZMK Invalid, 'int' or 'String'.");
			}
			if ((keySynTept != 1) && (keySynTept != 0)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
			}

			// The order is ZMK, ZPK, algorithms, flag. This differs from the LMK-to-ZMK variant
			// only in the HardLib call used.
			String[] result = hardLib.FA_zpkSynZMKToLMK(zmkCipher, zpkCipherZMK, KeyAlgZMK, keyAlgLMK, keySynTept);
			return result;
		}

		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
	}

	/**
	 * ZPK从LMK转到ZMK加密
	 * 
	 * @param zmkCipher
	 *            ZMK密文或索引(1-2048)
	 * @param zpkcipherLMK
	 *            ZPK密文
	 * @param KeyAlgZMK
	 *            ZMK密钥算法
	 * @param keyAlgLMK
	 *            LMK密钥算法
	 * @param keySynTept
	 *            密钥同步标识：1-同步;0-不同步
	 * @throws TAException
	 */
	public String[] zpkSynLMKToZMK(Object zmkCipher, Object zpkcipherLMK, char KeyAlgZMK, char keyAlgLMK, int keySynTept)
			throws TAException {
		// Mirror of zpkSynZMKToLMK with zpkcipherLMK in place of the ZMK-encrypted ZPK. The checks
		// and their order are identical.
		if (zmkCipher != null) {
			if (zmkCipher instanceof Integer) {
				if (((int) zmkCipher > 2048) || ((int) zmkCipher < 1)) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
				}
			}
			if (zpkcipherLMK != null) {
				if (zpkcipherLMK instanceof Integer) {
					if (((int) zpkcipherLMK > 2048) || ((int) zpkcipherLMK < 1)) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
										"Value of parameter zpkcipherLMK Invalid, between '1' and '2048'");
						throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
										"Value of parameter zpkcipherLMK Invalid, between '1' and '2048'");
					}
				}
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Type of parameter zpkcipherLMK Invalid, 'int' or 'String'.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Type of parameter zpkcipherLMK Invalid, 'int' or 'String'.");
			}
			if ((keySynTept != 1) && (keySynTept != 0)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
			}

			// The ZPK under LMK is passed in the same position as the ZMK-encrypted ZPK in the
			// reverse call.
			String[] result = hardLib.GC_zpkSynLMKToZMK(zmkCipher, zpkcipherLMK, KeyAlgZMK, keyAlgLMK, keySynTept);
			return result;
		}

		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
	}

	/**
	 * 生成一条新的ZEK
	 * 
	 * @param keyTypeAlg
	 *            密钥算法标识，不大于1
	 * @param zmkCipher
	 *            ZMK密文或索引(1-2048)
	 * @param KeyAlgZMK
	 *            ZMK密钥算法
	 * @param keyAlgLMK
	 *            LMK密钥算法
	 * @param keySynTept
	 *            密钥同步标识：1-同步;0-不同步
	 * @throws TAException
	 */
	public String[] makeOneZEK(int keyTypeAlg, Object zmkCipher, char KeyAlgZMK, char keyAlgLMK, int keySynTept)
			throws TAException {
		// Only an upper bound is enforced: values above 1 throw, while 0, 1 and any negative value
		// pass.
		if (keyTypeAlg > 1) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
							"Value of parameter keyTypeAlg <%d> Invalid.", keyTypeAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
							"Value of parameter keyTypeAlg <%d> Invalid.", keyTypeAlg);
		}

		// The remaining checks run only after keyTypeAlg is accepted, so a bad keyTypeAlg is
		// reported even when zmkCipher is null.
		if (zmkCipher != null) {
			if (zmkCipher instanceof Integer) {
				if (((int) zmkCipher > 2048) || ((int) zmkCipher < 1)) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
				}
			}
			if ((keySynTept != 1) && (keySynTept != 0)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
			}

			// keyTypeAlg goes first in the device call, ahead of the ZMK.
			String[] result = hardLib.FI_makeOneZEK(keyTypeAlg, zmkCipher, KeyAlgZMK, keyAlgLMK, keySynTept);
			return result;
		}

		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
	}

	/**
	 * ZEK从ZMK转到LMK加密
	 * 
	 * @param keyTypeAlg
	 *            密钥算法标识
	 * @param zmkCipher
	 *            ZMK密文或索引(1-2048)
	 * @param zekCipherZMK
	 *            ZEK密文
	 * @param KeyAlgZMK
	 *            ZMK密钥算法
	 * @param keyAlgLMK
	 *            LMK密钥算法
	 * @param keySynTept
	 *            密钥同步标识：1-同步;0-不同步
	 * @throws TAException
	 */
	public String[] zekSynZMKToLMK(int keyTypeAlg, Object zmkCipher, Object zekCipherZMK, char KeyAlgZMK,
			char keyAlgLMK, int keySynTept) throws TAException {
		// keyTypeAlg is forwarded here as given, with no range check of its own.
		if (zmkCipher != null) {
			if (zmkCipher instanceof Integer) {
				if (((int) zmkCipher > 2048) || ((int) zmkCipher < 1)) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
				}
			}
			// The ZEK follows the same index-or-ciphertext rule as the ZMK. A null ZEK is
			// rejected.
			if (zekCipherZMK != null) {
				if (zekCipherZMK instanceof Integer) {
					if (((int) zekCipherZMK > 2048) || ((int) zekCipherZMK < 1)) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
										"Value of parameter zekCipherZMK Invalid, between '1' and '2048'");
						throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
										"Value of parameter zekCipherZMK Invalid, between '1' and '2048'");
					}
				}
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Type of parameter zekCipherZMK Invalid, 'int' or 'String'.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Type of parameter zekCipherZMK Invalid, 'int' or 'String'.");
			}
			if ((keySynTept != 1) && (keySynTept != 0)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
			}

			String[] result = hardLib.FK_zekSynZMKToLMK(keyTypeAlg, zmkCipher, zekCipherZMK, KeyAlgZMK, keyAlgLMK,
					keySynTept);
			return result;
		}

		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
	}

	/**
	 * ZEK从LMK转到ZMK加密
	 * 
	 * @param keyTypeAlg
	 *            密钥算法标识
	 * @param zmkCipher
	 *            ZMK密文或索引(1-2048)
	 * @param zekcipherLMK
	 *            ZEK密文
	 * @param KeyAlgZMK
	 *            ZMK密钥算法
	 * @param keyAlgLMK
	 *            LMK密钥算法
	 * @param keySynTept
	 *            密钥同步标识：1-同步;0-不同步
	 * @throws TAException
	 */
	public String[] zekSynLMKToZMK(int keyTypeAlg, Object zmkCipher, Object zekcipherLMK, char KeyAlgZMK, char keyAlgLMK,
			int keySynTept) throws TAException {
		// Mirror of zekSynZMKToLMK for the LMK-to-ZMK direction. keyTypeAlg is forwarded as given,
		// with no range check.
		if (zmkCipher != null) {
			if (zmkCipher instanceof Integer) {
				if (((int) zmkCipher > 2048) || ((int) zmkCipher < 1)) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
				}
			}
			if (zekcipherLMK != null) {
				if (zekcipherLMK instanceof Integer) {
					if (((int) zekcipherLMK > 2048) || ((int) zekcipherLMK < 1)) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
										"Value of parameter zekcipherLMK Invalid, between '1' and '2048'");
						throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
										"Value of parameter zekcipherLMK Invalid, between '1' and '2048'");
					}
				}
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Type of parameter zekcipherLMK Invalid, 'int' or 'String'.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Type of parameter zekcipherLMK Invalid, 'int' or 'String'.");
			}
			if ((keySynTept != 1) && (keySynTept != 0)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
			}

			String[] result = hardLib.FM_zekSynLMKToZMK(keyTypeAlg, zmkCipher, zekcipherLMK, KeyAlgZMK, keyAlgLMK,
					keySynTept);
			return result;
		}

		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
	}

	/**
	 * 生成TMK密钥加密
	 * 
	 * @param tmkCipher
	 *            密文或索引(1-2048)
	 * @param KeyAlgZMK
	 *            ZMK密钥算法
	 * @param keyAlgLMK
	 *            LMK密钥算法
	 * @param keySynTept
	 *            密钥同步标识：1-同步;0-不同步
	 * @throws TAException
	 */
	public String[] makeOneTMK(Object tmkCipher, char KeyAlgZMK, char keyAlgLMK, int keySynTept) throws TAException {
		// tmkCipher follows the same rule as zmkCipher elsewhere: an Integer index within 1..2048,
		// or a non-null ciphertext.
		if (tmkCipher != null) {
			if (tmkCipher instanceof Integer) {
				if (((int) tmkCipher > 2048) || ((int) tmkCipher < 1)) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter tmkCipher Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter tmkCipher Invalid, between '1' and '2048'");
				}
			}
			if ((keySynTept != 1) && (keySynTept != 0)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
			}

			// The ZMK algorithm flag is passed as the algorithm for tmkCipher.
			String[] result = hardLib.HC_makeOneTMK(tmkCipher, KeyAlgZMK, keyAlgLMK, keySynTept);
			return result;
		}

		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter tmkCipher Invalid, 'int' or 'String'.");
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter tmkCipher Invalid, 'int' or 'String'.");
	}

	/**
	 * 生成TAK密钥加密
	 * 
	 * @param tmkCipher
	 *            密文或索引(1-2048)
	 * @param KeyAlgZMK
	 *            ZMK密钥算法
	 * @param keyAlgLMK
	 *            LMK密钥算法
	 * @param keySynTept
	 *            密钥同步标识:1-同步;0-不同步
	 * @throws TAException
	 */
	public String[] makeOneTAK(Object tmkCipher, char KeyAlgZMK, char keyAlgLMK, int keySynTept) throws TAException {
		// The checks are identical to makeOneTMK. Only the device call differs.
		if (tmkCipher != null) {
			if (tmkCipher instanceof Integer) {
				if (((int) tmkCipher > 2048) || ((int) tmkCipher < 1)) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter tmkCipher Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter tmkCipher Invalid, between '1' and '2048'");
				}
			}
			if ((keySynTept != 1) && (keySynTept != 0)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
			}

			String[] result = hardLib.HA_makeOneTAK(tmkCipher, KeyAlgZMK, keyAlgLMK, keySynTept);
			return result;
		}

		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter tmkCipher Invalid, 'int' or 'String'.");
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter tmkCipher Invalid, 'int' or 'String'.");
	}

	/**
	 * TAK从ZMK转到LMK加密
	 * 
	 * @param zmkCipher
	 *            ZMK密文或索引(1-2048)
	 * @param takCipherZMK
	 *            TAK密文
	 * @param KeyAlgZMK
	 *            ZMK密钥算法
	 * @param keyAlgLMK
	 *            LMK密钥算法
	 * @param keySynTept
	 *            密钥同步标识：1-同步;0-不同步
	 * @throws TAException
	 */
	public String[] takSynZMKToLMK(Object zmkCipher, Object takCipherZMK, char KeyAlgZMK, char keyAlgLMK, int keySynTept)
			throws TAException {
		// The ZMK is checked first and then the TAK, each being an index within 1..2048 or a
		// non-null ciphertext, then the sync flag.
		if (zmkCipher != null) {
			if (zmkCipher instanceof Integer) {
				if (((int) zmkCipher > 2048) || ((int) zmkCipher < 1)) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
									"Value of parameter zmkCipher Invalid, between '1' and '2048'");
				}
			}
			if (takCipherZMK != null) {
				if (takCipherZMK instanceof Integer) {
					if (((int) takCipherZMK > 2048) || ((int) takCipherZMK < 1)) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
										"Value of parameter takCipherZMK Invalid, between '1' and '2048'");
						throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
										"Value of parameter takCipherZMK Invalid, between '1' and '2048'");
					}
				}
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Type of parameter takCipherZMK Invalid, 'int' or 'String'.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Type of parameter takCipherZMK Invalid, 'int' or 'String'.");
			}
			if ((keySynTept != 1) && (keySynTept != 0)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
								"Value of parameter keySynTept <%d> Invalid.", keySynTept);
			}

			// This call runs only when zmkCipher, takCipherZMK and keySynTept have all passed.
			String[] result = hardLib.MI_takSynZMKToLMK(zmkCipher, takCipherZMK, KeyAlgZMK, keyAlgLMK, keySynTept);
			return result;
		}

		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Type of parameter zmkCipher Invalid, 'int' or 'String'.");
	}
}
