package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

public class HardLib extends BaseHardLib {

	/**
	 * KE 密钥分散并输出
	 * 
	 * @param srcKeyType
	 *            原始密钥类型
	 * @param srcKey
	 *            原始密钥索引 或 密钥密文
	 * @param subKeyType
	 *            分散计算子密钥类型
	 * @param subKeyFlag
	 *            子密钥标识
	 * @param disperAlgModel
	 *            分散算法
	 * @param disperSeries
	 *            分散次数
	 * @param disperFactor
	 *            分散因子
	 * @param keyComponentNum
	 *            密钥分量数
	 * @return 原始密钥hash值、子密钥及HASH值
	 * @throws TAException
	 */
	public String[][] KE_disperKeyOutputComponentCipher(int srcKeyType, Object srcKey, int subKeyType, char subKeyFlag,
			int disperAlgModel, int disperSeries, String disperFactor, int keyComponentNum) throws TAException {
		if (!Driver.KeyType.hasValue(srcKeyType)) {
			Logger.appendError("Value of parameter srcKeyType <%d> Invalid.", srcKeyType);
			throw new TAException("Value of parameter srcKeyType <%d> Invalid.", srcKeyType);
		}
		// srcKey
		String srcKeyStr = null;
		if (srcKey instanceof Integer) {
			// An integer index is sent as "K" plus four digits, for example 7 becomes "K0007".
			if ((int) srcKey > 2048 || (int) srcKey < 1) {
				Logger.appendError("Value of parameter srcKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter srcKey Invalid, between '1' and '2048'");
			}
			srcKeyStr = String.format("K%04d", (int) srcKey);
		} else if (srcKey instanceof String) {
			srcKeyStr = (String) srcKey;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter srcKey Invalid, 'int' or 'String'.");
		}
		if (!Driver.KeyType.hasValue(subKeyType)) {
			Logger.appendError("Value of parameter subKeyType <%d> Invalid.", subKeyType);
			throw new TAException("Value of parameter subKeyType <%d> Invalid.", subKeyType);
		}
		// Only the upper bound is checked, so negative values reach the device, and they do not
		// fit the single %1d digit in the request.
		if (disperAlgModel > 3) {
			Logger.appendError("Value of parameter disperAlgModel <%d> Invalid.", disperAlgModel);
			throw new TAException("Value of parameter disperAlgModel <%d> Invalid.", disperAlgModel);
		}
		if (disperSeries < 1 || disperSeries > 8) {
			Logger.appendError("Value of parameter disperSeries <%d> Invalid.", disperSeries);
			throw new TAException("Value of parameter disperSeries <%d> Invalid.", disperSeries);
		}
		// The length check only requires a multiple of 16, so an empty factor passes; a null
		// factor throws NullPointerException here.
		if (disperFactor.length() % 16 != 0) {
			Logger.appendError("Length of parameter disperFactor <%s> Invalid.", disperFactor.length());
			throw new TAException("Length of parameter disperFactor <%s> Invalid.", disperFactor.length());
		}
		if (keyComponentNum < 2 || keyComponentNum > 8) {
			Logger.appendError("Value of parameter keyComponentNum <%d> Invalid.", keyComponentNum);
			throw new TAException("Value of parameter keyComponentNum <%d> Invalid.", keyComponentNum);
		}
		byte[] msg, rsp;
		int rc;
		Bytes bytes = null;

		// 拼接数据
		bytes = Driver.Commands.CommandKE.packageBuffer("%03X%s%03X%c%1d%02d%s%1d", srcKeyType, srcKeyStr, subKeyType,
				subKeyFlag, disperAlgModel, disperSeries, disperFactor, keyComponentNum);

		msg = bytes.getBytes();
		// 通讯
		rsp = comm.buffSwap(msg);
		// 检查
		rc = Driver.Commands.CommandKE.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			// Any nonzero return code from the device is raised as a TAException and no part of
			// the response is parsed.
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		// 解析
		String[][] ret = new String[keyComponentNum + 1][2];
		bytes = new Bytes(rsp);
		// The response is read from offset 4 onward, so the first 4 bytes are never parsed here.
		bytes.setOffset(4);
		// 原始密钥hash值
		ret[0][0] = bytes.ReadString(16);
		if (ret[0][0].length() != 16) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		// 子密钥 及 HASH值
		for (int i = 1; i <= keyComponentNum; i++) {
			// Only flag 'N' yields 65-character sub-keys; every other flag is read as 33
			// characters, so the response layout depends on the same subKeyFlag that was sent.
			switch (subKeyFlag) {
			case 'N':
				// 子密钥
				ret[i][0] = bytes.ReadString(65);
				if (ret[i][0].length() != 65) {
					Logger.appendError("Response Buffer abnormal.");
					throw new TAException("Response Buffer abnormal.");
				}
				// HASH值
				ret[i][1] = bytes.ReadString(8);
				if (ret[i][1].length() != 8) {
					Logger.appendError("Response Buffer abnormal.");
					throw new TAException("Response Buffer abnormal.");
				}
				break;
			default:
				// 子密钥
				ret[i][0] = bytes.ReadString(33);
				if (ret[i][0].length() != 33) {
					Logger.appendError("Response Buffer abnormal.");
					throw new TAException("Response Buffer abnormal.");
				}
				// HASH值
				ret[i][1] = bytes.ReadString(8);
				if (ret[i][1].length() != 8) {
					Logger.appendError("Response Buffer abnormal.");
					throw new TAException("Response Buffer abnormal.");
				}
				break;

			}

		}

		return ret;
	}

