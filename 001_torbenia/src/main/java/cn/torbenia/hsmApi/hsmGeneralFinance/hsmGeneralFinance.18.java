package cn.torbenia.hsmApi.hsmGeneralFinance;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;

/**
 * PIN-related operations that validate their parameters and then pass the request on to the
 * hardware library.
 */
public class hsmGeneralFinance {

	/**
	 * Every request method calls through this field, which must refer to a HardLib before any of
	 * them succeeds.
	 */
	private HardLib hardLib=null;

	/**
	 * Validates the inputs for the IBM-offset PIN request and forwards them to
	 * hardLib.ibmGetPin_EE. Every rejection is logged with Logger.appendError and then thrown as a
	 * TAException carrying the same code and message.
	 */
	public String ibmGetPin(Object pvkKey, String pinOffset,
			int pinCheckLength, String userId, String transferTable,
			String pinCheckData) throws  TAException {
		if (pvkKey != null) {
			// A non-null pvkKey that is not an Integer, such as a String, skips this range check
			// and is passed on unchanged. Only Integer indexes are held to 1..2048 inclusive.
			if ((pvkKey instanceof Integer) && (((Integer) pvkKey > 2048) || (((Integer) pvkKey < 1)))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvkKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvkKey Invalid, between '1' and '2048'");
			}
			String retStr;
			// The fixed lengths below are counted in characters of the supplied strings.
			// pinOffset, userId and pinCheckData must each be 12, and transferTable must be 16.
			if (pinOffset.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinOffset <%d> Invalid", pinOffset.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinOffset <%d> Invalid", pinOffset.length());
			}
			// Both bounds are inclusive, so 4 and 12 are accepted and 3 or 13 are rejected.
			if (pinCheckLength > 12 || pinCheckLength < 4) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pinCheckLength <%d> Invalid", pinCheckLength);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pinCheckLength <%d> Invalid", pinCheckLength);
			}
			// A null userId is reported as length 0 instead of failing on length().
			if (userId == null || userId.length() != 12) {
				int userIdLength = userId == null ? 0 : userId.length();
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userIdLength);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userIdLength);
			}
			if (transferTable.length() != 16) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter transferTable <%d> Invalid", transferTable.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter transferTable <%d> Invalid", transferTable.length());
			}
			if (pinCheckData.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCheckData <%d> Invalid", pinCheckData.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCheckData <%d> Invalid", pinCheckData.length());
			}
			retStr = hardLib.ibmGetPin_EE(pvkKey, pinOffset,
					pinCheckLength, userId, transferTable, pinCheckData);

			return retStr;
		} else {
			// A null key is reported with the type message, not the range message, because null is
			// neither an Integer nor a String.
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter pvkKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter pvkKey Invalid, 'int' or 'String'.");
		}
	}

	/**
	 * Validates the terminal-PIN check request: two key references and the PIN block fields. It
	 * then forwards them to hardLib.checkIbmTerminalPin_DA. The checks run in parameter order, so
	 * the first bad parameter decides which error is reported.
	 */
	public String checkIbmTerminalPin(Object tpkKey, Object pvkKey,
			int maxPinLength, String pinCipher, int pinBlockAlg,
			int pinCheckLength, String userId, String transferTable,
			String pinCheckData, String pinOffset) throws  TAException {
		// tpkKey and pvkKey follow the same rule: not null, and if an Integer, then within 1..2048
		// inclusive.
		if (tpkKey != null) {
			if ((tpkKey instanceof Integer) && (((Integer) tpkKey > 2048) || ((Integer) tpkKey < 1))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter tpkKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter tpkKey Invalid, between '1' and '2048'");
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter tpkKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter tpkKey Invalid, 'int' or 'String'.");
		}
		if (pvkKey != null) {
			if ((pvkKey instanceof Integer) && (((Integer) pvkKey > 2048) || ((Integer) pvkKey < 1))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvkKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvkKey Invalid, between '1' and '2048'");
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter pvkKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter pvkKey Invalid, 'int' or 'String'.");
		}
		String retStr;
		// maxPinLength is only accepted as exactly 12.
		if (maxPinLength != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter maxPinLength <%d> Invalid", maxPinLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter maxPinLength <%d> Invalid", maxPinLength);
		}
		// pinCipher is accepted at either 16 or 32 characters and at no other length.
		if (pinCipher.length() != 16 && pinCipher.length() != 32) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCipher <%d> Invalid", pinCipher.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCipher <%d> Invalid", pinCipher.length());
		}
		// Only an upper bound of 99 is applied to pinBlockAlg here.
		if (pinBlockAlg > 99) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pinBlockAlg <%d> Invalid", pinBlockAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pinBlockAlg <%d> Invalid", pinBlockAlg);
		}
		if (pinCheckLength > 12 || pinCheckLength < 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pinCheckLength <%d> Invalid", pinCheckLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pinCheckLength <%d> Invalid", pinCheckLength);
		}
		if (userId == null || userId.length() != 12) {
			int userIdLength = userId == null ? 0 : userId.length();
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userIdLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userIdLength);
		}
		if (transferTable.length() != 16) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter transferTable <%d> Invalid", transferTable.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter transferTable <%d> Invalid", transferTable.length());
		}
		if (pinCheckData.length() != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCheckData <%d> Invalid", pinCheckData.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCheckData <%d> Invalid", pinCheckData.length());
		}
		if (pinOffset.length() != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinOffset <%d> Invalid", pinOffset.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinOffset <%d> Invalid", pinOffset.length());
		}
		retStr = hardLib.checkIbmTerminalPin_DA(tpkKey,
				pvkKey, maxPinLength, pinCipher, pinBlockAlg, pinCheckLength,
				userId, transferTable, pinCheckData, pinOffset);
		return retStr;
	}

	/**
	 * Same validation as checkIbmTerminalPin, with zpkKey in place of tpkKey. The result comes
	 * from hardLib.checkIbmExchangePin_EA.
	 */
	public String checkIbmExchangePin(Object zpkKey, Object pvkKey,
			int maxPinLength, String pinCipher, int pinBlockAlg,
			int pinCheckLength, String userId, String transferTable,
			String pinCheckData, String pinOffset) throws  TAException {
		if (zpkKey != null) {
			if ((zpkKey instanceof Integer) && (((Integer) zpkKey > 2048) || (((Integer) zpkKey < 1)))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter zpkKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter zpkKey Invalid, between '1' and '2048'");
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter zpkKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter zpkKey Invalid, 'int' or 'String'.");
		}
		if (pvkKey != null) {
			if ((pvkKey instanceof Integer) && (((Integer) pvkKey > 2048) || (((Integer) pvkKey < 1)))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvkKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvkKey Invalid, between '1' and '2048'");
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter pvkKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter pvkKey Invalid, 'int' or 'String'.");
		}
		String retStr;
		if (maxPinLength != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter maxPinLength <%d> Invalid", maxPinLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter maxPinLength <%d> Invalid", maxPinLength);
		}
		if (pinCipher.length() != 16 && pinCipher.length() != 32) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCipher <%d> Invalid", pinCipher.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCipher <%d> Invalid", pinCipher.length());
		}
		if (pinBlockAlg > 99) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pinBlockAlg <%d> Invalid", pinBlockAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pinBlockAlg <%d> Invalid", pinBlockAlg);
		}
		if (pinCheckLength > 12 || pinCheckLength < 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pinCheckLength <%d> Invalid", pinCheckLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pinCheckLength <%d> Invalid", pinCheckLength);
		}
		if (userId == null || userId.length() != 12) {
			int userIdLength = userId == null ? 0 : userId.length();
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userIdLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userIdLength);
		}
		if (transferTable.length() != 16) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter transferTable <%d> Invalid", transferTable.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter transferTable <%d> Invalid", transferTable.length());
		}
		if (pinCheckData.length() != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCheckData <%d> Invalid", pinCheckData.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCheckData <%d> Invalid", pinCheckData.length());
		}
		if (pinOffset.length() != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinOffset <%d> Invalid", pinOffset.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinOffset <%d> Invalid", pinOffset.length());
		}
		retStr = hardLib.checkIbmExchangePin_EA(zpkKey,
				pvkKey, maxPinLength, pinCipher, pinBlockAlg, pinCheckLength,
				userId, transferTable, pinCheckData, pinOffset);

		return retStr;
	}

	/**
	 * Validates the inputs for producing a PVV and forwards them to
	 * hardLib.produceproduceVisaPvv_DG. pvki is converted from a hexadecimal character to an int
	 * before the call.
	 */
	public String produceVisaPvv(Object pvkKey, String pinCipher,
			 String userId, String pvki) throws TAException {
		if (pvkKey != null) {
			if ((pvkKey instanceof Integer) && (((Integer) pvkKey > 2048) || (((Integer) pvkKey < 1)))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvkKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvkKey Invalid, between '1' and '2048'");
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter pvkKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter pvkKey Invalid, 'int' or 'String'.");

		}
		String retStr;

		// Here pinCipher is limited to 4..12 characters inclusive, unlike the 16 or 32 required by
		// the PIN-check methods.
		if (pinCipher.length() < 4 || pinCipher.length() > 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCipher <%d> Invalid", pinCipher.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinCipher <%d> Invalid", pinCipher.length());
		}

		if (userId == null || userId.length() != 12) {
			int userIdLength = userId == null ? 0 : userId.length();
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userIdLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userIdLength);
		}
		// pvki must be exactly one character, parsed as hexadecimal. For example "7" gives 7 and
		// "F" gives 15.
		if (pvki.length() != 1 || Integer.parseInt(pvki, 16) > 15) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvki <%d> Invalid", pvki);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvki <%d> Invalid", pvki);
		}
		// pvki goes to the hardware as a number parsed as hexadecimal, so "A" is sent as 10. pvv
		// goes as a number parsed as decimal, so "0123" is sent as 123 and loses its leading zero.
		retStr = hardLib.produceproduceVisaPvv_DG(pvkKey, pinCipher, userId, Integer.parseInt(pvki, 16));

		return retStr;
	}

	/**
	 * Validates the request to check a PIN block against a PVV and forwards it to
	 * hardLib.pvvCheckZpkPinBlock_EC. pvki and pvv are converted to ints before the call.
	 */
	public String pvvCheckZpkPinBlock(Object zpkKey, Object pvkKey,
			String pinBlockCipher, int pinBlockAlg, String userId,
			String pvki, String pvv)throws  TAException {
		if (zpkKey != null) {
			if ((zpkKey instanceof Integer) && (((Integer) zpkKey > 2048) || ((Integer) zpkKey < 1))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter zpkKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter zpkKey Invalid, between '1' and '2048'");
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter zpkKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter zpkKey Invalid, 'int' or 'String'.");
		}
		if (pvkKey != null) {
			if ((pvkKey instanceof Integer) && (((Integer) pvkKey > 2048) || ((Integer) pvkKey < 1))) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvkKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvkKey Invalid, between '1' and '2048'");
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter pvkKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter pvkKey Invalid, 'int' or 'String'.");
		}
		String retStr;
		// The PIN block is accepted at 16 or 32 characters, as in the IBM PIN-check methods.
		if (pinBlockCipher.length() != 16 && pinBlockCipher.length() != 32) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinBlockCipher <%d> Invalid", pinBlockCipher.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter pinBlockCipher <%d> Invalid", pinBlockCipher.length());
		}
		if (userId == null || userId.length() != 12) {
			int userIdLength = userId == null ? 0 : userId.length();
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userIdLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userIdLength);
		}
		// pvki must be one character, parsed as hexadecimal just as in produceVisaPvv. The parsed
		// integer, not the string, is what gets forwarded.
		if (pvki.length() != 1 || Integer.parseInt(pvki, 16) > 15) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvki <%d> Invalid", pvki);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvki <%d> Invalid", pvki);
		}
		// Only the length of pvv is checked here. Its numeric form is produced when the call is
		// made.
		if (pvv.length() != 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvv <%d> Invalid", pvv);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter pvv <%d> Invalid", pvv);
		}
		// Every check above runs before this call, so the hardware library never receives a
		// request that has failed validation.
		retStr = hardLib.pvvCheckZpkPinBlock_EC(zpkKey,
				pvkKey, pinBlockCipher, pinBlockAlg, userId,
						Integer.parseInt(pvki, 16), Integer.parseInt(pvv));

		return retStr;
	}

}
