package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

/**
 * Command methods that build a request, send it through the device channel, and parse the
 * reply for key derivation, signing and key-generation operations.
 */
public class HardLib extends BaseHardLib
{

	/**
	 * 该函数通过ECC算法和派生因子从推导出下级密钥。
	 * @param curveFlag	32	曲线标识<br/>0	- 国际标准 SECG secp256r1。<br/>1	- 中国标准SM2<br/>
	 * @param KeyType1		   	2	密钥类型<br/>001h	- 数据加密解密密钥<br/>002h	- 密钥加密解密密钥<br/>101h	- 通道密钥<br/>102h	- CA私钥<br/>103h	- 主控密钥<br/>104h	- 身份认证密钥<br/>200h	- EC私钥，P256<br/>201h	- ECDSA签名密钥<br/>202h	- ECDH密钥协商密钥<br/>401h	- SM4对称加密密钥<br/>700h	- 系统导入密钥,索引为9998 或 9999<br/>701h	- 系统内部密钥，索引为9997<br/>800h	- 用户导入密钥<br/>	
	 * @param symmKey		可变	上级密钥<br/>int类型时，有效范围1~2048<br/>String类型时，格式为K%04d，有效范围K0001~K2048<br/>如果<密钥类型>是“0x001h”则填入K3000，填入其他值无效<br/>如果<密钥类型><密钥类型>是“0x002h”则填入K3001，填入其他值无效<br/>	
	 * @param deriveFactor	可变	派生因子<br/>包含下级“派生索引”（4字节）、“链码密钥”（32字节）成组拼接起来。最多8组。
	 * @param sm2Key	可变	ECC用户密钥:<br/>如果在index为9999的ECC密钥区密钥索引差,直接输入4位<br/>如果不在用户密钥区,进入且将密钥信息明文组包
	 * @param AuthenticationData	可变	授权数据<br/>
	 * @return String[]	生成的下级密钥（HEX码）
	 * @throws TAException
	 */
	public String[] TX(int curveFlag,int KeyType1,Object symmKey, String deriveFactor, Object sm2Key , byte[] AuthenticationData,byte[] sm2MAC) throws TAException
	{
	
			if(!Driver.KeyType.hasValue(KeyType1)){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter keyType <%#X> Invalid.",KeyType1);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter keyType <%#X> Invalid.",KeyType1);
				
			}
		// A missing authorization value is replaced by 10 zero bytes here, so the request always
		// carries an authorization field.
		if(AuthenticationData==null){
				AuthenticationData=new byte[10];
		}
		// The authorization data is limited to 128 bytes.
		if(AuthenticationData.length>128){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ",AuthenticationData.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.length);
		}
		
		String keyStr = null;
		if (symmKey instanceof Integer)
		{
			if (((int)symmKey > 2048) || ((int)symmKey < 1))
			{
				Logger.appendError("Value of parameter symmKey <%d> Invalid, between '1' and '2048'", symmKey);
				throw new TAException("Value of parameter symmKey <%d> Invalid, between '1' and '2048'", symmKey);
			}
			keyStr = String.format("K%04d", (int)symmKey);
		}
		else if (symmKey instanceof String)
		{
			keyStr = (String)symmKey;
		}
		else
		{
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		
		int deriveTimes = 0;
		if (null != deriveFactor)
		{
			// Each derivation step takes 32 characters of deriveFactor, so deriveTimes is the
			// number of steps. For example, 96 characters gives 3 steps. At most 8 steps (256
			// characters) are allowed, and any remainder is rejected.
			deriveTimes = deriveFactor.length() / 32;
			if (0 != deriveFactor.length() % 32 || deriveTimes > 8)
			{
				Logger.appendError("Length of deriveFactor.length() <%d> Invalid.", deriveFactor.length());
				throw new TAException("Length of deriveFactor.length() <%d> Invalid.", deriveFactor.length());
			}
		}
		else
		{
			// A null factor sends count 00 followed by an empty factor, so the request still has
			// the same field order.
			deriveFactor = "";
		}
		
		Bytes bytes = null;
		
		// The header packs curveFlag as 2 decimal digits, the key type as 3 hex digits, the parent
		// key string, and the step count as 2 hex digits. For example, curveFlag 1, type 0x201,
		// K0005 and 3 steps give "01201K000503".
		bytes = Driver.Commands.CommandTX.packageBuffer("%02d%03X%s%02X", curveFlag,KeyType1,keyStr, deriveTimes);
		bytes.writeString(deriveFactor);
		
		// An index is sent as exactly 4 digits. A byte[] key is sent as index "9999" followed by
		// the raw key bytes with no length prefix.
		if (sm2Key instanceof Integer)
		{
			bytes.writeString(String.format("%04d", (int)sm2Key));
		}
		else if(sm2Key instanceof byte[]){
			bytes.writeString("9999");
			bytes.writeBytes((byte[])sm2Key);
		}else {
			Logger.appendError("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
			throw new TAException("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");

		}
		bytes.writeBytes(AuthenticationData);//授权数据
		// The ";" separates the authorization data from the MAC bytes that follow.
		bytes.writeString(";");
		bytes.writeBytes(sm2MAC);
	
		byte[] msg = bytes.getBytes();
		
		byte[] rsp = comm.buffSwap(msg);
		
		int rc = Driver.Commands.CommandTX.checkResponse(rsp);
		if (rc != 0)
		{
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		// The reply starts with a 4-byte status header, so reading begins at offset 4.
		bytes.setOffset(4);// 01h以及错误码（4字节）
		// This length field is read with a radix argument of 16, unlike the 4-character lengths in
		// the other replies.
		int length = bytes.ReadInteger(4,16);
		
		String[] result = new String[2];
		
		result[0] = Forms.byteToHexString(bytes.ReadByteArray(length));
		// The hex string is two characters per byte, so a shorter string means the reply held
		// fewer than length bytes.
		if (result[0].length() != length * 2)
		{
			Logger.appendError("Length of Pesponse result[0] Faild.", result[0].length());
			throw new TAException("Length of Pesponse result[0] Faild.", result[0].length());
		}
		
		result[1] = bytes.ReadString();//渉钥mac値
		// The key MAC must come back as exactly 16 characters. Any other length is treated as a
		// malformed reply.
		if (result[1].length() != 16)
		{
			Logger.appendError("Length of Pesponse result[1] Faild.", result[1].length());
			throw new TAException("Length of Pesponse result[1] Faild.", result[1].length());
		}		
		
		return result;
	}
	
	/**
	 * 该函数通过ECC解密算法解密渉钥。
	 * @param curveFlag	(2)	----------	曲线标识，32b<br/>0	- 国际标准 SECG secp256r1。<br/>1	- 中国标准SM2<br/>
	 * @param sm2PublicKey	(4+X或64)	----------	ECC密钥 : 15.2格式<br/>如果在index为9998的ECC密钥区密钥索引差，直接输入4位<br/>如果在用户密钥区 ，进入且将密钥信息明文组包<br/>如果有保护数据的身份密钥，进入且将密钥信息明文组包<br/>
	 * @param AuthenticationData	(V)	----------	授权数据<br/>
	 * @return byte[] 解密后的数据
	 * @throws TAException
	 */
	public byte[] TQ(int curveFlag,Object sm2PublicKey , byte[] AuthenticationData) throws TAException
	{		
		// In this command a missing authorization value becomes an empty array, so no
		// authorization bytes are sent.
		if(AuthenticationData==null){
			AuthenticationData=new byte[0];
		}
		if(AuthenticationData.length>128){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ",AuthenticationData.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.length);
		}
		
		Bytes bytes = null;
		if (sm2PublicKey instanceof Integer)
		{
			// With an index, "K" plus the 4-digit index comes before the 2-digit curve flag. With
			// key bytes, the curve flag comes first and the bytes follow it.
			bytes = Driver.Commands.CommandTQ.packageBuffer("K%04d%02d", (int)sm2PublicKey, curveFlag);
		}
		else if (sm2PublicKey instanceof byte[])
		{
			bytes = Driver.Commands.CommandTQ.packageBuffer("%02d",  curveFlag);
			bytes.writeBytes((byte[])sm2PublicKey);
		}
		
		bytes.writeBytes(AuthenticationData);
		
		byte[] msg = bytes.getBytes();
		
		byte[] rsp = comm.buffSwap(msg);
		
		int rc = Driver.Commands.CommandTQ.checkResponse(rsp);
		if (rc != 0)
		{
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		bytes.setOffset(4);// 01h以及错误码（4字节）
		
		// Only the first 4 bytes after the status header are returned.
		byte[] result = bytes.ReadByteArray(4);
		
		return result;
	}
	
	/**
	 * 生成随机数
	 * @param type	1	1表示返回硬件随机数<br/>
	 * @return String[]	可变	3个随机数（HEX码）
	 * @throws TAException
	 */
	public String[] NR(int type) throws TAException
	{
		Bytes bytes = null;
		// The type is written as a single digit.
		bytes = Driver.Commands.CommandNR.packageBuffer("%01d", type);
		
		byte[] msg = bytes.getBytes();
		
		byte[] rsp = comm.buffSwap(msg);
		
		int rc = Driver.Commands.CommandNR.checkResponse(rsp);
		
		String[] result= new String[3];
		
		if (rc != 0)
		{
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		bytes.setOffset(4);// 01h以及错误码（4字节）
		
		// The reply holds two fixed 16-character values, and the third value takes whatever
		// remains.
		result[0] = bytes.ReadString(16);	
		result[1] = bytes.ReadString(16);	
		result[2] = bytes.ReadString();	
		
		
		return result;
	}
	
	public byte[] B5_blockChainSign(String privateKey,byte[] h, byte[] r ,byte[] k ,byte[] q ) throws TAException
	{
		// The private key string is sent with its length as 4 decimal digits, so it is capped at
		// 128 characters.
		if(privateKey.length()>128)
		{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Length of Parameter privateKey.length <%d> Faild. ",privateKey.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Length of Parameter privateKey.length <%d> Faild. ",privateKey.length());	
		}
		if(h.length!=32)
		{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Length of Parameter h.length <%d> Faild. ",h.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Length of Parameter h.length <%d> Faild. ",h.length);	
		}
		
		if(k.length!=32)
		{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Length of Parameter k.length <%d> Faild. ",k.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Length of Parameter k.length <%d> Faild. ",k.length);	
		}
		
		if(q.length!=32)
		{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Length of Parameter q.length <%d> Faild. ",q.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Length of Parameter q.length <%d> Faild. ",q.length);	
		}
		Bytes bytes = null;
		// Every field is preceded by its length as 4 decimal digits. For example, a 32-byte h is
		// sent as "0032" followed by the 32 bytes.
		bytes = Driver.Commands.CommandB5.packageBuffer("%04d%s%04d", privateKey.length(),privateKey, h.length);
		bytes.writeBytes(h);
		// r gets a length prefix but no fixed-size check, unlike h, k and q.
		bytes.writeString("%04d", r.length);
		bytes.writeBytes(r);
		bytes.writeString("%04d",k.length);
		bytes.writeBytes(k);
		bytes.writeString("%04d", q.length);
		bytes.writeBytes(q);
		
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandB5.checkResponse(rsp);
		if (rc != 0)
		{
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(4);// 01h以及错误码（4字节）
		
		// The signature length is a 4-character field that comes before the signature bytes.
		int length = bytes.ReadInteger(4);
		
		return bytes.ReadByteArray(length);
	}
	
	/**
	 * 产生下级用户密钥
	 * @param parentKeyType	父密钥类型 1 ECC 2 SM2
	 * @param parentKeyCipher	父密钥密文
	 * @param seed	种子密文
	 * @return	ArrayList 生成的秘钥数据
	 * @throws TAException
	 */
	public  ArrayList<String> B6_sendChildKey(int parentKeyType,String parentKeyCipher, String seed) throws TAException
	{
		// Null is rejected before any length is read. The seed length must fit the 4-digit prefix
		// used below.
		if (seed==null || seed.length()>4096){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Value of Parameter seed<%d> Invliad.",seed == null ? null : seed.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Value of Parameter seed<%d> Invliad.",seed == null ? null : seed.length());
		}
		if(parentKeyCipher==null || parentKeyCipher.length()>128)
		{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Value of Parameter parentKeyCipher<%d> Invliad.",parentKeyCipher == null ? null : parentKeyCipher.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Value of Parameter parentKeyCipher<%d> Invliad.",parentKeyCipher == null ? null : parentKeyCipher.length());
		}
		
		ArrayList<String> result= new ArrayList<String>();
		// The layout is: a 1-digit parent key type, then the cipher and the seed, each preceded by
		// a 4-digit length.
		Bytes bytes = Driver.Commands.CommandB6.packageBuffer("%01d%04d%s%04d%s",parentKeyType, parentKeyCipher.length(),parentKeyCipher,seed.length(),seed);
		
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandB6.checkResponse(rsp);
		
		if (rc != 0)
		{
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		bytes.setOffset(4);// 01h以及错误码（4字节）
		
		String result1=null;
		// The private key is present in the reply only for parent type 1. The list therefore has 5
		// entries for type 1 and 4 for other types, and indices shift accordingly.
		if (parentKeyType==1){
			//解析生成私钥
			int len1=bytes.ReadInteger(4);
			result1=bytes.ReadString(len1);
		}
				
		//解析用户公钥证书
		int len2=bytes.ReadInteger(4);
		String result2=Forms.byteToHexString(bytes.ReadByteArray(len2));
		
		//解析父密钥mac值
		int len3=bytes.ReadInteger(4);
		String result3=bytes.ReadString(len3);
		
		//解析链码mac值
		int len4=bytes.ReadInteger(4);
		String result4=bytes.ReadString(len4);
		
		//解析链码密文
		String ChainCode=bytes.ReadString();
		
	    if (result1!=null){
		   result.add(result1);	
	    }
	    result.add(result2);
		result.add(result3);
		result.add(result4);
		result.add(ChainCode);
		
		
		return result;
		
	}
	
		
	/**
	 * @param signType	签名类型1，rs拼接格式，2 der格式
	 * @param curveFlag	曲线标记
	 * @param hashFlag	哈希算法 4 sha256  5 sha3_256
	 * @param keyIndex	签名密钥索引，9999使用用户密钥
	 * @param privateKey	签名私钥，索引为9999的时候该值生效
	 * @param k	取auth_data的哈希值,取哈希值 （签名时可随机数随机数必须是32字节的随机数
	 * @param dataType	数据类型  0待签名原文，1已做hash的32字节的哈希值
	 * @param inData	待签名数据，最大1984字节
	 * @param outputFormat 返回签名格式 0二进制  1十六进制
	 * @return	返回公钥r s v，如果signType=1-格式为非标准格式
	 * @throws TAException
	 */
	public  ArrayList<String> B7_GenerateSign(int signType, int curveFlag, int hashFlag, int keyIndex, byte[] privateKey, byte[] k, int dataType, byte[] inData, int outputFormat) throws TAException
	{
		// A null privateKey is rejected even when keyIndex is not 9999 and the key is not sent.
		if(privateKey==null){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter privateKey<%s> Invliad.", privateKey);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter privateKey<%s> Invliad.", privateKey);
		}
		if (inData==null || inData.length>1984){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter inData<%s> Invliad.", inData);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter inData<%s> Invliad.", inData);
		}
		
