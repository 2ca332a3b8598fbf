/*
 * Provides static operations on an HSMConnectionPool for personal data: string fields, raw byte
 * data, re-encryption, MACs and PINs. Encryption goes from DataTransform, which builds
 * [flag][length][data], to encryptPackage. encryptPackage reads the key's type and algorithm, has
 * crypt encrypt in chunks on the device, and adds the header. Decryption reverses this through
 * separate and decryptPackage, and decodeField turns field data back into text. Before any device
 * command, init records once per process whether the device supports I3/I4. That result lives in
 * the static HSMConnectionPool.SupportI3I4, and crypt reads it for every later pool.
 */
package cn.torbenia.hsmApi.generalCloud;

import org.bouncycastle.util.encoders.Base64;
import cn.torbenia.SJJ1310.devices.Driver;
import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 个人隐私数据保护接口（身份证号、电话号码、账号、地址、PIN）
 * <p>
 * 密文格式（Base64前）：[数据标识 1字节][密钥索引 2字节][密钥版本 1字节][密文]，
 * 密文解密后为 [数据标识 1字节][长度 1字节][数据]（见 {@link DataTransform}）。<br>
 * 数据标识小于0x70的字段数据用ECB模式，0x70及以上的字节数据用CBC模式（初始向量全0），均为PKCS5填充。<br>
 * 密码机支持I3/I4指令时用带密钥版本的I3/I4加解密，密钥版本取I3返回值；否则用S3/S4，密钥版本取配置
 * [PrivacyPro] keyversion。
 */
public class PrivacyProtect {
	/** 隐私数据加密密钥索引 */
	private static final int DATA_KEY_INDEX = 1;
	/** PIN转加密使用的ZPK索引 */
	private static final int PIN_ZPK_INDEX = 5;
	/** PIN的MAC密钥索引 */
	private static final int PIN_MAC_KEY_INDEX = 3;
	/** SM2算法标识（N6） */
	private static final int ASYMM_SM2 = 7;

	/**
	 * Chunk size for crypt, shared by all pools. 4096 is a multiple of both 8 and 16, so each
	 * unpadded chunk before the last is made of whole cipher blocks.
	 */
	private static int maxBlockSize = 4096;
	/**
	 * Written only under the PrivacyProtect.class lock in init. Once it is true, support is never
	 * queried again, even for a different pool.
	 */
	private static boolean checkedI3I4 = false;

	/**
	 * 【功能说明】个人隐私字段数据加密<br>
	 * @param hsm 密码机连接池
	 * @param data 数据标识（{@link DataCategory}）与数据
	 * @return Base64密文
	 * @throws TAException
	 */
	public static String generalDataEncrypt(HSMConnectionPool hsm, DataInfo data) throws TAException {
		// init runs before the parameter check, so a null pool fails with FRMERR_UNINITIALIZED
		// even when data is also null.
		HardLib hardLib = init(hsm);
		if (data == null || data.getData() == null || data.getData().length() == 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter data <null> Invalid.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter data <null> Invalid.");
		}
		ResultDataInfo info = DataTransform.transformEnc(data.getDataFlag(), data.getData());
		// When transformEnc returns null, it is reported as a bad value for the flag. %#x prints a
		// flag such as 0x11 as "0x11".
		if (info == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Data Invalid for dataFlag <%#x>.", data.getDataFlag());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Data Invalid for dataFlag <%#x>.", data.getDataFlag());
		}
		// Always uses key index 1. A flag below 0x70 selects ECB in crypt.
		byte[] cipher = encryptPackage(hsm, hardLib, DATA_KEY_INDEX, data.getDataFlag(), DataTransform.dataAssemble(info));
		return Base64.toBase64String(cipher);
	}

	/**
	 * 【功能说明】个人隐私字段数据解密<br>
	 * @param hsm 密码机连接池
	 * @param cipher Base64密文
	 * @return 明文
	 * @throws TAException
	 */
	public static String generalDataDecrypt(HSMConnectionPool hsm, String cipher) throws TAException {
		return decodeField(hsm, base64(cipher));
	}

