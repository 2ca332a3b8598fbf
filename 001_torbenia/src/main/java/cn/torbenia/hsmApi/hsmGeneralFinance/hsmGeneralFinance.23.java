package cn.torbenia.hsmApi.hsmGeneralFinance;

import cn.com.tass.bc.asn1.ASN1InputStream;
import cn.com.tass.bc.asn1.ASN1Sequence;
import cn.com.tass.bc.asn1.x509.Certificate;
import cn.torbenia.SJJ1310.devices.Driver;
import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;

public class hsmGeneralFinance {

	private HardLib hardLib = null;	// 硬件操作库
	
	
	
	/**
	 * 密钥信息属性
	 */
	public class SymmKeyAttribute {
		/** 密钥类型 */
		int keyType;
		/** 密钥算法标识  */
		char keyAlg;
		/** 密钥校验值 */
		String keyCV;
		/** 密钥标签 */
		String label;
		/** 密钥更新时间  */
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
	

	/**
	 * 分块处理数据时的块大小
	 */
	public static int maxBlockSize = 4096;
	@Deprecated
	public byte[] bufferDecrypt(String keyType, String key, String transformation, byte[] initVector,
			byte[] inData) throws TAException {
		/* 0:ECB 1:CBC 2:CFB 3:OFB */
		int encMode = 0;
		char keyAlg = key.charAt(0);
		/* check params */
		String[] algs = transformation.toUpperCase().split("/");
		if( algs.length < 3 ){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Not enough Algument in provider<>", new Object[] { transformation });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Not enough Algument in provider<>", new Object[] { transformation });
		}
		if(( algs[0].endsWith("AES") && keyAlg != 'N' && keyAlg != 'M' && keyAlg != 'L' )
				|| ( algs[0].endsWith("SM4") && keyAlg != 'R' )
				|| ( algs[0].endsWith("SM7") && keyAlg != 'Q' )
				|| ( algs[0].endsWith("SM1") && keyAlg != 'P' )
				|| ( algs[0].endsWith("DES") && keyAlg != 'Z' && keyAlg != 'X' && keyAlg != 'Y' )){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Algument<%s> not match to key<%s>", new Object[] { algs[0], key });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Algument<%s> not match to key<%s>", new Object[] { algs[0], key });
			}
		if( algs[1].equals("ECB") ){
			encMode = 0;
		}else if( algs[1].equals("CBC") ){
			encMode = 1;
		}else if( algs[1].equals("CFB") ){
			encMode = 2;
		}else if( algs[1].equals("OFB") ){
			encMode = 3;
		}else{
			Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Encrypt Mode <%s> Invalid.", new Object[] { algs[1] });
	    	throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Encrypt Mode <%s> Invalid.", new Object[] { algs[1] });
		}
		Driver.PaddingMode padMode = Driver.PaddingMode.getObject(algs[2]);
		if( padMode == null ){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Padding Mode <%s> Invalid.", new Object[] { algs[2] });
	    	throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Padding Mode <%s> Invalid.", new Object[] { algs[2] });
		}
		if( inData == null ){
	    	Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null parameter for inData.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null parameter for inData.");
		}
		/* 分块处理数据 */
		byte[] inBlock = null;
		byte[]  outBlock = null;
		int offset = 0;
		if( hsmGeneralFinance.maxBlockSize < inData.length ){
			inBlock = new byte[hsmGeneralFinance.maxBlockSize];
		}else{
			inBlock = new byte[inData.length];			
		}
		byte[] iv = new byte[initVector.length];
		System.arraycopy(initVector, 0, iv, 0, initVector.length);
		System.arraycopy(inData, offset, inBlock, 0, inBlock.length);
		byte[]  outData = new byte[inData.length + iv.length + 16];//操作数据
		while ( inData.length - offset > hsmGeneralFinance.maxBlockSize )
		{
			outBlock = hardLib.S4_symmDecryptData(encMode, Integer.valueOf(keyType, 16),
										key, null,
										0, null,
										Driver.PaddingMode.NONE.getValue(),
										Forms.byteToHexString(iv),
										inBlock);
			switch ( encMode )
			{
			case 1:
				System.arraycopy(inBlock, inBlock.length - iv.length, iv, 0, iv.length);
				break;
			case 3:
				for( int i = 0, o = inBlock.length - iv.length; i < iv.length; i++ )
					iv[i] = (byte)((inBlock[o + i] ^ outBlock[o + i]) & 0xff);
				break;
			case 2:
				System.arraycopy(inBlock, inBlock.length - iv.length, iv, 0, iv.length);
				break;
			}
			System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
			offset += outBlock.length;
			if (hsmGeneralFinance.maxBlockSize - iv.length > inData.length - offset) {
				inBlock = new byte[inData.length - offset];
			}
			System.arraycopy(inData, offset, inBlock, 0, inBlock.length);
		}


