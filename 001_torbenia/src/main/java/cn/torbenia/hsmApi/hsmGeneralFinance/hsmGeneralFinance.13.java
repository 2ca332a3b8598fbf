package cn.torbenia.hsmApi.hsmGeneralFinance;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;

public class hsmGeneralFinance {
	private HardLib hardLib = null;

    /**
     * 将源密钥加密的PIN密文转换为目标格式的PIN密文（使用KMC密钥），参数校验通过后交由加密机处理
     * @param srcKeyType 源密钥类型
     * @param srcKey 源密钥，int型为索引号（1-2048），或String类型
     * @param srcKMCKey KMC密钥，int型为索引号（1-2048），或String类型
     * @param keyData 分散数据（长度12）
     * @param cardCounter 卡计数器（长度4）
     * @param srcPINBLOCKCipher 源密钥加密的PIN密文
     * @param srcPINBLOCKFormat 源pin格式
     * @param srcPINBLOCKId 源pin格式所需的数据（格式4时长度不超过18，否则长度12）
     * @param tarPINBLOCKFormat 目标pin格式
     * @param tarPINBLOCKId 目标pin格式所需的数据（格式4时长度不超过18，否则长度12）
     * @return 目标PIN密文
     * @throws TAException
     */
    public String tKEncPINChangeKMC(String srcKeyType, Object srcKey, Object srcKMCKey, String keyData,String cardCounter, String srcPINBLOCKCipher, int srcPINBLOCKFormat, String srcPINBLOCKId, int tarPINBLOCKFormat, String tarPINBLOCKId) throws TAException{
        String result = null;
        srcKeyType = KeyUtil.getKeyType(srcKeyType);

        // A key may be an Integer index in 1..2048 or any other non-null object; only null and
        // out-of-range integers are rejected here.
        if (srcKey != null) {
			if (srcKey instanceof Integer) {
				if (((Integer) srcKey).intValue() > 2048 || ((Integer) srcKey).intValue() < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
							"Value of parameter srcKey Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER,
							"Value of parameter srcKey Invalid, between '1' and '2048'");
				}
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter srcKey Invalid, 'int' or 'String'.");
		}

       if (srcKMCKey != null) {
			if (srcKMCKey instanceof Integer) {
				if (((Integer) srcKMCKey).intValue() > 2048 || ((Integer) srcKMCKey).intValue() < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKMCKey Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKMCKey Invalid, between '1' and '2048'");
				}
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter srcKMCKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter srcKMCKey Invalid, 'int' or 'String'.");
		}

        // keyData must be exactly 12 characters; a null keyData throws NullPointerException before
        // any logging.
        if (keyData.length() != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter keyData <%d> Invalid.",keyData.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter keyData <%d> Invalid.",keyData.length());
		}
		
		if (cardCounter.length() != 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter cardCounter <%d> Invalid.", cardCounter.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter cardCounter <%d> Invalid.", cardCounter.length());
		}
		
