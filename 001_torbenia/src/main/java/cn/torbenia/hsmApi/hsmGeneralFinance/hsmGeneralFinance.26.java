package cn.torbenia.hsmApi.hsmGeneralFinance;
import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class hsmGeneralFinance {

	/**
	 * Nothing shown here assigns hardLib, so every method that calls through it throws
	 * NullPointerException while it is still null.
	 */
	private HardLib hardLib = null;

	/**
	 * @Method: eccKeyAgreement
	 * @Description: ECC密钥协商--使用SJJ1310
	 * @Parameters: curveFlag--曲线标识;keyAlg--密钥算法;key--密钥;objectPublicKey--对方公钥;keyFlag--密钥标志
	 * @Return: 如果生成成功则返回生成的密钥
	 */
	public String eccKeyAgreement(int curveFlag, int keyAlg, Object key, byte[] objectPublicKey, char keyFlag)
			throws TAException {
		return hardLib.T4_sessionKey(curveFlag, keyAlg, key, objectPublicKey, keyFlag);
	}

	/**
	 * @Method: sm2KeyAgreement
	 * @Description: SM2密钥协商--使用SJJ1310
	 * @Parameters: model、对方的ID、对方的公钥、对方的临时公钥、公钥、私钥、自身ID、自身公钥、自身临时私钥、协商密钥长度
	 * @Return: 如果生成成功则返回生成的密钥
	 */
	public byte[] sm2KeyAgreement(int model, byte[] otherID, byte[] otherPublicKey, byte[] temporaryPublicKey,
			Object publicKey, Object privateKey, byte[] ownID, byte[] ownPublicKey, byte[] ownTemporaryPrivateKey,
			int length) throws TAException {
		return hardLib.E9_sessionKey(model, otherID, otherPublicKey, temporaryPublicKey, publicKey, privateKey, ownID,
				ownPublicKey, ownTemporaryPrivateKey, length);
	}

	/**
	 * @Method: sm2KeyAgreementEx
	 * @Description: SM2密钥协商，协商密钥按参照密钥类型以密文形式返回
	 * @Parameters: model、对方的ID、对方的公钥、对方的临时公钥、公钥、私钥、自身ID、自身公钥、自身临时私钥、协商密钥长度、
	 *           密钥类型、密钥标志、密钥索引、密钥标签
	 * @Return: 返回协商密钥密文和校验值
	 */
	public String[] sm2KeyAgreementEx(int model, byte[] otherID, byte[] otherPublicKey, byte[] temporaryPublicKey,
			Object publicKey, Object privateKey, byte[] ownID, byte[] ownPublicKey, byte[] ownTemporaryPrivateKey,
			int length, String keyType, char keyFlag, int keyIndex, String keyLabel) throws TAException {

		// Index 0 holds the key ciphertext and index 1 the check value; both stay null unless the
		// split below runs.
		String[] keyAndCv = new String[2];

		try {

			// keyType is normalised by KeyUtil and then read as hexadecimal; a result that is not
			// valid hex throws NumberFormatException before the device is called.
			keyType = KeyUtil.getKeyType(keyType);

			byte[] bytes = hardLib.E9_sessionKeyEx(model, otherID, otherPublicKey, temporaryPublicKey, publicKey,
					privateKey, ownID, ownPublicKey, ownTemporaryPrivateKey, length, Integer.parseInt(keyType, 16),
					keyFlag, keyIndex, keyLabel);

			// Decodes the reply with the platform default charset; the split below counts
			// characters, not bytes.
			String key = new String(bytes);

			// Splits the device reply into key ciphertext and check value at length * 2 + 1
			// characters. For example, with length 16 the first 33 characters become keyAndCv[0]
			// and the rest keyAndCv[1]. A reply shorter than that cut point throws
			// StringIndexOutOfBoundsException.
			keyAndCv[0] = key.substring(0, length * 2 + 1);

			keyAndCv[1] = key.substring(length * 2 + 1, key.length());

			return keyAndCv;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Reached only when UnsupportedEncodingException is caught; the caller then gets an array
		// whose two entries are both null.
		return keyAndCv;
	}

	/**
	 * @Method: generateRootKey
	 * @Description: 区块链根密钥自动生成 hardLib交换接口
	 * @Parameters: keyCipherLeng、keyCipher、seed
	 * @Return: 如果成功则返回状态和根密钥密文
	 */
	public ArrayList<String> generateRootKey(int keyCipherLeng, String keyCipher, byte[] seed) throws TAException {

		return hardLib.B1_generateRootKey(keyCipherLeng, keyCipher, seed);
	}

	public ArrayList<String> generateRootKey(String keyCipher, byte[] seed, int keyIndex, String keyLable) throws TAException{
		return hardLib.B1_generateRootKey(keyCipher, seed, keyIndex, keyLable);
	}
	
	/**
	 * @Method: deriveKeyWithBlockchain
	 * @Description: 区块链子密钥生成 hardLib交换接口
	 * @Parameters: parentKeyType、parentKeyCipher、seed
	 * @Return: 成功则返回状态和密钥
	 */
	public ArrayList<String> deriveKeyWithBlockchain(int parentKeyType, String parentKeyCipher, String seed)
			throws TAException {

		return hardLib.B2_deriveSubkey(parentKeyType, parentKeyCipher, seed);
	}

	/**
	 * @Method: signatureWithBlockchain
	 * @Description: 区块链签名hardLib交换接口
	 * @Parameters: privateKey、data、code
	 * @Return: 返回签名结果
	 */
	public byte[] signatureWithBlockchain(String privateKey, byte[] data, int code) throws TAException {
		return hardLib.B3(privateKey, data, code);
	}
	
	// 验证签名
	public boolean verifyWithBlockchain(String publicKey,byte[] data, int code, byte[] signResult) throws TAException {
		return hardLib.B4(publicKey, data, code, signResult);
	}
	
	// 自定义区块链签名
	public byte[] blockChainSign(String privateKey, byte[] h, byte[] r, byte[] k,
			byte[] q) throws TAException{
		return hardLib.B5_blockChainSign(privateKey, h, r, k, q);
	}
	
	public ArrayList<String> B6_sendChildKey(int parentKeyType, String parentKeyCipher, String seed)throws TAException {
		return hardLib.B6_sendChildKey(parentKeyType, parentKeyCipher, seed);
	}
	
	public ArrayList<String> B7_GenerateSign(int signType, int curveFlag, int hashFlag, int keyIndex, byte[] privateKey,
			byte[] k, int dataType, byte[] inData, int outputFormat)throws TAException {
		
		return hardLib.B7_GenerateSign(signType, curveFlag, hashFlag, keyIndex, privateKey, k, dataType, inData, outputFormat);
	}
	
	public ArrayList<String> B8_GeneratePrivateKey(int parentKeyType, int curveFlag, int keyIndex, byte[] publicKey,
			byte[] privateKey,	byte[] chainCode, String seed)throws TAException {
		
		return hardLib.B8_GeneratePrivateKey(parentKeyType, curveFlag, keyIndex, publicKey, privateKey, chainCode
				, seed);
	}
	
	// 生成RSA扩展签名
	public byte[] genRsaSignatureEx(int hashFlag, int paddingMode,  int MGFHashFlag, int pssSaltLength, byte[] data, Object rsaKey) throws TAException{
		byte[] result = null;

		// The fixed 'K' is passed together with rsaKey on every call.
		result = hardLib.EW(hashFlag, paddingMode, MGFHashFlag, pssSaltLength, data, 'K', rsaKey);
				
		// A null or empty signature from the device is turned into FRMERR_CHECK, so callers never
		// receive an empty result.
		if(result ==null || result.length==0)
		{
			throw new TAException(ErrorCodes.FRMERR_CHECK, "genRsaSignature failed...");
		}
		return result;
	}
	
	// 验证RSA扩展签名
	public boolean verifyRsaSignatureEx(int hashFlag, int paddingMode, int MGFHashFlag, byte[] oaep, int pssSaltLength,
			byte[] data, Object rsaKey, byte[] signature) throws TAException {
		boolean result = false;
		// The same fixed 'K' key flag as genRsaSignatureEx goes to EY.
		result = hardLib.EY(hashFlag, paddingMode, MGFHashFlag, oaep, pssSaltLength, data, signature, 'K' , rsaKey);
		return result;
	}
	
	// 生成通用RSA公钥MAC
	public byte[] generalRSApublicKeyMACEx(Object rsaPublicKey,byte[] AuthenticationData) throws TAException{
		// Null authentication data is treated as empty, so only the length rule below can reject
		// it.
		if(AuthenticationData == null){AuthenticationData = new byte[0];}
		// Authentication data may be at most 128 bytes; longer input is logged and rejected before
		// the device is called.
		if(AuthenticationData.length > 128) 
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.length);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.length);
			}
		 			
		return hardLib.EO(1, rsaPublicKey, AuthenticationData);
	}
	
	// 生成通用SM2公钥MAC
	public byte[] generalSM2publicKeyMACEx(Object sm2PublicKey,byte[] AuthenticationData) throws TAException{
		// Same rules as the RSA variant: null becomes empty and at most 128 bytes are accepted.
		// This path calls TQ with flag 7 where the RSA variant calls EO with flag 1.
		if(AuthenticationData == null){AuthenticationData = new byte[0];}
		if(AuthenticationData.length > 128) 
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.length);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.length);
			}
		 			
		return hardLib.TQ(7, sm2PublicKey, AuthenticationData);
	}
	
	// 通过RSA公钥封装导出对称密钥
	public Object[] rsaExportSymmkeyEx(Object RsaPublicKey,String keyType,Object symmKey,String deriveFactor,
			byte[] publickeyAuthData) throws TAException{
		byte[] mac;
		// The MAC over the public key is computed first, because TV takes the key, its auth data
		// and this MAC together. Unlike generalRSApublicKeyMACEx, this path neither replaces null
		// auth data nor checks the 128-byte limit.
		mac = hardLib.EO(1, RsaPublicKey, publickeyAuthData);
		keyType = KeyUtil.getKeyType(keyType);
		Object[] result = hardLib.TV(RsaPublicKey, publickeyAuthData, mac, 1, Integer.parseInt(keyType, 16), symmKey, deriveFactor);
		return result;
	}
	
	// 通过SM2公钥封装导出对称密钥
	public String[] sm2ExportSymmkeyEx(Object sm2PublicKey, String keyType,Object symmKey,String deriveFactor,
			byte[] publickeyAuthData) throws NumberFormatException, TAException{
		byte[] mac;
		// Same order as the RSA export: TQ with flag 7 computes the public key MAC, then TX takes
		// it. Null auth data is passed through unchanged here.
		mac = hardLib.TQ(7, sm2PublicKey, publickeyAuthData);
		keyType = KeyUtil.getKeyType(keyType);
		String[] result = hardLib.TX(7, Integer.parseInt(keyType, 16), symmKey, deriveFactor, sm2PublicKey, publickeyAuthData, mac);
		return result;
	}
	
	/**
	 * @Method: getDevicePerformance
	 * @Description: 密码机性能查询--使用SJJ1310
	 * @Return: 返回各数据的值
	 */
	public String[] getDevicePerformance(int type) throws TAException {
		return hardLib.NR(type);
	}
	

	
	// AES_GCM加密数据
	public ArrayList<byte[]> AES_GCM_Enc(int encFlag, String keyType, Object key, String deriveFactor,
			int sessionKeyFlag, String sessionKeyFactor, byte[] data, int mode, int ivFlag, int ivLength,
			String IV, byte[] ADD, int tagLength) throws TAException{
		
		keyType = KeyUtil.getKeyType(keyType);
		return hardLib.LE_AES_GCM_EncryptData(encFlag, Integer.parseInt(keyType, 16), key, deriveFactor,
				sessionKeyFlag, sessionKeyFactor, data, mode, ivFlag, ivLength, IV, ADD, tagLength);
	}
	
	// AES_GCM解密数据
	public byte[] AES_GCM_Dnc(int encFlag, String keyType, Object key, String deriveFactor,
			int sessionKeyFlag, String sessionKeyFactor, byte[] data, int mode, String IV, byte[] ADD, byte[] tag) throws TAException{
		
		keyType = KeyUtil.getKeyType(keyType);
		return hardLib.LD_AES_GCM_DecryptData(encFlag, Integer.parseInt(keyType, 16), key, deriveFactor,
				sessionKeyFlag, sessionKeyFactor, data, mode, IV, ADD, tag);
	}
	
	
	/**
	 * @Method: encryptP7Envelope
	 * @Description: p7加密数字信封
	 * @Parameters: AlgId、symAlgId、inData、x509Cert
	 * @Return: 返回加密后的数字信封
	 */
	public byte[] encryptP7Envelope(int AlgId, int symAlgId, byte[] inData,
			byte[] x509Cert) throws TAException {
		
		return hardLib.Pkcs7Envelope_C7(AlgId, symAlgId, inData, x509Cert);
	}

	/**
	 * @Method: decryptP7Envelop
	 * @Description: p7解密数字信封
	 * @Parameters: AlgId、privateKey、inData
	 * @Return: 返回解密数据
	 */
	public byte[] decryptP7Envelop(int AlgId, byte[] privateKey,
			byte[] inData) throws TAException {
		return hardLib.C8(AlgId, privateKey, inData);
	}

	/**
	 * @Method: p7Sign
	 * @Description: p7生成数字签名
	 * @Parameters: eccFlag、PrivateKey、dataType、signData、cerType、cert、signatureFlag
	 * @Return: 返回签名
	 */
	public byte[] p7Sign(int eccFlag, Object PrivateKey, int dataType,
			byte[] signData, int cerType, byte[] cert, int signatureFlag)
			throws TAException {
		return hardLib.AE(eccFlag, PrivateKey, dataType, signData, cerType,
				cert, signatureFlag);
	}

	/**
	 * @Method: p7VerifySign
	 * @Description: p7验证签名
	 * @Parameters: eccFlag、signatureFlag、signDataType、inData、signType、signData
	 * @Return: 返回验证结果
	 */
	public boolean p7VerifySign(int eccFlag, int signatureFlag, int signDataType, byte[] inData,
			int signType, byte[] signData) throws TAException 
	{
		return hardLib.AF(eccFlag, signatureFlag, signDataType, inData, signType,
				signData);
	} 
	
	public byte[] p7VerifySignEx(int eccFlag, int signatureFlag, int signDataType, byte[] inData,
			int signType, byte[] signData) throws TAException 
	{
		return hardLib.AF_Ex(eccFlag, signatureFlag, signDataType, inData, signType,
				signData);
	} 


	/**
	 * @Method: finalize
	 * @Description: 释放hardLib资源
	 */
	@Override
	public void finalize() {
		// hardLib starts as null and is released only when it is non-null.
		if (hardLib != null) {
			hardLib.finalize();
		}
	}

	/**
	 * @Method: generatePINOFFSET
	 * @Description: 生成PINOFFSET 交换接口
	 * @Parameters: key、PIN密文--PINCipher、PIN校验长度--PINCheckLen、账号--account、转换表--conversionTable、
	 *           PIN校验数据--PINVerificationData
	 * @Return: 返回PINOFFSET
	 */
	public String generatePINOFFSET(Object key, String PINCipher, int PINCheckLen, String account,
			String conversionTable, String PINVerificationData) throws TAException {

			return hardLib.DU(key, PINCipher, PINCheckLen, account, conversionTable, PINVerificationData);	
	}



	/**
	 * @Method: verifyPINOFFSET--use SJJ1310
	 * @Description: 验证PinOffset
	 * @Parameters: 参照密钥类型--keyType、ZPK密钥--ZPKKey、PVK密钥--PVK、PIN密文--PINCipher、PIN块格式--PINBLOCK、
	 *           PIN校验长度--PINCheckLen、账号--account、转换表--conversionTable、PIN校验数据--PINVerificationData、PINOFFSET
	 * @Return: 返回验证结果
	 */
	public boolean verifyPINOFFSET(String keyType, Object ZPKKey, Object PVK, String PINCipher, int PINBLOCK, int PINCheckLen, 
			String account, String conversionTable, String PINVerificationData, String PINOFFSET) throws TAException {
		// 参照密钥类型
		keyType = KeyUtil.getKeyType(keyType);
		// The fixed 12 is always passed to DV between the PVK and the PIN ciphertext; callers
		// cannot change it.
		return hardLib.DV(Integer.parseInt(keyType, 16), ZPKKey, PVK, 12, PINCipher, PINBLOCK, PINCheckLen, account,
				conversionTable, PINVerificationData, PINOFFSET);
	}

	/**
	 * @Method: generateUserPrivateKeyWithSm9
	 * @Description: SM9产生用户私钥 交换接口
	 * @Parameters: 密钥类型、KGC主密钥索引、用户身份ID、在HSM中的保存索引、在HSM中的保存标签
	 * @Return: 如果成功则返回用户私钥
	 */
	public ArrayList<byte[]> generateUserPrivateKeyWithSm9(int keyType, int keyIndex, byte[] ID, int saveIndex,
			String saveLbale) throws TAException {
		// ID长度不超过256
		if (ID.length > 256) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter ID.length <%d> Faild. ",
					ID.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter ID.length <%d> Faild. ",
					ID.length);
		}
		// 保存索引 范围 ：0-256 or 9999
		if (saveIndex > 256) {
			Logger.appendDebug("Value of Parameter saveIndex Not Saved. This Value Must Be 9999");
			saveIndex = 9999;
		}
		// 密钥标签范围 长度0-16
		if (saveLbale.length() > 16) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter saveLbale.length() <%d> Faild. ",
					saveLbale.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter saveLbale.length() <%d> Faild. ",
					saveLbale.length());
		}


		return hardLib.MB(keyType, keyIndex, ID, saveIndex, saveLbale);
	}


	
	// 对称密钥加密导出sm9用户密钥
	public ArrayList<byte[]> symmExportSm9UserPrivateKey(int symmFlag,String keyType, Object protectKey,String deriveFactor, int sessionKeyFlag, 
			String sessionKeyFactor, String IV, int targetType, int targetKey, byte[] ID,byte[] userSignaturePrivateKey,
			byte[] userEncryptPrivateKey) throws TAException{
		
		 //  参照密钥类型
		 keyType =KeyUtil.getKeyType(keyType);
		 
		
		 
		// targetKey>256时导出传入的用户私钥，ID置空
		// targetKey<=256时按该索引导出密码机中的用户密钥，需提供ID
		if(targetKey > 256)
		{
			ID = new byte[0];
			if(targetType==1 && userSignaturePrivateKey==null)
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userSignaturePrivateKey  Faild. Must't Null");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userSignaturePrivateKey  Faild. Must't Null");
			}
			if(targetType==2 && userEncryptPrivateKey==null)
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userEncryptPrivateKey  Faild. Must't Null");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userEncryptPrivateKey  Faild. Must't Null");
			}
			if(targetType==3 && (userEncryptPrivateKey==null || userSignaturePrivateKey==null))
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userEncryptPrivateKey/userSignaturePrivateKey  Faild. Must't Null");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userEncryptPrivateKey/userSignaturePrivateKey  Faild. Must't Null");
			}
		}else if(targetKey <= 256)
		{
			if(ID == null)
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter ID  Faild. Must't Null");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter ID  Faild. Must't Null");
			}
			else if(ID.length > 256)
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter ID.length <%d> Faild. ", ID.length);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter ID.length <%d> Faild. ", ID.length);
			}
			// If either private key is null, both are replaced by empty arrays, even when one was
			// given.
			if(userEncryptPrivateKey == null || userSignaturePrivateKey == null)
			{
				userEncryptPrivateKey = new byte[0];
				userSignaturePrivateKey = new byte[0];
			}

		}
		return hardLib.ME(symmFlag, Integer.parseInt(keyType, 16), protectKey, deriveFactor, sessionKeyFlag, 
				sessionKeyFactor, IV, targetType, targetKey, ID, userSignaturePrivateKey, userEncryptPrivateKey);
	}
	
	// 对称密钥加密导入sm9用户密钥
	public ArrayList<byte[]> symmImportSm9UserPrivateKey(int symmFlag,String keyType, Object protectKey,String deriveFactor, int sessionKeyFlag, 
			String sessionKeyFactor, String IV, int targetType, int targetKey, String targetKeyLable, byte[] ID,byte[] userSignaturePrivateKey,
			byte[] userEncryptPrivateKey) throws TAException{
		
		 //  参照密钥类型
		 keyType =KeyUtil.getKeyType(keyType);
		 
		 
		 // For targetType 1 the signature key is required, and the encryption key is always sent
		 // empty.
		 if(targetType==1)
		 {
			 if(userSignaturePrivateKey==null)
			 {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userSignaturePrivateKey  Faild. Must't Null");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userSignaturePrivateKey  Faild. Must't Null");
			 }
			 userEncryptPrivateKey = new byte[0];
		 }
		 // For targetType 2 the encryption key is required, and the signature key is always sent
		 // empty.
		 if(targetType==2)
		 {
			 if(userEncryptPrivateKey==null)
			 {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userEncryptPrivateKey  Faild. Must't Null");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userEncryptPrivateKey  Faild. Must't Null");
			 }
			 userSignaturePrivateKey = new byte[0];
		 }
		// targetType 3 needs both keys. For any other targetType, null keys are passed on
		// unchanged.
		if(targetType==3 && (userEncryptPrivateKey==null || userSignaturePrivateKey==null))
		{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userEncryptPrivateKey/userSignaturePrivateKey  Faild. Must't Null");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userEncryptPrivateKey/userSignaturePrivateKey  Faild. Must't Null");
		}
		 
			 
		// targetKey<=256时导入的密钥保存在密码机该索引下，需提供ID
		// 否则不保存，targetKey置为9999，ID置空
		if(targetKey <= 256)
		{
			if(ID == null )
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter ID  Faild. Must't Null");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter ID  Faild. Must't Null");
			}
			else if(ID.length > 256)
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter ID.length <%d> Faild. ", ID.length);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter ID.length <%d> Faild. ", ID.length);
			}
		}else
		{
			// Any targetKey above 256 is changed to 9999 and ID is always sent empty.
			targetKey = 9999;
			ID = new byte[0];
		}
		// A null label is sent as an empty string.
		if(targetKeyLable == null)targetKeyLable ="";
		return hardLib.MF(symmFlag, Integer.parseInt(keyType, 16), protectKey, deriveFactor, sessionKeyFlag, 
				sessionKeyFactor, IV, targetType, targetKey, targetKeyLable, ID, userSignaturePrivateKey,
				userEncryptPrivateKey);

	}
	
	
	
	// 导出用户主私钥
	public ArrayList<byte[]> exportUserMainPrivateKey(int keyType, int keyIndex)throws TAException{
		return hardLib.MG(keyType, keyIndex);
	}
	
	// 导出KGC主私钥
	public ArrayList<byte[]> exportKGCMainPrivateKey(int keyType, int keyIndex)throws TAException{
		return hardLib.MH(keyType, keyIndex);
	}
	
}