	/**
	 * 【功能说明】个人隐私字段数据解密<br>
	 * @param hsm 密码机连接池
	 * @param cipher 密文（Base64解码后）
	 * @return 明文的UTF-8字节
	 * @throws TAException
	 */
	public static byte[] generalDataDecrypt(HSMConnectionPool hsm, byte[] cipher) throws TAException {
		try {
			// The result is the decoded string's UTF-8 bytes, not the stored plaintext. For the
			// packed flags 0x11, 0x21 and 0x23, it is what transformDec returns.
			return decodeField(hsm, cipher).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new TAException(e, "UTF-8");
		}
	}

	/**
	 * 【功能说明】字节数据加密（如文件内容）<br>
	 * @param hsm 密码机连接池
	 * @param dataFlag 数据标识，0x70及以上
	 * @param data 数据
	 * @return 密文
	 * @throws TAException
	 */
	public static byte[] dataEncrypt(HSMConnectionPool hsm, int dataFlag, byte[] data) throws TAException {
		HardLib hardLib = init(hsm);
		if (data == null || data.length == 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter data <null> Invalid.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter data <null> Invalid.");
		}
		ResultDataInfo info = DataTransform.packageformEnc(dataFlag, data);
		// When packageformEnc returns null, it is reported as a flag outside the byte-data range.
		if (info == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter dataFlag <%#x> Invalid, 0x70 or more.", dataFlag);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter dataFlag <%#x> Invalid, 0x70 or more.", dataFlag);
		}
		// Flags of 0x70 and above make crypt use CBC with chained IVs.
		return encryptPackage(hsm, hardLib, DATA_KEY_INDEX, dataFlag, DataTransform.dataAssemble(info));
	}

	/**
	 * 【功能说明】字节数据解密<br>
	 * @param hsm 密码机连接池
	 * @param cipher {@link #dataEncrypt(HSMConnectionPool, int, byte[])} 的密文
	 * @return 明文
	 * @throws TAException
	 */
	public static byte[] dataDecrypt(HSMConnectionPool hsm, byte[] cipher) throws TAException {
		HardLib hardLib = init(hsm);
		// decryptPackage already ensures at least two bytes and a matching flag, so plain[1]
		// exists.
		byte[] plain = decryptPackage(hardLib, cipher);
		// 长度只有1字节，按低8位比较
		if ((plain[1] & 0xFF) != ((plain.length - 2) & 0xFF)) {
			Logger.appendError(ErrorCodes.FRMERR_CHECK, "Abnormal length in cipher data.");
			throw new TAException(ErrorCodes.FRMERR_CHECK, "Abnormal length in cipher data.");
		}
		byte[] data = new byte[plain.length - 2];
		System.arraycopy(plain, 2, data, 0, data.length);
		return data;
	}

	/**
	 * 【功能说明】多组字段数据加密<br>
	 * @param hsm 密码机连接池
	 * @param data 数据
	 * @return 与data一一对应的Base64密文
	 * @throws TAException
	 */
	public static String[] dataEncrypt(HSMConnectionPool hsm, DataInfo[] data) throws TAException {
		if (data == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter data <null> Invalid.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter data <null> Invalid.");
		}
		String[] result = new String[data.length];
		// Each element gets its own device round trip. The first failure throws, and no partial
		// results are returned.
		for (int i = 0; i < data.length; i++) {
			result[i] = generalDataEncrypt(hsm, data[i]);
		}
		return result;
	}

	/**
	 * 【功能说明】多组字段数据解密<br>
	 * @param hsm 密码机连接池
	 * @param cipher Base64密文
	 * @return 与cipher一一对应的数据标识与明文
	 * @throws TAException
	 */
	public static DataInfo[] dataDecrypt(HSMConnectionPool hsm, String[] cipher) throws TAException {
		if (cipher == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter cipher <null> Invalid.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter cipher <null> Invalid.");
		}
		DataInfo[] result = new DataInfo[cipher.length];
		for (int i = 0; i < cipher.length; i++) {
			byte[] bytes = base64(cipher[i]);
			// The flag is read from the outer header byte. decryptPackage has already checked that
			// it matches the inner flag. base64 guarantees the array is non-empty, so bytes[0]
			// exists.
			result[i] = new DataInfo(bytes[0] & 0xFF, decodeField(hsm, bytes));
		}
		return result;
	}