		// The check passes only when the length is under 32, since integer division gives 0 for
		// lengths 0 to 31; a 32-character cipher is rejected, and an empty one is accepted.
		if ((srcPINBLOCKCipher.length() / 32 != 0)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcPINBLOCKCipher <%d> Invalid.",
					srcPINBLOCKCipher.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcPINBLOCKCipher <%d> Invalid.",
					srcPINBLOCKCipher.length());
		}
		
        // Only an upper bound is enforced, so negative formats reach the device.
        if (srcPINBLOCKFormat > 99) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter srcPINBLOCKFormat <%d> Invalid.", srcPINBLOCKFormat);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcPINBLOCKFormat <%d> Invalid.", srcPINBLOCKFormat);
        }
        
        // Format 4 allows an id of 0 to 18 characters, including empty; every other format needs
        // exactly 12.
        if (srcPINBLOCKFormat == 4) {
			if (srcPINBLOCKId.length() > 18) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcPINBLOCKId <%d> Invalid.",
						srcPINBLOCKId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcPINBLOCKId <%d> Invalid.",
						srcPINBLOCKId.length());
			}
		} else {
			if (srcPINBLOCKId.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter srcPINBLOCKId <%d> Invalid.",
						srcPINBLOCKId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter srcPINBLOCKId <%d> Invalid.", srcPINBLOCKId.length());
			}
		}
		
		if (tarPINBLOCKFormat > 99) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarPINBLOCKFormat <%d> Invalid.",
					tarPINBLOCKFormat);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter tarPINBLOCKFormat <%d> Invalid.",
					tarPINBLOCKFormat);
		}
		
		if (tarPINBLOCKFormat == 4) {
			if (tarPINBLOCKId.length() > 18) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarPINBLOCKId <%d> Invalid.",
						tarPINBLOCKId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarPINBLOCKId <%d> Invalid.",
						tarPINBLOCKId.length());
			}
		} else {
			if (tarPINBLOCKId.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarPINBLOCKId <%d> Invalid.",
						tarPINBLOCKId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter tarPINBLOCKId <%d> Invalid.", tarPINBLOCKId.length());
			}
		}
		// srcKeyType is parsed as hexadecimal after normalisation by KeyUtil; a value that is not
		// hex makes parseInt throw NumberFormatException, not TAException.
		result = hardLib.GD_TKEncPINChangeKMC(Integer.parseInt(srcKeyType, 16), srcKey, srcKMCKey, keyData, cardCounter, srcPINBLOCKCipher, srcPINBLOCKFormat, srcPINBLOCKId, tarPINBLOCKFormat, tarPINBLOCKId);
		return result;
	
    }
    
    
    
    
    /**
     * EMV参数校验ARQC/ARPC/TC
     * @param modelAlg 加密的模式算法，1 DES-ECB； 2 DES-CBC；3 3DES-ECB； 4 3DES-CBC
     * @param planId 取中间密钥的方案选择（0-3或9）
     * @param MKAC 应用密钥，int型为索引号（1-2048），或String类型
     * @param IVAC 初始向量
     * @param PANOrder PAN顺序号
     * @param parameteBH 加密的参数个数BH 
     * @param ATC ICC应用交易序号
     * @param transctionsData 交易数据
     * @param applicationCipher 应用密文
     * @param ARC 授权响应码
     * @param CSU 卡安全更新数据
     * @param data ITC ITC+PAD MC+PAD
     * @return 加密机返回的校验结果
     * @throws TAException
     */
    public String[] eMVchackingARQC(int modelAlg,int planId, Object MKAC, String IVAC,String PANOrder, String parameteBH, String ATC, String transctionsData, String applicationCipher, String ARC, String CSU,String data)
            throws TAException{
        String []resule = null;
        // Only an upper bound is enforced, so 0 and negative modes are not rejected here even
        // though the documented modes are 1 to 4.
        if(modelAlg > 4) {
        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter modelAlg <%d> Invalid.", modelAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter modelAlg <%d> Invalid.", modelAlg);
        }
        // Accepted plans are any value up to 3, including negatives, plus 9.
        if(planId > 3 && planId != 9) {
        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter planId <%d> Invalid.",planId);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter planId <%d> Invalid.", planId);
        }
        
        if (MKAC != null) {
			if (MKAC instanceof Integer) {
				if (((Integer) MKAC).intValue() > 2048 || ((Integer) MKAC).intValue() < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
							"Value of parameter MKAC Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER,
							"Value of parameter MKAC Invalid, between '1' and '2048'");
				}
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter MKAC Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter MKAC Invalid, 'int' or 'String'.");
		}
        
        // IVAC is required to be non-empty only for plans 0 and 1; a null IVAC throws
        // NullPointerException on any plan, since length() is called before the plan test
        // short-circuits only on false.
        if((planId == 0 || planId == 1) && IVAC.length() == 0){
        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter IVAC <%s> Invalid.",IVAC);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter IVAC <%s> Invalid.", IVAC);
        }
        // For plans 1 and 3 PANOrder must be 8 to 99 characters; this error uses the message-only
        // constructor, so it carries no FRMERR code unlike the other checks.
        if((planId == 1 || planId == 3)&&(PANOrder.length() > 99 || PANOrder.length() < 8)){
        	Logger.appendError("Length of parameter PANOrder <%d> Invalid.", PANOrder.length());
			throw new TAException("Length of parameter PANOrder <%d> Invalid.", PANOrder.length());
        }
        
        // parameteBH is only tested for null, so an empty string passes for plans 0 and 1.
        if((planId == 0 || planId == 1)&&(parameteBH == null)){
        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter parameteBH <%s> Invalid.",parameteBH);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter parameteBH <%s> Invalid.", parameteBH);
        }
        // ATC and applicationCipher must be non-empty for every plan.
        if(ATC.length() == 0){
        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter ATC <%s> Invalid.",ATC);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter ATC <%s> Invalid.", ATC);
        }
        // Transaction data is required for plans 0, 1 and 3 but may be empty for 2 and 9.
        if((planId == 0 || planId == 1 || planId == 3)&&transctionsData.length() == 0){
        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter transctionsData <%s> Invalid.",transctionsData);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter transctionsData <%s> Invalid.", transctionsData);
        }
        if(applicationCipher.length() == 0){
        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter applicationCipher <%s> Invalid.",applicationCipher);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter applicationCipher <%s> Invalid.", applicationCipher);
        }
        if((planId == 1 || planId == 2)&& ARC.length() == 0){
        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter ARC <%s> Invalid.",ARC);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter ARC <%s> Invalid.", ARC);
		}
        
        // The planId 4 branch can never run, because plan 4 is rejected above; CSU and data are
        // therefore only checked for plan 3.
        if(planId == 3 || planId == 4){
	        if(CSU.length() == 0){
	        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter CSU <%s> Invalid.",CSU);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter CSU <%s> Invalid.", CSU);
	        }
	        if(data.length() == 0){
	        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter data <%s> Invalid.",data);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter data <%s> Invalid.", data);
	        }
        }
        
        resule = hardLib.KW_EMVchackingARQC(modelAlg,planId, MKAC, IVAC, PANOrder, parameteBH, ATC, transctionsData, applicationCipher, ARC, CSU,data);
   		return resule;
    }
    
    
    /**
     * EMV PIN校验，参数校验通过后交由加密机处理
     * @param modelAlg PIN密钥的加密方式
     * @param planId 方案选择
     * @param mksmi 发卡行主密钥，int型为索引号（1-2048），或String类型
     * @param ivsmi 向量
     * @param panOrder PAN末尾的序号
     * @param parameteBH 加密的参数个数BH
     * @param atc ICC应用交易序号
     * @param ac 应用密文
     * @param proData 过程数据
     * @param mksmc 会话密钥
     * @param ivsmc 会话密钥向量
     * @param tk 转加密的密钥
     * @param offset 偏移
     * @param cipherData 密文
     * @param srcPINType 传入pin类型（0,1）
     * @param srcPINEncKey 明文pin加密的密钥
     * @param srcPinblockAlg 源pin格式
     * @param tarPinblockAlg 目标pin格式
     * @param id pin密码区转加密时的参数
     * @param mkac 源pin格式为41或42时使用的密钥
     * @return	加密机返回的结果
     * @throws TAException
     */
    public String[] eMVchackingPIN(int modelAlg,int planId, Object mksmi, String ivsmi,String panOrder, String parameteBH, String atc, String ac, String proData, Object mksmc, String ivsmc, Object tk, int offset, String cipherData, int srcPINType, Object srcPINEncKey, int srcPinblockAlg, int tarPinblockAlg, String id, Object mkac)throws TAException{
        String []resule = null;
        String mksmiStr = null;
        if (mksmi instanceof Integer) {
			if (((Integer) mksmi).intValue() > 2048 || ((Integer) mksmi).intValue() < 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter mksmi Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter mksmi Invalid, between '1' and '2048'");
			} else {
				// An integer index becomes a "K" plus four digits before the call, e.g. 7 gives
				// "K0007" and 2048 gives "K2048"; the other key arguments are passed on as the
				// caller gave them.
				mksmiStr = String.format("K%04d", (Integer) mksmi);
			}
		} else if (mksmi instanceof String) {
			// A String key is passed through unchanged, so an empty string is accepted here.
			mksmiStr = (String) mksmi;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter mksmi Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter mksmi Invalid, 'int' or 'String'.");
		}

		// By De Morgan this requires ivsmi when modelAlg is 0 or planId is 0, 1 or 4, the same
		// condition as the parameteBH check below; for every other combination an empty ivsmi
		// passes.
		if (!(modelAlg != 0 && planId != 0 && planId != 1 && planId != 4)) {
        	if(ivsmi.length() == 0){
        		Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter ivsmi <%d> Invalid.", ivsmi);
    			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter ivsmi <%d> Invalid.", ivsmi);
        	}
        }
        // panOrder must be non-empty for plans 4 and 7 only.
        if(planId == 7 || planId == 4){
        	if(panOrder.length() == 0){
        		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Length of parameter panOrder <%d> Invalid.", panOrder.length());
    			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter panOrder <%d> Invalid.", panOrder.length());
        	}
        }
        if((modelAlg == 0 || planId == 0 || planId == 1 || planId == 4)){
        	if(parameteBH.length() == 0){
        		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Length of parameter parameteBH <%d> Invalid.", parameteBH.length());
    			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter parameteBH <%d> Invalid.", parameteBH.length());
        	}
        }
        if((modelAlg == 0 || planId == 0 || planId == 1 || planId == 4 || planId == 9)){
	        if(atc.length() == 0){
	        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Length of parameter atc <%d> Invalid.", atc.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter atc <%d> Invalid.", atc.length());
	        }
        }
        // The application cryptogram is required for plans 5, 6 and 7.
        if(planId == 5 || planId == 6 ||planId == 7){
	        if(ac.length() == 0){
	        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Length of parameter ac <%d> Invalid.", ac.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter ac <%d> Invalid.", ac.length());
	        }
        }
        // The session key is validated only for modes 2 and 4; in other modes mksmc is passed to
        // the device unchecked, even if null.
        if(modelAlg == 2 || modelAlg == 4){
        	if (mksmc != null) {
				if (mksmc instanceof Integer) {
					if (((Integer) mksmc).intValue() > 2048 || ((Integer) mksmc).intValue() < 1) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
								"Value of parameter mksmc Invalid, between '1' and '2048'");
						throw new TAException(ErrorCodes.FRMERR_PARAMETER,
								"Value of parameter mksmc Invalid, between '1' and '2048'");
					}
				}
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter mksmc Invalid, 'int' or 'String'.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter mksmc Invalid, 'int' or 'String'.");
			}
        	
        }
        // ivsmc must be non-empty in modes 2 and 4 only when planId is 0, 1 or 4.
        if((modelAlg == 2 || modelAlg == 4)&&(planId == 0 || planId == 1 || planId == 4)){
	        if(ivsmc.length() == 0){
	        	Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Length of parameter ivsmc <%d> Invalid.", ivsmc.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter ivsmc <%d> Invalid.", ivsmc.length());
	        }
        }
        // The transfer key tk is validated only in mode 2, even though it is always passed to the
        // device.
        if(modelAlg == 2){
        	if (tk != null) {
				if (tk instanceof Integer) {
					if (((Integer) tk).intValue() > 2048 || ((Integer) tk).intValue() < 1) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
								"Value of parameter tk Invalid, between '1' and '2048'");
						throw new TAException(ErrorCodes.FRMERR_PARAMETER,
								"Value of parameter tk Invalid, between '1' and '2048'");
					}
				}
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter tk Invalid, 'int' or 'String'.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter tk Invalid, 'int' or 'String'.");
			}
        	
        }
        
        // In mode 4 the PIN type, the PIN encryption key, the id length and, for source formats 41
        // and 42, mkac are all validated; in other modes they pass through unchecked.
        if(modelAlg == 4){
        	if((srcPINType != 0 && srcPINType != 1)){
        		Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter srcPINType <%d> Invalid.",srcPINType);
    			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcPINType <%d> Invalid.", srcPINType);
        	}
        	if (srcPINEncKey != null) {
				if (srcPINEncKey instanceof Integer) {
					if (((Integer) srcPINEncKey).intValue() > 2048 || ((Integer) srcPINEncKey).intValue() < 1) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
								"Value of parameter srcPINEncKey Invalid, between '1' and '2048'");
						throw new TAException(ErrorCodes.FRMERR_PARAMETER,
								"Value of parameter srcPINEncKey Invalid, between '1' and '2048'");
					}
				}
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Type of parameter srcPINEncKey Invalid, 'int' or 'String'.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Type of parameter srcPINEncKey Invalid, 'int' or 'String'.");
			}

        	// id is measured in bytes of hex text: up to 37 characters passes, since 37/2 is 18,
        	// and 38 fails; an empty id is accepted despite the "between 1 and 18" message.
        	if(id.length()/2 > 18) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter id Invalid, between '1' and '18'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter id Invalid, between '1' and '18'");
			}
        	// mkac is only required for source PIN block formats 41 and 42; otherwise it may be
        	// null.
        	if(srcPinblockAlg == 41 ||srcPinblockAlg == 42 ){
        		if(mkac ==null){
        			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter mkac Invalid, 'int' or 'String'.");
        			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter mkac Invalid, 'int' or 'String'.");
        		}
        		
        		if(mkac instanceof Integer) {
        			if(((Integer) mkac).intValue() > 2048 || ((Integer) mkac).intValue() < 1){
        				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter mkac Invalid, between '1' and '2048'");
        				throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of parameter mkac Invalid, between '1' and '2048'");
        			}
        		}
        	}
        }
        
        resule = hardLib.KY_EMVchackingPIN(modelAlg,planId, mksmiStr, ivsmi, panOrder, parameteBH, atc, ac, proData, mksmc, ivsmc, tk, offset, cipherData, srcPINType, srcPINEncKey, srcPinblockAlg, tarPinblockAlg, id, mkac);
   		return resule;
    }
    

}
