package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;
import java.util.List;

public class HardLib extends BaseHardLib {



	/**
	 *	产生会话密钥与对应的密钥检查值（KMC方式）
	 * @param proKeyType  保护密钥类型，有以下两种选择方式：
	 * 						0--保护密钥是单DES密钥
	 * 						0x109--保护密钥是3DES密钥
	 * @param proKey 保护密钥，有以下两种选择方式：<br/>
	 * 						Integer K区密钥索引。<br/>
	 * 						String 密钥密文。如无保护密钥，可置空。
	 * @param prodisperFactor 保护密钥分散因子，如无保护密钥分散，可置空
	 * @param proKeysessionType 说明生成的会话密钥类型，有以下选择方式： <br/>
	 *							0--生成的会话密钥为单DES密钥
	 *							1--生成的会话密钥为3DES的双倍长密钥
	 *							2--生成的会话密钥为3DES的三倍长密钥。
	 *							3--产生的密钥为单DES密钥,不进行分散计算
	 *							4--产生的密钥为单DES密钥,进行分散计算
	 *							5--产生的密钥为3DES密钥
	 * @param proKeysessionFactor 会话密钥分散因子，如无分散因子，可置空。
	 * @param keyderivationKey 密钥派生密钥，有以下两种选择方式：<br/>
	 *							Integer K区密钥索引。<br/>
	 *							String 密钥密文。
	 * @param keydata 密钥派生数据，12个字节ASCII字符

	 * @param cardCounter 16进制表示4个字节
	 * @return 32个字符会话密钥密文
			16个字符会话密钥校验值
			32个字符会话密钥IV密文
			16个字符会话密钥IV校验值
			32个字符会话密钥数据密文
			16个字符会话密钥数据校验值
	 * @throws TAException 当执行错误得到错误代码或模块内部出现异常时抛出该异常
	 */
	public String[] G8_proEncKMCSessionKey(int encAlgModel, int proKeyType,
			Object proKey, String prodisperFactor, int proKeysessionType,
			String proKeysessionFactor, Object keyderivationKey, String keydata,
			String cardCounter) throws TAException {
			/** 判断参数proKeyType的有效性 */
			 if (!(proKeyType==0||proKeyType==0x109)) {
			 Logger.appendError("Value of parameter proKeyType <%d> Invalid.",
			 proKeyType);
			 throw new TAException(
			 "Value of parameter proKeyType <%d> Invalid.", proKeyType);
			 }

			 String proKeyStr = null;
			 if (proKey instanceof Integer) {
			 if (((Integer) proKey) > 2048 || ((Integer) proKey) < 1) {
			 Logger
			 .appendError("Value of parameter proKey Invalid, between '1' and '2048'");
			 throw new TAException(
			 "Value of parameter proKey Invalid, between '1' and '2048'");
			 }
			 // A key index from 1 to 2048 is sent as "K" followed by four zero-padded digits. For
			 // example, 7 becomes "K0007". A String key is sent exactly as given.
			 proKeyStr = String.format("K%04d", (Integer) proKey);
			 } else if (proKey instanceof String) {
			 proKeyStr = (String) proKey;
			 } else {
			 Logger
			 .appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
			 throw new TAException(
			 "Type of parameter proKey Invalid, 'int' or 'String'.");
			 }

			 // prodisperFactor is read directly, so it must not be null. Its length divided by 32
			 // gives the count of 32-character factor blocks, and more than 3 is rejected. For
			 // example, 64 characters gives a count of 2, sent as "02". Lengths up to 127 still
			 // pass, because the division truncates.
			 if ((prodisperFactor.length() / 32) > 3) {
			 Logger.appendError(
			 "Length of parameter prodisperFactor <%d> Invalid.",
			 prodisperFactor.length());
			 throw new TAException(
			 "Length of parameter prodisperFactor <%d> Invalid.",
			 prodisperFactor.length());
			 }

			 if (!(proKeysessionType >= 0 && proKeysessionType <= 5)) {
			 Logger.appendError(
			 "Value of parameter proKeysessionType <%d> Invalid.",
			 proKeysessionType);
			 throw new TAException(
			 "Value of parameter proKeysessionType <%d> Invalid.",
			 proKeysessionType);
			 }

			 // A null proKeysessionFactor passes only when proKeysessionType is 0, 3 or 4, because
			 // the length is read only for the other types.
			 if ((proKeysessionType == 1) && (proKeysessionFactor.length() != 16)) {
			 Logger.appendError(
			 "Value of parameter proKeysessionFactor <%s> Invalid.",
			 proKeysessionFactor);
			 throw new TAException(
			 "Value of parameter proKeysessionFactor <%s> Invalid.",
			 proKeysessionFactor);
			 }else if((proKeysessionType == 2||proKeysessionType==5)&&proKeysessionFactor.length()!=32){
			 Logger.appendError(
			 "Value of parameter proKeysessionFactor <%s> Invalid.",
			 proKeysessionFactor);
			 throw new TAException(
			 "Value of parameter proKeysessionFactor <%s> Invalid.",
			 proKeysessionFactor);
			 }

			 String keyderivationKeyStr = null;
			 if (keyderivationKey instanceof Integer) {
			 if (((Integer) keyderivationKey) > 2048
			 || ((Integer) keyderivationKey) < 1) {
			 Logger
			 .appendError("Value of parameter keyderivationKey Invalid, between '1' and '2048'");
			 throw new TAException(
			 "Value of parameter keyderivationKey Invalid, between '1' and '2048'");
			 }
			 keyderivationKeyStr = String.format("K%04d",
			 (Integer) keyderivationKey);
			 } else if (keyderivationKey instanceof String) {
			 keyderivationKeyStr = (String) keyderivationKey;
			 } else {
			 Logger
			 .appendError("Type of parameter keyderivationKey Invalid, 'int' or 'String'.");
			 throw new TAException(
			 "Type of parameter keyderivationKey Invalid, 'int' or 'String'.");
			 }

			 if (keydata.length() != 12) {
			 Logger.appendError("Length of parameter keydata <%d> Invalid.",
			 keydata.length());
			 throw new TAException(
			 "Length of parameter keydata <%d> Invalid.",
			 keydata.length());
			 }

			 if (cardCounter.length() != 4) {
			 Logger.appendError(
			 "Length of parameter cardCounter <%d> Invalid.",
			 cardCounter.length());
			 throw new TAException(
			 "Length of parameter cardCounter <%d> Invalid.",
			 cardCounter.length());
			 }

			// The fields are packed in this order: algorithm mode (%02d), protection key type as
			// three hex digits (0 gives "000", 0x109 gives "109"), key reference, factor block
			// count, factors, then session type. The device parses by position, so the order and
			// field widths must stay as they are.
			Bytes bytes = Driver.Commands.CommandG8.packageBuffer("%02d%03X%s%02d%s%02d",encAlgModel,proKeyType,proKeyStr,prodisperFactor.length()/32,prodisperFactor,proKeysessionType);
			// The session factor is appended only for the types that were length-checked above.
			// Type 1 needs 16 characters; types 2 and 5 need 32. Types 0, 3 and 4 send no factor,
			// so proKeysessionFactor may be null for them.
			if(proKeysessionType==1||proKeysessionType==2 || proKeysessionType==5)
			{
				bytes.writeString("%s", proKeysessionFactor);
			}
			
			// The derivation key, 12-character key data and 4-character card counter go last, with
			// no length prefix. This works because their lengths were fixed above.
			bytes.writeString( "%s%s%s",keyderivationKeyStr,keydata,cardCounter);
			byte[] msg = bytes.getBytes();
			byte[] rsp = comm.buffSwap(msg);
			int rc = Driver.Commands.CommandG8.checkResponse(rsp);
			String[] result=new String[6];
			// On success the reply fields start after the first 4 bytes. The six fields are read
			// in a fixed order: key cipher (32), check value (16), IV cipher (32), IV check value
			// (16), data cipher (32), data check value (16). Callers rely on that order in the
			// returned array.
			if (rc == 0) {// 成功
				bytes = new Bytes(rsp);	
				bytes.setOffset(4);
				result[0]=bytes.ReadString(32);
				result[1]=bytes.ReadString(16);
				result[2]=bytes.ReadString(32);
				result[3]=bytes.ReadString(16);
				result[4]=bytes.ReadString(32);
				result[5]=bytes.ReadString(16);
				return result;
			}
			else {
				// A non-zero device code is logged and thrown, so no partial result is returned.
				Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
				throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
			}


	}

