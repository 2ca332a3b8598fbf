package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class HardLib extends BaseHardLib {

	/**
	 * Builds and sends a KD derive-key command, then returns two response fields: a key of
	 * keyLen+1 characters, and the rest of the buffer. Validation runs before anything is sent.
	 */
	public String[] disperGenKey_KD(int srcKeyType, Object srcKey, int tarKeyType, char tarKeyAlg, int deriveFlag,
			String iv, String deriveFactor, int tarIndex, String tarKeyTag) throws cn.torbenia.exceptions.TAException {
		if (!Driver.KeyType.hasValue(srcKeyType)) {
			Logger.appendError("Value of parameter srcKeyType <%#X> Invalid.", srcKeyType);
			throw new cn.torbenia.exceptions.TAException("Value of parameter srcKeyType <%#X> Invalid.", srcKeyType);
		}
		if (!Driver.KeyType.hasValue(tarKeyType)) {
			Logger.appendError("Value of parameter tarKeyType <%#X> Invalid.", tarKeyType);
			throw new cn.torbenia.exceptions.TAException("Value of parameter tarKeyType <%#X> Invalid.", tarKeyType);
		}
		String srcKeyStr = null;
		if (srcKey instanceof Integer) {
			if (((Integer) srcKey) > 2048 || ((Integer) srcKey) < 1) {
				Logger.appendError("Value of parameter rsaKey Invalid, between '1' and '2048'");
				throw new cn.torbenia.exceptions.TAException("Value of parameter rsaKey Invalid, between '1' and '2048'");
			}
			// An Integer key is sent as an index reference, for example 12 becomes "K0012". A
			// String key is sent exactly as given.
			srcKeyStr = String.format("K%04d", srcKey);
		} else if (srcKey instanceof String) {
			srcKeyStr = (String) srcKey;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new cn.torbenia.exceptions.TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		if (deriveFactor == null) {
			Logger.appendError("Value of parameter deriveFactor <null> Invalid.");
			throw new cn.torbenia.exceptions.TAException("Value of parameter deriveFactor <null> Invalid.");
		}
		int deriveTimes = 0;
		// The header is written before the switch because mode 5 appends its iv directly after it.
		Bytes bytes = Driver.Commands.CommandKD.packageBuffer("%03X%s%03X%c%01X",
				srcKeyType, srcKeyStr, tarKeyType, tarKeyAlg, deriveFlag);
		switch (deriveFlag) {
		// In modes 0 through 3 the factor string must split into 1 to 8 equal pieces: 16
		// characters each for mode 0, 32 characters each for modes 1 to 3.
		case 0:
			deriveTimes = deriveFactor.length() / 16;
			if (!(deriveFactor.length() % 16 == 0 && deriveTimes <= 8 && deriveTimes != 0)) {
				Logger.appendError("Legnth of parameter deriveFactor <%d> Invalid.", deriveFactor.length());
				throw new cn.torbenia.exceptions.TAException("Legnth of parameter deriveFactor <%d> Invalid.", deriveFactor.length());
			}
			break;
		case 1:
		case 3:
			deriveTimes = deriveFactor.length() / 32;
			if (!(deriveFactor.length() % 32 == 0 && deriveTimes <= 8 && deriveTimes != 0)) {
				Logger.appendError("Legnth of parameter deriveFactor <%d> Invalid when deriveFlag=%d.", deriveFactor.length(), deriveFlag);
				throw new cn.torbenia.exceptions.TAException("Legnth of parameter deriveFactor <%d> Invalid when deriveFlag=%d.", deriveFactor.length(), deriveFlag);
			}
			break;
		// Mode 2 is accepted only with target algorithm 'N'.
		case 2:
			if (tarKeyAlg != 'N') {
				Logger.appendError("Value of parameter deriveFlag <%d> when tarKeyAlg=%c.", deriveFlag, tarKeyAlg);
				throw new cn.torbenia.exceptions.TAException("Value of parameter deriveFlag <%d> when tarKeyAlg=%c.", deriveFlag, tarKeyAlg);
			}
			deriveTimes = deriveFactor.length() / 32;
			if (!(deriveFactor.length() % 32 == 0 && deriveTimes <= 8 && deriveTimes != 0)) {
				Logger.appendError("Legnth of parameter deriveFactor <%d> Invalid when deriveFlag=%d.", deriveFactor.length(), deriveFlag);
				throw new cn.torbenia.exceptions.TAException("Legnth of parameter deriveFactor <%d> Invalid when deriveFlag=%d.", deriveFactor.length(), deriveFlag);
			}
			break;
		case 4:
			deriveTimes = deriveFactor.length() / 16;
			if (tarKeyAlg != 'X' && tarKeyAlg != 'U') {
				Logger.appendError("Value of parameter deriveFlag <%d> when tarKeyAlg=%c.", deriveFlag, tarKeyAlg);
				throw new cn.torbenia.exceptions.TAException("Value of parameter deriveFlag <%d> when tarKeyAlg=%c.", deriveFlag, tarKeyAlg);
			}
			// Mode 4 asks for at least two 16-character factors, where the other modes accept one.
			// For example, 32 to 128 characters gives 2 to 8 factors.
			if (!(deriveFactor.length() % 16 == 0 && deriveTimes <= 8 && deriveTimes >= 2)) {
				Logger.appendError("Legnth of parameter deriveFactor <%d> Invalid when deriveFlag=%d.", deriveFactor.length(), deriveFlag);
				throw new cn.torbenia.exceptions.TAException("Legnth of parameter deriveFactor <%d> Invalid when deriveFlag=%d.", deriveFactor.length(), deriveFlag);
			}
			break;
		case 5:
			if (tarKeyAlg != 'L') {
				Logger.appendError("Value of parameter deriveFlag <%d> when tarKeyAlg=%c.", deriveFlag, tarKeyAlg);
				throw new cn.torbenia.exceptions.TAException("Value of parameter deriveFlag <%d> when tarKeyAlg=%c.", deriveFlag, tarKeyAlg);
			}
			if (iv == null || iv.length() != 32) {
				Logger.appendError("Value of Parameter iv <%s> Invalid when deriveFlag=%d", iv, deriveFlag);
				throw new cn.torbenia.exceptions.TAException("Value of Parameter iv <%s> Invalid when deriveFlag=%d", iv, deriveFlag);
			}
			deriveTimes = deriveFactor.length() / 32;
			// Mode 5 checks only the multiple of 32. An empty factor (0 times) and more than 8
			// factors both pass this check.
			if (deriveFactor.length() % 32 != 0) {
				Logger.appendError("Legnth of parameter deriveFactor <%d> Invalid when deriveFlag=%d.", deriveFactor.length(), deriveFlag);
				throw new cn.torbenia.exceptions.TAException("Legnth of parameter deriveFactor <%d> Invalid when deriveFlag=%d.", deriveFactor.length(), deriveFlag);
			}
			// For mode 5 the 32-character iv is written after the header and before the count and
			// factors, so this write must stay ahead of the shared write below.
			bytes.writeString(iv);
			break;
		// Any other deriveFlag is not validated. deriveTimes stays 0 and the whole deriveFactor
		// string is still sent.
		default:
			break;
		}
		// The factor count goes out as two hex digits. For example, 48 characters in mode 0 gives
		// 3 factors, written as "03" followed by the 48 characters.
		bytes.writeString("%02X%s", deriveTimes, deriveFactor);
		// The target index and tag are appended only when tarIndex is in 1..2048. Any other value
		// leaves the derived key unstored and sends no tag.
		if (tarIndex >= 1 && tarIndex <= 2048) {
			int tagLen = 0;
			byte[] tarKeyTagBytes = new byte[0];
			if (tarKeyTag != null) {
				try {
					// The tag limit is measured in GBK bytes, not chars, so a tag of 8 two-byte
					// characters already reaches the 16-byte maximum.
					tarKeyTagBytes = tarKeyTag.getBytes("GBK");
					tagLen = tarKeyTagBytes .length;
				} catch (UnsupportedEncodingException e) {
					Logger.appendError("Exception when transcoding." + "Exception message:" + e.getMessage());
					throw new cn.torbenia.exceptions.TAException("Exception when transcoding." + "Exception message:" + e.getMessage());
				}
			} 
			if (tagLen > 16) {
				Logger.appendError("Length of parameter tarKeyTag <%d> Invalid", tarKeyTag.length());
				throw new cn.torbenia.exceptions.TAException("Length of parameter tarKeyTag <%d> Invalid", tarKeyTag.length());
			}
			// The index is written as K plus four digits, followed by the tag byte length as two
			// decimal digits. For example, index 7 with a 5-byte tag gives "K000705".
			bytes.writeString("K%04d%02d", tarIndex, tagLen);
			bytes.writeBytes(tarKeyTagBytes);
		}

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandKD.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new cn.torbenia.exceptions.TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		// Skip the first 4 bytes of the response, the same offset used after every command here
		// except CY, which skips 2.
		bytes.setOffset(4);
		int keyLen = 0;
		switch (tarKeyAlg) {
		case 'L':
			keyLen = 32;
			break;
		case 'N':
			keyLen = 64;
			break;
		case 'P':
			keyLen = 32;
			break;
		case 'Q':
			keyLen = 32;
			break;
		case 'R':
			keyLen = 32;
			break;
		case 'U':
			keyLen = 32;
			break;
		case 'X':
			keyLen = 32;
			break;
		default:
			break;
		}
		String[] ret = new String[2];
		// The first field is read as keyLen+1 characters. keyLen is 64 for 'N' and 32 for the
		// other listed algorithms; any unlisted tarKeyAlg leaves keyLen at 0, so only one
		// character is read.
		ret[0] = bytes.ReadString(keyLen+1);
		if (ret[0] == null) {
			Logger.appendError("Response Buffer abnormal.");
			throw new cn.torbenia.exceptions.TAException("Response Buffer abnormal.");
		}
		ret[1] = bytes.ReadString();
		if (ret[1].length() != 16 && ret[1] == null) {
			Logger.appendError("Response Buffer abnormal.");
			throw new cn.torbenia.exceptions.TAException("Response Buffer abnormal.");
		}
		return ret;
	}

	/**
	 * Sends a K4 command with the key, 16-character serialNum, 4-character ATC, and data. It
	 * returns the single string read after the 4-byte response header.
	 */
	public String[] calScriptMAC_K4(Object MDKSrcKey, String serialNum, String ATC, String data) throws cn.torbenia.exceptions.TAException {
		String MDKSrcKeyStr = null;
		if (MDKSrcKey instanceof Integer) {
			if (((Integer) MDKSrcKey) > 2048 || ((Integer) MDKSrcKey) < 1) {
				Logger.appendError("Value of parameter MDKSrcKeyIndex Invalid, between '1' and '2048'");
				throw new cn.torbenia.exceptions.TAException("Value of parameter MDKSrcKeyIndex Invalid, between '1' and '2048'");
			}
			MDKSrcKeyStr = String.format("K%04d", (Integer) MDKSrcKey);
		} else if (MDKSrcKey instanceof String) {
			MDKSrcKeyStr = (String) MDKSrcKey;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new cn.torbenia.exceptions.TAException("Type of parameter srcKey Invalid, 'int' or 'String'.");
		}
		if (serialNum.length() != 16) {
			Logger.appendError("Value of parameter serialNum <%d> Invalid.", serialNum.length());
			throw new cn.torbenia.exceptions.TAException("Value of parameter serialNum <%d> Invalid.", serialNum.length());
		}
		if (ATC.length() != 4) {
			Logger.appendError("Value of parameter ATC <%d> Invalid.", ATC.length());
			throw new cn.torbenia.exceptions.TAException("Value of parameter ATC <%d> Invalid.", ATC.length());
		}
		if (data.length() == 0) {
			Logger.appendError("Value of parameter data <null> Invalid.", data);
			throw new cn.torbenia.exceptions.TAException("Value of parameter data <null> Invalid.", data);
		}
		
		// The length field is half the character count, written as three hex digits. For example,
		// 20 hex characters of data becomes "00A".
		Bytes bytes = Driver.Commands.CommandK4.packageBuffer("%s%s%s%03X%s", MDKSrcKeyStr, serialNum, ATC, data.length()/2, data);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandK4.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new cn.torbenia.exceptions.TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		String[] ret = new String[1];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		ret[0] = bytes.ReadString();
		if (ret[0] == null) {
			Logger.appendError("Response Buffer abnormal.");
			throw new cn.torbenia.exceptions.TAException("Response Buffer abnormal.");
		}
		return ret;
	}
	
	/**
	 * Builds the same request layout as K4 but under command K2.
	 */
	public String[] scriptEnc_K2(Object MDKSrcKey, String serialNum, String ATC, String data) throws cn.torbenia.exceptions.TAException {
		String MDKSrcKeyStr = null;
		if (MDKSrcKey instanceof Integer) {
			if (((Integer) MDKSrcKey) > 2048 || ((Integer) MDKSrcKey) < 1) {
				Logger.appendError("Value of parameter MDKSrcKeyIndex Invalid, between '1' and '2048'");
				throw new cn.torbenia.exceptions.TAException("Value of parameter MDKSrcKeyIndex Invalid, between '1' and '2048'");
			}
			MDKSrcKeyStr = String.format("K%04d", (Integer) MDKSrcKey);
		} else if (MDKSrcKey instanceof String) {
			MDKSrcKeyStr = (String) MDKSrcKey;
		} else {
			Logger.appendError("Value of parameter MDKSrcKey Invalid, between '1' and '2048'");
			throw new cn.torbenia.exceptions.TAException("Value of parameter MDKSrcKey Invalid, between '1' and '2048'");
		}
		if (serialNum.length() != 16) {
			Logger.appendError("Value of parameter serialNum <%d> Invalid.", serialNum.length());
			throw new cn.torbenia.exceptions.TAException("Value of parameter serialNum <%d> Invalid.", serialNum.length());
		}
		if (ATC.length() != 4) {
			Logger.appendError("Value of parameter ATC <%d> Invalid.", ATC.length());
			throw new cn.torbenia.exceptions.TAException("Value of parameter ATC <%d> Invalid.", ATC.length());
		}
		if (data.length() == 0) {
			Logger.appendError("Value of parameter data <null> Invalid.", data);
			throw new cn.torbenia.exceptions.TAException("Value of parameter data <null> Invalid.", data);
		}
		
		// The data length is sent in bytes as three hex digits, taken as data.length()/2.
		Bytes bytes = Driver.Commands.CommandK2.packageBuffer("%s%s%s%03X%s", MDKSrcKeyStr, serialNum, ATC, data.length()/2, data);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandK2.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new cn.torbenia.exceptions.TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		String[] ret = new String[1];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		ret[0] = bytes.ReadString();
		if (ret[0] == null) {
			Logger.appendError("Response Buffer abnormal.");
			throw new cn.torbenia.exceptions.TAException("Response Buffer abnormal.");
		}
		return ret;
	}
	
	/**
	 * Sends a CY check. The fields are concatenated with no length prefixes, so their fixed widths
	 * are what separate them. mainAccount and division are not length-checked.
	 */
	public String[] checkCVV_CY(Object CVK, String CVV, String mainAccount, String division, String validity, String serviceCode) throws cn.torbenia.exceptions.TAException {
		String CVKStr = null;
		if (CVK instanceof Integer) {
			if (((Integer) CVK) > 2048 || ((Integer) CVK) < 1) {
				Logger.appendError("Value of parameter ZPKKeyIndex Invalid, between '1' and '2048'");
				throw new cn.torbenia.exceptions.TAException("Value of parameter ZPKKeyIndex Invalid, between '1' and '2048'");
			}
			CVKStr = String.format("K%04d", (Integer) CVK);
		} else if (CVK instanceof String) {
			CVKStr = (String) CVK;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new cn.torbenia.exceptions.TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		if (CVV.length() != 3) {
			Logger.appendError("Value of parameter CVV Invalid.", CVV);
			throw new cn.torbenia.exceptions.TAException("Value of parameter CVV Invalid.", CVV);
		}
		
		if (validity.length() != 4) {
			Logger.appendError("Value of parameter validity Invalid.", validity);
			throw new cn.torbenia.exceptions.TAException("Value of parameter validity Invalid.", validity);
		}
		
		if (serviceCode.length() != 3) {
			Logger.appendError("Value of parameter serviceCode Invalid.", serviceCode);
			throw new cn.torbenia.exceptions.TAException("Value of parameter serviceCode Invalid.", serviceCode);
		}
		
		Bytes bytes = Driver.Commands.CommandCY.packageBuffer("%s%s%s%s%s%s", CVKStr, CVV, mainAccount, division, validity, serviceCode);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandCY.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new cn.torbenia.exceptions.TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		String[] ret = new String[1];
		bytes = new Bytes(rsp);
		// Only 2 bytes are skipped here. The rest of the response must be exactly 2 characters, or
		// it is treated as abnormal.
		bytes.setOffset(2);
		ret[0] = bytes.ReadString();
		if ((ret[0] == null) || (ret[0].length() != 2)) {
			Logger.appendError("Response Buffer abnormal.");
			throw new cn.torbenia.exceptions.TAException("Response Buffer abnormal.");
		}
		return ret;
	}
	
	/**
	 * The account must be exactly 12 characters. pinLen is sent as two decimal digits and is not
	 * range-checked here.
	 */
	public String[] genPIN_JA(String account, int pinLen) throws cn.torbenia.exceptions.TAException {
		if (account.length() != 12) {
			Logger.appendError("Value of parameter account Invalid.", account);
			throw new cn.torbenia.exceptions.TAException("Value of parameter account Invalid.", account);
		}
		Bytes bytes = Driver.Commands.CommandJA.packageBuffer("%s%02d", account, pinLen);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandJA.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new cn.torbenia.exceptions.TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		String[] ret = new String[1];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		ret[0] = bytes.ReadString();
		if (ret[0] == null) {
			Logger.appendError("Response Buffer abnormal.");
			throw new cn.torbenia.exceptions.TAException("Response Buffer abnormal.");
		} 
		return ret;
	}
	
	/**
	 * Every entry must have the same length as the first. The header holds the count as two hex
	 * digits and the length as two decimal digits, so 3 PINs of length 6 gives "0306".
	 */
	public boolean SP_setWeakPin(ArrayList<String> weakPwdSet) throws cn.torbenia.exceptions.TAException {
		if (weakPwdSet == null) {
			Logger.appendError("Parameter weakPwdSet <null> Invalid.");
			throw new cn.torbenia.exceptions.TAException("Parameter weakPwdSet <null> Invalid.");
		}
		// An empty list fails here, before any command is built.
		int len = weakPwdSet.get(0).length();
		Bytes bytes = Driver.Commands.CommandSP.packageBuffer("%02X%02d", weakPwdSet.size(), len);
		for(String s : weakPwdSet) {
			if (s == null || s.length() != len) {
				Logger.appendError("Parameter SET Invalid, length not same");
				throw new cn.torbenia.exceptions.TAException("Parameter SET Invalid, length not same");
			}
			bytes.writeString(s);
		}
		int rc = 0;
		byte[] msg = bytes.getBytes();
		// the weak PIN list is sent to every HSM; any failure fails the whole call
		ArrayList<byte[]> rsp = comm.bufferSwap2All(msg);
		for(byte[] ba : rsp) {
			// Failures are returned as false rather than thrown, so callers must check the result.
			if (ba == null) {
				Logger.appendError("Response null From one HSm.");
				return false;
			}
			rc = Driver.Commands.CommandSP.checkResponse(ba);
			if(rc != 0) {
				Logger.appendError("Get ErrorCode <%d> From One HSM.", rc);
				return false;
			}
		}
		return true;
	}

}
