package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Wraps device commands F8, G1 and KR. Each method checks its parameters, packs a request, swaps
 * it with the device, checks the response code and parses the fields that start at offset 4.
 */
public class HardLib extends BaseHardLib {

	/**
	 * 变换算法
	 */
	protected enum TransformAlg {
		/**
		 * Each enum value is the code sent on the wire with %01X. has() accepts only these codes,
		 * so 7 and 8 are rejected.
		 */
		TA_SM3(0),
		TA_SHA1(1),
		TA_SHA256(2),
		TA_HMAC_SM3(3),
		TA_HMAC_SHA1(4),
		TA_HMAC_SHA256(5),
		TA_SM4_CBC_MAC(6),
		TA_NOTRANSFORM(9);
		
		int value;
		TransformAlg(int value) {this.value = value;}
		/**
		 * Linear scan over the few constants. Any int not listed returns false.
		 */
		static boolean has(int value) {
			for (TransformAlg alg : values()) {
				if (value == alg.value) { return true;}
			}
			return false;
		}

	}
	
	
	/**
	 * OTP验证
	 */
	public ArrayList<Integer> F8_verifyOtp(int keyType, Object key, String deriveFactor, int transformAlg, byte[] transformFactor, String transformIV, 
			int otpType, int factorCombinationType, 
			int timeWindow, int timeFactorType, String timeFactor, int timeCycle, int timeOffsetDirection, int timeOffset, 
			int eventWindow, String eventFactor, String challengeFactor, 
			int macFlagCipher, String macIvCipher, String macCipher, 
			String seedCipher, int padFlag, String otp) throws TAException {
		// 1、检验参数
		if (!Driver.KeyType.hasValue(keyType)){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					String.format("Value of parameter keyType <%#X> Invalid.", keyType));
		}
		
