package cn.torbenia.hsmApi.hsmGeneralFinance;
import cn.torbenia.SJJ1310.devices.Driver;
import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;
import cn.torbenia.net.Communication;
import java.util.ArrayList;

public class hsmGeneralFinance {
	/** Hardlib type instance **/
	private HardLib hardLib = null;

	/**
	 * CVV，CVC，CVC2生成与检验
	 * 
	 * @param model 模式标志，为4时校验fiveCsc、fourCsc、threeCsc的长度
	 * @param flag  密钥组标志
	 * @param cvkKey 密钥类型（CVKKey）：int时为密钥的索引号，范围 1 到 2048
	 * @param userId 主账号，长度为19
	 * @param expires 到期日期，长度为4
	 * @param fiveCsc 5位csc
	 * @param fourCsc 4位csc
	 * @param threeCsc 3位csc
	 * @return HardLib返回的结果数组
	 * @throws TAException 异常类
	 */
	public int[] produceOrCheckCsc(int model, int flag, Object cvkKey, String userId, String expires, String fiveCsc, String fourCsc, String threeCsc) throws TAException{
		// 校验cvkKey
		if(cvkKey != null){
			// Only an Integer is range-checked. A non-null value of any other type, such as a
			// String, goes to the device without a check.
			if(cvkKey instanceof Integer){
				// The range is 1 to 2048 inclusive, so 0 and 2049 are rejected.
				if(Integer.parseInt(cvkKey.toString()) > 2048 || Integer.parseInt(cvkKey.toString()) < 1){
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter cvkKey Invalid, between '1' and '2048'", new Object[0]);
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter cvkKey Invalid, between '1' and '2048'");
				}
			}
		}else{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter cvkKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter cvkKey Invalid, 'int' or 'String'.");
		}
		// 校验userId
		if(userId == null || userId.length() != 19){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userId.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userId.length());
		}
		// 校验expires
		if(expires.length() != 4){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter expires <%d> Invalid", expires);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter expires <%d> Invalid", expires);
		}
		// 校验csc
		if(model == 4){
			if(fiveCsc.length() != 5){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter fiveCsc <%d> Invalid", fiveCsc);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter fiveCsc <%d> Invalid", fiveCsc);
			}
			if(fourCsc.length() != 4){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter fourCsc <%d> Invalid", fourCsc);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter fourCsc <%d> Invalid", fourCsc);
			}
			if(threeCsc.length() != 3){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter threeCsc <%d> Invalid", threeCsc);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter threeCsc <%d> Invalid", threeCsc);
			}
		}
		//调用HardLib方法：生成或检验CSC
		int[] result = this.hardLib.produceOrCheckCsc_RY(model, flag, cvkKey, userId, expires, fiveCsc, fourCsc, threeCsc);
		return result;
	}
	/**
	 * 待签签名数据HASH摘要生成
	 * 
	 * @param hashFlag HASH算法标志，为20时校验userId和sm2PublicKey
	 * @param inData 输入数据：数据长度<=4096字节
	 * @param userId userID：数据长度<=32字节
	 * @param sm2PublicKey SM2公钥：数据长度=64字节
	 * @return Hash摘要
	 * @throws TAException 异常类
	 */
	public byte[] inDataHash(int hashFlag, byte[] inData, byte[] userId, byte[] sm2PublicKey) throws TAException {
		// 校验inData
		if(inData.length > 4096){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter inData <%d> Invalid", inData.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter inData <%d> Invalid", inData.length);
		}
		
		// userId and sm2PublicKey are only checked when hashFlag is 20. For other flags they are
		// not read before the call.
		if(hashFlag == 20){
			// 校验userId：数据长度<=32字节
			if(userId.length > 32){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userId.length);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter userId <%d> Invalid", userId.length);
			}
			// 校验sm2PublicKey：数据长度=64字节
			if(sm2PublicKey.length != 64){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter sm2PublicKey <%d> Invalid", sm2PublicKey.length);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter sm2PublicKey <%d> Invalid", sm2PublicKey.length);
			}
		}
		//调用HardLib方法：生成待签签名数据HASH摘要
		byte[] result = this.hardLib.inDataHash_GM(hashFlag, inData, userId, sm2PublicKey);
		return result;
	}
	/**
	 * RSA密钥导入（老接口）
	 * 
	 * @param keyIndex 密钥索引号
	 * @param privateData RSA私钥数据：数据长度<=9999字节
	 * @return HardLib返回的结果
	 * @throws TAException 异常类
	 */
	public String lodingRsaKeyOld(int keyIndex, byte[] privateData) throws TAException{
		// 校验privateData
		if(privateData.length > 9999){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privateData <%d> Invalid", privateData.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privateData <%d> Invalid", privateData.length);
		}
		//调用HardLib方法：执行密钥导入
		String result = this.hardLib.lodingRsaKeyOld_EK(keyIndex, privateData);
		return result;
	}
	/**
	 * RSA密钥加载
	 * 
	 * @param flag 标识，为'P'时校验privateFormat和privatePassword
	 * @param privateFormat 私钥格式，不大于1；为1时需校验私钥口令
	 * @param privatePassword 私钥口令：长度1-32
	 * @param privateData 私钥数据：数据长度<=9999字节
	 * @param keyIndex 密钥索引号
	 * @param keyTag 密钥标签：长度<=16
	 * @return 空字符串
	 * @throws TAException 异常类
	 */
	public String lodingRsaKey(char flag, int privateFormat, String privatePassword, byte[] privateData, int keyIndex, String keyTag) throws TAException {
		// privateFormat and privatePassword are checked only when flag is 'P'. With any other flag
		// they are passed through unchecked.
		if(flag == 'P'){
			// 校验privateFormat
			if(privateFormat > 1){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter privateFormat <%d> Invalid", privateFormat);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter privateFormat <%d> Invalid", privateFormat);
			}
			// privateFormat为1时校验私钥口令长度
			if(privateFormat == 1){
				// The password is required only for format 1, and its length must be 1 to 32
				// characters inclusive.
				if(privatePassword.length() > 32 || privatePassword.length() < 1){
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privatePassword <%d> Invalid", privatePassword.length());
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privatePassword <%d> Invalid", privatePassword.length());
				}
			}
		}
		// 校验privateData
		if(privateData.length > 9999){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privateData <%d> Invalid", privateData.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privateData <%d> Invalid", privateData.length);
		}
		// 校验keyTag：长度<=16
		if(keyTag.length() > 16){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyTag <%d> Invalid", keyTag.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyTag <%d> Invalid", keyTag.length());
		}
		//调用HardLib方法：执行RSA密钥加载
		this.hardLib.lodingRsaKey_EJ(flag, privateFormat, privatePassword, privateData, keyIndex, keyTag);
		
		// The result of the load is not returned. Success always yields an empty string, and
		// failures surface only as a TAException from the load call.
		return "";
	}
	/**
	 * RSA密钥加载，并在缺少该密钥的密码机上补充加载
	 * 
	 * @param flag 标识，为'P'时校验privateFormat和privatePassword
	 * @param privateFormat 私钥格式，不大于1；为1时需校验私钥口令
	 * @param privatePassword 私钥口令：长度1-32
	 * @param privateData 私钥数据：数据长度<=9999字节
	 * @param keyIndex 密钥索引号
	 * @param keyTag 密钥标签：长度<=16
	 * @param cover 0或1，为1时先执行密钥加载
	 * @return 各密码机的失败信息列表
	 * @throws TAException 异常类
	 */
	public ArrayList<String> lodingRsaKey(char flag, int privateFormat, String privatePassword, byte[] privateData, int keyIndex, String keyTag, int cover) throws TAException{
		// 校验cover参数
		if(cover != 1 && cover != 0){
			// cover is checked before any other parameter, so a bad cover value is reported even
			// when other parameters are also invalid.
			Logger.appendError(ErrorCodes.FRMERR_CONFIG_PARAMETER, "The cover parameter <%d> Invalid.", cover);
			throw new TAException(ErrorCodes.FRMERR_CONFIG_PARAMETER, "The cover parameter <%d> Invalid.", cover);
		}
		if(flag == 'P'){
			// 校验privateFormat
			if(privateFormat > 1){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter privateFormat <%d> Invalid", privateFormat);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter privateFormat <%d> Invalid", privateFormat);
			}
			// privateFormat为1时校验私钥口令长度
			if(privateFormat == 1){
				if(privatePassword.length() > 32 || privatePassword.length() < 1){
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privatePassword <%d> Invalid", privatePassword.length());
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privatePassword <%d> Invalid", privatePassword.length());
				}
			}
		}
		// 校验privateData
		if(privateData.length > 9999){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privateData <%d> Invalid", privateData.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privateData <%d> Invalid", privateData.length);
		}
		// 校验keyTag：长度<=16
		if(keyTag.length() > 16){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyTag <%d> Invalid", keyTag.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyTag <%d> Invalid", keyTag.length());
		}
		//需要覆盖原有的
		if(cover == 1){
			//调用HardLib方法：执行RSA密钥加载
			this.hardLib.lodingRsaKey_EJ(flag, privateFormat, privatePassword, privateData, keyIndex, keyTag);
		}
		//调用HardLib方法：从各密码机获取RSA公钥信息
		ArrayList<Communication.Ret> rets = this.hardLib.TP_getPublickeyInfoBufferSwapAll(0, keyIndex);
		// The list holds only failures. An empty list means every device answered and either had
		// the key or took it.
		ArrayList<String> result = new ArrayList<>();
		int retsLength = rets.size();
		for (int i = 0; i < retsLength; i++) {
			Communication.Ret ret = rets.get(i);
			// A first return byte of 100 marks a socket failure for that device; it is reported in
			// the list and the loop moves on to the next device, with no retry.
			if(ret.getHsmReturn()[0] == 100){
				result.add(ret.getName()+": Failed to get key. Socket error.");
			}else{
				//获取校验返回码
				int rc = Driver.Commands.CommandTP.checkResponse(ret.getHsmReturn());
				// Only a "no such key" answer makes this method load the key, and only onto that
				// one device; every other device is left as it is.
				if (rc == 45){//无此密钥
					String[] ipAndPort = ret.getName().split(" ");
					String host = ipAndPort[0].substring(5);
					// A failed load onto one host is recorded and does not stop the loop, so the
					// other devices are still checked and filled.
					try {
						this.hardLib.lodingRsaKeyByHost_EJ(flag, privateFormat, privatePassword, privateData, keyIndex, keyTag, host);
					} catch (TAException te) {
						//保存密钥失败
						result.add(ret.getName()+": Failed to save key. ErrorCode is: "+te.getErrorCode());
					}
				}else if(rc != 0){
					Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
					result.add(ret.getName()+": Failed to get key. ErrorCode is: "+rc);
				}
			}
		}
		return result;
	}
	/**
	 * RSA公钥导出对称密钥
	 * 
	 * @param encFlag 加密标识
	 * @param paddingModelFlag 填充模式，为2时校验mgf、mgfAlg、oaep
	 * @param mgf  掩码生成函数标识
	 * @param mgfAlg 掩码生成函数的HASH算法
	 * @param oaep OAEP参数：长度<=99
	 * @param symKeyType 密钥类型：4位十六进制字符串
	 * @param symKeyFlag 单双密钥标识：不大于2
	 * @param symKey 对称密钥：长度16、33或49
	 * @param chack 效验值：长度16
	 * @param mac MAC：长度4
	 * @param publicKey RSA公钥
	 * @param proveData 数据
	 * @return HardLib返回的结果数组
	 * @throws TAException 异常类
	 */
	public String[] rsaExportSymKey(int encFlag, int paddingModelFlag, Integer mgf, Integer mgfAlg, byte[] oaep, String symKeyType, int symKeyFlag, String symKey, String chack, byte[] mac, byte[] publicKey, String proveData) throws TAException {
		// paddingModelFlag为2时校验mgf、mgfAlg、oaep
		if(paddingModelFlag == 2){
			if(mgf.intValue() != 1){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter mgf <%d> Invalid", mgf);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter mgf <%d> Invalid", mgf);
			}
			if(mgfAlg.intValue() > 99){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter mgfAlg <%d> Invalid", mgfAlg);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter mgfAlg <%d> Invalid", mgfAlg);
			}
			if(oaep.length > 99){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter oaep <%d> Invalid", oaep.length);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter oaep <%d> Invalid", oaep.length);
			}
		}
		// 校验symKeyType
		if(symKeyType.length() != 4){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter symKeyType <%d> Invalid", symKeyType.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter symKeyType <%d> Invalid", symKeyType.length());
		}
		// 校验symKeyFlag
		if(symKeyFlag > 2){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter symKeyFlag <%d> Invalid", symKeyFlag);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter symKeyFlag <%d> Invalid", symKeyFlag);
		}
		// 校验symKey
		if(symKey.length() != 16 && symKey.length() != 33 && symKey.length() != 49){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter symKey <%d> Invalid", symKey.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter symKey <%d> Invalid", symKey.length());
		}
		// 校验chack
		if(chack.length() != 16){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter chack <%d> Invalid", chack.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter chack <%d> Invalid", chack.length());
		}
		// 校验mac
		if(mac.length != 4){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter mac <%d> Invalid", mac.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter mac <%d> Invalid", mac.length);
		}
		// 校验publicKey
		if(publicKey != null && publicKey.length != 0){
			//调用HardLib方法：执行RSA公钥导出对称密钥
			String[] result = this.hardLib.rsaExportSymKey_GK(encFlag, paddingModelFlag, mgf, mgfAlg, oaep, Integer.parseInt(symKeyType, 16), symKeyFlag, symKey, chack, mac, publicKey, proveData);
			return result;
		}else{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter chack <%d> Invalid", chack.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter chack <%d> Invalid", chack.length());
		}
	}
	/**
	 * RSA私钥解密出对称密钥
	 * 
	 * @param encFlag 加密标识
	 * @param paddingModelFlag 填充模式，为2时校验mgf、mgfAlg、oaep
	 * @param mgf 掩码生成函数标识
	 * @param mgfAlg 掩码生成函数的HASH算法
	 * @param oaep OAEP参数：长度<=99
	 * @param symKeyType 密钥类型：4位十六进制字符串
	 * @param keyCipher 密钥密文：长度<=9999
	 * @param rsaIndex RSA密钥索引，为99或9999时需要privateKey
	 * @param privateKey RSA私钥
	 * @param keyPlanZmk ZMK方案类型
	 * @param keyPlanLmk LMK 方案类型
	 * @param keyCheckType 密钥效验类型
	 * @return HardLib返回的结果数组
	 * @throws TAException 异常类
	 */
	public String[] rsaImportSymKey(int encFlag, int paddingModelFlag, Integer mgf, Integer mgfAlg, byte[] oaep, String symKeyType, byte[] keyCipher, int rsaIndex, byte[] privateKey, Character keyPlanZmk, Character keyPlanLmk, Character keyCheckType) throws TAException {
		// paddingModelFlag为2时校验mgf、mgfAlg、oaep
		if(paddingModelFlag == 2){
			if(mgf.intValue() != 1){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter mgf <%d> Invalid", mgf);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter mgf <%d> Invalid", mgf);
			}
			if(mgfAlg.intValue() > 99){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter mgfAlg <%d> Invalid", mgfAlg);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter mgfAlg <%d> Invalid", mgfAlg);
			}
			if(oaep.length > 99){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter oaep <%d> Invalid", oaep.length);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter oaep <%d> Invalid", oaep.length);
			}
		}
		// 校验symKeyType
		if(symKeyType.length() != 4){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter symKeyType <%d> Invalid", symKeyType.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter symKeyType <%d> Invalid", symKeyType.length());
		}
		// 校验keyCipher
		if(keyCipher.length > 9999){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyCipher <%d> Invalid", keyCipher.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyCipher <%d> Invalid", keyCipher.length);
		}
		// rsaIndex为99或9999时需要privateKey
		if((rsaIndex == 99 || rsaIndex == 9999) && (privateKey.length == 0 || privateKey == null)){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privateKey <%d> Invalid", privateKey.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter privateKey <%d> Invalid", privateKey.length);
		}
		// 校验keyPlanZmk keyPlanLmk keyCheckType
		if(keyPlanZmk != null && String.valueOf(keyPlanZmk).length() != 1){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyPlanZmk <%d> Invalid", String.valueOf(keyPlanZmk).length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyPlanZmk <%d> Invalid", String.valueOf(keyPlanZmk).length());
		}
		if(keyPlanLmk != null && String.valueOf(keyPlanLmk).length() != 1){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyPlanLmk <%d> Invalid", String.valueOf(keyPlanLmk).length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyPlanLmk <%d> Invalid", String.valueOf(keyPlanLmk).length());
		}
		if(keyCheckType != null && String.valueOf(keyCheckType).length() != 1){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyCheckType <%d> Invalid", String.valueOf(keyCheckType).length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyCheckType <%d> Invalid", String.valueOf(keyCheckType).length());
		}
		//调用HardLib方法：执行RSA私钥解密出对称密钥
		String[] result = this.hardLib.rsaImportSymKey_GI(encFlag, paddingModelFlag, mgf, mgfAlg, oaep, Integer.parseInt(symKeyType, 16), keyCipher, rsaIndex, privateKey, keyPlanZmk, keyPlanLmk, keyCheckType);
		return result;
	}

}
