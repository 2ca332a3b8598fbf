package cn.torbenia.hsmApi.hsmGeneralFinance;
import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;
import java.util.List;

public class hsmGeneralFinance {

	private HardLib hardLib = null;

	/**
	 * Deprecated overload that picks a zero IV from the key and delegates. The key must be
	 * non-empty, since charAt(0) throws on an empty string, and a null key throws
	 * NullPointerException.
	 */
	@Deprecated
	public byte[] bufferDecrypt(String keyType, String key, String transformation, String deriveFactor,
			int sessionKeyFlag, String sessionKeyFactor, byte[] inData) throws TAException {
		// X, Y and Z keys take an 8-byte zero IV, all others a 16-byte one
		char keyAlg = key.charAt(0);
		byte[] initVector = null;
		switch(keyAlg){
			case 'X':
			case 'Y':
			case 'Z':
				initVector = new byte[8];
				break;
			default:
				initVector = new byte[16];
				break;
		}
		return bufferDecrypt(keyType, key, transformation, deriveFactor, sessionKeyFlag, sessionKeyFactor, initVector, inData);
	}

	/**
	 * Rules: keyType must be 1, 2 or 3, modularLength must be exactly 256, and keyTag must be at
	 * most 16 characters. A null keyTag throws NullPointerException.
	 */
	public List<byte[]> generateMainKey(int keyIndex,int keyType ,int modularLength, String keyTag)throws TAException{ 
		if(keyType > 3 || keyType < 1){
			Logger.appendError("Value of parameter keyType <%d> Invalid,'1' or '2' or '3'.", keyType);
			throw new TAException("Value of parameter keyType <%d> Invalid,'1' or '2' or '3'", keyType);
		}
		// Any length other than 256 is refused, so 128 or 512 fail here without reaching the
		// device.
		if(modularLength != 256){
			Logger.appendError("Value of parameter modularLength <%d> Invalid,modularLength is 256", modularLength);
			throw new TAException("Value of parameter modularLength <%d> Invalid,modularLength is 256", modularLength);
		}
		if(keyTag.length() > 16 || keyTag.length() < 0){
			Logger.appendError("Length of parameter keyTag <%d> Invalid, between '0' and '16' ", keyTag.length());
			throw new TAException("Length of parameter keyTag <%d> Invalid,between '0' and '16'", keyTag.length());
		}
		List<byte[]> result = hardLib.M0_generateMainKey(keyIndex, keyType, modularLength, keyTag);
		return result;
	}

