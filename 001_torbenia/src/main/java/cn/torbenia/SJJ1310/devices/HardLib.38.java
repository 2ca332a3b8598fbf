package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.List;

public class HardLib extends BaseHardLib
{
	/**
	 * PIN密文转加密（非对称算法加密Key）
	 * @param asymmAlg
	 *            非对称加密算法<br>
	 *            &nbsp;&nbsp;1 - RSA<br>
	 *            &nbsp;&nbsp;7 - ECC
	 * @param privateKey
	 *            非对称加密算法加密密钥<br>
	 *            &nbsp;&nbsp;<b>int:</b> 密钥索引【不支持PKCS#1和Ecc格式】<br>
	 *            &nbsp;&nbsp;<b>byte[]:</b> 密钥值(PKCS#1或Ecc格式)
	 * @param pinCipherType
	 *            PIN密文加密方案<br>
	 *            &nbsp;&nbsp;0 - BLOCK_TYPE_EXCHAGE：PIN密文只在密钥交换时保护，C=Enc(K2, Enc(K1, PIN))<br>
	 *            &nbsp;&nbsp;1 - BLOCK_TYPE_STORAGE：PIN密文用于存储，不需要进行密钥交换，C=Enc(K1, PIN)<br>
	 *               <font color="red">此类型时，必须指定非对称密钥的填充方式！</font><br>
	 *            &nbsp;&nbsp;2 - BLOCK_TYPE_TRANS：PIN密文采用方案1（断电时保护PIN的明文）<br>
	 *            &nbsp;&nbsp;&nbsp;&nbsp;串口机具：K2为随机生成的Key,C=Enc(K2, Enc(K1, K2half+F 3 D+K2half + PIN Field)+PAN Field)。<br>
	 *            &nbsp;&nbsp;&nbsp;&nbsp;网络机具: K2为固定Key,C=Enc(K1, Enc(K2, PIN Field)+PAN Field))
	 * @param padFlagAsymm
	 *            填充方式<br>
	 *            &nbsp;&nbsp;1 - EME_PKCS1_V15<br>
	 *            &nbsp;&nbsp;2 - EME_OAEP_SHA1<br>
	 *            &nbsp;&nbsp;3 - EME_OAEP_SHA256
	 * @param zpk
	 *            ZPK<br>
	 *            &nbsp;&nbsp;<b>int:</b> 密钥索引<br>
	 *            &nbsp;&nbsp;<b>String:</b> 密钥密文 UnderLmk<br>
	 * @param pinblockType
	 *            源PIN BLOCK格式<br>
	 *            &nbsp;&nbsp;0 - Default(ANSI)<br>
	 *            &nbsp;&nbsp;1 - ISO Format 1<br>
	 *            &nbsp;&nbsp;2 - ISO Format 2<br>
	 *            &nbsp;&nbsp;3 - ISO Format 3<br>
	 *            &nbsp;&nbsp;4 - ANSIX98
	 * @param pan
	 *            PAN
	 * @param srcPinCipher
	 *            PIN密文，密保公钥加密
	 * @param T
	 *            是否生成MAC标志<br>
	 *            &nbsp;&nbsp;'F' - 不生成MAC<br>
	 *            &nbsp;&nbsp;'T' - 生成MAC
	 * @param macType
	 *            计算方式<br>
	 *            &nbsp;&nbsp;0 - X9.9 MAC( 16 Hex char )<br>
	 *            &nbsp;&nbsp;1 - X9.19 MAC( 32 Hex char )
	 * @param macPad
	 *            填充方式<br>
	 *            &nbsp;&nbsp;1 - 标准填充<br>
	 *            &nbsp;&nbsp;其他 - 不填充
	 * @return<br>
	 *         &nbsp;&nbsp;pinCipherType:0,2 - {密文 UnderLmk, 密文 UnderZpk[, MAC]}<br>
	 *         &nbsp;&nbsp;pinCipherType:1 - {密文 UnderLmk[, MAC]}
	 * @throws TAException
	 */
	public String[] N6_TransferPinCipherAsymm2Zpk (
			int asymmAlg, Object privateKey, int pinCipherType, int padFlagAsymm,
			Object zpk, int pinblockType, String pan,
			byte[] srcPinCipher, char T, int macType, int macPad)
		throws TAException
	{
		if (privateKey == null) {
			Logger.appendError("Value of parameter privateKey<" + privateKey + "> Invalid.");
			throw new TAException("Value of parameter privateKey<" + privateKey + "> Invalid.");
		}

		String privateKeyStr = null;
		if (privateKey instanceof Integer) {
			// An index is sent as four decimal digits, for example 5 becomes "0005"; a key given
			// as bytes is sent as "9999" followed by its own length and value.
			privateKeyStr = String.format("%04d", (Integer) privateKey);
		}
		else if (privateKey instanceof byte[]) {
			// "9999" is the marker that makes the length-prefixed key bytes written right after
			// the algorithm and index fields part of the request.
			privateKeyStr = "9999";
		}
		else {
			Logger.appendError("DataType of parameter privateKey Invalid, " + privateKey.getClass().getName());
			throw new TAException("DataType of parameter privateKey Invalid, " + privateKey.getClass().getName());
		}

		// Only schemes 0, 1 and 2 are accepted; the response layout chosen later depends on this
		// value.
		if (pinCipherType != 1 && pinCipherType != 0 && pinCipherType != 2) {
			Logger.appendError("Value of parameter pinCipherType<%d> Invalid.", pinCipherType);
			throw new TAException("Value of parameter pinCipherType<%d> Invalid.", pinCipherType);
		}

		String zpkStr = null;
		// A zpk that is neither an Integer nor a String leaves zpkStr null, and no error is raised
		// here.
		if (zpk instanceof Integer) {
			// Key indexes are limited to 1..2048 and sent as "K" plus four digits, for example 12
			// becomes "K0012".
			if (((Integer) zpk).intValue() > 2048 || ((Integer) zpk).intValue() < 1) {
				Logger.appendError("Value of parameter srcKeyIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter srcKeyIndex Invalid, between '1' and '2048'");
			}
			zpkStr = String.format("K%04d", (Integer) zpk);
		}
		else if (zpk instanceof String) {
			zpkStr = (String) zpk;
		}
		
		// A null PAN is sent as an empty field with length "00".
		if (pan == null) {
			pan = new String();
		}

		if (srcPinCipher == null) {
			Logger.appendError("Value of parameter srcPinCipher<" + srcPinCipher + "> Invalid.");
			throw new TAException("Value of parameter srcPinCipher<" + srcPinCipher + "> Invalid.");
		}

		// The request opens with the algorithm code as two digits and the private key field, and
		// the key bytes must follow it directly when a byte key is used.
		Bytes bytes = Driver.Commands.CommandN6.packageBuffer("%02d%s", asymmAlg, privateKeyStr);
		if (privateKey instanceof byte[]) {
			bytes.writeString("%04d", ((byte[]) privateKey).length);
			bytes.writeBytes((byte[]) privateKey);
		}
		// Only the RSA layout (1) carries the asymmetric padding flag; the ECC layout (7) leaves
		// it out. Any other algorithm is rejected after the buffer has been built but before
		// anything is sent.
		switch (asymmAlg) {
		case 1:
			bytes.writeString("%02d%02d%s%02d%02d%s%04d",
					pinCipherType, padFlagAsymm, zpkStr,
					pinblockType, pan.length(), pan,
					srcPinCipher.length);
			break;
		case 7:
			bytes.writeString("%02d%s%02d%02d%s%04d",
					pinCipherType, zpkStr,
					pinblockType, pan.length(), pan,
					srcPinCipher.length);
			break;
		default:
			Logger.appendError("Value of parameter asymmAlg<%d> Invalid.", asymmAlg);
			throw new TAException("Value of parameter asymmAlg<%d> Invalid.", asymmAlg);
		}

		// 写入PIN密文
		bytes.writeBytes(srcPinCipher);

		// Response slot count follows pinCipherType: 0 and 2 return ciphertext under LMK and under
		// ZPK (2 slots), 1 returns only the LMK ciphertext (1 slot); the MAC flag below adds one
		// more, so the array length alone selects the parsing branch after the exchange.
		String[] ret = new String[pinCipherType != 0 && pinCipherType != 2 ? 1 : 2];
		if (T == 'T') {
			// The MAC flag, mode and padding are appended only when T is 'T', and the MAC type and
			// padding go out as two hex digits each.
			bytes.writeString("%c%02X%02X", T, macType, macPad);
			ret = new String[ret.length + 1];
		}

		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		
		int rc = Driver.Commands.CommandN6.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		bytes = new Bytes(rsp);
		
		// 跳过包头、错误码
		bytes.setOffset(6);
		// The prefix counts bytes while the data is hex text, so the read is twice as long; a
		// prefix of 8 reads 16 characters.
		int len = bytes.ReadInteger(2);
		ret[0] = bytes.ReadString(len * 2);
		
		// A length of 2 is reached either as types 0/2 without a MAC or as type 1 with a MAC;
		// pinCipherType tells them apart, since the second slot is a length-prefixed ciphertext in
		// the first case and a bare trailing MAC in the second.
		if (ret.length == 2) {
			if (pinCipherType == 0 || pinCipherType == 2) {
				len = bytes.ReadInteger(2);
				ret[1] = bytes.ReadString(len * 2);
			}
			else {
				ret[1] = bytes.ReadString();
				// A MAC of 16 hex characters matches X9.9 and 32 matches X9.19; any other length
				// means the response does not match the requested layout and is rejected.
				if (ret[1].length() != 16 && ret[1].length() != 32) {
					Logger.appendError("response of MAC.length Faild.<%d>", ret[1].length());
					throw new TAException("response of MAC.length Faild.<%d>", ret[1].length());
				}
			}
		}
		
		// Length 3 only arises for types 0/2 with a MAC: the ZPK ciphertext comes first with its
		// two-digit length prefix, then the MAC runs to the end of the response.
		if (ret.length == 3) {
			len = bytes.ReadInteger(2);
			ret[1] = bytes.ReadString(len * 2);
			
			ret[2] = bytes.ReadString();
			if (ret[2].length() != 16 && ret[2].length() != 32) {
				Logger.appendError("response of MAC.length Faild.<%d>", ret[2].length());
				throw new TAException("response of MAC.length Faild.<%d>", ret[2].length());
			}
		}
		
		return ret;
	}

