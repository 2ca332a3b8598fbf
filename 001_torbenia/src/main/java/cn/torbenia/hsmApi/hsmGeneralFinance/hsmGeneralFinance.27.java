package cn.torbenia.hsmApi.hsmGeneralFinance;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.Utils.StringUtils;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.Validator;
import cn.torbenia.kits.encoders.Base64;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;
import java.util.List;

public class hsmGeneralFinance {

	private HardLib hardLib = null;

	/**
	 * 函数功能：使用传输密钥使用密文导出，可以使用长度8静态cvv
	 * 
	 * @param iEncAlgPattern
	 *            输入 加密算法标识：<br/>
	 *            8：DES加密；<br/>
	 *            16：AES加密；<br/>
	 *            17：根据长度判断DES加密或者AES加密；<br/>
	 *            (仅RSA模式生效) 0 GM/T0009-2012 RSA1024加密 <br/>
	 *            1 PKCS#1 v1.5 填充的RSA1024加密 <br/>
	 *            2 PKCS#1 v1.5 填充的RSA2048加密 <br/>
	 *            3 OAEP-SHA512填充的RSA2048加密<br/>
	 *            18：根据参数判断AES加密，解密方式为ECB，OAEP-SHA512填充的RSA2048加密，解密方式为OAEP-SHA512,分散因子16的长度<br/>
	 *            19：根据参数判断AES加密，解密方式为ECB，OAEP-SHA512填充的RSA2048加密，解密方式为OAEP-SHA512,分散因子32的长度<br/>
	 *            20：根据参数判断AES加密，解密方式为CBC，OAEP-SHA512填充的RSA2048加密，解密方式为OAEP-SHA512,分散因子16的长度<br/>
	 *            21：根据参数判断AES加密，解密方式为CBC，OAEP-SHA512填充的RSA2048加密，解密方式为OAEP-SHA512,分散因子32的长度<br/>
	 * @param iMacAlgPattern
	 *            输入 Mac计算算法标识：0为8字节的DES，1为8字节的SM4DES，3为16字节的SM4。
	 * @param iOutCvvValueType
	 *            输入 cvv值的生成方式：2为静态cvv，8为动态cvv（DES）
	 * @param iProKeyType
	 *            输入 保护密钥类型：2：区域密钥
	 * @param pbProKey
	 *            输入 保护密钥信息：根据保护密钥类型决定，类型为整形的int或是String String类型，不可为null
	 * @param pbProKeyDisperFactor
	 *            输入 保护密钥分散因子，长度须为16的倍数，null按空字符串处理<br/>
	 *            输入 AES加密分散因子，当加密算法标识为16和17的时候由该参数决定使用AES128还是AES256加密：<br/>
	 *            * 为16字节的16进制字符串，则AES128。为32字节的16进制字符串，则AES256。空字符串或null，不分散<br/>
	 * @param iExportKeyType
	 *            输入 需要导出的密钥类型
	 * @param pbEncTransKey
	 *            输入 被导出的密钥：类型为Object 可能为整形的int或是String，不可为null
	 * @param pbEncKeyDisperFactor
	 *            输入 导出密钥的分散因子，长度须为16的倍数，null按空字符串处理
	 * @param iMacAlgType
	 *            输入 MAC密钥类型：0、265或2457；<br/>
	 *            为2457时不校验MAC密钥及其分散因子<br/>
	 * @param pbMacKey
	 *            输入 用来计算MAC的密钥：类型为Object 可能为整形的int或是String
	 * @param pbMacKeyDisperFactor
	 *            输入 用来计算MAC的密钥的分散因子，长度须为16的倍数，null按空字符串处理
	 * @param pbOutKeyHead
	 *            输入 导出密钥的密钥头，不超过32字节，不可为null
	 * @param pbDecKeyHead
	 *            输入 保护密钥的密钥头，不超过32字节，不可为null
	 * @param pbRandomData
	 *            输入 随机数，null按空字符串处理
	 * @param pbIV
	 *            输入 IV，不可为null，长度须为8的倍数
	 * @return 输出 导出结果
	 * 
	 */
	public String[] exportKeyByTranserKeyEx(int iEncAlgPattern, int iMacAlgPattern, int iOutCvvValueType,
			int iProKeyType, Object pbProKey, String pbProKeyDisperFactor, String iExportKeyType,
			Object pbEncTransKey, String pbEncKeyDisperFactor, int iMacAlgType, Object pbMacKey,
			String pbMacKeyDisperFactor, String pbOutKeyHead, String pbDecKeyHead, String pbRandomData,
			String pbIV) throws TAException {
		if (pbProKey == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter proKey <%d> Invalid.", pbProKey);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter proKey <%d> Invalid.",
					pbProKey);
		}
		if (pbProKeyDisperFactor == null) {
			pbProKeyDisperFactor = "";
		}
		if (pbProKeyDisperFactor.length() % 16 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Value of parameter proDisperFactor <%d> Invalid.", pbProKeyDisperFactor);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Value of parameter proDisperFactor <%d> Invalid.", pbProKeyDisperFactor);
		}
		iExportKeyType = KeyUtil.getKeyType(iExportKeyType);
		if (pbEncTransKey == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter exportKey <%d> Invalid.",
					pbEncTransKey);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter exportKey <%d> Invalid.",
					pbEncTransKey);
		}
		if (pbEncKeyDisperFactor == null) {
			pbEncKeyDisperFactor = "";
		}
		if (pbEncKeyDisperFactor.length() % 16 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Value of parameter exporKeyDisperFactor <%d> Invalid.", pbEncKeyDisperFactor);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Value of parameter exporKeyDisperFactor <%d> Invalid.", pbEncKeyDisperFactor);
		}
		if (iMacAlgType != 0 && iMacAlgType != 265 && iMacAlgType != 2457) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKeyType <%d> Invalid.",
					iMacAlgType);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKeyType <%d> Invalid.",
					iMacAlgType);
		}
		if (iMacAlgType != 2457) {
			if (pbMacKey == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter macKey <%d> Invalid.",
						pbMacKey);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter macKey <%d> Invalid.",
						pbMacKey);
			}
			if (pbMacKeyDisperFactor == null) {
				pbMacKeyDisperFactor = "";
			}
			if (pbMacKeyDisperFactor.length() % 16 != 0) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKeyDisperFactor <%d> Invalid.",
						pbMacKeyDisperFactor);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter macKeyDisperFactor <%d> Invalid.", pbMacKeyDisperFactor);
			}
		}
		if (pbOutKeyHead != null) {
			if (pbOutKeyHead.length() < 0 || pbOutKeyHead.length() > 32) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.",
						pbOutKeyHead);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.",
						pbOutKeyHead);
			}
			if (pbDecKeyHead != null) {
				if (pbDecKeyHead.length() < 0 || pbDecKeyHead.length() > 32) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
							pbDecKeyHead);
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
							pbDecKeyHead);
				}
				if (pbRandomData == null) {
					pbRandomData = "";
				}
				if (pbIV == null || pbIV.length() % 8 != 0) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter IV <%d> Invalid.", pbIV);
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter IV <%d> Invalid.", pbIV);
				}
				String[] result = null;
				result = hardLib.KH(iEncAlgPattern, iMacAlgPattern, iOutCvvValueType, iProKeyType, pbProKey,
						pbProKeyDisperFactor, Integer.parseInt(iExportKeyType, 16), pbEncTransKey,
						pbEncKeyDisperFactor, iMacAlgType, pbMacKey, pbMacKeyDisperFactor, pbOutKeyHead, pbDecKeyHead,
						pbRandomData, pbIV);
				return result;
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
						pbDecKeyHead);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
						pbDecKeyHead);
			}
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.", pbOutKeyHead);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.",
					pbOutKeyHead);
		}
	}

	/**
	 * 函数功能：生成RSA密钥对
	 * 
	 * @param iKeyUsage
	 *            输入 密钥用途<br/>
	 * @param iKeyLen
	 *            输入 密钥长度，如1024，2048，4096<br/>
	 * @param iEncodeType
	 *            输入 编码方式
	 * @param iKeyExp
	 *            输入 公钥指数（E）
	 * @param iStorePos
	 *            输入 密钥存储索引<br/>
	 * @param pbKeyLabel
	 *            输入 密钥标签（密钥别名）
	 * @return 返回RSA密钥信息。
	 *         
	 */
	public ArrayList<byte[]> generateBigRsaKeyPair(int iKeyUsage, int iKeyLen, int iEncodeType, int iKeyExp,
			int iStorePos, String pbKeyLabel) throws TAException {
		return hardLib.EI_genRSAKeyPairEx(iKeyUsage, iKeyLen, iEncodeType, iKeyExp, iStorePos, pbKeyLabel);
	}

	
	/**
	 * 函数功能：生成DSA密钥对
	 * 
	 * @param iKeyLength
	 *            :输入 密钥长度1024、2048或3072 , 数据类型为int
	 * @param iHashAlg
	 *            :输入 HASH算法标识
	 * @param iEncoderType
	 *            :输入 编码方式
	 * @param iStorePos
	 *            :输入 保存索引
	 * @param pbKeyLabel
	 *            :输入 密钥标签名称
	 * @return 返回密钥信息
	 * 
	 */
	public ArrayList<byte[]> generateDSAKeyPair(int iKeyLength, int iHashAlg, int iEncoderType, int iStorePos,
			String pbKeyLabel) throws TAException {
		return hardLib.E9_generateDSAKeyPair(iKeyLength, iHashAlg, iEncoderType, iStorePos, pbKeyLabel);
	}

	/**
	 * 函数功能：DSA签名
	 * 
	 * 
	 * @param iHashAlg
	 *            输入 HASH算法标识
	 * @param iEncodeType
	 *            输入 算法标识
	 * @param pbSignData
	 *            输入 被签名的数据
	 * @param bPrivateKey
	 *            输入
	 *            私钥，该密钥类型为Object类型，可以是整形的int或是String类型数据，该参数值为密钥索引或密钥标签
	 * @return 签名结果
	 * 
	 */
	public byte[] DSASignature(int iHashAlg, int iEncodeType, byte[] pbSignData, Object bPrivateKey)
			throws TAException {
		return hardLib.EG(iHashAlg, iEncodeType, pbSignData, bPrivateKey);
	}

	/**
	 * 函数功能：DSA验签
	 * 
	 * 
	 * @param iHashAlg
	 *            输入 HASH算法标识
	 * @param iEncodeType
	 *            输入 算法标识
	 * @param pbSignData
	 *            输入 被签名的数据
	 * @param SignResult
	 *            输入 签名结果
	 * @param bPublicKey
	 *            输入
	 *            公钥，该参数值为密钥索引或公钥值，该参数类型为Object类型，可能为整形的int或是String。
	 * @return 验签结果
	 * 
	 */
	public boolean DSAVerify(int iHashAlg, int iEncodeType, byte[] pbSignData, byte[] SignResult, Object bPublicKey)
			throws TAException {
		return hardLib.EN(iHashAlg, iEncodeType, pbSignData, SignResult, bPublicKey);
	}

	/**
	 * 
	 * 函数功能：使用设备私钥解密经过公钥加密的数据。
	 * 
	 * 
	 * @param btMyECCPrivateKey
	 *            输入 本方ECC私钥
	 * @param EndSideECCPublicKey
	 *            输入 对端ECC公钥
	 * @param HKDF
	 *            输入 HKDF算法参数
	 * @param iPrivateKeyAlg
	 *            输入 私钥密文的加密算法
	 * @param pbPrivateKeyCipher
	 *            输入 私钥密文
	 * @return 解密结果
	 */
	public byte[] decryptWithPepk(Object btMyECCPrivateKey, byte[] EndSideECCPublicKey, String HKDF,
			int iPrivateKeyAlg, byte[] pbPrivateKeyCipher) throws TAException {
		return hardLib.PT_HW(btMyECCPrivateKey, EndSideECCPublicKey, HKDF, iPrivateKeyAlg, pbPrivateKeyCipher);
	}
	
	/**
	 * 函数功能：导出RSA签名密钥公钥
	 * 
	 * @param iKeyIndex
	 *            输入 密钥索引
	 * @return 输出公钥。
	 * 
	 */
	public byte[] getRsaSignPublicKey(int iKeyIndex) throws TAException {
		return hardLib.GR(iKeyIndex);
	}

	/**
	 * 该函数用来加密传入的数据并生成GCM tag信息。
	 * 
	 * @param AlgID
	 *            输入 加密算法模式
	 * @param keyGenMode
	 *            输入 密钥类型
	 * @param masterKey
	 *            输入 保护密钥信息：该密钥类型为Object类型，可能为整形的int或是String
	 * @param masterDisperseFactor
	 *            输入 保护密钥分散因子
	 * @param serialNumberType
	 *            输入 会话密钥类型
	 * @param serialNumberLength
	 *            输入 会话密钥因子
	 * @param clearData
	 *            输入 需要加密的数据
	 * @param algId
	 *            输入 算法标识
	 * @param IVType
	 *            输入 IV类型
	 * @param IVByteLen
	 *            输入 IV长度
	 * @param IV
	 *            输入 IV
	 * @param theadData
	 *            输入 附加认证数据（AAD）
	 * @param tagLen
	 *            输入 期望返回的tag长度
	 * @return
	 *         返回加密结果
	 * 
	 */
	public List<byte[]> GCMEnc(int AlgID, String keyGenMode, Object masterKey, String masterDisperseFactor,
			int serialNumberType, String serialNumberLength, byte[] clearData, int algId, int IVType, int IVByteLen,
			byte[] IV, byte[] theadData, int tagLen) throws TAException {
		keyGenMode = KeyUtil.getKeyType(keyGenMode);
		List<byte[]> list = null;
		list = hardLib.GCM_LE(AlgID, Integer.parseInt(keyGenMode, 16), masterKey, masterDisperseFactor,
				serialNumberType, serialNumberLength, clearData, algId, IVType, IVByteLen, IV, theadData, tagLen);
		return list;
	}

	/**
	 * 该函数用来解密传入的数据并验证GCM tag。
	 * 
	 * @param AlgID
	 *            输入 解密算法模式
	 * @param keyGenMode
	 *            输入 密钥类型
	 * @param masterKey
	 *            输入 保护密钥信息：该密钥类型为Object类型，可能为整形的int或是String
	 * @param masterDisperseFactor
	 *            输入 保护密钥分散因子
	 * @param serialNumberType
	 *            输入 会话密钥类型
	 * @param serialNumberLength
	 *            输入 会话密钥因子
	 * @param cipherData
	 *            输入 需要解密的数据
	 * @param algId
	 *            输入 算法标识
	 * @param IV
	 *            输入 IV
	 * @param theadData
	 *            输入 附加认证数据（AAD）
	 * @param tag
	 *            输入 被验证的tag值
	 * @return 返回解密数据信息。
	 *         
	 */
	public Object GCMDec(int AlgID, String keyGenMode, Object masterKey, String masterDisperseFactor,
			int serialNumberType, String serialNumberLength,

			byte[] cipherData, int algId, byte[] IV, byte[] theadData, byte[] tag) throws TAException {
		keyGenMode = KeyUtil.getKeyType(keyGenMode);
		return hardLib.GCM_LD(AlgID, Integer.parseInt(keyGenMode, 16), masterKey, masterDisperseFactor,
				serialNumberType, serialNumberLength, cipherData, algId, IV, theadData, tag);
	}

	/**
	 * 函数功能：用于生成一个MAC码，可用作金融应用中MAC校验。
	 * 
	 * @param key
	 *            输入参数1：密钥 整型为密钥索引，字符型为密钥标签
	 * @param macData
	 *            以Hex形式传输的数据
	 * @return 返回mac校验值
	 * @throws TAException
	 *             异常
	 */
	public String generalCalMACEx(Object key, String macData) throws TAException {

		int keySize = 0;
		/**
		 * 判空
		 */
		if (Validator.isNullOrEmpty(macData)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'macData'");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'macData'");
		}
		char algFalg = 0;
		if (key instanceof Integer) {
			ArrayList<String> arr = hardLib.KG_readKeyInfo(((Integer) key).intValue());
			algFalg = arr.get(1).charAt(0);
		} else if (key instanceof String) {
			algFalg = ((String) key).charAt(0);
		}
		switch (algFalg) {
		case 'P':
		case 'Q':
		case 'R':
			keySize = 32;
			break;
		case 'X':
		case 'Y':
		case 'Z':
			keySize = 16;
			break;

		default:
			keySize = 32;
			break;
		}

		if (macData.length() % keySize != 0) {
			String paddingData = "0000000000000000000000000000000000000000000000000000000000000000";
			String newMacData = "";
			int len = keySize - (macData.length() % keySize);
			if (len != keySize) {
				newMacData += paddingData.substring(0, len);
			}
			macData += newMacData;
		}

		String ret = null;
		macData.length();
		// 按分组异或所有数据块
		String tmp = macData.substring(0, keySize);
		String tmp2 = "";
		for (int i = 1; i < macData.length() / keySize; i++) {
			tmp2 = macData.substring(i * keySize, (i + 1) * keySize);
			tmp = StringUtils.hexStrXOR(tmp, tmp2);
		}

		if (algFalg == 'Z') {
			ret = hardLib.calculateMAC_MU(0, 1, 0, 0, key, "", tmp.getBytes());
		} else {
			ret = hardLib.calculateMAC_MU(0, 1, 1, 0, key, "", tmp.getBytes());
		}

		return ret;
	}
	
	/**
	 * 函数功能：用于生成一个MAC码，可用作金融应用中MAC校验。
	 * 
	 * @param key
	 *            输入参数1：密钥 整型为密钥索引，字符型为密钥标签
	 * @param inData
	 *            以BYTE形式传输MAC数据，不超过4096字节
	 * @return 返回mac校验值
	 * @throws TAException 
	 */
	public String generalCalMACEx(Object key, byte[] inData) throws TAException {
		if (inData == null){
			Logger.appendError(ErrorCodes.FRMERR_MEM_NULL, "Value of Parameter must not null");
			throw new TAException(ErrorCodes.FRMERR_MEM_NULL, "Value of Parameter must not null");
		}
		if (inData.length > 4096) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter inData.length <%d> Faild.",
					inData.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter inData.length <%d> Faild.",
					inData.length);
		}
		return generalCalMACEx(key, Forms.byteToHexString(inData));
	}

	/**
	 * 
	 * 函数功能：获取设备中密钥信息 <br/>
	 * 
	 * @param iKeyType
	 *            输入
	 *            密钥种类<br/>
	 *            1：RSA密钥，2：SM2密钥，3：对称密钥<br/>
	 * 
	 * @param iKeyIndexes
	 *            输入 密钥索引
	 * 
	 * @return 1、2返回公钥，3返回对称密钥信息，其他返回null<br/>
	 *         
	 */
	public Object getKeyInfo(int iKeyType, int iKeyIndexes) throws TAException {
		if (iKeyType == 1) {
			byte[] pub = hardLib.ER_getRsaPublicKey(iKeyIndexes);
			return pub;
		} else if (iKeyType == 2) {
			byte[] pub = hardLib.E2_getSM2PublicKey(iKeyIndexes);
			return pub;
		} else if (iKeyType == 3) {
			return hardLib.KG_readKeyInfo(iKeyIndexes);
		}

		else {
			return null;
		}
	}
	
	/**
	 * 密钥申请和密钥交换
	 * 生成SM4工作密钥，并用用户端SM2公钥导出该密钥
	 * @param disKeySymmType 密钥类型
	 * @param sm2PublicKey 用户端SM2公钥
	 * @return SM4密钥、校验值及导出结果
	 * @throws TAException
	 */
	public List<String> gd_TX_sm2ExportSm4(int disKeySymmType,byte[] sm2PublicKey) throws TAException {
		List<String> list = new ArrayList<String>();
		/*
		 * 生成sm4工作密钥
		 */
		String[] sm4arr = hardLib.genWorkKey_A0(0, disKeySymmType, 'R', ' ', 0, null);
		String sm4Key = sm4arr[0];
		String checkValue = sm4arr[1];
		list.add(sm4Key);
		list.add(checkValue);
		/*
		 * 请求交换sm2密钥
		 */
		//拼接SEQUENCE
		Bytes bytes = new Bytes();
		bytes.writeBytes(Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004"));
		bytes.writeBytes(sm2PublicKey);
		byte[] sm2Byte = bytes.getBytes();
		 byte[] publickeyAuthData = hardLib.TQ_produceSM2MAC(7,sm2Byte,checkValue);
		 String[] rsp = hardLib.TX_sm2ExportSymmKey(7,disKeySymmType,sm4Key,"",sm2Byte,checkValue,publickeyAuthData);
		 for(String str:rsp) {
			 list.add(str);
		 }
		return list;
	
	}
	/**
	 * 函数功能：
	 * 初始化用于加解密的GCM 用于分段加解密
	 * 
	 * @param algPattern
	 *            输入 加密算法模式
	 * @param iCryptMode
	 *            输入 加解密模式
	 * @param keyType
	 *            输入 密钥类型描述符（参考密钥头描述）
	 * @param key
	 *            输入 密钥信息：该密钥类型为Object类型，可能为整形的int或是String
	 * @param iDisperKeyAlg
	 *            输入 密钥分散因子
	 * @param iTwoKeyAlg
	 *            输入 会话密钥类型
	 * @param sCheckValue
	 *            输入 会话密钥因子
	 * @param sIV
	 *            输入 IV 数据，不超过128
	 * @param cAddData
	 *            输入 AD 数据，不超过128字节
	 * @return
	 *         返回context数据
	 * @throws TAException
	 */
	public byte[] GCM_Init(int algPattern, int iCryptMode, String keyType, Object key, String iDisperKeyAlg,
			int iTwoKeyAlg, String sCheckValue, String sIV, byte[] cAddData) throws TAException {
		if (sIV.length() > 128) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of IV <%d> Invalid.", sIV.length()));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of IV <%d> Invalid.", sIV.length()));
		}
		if (cAddData.length > 128) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of addData <%d> Invalid.", cAddData.length));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of addData <%d> Invalid.", cAddData.length));
		}
		keyType = KeyUtil.getKeyType(keyType);
		return hardLib.GCM_LW(algPattern, iCryptMode, Integer.parseInt(keyType, 16), key, iDisperKeyAlg, iTwoKeyAlg,
				sCheckValue, sIV, cAddData);
	}

	/**
	 * 函数功能：
	 * GCM加解密，用于分段加解密
	 * 
	 * @param algPattern
	 *            输入 加密算法模式
	 * @param iCryptMode
	 *            输入 加解密模式
	 * @param keyType
	 *            输入 密钥类型描述符（参考密钥头描述）
	 * @param key
	 *            输入 密钥信息：该密钥类型为Object类型，可能为整形的int或是String
	 * @param iDisperKeyAlg
	 *            输入 密钥分散因子
	 * @param iTwoKeyAlg
	 *            输入 会话密钥类型
	 * @param sCheckValue
	 *            输入 会话密钥因子
	 * @param iDataDependency
	 *            输入 数据标识，为1或2时数据长度须为16的倍数
	 * @param sDataBlock
	 *            输入 数据
	 * @param sContext
	 *            输入 context数据
	 * @return
	 *         返回List<byte[]>类型数据:
	 *         分别依次为：加解密后的数据，context数据
	 * @throws TAException
	 */
	public List<byte[]> GCM_Update(int algPattern, int iCryptMode, String keyType, Object key, String iDisperKeyAlg,
			int iTwoKeyAlg, String sCheckValue, int iDataDependency, byte[] sDataBlock, byte[] sContext)
			throws TAException {
		if ((iDataDependency == 1 || iDataDependency == 2) && sDataBlock.length % 16 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of GCMData <%d> Invalid.", sDataBlock.length));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of GCMData <%d> Invalid.", sDataBlock.length));
		}
		keyType = KeyUtil.getKeyType(keyType);
		return hardLib.GCM_LX(algPattern, iCryptMode, Integer.parseInt(keyType, 16), key, iDisperKeyAlg, iTwoKeyAlg,
				sCheckValue, iDataDependency, sDataBlock, sContext);
	}

	/**
	 * 函数功能：
	 * 	GCM_Update的扩容支持版，数据超过4096字节时分段处理
	 * @param algPattern
	 *            输入 加密算法模式
	 * @param iCryptMode
	 *            输入 加解密模式
	 * @param keyType
	 *            输入 密钥类型描述符（参考密钥头描述）
	 * @param key
	 *            输入 密钥信息：该密钥类型为Object类型，可能为整形的int或是String
	 * @param iDisperKeyAlg
	 *            输入 密钥分散因子
	 * @param iTwoKeyAlg
	 *            输入 会话密钥类型
	 * @param sCheckValue
	 *            输入 会话密钥因子
	 * @param iDataDependency
	 *            输入 数据标识，为1或2时数据长度须为16的倍数
	 * @param sDataBlock
	 *            输入 数据
	 * @param sContext
	 *            输入 context数据
	 * @return
	 *         返回List<byte[]>类型数据:分别依次为：加解密后的数据，context数据
	 * @throws TAException
	 */
	public List<byte[]> GCM_UpdateEx(int algPattern, int iCryptMode, String keyType, Object key, String iDisperKeyAlg,
			int iTwoKeyAlg, String sCheckValue, int iDataDependency, byte[] sDataBlock, byte[] sContext)
			throws TAException {
		if ((iDataDependency == 1 || iDataDependency == 2) && sDataBlock.length % 16 != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of GCMData <%d> Invalid.", sDataBlock.length));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of GCMData <%d> Invalid.", sDataBlock.length));
		}
		keyType = KeyUtil.getKeyType(keyType);
		byte[] sDataTemp = null;
		byte[] sDataReturn = null;
		int hasData = 0;
		byte[] offsetData = null;
		if (sDataBlock.length > 4096) {
			offsetData = sContext;
			sDataTemp = new byte[4 * 1024];
			sDataReturn = new byte[sDataBlock.length];
			while (true) {
				if (sDataBlock.length - hasData <= 4 * 1024) {
					break;
				} else {
					System.arraycopy(sDataBlock, hasData, sDataTemp, 0, sDataTemp.length);
					List<byte[]> bytes = hardLib.GCM_LX(algPattern, iCryptMode, Integer.parseInt(keyType, 16), key,
							iDisperKeyAlg, iTwoKeyAlg, sCheckValue, iDataDependency, sDataTemp, offsetData);
					offsetData = bytes.get(1);
					System.arraycopy(bytes.get(0), 0, sDataReturn, hasData, bytes.get(0).length);
					hasData = hasData + sDataTemp.length;

				}
			}
			// 最后一段数据以标识3提交
			sDataTemp = new byte[sDataBlock.length - hasData];
			System.arraycopy(sDataBlock, hasData, sDataTemp, 0, sDataTemp.length);
			iDataDependency = 3;
			List<byte[]> bytes = hardLib.GCM_LX(algPattern, iCryptMode, Integer.parseInt(keyType, 16), key,
					iDisperKeyAlg, iTwoKeyAlg, sCheckValue, iDataDependency, sDataTemp, offsetData);
			System.arraycopy(bytes.get(0), 0, sDataReturn, hasData, bytes.get(0).length);
			bytes.set(0, sDataReturn);
			return bytes;
		} else {
			return hardLib.GCM_LX(algPattern, iCryptMode, Integer.parseInt(keyType, 16), key, iDisperKeyAlg, iTwoKeyAlg,
					sCheckValue, iDataDependency, sDataBlock, sContext);
		}
	}

	/**
	 * 函数功能：
	 * GCM最终结果
	 * 
	 * @param algPattern
	 *            输入 加密算法模式
	 * @param iCryptMode
	 *            输入 加解密模式
	 * @param keyType
	 *            输入 密钥类型描述符（参考密钥头描述）
	 * @param key
	 *            输入 密钥信息：该密钥类型为Object类型，可能为整形的int或是String
	 * @param iDisperKeyAlg
	 *            输入 密钥分散因子
	 * @param iTwoKeyAlg
	 *            输入 会话密钥类型
	 * @param sCheckValue
	 *            输入 会话密钥因子
	 * @param sContext
	 *            输入 context数据
	 * @param unLength
	 *            输入 tag长度
	 * @param sTagResult
	 *            输入 tag数据，null按空数组处理
	 * @return
	 * 	   GCM最终结果
	 *         
	 * @throws TAException
	 */
	public Object GCM_Final(int algPattern, int iCryptMode, String keyType, Object key, String iDisperKeyAlg,
			int iTwoKeyAlg, String sCheckValue, byte[] sContext, int unLength, byte[] sTagResult)
			throws TAException {
		keyType = KeyUtil.getKeyType(keyType);
		if (sTagResult == null) {
			sTagResult = new byte[0];
		}
		return hardLib.GCM_LY(algPattern, iCryptMode, Integer.parseInt(keyType, 16), key, iDisperKeyAlg, iTwoKeyAlg,
				sCheckValue, sContext, unLength, sTagResult);
	}
	
	/**
	 * @desc 对原文做签名，并使用传入的加密证书对签名结果进行数字信封加密，返回Base64编码的信封数据
	 * @param iSignCertSn 签名证书类型
	 * @param signCert 签名证书
	 * @param keyIndex 签名密钥
	 * @param encCer 加密证书
	 * @param inData 原文数据
	 * @return 加密结果
	 * @throws TAException
	 */
	public String encryptP7EnvelopeWithP7AttachedSign(int iSignCertSn, byte[] signCert, Object keyIndex, byte[] encCer, byte[] inData) throws TAException{
		byte[] sign = hardLib.AE(7, keyIndex, 0, inData, iSignCertSn, signCert, 0);
		sign = Base64.decode(sign);
		byte[] encRet = hardLib.Pkcs7Envelope_C7(2, 2, sign, encCer);
		return Base64.toBase64String(encRet);
	}
	/**
	 * C5：生成数字信封
	 * 描述：<br/>
	 * 使用外部公钥导出密钥的数字信封
	 * 
	 * @param certType
	 *            输入 算法标识
	 * @param pubKey
	 *            输入 公钥
	 * @param orgLMKRAlgID
	 *            输入 随机key算法
	 * @param exportFlag
	 *            输入 导出标志
	 * @param zmkIndex
	 *            输入 密钥索引
	 * @param pbProKeyDisperseFactor
	 *            输入 分散因子
	 * @return 返回数字信封数据
	 * @throws TAException
	 */
	public byte[] EnvelopeExportKey(int certType, byte[] pubKey, int orgLMKRAlgID, int exportFlag, int zmkIndex,
			String pbProKeyDisperseFactor) throws TAException {
		return hardLib.C5_DigitalEnvelopeExportKey(certType, pubKey, orgLMKRAlgID, exportFlag, zmkIndex,
				pbProKeyDisperseFactor);
	}


	/**
	 * C6：解数字信封
	 * 解开信封，导入密钥到指定的内部序号上。
	 * 
	 * @param certType
	 *            输入 算法标识
	 * @param priKey
	 *            输入 私钥
	 * @param inEnveloPData
	 *            输入 数字信封数据
	 * @param keyType
	 *            输入 导入的密钥类型
	 * @param storePos
	 *            输入 存储索引
	 * @param pbKeyLabel
	 *            输入 密钥别名
	 * @return 导入结果
	 * @throws TAException
	 */
	public byte[] EnvelopeimportKey(int certType, byte[] priKey, byte[] inEnveloPData, int keyType, int storePos,
			String pbKeyLabel) throws TAException {
		return hardLib.C6_DigitalEnvelopeimportKey(certType, priKey, inEnveloPData, keyType, storePos, pbKeyLabel);
	}
	
	/**
	 * 生成在线MAC。
	 * 
	 * 
	 * @param key
	 *            输入参数1：密钥类型可以为int，String，int类型代表密钥索引，String类型代表密钥标签
	 * @param HexMacData
	 *            输入参数2：以Hex的String类型传输的MacData
	 * @return 返回mac校验值
	 *         
	 * @throws TAException 
	 */
	public String generalOnlineMACEx(Object key, String HexMacData) throws TAException {

		int keySize = 0;
		/**
		 * 判空
		 */
		if (Validator.isNullOrEmpty(HexMacData)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'macData'");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'macData'");
		}
		char algFalg = 0;
		if (key instanceof Integer) {
			ArrayList<String> arr = hardLib.KG_readKeyInfo((Integer) key);
			algFalg = arr.get(1).charAt(0);
		} else if (key instanceof String) {
			algFalg = ((String) key).charAt(0);
		}
		switch (algFalg) {
		case 'P':
		case 'Q':
		case 'R':
			keySize = 32;
			break;
		case 'X':
		case 'Y':
		case 'Z':
			keySize = 16;
			break;

		default:
			keySize = 32;
			break;
		}

		if (HexMacData.length() % keySize != 0) {
			String paddingData = "0000000000000000000000000000000000000000000000000000000000000000";
			String newMacData = "";
			int len = keySize - (HexMacData.length() % keySize);
			if (len != keySize) {
				newMacData += paddingData.substring(0, len);
			}
			HexMacData += newMacData;
		}

		String ret = null;

		
		if (algFalg == 'Z') {
			ret = hardLib.calculateMAC_MU(0, 1, 0, 0, key, "", Forms.hexStringToByte(HexMacData));
		} else {
			ret = hardLib.calculateMAC_MU(0, 1, 1, 0, key, "", Forms.hexStringToByte(HexMacData));
		}
		return ret;
	}

	/**
	 * 生成在线MAC。
	 * 
	 * 
	 * 
	 * @param key
	 *            输入参数1：密钥类型可以为int，String，int类型代表密钥索引，String类型代表密钥标签
	 * 
	 * @param macData
	 *            输入参数2：以BYTE形式传输的MacData
	 * @return 返回mac校验值
	 * @throws TAException 
	 */
	public String generalOnlineMACEx(Object key, byte[] macData) throws TAException {

		int keySize = 0;
		/**
		 * 判空
		 */
		if (macData == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'macData'");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null value of parameter 'macData'");
		}
		char algFalg = 0;
		if (key instanceof Integer) {
			ArrayList<String> arr = hardLib.KG_readKeyInfo((Integer) key);
			algFalg = arr.get(1).charAt(0);
		} else if (key instanceof String) {
			algFalg = ((String) key).charAt(0);
		}
		switch (algFalg) {
		case 'P':
		case 'Q':
		case 'R':
			keySize = 32;
			break;
		case 'X':
		case 'Y':
		case 'Z':
			keySize = 16;
			break;

		default:
			keySize = 32;
			break;
		}
		// 不足分组长度时补0
		byte[] middle = macData;
		if (macData.length % keySize != 0) {
			int len = keySize - (macData.length % keySize);
			middle = new byte[macData.length + len];
			System.arraycopy(macData, 0, middle, 0, macData.length);

		}

		String ret = null;
		if (algFalg == 'Z') {
			ret = hardLib.calculateMAC_MU(0, 1, 0, 0, key, "", middle);
		} else {
			ret = hardLib.calculateMAC_MU(0, 1, 1, 0, key, "", middle);
		}
		return ret;
	}
	
	}
