package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class HardLib extends BaseHardLib {

public ArrayList<byte[]> TT_encExportECCKey(int encAlgModel, int proKeyType, Object proKey,
		String proKeyDisperFactor, int CurveFlag, int SM2KeyIndex,
		byte[] publicKey, byte[] privateKey) throws TAException {
	// 检查参数
	if (proKeyType != 0x00 && proKeyType != 0x109) {
		Logger.appendError(
				"Value of parameter proKeyType <%d> Invalid.",
				proKeyType);
		throw new TAException(
				"Value of parameter proKeyType <%d> Invalid.",
				proKeyType);
	}
	String proKeyStr = null;
	if (proKey instanceof Integer) {
		if ((Integer) proKey > 2048 || (Integer) proKey < 1) {
			Logger.appendError(
					"Value of parameter proKey Invalid, between '1' and '2048'");
			throw new TAException(
					"Value of parameter proKey Invalid, between '1' and '2048'");
		}
		// Numeric key indexes become a "K" plus four digits, so 7 becomes "K0007". Strings are
		// sent as given, without checks.
		proKeyStr = String.format("K%04d", (Integer) proKey);
	} else if (proKey instanceof String) {
		proKeyStr = (String) proKey;
	} else {
		Logger.appendError(
				"Type of parameter proKey Invalid, 'int' or 'String'.");
		throw new TAException(
				"Type of parameter proKey Invalid, 'int' or 'String'.");
	}

	// The factor is hex text, and the count sent is its length / 2 / 16 blocks, so 64 characters
	// send "02". An empty string passes with a count of 0, while null throws before any logging.
	if (proKeyDisperFactor.length() % (2 * 16) != 0) {
		Logger.appendError(
				"Length of parameter proKeyDisperFactor <%s> Invalid.",
				proKeyDisperFactor.length());
		throw new TAException(
				"Length of parameter proKeyDisperFactor <%s> Invalid.",
				proKeyDisperFactor.length());
	}

	// With index 9999 both key arrays must be non-empty, because they are hex-converted and sent
	// below.
	if (SM2KeyIndex == 9999) {
		if (publicKey == null || publicKey.length == 0) {
			Logger.appendError("Value of parameter publicKey Invalid.");
			throw new TAException(
					"Value of parameter publicKey  Invalid.");
		}
		if (privateKey == null || privateKey.length == 0) {
			Logger.appendError("Value of parameter privateKey Invalid.");
			throw new TAException(
					"Value of parameter privateKey Invalid.");
		}
	}

	String newPublicKey = "";
	String newPrivateKey = "";
	if (SM2KeyIndex == 9999) {
		newPublicKey = Forms.byteToHexString(publicKey);
		newPrivateKey = Forms.byteToHexString(privateKey);
	} else {
		newPublicKey = "";
		newPrivateKey = "";
	}
	// 封装报文，发送报文并收取返回值
	Bytes bytes = null;
	// Index 9999 means the key pair travels inline after the header. Any other index refers to a
	// key already on the device, so nothing follows.
	if (SM2KeyIndex == 9999) {
		bytes = Driver.Commands.CommandTT.packageBuffer(
				"%02X%03X%s%02d%s%02d%04d", encAlgModel, proKeyType,
				proKeyStr, proKeyDisperFactor.length() / 2 / 16,
				proKeyDisperFactor, CurveFlag, SM2KeyIndex);
		// The public key goes out raw with no length prefix. Only the private key gets a 4-digit
		// decimal byte count in front, so the device must know the public key's size from
		// CurveFlag.
		bytes.writeBytes(Forms.hexStringToByte(newPublicKey));
		bytes.writeString("%04d", Forms.hexStringToByte(newPrivateKey).length);
		bytes.writeBytes(Forms.hexStringToByte(newPrivateKey));
	} else {
		bytes = Driver.Commands.CommandTT.packageBuffer(
				"%02X%03X%s%02d%s%02d%04d", encAlgModel, proKeyType,
				proKeyStr, proKeyDisperFactor.length() / 2 / 16,
				proKeyDisperFactor, CurveFlag, SM2KeyIndex);
	}
	byte[] msg = bytes.getBytes();
	byte[] rsp = comm.buffSwap(msg);
	int rc = Driver.Commands.CommandTT.checkResponse(rsp);
	// 按照返回值进行返回
	if (rc != 0) {
		Logger.appendError(Driver.ErrorCodes.getInstance(rc),
				"Failed.");
		throw new TAException(Driver.ErrorCodes.getInstance(rc),
				"Failed.");
	}

	bytes = new Bytes(rsp);
	// The first 4 bytes of the reply are skipped before any field is read. All reply parsing below
	// relies on this fixed offset.
	bytes.setOffset(4);
	ArrayList<byte[]> ret = new ArrayList<byte[]>();
	// The first returned item has no explicit length. Its size comes from its own DER header, and
	// the second item follows with a 4-digit length.
	int length = bytes.calcDerBuffLength();
	ret.add(bytes.ReadByteArray(length));
	length = bytes.ReadInteger(4);
	ret.add(bytes.ReadByteArray(length));
	return ret;
}

public byte[] TU_imortECCKeyPair(int encAlgModel, int proKeyType,
		Object proKey, String proKeyDisperFactor, int CurveFlag,
		int storeIndex, String storeLabel, byte[] publicKey,
		byte[] privateKey) throws TAException {
	// encAlgModel is range-checked here, whereas TT only checks proKeyType against two exact
	// values.
	if (encAlgModel < 0 || encAlgModel > 0x99) {
		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
				"encAlgModel<%#X> Invliad", encAlgModel);
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
				"encAlgModel<%#X> Invliad", encAlgModel);
	}
	if (proKeyType < 0 || proKeyType > 2457) {
		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
				"proKeyType<%#X> Invliad", proKeyType);
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
				"proKeyType<%#X> Invliad", proKeyType);
	}
	// 检查参数
	String proKeyStr = null;
	if (proKey instanceof Integer) {
		if ((Integer) proKey > 2048 || (Integer) proKey < 1) {
			Logger.appendError(
					"Value of parameter proKey Invalid, between '1' and '2048'");
			throw new TAException(
					"Value of parameter proKey Invalid, between '1' and '2048'");
		}
		proKeyStr = String.format("K%04d", (Integer) proKey);
	} else if (proKey instanceof String) {
		proKeyStr = (String) proKey;
	} else {
		Logger.appendError(
				"Type of parameter proKey Invalid, 'int' or 'String'.");
		throw new TAException(
				"Type of parameter proKey Invalid, 'int' or 'String'.");
	}

	if (proKeyDisperFactor.length() % 32 != 0) {
		Logger.appendError(
				"Length of parameter proKeyDisperFactor <%s> Invalid.",
				proKeyDisperFactor.length());
		throw new TAException(
				"Length of parameter proKeyDisperFactor <%s> Invalid.",
				proKeyDisperFactor.length());
	}
	// 封装报文，发送报文并收取返回值
	Bytes bytes = null;
	// An index outside 1..0x400 sends only the base fields. A storable index adds a 2-digit label
	// byte count and the label in GBK.
	if (storeIndex < 1 || storeIndex > 0x400) {
		// Unlike TT, the block count here is written with %02x, so 320 characters (10 blocks) go
		// out as "0a", not "10".
		bytes = Driver.Commands.CommandTU.packageBuffer(
				"%02X%03X%s%02x%s%02d%04d", encAlgModel, proKeyType,
				proKeyStr, proKeyDisperFactor.length() / 32,
				proKeyDisperFactor, CurveFlag, storeIndex);
	} else {
		// A null label is sent as an empty one, giving a length field of "00".
		if (storeLabel == null) {
			storeLabel = "";
		}
		try {
			bytes = Driver.Commands.CommandTU.packageBuffer(
					"%02X%03X%s%02x%s%02d%04d%02d", encAlgModel,
					proKeyType, proKeyStr, proKeyDisperFactor.length() / 32,
					proKeyDisperFactor, CurveFlag, storeIndex,
					storeLabel.getBytes("GBK").length);
			bytes.writeBytes(storeLabel.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			Logger.appendError(
					"Exception when transcoding.Exception message:"
							+ e.getMessage());
			throw new TAException(
					"Exception when transcoding.Exception message:"
							+ e.getMessage());
		}
	}
	bytes.writeBytes(publicKey);
	bytes.writeString("%04d", privateKey.length);
	bytes.writeBytes(privateKey);
	byte[] msg = bytes.getBytes();
	byte[] rsp = comm.buffSwap(msg);
	int rc = Driver.Commands.CommandTU.checkResponse(rsp);
	// 按照返回值进行返回
	if (rc != 0) {
		Logger.appendError(Driver.ErrorCodes.getInstance(rc),
				"Failed.");
		throw new TAException(Driver.ErrorCodes.getInstance(rc),
				"Failed.");
	}

	bytes = new Bytes(rsp);
	bytes.setOffset(4);
	int length = bytes.ReadInteger(4);
	return bytes.ReadByteArray(length);
}

