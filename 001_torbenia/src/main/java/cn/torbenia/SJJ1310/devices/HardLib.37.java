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
	 * Deletes a stored file on the device after checking the name and password lengths.
	 */
	public boolean ZV_deleteFile(String fileName,String pwd) throws TAException{
		// Names are limited to 128 characters so the 4-digit length prefix always fits.
		if (fileName.length() > 128) {
			Logger.appendError("Length of fileName Faile.<%d>", fileName.length());
			throw new TAException("Length of fileName Faile.<%d>", fileName.length());
		}
		if (pwd.length() > 64) {
			Logger.appendError("Length of pwd Faile.<%d>", pwd.length());
			throw new TAException("Length of pwd Faile.<%d>", pwd.length());
		}
		boolean result = false;
		Bytes bytes = null;
		byte rsp[] = null;
		byte msg[] = null;
		// Each field is sent with a 4-digit decimal length prefix. For example, "abc" becomes
		// "0003abc".
		bytes = Driver.Commands.CommandZV.packageBuffer("%04d%s%04d%s",fileName.length(),fileName,pwd.length(),pwd);
		msg = bytes.getBytes();
		rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandZV.checkResponse(rsp);
		// A nonzero device code always throws, so a returned value is always true.
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			result = false;
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		result = true;
		return result;
	}

	/**
	 * Changes the password of a stored file. The name and both passwords are length-checked first.
	 */
	public boolean ZW_updateFile(String fileName,String pwd,String newPwd) throws TAException{
		if (fileName.length() > 128) {
			Logger.appendError("Length of fileName Faile.<%d>", fileName.length());
			throw new TAException("Length of fileName Faile.<%d>", fileName.length());
		}
		if (pwd.length() > 64) {
			Logger.appendError("Length of pwd Faile.<%d>", pwd.length());
			throw new TAException("Length of pwd Faile.<%d>", pwd.length());
		}
		if (newPwd.length() > 64) {
			Logger.appendError("Length of newPwd Faile.<%d>", newPwd.length());
			throw new TAException("Length of newPwd Faile.<%d>", newPwd.length());
		}
		boolean result = false;
		Bytes bytes = null;
		byte rsp[] = null;
		byte msg[] = null;
		// The current and new passwords both use the same 4-digit length prefix, in the order
		// name, old password, new password.
		bytes = Driver.Commands.CommandZW.packageBuffer("%04d%s%04d%s%04d%s",fileName.length(),fileName,pwd.length(),pwd,newPwd.length(),newPwd);
		msg = bytes.getBytes();
		rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandZW.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			result = false;
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		result = true;
		return result;
	}

	/**
	 * Returns the stored file names as raw byte arrays, in the order the device lists them.
	 */
	public ArrayList<byte[]> ZX_enumerateFile() throws TAException{
		Bytes bytes = null;
		byte rsp[] = null;
		byte msg[] = null;
		bytes = Driver.Commands.CommandZX.packageBuffer();
		msg = bytes.getBytes();
		rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandZX.checkResponse(rsp);
		ArrayList<byte[]> result = new ArrayList<byte[]>();
		byte model[] = null;
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		bytes =  new Bytes(rsp);
		// Skip the 4-byte response header. Next comes a 4-digit file count, then each name as a
		// 4-digit length and its raw bytes.
		bytes.setOffset(4);
		int fileNum = bytes.ReadInteger(4);
		int fileNameLegnth;
		// A count of zero gives an empty list, not an exception.
		for(int i=0;i<fileNum;i++){
			fileNameLegnth = bytes.ReadInteger(4);
			model = bytes.ReadByteArray(fileNameLegnth);
			result.add(model);
		}
		return result;
	}

	/**
	 * Computes an AES MAC over hex-string input. The result holds the MAC at index 0 and the key
	 * check value at index 1.
	 */
	public String[] S6_generateAESMAC(int algType, int valueType, int srcKeyType, Object srcKey,String disperFactor,
			int sessionType, String sessionFactor,int padFlag, String inData,String IV,char keyFlag,int keyType)
			throws TAException {

		// Null factors become empty so that the length checks and formatting below do not need
		// null handling.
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
		if (!Driver.KeyType.hasValue(keyType)) {
			Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%#X> Invalid.", keyType);
		}

		String srcKeyStr = null;
		if (srcKey instanceof Integer) {
			if ((Integer) srcKey > 2048 || (Integer) srcKey < 1) {
				Logger.appendError("Value of parameter srcKeyIndex Invalid, between '1' and '2048'");
				throw new TAException(
						"Value of parameter srcKeyIndex Invalid, between '1' and '2048'");
			}
			// Key indexes 1 to 2048 become "K" plus four digits, so index 7 is sent as "K0007". A
			// String is passed through unchanged as a key reference.
			srcKeyStr = String.format("K%04d", (Integer) srcKey);
		} else if (srcKey instanceof String) {
			srcKeyStr = (String) srcKey;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter srcKey Invalid, 'int' or 'String'.");
		}
		// An empty dispersion factor is allowed. Otherwise its length must be a multiple of 16.
		if (disperFactor.length() != 0 && disperFactor.length() % 16 != 0) {
			Logger.appendError("Value of parameter disperFactor <null> Invalid.", disperFactor);
			throw new TAException("Value of parameter disperFactor <null> Invalid.", disperFactor);
		}
		if (sessionType < 0 || sessionType > 5) {
			Logger.appendError("Value of parameter sessionType <%d> Invalid.", sessionType);
			throw new TAException("Value of parameter sessionType <%d> Invalid.", sessionType);
		} else if ((sessionType == 1 || sessionType == 2 || sessionType == 5) && (sessionFactor.length() != 16 && sessionFactor.length() != 32)) {
			Logger.appendError("Value of parameter sessionFactor <%s> Invalid.", sessionFactor);
			throw new TAException("Value of parameter sessionFactor <%s> Invalid.", sessionFactor);
		}
		if (inData.length() == 0) {
			Logger.appendError("Value of parameter inData <null> Invalid.", inData);
			throw new TAException("Value of parameter inData <null> Invalid.", inData);
		}
		if(IV.length() % 2!=0){
			Logger.appendError("Value of parameter IV <%s> Invalid.",IV);
			throw new TAException("Value of parameter IV <%s> Invalid.",IV);
		}
		// inData is a hex string, so the %04X length field counts decoded bytes, not characters.
		// For example, "A1B2C3" is sent as length 0003 followed by three raw bytes.
		byte[] newData = Forms.hexStringToByte(inData);
		Bytes bytes = null;
		byte rsp[] = null;
		byte msg[] = null;

		if (sessionType == 1 || sessionType == 2 || sessionType == 5){
			// The session factor goes into the request only for session types 1, 2 and 5, the same
			// types that had to supply 16 or 32 characters above. The other branch leaves the
			// field out completely, so the device reads the pad flag next.
			bytes = Driver.Commands.CommandS6.packageBuffer("%02d%02d%03X%s%02d%s%02d%s%02d%04X",
					algType, valueType, srcKeyType, srcKeyStr,
					disperFactor.length() / 32, disperFactor, sessionType,
					sessionFactor, padFlag, newData.length);
			bytes.writeBytes(newData);
			bytes.writeString(IV);
			bytes.writeString("%c%03X",keyFlag,keyType);
		}else{
			bytes = Driver.Commands.CommandS6.packageBuffer("%02d%02d%03X%s%02d%s%02d%02d%04X",
					algType, valueType, srcKeyType, srcKeyStr,
					disperFactor.length() / 32, disperFactor, sessionType,
					padFlag, newData.length);
			bytes.writeBytes(newData);
			bytes.writeString(IV);
			bytes.writeString("%c%03X",keyFlag,keyType);
		}
		msg = bytes.getBytes();
		rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandS6.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		String[] ret = new String[2];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The last 16 bytes are key check value
		ret[0] = bytes.ReadString(bytes.remainLength() - 16);
		if (ret[0] == null) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		ret[1] = bytes.ReadString();
		// A check value longer than 16 characters means the response split above went wrong.
		if (ret[1].length() > 16) {
			Logger.appendError("response of key check Value Faild.<%s>", ret[1]);
			throw new TAException("response of key check Value Faild.<%s>", ret[1]);
		}
		return ret;
	}

	/**
	 * Computes an AES MAC over raw byte input. The result has the same two-element layout as the
	 * hex-string overload.
	 */
	public String[] S6_generateAESMAC(int algType, int valueType, int srcKeyType, Object srcKey,String disperFactor,
			int sessionType, String sessionFactor,int padFlag, byte[] inData,String IV,char keyFlag,int keyType)
			throws TAException {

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
		if (!Driver.KeyType.hasValue(keyType)) {
			Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%#X> Invalid.", keyType);
		}

		String srcKeyStr = null;
		if (srcKey instanceof Integer) {
			if ((Integer) srcKey > 2048 || (Integer) srcKey < 1) {
				Logger.appendError("Value of parameter srcKeyIndex Invalid, between '1' and '2048'");
				throw new TAException(
						"Value of parameter srcKeyIndex Invalid, between '1' and '2048'");
			}
			// The same index-to-"K%04d" rule applies here as in the hex-string overload.
			srcKeyStr = String.format("K%04d", (Integer) srcKey);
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
		if (sessionType < 0 || sessionType > 5) {
			Logger.appendError("Value of parameter sessionType <%d> Invalid.", sessionType);
			throw new TAException("Value of parameter sessionType <%d> Invalid.", sessionType);
		} else if ((sessionType == 1 || sessionType == 2 || sessionType == 5) && (sessionFactor.length() != 16 && sessionFactor.length() != 32)) {
			Logger.appendError("Value of parameter sessionFactor <%s> Invalid.", sessionFactor);
			throw new TAException("Value of parameter sessionFactor <%s> Invalid.", sessionFactor);
		}
		if (inData.length == 0) {
			Logger.appendError("Value of parameter inData <null> Invalid.", inData);
			throw new TAException("Value of parameter inData <null> Invalid.", inData);
		}
		// This overload takes the IV as exactly 32 characters, while the hex-string overload only
		// requires an even length.
		if(IV.length() != 32){
			Logger.appendError("Value of parameter IV <%s> Invalid.",IV);
			throw new TAException("Value of parameter IV <%s> Invalid.",IV);
		}
		Bytes bytes = null;
		byte rsp[] = null;
		byte msg[] = null;

		if (sessionType == 1 || sessionType == 2 || sessionType == 5){
			bytes = Driver.Commands.CommandS6.packageBuffer("%02d%02d%03X%s%02d%s%02d%s%02d%04X",
					algType, valueType, srcKeyType, srcKeyStr,
					disperFactor.length() / 32, disperFactor, sessionType,
					sessionFactor, padFlag, inData.length);
			// inData is sent as raw bytes, and its byte count is the %04X length field.
			bytes.writeBytes(inData);
			bytes.writeString(IV);
			bytes.writeString("%c%03X",keyFlag,keyType);
		}else{
			bytes = Driver.Commands.CommandS6.packageBuffer("%02d%02d%03X%s%02d%s%02d%02d%04X",
					algType, valueType, srcKeyType, srcKeyStr,
					disperFactor.length() / 32, disperFactor, sessionType,
					padFlag, inData.length);
			bytes.writeBytes(inData);
			bytes.writeString(IV);
			bytes.writeString("%c%03X",keyFlag,keyType);
		}
		msg = bytes.getBytes();
		rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandS6.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		String[] ret = new String[2];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The last 16 bytes are key check value
		ret[0] = bytes.ReadString(bytes.remainLength() - 16);
		if (ret[0] == null) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		ret[1] = bytes.ReadString();
		if (ret[1].length() > 16) {
			Logger.appendError("response of key check Value Faild.<%s>", ret[1]);
			throw new TAException("response of key check Value Faild.<%s>", ret[1]);
		}
		return ret;
	}

	/**
	 * Derives a PHASH from the seed under the given key. The result holds the derived value at
	 * index 0 and a 16-character check value at index 1.
	 */
	public String[] PH_generatePhash(int hashFlag, int keyType, Object key, byte[] seedData, int PHASHtype, char keyFlag) throws TAException{
		if (!Driver.KeyType.hasValue(keyType)) {
			Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%#X> Invalid.", keyType);
		}
		if (!Driver.KeyType.hasValue(PHASHtype)) {
			Logger.appendError("Value of parameter PHASHtype <%#X> Invalid.", PHASHtype);
			throw new TAException("Value of parameter PHASHtype <%#X> Invalid.", PHASHtype);
		}
		String srcKeyStr = null;
		if (key instanceof Integer) {
			if ((Integer) key > 2048 || (Integer) key < 1) {
				Logger.appendError("Value of parameter key Invalid, between '1' and '2048'");
				throw new TAException(
						"Value of parameter key Invalid, between '1' and '2048'");
			}
			// A PHASH key index follows the same 1 to 2048 range and "K%04d" form.
			srcKeyStr = String.format("K%04d", (Integer) key);
		} else if (key instanceof String) {
			srcKeyStr = (String) key;
		} else {
			Logger.appendError("Type of parameter key Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter key Invalid, 'int' or 'String'.");
		}
		Bytes bytes = null;
		byte[] rsp;
		byte msg[] = null;
		// Here the seed length is a decimal %04d field, unlike the hex %04X length used by S6.
		bytes = Driver.Commands.CommandPH.packageBuffer("%02d%03X%s%04d",hashFlag,keyType,srcKeyStr,seedData.length);
		bytes.writeBytes(seedData);
		bytes.writeString("%03X%c",PHASHtype,keyFlag);
		msg = bytes.getBytes();
		rsp = comm.buffSwap(msg);
		String result[] = new String[2];
		int rc = Driver.Commands.CommandPH.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The cipher part is the remainder after the 4-byte header minus the trailing 16-character
		// check value. Only results of 16, 33 or 49 characters are accepted.
		int cipher = bytes.remainLength() - 16;
		result[0] = bytes.ReadString(cipher);
		if (result[0] != null
				&& (result[0].length() == 16 || result[0].length() == 33 || result[0]
				.length() == 49)) {
			result[1] = bytes.ReadString();
			// The check value must be exactly 16 characters. Any other shape is reported as
			// FRMERR_SOCKET, not as a device error code.
			if (result[1] == null || result[1].length() != 16) {
				Logger.appendError(ErrorCodes.FRMERR_SOCKET, "Response Buffer abnormal.");
				throw new TAException(ErrorCodes.FRMERR_SOCKET, "Response Buffer abnormal.");
			} else {
				return result;
			}

		} else {
			Logger.appendError(ErrorCodes.FRMERR_SOCKET, "Response Buffer abnormal.");
			throw new TAException(ErrorCodes.FRMERR_SOCKET, "Response Buffer abnormal.");
		}
	}

}
