package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

public class HardLib extends BaseHardLib {

	/**
	 * typeKey above 3 is rejected; zero and negative values are not checked here and go straight
	 * into the command.
	 */
	public byte[] M9(int typeKey, Object userPrivateKey, byte[] id, byte[] cipher) throws TAException {
		if (typeKey > 3) {
			Logger.appendError("Value of parameter typeKey <%d> Invalid,'1' or '2'.", typeKey);
			throw new TAException("Value of parameter typeKey <%d> Invalid,'1' or '2'.", typeKey);
		}
		Bytes bytes = Driver.Commands.CommandM9.packageBuffer("%d", typeKey);
		if (userPrivateKey instanceof Integer) {
			if (((int) userPrivateKey) > 256 || ((int) userPrivateKey) < 1) {
				Logger.appendError("Value of parameter userPrivateKey Invalid, between '1' and '256'");
				throw new TAException("Value of parameter userPrivateKey Invalid, between '1' and '256'");
			}
			// An index is sent as four digits, e.g. 7 becomes "0007"; an explicit key is sent as
			// "9999" plus its four-digit length, then the key bytes.
			bytes.writeString(String.format("%04d", (int) userPrivateKey));
		} else if (userPrivateKey instanceof byte[]) {
			bytes.writeString("9999%04d", ((byte[]) userPrivateKey).length);
			bytes.writeBytes((byte[]) userPrivateKey);
		} else {
			Logger.appendError("Type of parameter userPrivateKey Invalid, 'int' or 'byte[]'.");
			throw new TAException("Type of parameter userPrivateKey Invalid, 'int' or 'byte[]'.");
		}
		if (id.length < 1 || id.length > 256) {
			Logger.appendError("Length of parameter id <%d> Invalid,between '1' and '256'.", id.length);
			throw new TAException("Length of parameter id <%d> Invalid,between '1' and '256'.", id.length);
		}
		bytes.writeString("%04d", id.length);
		bytes.writeBytes(id);
		// The same range check governs the four-digit length written below, so 4192 still fits in
		// four digits.
		if (cipher.length < 96 || cipher.length > 4192) {
			Logger.appendError("Length of parameter cipher <%d> Invalid,between '96' and '4192'.", cipher.length);
			throw new TAException("Length of parameter cipher <%d>,between '1' and '4192'.", cipher.length);
		}
		bytes.writeString("%04d", cipher.length);
		bytes.writeBytes(cipher);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandM9.checkResponse(rsp);
		if (rc != 0x0000) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		bytes = new Bytes(rsp);
		// The first four response bytes are skipped before the four-digit decimal length of the
		// returned data is read.
		bytes.setOffset(4);
		int Len = bytes.ReadInteger(4);
		byte[] ret = new byte[Len];
		ret = bytes.ReadByteArray(Len);
		return ret;
	}

	/**
	 * Returns three entries: the length-prefixed first field, then the rest of the response
	 * decoded from hex, with the final 16 hex characters decoded as a separate entry.
	 */
	public ArrayList<byte[]> M4(
	int KGCMainPublicKeyIndex,
	int KGCEcnPublicMainKeyModelLength,
	byte[] KGCEcnMainPublicKey,
	byte[] acceptId,
	char conversationKey) throws TAException {
		Bytes bytes = Driver.Commands.CommandM4.packageBuffer();
		// Indexes 1 to 64 are sent as four digits; 9999 means the key itself follows, prefixed by
		// its four-digit model length.
		if (KGCMainPublicKeyIndex > 0 && KGCMainPublicKeyIndex < 65) {
			bytes.writeString("%04d", KGCMainPublicKeyIndex);
		} else if (KGCMainPublicKeyIndex == 9999) {
			if (KGCEcnPublicMainKeyModelLength == 0) {
				Logger.appendError("Length of parameter KGCEcnPublicMainKeyModelLength <%d> Invalid,Can't be 0.", KGCEcnPublicMainKeyModelLength);
				throw new TAException("Length of parameter KGCEcnPublicMainKeyModelLength <%d>,Can't be 0.", KGCEcnPublicMainKeyModelLength);
			}
			bytes.writeString("9999%04d", KGCEcnPublicMainKeyModelLength);
			if (KGCEcnMainPublicKey.length == 0) {
				Logger.appendError("Length of parameter KGCEcnMainPublicKey <%d> Invalid,Can't be 0.", KGCEcnMainPublicKey.length);
				throw new TAException("Length of parameter KGCEcnMainPublicKey <%d>,Can't be 0.", KGCEcnMainPublicKey.length);
			}
			bytes.writeBytes(KGCEcnMainPublicKey);
		} else {
			Logger.appendError("Value of parameter KGCMainPublicKeyIndex <%d> Invalid,between '1' and '64' or '9999'", KGCMainPublicKeyIndex);
			throw new TAException("Value of parameter KGCMainPublicKeyIndex <%d> Invalid,between '1' and '64' or '9999'", KGCMainPublicKeyIndex);
		}
		if (acceptId == null || acceptId.length == 0) {
			Logger.appendError("Value of parameter acceptId <%d> Invalid,Can't be null", acceptId);
			throw new TAException("Value of parameter acceptId <%d> Invalid,Can't be null", acceptId);
		}
		bytes.writeString("%04d", acceptId.length);
		bytes.writeBytes(acceptId);
		// The conversation key flag is sent as a single character with no length prefix, so it
		// must be the last request field.
		bytes.writeString("%c", conversationKey);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandM4.checkResponse(rsp);
		if (rc != 0x0000) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		ArrayList<byte[]> ret = new ArrayList<byte[]>();
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		int len1 = bytes.ReadInteger(4);
		byte[] data1 = bytes.ReadByteArray(len1);
		ret.add(0, data1);
		// all but the last 16 characters are hex data, the last 16 a separate hex field
		int rLength = bytes.remainLength();
		// The length is taken from what remains after the first field, so this split relies on the
		// first length field being read first; fewer than 16 remaining characters gives a negative
		// length here.
		String data2 = bytes.ReadString(rLength - 16);
		ret.add(1, Forms.hexStringToByte(data2));
		String data3 = bytes.ReadString(16);
		ret.add(2, Forms.hexStringToByte(data3));
		return ret;
	}

