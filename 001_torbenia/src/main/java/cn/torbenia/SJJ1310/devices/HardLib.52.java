package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class HardLib extends BaseHardLib {

	/**
	 * HI指令：导入对称密钥
	 * 
	 * @param kdfHashAlg
	 *            int KDF 哈希算法
	 * @param sessionkeyAlg
	 *            char 会话密钥类型
	 * @param kekLength
	 *            int 数据保护密钥长度
	 * @param unwrapIv
	 *            byte[] 数据保护向量
	 * @param privateKey
	 *            Object 私钥索引值或私钥数据
	 * @param c1
	 *            byte[] 会话密钥数据块C1
	 * @param c2
	 *            byte[] 会话密钥数据块C2
	 * @param keyType
	 *            int 会话密钥类型
	 * @param inKeyAlg
	 *            char 会话密钥输入的加密方式
	 * @param storeIndex
	 *            int 存储索引值
	 * @return ArrayList<String> key||keyCv
	 * @throws TAException
	 */
	public ArrayList<String> HI_ImportSymmKey(int kdfHashAlg, char sessionkeyAlg, int kekLength, byte[] unwrapIv, Object privateKey, // Object is int or byte[]
			byte[] c1, byte[] c2, int keyType, char inKeyAlg, int storeIndex) throws TAException {

		// check kdfHashAlg
		if (kdfHashAlg < 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter kdfHashAlg <%d> Invalid.", kdfHashAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter kdfHashAlg <%d> Invalid.", kdfHashAlg);
		}

		// check unwrapIv
		if (unwrapIv == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "parameter unwrapIv=<null> Invalid.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "parameter unwrapIv <null> Invalid.");
		}
		// The IV is sent as hex, so 8 bytes fill exactly 16 characters in the fixed-width field
		// after kekLength.
		if (unwrapIv.length != 8) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "parameter unwrapIv=<0x%s> Invalid.", Forms.byteToHexString(unwrapIv));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "parameter unwrapIv <0x%s> Invalid.", Forms.byteToHexString(unwrapIv));
		}

		// start packing
		Bytes bytes = Driver.Commands.CommandHI.packageBuffer("%02d%c%02d%s", kdfHashAlg, sessionkeyAlg, kekLength, Forms
				.byteToHexString(unwrapIv));

		// Object is int or byte[]
		if (privateKey instanceof Integer) { // int
			if ((Integer) privateKey < 0) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter privateKey=<%d> Invalid", (Integer) privateKey);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter privateKey=<%d> Invalid", (Integer) privateKey);
			}
			// A non-negative index is sent as 'K' plus four decimal digits, e.g. 7 becomes
			// "K0007". Indexes above 9999 widen the field and shift every later field.
			bytes.writeString(String.format("K%04d", (Integer) privateKey));
		} else if (privateKey instanceof byte[]) { // byte[]
			// Key data goes under the index 9999 marker, followed by its length in four decimal
			// digits and the raw bytes. A 300-byte key is sent as "K99990300" plus the 300 bytes.
			bytes.writeString("K9999%04d", ((byte[]) privateKey).length);
			bytes.writeBytes((byte[]) privateKey);
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter privateKey Invalid, 'int' or 'byte[]'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Type of parameter privateKey Invalid, 'int' or 'byte[]'.");
		}

		// check c1
		if (c1 == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "parameter c1=<null> Invalid.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "parameter c1=<null> Invalid.");
		}

		// check c2
		if (c2 == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "parameter c2=<null> Invalid.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "parameter c2=<null> Invalid.");
		}

		// continue packing
		bytes.writeString("%04d", c1.length);
		bytes.writeBytes(c1);
		bytes.writeString("%04d", c2.length);
		bytes.writeBytes(c2);
		// keyType goes out as three uppercase hex digits (e.g. 10 becomes "00A"), unlike the
		// decimal fields. The store index always takes the 'K' plus four-digit form.
		bytes.writeString("%03X%cK%04d", keyType, inKeyAlg, storeIndex);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		// HSM validate response
		int rc = Driver.Commands.CommandHI.checkResponse(rsp);
		// Any nonzero code from the device is logged and raised as a TAException, so callers only
		// ever get a parsed result on success.
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		// get Response data
		bytes = new Bytes(rsp);
		// Every response is read from offset 4 to step over the header that checkResponse has
		// already checked.
		bytes.setOffset(4); // skip the response header

		// get length of key according to sessionkeyAlg
		int len = 0;
		// Only 'L' sets a key length; for any other sessionkeyAlg len stays 0, so the key read
		// below is just one character. Add a case here before relying on another algorithm.
		switch (sessionkeyAlg) {
		case 'L':
			len = 16;
		}

		// The key field is one prefix character plus len*2 hex digits: for 'L', 1 + 16*2 = 33
		// characters. The check value takes whatever remains of the response.
		String key = bytes.ReadString(1 + len * 2);
		String keycv = bytes.ReadString();

		ArrayList<String> ret = new ArrayList<String>();
		ret.add(key);
		ret.add(keycv);
		return ret;
	}

	/**
	 * M0指令 生成设备主密钥指令
	 * 
	 * @param keyIndex
	 *            int 密钥索引值
	 * @param keyType
	 *            int 密钥类型
	 * @param modularLength
	 *            int 密钥模长
	 * @param keyTag
	 *            String 用户自定义密钥标签
	 * @return List<byte[]> 返回签名主公钥数据，返回加密主公钥数据
	 * @throws TAException
	 */
	public List<byte[]> M0_generateMainKey(int keyIndex, int keyType, int modularLength, String keyTag) throws TAException {
		// check keyType
		if (keyType > 3 || keyType < 1) {
			Logger.appendError("Value of parameter keyType <%d> Invalid,'1' or '2' or '3'.", keyType);
			throw new TAException("Value of parameter keyType <%d> Invalid,'1' or '2' or '3'", keyType);
		}
		// check modularLength
		if (modularLength != 256) {
			Logger.appendError("Value of parameter modularLength <%d> Invalid,modularLength is 256", modularLength);
			throw new TAException("Value of parameter modularLength <%d> Invalid,modularLength is 256", modularLength);
		}
		// start packing
		Bytes bytes = Driver.Commands.CommandM0.packageBuffer("%04d%d%04d", keyIndex, keyType, modularLength);

		// check key name
		if (keyTag.length() > 16 || keyTag.length() < 0) {
			Logger.appendError("Length of parameter keyTag <%d> Invalid, between '0' and '16' ", keyTag.length());
			throw new TAException("Length of parameter keyTag <%d> Invalid,between '0' and '16'", keyTag.length());
		}
		try {
			// continue packing
			bytes.writeString("%02d", keyTag.getBytes("GBK").length);
			bytes.writeBytes(keyTag.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			Logger.appendError("Exception when transcoding." + "Exception message:" + e.getMessage());
			throw new TAException("Exception when transcoding." + "Exception message:" + e.getMessage());
		}
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		// HSM validate response
		int rc = Driver.Commands.CommandM0.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		// Response data
		List<byte[]> ret = new ArrayList<byte[]>();
		bytes = new Bytes(rsp);
		bytes.setOffset(4); // skip the response header
		// The sign master public key comes first and the encryption key second, each with a
		// four-digit decimal length. The list always holds both entries.
		int signLen = bytes.ReadInteger(4); // 签名主公钥数据长度
		byte[] signKey = bytes.ReadByteArray(signLen);
		ret.add(0, signKey);
		int encLen = bytes.ReadInteger(4); // 加密主公钥数据长度
		byte[] encKey = bytes.ReadByteArray(encLen);
		ret.add(1, encKey);
		return ret;
	}

	/**
	 * M1指令 生成用户密钥指令
	 * 
	 * @param keyType
	 *            int 密钥类型
	 * @param KGCMainPublicKeyIndex
	 *            int KGC主公钥索引值
	 * @param KGCMainPublicKeyModelLength
	 *            int KGC签名主公钥模长
	 * @param KGCSignMainPublicKey
	 *            byte[] KGC签名主公钥
	 * @param KGCEcnPublicKeyModelLength
	 *            int KGC加密主公钥模
	 * @param KGCEcnPublicKey
	 *            byte[] KGC加密主公钥
	 * @param KGCEncMode
	 *            int KGC加密模式
	 * @param systemMainKeyIndex
	 *            int 系统主密钥索引值
	 * @param userId
	 *            byte[] 用户ID
	 * @param userPrivateIndex
	 *            int 用户私钥密文或索引值
	 * @param userPrivateTab
	 *            String 用户密钥标签
	 * @return List<byte[]> 签名私钥密文或密钥索引值，加密私钥密文或密钥索引值
	 * @throws TAException
	 */
	public List<byte[]> M1_generateUserPrivateKey(int keyType, int KGCMainPublicKeyIndex, int KGCMainPublicKeyModelLength,
			byte[] KGCSignMainPublicKey, int KGCEcnPublicKeyModelLength, byte[] KGCEcnPublicKey, int KGCEncMode, int systemMainKeyIndex,
			byte[] userId, int userPrivateIndex, String userPrivateTab) throws TAException {
		// check keyType
		if (keyType < 1 || keyType > 3) {
			Logger.appendError("Value of parameter keyType <%d> Invalid,'1' or '2' or '3'.", keyType);
			throw new TAException("Value of parameter keyType <%d> Invalid,'1' or '2' or '3'", keyType);
		}
		// start packing
		Bytes bytes = Driver.Commands.CommandM1.packageBuffer("%d", keyType);
		// A null sign key is replaced by an empty array, so only the 9999 branch sends it with no
		// bytes. A null KGCEcnPublicKey is not replaced this way.
		if (KGCSignMainPublicKey == null) {
			KGCSignMainPublicKey = new byte[0];
		}
		// check KGCMainPublicKeyIndex
		if (KGCMainPublicKeyIndex <= 0 || KGCMainPublicKeyIndex >= 65) {
			if (KGCMainPublicKeyIndex == 9999) {
				// The four-digit length fields sent here are the model-length parameters, not the
				// lengths of the arrays. Callers must keep them consistent with the arrays.
				bytes.writeString("%04d%04d", KGCMainPublicKeyIndex, KGCMainPublicKeyModelLength);
				bytes.writeBytes(KGCSignMainPublicKey);
				bytes.writeString("%04d", KGCEcnPublicKeyModelLength);
				bytes.writeBytes(KGCEcnPublicKey);
			} else {
				Logger.appendError("Value of parameter KGCMainPublicKeyIndex <%d> Invalid,between '1' and '64'.", KGCMainPublicKeyIndex);
				throw new TAException("Value of parameter KGCMainPublicKeyIndex <%d> Invalid,between '1' and '64'.", KGCMainPublicKeyIndex);
			}

		} else {
			bytes.writeString("%04d", KGCMainPublicKeyIndex);
		}
		// check KGCEncMode
		if (KGCEncMode > 2 || KGCEncMode < 1) {
			Logger.appendError("Value of parameter KGCEncMode <%d> Invalid,'1' or '2'", KGCEncMode);
			throw new TAException("Value of parameter keyType <%d> Invalid,'1' or '2'", KGCEncMode);
		}
		// continue packing
		bytes.writeString("%d", KGCEncMode);
		bytes.writeString("%04d", systemMainKeyIndex);
		// check userId
		if (userId.length < 1 || userId.length > 256) {
			Logger.appendError("Length of parameter userId <%d> Invalid, between '1' and '256' ", userId.length);
			throw new TAException("Length of parameter userId <%d> Invalid,between '1' and '256'", userId.length);
		}
		// continue packing
		bytes.writeString("%04d", userId.length);
		bytes.writeBytes(userId);
		// check userPrivateIndex
		if (userPrivateIndex <= 0 || userPrivateIndex >= 257) {
			if (userPrivateIndex == 9999) {
				bytes.writeString("%04d", userPrivateIndex);
			} else {
				Logger.appendError("Value of parameter userPrivateIndex <%d> Invalid, between '1' and '256' or '9999'.", userPrivateIndex);
				throw new TAException("Value of parameter userPrivateIndex <%d> Invalid,between '1' and '256' or '9999'.", userPrivateIndex);
			}

		} else {
			bytes.writeString("%04d", userPrivateIndex);
			// check userPrivateTab
			if (userPrivateTab.length() > 16 || userPrivateTab.length() < 0) {
				Logger.appendError("Length of parameter KGCKeyTab <%d> Invalid when KGCKeyTab=%s", userPrivateTab.length(), userPrivateTab);
				throw new TAException("Length of parameter KGCKeyTab <%d> Invalid when KGCKeyTab=%s", userPrivateTab.length(), userPrivateTab);
			}
			// continue packing
			bytes.writeString("%02d", userPrivateTab.length());
			if (userPrivateTab.length() != 0) {
				bytes.writeString("%s", userPrivateTab);
			}
		}
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		// HSM validate response
		int rc = Driver.Commands.CommandM1.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		// Response data
		List<byte[]> ret = new ArrayList<byte[]>();
		bytes = new Bytes(rsp);
		bytes.setOffset(4); // skip the response header
		int len1 = bytes.ReadInteger(4); // 签名私钥密文或密钥索引值
		byte[] data1 = bytes.ReadByteArray(len1);
		ret.add(0, data1);
		// Only one key may come back, depending on keyType. The second entry is read only when
		// bytes remain, so the list can have one or two elements.
		if (bytes.remainLength() != 0) {
			int len2 = bytes.ReadInteger(4); // 加密私钥密文或密钥索引值
			byte[] data2 = bytes.ReadByteArray(len2);
			ret.add(1, data2);

		}
		return ret;
	}

	/**
	 * M2指令：导入用户密钥
	 * 
	 * @param keyType
	 *            int 密钥类型
	 * @param userEncMainPublicKeyIndex
	 *            int 用户支持的对称密钥存储区索引值
	 * @param signPrivateProtectionStructure
	 *            byte[] KGC用KGC签名主公钥和用户主公钥签名和加密的用户签名私钥保护结构
	 * @param encPrivateProtectionStruture
	 *            byte[] KGC用KGC加密主公钥和用户主公钥签名和加密的用户加密私钥保护结构
	 * @param userPrivateKeyIndex
	 *            int 用户私钥索引值
	 * @param userPrivateKeyTab
	 *            String 用户私钥名称
	 * @param KGCMainPublicKeyIndex
	 *            int KGC主公钥索引值
	 * @param KGCKeyTab
	 *            String KGC密钥标签
	 * @return int 响应代码
	 * @throws TAException
	 */
	public int M2_importUserPrivatKey(int keyType, int userEncMainPublicKeyIndex, byte[] signPrivateProtectionStructure,
			byte[] encPrivateProtectionStruture, int userPrivateKeyIndex, String userPrivateKeyTab, int KGCMainPublicKeyIndex, String KGCKeyTab)
			throws TAException {
		// check keyType
		if (keyType < 1 || keyType > 3) {
			Logger.appendError("Value of parameter keyType <%d> Invalid,'1' or '2' or '3'.", keyType);
			throw new TAException("Value of parameter keyType <%d> Invalid,'1' or '2' or '3'", keyType);
		}
		// start packing
		Bytes bytes = Driver.Commands.CommandM2.packageBuffer("%d%04d", keyType, userEncMainPublicKeyIndex);
		// keyType=3（签名加密密钥对）
		if (keyType == 3) {
			if (signPrivateProtectionStructure == null) {
				Logger.appendError("Value of parameter signPrivateProtectionStructure Invalid,Can not be empty.");
				throw new TAException("Value of parameter signPrivateProtectionStructure Invalid,Can not be empty.");
			} else {
				bytes.writeString("%04d", signPrivateProtectionStructure.length);
				bytes.writeBytes(signPrivateProtectionStructure);
			}
			if (encPrivateProtectionStruture == null) {
				Logger.appendError("Value of parameter encPrivateProtectionStruture Invalid,Can not be empty.");
				throw new TAException("Value of parameter encPrivateProtectionStruture Invalid,Can not be empty.");
			} else {
				bytes.writeString("%04d", encPrivateProtectionStruture.length);
				bytes.writeBytes(encPrivateProtectionStruture);
			}
		}
		// keyType=1（签名密钥对）
		if (keyType == 1) {
			if (signPrivateProtectionStructure == null) {
				Logger.appendError("Value of parameter signPrivateProtectionStructure Invalid,Can not be empty.");
				throw new TAException("Value of parameter signPrivateProtectionStructure Invalid,Can not be empty.");
			} else {
				bytes.writeString("%04d", signPrivateProtectionStructure.length);
				bytes.writeBytes(signPrivateProtectionStructure);
			}
		}
		// keyType=2（加密解密密钥对）
		if (keyType == 2) {
			if (encPrivateProtectionStruture == null) {
				Logger.appendError("Value of parameter encPrivateProtectionStruture Invalid,Can not be empty.");
				throw new TAException("Value of parameter encPrivateProtectionStruture Invalid,Can not be empty.");
			} else {
				bytes.writeString("%04d", encPrivateProtectionStruture.length);
				bytes.writeBytes(encPrivateProtectionStruture);
			}
		}
		// check userPrivateKeyIndex
		if (userPrivateKeyIndex < 1 || userPrivateKeyIndex > 256) {
			Logger.appendError("Value of parameter userPrivateKeyIndex <%d> Invalid,between '1' and '256'.", userPrivateKeyIndex);
			throw new TAException("Value of parameter userPrivateKeyIndex <%d> Invalid,between '1' and '256'.", userPrivateKeyIndex);
		}
		// continue packing
		bytes.writeString("%04d", userPrivateKeyIndex);
		try {
			// check userPrivateKeyTab
			if (userPrivateKeyTab.getBytes("GBK").length > 16 || userPrivateKeyTab.length() < 0) {
				Logger.appendError("Length of parameter userPrivateKeyTab <%d> Invalid when userPrivateKeyTab=%s", userPrivateKeyTab.length(),
						userPrivateKeyTab);
				throw new TAException("Length of parameter userPrivateKeyTab <%d> Invalid when userPrivateKeyTab=%s",
						userPrivateKeyTab.length(), userPrivateKeyTab);
			}
			// continue packing
			bytes.writeString("%02d", userPrivateKeyTab.getBytes("GBK").length);
			if (userPrivateKeyTab.length() != 0) {
				bytes.writeBytes(userPrivateKeyTab.getBytes("GBK"));
			}
		} catch (UnsupportedEncodingException e) {
			Logger.appendError("Exception when transcoding." + "Exception message:" + e.getMessage());
			throw new TAException("Exception when transcoding." + "Exception message:" + e.getMessage());
		}
		// check KGCMainPublicKeyIndex
		if (KGCMainPublicKeyIndex <= 1024) {
			bytes.writeString("%04d", KGCMainPublicKeyIndex);
			try {
				// check KGCKeyTab
				if (KGCKeyTab.getBytes("GBK").length > 16 || KGCKeyTab.length() < 0) {
					Logger.appendError("Length of parameter KGCKeyTab <%d> Invalid when KGCKeyTab=%s", KGCKeyTab.length(), KGCKeyTab);
					throw new TAException("Length of parameter KGCKeyTab <%d> Invalid when KGCKeyTab=%s", KGCKeyTab.length(), KGCKeyTab);
				}
				// continue packing
				bytes.writeString("%02d", KGCKeyTab.getBytes("GBK").length);
				if (KGCKeyTab.length() != 0) {
					bytes.writeBytes(KGCKeyTab.getBytes("GBK"));
				}
			} catch (UnsupportedEncodingException e) {
				Logger.appendError("Exception when transcoding." + "Exception message:" + e.getMessage());
				throw new TAException("Exception when transcoding." + "Exception message:" + e.getMessage());
			}
		} else {
			if (KGCMainPublicKeyIndex == 9999) {
				bytes.writeString("%04d", KGCMainPublicKeyIndex);
			} else {
				Logger.appendError("Value of parameter KGCMainPublicKeyIndex <%d> Invalid,between '1' and '64' or '9999'",
						KGCMainPublicKeyIndex);
				throw new TAException("Value of parameter KGCMainPublicKeyIndex <%d> Invalid,between '1' and '64' or '9999'",
						KGCMainPublicKeyIndex);
			}

		}
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		// HSM validate response
		int rc = Driver.Commands.CommandM2.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		// This always returns 0, because nonzero codes are thrown above.
		return rc;
	}

	/**
	 * M3指令 导出主公钥指令
	 * 
	 * @param keyIndex
	 *            int 密钥索引值
	 * @param keyType
	 *            int 密钥类型
	 * @return List<byte[]> 返回签名主公钥数据，返回加密主公钥数据
	 * @throws TAException
	 */
	public List<byte[]> M3_exportMainPublicKey(int keyIndex, int keyType) throws TAException {
		// check keyType
		if (keyType < 1 || keyType > 3) {
			Logger.appendError("Value of parameter keyType <%d> Invalid,'1' or '2' or '3'.", keyType);
			throw new TAException("Value of parameter keyType <%d> Invalid,'1' or '2' or '3'", keyType);
		}
		// start packing
		Bytes bytes = Driver.Commands.CommandM3.packageBuffer("%04d%d", keyIndex, keyType);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		// HSM validate response
		int rc = Driver.Commands.CommandM3.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		// Response data
		List<byte[]> ret = new ArrayList<byte[]>();
		bytes = new Bytes(rsp);
		bytes.setOffset(4); // skip the response header
		int len1 = bytes.ReadInteger(4); // 签名或加密
		byte[] data1 = bytes.ReadByteArray(len1);
		ret.add(0, data1);
		// A single-type export returns one entry. The second key is read only when more bytes
		// follow.
		if (bytes.remainLength() != 0) {
			int len2 = bytes.ReadInteger(4);
			byte[] data2 = bytes.ReadByteArray(len2);
			ret.add(1, data2);

		}
		return ret;
	}

}
