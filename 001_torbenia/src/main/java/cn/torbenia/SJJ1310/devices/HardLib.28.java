package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

public class HardLib extends BaseHardLib {

	public byte[] E5_genSM2Signature_1(byte[] userId, byte[] data, int SM2Index, byte[] SM2PublicKey,
			byte[] privateKey, int codeFormat) throws TAException {
		if (userId == null) {
			userId = new byte[0];
		}
		// userId is capped at 32 bytes and null is treated as an empty id, which still writes a
		// "0000" length field.
		if (userId.length > 32) {
			Logger.appendError("Length of parameter userId <%d> Invalid.", userId.length);
			throw new TAException("Length of parameter userId <%d> Invalid.", userId.length);
		}
		// Data longer than 1984 bytes is refused; the 4-digit length field itself could hold up to
		// 9999.
		if (data.length > 1984) {
			Logger.appendError("Length of parameter data <%d> Invalid.", data.length);
			throw new TAException("Length of parameter data <%d> Invalid.", data.length);
		}
		// With index 9999 the keys travel in the command, so an empty or null public key is
		// rejected here before any bytes are built.
		if ((SM2Index == 9999) && (SM2PublicKey == null || SM2PublicKey.length == 0)) {
			int publicKeyLength = SM2PublicKey == null ? 0 : SM2PublicKey.length;
			Logger.appendError("Value of parameter SM2PublicKey <%d> Invalid.", publicKeyLength);
			throw new TAException("Value of parameter SM2PublicKey <%d> Invalid.", publicKeyLength);
		}
		// The private key length is written as a 4-digit field, so it must be present whenever
		// index 9999 selects in-command keys.
		if ((SM2Index == 9999) && (privateKey == null || privateKey.length == 0)) {
			int privateKeyLength = privateKey == null ? 0 : privateKey.length;
			Logger.appendError("Value of parameter privateKey <%d> Invalid.", privateKeyLength);
			throw new TAException("Value of parameter privateKey <%d> Invalid.", privateKeyLength);
		}
		if (codeFormat != 0 && codeFormat != 1) {
			Logger.appendError("Value of parameter codeFormat <%d> Invalid.", codeFormat);
			throw new TAException("Value of parameter codeFormat <%d> Invalid.", codeFormat);
		}

		Bytes bytes = null;
		// Index 9999 means the key pair is passed in the command instead of being held by the device
		if (SM2Index == 9999) {
			// The header fixes hash code 20 and curve code 7 for this SM2 path, followed by the
			// userId length as 4 digits, e.g. a 16-byte id gives "2007" then "0016".
			bytes = Driver.Commands.CommandE5.packageBuffer("%s%s%04d", String.valueOf(20),
					String.format("%02d", 7), userId.length);
			bytes.writeBytes(userId);
			bytes.writeString(";");
			bytes.writeString("%04d", data.length);
			bytes.writeBytes(data);
			bytes.writeString(";");
			bytes.writeString("K");
			// SM2Index is written as 4 digits, so values above 9999 would widen the field and
			// shift every later byte.
			bytes.writeString(String.format("%04d", SM2Index));
			// The public key is written without a length prefix, so its size must be what the
			// device expects; only the private key carries a 4-digit length.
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

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandE5.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		int len = Integer.parseInt(bytes.ReadString(4));
		byte[] signResult = bytes.ReadByteArray();
		// The 4-digit length header read at offset 4 must match the bytes that follow; any
		// mismatch or a null read is treated as a malformed response rather than returned.
		if (signResult != null && signResult.length == len) {
			return signResult;
		}
		Logger.appendError("Response Buffer abnormal.");
		throw new TAException("Response Buffer abnormal.");
	}

	private static byte[] tmpEccPublicKey = Forms
			.hexStringToByteArray("3059301306072A8648CE3D020106082A811CCF5501822D0342000449E35C46F4CC8598FAE2DAB85E6B1"
					+ "A53F9E46AB4A3314BDD0029A30E9AC9684FA03C2D37B405BB243C5B524377D77A62891C6428E8FBD1FE17F6EB8AD798E47C");

	/**
	 * Signs data with the chosen hash and curve; eccPrivateKey is either an Integer key index in
	 * 0..9999 or the raw key bytes, in which case eccPublicKey is sent with it under index 9999.
	 */
	public byte[] E5_genEccSignature_1(int hashAlg, int curveFlag, byte[] userId, byte[] data, Object eccPrivateKey,
			byte[] eccPublicKey, int codeFormat) throws TAException {
		switch (hashAlg) {
		case 1:
		case 5:
		case 6:
		case 7:
		case 8:
		case 20:
			break;
		default:
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of Parameter hashAlg<%d> Invalid. ", hashAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of Parameter hashAlg<%d> Invalid. ", hashAlg);
		}
		switch (curveFlag) {
		case 7:
		case 30:
		case 31:
		case 32:
			break;
		default:
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of Parameter curveFlag<%d> Invalid. ", curveFlag);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of Parameter curveFlag<%d> Invalid. ", curveFlag);
		}
		if (data.length > 1984) {
			Logger.appendError("Length of parameter data <%d> Invalid.", data.length);
			throw new TAException("Length of parameter data <%d> Invalid.", data.length);
		}
		if (codeFormat != 0 && codeFormat != 1) {
			Logger.appendError("Value of parameter codeFormat <%d> Invalid.", codeFormat);
			throw new TAException("Value of parameter codeFormat <%d> Invalid.", codeFormat);
		}
		// These checks repeat the hashAlg and curveFlag checks above, so they always pass once
		// reached.
		switch (hashAlg) {
		case 1:
		case 5:
		case 6:
		case 7:
		case 8:
		case 20:
			break;
		default:
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of Parameter hashAlg<%d> Invalid. ", hashAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of Parameter hashAlg<%d> Invalid. ", hashAlg);
		}
		switch (curveFlag) {
		case 7:
		case 30:
		case 31:
		case 32:

			break;
		default:
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of Parameter curveFlag<%d> Invalid. ", curveFlag);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of Parameter curveFlag<%d> Invalid. ", curveFlag);
		}
		Bytes bytes = null;
		bytes = Driver.Commands.CommandE5.packageBuffer("%02d%02d", hashAlg, curveFlag);
		// userId is not null-checked in this method, so a null id throws NullPointerException
		// here.
		bytes.writeString("%04d", userId.length);
		bytes.writeBytes(userId);
		bytes.writeString(";");
		bytes.writeString("%04d", data.length);
		bytes.writeBytes(data);
		// The private key is either a device key index or the key itself
		if (eccPrivateKey instanceof Integer) {
			if ((int) eccPrivateKey < 0 || (int) eccPrivateKey > 9999) {
				Logger.appendError("Value of parameter eccPrivateKey <%d> Invalid.", (int) eccPrivateKey);
				throw new TAException("Value of parameter eccPrivateKey <%d> Invalid.", (int) eccPrivateKey);
			} else {
				bytes.writeString(String.format(";K%04d", (int) eccPrivateKey));
			}
		} else if (eccPrivateKey instanceof byte[]) {
			bytes.writeString(";K9999");
			// eccPublicKey is written with no length prefix and no null check, and must precede
			// the length-prefixed private key.
			bytes.writeBytes(eccPublicKey);
			bytes.writeString("%04d", ((byte[]) eccPrivateKey).length);
			bytes.writeBytes((byte[]) eccPrivateKey);
		} else {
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
		int len = Integer.parseInt(bytes.ReadString(4));
		byte[] signResult = bytes.ReadByteArray();
		if (signResult != null && signResult.length == len) {
			return signResult;
		}
		Logger.appendError("Response Buffer abnormal.");
		throw new TAException("Response Buffer abnormal.");
	}

	/**
	 * ADD is written as a single leading character, and data is written with no length field, so
	 * the device must infer its extent from the fixed layout after it.
	 */
	public byte[] ED_genEccSignature_1(char ADD, int hashAlg, int curveFlag, byte[] data, Object eccPrivateKey,
			int codeFormat) throws TAException {

		switch (hashAlg) {
		case 1:
		case 5:
		case 6:
		case 7:
		case 8:
		case 20:
			break;
		default:
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of Parameter hashAlg<%d> Invalid. ", hashAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of Parameter hashAlg<%d> Invalid. ", hashAlg);
		}

		switch (curveFlag) {
		case 7:
		case 30:
		case 31:
		case 32:
			break;
		default:
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of Parameter curveFlag<%d> Invalid. ", curveFlag);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of Parameter curveFlag<%d> Invalid. ", curveFlag);
		}
		if (codeFormat != 0 && codeFormat != 1) {
			Logger.appendError("Value of parameter codeFormat <%d> Invalid.", codeFormat);
			throw new TAException("Value of parameter codeFormat <%d> Invalid.", codeFormat);
		}

		Bytes bytes = null;
		bytes = Driver.Commands.CommandED.packageBuffer("%1c%02d%02d", ADD, hashAlg, curveFlag);
		bytes.writeBytes(data);
		if (eccPrivateKey instanceof Integer) {
			// No 0..9999 range check is applied to the index here, unlike in E5_genEccSignature_1,
			// so out-of-range values change the field width.
			bytes.writeString(String.format("K%04d", (int) eccPrivateKey));
		} else if (eccPrivateKey instanceof byte[]) {
			bytes.writeString("K9999");
			bytes.writeString("%04d", ((byte[]) eccPrivateKey).length);
			bytes.writeBytes((byte[]) eccPrivateKey);
		} else {
			Logger.appendError("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
			throw new TAException("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
		}
		bytes.writeString("%1d", codeFormat);

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandED.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		int len = Integer.parseInt(bytes.ReadString(4));
		byte[] signResult = bytes.ReadByteArray();
		if (signResult != null && signResult.length == len) {
			return signResult;
		}
		Logger.appendError("Response Buffer abnormal.");
		throw new TAException("Response Buffer abnormal.");
	}

	/**
	 * Returns the device verification result as an integer; any non-zero return code from the
	 * check throws instead.
	 */
	public int E6_verifySM2Signature_1(byte[] userId, int signCodeFormat, byte[] signature, byte[] srcData,
			int SM2Index, byte[] SM2PublicKey) throws TAException {
		if (userId == null) {
			userId = new byte[0];
		}
		if (userId.length > 32) {
			Logger.appendError("Value of parameter userId <%d> Invalid.", userId.length);
			throw new TAException("Value of parameter userId <%d> Invalid.", userId.length);
		}
		if (signCodeFormat != 0 && signCodeFormat != 1) {
			Logger.appendError("Value of parameter signCodeFormat <%d> Invalid.", signCodeFormat);
			throw new TAException("Value of parameter signCodeFormat <%d> Invalid.", signCodeFormat);
		}
		if (srcData.length > 1984) {
			Logger.appendError("Length of parameter srcData <%d> Invalid.", srcData.length);
			throw new TAException("Length of parameter srcData <%d> Invalid.", srcData.length);
		}
		if ((SM2Index == 9999) && (SM2PublicKey == null || SM2PublicKey.length == 0)) {
			int publicKeyLength = SM2PublicKey == null ? 0 : SM2PublicKey.length;
			Logger.appendError("Value of parameter SM2PublicKey <%d> Invalid.", publicKeyLength);
			throw new TAException("Value of parameter SM2PublicKey <%d> Invalid.", publicKeyLength);
		}

		Bytes bytes = null;
		if (SM2Index == 9999) {
			bytes = Driver.Commands.CommandE6.packageBuffer("%s%s%04d", String.valueOf(20),
					String.format("%02d", 7), userId.length);
			bytes.writeBytes(userId);
			bytes.writeString(";");
			bytes.writeString("%1d", signCodeFormat);
			// signature is written with a 4-digit length and no null check, so a null signature
			// throws NullPointerException.
			bytes.writeString("%04d", signature.length);
			bytes.writeBytes(signature);
			bytes.writeString(";");
			bytes.writeString("%04d", srcData.length);
			bytes.writeBytes(srcData);
			bytes.writeString(";");
			bytes.writeString("K%04d", SM2Index);
			// In the 9999 case the public key follows the index directly with no length field.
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
		bytes = new Bytes(rsp);
		// The result is taken from offset 2 here, unlike the signing responses, which skip 4 bytes
		// before their length field.
		bytes.setOffset(2);
		// Formatting to two digits and parsing back yields the same integer; a non-numeric field
		// makes Integer.valueOf throw NumberFormatException rather than TAException.
		String verifyResult = String.format("%02d", Integer.valueOf(bytes.ReadString()));
		return Integer.valueOf(verifyResult);
	}

	/**
	 * Returns true for a valid signature and false for an invalid one; hashAlg is not
	 * range-checked in this method and goes straight into the header as 2 digits.
	 */
	public boolean E6_verifyEccSignature_1(int hashAlg, int curveFlag, byte[] userId, int signCodeFormat,
			byte[] signature, byte[] srcData, Object eccPublicKey) throws TAException {
		switch (curveFlag) {
		case 7:
		case 30:
		case 31:
		case 32:
			break;
		default:
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of Parameter curveFlag<%d> Invalid. ", curveFlag);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of Parameter curveFlag<%d> Invalid. ", curveFlag);
		}
		if (userId == null) {
			userId = new byte[0];
		}
		if (userId.length > 32) {
			Logger.appendError("Value of parameter userId <%d> Invalid.", userId.length);
			throw new TAException("Value of parameter userId <%d> Invalid.", userId.length);
		}
		if (signCodeFormat != 0 && signCodeFormat != 1) {
			Logger.appendError("Value of parameter signCodeFormat <%d> Invalid.", signCodeFormat);
			throw new TAException("Value of parameter signCodeFormat <%d> Invalid.", signCodeFormat);
		}
		if (srcData.length > 1984) {
			Logger.appendError("Length of parameter srcData <%d> Invalid.", srcData.length);
			throw new TAException("Length of parameter srcData <%d> Invalid.", srcData.length);
		}
		Bytes bytes = null;
		bytes = Driver.Commands.CommandE6.packageBuffer("%02d%02d", hashAlg, curveFlag);
		bytes.writeString("%04d", userId.length);
		bytes.writeBytes(userId);
		bytes.writeString(";");
		bytes.writeString("%1d", signCodeFormat);
		bytes.writeString("%04d", signature.length);
		bytes.writeBytes(signature);
		bytes.writeString(";");
		bytes.writeString("%04d", srcData.length);
		bytes.writeBytes(srcData);
		bytes.writeString(";");
		if (eccPublicKey instanceof Integer) {
			// An index outside 0..9999 cannot fit the 4-digit key field and is refused.
			if ((int) eccPublicKey < 0 || (int) eccPublicKey > 9999) {
				Logger.appendError("Value of parameter eccPublicKey <%d> Invalid.", (int) eccPublicKey);
				throw new TAException("Value of parameter eccPublicKey <%d> Invalid.", (int) eccPublicKey);
			} else {
				bytes.writeString(String.format("K%04d", (int) eccPublicKey));
			}
		} else if (eccPublicKey instanceof byte[]) {
			// A byte[] public key is sent after the fixed index 9999, with no length prefix.
			bytes.writeString("K9999");
			bytes.writeBytes((byte[]) eccPublicKey);
		} else {
			Logger.appendError("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
			throw new TAException("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
		}

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		// 0 means the signature is valid, 1 means it is not
		int rc = Driver.Commands.CommandE6.checkResponse(rsp);
		// Only return codes 0 and 1 are outcomes of verification; every other code is a device or
		// command failure and is raised as an exception instead of being reported as an invalid
		// signature.
		if (rc == 0 || rc == 1) {
			return rc == 0;
		}
		Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
		throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
	}
}
