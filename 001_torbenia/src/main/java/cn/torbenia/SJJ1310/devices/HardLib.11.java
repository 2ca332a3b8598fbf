package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

import java.io.UnsupportedEncodingException;

/**
 * Wraps device commands. Each method checks its arguments, packs a request, exchanges it over
 * comm.buffSwap and rejects any nonzero response code before reading the result fields.
 */
public class HardLib extends BaseHardLib
{

	/**
	 * Imports a key under a protection key by sending a KI command. The return holds the response
	 * body without its last 16 characters, then those last 16 characters. macType, the MAC key and
	 * the command head, random and IV fields are built and sent only when inputType is 0x01.
	 */
	public String[] KI_importKeyByTranserKey(int inputType,
			int encAlgModel,
			int macAlgModel,
			int macValueType,
			int proKeyType, Object proKey, String proKeyDisperFactor,
			int imporKeyType,
			char imporKeyFlag,
			char imporKeyStoreFlag, int imporKeyIndex, String imporKeyLabel,
			int macKeyType, Object macKey, String macKeyDisperFactor,
			String keyHead, String commandHead, String random, String IV,
			String cipher, String cipherMAC) throws TAException {

		// ************************Parameter Check*************************
		String macType = "";
		if (encAlgModel > 0xFF) {
			Logger.appendError(
					"Value of parameter encAlgModel <%d> Invalid.",
					encAlgModel);
			throw new TAException(
					"Value of parameter encAlgModel <%d> Invalid.", encAlgModel);

		}

		if (inputType == 0x01) {
			if ((macAlgModel != 0x01) && (macAlgModel != 0x03)) {
				Logger.appendError(
						"Value of parameter macAlgModel <%d> Invalid.",
						macAlgModel);
				throw new TAException(
						"Value of parameter macAlgModel <%d> Invalid.",
						macAlgModel);
			}

			// Sends macAlgModel as two hex digits, followed by macValueType as two decimal digits.
			// For example, 3 and 8 become "0308".
			macType += String.format("%02X", macAlgModel);

			if (macValueType > 0xFF) {
				Logger.appendError(
						"Value of parameter macValueType <%d> Invalid.",
						macValueType);
				throw new TAException(
						"Value of parameter macValueType <%d> Invalid.",
						macValueType);
			}
			
			macType += String.format("%02d", macValueType);
		}
		

		if ((proKeyType != 0x000)
				&& (proKeyType != 0x109)) {
			Logger.appendError(
					"Value of parameter proKeyType <%d> Invalid.",
					proKeyType);
			throw new TAException(
					"Value of parameter proKeyType <%d> Invalid.",
					proKeyType);
		}

		String proKeyStr = null;
		if (proKey instanceof Integer) {
			if ((int) proKey < 0x01) {
				Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
			}

			// A numeric key reference is sent as 'K' plus four decimal digits, so 5 becomes
			// "K0005". A String is passed through unchanged.
			proKeyStr = String.format("K%04d", (int) proKey);

		} else if (proKey instanceof String) {
			proKeyStr = (String) proKey;
		} else {
			Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
		}

		String disperFactor = "";
		if (proKeyDisperFactor.length() % 16 != 0) {
			Logger.appendError("Value of parameter proKeyDisperFactor <%s> Invalid.", proKeyDisperFactor);
			throw new TAException("Value of parameter proKeyDisperFactor <%s> Invalid.", proKeyDisperFactor);
		}
		disperFactor = String.format("%02X%s", Integer.valueOf(proKeyDisperFactor.length()) % 16, proKeyDisperFactor);

		if ((imporKeyType != 0x011) && (imporKeyType != 0x109) && (imporKeyType != 0x00A)) {
			Logger.appendError("Value of parameter imporKeyType <%c> Invalid.", imporKeyType);
			throw new TAException("Value of parameter imporKeyType <%c> Invalid.", imporKeyType);
		}

		if (String.valueOf(imporKeyStoreFlag).length() > 1) {
			Logger.appendError("Value of parameter imporKeyStoreFlag <%c> Invalid.", imporKeyStoreFlag);
			throw new TAException("Value of parameter imporKeyStoreFlag <%c> Invalid.", imporKeyStoreFlag);
		}

		String imporKeyStr = "";
		byte[] imporKeyLabelBytes = new byte[] {};
		// The index and label fields are built only when the key is to be stored, meaning the
		// store flag is 'K'. Any other flag leaves both fields empty.
		if (imporKeyStoreFlag == 'K') {
			if (imporKeyIndex < 1) {
				Logger.appendError("Value of parameter exporKeyDisperSeries <%04d> Invalid.", imporKeyIndex);
				throw new TAException("Value of parameter exporKeyDisperSeries <%04d> Invalid.", imporKeyIndex);
			}
			imporKeyStr = String.format("K%04d", imporKeyIndex);
			if (imporKeyLabel.length() > 16) {
				Logger.appendError("Value of parameter imporKeyLabel <%s> Invalid.", imporKeyLabel);
				throw new TAException("Value of parameter imporKeyLabel <%s> Invalid.", imporKeyLabel);
			}
			try {
				imporKeyLabelBytes = imporKeyLabel.getBytes("GBK");
				// The label length is counted in GBK bytes, while the check above counts
				// characters. One character can take two bytes, so the two counts can differ.
				imporKeyStr += String.format("%02d", imporKeyLabel.getBytes("GBK").length);
			} catch (UnsupportedEncodingException e) {
				Logger.appendError("Coding exception.Error message:"+e.getMessage());
				throw new TAException("Coding exception.Error message:"+e.getMessage());
			}
		}

		String macStr = "";
		if (inputType == 0x01) {
			if ((macKeyType != 0x999)
					&& (macKeyType != 0x000)
					&& (macKeyType != 0x109)) {
				Logger.appendError(
						"Value of parameter macKeyType <%d> Invalid.",
						macKeyType);
				throw new TAException(
						"Value of parameter macKeyType <%d> Invalid.",
						macKeyType);
			}
			// The MAC key type is sent as three hex digits. With 0x999 no key reference or
			// dispersion factor follows it.
			macStr = String.format("%03X", macKeyType);
			if (macKeyType == 0x999) {

			} else {
				if (inputType == 0x01) {
					if (macKeyType != 0x999) {
						if (macKey instanceof Integer) {
							if (((int) macKey > 2048) || ((int) macKey < 0x01)) {
								Logger.appendError("Value of parameter macKey Invalid, between '1' and '2048'");
								throw new TAException("Value of parameter macKey Invalid, between '1' and '2048'");
							}

							// This uses the same reference format as proKey, here limited to 1
							// through 2048.
							macStr += String.format("K%04d", (int) macKey);

						} else if (macKey instanceof String) {
							macStr += (String) macKey;
						} else {
							Logger.appendError("Type of parameter macKey Invalid, 'int' or 'String'.");
							throw new TAException("Type of parameter macKey Invalid, 'int' or 'String'.");
						}

						if (macKeyDisperFactor.length() % 16 != 0) {
							Logger.appendError("Value of parameter macKeyDisperFactor <%s> Invalid.", macKeyDisperFactor);
							throw new TAException("Value of parameter macKeyDisperFactor <%s> Invalid.", macKeyDisperFactor);
						}

					}

				}
			}
		}

		if (keyHead.length() > 64) {
			Logger.appendError("Value of parameter keyHead <%s> Invalid.", keyHead);
			throw new TAException("Value of parameter keyHead <%s> Invalid.", keyHead);
		}

		String commStr = "";
		if (inputType == 0x01) {
			if (commandHead.length() > 64) {
				Logger.appendError("Value of parameter commandHead <%s> Invalid.", commandHead);
				throw new TAException("Value of parameter commandHead <%s> Invalid.", commandHead);
			}
			// Each variable field is preceded by its character count as two hex digits. The
			// 64-character limit fits this, since 64 becomes "40".
			commStr += String.format("%02X%s", commandHead.length(), commandHead);

			if (random.length() > 64) {
				Logger.appendError("Value of parameter commandHead <%s> Invalid.", commandHead);
				throw new TAException("Value of parameter commandHead <%s> Invalid.", commandHead);
			}
			commStr += String.format("%02X%s", random.length(), random);

			// The IV must be 16 or 32 characters long. A null IV is reported as length 0.
			if ((IV == null) || ((IV.length() != 16) && (IV.length() != 32))) {
				Logger.appendError("Length of parameter IV <%d> Invlvalid.", IV == null ? 0 : IV.length());
				throw new TAException("Length of parameter IV <%d> Invlvalid.", IV == null ? 0 : IV.length());
			}

			commStr += String.format("%s", IV);
		}

		String paddingData = "0000000000000000";

		String newCipherMAC = "";
		// Right-pads cipherMAC with '0' up to the next multiple of 16. For example, 10 characters
		// get "000000" added to reach 16, while exactly 16 get nothing. This runs for every
		// inputType, so cipherMAC must never be null here.
		int len = 16 - cipherMAC.length() % 16;
		if (len != 16) {
			newCipherMAC += paddingData.substring(0, len);
		}
		cipherMAC += newCipherMAC;

		if (inputType == 0x01) {
			// After padding, only a 16-character cipherMAC passes. An input of 17 to 32 characters
			// pads to 32 and is rejected.
			if ((cipherMAC == null) || (cipherMAC.length() != 16)) {
				Logger.appendError("Value of parameter cipherMAC <%s> Invalid.", cipherMAC);
				throw new TAException("Value of parameter cipherMAC <%s> Invalid.", cipherMAC);
			}
		}

		// The field order is fixed by the command layout. The key label is appended afterwards as
		// raw GBK bytes, because it cannot go through this format string. Its byte count is
		// already at the end of imporKeyStr.
		Bytes bytes = Driver.Commands.CommandKI.packageBuffer(
				"%X%02X%s%03X%s%s%03X%c%s", inputType, encAlgModel, macType,
				proKeyType, proKeyStr, disperFactor, imporKeyType,
				imporKeyFlag, imporKeyStr);
		
		// This array is empty unless imporKeyStoreFlag is 'K', so nothing is written between
		// imporKeyStr and macStr in that case.
		bytes.writeBytes(imporKeyLabelBytes);
		
		// The cipher length is sent as four hex digits giving half the character count. For
		// example, 32 hex characters are sent as "0010".
		bytes.writeString("%s%02X%s%s%04X%s%s", 
							macStr, keyHead.length(), keyHead, 
							commStr, cipher.length()/2, cipher, cipherMAC);
		
		byte[] msg = bytes.getBytes();

		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandKI.checkResponse(rsp);

		if (rc != 0)
		{
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}


		String[] ret = new String[2];
		bytes = new Bytes(rsp);
		// The first 4 bytes of the response come before the result fields.
		bytes.setOffset(4);
		// Everything except the trailing 16 characters forms the first result. The trailing 16
		// characters are read next as the second result.
		ret[0] = bytes.ReadString(bytes.remainLength() - 16);
		if((ret[0] == null) && (ret[0].length() != 17 && ret[0].length() != 33 && ret[0].length() != 49)){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		
		ret[1] = bytes.ReadString();
		if((ret[1] == null) || (ret[1].length() != 16)){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}

	/**
	 * Imports a key under a protection key, optionally through a session key, by sending an SI
	 * command. The return is split the same way as in KI_importKeyByTranserKey: the body without
	 * the last 16 characters, then those 16 characters.
	 */
	public String[] SI_encImportKeyByProKey(int encAlgModel, int proKeyType,
					Object proKey, String proKeyDisperFactor, int sessionKeyType,
					String sessionKeyFactor, int imporKeyType,
					char imporKeyFlag, String imporKeyCipher,
					char imporKeyStoreFlag, int imporKeyIndex,
					String imporKeyLabel, String keyHead, char extendFlag,
					int PADFlag, String IV, String KEYCV) throws TAException {

		// ************************Parameter Check*************************
		if ((proKeyType != 0x000)
				&& (proKeyType != 0x109)
				&& (proKeyType != 0x011)) {
			Logger.appendError("Value of parameter proKeyType <%03X> Invalid.",proKeyType);
			throw new TAException("Value of parameter proKeyType <%03X> Invalid.",proKeyType);
		}

		String proKeyStr = null;
		if (proKey instanceof Integer) {
			if (((int) proKey > 2048) || ((int) proKey < 0x01)) {
				Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
			}

			proKeyStr = String.format("K%04d", (int) proKey);

		} else if (proKey instanceof String) {
			proKeyStr = (String) proKey;
		} else {
			Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
		}

		// The dispersion factor must be a whole number of 32-character blocks. The count is sent
		// as length / 32 in two decimal digits, so 64 characters become "02".
		if (proKeyDisperFactor.length() % 32 != 0) {
			Logger.appendError("Value of parameter proKeyDisperFactor <%s> Invalid.", proKeyDisperFactor);
			throw new TAException("Value of parameter proKeyDisperFactor <%s> Invalid.", proKeyDisperFactor);
		}

		if (sessionKeyType > 0x05) {
			Logger.appendError("Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);
			throw new TAException("Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);
		}

		// Only session key types 0x01, 0x02 and 0x05 carry a factor. Type 0x01 needs a multiple of
		// 16 characters, and 0x02 and 0x05 need a multiple of 32. Negative types fall through to
		// the default branch and are rejected.
		switch (sessionKeyType) {
		case 0x00:
		case 0x03:
		case 0x04:
			break;
		case 0x01:
			if (sessionKeyFactor.length() % 16 != 0) {
				Logger.appendError("Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);
				throw new TAException("Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);
			}
			break;
		case 0x02:
		case 0x05:
			if (sessionKeyFactor.length() % 32 != 0) {
				Logger.appendError("Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);
				throw new TAException("Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);
			}
			break;
		default:
			Logger.appendError("Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);
			throw new TAException("Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);
		}

		// The accepted key types here come from Driver.KeyType rather than from a fixed list.
		if (!Driver.KeyType.hasValue(imporKeyType)) {
			Logger.appendError("Value of parameter imporKeyType <%03X> Invalid.", imporKeyType);
			throw new TAException("Value of parameter imporKeyType <%03X> Invalid.", imporKeyType);
		}

		if ((imporKeyCipher == null) || (imporKeyCipher.length() == 0)) {
			Logger.appendError("Value of parameter imporKeyCipher <%s> Invalid.", imporKeyCipher);
			throw new TAException("Value of parameter imporKeyCipher <%s> Invalid.", imporKeyCipher);
		}

		if (String.valueOf(imporKeyFlag).length() > 1) {
			Logger.appendError("Value of parameter imporKeyFlag <%c> Invalid.", imporKeyFlag);
			throw new TAException("Value of parameter imporKeyFlag <%c> Invalid.", imporKeyFlag);
		}

		if (imporKeyStoreFlag == 'K') {
			// A stored key index must be between 1 and 2048, because it is sent as four decimal
			// digits.
			if ((imporKeyIndex < 1) || (imporKeyIndex > 2048)) {
				Logger.appendError("Value of parameter exporKeyDisperSeries <%04d> Invalid.", imporKeyIndex);
				throw new TAException("Value of parameter exporKeyDisperSeries <%04d> Invalid.", imporKeyIndex);
			}

			if (imporKeyLabel.length() > 16) {
				Logger.appendError("Value of parameter imporKeyLabel <%s> Invalid.", imporKeyLabel);
				throw new TAException("Value of parameter imporKeyLabel <%s> Invalid.", imporKeyLabel);
			}

		}

		if (keyHead.length() > 64) {
			Logger.appendError("Length of parameter keyHead <%c> Invalid.", keyHead.length());
			throw new TAException("Length of parameter keyHead <%c> Invalid.", keyHead.length());
		}

		if (String.valueOf(extendFlag).length() > 1) {
			Logger.appendError("Value of parameter extendFlag <%c> Invalid.", extendFlag);
			throw new TAException("Value of parameter extendFlag <%c> Invalid.", extendFlag);
		}

		// The IV and KEYCV are checked only for extendFlag 'P' combined with encAlgModel 0x01.
		if (extendFlag == 'P') {
			if (encAlgModel == 0x01) {
				if ((IV == null) || ((IV.length() != 16) && (IV.length() != 32))) {
					Logger.appendError("Length of parameter IV <%d> Invlvalid.", IV == null ? 0 : IV.length());
					throw new TAException("Length of parameter IV <%d> Invlvalid.", IV == null ? 0 : IV.length());
				}
				
				String paddingData = "0000000000000000";

				String newKeyCV = "";
				// This uses the same '0' right-padding as the KI method. A KEYCV of 1 to 16
				// characters becomes 16, and anything longer is rejected below.
				int len = 16 - KEYCV.length() % 16;
				if (len != 16) {
					newKeyCV += paddingData.substring(0, len);
				}
				KEYCV += newKeyCV;

				if ((KEYCV == null) || (KEYCV.length() != 16)) {
					Logger.appendError("Value of parameter KEYCV <%s> Invalid.", KEYCV);
					throw new TAException("Value of parameter KEYCV <%s> Invalid.", KEYCV);
				}
			}
		}

		// ************************End of parsing parameters*************************
		Bytes bytes = null;

		String sessionKeyFactorStr = "";
		
		String imporKeyStoreFlagStr = "";

		String imporKeyIndexStr = "";

		String importKeyLabelStr = "";

		String importKeyLabelLen = "";

		// The factor goes into the request only for the types that were validated as having one.
		// Other types send nothing in its place.
		switch (sessionKeyType) {
		case 0x01:
		case 0x02:
		case 0x05:
			sessionKeyFactorStr = sessionKeyFactor;
			break;
		default:
			sessionKeyFactorStr = "";
			break;
		}

		// The store flag, index, label length and label are sent only for 'K'. For any other flag
		// all four are empty strings.
		switch (imporKeyStoreFlag) {
		case 'K':
			imporKeyStoreFlagStr = String.valueOf(imporKeyStoreFlag);
			imporKeyIndexStr = String.valueOf(String.format("%04d",imporKeyIndex));
			importKeyLabelStr = imporKeyLabel;
			try {
				importKeyLabelLen = String.valueOf(String.format("%02d",imporKeyLabel.getBytes("GBK").length));
			} catch (UnsupportedEncodingException e) {
				Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage());
				throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
			}
			break;
		default:
			imporKeyStoreFlagStr = "";
			imporKeyIndexStr = "";
			importKeyLabelStr = "";
			importKeyLabelLen = "";
			break;
		}

		// Both branches share the same leading fields. The 'P' branch then appends the extend
		// flag, PADFlag as a 32-bit value, the IV and KEYCV after the key head.
		if (extendFlag == 'P') {
			bytes = Driver.Commands.CommandSI.packageBuffer(
					"%02d%03X%s%02d%s%02d%s%03X%c%04X%s%s%s%s%s%02X%s%c%02X%s%s",
					encAlgModel, 
					proKeyType, 
					proKeyStr, 
					proKeyDisperFactor.length() / 32, 
					proKeyDisperFactor,
					sessionKeyType, 
					sessionKeyFactorStr, 
					imporKeyType, 
					imporKeyFlag, 
					imporKeyCipher.length() / 2, 
					imporKeyCipher, 
					imporKeyStoreFlagStr, 
					imporKeyIndexStr);
			bytes.writeString(importKeyLabelLen);
			try {
				bytes.writeBytes(importKeyLabelStr.getBytes("GBK"));
			} catch (UnsupportedEncodingException e) {
				Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage());
				throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
			}
			// Unlike the KI method, the key head length here is sent as half its character count,
			// in lowercase hex. For example, 32 characters are sent as "10".
			bytes.writeString("%02x", keyHead.length() / 2);
			bytes.writeString(keyHead);
			bytes.writeString(String.valueOf(extendFlag));
			bytes.write32Bit(PADFlag);
			bytes.writeString(IV);
			bytes.writeString(KEYCV);
		} else {
			bytes = Driver.Commands.CommandSI.packageBuffer(
					"%02d%03X%s%02d%s%02d%s%03X%c%04X%s%s%s",
					encAlgModel, 
					proKeyType, 
					proKeyStr, 
					proKeyDisperFactor.length() / 32,
					proKeyDisperFactor, 
					sessionKeyType, 
					sessionKeyFactorStr, 
					imporKeyType, 
					imporKeyFlag, 
					imporKeyCipher.length() / 2, 
					imporKeyCipher, 
					imporKeyStoreFlagStr, 
					imporKeyIndexStr);
			bytes.writeString(importKeyLabelLen);
			try {
				bytes.writeBytes(importKeyLabelStr.getBytes("GBK"));
			} catch (UnsupportedEncodingException e) {
				Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage());
				throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
			}
			bytes.writeString("%02x", keyHead.length() / 2);
			bytes.writeString(keyHead);
		}

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandSI.checkResponse(rsp);

		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		String[] ret = new String[2];
		bytes = new Bytes(rsp);
		// The first 4 response bytes are skipped, the same as in the KI method.
		bytes.setOffset(4);
		ret[0] = bytes.ReadString(bytes.remainLength() - 16);
		if(ret[0] == null){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		
		ret[1] = bytes.ReadString();
		if((ret[1] == null) || (ret[1].length() != 16)){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		
		return ret;
	}

}