		Bytes bytes = Driver.Commands.CommandB7.packageBuffer();
		bytes.writeString("%01d", signType);
		bytes.writeString("%02d", curveFlag);
		bytes.writeString("%02d", hashFlag);
		bytes.writeString("K");
		
		bytes.writeString("%04d", keyIndex);
		// The key bytes, preceded by a 4-digit length, are sent only for index 9999. Other indices
		// refer to a stored key.
		if(keyIndex==9999)
		{
			bytes.writeString("%04d", privateKey.length);
			bytes.writeBytes(privateKey);
		}
		// A null or empty k is sent as length "0000" with no bytes.
		if(k==null||k.length==0)
		{
			
			bytes.writeString("%04d", 0);
		}else{
			bytes.writeString("%04d",k.length);
			bytes.writeBytes(k);
		}
		
		bytes.writeString("%01d",dataType);
		
		// The pattern uses only the length. inData and outputFormat are written by the next two
		// lines.
		bytes.writeString("%04d",inData.length,inData,outputFormat);
		bytes.writeBytes(inData);
		bytes.writeString("%01d",outputFormat);
		
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		
		ArrayList<String> result = new ArrayList<String>();
		
		int rc = Driver.Commands.CommandB7.checkResponse(rsp);
		if (rc != 0)
		{
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		bytes.setOffset(4);// 01h以及错误码（4字节）
		
		// The signature bytes are always hex-encoded here, whatever outputFormat was requested.
		int length = bytes.ReadInteger(4);
		result.add(Forms.byteToHexString(bytes.ReadByteArray(length)));//签名数据,如果outformat = 0 为二进制格式，outformat =1为16进制
		
		
		// Only signType 1 replies carry an extra 2-character value, which is returned as a decimal
		// string.
		if(1 == signType)//非标准格式
		{
			length = bytes.ReadInteger(2);
			result.add(Integer.valueOf(length).toString());
		}
		
		return result;
	}
	