	/**
	 * ZMK加密密钥校验值
	 * @param keyType
	 *            密钥类型<br>
	 *            &nbsp;&nbsp;Driver.KeyType <br>
	 *            &nbsp;&nbsp;UNDERLMK：TRUE(加密红本无意义)。
	 * @param key
	 *            ZMK密钥<br>
	 *            &nbsp;&nbsp;<b>int:</b> 密钥索引(适用于加密机和传输密钥)<br>
	 *            &nbsp;&nbsp;<b>String:</b> 密钥密文 UnderLmk(适用于传输密钥)
	 * @param hash
	 *            校验值算法<br>
	 *            &nbsp;&nbsp;0: ECB<br>
	 *            &nbsp;&nbsp;1: CBC
	 * @return String KeyCheckValue
	 * @throws TAException
	 */
	public String CL_keyCheck(int keyType, Object key, int hash) throws TAException
	{
		// keyType must be a value known to Driver.KeyType; it is sent as three hex digits, for
		// example 0x1 becomes "001".
		if (!Driver.KeyType.hasValue(keyType)) {
			Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%#X> Invalid.", keyType);
		}

		String zmkKeyStr = null;
		if (key instanceof Integer) {
			if (((Integer) key).intValue() > 2048 || ((Integer) key).intValue() < 1) {
				Logger.appendError("Value of parameter zmkKeyIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter zmkKeyIndex Invalid, between '1' and '2048'");
			}
			zmkKeyStr = String.format("K%04d", (Integer) key);
		}
		else if (key instanceof String) {
			zmkKeyStr = (String) key;
		}
		else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter srcKey Invalid, 'int' or 'String'.");
		}

