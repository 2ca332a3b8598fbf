package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

public class HardLib extends BaseHardLib {
	/**
	 * E5: 生成SM2签名值 <br>
	 * 生成指定数据的SM2签名结果
	 * 
	 * @param userId
	 *            用户ID
	 * @param data
	 *            原始数据或原始数据的hash值
	 * @param SM2Index
	 *            数据:
	 *            SM2私钥的索引值(若索引值选择9999,则自行定义相关参数)
	 * @param SM2PublicKey
	 *            SM2公钥
	 * @param privateKey
	 *            SM2私钥
	 * @param codeFormat
	 *            签名数据编码格式,0:程序自行拼装，1:返回带标准头尾的签名数据
	 * @return 正常:SM2签名结果
	 * @throws TAException
	 */
	public byte[] E5_genSM2Signature(byte[] userId, byte[] data,
			int SM2Index, byte[] SM2PublicKey, byte[] privateKey,
			int codeFormat) throws TAException {
		// A null userId is replaced by an empty array so the request still carries a "0000" length
		// and its ';' separator.
		if (userId == null) {
			userId = new byte[] {};
		}
		if (userId.length > 32) {
			Logger.appendError(
					"Length of parameter userId.length <%d> Invalid.",
					userId.length);
			throw new TAException(
					"Length of parameter userId.length <%d> Invalid.",
					userId.length);
		}
		// Data is capped at 1984 bytes; together with the 32-byte userId cap this keeps every
		// length inside the four-digit decimal fields written below.
		if (data.length > 1984) {
			Logger.appendError("Value of parameter data.length <%d> Invalid.",
					data.length);
			throw new TAException(
					"Value of parameter data.length <%d> Invalid.",
					data.length);
		}
		// Key material is required only for index 9999; for a stored key the arrays are ignored
		// and may be null.
		if (SM2Index == 9999 && (SM2PublicKey == null || SM2PublicKey.length == 0)) {
			Logger.appendError("Value of parameter SM2PublicKey.length <%d> Invalid.",
					SM2PublicKey == null ? 0 : SM2PublicKey.length);
			throw new TAException(
					"Value of parameter SM2PublicKey.length <%d> Invalid.",
					SM2PublicKey == null ? 0 : SM2PublicKey.length);
		}
		if (SM2Index == 9999 && (privateKey == null || privateKey.length == 0)) {
			Logger.appendError("Value of parameter privateKey.length <%d> Invalid.",
					privateKey == null ? 0 : privateKey.length);
			throw new TAException(
					"Value of parameter privateKey.length <%d> Invalid.",
					privateKey == null ? 0 : privateKey.length);
		}
		if (codeFormat != 0 && codeFormat != 1) {
			Logger.appendError(
					"Value of parameter codeFormat <%d> Invalid.",
					codeFormat);
			throw new TAException(
					"Value of parameter codeFormat <%d> Invalid.",
					codeFormat);
		}
		
		
		Bytes bytes = null;
		// Index 9999 means the key material travels in the request itself: the public key is
		// appended raw, with no length prefix, and the private key follows with its own four-digit
		// length; any other index names a key already stored in the device.
		if (SM2Index == 9999) {
			// The leading "20" and "07" are fixed algorithm and curve codes for SM2, so this
			// method never sends any other hash or curve.
			bytes = Driver.Commands.CommandE5.packageBuffer("%s%s%04d", String.valueOf(20),
					String.format("%02d", 7), userId.length);
			bytes.writeBytes(userId);
			bytes.writeString(";");
			bytes.writeString("%04d", data.length);
			bytes.writeBytes(data);
			bytes.writeString(";");
			bytes.writeString("K");
			bytes.writeString(String.format("%04d", SM2Index));
			bytes.writeBytes(SM2PublicKey);
			bytes.writeString("%04d", privateKey.length);
			bytes.writeBytes(privateKey);
			bytes.writeString("%1d", codeFormat);
		} else {
			bytes = Driver.Commands.CommandE5.packageBuffer("%s%s%04d", String.valueOf(20),
					String.format("%02d", 7), userId.length);
			bytes.writeBytes(userId);
			bytes.writeString(";");
			bytes.writeString("%04d", data.length);
			bytes.writeBytes(data);
			bytes.writeString(";");
			bytes.writeString("K");
			bytes.writeString(String.format("%04d", SM2Index));
			bytes.writeString("%1d", codeFormat);

		}

		// The frame layout is fixed by write order: each variable field is preceded by its
		// four-digit decimal length and closed by ';', so moving or dropping a write shifts every
		// later field the device parses.
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandE5.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The response carries a four-character status header before a four-digit decimal length;
		// the signature is accepted only when the remaining bytes match that length exactly, so a
		// truncated or padded reply is rejected rather than returned.
		int len= Integer.parseInt(bytes.ReadString(4));
		byte[] signResult = bytes.ReadByteArray();
		if (signResult != null && signResult.length==len){
			return signResult;
		}
		Logger.appendError( "Response Buffer abnormal.");
		throw new TAException("Response Buffer abnormal.");
	}

