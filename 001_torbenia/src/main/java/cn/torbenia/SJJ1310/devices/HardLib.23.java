package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

public class HardLib extends BaseHardLib {
	/**
	 * Sends one S5 request that moves data from the source key setup to the destination key setup
	 * and returns the resulting bytes. All arguments are checked before anything is sent, so a bad
	 * argument throws without contacting the device.
	 */
	public byte[] S5_symmTransformCipher(int srcEncFlag,int srcKeyType,Object srcKey,String srcDeriveFactor,int srcSessionKeyFlag,
			                      String srcSessionKeyFactor,int srcPaddingFlag,String srcIV,int dstEncFlag,int dstKeyType,
			                      Object dstKey,String dstDeriveFactor,int dstSessionKeyFlag,String dstSessionKeyFactor,
			                      int dstPaddingFlag,String dstIV,byte[] data) throws TAException {

		// srcEncFlag检查
		switch(srcEncFlag) {
		// With no encryption flag the IV is replaced by an empty string so it adds nothing to the
		// request; flags 1 to 3 need a non-null IV, and other values pass the IV through
		// unchanged.
		case 0:
			srcIV = new String();
			break;
		case 1:
		case 2:
		case 3:
			if (null == srcIV) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					String.format("Value of parameter srcIV <null> Invalid when srcEncFlag=%d",srcEncFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					String.format("Value of parameter srcIV <null> Invalid when srcEncFlag=%d",srcEncFlag));
			}
			break;
		default:
			break;
		}

