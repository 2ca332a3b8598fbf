package cn.torbenia.hsmApi.hsmGeneralFinance;

import cn.torbenia.SJJ1310.devices.Driver.PaddingMode;
import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

public class hsmGeneralFinance {
	private HardLib hardLib = null;

	public class SymmKeyAttribute {
		int keyType;
		char keyAlg;
		String keyCV;

		String label;
		String updateTime;

		public int getKeyType() {
			return keyType;
		}

		public char getKeyAlgFlag() {
			return keyAlg;
		}

		public String getKeyCV() {
			return keyCV;
		}

		public String getKeyLabel() {
			return label;
		}

		public String getUpdateTime() {
			return updateTime;
		}
	}

	private static SymmKeyAttribute[] gSymmKeyAttrib = new SymmKeyAttribute[hsmGeneralFinance.MAXINDEX_KEYTABLE];

	public byte[] SM2PrivateKeyDec(byte[] inData, byte[] key)
			throws TAException {
		byte[] result = null;
		if (inData == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
		}
		result = hardLib.E4_decDataBySM2privateKey(inData, key);
		return result;
	}

	/**
	 * SM2私钥解密，decType为1时去掉输入数据的首字节后再解密
	 * */
	public byte[] SM2PrivateKeyDec(int decType, byte[] inData, byte[] key)
			throws TAException {
		byte[] newInData = null;
		if (decType == 0) {
			newInData = inData;
		} else if (decType == 1) {
			newInData = new byte[inData.length - 1];
			System.arraycopy(inData, 1, newInData, 0, newInData.length);
		} else {
			new TAException("param 'decType' error");
		}
		byte[] result = null;
		if (inData == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
		}
		result = hardLib.E4_decDataBySM2privateKey(newInData, key);
		return result;
	}

	public byte[] EccPrivateKeyDec(byte[] inData, int curveFlag, byte[] key)
			throws TAException {
		byte[] result = null;
		if (inData == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
		}
		result = hardLib.E4_decDataByECCprivateKey(inData, curveFlag, key);
		return result;
	}

	public byte[] genSM2Signature(byte[] userID, int flag, byte[] indata, int key)
			throws TAException {
		byte[] result = null;
		if (indata == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
		}
		result = hardLib.E5_genSM2Signature(userID, indata, key, new byte[0],
				new byte[0], flag);
		if (result == null || result.length == 0) {
			throw new TAException(ErrorCodes.FRMERR_CHECK, "E5_genSM2Signature failed...");
		}
		return result;
	}

	/**
	 * 使用E5指令以内部ECC密钥生成签名
	 */
	public byte[] genEccSignature(byte[] userID, int encodeFlag, int hashFlag,
			byte[] indata, int curveFlag, int key) throws TAException {
		byte[] result = null;
		if (indata == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
		}
		result = hardLib.E5_genEccSignature(hashFlag, curveFlag, userID,
				indata, key, new byte[0], encodeFlag);
		if (result == null || result.length == 0) {
			throw new TAException(ErrorCodes.FRMERR_CHECK, "E5_genSM2Signature failed...");
		}
		return result;
	}

	/**
	 * 使用E5指令以外部密钥生成SM2签名
	 */

	public byte[] genSM2Signature(byte[] userID, int flag, byte[] indata,
			byte[] publicKey, byte[] privateKey) throws TAException {
		byte[] result = null;
		if (indata == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
		}
		result = hardLib.E5_genSM2Signature(userID, indata, 9999, publicKey,
				privateKey, flag);
		if (result == null || result.length == 0) {
			throw new TAException(ErrorCodes.FRMERR_CHECK, "E5_genSM2Signature failed...");
		}
		return result;
	}

	public byte[] genEccSignature(byte[] userID, int encodeFlag, int hashFlag,
			byte[] indata, int curveFlag, byte[] publicKey, byte[] privateKey)
			throws TAException {
		byte[] result = null;
		if (indata == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter inData Invalid, cannot be null.");
		}
		result = hardLib.E5_genEccSignature(hashFlag, curveFlag, userID,
				indata, privateKey, publicKey, encodeFlag);
		if (result == null || result.length == 0) {
			throw new TAException(ErrorCodes.FRMERR_CHECK, "E5_genSM2Signature failed...");
		}
		return result;
	}