	/**
	 * Signs signData with a KGC public key given by index (1 to 64) or inline (9999), and a user
	 * key given by index or inline.
	 */
	public byte[] M6(
	int KGCSignMainPublicKeyIndex,
	int KGCSignMainPublicKeyLength,
	byte[] KGCSignMainPublicKey,
	int userSignPrivateIndex,
	byte[] userSignPrivateKey,
	byte[] signData
	) throws TAException {
		Bytes bytes = Driver.Commands.CommandM6.packageBuffer();
		if (KGCSignMainPublicKeyIndex > 0 && KGCSignMainPublicKeyIndex < 65) {
			bytes.writeString("%04d", KGCSignMainPublicKeyIndex);
		} else if (KGCSignMainPublicKeyIndex == 9999) {
			if (KGCSignMainPublicKeyLength == 0) {
				Logger.appendError("Length of parameter KGCEcnPublicMainKeyModelLength <%d> Invalid,Can't be 0.", KGCSignMainPublicKeyLength);
				throw new TAException("Length of parameter KGCEcnPublicMainKeyModelLength <%d>,Can't be 0.", KGCSignMainPublicKeyLength);
			}
			bytes.writeString("9999%04d", KGCSignMainPublicKeyLength);
			if (KGCSignMainPublicKey == null || KGCSignMainPublicKey.length == 0) {
				Logger.appendError("Length of parameter KGCEcnMainPublicKey <%d> Invalid,Can't be null.", KGCSignMainPublicKey == null ? 0 : KGCSignMainPublicKey.length);
				throw new TAException("Length of parameter KGCEcnMainPublicKey <%d>,Can't be null.", KGCSignMainPublicKey == null ? 0 : KGCSignMainPublicKey.length);
			}
			bytes.writeBytes(KGCSignMainPublicKey);
		} else {
			Logger.appendError("Value of parameter KGCSignMainPublicKeyLength <%d> Invalid,between '1' and '64' or '9999'", KGCSignMainPublicKeyIndex);
			throw new TAException("Value of parameter KGCSignMainPublicKeyLength <%d> Invalid,between '1' and '64' or '9999'", KGCSignMainPublicKeyIndex);
		}
		// The user index is always written; only the value 9999 adds the inline key with its
		// four-digit length, so userSignPrivateKey is read only in that case.
		bytes.writeString("%04d", userSignPrivateIndex);
		if (userSignPrivateIndex == 9999) {
			bytes.writeString("%04d", userSignPrivateKey.length);
			bytes.writeBytes(userSignPrivateKey);
		}
		// Up to 4096 bytes are accepted, which keeps the four-digit length field valid.
		if (signData.length < 1 || signData.length > 4096) {
			Logger.appendError("Length of parameter signData <%d> Invalid,between '1' and '4096'.", signData.length);
			throw new TAException("Length of parameter signData <%d>,between '1' and '4096'.", signData.length);
		}
		bytes.writeString("%04d", signData.length);
		bytes.writeBytes(signData);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandM6.checkResponse(rsp);
		if (rc != 0x0000) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		int signLen = bytes.ReadInteger(4);
		byte[] ret = new byte[signLen];
		ret = bytes.ReadByteArray(signLen);
		return ret;
	}

