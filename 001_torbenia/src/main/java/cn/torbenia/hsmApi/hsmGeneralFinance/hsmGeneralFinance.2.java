package cn.torbenia.hsmApi.hsmGeneralFinance;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.Validator;
import cn.torbenia.logger.Logger;

/**
 * General finance helpers for MAC generation and verification, PBOC card authorisation,
 * ARPC, script encryption, key import and export, and CVV handling.
 */
public class hsmGeneralFinance
{
	/**
	 * Handle to the device command layer; every public operation below sends its request through
	 * this object.
	 */
	private HardLib hardLib = null;

	/**
	 * Attribute view of a stored symmetric key. The PBOC methods read the algorithm flag and key
	 * type from it when a key is given as an index.
	 */
	public class SymmKeyAttribute {
		int keyType;
		char keyAlg;
		String keyCV;
		String label;
		String updateTime;

		public int getKeyType() {
			return keyType;
		}

		public char getKeyAlgFlag() {
			return keyAlg;
		}

		public String getKeyCV() {
			return keyCV;
		}

		public String getKeyLabel() {
			return label;
		}

		public String getUpdateTime() {
			return updateTime;
		}
	}

	/**
	 * 验证MAC(指定分散因子)验证普通数据mac<br>
	 * (算法:国际银行标准算法)
	 * 
	 * @param algType
	 *            --算法模式: 1 ECB || 3 CBC || 5 AE || 6 EAE ||22 GMAC|| 44 CBCmac
	 * @param valueType
	 *            --补齐方式: 0:补8000(针对输入数据以 80 补齐) 1:不补齐(数据必须是 8 的整数倍) 2:右补0
	 * 
	 * @param srcKeyType
	 *            --ZMK(16字节加密密钥)类型：(LMK加密保存密钥)0x000： 000B 使用密钥索引号(0-9999) 0x000: 0003
	 *            0-ZPK, 1-ZAK, 2-TPK
	 * 
	 * @param srcKey
	 *            源密钥：使用密钥索引号(0-9999) 或LMK加密密钥(32Hex/1A+32Hex)
	 * 
	 * @param disperFactor
	 *            --分散因子：0-32个十六进制字符, <br>
	 *            或者 00-60个十六进制字符(2B+14Hex/3B+10.5Hex)
	 * 
	 * @param sessionType
	 *            --工作密钥衍生类型： 0 ：不生成工作密钥 1 ：A6_E0 生成会话工作密钥DES（仅TAK） 2 ：A6_E2 生成会话工作密钥 ECB 3
	 *            ：A6_02 生成会话工作密钥SUNI（仅TAK） 4 ：A6_22 生成会话工作密钥 CMAC 5 ：A6_50 (GBT32918)
	 * @param sessionFactor
	 *            --生成 会话密钥的参数因子：（32~64H） <br>
	 *            或 60H--》01+sessionFactor+01 +固定 24个字节<br>
	 * @param padFlag
	 *            --数据填充模式: (0~2)
	 *            0:补8000(针对输入数据以80补齐)在数据的末尾补一个8字节的80和n个8字节的00; <br>
	 *            1:不补齐;数据必须8字节的整倍数; 2:右补0;在数据的末尾补n个0；
	 * @param inData
	 *            --输入用于生成MAC的数据：（1~3936H）<br>
	 *            
	 * @param IV
	 *            --IV:16H 或者 32H 在MACalgorithm为1或5时，8字节16字符 在MACalgorithm为3,22或44时，16字节32字符
	 * @param MAC
	 *            --MAC:8H 或 16H
	 * @return true/false
	 * @throws TAException
	 */
	public boolean verifyMAC(int algType, int valueType, String srcKeyType, Object srcKey, String disperFactor,
			int sessionType, String sessionFactor, int padFlag, String inData, String IV, String MAC)
					throws TAException {

		try {
			// The key type string is normalised before it is parsed as hex. A failure here is only
			// printed, and the raw value is then parsed.
			srcKeyType = KeyUtil.getKeyType(srcKeyType);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		String srckey = "";
		try {
			// The key object is converted to the string form passed to the device. On failure,
			// srckey stays "".
			srckey = KeyUtil.getKey(srcKey);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (disperFactor == null) {
			disperFactor = "";
		}
		// Here the dispersion factor must be a multiple of 16 hex characters. The generate and
		// verify methods below require multiples of 32. An empty factor passes both checks.
		if (disperFactor.length() % 16 != 0) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"disperFactor must n*16H ...");
		}
		// This method accepts session types 0 to 4 only, while the generate methods also accept 5.
		if (sessionType < 0 || sessionType > 4) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER, "sessionType error...");
		}
		// For session types 1 and 2, the factor must be exactly 4 characters.
		if (sessionType == 1 || sessionType == 2) {
			if (!Validator.isNullOrEmpty(sessionFactor) && sessionFactor.length() == 4)
				;
			else {
				throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER, "sessionFactory is error ... ");
			}
		}

		if (null == inData)
			inData = "";
		// This path caps the input at 1968 characters; generalVerifyMAC allows 3936.
		if (inData.length() > 1968) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"inData length can't >1968 ...<%d>", inData.length());
		}

		if (Validator.lengthof(IV) % 2 != 0) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH, "IV length is error ... ");
		}

		// The MAC must be a non-empty, even number of hex characters.
		if (Validator.lengthof(MAC) % 2 != 0 || Validator.lengthof(MAC) / 2 < 1) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH, "MAC length is error ...");
		}

		boolean result = hardLib.CheckMAC_D1(algType, valueType, Integer.parseInt(srcKeyType, 16),
				srckey, disperFactor, sessionType, sessionFactor, padFlag, inData, IV, MAC);

		return result;
	}

	/**
	 * 生成普通数据MAC<br>
	 * (算法:国际银行标准算法)
	 * 
	 * @param algType
	 *            --算法模式: 1 ECB || 3 CBC || 5 AE || 6 EAE ||22 GMAC || 44 CBCmac
	 * @param valueType
	 *            --补齐方式: 0:补8000(针对输入数据以 80 补齐) 1:不补齐(数据必须是 8 的整数倍) 2:右补0
	 * 
	 * @param srcKeyType
	 *            --ZMK(16字节加密密钥)类型：(LMK加密保存密钥)0x000： 000B 使用密钥索引号(0-9999) 0x000: 0003
	 *            0-ZPK, 1-ZAK, 2-TPK
	 * 
	 * @param srcKey
	 *            源密钥：使用密钥索引号(0-9999) 或LMK加密密钥(32Hex/1A+32Hex)
	 * 
	 * @param disperFactor
	 *            --分散因子：0-32个十六进制字符, <br>
	 *            或者 00-60个十六进制字符(2B+14Hex/3B+10.5Hex)
	 * 
	 * @param sessionType
	 *            --工作密钥衍生类型： 0 ：不生成工作密钥 1 ：A6_E0 生成会话工作密钥DES（仅TAK） 2 ：A6_E2 生成会话工作密钥 3 ：A6_02
	 *            生成会话工作密钥SUNI（仅TAK） 4 ：A6_22 生成会话工作密钥 CMAC 5 ：A6_50 生成会话工作密钥 国密类型
	 * @param sessionFactor
	 *            --生成 会话密钥的参数因子：（32~64H） <br>
	 *            或 60H--》01+sessionFactor+01 +固定 24个字节<br>
	 * @param padFlag
	 *            --数据填充模式: (0~2)
	 *            0:补8000(针对输入数据以80补齐)在数据的末尾补一个8字节的80和n个8字节的00; <br>
	 *            1:不补齐;数据必须8字节的整倍数; 2:右补0;在数据的末尾补n个0；
	 * @param inData
	 *            --输入用于生成MAC的数据：（1~3936H）<br>
	 *            
	 * @param IV
	 *            --IV:16H 或者 32H 在MACalgorithm为1或5时，8字节16字符 在MACalgorithm为3,22,44时，16字节32字符
	 * @return MAC:8H 或 16H
	 * @throws TAException
	 */
	public String generalCalMAC(int algType, int valueType, String srcKeyType, Object srcKey, String disperFactor,
			int sessionType, String sessionFactor, int padFlag, String inData, String IV) throws TAException {

		try {
			srcKeyType = KeyUtil.getKeyType(srcKeyType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (disperFactor == null) {
			disperFactor = "";
		}
		if (disperFactor.length() % 32 != 0) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"disperFactor must n*32H ...");
		}
		if (sessionType < 0 || sessionType > 5) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER, "sessionType error...<%d>", sessionType);
		}

		// The single "|" evaluates both sides, which gives the same result as "||" for these
		// boolean tests. Types 1, 2 and 5 need a non-empty session factor.
		if ((sessionType == 1 || sessionType == 2 | sessionType == 5)
				&& Validator.isNullOrEmpty(sessionFactor)) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_NULL, "sessionFactory is error ... ");
		}

		// Empty input is rejected in this overload. The verify paths instead map null input to "".
		if (Validator.isNullOrEmpty(inData)) {
			Logger.appendError(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_NULL,
					"Invalid null value of parameter 'inData'");
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_NULL,
					"Invalid null value of parameter 'inData'");
		}

		if (Validator.lengthof(IV) % 2 != 0) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER, "IV length is error ... ");
		}

		String[] result = null;
		try {
			result = hardLib.GenMAC_S0(algType, valueType, Integer.parseInt(srcKeyType, 16),
					srcKey, disperFactor, sessionType, sessionFactor, padFlag, inData, IV);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			throw new TAException(e.getMessage());
		}
		return result[0];
	}

	/**
	 * 生成普通数据MAC<br>
	 * (算法:国际银行标准算法)
	 * 
	 * @param algType
	 *            --算法模式: 1 ECB || 3 CBC || 5 AE || 6 EAE ||22 GMAC || 44 CBCmac
	 * @param valueType
	 *            --补齐方式: 0:补8000(针对输入数据以 80 补齐) 1:不补齐(数据必须是 8 的整数倍) 2:右补0
	 * 
	 * @param srcKeyType
	 *            --ZMK(16字节加密密钥)类型：(LMK加密保存密钥)0x000： 000B 使用密钥索引号(0-9999) 0x000: 0003
	 *            0-ZPK, 1-ZAK, 2-TPK
	 * 
	 * @param srcKey
	 *            源密钥：使用密钥索引号(0-9999) 或LMK加密密钥(32Hex/1A+32Hex)
	 * 
	 * @param disperFactor
	 *            --分散因子：0-32个十六进制字符, <br>
	 *            或者 00-60个十六进制字符(2B+14Hex/3B+10.5Hex)
	 * 
	 * @param sessionType
	 *            --工作密钥衍生类型： 0 ：不生成工作密钥 1 ：A6_E0 生成会话工作密钥DES（仅TAK） 2 ：A6_E2 生成会话工作密钥 3 ：A6_02
	 *            生成会话工作密钥SUNI（仅TAK） 4 ：A6_22 生成会话工作密钥 CMAC 5 ：A6_50 (GBT32918)
	 * @param sessionFactor
	 *            --生成 会话密钥的参数因子：（32~64H） <br>
	 *            或 60H--》01+sessionFactor+01 +固定 24个字节<br>
	 * @param padFlag
	 *            --数据填充模式: (0~2)
	 *            0:补8000(针对输入数据以80补齐)在数据的末尾补一个8字节的80和n个8字节的00; <br>
	 *            1:不补齐;数据必须8字节的整倍数; 2:右补0;在数据的末尾补n个0；
	 * @param inData
	 *            --输入用于生成MAC的数据：（1~3936H）<br>
	 * @param IV
	 *            --IV:16H 或者 32H 在MACalgorithm为1或5时，8字节16字符 在MACalgorithm为3,22,44时，16字节32字符
	 * @return MAC:8H 或 16H
	 * @throws TAException
	 */
	public byte[] generalCalMAC(int algType, int valueType, String srcKeyType, Object srcKey, String disperFactor,
			int sessionType, String sessionFactor, int padFlag, byte[] inData, String IV) throws TAException {

		try {
			srcKeyType = KeyUtil.getKeyType(srcKeyType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (disperFactor == null) {
			disperFactor = "";
		}
		if (disperFactor.length() % 32 != 0) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"disperFactor must n*32H ...");
		}
		if (sessionType < 0 || sessionType > 5) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER, "sessionType error...<%d>", sessionType);
		}

		if ((sessionType == 1 || sessionType == 2 | sessionType == 5) && Validator.isNullOrEmpty(sessionFactor)) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_NULL, "sessionFactory is error ... ");
		}

		if (inData == null) {
			Logger.appendError(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_NULL,
					"Invalid null value of parameter 'inData'");
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_NULL,
					"Invalid null value of parameter 'inData'");
		}

		if (Validator.lengthof(IV) % 2 != 0) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH, "IV length is error ... ");
		}

		String[] result = null;
		try {
			result = hardLib.GenMAC_S0(algType, valueType, Integer.parseInt(srcKeyType, 16),
					srcKey, disperFactor, sessionType, sessionFactor, padFlag, inData, IV);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			throw new TAException(e.getMessage());
		}

		// The device returns hex, which is decoded to bytes for this byte[] overload.
		return Forms.hexStringToByte(result[0]);
	}

	/**
	 * 验证MAC(指定分散因子)验证普通数据mac<br>
	 * (算法:国际银行标准算法)
	 * 
	 * @param algType
	 *            --算法模式: 1 ECB || 3 CBC || 22 GMAC || 44 CBCmac
	 * @param valueType
	 *            --补齐方式: 0:补8000(针对输入数据以 80 补齐) 1:不补齐(数据必须是 8 的整数倍) 2:右补0
	 * 
	 * @param srcKeyType
	 *            --ZMK(16字节加密密钥)类型：(LMK加密保存密钥)0x000： 000B 使用密钥索引号(0-9999) 0x000: 0003
	 *            0-ZPK, 1-ZAK, 2-TPK
	 * 
	 * @param srcKey
	 *            源密钥：使用密钥索引号(0-9999) 或LMK加密密钥(32Hex/1A+32Hex)
	 * 
	 * @param disperFactor
	 *            --分散因子：0-32个十六进制字符, <br>
	 *            或者 00-60个十六进制字符(2B+14Hex/3B+10.5Hex)
	 * 
	 * @param sessionType
	 *            --工作密钥衍生类型： 0 ：不生成工作密钥 1 ：A6_E0 生成会话工作密钥DES（仅TAK） 2 ：A6_E2 生成会话工作密钥 3 ：A6_02
	 *            生成会话工作密钥SUNI（仅TAK） 4 ：A6_22 生成会话工作密钥 CMAC 5 ：A6_50 (GBT32918)
	 * @param sessionFactor
	 *            --生成 会话密钥的参数因子：（32~64H） <br>
	 *            或 60H--》01+sessionFactor+01 +固定 24个字节<br>
	 * @param padFlag
	 *            --数据填充模式: (0~2)
	 *            0:补8000(针对输入数据以80补齐)在数据的末尾补一个8字节的80和n个8字节的00; <br>
	 *            1:不补齐;数据必须8字节的整倍数; 2:右补0;在数据的末尾补n个0；
	 * @param inData
	 *            --输入用于生成MAC的数据：（1~3936H）<br>用于生成MAC的数据<br>
	 * @param IV
	 *            --IV:16H 或者 32H 在MACalgorithm为1或5时，8字节16字符 在MACalgorithm为3,22,44时，16字节32字符
	 * @param desMac
	 *            需要验证的MAC
	 * @return true/false
	 * @throws TAException
	 */
	public boolean generalVerifyMAC(int algType, int valueType, String srcKeyType, Object srcKey, String disperFactor,
			int sessionType, String sessionFactor, int padFlag, String inData, String IV, String desMac)
					throws TAException {

		// valueType is range-checked before anything else, accepting 0 to 44.
		if (valueType < 0 || valueType > 44) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER,
					"the value of valueType <%d> is error", valueType);
		}

		srcKeyType = KeyUtil.getKeyType(srcKeyType);

		if (disperFactor == null) {
			disperFactor = "";
		}
		if (inData == null) {
			inData = "";
		}

		if (desMac == null) {
			desMac = "";
		}

		if (disperFactor.length() % 32 != 0) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"disperFactor must n*32H ...");
		}
		if (sessionType < 0 || sessionType > 5) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER, "sessionType error...");
		}
		if (sessionType == 1 || sessionType == 2 | sessionType == 5)
			if (!Validator.isNullOrEmpty(sessionFactor))
				;
			else {
				throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_NULL, "sessionFactory is error ... ");
			}
		// The input limit is in hex characters, so 3936 hex characters is 1968 bytes.
		if (inData.length() > 3936) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH, "inData length can't >3936H ...");
		}

		if (Validator.lengthof(IV) % 2 != 0) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH, "IV length is error ... ");
		}

		String[] result = null;
		try {
			result = hardLib.GenMAC_S0(algType, valueType, Integer.parseInt(srcKeyType, 16),
					srcKey, disperFactor, sessionType, sessionFactor, padFlag, inData, IV);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_CHECK, e.getMessage());
		}

		// The MAC is recomputed, not checked by the device. The comparison ignores case, so "abcd"
		// matches "ABCD". A null desMac is mapped to "", which never equals a non-empty MAC.
		if (desMac.equalsIgnoreCase(result[0])) {
			return true;
		}

		return false;
	}

	/**
	 * 交易数据的ARQC初级验证并生成ARPC<br>
	 * 
	 * @param MDKSrcKey
	 *            基础密钥(LMK加密存储密钥)
	 * @param serialNum
	 *            产生MDK随机因子
	 * @param ATC
	 *            应用交易计数器ATC
	 * @param transactionData
	 *            交易数据(字符串)
	 * @param ARQC
	 *            卡片ARQC
	 * @param ARC
	 *            交易ARC
	 * @return 验证结果 和 ARPC
	 */
	public String[] verifyCipherAndGenARPC(Object MDKSrcKey, String serialNum, String ATC, String transactionData,
			String ARQC, String ARC) throws TAException {

		String[] result;
		try {
			// Mode 1 asks the device to both check the ARQC and produce an ARPC in one call.
			result = hardLib.checkCipherAndGenARPC_K6(1, MDKSrcKey, serialNum, ATC, transactionData, ";",
					ARQC, ARC);
		} catch (Exception e) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_CHECK, e.getMessage());
		}

		// The device's status and fields are shifted down so callers get the result fields without
		// the leading status. With status "01", both following fields move down; otherwise only
		// the first does.
		if (result[0].equals("01")) {
			result[0] = result[1];
			result[1] = result[2];
		} else {
			result[0] = result[1];
		}
		return result;
	}

	/**
	 * Eight zero bytes and eight 0xFF bytes in hex. These are used for padding, complementing and
	 * building IVs.
	 */
	private static String str16H_0 = "0000000000000000";
	private static String str16H_F = "FFFFFFFFFFFFFFFF";

	/**
	 * 生成 应用基本密钥 分散因子 (用于applet)
	 * 
	 * @param serialNum
	 *            卡片帐号
	 * @return 分散因子
	 */
	private String PBOC_MakeDisperFactor(String serialNum) {
		String disperFactor = null;

		// This method only builds a factor when serialNum is a non-empty hex string. Otherwise it
		// returns null, and the callers pass that null on as the dispersion factor.
		if (serialNum != null && serialNum.length() != 0 && Forms.isHexadecimal(serialNum)) {
			// Left-pads with sixteen zeros and then keeps the rightmost 16 characters. Short input
			// is zero-extended, and input longer than 16 keeps only its last 16 characters. For
			// example, "1234" becomes "0000000000001234".
			String str = str16H_0 + serialNum;
			str = str.substring(str.length() - str16H_0.length(), str.length());

			byte[] serial = Forms.hexStringToByte(str);
			disperFactor = str;
			try {
				// The factor is the 8-byte value followed by its bitwise complement, 16 bytes in
				// all. For example, "0000000000001234" yields "0000000000001234FFFFFFFFFFFFEDCB".
				serial = Forms.XOR(serial, Forms.hexStringToByte(str16H_F));
			} catch (TAException e) {
				Logger.appendError(cn.torbenia.common.ErrorCodes.FRMERR_FAILED, "Failed makeDisperFactor with serialNum<%s>", serialNum);
				return null;
			}
			disperFactor += Forms.byteToHexString(serial);
		}
		return disperFactor;
	}

	/**
	 * 生成PBOC规范规定的会话工作密钥分散因子
	 * 
	 * @param ATC
	 *            用于计算会话密钥的ATC，4个字节
	 * @return 会话密钥分散因子
	 */
	private String PBOC_MakeSessionFactor(String ATC) {
		String sessionFactor = null;

		// Only a 4-character hex ATC (2 bytes) gives a factor. Any other input returns null, and
		// the callers then fall back to sessionType 0 (no session key).
		if (ATC != null && ATC.length() == 4 && Forms.isHexadecimal(ATC)) {
			byte[] atc = Forms.hexStringToByte(ATC);
			// The 16-byte layout puts the ATC in bytes 6-7 and its complement in bytes 14-15, with
			// every other byte zero. For example, ATC "0012" gives
			// "00000000000000120000000000000000FFED" trimmed to 32 hex:
			// "0000000000000012000000000000FFED".
			byte[] factor = new byte[16];
			factor[6] = atc[0];
			factor[7] = atc[1];
			factor[14] = (byte) (atc[0] ^ 0xff);
			factor[15] = (byte) (atc[1] ^ 0xff);
			sessionFactor = Forms.byteToHexString(factor);
		}
		return sessionFactor;
	}

	/**
	 * 检查应用密文ARQC是否正确(PBOC规范2.0)
	 * 
	 * @param ACKey
	 *            导出的AC工作密钥（ZMK(16位算法标志+48H) 或 2048内部密钥 或 AC密钥加密下的密钥 )
	 * @param serialNum
	 *            用于计算会话密钥的卡序列号，8个字节
	 * @param ATC
	 *            用于计算会话密钥的ATC，4个字节
	 * @param transationData
	 *            用于计算MAC的交易数据，长度及内容由发卡行定义
	 * @param ARQC
	 *            8字节的应用密文
	 * @return true/false
	 * @throws Exception
	 */
	public boolean PBOC_CheckAC(Object ACKey, String serialNum, String ATC, String transationData, String ARQC)
			throws Exception {
		char keyAlg = 0;
		int macMode = 1;
		int keyType = 0x109;
		// An Integer key is treated as a stored key index, so its algorithm flag and type come
		// from the key attributes. A String key carries its algorithm flag in its first character.
		// Any other type keeps keyAlg 0 and keyType 0x109.
		if (ACKey instanceof Integer) {
			SymmKeyAttribute attr = (SymmKeyAttribute) this.getKeyInfo((Integer) ACKey);
			keyAlg = attr.getKeyAlgFlag();
			keyType = attr.getKeyType();
		} else if (ACKey instanceof String) {
			keyAlg = ((String) ACKey).charAt(0);
		}
		String IV = str16H_0;
		// Keys flagged 'X' or 'U' use MAC mode 3 with a 16-hex IV. All other keys use mode 1 with
		// a 32-hex IV, because the IV string is doubled.
		if (keyAlg == 'X' || keyAlg == 'U') {
			macMode = 3;
		} else {
			IV += str16H_0;
		}

		String disperFactor = PBOC_MakeDisperFactor(serialNum);
		String sessionFactor = PBOC_MakeSessionFactor(ATC);
		// Session derivation type 2 is requested only when a session factor could be built from
		// the ATC.
		int sessionType = 2;
		if (sessionFactor == null) {
			sessionType = 0;
		}

		// The data is sent with padding flag 1, so transaction data is used as is, and the hex
		// comparison with ARQC below ignores case.
		String rv[] = hardLib.GenMAC_S0(macMode, 8, keyType, ACKey, disperFactor, sessionType, sessionFactor, 1,
				transationData, IV);

		return ARQC.equalsIgnoreCase(rv[0]);
	}

	/**
	 * 生成应用授权回应密文，在ARQC运算正确时使用(PBOC规范2.0)
	 * 
	 * @param ACKey
	 *            导出的AC工作密钥（ZMK(16位算法标志+48H) 或 2048内部密钥 或 AC密钥加密下的密钥 ）
	 * @param serialNum
	 *            用于计算会话密钥的卡序列号，8个字节
	 * @param ATC
	 *            用于计算会话密钥的ATC，4个字节
	 * @param transationData
	 *            用于计算MAC的交易数据，如果密钥类型为MK-AC国密算法，数据长度必须为8字节倍数
	 * @param ARQC
	 *            8字节的应用密文
	 * @param ARC
	 *            2个字节的行动代码
	 * @return 8字节的应用授权回应密文
	 * @throws Exception
	 */
	public String PBOC_GenerateARPC(Object ACKey, String serialNum, String ATC, String transationData, String ARQC,
			String ARC) throws Exception {
		// An ARPC is produced only after the ARQC checks out. A failed check returns null instead
		// of throwing.
		boolean check = PBOC_CheckAC(ACKey, serialNum, ATC, transationData, ARQC);
		if (!check)
			return null;

		char keyAlg = '\0';
		int keyType = 0x109;
		byte b[] = null;
		if (ACKey instanceof Integer) {
			SymmKeyAttribute attr = (SymmKeyAttribute) this.getKeyInfo((Integer) ACKey);
			keyAlg = attr.getKeyAlgFlag();
			keyType = attr.getKeyType();
		} else if (ACKey instanceof String) {
			keyAlg = ((String) ACKey).charAt(0);
		}
		// The response block is 8 bytes for 'X' and 'U' keys and 16 bytes otherwise. It starts as
		// all zeros.
		if (keyAlg == 'X' || keyAlg == 'U') {
			b = new byte[8];
		} else {
			b = new byte[16];
		}

		String disperFactor = PBOC_MakeDisperFactor(serialNum);
		String sessionFactor = PBOC_MakeSessionFactor(ATC);
		int sessionType = 2;
		if (sessionFactor == null) {
			sessionType = 0;
		}

		// ARC goes into the first two bytes only when it is exactly 4 hex characters; otherwise
		// those bytes stay zero. The ARQC bytes are then XORed over the start of the block. For
		// example, ARC "3030" with ARQC "1122334455667788" gives "2112334455667788" followed by
		// zeros.
		if (ARC != null && ARC.length() == 4 && Forms.isHexadecimal(ARC)) {
			byte[] arc = Forms.hexStringToByte(ARC);

			b[0] = arc[0];
			b[1] = arc[1];
		}
		byte arqc[] = Forms.hexStringToByte(ARQC);
		// This loop assumes the ARQC decodes to no more bytes than the block holds (8 or 16).
		for (int i = 0; i < arqc.length; i++) {
			b[i] ^= arqc[i];
		}
		byte arpc[] = null;
		// The block is encrypted with mode 5 and no IV, using the same dispersion and session
		// factors as the ARQC check.
		arpc = hardLib.symmEncryptData(0, keyType, ACKey, disperFactor, sessionType, sessionFactor, 5, null, b);

		return Forms.byteToHexString(arpc);
	}

	/**
	 * 使用DES算法为发卡方加密数据的方法，以帮助银行脚本的加密<br>
	 * 
	 * 支持国密
	 * 
	 * @param UDKey
	 *            -- 导出的本地用户工作密钥 （ZMK(16位算法标志+48H)或者2048内部密钥、功能密钥或者AC密钥加密下的密钥）
	 * @param serialNum
	 *            --用于计算会话密钥的卡序列号（磁条卡的PAN，IC卡的卡序列号）。8个字节（16个HEX字符）
	 * @param ATC
	 *            --用于计算会话密钥的ATC，4个字节（8个HEX字符）
	 * @param sciptDataHex
	 *            --此参数是为一个十六进制字符串，为了便于理解我们用16进制表示。二进制不可显示不便于理解。具体长度由明文长度决定
	 *            ，为明文十六进制字符串的字节位数+明文长度不足8的倍数时需要填充的字节位数。用于运算的填充规则为填80后补00
	 * @return 用于传送给阅读器报文命令的密文，使用16进制表示<br>
	 * @throws TAException
	 * 
	 */
	public String PBOC_EncryptScript(Object UDKey, String serialNum, String ATC, String sciptDataHex)
			throws TAException {
		char keyAlg = '\0';
		int keyType = 0x109;
		// Same key-type resolution as in the AC methods. Only keyType is used afterwards here.
		if (UDKey instanceof Integer) {
			SymmKeyAttribute attr = (SymmKeyAttribute) this.getKeyInfo((Integer) UDKey);
			keyAlg = attr.getKeyAlgFlag();
			keyType = attr.getKeyType();
		} else if (UDKey instanceof String) {
			keyAlg = ((String) UDKey).charAt(0);
		}

		String disperFactor = PBOC_MakeDisperFactor(serialNum);
		String sessionFactor = PBOC_MakeSessionFactor(ATC);
		int sessionType = 2;
		if (sessionFactor == null)
			sessionType = 0;
		// The script data is hex-decoded and encrypted with mode 0 and no IV. Padding is left to
		// the device call.
		byte cipher[] = hardLib.symmEncryptData(0, keyType, UDKey, disperFactor, sessionType, sessionFactor,
				0, null, Forms.hexStringToByte(sciptDataHex));

		return Forms.byteToHexString(cipher);
	}	

	/**
	 * 计算脚本MAC<br>
	 * 支持国密
	 * 
	 * @param UDKey
	 *            -- 导出的的本地用户工作密钥 （ZMK(16位算法标志+48H)或者2048内部密钥、功能密钥或者AC密钥加密下的密钥）
	 * @param serialNum
	 *            --用于计算会话密钥的卡序列号（磁条卡的PAN，IC卡的卡序列号）。8个字节（16个HEX字符）
	 * @param ATC
	 *            --用于计算会话密钥的ATC，4个字节（8个HEX字符）
	 * @param sciptDataHex
	 *            --需要被运算的脚本内容，此参数是为一个十六进制字符串，为了便于理解我们用16进制表示。二进制不可显示不便于理解。
	 *            具体长度由明文长度决定，为明文十六进制字符串的字节位数+明文长度不足8的倍数时需要填充的字节位数。用于运算的填充规则为填80后补00
	 * @return 传输用于给阅读器的脚本，包含传输用脚本MAC，使用16进制字符串表示。
	 * @throws Exception
	 */
	public String PBOC_CalScriptMac(Object UDKey, String serialNum, String ATC, String sciptDataHex)
			throws Exception {
		char keyAlg = 0;
		int macMode = 1;
		int keyType = 0x109;
		// Unlike the AC check, this method does not take keyType from the stored key attributes,
		// so 0x109 is always sent.
		if (UDKey instanceof Integer) {
			SymmKeyAttribute attr = (SymmKeyAttribute) this.getKeyInfo((Integer) UDKey);
			keyAlg = attr.getKeyAlgFlag();
		} else if (UDKey instanceof String) {
			keyAlg = ((String) UDKey).charAt(0);
		}
		String IV = str16H_0;
		// The IV length follows the key algorithm exactly as in PBOC_CheckAC.
		if (keyAlg == 'X' || keyAlg == 'U') {
			macMode = 3;
		} else {
			IV += str16H_0;
		}

		String disperFactor = PBOC_MakeDisperFactor(serialNum);
		String sessionFactor = PBOC_MakeSessionFactor(ATC);
		int sessionType = 2;
		if (sessionFactor == null) {
			sessionType = 0;
		}

		String rv[] = hardLib.GenMAC_S0(macMode, 8, keyType, UDKey, disperFactor, sessionType, sessionFactor, 1,
				sciptDataHex, IV);

		return rv[0];
	}

	/**
	 * 对银行脚本的加密密文生成，以传输给阅读器<br>
	 * 使用DES算法为发卡方加密数据的方法，以帮助银行脚本的加密<br>
	 * 支持国密
	 * 
	 * @param MDKSrcKey
	 *            -- 导出的基础密钥（ZMK(16位算法标志+48H)或者2048内部密钥、功能密钥或者AC密钥加密下的密钥）
	 * @param serialNum
	 *            --用于计算会话密钥的卡序列号（磁条卡的PAN，IC卡的卡序列号）。8个字节（16个HEX字符）
	 * @param ATC
	 *            --用于计算会话密钥的ATC，4个字节（8个HEX字符）
	 * @param data
	 *            --此参数是为一个十六进制字符串，为了便于理解我们用16进制表示。二进制不可显示不便于理解。具体长度由明文长度决定
	 *            ，为明文十六进制字符串的字节位数+明文长度不足8的倍数时需要填充的字节位数。用于运算的填充规则为填80后补00 <br>
	 * 当受保护数据为非64位的整数倍时，采用80填充。对数据进行DES运算时，使用单倍长密钥进行加密<br>
	 * 当受保护数据为非64位的整数倍时，补位为80 + 00 ... 00快满的时候补满8个字节<br>
	 * @return 用于传送给阅读器报文命令的密文，使用16进制表示<br>
	 * @throws TAException
	 * 
	 */
	public String encryptScript(Object MDKSrcKey, String serialNum, String ATC, String data) throws TAException {
		if (serialNum == null) {
			serialNum = "";
		}
		if (ATC == null) {
			ATC = "";
		}

		// The length limit is checked before null is mapped to "", so a null data value passes
		// this check.
		if (Validator.lengthof(data) > 1968)
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH, "data length can't > 1968...");

		if (data == null) {
			data = "";
		}
		String result[] = hardLib.scriptEnc_K2(MDKSrcKey, serialNum, ATC, data);
		return result[0];
	}

	/**
	 * 计算银行脚本的MAC，以传输给阅读器<br>
	 * 支持国密
	 * 
	 * @param MDKSrcKey
	 *            -- 导出的基础密钥（ZMK(16位算法标志+48H)或者2048内部密钥、功能密钥或者AC密钥加密下的密钥）
	 * @param serialNum
	 *            --用于计算会话密钥的卡序列号（磁条卡的PAN，IC卡的卡序列号）。8个字节（16个HEX字符）
	 * @param ATC
	 *            --用于计算会话密钥的ATC，4个字节（8个HEX字符）
	 * @param data
	 *            --此参数是为一个十六进制字符串，为了便于理解我们用16进制表示。二进制不可显示不便于理解。具体长度由明文长度决定
	 *            ，为明文十六进制字符串的字节位数+明文长度不足16的倍数时需要填充的字节位数。用于运算的填充规则为填80后补00 <br>
	 * @return 脚本MAC，使用16进制表示<br>
	 * @throws TAException
	 * 
	 */
	public String calScriptMAC(Object MDKSrcKey, String serialNum, String ATC, String data) throws TAException {
		if (serialNum == null) {
			serialNum = "";
		}
		if (ATC == null) {
			ATC = "";
		}

		if (data == null) {
			data = "";
		}
		String result[] = hardLib.calScriptMAC_K4(MDKSrcKey, serialNum, ATC, data);
		return result[0];
	}

	/**
	 * 验证密文<br>
	 * 支持国密
	 * 
	 * @param MDKSrcKey
	 *            -- 导出的基础密钥（ZMK(16位算法标志+48H)或者2048内部密钥、功能密钥或者AC密钥加密下的密钥）
	 * @param serialNum
	 *            --用于计算会话密钥的卡序列号（磁条卡的PAN，IC卡的卡序列号）。8个字节（16个HEX字符）
	 * @param ATC
	 *            --用于计算会话密钥的ATC，4个字节（8个HEX字符）
	 * @param transactionData
	 *            -- <br>
	 *            DES当ARQC数据为74个字节，输入的时候使用131个字节。当ARQC数据为70个字节，输入数据的时候使用127个字节<br>
	 *            计算ARQC的数据，以ASCII码HEX格式存放，不含分隔符。组数方式如下： 交易金额-4字节 + 其他金额-4字节 +
	 *            终端国家代码-2字节 + 终端性能-3字节 + 交易日期-3字节 + 交易类型-1字节 +
	 *            交易计数器-4字节+55域数据，按EMV规范定义<br>
	 *            55域数据主要由下列元素组成： 终端交易属性-4字节 + 应用交易计数器-2字节 +
	 *            授权金额-6字节 + 交易货币代码-2字节 + 非周末检查（IVCVM）结果-1字节
	 * @param ARQC
	 *            -- 终端计算的ARQC
	 * @return true：验证成功 <br>
	 *         false：验证失败
	 * @throws TAException
	 * 
	 */
	public boolean verifyARQC(Object MDKSrcKey, String serialNum, String ATC, String transactionData, String ARQC)
			throws TAException {
		if (ARQC == null) {
			ARQC = "";
		}

		// The ARQC must be exactly 16 hex characters (8 bytes). A null value is mapped to ""
		// first, so it fails here with a length error.
		if (ARQC.length() != 16) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH, "ARQC length is error,it must be 16H");
		}

		try {
			// Mode 0 with ";" as the field separator. Any device failure is rethrown as a check
			// error.
			boolean result = hardLib.checkARQC_K6(0, MDKSrcKey, serialNum, ATC, transactionData, ";", ARQC);

			return result;
		} catch (Exception e) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_CHECK, e.getMessage());
		}
	}

	/**
	 * ARPC产生 <br>
	 * 支持国密
	 * 
	 * @param MDKSrcKey
	 *            -- 导出的基础密钥（ZMK(16位算法标志+48H)或者2048内部密钥、功能密钥或者AC密钥加密下的密钥）
	 * @param serialNum
	 *            --用于计算会话密钥的卡序列号（磁条卡的PAN，IC卡的卡序列号）。8个字节（16个HEX字符）
	 * @param ATC
	 *            --用于计算会话密钥的ATC，4个字节（8个HEX字符）
	 * @param ARQC
	 *            --ARQC 8个字节
	 * @param ARC
	 *            - 发卡行响应码（Authorisation Response Code）及检查认证结果<br>
	 *            如果是GB类型交易，则ARC为前两个字节；其他为前两个字节或者四个字节
	 * @return ARPC
	 * @throws TAException

	 */
	public String genARPC(Object MDKSrcKey, String serialNum, String ATC, String ARQC, String ARC) throws TAException {
		String[] result;
		try {
			// Mode 2 of the same device command is used here for ARPC generation only.
			result = hardLib.genARPC_K6(2, MDKSrcKey, serialNum, ATC, ARQC, ARC);
		} catch (Exception e) {
			throw new TAException(e.getMessage());
		}
		// Any status other than "00" is raised as a check error. On success, the second element is
		// the ARPC.
		if (!"00".equals(result[0]))
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_CHECK, "return error code = " + result[0]);
		return result[1];
	}

	/**
	 * 导出工作密钥<br>
	 * 支持国密
	 * 
	 * @param targetKeyType
	 *            --待导出密钥类型：(LMK加密保存密钥)0x000： 000B 使用密钥索引号(0-9999) 0x000: 0003
	 *            0-ZPK, 1-ZAK, 2-TPK,3-DEK,4-MK-AC,5-MK-SMI,6-MK-SMC,7-MK-DN,8-TMK,9-AWK SJJ1937 0-ZPK, 1-ZAK, 2-TPK,3-DEK,4-MK-AC,5-MK-SMI,6-MK-SMC,7-MK-DN,8-TMK
	 * @param zmkKey
	 *            -- 用于加密工作密钥的密钥传输密钥（可以是密钥索引号或LMK加密密钥)<br>
	 *            当targetKeyType为005A、005B、006A时，cZMKSrcKey将被作为密钥使用<br>
	 *            当targetKeyType为0000-0009、000E、000F时，cZMKSrcKey将被作为加密密钥使用，此时cZMKSrcKey 只能为密钥索引号
	 * @param targetKey
	 *            --待导出的密钥，可以是密钥索引号（0-9999）或LMK加密密钥或48H <br>
	 *            当targetKeyType为005A、005B、006A时，cTLMKKeyIndex必须为"|"
	 * @param targetKeyFlag
	 *            --导出的密钥格式 ：为下列之一（44）： 0：待导出密钥为1A+32H 或 16B，返回密钥无算法标志位 1：待导出密钥为1A+32H
	 *            或 16B，返回密钥带算法标志位 2：待导出密钥为1A+32H 或 16B，返回1A+ZMK加密 3：待导出密钥为X+32H 或 8B，返回密钥无算法标志位
	 *            4：待导出密钥为X+32H 或 8B，返回密钥带算法标志位 5：待导出密钥为X+32H 或 8B，返回X+ZMK加密 6：待导出密钥为U+32H 或
	 *            8B，返回密钥无算法标志位 7：待导出密钥为U+32H 或 8B，返回密钥带算法标志位 8：待导出密钥为U+32H 或 8B，返回U+ZMK加密
	 *            9：待导出密钥为Z+48H或Z+Z+32H或Z+Z+48/Z+Z+Z+48H或Z+U+32H 或 16B，返回密钥无算法标志位 B：待导出密钥为48H
	 *            或16B，返回无算法标志位的ZMK加密下的密钥 C：待导出密钥为48H 或16B，返回带算法标志位的ZMK加密下的密钥 D：待导出密钥为48H
	 *            或16B，返回1A+ZMK加密下的密钥 E：待导出密钥为48H或Z+Z+32H或Z+Z+48/Z+Z+Z+48H，返回无算法标志位的ZMK加密下的密钥
	 *            F：待导出密钥为48H或Z+Z+32H或Z+Z+48/Z+Z+Z+48H，返回带算法标志位的ZMK加密下的密钥
	 *            L：待导出密钥为48H或Z+Z+32H或Z+Z+48/Z+Z+Z+48H，返回无算法标志位ZMK加密下的密钥，ZMK半边取反 M：待导出密钥为Z+48
	 *            或Z+Z+32H或Z+Z+48/Z+Z+Z+48H 或Z+U+32H，返回ZMK加密下的密钥，ZMK半边取反
	 * @return 
	 *         成功：返回00+数据[ZMK加密下的工作密钥，KEK加密下的工作密钥]；[密钥校验值]；[工作密钥长度（SJJ1937新增）]；[算法标志（SJJ1937新增）]
	 *         ；<br>
	 *         失败：返回01+2位错误码（SJJ1937新增）<br>
	 * @throws TAException
	 * 
	 */
	public String[] exportWorkKey(String targetKeyType, Object zmkKey, Object targetKey, char targetKeyFlag)
			throws TAException {
		targetKeyType = KeyUtil.getKeyType(targetKeyType);
		// The key type is a hex string parsed base 16. For example, "000B" becomes 11.
		String result[] = hardLib.exportWorkKey_A8(Integer.parseInt(targetKeyType, 16), zmkKey, targetKey, targetKeyFlag);
		// A first element of two characters or fewer is taken as a bare error code, such as "01".
		// A successful reply is longer.
		if (result[0].length() <= 2) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_UNKNOWN, "return error code <%s>...", result[0]);
		}
		return result;
	}

	/**
	 * 导入工作密钥<br>
	 * 支持国密
	 * 
	 * @param importedKeyType
	 *            --导入的密钥类型 (ZMK(16字节加密密钥)类型)<br>
	 *            使用密钥索引号(0-9999) 000:ROOT_TMK 0000-9999<br>
	 *            0-ZPK, 1-ZAK, 2-TPK, 3-DEK, 4-MK-AC, 5-MK-SMI, 6-MK-SMC, 7-MK-DN, 8-TMK , 9-BPK SJJ1937 0-ZPK, 1-ZAK ,2-TPK, 3-DEK, 4-MK-AC, 5-MK-SMI, 6-MK-SMC, 7-MK-DN, 8-TMK ,A-BPK
	 *            0-ZPK, 1-ZAK ,2-TPK, 3-DEK 或fff,ffe,ffb 成对密钥(主密钥,主密钥使用输入受保护密钥加密下的密钥)
	 * @param zmkKey
	 *            --密钥传输时使用的密钥-ZMK<br>
	 *            LMK存储密钥：(0-9999) 01 LMK加密下的ZMK<br>
	 *            对于importedKeyType为七大主密钥时，此项将被作为zmk使用，必须为密钥索引号。 当importedKeyType为000-009时，此项将被作为zmkKeyType加工密钥使用，密钥索引号使用ROOT_TMK时，为输入受保护密钥下的密钥
	 *            当importedKeyType为成对密钥时，此项为输入受保护密钥下的密钥，必须为密钥索引号。
	 * @param importKeyCipherByZmk
	 *            --待导入的密钥密文<br>
	 *            GB/T17964-2008规定的对称密钥类型：3Hex+0B+0Hex+32H<br>
	 *            对称密钥单倍长密钥ECB或CBC分组加密<br>
	 *            GB/T17964-2008规定的对称密钥类型：3Hex+2B+0Hex+32H<br>
	 *            对称密钥双倍长密钥ECB或CBC分组加密<br>
	 *            GB/T17964-2008规定的对称密钥类型：3Hex+2B+0Hex+32H+4H+32H<br>
	 *            对称密钥数字签名时的PHI密钥<br>
	 *            等同A6指令，此项长度应加以确定 <br>
	 *            密钥类型为以下之一：<br>
	 *            9->00 : 密钥加密后使用4H+校验<br>
	 *            A->00 : 密钥加密后补00->32H<br>
	 *            B->00 : 密钥加密后补00+64H<br>
	 * @param importedKeyAlgFlag
	 *            --待导入密钥的算法标志 <br>
	 *            0：待导入的密钥为0B或1A，密钥无算法标志位 1：待导入的密钥为32H，密钥有算法标志位 2：待导入的密钥为1A+32H
	 *            3：待导入的密钥为0B或X 4：待导入的密钥为32H或X+32H 5：待导入的密钥为X 6：待导入的密钥为32H或U+32H 7：待导入的密钥为U或U+32H
	 *            8：待导入的密钥为Z+ZMK加密 9：待导入的密钥为48H或U或U+U+32H或U+U+U+48H或U+Z+32H+U+32H a：导入密钥为密钥高进加密方式<br>
	 *            SJJ1937新增 A：导入密钥为GM/T0010-2012规定的高进方式加密密钥
	 * @param storeKeyIndex
	 *            待导入的密钥转换存储的索引号，超出0-2048时按0处理
	 * @param storeKeyLabel
	 *            冗余字段
	 * @return 成功：返回00+[KEK加密下的密钥],[cANS1KeyBlockLength],[cANS1KeyBlock]<br>
	 *         失败:01+2位错误码<br>
	 * @throws TAException
	 */
	public String[] importWorkKey(String importedKeyType, Object zmkKey, String importKeyCipherByZmk,
			char importedKeyAlgFlag, int storeKeyIndex, String storeKeyLabel) throws TAException {
		importedKeyType = KeyUtil.getKeyType(importedKeyType);
		if (storeKeyLabel == null) {
			storeKeyLabel = "";
		}
		// Indexes outside 0 to 2048 are silently replaced with 0.
		if (storeKeyIndex < 0 || storeKeyIndex > 2048) {
			storeKeyIndex = 0;
		}
		// Index 0 selects store flag 'L'. Any other index selects 'K' together with that index.
		String storeFlag = (storeKeyIndex == 0) ? "L" : "K";
		String result[] = hardLib.importWorkKey_A6(Integer.parseInt(importedKeyType, 16), zmkKey, importKeyCipherByZmk,
				importedKeyAlgFlag, storeFlag.charAt(0), storeKeyIndex, storeKeyLabel);

		// As in export, a short first element is treated as an error code.
		if (result[0].length() <= 2) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_CHECK, "return error code <%s>...", result[0]);
		}

		return result;
	}

	/**
	 * 加载明文密钥打印格式<br>
	 * 
	 * @param data
	 *            Key:密钥,Abb:密钥属性,Kcv:密钥校验值,Own:密钥所有人,{}:可选操作数据<br>
	 *            SJJ1937新增：Mac:密钥Mac,Idx:密钥索引,Ver:密钥版本,#:换行
	 * @return true/false
	 * @throws TAException
	 */
	public boolean loadPrintFormat(String data) throws TAException {
		String[] result = hardLib.loadPrintFormat_PA(data);

		// Only status "00" counts as success. Any other status gives false, not an exception.
		if ("00".equals(result[0])) {
			return true;
		}

		return false;
	}

	/**
	 * 打印明文密钥
	 * 
	 * @param keyType
	 *            密钥类型(000B 或者 0~9999 )<br> 0-ZPK,1-ZAK,2-TPK,3-DEK,4-MK-AC,5-MK-SMI,6-MK-SMC,7-MK-DN,8-TMK ,9-BPK A-32双倍长手输明文密钥或带算法标识的密钥 SJJ1937 8-TMK,9-COP, A-BPK , B-TLK ,C-JMK
	 * @param keyAlgFlag
	 *            密钥加密算法标识: 0-单长密钥(1A + 32H), 1-双倍长密钥(32H), 2-三倍长密钥(48H) SJJ1937: 3-3DES 、 4-AES
	 * @param printFields
	 *            字符串数组(参数对应打印格式数组),如：printKeyElement(sk0,“Key,Abb,Kcv”)<br>
	 *            对应密钥打印格式（数组）:Key,Kcv,Abb,Own <br>
	 *            SJJ1937: Mac,Idx,Ver
	 * @return 
	 *         成功：返回用于人工确认的字段数据格式+后面加#；用于打印的数据（Key,Kcv,Abb,Own或Key,Abb,Kcv）；<br>
	 *         失败：抛出异常<br>
	 * @throws TAException
	 * 
	 */
	public String[] printKeyElement(String keyType, char keyAlgFlag, String... printFields) throws TAException {
		keyType = KeyUtil.getKeyType(keyType);
		String[] result = null;
		try {
			result = hardLib.printKey_A2(Integer.parseInt(keyType, 16), keyAlgFlag, printFields);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_UNKNOWN, e.getMessage());
		}
		// Success requires status "00". The confirmation and print fields are then moved to
		// positions 0 and 1. The third element and beyond keep their original values.
		if (!"00".equals(result[0])) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_CHECK, "return error code <%s>", result[0]);
		}
		result[0] = result[1];
		result[1] = result[2];

		return result;
	}

	/**
	 * 计算子密钥并存储/返回
	 * 
	 * @param srcKeyType
	 *            --根密钥类型：(LMK加密保存密钥)0x000： 000B 使用密钥索引号(0-9999) 0x000: 0003
	 *            0-ZPK, 1-ZAK, 2-TPK, 3-DEK, 4-MK-AC, 5-MK-SMI, 6-MK-SMC, 7-MK-DN, 8-TMK , 9-BPK SJJ1937 0-ZPK, 1-ZAK ,2-TPK, 3-DEK, 4-MK-AC, 5-MK-SMI, 6-MK-SMC, 7-MK-DN, 8-TMK ,A-BPK或fff,ffe,ffb 成对密钥(主密钥,主密钥使用输入受保护密钥加密下的密钥)
	 * @param srcKey
	 *            --srcKey(源密钥<br>
	 *            使用密钥索引号(0-9999) 或LMK加密密钥(32Hex/1A+32Hex) 当srcKeyType为(fff,ffe,ffb)成为密钥，此时，srcKey为输入保护密钥下密钥
	 * @param subKeyType
	 *            --子密钥类型(LMK加密保存密钥)0x000： 000B 使用密钥索引号(0-9999) 0x000: 0003
	 *            0-ZPK, 1-ZAK, 2-TPK, 3-DEK, 4-MK-AC, 5-MK-SMI, 6-MK-SMC, 7-MK-DN, 8-TMK , 9-BPK SJJ1937 0-ZPK, 1-ZAK ,2-TPK, 3-DEK, 4-MK-AC, 5-MK-SMI, 6-MK-SMC, 7-MK-DN, 8-TMK ,A-BPK或fff,ffe,ffb 成对密钥(主密钥,主密钥使用输入受保护密钥加密下的密钥)
	 * 
	 * @param subKeyAlgFlag
	 *            --子密钥加密算法标识: 0-单长密钥(1A + 32H), 1-双倍长密钥(32H), 2-三倍长密钥(48H)
	 *            SJJ1937: 3-3DES 、 4-AES
	 * @param disperAlgType
	 *            --算法类型 2 -银连算法 2(16位分散因子与原密钥异或) 3 -MK-SMI 4 -MK-SMC 5 -MK-DN 6 -PBOC算法主密钥分散 7-PBOC算法工作密钥推导
	 * @param disperFactor
	 *            --分散因子(此分散因子不包含长度字节) 银联算法： 2或32H 或 16H(对象卡号或密钥高进密钥值异或) MK-SMI: <br>
	 *            2B+密钥索引(4Hex),如：023ffd 或者 3B+密钥索引(6Hex)，如：034ffffd PBOC：计算会话密钥的计数器 IC卡数据流：1+8H ATC+8H<br>
	 *            磁条卡数据流：11+8H ATC+ 000000+8H 其中ATC为8字符格式，为10进制且不足8位右对齐左补0, 如：2013 -》 00002013
	 * @param IV
	 *            --加密因子，仅在disperAlgType为5时传给设备，其他情况传空
	 * @param storeKeyIndex
	 *            --子密钥存储索引(<br>
	 *            0：不存储密钥(按-1传给设备);-1：使用内部密钥索引号； 1-9999: 正常索引号(8000-8FFF为国密标准索引号)，1-2048密钥校验值为000000，
	 *            2001-3000密钥校验值为000000,成对密钥请用5位索引号
	 * @param storeKeyLabel
	 *            --子密钥存储标签(当前 冗余)
	 * @return 
	 *         成功：返回一个数组，具体内容为（00，子密钥密文(根密钥加密下的子密钥),密钥校验值,子密钥长度,子密钥算法标记,存储索引号）<br>
	 *         失败：抛出异常<br>
	 * @throws TAException
	 * 
	 */
	public String[] diverAndGenNewKey(String srcKeyType, Object srcKey, String subKeyType, char subKeyAlgFlag,
			int disperAlgType, String disperFactor, String IV, int storeKeyIndex, String storeKeyLabel)
					throws TAException {
		srcKeyType = KeyUtil.getKeyType(srcKeyType);
		subKeyType = KeyUtil.getKeyType(subKeyType);

		// A caller's 0 ("do not store") is sent to the device as -1.
		if (storeKeyIndex == 0)
			storeKeyIndex = -1;

		// IV is sent only for disperAlgType 5; every other type gets an empty string regardless of
		// the IV argument.
		String result[] = hardLib.disperGenKey_KD(Integer.parseInt(srcKeyType, 16), srcKey,
				Integer.parseInt(subKeyType, 16), subKeyAlgFlag, disperAlgType,
				(disperAlgType == 5) ? IV : "", disperFactor, storeKeyIndex, storeKeyLabel);

		// A short first element means the device returned an error code rather than key data.
		if (result[0].length() <= 2) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_CHECK, "return result is error");
		}

		return result;
	}

	/**
	 * 生成CVV/CVV2/iCVV/dCVV<br>
	 * 
	 * @param CVK
	 *            --CVV BPK/CVK加密保存密钥(0-9999) 或 CVV BPK/CVK明文密钥
	 * @param mainAccount
	 *            --应用主账号(19个字符)
	 * @param deadTime
	 *            --卡的有效期 YYMM
	 * @param serviceCode
	 *            --卡的服务代码(3个字符)
	 * @return CVV/CVV2/iCVV
	 * @throws TAException
	 */
	public String genCVV(Object CVK, String mainAccount, int deadTime, int serviceCode) throws TAException {
		String[] result;

		try {
			// The expiry is zero-padded to four digits and the service code to three. For example,
			// deadTime 501 becomes "0501" and serviceCode 1 becomes "001". ";" is passed as the
			// field separator.
			result = hardLib.genCVV_CW(CVK, mainAccount, ";", String.format("%04d", deadTime),
					String.format("%03d", serviceCode));
		} catch (Exception e) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_UNKNOWN, e.getMessage());
		}

		// A result of two characters or fewer is an error code, not a CVV.
		if (result[0].length() <= 2) {
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_CHECK, "return result is error...");
		}

		return result[0];
	}

	/**
	 * 验证CVV/CVV2/iCVV<br>
	 * 
	 * @param CVK
	 *            --CVV BPK/CVK加密保存密钥(0-9999) 或 CVV BPK/CVK明文密钥
	 * @param CVV
	 *            -- CVV/CVV2/iCVV，Include:CVV3(磁条tag找到：tag95 bit3 = 1：PayPass M/Chip,tag82 byte2/1 bit3 = 1：Magstripe M/Chip)
	 * @param mainAccount
	 *            -- 应用主账号(19个字符)
	 * @param validity
	 *            -- 卡的有效期 YYMM
	 * @param serviceCode
	 *            -- 卡的服务代码(3个字符)
	 * @return 是否验证通过
	 * @throws TAException
	 */
	public boolean verifyCVV(Object CVK, String CVV, String mainAccount, int validity, int serviceCode)
			throws TAException {
		String[] result = null;

		try {
			result = hardLib.checkCVV_CY(CVK, CVV, mainAccount, ";", String.format("%04d", validity),
					String.format("%03d", serviceCode));
		} catch (Exception e) {
			// A TAException from the device call means the CVV did not verify, so false is
			// returned. Any other exception is wrapped as an unknown error.
			if (e instanceof TAException) {
				return false;
			}
			throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_UNKNOWN, e.getMessage());
		}

		// Only status "00" means the CVV matched.
		if (!"00".equals(result[0])) {
			return false;
		}

		return true;
	}
}