	public boolean verifySM2Signature(byte[] userID, int flag, byte[] indata,
			int key, byte[] Signature) throws TAException {
		if (indata == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter indata Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter indata Invalid, cannot be null.");
		}
		if (Signature == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter Signature Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter Signature Invalid, cannot be null.");
		}
		int result = 0;
		boolean finalResult = false;
		result = hardLib.E6_verifySM2Signature(userID, flag, Signature, indata,
				key, new byte[0]);
		if (result == 0) {
			finalResult = true;
		} else {
			finalResult = false;
		}
		return finalResult;
	}

	/**
	 * 使用E6指令以内部ECC密钥验证签名
	 */
	public boolean verifyEccSignature(byte[] userID, int encodeFlag,
			int hashFlag, byte[] indata, int curveFlag, int key,
			byte[] Signature) throws TAException {
		if (indata == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter indata Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter indata Invalid, cannot be null.");
		}
		if (Signature == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter Signature Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter Signature Invalid, cannot be null.");
		}
		return hardLib.E6_verifyEccSignature(hashFlag, curveFlag, userID,
				encodeFlag, Signature, indata, key);
	}

	/**
	 * 使用E6指令以外部公钥验证SM2签名
	 */
	public boolean verifySM2Signature(byte[] userID, int flag, byte[] indata,
			byte[] Signature, byte[] publicKey) throws TAException {
		int result = 0;
		boolean finalResult = false;
		result = hardLib.E6_verifySM2Signature(userID, flag, Signature, indata,
				9999, publicKey);
		if (result == 0) {
			finalResult = true;
		} else {
			finalResult = false;
		}
		return finalResult;
	}

	public boolean verifyEccSignature(byte[] userID, int encodeFlag,
			int hashFlag, byte[] indata, int curveFlag, byte[] publicKey,
			byte[] Signature) throws TAException {
		if (userID == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter userID Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter userID Invalid, cannot be null.");
		}
		if (indata == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter indata Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter indata Invalid, cannot be null.");
		}
		if (Signature == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter Signature Invalid, cannot be null.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of parameter Signature Invalid, cannot be null.");
		}
		return hardLib.E6_verifyEccSignature(hashFlag, curveFlag, userID,
				encodeFlag, Signature, indata, publicKey);
	}

	public byte[] generateHASH(byte[] data) throws TAException {
		int LEN = 1024 * 4; // 一次哈希的数据长度
		byte[] H1 = null;
		H1 = hardLib.H1_hashInit(20, new byte[0], new byte[0]); // 20+空为SM3
		int begin = 0; // 源数据位置
		byte[] mobel = new byte[LEN]; // 模板数据
		byte[] last = null; // 最后一次哈希结果
		for (; data.length - begin > LEN;) {
			System.arraycopy(data, begin, mobel, 0, mobel.length);
			last = hardLib.H2_hashUpdate(H1, mobel);
			begin = begin + LEN;
			H1 = last;
		}
		mobel = new byte[data.length - begin];
		System.arraycopy(data, begin, mobel, 0, mobel.length);
		byte[] result_H2 = hardLib.H2_hashUpdate(H1, mobel);
		byte[] result = hardLib.H3_hashFinal(result_H2);
		return result;
	}

	public byte[] generateHASH(byte[] data, byte[] sm2PublicKey)
			throws TAException {
		int LEN = 1024 * 4; // 一次哈希的数据长度
		byte[] H1 = null;
		H1 = hardLib.H1_hashInit(20, new byte[0], sm2PublicKey);

		int begin = 0; // 目前计算到的数据位置

		byte[] mobel = new byte[LEN]; // 模板
		byte[] last = null; // 最后一次哈希结果
		for (; data.length - begin > LEN;) {
			System.arraycopy(data, begin, mobel, 0, mobel.length);
			last = hardLib.H2_hashUpdate(H1, mobel);
			begin = begin + LEN;
			H1 = last;
		}
		mobel = new byte[data.length - begin];
		System.arraycopy(data, begin, mobel, 0, mobel.length);
		byte[] result_H2 = hardLib.H2_hashUpdate(H1, mobel);
		byte[] over = hardLib.H3_hashFinal(result_H2);
		return over;
	}

