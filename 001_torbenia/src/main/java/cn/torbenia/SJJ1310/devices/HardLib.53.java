package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;
import java.util.List;

public class HardLib extends BaseHardLib
{

	/**
	 * Builds and sends an M4 request and returns a three-element list: the length-prefixed byte
	 * block, the middle string and the trailing 16-character string, in that order.
	 */
	public List<Object> M4_packageKey(int KGCMainPublicKeyIndex, int KGCEcnPublicMainKeyModelLength,byte[] KGCEcnMainPublicKey,byte[] acceptId,char conversationKey) throws TAException{

		Bytes	bytes		=	Driver.Commands.CommandM4.packageBuffer();

		// The key is named either by an index from 1 to 64, written as four digits, or by 9999
		// followed by a four-digit length and the key itself.
		if(KGCMainPublicKeyIndex > 0 &&KGCMainPublicKeyIndex < 65){
			
			bytes.writeString("%04d", KGCMainPublicKeyIndex);
		}
		else if(KGCMainPublicKeyIndex == 9999){
			
			if(KGCEcnPublicMainKeyModelLength == 0){
				Logger.appendError("Length of parameter KGCEcnPublicMainKeyModelLength <%d> Invalid,Can't be 0.",KGCEcnPublicMainKeyModelLength);
				throw new TAException("Length of parameter KGCEcnPublicMainKeyModelLength <%d>,Can't be 0.",KGCEcnPublicMainKeyModelLength);
			}
			// The prefix and length go out as one field, e.g. length 64 gives "99990064".
			bytes.writeString("9999%04d", KGCEcnPublicMainKeyModelLength);
			
			// KGCEcnMainPublicKey is only dereferenced on the 9999 path, so a null key is accepted
			// with an index from 1 to 64 but throws NullPointerException here.
			if(KGCEcnMainPublicKey.length == 0){
				
				Logger.appendError("Length of parameter KGCEcnMainPublicKey <%d> Invalid,Can't be 0.",KGCEcnMainPublicKey.length);
				throw new TAException("Length of parameter KGCEcnMainPublicKey <%d>,Can't be 0.",KGCEcnMainPublicKey.length);
			}
			bytes.writeBytes(KGCEcnMainPublicKey);
			
			}
		else{
			Logger.appendError("Value of parameter KGCMainPublicKeyIndex <%d> Invalid,between '1' and '64' or '9999'",KGCMainPublicKeyIndex);
			throw new  TAException("Value of parameter KGCMainPublicKeyIndex <%d> Invalid,between '1' and '64' or '9999'",KGCMainPublicKeyIndex);
		}		
		
		// Only a null or empty acceptId is rejected; a length above 9999 would not fit the
		// four-digit prefix.
		if(acceptId == null || acceptId.length == 0){	//如果接收方的信息为空
			Logger.appendError("Value of parameter acceptId <%d> Invalid,Can't be null",acceptId);
			throw new TAException("Value of parameter acceptId <%d> Invalid,Can't be null",acceptId);
		}
		bytes.writeString("%04d", acceptId.length);
		bytes.writeBytes(acceptId);
		// conversationKey is sent unchecked here, unlike in M5, which only accepts X, U, R, P, L,
		// N or Q.
		bytes.writeString("%c",conversationKey);
		
		byte[]	msg			=	bytes.getBytes();
		byte[]	rsp			=	comm.buffSwap(msg);

		int rc = Driver.Commands.CommandM4.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		List<Object>	ret		=	new ArrayList<Object>();
		bytes					=	new Bytes(rsp);
		
		// The first 4 response bytes hold the status checked by checkResponse, so the body is
		// parsed from offset 4.
		bytes.setOffset(4);
		
		int len1				=	bytes.ReadInteger(4);
		byte[] data1			=	bytes.ReadByteArray(len1);
		ret.add(0,data1);
		
		// The response ends with a fixed 16-character field, so everything between the leading
		// length-prefixed block and those last 16 characters is read as the second string; a
		// response shorter than that trailer gives a negative length here.
		int rLength				=	bytes.remainLength();
		String data2			=	bytes.ReadString(rLength-16);
		ret.add(1, data2);
		
		
		String	data3			=	bytes.ReadString(16);
		ret.add(2,data3);
				
		return ret;
		
	}
	
