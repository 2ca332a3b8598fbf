package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import cn.torbenia.net.Communication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class HardLib extends BaseHardLib {
	
	/**
	 * 使用对称密钥解密数据(支持密钥派生因子,会话密钥)
	 * 
	 * @param encFlag 加解密标志. 0：原文模式 1：ECB模式  2：CBC模式 3：CFB模式
	 *                    10：FPE FF1加密模式  11：FPE FF3加密模式
	 * @param keyType 加解密密钥类型
	 * @param KeyAdress 加解密密钥,Integer：地址(1~2048),String：密钥名
	 * @param deriveFactor 用于解密的密钥派生因子,长度为32的倍数,最多8组
	 * @param sessionKeyFlag 用于解密的会话密钥标志(0~5)
	 * @param sessionKeyFactor 输入的会话密钥或者输入用于生成会话密钥的因子;当sessionKeyFlag为0、3、4时不使用
	 * @param fillMode 解密填充方式
	 * @param iv 非原文模式下的初始向量
	 * @param cipherBuf 需要解密的数据
	 * @param Tweak FPE Tweak数据
	 * @param fpeDataType FPE加解密时指定的数据类型
	 * @param radix 当使用FPE加解密，需要指定当前密钥处理的加密基数
	 * @return 解密后的明文
	 * @throws TAException
	 */
	public byte[] S4_symmDecryptDataEx(int encFlag,int keyType,Object KeyAdress,String deriveFactor,int sessionKeyFlag,String sessionKeyFactor,
			int fillMode, String iv, byte[] cipherBuf,byte[] Tweak,int fpeDataType,int radix) throws TAException{
		switch (encFlag) {
		case 0:
		case 10:
		case 11:
			break;
		case 1:
		case 2:
		case 3:
			// ECB, CBC and CFB all need iv here because it is appended after the ciphertext; modes
			// 0, 10 and 11 do not use it.
			if(iv==null){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, 
				String.format("Value of parameter iv <null> Invalid when encFlag=%d", encFlag));
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, 
							String.format("Value of parameter iv <null> Invalid when encFlag=%d", encFlag));
			}
			break;
		default:
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, 
					String.format("Value of parameter encFlag <%d> Invalid.", encFlag));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, 
					String.format("Value of parameter encFlag <%d> Invalid.", encFlag));
		}
		
		//密钥类型
		if (!Driver.KeyType.hasValue(keyType)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, 
					String.format("Value of parameter keyType <%#X> Invalid.", keyType));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, 
					String.format("Value of parameter keyType <%#X> Invalid.", keyType));
		}
		//地址
		String keyStr = null;
		if (KeyAdress instanceof Integer) {
			if ((int)KeyAdress > 2048 || (int)KeyAdress < 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, 
						"Value of parameter encKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, 
						"Value of parameter encKey Invalid, between '1' and '2048'");
			}
			// A numeric address becomes a fixed five-character name, so 7 becomes "K0007"; a
			// String name is passed through as given.
			keyStr = String.format("K%04d", (int)KeyAdress);
		} else if(KeyAdress instanceof String){
			keyStr = (String) KeyAdress;
		} else {
			Logger.appendError("Type of parameter encKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter encKey Invalid, 'int' or 'String'.");
		}
		
		
		//密钥派生
		int deriveTimes = 0;
		if (deriveFactor != null) {
			// Each derivation step takes 32 characters, so a 96-character factor gives 3 steps;
			// the count is sent as two hex digits.
			deriveTimes = deriveFactor.length() / 32;
			if (deriveFactor.length() % 32 != 0 || deriveTimes > 8) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
						String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
						String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
			}
		} else {
			// A null factor is treated as no derivation: zero steps and an empty field in the
			// message.
			deriveFactor = "";
		}
		//会话密钥
		switch (sessionKeyFlag) {
			case 0://明文
				// Flags 0, 3 and 4 discard any supplied factor and send an empty field.
				sessionKeyFactor = "";
				break;
			case 1://线路密钥
				if(sessionKeyFactor==null){
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, 
					String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
						throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, 
								String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
				}
				// Flag 1 needs a 16-character factor, while flags 2 and 5 need 32.
				if (sessionKeyFactor.length() != 16) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
							String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(),sessionKeyFlag));
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
							String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(),sessionKeyFlag));
				}
				break;
			case 2:
				if(sessionKeyFactor==null){
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, 
					String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
						throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, 
								String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
				}
				if (sessionKeyFactor.length() != 32) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
							String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(),sessionKeyFlag));
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
							String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(),sessionKeyFlag));
				}
				break;
			case 3:
				sessionKeyFactor = "";
				break;
			case 4:
				sessionKeyFactor = "";
				break;
			case 5:
				if(sessionKeyFactor==null){
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, 
					String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
						throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, 
								String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
				}
				if (sessionKeyFactor.length() != 32) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
							String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(),sessionKeyFlag));
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
							String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(),sessionKeyFlag));
				}				
				break;
			default:
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, 
						String.format("Value of parameter sessionKeyFlag <%d> Invalid.", sessionKeyFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, 
						String.format("Value of parameter sessionKeyFlag <%d> Invalid.", sessionKeyFlag));
		}
		
		
		//数据类型
		int dataType = 5;
		
		Bytes bytes = null;
		
		switch (encFlag) {
		//FPE
		case 10:
		case 11:
			// For FPE the data-type field is fixed at 5 and fillMode is not sent; fpeDataType and
			// radix go at the end of the message instead.
			bytes = Driver.Commands.CommandS4.packageBuffer(
					"%02X%03X%s%02X%s%02X%s%02X%04X", 
					encFlag,keyType, keyStr, 
					deriveTimes, deriveFactor, 
					sessionKeyFlag, sessionKeyFactor, 
					dataType, cipherBuf.length);
			
			bytes.writeBytes(cipherBuf);
			// FF1 (encFlag 10) always writes the tweak length and bytes, so a null Tweak fails
			// here, while FF3 (encFlag 11) accepts a null or empty tweak.
			if(encFlag == 10){
				//Tweak
				bytes.writeString("%04d",Tweak.length);
				bytes.writeBytes(Tweak);		
				
			}else if(encFlag == 11){
				//fpe tweak
				if(Tweak == null || Tweak.length == 0){
					
					bytes.writeString("%04d",0);
				}else{
					// An FF3 tweak must be empty or exactly 7 bytes; any other length is rejected
					// before anything is sent.
					if(Tweak.length!= 7){
						throw new TAException("Value of Parameter Tweak Faild.");
					}
					bytes.writeString("%04d",7);
					bytes.writeBytes(Tweak);	
				}
				
			}
			//数据类型
					
			bytes.writeString("%02X%04d",fpeDataType, radix);		
			break;
		default:
			bytes = Driver.Commands.CommandS4.packageBuffer(
					"%02X%03X%s%02X%s%02X%s%02X%04X", 
					encFlag,keyType, keyStr, 
					deriveTimes, deriveFactor, 
					sessionKeyFlag, sessionKeyFactor, 
					fillMode, cipherBuf.length);
			bytes.writeBytes(cipherBuf);
			// Only modes 1 to 3 have an IV appended; mode 0 sends none, which is why the first
			// switch does not require iv for it.
			if (encFlag != 0) bytes.writeString(iv);
			break;
		}
		byte[] msg = bytes.getBytes();
		byte [] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandS4.checkResponse(rsp);
		
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		bytes = new Bytes(rsp);
		// The first four bytes of the response are skipped before the length field is read;
		// checkResponse has already judged them.
		bytes.setOffset(4);		
	
		
		// The response carries a 4-digit hex length; with bytes at offset 4, "001A" gives 26, and
		// a mismatch with the bytes that follow is treated as a malformed reply.
		int length = bytes.ReadInteger(4,16);
		if (length < 0) {
			Logger.appendError(ErrorCodes.FRMERR_FAILED, "Response Buffer abnormal.");
			throw new TAException(ErrorCodes.FRMERR_FAILED, "Response Buffer abnormal.");
		}
		byte [] ret = bytes.ReadByteArray();
		if (length != ret.length) {
			Logger.appendError(ErrorCodes.FRMERR_FAILED, "Response Buffer abnormal.");
			throw new TAException(ErrorCodes.FRMERR_FAILED, "Response Buffer abnormal.");
		}
		return ret;		
	}
	
	/**
	 * RSA密钥加载
	 * 包含RSA密钥指令和密钥序列号同步到各设备
	 * 
	 * @param privateKeyType 私钥类型,为'P'时写入类型和私钥格式
	 * @param privateFormat 私钥格式,为1时需要私钥保护口令
	 * @param privatePassword 私钥保护口令
	 * @param privateKeyData 二进制私钥文件的内容
	 * @param index 密钥存储位置
	 * @param keyTag 密钥序列号
	 * @return 对应每个设备返回值
	 * @throws TAException
	 */
	public int[] lodingRsaKey_EJ_SwapAll(char privateKeyType,int privateFormat,String privatePassword,byte[] privateKeyData,
			int index,String keyTag) throws TAException{
		// The private key length leads the message as 4 decimal digits, so the key data must be
		// shorter than 10000 bytes.
		Bytes bs = Driver.Commands.CommandEJ.packageBuffer("%04d",privateKeyData.length);
		if(privateKeyType == 'P'){
			// The type and format fields are written only for type 'P'; a password is added only
			// when the format is 1, and a null password then fails.
			bs.writeString("%c%02x",privateKeyType,privateFormat);
			//私钥口令长度及口令
			if(privateFormat==1){
				bs.writeString("%02d%s",privatePassword.length(),privatePassword);
			}
		}
		bs.writeBytes(privateKeyData);
		// The key tag length is counted in chars and written with 2 digits, so a tag with
		// non-ASCII characters may not match its encoded byte length.
		bs.writeString("%04d%02d%s",index,keyTag.length(),keyTag);
		byte[] msg = bs.getBytes();
		int devices = comm.getHsms().length;
		int [] checkValue = new int[devices];
		// Each device is sent the same message in turn; a failure on one is recorded in its own
		// slot and does not stop the others.
		for (int i = 0; i < devices; i++) {
			byte[] rsp = comm.buffSwap(comm.getHsms()[i].getHost(), msg);
			int rc = Driver.Commands.CommandEJ.checkResponse(rsp);
			String result = null;
			if (rc != 0) {
				Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed. Ip:"+comm.getHsms()[i].getHost()+",Please check !");
				System.err.println(Driver.ErrorCodes.getInstance(rc) + " Failed. Ip:"+ comm.getHsms()[i].getHost()+",Please check !");
				checkValue[i] = rc;
			}else{
				checkValue[i] = 0;
			}					
		}
		return checkValue;
	}
	/**
	 * RSA密钥加载(返回所有设备错误讯息)
	 * 包含RSA密钥指令和密钥序列号同步到各设备
	 * @param privateKeyType 私钥类型,为'P'时写入类型和私钥格式
	 * @param privateFormat 私钥格式,为1时需要私钥保护口令
	 * @param privatePassword 私钥保护口令
	 * @param privateKeyData 二进制私钥文件的内容
	 * @param index 密钥存储位置
	 * @param keyTag 密钥序列号GBK格式
	 * @return 设备列表返回值,为空则为成功
	 * @throws TAException
	 */
	public ArrayList<String> lodingRsaKey_EJ_SwapAllEx(char privateKeyType,int privateFormat,String privatePassword,byte[] privateKeyData,
			int index,String keyTag) throws TAException{
		Bytes bs = Driver.Commands.CommandEJ.packageBuffer("%04d",privateKeyData.length);
		if(privateKeyType == 'P'){
			bs.writeString("%c%02x",privateKeyType,privateFormat);
			//私钥口令长度及口令
			if(privateFormat==1){
				bs.writeString("%02d%s",privatePassword.length(),privatePassword);
			}
		}
		bs.writeBytes(privateKeyData);
		byte[] keyLable = new byte[0];
		try {
			if (keyTag != null) {
				// The tag is encoded as GBK before its length is taken, so the length field counts
				// bytes rather than chars; a null tag sends length 0.
				keyLable = keyTag.getBytes("GBK");
			}
		} catch (UnsupportedEncodingException e) {
			Logger.appendError("Key header encoding conversion failed");
			throw new TAException("Key header encoding conversion failed");
		}
		bs.writeString("%04d%02d",index,keyLable.length);
		bs.writeBytes(keyLable);
		byte[] msg = bs.getBytes();
		ArrayList<Communication.Ret> rets = comm.bufferSwapAll(msg);
		ArrayList<String> result = new ArrayList<>();
		for(int i = 0;i<rets.size();i++){
			// A first response byte of 100 is reported as a failed sync for that device, and its
			// response is not checked further.
			if(rets.get(i).getHsmReturn()[0] == 100){
				result.add(rets.get(i).getName()+" Key synchronization failed.");
				continue;
			}
			int rc = Driver.Commands.CommandEJ.checkResponse(rets.get(i).getHsmReturn());
			if (rc != 0) {
				Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
				// Failures are returned as messages rather than thrown, so an empty list means
				// every device accepted the key.
				result.add("operation failed error code :"+rc);
			}
		}
		return result;
	}
	
	/**
	 * SM2密钥对加载(包含服务器同步)
	 * 包含SM2密钥对指令和密钥序列号同步到各设备
	 * 
	 * @param sm2PublicKey SM2公钥
	 * @param sm2PrivateKey SM2私钥数据
	 * @param index 密钥存储位置
	 * @param keyTag 密钥序列号,最长16
	 * @return 对应每个设备返回值
	 * @throws TAException
	 */
	public int[] E1_loadSM2KeyPair_SwapAll(byte[] sm2PublicKey,byte[] sm2PrivateKey,int index,String keyTag) throws TAException {
		// Tags longer than 16 chars are rejected because the length is sent as two decimal digits.
		if(keyTag!=null && keyTag.length()>16){
			Logger.appendError("Value of parameter keyTag <%s> Invalid.", keyTag);
			throw new TAException("Value of parameter keyTag <%s> Invalid.", keyTag);			
		}
		String newKeyTag = "";
		if(keyTag!=null && keyTag.length()!=0){
			newKeyTag=keyTag;
		}else{
			newKeyTag="";
		}
		// The E1 message starts with the literal "07", then the public key is written raw with no
		// length prefix before it.
		Bytes bytes = Driver.Commands.CommandE1.packageBuffer("07");
		bytes.writeBytes(sm2PublicKey);
		bytes.writeString("%04d",sm2PrivateKey.length);
		bytes.writeBytes(sm2PrivateKey);
		bytes.writeString("%04d",index);
		bytes.writeString("%02d",newKeyTag.length());
		bytes.writeString(newKeyTag);
		byte[] msg = bytes.getBytes();
		
		int devices = comm.getHsms().length;
		int [] checkValue = new int[devices];
		// As with the RSA load, each device is contacted in turn and its return code is kept in
		// the matching slot.
		for (int i = 0; i < devices; i++) {
			byte[] rsp = comm.buffSwap(comm.getHsms()[i].getHost(), msg);
			int rc = Driver.Commands.CommandE1.checkResponse(rsp);
			if (rc != 0) {
				Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed. Ip:"+comm.getHsms()[i].getHost()+",Please check !");
				System.err.println(Driver.ErrorCodes.getInstance(rc) + " Failed. Ip:"+ comm.getHsms()[i].getHost()+",Please check !");
				checkValue[i] = rc;
			}else{
				checkValue[i] = 0;
			}					
		}
		return checkValue;
	}
	
	/**
	 * 使用对称密钥对ECC密钥加密输出(加密输出SM2私钥)
	 * 
	 * @param encAlgModel
	 *            加解密模式
	 * @param proKeyType
	 *            保护密钥类型,0x0000 或 0x0109
	 * @param proKey
	 *            保护密钥地址,Integer：地址,String：密钥名
	 * @param proKeyDisperFactor
	 *            保护密钥分散因子,长度为32的倍数
	 * @param CurveFlag
	 *            曲线标识
	 * @param SM2KeyIndex
	 *            SM2密钥索引值,指定SM2密钥加密输出,若输入9999则只需用到publicKey和privateKey
	 * @param publicKey
	 *            当指定SM2密钥索引值为9999的时候，该Buffer存放SM2公钥
	 * @param privateKey
	 *            当指定SM2密钥索引值为9999的时候，该Buffer存放SM2私钥
	 * @return 公钥和加密后的私钥
	 * @throws TAException
	 */
	
	public ArrayList<byte[]> TT_encExportECCKeyEx(int encAlgModel,int proKeyType,
			Object proKey,String proKeyDisperFactor,int CurveFlag,int SM2KeyIndex,byte[] publicKey,byte[] privateKey) throws TAException{
		
		// Only the protection key types 0x0000 and 0x0109 are accepted.
		if(proKeyType!=0x0 && proKeyType!=0x109){
			Logger.appendError("Value of parameter proKeyType <%d> Invalid.", proKeyType);
			throw new TAException("Value of parameter proKeyType <%d> Invalid.", proKeyType);
		}		
		//保护密钥地址
		String proKeyStr=null;
		if (proKey instanceof Integer) {
			if((int)proKey > 2048 || (int)proKey < 1){
				Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
			}
			proKeyStr = String.format("K%04d", (int)proKey);
		} else if(proKey instanceof String){
			proKeyStr = (String) proKey;
		} else {
			Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
		}
		
		
		// The dispersion factor length must be a multiple of 32; a null factor throws
		// NullPointerException here instead of being treated as empty.
		if(proKeyDisperFactor.length()%32!=0){
			Logger.appendError("Length of parameter proKeyDisperFactor <%s> Invalid.",proKeyDisperFactor.length());
			throw new TAException("Length of parameter proKeyDisperFactor <%s> Invalid.",proKeyDisperFactor.length());					
		}
		// Index 9999 means the key pair is supplied in the request, so both buffers must be
		// present and non-empty.
		if(SM2KeyIndex==9999){
			if(publicKey==null || publicKey.length==0){
				Logger.appendError("Value of parameter publicKey Invalid.");
				throw new TAException("Value of parameter publicKey  Invalid.");					
			}
			if(privateKey==null || privateKey.length==0){
				Logger.appendError("Value of parameter privateKey Invalid.");
				throw new TAException("Value of parameter privateKey Invalid.");					
			}
		}
		
		String newPublicKey="";
		String newPrivateKey="";
		if(SM2KeyIndex==9999){
			// The keys are converted to hex and back before writing, so the bytes written match
			// the input arrays.
			newPublicKey=Forms.byteToHexString(publicKey);
			newPrivateKey=Forms.byteToHexString(privateKey);
		}else{
			newPublicKey="";
			newPrivateKey="";
		}
		Bytes bytes =null;
		if(SM2KeyIndex==9999){
				bytes = Driver.Commands.CommandTT.packageBuffer(
						"%02X%03X%s%02d%s%02d%04d",
						encAlgModel,
						proKeyType,
						proKeyStr,
						proKeyDisperFactor.length()/32,
						proKeyDisperFactor,
						CurveFlag,
						SM2KeyIndex);
				bytes.writeBytes(Forms.hexStringToByte(newPublicKey));
				bytes.writeString("%04d", Forms.hexStringToByte(newPrivateKey).length);
				bytes.writeBytes(Forms.hexStringToByte(newPrivateKey));
				
		}else{
			
			bytes = Driver.Commands.CommandTT.packageBuffer(
				"%02X%03X%s%02d%s%02d%04d",
				encAlgModel,
				proKeyType,
				proKeyStr,
				proKeyDisperFactor.length()/32,
				proKeyDisperFactor,
				CurveFlag,
				SM2KeyIndex);
		}
		byte[] msg = bytes.getBytes();
		// The export is sent only to the first configured device.
		byte[] rsp = comm.buffSwap(comm.getHsms()[0].getHost(), msg);
		int rc = Driver.Commands.CommandTT.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		ArrayList<byte[]> ret = null;
		int length = 0;
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		ret = new ArrayList<>();
		// The public key length is taken from its DER encoding, and then a 4-digit length prefix
		// is read for the encrypted private key.
		length = bytes.calcDerBuffLength();
		ret.add(bytes.ReadByteArray( length));//公钥
		length = bytes.ReadInteger(4);
		ret.add(bytes.ReadByteArray(length));//私钥
		return ret;	
		
	}
	

}
