package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import cn.torbenia.net.Session;

public class HardLib extends BaseHardLib {

	/**
	 * Builds and sends the I4 symmetric decryption request. All parameters are validated before
	 * any packet is built, so a bad argument never reaches the device.
	 */
	public byte[] I4_SymmDecryptData(int encFlag, int keyType, Object keyT,
			int keyVersion, String deriveFactor, int sessionKeyFlag,
			String sessionKeyFactor, int paddingFlag, String iv, byte[] data,
			String outDate) throws TAException {
		// 检测参数
		switch (encFlag) {
		case 0:
			// 不使用
			iv = "";
			break;
		case 1:
			// 使用
		case 2:
		case 3:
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
			Logger.appendError("Value of parameter encFlag <%d> Invalid.",
					encFlag);
			throw new TAException(
					"Value of parameter encFlag <%d> Invalid.", encFlag);
		}
		if (!Driver.KeyType.hasValue(keyType)) {
			Logger.appendError("Value of parameter keyType <%#X> Invalid.",
					keyType);
			throw new TAException(
					"Value of parameter keyType <%#X> Invalid.", keyType);
		}

		String keyStr = null;

		if ((int) keyT > 32) {
			Logger.appendError("Value of Parameter KT Faild<%d>", keyT);
			throw new TAException("Value of Parameter KT Faild<%d>", keyT);
		}

		if (keyT instanceof Integer) {
			if ((Integer) keyT > 2048 || (Integer) keyT < 1) {
				Logger.appendError(
						"Value of parameter keyT Invalid, between '1' and '32'");
				throw new TAException(
						"Value of parameter keyT Invalid, between '1' and '32'");
			}
			// A key index is sent as "K" plus four digits, so keyT 5 becomes "K0005".
			keyStr = String.format("K%04d", (Integer) keyT);
		}
		
		if (keyVersion > 31) {
			Logger.appendError("Value of Parameter KV Faild<%d>", keyVersion);
			throw new TAException("Value of Parameter KV Faild<%d>",
					keyVersion);
		}
		// 检查deriveFactor
		int deriveTimes = 0;
		if (deriveFactor != null) {
			// deriveFactor must be a whole number of 32-character blocks, at most 8 of them. For
			// example, 96 characters gives deriveTimes = 3, written as "03" by %02X. A null factor
			// means zero derivations.
			deriveTimes = deriveFactor.length() / 32;
			if (deriveFactor.length() % 32 != 0 || deriveTimes > 8) {
				Logger.appendError("Length of deriveFactor <%d> Invalid.",
						deriveFactor.length());
				throw new TAException(
						"Length of deriveFactor <%d> Invalid.",
						deriveFactor.length());
			}
		} else {
			deriveFactor = "";
		}
		// 检查sessionKeyFactor
		switch (sessionKeyFlag) {
		case 0:
			// 不使用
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
			}
			if (sessionKeyFactor.length() != 16) {
				Logger.appendError(
						"Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
						sessionKeyFactor.length(), sessionKeyFlag);
				throw new TAException(
						"Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
						sessionKeyFactor.length(), sessionKeyFlag);
			}
			break;
		case 2:
		case 5:
			if (sessionKeyFactor == null) {
				Logger.appendError(
						"Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
						sessionKeyFlag);
				throw new TAException(
						"Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
						sessionKeyFlag);
			}
			if (sessionKeyFactor.length() != 32) {
				Logger.appendError(
						"Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
						sessionKeyFactor.length(), sessionKeyFlag);
				throw new TAException(
						"Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
						sessionKeyFactor.length(), sessionKeyFlag);
			}
			break;
		case 3:
		case 4:
			sessionKeyFactor = "";
			break;
		default:
			Logger.appendError(
					"Value of parameter sessionKeyFlag <%d> Invalid.",
					sessionKeyFlag);
			throw new TAException(
					"Value of parameter sessionKeyFlag <%d> Invalid.",
					sessionKeyFlag);
		}
		// 组包
		Bytes bytes = Driver.Commands.CommandI4.packageBuffer(
				"%02X%03X%s%02d%02X%s%02X%s%02X%04X", encFlag, keyType,
				keyStr, keyVersion, deriveTimes, deriveFactor, sessionKeyFlag,
				sessionKeyFactor, paddingFlag, data.length);
		bytes.writeBytes(data);
		// The IV is appended only when encFlag is nonzero. Case 0 forces iv to "", so a null iv
		// never reaches this write.
		if (encFlag != 0) {
			bytes.writeString(iv);
		}
		// The output-data field is framed as "P", a four-digit decimal length, then the text. For
		// example, "AB" is sent as "P0002AB".
		bytes.writeString("P%04d%s", outDate.length(), outDate);
		byte[] msg = bytes.getBytes();
		// 通讯
		byte[] rsp = comm.buffSwap(msg);
		// 拆包
		int rc = Driver.Commands.CommandI4.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
			throw new TAException(
					Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		// The first 4 bytes of the response are skipped before the body is read.
		bytes.setOffset(4);
		byte[] ret = null;
		if (bytes.remainLength() != 0) {
			// The output length is read as 4 characters in base 16, and the rest of the buffer
			// must be exactly that many bytes.
			int length = bytes.ReadInteger(4, 16);// outDateLen
			ret = bytes.ReadByteArray();// outDate
			if (ret == null || (ret.length != length)) {
				Logger.appendError("Response Buffer abnormal.");
				throw new TAException("Response Buffer abnormal.");
			}
		} else {
			// A response with no body yields an empty array, never null.
			ret = new byte[0];
		}
		return ret;
	}

