package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

public class HardLib extends BaseHardLib {
	public boolean EF_verifyEccSignature_1(char ADD, int hashAlg, int curveFlag, int signCodeFormat,
			byte[] signature, byte[] srcData, Object eccPublicKey) throws TAException {
		// 仅支持以下曲线
		switch (curveFlag) {
		case 7:
		case 30:
		case 31:
		case 32:
			// 验证算法字是否正确
			if (signCodeFormat != 0 && signCodeFormat != 1) {
				Logger.appendError("Value of parameter signCodeFormat <%d> Invalid.", signCodeFormat);
				throw new TAException("Value of parameter signCodeFormat <%d> Invalid.", signCodeFormat);
			}
			break;

			// 不支持的曲线
		default:
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of Parameter curveFlag <%d> Invalid. ",
					curveFlag);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of Parameter curveFlag <%d> Invalid. ",
					curveFlag);
		}

		// 验证签名数据长度是否正确
		if (signature.length < 64 || signature.length > 80) {
			Logger.appendError("Length of parameter signature.length <%d> Invalid.", signature.length);
			throw new TAException("Length of parameter signature.length <%d> Invalid.", signature.length);
		}

		Bytes bytes = null;

		bytes = Driver.Commands.CommandEF.packageBuffer("%1c%02d%02d%01d", ADD, hashAlg, curveFlag, signCodeFormat);

		// 签名数据长度 签名数据
		bytes.writeString("%04d", signature.length);
		bytes.writeBytes(signature);

		// ; 数据 公钥
		bytes.writeString(";");

		// The source data is written without a length prefix, directly after the ';' separator.
		// The public key field follows with no separator between them.
		bytes.writeBytes(srcData);

		// An Integer selects a stored key by index, written as "K" plus 4 digits. A byte array is
		// sent after "K9999". Any other type, including null, is rejected before anything is sent.
		if (eccPublicKey instanceof Integer) {// 通过密钥索引指定公钥
			bytes.writeString("K%04d", (int) eccPublicKey);
		} else if (eccPublicKey instanceof byte[]) {// 通过公钥媒体指定公钥
			bytes.writeString("K9999");
			bytes.writeBytes((byte[]) eccPublicKey);
		} else {
			Logger.appendError("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
			throw new TAException("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
		}

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandEF.checkResponse(rsp);

		if (rc != 0 && rc != 1) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		// Response codes 0 and 1 both count as a completed check: 0 means the signature verified
		// and 1 means it did not; any other code is a failure and is thrown.
		return rc == 0;
	}


	public ArrayList<Object> F1_EckaEgConsultASK(int hashAlg, int curveFlag, byte[] publicKeyANS, int keyType,
			char keyAlg) throws TAException {
		// hashAlg and curveFlag are each sent as 2 decimal digits, so they must be between 0 and
		// 99.
		if (hashAlg < 0 || hashAlg > 99) {
			Logger.appendError("Value of parameter hashAlg <%d> Invalid.", hashAlg);
			throw new TAException("Value of parameter hashAlg <%d> Invalid.", hashAlg);
		}

		if (curveFlag < 0 || curveFlag > 99) {
			Logger.appendError("Value of parameter curveFlag <%d> Invalid.", curveFlag);
			throw new TAException("Value of parameter curveFlag <%d> Invalid.", curveFlag);
		}

		if (publicKeyANS == null) {
			Logger.appendError("Parameter publicKeyANS=<null> Invalid.");
			throw new TAException("Parameter publicKeyANS=<null> Invalid.");
		}

		// keyType is sent as 3 hex digits, which allows 0 to 0xFFF (4095).
		if (keyType < 0 || keyType > 4095) {
			Logger.appendError("Parameter keyType=<0x%3X> Invalid.", keyType);
			throw new TAException("Parameter keyType=<0x%3X> Invalid.", keyType);
		}

		if (keyAlg < 'A' || keyAlg > 'Z') {
			Logger.appendError("Parameter keyAlg=<%c> Invalid.", keyAlg);
			throw new TAException("Parameter keyAlg=<%c> Invalid.", keyAlg);
		}

		Bytes bytes = Driver.Commands.CommandF1.packageBuffer("%02d%02d", hashAlg, curveFlag);

		bytes.writeBytes(publicKeyANS);

		bytes.writeString("%03X%c", keyType, keyAlg);

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandF1.checkResponse(rsp);

		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);

		ArrayList<Object> ret = new ArrayList<Object>();

		// The length of the first field comes from its own DER header, so it varies with the
		// returned content.
		int len = bytes.calcDerBuffLength();

		ret.add(bytes.ReadByteArray(len));

		len = bytes.remainLength();
		// After the DER-encoded first field, the remaining response is a variable-length string
		// whose last 16 characters form a separate field. A response shorter than 16 characters
		// past the DER block cannot be split this way.
		ret.add(bytes.ReadString(len - 16));

		ret.add(bytes.ReadString(16));

		return ret;
	}

	public ArrayList<String> F2_EckaEgConsultANS(int hashAlg, int curveFlag, byte[] publicKeyASK,
			Object privateKey, int keyType, char keyAlg) throws TAException {
		if (hashAlg < 0 || hashAlg > 99) {
			Logger.appendError("Value of parameter hashAlg <%d> Invalid.", hashAlg);
			throw new TAException("Value of parameter hashAlg <%d> Invalid.", hashAlg);
		}

		if (curveFlag < 0 || curveFlag > 99) {
			Logger.appendError("Value of parameter curveFlag <%d> Invalid.", curveFlag);
			throw new TAException("Value of parameter curveFlag <%d> Invalid.", curveFlag);
		}

		if (publicKeyASK == null) {
			Logger.appendError("Parameter publicKeyASK=<null> Invalid.");
			throw new TAException("Parameter publicKeyASK=<null> Invalid.");
		}

		if (keyType < 0 || keyType > 4095) {
			Logger.appendError("Parameter keyType=<0x%3X> Invalid.", keyType);
			throw new TAException("Parameter keyType=<0x%3X> Invalid.", keyType);
		}

		// Besides the letters A to Z, ';' and '%' are accepted here, unlike in F1. They also
		// change how the response is parsed below.
		if ((keyAlg < 'A' || keyAlg > 'Z') && keyAlg != ';' && keyAlg != '%') {
			Logger.appendError("Parameter keyType=<%c> Invalid.", keyAlg);
			throw new TAException("Parameter keyType=<%c> Invalid.", keyAlg);
		}

		Bytes bytes = null;

		bytes = Driver.Commands.CommandF2.packageBuffer("%02d%02d", hashAlg, curveFlag);

		bytes.writeBytes(publicKeyASK);

		if (privateKey instanceof Integer) {
			bytes.writeString("%04d", (int) privateKey);
		} else if (privateKey instanceof byte[]) {
			// When the private key is passed as bytes, it is preceded by the marker "9999" and a
			// 4-digit length. An Integer is written as a 4-digit index.
			bytes.appendBuffer("9999".getBytes(), String.format("%04d", ((byte[]) privateKey).length).getBytes(),
					(byte[]) privateKey);
		} else {
			Logger.appendError("Type of parameter privateKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter privateKey Invalid, 'int' or 'String'.");
		}

		bytes.writeString("%03X%c", keyType, keyAlg);

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandF2.checkResponse(rsp);

		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);

		ArrayList<String> ret = new ArrayList<String>();

		// A letter key algorithm returns two fields, with the last 16 characters split off. ';'
		// and '%' return a single string that takes the rest of the response.
		if (keyAlg >= 'A' && keyAlg <= 'Z') {
			int len = bytes.remainLength();
			ret.add(bytes.ReadString(len - 16));

			ret.add(bytes.ReadString(16));
		} else {
			ret.add(bytes.ReadString());
		}

		return ret;
	}

	public ArrayList<byte[]> E8_genSM2KeyPair() throws TAException {
		Bytes bytes = Driver.Commands.CommandE8.packageBuffer("07");

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandE8.checkResponse(rsp);

		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);

		// 读取结果
		ArrayList<byte[]> ret = new ArrayList<byte[]>();
		ret.add(bytes.ReadByteArray(32));
		ret.add(bytes.ReadByteArray(32));
		ret.add(bytes.ReadByteArray(32));

		// The response must hold exactly three 32-byte fields. Any extra bytes count as a
		// malformed response.
		if (bytes.remainLength() != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "read result <%d> Faild.", bytes.remainLength());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "read result <%d> Faild.", bytes.remainLength());
		}

		return ret;
	}

	public ArrayList<byte[]> E8_genECCKeyPair(int curveFlag) throws TAException {
		Bytes bytes = Driver.Commands.CommandE8.packageBuffer("%02d", curveFlag);

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandE8.checkResponse(rsp);

		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);

		// 读取结果，各分量长度由曲线决定
		ArrayList<byte[]> ret = new ArrayList<byte[]>();
		// The length of each of the three fields depends on the curve. The whole response must be
		// used up by them.
		int[] eccComponentLength = ECCCurveUtils.getECCComponentLength(curveFlag);

		ret.add(bytes.ReadByteArray(eccComponentLength[0]));
		ret.add(bytes.ReadByteArray(eccComponentLength[1]));
		ret.add(bytes.ReadByteArray(eccComponentLength[2]));

		if (bytes.remainLength() != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "read result <%d> Faild.", bytes.remainLength());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "read result <%d> Faild.", bytes.remainLength());
		}

		return ret;
	}

	
	public ArrayList<byte[]> EH_genRSAKeyPair(int keyLen, int exponent) throws TAException {
		if (exponent != 3 && exponent != 65537) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of exponent<%d> Invalid.", exponent);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of exponent<%d> Invalid.", exponent);
		}

		Bytes bytes = Driver.Commands.CommandEH.packageBuffer("%04d", keyLen);

		switch (exponent) {
		case 3:
			// The exponent goes out as a 4-digit byte count followed by its big-endian bytes: 3
			// becomes 2 bytes and 65537 becomes 3 bytes.
			bytes.writeString("%04d", 2);
			bytes.writeBytes(Forms.hexStringToByte("0003"));
			break;
		case 65537:
			bytes.writeString("%04d", 3);
			bytes.writeBytes(Forms.hexStringToByte("010001"));
			break;
		default:
			break;
		}

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandEH.checkResponse(rsp);

		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);

		// 读取结果，剩余部分等分为五段
		ArrayList<byte[]> ret = new ArrayList<byte[]>();
		// The first and third fields are each keyLen / 8 bytes long. A 2048-bit key gives 256
		// bytes each.
		ret.add(bytes.ReadByteArray(keyLen / 8));
		ret.add(bytes.ReadByteArray(4));
		ret.add(bytes.ReadByteArray(keyLen / 8));

		int readLen = bytes.remainLength();
		// Whatever follows the modulus, the 4-byte exponent field and the second keyLen / 8 block
		// is split into five equal parts. With a remainder of 320 bytes, each part is 64 bytes; a
		// remainder not divisible by five leaves bytes behind and triggers the length check below.
		ret.add(bytes.ReadByteArray(readLen / 5));
		ret.add(bytes.ReadByteArray(readLen / 5));
		ret.add(bytes.ReadByteArray(readLen / 5));
		ret.add(bytes.ReadByteArray(readLen / 5));
		ret.add(bytes.ReadByteArray(readLen / 5));

		if (bytes.remainLength() != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "result of Response  <%d>Faild.",
					bytes.remainLength());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "result of Response  <%d>Faild.",
					bytes.remainLength());
		}

		return ret;
	}

	

	public int E1_loadSM2KeyPair(byte[] publicKey, byte[] privateKey, int keyIndex, String keyTag)
			throws TAException {
		if (keyTag != null && keyTag.length() > 16) {
			Logger.appendError("Value of parameter keyTag <%s> Invalid.", keyTag);
			throw new TAException("Value of parameter keyTag <%s> Invalid.", keyTag);
		}
		String newKeyTag = "";
		// An empty or null tag is sent as length "00" with no tag bytes. Tags longer than 16
		// characters are rejected above, so the 2-digit length always fits.
		if (keyTag != null && keyTag.length() != 0) {
			newKeyTag = keyTag;
		} else {
			newKeyTag ="";
		}

		Bytes bytes = Driver.Commands.CommandE1.packageBuffer("07");

		bytes.writeBytes(publicKey);

		bytes.writeString("%04d", privateKey.length);
		bytes.writeBytes(privateKey);

		bytes.writeString("%04d", keyIndex);

		bytes.writeString("%02d", newKeyTag.length());
		bytes.writeString(newKeyTag);

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandE1.checkResponse(rsp);

		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		// This response is read from offset 2, while the other commands read from offset 4. The 2
		// characters there are parsed as a decimal number and returned.
		bytes.setOffset(2);

		int ret = Integer.parseInt(bytes.ReadString(2));

		return ret;
	}

	public byte[] E2_getSM2PublicKey(int keyIndex) throws TAException {
		Bytes bytes = Driver.Commands.CommandE2.packageBuffer("K");

		bytes.writeString("%04d", keyIndex);

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandE2.checkResponse(rsp);

		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);

		byte[] ret = bytes.ReadByteArray();

		return ret;
	}

	public byte[] E3_encDataBySM2PublicKey(byte[] data, Object key) throws TAException {
		// The data must be 1 to 1900 bytes long. An empty array is rejected, and a null array
		// fails on the length access.
		if (data.length < 1 || data.length > 1900) {
			Logger.appendError("Value of parameter data <%04d> Invalid.", data.length);
			throw new TAException("Value of parameter data <%04d> Invalid.", data.length);
		}

		Bytes bytes = null;
		byte[] msg = null;

		if (key instanceof Integer) {
			bytes = Driver.Commands.CommandE3.packageBuffer("07");

			bytes.writeString("%04d", data.length);
			bytes.writeBytes(data);

			// A stored key is referenced as ";K" plus a 4-digit index, followed by a trailing "0".
			bytes.writeString(String.format(";K%04d0", (int) key));

			msg = bytes.getBytes();
		}
		// use SM2 public key
		else if (key instanceof byte[]) {
			bytes = Driver.Commands.CommandE3.packageBuffer("07");

			bytes.writeString("%04d", data.length);
			bytes.writeBytes(data);

			// A key passed as bytes goes between ";K9999" and the same trailing "0".
			bytes.appendBuffer(";K9999".getBytes(), (byte[]) key, "0".getBytes());

			msg = bytes.getBytes();
		} else {
			Logger.appendError("Type of parameter key Invalid, 'int' or 'byte[]'.");
			throw new TAException("Type of parameter key Invalid, 'int' or 'byte[]'.");
		}

		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandE3.checkResponse(rsp);

		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);

		int length = bytes.ReadInteger(4);
		byte[] ret = bytes.ReadByteArray();

		// The declared 4-digit length must equal the number of bytes that follow it. Otherwise the
		// response is rejected.
		if (ret.length != length) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}

		return ret;
	}

	public byte[] E3_encDataByECCPublicKey(byte[] data, int curveFlag, Object key) throws TAException {
		if (data.length < 1 || data.length > 1900) {
			Logger.appendError("Value of parameter data <%04d> Invalid.", data.length);
			throw new TAException("Value of parameter data <%04d> Invalid.", data.length);
		}

		Bytes bytes = null;
		byte[] msg = null;

		if (key instanceof Integer) {
			bytes = Driver.Commands.CommandE3.packageBuffer("07");

			bytes.writeString("%04d", data.length);
			bytes.writeBytes(data);

			bytes.writeString(String.format(";K%04d0", (int) key));

			msg = bytes.getBytes();
		}
		// use ECC public key
		else if (key instanceof byte[]) {
			// With a byte-array key, the curve number is sent as 2 digits before the data length.
			// With an index, the SM2 form "07" is used and curveFlag is ignored.
			bytes = Driver.Commands.CommandE3.packageBuffer();
			bytes.writeString("%02d%04d", curveFlag, data.length);
			bytes.writeBytes(data);

			bytes.appendBuffer(";K9999".getBytes(), (byte[]) key, "0".getBytes());

			msg = bytes.getBytes();
		} else {
			Logger.appendError("Type of parameter key Invalid, 'int' or 'byte[]'.");
			throw new TAException("Type of parameter key Invalid, 'int' or 'byte[]'.");
		}

		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandE3.checkResponse(rsp);

		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);

		int length = bytes.ReadInteger(4);
		byte[] ret = bytes.ReadByteArray();

		if (ret.length != length) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}

		return ret;
	}

	
}
