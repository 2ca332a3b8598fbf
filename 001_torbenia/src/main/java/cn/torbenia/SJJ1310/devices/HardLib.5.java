package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

/*
 * Key-derivation, MAC check and MAC generation commands. Each validates its
 * arguments, builds a request buffer, sends it through the device link and
 * parses the reply.
 */
public class HardLib extends BaseHardLib {
	/**
	 * Shared instance. finalize() closes the device link through this field, not through the
	 * object being finalized.
	 */
	public static HardLib instance = null;

	/**
	 * Sends command D4 and returns a one-element array holding the hex text from the reply. Every
	 * string parameter except IV must be non-null, because length() is called on each without a
	 * null check.
	 */
	public String[] DataDec_D4(int algType, int srcKeyType, Object srcKey, String disperFactor, int sessionType,
							   String sessionFactor, int padFlag, String cipher, String IV) throws
			TAException {
		if (!Driver.KeyType.hasValue(srcKeyType)) {
			Logger.appendError("Value of parameter srcKeyType <%#X> Invalid.", srcKeyType);
			throw new TAException("Value of parameter srcKeyType <%#X> Invalid.", srcKeyType);
		}
		String srcKeyStr = null;
		if (srcKey instanceof Integer) {
			if ((int) srcKey > 2048 || (int) srcKey < 1) {
				Logger.appendError("Value of parameter srcKeyIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter srcKeyIndex Invalid, between '1' and '2048'");
			}
			// A numeric key index is sent as "K" plus four zero-padded digits, e.g. 7 becomes
			// "K0007". Only 1 to 2048 gets past the range check above.
			srcKeyStr = String.format("K%04d", (int) srcKey);
		} else if (srcKey instanceof String) {
			srcKeyStr = (String) srcKey;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter srcKey Invalid, 'int' or 'String'.");
		}
		// An empty diversification factor is allowed. Otherwise it must be whole 16-character
		// blocks, and the block count goes into the request, e.g. 32 characters are sent as "02".
		if (disperFactor.length() != 0 && disperFactor.length() % 16 != 0) {
			Logger.appendError("Value of parameter disperFactor <null> Invalid.", disperFactor);
			throw new TAException("Value of parameter disperFactor <null> Invalid.", disperFactor);
		}
		if (sessionType < 0 || sessionType > 4) {
			Logger.appendError("Value of parameter sessionType <%d> Invalid.", sessionType);
			throw new TAException("Value of parameter sessionType <%d> Invalid.", sessionType);
		}
		// The session factor is checked, and written into the request, only for session types 1
		// and 2. For other types it is ignored.
		if ((sessionType == 1 || sessionType == 2) && sessionFactor.length() != 4) {
			Logger.appendError("Value of parameter sessionFactor <%s> Invalid.", sessionFactor);
			throw new TAException("Value of parameter sessionFactor <%s> Invalid.", sessionFactor);
		}
		if (cipher.length() == 0) {
			Logger.appendError("Value of parameter cipher <null> Invalid.", cipher);
			throw new TAException("Value of parameter cipher <null> Invalid.", cipher);
		}
		// Only algTypes 1 to 3 carry an IV of 16 or 32 characters. For any other algType the IV is
		// blanked so that nothing is appended after the cipher text.
		if ((algType == 1) || (algType == 2) || (algType == 3)) {
			if (IV.length() != 16 && IV.length() != 32) {
				Logger.appendError("Value of parameter IV <%s> Invalid.", IV);
				throw new TAException("Value of parameter IV <%s> Invalid.", IV);
			}
		} else {
			IV = "";
		}
		Bytes bytes = null;
		if (sessionType == 1 || sessionType == 2) {
			// The cipher length field is the byte count in four hex digits, e.g. 32 hex characters
			// are sent as "0010". The data itself stays as hex text.
			bytes = Driver.Commands.CommandD4.packageBuffer("%02d%03X%s%02d%s%02d%s%02d%04X%s%s", algType, srcKeyType,
					srcKeyStr,
					disperFactor.length() / 16, disperFactor, sessionType, sessionFactor, padFlag,
					cipher.length() / 2, cipher, IV);
		} else {
			// Same layout as above but without the session factor field. The two formats must stay
			// in step with the session-type rule.
			bytes = Driver.Commands.CommandD4.packageBuffer("%02d%03X%s%02d%s%02d%02d%04X%s%s", algType, srcKeyType,
					srcKeyStr,
					disperFactor.length() / 16, disperFactor, sessionType, padFlag, cipher.length() / 2, cipher, IV);
		}

		byte[] msg = bytes.getBytes();

		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandD4.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		String[] ret = new String[1];
		bytes = new Bytes(rsp);
		// The reply is read from offset 4. A four-character hex byte count follows, then twice
		// that many hex characters, e.g. "0008" then 16 characters.
		bytes.setOffset(4);
		String len = bytes.ReadString(4);
		ret[0] = bytes.ReadString(Integer.parseInt(len, 16) * 2);
		if (ret[0] == null) {
			Logger.appendError( "Response Buffer abnormal.");
			throw new TAException( "Response Buffer abnormal.");
		}
		return ret;
	}

