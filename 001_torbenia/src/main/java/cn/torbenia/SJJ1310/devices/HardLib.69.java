package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

public class HardLib extends BaseHardLib {
	/**
	 * @category IMORT (密钥导入)
	 * Loads an ECC key pair protected by proKey onto the devices from index 1
	 * onward and returns the key data from the last reply.
	 */
	public byte[] TU_imortECCKeyPairEx(int encAlgModel, int proKeyType, Object proKey, String proKeyDisperFactor,
			int CurveFlag,
			int storeIndex, String storeLabel, byte[] publicKey, byte[] privateKey) throws TAException {
		// These bounds compare against hex literals, so 0x99 is decimal 153 and values such as
		// 0x3A also pass even though they are not two decimal digits.
		if (encAlgModel < 0x00 || encAlgModel > 0x99) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "encAlgModel<%#X> Invliad", encAlgModel);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "encAlgModel<%#X> Invliad", encAlgModel);
		}

		if (proKeyType < 0x000 || proKeyType > 0x999) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "proKeyType<%#X> Invliad", proKeyType);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "proKeyType<%#X> Invliad", proKeyType);
		}
		// Check proKey Parameter
		String proKeyStr = null;
		if (proKey instanceof Integer) {
			if (((int) proKey) > 2048 || ((int) proKey) < 1) {
				Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
			} else {
				// A numeric proKey becomes a 'K' plus four digits, e.g. 7 gives "K0007"; a String
				// proKey is sent exactly as given with no length check.
				proKeyStr = String.format("K%04d", (int) proKey);
			}
		} else if (proKey instanceof String) {
			proKeyStr = (String) proKey;
		} else {
			Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
		}

		// Check proKeyDisperFactor Parameter
		if (proKeyDisperFactor.length() % 32 != 0) {
			Logger.appendError("Length of parameter proKeyDisperFactor <%s> Invalid.", proKeyDisperFactor.length());
			throw new TAException("Length of parameter proKeyDisperFactor <%s> Invalid.", proKeyDisperFactor.length());
		}

		// A label is only sent when storeIndex is a valid storage slot
		Bytes bytes = null;
		// Outside 1..1024 the index is still written as four digits but the label length and label
		// are left out entirely.
		if (storeIndex < 1 || storeIndex > 1024) {
			// The factor count is the factor length divided by 32, e.g. 64 characters give "02";
			// an empty factor gives "00" and no factor data.
			bytes = Driver.Commands.CommandTU.packageBuffer("%02X%03X%s%02x%s%02d%04d", encAlgModel, proKeyType,
					proKeyStr, proKeyDisperFactor.length() / 32, proKeyDisperFactor, CurveFlag, storeIndex);
		} else {
			if (storeLabel == null) {
				storeLabel = "";
			}
			bytes = Driver.Commands.CommandTU.packageBuffer("%02X%03X%s%02x%s%02d%04d%02d%s", encAlgModel,
					proKeyType, proKeyStr, proKeyDisperFactor.length() / 32, proKeyDisperFactor, CurveFlag,
					storeIndex, storeLabel.length(), storeLabel);
		}

		bytes.writeBytes(publicKey);
		// The private key carries a four-digit decimal length prefix while the public key is
		// written with none, so publicKey must already be self-delimiting.
		bytes.writeString("%04d", privateKey.length);
		bytes.writeBytes(privateKey);

		byte[] msg = bytes.getBytes();
		int devices = comm.getHsms().length;

		byte[] ret = null;
		byte[] rsp = null;
		// Index 0 is never sent this command; only devices from index 1 upward are loaded, and
		// with one or no device the loop is skipped and null is returned.
		for (int i = 1; i < devices; i++) {
			rsp = comm.buffSwap(comm.getHsms()[i].getHost(), msg);
			int rc = Driver.Commands.CommandTU.checkResponse(rsp);
			// The first failing device stops the loop with an exception, so devices before it keep
			// the key and devices after it are never sent it.
			if (rc != 0) {
				Logger.appendError(Driver.ErrorCodes.getInstance(rc),
						"Polling load imortECCKeyPair Failed. Error Host is: " + comm.getHsms()[i].getHost());
				throw new TAException(Driver.ErrorCodes.getInstance(rc),
						"Polling load imortECCKeyPair Failed. Error Host is: " + comm.getHsms()[i].getHost());
			}

			bytes = new Bytes(rsp);
			// The first four bytes of the reply are skipped before the four-digit length of the
			// returned key data is read.
			bytes.setOffset(4);

			int length = bytes.ReadInteger(4);
			// Each pass overwrites ret, so the caller sees only the key data from the last device;
			// earlier replies are parsed but dropped.
			ret = bytes.ReadByteArray(length);
		}

		return ret;
	}

	/**
	 * Exports an RSA key pair under proKey from the first device. The parts of
	 * the returned list depend on extendFlag and outputFormat.
	 */
	public ArrayList<byte[]> TR_encExportRSAKeyEx(int encAlgModel, int proKeyType, Object proKey,
			String proKeyDisperFactor, char keyIndexFlag, Object keyIndex, byte[] priKeyData, char extendFlag,
			int padFlag, int outputFormat, String IV) throws TAException {
		// Check proKeyType Parameter
		if (proKeyType != 0x000 && proKeyType != 0x109) {
			Logger.appendError("Value of parameter proKeyType <%d> Invalid.", proKeyType);
			throw new TAException("Value of parameter proKeyType <%d> Invalid.", proKeyType);
		}

		// Check proKey Parameter
		String proKeyStr = null;
		if (proKey instanceof Integer) {
			if (((int) proKey) > 2048 || ((int) proKey) < 1) {
				Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
			} else {
				proKeyStr = String.format("K%04d", (int) proKey);
			}
		} else if (proKey instanceof String) {
			proKeyStr = (String) proKey;
		} else {
			Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
		}

		// Check proKeyDisperFactor Parameter
		if (proKeyDisperFactor.length() % 32 != 0) {
			Logger.appendError("Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
			throw new TAException("Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
		}

		// Check keyIndexFlag Parameter
		if (keyIndexFlag != 'K' && keyIndexFlag != ' ') {
			Logger.appendError("Value of parameter keyIndexFlag <%c> Invalid.", keyIndexFlag);
			throw new TAException("Value of parameter keyIndexFlag <%c> Invalid.", keyIndexFlag);
		}

		// Check extendFlag Parameter
		if (extendFlag != 'P' && extendFlag != ' ') {
			Logger.appendError("Value of parameter extendFlag <%c> Invalid.", extendFlag);
			throw new TAException("Value of parameter extendFlag <%c> Invalid.", extendFlag);
		}

		// Only the upper bound is checked, so a negative outputFormat passes and then matches none
		// of the reply branches, returning an empty list when extendFlag is 'P'.
		if (outputFormat > 2) {
			Logger.appendError("Value of parameter outputFormat <%d> Invalid.", outputFormat);
			throw new TAException("Value of parameter outputFormat <%d> Invalid.", outputFormat);
		}

		// IV is required only for 'P' with mode 0x01, and must be 16 or 32 characters; in other
		// cases it is neither checked nor sent.
		if (extendFlag == 'P' && encAlgModel == 0x01) {
			if (IV.length() != 16 && IV.length() != 32) {
				Logger.appendError("Length of parameter IV <%s> Invalid.", IV.length());
				throw new TAException("Length of parameter IV <%s> Invalid.", IV.length());
			}
		}

		Bytes bytes = null;
		byte[] msg = null;
		if (keyIndex instanceof Integer) {
			if (extendFlag == 'P') {
				// Here the mode is written as two decimal digits, unlike the hex form used for the
				// ECC import.
				bytes = Driver.Commands.CommandTR.packageBuffer("%02d%03X%s%02d%s", encAlgModel, proKeyType,
						proKeyStr, proKeyDisperFactor.length() / 32, proKeyDisperFactor);
				bytes.writeString(String.format("K%04d", (Integer) keyIndex));
				bytes.writeString("%c", extendFlag);
				bytes.writeString("%02X", padFlag);
				bytes.writeString("%d", outputFormat);
				if (encAlgModel == 0x01) {
					bytes.writeString(IV);
				}
			} else {
				bytes = Driver.Commands.CommandTR.packageBuffer("%02d%03X%s%02d%s", encAlgModel, proKeyType,
						proKeyStr, proKeyDisperFactor.length() / 32, proKeyDisperFactor);
				bytes.writeString(String.format("K%04d", (Integer) keyIndex));
			}
		} else if (keyIndex instanceof byte[]) {
			if (extendFlag == 'P') {
				bytes = Driver.Commands.CommandTR.packageBuffer("%02d%03X%s%02d%s", encAlgModel, proKeyType,
						proKeyStr, proKeyDisperFactor.length() / 32, proKeyDisperFactor);
				// A key given as bytes is sent with the marker index "K9999" followed by its
				// four-digit length and the raw bytes, instead of a stored slot number.
				bytes.writeString("K9999%04d", ((byte[]) keyIndex).length);
				bytes.writeBytes((byte[]) keyIndex);
				bytes.writeString("%c", extendFlag);
				bytes.writeString("%02X", padFlag);
				bytes.writeString("%d", outputFormat);
				if (encAlgModel == 0x01) {
					bytes.writeString(IV);
				}
			} else {
				bytes = Driver.Commands.CommandTR.packageBuffer("%02d%03X%s%02d%s", encAlgModel, proKeyType,
						proKeyStr, proKeyDisperFactor.length() / 32, proKeyDisperFactor);
				bytes.writeString("K9999%04d", ((byte[]) keyIndex).length);
				bytes.writeBytes((byte[]) keyIndex);
			}
		} else {
			Logger.appendError("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
		}

		msg = bytes.getBytes();

		byte[] rsp = null;
		// Export talks only to the first device in the list.
		rsp = comm.buffSwap(comm.getHsms()[0].getHost(), msg);
		int rc = Driver.Commands.CommandTR.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		bytes.setOffset(4);

		ArrayList<byte[]> ret = new ArrayList<>();

		// The reply layout follows the request: without 'P', or with 'P' and format 0, the list
		// holds seven items (DER public key, then six length-prefixed parts); format 1 gives two
		// items and format 2 gives two.
		if (extendFlag == 'P') {
			if (outputFormat == 0) {
				// The public key has no length prefix; its size is taken from its own DER header.
				int length = bytes.calcDerBuffLength();
				ret.add(bytes.ReadByteArray(length));
				int privateKeyIndexLen = bytes.ReadInteger(4);
				ret.add(bytes.ReadByteArray(privateKeyIndexLen));
				int private_p_Len = bytes.ReadInteger(4);
				ret.add(bytes.ReadByteArray(private_p_Len));
				int private_q_Len = bytes.ReadInteger(4);
				ret.add(bytes.ReadByteArray(private_q_Len));
				int private_dp_Len = bytes.ReadInteger(4);
				ret.add(bytes.ReadByteArray(private_dp_Len));
				int private_dq_Len = bytes.ReadInteger(4);
				ret.add(bytes.ReadByteArray(private_dq_Len));
				int private_qInv_Len = bytes.ReadInteger(4);
				ret.add(bytes.ReadByteArray(private_qInv_Len));
			}

			if (outputFormat == 1) {
				int publicKeyCipherLen = bytes.ReadInteger(4);
				ret.add(bytes.ReadByteArray(publicKeyCipherLen));
				int publicKeyIndexLen = bytes.ReadInteger(4);
				ret.add(bytes.ReadByteArray(publicKeyIndexLen));
			}

			if (outputFormat == 2) {
				int length = bytes.calcDerBuffLength();
				ret.add(bytes.ReadByteArray(length));
				int privateCipherLen = bytes.ReadInteger(4);
				ret.add(bytes.ReadByteArray(privateCipherLen));
			}
		} else {
			int length = bytes.calcDerBuffLength();
			ret.add(bytes.ReadByteArray(length));
			int privateKeyIndexLen = bytes.ReadInteger(4);
			ret.add(bytes.ReadByteArray(privateKeyIndexLen));
			int private_p_Len = bytes.ReadInteger(4);
			ret.add(bytes.ReadByteArray(private_p_Len));
			int private_q_Len = bytes.ReadInteger(4);
			ret.add(bytes.ReadByteArray(private_q_Len));
			int private_dp_Len = bytes.ReadInteger(4);
			ret.add(bytes.ReadByteArray(private_dp_Len));
			int private_dq_Len = bytes.ReadInteger(4);
			ret.add(bytes.ReadByteArray(private_dq_Len));
			int private_qInv_Len = bytes.ReadInteger(4);
			ret.add(bytes.ReadByteArray(private_qInv_Len));
		}
		return ret;
	}

	/**
	 * @category IMORT (密钥导入)
	 * Loads an RSA key pair protected by proKey onto the devices from index 1
	 * onward and returns the key data from the last reply.
	 */
	public byte[] TS_encImportRSAKeyEx(int encAlgModel, int proKeyType, Object proKey, String proKeyDisperFactor,
			char keyIndexFlag, int keyIndex, String RSAkeyLable, byte[] pubKeyData, byte[] d, byte[] P, byte[] Q,
			byte[] dP, byte[] dQ, byte[] qInv) throws TAException {
		// Check proKeyType Parameter
		if (proKeyType != 0x000 && proKeyType != 0x109) {
			Logger.appendError("Value of parameter proKeyType <%d> Invalid.", proKeyType);
			throw new TAException("Value of parameter proKeyType <%d> Invalid.", proKeyType);
		}

		// Check proKey Parameter
		String proKeyStr = null;
		if (proKey instanceof Integer) {
			if (((int) proKey) > 2048 || ((int) proKey) < 1) {
				Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
			} else {
				proKeyStr = String.format("K%04d", (int) proKey);
			}
		} else if (proKey instanceof String) {
			proKeyStr = (String) proKey;
		} else {
			Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
		}

		// Check proKeyDisperFactor Parameter
		if (proKeyDisperFactor.length() % 32 != 0) {
			Logger.appendError("Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
			throw new TAException("Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
		}

		// Check keyIndexFlag Parameter
		if (keyIndexFlag != 'K' && keyIndexFlag != ' ') {
			Logger.appendError("Value of parameter keyIndexFlag <%c> Invalid.", keyIndexFlag);
			throw new TAException("Value of parameter keyIndexFlag <%c> Invalid.", keyIndexFlag);
		}

		// Check RSAkeyLable Parameter
		if (RSAkeyLable.length() > 16) {
			Logger.appendError("Length of RSAkeyLable Invalid.<%d>", RSAkeyLable.length());
			throw new TAException("Length of RSAkeyLable Invalid.<%d>", RSAkeyLable.length());
		}

		Bytes bytes = null;
		byte[] msg = null;
		// The factor count here is written in hex, unlike the decimal count in the export request.
		bytes = Driver.Commands.CommandTS.packageBuffer("%02d%03X%s%02X%s", encAlgModel, proKeyType, proKeyStr,
				proKeyDisperFactor.length() / 32, proKeyDisperFactor);

		// Index 9999 (with 'K') or 99 (without) is sent without a label
		if (keyIndexFlag == 'K') {
			if (keyIndex == 9999) {
				bytes.writeString(String.format("K%04d", keyIndex));
			} else {
				bytes.writeString(String.format("K%04d", keyIndex));
				bytes.writeString("%02d%s", RSAkeyLable.length(), RSAkeyLable);
			}
		} else {
			if (keyIndex == 99) {
				bytes.writeString(String.format("%02d", keyIndex));
			} else {
				bytes.writeString(String.format("%02d", keyIndex));
				bytes.writeString("%02d%s", RSAkeyLable.length(), RSAkeyLable);
			}
		}

		bytes.writeBytes(pubKeyData);
		// Each private component is prefixed by its length as four decimal digits, so each must be
		// at most 9999 bytes.
		bytes.writeString("%04d", d.length);
		bytes.writeBytes(d);
		bytes.writeString("%04d", P.length);
		bytes.writeBytes(P);
		bytes.writeString("%04d", Q.length);
		bytes.writeBytes(Q);
		bytes.writeString("%04d", dP.length);
		bytes.writeBytes(dP);
		bytes.writeString("%04d", dQ.length);
		bytes.writeBytes(dQ);
		bytes.writeString("%04d", qInv.length);
		bytes.writeBytes(qInv);

		msg = bytes.getBytes();

		int length = 0;
		byte[] rsp = null;
		byte[] result = null;

		int devices = comm.getHsms().length;
		// As with the ECC import, only devices from index 1 onward are loaded and the result from
		// the last one is returned.
		for (int i = 1; i < devices; i++) {
			rsp = comm.buffSwap(comm.getHsms()[i].getHost(), msg);
			int rc = Driver.Commands.CommandTS.checkResponse(rsp);
			if (rc != 0) {
				Logger.appendError(Driver.ErrorCodes.getInstance(rc),
						"Polling load encImportRSAKey Failed. Error Host is: " + comm.getHsms()[i].getHost());
				throw new TAException(Driver.ErrorCodes.getInstance(rc),
						"Polling load encImportRSAKey Failed. Error Host is: " + comm.getHsms()[i].getHost());
			}

			bytes = new Bytes(rsp);
			bytes.setOffset(4);
			// The reply length is read as four decimal digits, and the rest of the reply must
			// match it exactly or the load is treated as failed.
			length = bytes.ReadInteger(4, 10);

			result = bytes.ReadByteArray();

			if (result == null || result.length != length) {
				Logger.appendError("Response Buffer abnormal.Polling load encImportRSAKey Failed. Error Host is: "
						+ comm.getHsms()[i].getHost());
				throw new TAException("Response Buffer abnormal.Polling load encImportRSAKey Failed. Error Host is: "
						+ comm.getHsms()[i].getHost());
			}
		}

		return result;
	}

	/**
	 * Generates a work key on the first device, stored under keyIndex when it
	 * is between 1 and 2048. Returns the key and the 16-character trailing value
	 * of the reply.
	 */
	public String[] A0_GenWorkKeyEx(int keyType, char keyFlag, int keyIndex, String keyLable) throws TAException {
		if (!Driver.KeyType.hasValue(keyType)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter keyType <%#X> Invalid.", keyType);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter keyType <%#X> Invalid.",
					keyType);
		}

		Bytes bytes = null;
		// Only an index in 1..2048 stores the key and sends a label; any other value, including 0,
		// generates the key without storing it.
		if (keyIndex > 0 && keyIndex <= 2048) {
			if (keyLable == null) {
				keyLable = "";
			}
			if (keyLable.length() > 16) {
				// Labels over 16 characters are cut to 16 here rather than rejected, unlike the
				// RSA import which rejects them.
				keyLable = keyLable.substring(0, 16);
			}
			
			// The leading '0' is a fixed field placed before the three hex digits of keyType, e.g.
			// 0x00A gives "000A".
			bytes = Driver.Commands.CommandA0.packageBuffer("0%03X%cK%04d%02d%s", keyType, keyFlag, keyIndex,
					keyLable.length(), keyLable);
		} else {
			bytes = Driver.Commands.CommandA0.packageBuffer("0%03X%c", keyType, keyFlag);
		}

		byte[] msg = bytes.getBytes();

		byte[] rsp = null;
		// Key generation talks only to the first device; the other devices are not given this key
		// here.
		rsp = comm.buffSwap(comm.getHsms()[0].getHost(), msg);

		int rc = Driver.Commands.CommandA0.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		String[] ret = new String[2];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);

		// The key is everything after the four skipped bytes except the last 16 characters, which
		// form the second element; a reply shorter than that yields null and an exception.
		ret[0] = bytes.ReadString(bytes.remainLength() - 16);
		if (ret[0] == null) {
			Logger.appendError(ErrorCodes.FRMERR_SOCKET, "Response Buffer abnormal.");
			throw new TAException(ErrorCodes.FRMERR_SOCKET, "Response Buffer abnormal.");
		}

		ret[1] = bytes.ReadString();
		if (ret[1] == null) {
			Logger.appendError(ErrorCodes.FRMERR_SOCKET, "Response Buffer abnormal.");
			throw new TAException(ErrorCodes.FRMERR_SOCKET, "Response Buffer abnormal.");
		}

		return ret;
	}
}