		if((encMode == 3 || encMode == 2)
				&& padMode.getValue() == Driver.PaddingMode.NONE.getValue()){
			byte[] tmpBlock = new byte[(inBlock.length + iv.length - 1)/iv.length*iv.length];
			System.arraycopy(inBlock, 0, tmpBlock, 0, inBlock.length);
			outBlock = hardLib.S4_symmDecryptData(encMode, Integer.valueOf(keyType, 16),
											key, null,
											0, null,
											padMode.getValue(),
											Forms.byteToHexString(iv),
											tmpBlock);
			System.arraycopy(outBlock, 0, outData, offset, inBlock.length);
			offset += inBlock.length;
			byte[] ret = new byte[offset];
			System.arraycopy(outData, 0, ret, 0, offset);
			return ret;
		}
		/* 结束块处理,并处理padding */
		outBlock = hardLib.S4_symmDecryptData(encMode, Integer.valueOf(keyType, 16),
										key, null,
										0, null,
										Driver.PaddingMode.getObject(algs[2]).getValue(),
										Forms.byteToHexString(iv),
										inBlock);
		if( outBlock != null ){
			System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
			offset += outBlock.length;
		}

		byte[] ret = new byte[offset];
		System.arraycopy(outData, 0, ret, 0, offset);
		return ret;
	}
	@Deprecated
	public byte[] bufferDecrypt(String keyType, String key, String transformation,
			byte[] inData) throws TAException {
		char keyAlg = key.charAt(0);
		byte[] initVector = null;
		switch( keyAlg ){
		case 'X':
		case 'Y':
		case 'Z':
			initVector = new byte[8];
			break;
		default:
			initVector = new byte[16];
			break;
		}
		return bufferDecrypt(keyType, key, transformation, initVector, inData);
	}
	/**
	 * OFB方式连续操作内存数据
	 *
	 */
	
	public byte[] OFBOperation(OFBContext context, byte[] inData) throws TAException {
		if( context == null ){
	    	Logger.appendError("Invalid null parameter for context.");
			throw new TAException("Invalid null parameter for context.");
		}
		byte[] outBlock = null;//运算结果
		int offset = 0;
		/* 先使用上次运算剩余的密钥流 */
		Bytes outBytes = new Bytes();
		while (context.offset < context.iv.length && offset < inData.length) {
			outBytes.write8bit((byte) ((context.iv[context.offset] ^ inData[offset]) & 0xff));
			offset ++;
			context.offset++;
			if ( inData.length -  offset == 0 ){
				return outBytes.getBytes();
			}
		}
		/* 分块处理数据 */
		while ( inData.length - offset > 0 )
		{
			int len = 0;
			if (  inData.length - offset < hsmGeneralFinance.maxBlockSize )//最后一块,长度补齐到iv长度的整数倍
				len = (inData.length - offset +context.iv.length) / context.iv.length * context.iv.length;
			else
				len = hsmGeneralFinance.maxBlockSize - 16;
			outBlock = hardLib.S3_symmEncryptData(3, context.keyType,
					context.key, null,
					0, null,
					Driver.PaddingMode.NONE.getValue(),
					Forms.byteToHexString(context.iv),
					inData, offset, len);
			int o = len - context.iv.length;
			byte[] block = new byte[context.iv.length];
			System.arraycopy(inData, offset+o, block, 0, (inData.length-(offset+o)) > block.length ? block.length : (inData.length-(offset+o)));
			for( int i = 0; i < context.iv.length; i ++ )
				context.iv[i] = (byte)((block[i] ^ outBlock[o + i]) & 0xff);
			offset += outBlock.length;
			outBytes.writeBytes(outBlock);
		}
		context.offset = context.iv.length - (offset - inData.length);
		context.offset = context.offset == context.iv.length ? 0 : context.offset;

		return outBytes.ReadByteArray(inData.length);
	}
	/**
	 * OFB方式连续操作内存上下文数据
	 *
	 */
	public class OFBContext {
		private Object key = null;
		private int keyType = -1;
		private byte[] iv = null;
		private int offset = 0;

		public OFBContext(String keyType, String key, byte[] initVector) throws TAException {
			this.keyType = Integer.valueOf(keyType, 16);
			this.key = key;
			this.iv = initVector;
			offset = this.iv.length;
		}

		public OFBContext(int keyIndex, byte[] initVector) throws TAException {
			SymmKeyAttribute attrib = getKeyInfo(keyIndex);
			keyType = attrib.getKeyType();
			key = keyIndex;
			iv  = initVector;
			offset = this.iv.length;
		}
	}

	public byte[] genRsaPssSignature(int hashFlag, int paddingMode, int MGFHashFlag, int pssSaltLength, byte[] data, char keyIndexFlag, Object rsaKey) throws TAException{
			byte[] result;
			//参数合法性检查
			
			if(paddingMode == 4)
			{
				switch(MGFHashFlag){
					case 1:
					case 2:
					case 5:
					case 6:
					case 7:
					case 8:
								if(pssSaltLength>255)//pssSaltLength不能大于255
									{
										Logger.appendError("Value of parameter pssSaltLength <%d> Invalid ", new Object[]{pssSaltLength});
										throw new TAException("Value of parameter pssSaltLength <%d> Invalid ", new Object[]{pssSaltLength});
									}
								break;
						default :
									Logger.appendError("Value of parameter MGFHashFlag Invalid, '1' or '2' or '5'or '6'or '7'or '8'.", new Object[]{MGFHashFlag});
									throw new TAException("Type of parameter MGFHashFlag Invalid, '1' or '2' or '5'or '6'or '7'or '8'.", new Object[]{MGFHashFlag});
				}
			}
			
			if( data == null){
				Logger.appendError("Value of parameter data Invalid, cannot be null.");
				throw new TAException("Value of parameter data Invalid, cannot be null.");
		    	}
	
			if(keyIndexFlag != 'K' && keyIndexFlag != ' '){//keyIndexFlag只能是'K'或' '
				Logger.appendError("Value of parameter keyIndexFlag Invalid, 'K' or ' '.");
				throw new TAException("Value of parameter keyIndexFlag Invalid, 'K' or ' '.");
				}
			
			result=hardLib.EW_rsaPssGenerateSignature(hashFlag,  paddingMode,  MGFHashFlag,  pssSaltLength,  data,  keyIndexFlag,  rsaKey);
			
			if(result==null || result.length==0)
				throw new TAException("rsaGenerateSignature failed...");
			else 
				return result;
		}

	private static final byte[] DEFAULT_USERID = { '1', '2', '3', '4', '5', '6', '7', '8', '1', '2', '3', '4', '5', '6', '7', '8' };
	private static final byte[] SM2DER_HEAD = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004");
	private static Certificate getCSPK(byte[] csCert) throws IOException, InvalidKeyException {
		InputStream inStream = new ByteArrayInputStream(csCert);
		ASN1Sequence seq = null;
		ASN1InputStream aIn = new ASN1InputStream(inStream);
		try {
			seq = (ASN1Sequence) aIn.readObject();
			
			Certificate cert = Certificate.getInstance(seq);
			return cert;
		}finally{
			aIn.close();
		}
	}
	
	public boolean verifySM2Signature(byte[] csCert, byte[] userId, byte[] indata,
			byte[] Signature) throws TAException, InvalidKeyException, IOException {
	    
		if( userId == null ) userId = DEFAULT_USERID;
		
		if( indata == null ){
			Logger.appendError("Value of parameter indata Invalid, cannot be null.");
			throw new TAException("Value of parameter indata Invalid, cannot be null.");
	    	}
		
		if( Signature == null ){
			Logger.appendError("Value of parameter Signature Invalid, cannot be null.");
			throw new TAException("Value of parameter Signature Invalid, cannot be null.");
	    	}
		
		
		Certificate cert = getCSPK(csCert);
		byte[] pkeyDer = cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
		byte[] publicKey = new byte[SM2DER_HEAD.length + 64];
		
		/* 公钥DER头 + 证书中公钥的末64字节(X||Y) */
		System.arraycopy(SM2DER_HEAD, 0, publicKey, 0, SM2DER_HEAD.length);
		System.arraycopy(pkeyDer, pkeyDer.length - 64, publicKey, SM2DER_HEAD.length, 64);
		
		boolean result = hardLib.E6_verifyEccSignature(20,
				7,
				userId,
				1,
				Signature,
				indata,
				publicKey);
		return result;
	}
	@Deprecated
	public byte[] bufferEncrypt(int keyIndex, String transformation, String deriveFactor, int sessionKeyFlag, 
								String sessionKeyFactor, byte[] initVector,
								byte[] inData) throws TAException {
		/* 0:ECB 1:CBC 2:CFB 3:OFB */
		int encMode = 0;
		SymmKeyAttribute attrib = getKeyInfo(keyIndex);
		/* check params */
		String[] algs = transformation.toUpperCase().split("/");
		if( algs.length < 3 ){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Not enough Algument in provider<>", new Object[] { transformation });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Not enough Algument in provider<>", new Object[] { transformation });
		}
		if(( algs[0].endsWith("AES") && attrib.keyAlg != 'N' && attrib.keyAlg != 'M' && attrib.keyAlg != 'L' )
				|| ( algs[0].endsWith("SM4") && attrib.keyAlg != 'R' )
				|| ( algs[0].endsWith("SM7") && attrib.keyAlg != 'Q' )
				|| ( algs[0].endsWith("SM1") && attrib.keyAlg != 'P' )
				|| ( algs[0].endsWith("DES") && attrib.keyAlg != 'Z' && attrib.keyAlg != 'X' && attrib.keyAlg != 'Y' )){
				Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Algument<%s> not match to key<%d>", new Object[] { algs[0], keyIndex });
				throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Algument<%s> not match to key<%d>", new Object[] { algs[0], keyIndex });
			}
		if( algs[1].equals("ECB") ){
			encMode = 0;
		}else if( algs[1].equals("CBC") ){
			encMode = 1;
		}else if( algs[1].equals("CFB") ){
			encMode = 2;
		}else if( algs[1].equals("OFB") ){
			encMode = 3;
		}else{
			Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Encrypt Mode <%s> Invalid.", new Object[] { algs[1] });
			throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Encrypt Mode <%s> Invalid.", new Object[] { algs[1] });
		}
		Driver.PaddingMode padMode = Driver.PaddingMode.getObject(algs[2]);
		if( padMode == null ){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Padding Mode <%s> Invalid.", new Object[] { algs[2] });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Padding Mode <%s> Invalid.", new Object[] { algs[2] });
		}
		if( inData == null ){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null parameter for inData.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Invalid null parameter for inData.");
		}
		/* 分块处理数据 */
		byte[] inBlock = null;
		byte[]  outBlock = null;
		int offset = 0;
		if( hsmGeneralFinance.maxBlockSize < inData.length ){
			inBlock = new byte[hsmGeneralFinance.maxBlockSize];
		}else{
			inBlock = new byte[inData.length];			
		}
		System.arraycopy(inData, offset, inBlock, 0, inBlock.length);
		byte[]  outData = new byte[inData.length + initVector.length + 16];//操作数据
		while ( inData.length - offset > hsmGeneralFinance.maxBlockSize )
		{
			outBlock = hardLib.S3_symmEncryptData(encMode, attrib.keyType,
										Integer.valueOf(keyIndex), deriveFactor,
										sessionKeyFlag, sessionKeyFactor,
										Driver.PaddingMode.NONE.getValue(),
										Forms.byteToHexString(initVector),
										inBlock);
			switch ( encMode )
			{
			case 1:
			case 2:
				System.arraycopy(outBlock, outBlock.length - initVector.length, initVector, 0, initVector.length);
				break;
			case 3:
				for( int i = 0, o = inBlock.length - initVector.length; i < initVector.length; i++ )
					initVector[i] = (byte)((inBlock[o + i] ^ outBlock[o + i]) & 0xff);
				break;
			}
			System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
			offset += outBlock.length;
			if (hsmGeneralFinance.maxBlockSize > inData.length - offset) {
				inBlock = new byte[inData.length - offset];
			}
			System.arraycopy(inData, offset, inBlock, 0, inBlock.length);
		}
		/* 结束块处理,并处理padding */
		int paddingMode = Driver.PaddingMode.getObject(algs[2]).getValue();
		if((encMode == 3 || encMode == 2)
			&& paddingMode == Driver.PaddingMode.NONE.getValue()){		
			outBlock = hardLib.S3_symmEncryptData(encMode, attrib.keyType,
					Integer.valueOf(keyIndex), deriveFactor,
					sessionKeyFlag, sessionKeyFactor,
					Driver.PaddingMode.PKCS_5.getValue(),
					Forms.byteToHexString(initVector),
					inBlock);
			System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
			offset += outBlock.length;
			byte[] ret = new byte[inData.length];
			System.arraycopy(outData, 0, ret, 0, ret.length);
			return ret;			
		}
		outBlock = hardLib.S3_symmEncryptData(encMode, attrib.keyType,
										Integer.valueOf(keyIndex), deriveFactor,
										sessionKeyFlag, sessionKeyFactor,
										paddingMode,
										Forms.byteToHexString(initVector),
										inBlock);
		
		System.arraycopy(outBlock, 0, outData, offset, outBlock.length);
		offset += outBlock.length;
		byte[] ret = new byte[offset];
		System.arraycopy(outData, 0, ret, 0, offset);
		return ret;
	}

	@Deprecated
	public byte[] bufferEncrypt(int keyIndex, String transformation, String deriveFactor, int sessionKeyFlag, 
								String sessionKeyFactor, byte[] inData) throws TAException{
		SymmKeyAttribute attrib = getKeyInfo(keyIndex);
		byte[] initVector = null;
		switch( attrib.keyAlg ){
		case 'X':
		case 'Y':
		case 'Z':
			initVector = new byte[8];
			break;
		default:
			initVector = new byte[16];
			break;
		}
		return bufferEncrypt(keyIndex, transformation, deriveFactor, sessionKeyFlag, 
				sessionKeyFactor, initVector, inData);
	}
}
