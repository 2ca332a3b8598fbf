package cn.torbenia.hsmApi.hsmGeneralFinance;
import cn.com.tass.bc.asn1.x509.Certificate;
import cn.torbenia.SJJ1310.devices.Driver;
import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.logger.Logger;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

public class hsmGeneralFinance {
	
	private HardLib hardLib = null;

	//定义一个一次性处理数据的块的最大值
	public static int maxBlockSize = 4 * 1024;

	//SM2公钥DER编码头部
	private static final byte[] SM2DER_HEAD = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004");

	/**
	 * 数字信封加密：生成随机对称密钥并包封，再分段加密数据
	 * @return 包封头部与密文数据的拼接
	 * @throws TAException
	 * @throws InvalidKeyException 
	 * @throws IOException
	 */
	public byte[] PC_EnvelopeEncryption(int verson, //密钥版本
			int asymmetricAlgorithmFlag, //非对称算法标识
			char symmetricAlgorithmFlag, //对称算法标识(Z, X, Y, U, T, P, L, R, Q)
			int sendPrivateKeyIndex, //发送方私钥索引
			byte[] reciveCert, //接收方证书
			byte[] sendCert, //发送方证书
			byte[] data //待加密数据
			)
			throws TAException,	InvalidKeyException, IOException {
		if ('Z' != symmetricAlgorithmFlag && 'X' != symmetricAlgorithmFlag
				&& 'Y' != symmetricAlgorithmFlag && 'U' != symmetricAlgorithmFlag
				&& 'T' != symmetricAlgorithmFlag && 'P' != symmetricAlgorithmFlag
				&& 'L' != symmetricAlgorithmFlag && 'R' != symmetricAlgorithmFlag
				&& 'Q' != symmetricAlgorithmFlag) {
			Logger.appendError(
					"Value of parameter DocumentsType <%s> Invalid.",
					symmetricAlgorithmFlag);
			throw new TAException(
					"Value of parameter DocumentsType <%s> Invalid.",
					symmetricAlgorithmFlag);
		}
		//生成随机加密密钥
		int keyType = 0x0A;
		String[] A0_result = hardLib.A0_GenWorkKey(keyType, symmetricAlgorithmFlag, 0, "");
		String skey = A0_result[0];
		//获取对应的公钥
		Certificate cert = getCSPK(reciveCert);
		/** 取得公钥 **/
		byte[] pkeyDer = cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();

		//封装为SM2公钥DER格式
		byte[] recivePublicKey = new byte[SM2DER_HEAD.length + 64];
		System.arraycopy(SM2DER_HEAD, 0, recivePublicKey, 0, SM2DER_HEAD.length);
		System.arraycopy(pkeyDer, pkeyDer.length - 64, recivePublicKey, SM2DER_HEAD.length, 64);

		//包封加密密钥
		byte[] head = hardLib.PC_GenerateEnvelope(verson, asymmetricAlgorithmFlag, skey,
				sendPrivateKeyIndex, recivePublicKey, sendCert);
		byte[] tail = new byte[0];
		//分段加密数据
		int dataIndex = 0,localByteIndex=0;
		while (data.length - dataIndex > 4096) {
			byte[] localData = new byte[4096];
			System.arraycopy(data, dataIndex, localData, 0,localData.length);

			byte[] localByte = hardLib.S3_symmEncryptData(0, keyType, skey,"", 0, "", 5, "", localData);
			
			byte[] lastByte = tail;
			tail = new byte[tail.length + localByte.length];
			
			System.arraycopy(lastByte, 0, tail, 0, lastByte.length);
			System.arraycopy(localByte, 0, tail, localByteIndex, localByte.length);
			
			localByteIndex += localByte.length; 
			dataIndex += 4096;
		}
		int len = data.length - dataIndex;
		byte[] localData = new byte[len];
		System.arraycopy(data, dataIndex, localData, 0,localData.length);

		byte[] localByte = hardLib.S3_symmEncryptData(0, keyType, skey,"", 0, "", 4, "", localData);
		
		byte[] lastByte = tail;
		tail = new byte[tail.length + localByte.length];
		
		System.arraycopy(lastByte, 0, tail, 0, lastByte.length);
		System.arraycopy(localByte, 0, tail, localByteIndex, localByte.length);
		
		//组建结果数据
		byte[] resultData = new byte[head.length + tail.length];
		System.arraycopy(head, 0, resultData, 0, head.length);
		System.arraycopy(tail, 0, resultData, head.length, tail.length);
		return resultData;
	}