	/**
	 * 【功能说明】密态数据加密方式转换：在密码机内把密文转为另一密钥加密（S5）<br>
	 * @param hsm 密码机连接池
	 * @param cipher Base64密文
	 * @param keyIndex 新密钥索引
	 * @return 新密钥加密的Base64密文，密钥版本为当前配置的密钥版本
	 * @throws TAException
	 */
	public static String dataCipherShift(HSMConnectionPool hsm, String cipher, int keyIndex) throws TAException {
		HardLib hardLib = init(hsm);
		// separate yields the header's flag, key index and key version along with the ciphertext
		// body.
		ResultDataInfo info = separate(base64(cipher));
		int flag = info.getDataFlag();
		ArrayList<String> src = hardLib.KG_readKeyInfo(info.getKI());
		ArrayList<String> dst = hardLib.KG_readKeyInfo(keyIndex);
		// The mode follows the flag, just as in encryptPackage, so the device uses the same mode
		// on the decrypt and re-encrypt sides.
		int encFlag = flag < 0x70 ? 0 : 1;
		int pad = Driver.PaddingMode.PKCS_5.getValue();
		// The whole ciphertext goes to the device in one S5 call, without the chunking that crypt
		// uses. Each key's algorithm character sets the length of its own zero IV.
		byte[] data = hardLib.S5_symmTransformCipher(
				encFlag, Integer.parseInt(src.get(0), 16), info.getKI(), null, 0, null, pad, zeroIV(src.get(1).charAt(0)),
				encFlag, Integer.parseInt(dst.get(0), 16), keyIndex, null, 0, null, pad, zeroIV(dst.get(1).charAt(0)), info.getData());
		return DataTransform.returnDataAssemble(data, keyIndex, (byte) hsm.keyVersion, flag);
	}

	/**
	 * 【功能说明】密文数据更新：重新读取配置的密钥版本，用同一密钥的当前版本重新加密<br>
	 * @param hsm 密码机连接池
	 * @param cipher Base64密文
	 * @return 新的Base64密文
	 * @throws TAException
	 */
	public static String dataCipherUpdate(HSMConnectionPool hsm, String cipher) throws TAException {
		return Base64.toBase64String(dataCipherUpdate(hsm, base64(cipher)));
	}

	/**
	 * 【功能说明】密文数据更新：重新读取配置的密钥版本，用同一密钥的当前版本重新加密<br>
	 * @param hsm 密码机连接池
	 * @param cipher 密文（字段数据或字节数据）
	 * @return 新的密文
	 * @throws TAException
	 */
	public static byte[] dataCipherUpdate(HSMConnectionPool hsm, byte[] cipher) throws TAException {
		HardLib hardLib = init(hsm);
		// The old ciphertext is decrypted with the key version in its own header, so the reload
		// below affects only the new ciphertext.
		byte[] plain = decryptPackage(hardLib, cipher);
		// This reloads hsm.keyVersion so that encryptPackage stamps the current version. With
		// I3/I4, the version returned by I3 is used instead.
		hsm.uploadKeyVersion(null);
		// The header is parsed again for the key index. The decrypted plaintext, still prefixed
		// with [flag][length], is re-encrypted as it is, so DataTransform is not called again.
		return encryptPackage(hsm, hardLib, separate(cipher).getKI(), plain[0] & 0xFF, plain);
	}

