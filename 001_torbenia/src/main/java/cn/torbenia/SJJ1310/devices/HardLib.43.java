package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

/**
 * 硬件加密机指令集<br>
 * 本类封装了硬件加密机指令操作<br>
 */
public class HardLib extends BaseHardLib {

	/**
	 * 源区获取PIN，目的区PIN转加密
	 * @param srcKeyType : 	源密钥类型
	 * @param srcKey : 	源密钥，可使用索引(0001~2048)(int型)，也可使用密钥标签名字(String型)
	 * @param srcKeyDisperSeries : 	源密钥分散次数（最多支持8次）（0~8）
	 * @param srcKeyDisperFactor : 	源密钥分散因子，每层8个字节（16个(0~F)）
	 * @param srcKeySessionAlg : 	源会话密钥产生算法
	 * @param srcKeySessionFactor : 	源会话密钥指定因子（dispersal_factorN）
	 * @param tarKeyType : 	目的密钥类型
	 * @param tarKey : 	目的密钥，可使用索引(0001~2048)(int型)，也可使用密钥标签名字(String型)
	 * @param tarKeyDisperSeries : 	目的密钥分散次数（最多支持3次）（0~3）
	 * @param tarKeyDisperFactor : 	目的密钥分散因子，每层8个字节（16个(0~F)）
	 * @param tarKeySessionAlg : 	目的会话密钥产生算法
	 * @param tarKeySessionFactor : 	目的会话密钥指定因子（dispersal_factorN）
	 * @param maxPINLength : 	PIN最大长度
	 * @param srcPINBLOCKCipher : 	源loc_pinblock(密钥加密的PINBLOCK，密文选项固定为ECBNoPad选项)
	 * @param srcPINBLOCKFormat : 	 源PINBLOCK格式编码
	 * @param srcId : 	 源格式指定信息（格式4时不超过18位，不足补F；其他格式12位）
	 * @param tarPINBLOCKFormat : 	目的PINBLOCK格式编码
	 * @param tarId : 	 目的格式指定信息（格式4时不超过18位，不足补F；其他格式12位）
	 * @return 	密钥加密的PINBLOCK（密文选项固定为ECBNoPad选项）
	 * @throws TAException
	 */
	public String S7_numberPINBLOCKEnc(int srcKeyType,Object srcKey,int srcKeyDisperSeries,String srcKeyDisperFactor,int srcKeySessionAlg,String srcKeySessionFactor,int tarKeyType,Object tarKey,int tarKeyDisperSeries,
			String tarKeyDisperFactor,int tarKeySessionAlg,String tarKeySessionFactor,int maxPINLength,String srcPINBLOCKCipher,int srcPINBLOCKFormat,String srcId,int tarPINBLOCKFormat,String tarId) throws TAException{
		// Every field is appended in the order the S7 request expects. Each value is checked just
		// before it is written, so a failure partway through only drops the local buffer.
		String srcKeyStr = null;
		String tarKeyStr = null;
		if(!Driver.KeyType.hasValue(srcKeyType)){
			Logger.appendError("Value of parameter srcKeyType <%#X> Invalid.",srcKeyType);
			throw new TAException("Value of parameter srcKeyType <%#X> Invalid.",srcKeyType);				
		}
		if(srcKey instanceof Integer){
			if(((Integer)srcKey).intValue() > 2048 || ((Integer)srcKey).intValue() < 1){
				Logger.appendError("Value of parameter srcKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter srcKey Invalid, between '1' and '2048'");
			}
			// An index in the range 1..2048 is sent as "K" followed by four digits, so 7 becomes
			// "K0007". A String is passed through unchanged as a key label.
			srcKeyStr = String.format("K%04d", (Integer)srcKey);
		}else if(srcKey instanceof String){
			srcKeyStr = (String)srcKey;
		}else{
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter srcKey Invalid, 'int' or 'String'.");
		}
		// Only the upper bound is checked here, and a negative count is not rejected by this
		// method.
		if(srcKeyDisperSeries > 8){
			Logger.appendError("Value of parameter srcKeyDisperSeries <%d> Invalid.",srcKeyDisperSeries);
			throw new TAException("Value of parameter srcKeyDisperSeries <%d> Invalid.",srcKeyDisperSeries);			
		}
		// The factor must be exactly 16 characters or empty. An empty factor adds nothing to the
		// request.
		if(srcKeyDisperFactor.length() != 16 && srcKeyDisperFactor.length() != 0){
			Logger.appendError("Length of parameter srcKeyDisperFactor <%d> Invalid.",srcKeyDisperFactor.length());
			throw new TAException("Length of parameter srcKeyDisperFactor <%d> Invalid.",srcKeyDisperFactor.length());			
		}
		if(srcKeySessionAlg > 4){
			Logger.appendError("Value of parameter srcKeySessionAlg <%d> Invalid.",srcKeySessionAlg);
			throw new TAException("Value of parameter srcKeySessionAlg <%d> Invalid.",srcKeySessionAlg);			
		}
		
		// The key type is written as three lowercase hex digits and the counts as two, so key type
		// 0x1A and series 2 become "01a" and "02".
		Bytes bytes = Driver.Commands.CommandS7.packageBuffer("%03x%s%02x%s%02x", srcKeyType,srcKeyStr,srcKeyDisperSeries,srcKeyDisperFactor,srcKeySessionAlg);
		//会话密钥产生算法为01或02时，需要传输会话密钥指定因子
		if(srcKeySessionAlg == 1 || srcKeySessionAlg == 2){
			if((srcKeySessionFactor.length()/2) != 2){
				Logger.appendError("Length of parameter srcKeySessionFactor <%d> Invalid.",srcKeySessionFactor.length());
				throw new TAException("Length of parameter srcKeySessionFactor <%d> Invalid.",srcKeySessionFactor.length());			
			}
			bytes.writeString(srcKeySessionFactor);
		}
		if(!Driver.KeyType.hasValue(tarKeyType)){
			Logger.appendError("Value of parameter tarKeyType <%#X> Invalid.",tarKeyType);
			throw new TAException("Value of parameter tarKeyType <%#X> Invalid.",tarKeyType);				
		}
		if(tarKey instanceof Integer){
			if(((Integer)tarKey).intValue() > 2048 || ((Integer)tarKey).intValue() < 1){
				Logger.appendError("Value of parameter tarKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter tarKey Invalid, between '1' and '2048'");
			}
			tarKeyStr = String.format("K%04d", (Integer)tarKey);
		}else if(tarKey instanceof String){
			tarKeyStr = (String)tarKey;
		}else{
			Logger.appendError("Type of parameter tarKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter tarKey Invalid, 'int' or 'String'.");
		}
		bytes.writeString("%03x%s", tarKeyType,tarKeyStr);
		// The target limit is 3 levels, unlike the source limit of 8.
		if(tarKeyDisperSeries > 3){
			Logger.appendError("Value of parameter tarKeyDisperSeries <%d> Invalid.",tarKeyDisperSeries);
			throw new TAException("Value of parameter tarKeyDisperSeries <%d> Invalid.",tarKeyDisperSeries);			
		}
		bytes.writeString("%02x", tarKeyDisperSeries);
		if(tarKeyDisperFactor.length() != 16 && tarKeyDisperFactor.length() != 0){
			Logger.appendError("Length of parameter tarKeyDisperFactor <%d> Invalid.",tarKeyDisperFactor.length());
			throw new TAException("Length of parameter tarKeyDisperFactor <%d> Invalid.",tarKeyDisperFactor.length());			
		}
		bytes.writeString(tarKeyDisperFactor);
		if(tarKeySessionAlg > 4){
			Logger.appendError("Value of parameter tarKeySessionAlg <%d> Invalid.",tarKeySessionAlg);
			throw new TAException("Value of parameter tarKeySessionAlg <%d> Invalid.",tarKeySessionAlg);			
		}		
		bytes.writeString("%02x", tarKeySessionAlg);
		if(tarKeySessionAlg == 1 || tarKeySessionAlg == 2){
			if((tarKeySessionFactor.length()/2) != 2){
				Logger.appendError("Length of parameter tarKeySessionFactor <%d> Invalid.",tarKeySessionFactor.length());
				throw new TAException("Length of parameter tarKeySessionFactor <%d> Invalid.",tarKeySessionFactor.length());			
			}
			bytes.writeString(tarKeySessionFactor);
		}
		// Only 12 is accepted, so the field is always "12".
		if(maxPINLength != 12){
			Logger.appendError("Value of parameter maxPINLength <%d> Invalid.",maxPINLength);
			throw new TAException("Value of parameter maxPINLength <%d> Invalid.",maxPINLength);
		}
		bytes.writeString("%02d",maxPINLength);
		// The cipher text must be made of whole 16-character blocks. The empty string has length 0
		// and also passes this check.
		if((srcPINBLOCKCipher.length()%16) != 0){
			Logger.appendError("Length of parameter srcPINBLOCKCipher <%d> Invalid.",srcPINBLOCKCipher.length());
			throw new TAException("Length of parameter srcPINBLOCKCipher <%d> Invalid.",srcPINBLOCKCipher.length());
		}
		bytes.writeString(srcPINBLOCKCipher);
		if(srcPINBLOCKFormat > 99){
			Logger.appendError("Value of parameter srcPINBLOCKFormat <%d> Invalid.",srcPINBLOCKFormat);
			throw new TAException("Value of parameter srcPINBLOCKFormat <%d> Invalid.",srcPINBLOCKFormat);
		}
		bytes.writeString("%02d",srcPINBLOCKFormat);
		String srcstr = null;
		// With format 4, an ID shorter than 18 characters is padded on the right with 'F' up to
		// 18. For example, a 12-character ID gets six F's. Every other format needs exactly 12
		// characters with no padding.
		if(srcPINBLOCKFormat == 4){
			if(srcId.length() == 18){
				srcstr = srcId;
			}else if(srcId.length() >= 18){
				Logger.appendError("Length of parameter srcId <%d> Invalid.",srcId.length());
				throw new TAException("Length of parameter srcId <%d> Invalid.",srcId.length());
			}else{
				// After the loop, srcstr is the ID followed by 18 minus its length F's.
				String cs = "";
				for(int i = 0; i < (18-srcId.length());i++){
					cs += 'F';
					srcstr = srcId + cs;
				}
			}
		}else if(srcId.length() == 12){
			srcstr = srcId;
		}else{
			Logger.appendError("Length of parameter srcId <%d> Invalid.",srcId.length());
			throw new TAException("Length of parameter srcId <%d> Invalid.",srcId.length());
		}
		bytes.writeString(srcstr);
		if(tarPINBLOCKFormat > 99){
			Logger.appendError("Value of parameter tarPINBLOCKFormat <%d> Invalid.",tarPINBLOCKFormat);
			throw new TAException("Value of parameter tarPINBLOCKFormat <%d> Invalid.",tarPINBLOCKFormat);
		}
		bytes.writeString("%02d",tarPINBLOCKFormat);
		String tarstr = null;
		if(tarPINBLOCKFormat == 4){
			if(tarId.length() == 18){
				tarstr = tarId;
			}else if(tarId.length() >= 18){
				Logger.appendError("Length of parameter tarId <%d> Invalid.",tarId.length());
				throw new TAException("Length of parameter tarId <%d> Invalid.",tarId.length());
			}else{
				// This pads the target ID the same way as the source ID above.
				String cs = "";
				for(int i = 0; i < (18-tarId.length());i++){
					cs += 'F';
					tarstr = tarId + cs;
				}
			}
		}else if(tarId.length() == 12){
			tarstr = tarId;
		}else{
			Logger.appendError("Length of parameter tarId <%d> Invalid.",tarId.length());
			throw new TAException("Length of parameter tarId <%d> Invalid.",tarId.length());
		}
		bytes.writeString(tarstr);
		byte[] msg = bytes.getBytes();
		// The request is sent and the reply is received in one exchange. A nonzero status is
		// raised as a TAException that carries the driver's error code.
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandS7.checkResponse(rsp);
		String result = null;
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		bytes = new Bytes(rsp);
		// The first 4 bytes of the response are skipped as the reply header, and the rest is read
		// back as the result string.
		bytes.setOffset(4);
		result = bytes.ReadString();
		return result;
	}