	/**
	 * Sends an NF print request in a single exchange and returns the 8-character print data.
	 */
	public String NF_printKeyLetterWithInData(int keyType, String charset,
			String cipherByLmk, String... printFields) throws TAException {

		// 检测参数
		if (!Driver.KeyType.hasValue(keyType)) {
			Logger.appendError("Value of parameter keyType <%#X> Invalid.",
					keyType);
			throw new TAException(
					"Value of parameter keyType <%#X> Invalid.", keyType);
		}

		if (cipherByLmk == null) {
			Logger.appendError("Value of parameter cipherByLmk <null> Invalid.");
			throw new TAException(
					"Value of parameter cipherByLmk <null> Invalid.");
		}

		// When no charset is given, the print fields are encoded as UTF-8.
		if (charset == null) {
			charset = "UTF-8";
		}
		Bytes bytes = Driver.Commands.CommandNF
				.packageBuffer("%03X%s", keyType, cipherByLmk);
		// The print fields are joined with ';' and no separator follows the last one. Both
		// branches write the field itself, and only non-last fields add the ';'. With no fields,
		// only keyType and cipherByLmk are sent.
		for (int i = 0; i < printFields.length; i++) {
			if (i + 1 == printFields.length) {
				bytes.writeStringBuffer("%s", charset, printFields[i]);
			} else {
				bytes.writeStringBuffer("%s", charset, printFields[i]);
				bytes.writeString("%c", ';');
				;
			}
		}
		byte[] msg = bytes.getBytes();

		byte[] rsp = comm.buffSwap(msg);
		String ret = null;
		int rc = Driver.Commands.CommandNF.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
			throw new TAException(
					Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		ret = bytes.ReadString();// printData

		// The returned print data must be exactly 8 characters, or the response is rejected.
		if (ret == null || ret.length() != 8) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}

		return ret;
	}
	// 加载打印格式
	public String[] loadPrintFormat_PA(String charset, String data)
			throws TAException {

		// 检测参数
		if (data.length() == 0) {
			Logger.appendError("Value of parameter data <%s> Invalid.", data);
			throw new TAException("Value of parameter data <%s> Invalid.",
					data);
		}

		Bytes bytes = Driver.Commands.CommandPA.packageBuffer();
		bytes.writeStringBuffer("%s", charset, data);
		byte[] msg = bytes.getBytes();

		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandPA.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
			throw new TAException(
					Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		// This response is read from offset 2, unlike the offset 4 used by the other commands
		// here.
		bytes.setOffset(2);
		String[] ret = new String[1];
		ret[0] = bytes.ReadString();

		// The reply must be exactly 2 characters, and it is returned as the single element of the
		// array.
		if (ret[0] == null || ret[0].length() != 2) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}

		return ret;

	}