	/**
	 * E5: 生成ECC签名值 <br>
	 * 生成指定数据的ECC签名结果
	 * 
	 * @param hashAlg
	 *            Hash算法 <br>
	 *            如果为20,为SM2算法
	 * @param curveFlag
	 *            曲线标识
	 * @param userId
	 *            用户ID
	 * @param data
	 *            原始数据或原始数据的hash值
	 * @param eccPrivateKey
	 *            当前公私钥在内部存放的索引值<br>
	 *            或直接传入私钥
	 * @param eccPublicKey
	 *            公钥字节流<br>
	 *            私钥类型为byte[]时使用
	 * @param codeFormat
	 *            签名数据编码格式,0:程序自行拼装，1:返回带标准头尾的签名数据
	 * @return 正常:ECC签名结果
	 * @throws TAException
	 */
	public byte[] E5_genEccSignature(int hashAlg, int curveFlag,
			byte[] userId, byte[] data, Object eccPrivateKey,
			byte[] eccPublicKey, int codeFormat) throws TAException {
		if (userId == null) {
			userId = new byte[] {};
		}
		if (userId.length > 32) {
			Logger.appendError(
					"Length of parameter userId.length <%d> Invalid.",
					userId.length);
			throw new TAException(
					"Length of parameter userId.length <%d> Invalid.",
					userId.length);
		}
		if (data.length > 1984) {
			Logger.appendError("Length of parameter data.length <%d> Invalid.",
					data.length);
			throw new TAException(
					"Length of parameter data.length <%d> Invalid.",
					data.length);
		}
		if (eccPrivateKey instanceof Integer){
		}
		
		if (codeFormat != 0 && codeFormat != 1) {
			Logger.appendError(
					"Value of parameter codeFormat <%d> Invalid.",
					codeFormat);
			throw new TAException(
					"Value of parameter codeFormat <%d> Invalid.",
					codeFormat);
		}
		
		
		
		Bytes bytes = null;
		
		bytes = Driver.Commands.CommandE5.packageBuffer("%02d%02d", hashAlg,
				curveFlag);
		
		// Only hash code 20 (SM2) sends the userId; every other algorithm sends a zero length with
		// an empty field, keeping the same frame shape.
		if (hashAlg ==20){
			bytes.writeString("%04d", userId.length);
			bytes.writeBytes(userId);
			bytes.writeString(";");
		}else{
			bytes.writeString("0000;");
		}
		bytes.writeString("%04d", data.length);
		bytes.writeBytes(data);

		// The private key may be an Integer index (0 to 9999) or a byte[]; a byte[] is always sent
		// under index 9999 and then requires eccPublicKey, which is written before the private
		// key.
		if (eccPrivateKey instanceof Integer){
			if ((Integer)eccPrivateKey <0 ||(Integer)eccPrivateKey >9999){
				Logger.appendError("Value of parameter eccPrivateKey <%d> Invalid.",
						(Integer)eccPrivateKey);
				throw new TAException(
						"Value of parameter eccPrivateKey <%d> Invalid.",
						(Integer)eccPrivateKey);
			}
			// The ';' that closes the data field is written together with the key marker, so each
			// branch must emit it.
			bytes.writeString(String.format(";K%04d", (Integer)eccPrivateKey));
		}else if (eccPrivateKey instanceof byte[]){
			bytes.writeString(";K9999");
			if (eccPublicKey ==null){
				Logger.appendError("Value of parameter eccPublicKey <null> Faild.");
				throw new TAException(
						"Value of parameter eccPublicKey <null> Faild.");
			}
			bytes.writeBytes(eccPublicKey);
			bytes.writeString("%04d", ((byte[])eccPrivateKey).length);
			bytes.writeBytes((byte[])eccPrivateKey);
			
		}else{
			Logger.appendError("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
			throw new TAException("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
		}
		
		bytes.writeString("%1d", codeFormat);
		
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandE5.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		int len= Integer.parseInt(bytes.ReadString(4));
		byte[] signResult = bytes.ReadByteArray();
		if (signResult != null && signResult.length==len){
			return signResult;
		}
		Logger.appendError( "Response Buffer abnormal.");
		throw new TAException("Response Buffer abnormal.");
	}

	
	/**
	 * E6: 验证SM2签名值 <br>
	 * 对用户指定的数据验证SM2签名值
	 * 
	 * @param userId
	 *            用户ID <br>
	 * @param signCodeFormat
	 *            签名数据长度格式<br>
	 *            0：程序自行拼装数据长度，<br>
	 *            1：rawSignature包含标准的ASN1编码头尾<br>
	 * @param signature
	 *            签名结果
	 * @param srcData
	 *            原始数据
	 * @param SM2Index
	 *            当前公钥在内部存放的索引值（若索引值选择9999，则自定义相关参数）
	 * @param SM2PublicKey
	 *            SM2公钥
	 * @return 响应中返回的验证结果
	 */
	public int E6_verifySM2Signature(byte[] userId, int signCodeFormat,
			byte[] signature, byte[] srcData, int SM2Index, byte[] SM2PublicKey)
			throws TAException {
		// Unlike the signing methods, a null userId is not replaced here and fails on the length
		// check.
		if (userId.length > 32) {
			Logger.appendError(
					"Length of parameter userId.length <%d> Invalid.",
					userId.length);
			throw new TAException(
					"Length of parameter userId.length <%d> Invalid.",
					userId.length);
		}
		if (signCodeFormat != 0 && signCodeFormat != 1) {
			Logger.appendError(
					"Value of parameter signCodeFormat <%d> Invalid.",
					signCodeFormat);
			throw new TAException(
					"Value of parameter signCodeFormat <%d> Invalid.",
					signCodeFormat);
		}
		if (srcData.length > 1984) {
			Logger.appendError(
					"Length of parameter srcData.length <%d> Invalid.",
					srcData.length);
			throw new TAException(
					"Length of parameter srcData.length <%d> Invalid.",
					srcData.length);
		}
		if (SM2Index == 9999
				&& (SM2PublicKey == null || SM2PublicKey.length == 0)) {
			Logger.appendError(
					"Value of parameter SM2PublicKey.length <%d> Invalid.",
					SM2PublicKey == null ? 0 : SM2PublicKey.length);
			throw new TAException(
					"Value of parameter SM2PublicKey.length <%d> Invalid.",
					SM2PublicKey == null ? 0 : SM2PublicKey.length);
		}
		Bytes bytes = null;
		// With index 9999 the public key is appended raw after "K9999" with no length prefix, so
		// it must be the last field in the frame.
		if (SM2Index == 9999) {
			bytes = Driver.Commands.CommandE6.packageBuffer("%s%s%04d", String.valueOf(20),
					String.format("%02d", 7), userId.length);
			bytes.writeBytes(userId);
			bytes.writeString(";");
			bytes.writeString("%1d", signCodeFormat);
			bytes.writeString("%04d", signature.length);

			bytes.writeBytes(signature);
			bytes.writeString(";");
			bytes.writeString("%04d", srcData.length);
			bytes.writeBytes(srcData);
			bytes.writeString(";");
			bytes.writeString("K%04d", SM2Index);
			bytes.writeBytes(SM2PublicKey);
		} else {
			bytes = Driver.Commands.CommandE6.packageBuffer("%s%s%04d", String.valueOf(20),
					String.format("%02d", 7), userId.length);
			bytes.writeBytes(userId);
			bytes.writeString(";");
			bytes.writeString("%1d", signCodeFormat);
			bytes.writeString("%04d", signature.length);
			bytes.writeBytes(signature);
			bytes.writeString(";");
			bytes.writeString("%04d", srcData.length);
			bytes.writeBytes(srcData);
			bytes.writeString(";");
			bytes.writeString("K%04d", SM2Index);

		}

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandE6.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		// The verification result follows a two-character header; it is read as the rest of the
		// response and parsed as a decimal integer, so a non-numeric tail throws
		// NumberFormatException.
		bytes = new Bytes(rsp);
		bytes.setOffset(2);
		String verifyResult = String.format("%02d",
				Integer.valueOf(bytes.ReadString()));

		return Integer.valueOf(verifyResult);
	}

	/**
	 * E6: 验证ECC签名值 <br>
	 * 对用户指定的数据验证ECC签名值
	 * 
	 * @param hashAlg
	 *            Hash算法 <br>
	 *            如果为20,为SM2算法
	 * @param curveFlag
	 *            曲线标识
	 * @param userId
	 *            用户ID
	 * @param signCodeFormat
	 *            签名数据长度格式<br>
	 *            0：程序自行拼装数据长度，<br>
	 *            1：rawSignature包含标准的ASN1编码头尾<br>
	 * @param signature
	 *            签名值
	 * @param srcData
	 *            原始数据
	 * @param eccPublicKey
	 *            当前公钥在内部存放的索引值(int) <br>
	 *            或公钥字节流(byte[])
	 * @return true:验证成功<br>
	 *         false:验证失败
	 */
	public boolean E6_verifyEccSignature(int hashAlg, int curveFlag,
			byte[] userId, int signCodeFormat, byte[] signature,
			byte[] srcData, Object eccPublicKey) throws TAException {
		if (userId.length > 32) {
			Logger.appendError(
					"Value of parameter userId.length <%d> Invalid.",
					userId.length);
			throw new TAException(
					"Value of parameter userId.length <%d> Invalid.",
					userId.length);
		}
		if (signCodeFormat != 0 && signCodeFormat != 1) {
			Logger.appendError(
					"Value of parameter signCodeFormat <%d> Invalid.",
					signCodeFormat);
			throw new TAException(
					"Value of parameter signCodeFormat <%d> Invalid.",
					signCodeFormat);
		}
		if (srcData.length > 1984) {
			Logger.appendError(
					"Value of parameter srcData.length <%d> Invalid.",
					srcData.length);
			throw new TAException(
					"Value of parameter srcData.length <%d> Invalid.",
					srcData.length);
		}
		
		Bytes bytes = null;
		bytes = Driver.Commands.CommandE6.packageBuffer("%02d%02d", hashAlg, curveFlag);
		// As when signing, the userId is sent only for hash code 20; otherwise a zero length with
		// an empty field keeps the layout identical.
		if (hashAlg == 20){
			bytes.writeString("%04d", userId.length);
			bytes.writeBytes(userId);
			bytes.writeString(";");
		}else{
			bytes.writeString("0000;");
		}
		
		bytes.writeString("%1d", signCodeFormat);
		bytes.writeString("%04d", signature.length);
		bytes.writeBytes(signature);
		bytes.writeString(";");
		bytes.writeString("%04d", srcData.length);
		bytes.writeBytes(srcData);
		bytes.writeString(";");
		
		// A stored public key index must lie between 0 and 9999; a byte[] key is sent under the
		// reserved index 9999.
		if (eccPublicKey instanceof Integer){
			if ((Integer)eccPublicKey <0 ||(Integer)eccPublicKey >9999){
				Logger.appendError("Value of parameter eccPublicKey <%d> Invalid.",
						(Integer)eccPublicKey);
				throw new TAException(
						"Value of parameter eccPublicKey <%d> Invalid.",
						(Integer)eccPublicKey);
			}
			bytes.writeString(String.format("K%04d", (Integer)eccPublicKey));
		}else if (eccPublicKey instanceof byte[]){
			bytes.writeString("K9999");
			bytes.writeBytes((byte[])eccPublicKey);
		}else{
			Logger.appendError("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
			throw new TAException("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
		}
			
			
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandE6.checkResponse(rsp);
		// For this command a response code of 1 means the signature did not verify and is reported
		// as false; any other nonzero code is a device error and is thrown.
		if (rc != 0 && rc != 1) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		return rc == 0;
	}

	
	
	/**
	 * ED: 生成ECC签名值 <br>
	 * 生成指定数据的ECC签名结果
	 * 
	 * @param curveFlag
	 *            曲线标识
	 * @param data
	 *            原始数据hash值
	 * @param eccPrivateKey
	 *            当前公私钥在内部存放的索引值<br>
	 *            或直接传入私钥
	 * @param codeFormat
	 *            签名数据编码格式,0:程序自行拼装，1:返回带标准头尾的签名数据
	 * @return 正常:ECC签名结果
	 * @throws TAException
	 */
	public byte[] ED_genEccSignature(int curveFlag, byte[] data,
			Object eccPrivateKey, int codeFormat) throws TAException {
		// ED takes a precomputed 32-byte hash written without a length prefix, so any other size
		// would shift the key field that follows.
		if (data.length!=32){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,"Length of data.length<%d> Faild.",data.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of data.length <%d> Faild.",data.length);
		}
		if (codeFormat != 0 && codeFormat != 1) {
			Logger.appendError(
					"Value of parameter codeFormat <%d> Invalid.",
					codeFormat);
			throw new TAException(
					"Value of parameter codeFormat <%d> Invalid.",
					codeFormat);
		}
		
		Bytes bytes = null;
		bytes  = Driver.Commands.CommandED.packageBuffer("%02d", curveFlag);
		bytes.writeBytes(data);
		
		// An Integer index is written without a range check here, so a value above 9999 or below 0
		// produces a field wider than the four digits the frame expects.
		if (eccPrivateKey instanceof Integer){
			bytes.writeString(String.format("K%04d", (Integer)eccPrivateKey));
		}else if (eccPrivateKey instanceof byte[]){
			bytes.writeString("K9999");
			bytes.writeString("%04d", ((byte[])eccPrivateKey).length);
			bytes.writeBytes((byte[])eccPrivateKey);
		}else{
			Logger.appendError("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
			throw new TAException("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
		}
		
		bytes.writeString("%1d", codeFormat);
		
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		
		int rc =  Driver.Commands.CommandED.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
		}
		
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The signature length is read as a four-digit base-10 integer after the four-character
		// header, and the reply is accepted only when the remaining bytes match it.
		int len= bytes.ReadInteger(4,10);
		byte[] signResult = bytes.ReadByteArray();
		if (signResult != null && signResult.length==len){
			return signResult;
		}
		Logger.appendError( "Response Buffer abnormal.");
		throw new TAException("Response Buffer abnormal.");
	}

	/**
	 * EF: 验证ECC签名值 <br>
	 * 对用户指定的数据验证ECC签名值
	 * 
	 * @param curveFlag
	 *            曲线标识
	 *            
	 * @param signCodeFormat
	 *            签名数据长度格式<br>
	 *            0：程序自行拼装数据长度，<br>
	 *            1：rawSignature包含标准的ASN1编码头尾<br>
	 * @param signature
	 *            签名值
	 * @param srcData hash结果
	 *            
	 * @param eccPublicKey
	 *           公钥:
	 *            按照有符号字节数组编码传入ByteArray数据 <br>
	 *            或当前公钥在内部存放的索引值 <br>
	 * @return true:验证成功<br>
	 *         false:验证失败
	 */
	public boolean EF_verifyEccSignature(int curveFlag, int signCodeFormat,
			byte[] signature, byte[] srcData, Object eccPublicKey)
			throws TAException {
		// EF verifies a 32-byte hash that is written without a length prefix, so its size is
		// fixed.
		if (srcData.length!=32){
			Logger.appendError("Length of parameter srcData.length <%d> Invalid.",srcData.length);
			throw new TAException("Length of parameter srcData.length <%d> Invalid.",srcData.length);
		}
		// Signatures are limited to 64 to 80 bytes: 64 bytes is the raw r||s form, and the upper
		// bound leaves room for the ASN.1 encoding selected by signCodeFormat.
		if (signature.length <64 || signature.length >80){
			Logger.appendError("Length of parameter signature.length <%d> Invalid.",signature.length);
			throw new TAException("Length of parameter signature.length <%d> Invalid.",signature.length);
		}
		
		Bytes bytes = null;
		// signCodeFormat is not range-checked here; a value above 9 would widen the one-digit
		// field and shift the frame.
		bytes  = Driver.Commands.CommandEF.packageBuffer("%02d%01d%04d",curveFlag,signCodeFormat,signature.length);
		bytes.writeBytes(signature);
		bytes.writeString(";");
		bytes.writeBytes(srcData);
		
				
		if (eccPublicKey instanceof Integer){
			bytes.writeString(String.format("K%04d", (Integer)eccPublicKey));
		}else if (eccPublicKey instanceof byte[]){
			bytes.writeString("K9999");
			bytes.writeBytes((byte[])eccPublicKey);
		}else{
			Logger.appendError("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
			throw new TAException("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
		}
			
			
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandEF.checkResponse(rsp);
		// As with E6, code 1 is a failed verification returned as false, and only other nonzero
		// codes raise an exception.
		if (rc != 0 && rc != 1) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		return rc == 0;
	}


}