	/**
	 * 数字信封解密：解析包封头部取得对称密钥，再分段解密数据
	 * @return 解密后的数据
	 * @throws TAException
	 * @throws UnsupportedEncodingException
	 */
	public byte[] PD_EnvelopeDecryption(
			int asymmetricAlgorithmFlag, //非对称算法标识
			int recivePrivateKeyIndex, //接收方私钥索引
			byte[] recivePrivateKey, //接收方私钥
			byte[] data //加密数据对象
			)
			throws UnsupportedEncodingException, TAException {
		int offset = 0;
		checkEnvelopeField(data, offset, 3);
		byte version = data[offset++];	//数字信封包封版本
		int skHLen = 0xff & (int) data[offset];							offset += 1;
		int skLLen = 0xff & (int) data[offset];							offset += 1;

		int skLength = skHLen + skLLen * 256;

		checkEnvelopeField(data, offset, skLength);
		byte[] sk = new byte[skLength];
		System.arraycopy(data, offset, sk, 0, skLength);				offset += skLength;

		// 得到证书
		checkEnvelopeField(data, offset, 2);
		int certHLen = 0xff & (int) data[offset];						offset += 1;
		int certLLen = 0xff & (int) data[offset];						offset += 1;

		int certLength = certHLen + certLLen * 256;

		checkEnvelopeField(data, offset, certLength);
		byte[] cert = new byte[certLength];
		System.arraycopy(data, offset, cert, 0, certLength);			offset += certLength;

		// 得到签名
		checkEnvelopeField(data, offset, 2);
		int signHLen = 0xff & (int) data[offset];						offset += 1;
		int signLLen = 0xff & (int) data[offset];						offset += 1;

		int signLength = signHLen + signLLen * 256;

		checkEnvelopeField(data, offset, signLength);
		byte[] sign = new byte[signLength];
		System.arraycopy(data, offset, sign, 0, signLength);      		offset += signLength;

		//解析证书
		cert = Forms.base64CertToDerCert(cert);
		certLength = cert.length;

		certHLen = certLength % 256;
		certLLen = certLength / 256;

		//截取封装头
		byte[] head = new byte[offset];

		int offset2 = 0;

		head[offset2] = version;										offset2 += 1;

		head[offset2] = (byte) skHLen;									offset2 += 1;
		head[offset2] = (byte) skLLen;									offset2 += 1;
		System.arraycopy(sk, 0, head, offset2, skLength);				offset2 += skLength;

		head[offset2] = (byte) certHLen;								offset2 += 1;
		head[offset2] = (byte) certLLen;								offset2 += 1;
		System.arraycopy(cert, 0, head, offset2, certLength);			offset2 += certLength;

		head[offset2] = (byte) signHLen;								offset2 += 1;
		head[offset2] = (byte) signLLen;								offset2 += 1;
		System.arraycopy(sign, 0, head, offset2, signLength);			offset2 += signLength;
		
		//解析包封头部
		String[] PD_result = hardLib.PD_SeparateEnvelope(asymmetricAlgorithmFlag, recivePrivateKeyIndex, recivePrivateKey, head);
		String publicKey = PD_result[1];
		//分段解密数据
		byte[] tail = new byte[data.length - head.length];
		System.arraycopy(data, head.length, tail, 0,data.length - head.length);
		int dataIndex = 0,localByteIndex=0;
		byte[] resData = new byte[0];
		while (tail.length - dataIndex > 4096) {
			byte[] localData = new byte[4096];
			System.arraycopy(tail, dataIndex, localData, 0,localData.length);
			byte[] localByte = hardLib.S4_symmDecryptData(0,10,publicKey, null, 0, null,5, null, localData);
			
			byte[] lastByte = resData;
			resData = new byte[resData.length + localByte.length];
			
			System.arraycopy(lastByte, 0, resData, 0, lastByte.length);
			System.arraycopy(localByte, 0, resData, localByteIndex, localByte.length);
			
			localByteIndex += localByte.length; 
			dataIndex += 4096;
		}
		int len = tail.length - dataIndex;
		byte[] localData = new byte[len];
		System.arraycopy(tail, dataIndex, localData, 0, localData.length);
		byte[] localByte = hardLib.S4_symmDecryptData(0,10,publicKey, null, 0, null,4, null, localData);
						
		byte[] lastByte = resData;
		resData = new byte[resData.length + localByte.length];
		
		System.arraycopy(lastByte, 0, resData, 0, lastByte.length);
		System.arraycopy(localByte, 0, resData, localByteIndex, localByte.length);
		
		return resData;
	}
		