public String T4_sessionKey(int curveFlag, int keyAlg, Object key,
		byte[] objectPublicKey, char keyFlag) throws TAException {
	// 检查参数
	Bytes bytes = Driver.Commands.CommandT4.packageBuffer("%02d%02d",
			curveFlag, keyAlg);
	if (key instanceof Integer) {
		bytes.writeString("K%04d", (Integer) key);
	} else if (key instanceof byte[]) {
		// "K9999" tells the device that a length-prefixed key follows instead of a stored index.
		bytes.writeString("K%04d", 9999);
		bytes.writeString("%04d", ((byte[]) key).length);
		bytes.writeBytes((byte[]) key);
	} else {
		Logger.appendError(
				"Type of parameter key Invalid, 'int' or 'byte[]'.");
		throw new TAException(
				"Type of parameter key Invalid, 'int' or 'byte[]'.");
	}
	// A null objectPublicKey throws NullPointerException here rather than TAException.
	if (objectPublicKey.length == 0) {
		Logger.appendError(
				"Length of parameter objectPublicKey <%d> Invalid.",
				objectPublicKey.length);
		throw new TAException(
				"Length of parameter objectPublicKey <%d> Invalid.",
				objectPublicKey.length);
	}
	bytes.writeBytes(objectPublicKey);

	// The flag is checked only after the key and public key are already in the buffer. A bad flag
	// still throws before anything is sent.
	if (keyFlag > 'Z' || keyFlag < 'A') {
		Logger.appendError(
				"Value of parameter keyFlag <%c> Invalid",
				keyFlag);
		throw new TAException(
				"Value of parameter keyFlag <%c> Invalid",
				keyFlag);
	}
	// 0x0A is always written as three hex digits ("00a"), followed by the one-letter flag.
	bytes.writeString("%03x%c", 0x0A, keyFlag);
	byte[] msg = bytes.getBytes();
	byte[] rsp = comm.buffSwap(msg);
	String result = null;
	int rc = Driver.Commands.CommandT4.checkResponse(rsp);
	// 按照返回值进行返回
	if (rc != 0) {
		Logger.appendError(Driver.ErrorCodes.getInstance(rc),
				"Failed.");
		throw new TAException(Driver.ErrorCodes.getInstance(rc),
				"Failed.");
	}
	bytes = new Bytes(rsp);
	bytes.setOffset(4);
	result = bytes.ReadString();
	return result;
}