	public byte[] generateHASH(byte[] data, int hashAlgFlag, byte[] userId,
			byte[] publicKey) throws TAException {

		int LEN = 1024 * 4; // 一次哈希的数据长度

		byte[] H1 = null;

		if (hashAlgFlag != 20) {
			H1 = hardLib.H1_hashInit(hashAlgFlag, new byte[0], new byte[0]);
		} else if (hashAlgFlag == 20 && publicKey != null) {
			H1 = hardLib.H1_hashInit(hashAlgFlag, userId, publicKey);
		} else if (hashAlgFlag == 20 && publicKey == null) {
			H1 = hardLib.H1_hashInit(20, new byte[0], new byte[0]);
		}

		int begin = 0; // 目前计算到的数据位置

		byte[] mobel = new byte[LEN]; // 模板

		byte[] last = null; // 最后一次哈希结果

		for (; data.length - begin > LEN;) {
			System.arraycopy(data, begin, mobel, 0, mobel.length);
			last = hardLib.H2_hashUpdate(H1, mobel);
			begin = begin + LEN;
			H1 = last;
		}
		mobel = new byte[data.length - begin];
		System.arraycopy(data, begin, mobel, 0, mobel.length);
		byte[] result_H2 = hardLib.H2_hashUpdate(H1, mobel);
		byte[] result = hardLib.H3_hashFinal(result_H2);
		return result;
	}

	public byte[] generateHASH(int hashAlgFlag, byte[] data, byte[] ID,
			byte[] pubKey) throws TAException {

		byte[] result = null;

		if (hashAlgFlag != 20) {
			/************* just do the hash ************/
			result = hardLib.singlePackageHash_3C(hashAlgFlag, data,
					new byte[0], new byte[0]);
		} else if (hashAlgFlag == 20 && ID == null) {
			if (pubKey == null) {
				/************* just do the SM3 hash ******************/
				result = hardLib.singlePackageHash_3C(hashAlgFlag, data,
						new byte[0], new byte[0]);
			} else {
				result = hardLib.singlePackageHash_3C(hashAlgFlag, data,
						new byte[0], pubKey); // 默认ID + 公钥的国密值计算
			}
		} else if (hashAlgFlag == 20 && ID != null) {
			if (pubKey == null) {
				pubKey = new byte[0]; // 未给公钥时以空数组代替null
			}
			result = hardLib.singlePackageHash_3C(hashAlgFlag, data, ID, pubKey); // ID+公钥国密值计算
		}
		return result;
	}

	/**
	 * @param keyUseWay
	 *            密钥用途
	 * @param keyLen
	 *            模长
	 * @param exponent
	 *            公钥中的指数项
	 * @param storeIndex
	 *            密钥存储索引
	 * @param keyLabel
	 *            密钥标签
	 * 
	 * @return 生成的密钥对数据
	 */
	public ArrayList<byte[]> genRSAKeyPair(int keyUseWay, int keyLen,
			int exponent, int storeIndex, String keyLabel) throws TAException {
		return hardLib.EI_genRSAKeyPair(keyUseWay, keyLen, 1, exponent,
				storeIndex, keyLabel);
	}

	public ArrayList<String> genRSAKeyPairEx(int keyUseWay, int keyLen,
			int exponent, int storeIndex, String keyLabel) throws TAException {
		return hardLib.EI_genRSAKeyPairAll(keyUseWay, keyLen, 1, exponent,
				storeIndex, keyLabel);
	}

	public byte[] getSM2PublicKey(int storeIndex) throws TAException {
		return hardLib.E2_getSM2PublicKey(storeIndex);
	}

	public ArrayList<byte[]> generateSm2KeyPair(int storeIndex, String storeLabel)
			throws TAException {
		return hardLib.E7_generateSm2KeyPair(7, storeIndex, storeLabel);
	}

	public ArrayList<byte[]> generateEccKeyPair(int storeIndex, int curveFlag,
			String storeLabel) throws TAException {
		return hardLib.E7_generateSm2KeyPair(curveFlag, storeIndex, storeLabel);
	}