	/**
	 * Sends command D1 and reports whether the device accepted the MAC. Unlike D4, it always
	 * requires an IV of 16 or 32 characters, whatever algType is.
	 */
	public boolean CheckMAC_D1(int algType, int valueType, int srcKeyType, Object srcKey, String disperFactor,
							   int sessionType, String sessionFactor, int padFlag,
							   String inData, String IV, String MAC) throws TAException {
		if (!Driver.KeyType.hasValue(srcKeyType)) {
			Logger.appendError("Value of parameter srcKeyType <%#X> Invalid.", srcKeyType);
			throw new TAException("Value of parameter srcKeyType <%#X> Invalid.", srcKeyType);
		}
		String srcKeyStr = null;
		if (srcKey instanceof Integer) {
			if ((int) srcKey > 2048 || (int) srcKey < 1) {
				Logger.appendError("Value of parameter srcKeyIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter srcKeyIndex Invalid, between '1' and '2048'");
			}
			srcKeyStr = String.format("K%04d", (int) srcKey);
		} else if (srcKey instanceof String) {
			srcKeyStr = (String) srcKey;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter srcKey Invalid, 'int' or 'String'.");
		}
		if (disperFactor.length() != 0 && disperFactor.length() % 16 != 0) {
			Logger.appendError("Value of parameter disperFactor <null> Invalid.", disperFactor);
			throw new TAException("Value of parameter disperFactor <null> Invalid.", disperFactor);
		}
		if (sessionType < 0 || sessionType > 4) {
			Logger.appendError("Value of parameter sessionType <%d> Invalid.", sessionType);
			throw new TAException("Value of parameter sessionType <%d> Invalid.", sessionType);
		}
		if ((sessionType == 1 || sessionType == 2) && sessionFactor.length() != 4) {
			Logger.appendError("Value of parameter sessionFactor <%s> Invalid.", sessionFactor);
			throw new TAException("Value of parameter sessionFactor <%s> Invalid.", sessionFactor);
		}
		if (inData.length() == 0) {
			Logger.appendError("Value of parameter inData <null> Invalid.", inData);
			throw new TAException("Value of parameter inData <null> Invalid.", inData);
		}
		if (IV.length() != 16 && IV.length() != 32) {
			Logger.appendError("Value of parameter IV <%s> Invalid.", IV);
			throw new TAException("Value of parameter IV <%s> Invalid.", IV);
		}
		if (MAC.length() == 0) {
			Logger.appendError("Value of parameter MAC <null> Invalid.", MAC);
			throw new TAException("Value of parameter MAC <null> Invalid.", MAC);
		}
		Bytes bytes = null;
		if (sessionType == 1 || sessionType == 2) {
			bytes = Driver.Commands.CommandD1.packageBuffer("%02d%02d%03X%s%02d%s%02d%s%02d%04X%s%s%s", algType,
					valueType, srcKeyType, srcKeyStr,
					disperFactor.length() / 16, disperFactor, sessionType, sessionFactor, padFlag,
					inData.length() / 2, inData, IV, MAC);
		} else {
			bytes = Driver.Commands.CommandD1.packageBuffer("%02d%02d%03X%s%02d%s%02d%02d%04X%s%s%s", algType,
					valueType, srcKeyType, srcKeyStr,
					disperFactor.length() / 16, disperFactor, sessionType, padFlag,
					inData.length() / 2, inData, IV, MAC);
		}

		byte[] msg = bytes.getBytes();

		// checkResponse is not used here. The reply code is read directly, so a mismatch comes
		// back as a code rather than as a device error.
		byte[] rsp = comm.buffSwap(msg);
		boolean result = false;
		String[] ret = new String[2];
		bytes = new Bytes(rsp);
		// Reading starts at offset 2, not 4 as in the other commands, so that the response code
		// itself is read.
		bytes.setOffset(2);
		// two-character response code: "00" means the MAC matches
		ret[0] = bytes.ReadString(2);
		if (ret[0] == null || ret[0].length() != 2)
		{
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException( "Response Buffer abnormal.");
		}
		// "01" raises an exception and "00" returns true. Any other code falls through and returns
		// false.
		if ("01".equals(ret[0])) {
			Logger.appendError( "Response Buffer abnormal.");
			throw new TAException( "Response Buffer abnormal.");
		} else if ("00".equals(ret[0])) {
			result = true;
		}
		return result;
	}