	/**
	 * Returns three strings from the response: the length-prefixed hex field, the middle field,
	 * and a final 16-character field.
	 */
	public String[] KH(int encAlgModel,
	int macAlgModel,
	int macValueType,
	int proKeyType,
	Object proKey,
	String proDisperFactor,
	int exportKeyType,
	Object exportKey,
	String exporKeyDisperFactor,
	int macKeyType,
	Object macKey,
	String macKeyDisperFactor,
	String keyHead,
	String commandHead,
	String random,
	String IV) throws TAException {
		String proKeyStr = null;
		if (proKey instanceof Integer) {
			if ((int) proKey < 1) {
				Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
			}
			// An integer key index is sent as "K" followed by four digits, e.g. 5 becomes "K0005";
			// a String is sent exactly as given.
			proKeyStr = String.format("K%04d", (int) proKey);
		} else if (proKey instanceof String) {
			proKeyStr = (String) proKey;
		} else {
			Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
		}
		// The count sent to the device is length / 16, so any remainder would be silently dropped;
		// an empty factor passes and is sent with a count of 0.
		if (proDisperFactor.length() % 16 != 0) {
			Logger.appendError("Length of parameter proDisperFactor <%s> Invalid.", proDisperFactor.length());
			throw new TAException("Length of parameter proDisperFactor <%s> Invalid.", proDisperFactor.length());
		}

		String exportKeyStr = null;
		if (exportKey instanceof Integer) {
			if ((int) exportKey < 1) {
				Logger.appendError("Value of parameter exportKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter exportKey Invalid, between '1' and '2048'");
			}
			exportKeyStr = String.format("K%04d", (int) exportKey);
		} else if (exportKey instanceof String) {
			exportKeyStr = (String) exportKey;
		} else {
			Logger.appendError("Type of parameter exportKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter exportKey Invalid, 'int' or 'String'.");
		}
		if (exporKeyDisperFactor.length() % 16 != 0) {
			Logger.appendError("Length of parameter exporKeyDisperFactor <%s> Invalid.", exporKeyDisperFactor.length());
			throw new TAException("Length of parameter exporKeyDisperFactor <%s> Invalid.", exporKeyDisperFactor.length());
		}
		if (keyHead.length() > 64) {
			Logger.appendError("Length of parameter keyHead <%s> Invalid.", keyHead.length());
			throw new TAException("Length of parameter keyHead <%s> Invalid.", keyHead.length());
		}
		if (commandHead.length() > 64) {
			Logger.appendError("Length of parameter commandHead <%s> Invalid.", commandHead.length());
			throw new TAException("Length of parameter commandHead <%s> Invalid.", commandHead.length());
		}
		if (random.length() > 64) {
			Logger.appendError("Length of parameter random <%s> Invalid.", random.length());
			throw new TAException("Length of parameter random <%s> Invalid.", random.length());
		}
		// IV must be 16 or 32 characters; null is rejected here, while the other String parameters
		// are not checked for null.
		if (IV == null || IV.length() != 16 && IV.length() != 32) {
			Logger.appendError("Length of parameter IV <%d> Invlvalid.", IV == null ? 0 : IV.length());
			throw new TAException("Length of parameter IV <%d> Invlvalid.", IV == null ? 0 : IV.length());
		}
		Bytes bytes = null;
		// mac key type 0x999 carries no mac key and no mac key disperse factor
		if (macKeyType == 0x999) {
			// Same layout as the other branch but without the mac key and its disperse factor, so
			// macKey and macKeyDisperseFactor are not read and may be null here.
			bytes = Driver.Commands.CommandKH.packageBuffer("%02X%02X%02X%03X%s%02d%s%03X%s%02d%s%03X%02X%s%02X%s%02X%s%s",
			encAlgModel,
			macAlgModel,
			macValueType,
			proKeyType,
			proKeyStr,
			proDisperFactor.length() / 16,
			proDisperFactor,
			exportKeyType,
			exportKeyStr,
			exporKeyDisperFactor.length() / 16,
			exporKeyDisperFactor,
			macKeyType,
			keyHead.length() / 2,
			keyHead,
			commandHead.length() / 2,
			commandHead,
			random.length() / 2,
			random,
			IV);
		} else {
			String macKeyStr = null;
			if (macKey instanceof Integer) {
				if ((int) macKey < 1) {
					Logger.appendError("Value of parameter macKey Invalid, between '1' and '2048'");
					throw new TAException("Value of parameter macKey Invalid, between '1' and '2048'");
				}
				macKeyStr = String.format("K%04d", (int) macKey);
			} else if (macKey instanceof String) {
				macKeyStr = (String) macKey;
			} else {
				Logger.appendError("Type of parameter macKey Invalid, 'int' or 'String'.");
				throw new TAException("Type of parameter macKey Invalid, 'int' or 'String'.");
			}
			// The field order must match the device command exactly: the mac key and its
			// disperse-factor count and data sit between the mac key type and the key head.
			// Disperse factors are counted in 16-character blocks and the heads and random in
			// bytes (two hex characters each), so a 32-character keyHead is sent with a count of
			// 16.
			bytes = Driver.Commands.CommandKH.packageBuffer("%02X%02X%02X%03X%s%02d%s%03X%s%02d%s%03X%s%02X%s%02X%s%02X%s%02X%s%s",
			encAlgModel,
			macAlgModel,
			macValueType,
			proKeyType,
			proKeyStr,
			proDisperFactor.length() / 16,
			proDisperFactor,
			exportKeyType,
			exportKeyStr,
			exporKeyDisperFactor.length() / 16,
			exporKeyDisperFactor,
			macKeyType,
			macKeyStr,
			macKeyDisperFactor.length() / 16,
			macKeyDisperFactor,
			keyHead.length() / 2,
			keyHead,
			commandHead.length() / 2,
			commandHead,
			random.length() / 2,
			random,
			IV);
		}
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandKH.checkResponse(rsp);
		if (rc != 0x0000) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		String[] ret = new String[3];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The leading length is parsed in base 16 and counts bytes, so the string read is len * 2
		// characters; a length field of "0010" means 32 hex characters.
		int len = bytes.ReadInteger(4, 16);
		ret[0] = bytes.ReadString(len * 2);
		// A short response leaves ret[0] shorter than len * 2, which is reported as an abnormal
		// buffer rather than passed on.
		if (ret[0] == null || ret[0].length() != len * 2) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		// Everything except the trailing 16 characters goes to the second field; this read must
		// come before the last one, which takes whatever is left.
		ret[1] = bytes.ReadString(bytes.remainLength() - 16);
		if (ret[1] == null || ret[1].length() < 0) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		ret[2] = bytes.ReadString();
		if (ret[2] == null || ret[2].length() != 16) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}