	/**
     * Transfer the PINB encrypted under the TPK to a public clear key block. 
     * @param tpkKey : Index or label of encryption key TPK.
     * @param tpkPIN:  PIN encrypted under the TPK, must not be empty.
     * @param PINBLOCK:  Format of pin field.
     * @param pan: Primary account number, 12/18 is allowed.
     * @param publicKeyFlag:  Public key algorithm flag，1/7 only
     * @param publicindex:  9999 to pass the public key, its check value and MAC in the request
     * @param publicKey:  Public key
     * @param keyCheck:  Key check value of public key
     * @param publicKeyMAC: MAC of public key, 4 bytes
     * @param PINflag:  PIN block formatting flag, 0, 1 or 10
     * @param ID: Used when PINflag==0, length 1~20
     * @param publicKeyPINBLOCK:  Not used
     * @param publicKeyPadding: Pad type flag of public key, sent when publicKeyFlag is 1
     * @return : Encrypted public key block
     * @throws TAException
     */
	public byte[] N5_TransferPinCipherTpk2PublicKey(Object tpkKey, String tpkPIN, int PINBLOCK,
			String pan, int publicKeyFlag, int publicindex, byte[] publicKey,
			byte[] keyCheck, byte[] publicKeyMAC, int PINflag, String ID,
			int publicKeyPINBLOCK, int publicKeyPadding) throws TAException {
		// The rules below are all checked before any request bytes are built, so a bad argument
		// fails without contacting the device.
		if(tpkPIN.length() == 0){
			Logger.appendError("Length of tpkPIN Faild.<%d>",tpkPIN.length());
			throw new TAException("Length of tpkPIN Faild.<%d>",tpkPIN.length());
		}
		if(pan.length() != 12 && pan.length() != 18){
			Logger.appendError("Length of pan Faild.<%s> must be 12N/18N",pan);
			throw new TAException("Length of pan Faild.<%s> must be 12N/18N",pan);
		}
		if(publicKeyFlag != 1 && publicKeyFlag != 7){
			Logger.appendError("Value of Parameter publicKeyFlag Faild. <%d>",publicKeyFlag);
			throw new TAException("Value of Parameter publicKeyFlag Faild. <%d>",publicKeyFlag);
		}
		if(publicKeyMAC.length != 4){
			Logger.appendError("Length of  publicKeyMAC Faild. <%d>",publicKeyMAC.length);
			throw new TAException("Length of  publicKeyMAC Faild. <%d>",publicKeyMAC.length);
		}
		if(PINflag != 0 && PINflag != 1 && PINflag != 10){
			Logger.appendError("Value of Parameter PINflag Faild.<%d>",PINflag);
			throw new TAException("Value of Parameter PINflag Faild.<%d>",PINflag);
		}
		if((PINflag == 0 || PINflag == 2) && (ID.length() > 20 || ID.length() < 1)){
			Logger.appendError("Length of  ID Faild. <%d>",ID.length());
			throw new TAException("Length of  ID Faild. <%d>",ID.length());
		}
		Bytes bytes  = Driver.Commands.CommandN5.packageBuffer();
		if(tpkKey instanceof Integer){
			if(((Integer)tpkKey).intValue() > 2048 || ((Integer)tpkKey).intValue() < 1){
				Logger.appendError("Value of parameter tpkKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter tpkKey Invalid, between '1' and '2048'");
			}
			bytes.writeString(String.format("K%04d", (Integer)tpkKey));
		}else if(tpkKey instanceof String){
			bytes.writeString((String)tpkKey);
		}else{
			Logger.appendError("Type of parameter tpkKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter tpkKey Invalid, 'int' or 'String'.");
		}
		
		// The PIN length field is half the character count, so two hex characters count as one
		// byte. For example, a 16-character tpkPIN is sent as "08". The PAN length is sent as its
		// full character count, 12 or 18.
		bytes.writeString("%02d%s%02d%02d%s%02d",tpkPIN.length()/2,tpkPIN,PINBLOCK,pan.length(),pan,publicKeyFlag);
		//公钥索引为9999代表传过去明文公钥
		if(publicindex == 9999){
			bytes.writeString("9999");
			bytes.writeBytes(publicKey);
			bytes.writeBytes(keyCheck);
			// The ";" goes between the key check value and the MAC, so it has to be written after
			// keyCheck and before publicKeyMAC.
			bytes.writeString(";");
			bytes.writeBytes(publicKeyMAC);
			bytes.writeString("%02d",PINflag);
			if(PINflag == 0 || PINflag == 2){
				// ID has already been limited to 1..20 characters, and its length field is also
				// half the character count.
				bytes.writeString("%02d%s",ID.length()/2,ID);
			}
		}
		//the flag of publicKey padding
		if(publicKeyFlag == 1){
			bytes.writeString("%02d",publicKeyPadding);
		}
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandN5.checkResponse(rsp);
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		bytes = new Bytes(rsp);
    	bytes.setOffset(4);
		// The response has a 4-character decimal length after the 4-byte header. The payload is
		// rejected unless its byte count equals that value.
		int len = bytes.ReadInteger(4, 10);
		byte[] result = bytes.ReadByteArray();
		if(result == null || result.length != len){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return result;
	}

	/**指定密钥的 PIN 的 ZPK 加密
	 * @param srcKey : 	源密钥，可使用索引(0001~2048)(int型)，也可使用密钥标签名字(String型)
	 * @param tarKeyType : 	目的密钥类型
	 * @param tarKey : 	目的密钥，可使用索引(0001~2048)(int型)，也可使用密钥标签名字(String型)
	 * @param maxPINLength : 	PIN最大长度
	 * @param srcPINBLOCKCipher : 	源loc_pinblock(密钥加密的PINBLOCK，密文选项固定为ECBNoPad选项)
	 * @param srcPINBLOCKFormat : 	 源PINBLOCK格式编码
	 * @param srcId : 	 源格式指定信息（格式4时不超过18位，不足补F；其他格式12位）
	 * @param priPINEncAlg : 	公钥加密算法
	 * @param date : 	随机分量（仅当公钥加密算法为1时）
	 * @return : 公钥加密PIN.
	 * @throws TAException
	 */
	public byte[] CB_numberPINPriEnc(Object srcKey, int tarKeyType, Object tarKey, int maxPINLength, String srcPINBLOCKCipher, int srcPINBLOCKFormat,
			String srcId, int priPINEncAlg, String date) throws TAException{
		// This builds the CB request: source key, target key type and key, PIN length, cipher
		// text, format and ID, then the public-key algorithm. It uses the same field rules as S7.
		String srcKeyStr = null;
		String tarKeyStr = null;
		if(srcKey instanceof Integer){
			if(((Integer)srcKey).intValue() > 2048 || ((Integer)srcKey).intValue() < 1){
				Logger.appendError("Value of parameter srcKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter srcKey Invalid, between '1' and '2048'");
			}
			srcKeyStr = String.format("K%04d", (Integer)srcKey);
		}else if(srcKey instanceof String){
			srcKeyStr = (String)srcKey;
		}else{
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter srcKey Invalid, 'int' or 'String'.");
		}
		if(!Driver.KeyType.hasValue(tarKeyType)){
			Logger.appendError("Value of parameter tarKeyType <%#X> Invalid.",tarKeyType);
			throw new TAException("Value of parameter tarKeyType <%#X> Invalid.",tarKeyType);				
		}
		if(tarKey instanceof Integer){
			if(((Integer)tarKey).intValue() > 2048 || ((Integer)tarKey).intValue() < 1){
				Logger.appendError("Value of parameter tarKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter tarKey Invalid, between '1' and '2048'");
			}
			tarKeyStr = String.format("K%04d", (Integer)tarKey);
		}else if(tarKey instanceof String){
			tarKeyStr = (String)tarKey;
		}else{
			Logger.appendError("Type of parameter tarKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter tarKey Invalid, 'int' or 'String'.");
		}
		// The source key has no type field here. Only the target key type is written, as three hex
		// digits.
		Bytes bytes  = Driver.Commands.CommandCB.packageBuffer("%s%03x%s",srcKeyStr,tarKeyType,tarKeyStr);
		if(maxPINLength != 12){
			Logger.appendError("Value of parameter maxPINLength <%d> Invalid.",maxPINLength);
			throw new TAException("Value of parameter maxPINLength <%d> Invalid.",maxPINLength);
		}
		bytes.writeString("%02d",maxPINLength);
		if((srcPINBLOCKCipher.length()%16) != 0){
			Logger.appendError("Length of parameter srcPINBLOCKCipher <%d> Invalid.",srcPINBLOCKCipher.length());
			throw new TAException("Length of parameter srcPINBLOCKCipher <%d> Invalid.",srcPINBLOCKCipher.length());
		}
		bytes.writeString(srcPINBLOCKCipher);
		if(srcPINBLOCKFormat > 99){
			Logger.appendError("Value of parameter srcPINBLOCKFormat <%d> Invalid.",srcPINBLOCKFormat);
			throw new TAException("Value of parameter srcPINBLOCKFormat <%d> Invalid.",srcPINBLOCKFormat);
		}
		bytes.writeString("%02d",srcPINBLOCKFormat);
		String srcstr = null;
		if(srcPINBLOCKFormat == 4){
			if(srcId.length() == 18){
				srcstr = srcId;
			}else if(srcId.length() >= 18){
				Logger.appendError("Length of parameter srcId <%d> Invalid.",srcId.length());
				throw new TAException("Length of parameter srcId <%d> Invalid.",srcId.length());
			}else{
				String cs = "";
				for(int i = 0; i < (18-srcId.length());i++){
					cs += 'F';
					srcstr = srcId + cs;
				}
			}
		}else if(srcId.length() == 12){
			srcstr = srcId;
		}else{
			Logger.appendError("Length of parameter srcId <%d> Invalid.",srcId.length());
			throw new TAException("Length of parameter srcId <%d> Invalid.",srcId.length());
		}
		bytes.writeString(srcstr);
		if(priPINEncAlg > 99){
			Logger.appendError("Value of parameter priPINEncAlg <%d> Invalid.",priPINEncAlg);
			throw new TAException("Value of parameter priPINEncAlg <%d> Invalid.",priPINEncAlg);
		}
		bytes.writeString("%02d",priPINEncAlg);
		// Only algorithm 1 adds the 8-character random component. For every other algorithm the
		// date argument is not read.
		if(priPINEncAlg == 1){
			if(date.length() != 8){
				Logger.appendError("Date of format date <%s> Invalid.",date);
				throw new TAException("Date of format date <%s> Invalid.",date);
			}
			bytes.writeString(date);
		}		
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandCB.checkResponse(rsp);
		byte[] result = null;
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// This reply uses a 2-character length field, which differs from the 4 characters used in
		// N5. The returned bytes must match that length exactly.
		int len = bytes.ReadInteger(2);
		result = bytes.ReadByteArray();
		if(result == null || result.length != len){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return result;
	}
}
