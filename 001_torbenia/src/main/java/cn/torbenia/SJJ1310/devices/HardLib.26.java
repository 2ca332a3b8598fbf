package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

public class HardLib extends BaseHardLib {

	/**
	 * Sends command K6 to check an ARQC and, on success, read an ARPC. MDKSrcKey is either an
	 * index from 1 to 2048, sent as "K" plus four digits, or a key string whose first character is
	 * taken as its key flag. Returns three strings: the two-character status, the 16-character
	 * value read for status "00", and the 16-character value read for status "01".
	 */
	public String[] checkCipherAndGenARPC_K6(int type, Object MDKSrcKey, String serialNum, String ATC,
			String transactionData, String division, String ARQC, String ARC) throws Exception {
		String MDKSrcKeyStr = null;
		char keyFlag;
		// An index is range-checked before formatting, so the "K%04d" form always has exactly four
		// digits, e.g. 7 becomes "K0007".
		if (MDKSrcKey instanceof Integer) {
			if ((Integer) MDKSrcKey > 2048 || (Integer) MDKSrcKey < 1) {
				Logger.appendError("Value of parameter MDKSrcKeyIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter MDKSrcKeyIndex Invalid, " +
						"between '1' and '2048'");
			}
			MDKSrcKeyStr = String.format("K%04d", (int) MDKSrcKey);
			// For an index the key flag comes from the first character of the second field of the
			// stored key info, because there is no key string to read it from.
			ArrayList<String> keyInfo = KG_readKeyInfo((int) MDKSrcKey);
			keyFlag = keyInfo.get(1).charAt(0);
		} else if (MDKSrcKey instanceof String) {
			MDKSrcKeyStr = (String) MDKSrcKey;
			keyFlag = MDKSrcKeyStr.charAt(0);
		} else {
			Logger.appendError("Value of parameter MDKSrcKey Invalid, between '1' and '2048'");
			throw new TAException("Value of parameter MDKSrcKey Invalid, between '1' and '2048'");
		}
		// 参数检查
		if (serialNum.length() != 16) {
			Logger.appendError("Value of parameter serialNum <%d> Invalid.", serialNum.length());
			throw new TAException("Value of parameter serialNum <%d> Invalid.", serialNum.length());
		}
		if (ATC.length() != 4) {
			Logger.appendError("Length of parameter type <%d> Invalid.", ATC.length());
			throw new TAException("Length of parameter type <%d> Invalid.", ATC.length());
		}
		if (transactionData.length() == 0) {
			Logger.appendError("Value of parameter transactionData <null> Invalid.", transactionData);
			throw new TAException("Value of parameter transactionData <null> Invalid.", transactionData);
		}
		if (ARQC.length() != 16) {
			Logger.appendError("Length of parameter ARQC <%d> Invalid.", ARQC.length());
			throw new TAException("Length of parameter ARQC <%d> Invalid.", ARQC.length());
		}
		if (ARC.length() != 4) {
			Logger.appendError("Length of parameter ARC <%d> Invalid.", ARC.length());
			throw new TAException("Length of parameter ARC <%d> Invalid.", ARC.length());
		}
		// The length field is the hex byte count of transactionData, e.g. 32 hex characters give
		// 16 bytes and are sent as "10"; an odd-length string loses its last half byte in this
		// count.
		Bytes bytes = Driver.Commands.CommandK6.packageBuffer("%1d%s%s%s%02X%s%s%s%s",
				1, MDKSrcKeyStr, serialNum, ATC, transactionData.length() / 2, transactionData, division, ARQC, ARC);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandK6.checkResponse(rsp);
		// Response codes 0 and 1 are both parsed here; every other code is thrown as a device
		// error.
		if (rc == 0 || rc == 1) {
			String[] ret = new String[3];
			bytes = new Bytes(rsp);
			// Parsing starts at offset 2, unlike the other commands in this class, which start at
			// 4.
			bytes.setOffset(2);
			ret[0] = bytes.ReadString(2);
			if (ret[0] == null || ret[0].length() != 2) {
				Logger.appendError("Response Buffer abnormal.");
				throw new TAException("Response Buffer abnormal.");
			}
			// Only flags P, Q, R, Z, U, X and L are accepted; any other flag fails even after the
			// device has answered "00".
			if ("00".equals(ret[0])) {
				switch (keyFlag) {
					case 'P':
					case 'Q':
					case 'R':
					case 'Z':
						ret[1] = bytes.ReadString(16);
						if (ret[1] == null || ret[1].length() != 16) {
							Logger.appendError("Response Buffer abnormal.");
							throw new TAException("Response Buffer abnormal.");
						}
						break;
					case 'U':
					case 'X':
					case 'L':
						ret[1] = bytes.ReadString(16);
						if (ret[1] == null || ret[1].length() != 16) {
							Logger.appendError("Response Buffer abnormal.");
							throw new TAException("Response Buffer abnormal.");
						}
						break;
					default:
						Logger.appendError("Value of parameter keyFlag <%c> Invalid.", keyFlag);
						throw new TAException("Value of parameter keyFlag <%c> Invalid.", keyFlag);
				}
			}
			// The status "01" result is taken from all remaining bytes and must be exactly 16
			// characters, so trailing data is rejected rather than cut off.
			if ("01".equals(ret[0])) {
				ret[2] = bytes.ReadString();
				if (ret[2] == null || ret[2].length() != 16) {
					Logger.appendError("Response Buffer abnormal.");
					throw new TAException("Response Buffer abnormal.");
				}
			}
			return ret;
		} else {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
	}

	/**
	 * Sends command CW for the key CVK with the account, division, four-character deadTime and
	 * three-character serviceCode. mainAccount and division are sent with no length check. Only
	 * the first slot of the two-element result is filled.
	 */
	public String[] genCVV_CW(Object CVK, String mainAccount, String division, String deadTime, String serviceCode)
			throws Exception {
		String CVKStr = null;
		if (CVK instanceof Integer) {
			if ((Integer) CVK > 2048 || (Integer) CVK < 1) {
				Logger.appendError("Value of parameter CVK Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter CVK Invalid, between '1' and '2048'");
			}
			CVKStr = String.format("K%04d", (int) CVK);
		} else if (CVK instanceof String) {
			CVKStr = (String) CVK;
		} else {
			Logger.appendError("Value of parameter CVK Invalid, it must be 'int' or 'string'");
			throw new TAException("Value of parameter CVK Invalid, it must be 'int' or 'string'");
		}
		if (deadTime.length() != 4) {
			Logger.appendError("Length of parameter deadTime <%d> Invalid.", deadTime.length());
			throw new TAException("Length of parameter deadTime <%d> Invalid.", deadTime.length());
		}
		if (serviceCode.length() != 3) {
			Logger.appendError("Length of parameter serviceCode <%d> Invalid.", serviceCode.length());
			throw new TAException("Length of parameter serviceCode <%d> Invalid.", serviceCode.length());
		}
		Bytes bytes = Driver.Commands.CommandCW.packageBuffer("%s%s%s%s%s",
				CVKStr, mainAccount, division, deadTime, serviceCode);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandCW.checkResponse(rsp);
		if (rc == 0) {
			String[] ret = new String[2];
			bytes = new Bytes(rsp);
			bytes.setOffset(4);
			ret[0] = bytes.ReadString();
			// The result is everything after offset 4 and must be exactly three characters long.
			if (ret[0] == null || ret[0].length() != 3) {
				Logger.appendError("Response Buffer abnormal.");
				throw new TAException("Response Buffer abnormal.");
			}
			return ret;
		} else {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
	}

	/**
	 * Sends command BA with pinPla, a literal "F" separator and the 12-character account. Returns
	 * the rest of the response after offset 4, which may be empty.
	 */
	public String[] encPIN_BA(String pinPla, String account) throws TAException {

		if (account.length() != 12) {
			Logger.appendError("Length of parameter account <%d> Invalid.", account.length());
			throw new TAException("Length of parameter account <%d> Invalid.", account.length());
		}
		Bytes bytes = Driver.Commands.CommandBA.packageBuffer("%sF%s", pinPla, account);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandBA.checkResponse(rsp);
		if (rc == 0) {
			String[] ret = new String[1];
			bytes = new Bytes(rsp);
			bytes.setOffset(4);
			ret[0] = bytes.ReadString();
			if (ret[0] == null) {
				Logger.appendError("Response Buffer abnormal.");
				throw new TAException("Response Buffer abnormal.");
			}
			return ret;
		} else {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
	}

	/**
	 * Sends command NG with the 12-character account placed before pinCipher. Both arguments are
	 * checked for null here, unlike the other methods in this class.
	 */
	public String decPin_NG(String pinCipher, String account) throws TAException {
		if (account == null || account.length() != 12) {
			Logger.appendError("Value of parameter account<%s> Invalid.", account);
			throw new TAException("Value of parameter account<%s> Invalid.", account);
		}
		if (pinCipher == null) {
			Logger.appendError("Value of parameter pinCipher<%s> Invalid.", pinCipher);
			throw new TAException("Value of parameter pinCipher<%s> Invalid.", pinCipher);
		}
		Bytes bytes = Driver.Commands.CommandNG.packageBuffer("%s%s", account, pinCipher);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandNG.checkResponse(rsp);
		if (rc == 0) {
			bytes = new Bytes(rsp);
			bytes.setOffset(4);
			String ret = bytes.ReadString();
			if (ret == null) {
				Logger.appendError("Response Buffer abnormal.");
				throw new TAException("Response Buffer abnormal.");
			}
			return ret;
		} else {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
	}

	/**
	 * 将源工作密钥下的PIN密文转换为LMK下PIN密文
	 */
	public String[] ZpkToLmkTransferEncPIN_JE(Object srcZPKKey, String srcPINBLOCKCipher, int PINBLOCKForm,
	                                          String account) throws TAException {

		// 预处理
		String srcZPKKeyStr = null;
		// The same key rule applies here as for K6: an index is written as "K" plus four digits
		// and a string is sent as given.
		if (srcZPKKey instanceof Integer) {
			if ((int) srcZPKKey > 2048 || (int) srcZPKKey < 1) {
				Logger.appendError("Value of parameter srcZPKKeyIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter srcZPKKeyIndex Invalid, " +
						"between '1' and '2048'");
			}
			srcZPKKeyStr = String.format("K%04d", (int) srcZPKKey);
		} else if (srcZPKKey instanceof String) {
			srcZPKKeyStr = (String) srcZPKKey;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		// 参数检查
		if (srcPINBLOCKCipher.length() != 16 && srcPINBLOCKCipher.length() != 32) {
			Logger.appendError("Length of parameter srcPINBLOCKCipher <%d> Invalid.", srcPINBLOCKCipher);
			throw new TAException("Length of parameter srcPINBLOCKCipher <%d> Invalid.", srcPINBLOCKCipher);
		}
		// Both 12- and 18-character accounts are accepted by this command.
		if (account.length() != 12 && account.length() != 18) {
			Logger.appendError("Length of parameter account <%d> Invalid.", account.length());
			Logger.appendError("Length of parameter account <%d> Invalid.", account);
			throw new TAException("Length of parameter account <%d> Invalid.", account.length());
		}
		// PINBLOCKForm is zero-padded to two digits, e.g. 1 becomes "01".
		Bytes bytes = Driver.Commands.CommandJE.packageBuffer("%s%s%02d%s",
				srcZPKKeyStr, srcPINBLOCKCipher, PINBLOCKForm, account);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandJE.checkResponse(rsp);
		if (rc == 0) {
			String[] ret = new String[1];
			bytes = new Bytes(rsp);
			bytes.setOffset(4);
			ret[0] = bytes.ReadString();
			// An empty result is rejected as well as a null one.
			if (ret[0] == null || "".equals(ret[0])) {
				Logger.appendError("Response Buffer abnormal.");
				throw new TAException("Response Buffer abnormal.");
			}
			return ret;
		} else {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
	}

	/**
	 * 将源工作密钥下的PIN密文转换为目标密钥下PIN密文
	 */
	public String[] Zpk1ToZpk2TransferEncPIN_CC(Object srcZPKKey, Object dstZPKKey, int PINLen, String srcPINBLOCKCipher,
	                                            int srcPINBLOCKForm, int dstPINBLOCKForm,
	                                            String account) throws TAException {
		// 预处理
		String srcZPKKeyStr = null;
		if (srcZPKKey instanceof Integer) {
			if ((int) srcZPKKey > 2048 || (int) srcZPKKey < 1) {
				Logger.appendError("Value of parameter srcZPKKeyIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter srcZPKKeyIndex Invalid, " +
						"between '1' and '2048'");
			}
			srcZPKKeyStr = String.format("K%04d", (int) srcZPKKey);
		} else if (srcZPKKey instanceof String) {
			srcZPKKeyStr = (String) srcZPKKey;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		String dstZPKKeyStr = null;
		// A dstZPKKey that is neither an Integer nor a String is not rejected; dstZPKKeyStr then
		// stays null and that null is formatted into the command.
		if (dstZPKKey instanceof Integer) {
			if ((int) dstZPKKey > 2048 || (int) dstZPKKey < 1) {
				Logger.appendError("Value of parameter dstZPKKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter dstZPKKey Invalid, " +
						"between '1' and '2048'");
			}
			dstZPKKeyStr = String.format("K%04d", (int) dstZPKKey);
		} else if (dstZPKKey instanceof String) {
			dstZPKKeyStr = (String) dstZPKKey;
		}
		// PINLen must be exactly 12. Because it is formatted with "%2d", it is always sent as two
		// characters.
		if (PINLen != 12) {
			Logger.appendError("Value of parameter PINLen Invalid.", PINLen);
			throw new TAException("Value of parameter PINLen Invalid.", PINLen);
		}
		if (srcPINBLOCKCipher.length() != 16 && srcPINBLOCKCipher.length() != 32) {
			Logger.appendError("Length of parameter srcPINBLOCKCipher <%d> Invalid.", srcPINBLOCKCipher.length());
			throw new TAException("Length of parameter srcPINBLOCKCipher <%d> Invalid.", srcPINBLOCKCipher.length());
		}
		if (account.length() != 12 && account.length() != 18) {
			Logger.appendError("Value of parameter account Invalid.", account);
			throw new TAException("Value of parameter account Invalid.", account);
		}
		Bytes bytes = Driver.Commands.CommandCC.packageBuffer("%s%s%2d%s%02d%02d%s",
				srcZPKKeyStr, dstZPKKeyStr, PINLen, srcPINBLOCKCipher, srcPINBLOCKForm, dstPINBLOCKForm, account);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandCC.checkResponse(rsp);
		if (rc == 0) {
			String[] ret = new String[3];
			bytes = new Bytes(rsp);
			bytes.setOffset(4);
			ret[0] = bytes.ReadString(2);
			if (ret[0] == null || ret[0].length() != 2) {
				Logger.appendError("Response Buffer abnormal.");
				throw new TAException("Response Buffer abnormal.");
			}
			// The converted cipher is taken as everything except the last two characters, which
			// form the trailing two-character field, so it may be either 16 or 32 characters long.
			ret[1] = bytes.ReadString(bytes.remainLength() - 2);
			if (ret[1] == null || (ret[1].length() != 16 && ret[1].length() != 32)) {
				Logger.appendError("Response Buffer abnormal.");
				throw new TAException("Response Buffer abnormal.");
			}
			ret[2] = bytes.ReadString();
			if (ret[2] == null || ret[2].length() != 2) {
				Logger.appendError("Response Buffer abnormal.");
				throw new TAException("Response Buffer abnormal.");
			}
			return ret;
		} else {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
	}

	/**
	 * RSA签名运算，可选hash算法
	 */
	public byte[] rsaGenerateSignature(Object rsaKey, int paddingMode, int hashFlag, byte[] data) throws TAException {
		if (null == data) {
			Logger.appendError("Value of parameter data Invalid, cannot be null.");
			throw new TAException("Value of parameter data Invalid, cannot be null.");
		}
		// The command buffer is built before the key type is checked, so an unsupported key type
		// still throws, just after the buffer has been prepared.
		Bytes bytes = Driver.Commands.CommandEW.packageBuffer(
				String.format("%02d01%02d%04d", hashFlag, paddingMode, data.length).getBytes(),
				data,
				";".getBytes()
		);
		byte[] msg = null;
		// 预处理 - 密钥
		if (rsaKey instanceof Integer) {
			// The index is not range-checked here, unlike in the other methods of this class.
			bytes.writeString(String.format("K%04d", (Integer) rsaKey));
			msg = bytes.getBytes();
		} else if (rsaKey instanceof byte[]) {
			bytes.appendBuffer(
					String.format("K9999%04d", ((byte[]) rsaKey).length).getBytes(),
					(byte[]) rsaKey
			);
			msg = bytes.getBytes();
		} else {
			Logger.appendError("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
		}
		byte[] rsp = comm.buffSwap(msg);
		// 检查应答
		int rc = Driver.Commands.CommandEW.checkResponse(rsp);
		if (rc == 0) {
			bytes = new Bytes(rsp);
			bytes.setOffset(4);
			// The response carries a four-digit length of the signature, and the signature is
			// rejected unless exactly that many bytes follow.
			int length = bytes.ReadInteger(4);
			byte[] ret = bytes.ReadByteArray();
			if (ret.length != length) {
				Logger.appendError("Response Buffer abnormal.");
				throw new TAException("Response Buffer abnormal.");
			}
			return ret;
		} else {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "ras Signature Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "ras Signature Failed.");
		}
	}

}