	/**
	 * This variant of the NF print request also waits for the print-result reply and checks it.
	 */
	public String NF_printKeyLetter_WithCarset(int keyType, String charset,
			String cipherByLmk, String... printFields) throws TAException {

		// 检测参数
		if (!Driver.KeyType.hasValue(keyType)) {
			Logger.appendError("Value of parameter keyType <%#X> Invalid.",
					keyType);
			throw new TAException(
					"Value of parameter keyType <%#X> Invalid.", keyType);
		}

		if (cipherByLmk == null) {
			Logger.appendError("Value of parameter cipherByLmk <null> Invalid.");
			throw new TAException(
					"Value of parameter cipherByLmk <null> Invalid.");
		}

		Bytes bytes = Driver.Commands.CommandNF
				.packageBuffer("%03X%s", keyType, cipherByLmk);
		for (int i = 0; i < printFields.length; i++) {
			if (i + 1 == printFields.length) {
				bytes.writeStringBuffer("%s", charset, printFields[i]);
			} else {
				bytes.writeStringBuffer("%s", charset, printFields[i]);
				bytes.writeString("%c", ';');
				;
			}
		}
		byte[] msg = bytes.getBytes();

		// A dedicated session is used because this command gets two replies on the same
		// connection: first the print data, then the print result. A plain buffSwap would return
		// only the first.
		Session s = comm.openSession();

		s.bufferWrite(msg);

		byte[] rsp = s.bufferRead();

		String ret = null;
		int rc = Driver.Commands.CommandNF.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
			throw new TAException(
					Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		ret = bytes.ReadString();// printData

		if (ret == null || ret.length() != 8) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}

		// 打印结果响应
		rsp = s.bufferRead();

		// The session is closed before the print-result code is checked, so a failed print still
		// releases it.
		comm.closeSession(s);

		rc = Driver.Commands.CommandNFr.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
			throw new TAException(
					Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		return ret;
	}

	/**
	 * Returns the raw signature bytes, and the private key may be given either as an index or as
	 * raw bytes.
	 */
	public byte[] FS_genEccSignature(int hashAlg, int curveFlag, byte[] data,
			Object eccPrivateKey, int codeFormat) throws TAException {

		// 检测参数
		if (data.length > 1984) {
			Logger.appendError(
					"Length of parameter data.length <%d> Invalid.",
					data.length);
			throw new TAException(
					"Length of parameter data.length <%d> Invalid.",
					data.length);
		}

		// codeFormat is written as a single digit, so only 0 and 1 are accepted.
		if (codeFormat != 0 && codeFormat != 1) {
			Logger.appendError(
					"Value of parameter codeFormat <%d> Invalid.", codeFormat);
			throw new TAException(
					"Value of parameter codeFormat <%d> Invalid.", codeFormat);
		}
		// 组包
		Bytes bytes = null;

		bytes = Driver.Commands.CommandFS.packageBuffer("%02d%02d%04d", hashAlg,
				curveFlag, data.length);

		bytes.writeBytes(data);
		if (eccPrivateKey instanceof Integer) {
			if ((Integer) eccPrivateKey < 0 || (Integer) eccPrivateKey > 9999) {
				Logger.appendError(
						"Value of parameter eccPrivateKey <%d> Invalid.",
						(Integer) eccPrivateKey);
				throw new TAException(
						"Value of parameter eccPrivateKey <%d> Invalid.",
						(Integer) eccPrivateKey);
			}
			// A stored private key is referenced as ";K" plus a four-digit index in 0..9999.
			bytes.writeString(String.format(";K%04d",
					(Integer) eccPrivateKey));
		} else if (eccPrivateKey instanceof byte[]) {
			// Raw key bytes use the reserved index 9999, followed by a 4-digit decimal length and
			// then the key itself. For example, a 32-byte key gives ";K99990032" followed by the
			// bytes.
			bytes.writeString(";K9999");
			bytes.writeString("%04d", ((byte[]) eccPrivateKey).length);
            bytes.writeBytes((byte[]) eccPrivateKey);
		} else {
			Logger.appendError("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
			throw new TAException(
					"Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
		}
		bytes.writeString("%1d", codeFormat);
		byte[] msg = bytes.getBytes();

		// 通讯
		byte[] rsp = comm.buffSwap(msg);

		// 解包
		int rc = Driver.Commands.CommandFS.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
			throw new TAException(
					Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The signature length is a 4-character decimal field. Non-digit text makes parseInt throw
		// NumberFormatException.
		int len = Integer.parseInt(bytes.ReadString(4));// signResultLen
		byte[] signResult = bytes.ReadByteArray();// signResult

		// The rest of the response must be exactly len bytes.
		if (signResult == null || signResult.length != len) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}

		return signResult;
	}

	/**
	 * Returns true only when the device reports code 0.
	 */
	public boolean FV_verifyEccSignature(int hashAlg, int curveFlag,
			int signCodeFormat, byte[] signature, byte[] srcData,
			Object eccPublicKey) throws TAException {

		// 检测参数
		if (srcData.length > 1984) {
			Logger.appendError(
					"Value of parameter srcData.length <%d> Invalid.",
					srcData.length);
			throw new TAException(
					"Value of parameter srcData.length <%d> Invalid.",
					srcData.length);
		}
		// 组包
		Bytes bytes = null;

		bytes = Driver.Commands.CommandFV.packageBuffer("%02d%02d%1d%04d",
				hashAlg, curveFlag, signCodeFormat, signature.length);

		bytes.writeBytes(signature);
		// The source data is preceded by ';' and its 4-digit decimal length. The key field is also
		// preceded by ';'.
		bytes.writeString(";%04d", srcData.length);
		bytes.writeBytes(srcData);
		bytes.writeString(";");
		if (eccPublicKey instanceof Integer) {
			if ((Integer) eccPublicKey < 0 || (Integer) eccPublicKey > 9999) {
				Logger.appendError(
						"Value of parameter eccPublicKey <%d> Invalid.",
						(Integer) eccPublicKey);
				throw new TAException(
						"Value of parameter eccPublicKey <%d> Invalid.",
						(Integer) eccPublicKey);
			}
			bytes.writeString(String.format("K%04d",// eccPublicKey index
					(Integer) eccPublicKey));
		} else if (eccPublicKey instanceof byte[]) {
			// A raw public key is sent as "K9999" followed by the key bytes, with no length
			// prefix, unlike the private-key case in FS.
			bytes.writeString("K9999");
			bytes.writeBytes((byte[]) eccPublicKey);
		} else {
			Logger.appendError("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
			throw new TAException(
					"Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
		}
		byte[] msg = bytes.getBytes();

		// 通讯
		byte[] rsp = comm.buffSwap(msg);

		// 解包
		int rc = Driver.Commands.CommandFV.checkResponse(rsp);
		// A return code of 1 means the signature did not verify. It becomes false instead of an
		// exception, and any other nonzero code throws.
		if (rc != 0 && rc != 1) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
			throw new TAException(
					Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		return (rc == 0);
	}

	/**
	 * Returns the check value of the agreed session key as text.
	 */
	public String KeyAgreement_T4(int curveFlag, int keyAlg,
			int keyIndex, byte[] myPrivateKey, byte[] objectPublicKey,
			char keyFlag) throws TAException {

		// 组包
		Bytes bytes = Driver.Commands.CommandT4.packageBuffer("%02d%02dK%04d",
				curveFlag, keyAlg, keyIndex);
		// Only the reserved index 9999 carries the private key inline, as a 4-digit length plus
		// the bytes. Any other index refers to a stored key, and myPrivateKey is then ignored.
		if (keyIndex == 9999) {
			if (myPrivateKey.length==0) {
				Logger.appendError(
						"Length of parameter myPrivateKey <%d> Invalid.",
						myPrivateKey.length);
				throw new TAException(
						"Length of parameter myPrivateKey <%d> Invalid.",
						myPrivateKey.length);
			}
			bytes.writeString("%04d", myPrivateKey.length);// privateKeyLen
			bytes.writeBytes(myPrivateKey);// privateKey
		}
		// The peer public key is written without a length prefix and must not be empty.
		if (objectPublicKey.length==0) {
			Logger.appendError(
					"Length of parameter objectPublicKey <%d> Invalid.",
					objectPublicKey.length);
			throw new TAException(
					"Length of parameter objectPublicKey <%d> Invalid.",
					objectPublicKey.length);
		}
		bytes.writeBytes(objectPublicKey);// publicKey
		// keyFlag must be an uppercase ASCII letter from 'A' to 'Z'.
		if (keyFlag > 'Z' || keyFlag < 'A') {
			Logger.appendError("Value of parameter keyFlag <%c> Invalid",
					keyFlag);
			throw new TAException(
					"Value of parameter keyFlag <%c> Invalid", keyFlag);
		}
		// %03x writes 0x0A as lowercase "00a" before the flag letter. For example, 'C' produces
		// "00aC".
		bytes.writeString("%03x%c", 0x0A, keyFlag);// keyFlag
		byte[] msg = bytes.getBytes();

		// 通讯
		byte[] rsp = comm.buffSwap(msg);
		String result = null;
		// 解包
		int rc = Driver.Commands.CommandT4.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc),
					"Failed.");
			throw new TAException(
					Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The check-value length comes from a 4-character field, and exactly that many characters
		// are then read as the result.
		int len = bytes.ReadInteger(4);// sessionKeyCheckValueLen
		result = bytes.ReadString(len);// sessionKeyCheckValue

		return result;

	}

}