public byte[] E9_sessionKey(int model, byte[] otherID,
		byte[] otherPublicKey, byte[] temporaryPublicKey,
		Object publicKey, Object privateKey, byte[] ownID,
		byte[] ownPublicKey, byte[] ownTemporaryPrivateKey,
		int length) throws TAException {
	// 检查参数
	if (otherID.length > 128) {
		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
				"Value of Parameter otherID<%d> Invliad.",
				otherID.length);
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
				"Value of Parameter otherID<%d> Invliad.",
				otherID.length);
	}
	if (ownID.length > 128) {
		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
				"Value of Parameter ownID<%d> Invliad.",
				ownID.length);
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
				"Value of Parameter ownID<%d> Invliad.",
				ownID.length);
	}
	if (length > 64) {
		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
				"Value of Parameter length<%d> Invliad.", length);
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
				"Value of Parameter length<%d> Invliad.", length);
	}

	// 封装报文，发送报文并收取返回值
	Bytes bytes = Driver.Commands.CommandE9.packageBuffer("%01d%04d",
			model, otherID.length);
	bytes.writeBytes(otherID);
	bytes.writeBytes(otherPublicKey);
	bytes.writeBytes(temporaryPublicKey);
	if (publicKey instanceof Integer) {
		bytes.writeString("K%04d", (Integer) publicKey);
	} else if (publicKey instanceof byte[]) {
		// When publicKey is a byte[], privateKey must also be a byte[]. Otherwise the cast throws
		// ClassCastException. The public key is sent without a length prefix.
		bytes.writeString("K%04d", 9999);
		bytes.writeBytes((byte[]) publicKey);
		bytes.writeString("%04d", ((byte[]) privateKey).length);
		bytes.writeBytes((byte[]) privateKey);
	} else {
		Logger.appendError(
				"Type of parameter key Invalid, 'int' or 'byte[]'.");
		throw new TAException(
				"Type of parameter key Invalid, 'int' or 'byte[]'.");
	}
	bytes.writeString("%04d", ownID.length);
	bytes.writeBytes(ownID);
	bytes.writeBytes(ownPublicKey);
	bytes.writeString("%04d", ownTemporaryPrivateKey.length);
	bytes.writeBytes(ownTemporaryPrivateKey);
	bytes.writeString("%04d", length);
	byte[] msg = bytes.getBytes();
	byte[] rsp = comm.buffSwap(msg);
	byte[] result = null;
	int rc = Driver.Commands.CommandE9.checkResponse(rsp);
	// 按照返回值进行返回
	if (rc != 0) {
		Logger.appendError(Driver.ErrorCodes.getInstance(rc),
				"Failed.");
		throw new TAException(Driver.ErrorCodes.getInstance(rc),
				"Failed.");
	}

	bytes = new Bytes(rsp);
	bytes.setOffset(4);
	result = bytes.ReadByteArray();
	return result;
}

