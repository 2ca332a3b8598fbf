package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

/**
 * Each method validates its arguments, packs one device command as a formatted string, exchanges
 * it through comm, and parses the hex response. Validation happens before any I/O, so rejected
 * input never reaches the device.
 */
public class HardLib extends BaseHardLib {
	
	/**
	 * 加密机密钥分散加密机密数据
	 */
	public String G3_encConfidentialData(int encAlgModel, Object srcKey,
			String keyData, String cardCounter, String confData,
			int paddingFlag) throws TAException {
		// This block is repeated in every command. An Integer index maps to a key name, and a
		// String is passed through unchanged with no length or format check.
		String srcKeystr = null;
		if (srcKey instanceof Integer) {
			// Valid key indexes are 1 to 2048. Anything outside that range is rejected before any
			// command is built.
			if ((Integer) srcKey > 2048 || (Integer) srcKey < 1) {
				Logger.appendError("Value of parameter srcKey Invalid, between '1' and '2048'");
				throw new TAException(
						"Value of parameter srcKey Invalid, between '1' and '2048'");
			}
			// The index is zero-padded to four digits after "K". For example, 7 becomes "K0007"
			// and 2048 becomes "K2048".
			srcKeystr = String.format("K%04d", (Integer) srcKey);
		} else if ((srcKey instanceof String)) {
			srcKeystr = (String) srcKey;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(
					"Type of parameter srcKey Invalid, 'int' or 'String'.");
		}
		// keyData must be exactly 12 characters long, and cardCounter exactly 4. These fields are
		// placed in the command with no length prefix, so the device locates later fields by these
		// fixed widths.
		if (keyData.length() != 12) {
			Logger.appendError("Length of parameter keyData <%d> Invalid.",
					keyData.length());
			throw new TAException(
					"Length of parameter keyData <%d> Invalid.",
					keyData.length());
		}
		if (cardCounter.length() != 4) {
			Logger.appendError(
					"Length of parameter cardCounter <%d> Invalid.",
					cardCounter.length());
			throw new TAException(
					"Length of parameter cardCounter <%d> Invalid.",
					cardCounter.length());
		}
		// This limit is on the hex-character count, not the byte count: 984 characters, which is
		// 492 bytes. An empty confData passes and sends length "0000".
		if (confData.length() > 984) {
			Logger.appendError("Value of parameter confDataLength Invalid, between '0' and '984' byte");
			throw new TAException(
					"Value of parameter confDataLength Invalid, between '0' and '984' byte");
		}
		// Only the upper bound is checked. Negative values are not rejected, and %02d would write
		// them with a minus sign.
		if (paddingFlag > 5) {
			Logger.appendError("Length of parameter paddingFlag <%d> Invalid.",
					paddingFlag);
			throw new TAException(
					"Length of parameter paddingFlag <%d> Invalid.",
					paddingFlag);
		}

		// The length field is the hex-character count halved, so it counts bytes, written as four
		// lowercase hex digits. For example, confData "A1B2C3" gives "0003". An odd-length string
		// rounds down, and its last character is still sent.
		Bytes bytes = Driver.Commands.CommandG3.packageBuffer(
				"%02d%s%s%s%04x%s%02d", encAlgModel, srcKeystr, keyData, cardCounter,
				confData.length() / 2, confData, paddingFlag);
		byte[] msg = bytes.getBytes();

		// This is a blocking exchange with the device. A failing return code is turned into a
		// TAException that carries the driver's error code.
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandG3.checkResponse(rsp);
		String result = null;
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		} else {
			bytes = new Bytes(rsp);
			bytes.setOffset(4);
			// 4 hex digits give the result length in bytes
			int len = bytes.ReadInteger(4, 16);
			// Each byte is two hex characters, so a length of 16 reads 32 characters.
			result = bytes.ReadString(len * 2);
			if (null == result) {
				Logger.appendError("Length of result Faild.<%d>", result);
				throw new TAException("Length of result Faild.<%d>", result);
			}
		}

