package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

public class HardLib extends BaseHardLib{
	/**
	 * Exports a key protected under a protection key (command SH).
	 * 
	 * @return ret[0] the protected key data, ret[1] its 16-character check value
	 * @throws TAException
	 */
	public String[] SH_protectExportKeyByProKey( int encAlgModel, 
			int proKeyType, Object proKey, String proKeyDisperFactor, 
			int sessionKeyType, String sessionKeyFactor, 
			int exportKeyType, Object exportKey, String exporKeyDisperFactor, 
			String keyHead, char extendFlag, int PADFlag, String IV)
					throws TAException {

		if (!Driver.KeyType.hasValue(proKeyType)) {
			Logger.appendError("Value of parameter keyType <%#X> Invalid.", proKeyType);
			throw new TAException("Value of parameter keyType <%#X> Invalid.",
					proKeyType);
		}
		if (!Driver.KeyType.hasValue(exportKeyType)) {
			Logger.appendError("Value of parameter keyType <%#X> Invalid.", exportKeyType);
			throw new TAException("Value of parameter keyType <%#X> Invalid.",
					exportKeyType);
		}
		String proKeyStr = null;
		// An Integer is a device key index in 1..2048 and is sent as K plus four digits, e.g. 5
		// becomes K0005; a String is sent unchanged.
		if (proKey instanceof Integer) {
			if (((Integer) proKey) > 2048 || ((Integer) proKey) < 1){
				Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
			}
			proKeyStr = String.format("K%04d", (Integer)proKey);
		}else{
			if (proKey instanceof String){
				proKeyStr = (String) proKey;
			}else{
				Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
				throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
			}
		}
		
		String exportKeyStr = null;
		if (exportKey instanceof Integer) {
			if (((Integer) exportKey) > 2048 || ((Integer) exportKey) < 1){
				Logger.appendError("Value of parameter exportKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter exportKey Invalid, between '1' and '2048'");
			}
			exportKeyStr = String.format("K%04d", (Integer)exportKey);
		}else{
			if (exportKey instanceof String){
				exportKeyStr = (String) exportKey;
			}else{
				Logger.appendError("Type of parameter exportKey Invalid, 'int' or 'String'.");
				throw new TAException("Type of parameter exportKey Invalid, 'int' or 'String'.");
			}
		}
		
		int deriveTimes = 0;
		// Each derivation step takes 32 hex characters, allowing at most 8 steps; e.g. 96
		// characters give 3 steps. Null means no derivation and is sent as an empty field.
		if (proKeyDisperFactor != null) {
			deriveTimes = proKeyDisperFactor.length() / 32;
			if ((proKeyDisperFactor.length() % 32 != 0) || deriveTimes > 8) {
				Logger.appendError(
						ErrorCodes.FRMERR_PARAMETER_LENGTH,
						String.format("Length of deriveFactor <%d> Invalid.",
						proKeyDisperFactor.length()));
				throw new TAException(
						ErrorCodes.FRMERR_PARAMETER_LENGTH,
						String.format("Length of deriveFactor <%d> Invalid.",
						proKeyDisperFactor.length()));
			}
		} else {
			proKeyDisperFactor = "";
		}

		// Types 0, 3 and 4 take no factor, so any given value is dropped; type 1 needs 16
		// characters and types 2 and 5 need 32.
		switch (sessionKeyType) {
		case 0:
			sessionKeyFactor = "";
			break;
		case 1:
			if (sessionKeyFactor == null) {
				Logger.appendError(
						ErrorCodes.FRMERR_PARAMETER_NULL,
						String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyType=%d", sessionKeyType));
				throw new TAException(
						ErrorCodes.FRMERR_PARAMETER_NULL,
						String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyType=%d", sessionKeyType));
			} else if (sessionKeyFactor.length() != 16) {
				Logger.appendError(
						ErrorCodes.FRMERR_PARAMETER_LENGTH,
						String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyType=%d", sessionKeyFactor.length(), sessionKeyType));
				throw new TAException(
						ErrorCodes.FRMERR_PARAMETER_LENGTH,
						String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyType=%d", sessionKeyFactor.length(), sessionKeyType));
			}
			break;
		case 2:
			if (sessionKeyFactor == null) {
				Logger.appendError(
						ErrorCodes.FRMERR_PARAMETER_NULL,
						String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyType=%d", sessionKeyType));
				throw new TAException(
						ErrorCodes.FRMERR_PARAMETER_NULL,
						String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyType=%d", sessionKeyType));
			} else if (sessionKeyFactor.length() != 32) {
				Logger.appendError(
						ErrorCodes.FRMERR_PARAMETER_LENGTH,
						String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyType=%d", sessionKeyFactor.length(), sessionKeyType));
				throw new TAException(
						ErrorCodes.FRMERR_PARAMETER_LENGTH,
						String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyType=%d", sessionKeyFactor.length(), sessionKeyType));
			}
			break;
		case 3:
			sessionKeyFactor = "";
			break;
		case 4:
			sessionKeyFactor = "";
			break;
		case 5:
			if (sessionKeyFactor == null) {
				Logger.appendError(
						ErrorCodes.FRMERR_PARAMETER_NULL,
						String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyType=%d", sessionKeyType));
				throw new TAException(
						ErrorCodes.FRMERR_PARAMETER_NULL,
						String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyType=%d", sessionKeyType));
			} else if (sessionKeyFactor.length() != 32) {
				Logger.appendError(
						ErrorCodes.FRMERR_PARAMETER_LENGTH,
						String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyType=%d", sessionKeyFactor.length(), sessionKeyType));
				throw new TAException(
						ErrorCodes.FRMERR_PARAMETER_LENGTH,
						String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyType=%d", sessionKeyFactor.length(), sessionKeyType));
			}
			break;

		default:
			Logger.appendError(
					ErrorCodes.FRMERR_PARAMETER_VALUE,
					String.format("Value of parameter sessionKeyType <%d> Invalid.",
					sessionKeyType));
			throw new TAException(
					ErrorCodes.FRMERR_PARAMETER_VALUE,
					String.format("Value of parameter sessionKeyType <%d> Invalid.",
					sessionKeyType));
		}

		int exportDeriveTimes = 0;
		// Same rule as the protection key factor: a multiple of 32 characters, at most 8 steps,
		// with null sent as empty.
		if (exporKeyDisperFactor != null) {
			exportDeriveTimes = exporKeyDisperFactor.length() / 32;
			if ((exporKeyDisperFactor.length() % 32 != 0)
					|| exportDeriveTimes > 8) {
				Logger.appendError(
						ErrorCodes.FRMERR_PARAMETER_LENGTH,
						String.format("Length of exporKeyDisperFactor <%d> Invalid.",
						exporKeyDisperFactor.length()));
				throw new TAException(
						ErrorCodes.FRMERR_PARAMETER_LENGTH,
						String.format("Length of exporKeyDisperFactor <%d> Invalid.",
						exporKeyDisperFactor.length()));
			}

		} else {
			exporKeyDisperFactor = "";
		}

		// The header is hex, so its byte length sent in the buffer is half its character length; a
		// null keyHead throws NullPointerException here.
		if (keyHead.length() % 2 != 0) {
			Logger.appendError("Length of parameter keyHead <%s> Invalid.",
					keyHead.length());
			throw new TAException(
					"Length of parameter keyHead <%s> Invalid.",
					keyHead.length());
		}
		// Without the 'P' extension the IV is blanked, so a null IV is allowed in that case.
		if(extendFlag != 'P'){
			IV = "";
		}

		Bytes bytes = null;

		// The field order is fixed by the device: mode, protection key type, key, derive count and
		// factors, session key type and factor, export key type, key, derive count and factors,
		// then the key header length in bytes and the header. Derive counts are decimal while
		// types and lengths are hex, e.g. three derive steps go out as "03".
		bytes = Driver.Commands.CommandSH.packageBuffer(
				"%02X" + "%03X" + "%s" + "%02d" + "%s" + "%02X" + "%s" + "%03X"
						+ "%s" + "%02X" + "%s" + "%02X" + "%s", encAlgModel,
				proKeyType, proKeyStr, deriveTimes, proKeyDisperFactor,
				sessionKeyType, sessionKeyFactor, exportKeyType, exportKeyStr,
				exportDeriveTimes, exporKeyDisperFactor,
				Forms.hexStringToByte(keyHead).length, keyHead);

		if(extendFlag == 'P'){
			bytes.writeString("P");
			bytes.writeString("%02X", PADFlag);
			// The PAD extension is accepted only when encAlgModel is 1 and the IV length is a
			// multiple of 16; any other combination throws after P and the pad flag have already
			// been written into the buffer.
			if(encAlgModel != 1 || 
					IV.length() % 16 != 0){
				Logger.appendError("Length of Parameter IV Faild.<%d> When encAlgModel ==1", IV.length());
				throw new TAException("Length of Parameter IV Faild.<%d> When encAlgModel ==1", IV.length());
			}
			bytes.writeString("%s", IV);
		}
		byte[] msg = bytes.getBytes();

		// send the buffer to firmware
		byte[] rsp = comm.buffSwap(msg);

		// check response
		int rc = Driver.Commands.CommandSH.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		// prepare the response
		String[] ret = new String[2];

		bytes = new Bytes(rsp);
		bytes.setOffset(4);

		// The first four response characters are skipped; the next four are read as a base-16
		// length in bytes, and the key data is twice that many hex characters, e.g. "0010" gives
		// 16 bytes and 32 characters.
		int len = bytes.ReadInteger(4,16);
		ret[0] = bytes.ReadString(len*2);
		if (ret[0] == null || ret[0].length() != len*2) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}

		// The check value is whatever remains of the response, and it must be exactly 16
		// characters.
		ret[1] = bytes.ReadString();
		if (ret[1] == null || ret[1].length() != 16) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}

		return ret;
	}
	/**
	 * Verifies an ARQC (command K6).
	 *@param type
	 *@param MDKSrcKey key index (1..2048) or key string
	 *@param PAN
	 *@param ATC
	 *@param transactionData
	 *@param division
	 *@param ARQC
	 *@return true when the device accepts the ARQC
	 */
	public boolean checkARQC_K6(int type, Object MDKSrcKey,
			String PAN, String ATC, String transactionData, String division, String ARQC) throws Exception{
		boolean result = false;
		String MDKSrcKeyStr = null;
		if (MDKSrcKey instanceof Integer) {
			if (((Integer) MDKSrcKey) > 2048 || ((Integer) MDKSrcKey) < 1){
				Logger.appendError("Value of parameter MDKSrcKeyIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter MDKSrcKeyIndex Invalid, between '1' and '2048'");
			}
			MDKSrcKeyStr = String.format("K%04d", (Integer)MDKSrcKey);
		}
		else if (MDKSrcKey instanceof String){
			MDKSrcKeyStr = (String) MDKSrcKey;
		}
		else{
			Logger.appendError("Value of parameter MDKSrcKey Invalid, between '1' and '2048'");
			throw new TAException("Value of parameter MDKSrcKey Invalid, between '1' and '2048'");
		}
		// PAN, ATC, transactionData and ARQC must be non-null; a null value throws
		// NullPointerException rather than TAException.
		if(PAN.length() != 16){
			Logger.appendError("Length of parameter PAN <%s> Invalid.", PAN.length());
			throw new TAException("Length of parameter PAN <%s> Invalid.", PAN.length());
		}
		if(ATC.length() != 4){
			Logger.appendError("Length of parameter ATC <%d> Invalid.", ATC.length());
			throw new TAException("Length of parameter ATC <%d> Invalid.", ATC.length());
		}
		if(transactionData.length() == 0){
			Logger.appendError("Length of parameter transactionData <null> Invalid.", transactionData.length());
			throw new TAException("Length of parameter transactionData <null> Invalid.", transactionData.length());
		}
		if(ARQC.length() != 16){
			Logger.appendError("Length of parameter ARQC <%d> Invalid.", ARQC.length());
			throw new TAException("Length of parameter ARQC <%d> Invalid.", ARQC.length());
		}
		// The mode digit is always 0 here; the type parameter is not sent. The byte count is half
		// the hex length, so 20 hex characters are sent as 0A.
		Bytes bytes = Driver.Commands.CommandK6.packageBuffer("%1d" + "%s" + "%s" +
						"%s" + "%02X" + "%s" + "%s" + "%s", 
						0,
						MDKSrcKeyStr,
						PAN,
						ATC,
						(transactionData.length()/2),
						transactionData,
						division,
						ARQC);

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandK6.checkResponse(rsp);
		// check response
		if (rc == 0) {
			result = true;
		}else if(rc ==0 || rc==1){
			String[] ret = new String[2];
			bytes = new Bytes(rsp);
			bytes.setOffset(2);
			if((ret[0] = bytes.ReadString(2)) == null){
				Logger.appendError("Response Buffer abnormal.");
				throw new TAException("Response Buffer abnormal.");
			}
		}
		else {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
		}
		return result;
	}
	/**
	 * Generates an ARPC (command K6).
	 *@param type
	 *@param MDKSrcKey key index (1..2048) or key string
	 *@param serialNum
	 *@param ATC
	 *@param ARQC
	 *@param ARC
	 *@return ret[0] the response code, ret[1] the ARPC when ret[0] is "00"
	 */
	public String[] genARPC_K6(int type, Object MDKSrcKey,
			String serialNum, String ATC, String ARQC, String ARC) throws Exception{
		String MDKSrcKeyStr = null;
		char keyFlag;
		if (MDKSrcKey instanceof Integer) {
			if (((Integer) MDKSrcKey) > 2048 || ((Integer) MDKSrcKey) < 1){
				Logger.appendError("Value of parameter MDKSrcKeyIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter MDKSrcKeyIndex Invalid, between '1' and '2048'");
			}
			MDKSrcKeyStr = String.format("K%04d", (Integer)MDKSrcKey);
			// For an index the flag is the first character of the second field returned by
			// KG_readKeyInfo, which costs an extra device round trip before the K6 command.
			ArrayList<String> keyInfo = KG_readKeyInfo((Integer)MDKSrcKey);
			keyFlag = keyInfo.get(1).charAt(0);
		}
		else if (MDKSrcKey instanceof String){
			MDKSrcKeyStr = (String) MDKSrcKey;
			// For a key string the flag is its first character, so an empty string throws
			// StringIndexOutOfBoundsException here.
			keyFlag = MDKSrcKeyStr.charAt(0);
		}
		else{
			Logger.appendError("DataType of parameter MDKSrcKey Invalid, Should be int or String");
			throw new TAException("DataType of parameter MDKSrcKey Invalid, Should be int or String");
		}
		if(serialNum.length() != 16){
			Logger.appendError("Length of parameter serialNum <%d> Invalid.", serialNum.length());
			throw new TAException("Length of parameter serialNum <%d> Invalid.", serialNum.length());
		}
		if(ATC.length() != 4){
			Logger.appendError("Length of parameter ATC <%d> Invalid.", ATC.length());
			throw new TAException("Length of parameter ATC <%d> Invalid.", ATC.length());
		}
		if(ARQC.length() != 16){
			Logger.appendError("Length of parameter ARQC <%d> Invalid.", ARQC.length());
			throw new TAException("Length of parameter ARQC <%d> Invalid.", ARQC.length());
		}
		if(ARC.length() != 4){
			Logger.appendError("Length of parameter ARC <%d> Invalid.", ARC.length());
			throw new TAException("Length of parameter ARC <%d> Invalid.", ARC.length());
		}
		// The mode digit is always 2 for ARPC generation; the type parameter is not sent.
		Bytes bytes = Driver.Commands.CommandK6.packageBuffer("%1d" + "%s" + "%s" +
					"%s" + "%s" + "%s", 
					2,
					MDKSrcKeyStr,
					serialNum,
					ATC,
					ARQC,
					ARC);

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandK6.checkResponse(rsp);
		// check response
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
		}
		
		String[] ret = new String[2];
		bytes = new Bytes(rsp);
		bytes.setOffset(2);
		if((ret[0] = bytes.ReadString(2)) == null || ret[0].length() != 2){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		// A non-"00" code is returned as is, with ret[1] left null.
		if ("00".equals(ret[0])) {
			// The flag picks the expected ARPC length: 32 hex characters for these flags, 16 for
			// 'Z'. Any other flag throws only after the device has already answered.
			switch (keyFlag){
				case 'L':
				case 'P':
				case 'Q':
				case 'R':
				case 'U':
				case 'X':
					if((ret[1] = bytes.ReadString()) == null || ret[1].length() != 32){
						Logger.appendError("Response Buffer abnormal.");
						throw new TAException("Response Buffer abnormal.");
					}
					break;
				case 'Z':
					if((ret[1] = bytes.ReadString()) == null || ret[1].length() != 16){
						Logger.appendError("Response Buffer abnormal.");
						throw new TAException("Response Buffer abnormal.");
					}
					break;
				default:
					Logger.appendError("Value of parameter keyFlag <%c> Invalid.", keyFlag);
					throw new TAException("Value of parameter keyFlag <%c> Invalid.", keyFlag);
			}
			
		}
		return ret;
	}
}