	/**
	 * 生成RSA密钥对并导出（公钥、私钥密文）
	 * @param encAlgModel 2个字节，模长数值。以字节为单位
	 * @param proKey 保护密钥，有以下两种选择方式：<br/>
	 * 							Integer K区密钥索引。<br/>
	 *							String16进制 密钥密文。如无保护密钥，可置空。
	 * @param keyData 密钥分散因子12个字节ASCII字符。
	 * @param cardCounter 16进制4个字节数据
	 * @param keyStoreFlag -K ：表示表示将密钥密文返回给主机
	 * 		   -1：表示密钥密文保存在M去，tarIndex/Map#存放主索引，minorIndex/Map#存放次级索引
	 *         -2：表示密钥密文保存在R区，tarIndex/Map#存放R区索引
	 * @param tarIndex 长度为1-N（N为满足K区存储最大索引）个字节，
	 * 				1-2个字节表示M区索引，第3-4个字节表示M区次级索引；
	 * 				如果keyFlag=‘K’，包含‘K’，长度为5个字节，4-8个字节表示存储密钥密文索引
	 * @param privateKey 长度为N个字节BCD码。当 tarIndex为99或者9999时才有该项
	 * @return 公钥（DER编码）及私钥各分量：d、p、q、dp、dq、qInv
	 * @throws TAException 当执行错误得到错误代码或模块内部出现异常时抛出该异常
	 */
   public List<byte[]> GF_proRSAKey(int encAlgModel, Object proKey,
			String keyData, String cardCounter, char keyStoreFlag, int tarIndex, String privateKey)
			throws TAException {
		String proKeyStr = null;	
			 if (proKey instanceof Integer) {
			 if (((Integer) proKey) > 2048 || ((Integer) proKey) < 1) {
			 Logger
			 .appendError("Value of parameter proKey Invalid, between '1' and '2048'");
			 throw new TAException(
			 "Value of parameter proKey Invalid, between '1' and '2048'");
			 }
			 proKeyStr = String.format("K%04d", (Integer) proKey);
			 } else if (proKey instanceof String) {
				proKeyStr = (String) proKey;
			 } else {
			 Logger
			 .appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
			 throw new TAException(
			 "Type of parameter proKey Invalid, 'int' or 'String'.");
			 }
			 
			 if (keyData.length() != 12) {
				 Logger.appendError("Length of parameter keyData <%d> Invalid.",
				 keyData.length());
				 throw new TAException(
				 "Length of parameter keyData <%d> Invalid.",
				 keyData.length());
				 }
			 
			 if (cardCounter.length() != 4) {
				 Logger.appendError(
				 "Length of parameter cardCounter <%d> Invalid.",
				 cardCounter.length());
				 throw new TAException(
				 "Length of parameter cardCounter <%d> Invalid.",
				 cardCounter.length());
				 }
		Bytes bytes = Driver.Commands.CommandGF.packageBuffer("%02d%s%s%s",encAlgModel,proKeyStr,keyData,cardCounter);
		// With 'K', the target index is sent as "K" plus four digits. For example, 5 becomes
		// "K0005". Any other flag sends the index with %02d, which pads only to two digits.
		if (keyStoreFlag == 'K') {
			bytes.writeString("K%04d",tarIndex);
		} else {
			bytes.writeString("%02d",tarIndex);
		}
		// Index 99 or 9999 also carries the supplied private key, so privateKey must be non-null
		// then. It is preceded by its byte length as four digits, taken from the hex length
		// divided by 2. For example, 256 hex characters are sent as "0128".
		if(tarIndex == 99 || tarIndex == 9999)
		{
			bytes.writeString("%04d%s",privateKey.length()/2,privateKey);
		}
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandGF.checkResponse(rsp);
		List<byte[]> list = new ArrayList<byte[]>();
		if (rc == 0) {// 成功
			bytes = new Bytes(rsp);	
			bytes.setOffset(4);
			// The public key is DER-encoded with no separate length field, so its size is taken
			// from the DER header. Each private component that follows has a 4-digit length
			// prefix.
			int len = bytes.calcDerBuffLength();
			// The list order is public key, d, p, q, dp, dq, qInv, and callers index into it by
			// that order.
			list.add(bytes.ReadByteArray(len));
			int lend=bytes.ReadInteger(4);
			list.add(bytes.ReadByteArray(lend));
			int lenp=bytes.ReadInteger(4);
			list.add(bytes.ReadByteArray(lenp));
			int lenQ=bytes.ReadInteger(4);
			list.add(bytes.ReadByteArray(lenQ));
			int lendp=bytes.ReadInteger(4);
			list.add(bytes.ReadByteArray(lendp));
			int lendQ=bytes.ReadInteger(4);
			list.add(bytes.ReadByteArray(lendQ));
			int lenqInv=bytes.ReadInteger(4);
			list.add(bytes.ReadByteArray(lenqInv));				
		}
		else {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		return list;
	}

   /**
    * 生成SM2密钥对并导出
    * @param encAlgModel 加密模式
    * @param proKey 保护密钥
    * @param keyData KEKKeyDisperData分散因子，角色分散因子
    * @param cardCounter 卡分散因子
    * @param tarKeyAlg SM2密钥算法类型，取值7或0x100
    * @param tarIndex 保存的ECC密钥索引，为9999时需带入公钥和私钥
    * @param SM2PublicKey ECC密钥对公钥
    * @param SM2privateKey ECC密钥对私钥
    * @return 公钥（DER编码）及私钥密文
    * @throws TAException 当执行错误得到错误代码或模块内部出现异常时抛出该异常
    */
public List<byte[]> G0_proSM2Key(int encAlgModel, Object proKey, String keyData, String cardCounter, int tarKeyAlg, int tarIndex,
		String SM2PublicKey, String SM2privateKey) throws TAException {
	String proKeyStr = null;	
	 if (proKey instanceof Integer) {
		 if (((Integer) proKey) > 2048 || ((Integer) proKey) < 1) {
		 Logger
		 .appendError("Value of parameter proKey Invalid, between '1' and '2048'");
		 throw new TAException(
		 "Value of parameter proKey Invalid, between '1' and '2048'");
		 }
		 proKeyStr = String.format("K%04d", (Integer) proKey);
	 } else if (proKey instanceof String) {
		proKeyStr = (String) proKey;
	 } else {
	 Logger
	 .appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
	 throw new TAException(
	 "Type of parameter proKey Invalid, 'int' or 'String'.");
	 }
	 
	 if (keyData.length() != 12) {
		 Logger.appendError("Length of parameter keyData <%d> Invalid.",
		 keyData.length());
		 throw new TAException(
		 "Length of parameter keyData <%d> Invalid.",
		 keyData.length());
		 }
	 
	 if (cardCounter.length() != 4) {
		 Logger.appendError(
		 "Length of parameter cardCounter <%d> Invalid.",
		 cardCounter.length());
		 throw new TAException(
		 "Length of parameter cardCounter <%d> Invalid.",
		 cardCounter.length());
		 }
	 
	 if(tarKeyAlg != 7 && tarKeyAlg != 0x100) 
		{
			Logger.appendError("Value of parameter tarKeyAlg <%d> Invalid.", tarKeyAlg);
			throw new TAException("Value of parameter tarKeyAlg <%d> Invalid.", tarKeyAlg);
		}
	 
	Bytes bytes = Driver.Commands.CommandG0.packageBuffer("%02d%s%s%s%02d",encAlgModel,proKeyStr,keyData,cardCounter,tarKeyAlg);
	// Only index 9999 sends the caller's public key, then the private key with its byte length as
	// four digits (hex length / 2). For this index both SM2PublicKey and SM2privateKey must be
	// non-null. Any other index sends only the four-digit index.
	if(tarIndex == 9999)
	{						
		bytes.writeString("%04d%s%04d%s",tarIndex,SM2PublicKey,SM2privateKey.length()/2,SM2privateKey);
	}
	else
	{						
		bytes.writeString("%04d",tarIndex);
	}
	byte[] msg = bytes.getBytes();
	byte[] rsp = comm.buffSwap(msg);
	int rc = Driver.Commands.CommandG0.checkResponse(rsp);
	List<byte[]> list = new ArrayList<byte[]>();
	if (rc == 0) {// 成功
		bytes = new Bytes(rsp);	
		bytes.setOffset(4);
		// The list holds the DER public key, with its length taken from its own header, followed
		// by the private key cipher with a 4-digit length prefix.
		int len = bytes.calcDerBuffLength();
		list.add(bytes.ReadByteArray(len));
		int lend=bytes.ReadInteger(4);
		list.add(bytes.ReadByteArray(lend));
	}
	else {
		Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
		throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
	}
	return list;
}

/**
	 *	PIN翻译加密（KMC方式）
	 * @param srcKeyType 手机终端提供的来源密钥类型，值如下：<br/>
	 * 						0x000--单DES密钥<br/>
	 * 						0x109--双倍长密钥<br/>
	 * 						0x209--三倍长密钥
	 * 						0x600--国密P11密钥<br/>
						0x601--国密文件加密密钥<br/>
						0x301--BDK密钥<br/>
	 * @param srcKey 原始PIN密钥，有以下两种选择方式：<br/>
	 * 						Integer K区密钥索引。<br/>
	 * 						String 密钥密文。
	 * @param srcKMCKey 原始PIN密钥的KMC主密钥，有以下两种选择方式：<br/>
	 * 						Integer K区密钥索引。<br/>
	 * 						String 密钥密文。
	 * @param keyData 密钥分散因子，长度12个字节
	 * @param cardCounter 卡分散因子，长度4个字节
	 * @param srcPINBLOCKCipher 原始PIN加密结果
	 * @param srcPINBLOCKFormat 原始PIN加密PIN格式。说明参考PIN格式
						说明：格式4时，用户ID不足18位时在后面补F。

	 * @param srcPINBLOCKId 原始PIN加密时的用户ID。格式4时长度不超过18个字节，不足18位时在后面补F；其他格式长度为12个字节
	 * @param tarPINBLOCKFormat 目标PIN加密PIN格式。说明参考PIN格式
	 * @param tarPINBLOCKId 目标PIN加密时用户ID。格式4时长度不超过18个字节，不足18位时在后面补F；其他格式长度为12个字节
	 * @return 目标PIN加密结果
	 * @throws TAException 当执行错误得到错误代码或模块内部出现异常时抛出该异常
	 */
	public String GD_TKEncPINChangeKMC(int srcKeyType, Object srcKey, Object srcKMCKey, String keyData,
	    String cardCounter, String srcPINBLOCKCipher,
	    int srcPINBLOCKFormat, String srcPINBLOCKId, int tarPINBLOCKFormat, String tarPINBLOCKId)
	    throws TAException {
		 // The source key type must be one of the values known to Driver.KeyType. It is sent as
		 // three hex digits, for example 0x109 becomes "109".
		 if(!(Driver.KeyType.hasValue(srcKeyType))){
			 Logger.appendError("Value of parameter srcKeyType <%#X> Invalid.", srcKeyType);
			 throw new TAException("Value of parameter srcKeyType <%#X> Invalid.", srcKeyType);
		 }
		  String srcKeyStr=null;
		 if (srcKey instanceof Integer) {
			 if (((Integer) srcKey) > 2048 || ((Integer) srcKey) < 1) {
			 Logger.appendError("Value of parameter srcKey Invalid, between '1' and '2048'");
			 throw new TAException("Value of parameter srcKey Invalid, between '1' and '2048'");
			 }
			 srcKeyStr = String.format("K%04d", (Integer) srcKey);
			 } else if (srcKey instanceof String) {
				 srcKeyStr = (String) srcKey;
			 } else {
			 Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			 throw new TAException("Type of parameter srcKey Invalid, 'int' or 'String'.");
			 }
		 String srcKMCKeyStr=null;
			if (srcKMCKey instanceof Integer) {
				if (((Integer) srcKMCKey) > 2048
						|| ((Integer) srcKMCKey) < 1) {
					Logger.appendError("Value of parameter srcKMCKey Invalid, between '1' and '2048'");
					throw new TAException("Value of parameter srcKMCKey Invalid, between '1' and '2048'");
				}
				srcKMCKeyStr = String.format("K%04d",(Integer) srcKMCKey);
			} else if (srcKMCKey instanceof String) {
				srcKMCKeyStr = (String) srcKMCKey;
			} else {
				Logger.appendError("Type of parameter srcKMCKey Invalid, 'int' or 'String'.");
				throw new TAException("Type of parameter srcKMCKey Invalid, 'int' or 'String'.");
			}
			
		 if(keyData.length()!=12){
			 Logger.appendError("Length of parameter keyData <%d> Invalid.",keyData.length());
			 throw new TAException("Length of parameter keyData <%d> Invalid.",keyData.length());
		 }
		 
		 if(cardCounter.length()!=4){
			 Logger.appendError("Length of parameter cardCounter <%d> Invalid.",cardCounter.length());
			 throw new TAException("Length of parameter cardCounter <%d> Invalid.",cardCounter.length());
		 }
		 
		 // Only ciphers shorter than 32 characters are accepted, because their length divided by
		 // 32 must be 0.
		 if((srcPINBLOCKCipher.length()/32)!=0){
			 Logger.appendError("Length of parameter srcPINBLOCKCipher <%d> Invalid.",srcPINBLOCKCipher.length());
			 throw new TAException("Length of parameter srcPINBLOCKCipher <%d> Invalid.",srcPINBLOCKCipher.length());
		 }
		 /**
		  * 说明参考PIN格式说明
		  */
		 if((srcPINBLOCKFormat >99)){
			 Logger.appendError("Value of parameter srcPINBLOCKFormat <%d> Invalid.",srcPINBLOCKFormat);
			 throw new TAException("Value of parameter srcPINBLOCKFormat <%d> Invalid.",srcPINBLOCKFormat);
		 }
		 String srcstr = null;
		 //用户ID不足18位时需在后面补F
		 if ((srcPINBLOCKFormat == 4)) {
			 if((srcPINBLOCKId.length()==18)){
				 srcstr = srcPINBLOCKId;
			 }else{
				 if ((srcPINBLOCKId.length()) >= 18) {
					 Logger.appendError("Length of parameter srcPINBLOCKId <%d> Invalid.",srcPINBLOCKId.length());
					 throw new TAException("Length of parameter srcPINBLOCKId <%d> Invalid.",srcPINBLOCKId.length());
				 } else {	
					 String cs = "";
					 // srcstr is reassigned on every pass, so after the final pass it holds the
					 // full 18-character value.
					 for (int i = 0; i < 18 - srcPINBLOCKId.length(); i++) {
						 cs = cs+'F';
						 srcstr = srcPINBLOCKId + cs;
					 }
				 }
			 }
		 }else{
			 // All other formats need an ID of exactly 12 characters, with no padding.
			 if((srcPINBLOCKId.length()==12)){
				 srcstr = srcPINBLOCKId;
			 }else{
				 Logger.appendError("Length of parameter srcPINBLOCKId <%d> Invalid.",srcPINBLOCKId.length());
				 throw new TAException("Length of parameter srcPINBLOCKId <%d> Invalid.",srcPINBLOCKId.length());
			 }
		 }
		 
		 if ((tarPINBLOCKFormat > 99)) {
			 Logger.appendError("Value of parameter tarPINBLOCKFormat <%d> Invalid.", tarPINBLOCKFormat);
			 throw new TAException("Value of parameter tarPINBLOCKFormat <%d> Invalid.", tarPINBLOCKFormat);
		 }
		 //用户ID不足18位时需在后面补F
		 String tarstr = null;
		 // The target ID follows the same rule as the source ID: format 4 is padded with 'F' to 18
		 // characters, and other formats need exactly 12.
		 if ((tarPINBLOCKFormat == 4)) {
			 if ((tarPINBLOCKId.length() == 18)) {
				 tarstr = tarPINBLOCKId;
			 } else {
				 if ((tarPINBLOCKId.length()) >= 18) {
					 Logger.appendError("Length of parameter tarPINBLOCKId <%d> Invalid.", tarPINBLOCKId.length());
					 throw new TAException("Length of parameter tarPINBLOCKId <%d> Invalid.", tarPINBLOCKId.length());
				 } else {
					 String cs = "";
					 for (int i = 0; i < 18 - tarPINBLOCKId.length(); i++) {
						 cs = cs + 'F';
						 tarstr = tarPINBLOCKId + cs;
					 }
				 }
			 }
		 }else {
			 if((tarPINBLOCKId.length()==12))
				 tarstr = tarPINBLOCKId;
			 else {
			 Logger.appendError("Length of parameter tarPINBLOCKId <%d> Invalid.",tarPINBLOCKId.length()); 
			 throw new TAException("Length of parameter tarPINBLOCKId <%d> Invalid.",tarPINBLOCKId.length());
			 }
		 }
			 
		 // The fields are sent in this order: key type, source key, KMC key, key data, card
		 // counter, PIN cipher, source format and ID, then target format and ID. The formats use
		 // two digits.
		 Bytes bytes = Driver.Commands.CommandGD
		    .packageBuffer("%03X%s%s%s%s%s%02d%s%02d%s", srcKeyType,srcKeyStr,srcKMCKeyStr,				
		    		keyData,cardCounter, srcPINBLOCKCipher,srcPINBLOCKFormat,srcstr, tarPINBLOCKFormat,tarstr);
		 byte[] msg = bytes.getBytes();
		 byte[] rsp = comm.buffSwap(msg);
		 int rc = Driver.Commands.CommandGD.checkResponse(rsp);  
		 String result = new String();
			if (rc == 0) {
				bytes = new Bytes(rsp);
				bytes.setOffset(4);
				// The rest of the reply after the 4-byte header is returned as the target PIN
				// cipher.
				result =bytes.ReadString();
			}else {
				Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
				throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
			}
		return result;     
	}

}
