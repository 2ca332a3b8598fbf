package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

/**
 * Client-side wrapper for host security module commands. Each method builds one request, swaps it
 * over comm, and turns a non-zero response code into a TAException.
 */
public class HardLib extends BaseHardLib {

	/**
	 * CP-检查弱密码
	 *
	 * @param keyType
	 *            密钥类型定义:
	 *            bit0～7 密钥类别:KT_KEK-KEK、ZPK、TPK、PVK、TAK、ZEK 或者 KT_32_AC加？
	 *            bit8～11  单/双倍长:0-单长,值为1-双长,值为2-三重长密钥,值为3-单重DES密钥,值为4-KEYTYPE_20
	 *            bit12 备用密钥标识:0-主密钥,1-备用密钥
	 *            bit13 密钥属性:0-计算机软件密钥,1-在受控环境(HSM)产生的密钥
	 *            bit14～15 用途:  0-可以用于加密和解密；1-只能用于加密；2-只能用于解密
	 * @param key
	 *            密钥的密文或者密钥索引
	 * @param pinblockType
	 *            pin密文pinblock 的格式:1-IBM 3624 PIN格式,2-ISO9564 ,3-Docutel 4-IBM 3621
	 * @param pinCipher
	 *            PIN密文
	 * @param pan
	 *            PAN
	 * @param addWeakPinSet
	 *            弱密码列表
	 * @return 返回码为0时返回true，为99时返回false
	 * @throws TAException
	 *
	 */
	public boolean CP_checkWeakPin(int keyType, Object key, int pinblockType,
			String pinCipher, String pan, ArrayList<String> addWeakPinSet)
			throws TAException {
		String keyStr = null;
		if (key instanceof Integer) {
			if (((Integer) key) > 2048 || ((Integer) key) < 1) {
				Logger.appendError(
						"Value of parameter MDKSrcKeyIndex Invalid, "
								+ "between '1' and '2048'");
				throw new TAException(
						"Value of parameter MDKSrcKeyIndex Invalid, "
								+ "between '1' and '2048'");
			}
			// A key index is sent as K plus four digits. For example, 7 becomes "K0007". A String
			// key is sent exactly as given.
			keyStr = String.format("K%04d", (Integer) key);
		} else if (key instanceof String) {
			keyStr = (String) key;
		} else {
			Logger.appendError(
					"Type of parameter key Invalid, 'int' or 'String'.");
			throw new TAException(
					"Type of parameter key Invalid, 'int' or 'String'.");
		}

		if (pinCipher == null) {
			Logger.appendError("Prameter pinCipher=<null>", pinCipher);
			throw new TAException("Prameter pinCipher=<null>", pinCipher);
		}
		if (pan == null) {
			Logger.appendError("Prameter pan=<null>", pan);
			throw new TAException("Prameter pan=<null>", pan);
		}

		// A null set is sent the same as an empty one, with no Y section.
		if (addWeakPinSet == null) {
			addWeakPinSet = new ArrayList<>();
		}
		// The key type is three hex digits and the PIN block type is two decimal digits, with a
		// literal "0" between the key and the PIN block type. For example, keyType 0x101 with type
		// 1 gives "101", then the key, then "001".
		Bytes bytes = Driver.Commands.CommandCP.packageBuffer("%03X%s0%02d%s%s", keyType,
				keyStr, pinblockType, pinCipher, pan);
		// The weak PIN set is optional and only sent when non-empty. The marker is Y, then the
		// count as two hex digits, then the entry length as two decimal digits. For example, three
		// six-digit PINs give "Y0306".
		if (addWeakPinSet.size() > 0) {
			bytes.writeString("Y%02X%02d", addWeakPinSet.size(),
					addWeakPinSet.get(0).length());
		}
		for (String tp : addWeakPinSet) {
			// Every entry must be non-null and as long as the first one, because the request
			// declares a single length. A bad entry throws part-way through the build, so that
			// request is never sent.
			if (tp != null && tp.length() == addWeakPinSet.get(0).length()) {
				bytes.writeString(tp);
			} else {
				Logger.appendError("Parameter SET Invalid, length not same");
				throw new TAException("Parameter SET Invalid, length not same");
			}
		}
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandCP.checkResponse(rsp);
		// Only code 99 means the PIN was found weak and returns false. Any other non-zero code is
		// an error.
		if (rc == 0) {
			return true;
		} else if (rc == 99) {
			return false;
		} else {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
	}

	/**
	 * CP-检查弱密码
	 *
	 * @param keyType
	 *            密钥类型定义:
	 *            bit0～7 密钥类别:KT_KEK-KEK、ZPK、TPK、PVK、TAK、ZEK 或者 KT_32_AC加？
	 *            bit8～11  单/双倍长:0-单长,值为1-双长,值为2-三重长密钥,值为3-单重DES密钥,值为4-KEYTYPE_20
	 *            bit12 备用密钥标识:0-主密钥,1-备用密钥
	 *            bit13 密钥属性:0-计算机软件密钥,1-在受控环境(HSM)产生的密钥
	 *            bit14～15 用途:  0-可以用于加密和解密；1-只能用于加密；2-只能用于解密
	 * @param key
	 *            密钥的密文或者密钥索引
	 * @param pinblockType
	 *            pin密文pinblock 的格式:1-IBM 3624 PIN格式,2-ISO9564 ,3-Docutel 4-IBM 3621
	 * @param pinCipher
	 *            PIN密文
	 * @param addWeakPinSet
	 *            弱密码列表
	 * @return 返回码为0时返回true，为99时返回false
	 * @throws TAException
	 */
	public boolean CP_checkWeakPin(int keyType, Object key, int pinblockType,
			byte[] pinCipher, String[] addWeakPinSet) throws TAException {
		String keyStr = null;
		if (key instanceof Integer) {
			if (((Integer) key) > 2048 || ((Integer) key) < 1) {
				Logger.appendError(
						"Value of parameter MDKSrcKeyIndex Invalid, "
								+ "between '1' and '2048'");
				throw new TAException(
						"Value of parameter MDKSrcKeyIndex Invalid, "
								+ "between '1' and '2048'");
			}
			keyStr = String.format("K%04d", (Integer) key);
		} else if (key instanceof String) {
			keyStr = (String) key;
		} else {
			Logger.appendError(
					"Type of parameter key Invalid, 'int' or 'String'.");
			throw new TAException(
					"Type of parameter key Invalid, 'int' or 'String'.");
		}

		if (pinCipher == null) {
			Logger.appendError("Prameter pinCipher=<null>", pinCipher);
			throw new TAException("Prameter pinCipher=<null>", pinCipher);
		}

		if (addWeakPinSet == null) {
			addWeakPinSet = new String[0];
		}

		// In this form the PIN cipher is raw bytes, so its byte length goes first as two decimal
		// digits. For example, 8 bytes gives "08". A length over 99 would not fit the field.
		Bytes bytes = Driver.Commands.CommandCP.packageBuffer("%03X%s0%02d%02d", keyType,
				keyStr, pinblockType, pinCipher.length);

		bytes.appendBuffer(new byte[][]{pinCipher});

		if (addWeakPinSet.length > 0) {
			bytes.writeString("Y%02X%02d", addWeakPinSet.length,
					addWeakPinSet[0].length());
		}
		for (String tp : addWeakPinSet) {
			// The same length rule applies as in the String version. Here the check runs before
			// each write.
			if (tp == null || tp.length() != addWeakPinSet[0].length()) {
				Logger.appendError("Parameter SET Invalid, length not same");
				throw new TAException("Parameter SET Invalid, length not same");
			}
			bytes.writeString(tp);
		}
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandCP.checkResponse(rsp);
		if (rc == 0) {
			return true;
		} else if (rc == 99) {
			return false;
		} else {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
	}

	/**
	 * JG-离线PIN明文加密成PIN密文
	 *
	 * @param ZPKKey
	 *            受保护的 PIN 密码密钥
	 * @param PINBLOCKForm
	 *            PIN密文Pinblock 的格式
	 *            1为ECI1格式或2为ECI2格式
	 * @param account
	 *            账号
	 * @param PINCipher
	 *            PIN 密文
	 * @return 返回PIN密文
	 * @throws TAException
	 */
	public String[] LmkToZpkTransferEncPIN_JG(Object ZPKKey, int PINBLOCKForm,
			String account, String PINCipher) throws TAException {
		String ZPKKeyStr = null;
		if (ZPKKey instanceof Integer) {
			if (((Integer) ZPKKey) > 2048 || ((Integer) ZPKKey) < 1) {
				Logger.appendError("Value of parameter ZPKKeyIndex Invalid, "
						+ "between '1' and '2048'");
				throw new TAException(
						"Value of parameter ZPKKeyIndex Invalid, "
								+ "between '1' and '2048'");
			}
			ZPKKeyStr = String.format("K%04d", (Integer) ZPKKey);
		} else if (ZPKKey instanceof String) {
			ZPKKeyStr = (String) ZPKKey;
		} else {
			Logger.appendError(
					"Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(
					"Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}

		// The account must be 12 or 18 characters. A null account or PINCipher throws
		// NullPointerException instead of TAException.
		if (account.length() != 12 && account.length() != 18) {
			Logger.appendError("Value of parameter account Invalid.", account);
			throw new TAException("Value of parameter account Invalid.",
					account);
		} else {
			if (PINCipher.length() == 0) {
				Logger.appendError("Value of parameter PINCipher Invalid.",
						PINCipher);
				throw new TAException("Value of parameter PINCipher Invalid.",
						PINCipher);
			}
		}
		Bytes bytes = Driver.Commands.CommandJG.packageBuffer("%s%02d%s%s", ZPKKeyStr,
				PINBLOCKForm, account, PINCipher);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandJG.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		String[] ret = new String[1];
		bytes = new Bytes(rsp);
		// The first four bytes of the response are the header that checkResponse already read. The
		// PIN cipher follows and must be 16 or 32 characters.
		bytes.setOffset(4);
		ret[0] = bytes.ReadString();
		if (ret[0] == null
				|| (ret[0].length() != 16 && ret[0].length() != 32)) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}

	/**
	 * zpk加密pin明文，换算为zpk加密pin密文。
	 *
	 * @param srcKeyType
	 *            原密钥类型
	 *            1为ZPK、2为TPK
	 * @param srcKey
	 *            原密钥密文
	 * @param dstKeyType
	 *            目的密钥类型
	 *            1为ZPK、2为TPK
	 * @param dstKey
	 *            目的密钥密文
	 * @param PINLen
	 *            12，返回PIN密文的长度为12字节
	 * @param srcPINBLOCKCipher
	 *            原密钥加PIN密文或加密PIN 明文
	 * @param srcPINBLOCKForm
	 *            原密钥PIN Block 的格式
	 *            0为ANSI9.8格式
	 *            1为ECI1格式
	 *            2为ECI2格式
	 *            3为IBM3624格式
	 * @param srcAccount
	 *            PIN 原账号
	 * @param dstPINBLOCKForm
	 *            目的密钥PIN Block 格式
	 * @param dstAccount
	 *            PIN 目的账号
	 * @return 返回PIN密文
	 * @throws TAException
	 */
	public String[] ZTToZTTransferEncPIN_TI(int srcKeyType, Object srcKey,
			int dstKeyType, Object dstKey, int PINLen,
			String srcPINBLOCKCipher, int srcPINBLOCKForm, String srcAccount,
			int dstPINBLOCKForm, String dstAccount) throws TAException {
		// Only 1 and 2 are accepted as key types. The same rule is applied to dstKeyType below.
		if (srcKeyType < 1 || srcKeyType > 2) {
			Logger.appendError("Value of parameter srcKeyType Invalid.",
					srcKeyType);
			throw new TAException("Value of parameter srcKeyType Invalid.",
					srcKeyType);
		}
		String keyStr = null;
		if (srcKey instanceof Integer) {
			if (((Integer) srcKey) > 2048 || ((Integer) srcKey) < 1) {
				Logger.appendError("Value of parameter srcKeyIndex Invalid, "
						+ "between '1' and '2048'");
				throw new TAException(
						"Value of parameter srcKeyIndex Invalid, "
								+ "between '1' and '2048'");
			}
			keyStr = String.format("K%04d", (Integer) srcKey);
		} else if (srcKey instanceof String) {
			keyStr = (String) srcKey;
		} else {
			Logger.appendError(
					"Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(
					"Type of parameter rsaKey Invalid, 'int' or 'String'.");

		}
		if (dstKeyType < 1 || dstKeyType > 2) {
			Logger.appendError("Value of parameter dstKeyType Invalid.",
					dstKeyType);
			throw new TAException("Value of parameter dstKeyType Invalid.",
					dstKeyType);
		}
		String dstKeyStr = null;
		if (dstKey instanceof Integer) {
			if (((Integer) dstKey) > 2048 || ((Integer) dstKey) < 1) {
				Logger.appendError("Value of parameter dstKeyIndex Invalid, "
						+ "between '1' and '2048'");
				throw new TAException(
						"Value of parameter dstKeyIndex Invalid, "
								+ "between '1' and '2048'");
			}
			dstKeyStr = String.format("K%04d", (Integer) dstKey);
		} else if (dstKey instanceof String) {
			dstKeyStr = (String) dstKey;
		}
		// The PIN length must be 12. It is written with %2d, so it always appears as "12".
		if (PINLen != 12) {
			Logger.appendError("Value of parameter PINLen Invalid.", PINLen);
			throw new TAException("Value of parameter PINLen Invalid.", PINLen);
		}
		// The source PIN block must be 16 or 32 characters. Both accounts must be 12 or 18
		// characters.
		if (srcPINBLOCKCipher.length() != 16
				&& srcPINBLOCKCipher.length() != 32) {
			Logger.appendError("Value of parameter srcPINBLOCKCipher Invalid.",
					srcPINBLOCKCipher);
			throw new TAException(
					"Value of parameter srcPINBLOCKCipher Invalid.",
					srcPINBLOCKCipher);
		}

		if (srcAccount.length() != 12 && srcAccount.length() != 18) {
			Logger.appendError("Value of parameter srcAccount Invalid.",
					srcAccount);
			throw new TAException("Value of parameter srcAccount Invalid.",
					srcAccount);
		}

		if (dstAccount.length() != 12 && dstAccount.length() != 18) {
			Logger.appendError("Value of parameter dstAccount Invalid.",
					dstAccount);
			throw new TAException("Value of parameter dstAccount Invalid.",
					dstAccount);
		}
		Bytes bytes = Driver.Commands.CommandTI.packageBuffer("%1d%s%1d%s%2d%s%02d%s%02d%s",
				srcKeyType, keyStr, dstKeyType, dstKeyStr, PINLen,
				srcPINBLOCKCipher, srcPINBLOCKForm, srcAccount,
				dstPINBLOCKForm, dstAccount);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandTI.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		String[] ret = new String[1];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		ret[0] = bytes.ReadString();
		// The returned cipher is checked the same way as in JG: 16 or 32 characters after the
		// four-byte header.
		if (ret[0] == null
				|| (ret[0].length() != 16 && ret[0].length() != 32)) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}

	/**
	 * N8-RSA/SM2算法加密pin明文，换算为zpk加密pin密文
	 *
	 * @param asymmAlg
	 *            非对称算法标识
	 *            01—RSA
	 *            07—SM2
	 * @param privateKey
	 *            RSA/SM2私钥索引或私钥数据（byte[]）
	 * @param pinCipherType
	 *            PIN密文类型
	 *            0—返回PIN密文和Zpk(1.0或1.3)加密的PIN密文双密文
	 *            1—返回Zpk加密的PIN密文(2.0方式)
	 * @param padFlagAsymm
	 *            非对称算法填充方式，仅asymmAlg=01时使用
	 *            1：非PKCS#1方式
	 *            PKCS#1.5方式
	 * @param zpk
	 *            Zpk明文密钥或密钥索引
	 * @param pinblockType
	 *            P1 PIN分组
	 *            P1 = 5       FORMATO2
	 *            P1 = 7       ISO16609 M2格式（algid=01时有效）
	 *            P1 = 9       ASC X9.8
	 *            P1 = 47      CICS FORMAT(algid=01时有效)
	 * @param pan
	 *            PAN的最右12个不包括校验位的数据
	 * @param srcPinCipher
	 *            非对称算法加密的PIN密文
	 * @return pinCipherType为0时返回两个密文，为1时返回一个密文
	 * @throws TAException
	 */
	public String[] N8_TransferPinCipherAsymm2Zpk(int asymmAlg,
			Object privateKey, int pinCipherType, int padFlagAsymm, Object zpk,
			int pinblockType, String pan, byte[] srcPinCipher)
			throws TAException {
		if (privateKey == null) {
			Logger.appendError("Value of parameter privateKey<" + privateKey
					+ "> Invalid.");
			throw new TAException("Value of parameter privateKey<" + privateKey
					+ "> Invalid.");
		}

		String privateKeyStr = null;
		if (privateKey instanceof Integer) {
			// For this command a private key index is four digits without the K prefix. The value
			// "9999" marks key data that follows inline.
			privateKeyStr = String.format("%04d", (Integer) privateKey);
		} else if (privateKey instanceof byte[]) {
			privateKeyStr = "9999";
		} else {
			Logger.appendError("DataType of parameter privateKey Invalid, "
					+ privateKey.getClass().getName());
			throw new TAException(
					"DataType of parameter privateKey Invalid, "
							+ privateKey.getClass().getName());
		}

		if (pinCipherType != 1 && pinCipherType != 0) {
			Logger.appendError(
					"Value of parameter pinCipherType<%d> Invalid.",
					pinCipherType);
			throw new TAException(
					"Value of parameter pinCipherType<%d> Invalid.",
					pinCipherType);
		}

		String zpkStr = null;
		if (zpk instanceof Integer) {
			if (((Integer) zpk) > 2048 || ((Integer) zpk) < 1) {
				Logger.appendError("Value of parameter srcKeyIndex Invalid, "
						+ "between '1' and '2048'");
				throw new TAException(
						"Value of parameter srcKeyIndex Invalid, "
								+ "between '1' and '2048'");
			}
			// A zpk index is K plus four digits, checked to be between 1 and 2048. A zpk string is
			// sent as given.
			zpkStr = String.format("K%04d", (Integer) zpk);
		} else if (zpk instanceof String) {
			zpkStr = (String) zpk;
		}

		if (pan == null) {
			// A null pan is sent as an empty field.
			pan = new String();
		}

		if (srcPinCipher == null) {
			Logger.appendError("Value of parameter srcPinCipher<"
					+ srcPinCipher + "> Invalid.");
			throw new TAException("Value of parameter srcPinCipher<"
					+ srcPinCipher + "> Invalid.");
		}

		Bytes bytes = Driver.Commands.CommandN8.packageBuffer("%02d%s", asymmAlg,
				privateKeyStr);
		// a private key given as data is sent inline after the "9999" marker
		if (!(privateKey instanceof Integer)) {
			// Inline key data is sent as its byte length in four decimal digits, followed by the
			// raw bytes. For example, 600 bytes gives "0600".
			bytes.writeString("%04d", ((byte[]) privateKey).length);
			bytes.writeBytes((byte[]) privateKey);
		}
		// The RSA layout carries padFlagAsymm between pinCipherType and the zpk. The SM2 layout
		// leaves it out. Any other algorithm is rejected here, after the buffer is built but
		// before anything is sent.
		switch (asymmAlg) {
		case 0x01: {
			bytes.writeString("%02d%02d%s%02d%s%04d", pinCipherType,
					padFlagAsymm, zpkStr, pinblockType, pan,
					srcPinCipher.length);
		}
			break;
		case 0x07: {
			bytes.writeString("%02d%s%02d%s%04d", pinCipherType, zpkStr,
					pinblockType, pan, srcPinCipher.length);
		}
			break;
		default:
			Logger.appendError("Value of parameter asymmAlg<%d> Invalid.",
					asymmAlg);
			throw new TAException(
					"Value of parameter asymmAlg<%d> Invalid.", asymmAlg);
		}
		// The source PIN cipher goes last, after its four-digit byte length written in the switch
		// above.
		bytes.writeBytes(srcPinCipher);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int len = 0;

		// With pinCipherType 0 the response holds two ciphers; with 1 it holds one. The array is
		// sized before the response is read.
		String[] ret = new String[pinCipherType == 0 ? 2 : 1];
		int rc = Driver.Commands.CommandN8.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		// The response ciphers start after six bytes. Each is preceded by a two-digit length in
		// bytes and read as twice that many hex characters. For example, a length of 08 reads 16
		// characters.
		bytes.setOffset(6);
		len = bytes.ReadInteger(2);
		ret[0] = bytes.ReadString(len * 2);

		if (ret.length == 2) {
			len = bytes.ReadInteger(2);
			ret[1] = bytes.ReadString(len * 2);
		}

		return ret;
	}

	/**
	 * XA-使用VISA散列算法生成VISA密值
	 *
	 * @param hashAlgFlag
	 *            散列算法标识（指令中固定发送06）
	 * @param keyType
	 *            265-TYPE_AES (inKey加密密钥类型，仅支持TYPE_AES)
	 * @param AESKey
	 *            AES密钥（支持密钥索引和加密的密钥密文）
	 * @param random
	 *            随机数n（长度1～1984）
	 * @param inData
	 *            待散列的数据(长度1～1984)
	 * @return 返回VISA密值
	 * @throws TAException
	 */
	public String[] genVD_XA(int hashAlgFlag, int keyType, Object AESKey,
			String random, String inData) throws TAException {
		// Only 265, the AES key type, is accepted. It is sent as three hex digits, "109".
		if (keyType != 265) {
			Logger.appendError("Value of parameter keyType <%d> Invalid.",
					keyType);
			throw new TAException("Value of parameter keyType <%d> Invalid.",
					keyType);
		}

		if (AESKey instanceof Integer) {
			if (((Integer) AESKey) > 2048 || ((Integer) AESKey) < 1) {
				Logger.appendError("Value of parameter AESKeyIndex Invalid, "
						+ "between '1' and '2048'");
				throw new TAException(
						"Value of parameter AESKeyIndex Invalid, "
								+ "between '1' and '2048'");
			}
		} else if (!(AESKey instanceof String)) {
			Logger.appendError(
					"Value of parameter AESKey Invalid, it must be 'int' or 'string'");
			throw new TAException(
					"Value of parameter AESKey Invalid, it must be 'int' or 'string'");
		}

		// random and inData must each be 1 to 1984 characters. Both are sent as hex text.
		if (random.length() < 1 || random.length() > 1984) {
			Logger.appendError("Value of parameter random <%s> Invalid.",
					random);
			throw new TAException("Value of parameter random <%s> Invalid.",
					random);
		}

		if (inData.length() < 1 || inData.length() > 1984) {
			Logger.appendError("Value of parameter inData <%s> Invalid.",
					inData);
			throw new TAException("Value of parameter inData <%s> Invalid.",
					inData);
		}

		// The hash flag is always sent as 06, whatever hashAlgFlag holds. The length fields carry
		// half the character count, the byte count of the hex text. For example, 32 characters of
		// random gives "0016", and an odd length is rounded down.
		Bytes bytes = Driver.Commands.CommandXA.packageBuffer("%02d%03X%s%04d%s%04d%s",
				6, keyType, AESKey,
				random.length() / 2, random, inData.length() / 2, inData);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandXA.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		String[] ret = new String[2];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The VISA value starts after the four-byte header. It is preceded by a four-digit byte
		// length and read as twice that many characters. A short read is treated as a malformed
		// response.
		int len = bytes.ReadInteger(4);
		ret[0] = bytes.ReadString(len * 2);
		if (ret[0] == null || ret[0].length() != len * 2) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}

		return ret;
	}

}