	/**
	 * Builds and sends an M5 request and returns two strings: everything after the status except
	 * the last 16 characters, then those 16 characters.
	 */
	public String[] M5_disassemblyKey(int userPrivateKey,byte[] acceptId, byte[] keyPackageStruture,char conversationKey) throws   TAException
	{

		Bytes	bytes	=	Driver.Commands.CommandM5.packageBuffer();
		
		// userPrivateKey is not range-checked; a value wider than four digits or negative widens
		// or shifts this field.
		bytes.writeString("%04d",userPrivateKey);
		if(acceptId == null || acceptId.length == 0){	//如果接收方的信息为空
			Logger.appendError("Value of parameter acceptId <%d> Invalid,Can't be null",acceptId);
			throw new TAException("Value of parameter acceptId <%d> Invalid,Can't be null",acceptId);
		}
		bytes.writeString("%04d", acceptId.length);
		bytes.writeBytes(acceptId);
		
		if(keyPackageStruture == null || keyPackageStruture.length == 0){
			Logger.appendError("Value of parameter keyPackageStruture <%d> Invalid,Can't be null",keyPackageStruture);
			throw new TAException("Value of parameter keyPackageStruture <%d> Invalid,Can't be null",keyPackageStruture);
		}
		bytes.writeString("%04d",keyPackageStruture.length);
		bytes.writeBytes(keyPackageStruture);
		
		switch (conversationKey) {
		case 'X':
		case 'U':
		case 'R':
		case 'P':
		case 'L':
		case 'N':
		case 'Q':
			bytes.writeString("%c", conversationKey);
			break;

		default:				//会话密钥标识符
			Logger.appendError("Value of parameter conversationKey <%c> Invalid.",conversationKey);
			throw new TAException("Value of parameter conversationKey <%c> Invalid.",conversationKey);
		}

		byte[]	msg			=	bytes.getBytes();
		byte[]	rsp			=	comm.buffSwap(msg);
		
		int rc = Driver.Commands.CommandM5.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		
		String[]	ret		=	new String[2];
		bytes				=	new Bytes(rsp);
		
		bytes.setOffset(4);
		
		// As in M4, the last 16 characters form a separate field, so the response body must be at
		// least 16 long.
		int rLength			=	bytes.remainLength();
		String data0		=	bytes.ReadString(rLength-16);
		ret[0]				=	data0;
		
		String data1		=	bytes.ReadString(16);
		ret[1]				=	data1;
		
		return ret;
		
	}
	
	/**
	 * Builds and sends an M6 request and returns the signature bytes read from the response as a
	 * four-digit length followed by that many bytes.
	 */
	public byte[] M6_signPrivateKey(int KGCSignMainPublicKeyIndex,int KGCSignMainPublicKeyLength ,byte[] KGCSignMainPublicKey,int userSignPrivateIndex,byte[] signData) throws TAException
	{
		Bytes	bytes	=	Driver.Commands.CommandM6.packageBuffer();
		
		
		if(KGCSignMainPublicKeyIndex > 0&&KGCSignMainPublicKeyIndex < 65){							//签名主公钥索引号
			bytes.writeString("%04d", KGCSignMainPublicKeyIndex);
		}	
		else if(KGCSignMainPublicKeyIndex == 9999){
			if(KGCSignMainPublicKeyLength == 0 ){
				Logger.appendError("Length of parameter KGCEcnPublicMainKeyModelLength <%d> Invalid,Can't be 0.",KGCSignMainPublicKeyLength);
				throw new TAException("Length of parameter KGCEcnPublicMainKeyModelLength <%d>,Can't be 0.",KGCSignMainPublicKeyLength);
			}
			bytes.writeString("9999%04d", KGCSignMainPublicKeyLength);
			if(KGCSignMainPublicKey == null||KGCSignMainPublicKey.length == 0){
				Logger.appendError("Length of parameter KGCEcnMainPublicKey <%d> Invalid,Can't be null.",KGCSignMainPublicKey == null ? 0 : KGCSignMainPublicKey.length);
				throw new TAException("Length of parameter KGCEcnMainPublicKey <%d>,Can't be null.",KGCSignMainPublicKey == null ? 0 : KGCSignMainPublicKey.length);
			}
			bytes.writeBytes(KGCSignMainPublicKey);
		}
		else{
			Logger.appendError("Value of parameter KGCSignMainPublicKeyLength <%d> Invalid,between '1' and '64' or '9999'",KGCSignMainPublicKeyIndex);
			throw new  TAException("Value of parameter KGCSignMainPublicKeyLength <%d> Invalid,between '1' and '64' or '9999'",KGCSignMainPublicKeyIndex);
		}
		
		// The user signing key index must be 1 to 256 to be accepted here.
		if(userSignPrivateIndex < 1||userSignPrivateIndex > 256){
			Logger.appendError("Value of parameter userSignPrivateIndex <%d> Invalid,between '1' and '256'.",userSignPrivateIndex);
			throw new TAException("Value of parameter userSignPrivateIndex <%d> Invalid,between '1' and '256'.",userSignPrivateIndex);
		}
		bytes.writeString("%04d", userSignPrivateIndex);
		// signData is bounded to 1 to 4096 bytes, so its length always fits the four-digit prefix;
		// a null array throws NullPointerException.
		if(signData.length < 1 ||signData.length > 4096){
			
			Logger.appendError("Length of parameter signData <%d> Invalid,between '1' and '4096'.",signData.length);
			throw new TAException("Length of parameter signData <%d>,between '1' and '4096'.",signData.length);
		}
		bytes.writeString("%04d", signData.length);
		bytes.writeBytes(signData);
		
		byte[]	msg			=	bytes.getBytes();
		byte[]	rsp			=	comm.buffSwap(msg);

		int rc = Driver.Commands.CommandM6.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes				=	new Bytes(rsp);
		
		bytes.setOffset(4);
		
		int signLen			=	bytes.ReadInteger(4);
		// This array is replaced by the result of ReadByteArray on the next line.
		byte[]	ret			=	new byte[signLen];
		ret					=	bytes.ReadByteArray(signLen);
		
		return ret;
		
	}
	