	/**
	 * AlgId must be 1 or 2 and is sent as two digits. A byte[] key is sent with its four-digit
	 * length before the key bytes, while an Integer index is sent as "K" plus four digits, e.g. 3
	 * becomes "K0003".
	 */
	public byte[] C8(int AlgId, Object privateKey, byte[] inData) throws TAException {
		if (AlgId != 1 && AlgId != 2) {
			Logger.appendError("Value of parameter AlgId <%d> Invalid.", AlgId);
			throw new TAException("Value of parameter AlgId <%d> Invalid.", AlgId);
		}
		if (inData == null) {
			Logger.appendError("Length of parameter inData <%d> Invalid,Can't be null.");
			throw new TAException("Length of parameter inData <%d>,Can't be null.");
		}
		if (privateKey == null) {
			Logger.appendError("Value of parameter privateKey <%d> Invalid,Can't be null.");
			throw new TAException("Value of parameter privateKey <%d> Invalid,Can't be null.");
		}
		Bytes bytes = null;
		if (privateKey instanceof byte[]) {
			bytes = Driver.Commands.CommandC8.packageBuffer("%02d%04d", AlgId, ((byte[]) privateKey).length);
			bytes.writeBytes((byte[]) privateKey);
		} else if (privateKey instanceof Integer) {
			bytes = Driver.Commands.CommandC8.packageBuffer("%02dK%04d", AlgId, (int) privateKey);
		} else {
			Logger.appendError("Type of parameter privateKey Invalid, 'int' or 'byte[]'.");
			throw new TAException("Type of parameter privateKey Invalid, 'int' or 'byte[]'.");
		}
		// inData length is not bounded here; a length above 9999 would need more than the four
		// digits the other fields use.
		bytes.writeString("%04d", inData.length);
		bytes.writeBytes(inData);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandC8.checkResponse(rsp);
		if (rc != 0x0000) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// After the four-byte response header comes a four-digit decimal length and then exactly
		// that many bytes of envelope data.
		int envelope_len = bytes.ReadInteger(4);
		byte[] envelope_data = bytes.ReadByteArray(envelope_len);
		return envelope_data;
	}

}
