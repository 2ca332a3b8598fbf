package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 硬件设备操作类
 * 对于一个硬件设备的所有操作可以通过本类的实例进行操作。
 */
public class HardLib extends BaseHardLib {

	/**
	 * PCI密码机导出RSA密钥
	 * @param encAlgModel 公钥加密算法模式标识
	 * @param proKeyType 保护密钥类型    目前只支持0x000和0x109
	 * @param proKey 保护密钥 int类型为密钥索引，String类型为密钥
	 * @param proKeyDisperFactor 保护密钥分散因子
	 * @param keyIndexFlag 密钥索引标志  'K'或空格
	 * @param keyIndex 被输出RSA密钥的索引值   如果为int类型：密钥索引 如果为byte[]类型：RSA密钥原文
	 * @param priKeyData 私钥解密数据
	 * @param extendFlag 扩展产生标识 'P'或空格
	 * @param padFlag 填充方式标识 
	 * @param outputFormat 输出数据格式标识 
	 * @param IV 初始向量
	 * @return ArrayList<byte[]>,int outputFormat形参。如果outputFormat为0:ArrayList<byte[]>大小为7，byte[0]：RSA公钥密钥结构原文数据；byte[1：byte[6]：标准RSA私钥数据结构。如果outputFormat为1：ArrayList<byte[]>大小为2，byte[0]：加密的RSA公钥密钥项；byte[1]：RSA公钥密钥项密钥索引。如果outputFormat为2：ArrayList<byte[]>大小为2，byte[0]：标准的RSA公钥密钥结构；byte[1]：加密的RSA私钥密钥项。
	 * @throws TAException 
	 */
	public ArrayList<byte[]> TR_encExportRSAKey(int encAlgModel,int proKeyType,Object proKey,String proKeyDisperFactor,char keyIndexFlag,Object keyIndex,byte[] priKeyData,char extendFlag,int padFlag,int outputFormat,String IV) throws TAException{
		
		if(!(proKeyType == 0x000 || proKeyType == 0x109)){
			Logger.appendError("Value of parameter proKeyType <%d> Invalid."
					, proKeyType);
			throw new TAException("Value of parameter proKeyType <%d> Invalid."
					, proKeyType);
		}
		
		//proKey参数类型、范围。
		String proKeyStr = null;
		if(proKey instanceof Integer){
			// An int key index must lie in 1..2048; it is sent as "K" plus four digits, for
			// example 7 becomes "K0007".
			if(((int)proKey > 2048) || ((int)proKey < 1)){
				Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
			}
			proKeyStr = String.format("K%04d", (int)proKey);
		}else if(proKey instanceof String){
			proKeyStr = (String)proKey;
		}else{
			Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
		}
		
		//proKeyDisperFactor参数类型、长度
		if(proKeyDisperFactor.length() % 32 != 0){
			Logger.appendError("Length of parameter proKeyDisperFactor <%d> Invalid."
					, proKeyDisperFactor.length());
			throw new TAException("Length of parameter proKeyDisperFactor <%d> Invalid."
					, proKeyDisperFactor.length());
		}
		
		//参数检查
		if(keyIndexFlag != 'K' && keyIndexFlag != ' '){
			Logger.appendError("Value of parameter keyIndexFlag <%c> Invalid."
					, keyIndexFlag);
			throw new TAException("Value of parameter keyIndexFlag <%c> Invalid."
					, keyIndexFlag);
		}
		
		if(extendFlag != 'P' && extendFlag != ' '){
			Logger.appendError("Value of parameter extendFlag <%c> Invalid."
					, extendFlag);
			throw new TAException("Value of parameter extendFlag <%c> Invalid."
					, extendFlag);
		}
		
		// Only the upper bound is checked, so a negative outputFormat is passed through. It then
		// matches none of the parse branches below, and the result list comes back empty.
		if(outputFormat > 2){
			Logger.appendError("Value of parameter outputFormat <%d> Invalid."
					, outputFormat);
			throw new TAException("Value of parameter outputFormat <%d> Invalid."
					, outputFormat);
		}
		
		if(extendFlag=='P'){
			if(encAlgModel==0x01){
				// An IV is required only in extended mode with mode 0x01, and it must then be 16
				// or 32 characters long. A null IV in that case throws a NullPointerException.
				if(IV.length() != 16 && IV.length() != 32){
					Logger.appendError("Length of parameter IV <%s> Invalid."
							, IV.length());
					throw new TAException("Length of parameter IV <%s> Invalid."
							, IV.length());
				}	
			}
		}
		Bytes bytes = null;
		byte[] msg = null;

		if(keyIndex instanceof Integer){
			if(extendFlag=='P'){
				// Request layout: 2-digit decimal mode, 3-hex-digit key type, protection key, then
				// the count of 32-char dispersion blocks and the blocks themselves. Example: a
				// 64-char factor gives count "02".
				bytes = Driver.Commands.CommandTR.packageBuffer("%02d%03X%s%02d%s", encAlgModel,proKeyType,proKeyStr,proKeyDisperFactor.length()/32,proKeyDisperFactor);
				bytes.writeString(String.format("K%04d", (int)keyIndex));
				
				// Without extendFlag 'P' none of the trailing fields are sent, so padFlag,
				// outputFormat and IV only take effect in extended mode.
				bytes.writeString("%c",extendFlag);
				bytes.writeString("%02X",padFlag);
				bytes.writeString("%d",outputFormat);
				// The IV is appended only for mode 0x01, matching the length check done earlier,
				// which also only runs for that mode.
				if(encAlgModel==0x01){
					bytes.writeString(IV);
				}
			}else{
				bytes = Driver.Commands.CommandTR.packageBuffer("%02d%03X%s%02d%s", encAlgModel,proKeyType,proKeyStr,proKeyDisperFactor.length()/32,proKeyDisperFactor);	
				bytes.writeString(String.format("K%04d", (int)keyIndex));
				//不附加extendFlag、padFlag、outputFormat、IV
			}
		}else if(keyIndex instanceof byte[]){
			if(extendFlag=='P'){
				bytes = Driver.Commands.CommandTR.packageBuffer("%02d%03X%s%02d%s", encAlgModel,proKeyType,proKeyStr,proKeyDisperFactor.length()/32,proKeyDisperFactor);
				// An RSA key given as raw bytes is sent under index 9999 followed by its 4-digit
				// decimal byte length, so a 300-byte key yields "K99990300".
				bytes.writeString("K9999%04d",((byte[])keyIndex).length);
				bytes.writeBytes((byte[])keyIndex);
				
				bytes.writeString("%c",extendFlag);
				bytes.writeString("%02X",padFlag);
				bytes.writeString("%d",outputFormat);
				if(encAlgModel==0x01){
					bytes.writeString(IV);
				}
			}else{
				bytes = Driver.Commands.CommandTR.packageBuffer("%02d%03X%s%02d%s", encAlgModel,proKeyType,proKeyStr,proKeyDisperFactor.length()/32,proKeyDisperFactor);			
				bytes.writeString("K9999%04d",((byte[])keyIndex).length);
				bytes.writeBytes((byte[])keyIndex);
				//不附加extendFlag、padFlag、outputFormat、IV
			}
		}else{
			Logger.appendError("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
		}
		
		msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		
		int rc = Driver.Commands.CommandTR.checkResponse(rsp);
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		//解析返回数据。
		bytes = new Bytes(rsp);
		// Skip the first 4 response bytes, which checkResponse has already examined; every field
		// below is read from this offset in order.
		bytes.setOffset(4);
		
		ArrayList<byte[]> ret = new ArrayList<byte[]>();
		// The response layout depends on outputFormat, so the fields must be read in exactly this
		// order; reading one field too few or too many shifts every later length prefix.
		if(extendFlag == 'P'){
			if(outputFormat == 0x00){
				// The public key is a DER structure whose own header gives its length; each
				// private component after it has a 4-digit length prefix.
				int length = bytes.calcDerBuffLength();
				ret.add(bytes.ReadByteArray(length));
				int privateKeyIndexLen = bytes.ReadInteger(4);
				ret.add(bytes.ReadByteArray(privateKeyIndexLen));
				int private_p_Len = bytes.ReadInteger(4);
				ret.add(bytes.ReadByteArray(private_p_Len));
				int private_q_Len = bytes.ReadInteger(4);
				ret.add(bytes.ReadByteArray(private_q_Len));
				int private_dp_Len = bytes.ReadInteger(4);
				ret.add(bytes.ReadByteArray(private_dp_Len));
				int private_dq_Len = bytes.ReadInteger(4);
				ret.add(bytes.ReadByteArray(private_dq_Len));
				int private_qInv_Len = bytes.ReadInteger(4);
				ret.add(bytes.ReadByteArray(private_qInv_Len));
			}
			// Format 1 returns two length-prefixed items: the encrypted public key and its index.
			// The other formats start with a DER public key instead.
			if(outputFormat == 0x01){
				int publicKeyCipherLen = bytes.ReadInteger(4);
				ret.add(bytes.ReadByteArray(publicKeyCipherLen));
				int publicKeyIndexLen = bytes.ReadInteger(4);
				ret.add(bytes.ReadByteArray(publicKeyIndexLen));
			}
			if(outputFormat == 0x02){
				int length = bytes.calcDerBuffLength();
				ret.add(bytes.ReadByteArray(length));
	    		int privateCipherLen = bytes.ReadInteger(4);
				ret.add(bytes.ReadByteArray(privateCipherLen));
			}
		}else{
			int length = bytes.calcDerBuffLength();
			ret.add(bytes.ReadByteArray(length));
			int privateKeyIndexLen = bytes.ReadInteger(4);
			ret.add(bytes.ReadByteArray(privateKeyIndexLen));
			int private_p_Len = bytes.ReadInteger(4);
			ret.add(bytes.ReadByteArray(private_p_Len));
			int private_q_Len = bytes.ReadInteger(4);
			ret.add(bytes.ReadByteArray(private_q_Len));
			int private_dp_Len = bytes.ReadInteger(4);
			ret.add(bytes.ReadByteArray(private_dp_Len));
			int private_dq_Len = bytes.ReadInteger(4);
			ret.add(bytes.ReadByteArray(private_dq_Len));
			int private_qInv_Len = bytes.ReadInteger(4);
			ret.add(bytes.ReadByteArray(private_qInv_Len));
		}
		return ret;
	}
	
	/**
	 * 产生SM2密钥对并保存在密码机内
	 * @param curveFlag SM2曲线标识
	 * @param storeIndex 密钥存储索引值
	 * @param storeLabel 密钥存储索引值标签
	 * @return ArrayList<byte[]> ret  ret.get(0)：标准的ECC公钥密钥结构  ret.get(1)：加密的ECC私钥密钥项
	 * @throws TAException
	 */
	public ArrayList<byte[]> E7_generateSm2KeyPair(int curveFlag,int storeIndex,String storeLabel) throws TAException{
		Bytes bytes = null;
		bytes = Driver.Commands.CommandE7.packageBuffer("%02d", curveFlag);
		
		//storeIndex非0时附加密钥存储索引值与标签（GBK编码，不超过16字节）
		if(storeIndex != 0){
			try {
				if(storeLabel == null){
					// A null label is sent as a zero-length label rather than rejected.
					storeLabel = new String();
				}else if(storeLabel.getBytes("GBK").length > 16){
					Logger.appendError("Value of parameter storeLabel <%s> Invalid."
							, storeLabel);
					throw new TAException("Value of parameter storeLabel <%s> Invalid."
							, storeLabel);
				}
				// The label length field is the GBK byte count in 2 decimal digits, taken from the
				// same encoding as the bytes written next.
				bytes.writeString("K%04d%02d", storeIndex, storeLabel.getBytes("GBK").length);
				bytes.writeBytes(storeLabel.getBytes("GBK"));
			} catch (UnsupportedEncodingException e) {
				Logger.appendError("Exception when transcoding."
						+ ("Exception message:" + e.getMessage()));
				throw new TAException("Exception when transcoding."
						+ ("Exception message:" + e.getMessage()));
			}
		}
		
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		
		int rc = Driver.Commands.CommandE7.checkResponse(rsp);
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		ArrayList<byte[]> ret = new ArrayList<byte[]>();
		
		//解析返回数据。
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		
		int length = bytes.calcDerBuffLength();
		ret.add(bytes.ReadByteArray(length));
		
		length = bytes.ReadInteger(4);
		ret.add(bytes.ReadByteArray(length));
		
		return ret;
	}
	/**
	 * TT命令 SJJ1310加密机明文SM2密钥对加密搂出
	 * @param encAlgModel 公钥加密算法模式标识
	 * @param proKeyType 保护密钥类型：0x000或0x109
	 * @param proKey 保护密钥：int类型为密钥索引，String类型为密钥
	 * @param proKeyDisperFactor 保护密钥分散因子
	 * @param SM2KeyIndex 密钥存储索引值，为9999时使用传入的公钥和私钥
	 * @param publicKey 明文公钥
	 * @param privateKey 公钥对应的私钥
	 * @return ret.get(0)：公钥结构  ret.get(1)：私钥数据
	 * @throws TAException
	 */
	public ArrayList<byte[]> TT_encExportSM2Key(int encAlgModel,int proKeyType,Object proKey,String proKeyDisperFactor,int SM2KeyIndex,byte[] publicKey,byte[] privateKey) throws TAException{
		if(!(proKeyType == 0x000 || proKeyType == 0x109)){
			Logger.appendError("Value of parameter proKeyType <%d> Invalid."
					, proKeyType);
			throw new TAException("Value of parameter proKeyType <%d> Invalid."
					, proKeyType);
		}
		
		//proKey参数类型、范围。
		String proKeyStr = null;
		if(proKey instanceof Integer){
			if(((int)proKey > 2048) || ((int)proKey < 1)){
				Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
			}
			proKeyStr = String.format("K%04d", (int)proKey);
		}else if(proKey instanceof String){
			proKeyStr = (String)proKey;
		}else{
			Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
		}
		
		//proKeyDisperFactor参数类型、长度
		if(proKeyDisperFactor.length() % 32 != 0){
			Logger.appendError("Length of parameter proKeyDisperFactor <%s> Invalid."
					, proKeyDisperFactor.length());
			throw new TAException("Length of parameter proKeyDisperFactor <%s> Invalid."
					, proKeyDisperFactor.length());
		}
		
		// Index 9999 means the plaintext key pair is supplied by the caller, so both keys must be
		// non-empty. Any other index refers to a key held in the device.
		if(SM2KeyIndex == 9999){
			if(publicKey == null || publicKey.length==0){
				Logger.appendError("Value of parameter publicKey Invalid.");
				throw new TAException("Value of parameter publicKey Invalid.");
			}
			if(privateKey == null || privateKey.length==0){
				Logger.appendError("Value of parameter privateKey Invalid.");
				throw new TAException("Value of parameter privateKey Invalid.");
			}
		}
		
		String newPublicKey = "";
		String newPrivateKey = "";
		if(SM2KeyIndex != 9999){
			newPublicKey = "";
			newPrivateKey = "";
		}else{
			newPublicKey = Forms.byteToHexString(publicKey);
			newPrivateKey = Forms.byteToHexString(privateKey);
		}
		
		Bytes bytes = null;
		if(SM2KeyIndex == 9999){
			// The literal 0x07 is written with %02d, so it goes out as "07". Unlike the other
			// commands, encAlgModel is written here as 2 hex digits.
			bytes = Driver.Commands.CommandTT.packageBuffer("%02X%03X%s%02d%s%02d%04d", encAlgModel,proKeyType,proKeyStr,proKeyDisperFactor.length()/32,proKeyDisperFactor,0x07,SM2KeyIndex);
			// The public key is written with no length prefix, while the private key that follows
			// carries a 4-digit decimal length.
			bytes.writeBytes(Forms.hexStringToByte(newPublicKey));
			bytes.writeString("%04d", Forms.hexStringToByte(newPrivateKey).length);
			bytes.writeBytes(Forms.hexStringToByte(newPrivateKey));
		}else{
			bytes = Driver.Commands.CommandTT.packageBuffer("%02X%03X%s%02d%s%02d%04d", encAlgModel,proKeyType,proKeyStr,proKeyDisperFactor.length()/32,proKeyDisperFactor,0x07,SM2KeyIndex);
		}
		
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		
		int rc = Driver.Commands.CommandTT.checkResponse(rsp);
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
			
		ArrayList<byte[]> ret = new ArrayList<byte[]>();
		int length = bytes.calcDerBuffLength();
		ret.add(bytes.ReadByteArray(length));
		
		length = bytes.ReadInteger(4);
		ret.add(bytes.ReadByteArray(length));
		
		return ret;
	}
	
	/**
	 * 密码机里的SM2密钥对导入到密码机
	 * 该方法不检查：加密方式为0x01时是否已录入向量，向量长度是否正确。
	 * @param encAlgModel 公钥加密算法模式标识[0x00,0x99]
	 * @param proKeyType 保护密钥类型[0x000,0x999]
	 * @param proKey 保护密钥
	 * @param proKeyDisperFactor 保护密钥分散因子
	 * @param storeIndex 密钥存储索引值，[1,1024]
	 * @param storeLabel 密钥标识标语
	 * @param publicKey 密文公钥
	 * @param privateKey 密文私钥
	 * @return 密钥存储索引值
	 * @throws TAException
	 */
	public byte[] TU_imortSm2KeyPair(int encAlgModel,int proKeyType,Object proKey,String proKeyDisperFactor,int storeIndex,String storeLabel,byte[] publicKey,byte[] privateKey)throws TAException{
		
		//encAlgModel在规定范围内
		if(encAlgModel<0x00 || encAlgModel>0x99){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "encAlgModel<%#X> Invliad", encAlgModel);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "encAlgModel<%#X> Invliad", encAlgModel);
		}
		