	/**
	 * Hex-string variant of S0. Null factors become empty strings so that the length checks below
	 * work instead of throwing NullPointerException.
	 */
	public String[] GenMAC_S0(int algType, int valueType, int srcKeyType, Object srcKey, String disperFactor,
							  int sessionType, String sessionFactor, int padFlag,
							  String inData, String IV) throws Exception {
		if (disperFactor == null) {
			disperFactor = "";
		}
		if (sessionFactor == null) {
			sessionFactor = "";
		}
		if (!Driver.KeyType.hasValue(srcKeyType)) {
			Logger.appendError("Value of parameter srcKeyType <%#X> Invalid.", srcKeyType);
			throw new TAException("Value of parameter srcKeyType <%#X> Invalid.", srcKeyType);
		}
		String srcKeyStr = null;
		if (srcKey instanceof Integer) {
			if ((int) srcKey > 2048 || (int) srcKey < 1) {
				Logger.appendError("Value of parameter srcKeyIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter srcKeyIndex Invalid, between '1' and '2048'");
			}
			srcKeyStr = String.format("K%04d", (int) srcKey);
		} else if (srcKey instanceof String) {
			srcKeyStr = (String) srcKey;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter srcKey Invalid, 'int' or 'String'.");
		}
		if (disperFactor.length() != 0 && disperFactor.length() % 16 != 0) {
			Logger.appendError("Value of parameter disperFactor <null> Invalid.", disperFactor);
			throw new TAException("Value of parameter disperFactor <null> Invalid.", disperFactor);
		}
		// S0 also accepts session type 5, which, like types 1 and 2, needs a 16- or 32-character
		// session factor.
		if (sessionType < 0 || sessionType > 5) {
			Logger.appendError("Value of parameter sessionType <%d> Invalid.", sessionType);
			throw new TAException("Value of parameter sessionType <%d> Invalid.", sessionType);
		}
		if ((sessionType == 1 || sessionType == 2 || sessionType == 5) && sessionFactor.length() != 16 && sessionFactor.length() != 32) {
			Logger.appendError("Value of parameter sessionFactor <%s> Invalid.", sessionFactor);
			throw new TAException("Value of parameter sessionFactor <%s> Invalid.", sessionFactor);
		}
		if (inData.length() == 0) {
			Logger.appendError("Value of parameter inData <null> Invalid.", inData);
			throw new TAException("Value of parameter inData <null> Invalid.", inData);
		}

		// In S0 only algTypes 1 and 3 take an IV. All others send none.
		if ((algType == 1) || (algType == 3)) {
			if (IV.length() != 16 && IV.length() != 32) {
				Logger.appendError("Value of parameter IV <%s> Invalid.", IV);
				throw new TAException("Value of parameter IV <%s> Invalid.", IV);
			}
		} else {
			IV = new String();
		}
		// The hex input is converted to raw bytes before packing. The length field therefore
		// counts bytes, e.g. "A1B2" gives 2, sent as "0002".
		byte[] newData = Forms.hexStringToByte( inData);

		Bytes bytes = null;
		if (sessionType == 1 || sessionType == 2 || sessionType == 5) {
			bytes = Driver.Commands.CommandS0.packageBuffer("%02d%02d%03X%s%02d%s%02d%s%02d%04X", algType, valueType,
					srcKeyType, srcKeyStr,
					disperFactor.length() / 32, disperFactor, sessionType, sessionFactor, padFlag, newData.length);
			// The binary data must come right after the formatted header, with the IV text after
			// it. The device reads the fields in this order.
			bytes.writeBytes(newData);
			bytes.writeString(IV);
		} else {
			bytes = Driver.Commands.CommandS0.packageBuffer("%02d%02d%03X%s%02d%s%02d%02d%04X", algType, valueType,
					srcKeyType, srcKeyStr,
					disperFactor.length() / 32, disperFactor, sessionType, padFlag, newData.length);
			bytes.writeBytes(newData);
			bytes.writeString(IV);
		}

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandS0.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		String[] ret = new String[2];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// last digit of valueType gives the MAC length in bytes, 0 meaning 16
		int macLen = valueType % 10 == 0 ? 16 : valueType % 10;
		// The MAC is read as hex text, two characters per byte. For example, valueType 8 reads 16
		// characters and valueType 10 reads 32.
		ret[0] = bytes.ReadString(macLen * 2);
		if (ret[0] == null) {
			Logger.appendError( "Response Buffer abnormal.");
			throw new TAException( "Response Buffer abnormal.");
		}
		// Any bytes left after the MAC are returned in ret[1]. When nothing remains, ret[1] stays
		// null, so callers must allow for that.
		if(bytes.remainLength()>0)
		{
			ret[1] = bytes.ReadString();
			if (ret[0] == null) {
				Logger.appendError( "Response Buffer abnormal.");
				throw new TAException( "Response Buffer abnormal.");
			}
		}
		return ret;
	}