	/**
	 * 使用SM4密钥对数据进行加密
	 * @param sm4Key
	 * @param plainData
	 * @param paddingFlag
	 * @return
	 * @throws TAException 
	 */
	public byte[] SJF_SM4Encrypt(Object sm4Key, byte[] plainData,boolean paddingFlag) throws TAException {
		if(plainData==null || sm4Key==null		){
			return new byte[0];
		}
		
		//用户要求禁用补齐计算，但数据长度不符合要求
		if(!paddingFlag && plainData.length%16!=0){
			throw new TAException("Error - \u5f85\u52a0\u5bc6\u6570\u636e\u957f\u5ea6\u5fc5\u987b\u662f16\u7684\u500d\u6570");
		}
				
		byte[] cipher = new byte[0];
		
		//分段加密数据
		int dataIndex = 0,localByteIndex=0;
		while (plainData.length - dataIndex > 4096) {
			byte[] localData = new byte[4096];
			System.arraycopy(plainData, dataIndex, localData, 0,localData.length);
			byte[] localByte = hardLib.S3_symmEncryptData(0,10,sm4Key, "", 0, "", 5, "", localData);
			byte[] lastByte = cipher;
			cipher = new byte[cipher.length + localByte.length];
			System.arraycopy(lastByte, 0, cipher, 0, lastByte.length);
			System.arraycopy(localByte, 0, cipher, localByteIndex, localByte.length);
			
			localByteIndex += localByte.length; 
			dataIndex += 4096;
		}
		
		int paddingMode = 5;
		if(paddingFlag){
			paddingMode = 4;
		}
		int len = plainData.length - dataIndex;
		byte[] localData = new byte[len];
		System.arraycopy(plainData, dataIndex, localData, 0,localData.length);
		byte[] localByte = hardLib.S3_symmEncryptData(0,10,sm4Key, "", 0, "", paddingMode, "", localData);
		byte[] lastByte = cipher;
		cipher = new byte[cipher.length + localByte.length];
		
		System.arraycopy(lastByte, 0, cipher, 0, lastByte.length);
		System.arraycopy(localByte, 0, cipher, localByteIndex, localByte.length);
		
		return cipher;
	}
	
	/**
	 * 使用SM4密钥对数据进行解密
	 * @param sm4Key
	 * @param encData
	 * @param paddingFlag
	 * @return
	 */
	public byte[] SJF_SM4Decrypt(Object sm4Key, byte[] encData,boolean paddingFlag) throws TAException{
		if(encData==null || sm4Key==null){
			return new byte[0];
		}	
		
		if(!paddingFlag && encData.length%16!=0){
			throw new TAException("Error - \u5bc6\u6587\u6570\u636e\u957f\u5ea6\u5fc5\u987b\u662f16\u7684\u500d\u6570");
		}
		
		//分段解密数据
		int dataIndex = 0,localByteIndex=0;
		byte[] resData = new byte[0];
		while (encData.length - dataIndex > 4096) {
			byte[] localData = new byte[4096];
			System.arraycopy(encData, dataIndex, localData, 0,localData.length);
			byte[] localByte = hardLib.S4_symmDecryptData(0,10,sm4Key, null, 0, null,5, null, localData);
			if(localByte == null){
				return new byte[0];
			}
			byte[] lastByte = resData;
			resData = new byte[resData.length + localByte.length];
			System.arraycopy(lastByte, 0, resData, 0, lastByte.length);
			System.arraycopy(localByte, 0, resData, localByteIndex, localByte.length);
			
			localByteIndex += localByte.length; 
			dataIndex += 4096;
		}
		
		int paddingMode = 5;
		if(paddingFlag){
			paddingMode = 4;
		}
		int len = encData.length - dataIndex;
		byte[] localData = new byte[len];
		System.arraycopy(encData, dataIndex, localData, 0, localData.length);
		byte[] localByte = hardLib.S4_symmDecryptData(0,10,sm4Key, null, 0, null,paddingMode, null, localData);
		if(localByte == null){
			return new byte[0];
		}
		byte[] lastByte = resData;
		resData = new byte[resData.length + localByte.length];
		
		System.arraycopy(lastByte, 0, resData, 0, lastByte.length);
		System.arraycopy(localByte, 0, resData, localByteIndex, localByte.length);
		
		return resData;
	}	
	