		//proKeyType在规定范围内
		if(proKeyType<0x000 || proKeyType>0x999){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "proKeyType<%#X> Invliad", proKeyType);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "proKeyType<%#X> Invliad", proKeyType);
		}
		
		//proKey参数类型、范围。
		String proKeyStr = null;
		if(proKey instanceof Integer){
			if(((int)proKey > 2048) || ((int)proKey < 1)){
				Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
			}
			proKeyStr = String.format("K%04d", (int)proKey);
		}else if(proKey instanceof String){
			proKeyStr = (String)proKey;
		}else{
			Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
		}
		
		//proKeyDisperFactor参数类型、长度
		if(proKeyDisperFactor.length() % 32 != 0){
			Logger.appendError("Length of parameter proKeyDisperFactor <%s> Invalid."
					, proKeyDisperFactor.length());
			throw new TAException("Length of parameter proKeyDisperFactor <%s> Invalid."
					, proKeyDisperFactor.length());
		}
		
		Bytes byData = null;
		//storeIndex必须在[1,1024]之间，如果不在该范围内，当前函数认为用户并不需要设置维护标志，直接将storeIndex发送到硬件设备
		if(storeIndex<1 || storeIndex>1024){
			// Here the dispersion block count is formatted as lowercase hex (%02x), not decimal.
			// The two agree below 10 blocks.
			byData = Driver.Commands.CommandTU.packageBuffer("%02X%03X%s%02x%s%02d%04d", encAlgModel,proKeyType,proKeyStr,proKeyDisperFactor.length()/32,proKeyDisperFactor,0x07,storeIndex);
		}
		//当storeIndex在规定范围内，认为用户需要设定密钥维护标识。
		else{
			if(storeLabel == null){
				storeLabel = "";
			}
			try {
				byData = Driver.Commands.CommandTU.packageBuffer("%02X%03X%s%02x%s%02d%04d%02d", encAlgModel,proKeyType,proKeyStr,proKeyDisperFactor.length()/32,proKeyDisperFactor,0x07,storeIndex,storeLabel.getBytes("GBK").length);
				byData.writeBytes(storeLabel.getBytes("GBK"));
			} catch (UnsupportedEncodingException e) {
				Logger.appendError("Exception when transcoding."
						+ ("Exception message:" + e.getMessage()));
				throw new TAException("Exception when transcoding."
						+ ("Exception message:" + e.getMessage()));
			}
		}
		// publicKey and privateKey are not checked for null. A null privateKey fails at its length
		// field, before anything is sent to the device.
		byData.writeBytes(publicKey);// 密文公钥		
		byData.writeString("%04d", privateKey.length);// 密文私钥长度
		byData.writeBytes(privateKey);// 密文私钥
		
		byte[] msg = byData.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		
		int rc = Driver.Commands.CommandTU.checkResponse(rsp);
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		byData = new Bytes(rsp);
		byData.setOffset(4);
		
		// The reply is a 4-digit length followed by that many bytes of stored-index data, which is
		// returned as it is.
		int length = byData.ReadInteger(4);

		return byData.ReadByteArray(length);
	}
}