	/**
	 * Closes the link of the shared instance whenever any HardLib object is finalized.
	 */
	@Override
	public void finalize() {
		if (null != instance) {
			instance.comm.finalize();
		}
	}

	/**
	 * Byte-array variant of S0. The input is sent as given, with no hex conversion. disperFactor
	 * and sessionFactor are not defaulted here, so passing null throws NullPointerException.
	 */
	public String[] GenMAC_S0(int algId, int valueType, int srcKeyType, Object srcKeyIndex, String disperFactor,
							  int sessionType, String sessionFactor, int padFlag, byte[] inData, String IV)
			throws TAException {
		if (!Driver.KeyType.hasValue(srcKeyType)) {
			Logger.appendError("Value of parameter srcKeyType <%#X> Invalid.", srcKeyType);
			throw new TAException("Value of parameter srcKeyType <%#X> Invalid.", srcKeyType);
		}
		String srcKeyStr = null;
		if (srcKeyIndex instanceof Integer) {
			if ((int) srcKeyIndex > 2048 || (int) srcKeyIndex < 1) {
				Logger.appendError("Value of parameter srcKeyIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter srcKeyIndex Invalid, between '1' and '2048'");
			}
			srcKeyStr = String.format("K%04d", (int) srcKeyIndex);
		} else if (srcKeyIndex instanceof String) {
			srcKeyStr = (String) srcKeyIndex;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter srcKey Invalid, 'int' or 'String'.");
		}
		if (disperFactor.length() != 0 && disperFactor.length() % 16 != 0) {
			Logger.appendError("Value of parameter disperFactor <null> Invalid.", disperFactor);
			throw new TAException("Value of parameter disperFactor <null> Invalid.", disperFactor);
		}
		if (sessionType < 0 || sessionType > 5) {
			Logger.appendError("Value of parameter sessionType <%d> Invalid.", sessionType);
			throw new TAException("Value of parameter sessionType <%d> Invalid.", sessionType);
		}
		if ((sessionType == 1 || sessionType == 2 || sessionType == 5) && sessionFactor.length() != 16 && sessionFactor.length() != 32) {
			Logger.appendError("Value of parameter sessionFactor <%s> Invalid.", sessionFactor);
			throw new TAException("Value of parameter sessionFactor <%s> Invalid.", sessionFactor);
		}
		// Null or empty input is rejected before packing, since its length is written into the
		// request.
		if (inData == null || inData.length == 0) {
			Logger.appendError("Value of parameter inData <null> Invalid.", inData);
			throw new TAException("Value of parameter inData <null> Invalid.", inData);
		}

		if ((algId == 1) || (algId == 3)) {
			if (IV.length() != 16 && IV.length() != 32) {
				Logger.appendError("Value of parameter IV <%s> Invalid.", IV);
				throw new TAException("Value of parameter IV <%s> Invalid.", IV);
			}
		} else {
			IV = new String();
		}

		Bytes bytes = null;
		if (sessionType == 1 || sessionType == 2 || sessionType == 5) {
			bytes = Driver.Commands.CommandS0.packageBuffer("%02d%02d%03X%s%02d%s%02d%s%02d%04X", algId, valueType,
					srcKeyType, srcKeyStr,
					disperFactor.length() / 32, disperFactor, sessionType, sessionFactor, padFlag, inData.length);
			bytes.writeBytes(inData);
			bytes.writeString(IV);
		} else {
			bytes = Driver.Commands.CommandS0.packageBuffer("%02d%02d%03X%s%02d%s%02d%02d%04X", algId, valueType,
					srcKeyType, srcKeyStr,
					disperFactor.length() / 32, disperFactor, sessionType, padFlag, inData.length);
			bytes.writeBytes(inData);
			bytes.writeString(IV);
		}

		byte[] msg = bytes.getBytes();

		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandS0.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}


		String[] ret = new String[2];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// last digit of valueType gives the MAC length in bytes, 0 meaning 16
		int macLen = valueType % 10 == 0 ? 16 : valueType % 10;
		ret[0] = bytes.ReadString(macLen * 2);
		if (ret[0] == null) {
			Logger.appendError( "Response Buffer abnormal.");
			throw new TAException( "Response Buffer abnormal.");
		}
		// As in the hex variant, ret[1] holds the trailing reply text when there is any and stays
		// null otherwise.
		if(bytes.remainLength()>0)
		{
			ret[1] = bytes.ReadString();
		}
		return ret;
	}

}
