package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

/**
 * Each method packs one device command, exchanges it through comm, rejects any nonzero response
 * code with a TAException and then parses fields from a fixed offset into the response.
 */
public class HardLib extends BaseHardLib {

	/**
	 * Only the lower bound of an integer key index is checked here, so any positive index is
	 * formatted, and one above 9999 gives more than four digits after the K.
	 */
	public byte[] T3_decAESGCM256(int algType, int keyType, Object key,
			String disperFactor, int sessionKeyType, String sessionKeyFactor,
			byte[] data, String iv, String aad, String tag)
			throws TAException {
		String keyStr = null;
		if (key instanceof Integer) {
			if((int) key < 1){
				Logger.appendError("Value of parameter key Invalid, between '1' and '2048'", new Object[0]);
				throw new TAException("Value of parameter key Invalid, between '1' and '2048'");
			}
			// An integer key index becomes the K-prefixed four-digit form, e.g. 7 gives "K0007"; a
			// String key is sent exactly as given.
			keyStr = String.format("K%04d", (int)key);
		}else if (key instanceof String) {
			keyStr = (String) key;
		}else{
			Logger.appendError("Type of parameter Key Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException("Type of parameter Key Invalid, 'int' or 'String'.");
		}
		
		// The dispersion count is the factor length divided by 32, so a 64-character factor sends
		// "02" and a factor shorter than 32 characters sends "00"; the key type goes out as three
		// hex digits.
		Bytes bytes = Driver.Commands.CommandT3.packageBuffer("%02d%03X%s%02d", algType, keyType, keyStr, disperFactor.length()/32);
		// When the count is zero the factor text is not written, so its characters beyond a whole
		// multiple of 32 are also sent only when at least one full block exists.
		if(disperFactor.length()/32 != 0)
			bytes.writeString(disperFactor);
		bytes.writeString("%02d", new Object[]{sessionKeyType});
		// Only session key types 2 and 5 carry a session key factor; for every other type it is
		// left out of the message.
		if(sessionKeyType == 2 || sessionKeyType == 5){
			bytes.writeString(sessionKeyFactor);
	    }
		// The data length is counted in raw bytes and written as four decimal digits, and the data
		// itself follows as binary rather than text.
		bytes.writeString("%04d", new Object[]{data.length});
		bytes.writeBytes(data);
		// IV and AAD lengths are half their hex string lengths in four digits and the tag length
		// is half in two digits, e.g. a 24-character IV sends "0012"; an odd-length string is sent
		// with its length rounded down.
		bytes.writeString("%04d%s%04d%s%02d%s", new Object[]{iv.length()/2, iv, aad.length()/2, aad, tag.length()/2, tag});
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandT3.checkResponse(rsp);
		byte[] result = null;
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.", new Object[0]);
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		
		// The response is read again from the start; the four bytes before the length field are
		// skipped.
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The plaintext length is four decimal digits, and exactly that many bytes are returned.
		int len = bytes.ReadInteger(4);
		result = bytes.ReadByteArray(len);
		return result;
	}


	public String transferPinTpkToLmk_JC(Object srcTPKKey,
			String srcPinBlockCipher, int pinBlockAlg, String userId)
			throws TAException {
		String keyStr = null;
		if (srcTPKKey instanceof Integer) {
			if((int)srcTPKKey < 1 || (int)srcTPKKey > 2048){
				Logger.appendError("Value of parameter srcTPKKey Invalid, between '1' and '2048'", new Object[0]);
				throw new TAException("Value of parameter srcTPKKey Invalid, between '1' and '2048'");
			}
			keyStr = String.format("K%04d", (int)srcTPKKey);
		}else if (srcTPKKey instanceof String) {
			keyStr = (String) srcTPKKey;
		}else{
			Logger.appendError("Type of parameter srcTPKKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException("Type of parameter srcTPKKey Invalid, 'int' or 'String'.");
		}
		
		// The PIN block algorithm is written as two decimal digits between the key and the user
		// id, with no separators, so every field width must already match what the command
		// expects.
		Bytes bytes = Driver.Commands.CommandJC.packageBuffer("%s%s%02d%s", keyStr, srcPinBlockCipher, pinBlockAlg, userId);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandJC.checkResponse(rsp);
		String result = null;
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.", new Object[0]);
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		result = bytes.ReadString();
		return result;
	}


	public String[] transferPinTpkToZpk_CA(Object srcTPKKey, Object tarZPKKey,
			int maxPinLength, String srcPinBlockCipher, int srcPinBlockAlg,
			int tarPinBlockAlg, String userId) throws TAException {
		String srckeyStr = null;
		if (srcTPKKey instanceof Integer) {
			if((int)srcTPKKey < 1 || (int)srcTPKKey > 2048){
				Logger.appendError("Value of parameter srcTPKKey Invalid, between '1' and '2048'", new Object[0]);
				throw new TAException("Value of parameter srcTPKKey Invalid, between '1' and '2048'");
			}
			srckeyStr = String.format("K%04d", (int)srcTPKKey);
		}else if (srcTPKKey instanceof String) {
			srckeyStr = (String) srcTPKKey;
		}else{
			Logger.appendError("Type of parameter srcTPKKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException("Type of parameter srcTPKKey Invalid, 'int' or 'String'.");
		}
		
		String tarkeyStr = null;
		if (tarZPKKey instanceof Integer) {
			if((int)tarZPKKey < 1 || (int)tarZPKKey > 2048){
				Logger.appendError("Value of parameter tarZPKKey Invalid, between '1' and '2048'", new Object[0]);
				throw new TAException("Value of parameter tarZPKKey Invalid, between '1' and '2048'");
			}
			tarkeyStr = String.format("K%04d", (int)tarZPKKey);
		}else if (tarZPKKey instanceof String) {
			tarkeyStr = (String) tarZPKKey;
		}else{
			Logger.appendError("Type of parameter tarZPKKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException("Type of parameter tarZPKKey Invalid, 'int' or 'String'.");
		}
		
		// Both keys, the two-digit maximum PIN length, the cipher, both two-digit algorithm codes
		// and the user id are joined in this fixed order with no separators.
		Bytes bytes = Driver.Commands.CommandCA.packageBuffer("%s%s%02d%s%02d%02d%s", srckeyStr, tarkeyStr, maxPinLength, 
				srcPinBlockCipher, srcPinBlockAlg, tarPinBlockAlg, userId);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandCA.checkResponse(rsp);
		String[] result = new String[3];
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.", new Object[0]);
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The first two characters after the skipped header form the first returned field.
		result[0] = bytes.ReadString(2);
		String tarPinBlock1 = bytes.ReadString();
		// The last two characters of the remaining text are split off into result[2] and the rest
		// becomes result[1]; a remainder shorter than two characters makes substring throw.
		result[1] = tarPinBlock1.substring(0, tarPinBlock1.length()-2);
		result[2] = tarPinBlock1.substring(tarPinBlock1.length()-2, tarPinBlock1.length());
		return result;
	}


	public String produceIbmPinOffset_DE(Object pvkKey, String pinCipher,
			int pinCheckLength, String userId, String transferTable, String pinCheckData)
			throws TAException {
		String keyStr = null;
		if (pvkKey instanceof Integer) {
			if((int)pvkKey < 1 || (int)pvkKey > 2048){
				Logger.appendError("Value of parameter pvkKey Invalid, between '1' and '2048'", new Object[0]);
				throw new TAException("Value of parameter pvkKey Invalid, between '1' and '2048'");
			}
			keyStr = String.format("K%04d", (int)pvkKey);
		}else if (pvkKey instanceof String) {
			keyStr = (String) pvkKey;
		}else{
			Logger.appendError("Type of parameter pvkKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException("Type of parameter pvkKey Invalid, 'int' or 'String'.");
		}
		
		Bytes bytes = Driver.Commands.CommandDE.packageBuffer("%s%s%02d%s%s%s", keyStr, pinCipher, pinCheckLength, 
											userId, transferTable, pinCheckData);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandDE.checkResponse(rsp);
		String result = null;
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.", new Object[0]);
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		result = bytes.ReadString();
		return result;
	}


	public String ibmGetPin_EE(Object pvkKey, String pinOffset,
			int pinCheckLength, String userId, String transferTable, String pinCheckData)
			throws TAException {
		String keyStr = null;
		if (pvkKey instanceof Integer) {
			if((int)pvkKey < 1 || (int)pvkKey > 2048){
				Logger.appendError("Value of parameter pvkKey Invalid, between '1' and '2048'", new Object[0]);
				throw new TAException("Value of parameter pvkKey Invalid, between '1' and '2048'");
			}
			keyStr = String.format("K%04d", (int)pvkKey);
		}else if (pvkKey instanceof String) {
			keyStr = (String) pvkKey;
		}else{
			Logger.appendError("Type of parameter pvkKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException("Type of parameter pvkKey Invalid, 'int' or 'String'.");
		}
		
		Bytes bytes = Driver.Commands.CommandEE.packageBuffer("%s%s%02d%s%s%s", keyStr, pinOffset, pinCheckLength, 
											userId, transferTable, pinCheckData);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandEE.checkResponse(rsp);
		String result = null;
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.", new Object[0]);
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		result = bytes.ReadString();
		return result;
	}


	public String checkIbmTerminalPin_DA(Object tpkKey, Object pvkKey,
			int maxPinLength, String pinCipher, int pinBlockAlg, int pinCheckLength,
			String userId, String transferTable, String pinCheckData, String pinOffset)
			throws TAException {
		String tpkKeyStr = null;
		if (tpkKey instanceof Integer) {
			if((int)tpkKey < 1 || (int)tpkKey > 2048){
				Logger.appendError("Value of parameter tpkKey Invalid, between '1' and '2048'", new Object[0]);
				throw new TAException("Value of parameter tpkKey Invalid, between '1' and '2048'");
			}
			tpkKeyStr = String.format("K%04d", (int)tpkKey);
		}else if (tpkKey instanceof String) {
			tpkKeyStr = (String) tpkKey;
		}else{
			Logger.appendError("Type of parameter tpkKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException("Type of parameter tpkKey Invalid, 'int' or 'String'.");
		}
		
		String keyStr = null;
		if (pvkKey instanceof Integer) {
			if((int)pvkKey < 1 || (int)pvkKey > 2048){
				Logger.appendError("Value of parameter pvkKey Invalid, between '1' and '2048'", new Object[0]);
				throw new TAException("Value of parameter pvkKey Invalid, between '1' and '2048'");
			}
			keyStr = String.format("K%04d", (int)pvkKey);
		}else if (pvkKey instanceof String) {
			keyStr = (String) pvkKey;
		}else{
			Logger.appendError("Type of parameter pvkKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException("Type of parameter pvkKey Invalid, 'int' or 'String'.");
		}
		
		Bytes bytes = Driver.Commands.CommandDA.packageBuffer("%s%s%02d%s%02d%02d%s%s%s%s", tpkKeyStr, keyStr, maxPinLength, 
				pinCipher,pinBlockAlg, pinCheckLength, userId, transferTable, pinCheckData, pinOffset);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandDA.checkResponse(rsp);
		String result = null;
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.", new Object[0]);
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		
		bytes = new Bytes(rsp);
		// These checking commands skip only two bytes of the response before the returned string,
		// where the generating commands skip four.
		bytes.setOffset(2);
		result = bytes.ReadString();
		return result;
	}


	public String checkIbmExchangePin_EA(Object zpkKey, Object pvkKey,
			int maxPinLength, String pinCipher, int pinBlockAlg, int pinCheckLength,
			String userId, String transferTable, String pinCheckData, String pinOffset)
			throws TAException {
		String zpkKeyStr = null;
		if (zpkKey instanceof Integer) {
			if((int)zpkKey < 1 || (int)zpkKey > 2048){
				Logger.appendError("Value of parameter zpkKey Invalid, between '1' and '2048'", new Object[0]);
				throw new TAException("Value of parameter zpkKey Invalid, between '1' and '2048'");
			}
			zpkKeyStr = String.format("K%04d", (int)zpkKey);
		}else if (zpkKey instanceof String) {
			zpkKeyStr = (String) zpkKey;
		}else{
			Logger.appendError("Type of parameter zpkKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException("Type of parameter zpkKey Invalid, 'int' or 'String'.");
		}
		
		String keyStr = null;
		if (pvkKey instanceof Integer) {
			if((int)pvkKey < 1 || (int)pvkKey > 2048){
				Logger.appendError("Value of parameter pvkKey Invalid, between '1' and '2048'", new Object[0]);
				throw new TAException("Value of parameter pvkKey Invalid, between '1' and '2048'");
			}
			keyStr = String.format("K%04d", (int)pvkKey);
		}else if (pvkKey instanceof String) {
			keyStr = (String) pvkKey;
		}else{
			Logger.appendError("Type of parameter pvkKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException("Type of parameter pvkKey Invalid, 'int' or 'String'.");
		}
		
		Bytes bytes = Driver.Commands.CommandEA.packageBuffer("%s%s%02d%s%02d%02d%s%s%s%s", zpkKeyStr, keyStr, maxPinLength, 
				pinCipher,pinBlockAlg, pinCheckLength, userId, transferTable, pinCheckData, pinOffset);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandEA.checkResponse(rsp);
		String result = null;
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.", new Object[0]);
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		
		bytes = new Bytes(rsp);
		// Same two-byte skip as the terminal PIN check.
		bytes.setOffset(2);
		result = bytes.ReadString();
		return result;
	}


	public String produceproduceVisaPvv_DG(Object pvkKey, String pinCipher,
			String userId, int pvki) throws TAException {
		String keyStr = null;
		if (pvkKey instanceof Integer) {
			if((int)pvkKey < 1 || (int)pvkKey > 2048){
				Logger.appendError("Value of parameter pvkKey Invalid, between '1' and '2048'", new Object[0]);
				throw new TAException("Value of parameter pvkKey Invalid, between '1' and '2048'");
			}
			keyStr = String.format("K%04d", (int)pvkKey);
		}else if (pvkKey instanceof String) {
			keyStr = (String) pvkKey;
		}else{
			Logger.appendError("Type of parameter pvkKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException("Type of parameter pvkKey Invalid, 'int' or 'String'.");
		}
		
		// pvki is written in lowercase hex with no padding, so 10 sends "a" and values from 0 to
		// 15 give one character.
		Bytes bytes = Driver.Commands.CommandDG.packageBuffer("%s%s%s%x", keyStr, pinCipher, userId, pvki);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandDG.checkResponse(rsp);
		String result = null;
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.", new Object[0]);
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		result = bytes.ReadString();
		return result;
	}


	public String pvvCheckZpkPinBlock_EC(Object zpkKey, Object pvkKey,
			String pinBlockCipher, int pinBlockAlg, String userId, int pvki, int pvv)
			throws TAException {
		String zpkKeyStr = null;
		if (zpkKey instanceof Integer) {
			if((int)zpkKey < 1 || (int)zpkKey > 2048){
				Logger.appendError("Value of parameter zpkKey Invalid, between '1' and '2048'", new Object[0]);
				throw new TAException("Value of parameter zpkKey Invalid, between '1' and '2048'");
			}
			zpkKeyStr = String.format("K%04d", (int)zpkKey);
		}else if (zpkKey instanceof String) {
			zpkKeyStr = (String) zpkKey;
		}else{
			Logger.appendError("Type of parameter zpkKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException("Type of parameter zpkKey Invalid, 'int' or 'String'.");
		}
		
		String keyStr = null;
		if (pvkKey instanceof Integer) {
			if((int)pvkKey < 1 || (int)pvkKey > 2048){
				Logger.appendError("Value of parameter pvkKey Invalid, between '1' and '2048'", new Object[0]);
				throw new TAException("Value of parameter pvkKey Invalid, between '1' and '2048'");
			}
			keyStr = String.format("K%04d", (int)pvkKey);
		}else if (pvkKey instanceof String) {
			keyStr = (String) pvkKey;
		}else{
			Logger.appendError("Type of parameter pvkKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException("Type of parameter pvkKey Invalid, 'int' or 'String'.");
		}
		
		// pvki is written as unpadded hex as in the PVV generation, while pvv is written as four
		// decimal digits, e.g. 123 sends "0123".
		Bytes bytes = Driver.Commands.CommandEC.packageBuffer("%s%s%s%02d%s%x%04d", zpkKeyStr, keyStr, pinBlockCipher, pinBlockAlg, 
					userId, pvki, pvv);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandEC.checkResponse(rsp);
		String result = null;
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.", new Object[0]);
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		
		bytes = new Bytes(rsp);
		// Only two bytes are skipped before the returned string, as in the other checking
		// commands.
		bytes.setOffset(2);
		result = bytes.ReadString();
		return result;
	}


	/**
	 * Model 3 returns the three CSC values and model 4 returns a check flag for each supplied CSC;
	 * any other model is refused once the response has been parsed.
	 */
	public int[] produceOrCheckCsc_RY(int model, int flag, Object cvkKey, String userId,
			String expires, String fiveCsc, String fourCsc, String threeCsc) throws TAException {
		String keyStr = null;
		if (cvkKey instanceof Integer) {
			if((int)cvkKey < 1 || (int)cvkKey > 2048){
				Logger.appendError("Value of parameter cvkKey Invalid, between '1' and '2048'", new Object[0]);
				throw new TAException("Value of parameter cvkKey Invalid, between '1' and '2048'");
			}
			keyStr = String.format("K%04d", (int)cvkKey);
		} else if (cvkKey instanceof String) {
			keyStr = (String) cvkKey;
		} else {
			Logger.appendError("Type of parameter cvkKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException("Type of parameter cvkKey Invalid, 'int' or 'String'.");
		}
		
		// Model and flag are written unpadded, so they each fill one character only for values 0
		// to 9.
		Bytes bytes = Driver.Commands.CommandRY.packageBuffer("%d%d%s%s%s", model, flag, keyStr, userId, expires);
		// The three CSC strings are sent only when checking with model 4, in five-, four-,
		// three-digit order.
		if(model == 4)
			bytes.writeString("%s%s%s", new Object[]{fiveCsc, fourCsc, threeCsc});
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandRY.checkResponse(rsp);
		// Slot 0 holds the echoed model and slots 1 to 3 hold the parsed values.
		int[] result = new int[4];
		
		
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.", new Object[0]);
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		result[0] = bytes.ReadInteger(1);
		// The device echoes the model as one digit, and a mismatch means the remaining fields
		// cannot be read in the expected layout.
		if(result[0] != model){
			Logger.appendError("Response Buffer abnormal.", new Object[0]);
			throw new TAException("Response Buffer abnormal.");
		}
		if(model == 3){//model 3: five-, four- and three-digit CSC values
			result[1] = bytes.ReadInteger(5);
			result[2] = bytes.ReadInteger(4);
			result[3] = bytes.ReadInteger(3);
		}else if(model == 4){//model 4: one check flag per CSC
			result[1] = bytes.ReadInteger(1);
			result[2] = bytes.ReadInteger(1);
			result[3] = bytes.ReadInteger(1);
		}else{
			Logger.appendError("Response Buffer abnormal.", new Object[0]);
			throw new TAException("Response Buffer abnormal.");
		}
		
		return result;
	}

}