	/*
	 * 读取密钥信息并缓存，已缓存时直接返回缓存内容，keyIndex从1开始
	 */
	public SymmKeyAttribute getKeyInfo(int keyIndex) throws TAException {
		if ((gSymmKeyAttrib[keyIndex - 1]) == null) {

			ArrayList<String> r = hardLib
					.KG_readKeyInfo(keyIndex);
			if (r == null)
				return null;
			if (r.size() == 0)
				return null;
			gSymmKeyAttrib[keyIndex - 1] = new SymmKeyAttribute();
			gSymmKeyAttrib[keyIndex - 1].keyType = Integer.parseInt(r.get(0),
					16);
			gSymmKeyAttrib[keyIndex - 1].keyAlg = r.get(1).charAt(0);
			gSymmKeyAttrib[keyIndex - 1].keyCV = r.get(2);
			gSymmKeyAttrib[keyIndex - 1].label = r.get(3);
			gSymmKeyAttrib[keyIndex - 1].updateTime = r.get(4);
		}
		return gSymmKeyAttrib[keyIndex - 1];
	}

	/** 装入密钥信息,根据ifRefresh设置是否一定重载，keyIndex 从 1 到 MAXINDEX_KEYTABLE */
	public SymmKeyAttribute getKeyInfo(int keyIndex, boolean ifRefresh)
			throws TAException {
		if ((gSymmKeyAttrib[keyIndex - 1]) == null || ifRefresh) {

			ArrayList<String> r = hardLib
					.KG_readKeyInfo(keyIndex);
			if (r == null)
				return null;
			if (r.size() == 0)
				return null;
			gSymmKeyAttrib[keyIndex - 1] = new SymmKeyAttribute();
			gSymmKeyAttrib[keyIndex - 1].keyType = Integer.parseInt(r.get(0),
					16);
			gSymmKeyAttrib[keyIndex - 1].keyAlg = r.get(1).charAt(0);
			gSymmKeyAttrib[keyIndex - 1].keyCV = r.get(2);
			gSymmKeyAttrib[keyIndex - 1].label = r.get(3);
			gSymmKeyAttrib[keyIndex - 1].updateTime = r.get(4);
		}
		return gSymmKeyAttrib[keyIndex - 1];
	}

	public static int maxBlockSize = 4096;
	private static final int MaxSizeSingleBuffer = 4096;
	private static final int FinalPaddingMode = 5;
	private static final String BEGIN_CERT_REQ = "-----BEGIN CERTIFICATE REQUEST-----";
	private static final String END_CERT_REQ = "-----END CERTIFICATE REQUEST-----";
	private static final int CERT_REQ_LINE_LENGTH = 76;