public byte[] E9_sessionKeyEx(int model, byte[] otherID,
		byte[] otherPublicKey, byte[] temporaryPublicKey,
		Object publicKey, Object privateKey, byte[] ownID,
		byte[] ownPublicKey, byte[] ownTemporaryPrivateKey,
		int length, int keyType, char keyFlag, int keyIndex,
		String keyLabel) throws TAException,
		UnsupportedEncodingException {
	// 检查参数
	if (otherID.length > 128) {
		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
				"Value of Parameter otherID<%d> Invliad.",
				otherID.length);
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
				"Value of Parameter otherID<%d> Invliad.",
				otherID.length);
	}
	if (ownID.length > 128) {
		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
				"Value of Parameter ownID<%d> Invliad.",
				ownID.length);
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
				"Value of Parameter ownID<%d> Invliad.",
				ownID.length);
	}
	if (length > 64) {
		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
				"Value of Parameter length<%d> Invliad.", length);
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
				"Value of Parameter length<%d> Invliad.", length);
	}

	// 封装报文，发送报文并收取返回值
	Bytes bytes = Driver.Commands.CommandE9.packageBuffer("%01d%04d",
			model, otherID.length);
	bytes.writeBytes(otherID);
	bytes.writeBytes(otherPublicKey);
	bytes.writeBytes(temporaryPublicKey);
	if (publicKey instanceof Integer) {
		bytes.writeString("K%04d", (Integer) publicKey);
	} else if (publicKey instanceof byte[]) {
		bytes.writeString("K%04d", 9999);
		bytes.writeBytes((byte[]) publicKey);
		bytes.writeString("%04d", ((byte[]) privateKey).length);
		bytes.writeBytes((byte[]) privateKey);
	} else {
		Logger.appendError(
				"Type of parameter key Invalid, 'int' or 'byte[]'.");
		throw new TAException(
				"Type of parameter key Invalid, 'int' or 'byte[]'.");
	}
	bytes.writeString("%04d", ownID.length);
	bytes.writeBytes(ownID);
	bytes.writeBytes(ownPublicKey);
	bytes.writeString("%04d", ownTemporaryPrivateKey.length);
	bytes.writeBytes(ownTemporaryPrivateKey);
	bytes.writeString("%04d", length);
	// The key type is written as three hex digits after a ';' separator, followed by the flag
	// character.
	bytes.writeString(";%03X%s", keyType, keyFlag);
	// The index and label are sent only for indexes 1 through 2047. Only then is keyLabel read, so
	// a null label fails only inside this range.
	if (keyIndex > 0 && keyIndex < 2048) {
		bytes.writeString("K%04d", keyIndex);
		bytes.writeString(String.format("%02d",
				keyLabel.getBytes("GBK").length));
		bytes.writeBytes(keyLabel.getBytes("GBK"));
	}
	byte[] msg = bytes.getBytes();
	byte[] rsp = comm.buffSwap(msg);
	byte[] result = null;
	int rc = Driver.Commands.CommandE9.checkResponse(rsp);
	// 按照返回值进行返回
	if (rc != 0) {
		Logger.appendError(Driver.ErrorCodes.getInstance(rc),
				"Failed.");
		throw new TAException(Driver.ErrorCodes.getInstance(rc),
				"Failed.");
	}

	bytes = new Bytes(rsp);
	bytes.setOffset(4);
	result = bytes.ReadByteArray();
	return result;
}