	/**
	 * Builds and sends an M7 request; any non-zero status throws, so a normal return always yields
	 * 0.
	 */
	public int M7_verifySignPublicKey(int KGCSignMainPublicKeyIndex,int KGCSignMainPublicKeyLength,byte[] KGCSignMainPublicKey,byte[] id,byte[] signData,byte[] verifySign) throws TAException
	{
		
		Bytes	bytes	=	Driver.Commands.CommandM7.packageBuffer();
		
		
		if(KGCSignMainPublicKeyIndex > 0&&KGCSignMainPublicKeyIndex < 65){							//签名主公钥索引号
			bytes.writeString("%04d", KGCSignMainPublicKeyIndex);
		}	
		else if(KGCSignMainPublicKeyIndex == 9999){
			if(KGCSignMainPublicKeyLength == 0 ){
				Logger.appendError("Length of parameter KGCEcnPublicMainKeyModelLength <%d> Invalid,Can't be 0.",KGCSignMainPublicKeyLength);
				throw new TAException("Length of parameter KGCEcnPublicMainKeyModelLength <%d>,Can't be 0.",KGCSignMainPublicKeyLength);
			}
			bytes.writeString("9999%04d",KGCSignMainPublicKeyLength);
			if(KGCSignMainPublicKey == null||KGCSignMainPublicKey.length == 0){
				Logger.appendError("Length of parameter KGCEcnMainPublicKey <%d> Invalid,Can't be null.",KGCSignMainPublicKey == null ? 0 : KGCSignMainPublicKey.length);
				throw new TAException("Length of parameter KGCEcnMainPublicKey <%d>,Can't be null.",KGCSignMainPublicKey == null ? 0 : KGCSignMainPublicKey.length);
			}
			bytes.writeBytes(KGCSignMainPublicKey);
		}
		else{
			Logger.appendError("Value of parameter KGCSignMainPublicKeyIndex <%d> Invalid,between '1' and '64' or '9999'",KGCSignMainPublicKeyIndex);
			throw new  TAException("Value of parameter KGCSignMainPublicKeyIndex <%d> Invalid,between '1' and '64' or '9999'",KGCSignMainPublicKeyIndex);
		}
		
		if(id.length < 1 ||id.length > 256){
			Logger.appendError("Length of parameter id <%d> Invalid,between '1' and '256'.",id.length);
			throw new TAException("Length of parameter id <%d> Invalid,between '1' and '256'.",id.length);
		}
		bytes.writeString("%04d", id.length);
		bytes.writeBytes(id);
		
		// signData is validated before verifySign, but both are written only after both checks
		// pass, so the buffer order stays id, signData, verifySign.
		if(signData.length < 1 ||signData.length > 4096){
			
			Logger.appendError("Length of parameter signData <%d> Invalid,between '1' and '4096'.",signData.length);
			throw new TAException("Length of parameter signData <%d>,between '1' and '4096'.",signData.length);
		}
		
		if(verifySign == null || verifySign.length == 0){
			
			Logger.appendError("Length of parameter verifySign <%d> Invalid.",verifySign == null ? 0 : verifySign.length);
			throw new TAException("Length of parameter verifySign <%d>.",verifySign == null ? 0 : verifySign.length);
		}
		
		bytes.writeString("%04d", signData.length);
		bytes.writeBytes(signData);
		bytes.writeString("%04d", verifySign.length);
		bytes.writeBytes(verifySign);
		
		byte[]	msg			=	bytes.getBytes();
		byte[]	rsp			=	comm.buffSwap(msg);

		int rc = Driver.Commands.CommandM7.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		
		return rc;
	}
	