	/**
	 * A null userSignMainPublicKey is replaced with an empty array, so the device call never
	 * receives null for that argument. The other arrays are passed as given.
	 */
	public List<byte[]> generateUserPrivateKey(int keyType, int userMainPublicKeyIndex,
			int userMainSignaturePublicKeyModelLength, byte[] userSignMainPublicKey, int userEcnPublicKeyModelLength,
			byte[] userEcnPublicKey, int KGCEncMode, int systemMainKeyIndex, byte[] userId, int userPrivateIndex,
			String userPrivateTab) throws TAException {
		
		if(userSignMainPublicKey == null){
			userSignMainPublicKey = new byte[0];
		}
		List<byte[]> result = hardLib.M1_generateUserPrivateKey(keyType, userMainPublicKeyIndex,
				userMainSignaturePublicKeyModelLength, userSignMainPublicKey, 
				userEcnPublicKeyModelLength, userEcnPublicKey, 
				KGCEncMode, systemMainKeyIndex, userId, userPrivateIndex, userPrivateTab);
		return result;
	}

	
	/**
	 * Only the upper bound of userPrivateKeyIndex is checked. 256 is accepted and 257 is refused.
	 */
	public int importUserPrivatKey(int keyType, int userEncMainPublicKeyIndex, byte[] signPrivateProtectionStructure,
			byte[] encPrivateProtectionStruture, int userPrivateKeyIndex, String userPrivateKeyTab,
			int KGCMainPublicKeyIndex, String KGCKeyTab) throws TAException {
		if(userPrivateKeyIndex >256){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userPrivateKeyIndex <%d> Faild. ",userPrivateKeyIndex);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter userPrivateKeyIndex <%d> Faild. ",userPrivateKeyIndex);
		}
		int result = hardLib.M2_importUserPrivatKey(keyType, userEncMainPublicKeyIndex, 
				signPrivateProtectionStructure, encPrivateProtectionStruture,
				userPrivateKeyIndex, userPrivateKeyTab, KGCMainPublicKeyIndex, KGCKeyTab);
		return result;
	}

	public List<byte[]> exportMainPublicKey(int keyIndex, int keyType) throws TAException {
		List<byte[]> result = hardLib.M3_exportMainPublicKey(keyIndex, keyType);
		return result;
	}

	public List<Object> packageKey(int KGCMainPublicKeyIndex, int KGCEcnPublicMainKeyModelLength,
			byte[] KGCEcnMainPublicKey, byte[] acceptId, char conversationKey) throws TAException {
		List<Object> result = hardLib.M4_packageKey(KGCMainPublicKeyIndex, KGCEcnPublicMainKeyModelLength, 
				KGCEcnMainPublicKey, acceptId, conversationKey);
		 
		return result;
	}

	 
	public String[] disassemblyKey(int userPrivateKey, byte[] acceptId, byte[] keyPackageStruture, char conversationKey) throws TAException {
		String[] result = hardLib.M5_disassemblyKey(userPrivateKey, acceptId, keyPackageStruture, conversationKey);
		return result;
	}

	public byte[] signPrivate(int KGCSignMainPublicKeyIndex, int KGCSignMainPublicKeyLength,
			byte[] KGCSignMainPublicKey, int userSignPrivateIndex, byte[] signData) throws TAException {
		byte[] result =	hardLib.M6_signPrivateKey(KGCSignMainPublicKeyIndex, KGCSignMainPublicKeyLength, 
				KGCSignMainPublicKey, userSignPrivateIndex, signData);
		
		return result;
	}

	public byte[] signPrivateEx(int KGCSignMainPublicKeyIndex, int KGCSignMainPublicKeyLength,
			byte[] KGCSignMainPublicKey, int userSignPrivateIndex, byte[] userSignPrivateKey, byte[] signData)
			throws TAException {
		byte[] result =	hardLib.M6(KGCSignMainPublicKeyIndex, KGCSignMainPublicKeyLength, 
				KGCSignMainPublicKey, userSignPrivateIndex, userSignPrivateKey, signData);
		return result;
	}

	/**
	 * Accepts each key either as an Integer index or as raw bytes, and maps the four combinations
	 * onto M6. A byte key is passed with index 9999, and a byte public key is also passed with
	 * length 128. An Integer index is passed with length 0 and an empty array. Any other type,
	 * null included, is logged and rejected.
	 */
	public byte[] signPrivateEx(Object KGCSignMainPublicKey, Object userSignPrivateKey, byte[] signData)
			throws TAException {
		byte[] result = null;
		if(KGCSignMainPublicKey instanceof Integer){
			if(userSignPrivateKey instanceof Integer){
				// Both keys are indexes, so both byte-array arguments are empty.
				result = hardLib.M6((Integer)KGCSignMainPublicKey, 0, new byte[0], (Integer)userSignPrivateKey, new byte[0], signData);
			}else if(userSignPrivateKey instanceof byte[]){
				result = hardLib.M6((Integer)KGCSignMainPublicKey, 0, new byte[0], 9999, (byte[])userSignPrivateKey, signData);
			}else{
				Logger.appendError("Value of parameter userSignPrivateKey Invalid, it must be 'int' or 'byte[]'");
				throw new TAException("Value of parameter userSignPrivateKey Invalid, it must be 'int' or 'byte[]'");
			}
		}else if(KGCSignMainPublicKey instanceof byte[]){
			if(userSignPrivateKey instanceof Integer){
				// Public key given as bytes, private key given as an index.
				result = hardLib.M6(9999, 128, (byte[])KGCSignMainPublicKey, (Integer)userSignPrivateKey, new byte[0], signData);
			}else if(userSignPrivateKey instanceof byte[]){
				result = hardLib.M6(9999, 128, (byte[])KGCSignMainPublicKey, 9999, (byte[])userSignPrivateKey, signData);
			}else{
				Logger.appendError("Value of parameter userSignPrivateKey Invalid, it must be 'int' or 'byte[]'");
				throw new TAException("Value of parameter userSignPrivateKey Invalid, it must be 'int' or 'byte[]'");
			}
		}else{
			Logger.appendError("Value of parameter KGCSignMainPublicKey Invalid, it must be 'int' or 'byte[]'");
			throw new TAException("Value of parameter KGCSignMainPublicKey Invalid, it must be 'int' or 'byte[]'");
		}
		return result;
	}

	public int verifySignPrivate(int KGCSignMainPublicKeyIndex, int KGCSignMainPublicKeyLength,
			byte[] KGCSignMainPublicKey, byte[] id, byte[] signData, byte[] verifySign) throws TAException {
		
		int rc = hardLib.M7_verifySignPublicKey(KGCSignMainPublicKeyIndex, KGCSignMainPublicKeyLength, 
				KGCSignMainPublicKey, id, signData, verifySign);
		return rc;
	}

	public byte[] encPublicKey(int typeKey, int KGCEncMainPublicKeyIndex, int KGCEncMainPublicKeyLength,
			byte[] KGCEncMainPublicKey, byte[] id, byte[] encData) throws TAException {
		
		byte[] result = hardLib.M8_encPublicKey(typeKey, KGCEncMainPublicKeyIndex, 
				KGCEncMainPublicKeyLength, KGCEncMainPublicKey, id, encData);
		return result;
	}

	public byte[] decPrivsteKey(int typeKey, int userPrivateKeyIndex, byte[] id, byte[] cipher) throws TAException {
		
		byte[] result = hardLib.M9_decPrivsteKey(typeKey,userPrivateKeyIndex,id,cipher);
		return result;
	}

	public byte[] decPrivsteKeyEx(int typeKey, Object userPrivateKeyIndex, byte[] id, byte[] cipher)
			throws TAException {
		byte[] result = hardLib.M9(typeKey,userPrivateKeyIndex,id,cipher);
		return result;
	}

	public byte[] S8_TransferEnc(int pubAlgType, Object priKey, int padd, int encAlgMode, String srcKeyType,
			Object srcKey, String deriveFactor, int sessionKeyFlag, String sessionKeyFactor, int paddingFlag, String iv,
			byte[] data) throws TAException {
		// srcKeyType is read as hexadecimal, so "0A" becomes 10 and "10" becomes 16. A null or
		// non-hex value throws NumberFormatException before the device is called.
		return hardLib.S8_TransferEnc(pubAlgType, priKey, padd, encAlgMode, Integer.valueOf(srcKeyType, 16), srcKey, deriveFactor, sessionKeyFlag, sessionKeyFactor, paddingFlag, iv, data);
	}
	
	/**
	 * 创建文件
	 * @param fileName 文件名。
	 * @param passsword 该文件密码。
	 * @return true（设置成功）或false（设置不成功）。
	 * @throws TAException
	 */
	public boolean createFile(String fileName,String passsword) throws TAException {
		// Each file method rejects a null or empty file name before touching the device, and logs
		// it under FRMERR_PARAMETER_NULL.
		if(fileName == null || fileName.equals("")){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
		}
		// A null password is sent as the empty string, so null and "" behave the same.
		if(passsword == null){
			passsword= "";
		}
		return hardLib.ZS_createFile(fileName,passsword);
		
	}


	/**
	 * Reads first and checks afterwards. The call throws when offest is greater than the value the
	 * device returned, for example offest 100 against a result of 40. Whatever the read placed in
	 * the buffer remains there.
	 */
	public int readFileLength(String fileName,String passsword,int offest, byte[] read) throws TAException {
		if(fileName == null || fileName.equals("")){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
		}
		if(passsword == null){
			passsword= "";
		}
		int result = hardLib.ZT_readFile(fileName,passsword,offest,read);
		if(offest>result){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"The offest is error.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,"The offest is error.");
		}
		return result;
	}


	public byte[] readFile(String fileName,String passsword) throws TAException {
		if(fileName == null || fileName.equals("")){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
		}
		if(passsword == null){
			passsword= "";
		}
		return hardLib.ZT_readFile(fileName, passsword);
		
	}

	public int writeFile(String fileName,String passsword,int offest,byte[] indata) throws TAException {
		if(fileName == null || fileName.equals("")){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
		}
		if(passsword == null){
			passsword= "";
		}
		return hardLib.ZU_writeFile(fileName,passsword,offest,indata);
	}
	

	public boolean deleteFile(String fileName,String passsword) throws TAException {
		if(fileName == null || fileName.equals("")){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
		}
		if(passsword == null){
			passsword= "";
		}
		return hardLib.ZV_deleteFile(fileName,passsword);
		
	}

	public boolean updateFilePwd(String fileName,String passsword, String newPasssword) throws TAException {
		if(fileName == null || fileName.equals("")){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"The filename cannot be null.");
		}
		if(passsword == null){
			passsword= "";
		}
		// Both the old and the new password follow the null-to-empty rule on their own.
		if(newPasssword == null){
			newPasssword= "";
		}
		return hardLib.ZW_updateFile(fileName, passsword, newPasssword);
	}
	

	public ArrayList<byte[]> enumerateFile() throws TAException {
		return hardLib.ZX_enumerateFile();
	}

	/**
	 * algorithm must be 0 or 1. Unlike the other checks, this one throws without logging first.
	 */
	public ArrayList<String> getkeyInfo(int algorithm,int index) throws TAException {
		if(algorithm<0||algorithm>1){
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"The algorithm is error.");
		}
		return hardLib.TP_getPublickeyInfo(algorithm,index);
	}

	@SuppressWarnings("deprecation")
	public ArrayList<Object> AES_GCM_ENC(String keyType, Object key, String disperFactor, int sessionType,
			String sessionFactor, byte[] inData, int algType, int generalIVType, int ivLen, String iv, int addIden,
			byte[] addData, int TAGLen) throws TAException {
		
		return hardLib.AES_GCM_ENC_LA(keyType, key, disperFactor, sessionType, sessionFactor, inData, algType, generalIVType, ivLen, iv, addIden, addData, TAGLen);
	}

	public byte[] AES_GCM_DEC(Object key, String disperFactor, int sessionType, String sessionFactor, byte[] inData,
			int algType, String iv, int addIden, byte[] addData, String TAG) throws TAException {
		return hardLib.AES_GCM_DEC_LB( key, disperFactor, sessionType, sessionFactor, inData, algType, iv, addIden, addData, TAG);
	}

	public ArrayList<Object> symmTransferAsymm(String srcKeyType, Object srcKey, String srcDeriveFactor,
			byte[] srcCipherData, int srcAlgType, String srcIv, int srcAddIden, byte[] srcAdd, String srcTag,
			String distKeyType, Object distKey, String distDeriveFactor, int distAlgType, int distGeneralIVType,
			int distIvLen, String distIv, int distAddIden, byte[] distAdd, int distTagLen) throws TAException {

		// Both key-type strings are parsed as hexadecimal before the call. A bad value in either
		// one fails before anything is sent.
		ArrayList<Object> result = hardLib.symmTransferAsymm_ZJ(Integer.parseInt(srcKeyType,16), srcKey, srcDeriveFactor, srcCipherData, srcAlgType,
				srcIv, srcAddIden, srcAdd, srcTag, Integer.parseInt(distKeyType,16), distKey, distDeriveFactor, distAlgType, distGeneralIVType,
				distIvLen, distIv, distAddIden, distAdd, distTagLen);
		return result;
	}
	
	public String[] rsaImportSymmKey(Object rsaPrivateKey,int paddingMode,int MgfHashAlg,byte[] OAEPdata,  
			String tarKeyType, char tarKeyAlg,int tarKeyIndex, String tarKeyTag, String tarKeyCV, byte[] tarKeyCipher ) throws TAException{

		// tarKeyType is parsed as hexadecimal, while tarKeyAlg is passed through as a char.
		return hardLib.rsaImportSymmKey_TW(rsaPrivateKey, paddingMode, MgfHashAlg, OAEPdata,
				Integer.parseInt(tarKeyType,16), tarKeyAlg, tarKeyIndex, tarKeyTag, tarKeyCV, tarKeyCipher);
	}
	
	
	public byte[] symmTransferRSAEnc(String srcKeyType, Object srcKey, String srcDeriveFactor,
			byte[] srcCipherData, int srcAlgType, String srcIv, int srcAddIden, byte[] srcAdd, String srcTag,
			Object rsaKey, int rsaPadding, int rsaMgfHashAlg, byte[] OAEPdata) throws TAException {
		// Only srcKeyType is converted. The RSA key object is passed as given.
		return hardLib.symmTransferRSAEnc_ZK(Integer.parseInt(srcKeyType,16), srcKey, srcDeriveFactor, srcCipherData, srcAlgType,
				srcIv, srcAddIden, srcAdd, srcTag, rsaKey, rsaPadding, rsaMgfHashAlg, OAEPdata);
	}

	/**
	 * Resolves the RSA public key to bytes first, because both the MAC and the export take the key
	 * bytes and not an index.
	 */
	public Object[] rsaExportSymmKey(Object RsaPublicKey, int paddingMode, int MgfHashAlg, byte[] OAEPdata,
			byte[] publickeyAuthData, String tarKeyType, Object tarKey, String tarKeyDeriveFactor) throws TAException {
		byte[] rsaPublicKey = null;
		if(RsaPublicKey instanceof Integer){
			rsaPublicKey = hardLib.ER_getRsaPublicKey((Integer)RsaPublicKey);
		}else if(RsaPublicKey instanceof byte[]){
			rsaPublicKey = (byte[])RsaPublicKey;
		}else{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Type of parameter RsaPublicKey Invalid, 'int' or 'byte[]'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"Type of parameter RsaPublicKey Invalid, 'int' or 'byte[]'.");
		}
		
		// The MAC is computed over the resolved key bytes and the auth data, and must exist before
		// the export call that consumes it.
		byte[] mac = hardLib.EO_produceRSAMAC(1, rsaPublicKey, publickeyAuthData);

		// Normalises the key type before hex parsing. Integer.parseInt(...,16) throws if the
		// result is not hex.
		tarKeyType = KeyUtil.getKeyType(tarKeyType);
		
		Object[] result = hardLib.rsaExportSymmKey_TV(rsaPublicKey, paddingMode, MgfHashAlg, OAEPdata, 
				publickeyAuthData,mac,Integer.parseInt(tarKeyType,16),tarKey,tarKeyDeriveFactor);
		return result;
	}

	/**
	 * proKey must be non-null. If it is an Integer, it must lie in 1..2048. Other non-null types
	 * go to the device unchecked.
	 */
	public ArrayList<byte[]> symEncExportECCKey(int encAlgModel, String proKeyType, Object proKey, String proKeyDisperFactor,int CurveFlag,int SM2KeyIndex,byte[] publicKey,byte[] privateKey)
			throws TAException {
		if(proKey != null){
			if(proKey instanceof Integer && ((Integer)proKey >2048 || (Integer)proKey <1)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter proKey Invalid, between '1' and '2048'");
			}
		}else{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Type of parameter proKey Invalid, 'int' or 'String'.");
		}
		
		proKeyType = KeyUtil.getKeyType(proKeyType);
		
		ArrayList<byte[]> result = hardLib.TT_encExportECCKey(encAlgModel, Integer.parseInt(proKeyType,16), proKey, proKeyDisperFactor, CurveFlag, SM2KeyIndex, publicKey, privateKey);
		return result;
	}
	
	/**
	 * Same proKey rules as symEncExportECCKey: non-null, and 1..2048 when given as an Integer.
	 */
	public byte[] symImportECCKeyPair(int encAlgModel, String proKeyType, Object proKey, String proKeyDisperFactor,int CurveFlag,
			int storeIndex, String storeLabel, byte[] publicKey, byte[] privateKey ) throws TAException{
		proKeyType = KeyUtil.getKeyType(proKeyType);
		if(proKey != null){
			if(proKey instanceof Integer && ((Integer)proKey >2048 || (Integer)proKey <1)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of parameter proKey Invalid, between '1' and '2048'");
			}
		}else{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Type of parameter proKey Invalid, 'int' or 'String'.");
		}
		
		proKeyType = KeyUtil.getKeyType(proKeyType);
		byte[] result = hardLib.TU_imortECCKeyPair(encAlgModel, Integer.parseInt(proKeyType,16), proKey, proKeyDisperFactor, CurveFlag, storeIndex, storeLabel, publicKey, privateKey);
		return result;
	}
	
	public byte[] DecPEPKAlg(Object myECCPrivateKey, byte[] EndSideECCPublicKey, String HKDF, int privateKeyAlg, byte[] privateKeyCipher) throws TAException {
		return hardLib.DecPEPKAlg(myECCPrivateKey, EndSideECCPublicKey, HKDF, privateKeyAlg, privateKeyCipher);
	}
	
	/**
	 * HSM ECIES加密
	 * @param curveFlag：曲线标志
	 * @param EccPublicKey：外部ECC公钥
	 * @param KDFHash:KDF哈希算法
	 * @param symmFlag:对称密钥参数标志
	 * @param Adata:对称密钥参数A
	 * @param IV：对称密钥初始化向量
	 * @param SharedinfoS1:共享信息S1
	 * @param HmacFlag:消息验证参数标志
	 * @param Hmac  哈希算法
	 * @param SharedinfoS2:共享信息S2
	 * @param Padding:数据对称加密中分组密码算法的填充方式
	 * @param indata 输入数据            等待加密的数据
	 * @return 加密结果
	 * @throws TAException 
	 */
	public ArrayList<byte[]> eciesDataEncrypt(int curveFlag, Object EccPublicKey, int KDFHash, int symmFlag, String Adata,String IV,byte[] SharedinfoS1,int HmacFlag,int Hmac,byte[]SharedinfoS2,int Padding,byte[]indata) throws TAException{
		// The third argument is fixed at 0 for encryption, the slot where eciesDataDecrypt passes
		// its own private key.
		return hardLib.EL(curveFlag, EccPublicKey, 0, KDFHash, symmFlag, Adata, IV, SharedinfoS1, HmacFlag, Hmac, SharedinfoS2, Padding, indata);
	}

	/**
	 * HSM ECIES解密
	 * @param curveFlag：曲线标志
	 * @param EccPublicKey：外部ECC公钥
	 * @param oneselfEccPrivateKey：本方ECC私钥
	 * @param KDFHash:KDF哈希算法
	 * @param symmFlag:对称密钥参数标志
	 * @param Adata:对称密钥参数A
	 * @param IV：对称密钥初始化向量
	 * @param TAG：验证码
	 * @param SharedinfoS1:共享信息S1
	 * @param HmacFlag:消息验证参数标志
	 * @param Hmac  哈希算法
	 * @param SharedinfoS2:共享信息S2
	 * @param D：填充参数D
	 * @param Padding:数据对称加密中分组密码算法的填充方式
	 * @param cipher 输入数据            等待解密的数据
	 * @return 解密后的数据
	 * @throws TAException 
	 */
	public byte[] eciesDataDecrypt(int curveFlag, Object EccPublicKey, Object oneselfEccPrivateKey, int KDFHash ,int symmFlag,String Adata,String IV,byte[] TAG,byte[] SharedinfoS1,int HmacFlag,int Hmac,byte[] SharedinfoS2,String D,int Padding ,byte[]cipher) throws TAException {
		// Parameters are forwarded unchanged and in order. Only decryption passes the local
		// private key and TAG.
		return hardLib.EM(curveFlag, EccPublicKey, oneselfEccPrivateKey, KDFHash, symmFlag, Adata, IV, TAG, SharedinfoS1, HmacFlag, Hmac, SharedinfoS2, D, Padding, cipher);
	}

}
