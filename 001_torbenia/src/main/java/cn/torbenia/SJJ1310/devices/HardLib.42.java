package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

/**
 * Builds device command messages, exchanges them through comm.buffSwap, and turns any non-zero
 * response code into a TAException.
 */
public class HardLib extends BaseHardLib {

	/**
	 * KX 脱机PIN校验可信传输
	 * 
	 * @param panOrder PAN 流水号
	 * @param fdssnId 分散系数
	 * @return 响应中的结果数据
	 * @throws TAException 参数非法或设备返回错误时
	 */
	public String KX_PBOCchackingPIN(int planId, int appKeyType, Object applicationMainKey, String panOrder, String atc,
			int pinblockFormat1, int pinInputAlg, String proPINNew, String proPINOld, Object srcPINEncKey,
			int pinblockFormat2, String newPinCipher, String oldPinCipher, String fdssnId) throws TAException {
		// Holds the key name sent to the device, either "K" plus a four-digit index or a
		// caller-supplied string.
		String appMKey = null;
		/*
		 * appKeyType int
		 * '0' 主密钥/工作密钥类型 ANSIX9.17 3DES
		 * '1' ANSIX9.17 3DES明文分量
		 * '2' 国密密钥
		 * Hex
		 */
		if (!Driver.KeyType.hasValue(appKeyType)) {
			Logger.appendError("Value of parameter appKeyType <%#X> Invalid.", appKeyType);
			throw new TAException("Value of parameter appKeyType <%#X> Invalid.", appKeyType);
		}
		
		// An Integer is treated as a key index in the range 1 to 2048 and sent as a name such as
		// "K0007". A String is sent as given.
		if (applicationMainKey instanceof Integer) {
			if ((int) applicationMainKey > 2048 || (int) applicationMainKey < 1) {
				Logger.appendError("Value of parameter applicationMainKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter applicationMainKey Invalid, between '1' and '2048'");
			}
			// With %04d, index 2048 becomes "K2048" and index 5 becomes "K0005".
			appMKey = String.format("K%04d", (Integer) applicationMainKey);
		} else if (applicationMainKey instanceof String) {
			appMKey = (String) applicationMainKey;
		} else {
			Logger.appendError("Type of parameter applicationMainKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter applicationMainKey Invalid, 'int' or 'String'.");
		}
		/*
		 * panOrder String PAN 流水号
		 */
		if (panOrder.length() == 0) {
			Logger.appendError("Length of parameter panOrder <%d> Invalid.", panOrder.length());
			throw new TAException("Length of parameter panOrder <%d> Invalid.", panOrder.length());
		}
		/*
		 * atc String 应用交易计数器(ATC)
		 */
		if (atc.length() / 2 != 2) {
			Logger.appendError("Length of parameter atc <%d> Invalid.", atc.length());
			throw new TAException("Length of parameter atc <%d> Invalid.", atc.length());
		}
		/*
		 * pinblockFormat1 int
		 * 取值 34、35、41 或 42，为 42 时需同时提供旧PIN
		 */
		if (pinblockFormat1 != 34 && pinblockFormat1 != 35 && pinblockFormat1 != 41 && pinblockFormat1 != 42) {
			Logger.appendError("Value of parameter pinblockFormat1 <%d> Invalid.", pinblockFormat1);
			throw new TAException("Value of parameter pinblockFormat1 <%d> Invalid.", pinblockFormat1);
		}
		/*
		 * pinInputAlg int
		 * '1': 明文PIN输入
		 * 其他: 密文PIN输入
		 */
		if (pinInputAlg > 3 && pinInputAlg < 1) {
			Logger.appendError("Value of parameter pinInputAlg <%d> Invalid.", pinInputAlg);
			throw new TAException("Value of parameter pinInputAlg <%d> Invalid.", pinInputAlg);
		}

		// The fields must be written in the order the device command expects: plan id, key type as
		// three hex digits, key name, PAN sequence, ATC, pinblockFormat1 as two decimal digits,
		// then the input mode. The PIN fields and the factor that follow are appended in that same
		// order.
		Bytes bytes = Driver.Commands.CommandKX.packageBuffer("%d%03x%s%s%s%02d%d", planId, appKeyType, appMKey,
				panOrder, atc, pinblockFormat1, pinInputAlg);
		// Only mode 1 takes plaintext PINs, each followed by ';'. Every other value takes a key
		// name, a two-digit format and ciphertext PINs with no separator.
		if (pinInputAlg == 1) {
			/*
			 * 按明文值输入
			 * proPINNew 明文PIN(各数字用ASCII 填充)
			 * proPINOld 旧明文PIN(各数字用ASCII 填充)(PINBLOCKFormat1为'2A'时存在)
			 */
			if (proPINNew.length() == 0) {
				Logger.appendError("Value of parameter proPINNew <%s> Invalid.", proPINNew);
				throw new TAException("Value of parameter proPINNew <%s> Invalid.", proPINNew);
			}
			bytes.writeString(proPINNew);
			bytes.writeString(";");
			// Format 42 is a PIN change, so an old PIN is appended after the new one. The other
			// formats send only the new PIN.
			if (pinblockFormat1 == 42) {

				if (proPINOld.length() == 0) {
					Logger.appendError("Value of parameter proPINOld <%s> Invalid.", proPINOld);
					throw new TAException("Value of parameter proPINOld <%s> Invalid.", proPINOld);
				}
				bytes.writeString(proPINOld);
				bytes.writeString(";");
			}
		} else {
			/*
			 * 按密文值输入
			 * srcPINEncKey 密钥索引(1-2048) int 或密钥 String
			 * pinblockFormat2 明文PIN/密文PIN 采用格式
			 * newPinCipher String 密文PIN BCD
			 * oldPinCipher 旧密文PIN BCD(PINBLOCKFormat1为'2A'时存在)
			 */
			String kname = null;
			if (srcPINEncKey instanceof Integer) {
				if ((int) srcPINEncKey > 2048 || (int) srcPINEncKey < 1) {
					Logger.appendError("Value of parameter srcPINEncKey Invalid, between '1' and '2048'");
					throw new TAException("Value of parameter srcPINEncKey Invalid, between '1' and '2048'");
				}
				kname = String.format("K%04d", (Integer) srcPINEncKey);
			} else if (srcPINEncKey instanceof String) {
				kname = (String) srcPINEncKey;
			} else {
				Logger.appendError("Type of parameter srcPINEncKey Invalid, 'int' or 'String'.");
				throw new TAException("Type of parameter srcPINEncKey Invalid, 'int' or 'String'.");
			}
			bytes.writeString("%s", kname);
			// Only an upper bound is checked. The value is written as two decimal digits, for
			// example 4 becomes "04".
			if (pinblockFormat2 > 99) {
				Logger.appendError("Value of parameter pinblockFormat2 <%d> Invalid.", pinblockFormat2);
				throw new TAException("Value of parameter pinblockFormat2 <%d> Invalid.", pinblockFormat2);
			}
			bytes.writeString("%02d", pinblockFormat2);
			if (newPinCipher.length() == 0) {
				Logger.appendError("Value of parameter newPinCipher <%s> Invalid.", newPinCipher);
				throw new TAException("Value of parameter newPinCipher <%s> Invalid.", newPinCipher);
			}
			bytes.writeString(newPinCipher);
			// Format 42 also requires the old ciphertext PIN, written right after the new one.
			if (pinblockFormat1 == 42) {
				if (oldPinCipher.length() == 0) {
					Logger.appendError("Value of parameter oldPinCipher <%s> Invalid.", oldPinCipher);
					throw new TAException("Value of parameter oldPinCipher <%s> Invalid.", oldPinCipher);
				}
				bytes.writeString(oldPinCipher);
			}
		}
		/*
		 * fdssnId BYTE[12] pinblockFormat2=4时为BYTE[18] 分散系数 ASC
		 * String，不足18位时以'F'补齐
		 */
		String srcstr = null;
		// With pinblockFormat2 equal to 4 the diversification factor must be 18 characters, and a
		// shorter value is right-padded with 'F'. For example, a 12-character value gets "FFFFFF"
		// appended. Any other format requires exactly 12 characters, with no padding. This check
		// runs after the plaintext branch as well, so pinblockFormat2 still chooses 12 or 18
		// there.
		if (pinblockFormat2 == 4) {
			if (fdssnId.length() == 18) {
				srcstr = fdssnId;
			} else if (fdssnId.length() >= 18) {
				Logger.appendError("Length of parameter srcPINBLOCKId <%d> Invalid.", fdssnId.length());
				throw new TAException("Length of parameter srcPINBLOCKId <%d> Invalid.", fdssnId.length());
			} else {
				String cs = "";
				// The padded string is rebuilt on each pass, so after the last pass it holds 18
				// characters. An input already 18 long takes the first branch and never reaches
				// this loop.
				for (int i = 0; i < 18 - fdssnId.length(); i++) {
					cs += 'F';
					srcstr = fdssnId + cs;
				}
			}
		} else {
			if (fdssnId.length() != 12) {
				Logger.appendError("Length of parameter srcPINBLOCKId <%d> Invalid.", fdssnId.length());
				throw new TAException("Length of parameter srcPINBLOCKId <%d> Invalid.", fdssnId.length());
			} else {
				srcstr = fdssnId;
			}
		}

		bytes.writeString(srcstr);
		byte[] msg = bytes.getBytes();

		// This is the only device exchange. All validation above happens before it, so invalid
		// input never reaches the device.
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandKX.checkResponse(rsp);
		String result = null;
		// Any non-zero code from checkResponse is mapped through Driver.ErrorCodes and thrown. The
		// response is parsed only when the code is zero.
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		} else {

			bytes = new Bytes(rsp);
			bytes.setOffset(4);
			// 4位十六进制长度，后跟对应字节数的十六进制数据
			int len = Integer.parseInt(bytes.ReadString(4), 16);
			result = bytes.ReadString(len * 2);
		}