	/**
	 * Builds and sends an M8 request; typeKey is written unchecked into the command header in
	 * decimal.
	 */
	public byte[] M8_encPublicKey(int typeKey,int KGCEncMainPublicKeyIndex,int KGCEncMainPublicKeyLength,byte[] KGCEncMainPublicKey,byte[] id,byte[] encData) throws TAException{
		
		Bytes	bytes	=	Driver.Commands.CommandM8.packageBuffer("%d",typeKey);
		
		if(KGCEncMainPublicKeyIndex > 0&&KGCEncMainPublicKeyIndex < 65){							//加密主公钥索引号
			bytes.writeString("%04d", KGCEncMainPublicKeyIndex);
		}	
		else if(KGCEncMainPublicKeyIndex == 9999){
			if(KGCEncMainPublicKeyLength == 0 ){
				Logger.appendError("Length of parameter KGCEncMainPublicKeyLength <%d> Invalid,Can't be 0.",KGCEncMainPublicKeyLength);
				throw new TAException("Length of parameter KGCEncMainPublicKeyLength <%d>,Can't be 0.",KGCEncMainPublicKeyLength);
			}
			bytes.writeString("9999%04d",KGCEncMainPublicKeyLength);
			if(KGCEncMainPublicKey == null||KGCEncMainPublicKey.length == 0){
				Logger.appendError("Length of parameter KGCEncMainPublicKey <%d> Invalid,Can't be null.",KGCEncMainPublicKey == null ? 0 : KGCEncMainPublicKey.length);
				throw new TAException("Length of parameter KGCEncMainPublicKey <%d>,Can't be null.",KGCEncMainPublicKey == null ? 0 : KGCEncMainPublicKey.length);
			}
			bytes.writeBytes(KGCEncMainPublicKey);
		}
		else{
			Logger.appendError("Value of parameter KGCEncMainPublicKeyIndex <%d> Invalid,between '1' and '64' or '9999'",KGCEncMainPublicKeyIndex);
			throw new  TAException("Value of parameter KGCEncMainPublicKeyIndex <%d> Invalid,between '1' and '64' or '9999'",KGCEncMainPublicKeyIndex);
		}
		
		// id must be 1 to 256 bytes; a null id throws NullPointerException rather than
		// TAException.
		if(id.length < 1 ||id.length > 256){
			Logger.appendError("Length of parameter id <%d> Invalid,between '1' and '256'.",id.length);
			throw new TAException("Length of parameter id <%d> Invalid,between '1' and '256'.",id.length);
		}
		bytes.writeString("%04d", id.length);
		bytes.writeBytes(id);
		
		if(encData.length < 1 ||encData.length > 4096){
			
			Logger.appendError("Length of parameter encData <%d> Invalid,between '1' and '4096'.",encData.length);
			throw new TAException("Length of parameter encData <%d>,between '1' and '4096'.",encData.length);
		}
		bytes.writeString("%04d", encData.length);
		bytes.writeBytes(encData);
		
		
		byte[]	msg			=	bytes.getBytes();
		byte[]	rsp			=	comm.buffSwap(msg);
		
		
		int rc = Driver.Commands.CommandM8.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes				=	new Bytes(rsp);
		
		bytes.setOffset(4);
		
		int encLen			=	bytes.ReadInteger(4);
		byte[] ret			=	new byte[encLen];
		ret					=	bytes.ReadByteArray(encLen);
		
		return ret;
	}
	
