package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Device commands for this host type, built on the connection inherited from BaseHardLib. Each
 * method packs one SI command, exchanges it and parses the reply.
 */
public class HardLib extends BaseHardLib {

	/**
	 * 
	 * 功能： 用保护密钥加密内部密钥
	 * 
	 * @param encAlgorithm:int		    内部密钥加密算法
	 * 								0 -- DES算法、3DES算法、AES算法
	 * 								1 -- SM4算法
	 * @param proKeyType:int		    保护密钥类型
	 * 								  0x000 -- 明文
	 *       						  0x011 -- ZPK
	 *  							  0x109 -- ZMK
	 * @param proKey:Object 		           保护密钥
	 * 								传整型--保护密钥索引
	 * 								传字符串--对称算法的密钥元素明文(hex)
	 * @param proKeyDisperFactor:String	保护密钥分散因子
	 * @param sessionKeyType:int        会话密钥类型	
     *              0x00 -- 无                                        								
     *              0x01 -- 分段随机密钥
     *              0x02 -- 固定随机密钥								
     *              0x03 -- 分段固定密钥
     *              0x04 -- 单倍长保护密钥
     *              0x05 -- 双倍长保护密钥
	 * @param importKeyType:int	  待导入密钥类型
	 * 								0x001 -- TMK
	 * 								0x003 -- TPK
	 * 								0x005 -- TAK
	 * 								0x109 -- ZMK
	 * 								0x000 -- Other		
	 * @param importKeyFlag:char	待导入密钥校验方式
     *              'N' -- 无校验值  
     *              'Y' -- SUCCESS
     *              'V' -- LMK密钥全零校验
     *              'X' -- 外部密钥全零校验
     * 				'R' -- LMK密钥异或外部密钥全零校验
     * 				'L' -- 外部密钥恒等LMK密钥全零校验
	 * @param importKeyCipher       被导出密钥
	 * @param importKeyStoreFlag    待导入密钥存储标识	'K' -- 索引存储
	 *                  								'M' -- MAB存储
	 * @param importKeyIndex        待导入密钥索引(存储标识为'K'时必传，其他情况传-1)
	 * @param importKeyLabel        待导入密钥标签(存储标识为'K'时必传，其他情况传"")
	 * @param keyHead               密钥头
	 * @param extendFlag            扩展标识
	 * @param PADFlag 
	 *              0x00 -- LENGTH_PAD
	 *              0x01 -- CHAR_PAD
	 * @param IV                    初始向量（CBC加密时必传）
	 * @param KEYCV                 对称算法TAB文件中KEYCV字段的值
	 * @return 导入密钥密文、校验值，索引在 1 ~ 2048 内时附加入库结果
	 * @throws TAException 参数非法或指令执行失败
	 */
	public ArrayList<String> SI_encImportKeyByProKeyEx(
			int encAlgorithm,
			int proKeyType,
			Object proKey,
			String proKeyDisperFactor,
			int sessionKeyType,
			String sessionKeyFactor,
			int importKeyType,
			char importKeyFlag,
			String importKeyCipher,
			char importKeyStoreFlag,
			int importKeyIndex,
			String importKeyLabel,
			String keyHead,
			char extendFlag,
			int PADFlag,
			String IV,
			String KEYCV 
			) throws TAException {
		// 参数检查
		// 保护密钥类型
		if(proKeyType != 0x000 && proKeyType != 0x011 && proKeyType != 0x109) {
			Logger.appendError("Value of parameter proKeyType <%03X> Invalid.", proKeyType);
			throw new TAException("Value of parameter proKeyType <%03X> Invalid.", proKeyType);
		}
		// 保护密钥，分类进行检查
		String proKeyStr = null;
		if(proKey instanceof Integer) {	// 传整型--保护密钥索引
			if((Integer)proKey > 2048 || (Integer)proKey < 1) {
				Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
			}
			// An index is sent as 'K' plus four digits. For example, 7 becomes "K0007".
			proKeyStr = String.format("K%04d", (Integer)proKey);
		} else if (proKey instanceof String) {	// 传字符串--对称算法的密钥元素明文(hex)
			// 对明文不做检查
			proKeyStr = (String)proKey;
		} else {
			Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
		}
		// 分散因子
		if(proKeyDisperFactor.length() % 32 != 0) {
			Logger.appendError("Value of parameter proKeyDisperFactor <%s> Invalid.", proKeyDisperFactor);
			throw new TAException("Value of parameter proKeyDisperFactor <%s> Invalid.", proKeyDisperFactor);
		}
		// 会话密钥类型
		if(sessionKeyType > 0x05) {
			Logger.appendError("Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);
			throw new TAException("Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);
		}
		// 分类进行检查
		switch (sessionKeyType) {
		case 0x00:
		case 0x03:
		case 0x04:
			break;
		case 0x01:	// 分段随机密钥
			if(sessionKeyFactor.length() % 16 != 0) {
				Logger.appendError("Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);
				throw new TAException("Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);
			}
			break;
		case 0x02:	// 固定随机密钥
		case 0x05:	// 双倍长保护密钥
			if(sessionKeyFactor.length() % 32 != 0) {
				Logger.appendError("Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);
				throw new TAException("Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);
			}
			break;
		default:
			Logger.appendError("Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);
			throw new TAException("Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);
		}
		// 待导入密钥类型
		if(!Driver.KeyType.hasValue(importKeyType)) {
			Logger.appendError("Value of parameter imporKeyType <%03X> Invalid.", importKeyType);
			throw new TAException("Value of parameter imporKeyType <%03X> Invalid.", importKeyType);
		}
		// 密钥必传
		if(importKeyCipher == null || importKeyCipher.length() == 0) {
			Logger.appendError("Value of parameter imporKeyCipher <%s> Invalid.", importKeyCipher);
			throw new TAException("Value of parameter imporKeyCipher <%s> Invalid.", importKeyCipher);
		}
		// 校验标识，值的合法性在下层指令中检查
		if(String.valueOf(importKeyFlag).length() > 1) {
			Logger.appendError("Value of parameter imporKeyFlag <%c> Invalid.", importKeyFlag);
			throw new TAException("Value of parameter imporKeyFlag <%c> Invalid.", importKeyFlag);
		}
		// 待导入密钥存储标识
		// 索引存储
		if(importKeyStoreFlag == 'K') {
			if(importKeyIndex < 1 || importKeyIndex > 2048) {
				Logger.appendError("Value of parameter exporKeyDisperSeries <%04d> Invalid.", importKeyIndex);
				throw new TAException("Value of parameter exporKeyDisperSeries <%04d> Invalid.", importKeyIndex);
			}
			if(importKeyLabel.length() > 16) {
				Logger.appendError("Value of parameter imporKeyLabel <%s> Invalid.", importKeyLabel);
				throw new TAException("Value of parameter imporKeyLabel <%s> Invalid.", importKeyLabel);
			}
		}
		// keyHead长度检查
		if(keyHead.length() > 64) {
			Logger.appendError("Length of parameter keyHead <%c> Invalid.", keyHead.length());
			throw new TAException("Length of parameter keyHead <%c> Invalid.", keyHead.length());
		}
		// 扩展标识
		if(String.valueOf(extendFlag).length() > 1) {
			Logger.appendError("Value of parameter extendFlag <%c> Invalid.", extendFlag);
			throw new TAException("Value of parameter extendFlag <%c> Invalid.", extendFlag);
		}
		
		// 'P'扩展模式下，IV 长度和值检查
		if (extendFlag == 'P' && encAlgorithm == 1) {
			if (IV == null || (IV.length() != 16 && IV.length() != 32)) {
				Logger.appendError("Length of parameter IV <%d> Invlvalid.", IV == null ? 0 : IV.length());
				throw new TAException("Length of parameter IV <%d> Invlvalid.", IV == null ? 0 : IV.length());
			}
			
		    {
		        String paddingData = "0000000000000000";	//用0000填充KEYCV
		        String newKeyCV = "";
		        // Right-pad KEYCV with '0' to a multiple of 16. Length 10 gives len 6, so it
		        // becomes 16 characters. Length 16 gives len 16, so nothing is added. Length 20 is
		        // padded to 32 and then rejected below.
		        int len = 16 - KEYCV.length() % 16;
		        if(len != 16)
		            newKeyCV += paddingData.substring(0, len);
		        KEYCV += newKeyCV ;
		    }
			
			// After padding, only a value of exactly 16 characters is accepted.
			if (KEYCV == null || KEYCV.length() != 16) {
				Logger.appendError("Value of parameter KEYCV <%s> Invalid.", KEYCV);
				throw new TAException("Value of parameter KEYCV <%s> Invalid.", KEYCV);
			}
		}
		
		Bytes bytes = null;
		String sessionKeyFactorStr = "";
		String importKeyStoreFlagStr = "";
		String importKeyIndexStr = "";
		String importKeyLabelStr = "";
		String importKeyLabelLen = "";
		// 分块随机、固定随机、双长密钥，要传密钥因子
		switch(sessionKeyType) {
		case 0x01:
		case 0x02:
		case 0x05:
			sessionKeyFactorStr = sessionKeyFactor;
			break;
		}
		// For 'M', or any other flag, the storage flag, index, label length and label all stay
		// empty, so nothing is written for them.
		switch(importKeyStoreFlag) {
		case 'K':
			importKeyStoreFlagStr = String.valueOf(importKeyStoreFlag);
			// Four-digit index, for example 12 becomes "0012".
			importKeyIndexStr = String.valueOf(String.format("%04d", importKeyIndex));
			importKeyLabelStr = importKeyLabel;
			try {
				// The label length prefix counts GBK bytes, not characters, so each Chinese
				// character adds 2.
				importKeyLabelLen = String.valueOf(String.format("%02d", importKeyLabel.getBytes("GBK").length));
			} catch (UnsupportedEncodingException e) {
				Logger.appendError("Exception when transcoding." + "Exception message:" +  e.getMessage());
				throw new TAException("Exception when transcoding." + "Exception message:" +  e.getMessage());
			}
			break;
		case 'M':
			break;
		}
		if(extendFlag == 'P'){
			// Fields are written in a fixed order that the device reads by position. The 'P'
			// branch adds the extend flag, padding mode, IV and KEYCV after the key header.
			bytes = Driver.Commands.CommandSI.packageBuffer(
				"%02d%03X%s%02d%s%02d%s%03X%c%04X%s%s%s%s%s%02X%s%c%02X%s%s",
				encAlgorithm,
				proKeyType,
				proKeyStr,
				(proKeyDisperFactor.length() / 32),
				proKeyDisperFactor,
				sessionKeyType,
				sessionKeyFactorStr,
				importKeyType,
				importKeyFlag,
				importKeyCipher.length() / 2,
				importKeyCipher,
				importKeyStoreFlagStr,
				importKeyIndexStr
				);
			bytes.writeString(importKeyLabelLen);
			try {
				bytes.writeBytes(importKeyLabelStr.getBytes("GBK"));
			} catch (UnsupportedEncodingException e) {
				Logger.appendError("Exception when transcoding." + "Exception message:" +  e.getMessage());
				throw new TAException("Exception when transcoding." + "Exception message:" +  e.getMessage());
			}
			// Key header length in bytes as two lowercase hex digits. For example, 32 hex
			// characters give "10".
			bytes.writeString("%02x", keyHead.length() / 2 );
			bytes.writeString(keyHead);
			bytes.writeString(String.valueOf(extendFlag));//扩展标识
			// 填充方式PADFlag
			bytes.write32Bit(PADFlag);
			//填充IV
			bytes.writeString(IV);//IV
			// 填充KEYCV
			bytes.writeString(KEYCV);//KEYCV
		} else{
			bytes = Driver.Commands.CommandSI.packageBuffer(
				"%02d%03X%s%02d%s%02d%s%03X%c%04X%s%s%s",
				encAlgorithm,
				proKeyType,
				proKeyStr,
				(proKeyDisperFactor.length() / 32),
				proKeyDisperFactor,
				sessionKeyType,
				sessionKeyFactorStr,
				importKeyType,
				importKeyFlag,
				importKeyCipher.length() / 2,
				importKeyCipher,
				importKeyStoreFlagStr,
				importKeyIndexStr
				);
			bytes.writeString(importKeyLabelLen);
			try {
				bytes.writeBytes(importKeyLabelStr.getBytes("GBK"));
			} catch (UnsupportedEncodingException e) {
				Logger.appendError("Exception when transcoding." + "Exception message:" +  e.getMessage());
				throw new TAException("Exception when transcoding." + "Exception message:" +  e.getMessage());
			}
			bytes.writeString("%02x", keyHead.length() / 2 );
			bytes.writeString(keyHead);
		}
		
		// 发送 -- 接收
		byte[] msg = bytes.getBytes();
		// Send the packed command and block for the device reply.
		byte[] rsp = comm.buffSwap(msg);
		// A nonzero code is mapped to a driver error and raised.
		int rc = Driver.Commands.CommandSI.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		// 返回
		ArrayList<String> ret = new ArrayList<String>();
		bytes = new Bytes(rsp);
		// Skip the 4-byte reply header before reading fields.
		bytes.setOffset(4);
		// The reply is a 4-byte header, then the key cipher, then a 16-character check value.
		// Everything up to the last 16 characters is taken as cipher.
		ret.add(bytes.ReadString(bytes.remainLength() - 16));
		if (ret.get(0) == null) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		ret.add(bytes.ReadString());
		if (ret.get(1) == null || ret.get(1).length() != 16) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		// 密钥入库
		if(importKeyIndex>2048 || importKeyIndex<1){
			return ret;
		}
		// The storage results are added after the cipher and check value.
		ArrayList<String> strings = KA_importSymKey_SwapAllEx(importKeyType, ret.get(0), ret.get(1), importKeyIndex, importKeyLabel);
		ret.addAll(strings);
		return ret;
	}

	/**
	 * 待导入密钥明文的转换，用保护密钥加密内部密钥
	 * @param encrythAlg      算法标识
	 * @param proKeyType      保护密钥类型
	 * @param proKey          保护密钥：传整型为密钥索引，传字符串为密钥明文(hex)
	 * @param deriveFactor    传空串表示传0长度，否则长度为32的倍数（最多8组）
	 * @param sessionKeyType  会话密钥类型： 
                                 0x00 -- 无                                                       
                                 0x01 -- 分段随机密钥                                                  
                                 0x02 -- 固定随机密钥                                                  
                                 0x03 -- 分段固定密钥                                                 
                                 0x04 -- 单倍长保护密钥   
                                 0x05 -- 双倍长保护密钥 
	 * @param sessionKeyFactor 会话密钥因子
	 * @param importKeyType   待导入密钥类型
	 * @param importKeyFlag   密钥导入控制标识
	 * @param importKey       用于导入机器的密钥
	 * @param importKeyIndex  密钥索引
	 * @param importKeyLable  密钥标签
	 * @return {密钥密文, 校验值}
     * @throws TAException 参数非法或指令执行失败
	 */
	public String[] SI_protectImportKeyByProKey(int encrythAlg, int proKeyType, Object proKey, String deriveFactor,
			int sessionKeyType, String sessionKeyFactor, int importKeyType, char importKeyFlag, String importKey,
			int importKeyIndex, String importKeyLable,String keyHead,
			char extendFlag,int PADFlag,String IV, String importKeyCheck
			) throws TAException {
		// 参数检查
		// 密钥类型
		if(!Driver.KeyType.hasValue(proKeyType)) {
			Logger.appendError("Value of parameter proKeyType <%#X> Invalid.", proKeyType);
			throw new TAException("Value of parameter proKeyType <%#X> Invalid.", proKeyType);
		}
		if(!Driver.KeyType.hasValue(importKeyType)) {
			Logger.appendError("Value of parameter importKeyType <%#X> Invalid.", importKeyType);
			throw new TAException("Value of parameter importKeyType <%#X> Invalid.", importKeyType);
		}
		// 检查保护密钥，分类进行检查
		String proKeyStr = null;	// 保护密钥
		if(proKey instanceof Integer) {	// 传整型--保护密钥索引
			if((Integer)proKey > 2048 || (Integer)proKey < 1) {
				Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
			}
			proKeyStr = String.format("K%04d", (Integer)proKey);
		} else if (proKey instanceof String) {	// 传字符串--对称算法的密钥元素明文(hex)
			proKeyStr = (String)proKey;
		} else {
			Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
		}
		// 分散因子
		int deriveTimes = 0;
		if (deriveFactor != null) {
		    // Count groups before validating. At most 8 groups, which is 256 characters, are
		    // accepted.
		    deriveTimes=deriveFactor.length() / 32;
			if(deriveFactor.length() % 32 != 0 || deriveTimes > 8) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
			}
		} else {
		    // Null is treated as zero derivation groups, so the count "00" is sent with no factor.
		    deriveFactor = "";
		}
		
		// 分类进行检查
		switch (sessionKeyType) {
		case 0x00:
			sessionKeyFactor = "";
			break;
		case 0x01:	// 分段随机密钥
			if(sessionKeyFactor == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyType=%d", sessionKeyType));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyType=%d", sessionKeyType));
			}
			if(sessionKeyFactor.length() != 16) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyType=%d", sessionKeyFactor.length(), sessionKeyType));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyType=%d", sessionKeyFactor.length(), sessionKeyType));
			}
			break;
		case 0x02:	// 固定随机密钥
			if(sessionKeyFactor == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyType=%d", sessionKeyType));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyType=%d", sessionKeyType));
			}
			if(sessionKeyFactor.length() != 32) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyType=%d", sessionKeyFactor.length(), sessionKeyType));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyType=%d", sessionKeyFactor.length(), sessionKeyType));
			}
			break;
		case 0x03:	// 分段固定密钥
			sessionKeyFactor = "";
			break;
		case 0x04:	// 单倍长保护密钥
			sessionKeyFactor = "";
			break;
		case 0x05:	// 双倍长保护密钥
			if(sessionKeyFactor == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyType=%d", sessionKeyType));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyType=%d", sessionKeyType));
			}
			if(sessionKeyFactor.length() != 32) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyType=%d", sessionKeyFactor.length(), sessionKeyType));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyType=%d", sessionKeyFactor.length(), sessionKeyType));
			}
			break;
		}
		// The key is hex, so its byte length is half its character count. An odd length cannot be
		// converted.
		if (importKey.length() % 2 != 0) {
			Logger.appendError("Length of parameter importKey <%s> Invalid.", importKey.length());
			throw new TAException("Length of parameter importKey <%s> Invalid.", importKey.length());
		}
		
		if (keyHead.length() % 2 != 0) {
            Logger.appendError("Length of parameter keyHead <%s> Invalid.", keyHead.length());
            throw new TAException("Length of parameter keyHead <%s> Invalid.", keyHead.length());
        }
		
		// 非'P'扩展时不传IV
		if(extendFlag != 'P'){
		    // Only 'P' mode sends an IV, so it is cleared otherwise.
		    IV = "";
		}//扩展标识
		
		Bytes bytes = null;
		// 用保护密钥加密内部密钥
		bytes = Driver.Commands.CommandSI.packageBuffer(
				"%02X%03X%s%02d%s%02X%s%03X%c%04X%s",	// 数据
				encrythAlg, 	// 算法标识
				proKeyType, 
				proKeyStr, // 保护密钥
				deriveTimes, 
				deriveFactor,
				sessionKeyType, 
				sessionKeyFactor, 
				importKeyType, 
				importKeyFlag, 
				Forms.hexStringToByte(importKey).length,
				importKey 
				);
		// The storage flag, index and label follow only when the index is within the accepted
		// range. Otherwise the key header follows directly.
		if (1 < importKeyIndex && importKeyIndex <= 2048) {	//密钥索引号在范围内时，密钥入库
			bytes.writeString("%c%04d%02d%s",
					'K', 
					importKeyIndex,
					importKeyLable.length(),importKeyLable);    
		}
		// Key header byte count as two hex digits, then the header itself.
		bytes.writeString("%02X%s",Forms.hexStringToByte(keyHead).length,keyHead);
		if(extendFlag == 'P') {
            bytes.writeString("P");
            // In this method the padding mode is sent as two hex digits.
            bytes.writeString("%02X",PADFlag);
            //对校验值进行填充
            while (importKeyCheck.length() != 16) {
                importKeyCheck += "0";
            }
            
            //判断是否是SM4
            if ((encrythAlg == 1) && IV.length() % 16 == 0) {
                //填充IV
                bytes.writeString("%s",IV);
            } else { 
                Logger.appendError("Length of Parameter IV Faild.<%d> When encAlgModel ==1", IV.length());
                throw new TAException("Length of Parameter IV Faild.<%d> When encAlgModel ==1", IV.length());
            }
            bytes.writeString("%s",importKeyCheck);
		}
		// 发送 -- 接收
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandSI.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		// 返回
		String[] ret = new String[2];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The cipher is everything between the header and the final 16-character check value.
		int len = bytes.remainLength() - 16;	// 密钥密文长度
		ret[0] = bytes.ReadString(len);
		if (ret[0] == null) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		ret[1] = bytes.ReadString();
		// The check value must be exactly 16 characters.
		if (ret[1] == null || ret[1].length() != 16) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}
	
}