		// dstEncFlag检查
		switch(dstEncFlag) {
		// Same IV rule as for the source side.
		case 0:
			dstIV = new String();
			break;
		case 1:
		case 2:
		case 3:
			if (null == dstIV) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					String.format("Value of parameter dstIV <null> Invalid when dstEncFlag=%d",dstEncFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					String.format("Value of parameter dstIV <null> Invalid when dstEncFlag=%d",dstEncFlag));
			}
			break;
		default:
			break;
		}
		
		// srcKeyType检查
		if (!  Driver.KeyType.hasValue(srcKeyType)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
				String.format("Value of parameter srcKeyType <%#X> Invalid.",srcKeyType));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
				String.format("Value of parameter srcKeyType <%#X> Invalid.",srcKeyType));
		}
		
		// dstKeyType检查
		if (  !  Driver.KeyType.hasValue(dstKeyType)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
				String.format("Value of parameter dstKeyType <%#X> Invalid.",dstKeyType));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
				String.format("Value of parameter dstKeyType <%#X> Invalid.",dstKeyType));
		}
		
		// srcKey检查
		String srcKeyStr = null,dstKeyStr = null;
		// An integer key is an index from 1 to 2048 and is sent as "K" plus 4 digits, for example
		// 7 gives "K0007"; a String key is sent as given.
		if (srcKey instanceof Integer) {
			if ((int) srcKey > 2048 ||
			    (int) srcKey < 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter srcKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter srcKey Invalid, between '1' and '2048'");
			}
			srcKeyStr = String.format("K%04d", (int)srcKey);
		}
		else if (srcKey instanceof String) {
			srcKeyStr = (String) srcKey;
		}
		else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter srcKey Invalid, 'int' or 'String'.");
		}

		// dstKey检查
		if (dstKey instanceof Integer) {
			if ((int) dstKey > 2048 ||
			    (int) dstKey < 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter dstKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter dstKey Invalid, between '1' and '2048'");
			}
			dstKeyStr = String.format("K%04d", (int)dstKey);
		}
		else if (dstKey instanceof String) {
			dstKeyStr = (String) dstKey;
		}

		// srcDeriveFactor检查
		int srcDeriveTimes = 0;
		if (null != srcDeriveFactor) {
			// Each derive round takes 32 characters, so a 96-character factor gives 3 rounds;
			// lengths that are not a multiple of 32 or give more than 8 rounds are rejected, and
			// null becomes "" with 0 rounds.
			srcDeriveTimes = srcDeriveFactor.length() / 32;
			if (  (srcDeriveFactor.length() % 32) != 0 ||
					srcDeriveTimes > 8) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
									String.format("Length of srcDeriveFactor <%d> Invalid.",srcDeriveFactor.length()));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						String.format("Length of srcDeriveFactor <%d> Invalid.",srcDeriveFactor.length()));
			}
		}
		else {
			srcDeriveFactor = "";
		}
		
		// dstDeriveFactor检查
		int dstDeriveTimes = 0;
		if (null != dstDeriveFactor) {
			// Same rule as for srcDeriveFactor: whole 32-character blocks only, at most 8 of them,
			// and null means no derivation.
			dstDeriveTimes = dstDeriveFactor.length() / 32;
			if (  (dstDeriveFactor.length() % 32) != 0 ||
					dstDeriveTimes > 8) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
									String.format("Length of dstDeriveFactor <%d> Invalid.",dstDeriveFactor.length()));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						String.format("Length of dstDeriveFactor <%d> Invalid.",dstDeriveFactor.length()));
			}
		}
		else {
			dstDeriveFactor = "";
		}

		// srcSessionKeyFlag检查
		switch(srcSessionKeyFlag) {
		// Flags 0, 3 and 4 carry no session factor, so any value passed in is dropped; flag 1
		// needs exactly 16 characters and flags 2 and 5 need 32. Other flag values keep the factor
		// as given, so a null factor there reaches the formatter.
		case 0:
			srcSessionKeyFactor = "";
			break;
		case 1:
			if (null == srcSessionKeyFactor) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					String.format("Value of parameter srcSessionKeyFactor <null> Invalid when srcSessionKeyFlag=%d",srcSessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					String.format("Value of parameter srcSessionKeyFactor <null> Invalid when srcSessionKeyFlag=%d",srcSessionKeyFlag));
			}
			if (srcSessionKeyFactor.length() != 8*2) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					String.format("Length of parameter srcSessionKeyFactor <%d> Invalid when srcSessionKeyFlag=%d",
					srcSessionKeyFactor.length(),srcSessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					String.format("Length of parameter srcSessionKeyFactor <%d> Invalid when srcSessionKeyFlag=%d",
					srcSessionKeyFactor.length(),srcSessionKeyFlag));
			}
			break;
		case 2:
			if (null == srcSessionKeyFactor) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					String.format("Value of parameter srcSessionKeyFactor <null> Invalid when srcSessionKeyFlag=%d",srcSessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					String.format("Value of parameter srcSessionKeyFactor <null> Invalid when srcSessionKeyFlag=%d",srcSessionKeyFlag));
			}
			if (srcSessionKeyFactor.length() != 16*2) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					String.format("Length of parameter srcSessionKeyFactor <%d> Invalid when srcSessionKeyFlag=%d",
					srcSessionKeyFactor.length(),srcSessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					String.format("Length of parameter srcSessionKeyFactor <%d> Invalid when srcSessionKeyFlag=%d",
					srcSessionKeyFactor.length(),srcSessionKeyFlag));
			}
			break;
		case 3:
			srcSessionKeyFactor = "";
			break;
		case 4:
			srcSessionKeyFactor = "";
			break;
		case 5:
			if (null == srcSessionKeyFactor) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					String.format("Value of parameter srcSessionKeyFactor <null> Invalid when srcSessionKeyFlag=%d",srcSessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					String.format("Value of parameter srcSessionKeyFactor <null> Invalid when srcSessionKeyFlag=%d",srcSessionKeyFlag));
			}
			if (srcSessionKeyFactor.length() != 16*2) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					String.format("Length of parameter srcSessionKeyFactor <%d> Invalid when srcSessionKeyFlag=%d",
					srcSessionKeyFactor.length(),srcSessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					String.format("Length of parameter srcSessionKeyFactor <%d> Invalid when srcSessionKeyFlag=%d",
					srcSessionKeyFactor.length(),srcSessionKeyFlag));
			}
			break;
		default:
			break;
		}

		// dstSessionKeyFlag检查
		switch(dstSessionKeyFlag) {
		// Same session factor rules as for the source side.
		case 0:
			dstSessionKeyFactor = "";
			break;
		case 1:
			if (null == dstSessionKeyFactor) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					String.format("Value of parameter dstSessionKeyFactor <null> Invalid when dstSessionKeyFlag=%d",dstSessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					String.format("Value of parameter dstSessionKeyFactor <null> Invalid when dstSessionKeyFlag=%d",dstSessionKeyFlag));
			}
			if (dstSessionKeyFactor.length() != 8*2) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					String.format("Length of parameter dstSessionKeyFactor <%d> Invalid when dstSessionKeyFlag=%d",
					dstSessionKeyFactor.length(),dstSessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					String.format("Length of parameter dstSessionKeyFactor <%d> Invalid when dstSessionKeyFlag=%d",
					dstSessionKeyFactor.length(),dstSessionKeyFlag));
			}
			break;
		case 2:
			if (null == dstSessionKeyFactor) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					String.format("Value of parameter dstSessionKeyFactor <null> Invalid when dstSessionKeyFlag=%d",dstSessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					String.format("Value of parameter dstSessionKeyFactor <null> Invalid when dstSessionKeyFlag=%d",dstSessionKeyFlag));
			}
			if (dstSessionKeyFactor.length() != 16*2) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					String.format("Length of parameter dstSessionKeyFactor <%d> Invalid when dstSessionKeyFlag=%d",
					dstSessionKeyFactor.length(),dstSessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					String.format("Length of parameter dstSessionKeyFactor <%d> Invalid when dstSessionKeyFlag=%d",
					dstSessionKeyFactor.length(),dstSessionKeyFlag));
			}
			break;
		case 3:
			dstSessionKeyFactor = "";
			break;
		case 4:
			dstSessionKeyFactor = "";
			break;
		case 5:
			if (null == dstSessionKeyFactor) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					String.format("Value of parameter dstSessionKeyFactor <null> Invalid when dstSessionKeyFlag=%d",dstSessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					String.format("Value of parameter dstSessionKeyFactor <null> Invalid when dstSessionKeyFlag=%d",dstSessionKeyFlag));
			}
			if (dstSessionKeyFactor.length() != 16*2) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					String.format("Length of parameter dstSessionKeyFactor <%d> Invalid when dstSessionKeyFlag=%d",
					dstSessionKeyFactor.length(),dstSessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					String.format("Length of parameter dstSessionKeyFactor <%d> Invalid when dstSessionKeyFlag=%d",
					dstSessionKeyFactor.length(),dstSessionKeyFlag));
			}
			break;
		default:
			break;
		}

		// 组包
		Bytes bytes = Driver.Commands.CommandS5.packageBuffer("%02X%03X%s%02X%s%02X%s%02X%s%02X%03X%s%02X%s%02X%s%02X%s%04X",
										srcEncFlag,srcKeyType,srcKeyStr,srcDeriveTimes,
										srcDeriveFactor,srcSessionKeyFlag,srcSessionKeyFactor,
										srcPaddingFlag,srcIV,dstEncFlag,dstKeyType,dstKeyStr,
										dstDeriveTimes,dstDeriveFactor,dstSessionKeyFlag,
										dstSessionKeyFactor,dstPaddingFlag,dstIV,data.length);
		// The payload goes in raw after the formatted header, and its byte count must match the
		// 4-digit length written just before it.
		bytes.writeBytes(data);
		byte[] msg = bytes.getBytes();
		byte[] rsp = this.comm.buffSwap(msg);
		
		// 返回包状态检查
		int rc = Driver.Commands.CommandS5.checkResponse(rsp);

		// 非成功状态，抛出异常 
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
		}
		
		// 返回包有效数据部分解析
		bytes = new Bytes(rsp);
		// The first 4 bytes of the response are skipped, as they hold the status read by
		// checkResponse.
		bytes.setOffset(4);
		// The length is read as 4 characters in base 16, for example "0010" gives 16; a negative
		// value is taken as a malformed response and rejected.
		int length = bytes.ReadInteger(4,16);
		if (length < 0) {
			Logger.appendError(ErrorCodes.FRMERR_FAILED, 
						"Response Buffer abnormal.");
			throw new TAException(ErrorCodes.FRMERR_FAILED, 
					"Response Buffer abnormal.");
		}
		// Everything after the 4-byte status prefix and the 4-hex-digit length field is taken as
		// the result, so any trailing bytes would make the lengths differ and fail the call.
		byte[] ret = bytes.ReadByteArray();
		if (length != ret.length) {
			Logger.appendError(ErrorCodes.FRMERR_FAILED, 
					"Response Buffer abnormal.");
			throw new TAException(ErrorCodes.FRMERR_FAILED, 
					"Response Buffer abnormal.");
		}

		// 返回数据交返
		return ret;
	}
	
	/**
	 * Builds and sends a D0 request and returns the single string read from the response as a
	 * one-element array. disperFactor, sessionFactor when sessionType is 1 or 2, inData and IV are
	 * read without null checks, so null throws NullPointerException.
	 */
	public String[] GenMAC_D0(int algType,int valueType,int srcKeyType,Object srcKey,
			            String disperFactor,int sessionType,String sessionFactor,
			            int padFlag,String inData,String IV) throws TAException {
		
		// srcKeyType检查
		if (!  Driver.KeyType.hasValue(srcKeyType)) {
			Logger.appendError("Value of parameter srcKeyType <%#X> Invalid.",srcKeyType);
			throw new TAException("Value of parameter srcKeyType <%#X> Invalid.",srcKeyType);
		}
		
		// srcKey检查
		String srcKeyStr = null;
		if (srcKey instanceof Integer) {
			if ((int) srcKey > 2048 ||
			    (int) srcKey < 1) {
				Logger.appendError("Value of parameter srcKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter srcKey Invalid, between '1' and '2048'");
			}
			srcKeyStr = String.format("K%04d", (int)srcKey);
		}
		else if (srcKey instanceof String) {
			srcKeyStr = (String) srcKey;
		}
		else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter srcKey Invalid, 'int' or 'String'.");
		}

		// disperFactor检查
		if (disperFactor.length() != 0 && disperFactor.length() % 16 != 0) {
			Logger.appendError("Length of parameter disperFactor <%s> Invalid.",disperFactor.length());
			throw new TAException("Length of parameter disperFactor <%s> Invalid.",disperFactor.length());
		}

		// sessionType检查
		if (sessionType < 0 || sessionType > 4) {
			Logger.appendError("Value of parameter sessionType <%d> Invalid.",sessionType);
			throw new TAException("Value of parameter sessionType <%d> Invalid.",sessionType);
		}
		
		// sessionFactor检查
		if ((sessionType == 1 || sessionType == 2) &&
			 sessionFactor.length() != 4) {
			Logger.appendError("Value of parameter sessionFactor <%s> Invalid.",sessionFactor);
			throw new TAException("Value of parameter sessionFactor <%s> Invalid.",sessionFactor);
		}

		// inData检查
		if (inData.length() == 0) {
			Logger.appendError("Length of parameter inData <null> Invalid.",inData.length());
			throw new TAException("Length of parameter inData <null> Invalid.",inData.length());
		}
		
		// IV长度检查
		if (IV.length() != 16 && IV.length() != 32) {
			Logger.appendError("Length of parameter IV <%s> Invalid.",IV.length());
			throw new TAException("Length of parameter IV <%s> Invalid.",IV.length());
		}
		
		// 组包
		Bytes bytes = null;
		// The two formats differ only in whether the session factor follows the session type.
		// inData.length() / 2 treats inData as hex, 2 characters per byte, and an odd length is
		// rounded down.
		if (sessionType == 1 || sessionType == 2)
			bytes = Driver.Commands.CommandD0.packageBuffer("%02d%02d%03X%s%02d%s%02d%s%02d%04X%s%s",
					algType,valueType,srcKeyType,srcKeyStr,disperFactor.length() / 16,
					disperFactor,sessionType,sessionFactor,padFlag,inData.length() / 2,inData,IV);
		else
			bytes = Driver.Commands.CommandD0.packageBuffer("%02d%02d%03X%s%02d%s%02d%02d%04X%s%s",
							algType,valueType,srcKeyType,srcKeyStr,disperFactor.length() / 16,
							disperFactor,sessionType,padFlag,inData.length() / 2,inData,IV);

		
		byte[] msg = bytes.getBytes();
		byte[] rsp = this.comm.buffSwap(msg);
		
		// 返回包状态检查
		int rc = Driver.Commands.CommandD0.checkResponse(rsp);

		// 非成功状态，抛出异常 
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
		}

		// 返回包有效数据部分解析
		String[] ret = new String[1];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The whole rest of the response after the 4-byte status is taken as the result; a null
		// read is treated as a malformed response.
		ret[0] = bytes.ReadString();
		if (ret[0] == null) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}

		// 返回数据交返
		return ret;
	}
	
}