	/**
	 * 【功能说明】计算MAC（D0），算法与 {@link BasicCrypto#mac} 相同，初始向量全0<br>
	 * @param hsm 密码机连接池
	 * @param data 十六进制数据
	 * @param macKeyIndex MAC密钥索引
	 * @param padFlag 填充方式，Driver.PaddingMode的值（0：PBOC2ENCPADDING）
	 * @param valueType MAC取值方式
	 * @return MAC
	 * @throws TAException
	 */
	public static String calcMac(HSMConnectionPool hsm, String data, int macKeyIndex, int padFlag, int valueType) throws TAException {
		HardLib hardLib = init(hsm);
		if (data == null || data.length() == 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter data <null> Invalid.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter data <null> Invalid.");
		}
		// The key's type (hex in element 0) and algorithm character (element 1) come from the
		// device. The algorithm character sets the zero IV length passed to D0.
		ArrayList<String> key = hardLib.KG_readKeyInfo(macKeyIndex);
		String[] result = hardLib.GenMAC_D0(1, valueType, Integer.parseInt(key.get(0), 16), macKeyIndex, "", 0, "",
				padFlag, data, zeroIV(key.get(1).charAt(0)));
		// Only the first value of the D0 result is returned.
		return result[0];
	}

	/**
	 * 【功能说明】用户个人PIN转加密：SM2公钥加密的PIN经N6转为ZPK加密的PIN块（存储方案，取第一项），再加密为PIN密文<br>
	 * @param hsm 密码机连接池
	 * @param keyIndex SM2私钥索引
	 * @param pinCipher SM2公钥加密的PIN
	 * @param userName 用户名，作为N6的帐号（PIN块格式0）
	 * @return {Base64 PIN密文, MAC}
	 * @throws TAException
	 */
	public static String[] TransferPinToZpk(HSMConnectionPool hsm, int keyIndex, byte[] pinCipher, String userName) throws TAException {
		HardLib hardLib = init(hsm);
		if (pinCipher == null || pinCipher.length == 0 || userName == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter pinCipher or userName <null> Invalid.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter pinCipher or userName <null> Invalid.");
		}
		// 同 hsmGeneralFinance.transferAscPinSm2ToZpk：方案1（存储），扩展标识'A'
		String pinBlock = hardLib.N6_TransferPinCipherAsymm2Zpk(ASYMM_SM2, keyIndex, 1, 0, PIN_ZPK_INDEX, 0, userName,
				pinCipher, 'A', 1, 4)[0];
		// The first N6 result is hex. If decoding gives nothing, it is treated as a bad device
		// response, FRMERR_SOCKET.
		byte[] pin = Forms.hexStringToByte(pinBlock);
		if (pin == null || pin.length == 0) {
			Logger.appendError(ErrorCodes.FRMERR_SOCKET, "Response Buffer abnormal.");
			throw new TAException(ErrorCodes.FRMERR_SOCKET, "Response Buffer abnormal.");
		}
		return pinPackage(hsm, hardLib, pin, userName);
	}

	/**
	 * 【功能说明】用户个人PIN密文更新：用数据密钥的当前版本重新加密<br>
	 * @param hsm 密码机连接池
	 * @param pinCipher {@link #TransferPinToZpk} 返回的Base64 PIN密文
	 * @param userName 用户名
	 * @return {新的Base64 PIN密文, MAC}，MAC与 {@link #TransferPinToZpk} 对同一PIN的MAC相同
	 * @throws TAException
	 */
	public static String[] dataPinCipherUpdate(HSMConnectionPool hsm, String pinCipher, String userName) throws TAException {
		HardLib hardLib = init(hsm);
		if (userName == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter userName <null> Invalid.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter userName <null> Invalid.");
		}
		byte[] plain = decryptPackage(hardLib, base64(pinCipher));
		// The plaintext must carry the DC_PIN flag and an exact length byte; anything else fails
		// with FRMERR_CHECK.
		if ((plain[0] & 0xFF) != DataCategory.DC_PIN.getValue() || (plain[1] & 0xFF) != plain.length - 2) {
			Logger.appendError(ErrorCodes.FRMERR_CHECK, "Not a PIN cipher.");
			throw new TAException(ErrorCodes.FRMERR_CHECK, "Not a PIN cipher.");
		}
		// Reloaded after decryption, so the new PIN ciphertext gets the current configured
		// version.
		hsm.uploadKeyVersion(null);
		byte[] pin = new byte[plain.length - 2];
		System.arraycopy(plain, 2, pin, 0, pin.length);
		return pinPackage(hsm, hardLib, pin, userName);
	}

