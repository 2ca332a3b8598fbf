package cn.torbenia.hsmApi.hsmGeneralFinance;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;

/**
 * This class wraps one hardware call. It checks arguments and fills in defaults, and on any
 * failure it logs the error and then throws the same TAException code and message.
 */
public class hsmGeneralFinance {

	private HardLib hardLib = null;

	/**
	 * 用移交密钥来授权导出密钥
	 * 
	 * Validates the parameters and delegates the export to the hardware library. A macKeyType of 0x999
	 * skips the checks on macKey and macKeyDisperFactor.
	 * 
	 * @return the result fields returned by the hardware library
	 * @throws TAException
	 *             异常
	 */
	public String[] exportKeyByTranserKey(int encAlgModel, int macAlgModel, int macValueType, int proKeyType,
			Object proKey, String proDisperFactor, String exportKeyType, Object exportKey,
			String exporKeyDisperFactor, int macKeyType, Object macKey, String macKeyDisperFactor, String keyHead,
			String commandHead, String random, String IV) throws TAException {

		if (proKey == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter proKey <%d> Invalid.",
					new Object[] { proKey });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter proKey <%d> Invalid.",
					new Object[] { proKey });
		}

		// A missing factor becomes an empty string, which passes the length check below.
		if (proDisperFactor == null) {
			proDisperFactor = "";
		}

		// Dispersal factors must come in whole 16-character blocks. A length of 0 passes, as do 16
		// and 32, while 20 is rejected.
		if (proDisperFactor.length() % 16 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Value of parameter proDisperFactor <%d> Invalid.", new Object[] { proDisperFactor });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Value of parameter proDisperFactor <%d> Invalid.", new Object[] { proDisperFactor });
		}

		// The type is converted before exportKey is checked, so a failure inside
		// KeyUtil.getKeyType surfaces ahead of the null check.
		exportKeyType = KeyUtil.getKeyType(exportKeyType);
		if (exportKey == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter exportKey <%d> Invalid.",
					new Object[] { exportKey });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter exportKey <%d> Invalid.",
					new Object[] { exportKey });
		}

		if (exporKeyDisperFactor == null) {
			exporKeyDisperFactor = "";
		}

		if (exporKeyDisperFactor.length() % 16 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Value of parameter exporKeyDisperFactor <%d> Invalid.", new Object[] { exporKeyDisperFactor });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Value of parameter exporKeyDisperFactor <%d> Invalid.", new Object[] { exporKeyDisperFactor });
		}

		// The only accepted values are 0x0, 0x109 and 0x999. Any other value is rejected before
		// macKey is looked at.
		if ((macKeyType != 0x0) && (macKeyType != 0x109) && (macKeyType != 0x999)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKeyType <%d> Invalid.",
					new Object[] { macKeyType });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKeyType <%d> Invalid.",
					new Object[] { macKeyType });
		}

		// With 0x999, macKey and macKeyDisperFactor are passed on unchecked and may be null.
		if (macKeyType != 0x999) {

			if (macKey == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter macKey <%d> Invalid.",
						new Object[] { macKey });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter macKey <%d> Invalid.",
						new Object[] { macKey });
			}

			if (macKeyDisperFactor == null) {
				macKeyDisperFactor = "";

			}

			if (macKeyDisperFactor.length() % 16 != 0) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKeyDisperFactor <%d> Invalid.",
						new Object[] { macKeyDisperFactor });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter macKeyDisperFactor <%d> Invalid.",
						new Object[] { macKeyDisperFactor });
			}

		}

		// A null keyHead is always rejected. An empty keyHead is not turned away by this step.
		if (keyHead != null) {
			if ((keyHead.length() < 0) && (keyHead.length() > 32)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.",
						new Object[] { keyHead });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.",
						new Object[] { keyHead });
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.",
					new Object[] { keyHead });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.",
					new Object[] { keyHead });
		}

		// A null commandHead is always rejected, just as keyHead is above.
		if (commandHead != null) {
			if ((commandHead.length() < 0) && (commandHead.length() > 32)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
						new Object[] { commandHead });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter commandHead <%d> Invalid.", new Object[] { commandHead });
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
					new Object[] { commandHead });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
					new Object[] { commandHead });
		}

		// Here a null random is replaced with an empty string. The string-typed overload rejects a
		// null random instead.
		if (random == null) {
			random = "";
		}

		// IV may be empty, since a length of 0 is a multiple of 8. A 16-character IV passes and a
		// 12-character one is rejected. Unlike random, a null IV is never replaced and is always
		// rejected.
		if (IV != null && IV.length() % 8 == 0) {

		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter IV <%d> Invalid.",
					new Object[] { IV });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter IV <%d> Invalid.",
					new Object[] { IV });
		}

		// Only exportKeyType arrives as a string here. It is parsed as hex, so a converted type of
		// "00A" reaches the hardware library as 10.
		String[] result = hardLib.KH_exportKeyByTranserKey(encAlgModel, macAlgModel, macValueType,
				proKeyType, proKey, proDisperFactor, Integer.parseInt(exportKeyType, 16), exportKey,
				exporKeyDisperFactor, macKeyType, macKey, macKeyDisperFactor, keyHead,
				commandHead, random, IV);

		return result;
	}

	/**
	 * 用移交密钥来授权导出密钥
	 * 
	 * Same as the overload above, with the key types given as strings and resolved through
	 * KeyUtil.getKeyType. A macKeyType of "999" skips the checks on macKey and macKeyDisperFactor.
	 * 
	 * @return the result fields returned by the hardware library
	 * @throws TAException
	 *             异常
	 */
	public String[] exportKeyByTranserKey(int encAlgModel, int macAlgModel, int macValueType, String proKeyType,
			Object proKey, String proDisperFactor, String exportKeyType, Object exportKey,
			String exporKeyDisperFactor, String macKeyType, Object macKey, String macKeyDisperFactor, String keyHead,
			String commandHead, String random, String IV) throws TAException {

		// The string key types are converted first, so the checks and parsing below work on the
		// converted form. The null checks on the keys themselves do not depend on this step.
		proKeyType = KeyUtil.getKeyType(proKeyType);
		if (proKey == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter proKey <%d> Invalid.",
					new Object[] { proKey });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter proKey <%d> Invalid.",
					new Object[] { proKey });
		}

		if (proDisperFactor == null) {
			proDisperFactor = "";
		}

		// These length failures are reported with the null error code, while the int overload uses
		// the length code for the same cases. Callers that check codes should allow for both.
		if (proDisperFactor.length() % 16 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter proDisperFactor <%d> Invalid.", new Object[] { proDisperFactor });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter proDisperFactor <%d> Invalid.", new Object[] { proDisperFactor });
		}

		exportKeyType = KeyUtil.getKeyType(exportKeyType);
		if (exportKey == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter exportKey <%d> Invalid.",
					new Object[] { exportKey });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter exportKey <%d> Invalid.",
					new Object[] { exportKey });
		}

		if (exporKeyDisperFactor == null) {
			exporKeyDisperFactor = "";
		}

		if (exporKeyDisperFactor.length() % 16 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter exporKeyDisperFactor <%d> Invalid.", new Object[] { exporKeyDisperFactor });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter exporKeyDisperFactor <%d> Invalid.", new Object[] { exporKeyDisperFactor });
		}

		macKeyType = KeyUtil.getKeyType(macKeyType);
		// The skip check compares the string as returned by KeyUtil.getKeyType, so it runs after
		// conversion and must match the text "999" exactly.
		if (!macKeyType.equals("999")) {
			if (macKey == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter macKey <%d> Invalid.",
						new Object[] { macKey });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter macKey <%d> Invalid.",
						new Object[] { macKey });
			}

			if (macKeyDisperFactor == null) {
				macKeyDisperFactor = "";

			}

			if (macKeyDisperFactor.length() % 16 != 0) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Value of parameter macKeyDisperFactor <%d> Invalid.", new Object[] { macKeyDisperFactor });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Value of parameter macKeyDisperFactor <%d> Invalid.",
						new Object[] { macKeyDisperFactor });
			}

		}

		if (keyHead != null) {
			if ((keyHead.length() < 0) && (keyHead.length() > 32)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter keyHead <%d> Invalid.",
						new Object[] { keyHead });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter keyHead <%d> Invalid.",
						new Object[] { keyHead });
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter keyHead <%d> Invalid.",
					new Object[] { keyHead });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter keyHead <%d> Invalid.",
					new Object[] { keyHead });
		}

		if (commandHead != null) {
			if ((commandHead.length() < 0) && (commandHead.length() > 32)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Value of parameter commandHead <%d> Invalid.", new Object[] { commandHead });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Value of parameter commandHead <%d> Invalid.", new Object[] { commandHead });
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter commandHead <%d> Invalid.",
					new Object[] { commandHead });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Value of parameter commandHead <%d> Invalid.", new Object[] { commandHead });
		}

		// Unlike the int overload, a null random is rejected here and not replaced with an empty
		// string.
		if (random != null) {

			if ((random.length() < 0) && (random.length() > 32)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Value of parameter commandHead <%d> Invalid.", new Object[] { commandHead });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Value of parameter commandHead <%d> Invalid.", new Object[] { commandHead });
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter commandHead <%d> Invalid.",
					new Object[] { commandHead });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Value of parameter commandHead <%d> Invalid.", new Object[] { commandHead });
		}

		if (IV != null && IV.length() % 8 == 0) {

		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter IV <%d> Invalid.",
					new Object[] { IV });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter IV <%d> Invalid.",
					new Object[] { IV });
		}

		// Each type string is parsed as hex, so "999" becomes 0x999 (2457), the same skip value
		// the int overload tests for, and a type like "109" becomes 0x109 (265).
		String[] result = hardLib.KH_exportKeyByTranserKey(encAlgModel, macAlgModel, macValueType,
				Integer.parseInt(proKeyType, 16), proKey, proDisperFactor,
				Integer.parseInt(exportKeyType, 16), exportKey, exporKeyDisperFactor,
				Integer.parseInt(macKeyType, 16), macKey, macKeyDisperFactor, keyHead,
				commandHead, random, IV);

		return result;
	}

}