	public byte[] SJF_SM3(byte[] data) throws TAException {
		return generateHASH(data);
	}
	
	/**
	 * 产生一个Enveloped
	 * @param pubkey 使用公钥加密密钥，
	 * 					1、整数 - 公钥索引
	 * 					2、byte[] - 公钥
	 * 					3、String - hex(公钥)
	 * @param encAlg 数据加密算法
	 * @param data
	 * @return 加密数据构成
	 * 	1byte - 数据加密算法
	 * 	4byte - 加密后密钥长度
	 * 	密文密钥
	 * 	4byte - 密文密钥校验长度
	 * 	密文密钥校验值
	 * 	4byte - 密文数据长度
	 * 	密文数据
	 */
	public byte[] genEnvelopedData(Object pubkey, char encAlg, byte[] data,boolean paddingFlag) throws TAException {
		//生成临时随机密钥
		int keyType = 0x0A;
		String[] A0_result = hardLib.A0_GenWorkKey(keyType, encAlg, 0, "");
		String key = A0_result[0];
        //加密数据
        byte[] cipher = this.SJF_SM4Encrypt(key, data,paddingFlag);
      //加密密钥
		String[] keyCipherS =null;
		//公钥索引
		if(pubkey instanceof Integer){
			keyCipherS = sm2ExportSymmkey(pubkey, "00A", key, null);
		}else if(pubkey instanceof byte[]){
			keyCipherS = sm2ExportSymmkey(pubkey, "00A", key, null);
		}else if(pubkey instanceof String){
			//十六进制字符串形式的公钥
			pubkey = Forms.hexStringToByte((String)pubkey);
			keyCipherS  = sm2ExportSymmkey(pubkey, "00A", key, null);
		}else{
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "parameter Type Invalid");
		}
		
		byte[] keyCipher = Forms.hexStringToByte(keyCipherS[0]);
		byte[] keyCheck = Forms.hexStringToByte(keyCipherS[1]);
		byte[] keyCipherLen = Forms.int2bytes(keyCipher.length);//补齐4位
		byte[] cipherLen = Forms.int2bytes(cipher.length);//补齐4位
		byte[] checkLen = Forms.int2bytes(keyCheck.length);//补齐4位
		