public ArrayList<String> B1_generateRootKey(int keyCipherLeng,
		String keyCipher, byte[] seed) throws TAException {
	// 检查参数
	if (seed.length > 128) {
		Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
				"Value of Parameter seed<%d> Invliad.", seed.length);
		throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
				"Value of Parameter seed<%d> Invliad.", seed.length);
	}
	ArrayList<String> result = new ArrayList<String>();
	// 封装报文，发送报文并收取返回值
	Bytes bytes = Driver.Commands.CommandB1.packageBuffer("%02d%s%04d",
			keyCipherLeng, keyCipher, seed.length);
	bytes.writeBytes(seed);
	byte[] msg = bytes.getBytes();
	byte[] rsp = comm.buffSwap(msg);
	int rc = Driver.Commands.CommandB1.checkResponse(rsp);
	// 按照返回值进行返回
	if (rc != 0) {
		Logger.appendError(Driver.ErrorCodes.getInstance(rc),
				"Failed.");
		throw new TAException(Driver.ErrorCodes.getInstance(rc),
				"Failed.");
	}

	bytes = new Bytes(rsp);
	bytes.setOffset(4);
	// The reply holds three 4-digit length-prefixed strings, then a fixed 64-character chain code.
	// The list keeps that order.
	int len1 = bytes.ReadInteger(4);
	String result1 = bytes.ReadString(len1);
	int len2 = bytes.ReadInteger(4);
	String result2 = bytes.ReadString(len2);
	int len3 = bytes.ReadInteger(4);
	String result3 = bytes.ReadString(len3);
	String ChainCode = bytes.ReadString(64);
	result.add(result1);
	result.add(result2);
	result.add(result3);
	result.add(ChainCode);
	return result;
}

}