		return result;
	}

	/**
	 * 计算ANSI PINBLOCK后加密
	 * @param srcKey
	 * 源秘钥，密钥索引(1-2048) int 或密钥 String
	 * @param srcKeyDisperSeries
	 * 密钥在硬件中保护空间分散级数,最大8
	 * @param srcKeyDisperFactor
	 * 密钥在硬件中保护空间分散因子 Asc=16 或为空
	 * @param srcKeySessionAlg
	 * 会话密钥生成方式;0对称密钥;‘1’密钥的hash.SM3;‘2’密钥的hash .SHA-1;‘3’密钥的hash .SHA-256;‘4’密钥的hash .MD5 
	 * Hex.
	 * @param srcKeySessionFactor
	 * 会话密钥生成因子，生成方式为1或2时使用
	 * @param tarKey
	 * 目的密钥，密钥索引(1-2048) int 或密钥 String
	 * @param tarKeyDisperSeries
	 * 密钥在硬件中保护空间分散级数,最大3
	 * @param tarKeyDisperFactor
	 * 密钥在硬件中保护空间分散因子 Asc=16 或为空
	 * @param tarKeySessionAlg
	 * 会话密钥生成方式;0:加密后直接输出;‘1’密钥的hash .SM3;‘2’密钥的hash .SHA-1;‘3’密钥的hash .SHA-256;‘4’ 密钥的hash .MD5
	 * Hex.
	 * @param tarKeySessionFactor
	 * 目的密钥会话因子，生成方式为1或2时使用
	 * @param maxPINLength
	 * PIN最大长度，须为12
	 * @return 响应中的结果数据
	 * @throws TAException 参数非法或设备返回错误时
	 */
	public String D7_numberPINBLOCKEnc(Object srcKey, int srcKeyDisperSeries, String srcKeyDisperFactor,
			int srcKeySessionAlg, String srcKeySessionFactor, Object tarKey, int tarKeyDisperSeries,
			String tarKeyDisperFactor, int tarKeySessionAlg, String tarKeySessionFactor, int maxPINLength,
			String srcPINBLOCKCipher, int srcPINBLOCKFormat, String srcId, int tarPINBLOCKFormat, String tarId)
			throws TAException {
		// Resolves the source key to a device key name using the same index or string rule as the
		// other key parameters.
		String srcKeyStr = null;
		if (srcKey instanceof Integer) {
			if ((int) srcKey > 2048 || (int) srcKey < 1) {
				Logger.appendError("Value of parameter srcKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter srcKey Invalid, between '1' and '2048'");
			}
			srcKeyStr = String.format("K%04d", (Integer) srcKey);
		} else if (srcKey instanceof String) {
			srcKeyStr = (String) srcKey;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter srcKey Invalid, 'int' or 'String'.");
		}
		// Only an upper bound is checked. A negative level is formatted with %02x as a full 32-bit
		// hex value.
		if (srcKeyDisperSeries > 8) {
			Logger.appendError("Value of parameter srcKeyDisperSeries <%d> Invalid.", srcKeyDisperSeries);
			throw new TAException("Value of parameter srcKeyDisperSeries <%d> Invalid.", srcKeyDisperSeries);
		}
		// An empty factor is allowed and contributes nothing to the message, so later fields move
		// up in the buffer.
		if (srcKeyDisperFactor.length() !=16 && srcKeyDisperFactor.length() != 0) {
			Logger.appendError("Length of parameter srcKeyDisperFactor <%d> Invalid.", srcKeyDisperFactor.length());
			throw new TAException("Length of parameter srcKeyDisperFactor <%d> Invalid.", srcKeyDisperFactor.length());
		}
		if (srcKeySessionAlg > 4) {
			Logger.appendError("Value of parameter srcKeySessionAlg <%d> Invalid.", srcKeySessionAlg);
			throw new TAException("Value of parameter srcKeySessionAlg <%d> Invalid.", srcKeySessionAlg);
		}

		// The first key block is written in this order: key name, dispersion level as two hex
		// digits, dispersion factor of 16 characters or empty, and session method as two hex
		// digits. The session factor is appended only for methods 1 and 2.
		Bytes bytes = Driver.Commands.CommandD7.packageBuffer("%s%02x%s%02x", srcKeyStr, srcKeyDisperSeries,
				srcKeyDisperFactor, srcKeySessionAlg);

		if (srcKeySessionAlg == 1 || srcKeySessionAlg == 2) {
			// As with the ATC, integer division here accepts a length of 4 or 5 characters.
			if (srcKeySessionFactor.length() / 2 != 2) {
				Logger.appendError("Length of parameter srcKeySessionFactor <%d> Invalid.",
						srcKeySessionFactor.length());
				throw new TAException("Length of parameter srcKeySessionFactor <%d> Invalid.",
						srcKeySessionFactor.length());
			}
			bytes.writeString(srcKeySessionFactor);
		}

		String tarKeyStr = null;
		if (tarKey instanceof Integer) {
			if ((int) tarKey > 2048 || (int) tarKey < 1) {
				Logger.appendError("Value of parameter tarKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter tarKey Invalid, between '1' and '2048'");
			}
			tarKeyStr = String.format("K%04d", (Integer) tarKey);
		} else if (tarKey instanceof String) {
			tarKeyStr = (String) tarKey;
		} else {
			Logger.appendError("Type of parameter tarKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter tarKey Invalid, 'int' or 'String'.");
		}
		// The target key block repeats the source layout. The target dispersion level is capped at
		// 3, not 8.
		bytes.writeString(tarKeyStr);
		if (tarKeyDisperSeries > 3) {
			Logger.appendError("Value of parameter tarKeyDisperSeries <%d> Invalid.", tarKeyDisperSeries);
			throw new TAException("Value of parameter tarKeyDisperSeries <%d> Invalid.", tarKeyDisperSeries);
		}
		bytes.writeString("%02x", tarKeyDisperSeries);
		if (tarKeyDisperFactor.length() !=16 && tarKeyDisperFactor.length() != 0) {
			Logger.appendError("Length of parameter tarKeyDisperFactor <%d> Invalid.", tarKeyDisperFactor.length());
			throw new TAException("Length of parameter tarKeyDisperFactor <%d> Invalid.", tarKeyDisperFactor.length());
		}
		bytes.writeString(tarKeyDisperFactor);
		if (tarKeySessionAlg > 4) {
			Logger.appendError("Value of parameter tarKeySessionAlg <%d> Invalid.", tarKeySessionAlg);
			throw new TAException("Value of parameter tarKeySessionAlg <%d> Invalid.", tarKeySessionAlg);
		}
		bytes.writeString("%02x", tarKeySessionAlg);

		if (tarKeySessionAlg == 1 || tarKeySessionAlg == 2) {
			if (tarKeySessionFactor.length() / 2 != 2) {
				Logger.appendError("Length of parameter tarKeySessionFactor <%d> Invalid.",
						tarKeySessionFactor.length());
				throw new TAException("Length of parameter tarKeySessionFactor <%d> Invalid.",
						tarKeySessionFactor.length());
			}
			bytes.writeString(tarKeySessionFactor);
		}

		// Only 12 is accepted, and it is written as the two characters "12".
		if (maxPINLength != 12) {
			Logger.appendError("Value of parameter maxPINLength <%d> Invalid.", maxPINLength);
			throw new TAException("Value of parameter maxPINLength <%d> Invalid.", maxPINLength);
		}
		bytes.writeString("%02d", maxPINLength);

		// The ciphertext must be a whole number of 16-character units, for example 16 or 32. An
		// empty string passes this check.
		if (srcPINBLOCKCipher.length() % 16 != 0) {
			Logger.appendError("Length of parameter srcPINBLOCKCipher <%d> Invalid.", srcPINBLOCKCipher.length());
			throw new TAException("Length of parameter srcPINBLOCKCipher <%d> Invalid.", srcPINBLOCKCipher.length());
		}
		bytes.writeString(srcPINBLOCKCipher);

		// Formats are written with %02d, so values up to 99 fill exactly two characters.
		if (srcPINBLOCKFormat > 99) {
			Logger.appendError("Value of parameter srcPINBLOCKFormat <%d> Invalid.", srcPINBLOCKFormat);
			throw new TAException("Value of parameter srcPINBLOCKFormat <%d> Invalid.", srcPINBLOCKFormat);
		}
		bytes.writeString("%02d", srcPINBLOCKFormat);

		// 格式4时标识为18位，不足以'F'补齐；否则为12位
		String srcstr = null;
		if (srcPINBLOCKFormat == 4) {
			if (srcId.length() == 18) {
				srcstr = srcId;
			} else if (srcId.length() >= 18) {
				Logger.appendError("Length of parameter srcId <%d> Invalid.", srcId.length());
				throw new TAException("Length of parameter srcId <%d> Invalid.", srcId.length());
			} else {
				String cs = "";
				for (int i = 0; i < 18 - srcId.length(); i++) {
					cs += 'F';
					srcstr = srcId + cs;
				}
			}
		} else {
			if (srcId.length() != 12) {
				Logger.appendError("Length of parameter srcId <%d> Invalid.", srcId.length());
				throw new TAException("Length of parameter srcId <%d> Invalid.", srcId.length());
			} else {
				srcstr = srcId;
			}
		}
		bytes.writeString(srcstr);

		if (tarPINBLOCKFormat > 99) {
			Logger.appendError("Value of parameter tarPINBLOCKFormat <%d> Invalid.", tarPINBLOCKFormat);
			throw new TAException("Value of parameter tarPINBLOCKFormat <%d> Invalid.", tarPINBLOCKFormat);
		}
		bytes.writeString("%02d", tarPINBLOCKFormat);

		String tarstr = null;
		// The padding rule for the target identifier is chosen by srcPINBLOCKFormat, the same
		// value used for the source identifier.
		if (srcPINBLOCKFormat == 4) {
			if (tarId.length() == 18) {
				tarstr = tarId;
			} else if (tarId.length() >= 18) {
				Logger.appendError("Length of parameter tarId <%d> Invalid.", tarId.length());
				throw new TAException("Length of parameter tarId <%d> Invalid.", tarId.length());
			} else {
				String cs = "";
				for (int i = 0; i < 18 - tarId.length(); i++) {
					cs += 'F';
					tarstr = tarId + cs;
				}
			}
		} else {
			if (tarId.length() != 12) {
				Logger.appendError("Length of parameter tarId <%d> Invalid.", tarId.length());
				throw new TAException("Length of parameter tarId <%d> Invalid.", tarId.length());
			} else {
				tarstr = tarId;
			}
		}
		bytes.writeString(tarstr);

		byte[] msg = bytes.getBytes();

		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandD7.checkResponse(rsp);

		String result = null;
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		} else {
			// Everything after the 4-character offset is returned, with no length prefix parsed.
			bytes = new Bytes(rsp);
			bytes.setOffset(4);
			result = bytes.ReadString();
		}

		return result;
	}

}
