package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

public class HardLib extends BaseHardLib {

	/**********************************************************************
	 * Description: 计算数据MAC值
	 * Output parameters: MAC值 转换为ASCII码
	 **********************************************************************/
	public String symmCalculateMac(int macMode, int valueFlag, int keyType, Object key, String deriveFactor, int sessionKeyFlag,
			String sessionKeyFactor, int paddingFlag, String iv, byte[] data) throws TAException {
		String keyStr = null;

		if(valueFlag > 80 || valueFlag < 0){
			Logger.appendError("Value of parameter valueFlag <%#X> Invalied.", valueFlag);
			throw new TAException("Value of parameter valueFlag <%#X> Invalied.", valueFlag);
		}
		if(!Driver.KeyType.hasValue(keyType)){
			Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%#X> Invalid.", keyType);
		}
		//key
		if(key instanceof Integer){
			// A key index must be between 1 and 2048 and is sent as "K" plus four digits, e.g. 5
			// becomes "K0005". A String key is sent exactly as given.
			if(((Integer)key) > 2048 || ((Integer)key) < 1){
				Logger.appendError("Value of parameter rsaKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter rsaKey Invalid, between '1' and '2048'");
			}
			keyStr = String.format("K%04d", (Integer)key);
		}else if(key instanceof String){
			keyStr = (String)key;
		}else{
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
			
		int deriveTimes = 0;
		if(deriveFactor != null){
			// Each derivation factor is 32 characters, so the count sent is length / 32; e.g. 64
			// characters gives 2, written as "02". Lengths that are not a multiple of 32, or more
			// than 8 factors (256 characters), are rejected.
			deriveTimes = deriveFactor.length() / 32;
			if(deriveFactor.length() % 32 != 0 || deriveTimes > 8){
				Logger.appendError("Length of deriveFactor <%d> Invalid.", deriveFactor.length());
				throw new TAException("Length of deriveFactor <%d> Invalid.", deriveFactor.length());
			}
		}else{
			// An absent factor becomes "" so the "%s" field adds nothing and the count stays 0.
			deriveFactor = "";
		}

		// Flag 1 needs a 16-character factor, and flags 2 and 5 need 32 characters. Flags 0, 3 and
		// 4 clear the factor so nothing is sent for it. Any other flag passes the factor on
		// unchecked.
		switch(sessionKeyFlag){
		case 1:{
			if(sessionKeyFactor == null){
				Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag);
				throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag);
			}
			if(sessionKeyFactor.length() != 16){
				Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag);
				throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag);
			}
			break;
		}
		case 2:
		case 5:{
			if(sessionKeyFactor == null){
				Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag);
				throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag);
			}
			if(sessionKeyFactor.length() != 32){
				Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag);
				throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag);
			}
			break;
		}
		case 0:
		case 3:
		case 4:{
			sessionKeyFactor = "";
			break;
		}
		default:break;//do nothing
		}
		
		// Only modes 1 and 3 carry an IV, of 16 or 32 characters. Other modes empty it, so nothing
		// is written after the data.
		if(macMode == 1 || macMode == 3){
			if((iv.length() != 16) && (iv.length() != 32)){
				Logger.appendError("Value of parameter IV <%s> Invalid.", iv);
				throw new TAException("Value of parameter IV <%s> Invalid.", iv);
			}
		}else{
			iv = new String();
		}
		
		// The field order here is the request layout: mode, valueFlag, key type in 3 hex digits,
		// key, derivation count and factors, session flag and factor, padding flag, and data
		// length in 4 hex digits. The raw data and then the IV follow it.
		Bytes bytes = Driver.Commands.CommandS0.packageBuffer("%02d%02d%03X%s%02X%s%02X%s%02X%04X",
				macMode, valueFlag, keyType, keyStr, deriveTimes, deriveFactor,
				sessionKeyFlag, sessionKeyFactor, paddingFlag, data.length);
		bytes.writeBytes(data);
		bytes.writeString(iv);
		
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);


		int rc = Driver.Commands.CommandS0.checkResponse(rsp);
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		// Response fields are read from offset 4 onward, after checkResponse has accepted the
		// reply.
		bytes.setOffset(4);
		// The MAC length in bytes is the last decimal digit of valueFlag, with 0 meaning 16; e.g.
		// valueFlag 48 gives 8 bytes and valueFlag 40 gives 16. The range check above keeps
		// valueFlag between 0 and 80.
		int length = (valueFlag % 10)==0?16:(valueFlag % 10);
		if(length == 0) length = 16;
		// The MAC comes back as hex text, two characters per byte, so an 8-byte MAC is read as 16
		// characters.
		String ret = bytes.ReadString(length*2);
		if(ret == null){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		// optional MAC ciphertext
		String encryptMAC = null;
		// Any bytes left after the MAC are taken as the MAC ciphertext, which must be exactly 16
		// characters.
		if(bytes.remainLength() != 0){
			encryptMAC = bytes.ReadString();
			if(encryptMAC.length() != 16){
				Logger.appendError("MAC ciphertext Length Faild.<%d>", encryptMAC.length());
				throw new TAException("MAC ciphertext Length Faild.<%d>", encryptMAC.length());
			}
		}
		
		return ret;
	}


	/**********************************************************************
	 * Description: RSA加密
	 * Input parameters: rsaKey int:索引; byte数组:公钥
	 * Output parameters: 加密结果
	 **********************************************************************/
	public byte[] rsaEncryptData(Object rsaKey, int paddingMode, byte[] data) throws TAException {

		byte[] msg = null;

		if(data == null){
			Logger.appendError("Value of parameter data Invalid, cannot be null.");
			throw new TAException("Value of parameter data Invalid, cannot be null.");
		}
		
		// The header is "01", the padding mode in two digits, and the data length in four decimal
		// digits, so the data must stay under 10000 bytes.
		Bytes bytes = Driver.Commands.Command3A.packageBuffer(String.format("01%02d%04d", paddingMode, data.length).getBytes(), data);
		if(rsaKey instanceof Integer){
			bytes.writeString(String.format(";K%04d", (Integer)rsaKey));
			msg = bytes.getBytes();
		}else if(rsaKey instanceof byte[]){
			// A public key given as bytes follows the ";K9999" marker directly, with no length
			// prefix.
			bytes.appendBuffer(String.format(";K9999").getBytes(), (byte[])rsaKey);
			msg = bytes.getBytes();
		}else{
			Logger.appendError("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
		}
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.Command3A.checkResponse(rsp);
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The reply carries a four-digit length followed by the result. A mismatch between the two
		// means a malformed response.
		int length = bytes.ReadInteger(4);
		byte[] ret = bytes.ReadByteArray();
		if(ret.length != length){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}

	/**********************************************************************
	 * Description: RSA加密 (OAEP)
	 * Input parameters: mgfHashAlg 哈希算法和掩码生成函数: 01 02 05 06 07 08
	 * 					 OAEPData OAEP算法填充中的参数, 最长99字节
	 * 					 indata 待加密数据
	 * 					 rsaKey int:索引; byte数组:公钥
	 * Output parameters: 加密结果
	 **********************************************************************/
	public byte[] rsaEncryptData_3A(int mgfHashAlg, byte[] OAEPData, byte[] indata,
			Object rsaKey) throws TAException {

		byte[] msg = null;
		switch(mgfHashAlg){
		case 1:
		case 2:
		case 5:
		case 6:
		case 7:
		case 8:{
			
			if(OAEPData.length > 99){
				Logger.appendError("Value of parameter OAEPData <%d> Invalid ", OAEPData.length);
				throw new TAException("Type of parameter OAEPData <%d> Invalid ", OAEPData.length);
			}
			if(indata == null || indata.length == 0){
				Logger.appendError("Value of parameter indata Invalid, cannot be null.");
				throw new TAException("Value of parameter indata Invalid, cannot be null.");
			}
			// The OAEP parameter length is sent in two digits, which is why it is limited to 99
			// bytes. Only hash codes 1, 2, 5, 6, 7 and 8 get this far.
			Bytes bytes = Driver.Commands.Command3A.packageBuffer(String.format("010201%02d%02d", mgfHashAlg, OAEPData.length).getBytes(), OAEPData);
			
			// After the OAEP parameter, a ';' separator starts the input data, which carries its
			// own four-digit length.
			bytes.writeString(";");
			bytes.writeString("%04d", indata.length);
			bytes.writeBytes(indata);
			if(rsaKey instanceof Integer){
				bytes.writeString(String.format(";K%04d", (Integer)rsaKey));
				msg = bytes.getBytes();
			}else if(rsaKey instanceof byte[]){
				// The encrypt path sends public key bytes without a length, unlike the decrypt
				// path.
				bytes.appendBuffer(String.format(";K9999").getBytes(), (byte[])rsaKey);
				msg = bytes.getBytes();
			}else{
				Logger.appendError("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
				throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
			}
			byte[] rsp = comm.buffSwap(msg);

			int rc = Driver.Commands.Command3A.checkResponse(rsp);
			if(rc != 0){
				Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
				throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
			}
			
			bytes = new Bytes(rsp);
			bytes.setOffset(4);
			int length = bytes.ReadInteger(4);
			byte[] ret = bytes.ReadByteArray();
			if(ret.length != length){
				Logger.appendError("Response Buffer abnormal.");
				throw new TAException("Response Buffer abnormal.");
			}
			return ret;
		}
		default:{
			Logger.appendError("Value of parameter mgfHashAlg <%d> Invalid", mgfHashAlg);
			throw new TAException("Value of parameter mgfHashAlg <%d> Invalid", mgfHashAlg);
		}
		}
	}

	/**********************************************************************
	 * Description: RSA解密
	 * Input parameters: rsaKey int:索引; byte数组:私钥
	 * Output parameters: 解密结果
	 **********************************************************************/
	public byte[] rsaDecryptData(Object rsaKey, int paddingMode, byte[] data) throws TAException {

		byte[] msg = null;

		if(data == null){
			Logger.appendError("Value of parameter data Invalid, cannot be null.");
			throw new TAException("Value of parameter data Invalid, cannot be null.");
		}
		
		Bytes bytes = Driver.Commands.Command3B.packageBuffer(String.format("01%02d%04d", paddingMode, data.length).getBytes(), data);
		if(rsaKey instanceof Integer){
			bytes.writeString(String.format(";K%04d", (Integer)rsaKey));
			msg = bytes.getBytes();
		}else if(rsaKey instanceof byte[]){
			// A private key given as bytes is preceded by its four-digit length after ";K9999", so
			// the key must be under 10000 bytes.
			bytes.appendBuffer(String.format(";K9999%04d", ((byte[])rsaKey).length).getBytes(), (byte[])rsaKey);
			msg = bytes.getBytes();
		}else{
			Logger.appendError("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
		}
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.Command3B.checkResponse(rsp);
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		int length = bytes.ReadInteger(4);
		byte[] ret = bytes.ReadByteArray();
		if(ret.length != length){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}

	/**********************************************************************
	 * Description: RSA解密 (OAEP)
	 * Input parameters: MgfHashAlg 哈希算法和掩码生成函数: 01 02 05 06 07 08
	 * 					 OAEPdata OAEP算法填充中的参数, 最长99字节
	 * 					 rsaKey int:索引; byte数组:私钥
	 * 					 inData 待解密数据
	 * Output parameters: 解密结果
	 **********************************************************************/
	public byte[] rsaDecryptData_3B(int MgfHashAlg, byte[] OAEPdata, Object rsaKey,
			byte[] inData) throws TAException {

		byte[] msg = null;
		switch(MgfHashAlg){
		case 1:
		case 2:
		case 5:
		case 6:
		case 7:
		case 8:{
			
			if(OAEPdata.length > 99){
				Logger.appendError("Value of parameter OAEPdata <%d> Invalid ", OAEPdata.length);
				throw new TAException("Type of parameter OAEPdata <%d> Invalid ", OAEPdata.length);
			}
			if(inData == null || inData.length == 0){
				Logger.appendError("Value of parameter inData Invalid, cannot be null.");
				throw new TAException("Value of parameter inData Invalid, cannot be null.");
			}
			// This uses the same layout as rsaEncryptData_3A, but with command 3B.
			Bytes bytes = Driver.Commands.Command3B.packageBuffer(String.format("010201%02d%02d", MgfHashAlg, OAEPdata.length).getBytes(), OAEPdata);
			
			bytes.writeString(";");
			bytes.writeString("%04d", inData.length);
			bytes.writeBytes(inData);
			if(rsaKey instanceof Integer){
				bytes.writeString(String.format(";K%04d", (Integer)rsaKey));
				msg = bytes.getBytes();
			}else if(rsaKey instanceof byte[]){
				// The private key bytes carry a four-digit length, as in rsaDecryptData.
				bytes.appendBuffer(String.format(";K9999%04d", ((byte[])rsaKey).length).getBytes(), (byte[])rsaKey);
				msg = bytes.getBytes();
			}else{
				Logger.appendError("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
				throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
			}
			byte[] rsp = comm.buffSwap(msg);

			int rc = Driver.Commands.Command3B.checkResponse(rsp);
			if(rc != 0){
				Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
				throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
			}
			
			bytes = new Bytes(rsp);
			bytes.setOffset(4);
			int length = bytes.ReadInteger(4);
			byte[] ret = bytes.ReadByteArray();
			if(ret.length != length){
				Logger.appendError("Response Buffer abnormal.");
				throw new TAException("Response Buffer abnormal.");
			}
			return ret;
		}
		default:{
			Logger.appendError("Value of parameter MgfHashAlg <%d> Invalid", MgfHashAlg);
			throw new TAException("Value of parameter MgfHashAlg <%d> Invalid", MgfHashAlg);
		}
		}
	}

	/**********************************************************************
	 * Description: 用RSA公钥导出对称密钥
	 * Input parameters: rsaPublicKey int:索引; byte数组:公钥
	 * 					 paddingMode 仅支持01
	 * 					 tarKeyType KEK, DEK 或 MDK
	 * Output parameters: [0] 密钥密文, [1] 16个字符的校验值
	 **********************************************************************/
	public Object[] rsaExportSymmKey(Object rsaPublicKey, byte[] publickeyAuthData, byte[] publickeyMac,
			int paddingMode, int tarKeyType, Object tarKey, String tarKeyDeriveFactor) throws TAException {
		String keyStr = null;

		// Only padding mode 01 is accepted, and only KEK, DEK or MDK can be exported.
		if(paddingMode != 1){
			Logger.appendError("Value of parameter paddingMode <%02d> Invalid.", paddingMode);
			throw new TAException("Value of parameter paddingMode <%02d> Invalid.", paddingMode);
		}
		if(tarKeyType != Driver.KeyType.KEK.getValue() && tarKeyType != Driver.KeyType.DEK.getValue()
				&& tarKeyType != Driver.KeyType.MDK.getValue()){
			Logger.appendError("Value of parameter tarKeyType <%03X> Invalid.", tarKeyType);
			throw new TAException("Value of parameter tarKeyType <%03X> Invalid.", tarKeyType);
		}
		if(tarKey instanceof Integer){
			keyStr = String.format("K%04d", (Integer)tarKey);
		}else if(tarKey instanceof String){
			keyStr = (String)tarKey;
		}else{
			Logger.appendError("Type of parameter tarKey Invalid.");
			throw new TAException("Type of parameter tarKey Invalid.");
		}
		// A null factor counts as zero derivations. The length must be a multiple of 32, and each
		// 32 characters adds one to the two-hex-digit count.
		tarKeyDeriveFactor = tarKeyDeriveFactor == null ? "" : tarKeyDeriveFactor;
		if(tarKeyDeriveFactor.length() % 32 != 0){
			Logger.appendError("Value(length) of parameter tarKeyDeriveFactor Invalid.");
			throw new TAException("Value(length) of parameter tarKeyDeriveFactor Invalid.");
		}
		Bytes bytes = Driver.Commands.CommandTV.packageBuffer("%02d%03X%s%02X%s", paddingMode,
				tarKeyType, keyStr, tarKeyDeriveFactor.length() / 32, tarKeyDeriveFactor);
		if(rsaPublicKey instanceof Integer){
			bytes.writeString("K%04d", (Integer)rsaPublicKey);
		}else if(rsaPublicKey instanceof byte[]){
			bytes.writeString("K9999");
			// The public key bytes are followed by their authentication data, a ';' and then the
			// MAC, in that order.
			bytes.appendBuffer((byte[])rsaPublicKey, publickeyAuthData, ";".getBytes(),publickeyMac);
		}else{
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'byte[]'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
		}

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandTV.checkResponse(rsp);
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		Object[] ret = new Object[2];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);

		// The ciphertext length is a 4-character field read with a radix argument of 16, unlike
		// the decimal lengths in the RSA replies.
		int length = bytes.ReadInteger(4,16);
		ret[0] = bytes.ReadByteArray(length);
		if(ret[0] == null){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		// The rest of the reply is the check value, which must be exactly 16 characters.
		ret[1] = bytes.ReadString();
		if((ret[1] == null) || ((String)ret[1]).length() != 16){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}
}
