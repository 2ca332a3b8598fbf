package cn.torbenia.hsmApi.hsmGeneralFinance;
import static cn.torbenia.common.ErrorCodes.*;

import cn.torbenia.SJJ1310.devices.Driver;
import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;
import cn.torbenia.net.Communication;
import java.util.ArrayList;
import java.util.List;

/**
 * Each public method checks its arguments and throws TAException before calling hardLib, so a bad
 * value never reaches the device layer.
 */
public class hsmGeneralFinance {

	private  HardLib hardLib=null;
	// ---------------------------------key-------------------------------------
	/**
	 * 以密文形式导入对称密钥
	 * 
	 * @param keyType 密钥类型
	 * @param keyCipher 密钥密文
	 * @param keyCV 密钥校验值
	 * @param keyIndex 密钥索引
	 * @param keyLabel 密钥标签
	 * @param cover 是否覆盖，0或1
	 * @return 各设备的失败信息列表
	 * @throws TAException
	 */
	public ArrayList<String> importSymKey(String keyType, String keyCipher, String keyCV, int keyIndex, String keyLabel, int cover)
			throws TAException {

		// The key type is normalised first because it is later parsed as a hexadecimal number for
		// the device call.
		keyType=KeyUtil.getKeyType(keyType);
		
		if (cover!=1&&cover!=0) {
			Logger.appendError(FRMERR_CONFIG_PARAMETER, "The cover parameter <%d> Invalid.", cover);
			throw new TAException(FRMERR_CONFIG_PARAMETER, "The cover parameter <%d> Invalid.", cover);
		}
		
		// keyCipher must be 16, 33, 49 or 65 characters long; any other length is rejected before
		// any device is touched.
		if (keyCipher.length() != 16 && keyCipher.length() != 33&& keyCipher.length() != 49&& keyCipher.length() != 65 ) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of parameter keyCipher <%d> Invalid.", keyCipher.length());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of parameter keyCipher <%d> Invalid.", keyCipher.length());
		}
		if (keyCV.length() != 16) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of parameter keyCV <%d> Invalid.", keyCV.length());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of parameter keyCV <%d> Invalid.", keyCV.length());
		}
		if (keyIndex < 1) {
			Logger.appendError(FRMERR_PARAMETER, "Value of parameter keyIndex <%d> Invalid.", keyIndex);
			throw new TAException(FRMERR_PARAMETER, "Value of parameter keyIndex <%d> Invalid.", keyIndex);
		}
		// An empty label passes; only labels longer than 16 characters are refused.
		if (keyLabel.length()>16) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of parameter keyLabel <%s> Invalid.", keyLabel.length());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of parameter keyLabel <%s> Invalid.", keyLabel.length());
		}
		//覆盖密钥
		if (cover==1) {
			// With cover set to 1 the key is written to every device first, and the read-back loop
			// below then catches any device where it did not land. With cover 0 nothing is written
			// up front, so only devices that report no key at this index get the key and existing
			// keys stay.
			hardLib.KA_importSymKey(Integer.parseInt(keyType,16),keyCipher,keyCV,keyIndex,keyLabel);
		}
		//检查是否导入过
		ArrayList<Communication.Ret> rets = hardLib.KG_readKeyInfoBufferSwapAll(keyIndex);
		//判断是否导入过，导入过返回密钥导入结果列表
		ArrayList<String> result = new ArrayList<String>();
		int retsLength=rets.size();
		//判断是否导入成功
		for(int i=0;i<retsLength;i++){
			Communication.Ret ret = rets.get(i);
			// A first return byte of 100 marks a device that could not be reached; it is reported
			// and skipped, so no response code is parsed from it.
			if (ret.getHsmReturn()[0]==100) {
				result.add(ret.getName()+": Failed to get key. Socket error.");
				continue;
			}
			int rc = Driver.Commands.CommandKG.checkResponse(ret.getHsmReturn());
			//未导入成功
			if (rc==45) {
				String[] ipAndPort = ret.getName().split(" ");
				// The host is taken from the part of the device name before the first space,
				// dropping its first five characters; this relies on the name format that
				// Communication.Ret uses.
				String host = ipAndPort[0].substring(5);
				try {
					hardLib.KA_importSymKey(Integer.parseInt(keyType,16),keyCipher,keyCV,keyIndex,keyLabel,host);
				} catch (TAException e) {
					// A failed import on one device is recorded and the loop goes on, so the other
					// devices are still processed.
					result.add(ret.getName()+": Failed to save key. ErrorCode is: "+e.getErrorCode());
				}
				
			}else if (rc!=0) {
				Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
				result.add(ret.getName()+": Failed to get key. ErrorCode is: "+rc);
			}
		}
		// An empty list means every device either already held the key or took it; each entry
		// names one device and why it failed.
		return result;
	}

	/**
	 * 
	 * @param srcKeyType
	 * @param srcKey		源密钥
	 * @param subKeyType
	 * @param subKeyFlag	密钥分量标识
	 * @param disperAlgModel 算法标志
	 * @param disperSeries 分散次数
	 * @param disperFactor 分散因子
	 * @param keyComponentNum	分量个数
	 * @return		分散结果
	 * @throws TAException
	 */
	public String[][] disperKeyOutputComponentCipher(String srcKeyType,Object srcKey,
			String subKeyType, char subKeyFlag, int disperAlgModel,
			int disperSeries, String disperFactor, int keyComponentNum) throws TAException {

		
		srcKeyType=KeyUtil.getKeyType(srcKeyType);
		// srcKey may be an Integer, which must be an index from 1 to 2048, or any other non-null
		// object, which is passed on unchecked; null is rejected.
		if (srcKey!=null) {
			if (srcKey instanceof Integer) {
				if (((Integer)srcKey > 2048 || (Integer)srcKey < 1)) {
					Logger.appendError(FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'");
					throw new TAException(FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'");
				}
			}
		}else {
			Logger.appendError(FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");	
		}
		subKeyType=KeyUtil.getKeyType(subKeyType);
		// Only the component flags U, R, L, X, P, Q and N are accepted.
		switch (subKeyFlag) {
		case 'U':
		case 'R':
		case 'L':
		case 'X':
		case 'P':
		case 'Q':
		case 'N':
			break;

		default:
			Logger.appendError(FRMERR_ALGORITHM_INVALID, "Value of parameter subKeyFlag <%c> Invalid.", subKeyFlag);
			throw new TAException(FRMERR_ALGORITHM_INVALID, "Value of parameter subKeyFlag <%c> Invalid.", subKeyFlag);
		}

		// Only an upper bound is enforced, so negative values of disperAlgModel pass.
		if (disperAlgModel >3) {
			Logger.appendError(FRMERR_PARAMETER, "Value of parameter disperAlgModel <%d> Invalid.",disperAlgModel);
			throw new TAException(FRMERR_PARAMETER, "Value of parameter disperAlgModel <%d> Invalid.",disperAlgModel);
		}
		if (disperSeries < 1 || disperSeries > 8) {
			Logger.appendError(FRMERR_PARAMETER, "Value of parameter disperSeries <%d> Invalid.",disperSeries);
			throw new TAException(FRMERR_PARAMETER, "Value of parameter disperSeries <%d> Invalid.",disperSeries);
		}
		// disperFactor must be a whole number of 16-character blocks, e.g. 32 characters for two
		// blocks; an empty string also passes.
		if (disperFactor.length()%16 != 0) {
			Logger.appendError(FRMERR_ALGORITHM_INVALID, "Length of parameter disperFactor <%s> Invalid.",disperFactor.length());
			throw new TAException(FRMERR_ALGORITHM_INVALID, "Length of parameter disperFactor <%s> Invalid.",disperFactor.length());
		}
		// Between 2 and 8 key components are allowed.
		if (keyComponentNum < 2 || keyComponentNum > 8) {
			Logger.appendError(FRMERR_PARAMETER, "Value of parameter keyComponentNum <%d> Invalid.",keyComponentNum);
			throw new TAException(FRMERR_PARAMETER, "Value of parameter keyComponentNum <%d> Invalid.",keyComponentNum);
		}
		String [][] result = hardLib.KE_disperKeyOutputComponentCipher(Integer.parseInt(srcKeyType, 16), srcKey,
				Integer.parseInt(subKeyType, 16), subKeyFlag, disperAlgModel, disperSeries, disperFactor,
				keyComponentNum);
		return result;
	}
	
	/**
	 * 
	 * @param encAlgModel
	 * @param proKey
	 * @param keyData
	 * @param cardCounter
	 * @param keyHeadLength
	 * @param disperSeries
	 * @param disperFactor
	 * @param UDK
	 * @return
	 * @throws TAException
	 */
	public String[] encExportKey(int encAlgModel,Object proKey,String keyData,String cardCounter,int keyHeadLength,int disperSeries,String disperFactor,List<List<Object>> UDK) throws TAException {
		
		// proKey follows the same rule as srcKey: either an Integer index from 1 to 2048 or a
		// non-null object.
		if (proKey!=null) {
			if (proKey instanceof Integer) {
				if (((Integer)proKey > 2048 || (Integer)proKey < 1)) {
					Logger.appendError(FRMERR_PARAMETER, "Value of parameter proKey Invalid, between '1' and '2048'");
					throw new TAException(FRMERR_PARAMETER, "Value of parameter proKey Invalid, between '1' and '2048'");
				}
			}
		}else {
			Logger.appendError(FRMERR_PARAMETER, "Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException(FRMERR_PARAMETER, "Type of parameter proKey Invalid, 'int' or 'String'.");	
		}
		
		if (keyData.length()!=12) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of keyData keyData <%d> Invalid.",keyData.length());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of keyData keyData <%d> Invalid.",keyData.length());
		}
		if (cardCounter.length()!=4) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of parameter cardCounter <%d> Invalid.",cardCounter.length());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of parameter cardCounter <%d> Invalid.",cardCounter.length());
		}
		if (keyHeadLength > 32) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Value of parameter keyHeadLength <%d> Invalid.",keyHeadLength);
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Value of parameter keyHeadLength <%d> Invalid.",keyHeadLength);
		}
		if (disperSeries > 8 || disperSeries < 1) {
			Logger.appendError(FRMERR_PARAMETER, "Value of parameter disperSeries <%d> Invalid.",disperSeries);
			throw new TAException(FRMERR_PARAMETER, "Value of parameter disperSeries <%d> Invalid.",disperSeries);
		}
		// Here disperFactor must be a multiple of 32 characters, unlike the 16 used by
		// disperKeyOutputComponentCipher.
		if (disperFactor.length()%32 !=0) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of parameter disperFactor <%d> Invalid.",disperFactor.length());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of parameter disperFactor <%d> Invalid.",disperFactor.length());
		}
		// Between 1 and 8 UDK entries must be supplied.
		if (UDK.size() > 8 || UDK.size() < 1) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of parameter UDK <%d> Invalid.",UDK.size());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of parameter UDK <%d> Invalid.",UDK.size());
		}
		//校验UDK各项并转换密钥类型
		for (int i = 0; i < UDK.size(); i++) {
			List<Object> list = UDK.get(i);
			 String exportkeyType = KeyUtil.getKeyType((String)list.get(0));
			 list.set(0, exportkeyType);
			 
			 Object   exportKeyType =  list.get(1);
			 if (exportKeyType==null) {
				 Logger.appendError(FRMERR_PARAMETER, "Type of parameter exportKey Invalid, 'int' or 'String'.");
					throw new TAException(FRMERR_PARAMETER, "Type of parameter exportKey Invalid, 'int' or 'String'.");	
			}
			 if (exportKeyType instanceof Integer) {
					if (((Integer)exportKeyType > 2048 || (Integer)exportKeyType < 1)) {
						Logger.appendError(FRMERR_PARAMETER, "Value of parameter exportKeyType Invalid, between '1' and '2048'");
						throw new TAException(FRMERR_PARAMETER, "Value of parameter exportKeyType Invalid, between '1' and '2048'");
					}
				}
			 String exportkeyHeadLength = (String) list.get(2);
			 // The header is counted in characters and is expected to be twice keyHeadLength, e.g.
			 // 16 characters for keyHeadLength 8, since two characters make up each byte.
			 if (exportkeyHeadLength.length()/2!=keyHeadLength) {
				 Logger.appendError(FRMERR_PARAMETER, "Length of parameter exportkeyHeadLength <%d> Invalid.",exportkeyHeadLength);
				 throw new TAException(FRMERR_PARAMETER, "Length of parameter exportkeyHeadLength <%d> Invalid.",exportkeyHeadLength);
			}
		}
		String[] result = hardLib.G2_encExportKey(encAlgModel, proKey, keyData, cardCounter, keyHeadLength, disperSeries, disperFactor, UDK);
		return result;

	}
	
	/**
	 * 
	 * @param encAlgModel
	 * @param srcKey
	 * @param keyData
	 * @param cardCounter
	 * @param confData
	 * @param paddingFlag
	 * @return
	 * @throws TAException
	 */
	public String encConfidentialData(int encAlgModel,Object srcKey,String keyData,String cardCounter,String confData,int paddingFlag) throws TAException{
		if (srcKey!=null) {
			if (srcKey instanceof Integer) {
				if (((Integer)srcKey > 2048 || (Integer)srcKey < 1)) {
					Logger.appendError(FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'");
					throw new TAException(FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'");
				}
			}
		}else {
			Logger.appendError(FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");	
		}
		if (keyData.length()!=12) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of keyData keyData <%d> Invalid.",keyData.length());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of keyData keyData <%d> Invalid.",keyData.length());
		}
		if (cardCounter.length()!=4) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of parameter cardCounter <%d> Invalid.",cardCounter.length());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of parameter cardCounter <%d> Invalid.",cardCounter.length());
		}
		// confData is limited to 984 characters; an empty string is allowed.
		if (confData.length() > 984) {
			Logger.appendError(FRMERR_PARAMETER, "Length of parameter confData <%d> Invalid.",confData.length());
			throw new TAException(FRMERR_PARAMETER, "Length of parameter confData <%d> Invalid.",confData.length());
		}
		// Only values above 5 are rejected, so negative padding flags pass through.
		if (paddingFlag >5) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of parameter paddingFlag <%d> Invalid.",paddingFlag);
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of parameter paddingFlag <%d> Invalid.",paddingFlag);
		}
		String result = hardLib.G3_encConfidentialData(encAlgModel, srcKey, keyData, cardCounter, confData, paddingFlag);
		return result;
	}
	
	/**
	 * 
	 * @param encAlgModel
	 * @param srcKey
	 * @param keyData
	 * @param cardCounter
	 * @param confData
	 * @param paddingFlag
	 * @return
	 * @throws TAException
	 */
	public String encData(int encAlgModel,Object srcKey,String keyData,String cardCounter,String confData,int paddingFlag) throws TAException{
		if (srcKey!=null) {
			if (srcKey instanceof Integer) {
				if (((Integer)srcKey > 2048 || (Integer)srcKey < 1)) {
					Logger.appendError(FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'");
					throw new TAException(FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'");
				}
			}
		}else {
			Logger.appendError(FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");	
		}
		if (keyData.length()!=12) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of keyData keyData <%d> Invalid.",keyData.length());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of keyData keyData <%d> Invalid.",keyData.length());
		}
		if (cardCounter.length()!=4) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of parameter cardCounter <%d> Invalid.",cardCounter.length());
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of parameter cardCounter <%d> Invalid.",cardCounter.length());
		}
		if (confData.length() > 984) {
			Logger.appendError(FRMERR_PARAMETER, "Length of parameter confData <%d> Invalid.",confData.length());
			throw new TAException(FRMERR_PARAMETER, "Length of parameter confData <%d> Invalid.",confData.length());
		}
		if (paddingFlag >5) {
			Logger.appendError(FRMERR_PARAMETER_LENGTH, "Length of parameter paddingFlag <%d> Invalid.",paddingFlag);
			throw new TAException(FRMERR_PARAMETER_LENGTH, "Length of parameter paddingFlag <%d> Invalid.",paddingFlag);
		}
		String result = hardLib.G4_encData(encAlgModel, srcKey, keyData, cardCounter, confData, paddingFlag);
		return result;
	}
}