	/** PIN块加密为DC_PIN密文，MAC按 PIN块+用户名 计算 */
	private static String[] pinPackage(HSMConnectionPool hsm, HardLib hardLib, byte[] pinBlock, String userName) throws TAException {
		// The PIN block is packaged directly instead of through transformEnc, so its raw bytes
		// become the data.
		ResultDataInfo info = new ResultDataInfo();
		info.setDataFlag(DataCategory.DC_PIN.getValue());
		info.setLen(pinBlock.length);
		info.setData(pinBlock);
		String[] result = new String[2];
		result[0] = Base64.toBase64String(encryptPackage(hsm, hardLib, DATA_KEY_INDEX, DataCategory.DC_PIN.getValue(),
				DataTransform.dataAssemble(info)));
		try {
			// The MAC input is the PIN block's hex followed by the user name's UTF-8 hex. For
			// example, block 0x12 0x34 with name "ab" gives "12346162". It uses MAC key index 3,
			// PBOC2_MAC padding and value type 8.
			result[1] = calcMac(hsm, Forms.byteToHexString(pinBlock) + Forms.byteToHexString(userName.getBytes("UTF-8")),
					PIN_MAC_KEY_INDEX, Driver.PaddingMode.PBOC2_MAC.getValue(), 8);
		} catch (UnsupportedEncodingException e) {
			throw new TAException(e, "UTF-8");
		}
		return result;
	}

