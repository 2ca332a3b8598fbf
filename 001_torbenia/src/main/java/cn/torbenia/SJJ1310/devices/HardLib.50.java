package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import cn.torbenia.net.Session;
import java.util.ArrayList;

/**
 * Wraps the device's PIN commands: each method checks its arguments locally, builds a command
 * buffer, exchanges it with the device through comm, and parses the fixed-offset response fields.
 * Any non-zero return code is logged and rethrown as TAException.
 */
public class HardLib extends BaseHardLib{
/**Jl Dl D0 D1 D2
	 * 加密密码并打印，同时可指定生成PIN信封的打印背景模板（可选）<br>
	 * 该指令必须在使用 AUTH 指令验证密钥后使用。
	 * 
	 * @param DocumentsType :
	 *            票据类型，需指定票据类型进行密码处理 A：存折； B ：卡; C：凭条
	 * @param id :PIN 对应的标识 ID
	 * @param pin : 明文密码
	 * @param args ：参数集，根据设备文档
	 * @return 返回数组 ret，ret[0]:PIN Buffer;ret[1]:语音通知信息;ret[2]:PIN密文
	 * @throws TAEception :ERROR：0xFFFFFFFF:所有错误统一返回错误代码FF，提示信息TRANSFER_ERROR ,需根据LOG过滤错误详情
	 */
	public String[] PE_printPINDate(String DocumentsType, String id, String pin,String... args) throws TAException {
		// Only the ticket types "A", "B" and "C" are accepted, and null is rejected here too.
		if(!"A".equals(DocumentsType) && !"B".equals(DocumentsType) && !"C".equals(DocumentsType)){
			Logger.appendError("Value of parameter DocumentsType <%d> Invalid.",DocumentsType);
			throw new TAException("Value of parameter DocumentsType <%d> Invalid.",DocumentsType);
		}
		if(id.length() != 12){
			Logger.appendError("Length of parameter id <%d> Invalid.",id.length());
			throw new TAException("Length of parameter id <%d> Invalid.",id.length());
		}		
		// The id has no length prefix here, because the check above fixes it at exactly 12
		// characters, so the PIN simply follows at offset 13.
		Bytes bytes =  Driver.Commands.CommandPE.packageBuffer("%s%s%s", DocumentsType,id,pin);
		int len = args.length;
		if(len > 1){
			// The optional parameters are joined with ';' and the last one gets no trailing
			// separator. For example, args {"x","y","z"} appends "x;y;z".
			for(int i=0; i<args.length-1; i++){
				bytes.writeString("%s;", args[i]);
			}
		}
		bytes.writeString("%s", args[len-1]);
		byte[] msg = bytes.getBytes();		
		
		// Both reads must use this one session so that the follow-up response belongs to the same
		// command exchange. buffSwap, used by the other methods, would allow only a single reply.
		Session s = comm.openSession();
		s.bufferWrite(msg);
		byte[] rsp = s.bufferRead();
		String[] ret = new String[4];	
		int rc = Driver.Commands.CommandPE.checkResponse(rsp);
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		bytes = new Bytes(rsp);
		// The two-character status follows the first two characters of the response, and the
		// notice text takes the rest.
		bytes.setOffset(2);		
		ret[0] = bytes.ReadString(2);
		if(ret[0] == null || ret[0].length() != 2){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		ret[1] = bytes.ReadString();
		if(ret[1] == null){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		// The second read happens only when the first status is "00". Otherwise rsp still holds
		// the first response, and that is what the PY check below receives.
		if("00".equals(ret[0])){
			rsp = s.bufferRead();
		}
		// The session is closed before the second response is checked. A failure there still
		// releases the session, but a throw between opening the session and this line leaves it
		// open.
		comm.closeSession(s);
		rc = Driver.Commands.CommandPY.checkResponse(rsp);
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		bytes = new Bytes(rsp);
		// The PIN cipher is read as two characters at offset 2 of the second response.
		bytes.setOffset(2);		
		ret[2] = bytes.ReadString(2);
		if(ret[0] == null || ret[0].length() != 2){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}
	
	/**Jl DLS D0 D1 D2 D3
	 * 自动生成固定长度 PIN 密文，并用 ZPK 加密。产生的 8 字节随机数与 id 标识进行异或运算。<br>
	 * 该指令必须在使用 AUTH 指令验证密钥后使用。
	 * 
	 * @param pinLength : PIN长度
	 * @param zpkKey  :ZPK 密钥支持密钥索引，密钥标签
	 * @param pinblockAlg : PIN 块块格式  0：银联 PIN 块算法 0 1：银联 PIN 块算法 1  2：ISO-0 格式 PIN BLOCK
	 * @param id :银行卡卡号后 12 位不含校验位，或 PIN 对应的标识 ID
	 * @return 具体指令参照 AC 指令  返回为PIN码
	 * @throws TAEception :ERROR：0xFFFFFFFF:所有错误统一返回错误代码FF，提示信息TRANSFER_ERROR ,需根据LOG过滤错误详情
	 */
	public String P0_generateLengthPIN(int pinLength, Object zpkKey,
			int pinblockAlg, String id)
			throws TAException {
		// The PIN length is accepted only from 4 to 16 inclusive and is sent as two digits.
		if(pinLength > 16 || pinLength < 4){
			Logger.appendError("Value of parameter pinLength <%d> Invalid,4~16.",pinLength);
			throw new TAException("Value of parameter pinLength <%d> Invalid,4~16.",pinLength);
		}
		String keyStr = null;
		if(zpkKey instanceof Integer){
			// Numeric key indexes are accepted from 1 to 2048 inclusive, which fits the four-digit
			// field.
			if(((Integer)zpkKey) > 2048 || ((Integer) zpkKey) < 1){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter rsaKey Invalid, between '1' and '64'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter rsaKey Invalid, between '1' and '64'");
				
			}
			// A numeric key becomes an index reference of a 'K' plus four digits. For example, 7
			// becomes "K0007" and 2048 becomes "K2048". A String is passed through unchanged as a
			// label or ciphertext.
			keyStr = String.format("K%04d",(Integer)zpkKey);			
		}
		else if(zpkKey instanceof String){
			keyStr = (String)zpkKey;
		}
		else{
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		if(pinblockAlg != 0 && pinblockAlg != 1 && pinblockAlg != 2){
			Logger.appendError("Value of parameter pinblockAlg <%d> Invalid.",pinblockAlg);
			throw new TAException("Value of parameter pinblockAlg <%d> Invalid.",pinblockAlg);
		}
		// With format 2 the id may be empty and at most 16 characters. The other formats require 1
		// to 24 characters, to fit the two-digit length field.
		if(pinblockAlg == 2){
			if(id.length() > 16){
				Logger.appendError("Length of parameter id <%d> Invalid.",id.length());
				throw new TAException("Length of parameter id <%d> Invalid.",id.length());
			}
		}else{
			if(id.length() < 1 || id.length() > 24){
				Logger.appendError("Length of parameter id <%d> Invalid.",id.length());
				throw new TAException("Length of parameter id <%d> Invalid.",id.length());
			}
		}
		// Every number is zero-padded to a fixed width. For example, pinLength 6, key "K0007", alg
		// 2 and id "123456789012" give "06K00070212123456789012".
		Bytes bytes = Driver.Commands.CommandP0.packageBuffer("%02d%s%02d%02d%s",
				pinLength,keyStr,pinblockAlg,id.length(),id);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);		
		int rc = Driver.Commands.CommandP0.checkResponse(rsp);
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		bytes = new Bytes(rsp);
		// The value starts after the first four characters of the response.
		bytes.setOffset(4);		
		// The two-digit length counts bytes, and the value is read as hex text at two characters
		// per byte. A length of 08 therefore reads 16 characters.
		int len = bytes.ReadInteger(2);	
		String ret = bytes.ReadString(len*2);
		return ret;
	}
	
     /**Jl Dl JI Dl D0 D1 D2 D3
  	 * 使用 zpk 加密 lmkPIN 密文，输出为 zpkPIN 密文。
  	 * @param zpkKey  :ZPK 密钥支持密钥索引，密钥标签
  	 * @param pinBlockAlg : PIN 块块格式
  	 * @param rscId :银行卡卡号（ISO 0）  PIN 对应的标识 ID
  	 * @param pinCipher  :使用 LMK 加密的 PIN BLOCK 密文（32HEXS）
  	 * @return :ZPK 密钥索引/密钥密文       NewPinBlock
  	 * @throws TAEception :ERROR：0xFFFFFFFF:所有错误统一返回错误代码FF，提示信息TRANSFER_ERROR ,需根据LOG过滤错误详情
  	 */
	public String JI_transferLmkToZpk(Object zpkKey, int pinBlockAlg,
			String rscId, String pinCipher)
			throws TAException {
		String keyStr = null;
		if(zpkKey instanceof Integer){
			if(((Integer)zpkKey) > 2048 || ((Integer) zpkKey) < 1){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter rsaKey Invalid, between '1' and '64'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter rsaKey Invalid, between '1' and '64'");
				
			}
			keyStr = String.format("K%04d",(Integer)zpkKey);			
		}
		else if(zpkKey instanceof String){
			keyStr = (String)zpkKey;
		}
		else{
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
	
		if(pinBlockAlg != 0 && pinBlockAlg != 2 && pinBlockAlg != 3){
			Logger.appendError("Value of parameter pinBlockAlg <%d> Invalid.",pinBlockAlg);
			throw new TAException("Value of parameter pinBlockAlg <%d> Invalid.",pinBlockAlg);
		}
		// Formats 2 and 3 limit rscId to 16 characters with no minimum. Format 0 requires 1 to 24
		// characters.
		if(pinBlockAlg == 2 || pinBlockAlg == 3){
			if(rscId.length() > 16){
				Logger.appendError("Length of parameter rscId <%d> Invalid.",rscId.length());
				throw new TAException("Length of parameter rscId <%d> Invalid.",rscId.length());
			}
		}else{
			if(rscId.length() < 1 || rscId.length() > 24){
				Logger.appendError("Length of parameter rscId <%d> Invalid.",rscId.length());
				throw new TAException("Length of parameter rscId <%d> Invalid.",rscId.length());
			}
		}
		// A null cipher is rejected before it is formatted into the command. An empty one is sent
		// as is.
		if(pinCipher == null){
			Logger.appendError("Value of parameter pinCipher <%d> Invalid.", pinCipher);
			throw new TAException("Value of parameter pinCipher <%d> Invalid.", pinCipher);
		}
		Bytes bytes = Driver.Commands.CommandJI.packageBuffer("%s%02d%02d%s%s",
				keyStr,pinBlockAlg,rscId.length(),rscId,pinCipher);
		 byte[] msg = bytes.getBytes();
	     byte[] rsp = comm.buffSwap(msg);
	     int rc = Driver.Commands.CommandJI.checkResponse(rsp);
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		bytes = new Bytes(rsp);
		// Everything after the first four characters is returned as the new PIN block.
		bytes.setOffset(4);		
		String ret = bytes.ReadString();
		return ret;
	}
	
	/**Jl Dl JJ Dl D0 D1 D2 D3
	 * 使用 zpk 解密 zpkPIN 密文，输出为采用 LMK 加密密文。
	 * @param zpkKey :ZPK 密钥支持密钥索引，密钥标签
	 * @param pinCipher  :使用 ZPK 加密的 PIN BLOCK 密文
	 * @param pinBlockAlg :PIN 块块格式
	 * @param rscId : 01：非加密的 PIN 块格式 PIN 块的信息 如果为 ISO-3 格式，需要提供加密密钥
	 * @return 使用 LMK 加密的 PIN BLOCK 密文（32HEXS）
	 * @throws TAEception :ERROR：0xFFFFFFFF:所有错误统一返回错误代码FF，提示信息TRANSFER_ERROR ,需根据LOG过滤错误详情
	 * @throws TAException
	 */
	public String JJ_transferZpkToLmk(Object zpkKey, String pinCipher,
			int pinBlockAlg, String rscId)
			throws TAException {
		String keyStr = null;
		if(zpkKey instanceof Integer){
			if(((Integer)zpkKey) > 2048 || ((Integer) zpkKey) < 1){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter rsaKey Invalid, between '1' and '64'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter rsaKey Invalid, between '1' and '64'");
				
			}
			keyStr = String.format("K%04d",(Integer)zpkKey);			
		}
		else if(zpkKey instanceof String){
			keyStr = (String)zpkKey;
		}
		else{
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		
		if(pinCipher == null){
			Logger.appendError("Value of parameter pinCipher <%d> Invalid.", pinCipher);
			throw new TAException("Value of parameter pinCipher <%d> Invalid.", pinCipher);
		}
		
		if(pinBlockAlg != 0 && pinBlockAlg != 2 && pinBlockAlg != 3){
			Logger.appendError("Value of parameter pinBlockAlg <%d> Invalid.",pinBlockAlg);
			throw new TAException("Value of parameter pinBlockAlg <%d> Invalid.",pinBlockAlg);
		}
		// Formats 2 and 3 limit rscId to 16 characters with no minimum. Format 0 requires 1 to 24
		// characters.
		if(pinBlockAlg == 2 || pinBlockAlg == 3){
			if(rscId.length() > 16){
				Logger.appendError("Length of parameter rscId <%d> Invalid.",rscId.length());
				throw new TAException("Length of parameter rscId <%d> Invalid.",rscId.length());
			}
		}else{
			if(rscId.length() < 1 || rscId.length() > 24){
				Logger.appendError("Length of parameter rscId <%d> Invalid.",rscId.length());
				throw new TAException("Length of parameter rscId <%d> Invalid.",rscId.length());
			}
		}
		// The cipher length is sent as a four-digit byte count, which is half the number of hex
		// characters. A 32-character cipher gives "0016". An odd-length cipher is rounded down by
		// the integer division.
		Bytes bytes = Driver.Commands.CommandJJ.packageBuffer("%s%04d%s%02d%02d%s",
				keyStr,pinCipher.length()/2, pinCipher, pinBlockAlg, rscId.length(), rscId);
		byte[] msg = bytes.getBytes();
	     byte[] rsp = comm.buffSwap(msg);
	     int rc = Driver.Commands.CommandJJ.checkResponse(rsp);
			if(rc != 0){
				Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
				throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
			}
			bytes = new Bytes(rsp);
			// Everything after the first four characters is returned as the LMK-encrypted PIN
			// block.
			bytes.setOffset(4);		
			String ret = bytes.ReadString();
			return ret;	
	}
	 /**Jl Dl JK Dl D0 D1 D2 D3
     * 加密密码并打印，同时可指定生成PIN信封的打印背景模板（可选）<br>
     * 该指令必须在使用 AUTH 指令验证密钥后使用。
     * 
     * @param DocumentsType :
     *            票据类型，需指定票据类型进行密码处理 A：存折； B ：卡; C：凭条
     * @param id :PIN 对应的标识 ID 或银行卡号
     * @param pin : 明文密码
     * @param args ：参数集，根据设备文档
     * @return 返回数组 ret，ret[0]:PIN Buffer;ret[1]:语音通知信息;ret[2]:PIN密文
     * @throws TAEception :ERROR：0xFFFFFFFF:所有错误统一返回错误代码FF，提示信息TRANSFER_ERROR ,需根据LOG过滤错误详情
     */
	public String[] JK_printPINDate(String DocumentsType, String id, String pin,
			String... args) throws TAException {
		if(!"A".equals(DocumentsType) && !"B".equals(DocumentsType) && !"C".equals(DocumentsType)){
			Logger.appendError("Value of parameter DocumentsType <%d> Invalid.",DocumentsType);
			throw new TAException("Value of parameter DocumentsType <%d> Invalid.",DocumentsType);
		}
		if(id.length() < 1 || id.length() > 24){
			Logger.appendError("Length of parameter id <%d> Invalid,Between 1 and 24.",id.length());
			throw new TAException("Length of parameter id <%d> Invalid,Between 1 and 24.",id.length());
		}		
		// The id and the PIN each carry a length prefix. For example, type "B", id "123456789012"
		// and PIN "123456" give "B12123456789012" followed by "0006123456".
		Bytes bytes =  Driver.Commands.CommandJK.packageBuffer("%s%02d%s%04d%s", DocumentsType,id.length(),id,pin.length(),pin);
		int len = args.length;
		if(len > 1){
			for(int i=0; i<args.length-1; i++){
				bytes.writeString("%s;", args[i]);
			}
		}
		bytes.writeString("%s", args[len-1]);
		byte[] msg = bytes.getBytes();		
		
		// Both reads must use this one session so that the follow-up response belongs to the same
		// command exchange.
		Session s = comm.openSession();
		s.bufferWrite(msg);
		byte[] rsp = s.bufferRead();
		String[] ret = new String[4];	
		int rc = Driver.Commands.CommandJK.checkResponse(rsp);
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(2);		
		ret[0] = bytes.ReadString(2);
		if(ret[0] == null || ret[0].length() != 2){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		ret[1] = bytes.ReadString();
		if(ret[1] == null){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		// The second read happens only when the first status is "00". Otherwise rsp still holds
		// the first response, and that is what the JY check below receives.
		if("00".equals(ret[0])){
			rsp = s.bufferRead();
		}
		comm.closeSession(s);
		rc = Driver.Commands.CommandJY.checkResponse(rsp);
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(2);		
		ret[2] = bytes.ReadString(2);
		if(ret[0] == null || ret[0].length() != 2){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}
	 /**Jl DLS P1 D0 D1 D2 D3
   	 * 自动生成固定长度 PIN 密文，并用 ZPK 加密。产生的 8 字节随机数与 id 标识进行异或运算。<br>
   	 * 该指令必须在使用 AUTH 指令验证密钥后使用。
   	 * 
   	 * @param pinLength : PIN长度
   	 * @param zpkKey  :ZPK 密钥支持密钥索引，密钥标签
   	 * @param pinblockAlg : PIN 块块格式
   	 * @param id :银行卡卡号后 12 位不含校验位，或 PIN 对应的标识 ID
   	 * @return 具体指令参照 AC 指令
   	 * @throws TAEception :ERROR：0xFFFFFFFF:所有错误统一返回错误代码FF，提示信息TRANSFER_ERROR ,需根据LOG过滤错误详情
   	 */
	public String P1_generateLengthPIN(int pinLength, Object zpkKey,
			int pinblockAlg, String id)
			throws TAException {
		if(pinLength > 16 || pinLength < 4){
			Logger.appendError("Value of parameter pinLength <%d> Invalid,4~16.",pinLength);
			throw new TAException("Value of parameter pinLength <%d> Invalid,4~16.",pinLength);
		}
		String keyStr = null;
		if(zpkKey instanceof Integer){
			if(((Integer)zpkKey) > 2048 || ((Integer) zpkKey) < 1){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter rsaKey Invalid, between '1' and '64'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter rsaKey Invalid, between '1' and '64'");
				
			}
			keyStr = String.format("K%04d",(Integer)zpkKey);			
		}
		else if(zpkKey instanceof String){
			keyStr = (String)zpkKey;
		}
		else{
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		if(pinblockAlg != 0 && pinblockAlg != 1 && pinblockAlg != 2){
			Logger.appendError("Value of parameter pinblockAlg <%d> Invalid.",pinblockAlg);
			throw new TAException("Value of parameter pinblockAlg <%d> Invalid.",pinblockAlg);
		}
		if(pinblockAlg == 2){
			if(id.length() > 16){
				Logger.appendError("Length of parameter id <%d> Invalid.",id.length());
				throw new TAException("Length of parameter id <%d> Invalid.",id.length());
			}
		}else{
			if(id.length() < 1 || id.length() > 24){
				Logger.appendError("Length of parameter id <%d> Invalid.",id.length());
				throw new TAException("Length of parameter id <%d> Invalid.",id.length());
			}
		}
		// The layout matches P0: two-digit PIN length, key string, two-digit algorithm, two-digit
		// id length, then the id.
		Bytes bytes = Driver.Commands.CommandP1.packageBuffer("%02d%s%02d%02d%s",
				pinLength,keyStr,pinblockAlg,id.length(),id);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);		
		int rc = Driver.Commands.CommandP1.checkResponse(rsp);
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(4);		
		// The length counts bytes, and the hex text is twice as long. For example, 08 reads 16
		// characters.
		int len = bytes.ReadInteger(2);	
		String ret = bytes.ReadString(len*2);
		return ret;
	}
    
/**GS 1 0000
 * 获取不对称密钥(公钥，私钥)
 * 
 * @param KeyFlag :密钥所在区域，1 管理区  2 使用区
 * @param keyIndex:管理区密钥20~25 使用区密钥 0~19。当KeytFlag 为 1 时有效 
 * @return 返回不同的数组，管理区返回 3组，使用区返回 2组
 * @throws TAEception :ERROR：0xFFFFFFFF:所有错误统一返回错误代码FF，提示信息TRANSFER_ERROR ,需根据
LOG过滤错误详情
 */
	public ArrayList<byte[]> GS_getAsymmKeyPubAndPrv(int KeyFlag, int keyIndex)
			throws TAException {
		// The request is the flag as one digit plus the index as four digits. For example, flag 2
		// and index 5 give "20005". A flag above 9 would widen the first field.
		Bytes bytes = Driver.Commands.CommandGS.packageBuffer();
		bytes.writeString("%01d%04d", KeyFlag, keyIndex);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandGS.checkResponse(rsp);
		ArrayList<byte[]> ret = new ArrayList<>();
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		byte[] OID = null;
		byte[] publicKey = null;
		byte[] privateKey = null;
		int priLength = 0;
		// For flag 1 the response holds a two-byte OID, a four-digit private key length, the
		// private key, and then the rest as the public key. The list order is OID, private key,
		// public key.
		if(KeyFlag == 1){
			OID = bytes.ReadByteArray(2);
			priLength = bytes.ReadInteger(4);
			privateKey = bytes.ReadByteArray(priLength);
			publicKey = bytes.ReadByteArray();
			ret.add(OID);
			ret.add(privateKey);
			ret.add(publicKey);
		}
		else{
			priLength = bytes.ReadInteger(4);
			privateKey = bytes.ReadByteArray(priLength);
			publicKey = bytes.ReadByteArray();
			ret.add(privateKey);
			ret.add(publicKey);
		}
		
		return ret;
	}
}