	/**
	 * 3C 单包hash计算
	 * 
	 * @param hashAlgFlag
	 *            hash算法标识
	 * @param data
	 *            原始数据
	 * @param ID
	 *            国密ID
	 * @param pubKey
	 *            国密公钥
	 * @return hash值
	 * @throws TAException
	 */
	public byte[] singlePackageHash_3C(int hashAlgFlag, byte[] data, byte[] ID, byte[] pubKey) throws TAException {
		// 参数校验
		switch (hashAlgFlag) {
		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
		case 7:
		case 8:
		case 20:
			break;
		default:
			Logger.appendError("Value of parameter hashAlgFlag <%d> Invalid.", hashAlgFlag);
			throw new TAException("Value of parameter hashAlgFlag <%d> Invalid.", hashAlgFlag);
		}
		if (data.length > 4096) {
			Logger.appendError("Length of parameter data <%d> Invalid.", data.length);
			throw new TAException("Length of parameter data <%d> Invalid.", data.length);
		}
		switch (hashAlgFlag) {
		case 20:
			// With algorithm 20, ID and pubKey are either both omitted or both supplied. If
			// exactly one is empty, the other branch runs, so a null ID throws
			// NullPointerException there.
			if ((ID == null || ID.length == 0) && (pubKey == null || pubKey.length == 0)) {
				ID = new byte[0];
				pubKey = new byte[0];
			} else {
				if (ID.length > 32) {
					Logger.appendError("Length of parameter ID <%d> Invalid.", ID.length);
					throw new TAException("Length of parameter ID <%d> Invalid.", ID.length);
				}
				if (pubKey == null) {
					Logger.appendError("Value of parameter pubKey =<null> Invalid.");
					throw new TAException("Value of parameter pubKey =<null> Invalid.");
				}
			}
			break;
		default:
			break;
		}
		byte[] msg, rsp;
		int rc, length;
		Bytes bytes = null;

		// 拼接数据
		bytes = Driver.Commands.Command3C.packageBuffer("%02d", hashAlgFlag);
		// The data length is sent as four decimal digits, and the 4096 limit keeps it within that
		// width.
		bytes.writeString("%04d", data.length);
		bytes.writeBytes(data);
		// The ";" separator is always sent, even when no ID and public key follow.
		bytes.writeString(";");
		if (hashAlgFlag == 20) {
			bytes.writeString("%04d", ID.length);
			bytes.writeBytes(ID);
			bytes.writeString("%04d", pubKey.length);
			bytes.writeBytes(pubKey);
		}

		msg = bytes.getBytes();
		// 通讯
		rsp = comm.buffSwap(msg);
		// 检查
		rc = Driver.Commands.Command3C.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		// 解析
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// hash长度
		length = bytes.ReadInteger(2, 10);
		if (length < 0) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		byte[] ret = bytes.ReadByteArray();
		if (ret.length != length) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}