	/**
	 * Builds and sends an M9 request and returns the length-prefixed result bytes from the
	 * response.
	 */
	public byte[] M9_decPrivsteKey(int typeKey,int userPrivateKeyIndex,byte[] id,byte[] cipher) throws TAException{
		
		// Only values above 3 are rejected, so 3, 0 and negative values still reach the header.
		if(typeKey > 3){
			Logger.appendError("Value of parameter typeKey <%d> Invalid,'1' or '2'.",typeKey);
			throw new TAException("Value of parameter typeKey <%d> Invalid,'1' or '2'.",typeKey);
		}
		
		Bytes	bytes	=	Driver.Commands.CommandM9.packageBuffer("%d",typeKey);
		
		if(userPrivateKeyIndex < 1 || userPrivateKeyIndex > 256){
			Logger.appendError("Length of parameter userPrivateKeyIndex <%d> Invalid,between '1' and '256'.",userPrivateKeyIndex);
			throw new TAException("Length of parameter userPrivateKeyIndex <%d> Invalid,between '1' and '256'.",userPrivateKeyIndex);
		}
		
		bytes.writeString("%04d", userPrivateKeyIndex);
		if(id.length < 1 ||id.length > 256){
			Logger.appendError("Length of parameter id <%d> Invalid,between '1' and '256'.",id.length);
			throw new TAException("Length of parameter id <%d> Invalid,between '1' and '256'.",id.length);
		}
		bytes.writeString("%04d", id.length);
		bytes.writeBytes(id);
		
		// Cipher length must be 96 to 4192 bytes, which keeps it within the four-digit length
		// prefix.
		if(cipher.length < 96 ||cipher.length > 4192){
			
			Logger.appendError("Length of parameter cipher <%d> Invalid,between '96' and '4192'.",cipher.length);
			throw new TAException("Length of parameter cipher <%d>,between '1' and '4192'.",cipher.length);
		}
		bytes.writeString("%04d", cipher.length);
		bytes.writeBytes(cipher);
		
		
		byte[]	msg			=	bytes.getBytes();
		byte[]	rsp			=	comm.buffSwap(msg);
		
		int rc = Driver.Commands.CommandM9.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes				=	new Bytes(rsp);
		
		bytes.setOffset(4);
		
		int Len			=	bytes.ReadInteger(4);
		byte[] ret			=	new byte[Len];
		ret					=	bytes.ReadByteArray(Len);
		
		return ret;
		
	}
	
	
	/**
	 * Sends the given bytes in a TH request with mode digit 2 and returns the 32-bit value after
	 * the status.
	 */
	public int TH_RandomCheck(byte[] random) throws TAException
	{
		if(random == null){
			Logger.appendError("Parameter value random = <null> Invalid.");
			throw new TAException("Parameter value random = <null> Invalid.");
		}
			
		Bytes	bytes	=	null;
				
		// An empty array is accepted and sends a length of "0000"; an array longer than 9999
		// widens the length field.
		bytes			=	Driver.Commands.CommandTH.packageBuffer("2%04d", random.length);
		bytes.writeBytes(random);
		
		byte[]        msg = bytes.getBytes();		
		byte[]		rsp	=	comm.buffSwap(msg);
		
		int         rc = Driver.Commands.CommandTH.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes			=	 new Bytes(rsp);
		bytes.setOffset(4);
		
		return bytes.Read32Bits();
	}
	
	
	/**
	 * Sends a TA request with the count as two digits and the size as eight, e.g. 5 and 1024 give
	 * "0500001024"; values wider than that widen the field, and nothing is read beyond the status.
	 */
	public void TA_SelfCheckInit(int randomCounts,int randomSize) throws TAException{
		
		Bytes	bytes	=	null;
		
		bytes			=	Driver.Commands.CommandTA.packageBuffer("%02d%08d", randomCounts,randomSize);
		
		byte[]	msg		=	bytes.getBytes();
		
		byte[]	rsp		=	comm.buffSwap(msg);
		
		int		rc		=	Driver.Commands.CommandTA.checkResponse(rsp);
		
		if(rc != 0){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
	}
	
}