	/** 解密字段数据并按数据标识还原为字符串 */
	private static String decodeField(HSMConnectionPool hsm, byte[] cipher) throws TAException {
		HardLib hardLib = init(hsm);
		byte[] plain = decryptPackage(hardLib, cipher);
		// The flag and length come from the decrypted plaintext, whose first two bytes
		// decryptPackage has already checked.
		int flag = plain[0] & 0xFF;
		int len = plain[1] & 0xFF;
		byte[] data = new byte[plain.length - 2];
		System.arraycopy(plain, 2, data, 0, data.length);

		String result = null;
		boolean lenOk;
		try {
			switch (flag) {
			case 0x11:
			case 0x21:
			case 0x23:
				// Here len counts half-bytes, so an odd len such as 11 needs (11 + 1) / 2 = 6 data
				// bytes.
				lenOk = (len + 1) / 2 == data.length;
				break;
			case 0x51:
				// Flag 0x51 is always refused, so these ciphertexts can only be re-encrypted,
				// never returned as text.
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "PIN cipher can not be decrypted.");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "PIN cipher can not be decrypted.");
			default:
				// Byte-data flags are refused here, so such ciphertexts must go through
				// dataDecrypt(byte[]) instead.
				if (flag >= 0x70) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Byte data <%#x> is not a field.", flag);
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Byte data <%#x> is not a field.", flag);
				}
				// 其余标识按DataTransform.transformEnc的缺省方式为UTF-8文本，len为字符数
				result = new String(data, "UTF-8");
				// String.length counts UTF-16 units, so a character outside the BMP counts as two.
				// A 300-unit string matches a stored len of 44.
				lenOk = (result.length() & 0xFF) == len;
				break;
			}
		} catch (UnsupportedEncodingException e) {
			throw new TAException(e, "UTF-8");
		}
		if (!lenOk) {
			Logger.appendError(ErrorCodes.FRMERR_CHECK, "Abnormal length in cipher data.");
			throw new TAException(ErrorCodes.FRMERR_CHECK, "Abnormal length in cipher data.");
		}
		// The packed flags are converted only after the length check. For every other flag, result
		// is already the decoded text.
		if (flag == 0x11 || flag == 0x21 || flag == 0x23) {
			ResultDataInfo info = new ResultDataInfo();
			info.setDataFlag(flag);
			info.setLen(len);
			info.setData(data);
			result = DataTransform.transformDec(info);
		}
		return result;
	}

	/** 加密 [标识][长度][数据]，组成 [标识][密钥索引][密钥版本][密文] */
	private static byte[] encryptPackage(HSMConnectionPool hsm, HardLib hardLib, int keyIndex, int dataFlag, byte[] plain) throws TAException {
		ArrayList<String> key = hardLib.KG_readKeyInfo(keyIndex);
		int keyType = Integer.parseInt(key.get(0), 16);
		// kv starts as the configured version. With I3/I4, crypt overwrites it with the version
		// returned by the device, and the header is built from kv after crypt.
		byte[] kv = new byte[] { (byte) hsm.keyVersion };
		byte[] cipher = crypt(hardLib, true, dataFlag < 0x70 ? 0 : 1, keyType, keyIndex, key.get(1).charAt(0), kv, plain);
		return DataTransform.returnDataPackage(cipher, keyIndex, kv[0], dataFlag);
	}

	/** 解密 [标识][密钥索引][密钥版本][密文]，检查明文的数据标识 */
	private static byte[] decryptPackage(HardLib hardLib, byte[] cipher) throws TAException {
		ResultDataInfo info = separate(cipher);
		ArrayList<String> key = hardLib.KG_readKeyInfo(info.getKI());
		int keyType = Integer.parseInt(key.get(0), 16);
		// The version from the header is used only by I4. The S4 path ignores it.
		byte[] kv = new byte[] { (byte) info.getKA() };
		byte[] plain = crypt(hardLib, false, info.getDataFlag() < 0x70 ? 0 : 1, keyType, info.getKI(), key.get(1).charAt(0), kv,
				info.getData());
		// Requiring two bytes here lets every caller read plain[0] and plain[1] without checking.
		// A flag mismatch means the header and the ciphertext body disagree.
		if (plain.length < 2 || (plain[0] & 0xFF) != info.getDataFlag()) {
			Logger.appendError(ErrorCodes.FRMERR_CHECK, "Abnormal data flag in cipher data.");
			throw new TAException(ErrorCodes.FRMERR_CHECK, "Abnormal data flag in cipher data.");
		}
		return plain;
	}

	private static ResultDataInfo separate(byte[] cipher) throws TAException {
		ResultDataInfo info = DataTransform.returnDataSeparation(cipher);
		// A null result from returnDataSeparation and an empty ciphertext body both fail with
		// FRMERR_PARAMETER_LENGTH.
		if (info == null || info.getData().length == 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter cipher Invalid.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter cipher Invalid.");
		}
		return info;
	}

	/**
	 * 分块加解密，每块最大maxBlockSize字节，仅最后一块PKCS5填充，CBC模式的初始向量在块间传递。
	 * 支持I3/I4时用I3/I4（kv：加密时返回I3的密钥版本，解密时传入密钥版本），否则用S3/S4。
	 */
	private static byte[] crypt(HardLib hardLib, boolean encrypt, int encFlag, int keyType, int keyIndex, char keyAlg, byte[] kv,
			byte[] data) throws TAException {
		// The IV starts as all zeros, 8 or 16 bytes long depending on keyAlg.
		byte[] iv = Forms.hexStringToByte(zeroIV(keyAlg));
		// This leaves room for one extra IV-length block, the most PKCS5 padding can add when
		// encrypting. For example, 32 bytes of SM4 input get room for 48.
		byte[] out = new byte[data.length + iv.length];
		int offset = 0;
		int outLength = 0;
		// A do-while loop lets empty data still make one device call. With n = 0, that call is
		// treated as the last chunk and gets PKCS5 padding.
		do {
			int n = Math.min(maxBlockSize, data.length - offset);
			byte[] inBlock = new byte[n];
			System.arraycopy(data, offset, inBlock, 0, n);
			offset += n;
			// Only the final chunk is padded. For example, 10000 bytes become chunks of 4096, 4096
			// and 1808, and only the 1808-byte chunk uses PKCS5.
			int pad = offset < data.length ? Driver.PaddingMode.NONE.getValue() : Driver.PaddingMode.PKCS_5.getValue();
			String ivHex = Forms.byteToHexString(iv);
			byte[] outBlock;
			if (encrypt && HSMConnectionPool.SupportI3I4) {
				ArrayList<byte[]> ret = hardLib.I3_SymmEncryptData(encFlag, keyType, keyIndex, null, 0, null, pad, ivHex, inBlock);
				outBlock = ret.get(0);
				// kv is rewritten for each chunk, so the version from the final I3 call is the one
				// stamped in the header.
				kv[0] = ret.get(1)[0];
			} else if (encrypt) {
				outBlock = hardLib.S3_symmEncryptData(encFlag, keyType, keyIndex, null, 0, null, pad, ivHex, inBlock);
			} else if (HSMConnectionPool.SupportI3I4) {
				outBlock = hardLib.I4_SymmDecryptData(encFlag, keyType, keyIndex, kv[0], null, 0, null, pad, ivHex, inBlock, "");
			} else {
				outBlock = hardLib.S4_symmDecryptData(encFlag, keyType, keyIndex, null, 0, null, pad, ivHex, inBlock);
			}
			// Chains CBC across separate device calls. The next IV is the last ciphertext block:
			// the output when encrypting, the input when decrypting. ECB chunks and the final
			// chunk skip this.
			if (encFlag == 1 && offset < data.length) {
				byte[] last = encrypt ? outBlock : inBlock;
				System.arraycopy(last, last.length - iv.length, iv, 0, iv.length);
			}
			// Stops a response longer than the room computed above before the copy can overflow.
			if (outLength + outBlock.length > out.length) {
				Logger.appendError(ErrorCodes.FRMERR_FAILED, "Response Buffer abnormal.");
				throw new TAException(ErrorCodes.FRMERR_FAILED, "Response Buffer abnormal.");
			}
			System.arraycopy(outBlock, 0, out, outLength, outBlock.length);
			outLength += outBlock.length;
		} while (offset < data.length);

		// Trims to the bytes actually produced, which are shorter than out after decryption
		// removes padding.
		byte[] ret = new byte[outLength];
		System.arraycopy(out, 0, ret, 0, outLength);
		return ret;
	}

	/** 全0初始向量，SM4/AES为16字节，DES/3DES为8字节 */
	private static String zeroIV(char keyAlg) {
		// An algorithm character among P, R, L, M and N gets 32 hex digits (16 bytes); any other
		// character gets 16 (8 bytes).
		return "PRLMN".indexOf(keyAlg) >= 0 ? "00000000000000000000000000000000" : "0000000000000000";
	}

	private static byte[] base64(String cipher) throws TAException {
		byte[] bytes = null;
		if (cipher != null) {
			try {
				bytes = Base64.decode(cipher);
			} catch (RuntimeException e) {
				bytes = null;
			}
		}
		if (bytes == null || bytes.length == 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter cipher <%s> Invalid.", cipher);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter cipher <%s> Invalid.", cipher);
		}
		return bytes;
	}

	/** 检查连接池，首次使用时查询密码机是否支持I3/I4 */
	private static HardLib init(HSMConnectionPool hsm) throws TAException {
		if (hsm == null) {
			throw new TAException(ErrorCodes.FRMERR_UNINITIALIZED, "接口尚未初始化");
		}
		// The pool's HardLib is fetched on every call. The device is queried only on the first
		// call in the process.
		HardLib hardLib = hsm.getHardLib();
		// The class lock lets only one thread query the device. Its answer is published through
		// the static HSMConnectionPool.SupportI3I4 that crypt reads.
		synchronized (PrivacyProtect.class) {
			if (!checkedI3I4) {
				HSMConnectionPool.SupportI3I4 = hardLib.isSupportI3I4();
				checkedI3I4 = true;
			}
		}
		return hardLib;
	}
}