	/**
	 * 根据种子公钥或种子私钥生成渉钥
	 * @param parentKeyType	1 表示私钥 2 表示公钥
	 * @param curveFlag	曲线标识，32b<br/>0	- 国际标准 SECG secp256r1<br/>1	- 中国标准SM2
	 * @param keyIndex	密钥索引，32b<br/> 9999表示在用户密钥区 0表示私有云备份用户密钥
	 * @param publicKey	种子公钥，密钥索引为9999时必填
	 * @param privateKey	种子私钥，密钥索引为9999时必填
	 * @param chainCode	链码密文
	 * @param seed	种子密文
	 * @return	生成的密钥信息及父密钥校验值
	 * @throws TAException
	 */
	public  ArrayList<String> B8_GeneratePrivateKey(int parentKeyType,int curveFlag, int keyIndex,byte[] publicKey,byte[] privateKey,byte[] chainCode,String seed)
			throws TAException
	{
		Bytes bytes = Driver.Commands.CommandB8.packageBuffer("%01d%02d%s",parentKeyType, curveFlag, "K");
		
		bytes.writeString("%04d", keyIndex);
		// For index 9999 the seed key travels inline. A public key is sent raw, and a private key
		// is preceded by a 4-digit length.
		if (keyIndex == 9999) {
			if (parentKeyType == 2) {
				if (publicKey == null) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
							"Value of Parameter publicKey<%s> Invliad.", publicKey);
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
							"Value of Parameter publicKey<%s> Invliad.", publicKey);
				} 
				bytes.writeBytes(publicKey);
			}
			if (parentKeyType == 1) {
				if (privateKey == null) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
							"Value of Parameter privateKey<%s> Invliad.", privateKey);
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
							"Value of Parameter privateKey<%s> Invliad.", privateKey);
				}
				bytes.writeString("%04d", privateKey.length);
				bytes.writeBytes(privateKey);
			}
		}
		
		
		// The chain code is written raw with no length prefix, and the seed is preceded by a
		// 4-digit length.
		bytes.writeBytes(chainCode);
		bytes.writeString("%04d%s", seed.length(),seed);
		
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		
		ArrayList<String> result = new ArrayList<String>();
		
		int rc = Driver.Commands.CommandB8.checkResponse(rsp);
		if (rc != 0)
		{
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		bytes.setOffset(4);// 01h以及错误码（4字节）
		// For type 1 the reply starts with the key information. All parent types then receive the
		// MAC, a 32-byte parent MAC, the certificate and a 33-byte chain code MAC, in that order.
		if (parentKeyType == 1) {
			int length = bytes.ReadInteger(4);
			result.add(Forms.byteToHexString(bytes.ReadByteArray(length)));//渉钥信息
		}
		int length = bytes.ReadInteger(4);
		result.add(Forms.byteToHexString(bytes.ReadByteArray(length)));//渉钥mac值
		
		// The parent key MAC is a fixed 32 bytes with no length prefix.
		result.add(Forms.byteToHexString(bytes.ReadByteArray(32)));//父密钥mac值
		
		length = bytes.ReadInteger(4);
		result.add(Forms.byteToHexString(bytes.ReadByteArray(length)));//公钥证书
		
		// The chain code MAC is a fixed 33 bytes with no length prefix.
		result.add(Forms.byteToHexString(bytes.ReadByteArray(33)));//链码mac值
		
		return result;
	}
	
}
