package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import cn.torbenia.net.Communication;
import java.util.ArrayList;

/**
 * Client-side request builders for HSM commands Q4, MU and NP (each a single call over comm, sent
 * to every device for NP) and N7: each method validates its arguments, packs the request, swaps it
 * with the device and parses the reply after the 4-byte header.
 */
public class HardLib extends BaseHardLib  {
	/**
	 * 
	 * 功能说明：密钥派生对称解密密文(Q4)

	    参       数	描       述
	    encFlag	按照ISO/IEC 10116标准，解密输入数据，编码如下 :
	    0 =每次解密一段64bits的数据块，结果对每段输入数据来说与算法ECB模式相同
	    1 =以64bits为一段，解密输入数据，结果对所有输入数据来说与算法CBC模式相同
	    2 =以64bits为一段，解密输入数据，然后把最后64bits的明文拷贝作为M
	          AC,对所有输入数据来说与算法OFB模式相同
	    3 = 以64bits为一段，解密输入数据，然后把最后64bits的明文拷贝作为MAC，对所有输入数据来说
		        与算法CFB模式相同
	    keyType	密钥类型标识：’0’、’1’、 ’2’ 、‘3’ 、‘4’
	    key	密钥值：
	    16H或32H：当类型标识为 ‘0’或’1’时，该值使用TMK加密。
	    ‘Innnn’：当类型标识为 ‘2’时，该值使用本地存储的密钥nnnn(1-2048) 。
	    ‘Knnnn’：当类型标识为 ‘3’或‘4’时，该值使用本地存储的密钥nnnn(1-2048) 。
	    传入整数时按 ‘Knnnn’ 处理。
	    deriveFactor	(可选)派生因子，由 派生因子1 +…+ 派生因子n组成；
	    派生因子使用TMK加密，每个派生因子为32H，n不超过8；派生次数由长度计算。
	    sessionKeyFlag	0 ：密码机使用 LMK 解密Key；
	    1 ：密码机使用TMK/TPK 解密Key；
	    2 表示使用TMK和派生因子解密Key，
	    3、4、5 密码机使用SMK 解密Key
	    sessionKeyFactor	sessionKeyFlag为1 时，需要提供
	    解密密钥(16H)，采用 TMK 加密
	    sessionKeyFlag 为 2 时，需要提供
	    密钥因子(32H)，采用 TMK 加密
	    sessionKeyFlag 为 5 时，需要提供解密密钥(32H)，采用 SMK 加密
	    paddingFlag	0: 不去掉padding字节，1：去掉padding字节
	    iv	如果encFlag为1～3时，需要提供16或32个HEX字符长度，表示加密用的64位初始向量。
	    data	需要解密的数据，二进制格式。
	 * 
	 * @param encFlag
	 * @param keyType
	 * @param key
	 * @param deriveFactor
	 * @param sessionKeyFlag
	 * @param sessionKeyFactor
	 * @param paddingFlag
	 * @param iv
	 * @param data
	 * @return byte[] 解密后的数据
	 * @throws TAException 
	 */
	public byte[] Q4_symmDecryptData(int encFlag, String keyType,Object key,String deriveFactor, 
	                               int sessionKeyFlag,String sessionKeyFactor, int paddingFlag,String iv,
	                               byte[] data) throws TAException {
		// 检查参数
		switch (encFlag) {// encFlag enum{0,1,2,3}
		// ECB takes no IV; it is forced to empty so the IV written after the data adds nothing to
		// the request.
		case 0:
			iv = "";
			break;
		case 1: case 2: case 3:
			// Only a null IV is rejected here; its length is not checked before it is sent.
			if (iv == null) {
				Logger.appendError(
						"Value of parameter iv <null> Invalid when encFlag=%d",
						encFlag);
				throw new TAException(
						"Value of parameter iv <null> Invalid when encFlag=%d",
						encFlag);
			}
			break;
		default:
			Logger.appendError(
					"Value of parameter encFlag <%d> Invalid.", encFlag);
			throw new TAException(
					"Value of parameter encFlag <%d> Invalid.", encFlag);
		}
		
		String keyStr = null;
		if (key instanceof Integer) {
			if (((Integer) key).intValue() > 2048
					|| ((Integer) key).intValue() < 1) {
				Logger.appendError(
						"Value of parameter rsaKey Invalid, between '1' and '2048'");
				throw new TAException(
						"Value of parameter rsaKey Invalid, between '1' and '2048'");
			} else {
				// An integer key index is sent as 'K' plus four digits, e.g. 7 becomes "K0007";
				// only 1 to 2048 is accepted.
				keyStr = String.format("K%04d", (Integer) key);
			}
		} else if (key instanceof String) {
			// A string key is passed through unchanged, so stored-key forms such as "Innnn" must
			// be given as strings.
			keyStr = (String) key;
		} else {
			Logger.appendError(
					"Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(
					"Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		
		// deriveTimes, deriveFactor
		int deriveTimes = 0;
		if (deriveFactor != null) {
			// The number of derivations follows from the length: each factor is 32 characters, so
			// 64 characters means 2 derivations; lengths that are not a multiple of 32 or give
			// more than 8 are rejected.
			deriveTimes = deriveFactor.length() / 32;
			if (deriveFactor.length() % 32 != 0 || deriveTimes > 8) {
				Logger.appendError("Length of deriveFactor <%d> Invalid.",
						deriveFactor.length());
				throw new TAException("Length of deriveFactor <%d> Invalid.",
						deriveFactor.length());
			}
		} else {
			// With no factors the derivation count stays 0 and an empty string is packed in their
			// place.
			deriveFactor = "";
		}
		
		// sessionKeyFlag, sessionKeyFactor
		switch (sessionKeyFlag) {
		case 0: case 3:	case 4:
			// These flags take no factor, so any value passed is dropped and an empty field is
			// sent.
			sessionKeyFactor = "";
			break;
		case 1:
			if (sessionKeyFactor == null) {
				Logger.appendError(
						"Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
						sessionKeyFlag);
				throw new TAException(
						"Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
						sessionKeyFlag);
			} else if (sessionKeyFactor.length() != 16) {
				Logger.appendError(
						"Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
						sessionKeyFactor.length(), sessionKeyFlag);
				throw new TAException(
						"Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
						sessionKeyFactor.length(), sessionKeyFlag);
			}
			break;
		case 2:
			if (sessionKeyFactor == null) {
				Logger.appendError(
						"Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
						sessionKeyFlag);
				throw new TAException(
						"Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
						sessionKeyFlag);
			} else if (sessionKeyFactor.length() != 32) {
				Logger.appendError(
						"Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
						sessionKeyFactor.length(), sessionKeyFlag);
				throw new TAException(
						"Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
						sessionKeyFactor.length(), sessionKeyFlag);
			}
			break;
		case 5:
			if (sessionKeyFactor == null) {
				Logger.appendError(
						"Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
						sessionKeyFlag);
				throw new TAException(
						"Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
						sessionKeyFlag);
			} else if (sessionKeyFactor.length() != 32) {
				Logger.appendError(
						"Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
						sessionKeyFactor.length(), sessionKeyFlag);
				throw new TAException(
						"Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
						sessionKeyFactor.length(), sessionKeyFlag);
			}
			break;
		
		default:
			Logger.appendError(
					"Value of parameter sessionKeyFlag <%d> Invalid.",
					sessionKeyFlag);
			throw new TAException(
					"Value of parameter sessionKeyFlag <%d> Invalid.",
					sessionKeyFlag);
		}
		//data
		if(data==null){
			throw new TAException("Value of Parameter data Faild.<null>");
		}

		// 打包发送
		Bytes bytes = Driver.Commands.CommandQ4.packageBuffer(
				"%02X%s%s%02X%s%02X%s%02X%04X", encFlag, keyType, keyStr,
				deriveTimes, deriveFactor, sessionKeyFlag, sessionKeyFactor,
				paddingFlag, data.length);
		bytes.writeBytes(data);
		bytes.writeString(iv);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		// 检查回码
		int rc = Driver.Commands.CommandQ4.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}// 解析
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The payload length is a 4-character field parsed in base 16, so "0010" means 16 bytes; a
		// negative value or a mismatch with the bytes actually read rejects the reply.
		int length = bytes.ReadInteger(4, 16);
		if (length < 0) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		
		byte[] ret = bytes.ReadByteArray();
		if (length != ret.length) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}
	
	/**
	 * MU 功能  计算MAC
	 * @param Flag   1H  处理标志'0','1','2','3' 0-单包单次；3-单包单次(不使用IV) 
	 *                   若Flag=2或3时，初始值MAC链，则IV为有效值。
	 * @param keyType      IN  1H  密钥类型'0','1' 0 - TAK Key Type；1 - SessionKey Key Type
      				  0：TAK（终端密钥） 1：其它，由配置文件决定
	 * @param keyLength    IN  1H  密钥长度'0','1'    0：单倍（单DES、其它）1：双倍
	 * @param dataType     IN  1H  数据类型'0','1'    0 - Data Block Type；1 - Key Block Type
	 * @param Key      IN  整数：以密钥编号访问(1-2048)；字符串：密钥值
 	 * @param IV            可选域
 	 *                   当Flag=2，则需要提供，16或32H，该IV可以为前一MAC，也可以为0；
 	 *                   当Flag=3，则需要提供，16或32H，该值可以为前一MAC，也可以为0；
 	 *                   若Flag=0或1，则不需要
	 * @param data         需要计算MAC的数据
	 * @return string  长度IV.length=16、32的MAC值，对应IV=16、32
	 * @throws TAException 
	 */
	public static int MU_group = 0xFFF;
	public String calculateMAC_MU (int Flag,int keyType,int keyLength,int dataType,Object Key,String IV,byte[] data) throws TAException {
		// 检查参数
		switch (Flag) {//Flag ：0-单包单次；1-多包首次；2-多包非首次；3-单包单次(无IV)
		// Flags 2 and 3 carry an IV that must be 16 or 32 characters; a null IV here throws before
		// the check completes. Flags 0 and 1 send no IV, and other flag values are not rejected.
		case 2:
			if(IV.length()!=16&&IV.length()!=32){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Value of Parameter IV.length <%d> when Flag=2/3 Faild.",IV.length());//IV长度错
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter IV.length <%d> when Flag=2/3 Faild.",IV.length());//IV长度错
			}
			break;
		case 3:
			if(IV.length()!=16&&IV.length()!=32){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Value of Parameter IV.length <%d> when Flag=2/3 Faild.",IV.length());//IV长度错
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter IV.length <%d> when Flag=2/3 Faild.",IV.length());//IV长度错
			}
			break;
		}
		// key type 
		if(keyType!=0&&keyType!=1){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter keyType <%d> Faild. must be 0/1",keyType);//参数错
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter keyType <%d> Faild. must be 0/1",keyType);//参数错
		}
		// key length
		if(keyLength!=0&&keyLength!=1){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter keyLength <%d> Faild. must be 0/1",keyLength);//参数错
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter keyLength <%d> Faild. must be 0/1",keyLength);//参数错
		}
		// data type
		if(dataType!=0&&dataType!=1){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter dataType <%d> Faild. must be 0/1",dataType);//参数错
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,"Value of Parameter dataType <%d> Faild. must be 0/1",dataType);//参数错
		}
		// keyStr
		String keyStr = null;
		if(Key instanceof Integer){
			if(((Integer) Key).intValue()>2048||((Integer) Key).intValue()<1){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter Key <%d> Invalid, between '1' and '2048'",Key);//参数值错
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,"Value of parameter Key <%d> Invalid, between '1' and '2048'",Key);//参数值错
			}else{
				// Same index form as Q4: 12 becomes "K0012".
				keyStr = String.format("K%04d", (Integer)Key);
			}
		}else if(Key instanceof String){
			keyStr = (String)Key;
		}else{
			Logger.appendError("Type of parameter Key Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter Key Invalid, 'int' or 'String'.");
		}
		// 打包发送
		Bytes bytes = Driver.Commands.CommandMU.packageBuffer(
				"%1d%1d%1d%1d%s", Flag, keyType,keyLength,dataType,keyStr);
		// The IV is inserted between the key and the data length only for flags 2 and 3, matching
		// the validation above.
		switch (Flag){case 2:case 3:
		    bytes.writeString(IV);
			break;
		}
		// The data length is sent as 4 hex digits, e.g. 300 bytes as "012C".
		bytes.writeString("%04X",data.length);
		bytes.writeBytes(data);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		// 检查回码
		int rc = Driver.Commands.CommandMU.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}// 解析
		String result = null;
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// For flags 0 and 3 the MAC is returned without a length check; for 1 and 2 it must be 16
		// or 32 characters. For any other flag the result stays null.
		switch(Flag){case 0:case 3:  //Flag=0或3时不检查返回长度
			result = bytes.ReadString();
			break;
		case 1:case 2:
			result = bytes.ReadString();//returnMAC
			if((result.length()!=32&&result.length()!=16)){//recive_IV
				Logger.appendError(ErrorCodes.FRMERR_FAILED,"Response recive_IV.length() abnormal.");//执行指令失败
				throw new TAException(ErrorCodes.FRMERR_FAILED,"Response recive_IV.length() abnormal.");//执行指令失败
			}
			break;
		}
		return result;
	}
	
	/**
	 * 
	 *  功能说明：查询硬件加密机各个服务的状态(NP)
	 * @return  每台加密机依次返回以下各项：
	 *		名称
	 *		TCPFAULT  '0'有错误 '1'无错误
	 *		TCPPROTOCOL  TCP连接是否使用SSL协议
	 *		业务调度-服务器（客户）数
	 *		业务调度-TCP连接总数
	 *		业务执行服务-TCP连接总数
	 *		加密机日志选择服务-TCP连接总数
	 *		加密机运行时间
	 *	连接失败的加密机只返回名称和 "Connection To Hsm Faild."
	 * @throws TAException 
	 */
	public ArrayList<String> getHsmFunctionState() throws TAException {
		ArrayList<String> result = new ArrayList<String>();
		Bytes bytes = Driver.Commands.CommandNP.packageBuffer();
		byte[] msg = bytes.getBytes();
		ArrayList<Communication.Ret> rsp = comm.bufferSwapAll(msg);
		for(int i=0;i<rsp.size();i++){
			// A first return byte of 100 marks a device whose connection closed; it contributes
			// only its name and a failure text, and the loop continues with the next device.
			if(rsp.get(i).getHsmReturn()[0]==100){ //给出连接closed的回码
				result.add(rsp.get(i).getName());
				result.add("Connection To Hsm Faild.");
			}else{
				// Any other device returning a non-zero code aborts the whole call, so entries
				// already collected for earlier devices are not returned.
				int rc = Driver.Commands.CommandNP.checkResponse(rsp.get(i).getHsmReturn());
				if (rc != 0) {
					Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
					throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
				}//解析
				bytes = new Bytes(rsp.get(i).getHsmReturn());
				bytes.setOffset(4);
				result.add(rsp.get(i).getName());
				// Each reachable device adds eight entries in a fixed order: name, two 1-character
				// flags, then the four counters and the run time, after 6 reserved bytes are
				// skipped.
				result.add(bytes.ReadString(1));//TCPFAULT
				result.add(bytes.ReadString(1));//TCPPROTOCOL=[TCP/SSL]
				bytes.skipBytes(6);  //保留位
				result.add(bytes.ReadString(4)); //业务调度-服务器（客户）数
				result.add(bytes.ReadString(4)); //业务调度-TCP连接总数
				result.add(bytes.ReadString(6)); //业务执行服务-TCP连接总数
				result.add(bytes.ReadString(6)); //加密机日志选择服务-TCP连接总数
				result.add(bytes.ReadString(16));//加密机运行时间
			}
		}
		return result;
	}
	
	
	/**
	 * 
	 *  功能说明：使用TPK加密的PIN密文转加密公钥密文（N7）
	 	参数	描述说明
		tpkKey	TPK的密钥值。 
		                       当类型标识为 ‘0’或’1’时，该值使用TMK加密。  当类型标识为 ‘2’时，该值使用本地存储的密钥nnnn(1-2048)。
		tpkPIN	PIN的密文（16H或32H）
		PINBLOCK	Pinblock格式,一个Byte的十六进制格式(ISO9564-1)
		pan	用户帐号。（12N或18N）
		publicKeyFlag	公钥密码算法标志，1:RSA,7:SM2
	                                              如果RSAAlg未配置，或RSAAlg=‘1’，则RSA算法
	                                              如果RSAAlg=‘0’且Algorithmic =‘1’，则要求 RSA算法
	                                              如果RSAAlg=‘0’且Algorithmic =‘7’，则要求 SM2算法		
		publicKey	公钥密文
		keyCheck	公钥密文密钥校验值
		publicKeyMAC	公钥密文MAC, 数据和类型为02的密钥一样的算法计算。
		PINflag	公钥密文PIN转换标志，0、1或10
		ID	公钥密文PIN转换标志为0时的加密ID密文，Data字节为 EDE算法，key=SMK
		publicKeyPINBLOCK	公钥密文PIN转换标志为10时的Pinblock格式
		publicKeyPadding	公钥密文padding方式，publicKeyFlag为1时发送
 		返回给PC
 		Pinblock	根据明文计算的PIN域。
 * 
 * @param tpkKey
 * @param tpkPIN
 * @param PINBLOCK
 * @param pan
 * @param publicKeyFlag
 * @param publicKey
 * @param keyCheck
 * @param publicKeyMAC
 * @param PINflag
 * @param ID
 * @param publicKeyPINBLOCK
 * @param publicKeyPadding
 * @return Pinblock	根据明文计算的PIN域。
 * @throws TAException 
 */
	public byte[] N7_TransferPinCipherTpk2PublicKey(Object tpkKey, 
			String tpkPIN, int PINBLOCK, String pan,
			int publicKeyFlag, byte[] publicKey,
			byte[] keyCheck, byte[] publicKeyMAC,
			int PINflag, String ID, int publicKeyPINBLOCK,
			int publicKeyPadding) throws TAException {
			//参数检查
		if(tpkPIN.length()!=16&&tpkPIN.length()!=32){
			Logger.appendError("Length of tpkPIN Faild.<%d> must be 16H/32H", tpkPIN.length());//PIN长度错
			throw new TAException("Length of tpkPIN Faild.<%d> must be 16H/32H", tpkPIN.length());//PIN长度错
		}if(pan.length() != 12 && pan.length() != 18){
			Logger.appendError("Length of pan Faild.<%s> must be 12N/18N", pan);//账户错
			throw new TAException("Length of pan Faild.<%s> must be 12N/18N", pan);//账户错
		}if(publicKeyFlag!=1&&publicKeyFlag!=7){
			Logger.appendError("Value of Parameter publicKeyFlag Faild. <%d>",publicKeyFlag);//密钥种类错
			throw new TAException("Value of Parameter publicKeyFlag Faild. <%d>",publicKeyFlag);//密钥种类错
		}if(publicKeyMAC.length!=4){
			Logger.appendError("Length of  publicKeyMAC Faild. <%d>", publicKeyMAC.length);//公钥MAC错
			throw new TAException("Length of  publicKeyMAC Faild. <%d>", publicKeyMAC.length);//公钥MAC错
		}if(PINflag != 0&&PINflag!=1&&PINflag!=10){
			Logger.appendError("Value of Parameter PINflag Faild.<%d>", PINflag);//公钥PIN转换标志错
			throw new TAException("Value of Parameter PINflag Faild.<%d>", PINflag);//公钥PIN转换标志错
		}if(publicKeyPadding!=1&&publicKeyPadding!=7){
			Logger.appendError("Value of Parameter publicKeyPadding Faild.<%d>", publicKeyPadding);//公钥密文padding方式错
			throw new TAException("Value of Parameter publicKeyPadding Faild.<%d>", publicKeyPadding);//公钥密文padding方式错
		}
		//打包向加密机发送
		Bytes bytes = Driver.Commands.CommandN7.packageBuffer();
		// The key field is written straight into the buffer, so a rejected key throws after the
		// command header is already built; the buffer is then discarded.
		if(tpkKey instanceof Integer){
			if(((Integer) tpkKey).intValue()>2048||((Integer) tpkKey).intValue()<1){
				Logger.appendError("Value of parameter tpkKey Invalid, between '1' and '2048'");//参数值错
				throw new TAException("Value of parameter tpkKey Invalid, between '1' and '2048'");//参数值错
			}else{
				bytes.writeString(String.format("K%04d", (Integer)tpkKey));
			}
		}else if(tpkKey instanceof String){
			bytes.writeString((String)tpkKey);
		}else{
			Logger.appendError("Type of parameter tpkKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter tpkKey Invalid, 'int' or 'String'.");
		}	
		// The PIN length is sent as the byte count of the hex ciphertext, so a 16H tpkPIN goes out
		// as "08" and a 32H one as "16".
		bytes.writeString("%02d%s%02d%s%02d",Forms.hexStringToByte(tpkPIN).length,tpkPIN,PINBLOCK,pan,publicKeyFlag);
		// A fixed "9999" is written before the public key bytes; the key check value and a ';'
		// separator follow before the MAC.
		bytes.writeString("9999");
		bytes.writeBytes(publicKey);
		bytes.writeBytes(keyCheck);	
		bytes.writeString(";");	
		bytes.writeBytes(publicKeyMAC);
		bytes.writeString("%02d",PINflag);
		// PINflag 0 appends the length-prefixed ID and 10 appends the second PIN block format;
		// flag 1 adds nothing further.
		switch (PINflag){
		case 0:
			// The ID length is half its character count, so a 32-character ID is sent as "16"
			// followed by the ID itself.
			bytes.writeString("%02d%s",ID.length()/2,ID);
			break;
		case 10:
			bytes.writeString("%02d",publicKeyPINBLOCK);
			break;
		default:break;
		}
		if(publicKeyFlag==1){
			bytes.writeString("%02d",publicKeyPadding);
		}
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		//检查返回码
		int rc = Driver.Commands.CommandN7.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}//解析
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// Unlike Q4, this length field is parsed in base 10, so "0016" means 16 bytes; the
		// remaining bytes must match it exactly.
		int len = bytes.ReadInteger(4, 10);
		byte[] result = bytes.ReadByteArray();
		if(result == null||result.length !=len){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}

		return result;
	}

}
