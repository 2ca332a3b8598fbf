package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

public class HardLib extends BaseHardLib {
	/**
	 * Sends command F4 and returns two strings: the hex data whose length the response declares,
	 * then whatever follows it, or an empty string if nothing follows.
	 */
	public ArrayList<String> F4_decryptOtpSeed
	(	
		int				keyType,		// 源密钥类型
		Object			key,			// 源密钥：Int类型为索引（1-2048），否则为密钥字符串
		String			deriveFactor,	// 密钥分散因子1，32的倍数位16进制字符串，可为null
		int				macFlagCipher,	// 密文MAC校验标志
		String			macIvCipher,	// 密文MAC校验初值
		String			cipher,			// 密文数据，长度不小于16
		String			macCipher,		// 密文MAC，可为null
		int				macFlagPlain,	// 初始因子MAC校验标志
		String			macIvPlain,		// 初始因子MAC校验初值
		int				padFlag 		//填充方式：0：不填充数据；BCD编码，如果“数据原文”长度是8的倍数，不填充数据；
										// 1：不填充数据；BCD编码，如果“数据原文”长度是8的偶数倍，不填充数据；
										// 2：0x80 0x00填充模式，8字节对齐；
										// 3：0x80 0x00填充模式，16字节对齐；
										// 4: 0x80 0x00 0x00补齐模式，8字节对齐；
										// 5: 0x80 0x00 0x00补齐模式，16字节对齐；
										// 6-9 预留
										// 10：PKCS#5填充模式，8字节对齐；
										// 11：PKCS#5填充模式，16字节对齐；
	)
	throws TAException{
		//Check
		if (	!Driver.KeyType.hasValue(keyType)){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType));
		}
		String keyStr = null;
		if (key instanceof Integer){
			if ( (int)key > 2048 || (int)key < 1){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter key Invalid, between '+SJJ1310.MININDEX_SYMMKEY+' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter key Invalid, between '+SJJ1310.MININDEX_SYMMKEY+' and '2048'");
			}
			// An integer key is sent as a key index, "K" plus four decimal digits, so index 7
			// becomes "K0007". The range check above keeps the number within four digits.
			keyStr = String.format("K%04d", (Integer)key);
		}else if (key instanceof String){
			keyStr = (String)key;
		}else{
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		
		int deriveTimes = 0;
		if (deriveFactor != null){
			// Each derivation factor is 32 hex characters, so the count is the length divided by
			// 32. For example, 64 characters gives 2, sent as "02". Up to 8 factors (256
			// characters) are accepted.
			deriveTimes = deriveFactor.length() / 32;
			if ( deriveFactor.length() % 32 != 0 || deriveTimes > 8){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor1 <%d> Invalid.", deriveFactor.length()));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor1 <%d> Invalid.", deriveFactor.length()));
			}
		}else{
			// A null factor becomes empty, so the "%s" below writes nothing and the count is sent
			// as "00".
			deriveFactor = "";
		}
		if (macFlagCipher != 0 && macFlagCipher != 1){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macFlagCipher  <%d> Invalid.", macFlagCipher));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macFlagCipher  <%d> Invalid.", macFlagCipher));
		}
		
		if (macFlagPlain != 0 && macFlagPlain != 1){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macFlagPlain  <%d> Invalid.", macFlagPlain));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macFlagPlain  <%d> Invalid.", macFlagPlain));
		}
		if (macFlagCipher != 0 && (macIvCipher == null || macIvCipher.length() != 32)){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter macIvCipher  <%d> Invalid.", macIvCipher.length()));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter macIvCipher  <%d> Invalid.", macIvCipher.length()));
		}
		if (macFlagPlain != 0 && (macIvPlain == null || macIvPlain.length() != 32)){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter macIvPlain  <%d> Invalid.", macIvPlain == null ? 0 : macIvPlain.length()));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter macIvPlain  <%d> Invalid.", macIvPlain == null ? 0 : macIvPlain.length()));
		}
		if (cipher.length() < 16){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter seedLength <%d> Invalid.", cipher.length()));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter seedLength <%d> Invalid.", cipher.length()));
		}
		
		if (padFlag < 0 && padFlag > 5 && padFlag < 10 && padFlag > 11){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter padFlag <%d> Invalid.", padFlag));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter padFlag <%d> Invalid.", padFlag));
		}
		// Header fields are hex: the key type as three digits, the derivation count and the cipher
		// MAC flag as two digits each.
		Bytes bytes = Driver.Commands.CommandF4.packageBuffer("%03X%s%02X%s%02X", 
			keyType, keyStr,
			deriveTimes, deriveFactor,
			macFlagCipher
		);
		// The cipher MAC IV is part of the message only when its flag is set. Without the flag,
		// the MAC field below is sent as all zeros.
		if (macFlagCipher != 0){
			bytes.writeString(macIvCipher);
			if (macCipher == null)
				macCipher = new String();
		}else{
			macCipher = new String();
		}
		// MAC field is always 32 hex chars, zero padded
		macCipher = (macCipher + "00000000000000000000000000000000").substring(0, 32);
		// The length prefix counts bytes, not hex characters, as three decimal digits. A
		// 32-character cipher is sent as "016".
		bytes.writeString("%03d%s%s", cipher.length()/2,	cipher, macCipher);
		// The plaintext MAC flag comes right after the pad flag, and its IV follows only when that
		// flag is set. This order fixes where each field sits in the message.
		bytes.writeString("%02X%02X", padFlag, macFlagPlain);
		if (macFlagPlain != 0){
			bytes.writeString(macIvPlain);
		}
		byte[] msg = bytes.getBytes();
		
		// The message goes out over comm and the raw reply comes back. Nothing is parsed until
		// checkResponse accepts it.
		byte[] rsp = comm.buffSwap(msg);

		// Check response.
		int rc = Driver.Commands.CommandF4.checkResponse(rsp);
		if (rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		ArrayList<String> ret = new ArrayList<>();
		bytes = new Bytes(rsp);
		// Reading starts 4 characters into the reply, past the part checkResponse has already
		// examined.
		bytes.setOffset(4);
		// A three-digit byte count is followed by twice that many hex characters. The bounds check
		// turns a short or bad reply into an exception instead of an out-of-range read.
		int length = bytes.ReadInteger(3);
		if (length < 0 || length * 2 > bytes.remainLength()) {
			Logger.appendError(ErrorCodes.FRMERR_FAILED, "Parse response failed.");
			throw new TAException(ErrorCodes.FRMERR_FAILED, "Parse response failed.");
		}

		ret.add(bytes.ReadString(length*2));
		// The list always holds two entries, so callers can index 1 even when the reply ends after
		// the first field.
		if (bytes.remainLength() > 0)
			ret.add(bytes.ReadString());
		else
			ret.add(new String());
		return ret;
	}
	
	private enum FCT{
		T(1),
		C(2),
		Q(4);
		int value;
		FCT(int value){
			this.value = value;
		}
		/**
		 * True when the T or C bit is set. A value with only Q, or 0, is not supported.
		 */
		static boolean suportable(int value){
			if ((T.value & value)> 0 || (C.value & value) > 0)
				return true;
			return false;
		}
		/**
		 * Maps a bit combination to a code from 1 to 6. For example, T|Q (5) gives 4. Q alone, 0,
		 * or any other combination gives 0.
		 */
		static int toHsmType(int value){
			int ret = 0;
			if (value == T.value)
				ret = 1;
			else if (value == C.value)
				ret = 2;
			else if (value == (T.value | C.value))
				ret = 3;
			else if (value == (T.value | Q.value))
				ret = 4;
			else if (value == (C.value | Q.value))
				ret = 5;
			else if (value == (T.value | C.value | Q.value))
				ret = 6;
			return ret;
		}
	}
	
	protected enum TransformAlg{	
		TA_SM3(0),
		TA_SHA1(1),
		TA_SHA256(2),
		TA_HMAC_SM3(3),
		TA_HMAC_SHA1(4),
		TA_HMAC_SHA256(5),
		TA_SM4_CBC_MAC(6),
		TA_NOTRANSFORM(9);
		int value;
		TransformAlg(int value){
			this.value = value;
		}
		/**
		 * Only the listed codes (0 to 6 and 9) are accepted, so 7 and 8 return false.
		 */
		static boolean has(int value){
			for(TransformAlg a : TransformAlg.values())
				if (value == a.value)
					return true;
			return false;
		}
	}
	
	/**
	 * Sends command F5 and returns the OTP value, then the rest of the reply as a string.
	 */
	public ArrayList<String> F5_generateOtp
	(			
		int				keyType,		// 源密钥类型
		Object			key,			// 源密钥：Int类型为索引（1-2048），否则为密钥字符串
		String			deriveFactor,	// 密钥分散因子1，32的倍数位16进制字符串，可为null
		int				macFlagCipher,	// 密文MAC校验标志
		String			macIvCipher,	// 密文MAC校验初值
		String			cipher,			// 密文数据，长度不小于16
		String			macCipher,		// 密文MAC，可为null
		int				padFlag, 		// 填充方式：0：不填充数据；BCD编码，如果“数据原文”长度是8的倍数，不填充数据；
										// 1：不填充数据；BCD编码，如果“数据原文”长度是8的偶数倍，不填充数据；
										// 2：0x80 0x00填充模式，8字节对齐；
										// 3：0x80 0x00填充模式，16字节对齐；
										// 4: 0x80 0x00 0x00补齐模式，8字节对齐；
										// 5: 0x80 0x00 0x00补齐模式，16字节对齐；
										// 6-9 预留
										// 10：PKCS#5填充模式，8字节对齐；
										// 11：PKCS#5填充模式，16字节对齐；
		String			iD,				// ID，可为null
		int				otpType,		// 运算类型：1、2或20
		int				otpLen			// OTP口令长度：4-10

	)throws TAException{
		//Check
		if (	!Driver.KeyType.hasValue(keyType)){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType));
		}
		
		String keyStr = null;
		if (key instanceof Integer){
			if ( (int)key > 2048 || (int)key < 1){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter key Invalid, between '+SJJ1310.MININDEX_SYMMKEY+' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter key Invalid, between '+SJJ1310.MININDEX_SYMMKEY+' and '2048'");
			}
			// Uses the same "K%04d" index form as F4, so index 12 becomes "K0012".
			keyStr = String.format("K%04d", (Integer)key);
		}else if (key instanceof String){
			keyStr = (String)key;
		}else{
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		
		int deriveTimes = 0;
		if (deriveFactor != null){
			// Same rule as F4: 32 hex characters per factor, at most 8 factors.
			deriveTimes = deriveFactor.length() / 32;
			if ( deriveFactor.length() % 32 != 0 || deriveTimes > 8){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor1 <%d> Invalid.", deriveFactor.length()));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor1 <%d> Invalid.", deriveFactor.length()));
			}
		}else{
			deriveFactor = "";
		}

		if (macFlagCipher != 0 && macFlagCipher != 1){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macFlagCipher  <%d> Invalid.", macFlagCipher));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macFlagCipher  <%d> Invalid.", macFlagCipher));
		}
		if (macFlagCipher != 0 && (macIvCipher == null || macIvCipher.length() != 32)){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter macIvCipher  <%d> Invalid.", macIvCipher.length()));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter macIvCipher  <%d> Invalid.", macIvCipher.length()));
		}
		if (cipher.length() < 16){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter seedLength <%d> Invalid.", cipher.length()));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter seedLength <%d> Invalid.", cipher.length()));
		}
		
		// Accepted pad modes are 0 to 5, 10 and 11. The reserved values 6 to 9 are rejected.
		if ( !( padFlag >=0 && padFlag <= 5 || padFlag>=10 && padFlag <= 11)){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter pad <%d> Invalid.", padFlag));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter pad <%d> Invalid.", padFlag));
		}
		
		if (! (otpType == 1 || otpType == 2 || otpType == 20)){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter otpType <%d> Invalid.", otpType));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter otpType <%d> Invalid.", otpType));
		}
		
		if ( !(otpLen >= 4 && otpLen <= 10)){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter otpLen <%d> Invalid.", otpLen));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter otpLen <%d> Invalid.", otpLen));
		}
		
		Bytes bytes = Driver.Commands.CommandF5.packageBuffer("%03X%s%02X%s%02X", 
			keyType, keyStr,
			deriveTimes, deriveFactor,
			macFlagCipher
		);
		// The cipher MAC IV is written only when the flag is 1. The MAC field is still always
		// sent.
		if (macFlagCipher != 0){
			bytes.writeString(macIvCipher);
			if(macCipher == null)
				macCipher = new String();
		}else{
			macCipher = new String();
		}
		// A null ID is sent as length "000" with no data after it.
		if (iD == null)
			iD = new String();
		// MAC field is always 32 hex chars, zero padded
		macCipher = (macCipher + "00000000000000000000000000000000").substring(0, 32);
		bytes.writeString("%03d%s%s", cipher.length()/2,	cipher, macCipher);
		bytes.writeString("%02X", padFlag);
		// The ID length counts bytes as three decimal digits. A 16-character ID is sent as "008".
		bytes.writeString("%03d", iD.length()/2);
		bytes.writeString(iD);
		// Both values are sent as two decimal digits. For example, type 20 with length 6 gives
		// "2006".
		bytes.writeString("%02d%02d", otpType, otpLen);
		
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		// Check response.
		int rc = Driver.Commands.CommandF5.checkResponse(rsp);
		if (rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		ArrayList<String> ret = new ArrayList<>();
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		
		// The OTP length here has two digits, unlike the three-digit field in F4.
		int length = bytes.ReadInteger(2);
		if (length < 0 || length * 2 > bytes.remainLength()) {
			Logger.appendError(ErrorCodes.FRMERR_FAILED, "Parse response failed.");
			throw new TAException(ErrorCodes.FRMERR_FAILED, "Parse response failed.");
		}
		
		// The OTP digits are read into an int before being turned back into a string, so leading
		// zeros are not kept.
		ret.add(String.valueOf(bytes.ReadInteger(length)));
		ret.add(bytes.ReadString());
		return ret;
	}
}