	/**
	 * 分块调用加密指令对数据进行对称加密，分块之间不更换密钥。
	 * transformation 形如 "算法/模式/填充"，模式支持 ECB/CBC/CFB/OFB。
	 * CFB 与 OFB 不填充时，输出长度与输入数据长度相同。
	 *
	 * @param keyIndex
	 *            密钥索引
	 * @param transformation
	 *            使用算法，加密模式，填充
	 * @param initVector
	 *            初始向量（分块加密时会被更新）
	 * @param inData
	 *            待加密的数据源
	 * @return 加密结果
	 */
	@Deprecated
	public byte[] bufferEncrypt(int keyIndex, String transformation,
			byte[] initVector, byte[] inData) throws TAException {
		int encMode = 0;

		SymmKeyAttribute attrib = this.getKeyInfo(keyIndex);
		String[] algs = transformation.toUpperCase().split("/");
		if (algs.length < 3) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Not enough Algument in provider<>", transformation);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Not enough Algument in provider<>", transformation);
		}
		if ((algs[0].endsWith("AES") && attrib.keyAlg != 'N'
				&& attrib.keyAlg != 'M' && attrib.keyAlg != 'L')
				|| (algs[0].endsWith("SM4") && attrib.keyAlg != 'R')
				|| (algs[0].endsWith("SM1") && attrib.keyAlg != 'P')
				|| (algs[0].endsWith("SM7") && attrib.keyAlg != 'Q')
				|| (algs[0].endsWith("DES") && attrib.keyAlg != 'Z'
						&& attrib.keyAlg != 'X' && attrib.keyAlg != 'Y')) {
			Logger.appendError("Algument<%s> not match to key<%d>", algs[0],
					keyIndex);
			throw new TAException("Algument<%s> not match to key<%d>", algs[0],
					keyIndex);
		}

		if (algs[1].equals("ECB")) {
			encMode = 0;
		} else if (algs[1].equals("CBC")) {
			encMode = 1;
		} else if (algs[1].equals("CFB")) {
			encMode = 2;
		} else if (algs[1].equals("OFB")) {
			encMode = 3;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID,
					"Encrypt Mode <%s> Invalid.", algs[1]);
			throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID,
					"Encrypt Mode <%s> Invalid.", algs[1]);
		}

		PaddingMode padMode = PaddingMode.getObject(algs[2]);
		if (padMode == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Padding Mode <%s> Invalid.", algs[2]);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Padding Mode <%s> Invalid.", algs[2]);
		}

		if (inData == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Invalid null parameter for inData.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Invalid null parameter for inData.");
		}
		byte[] inBlock = null;
		byte[] outBlock = null;
		int offset = 0;

		if (maxBlockSize < inData.length)
			inBlock = new byte[maxBlockSize];
		else
			inBlock = new byte[inData.length];
		System.arraycopy(inData, offset, inBlock, 0, inBlock.length);
		byte[] outData = new byte[inData.length + initVector.length + 16];
		while (inData.length - offset > maxBlockSize) {
			outBlock = hardLib.S3_symmEncryptData(encMode, attrib.keyType,
					keyIndex, null, 0, null, PaddingMode.NONE.getValue(),
					Forms.byteToHexString(initVector), inBlock);

			switch (encMode) {
			case 1:
			case 2: // CBC,CFB 下一加密块使用上一块输出结果的最后一个分组作为初始向量
				System.arraycopy(outBlock, outBlock.length - initVector.length,
						initVector, 0, initVector.length);
				break;
			case 3:
				// OFB，取本块最后一个分组
				int o = inBlock.length - initVector.length;
				for (int i = 0; i < initVector.length; i++) {
					// iv = outBlock ^ inBlock
					initVector[i] = (byte) ((inBlock[o + i] ^ outBlock[o + i]) & 0xFF);
				}
				break;
			default:
				break;
			}
			
			System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
			offset += outBlock.length;
			if(maxBlockSize > inData.length - offset){
				inBlock = new byte[inData.length - offset];
			}
			System.arraycopy(inData, offset, inBlock, 0, inBlock.length);
			
		}
		// CFB/OFB 且不填充时，最后一块以 PKCS_5 加密后截取到输入数据长度
		int paddingMode = PaddingMode.getObject(algs[2]).getValue(); // 最后一块填充模式
		if((encMode == 3 || encMode == 2) && paddingMode == PaddingMode.NONE.getValue()){
			outBlock = hardLib.S3_symmEncryptData(encMode, attrib.keyType,
					keyIndex, null, 0, null, PaddingMode.PKCS_5.getValue(),
					Forms.byteToHexString(initVector), inBlock);
			System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
			offset += outBlock.length;
			byte[] ret = new byte[inData.length];
			System.arraycopy(outData, 0, ret, 0, ret.length);
			return ret;
		}else{
			outBlock = hardLib.S3_symmEncryptData(encMode, attrib.keyType,
						keyIndex, null, 0, null, paddingMode,
						Forms.byteToHexString(initVector), inBlock);
			System.arraycopy(outBlock, 0, outData, offset, outBlock.length); 
			offset += outBlock.length;
			byte[] ret = new byte[offset];
			System.arraycopy(outData, 0, ret, 0, offset);
			return ret;
		}
	}

	/**
	 * 与 {@link #bufferEncrypt(int, String, byte[], byte[])} 相同，但使用全零初始向量，
	 * 长度按密钥算法取 8 或 16 字节。
	 */
	@Deprecated
	public byte[] bufferEncrypt(int keyIndex, String transformation,
			byte[] inData) throws TAException {
		SymmKeyAttribute attrib = this.getKeyInfo(keyIndex);
		byte[] initVector = null;
		switch (attrib.keyAlg) {
		case 'X':
		case 'Y':
		case 'Z':
			initVector = new byte[8];
			break;
		default:
			initVector = new byte[16];
			break;
		}
		return bufferEncrypt(keyIndex, transformation, 
				initVector, inData);
	}
}