		// 1.1、key
		String keyStr = null;
		if (key instanceof Integer) {
			// Integer keys are slot numbers from 1 to 2048 and are sent as "K" plus four digits,
			// so 7 becomes "K0007". A String key is passed through unchecked.
			if ((int)key > 2048 || (int)key < 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter key Invalid, between '+SJJ1310.MININDEX_SYMMKEY+' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter key Invalid, between '+SJJ1310.MININDEX_SYMMKEY+' and '2048'");
			} else {
				keyStr = String.format("K%04d", (int) key);
			}
		} else if (key instanceof String) {
			keyStr = (String) key;
		} else {
			Logger.appendError( "Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		
		
		// 1.2、deriveFactor
		int deriveTimes = 0;
		if (deriveFactor != null) {
			// Each derivation factor is 32 characters. For example, 64 characters gives
			// deriveTimes 2. At most 8 factors (256 characters) are allowed, and the length must
			// be an exact multiple of 32.
			deriveTimes = deriveFactor.length()/32;
			if (deriveFactor.length()%32!=0 || deriveTimes > 8) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Length of deriveFactor <%d> Invalid.",
						deriveFactor.length()));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Length of deriveFactor <%d> Invalid.",
						deriveFactor.length()));
			}
		} else {
			// A null factor becomes an empty string, so %02X%s writes "00" followed by nothing.
			deriveFactor = String.valueOf("");
		}
		

		// 1.3、变换算法
		if (!TransformAlg.has(transformAlg)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of transformAlg <%d> Invalid.",
					transformAlg));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					String.format("Value of transformAlg <%d> Invalid.", transformAlg));
		}
		
		// 1.4、变换密钥因子
		if (transformAlg != TransformAlg.TA_NOTRANSFORM.value) {
			// The factor and the IV are validated only when a transform is used. The IV is
			// required only for TA_SM4_CBC_MAC and must be 32 characters.
			if (transformFactor == null || transformFactor.length < 1 || transformFactor.length > 1024) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Parameter transformFactor <"+transformFactor+"> Invalid.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Parameter transformFactor <"+transformFactor+"> Invalid.");
			}
			if (transformAlg == TransformAlg.TA_SM4_CBC_MAC.value && (transformIV == null ||  transformIV.length() != 32)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Parameter transformIV <"+transformIV+"> Invalid.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Parameter transformIV <"+transformIV+"> Invalid.");
			}
		}
		
		// 1.5、因子及组合规则
		if (factorCombinationType==1 
				|| factorCombinationType==3 
				|| factorCombinationType==4 
				|| factorCombinationType==6) {
			if (timeWindow < 0 || timeWindow > 127) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of timeWindow <%d> Invalid.", timeWindow));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of timeWindow <%d> Invalid.", timeWindow));
			}
			
			if (timeFactor == null || timeFactor.length() != 16) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of timeFactor <"+timeFactor+"> Invalid.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of timeFactor <"+timeFactor+"> Invalid.");
			}
			
			// timeCycle is range-checked only when timeFactorType is 1, because it is packed only
			// in that case.
			if (timeFactorType == 1 && (timeCycle < 1 || timeCycle > 60) ) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of timeCycle <"+timeCycle+"> Invalid.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of timeCycle <"+timeCycle+"> Invalid.");
			}
		}
		
		// Combination types 2, 3, 5 and 6 include the event factor.
		if (factorCombinationType==2 
				|| factorCombinationType==3 
				|| factorCombinationType==5 
				|| factorCombinationType==6) {
			if (eventWindow < 0 || eventWindow > 10) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of timeWindow <%d> Invalid.", eventWindow));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of timeWindow <%d> Invalid.", eventWindow));
			}
			
			if (eventFactor == null || eventFactor.length() != 8) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of eventFactor <"+eventFactor+"> Invalid.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of eventFactor <"+eventFactor+"> Invalid.");
			}
		}
		
		// Combination types 4, 5 and 6 include the challenge factor. Its length must be 4 to 255
		// characters.
		if (factorCombinationType==4 
				|| factorCombinationType==5 
				|| factorCombinationType==6) {
			if (challengeFactor == null || challengeFactor.length() < 4 || challengeFactor.length() > 255) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of challengeFactor <"+challengeFactor+"> Invalid.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of challengeFactor <"+challengeFactor+"> Invalid.");
			}
		}
		
		// 1.6、SWDK明文种子密文的解密密钥标识与IV
		switch (macFlagCipher) {
			// When macFlagCipher is 0, the IV and MAC become empty strings so the final format
			// writes nothing for them.
			case 0:
				macIvCipher = new String();
				macCipher = new String();
				break;
			case 1:
				if (macIvCipher == null || macIvCipher.length() != 32) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macIvCipher  <%s> Invalid.", macIvCipher));
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macIvCipher  <%s> Invalid.", macIvCipher));
				}
				
				if (macCipher == null || macCipher.length() < 4) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macCipher  <%s> Invalid.", macCipher));
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macCipher  <%s> Invalid.", macCipher));
				}
				// Pads the MAC with '0' characters, or truncates it, to exactly 32 characters. For
				// example, "ABCD" becomes "ABCD" followed by 28 zeros.
				macCipher = (macCipher + "00000000000000000000000000000000").substring(0, 32);
				break;
			default:
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macFlagCipher  <%d> Invalid.", macFlagCipher));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macFlagCipher  <%d> Invalid.", macFlagCipher));
		}

		// 1.7、种子密钥
		if (seedCipher == null 
				|| seedCipher.length()%2 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of seedCipher <"+seedCipher+"> Invalid.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of seedCipher <"+seedCipher+"> Invalid.");
		}
		
		// 1.8、动态口令
		if (otp.length() > 10 || otp.length() < 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter otp <%d> Invalid.", otp.length()));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter otp <%d> Invalid.", otp.length()));
		}
		

		// 2、打包
		Bytes bytes = Driver.Commands.CommandF8.packageBuffer("%03X%s%02X%s%01X", 
				keyType, 
				keyStr, 
				deriveTimes,
				deriveFactor,
				transformAlg );
		
		// 2.1、变换密钥因子
		if (transformAlg != TransformAlg.TA_NOTRANSFORM.value) {
			// The factor's byte length is sent as four decimal digits, which always fits because
			// the limit is 1024. The raw bytes follow the length directly.
			bytes.writeString("%04d", transformFactor.length);
			bytes.appendBuffer(transformFactor);
			if (transformAlg == TransformAlg.TA_SM4_CBC_MAC.value) {
				bytes.writeString(transformIV);
			}
		}
		
		// 2.2、其余
		bytes.writeString("%01X%01X",
				otpType,
				factorCombinationType);
		
		
		if (factorCombinationType==1 
				|| factorCombinationType==3 
				|| factorCombinationType==4 
				|| factorCombinationType==6) {
			// The order is window, factor type, 16-character time factor, optional cycle, then
			// direction and offset. The device reads these fields by position.
			bytes.writeString("%03d%01d%s", 
					timeWindow, 
					timeFactorType,
					timeFactor );
			
			// The two-digit cycle is present only for timeFactorType 1, which matches the
			// validation above.
			if (timeFactorType == 1) {
				bytes.writeString("%02d", timeCycle );
			}
			bytes.writeString("%01d%03d", 
					timeOffsetDirection, 
					timeOffset );
		}
		
		if (factorCombinationType==2 
				|| factorCombinationType==3 
				|| factorCombinationType==5 
				|| factorCombinationType==6) {
			bytes.writeString("%03d%s", 
					eventWindow, 
					eventFactor );

		}
		
		if (factorCombinationType==4 
				|| factorCombinationType==5 
				|| factorCombinationType==6) {
			// The challenge is prefixed by its character count as four digits. For example,
			// "123456" is sent as "0006123456".
			bytes.writeString("%04d%s", 
					challengeFactor.length(),
					challengeFactor  );

		}
		
		// For a 32-character seed, seedCipher.length()/2 is written as "016". The OTP is prefixed
		// by its length as two digits, for example "06".
		bytes.writeString("%02X%s%s%03d%s%02X%02d%s", 
				macFlagCipher,
				macIvCipher,
				macCipher,
				seedCipher.length()/2,
				seedCipher,
				padFlag,
				otp.length(),
				otp );
		
		
		// 3、通讯
		byte[] msg = bytes.getBytes();
		byte[] rsp = this.comm.buffSwap(msg);
		
		// 4、检查错误码		
		int rc = Driver.Commands.CommandF8.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError( Driver.ErrorCodes.getInstance(rc), "Failed." );
			throw new TAException( Driver.ErrorCodes.getInstance(rc), "Failed." );
		}

		
		// 5、解析
		ArrayList<Integer> ret = new ArrayList<Integer>();
		bytes = new Bytes(rsp);
		// Fields are read starting at offset 4 of the response.
		bytes.setOffset(4);
		
		// The response holds two result fields in sequence, and each becomes one list entry in the
		// same order. Flag 0 means no value. Flag 1 is followed by a three-digit value that is
		// added as it is. Flag 2 is followed by a three-digit value that is added negated.
		switch (bytes.ReadInteger(1)) {
			case 0:
				ret.add(0);
				break;
				
			case 1:
			{
				int value = bytes.ReadInteger(3);
				// A negative result from ReadInteger is treated as a failure of the command.
				if (value < 0) { //错误码
					Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
					throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
				}
				ret.add(value);
				break;
			}
			
			case 2:
			{
				int value = bytes.ReadInteger(3);
				if (value < 0) { //错误码
					Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
					throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
				}
				ret.add(value*-1);
				break;
			}
			default:
				Logger.appendError(ErrorCodes.FRMERR_FAILED, "Parse response failed.");
				throw new TAException(ErrorCodes.FRMERR_FAILED, "Parse response failed.");	
		}
		
		// This is the second result field, parsed the same way as the first. The list therefore
		// always has exactly two entries.
		switch (bytes.ReadInteger(1)) {
		case 0:
			ret.add(0);
			break;
			
		case 1:
		{
			int value = bytes.ReadInteger(3);
			if (value < 0) { //错误码
				Logger.appendError( Driver.ErrorCodes.getInstance(rc), "Failed.");
				throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
			}
			ret.add(value);
			break;
		}
		
		case 2:
		{
			int value = bytes.ReadInteger(3);
			if (value < 0) { //错误码
				Logger.appendError( Driver.ErrorCodes.getInstance(rc), "Failed.");
				throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
			}
			ret.add(value*-1);
			break;
		}
		default:
			Logger.appendError(ErrorCodes.FRMERR_FAILED, "Parse response failed.");
			throw new TAException(ErrorCodes.FRMERR_FAILED, "Parse response failed.");	
		}
		
		// 6、返回
		return ret;		
	}
	
	
	/**
	 *  导出三因子
	 */
	public String[][] G1_exportThreeKey(int encAlgModel, Object proKey, Object exportKey, String keyData, String cardCounter) throws TAException {
		// 1、检验参数
		String proKeyStr = null;
		if (proKey instanceof Integer) {
			if ((int)proKey > 2048 || (int)proKey < 1) {
				Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
			}
			// Slot numbers from 1 to 2048 are sent as "K" plus four digits, for both the
			// protection key and the export key.
			proKeyStr = String.format("K%04d", (int) proKey);
		} else if (proKey instanceof String){
			proKeyStr = (String) proKey;
		} else {
			Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
		}
		
		String exportKeyStr = null;
		if (exportKey instanceof Integer) {
			if ((int)exportKey > 2048 || (int)exportKey < 1) {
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
		
		// keyData must be exactly 12 characters and cardCounter exactly 4. They are packed without
		// separators, so fixed lengths keep the fields aligned.
		if (keyData.length() != 12) {
			Logger.appendError("Length of parameter keyData <%d> Invalid.", keyData.length());
			throw new TAException("Length of parameter keyData <%d> Invalid.", keyData.length());
		}
		
		if (cardCounter.length() != 4) {
			Logger.appendError("Kength of parameter cardCounter <%d> Invalid.", cardCounter.length());
			throw new TAException("Length of parameter cardCounter <%d> Invalid.", cardCounter.length());
		}
		
		// 2、打包
		Bytes bytes = Driver.Commands.CommandG1.packageBuffer("%02d%s%s%s%s", 
				encAlgModel,
				proKeyStr,
				exportKeyStr,
				keyData,
				cardCounter);
		
		// 3、通讯
		byte[] msg = bytes.getBytes();
		byte [] rsp = this.comm.buffSwap(msg);
		
		// 4、检查错误码
		int rc = Driver.Commands.CommandG1.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError( Driver.ErrorCodes.getInstance(rc), "Failed." );
			throw new TAException( Driver.ErrorCodes.getInstance(rc), "Failed." );
		}
		
		// 5、 解析
		String[][] ret = new String[3][2];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		
		// The response holds three pairs of a 32-character value and a 16-character value, 144
		// characters in all. A short read in any pair aborts the parse.
		for (int i=0; i<=2; i++) {
			ret[i][0] = bytes.ReadString(32);
			if (ret[i][0].length() != 32) {
				Logger.appendError("Response Buffer abnormal.");
				throw new TAException("Response Buffer abnormal.");
			}
			
			ret[i][1] = bytes.ReadString(16);
			if (ret[i][1].length() != 16) {
				Logger.appendError("Response Buffer abnormal.");
				throw new TAException("Response Buffer abnormal.");
			}
		}

		
		// 6、返回
		return ret;
	}	
	
	
	/**
	 * 随机生成密钥
	 */
	public String[] KR_genRandomKey(int keyType, char keyFlag, char keyStoreFlag, int keyIndex, String keyTag) throws TAException {
		// 1、检验参数
		if (!Driver.KeyType.hasValue(keyType)) {
			Logger.appendError("Value of parameter keyType <%d> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%d> Invalid.", keyType);
		}
		
		// Index and tag are checked only for storage flag 'K'. For any other flag they are not
		// sent at all.
		if (keyStoreFlag == 'K') {
			if (keyIndex < 1 || keyIndex > 2048) {
				Logger.appendError("Value of parameter keyIndex Invalid.<%d>", keyIndex);
				throw new TAException("Value of parameter keyIndex Invalid.<%d>", keyIndex);
			}
			
			// This limits the tag to 16 characters. The length actually sent is the GBK byte
			// count, so two Chinese characters count as 4.
			if (keyTag.length() > 16) {
				Logger.appendError("Length of parameter keyTag Invalid.<%d>", keyTag.length());
				throw new TAException("Length of parameter keyTag Invalid.<>%d", keyTag.length());
			}
		}
		
		
		// 2、打包
		Bytes bytes = null;
		if (keyStoreFlag != 'K') {
			bytes = Driver.Commands.CommandKR.packageBuffer("%03X%c", 
					keyType, 
					keyFlag );
		} else {
			try {
				// The tag length is given as two digits of GBK byte count, and the GBK bytes
				// follow it.
				bytes = Driver.Commands.CommandKR.packageBuffer("%03X%c%c%04d%02d", 
						keyType,
						keyFlag,
						keyStoreFlag,
						keyIndex,
						keyTag.getBytes("GBK").length);
				
				bytes.writeBytes(keyTag.getBytes("GBK"));
			} catch (UnsupportedEncodingException e) {
				Logger.appendError("Exception when transcoding.Exception message:"+e.getMessage());
				throw new TAException("Exception when transcoding.Exception message:"+e.getMessage());
			}
		}
			
		// 3、通讯
		byte[] msg = bytes.getBytes();
		byte [] rsp = this.comm.buffSwap(msg);
		
		// 4、检查错误码
		int rc = Driver.Commands.CommandKR.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError( Driver.ErrorCodes.getInstance(rc), "Failed." );
			throw new TAException( Driver.ErrorCodes.getInstance(rc), "Failed." );
		}
		
		// 5、解析
		String[] ret = new String[2];

		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// Everything after the header except the last 16 characters is the first result. The final
		// 16 characters are the second.
		ret[0] = bytes.ReadString(bytes.remainLength()-16);
		if (ret[0] == null) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		
		ret[1] = bytes.ReadString();
		// The second result must be exactly 16 characters long.
		if (ret[1] == null || ret[1].length() !=16) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		
		// 6、返回
		return ret;
	}
}