		// The hash mode is written as two decimal digits with no range check, so the device
		// decides what values it accepts.
		Bytes bytes = Driver.Commands.CommandCL.packageBuffer("%03X%s%02d", keyType, zmkKeyStr, hash);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		
		String result = null;
		int rc = Driver.Commands.CommandCL.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		bytes.setOffset(4); // 跳过包头
		result = bytes.ReadString();

		// The check value must be exactly 16 characters; a reply of any other length is treated as
		// a failure.
		if (result.length() != 16) {
			Logger.appendError("Length of KeyCheck Faild.<%d>", result.length());
			throw new TAException("Length of KeyCheck Faild.<%d>", result.length());
		}
		return result;
	}
	/**
	 * ZPK加密PIN
	 * @param key
	 *            ZPK<br>
	 *            &nbsp;&nbsp;<b>int:</b> 密钥索引<br>
	 *            &nbsp;&nbsp;<b>String:</b> 密钥密文 UnderLmk<br>
	 * @param PIN
	 *            PIN
	 * @param PINBLOCK
	 *            源PIN BLOCK格式<br>
	 *            &nbsp;&nbsp;0 - DEFAULT<br>
	 *            &nbsp;&nbsp;1 - ISO-FORMAT1<br>
	 *            &nbsp;&nbsp;2 - ISO-FORMAT2<br>
	 *            &nbsp;&nbsp;3 - ISO-FORMAT3<br>
	 *            &nbsp;&nbsp;4 - ANSIX98
	 * @param PAN
	 *            PAN
	 * @return String PINBLOCK
	 * @throws TAException
	 */
	public String P6_ZPKEncryptPIN(Object key, String PIN, int PINBLOCK, String PAN) throws TAException
	{
		String srcKeyStr = null;
		if (key instanceof Integer) {
			if (((Integer) key).intValue() > 2048 || ((Integer) key).intValue() < 1) {
				Logger.appendError("Value of parameter key Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter key Invalid, between '1' and '2048'");
			}
			srcKeyStr = String.format("K%04d", (Integer) key);
		}
		else if (key instanceof String) {
			srcKeyStr = (String) key;
		}
		else {
			Logger.appendError("Type of parameter key Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter key Invalid, 'int' or 'String'.");
		}

		// ISO format 2 accepts a PAN of at most 16 characters, and every format caps it at 24, the
		// most a two-digit length field is used for here.
		if (PINBLOCK == 2 && PAN.length() > 16) {
			Logger.appendError("Length of PAN Invalid.<%d>", PAN.length());
			throw new TAException("Length of PAN Invalid.<%d>", PAN.length());
		}

		if (PAN.length() > 24) {
			Logger.appendError("Length of PAN Invalid.<%d>", PAN.length());
			throw new TAException("Length of PAN Invalid.<%d>", PAN.length());
		}

		Bytes bytes = null;
		byte[] msg = null;
		// PIN and PAN each carry a two-digit length prefix, so a PIN of 100 or more characters
		// would overflow its field. A null PIN or PAN fails here with a NullPointerException
		// before anything is sent.
		bytes = Driver.Commands.CommandP6.packageBuffer("%s%02d%s%02d%02d%s", srcKeyStr, PIN.length(), PIN, PINBLOCK, PAN.length(),PAN);
		
		msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		
		int rc = Driver.Commands.CommandP6.checkResponse(rsp);
		if ( rc != 0 ) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		bytes.setOffset(4); // 跳过包头
		
		// The length prefix counts bytes and the PIN block is read as hex, so it takes twice as
		// many characters.
		int length = bytes.ReadInteger(2);
		String result = bytes.ReadString(length * 2);
		
		return result;
	}

	/**
	 * PIN密文转加密（ZPK->ZPK）
	 * @param zpkKey
	 *            ZPK密钥<br>
	 *            &nbsp;&nbsp;<b>int:</b> 密钥索引<br>
	 *            &nbsp;&nbsp;<b>String:</b> 密钥密文 UnderLmk<br>
	 * @param keyType
	 *            密钥类型<br>
	 *            &nbsp;&nbsp;Driver.KeyType
	 * @param key
	 *            加密密钥<br>
	 *            &nbsp;&nbsp;<b>int:</b> 密钥索引<br>
	 *            &nbsp;&nbsp;<b>String:</b> 密钥密文 UnderLmk<br>
	 * @param srcPIN
	 *            源密文PIN,（PIN在PIN BLock中的位置固定为 1、2位）
	 * @param srcPINBLOCK
	 *            源PIN BLOCK格式<br>
	 *            &nbsp;&nbsp;0 - DEFAULT<br>
	 *            &nbsp;&nbsp;1 - ISO-FORMAT1<br>
	 *            &nbsp;&nbsp;2 - ISO-FORMAT2<br>
	 * @param srcPAN
	 *            源PAN
	 * @param PINBLOCK
	 *            目的PIN BLOCK密文格式<br>
	 *            &nbsp;&nbsp;0 - ANSI<br>
	 *            &nbsp;&nbsp;1 - ISO-FORMAT1<br>
	 *            &nbsp;&nbsp;2 - ISO-FORMAT2
	 * @param PAN
	 *            目的PAN
	 * @return [0] PIN的长度<br>
	 *         &nbsp;&nbsp;[1] PINBlock 密文
	 * @throws TAException
	 */
	public String[] P7_TransferZpkPIN(Object zpkKey, int keyType, Object key, String srcPIN,
			int srcPINBLOCK, String srcPAN, int PINBLOCK, String PAN) throws TAException
	{
		String ZPK = null;
		if (zpkKey instanceof Integer) {
			if (((Integer) zpkKey).intValue() > 2048 || ((Integer) zpkKey).intValue() < 1) {
				Logger.appendError("Value of parameter zpkKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter zpkKey Invalid, between '1' and '2048'");
			}
			ZPK = String.format("K%04d", (Integer) zpkKey);
		}
		else if (zpkKey instanceof String) {
			ZPK = (String) zpkKey;
		}
		else {
			Logger.appendError("Type of parameter zpkKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter zpkKey Invalid, 'int' or 'String'.");
		}

		if (!Driver.KeyType.hasValue(keyType)) {
			Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%#X> Invalid.", keyType);
		}

		String encKey = null;
		if (key instanceof Integer) {
			if (((Integer) key).intValue() > 2048 || ((Integer) key).intValue() < 1) {
				Logger.appendError("Value of parameter key Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter key Invalid, between '1' and '2048'");
			}
			encKey = String.format("K%04d", (Integer) key);
		}
		else if (key instanceof String) {
			encKey = (String) key;
		}
		else {
			Logger.appendError("Type of parameter key Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter key Invalid, 'int' or 'String'.");
		}

		if (srcPINBLOCK == 2 && srcPAN.length() > 16) {
			Logger.appendError("Length of srcPAN Invalid.<%d>", srcPAN.length());
			throw new TAException("Length of srcPAN Invalid.<%d>", srcPAN.length());
		}

		if (srcPAN.length() > 24) {
			Logger.appendError("Length of srcPAN Invalid.<%d>", srcPAN.length());
			throw new TAException("Length of srcPAN Invalid.<%d>", srcPAN.length());
		}

		if (PINBLOCK == 2 && PAN.length() > 16) {
			Logger.appendError("Length of PAN Invalid.<%d>", PAN.length());
			throw new TAException("Length of PAN Invalid.<%d>", PAN.length());
		}

		if (PAN.length() > 24) {
			Logger.appendError("Length of PAN Invalid.<%d>", PAN.length());
			throw new TAException("Length of PAN Invalid.<%d>", PAN.length());
		}

		Bytes bytes = null;
		byte[] msg = null;
		// srcPIN is hex ciphertext, so the length sent is in bytes: 16 hex characters are sent as
		// "08".
		bytes = Driver.Commands.CommandP7.packageBuffer("%s%03X%s%02d%s%02d%02d%s%02d%02d%s",
				ZPK, keyType, encKey, srcPIN.length() / 2, srcPIN, srcPINBLOCK,
				srcPAN.length(), srcPAN, PINBLOCK, PAN.length(), PAN);
		
		msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		
		String[] result = new String[2];
		
		int rc = Driver.Commands.CommandP7.checkResponse(rsp);
		if ( rc != 0 ) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		bytes.setOffset(4); // 跳过包头
		// The first response field is returned as the decimal text of the two-digit PIN length,
		// not as raw characters.
		result[0] = String.valueOf(bytes.ReadInteger(2));
		int pinEncLength = bytes.ReadInteger(2);
		result[1] = bytes.ReadString(pinEncLength * 2);

		return result;
	}

	/**
	 * G2加密导出UDK（应用加密）密钥
	 * @param encAlgModel
	 *            加密算法模式<br>
	 *            &nbsp;&nbsp;00：ECB<br>
	 *            &nbsp;&nbsp;01：CBC
	 * @param proKey
	 *            保护密钥<br>
	 *            &nbsp;&nbsp;<b>int:</b> 密钥索引<br>
	 *            &nbsp;&nbsp;<b>String:</b> 密钥密文
	 * @param keyData
	 *            分散数据(12个字符)
	 * @param cardCounter
	 *            卡片计数器(4个字符)
	 * @param keyHeadLength
	 *            Key Value长度
	 * @param disperSeries
	 *            分散级数(1-8)
	 * @param disperFactor
	 *            分散因子(32*n)
	 * @param UDK
	 *            用户密钥信息(1-8组)<br>
	 *            &nbsp;&nbsp;List[0] - String : 导出密钥类型KeyType(十六进制)<br>
	 *            &nbsp;&nbsp;List[1] - int|String : key密文或存储位置<br>
	 *            &nbsp;&nbsp;List[2] - String : keyValue
	 * @return String[] [0] 返回数据，[1]~[n] 各导出密钥的密文
	 * @throws TAException
	 */
	public String[] G2_encExportKey(int encAlgModel, Object proKey, String keyData, String cardCounter,
			int keyHeadLength, int disperSeries, String disperFactor, List<List<Object>> UDK) throws TAException
	{
		// 检查加密算法模式
		if (encAlgModel > 1) {
			Logger.appendError("Value of parameter encAlgModel <%d> Invalid.", encAlgModel);
			throw new TAException("Value of parameter encAlgModel <%d> Invalid.", encAlgModel);
		}

		// 检查保护密钥
		String proKeyStr = null;
		if (proKey instanceof Integer) {
			if (((Integer) proKey).intValue() > 2048 || ((Integer) proKey).intValue() < 1) {
				Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
			}
			proKeyStr = String.format("K%04d", (Integer) proKey);
		}
		else if (proKey instanceof String) {
			proKeyStr = (String) proKey;
		}
		else {
			Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
		}

		// 检查分散数据
		if (keyData.length() != 12) {
			Logger.appendError("Length of parameter keyData <%d> Invalid.", keyData.length());
			throw new TAException("Length of parameter keyData <%d> Invalid.", keyData.length());
		}
		
		// 检查卡片计数器
		if (cardCounter.length() != 4) {
			Logger.appendError("Length of parameter cardCounter <%d> Invalid.", cardCounter.length());
			throw new TAException("Length of parameter cardCounter <%d> Invalid.", cardCounter.length());
		}

		// 检查Key Value长度
		if (keyHeadLength > 32) {
			Logger.appendError("Value of parameter keyHeadLength <%d> Invalid.", keyHeadLength);
			throw new TAException("Value of parameter keyHeadLength <%d> Invalid.", keyHeadLength);
		}

		if (disperSeries > 8 || disperSeries < 1) {
			Logger.appendError("Value of parameter disperSeries <%d> Invalid.", disperSeries);
			throw new TAException("Value of parameter disperSeries <%d> Invalid.", disperSeries);
		}

		// 检查分散因子
		if (disperFactor.length() % 32 != 0) {
			Logger.appendError("Length of parameter disperFactor <%d> Invalid.", disperFactor.length());
			throw new TAException("Length of parameter disperFactor <%d> Invalid.", disperFactor.length());
		}

		// 检查用户密钥个数
		if (UDK.size() > 8 || UDK.size() < 1) {
			Logger.appendError("Length of parameter UDK <%d> Invalid.", UDK.size());
			throw new TAException("Length of parameter UDK <%d> Invalid.", UDK.size());
		}

		// 拼写报文
		Bytes bytes = Driver.Commands.CommandG2.packageBuffer("%02d%s%s%s%02d%02d%s%02d",
				encAlgModel, proKeyStr, keyData, cardCounter, keyHeadLength, disperSeries, disperFactor, UDK.size());

		// 拼写密钥组数据
		for (int i = 0; i < UDK.size(); i++) {
			List<Object> list = UDK.get(i);

			// 密钥类型
			int exportkeyType = Integer.parseInt((String) list.get(0), 16);
			if (!Driver.KeyType.hasValue(exportkeyType)) {
				Logger.appendError("Value of parameter exportkeyType <%d> Invalid.", exportkeyType);
				throw new TAException("Value of parameter exportkeyType <%d> Invalid.", exportkeyType);
			}
			bytes.writeString("%03X", exportkeyType);

			// 传出密钥
			Object exportKeyType = list.get(1);
			if (exportKeyType instanceof Integer) {
				if (((Integer) exportKeyType).intValue() > 2048 || ((Integer) exportKeyType).intValue() < 1) {
					Logger.appendError("Value of parameter exportKeyType Invalid, between '1' and '2048'");
					throw new TAException("Value of parameter exportKeyType Invalid, between '1' and '2048'");
				}
				bytes.writeString("K%04d", (Integer) exportKeyType);
			}
			else if (exportKeyType instanceof String) {
				bytes.writeString((String) exportKeyType);
			}
			else {
				Logger.appendError("Type of parameter exportKey Invalid, 'int' or 'String'.");
				throw new TAException("Type of parameter exportKey Invalid, 'int' or 'String'.");
			}

			// 传出密钥数据
			String exportkeyHeadLength = (String) list.get(2);
			// Integer division means an odd-length keyValue of 2n+1 characters still passes when n
			// equals keyHeadLength.
			if (exportkeyHeadLength.length() / 2 != keyHeadLength) {
				Logger.appendError("Length of parameter exportkeyHeadLength <%d> Invalid.", exportkeyHeadLength);
				throw new TAException("Length of parameter exportkeyHeadLength <%d> Invalid.", exportkeyHeadLength);
			}
			bytes.writeString("%s", exportkeyHeadLength);
		} // for

		// 报文结束符
		bytes.writeString("%s", ";");
		byte[] msg = bytes.getBytes();
		
		// 数据交换
		byte[] rsp = comm.buffSwap(msg);
		
		String[] result = new String[UDK.size() + 1];
		// 检查返回结果
		int rc = Driver.Commands.CommandG2.checkResponse(rsp);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
	
		// 解析返回报文
		bytes = new Bytes(rsp);
		bytes.setOffset(4); // 跳过包头
		// Unlike the other commands, this response length is four hex digits, not decimal; for
		// example "0010" gives 16 bytes, which is 32 characters.
		int len = Integer.parseInt(bytes.ReadString(4), 16);
		result[0] = bytes.ReadString(len * 2);
	
		if (result[0] == null) {
			Logger.appendError("Length of result Faild.<%d>", result[0]);
			throw new TAException("Length of result Faild.<%d>", result[0]);
		}
	
		// Each exported key ciphertext is read as a fixed 16 characters, one per UDK entry, in the
		// same order as the request.
		for (int i = 1; i < result.length; i++) {
	
			result[i] = bytes.ReadString(16);
			if (result[i] == null) {
				Logger.appendError("Length of result Faild.<%d>", result[i]);
				throw new TAException("Length of result Faild.<%d>", result[i]);
			}
		}
	
		return result;
	
	}

}