		byte[] envelope = new byte[4+keyCipher.length+4+keyCheck.length+4+cipher.length+1];
		int offset = 0;
		envelope[offset] = (byte)encAlg;offset++;
		System.arraycopy(keyCipherLen, 0, envelope, offset, 4);offset+=4;
		System.arraycopy(keyCipher, 0, envelope, offset, keyCipher.length);offset+=keyCipher.length;
		System.arraycopy(checkLen, 0, envelope, offset, 4);offset+=4;
		System.arraycopy(keyCheck, 0, envelope, offset, keyCheck.length);offset+=keyCheck.length;
		System.arraycopy(cipherLen, 0, envelope, offset, 4);offset+=4;
		System.arraycopy(cipher, 0, envelope, offset, cipher.length);offset+=cipher.length;
		return envelope;
	}
	
	/**
	 * 还原Enveloped
	 * @param envelope 由genEnvelopedData生成
	 * @param prikey 	解密密钥  1、整数 - 私钥索引
	 * 					2、byte[] - SM2加密密钥
	 * 					3、String-hex(SM2加密密钥)
	 * @return 数据
	 */
	public byte[] decEnvelopedData(byte[] envelope, Object prikey,boolean paddingFlag) throws TAException{
		int offset = 0;
		checkEnvelopeField(envelope, offset, 1);
		char encAlg = (char) envelope[offset];offset++;
		
		checkEnvelopeField(envelope, offset, 4);
		byte[] keyCipherLenB = new byte[4];
		System.arraycopy(envelope, offset, keyCipherLenB, 0, 4);offset+=4;
		int keyCipherLen = Forms.bytes2int(keyCipherLenB);
		checkEnvelopeField(envelope, offset, keyCipherLen);
		byte[] keyCipher = new byte[keyCipherLen];
		System.arraycopy(envelope, offset, keyCipher, 0, keyCipherLen);offset+=keyCipherLen;
		
		checkEnvelopeField(envelope, offset, 4);
		byte[] keyCheckLenB = new byte[4];
		System.arraycopy(envelope, offset, keyCheckLenB, 0, 4);offset+=4;
		int keyCheckLen = Forms.bytes2int(keyCheckLenB);
		checkEnvelopeField(envelope, offset, keyCheckLen);
		byte[] keyCheck  = new byte[keyCheckLen];
		System.arraycopy(envelope, offset, keyCheck, 0, keyCheckLen);offset+=keyCheckLen;

		checkEnvelopeField(envelope, offset, 4);
		byte[] cipherLenB = new byte[4];
		System.arraycopy(envelope, offset, cipherLenB, 0, 4);offset+=4;
		int cipherLen = Forms.bytes2int(cipherLenB);
		checkEnvelopeField(envelope, offset, cipherLen);
		byte[] cipher = new byte[cipherLen];
		System.arraycopy(envelope, offset, cipher, 0, cipherLen);offset+=cipherLen;

		//解密密钥
		if(prikey instanceof String){
			prikey = Forms.hexStringToByte((String)prikey);
		}
	    String[] keyRes = sm2ImportSymmkey("00A", encAlg, 0, "", Forms.byteToHexString(keyCheck), keyCipher, prikey);
	    String key= keyRes[0];
		
	    byte[] data = this.SJF_SM4Decrypt(key, cipher, paddingFlag);
		
		return data;
	}
	
	private static void checkEnvelopeField(byte[] envelope, int offset, int length) throws TAException {
		if (length < 0 || offset < 0 || offset > envelope.length || length > envelope.length - offset) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Envelope data length invalid.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Envelope data length invalid.");
		}
	}
	
	public byte[] decEnvelopedData_SM4Encrypt(byte[] envelope, Object sm2prikey,Object sm4Key,boolean paddingFlag) throws TAException{
		byte[] data = this.decEnvelopedData(envelope, sm2prikey,paddingFlag);
		return SJF_SM4Encrypt(sm4Key,data,paddingFlag);
	}
	

	@Deprecated
	public byte[] bufferEncrypt(String keyType, String key,
			String transformation, byte[] initVector, byte[]inData) throws TAException {
		int encMode = 0,paddingMode =0;
		byte[] inBlock = null;
		byte[] outBlock = null;

		char keyAlg = key.charAt(0);
		String []algs = transformation.toUpperCase().split("/");
		if(algs.length<3){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE ,"Not enough Algument in provider<>" ,transformation);
			throw  new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE ,"Not enough Algument in provider<>" ,transformation);
		}
		//先校验transformation
		if((algs[0].endsWith("AES") && (keyAlg != 'N' && keyAlg != 'M' && keyAlg != 'L'))
				|| (algs[0].endsWith("SM4") && keyAlg != 'R')
				|| (algs[0].endsWith("SM1") && keyAlg != 'P')
				|| (algs[0].endsWith("SM7") && keyAlg != 'Q')
				|| (algs[0].endsWith("DES")	 && keyAlg != 'Z' && keyAlg != 'X' && keyAlg != 'Y')
			){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE ,"Algument<%s> not match to key<%d>" ,algs[0],key);
			throw  new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE ,"Algument<%s> not match to key<%d>" ,algs[0],key);
		}
		//设备所要求的加密模式定义不等同于标准加密模式
		if (algs[1].equals("ECB")) {
			encMode = 0;
		} else if (algs[1].equals("CBC")) {
			encMode = 1;
		} else if (algs[1].equals("CFB")) {
			encMode = 2;
		} else if (algs[1].equals("OFB")) {
			encMode = 3;
		}else{
			Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID,"Encrypt Mode <%s> Invalid." ,algs[1]);
			throw  new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID,"Encrypt Mode <%s> Invalid.", algs[1]);
		}
		//这里的对于各种填充的定义则是与标准的Transformation一致的。因此通过下面的判断映射到加密机的参数
		Driver.PaddingMode padMode = Driver.PaddingMode.getObject(algs[2]);
	  	if(padMode==null){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Padding Mode <%s> Invalid." ,algs[2]);
			throw  new TAException(ErrorCodes.FRMERR_PARAMETER,"Padding Mode <%s> Invalid.",algs[2]);
		}
	  	//对特殊情况的通用处理，报错
		if(inData==null){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,"Invalid null parameter for inData.");
			throw  new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,"Invalid null parameter for inData.");
		}

		int offset=0;
		byte [] iv = new byte[initVector.length];
		System.arraycopy(initVector, 0, iv, 0,initVector.length);
		if(maxBlockSize<inData.length){
			inBlock=new byte[maxBlockSize];
		}else{
			inBlock=new byte[inData.length];
		}
		System.arraycopy(inData,offset, inBlock,0,  inBlock.length);
		byte[] outData =  new byte[inData.length+iv.length+2*8];
		//分包循环加密
		while(inData.length - offset>maxBlockSize){
			outBlock = hardLib.S3_symmEncryptData(encMode,Integer.valueOf(keyType, 16), key,null, 0, null,
					Driver.PaddingMode.NONE.getValue(), Forms.byteToHexString(iv), inBlock);
			switch (encMode) {
			case 1:
			case 2:
				System.arraycopy(outBlock,outBlock.length -iv.length, iv,0,  iv.length);
				break;
			case 3:
				int o=inBlock.length - iv.length;
				for(int i=0;i<iv.length;i++){
					iv[i] = (byte)(((int)inBlock[o+i] ^ (int)outBlock[o+i]) & 0xFF);
				}
				break;
			default:
				break;
			}
			System.arraycopy(outBlock, 0, outData,offset,  outBlock.length);
			offset += outBlock.length;
			
			if(maxBlockSize>inData.length-offset){
				inBlock=new byte[inData.length-offset];
			}
			System.arraycopy(inData,offset, inBlock,0,  inBlock.length);
		}
		//最后一个包开始进行packing,包长不足时，按目标包长转换  
		paddingMode = Driver.PaddingMode.getObject(algs[2]).getValue();
		if((encMode==3 || encMode == 2) && paddingMode == Driver.PaddingMode.NONE.getValue()){
			outBlock = hardLib.S3_symmEncryptData(encMode, Integer.valueOf(keyType, 16), key,null, 0, null, Driver.PaddingMode.PKCS_5.getValue(), Forms.byteToHexString(iv),  inBlock);
			System.arraycopy(outBlock, 0, outData,offset,  outBlock.length);
			offset +=  outBlock.length;
			byte[] ret = new byte[inData.length];
			System.arraycopy(outData,0, ret,0,  ret.length);
			return ret;
		}else{
			if(inBlock.length==0){
			}else{
				outBlock = hardLib.S3_symmEncryptData(encMode, Integer.valueOf(keyType, 16), key,null, 0, null, paddingMode, Forms.byteToHexString(iv),  inBlock);
				System.arraycopy(outBlock, 0, outData,offset,  outBlock.length);
				offset +=  outBlock.length;
			}
			byte[] ret = new byte[offset];
			System.arraycopy(outData,0, ret,0,  offset);
			return ret;
		}

	}	
	
	@Deprecated
	public byte[] bufferEncrypt(String keyType, String key,
			String transformation, byte[] inData) throws TAException {
		char keyAlg = key.charAt(0);
    	byte[] initVector =null;
		switch (keyAlg) {
		case 'Z':
		case 'X':
		case 'Y':
		case 'Q':
			initVector = new byte[8];
			break;
		default:
			initVector = new byte[16];
			break;
		}
		return bufferEncrypt(keyType, key, transformation, initVector, inData);
	}

}