		return result;
	}

	/**
	 * 密钥分散加密数据
	 */
	public String G4_encData(int encAlgModel, Object srcKey, String keyData,
			String cardCounter, String confData, int paddingFlag)
			throws TAException {
		String srcKeystr = null;
		if (srcKey instanceof Integer) {
			if ((Integer) srcKey > 2048 || (Integer) srcKey < 1) {
				Logger.appendError("Value of parameter srcKey Invalid, between '1' and '2048'");
				throw new TAException(
						"Value of parameter srcKey Invalid, between '1' and '2048'");
			}
			srcKeystr = String.format("K%04d", (Integer) srcKey);
		} else if ((srcKey instanceof String)) {
			srcKeystr = (String) srcKey;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(
					"Type of parameter srcKey Invalid, 'int' or 'String'.");
		}
		if (keyData.length() != 12) {
			Logger.appendError("Length of parameter keyData <%d> Invalid.",
					keyData.length());
			throw new TAException(
					"Length of parameter keyData <%d> Invalid.",
					keyData.length());
		}
		if (cardCounter.length() != 4) {
			Logger.appendError(
					"Length of parameter cardCounter <%d> Invalid.",
					cardCounter.length());
			throw new TAException(
					"Length of parameter cardCounter <%d> Invalid.",
					cardCounter.length());
		}

		if (confData.length() > 984) {
			Logger.appendError("Value of parameter confDataLength Invalid, between '0' and '984' byte");
			throw new TAException(
					"Value of parameter confDataLength Invalid, between '0' and '984' byte");
		}
		if (paddingFlag > 5) {
			Logger.appendError("Length of parameter paddingFlag <%d> Invalid.",
					paddingFlag);
			throw new TAException(
					"Length of parameter paddingFlag <%d> Invalid.",
					paddingFlag);
		}

		Bytes bytes = Driver.Commands.CommandG4.packageBuffer(
				"%02d%s%s%s%04x%s%02d", encAlgModel, srcKeystr, keyData, cardCounter,
				confData.length() / 2, confData, paddingFlag);
		byte[] msg = bytes.getBytes();

		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandG4.checkResponse(rsp);
		String result = null;
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		} else {
			bytes = new Bytes(rsp);
			bytes.setOffset(4);
			// 4 hex digits give the result length in bytes
			int len = bytes.ReadInteger(4, 16);
			result = bytes.ReadString(len * 2);
			if (null == result) {
				Logger.appendError("Length of result Faild.<%d>", result);
				throw new TAException("Length of result Faild.<%d>", result);
			}
		}

		return result;
	}

	/**
	 * 加密机密钥分散计算MAC
	 */

	public String G5_encDataMAC(int macAlgModel, Object srcKey, String keyData,
			String cardCounter, String confData, int paddingFlag, int ICVFlag,
			String ICV) throws TAException {

		String srcKeystr = null;
		if (srcKey instanceof Integer) {
			if ((Integer) srcKey > 2048 || (Integer) srcKey < 1) {
				Logger.appendError("Value of parameter srcKey Invalid, between '1' and '2048'");
				throw new TAException(
						"Value of parameter srcKey Invalid, between '1' and '2048'");
			}
			srcKeystr = String.format("K%04d", (Integer) srcKey);
		} else if ((srcKey instanceof String)) {
			srcKeystr = (String) srcKey;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(
					"Type of parameter srcKey Invalid, 'int' or 'String'.");
		}
		if (keyData.length() != 12) {
			Logger.appendError("Length of parameter keyData <%d> Invalid.",
					keyData.length());
			throw new TAException(
					"Length of parameter keyData <%d> Invalid.",
					keyData.length());
		}

		if (cardCounter.length() != 4) {
			Logger.appendError(
					"Length of parameter cardCounter <%d> Invalid.",
					cardCounter.length());
			throw new TAException(
					"Length of parameter cardCounter <%d> Invalid.",
					cardCounter.length());

		}

		int len = confData.length() / 2;
		// Here the limit is on bytes, which is half the character count, so up to 1969 hex
		// characters pass. G3 and G4 instead cap the raw string length at 984.
		if (len > 984) {
			Logger.appendError("Value of parameter confDataLength Invalid, between '0' and '984' byte");
			throw new TAException(
					"Value of parameter confDataLength Invalid, between '0' and '984' byte");

		}

		if (paddingFlag > 5) {
			Logger.appendError("Value of parameter paddingFlag <%d> Invalid",
					paddingFlag);
			throw new TAException(
					"Value of parameter paddingFlag <%d> Invalid", paddingFlag);

		}
		// Only values above 1 are rejected. The flag is written as one digit.
		if (ICVFlag > 1) {
			Logger.appendError("Value of parameter ICVFlag Invalid", ICVFlag);
			throw new TAException("Value of parameter ICVFlag Invalid",
					ICVFlag);

		}
		// Integer division means 16 or 17 characters both pass. A 17-character ICV is still sent
		// whole.
		if (ICV.length() / 2 != 8) {
			Logger.appendError("Length of parameter ICV <%d> Invalid.", ICV);
			throw new TAException("Length of parameter ICV <%d> Invalid.", ICV);

		}

		// This uses uppercase %04X for the length. ICVFlag is written as a single unpadded digit
		// between paddingFlag and ICV.
		Bytes bytes = Driver.Commands.CommandG5.packageBuffer(
				"%02d%s%s%s%04X%s%02d%d%s", macAlgModel, srcKeystr, keyData,
				cardCounter, confData.length() / 2, confData, paddingFlag,
				ICVFlag, ICV);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandG5.checkResponse(rsp);
		String result = null;
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		} else {
			bytes = new Bytes(rsp);
			bytes.setOffset(4);
			// With no length argument, this reads the rest of the response from offset 4, so the
			// MAC length is whatever the device returns.
			result = bytes.ReadString();
			if (null == result) {
				Logger.appendError("Length of result Faild.<%d>", result);
				throw new TAException("Length of result Faild.<%d>", result);
			}
		}
		return result;
	}

	/**
	 * 加密机验证密钥分散计算的MAC
	 */
	public String[] G6_testDataMAC(int macAlgModel, Object srcKey, String keyData,
			String cardCounter, String confData, int paddingFlag, int ICVFlag,
			String ICV, String testMAC) throws TAException {
		String srcKeystr = null;
		if (srcKey instanceof Integer) {
			if ((Integer) srcKey > 2048 || (Integer) srcKey < 1) {
				Logger.appendError("Value of parameter srcKey Invalid, between '1' and '2048'");
				throw new TAException(
						"Value of parameter srcKey Invalid, between '1' and '2048'");
			}
			srcKeystr = String.format("K%04d", (Integer) srcKey);
		} else if ((srcKey instanceof String)) {
			srcKeystr = (String) srcKey;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(
					"Type of parameter srcKey Invalid, 'int' or 'String'.");
		}
		if (keyData.length() != 12) {
			Logger.appendError("Length of parameter keyData <%d> Invalid.",
					keyData.length());
			throw new TAException(
					"Length of parameter keyData <%d> Invalid.",
					keyData.length());
		}

		if (cardCounter.length() != 4) {
			Logger.appendError(
					"Length of parameter cardCounter <%d> Invalid.",
					cardCounter.length());
			throw new TAException(
					"Length of parameter cardCounter <%d> Invalid.",
					cardCounter.length());

		}

		int len = confData.length() / 2;
		if (len > 984) {
			Logger.appendError("Value of parameter confDataLength Invalid, between '0' and '984' byte");
			throw new TAException(
					"Value of parameter confDataLength Invalid, between '0' and '984' byte");

		}

		if (paddingFlag > 5) {
			Logger.appendError("Value of parameter paddingFlag <%d> Invalid",
					paddingFlag);
			throw new TAException(
					"Value of parameter paddingFlag <%d> Invalid", paddingFlag);

		}
		if (ICVFlag > 1) {
			Logger.appendError("Value of parameter ICVFlag  <%d> Invalid",
					ICVFlag);
			throw new TAException(
					"Value of parameter  <%d> ICVFlag Invalid", ICVFlag);

		}
		if (ICV.length() / 2 != 8) {
			Logger.appendError("Length of parameter ICV <%d> Invalid.",
					ICV);
			throw new TAException("Length of parameter ICV <%d> Invalid.",
					ICV);
		}
		// testMAC is checked only for null. Its length is not validated, and it is appended last
		// with no length prefix.
		if (testMAC == null) {
			Logger.appendError("Value of parameter testMAC  <%d> Invalid",
					testMAC);
			throw new TAException(
					"Value of parameter testMAC  <%d> Invalid", testMAC);
		}

		Bytes bytes = Driver.Commands.CommandG6.packageBuffer(
				"%02d%s%s%s%04X%s%02d%d%s%s", macAlgModel, srcKeystr, keyData,
				cardCounter, confData.length() / 2, confData, paddingFlag,
				ICVFlag, ICV, testMAC);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandG6.checkResponse(rsp);
		// Two slots: a two-character status and the remaining response text.
		String result[] = new String[2];
		// rc 1 is a valid outcome here as well, reported in result[0]
		if (rc != 0 && rc != 1) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		} else {
			bytes = new Bytes(rsp);
			// This reads from offset 2 rather than 4 as the other commands do. result[0] takes the
			// two characters there, and result[1] takes everything after them.
			bytes.setOffset(2);
			result[0] = bytes.ReadString(2);
			result[1] = bytes.ReadString();

		}
		return result;

	}

	/**
	 * 外部认证
	 */
	public String G7_externalAuthentication(Object srcKey, String keyData,
			String hostChallenge, String cardChallenge, String cardCipher)
			throws TAException {
		String srcKeystr = null;
		if (srcKey instanceof Integer) {
			if ((Integer) srcKey > 2048 || (Integer) srcKey < 1) {
				Logger.appendError("Value of parameter srcKey Invalid, between '1' and '2048'");
				throw new TAException(
						"Value of parameter srcKey Invalid, between '1' and '2048'");
			}
			srcKeystr = String.format("K%04d", (Integer) srcKey);
		} else if ((srcKey instanceof String)) {
			srcKeystr = (String) srcKey;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(
					"Type of parameter srcKey Invalid, 'int' or 'String'.");
		}
		if (keyData.length() != 12) {
			Logger.appendError("Length of parameter keyData <%d> Invalid.",
					keyData.length());
			throw new TAException(
					"Length of parameter keyData <%d> Invalid.",
					keyData.length());
		}

		// As with ICV, lengths 16 and 17 both pass this check.
		if (hostChallenge.length() / 2 != 8) {
			Logger.appendError(
					"Length of parameter hostChallenge <%d> Invalid.",
					hostChallenge.length());
			throw new TAException(
					"Length of parameter hostChallenge <%d> Invalid.",
					hostChallenge.length());

		}
		if (cardChallenge.length() / 2 != 8) {
			Logger.appendError(
					"Length of parameter cardChallenge <%d> Invalid.",
					cardChallenge.length());
			throw new TAException(
					"Length of parameter cardChallenge <%d> Invalid.",
					cardChallenge.length());
		}
		if (cardCipher.length() / 2 != 8) {
			Logger.appendError("Length of parameter cardCipher <%d> Invalid.",
					cardCipher.length());
			throw new TAException(
					"Length of parameter cardCipher <%d> Invalid.",
					cardCipher.length());

		}

		// G7 sends no algorithm mode or length field. Every field is fixed width, and they are
		// concatenated in this order: key, keyData, host challenge, card challenge, card
		// cryptogram.
		Bytes bytes = Driver.Commands.CommandG7.packageBuffer(
				"%s%s%s%s%s", srcKeystr, keyData, hostChallenge, cardChallenge,
				cardCipher);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandG7.checkResponse(rsp);
		String result = null;
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		} else {
			bytes = new Bytes(rsp);
			bytes.setOffset(4);
			// The result is not checked for null here, unlike G3 to G5.
			result = bytes.ReadString();
		}
		return result;

	}

}
