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
	 * Sends a GCM request and returns a list whose entries depend on the mode: the data for modes
	 * 1 and 2, the IV when ivFlag is 1, and the tag for modes 0 and 1, in that order.
	 */
	public ArrayList<byte[]> LE_AES_GCM_EncryptData(int encFlag, int keyType, Object key, String deriveFactor, int sessionKeyFlag, String sessionKeyFactor, byte[] data, int mode, int ivFlag, int ivLength, String IV, byte[] ADD, int tagLength) throws TAException {
		if (!Driver.KeyType.hasValue(keyType)){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType));
		}
		String keyStr = null;
		if (key instanceof Integer) {
			if ((Integer)key > 2048 || (Integer)key < 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter encKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter encKey Invalid, between '1' and '2048'");
			}
			// A numeric key index from 1 to 2048 is sent as "K" plus four digits, so 7 becomes
			// "K0007"; a String key is passed through without a check.
			keyStr = String.format("K%04d", (Integer)key);  
		} else if (key instanceof String) {
			keyStr = (String)key;
		} else {
			Logger.appendError("Type of parameter encKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter encKey Invalid, 'int' or 'String'.");
		}
		
		
		int deriveTimes = 0;
		if(deriveFactor != null){
			// deriveFactor must be a whole number of 32-character blocks and at most 8 of them; 64
			// characters give deriveTimes 2, and 40 characters are rejected.
			deriveTimes = deriveFactor.length() / 32;
			if (((deriveFactor.length() % 32) != 0) || deriveTimes > 8){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
			}
		}else{
			// A null deriveFactor is sent as an empty string with a count of 0, so the request
			// never contains the text "null".
			deriveFactor = "";
		}
		
		// Only the flags 0, 2 and 5 are accepted; 2 and 5 both require a 32-character factor, and
		// 0 clears any factor passed in.
		switch (sessionKeyFlag) {
		case 0:
			sessionKeyFactor = "";
			break;
		case 2:
			if (sessionKeyFactor == null){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
			}
			if(sessionKeyFactor.length() != 32){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
			}
			
			break;
		case 5:
			if (sessionKeyFactor == null){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
			}
			if(sessionKeyFactor.length() != 32){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
			}
			break;
		default:
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter sessionKeyFlag <%d> Invalid.", sessionKeyFlag));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter sessionKeyFlag <%d> Invalid.", sessionKeyFlag));
			
		}
		
		// The request header is made of fixed-width hex fields followed by the data length as four
		// hex digits, so the data may be at most 0xFFFF bytes for the length to fit.
		Bytes bytes = Driver.Commands.CommandLE.packageBuffer("%02X%03X%s%02X%s%02X%s%04X", encFlag, keyType, keyStr, deriveTimes, deriveFactor, sessionKeyFlag, sessionKeyFactor, data.length);
		bytes.writeBytes(data);
		bytes.writeString("%01X%01X", mode, ivFlag);
		bytes.writeString("%04X", ivLength);
		// The IV is sent only when ivFlag is 0; its length is still written from ivLength, so the
		// caller must keep IV and ivLength in agreement.
		if (ivFlag == 0) {
			bytes.writeString("%s", IV);
		}
		bytes.writeString("%04X",ADD.length);
		bytes.writeBytes(ADD);
        // For modes 0 and 1 tagLength must be at least 1; for other modes any value is accepted
        // and still written as two hex digits.
        if ((mode == 0 || mode == 1)&& tagLength < 1){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter tagLength <%d> Invalid.When mode=0/1", tagLength));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter tagLength <%d> Invalid.When mode=0/1", tagLength));

		}else{
			bytes.writeString("%02X", tagLength);
		}
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandLE.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		ArrayList<byte[]> result = new ArrayList<byte[]>();

		bytes = new Bytes(rsp);
		// The first 4 bytes of the reply are skipped before the fields are read; checkResponse has
		// already required a zero code.
		bytes.setOffset(4);
		// The reply fields are read in the order length-prefixed data, then IV, then tag, and this
		// order must match the request's mode and ivFlag; a mismatch shifts every later read.
		if (mode == 1 || mode == 2) {
			int length = bytes.ReadInteger(4, 16);
			byte[] encData = bytes.ReadByteArray(length);
			result.add(encData);
		}
		if (ivFlag == 1) {
			// The returned IV is ivLength * 2 hex characters and is converted to raw bytes; an
			// ivLength of 12 reads 24 characters and yields 12 bytes.
			result.add(Forms.hexStringToByte(bytes.ReadString(ivLength * 2)));
		}
		if (mode == 1 || mode == 0) {

			// The tag is read as tagLength * 2 bytes, so a tagLength of 16 reads 32 bytes, which
			// suggests the tag comes back as hex text rather than raw bytes.
			byte[] encData = bytes.ReadByteArray(tagLength * 2);
			result.add(encData);
		}
		bytes.ReadByteArray();
		return result;
	}

	/**
	 * Sends a GCM request using the same key, derivation and session-key rules as the matching
	 * encrypt call; it returns the reply data for modes 1 and 2 and an empty array for any other
	 * mode.
	 */
	public byte[] LD_AES_GCM_DecryptData(int encFlag, int keyType, Object key, String deriveFactor, int sessionKeyFlag, String sessionKeyFactor, byte[] data, int mode, String IV, byte[] ADD, byte[] tag) throws TAException {
		if (!Driver.KeyType.hasValue(keyType)){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType));
		}
		String keyStr = null;
		if (key instanceof Integer) {
			if ((Integer)key > 2048 || (Integer)key < 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter encKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter encKey Invalid, between '1' and '2048'");
			}
			keyStr = String.format("K%04d", (Integer)key);  
		} else if (key instanceof String) {
			keyStr = (String)key;
		} else {
			Logger.appendError("Type of parameter encKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter encKey Invalid, 'int' or 'String'.");
		}
		
		
		int deriveTimes = 0;
		if(deriveFactor != null){
			deriveTimes = deriveFactor.length() / 32;
			if (((deriveFactor.length() % 32) != 0) || deriveTimes > 8){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
			}
		}else{
			deriveFactor = "";
		}
		
		switch (sessionKeyFlag) {
		case 0:
			sessionKeyFactor = "";
			break;
		case 2:
			if (sessionKeyFactor == null){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
			}
			if(sessionKeyFactor.length() != 32){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
			}
			
			break;
		case 5:
			if (sessionKeyFactor == null){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
			}
			if(sessionKeyFactor.length() != 32){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
			}
			break;
		default:
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter sessionKeyFlag <%d> Invalid.", sessionKeyFlag));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter sessionKeyFlag <%d> Invalid.", sessionKeyFlag));
			
		}

		
		Bytes bytes = Driver.Commands.CommandLD.packageBuffer("%02X%03X%s%02X%s%02X%s%04X", encFlag, keyType, keyStr, deriveTimes,deriveFactor, sessionKeyFlag, sessionKeyFactor,data.length);
		bytes.writeBytes(data);
		// The IV length is sent as half the string length, so IV is expected to be a hex string;
		// 24 characters are sent as a length of 12.
		bytes.writeString("%01X%04X%s", mode, IV.length() / 2, IV);
		bytes.writeString("%04X",ADD.length);
		bytes.writeBytes(ADD);
		// The tag length field is half the array length, so the tag is sent as hex text: 32 bytes
		// are declared as a length of 16.
		bytes.writeString("%02X", tag.length / 2);
		bytes.writeBytes(tag);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandLD.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		byte[] ret = null;

		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		if (mode == 1 || mode == 2) {
			// skip the length field; the rest of the reply is the plain data
			bytes.ReadInteger(4, 16);
			ret = bytes.ReadByteArray();
		}else{
			// For other modes an empty array is returned rather than null, so callers can always
			// read its length.
			ret = new byte[0];
		}
		return ret;
	}

	/**
	 * Builds the request from the key and the PIN fields in a fixed order; only PINCheckLen is
	 * padded, to two decimal digits, so the other strings must already have the width the device
	 * expects.
	 */
	public String DU(Object key, String PINCipher, int PINCheckLen, String account, String conversionTable,String PINVerificationData) throws TAException {
		String keyStr = null;
		if (key instanceof Integer) {
			if ((Integer)key > 2048 || (Integer)key < 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter PVK Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter PVK Invalid, between '1' and '2048'");
			}
			keyStr = String.format("K%04d", (Integer)key);  
		} else if (key instanceof String) {
			keyStr = (String)key;
		} else {
			Logger.appendError("Type of parameter PVK Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter PVK Invalid, 'int' or 'String'.");
		}
		Bytes bytes = Driver.Commands.CommandDU.packageBuffer("%s%s%02d%s%s%s",
				keyStr, PINCipher, PINCheckLen, account, conversionTable,PINVerificationData);

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandDU.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		String result = null;
		// Everything after the 4-byte reply header is returned as a single string.
		result = bytes.ReadString();
		return result;
	}

	/**
	 * Both key arguments follow the same rule, an index from 1 to 2048 or a string; the method
	 * either returns true or throws, so a failed check shows up as an exception.
	 */
	public boolean DV(int keyType, Object ZPKKey, Object key, int MaxOfPIN, String PINCipher, int PINBLOCK, 
			int PINCheckLen, String account, String conversionTable,String PINVerificationData,String PINOFFSET) throws TAException {
		if (!Driver.KeyType.hasValue(keyType)){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType));
		}
		String zpk = null;
		if (ZPKKey instanceof Integer) {
			if ((Integer)ZPKKey > 2048 || (Integer)ZPKKey < 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter ZPKKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter ZPKKey Invalid, between '1' and '2048'");
			}
			zpk = String.format("K%04d", (Integer)ZPKKey);  
		} else if (ZPKKey instanceof String) {
			zpk = (String)ZPKKey;
		} else {
			Logger.appendError("Type of parameter ZPKKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter ZPKKey Invalid, 'int' or 'String'.");
		}
		
		String keyStr = null;
		if (key instanceof Integer) {
			if ((Integer)key > 2048 || (Integer)key < 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter PVK Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter PVK Invalid, between '1' and '2048'");
			}
			keyStr = String.format("K%04d", (Integer)key);  
		} else if (key instanceof String) {
			keyStr = (String)key;
		} else {
			Logger.appendError("Type of parameter PVK Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter PVK Invalid, 'int' or 'String'.");
		}
		// MaxOfPIN, PINBLOCK and PINCheckLen are written as two decimal digits each, while keyType
		// is written as three hex digits.
		Bytes bytes = Driver.Commands.CommandDV.packageBuffer("%03X%s%s%02d%s%02d%02d%s%s%s%s",
				keyType, zpk, keyStr, MaxOfPIN, PINCipher, PINBLOCK, 
				PINCheckLen, account, conversionTable,PINVerificationData,PINOFFSET);

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandDV.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		return true;
	}
}