		return ret;
	}

	/**
	 * F3 生成otp种子密钥
	 * 
	 * @param keyType
	 *            密钥类型
	 * @param key
	 *            密钥索引 或 密钥密文
	 * @param deriveFactor1
	 *            派生因子1
	 * @param macFlag1
	 *            密钥派生标识
	 * @param deriveFactor2
	 *            派生因子2
	 * @param macFlag2
	 *            密钥派生标识
	 * @param macIv
	 *            密钥派生IV
	 * @param seedLength
	 *            种子长度
	 * @param padFlag
	 *            补齐标志
	 * @return Kvc，seedCipher1，seedKvc1，seedCipher2，seedKvc2
	 * @throws TAException
	 */
	public ArrayList<String> F3_generateOtpSeed(int keyType, Object key, String deriveFactor1, int macFlag1,
			String deriveFactor2, int macFlag2, String macIv, int seedLength, int padFlag) throws TAException {

		// 参数校验
		if (!Driver.KeyType.hasValue(keyType)) {
			Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%#X> Invalid.", keyType);
		}
		// key校验
		String keyStr = null;
		char keyAlg = 0;
		if (key instanceof Integer) {
			if ((int) key > 2048 || (int) key < 1) {
				Logger.appendError("Value of parameter key Invalid, between '+SJJ1310.MININDEX_SYMMKEY+' and '2048'");
				throw new TAException("Value of parameter key Invalid, between '+SJJ1310.MININDEX_SYMMKEY+' and '2048'");
			}
			keyStr = String.format("K%04d", (int) key);
			// For an index, the key algorithm is fetched from the device with a separate call
			// before the main request, and the first character of the second field is used. For
			// key ciphertext, the first character of the string is used instead.
			keyAlg = KG_readKeyInfo((int) key).get(1).charAt(0);
		} else if (key instanceof String) {
			keyStr = (String) key;
			keyAlg = keyStr.charAt(0);
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		// 派生因子1校验
		int deriveTimes1 = 0;
		// 派生因子2校验
		int deriveTimes2 = 0;
		if (deriveFactor1 != null) {
			// Each 32-character block counts as one derivation, for example a 96-character factor
			// means 3 derivations; at most 8 are allowed.
			deriveTimes1 = deriveFactor1.length() / 32;
			if (deriveFactor1.length() % 32 != 0 || deriveTimes1 > 8) {
				Logger.appendError("Length of deriveFactor1 <%d> Invalid.", deriveFactor1.length());
				throw new TAException("Length of deriveFactor1 <%d> Invalid.", deriveFactor1.length());
			}
		} else {
			// A null factor is replaced with "" and counted as 0 derivations, so it adds nothing
			// to the request.
			deriveFactor1 = "";
		}
		if (deriveFactor2 != null) {
			deriveTimes2 = deriveFactor2.length() / 32;
			if (deriveFactor2.length() % 32 != 0 || deriveTimes2 > 8) {
				Logger.appendError("Length of deriveFactor2 <%d> Invalid.", deriveFactor2.length());
				throw new TAException("Length of deriveFactor2 <%d> Invalid.", deriveFactor2.length());
			}
		} else {
			deriveFactor2 = "";
		}
		// 密钥派生标识1校验
		if (macFlag1 != 0 && macFlag1 != 1) {
			Logger.appendError("Value of parameter macFlag1  <%d> Invalid.", macFlag1);
			throw new TAException("Value of parameter macFlag1  <%d> Invalid.", macFlag1);
		}
		// 密钥派生标识2校验
		if (macFlag2 != 0 && macFlag2 != 1) {
			Logger.appendError("Value of parameter macFlag2  <%d> Invalid.", macFlag2);
			throw new TAException("Value of parameter macFlag2  <%d> Invalid.", macFlag2);
		}
		// 密钥派生IV校验
		int ivFlag = 0;
		if (macIv == null) {
			macIv = "";
		}
		// 判断密钥派生IV是否添加
		if (macIv.length() == 0) {
			// ivFlag is 1 when no IV is given and 0 when a 32-character IV follows.
			ivFlag = 1;
		} else if (macIv.length() == 32) {
			ivFlag = 0;
		} else {
			Logger.appendError("Length of parameter macIv <%d> Invalid.", macIv.length());
			throw new TAException("Length of parameter macIv <%d> Invalid.", macIv.length());
		}
		// 种子校验
		if (seedLength < 12) {
			Logger.appendError("Value of parameter seedLength <%d> Invalid.", seedLength);
			throw new TAException("Value of parameter seedLength <%d> Invalid.", seedLength);
		}

		byte[] msg, rsp;
		int rc, length, blockLen;
		Bytes bytes = null;

		// 拼接数据
		bytes = Driver.Commands.CommandF3.packageBuffer("%03X%s%02X%s%02X%02X%s%02X%01d", keyType, keyStr,
				deriveTimes1, deriveFactor1, macFlag1, deriveTimes2, deriveFactor2, macFlag2, ivFlag);
		// The IV is written only if at least one MAC flag is set. When both flags are 0, a
		// supplied IV is checked but never sent.
		if (!(macFlag1 == 0 && macFlag2 == 0) && ivFlag == 0) {
			bytes.writeString(macIv);
		}
		// seedLength is sent as three decimal digits, so values over 999 do not fit the fixed
		// width.
		bytes.writeString("%03d%02X", seedLength, padFlag);

		msg = bytes.getBytes();
		// 通讯
		rsp = comm.buffSwap(msg);
		// 检验
		rc = Driver.Commands.CommandF3.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		// 解析
		ArrayList<String> ret = new ArrayList<String>();
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// Kvc
		// 定义Kvc长度
		blockLen = 0;
		// Key algorithms L, M, N, P, Q, R and T use 32-character check values; all others use 16.
		switch (keyAlg) {
		case 'L':
		case 'M':
		case 'N':
		case 'P':
		case 'Q':
		case 'R':
		case 'T':
			blockLen = 32;
			break;
		default:
			blockLen = 16;
		}
		// 读取数据判空
		if ((macFlag1 == 0 && macFlag2 == 0) || bytes.remainLength() < blockLen) {
			ret.add(new String());
			bytes.skipBytes(blockLen);
		} else {
			ret.add(bytes.ReadString(blockLen));
		}
		// seedCipher1
		length = bytes.ReadInteger(3, 10);
		// Each seed length counts bytes, and its cipher is read as twice as many hex characters,
		// for example 16 gives 32 characters.
		if (length < 0 || length * 2 > bytes.remainLength()) {
			Logger.appendError("Parse response failed.");
			throw new TAException("Parse response failed.");
		}
		ret.add(bytes.ReadString(length * 2));
		// seedKvc1
		if (!(macFlag1 == 0) && bytes.remainLength() >= blockLen) {
			ret.add(bytes.ReadString(blockLen));
		} else {
			ret.add(new String());
			bytes.skipBytes(blockLen);
		}
		// seedCipher2
		length = bytes.ReadInteger(3, 10);
		if (length < 0 || length * 2 > bytes.remainLength()) {
			Logger.appendError("Parse response failed.");
			throw new TAException("Parse response failed.");
		}
		ret.add(bytes.ReadString(length * 2));
		// seedKvc2
		if (!(macFlag2 == 0) && bytes.remainLength() >= blockLen) {
			ret.add(bytes.ReadString(blockLen));
		} else {
			ret.add(new String());
			bytes.skipBytes(blockLen);
		}

		// The list always holds five entries in this order: kvc, seedCipher1, seedKvc1,
		// seedCipher2, seedKvc2. Skipped values appear as empty strings.
		return ret;

	}
}
