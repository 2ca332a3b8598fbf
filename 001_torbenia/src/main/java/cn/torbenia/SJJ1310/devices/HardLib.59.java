package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

/**
 * Device library class. These command wrappers build request buffers,
 * send them to the device and parse the replies.
 */
public class HardLib extends BaseHardLib
{
	/**
	 * Builds the EM request from the curve, both ECC keys, the KDF hash, the symmetric mode with
	 * its mode-specific fields, the shared infos, optional HMAC settings, padding and the
	 * ciphertext. It sends the request and returns the data block from the reply.
	 */
	public byte[] EM(int curveFlag, Object EccPublicKey, Object oneselfEccPrivateKey, int KDFHash, int symmFlag, String Adata,
			String IV, byte[] TAG, byte[] SharedinfoS1, int HmacFlag, int Hmac, byte[] SharedinfoS2, String D,
			int Padding, byte[] cipher)
			throws TAException
	{
		if (cipher == null) {
			Logger.appendError("Value of Parameter cipher must not null");
			throw new TAException("Value of Parameter cipher must not null");
		}
		if (KDFHash != 1 && KDFHash != 5 && KDFHash != 6 && KDFHash != 7 && KDFHash != 8) {
			Logger.appendError("Value of Parameter KDFHash Faild.<%d>", KDFHash);
			throw new TAException("Value of Parameter KDFHash Faild.<%d>", KDFHash);
		}
		if (symmFlag > 10) {
			Logger.appendError("Value of Parameter Faild.<%d>", symmFlag);
			throw new TAException("Value of Parameter Faild.<%d>", symmFlag);
		}
		// Flags 5 and 6 are the GCM modes; their IV and TAG are read later without null checks, so
		// both are rejected up front.
		if (symmFlag == 5 || symmFlag == 6) {
			if (IV == null) {
				Logger.appendError("Value of Parameter IV Faild. Not null When symmFlag = GCM");
				throw new TAException("Value of Parameter IV Faild. Not null When symmFlag = GCM");
			}
			if (TAG == null) {
				Logger.appendError("Value of Parameter TAG Faild. Not null When symmFlag = GCM");
				throw new TAException("Value of Parameter TAG Faild. Not null When symmFlag = GCM");
			}
		}
		// Null shared-info arrays become empty so their lengths can be written as "0000" instead
		// of failing when dereferenced.
		if(SharedinfoS1 == null) {
			SharedinfoS1 = new byte[0];
		}
		if(SharedinfoS2 ==null) {
			SharedinfoS2 = new byte[0];
		}
		Bytes bytes = Driver.Commands.CommandEM.packageBuffer("%2d", curveFlag);
		if (EccPublicKey instanceof Integer) {
			int i = ((Integer) EccPublicKey).intValue();
			bytes.writeString("K%04d",i);
		} else if (EccPublicKey instanceof byte[]) {
			byte[] key = (byte[]) (byte[]) EccPublicKey;
			bytes.writeString("K9999");
			bytes.writeBytes(key);
		}
		if (oneselfEccPrivateKey instanceof Integer) {
			int i = ((Integer) oneselfEccPrivateKey).intValue();
			bytes.writeString("%04d",i);
		} else if (oneselfEccPrivateKey instanceof byte[]) {
			byte[] key = (byte[]) (byte[]) oneselfEccPrivateKey;
			// A key passed as bytes is sent after the 9999 marker with a four-digit length; a
			// stored key is sent by its four-digit index.
			bytes.writeString("9999%04d",key.length);
			bytes.writeBytes(key);
		}
		// Both values go out as two decimal digits, so they must stay within 0 to 99.
		bytes.writeString("%02d%02d", KDFHash, symmFlag);
		switch (symmFlag) {
		case 2:
		case 4:
		{
			if (IV == null) {
				// A missing IV defaults to 16 zero bytes, which is 32 hex characters, so it always
				// passes the length check below.
				IV = Forms.byteToHexString(new byte[16]);
			}
			if (IV.length() != 32) {
				Logger.appendError("Length of Parameter IV Faild.<%d>", IV.length());
				throw new TAException("Length of Parameter IV Faild.<%d>", IV.length());
			}
			bytes.writeString("%s", IV);
			break;
		}
		case 8:
		case 10:
		{
			if (IV == null) {
				// The 8-byte default IV gives 16 hex characters, matching the length this branch
				// requires.
				IV = Forms.byteToHexString(new byte[8]);
			}
			if (IV.length() != 16) {
				Logger.appendError("Length of Parameter IV Faild.<%d>", IV.length());
				throw new TAException("Length of Parameter IV Faild.<%d>", IV.length());
			}
			bytes.writeString("%s", IV);
			break;
		}
		case 5:
		case 6:
		{
			// For the GCM modes the IV must be non-null, which the check near the top guarantees,
			// so its length can be read here without a null test.
			if ((IV.length()) > 128) {
				Logger.appendError("Length of IV Faild<%d>,When symmFlag=GCM",
						Forms.hexStringToByte(IV).length);
				throw new TAException("Length of IV Faild<%d>,When symmFlag=GCM",
						Forms.hexStringToByte(IV).length);
			}
			if (Adata == null) {
				Adata = "";
			}
			if (Adata.length() > 128) {
				Logger.appendError("Length of Adata Faild<&d> When symmFlag==GCM", Adata.length());
				throw new TAException("Length of Adata Faild<&d> When symmFlag==GCM", Adata.length());
			}
			// Lengths are sent in bytes while Adata and IV travel as hex text, so each is halved;
			// a 128-character Adata is announced as "0064".
			bytes.writeString("%04d%s%04d%s", Adata.length() / 2, Adata, IV.length() / 2, IV);
			bytes.writeString(Forms.byteToHexString(TAG));
			break;
		}
		}
		if (SharedinfoS1.length > 128) {
			Logger.appendError("DEC , Length of SharedinfoS1 Faild<%d>", SharedinfoS1.length);
			throw new TAException("DEC , Length of SharedinfoS1 Faild<%d>", SharedinfoS1.length);
		}
		bytes.writeString("%04d", SharedinfoS1.length);
		bytes.writeBytes(SharedinfoS1);
		bytes.writeString("%01d", HmacFlag);
		// The HMAC algorithm, the second shared info and D are sent only when HmacFlag is 1; for
		// any other flag they are left out entirely.
		if (HmacFlag == 1) {
			if (SharedinfoS2.length > 128) {
				Logger.appendError("Length of SharedinfoS2 Gaild.<%d>", SharedinfoS2.length);
				throw new TAException("Length of SharedinfoS2 Gaild.<%d>", SharedinfoS2.length);
			}
			bytes.writeString("%02d%04d", Hmac, SharedinfoS2.length);
			bytes.writeBytes(SharedinfoS2);
			bytes.writeString("%02d%s", D.length() / 2, D);
		}
		// Padding is written as two hex digits, while the cipher length that follows is four
		// decimal digits.
		bytes.writeString("%02X%04d", Padding, cipher.length);
		bytes.writeBytes(cipher);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		byte[] result = null;
		int k = Driver.Commands.CommandEM.checkResponse(rsp);
		if (k != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(k), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(k), "Failed.");
		}
		bytes = new Bytes(rsp);
		// The first four response bytes are skipped, then a four-digit length gives the size of
		// the result.
		bytes.setOffset(4);
		int m = bytes.ReadInteger(4);
		result = bytes.ReadByteArray(m);
		return result;
	}
	/**
	 * Builds the EW request for an RSA operation on data, using either a key index or key bytes,
	 * and returns the resulting data block.
	 */
	public byte[] EW(int hashFlag, int paddingMode, int MGFHashFlag, int pssSaltLength, byte[] data, char keyIndexFlag, Object rsaKey)
			throws TAException
	{
		if (data == null) {
			Logger.appendError("Value of parameter data Invalid, cannot be null.");
			throw new TAException("Value of parameter data Invalid, cannot be null.");
		}
		if (keyIndexFlag != 'K' && keyIndexFlag != ' ') {
			Logger.appendError("Value of parameter keyIndexFlag Invalid, 'K' or ' '.");
			throw new TAException("Value of parameter keyIndexFlag Invalid, 'K' or ' '.");
		}

		Bytes bytes = null;
		// Padding modes 3 and 4 also carry the MGF hash and the salt length, and the salt length
		// is written as two hex digits.
		if (paddingMode == 3 || paddingMode == 4) {
			bytes = Driver.Commands.CommandEW.packageBuffer(String.format("%02d01%02d01%02d%02X", hashFlag, paddingMode, MGFHashFlag, pssSaltLength));
		} else {
			bytes = Driver.Commands.CommandEW.packageBuffer(String.format("%02d01%02d", hashFlag, paddingMode));
		}

		bytes.writeString("%04d", data.length);
		bytes.writeBytes(data);
		bytes.writeString(";");

		// With the 'K' flag a stored key is sent as K plus four digits; without it, only a
		// two-digit index is sent.
		if (rsaKey instanceof Integer) {
			if (keyIndexFlag == 'K') {
				bytes.writeString(String.format("K%04d", ((Integer) rsaKey).intValue()));
			} else if (keyIndexFlag != 'K') {
				bytes.writeString(String.format("%02d", ((Integer) rsaKey).intValue()));
			} 
		} else if (rsaKey instanceof byte[]) {
			if (keyIndexFlag == 'K') {
				bytes.writeString("K9999%04d", ((byte[]) (byte[]) rsaKey).length);
				bytes.writeBytes((byte[]) (byte[]) rsaKey);
			} else if (keyIndexFlag != 'K') {
				bytes.writeString("99%04d", ((byte[]) (byte[]) rsaKey).length);
				bytes.writeBytes((byte[]) (byte[]) rsaKey);
			} 
		} else {
			Logger.appendError("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
		}

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandEW.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "EW.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "EW.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		int length = bytes.ReadInteger(4);

		byte[] ret = bytes.ReadByteArray();
		// The four-digit length in the reply must match the number of bytes that remain after it,
		// or the reply is rejected.
		if (ret.length != length) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}
	/**
	 * Builds the EY verify request from the signature, the data and the RSA key. It returns true
	 * only when the device reports success; any failure throws.
	 */
	public boolean EY(int hashFlag, int paddingMode, int MGFHashFlag, byte[] oaep, int pssSaltLength, byte[] data, byte[] signature, char keyIndexFlag, Object rsaKey)
			throws TAException
	{
		if (data == null) {
			Logger.appendError("Value of parameter data Invalid, cannot be null.");
			throw new TAException("Value of parameter data Invalid, cannot be null.");
		}
		if (keyIndexFlag != 'K' && keyIndexFlag != ' ') {
			Logger.appendError("Value of parameter keyIndexFlag Invalid, 'K' or ' '.");
			throw new TAException("Value of parameter keyIndexFlag Invalid, 'K' or ' '.");
		}

		Bytes bytes = null;
		if ((paddingMode == 3 || paddingMode == 4)) {
			bytes = Driver.Commands.CommandEY.packageBuffer(String.format("%02d01%02d01%02d%02X", hashFlag, paddingMode, MGFHashFlag, pssSaltLength));
		} else if (paddingMode == 2) {
			bytes = Driver.Commands.CommandEY.packageBuffer(String.format("%02d01%02d01%02d%02d", hashFlag, paddingMode, MGFHashFlag, oaep.length));
			bytes.writeBytes(oaep);
			bytes.writeString(";");

		} else {
			bytes = Driver.Commands.CommandEY.packageBuffer(String.format("%02d01%02d", hashFlag, paddingMode));
		}

		bytes.writeString("%04d", signature.length);
		bytes.writeBytes(signature);
		bytes.writeString(";");

		bytes.writeString("%04d", data.length);
		bytes.writeBytes(data);
		bytes.writeString(";");

		if (rsaKey instanceof Integer) {
			if (keyIndexFlag == 'K') {
				bytes.writeString(String.format("K%04d", ((Integer) rsaKey).intValue()));
			} else if (keyIndexFlag != 'K') {
				bytes.writeString(String.format("%02d", ((Integer) rsaKey).intValue()));
			} 
		} else if (rsaKey instanceof byte[]) {
			if (keyIndexFlag == 'K') {
				bytes.writeString("K9999");
				bytes.writeBytes((byte[]) (byte[]) rsaKey);
			} else if (keyIndexFlag != 'K') {
				bytes.writeString("99");
				bytes.writeBytes((byte[]) (byte[]) rsaKey);
			} 
		} else {
			Logger.appendError("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
		}

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandEY.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "EY.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "EY.");
		}
		return true;
	}
	/**
	 * Builds the EO request from a stored key index, or from a coding rule and key bytes, followed
	 * by the authentication data, and returns the bytes read from the reply.
	 */
	public byte[] EO(int codingRule, Object rsaPublicKey, byte[] AuthenticationData)
			throws TAException
	{
		if(AuthenticationData == null) {
			AuthenticationData = new byte[0];
		}
		// Authentication data is capped at 128 bytes; null is treated as empty.
		if(AuthenticationData.length > 128) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.length);
		}
		Bytes bytes = null;
		if (rsaPublicKey instanceof Integer) {
			bytes = Driver.Commands.CommandEO.packageBuffer("K%04d", (Integer) rsaPublicKey);
			bytes.writeBytes(AuthenticationData);
		} else if(rsaPublicKey instanceof byte[]) {
			bytes = Driver.Commands.CommandEO.packageBuffer("%02d", codingRule);
			bytes.writeBytes((byte[])rsaPublicKey);
			bytes.writeBytes(AuthenticationData);
		}
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandEO.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		byte[] result = bytes.ReadByteArray(4);
		return result;
	} 
	/**
	 * Builds the TV request for a target key of type KEK, DEK or MDK under an RSA public key. It
	 * returns the key data from the reply together with a 16-character string.
	 */
	public Object[] TV(Object rsaPublicKey, byte[] publickeyAuthData, byte[] publickeyMac, 
			int paddingMode, int tarKeyType, Object tarKey, String tarKeyDeriveFactor) 
			throws TAException
	{
		if (paddingMode != 0x01) {
			Logger.appendError("Value of parameter paddingMode <%02d> Invalid.", paddingMode);
			throw new TAException("Value of parameter paddingMode <%02d> Invalid.", paddingMode);
		}
		if(tarKeyType != Driver.KeyType.KEK.getValue()
				&& tarKeyType != Driver.KeyType.DEK.getValue()
				&& tarKeyType != Driver.KeyType.MDK.getValue()) {
			Logger.appendError("Value of parameter tarKeyType <%03X> Invalid.", tarKeyType);
			throw new TAException("Value of parameter tarKeyType <%03X> Invalid.", tarKeyType);
		}
		String keyStr = null;
		// An Integer target key is sent as a stored index, K plus four digits; a String is sent as
		// it is.
		if(tarKey instanceof Integer) {
			keyStr = String.format("K%04d", (Integer)tarKey);
		}
		else if(tarKey instanceof String) {
			keyStr = (String)tarKey;
		}
		else {
			Logger.appendError("Type of parameter tarKey Invalid.");
			throw new TAException("Type of parameter tarKey Invalid.");
		}
		tarKeyDeriveFactor = tarKeyDeriveFactor ==null?"":tarKeyDeriveFactor;
		if((tarKeyDeriveFactor.length()%32) != 0) {
			Logger.appendError("Value(length) of parameter tarKeyDeriveFactor Invalid.");
		}
		// The derive-factor count is the number of 32-character blocks, written as two hex digits;
		// a 64-character factor is sent as "02" followed by the factor itself.
		Bytes bytes = Driver.Commands.CommandTV.packageBuffer("%02d%03X%s%02X%s", paddingMode, tarKeyType, keyStr, tarKeyDeriveFactor.length()/32, tarKeyDeriveFactor);
		if (rsaPublicKey instanceof Integer) {
			bytes.writeString("K%04d", (Integer)rsaPublicKey);
		}
		else if(rsaPublicKey instanceof byte[]) {
			bytes.writeString("K9999");
			bytes.writeBytes((byte[])rsaPublicKey);
			// A public key given as bytes is followed by its authentication data, a ';' separator
			// and then its MAC.
			bytes.appendBuffer(publickeyAuthData, ";".getBytes(), publickeyMac);
		}
		else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'byte[]'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
		}
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandTV.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		Object[] ret = new Object[2];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The length field here is read as four hexadecimal characters rather than decimal; for
		// example "0100" means 256 bytes of key data follow.
		int length = bytes.ReadInteger(4, 16);
		ret[0] = bytes.ReadByteArray(length);
		if(ret[0] == null) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		ret[1] = bytes.ReadString();
		if(ret[1] == null || ((String)ret[1]).length() != 16) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	} 
}
