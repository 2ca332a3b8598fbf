package cn.torbenia.hsmApi.hsmGeneralFinance;
import cn.torbenia.SJJ1310.devices.Driver;
import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.encoders.Padding;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import cn.torbenia.net.Communication;
import java.util.ArrayList;

public class hsmGeneralFinance {

	private HardLib hardLib = null;

	/**
	 * 生成RSA公钥MAC.
	 * 
	 * @param rsaPublicKey
	 *            RSA公钥
	 * @param AuthenticationData
	 *            输入的附加数据，最大长度为128字节，如果不输入附加数据，则认为是附加数据为空串AuthenticationData ==
	 *            null 或者AuthenticationData = new byte[0]
	 * @return MAC数据
	 * @throws TAException
	 */
	public byte[] generalRSApublicKeyMAC(byte[] rsaPublicKey, byte[] AuthenticationData) throws TAException {
		// A null AuthenticationData is treated as empty. The 128-byte limit is checked on the raw
		// array.
		if (AuthenticationData == null) AuthenticationData = new byte[0];
		if (AuthenticationData.length > 128) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.length);
		}
		// Always uses mode 1 for the RSA MAC.
		return hardLib.EO_produceRSAMAC(1, rsaPublicKey, AuthenticationData);
	}

	public byte[] generalSM2publicKeyMAC(byte[] sm2PublicKey, String AuthenticationData) throws TAException {
		if (AuthenticationData == null) AuthenticationData = new String();
		// The limit is measured on bytes from the platform default charset, so 128 characters of
		// non-ASCII text can exceed it.
		if (AuthenticationData.getBytes().length > 128) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.getBytes().length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.getBytes().length);
		}
		// The SM2 variant is generalEccPublicKeyMAC with curveFlag fixed to 7.
		return hardLib.TQ_produceSM2MAC(7, sm2PublicKey, AuthenticationData);
	}

	public byte[] generalEccPublicKeyMAC(int curveFlag, byte[] publicKey, String AuthenticationData) throws TAException {
		if (AuthenticationData == null) AuthenticationData = new String();
		if (AuthenticationData.getBytes().length > 128) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.getBytes().length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.getBytes().length);
		}
		return hardLib.TQ_produceSM2MAC(curveFlag, publicKey, AuthenticationData);
	}

	/**
	 * 用TPK加密的PIN BLOCK转换成公钥Ex加密的PIN BLOCK,公钥可以没有MAC.
	 * 
	 * @param tpkKey
	 *            tpk 可以使用hex 或者keyIndex ,keyType 为keyCipher
	 * @param tpkPIN
	 *            要转换的PIN BLOCK
	 * @param PINBLOCK
	 *            tpk 的 pinBlockFormat
	 * @param pan
	 *            主账号，PINBLOCK == 4 时，长度不足18位时采用F填充至18位
	 * @param publicKeyFlag
	 *            公钥模式 ：0-RSA 1-ECC
	 * @param publicKey
	 *            传入的是公钥数据时有效。
	 * @param keyCheck
	 *            传入的是公钥数据时有效。当输入的公钥没有Mac时，KeyCheck=null,否则KeyCheck=new byte[32].
	 * @param publicKeyMAC
	 *            传入的是公钥数据时有效。
	 * @param publicKeyPINBLOCK
	 *            公钥加密的PIN BLOCK格式
	 * @param publicKeyPadding
	 *            传入的是公钥数据时 RSA算法时有效。
	 * @return 返回的是用公钥Ex加密PIN的密文
	 * @throws TAException
	 */
	public byte[] transferPintpk2PublicKey(
			Object tpkKey, String tpkPIN, int PINBLOCK, String pan,
			int publicKeyFlag, byte[] publicKey, byte[] keyCheck, byte[] publicKeyMAC, int publicKeyPINBLOCK, int publicKeyPadding
			) throws TAException {
		byte[] reault = null;
		// For PIN block format 4 a short PAN is padded with F up to 18 characters. A 12-digit PAN
		// gains 6 Fs. Since only eight Fs are appended, a PAN shorter than 10 characters stays
		// short of 18. A null pan throws NullPointerException here only when PINBLOCK is 4.
		if (PINBLOCK == 4 && pan.length() < 18) {
			pan = (pan + "FFFFFFFF").substring(0, 18);
		}
		// The fixed arguments 1 and "" are passed unchanged on every call.
		reault = hardLib.N7_TransferPinCipherTpk2PublicKey(
				tpkKey, tpkPIN, PINBLOCK, pan,
				publicKeyFlag, publicKey, keyCheck, publicKeyMAC, 1, "", publicKeyPINBLOCK, publicKeyPadding
				);
		return reault;
	}

	/**
	 * 用密钥保护密钥加密导出密钥
	 * 
	 * @param encAlgModel
	 *            加密模式
	 * @param proKeyType
	 *            传入加密密钥的类型
	 * @param proKey
	 *            加密的密钥 proKeyType = 0x000 or proKeyType = 0x001 ==>
	 *            proKey=new Integer(keyIndex) proKeyType = 其他 ==>
	 *            proKey=new String(key)
	 * @param proKeyDisperFactor
	 *            密钥加密密钥分散因子
	 * @param sessionKeyType
	 *            传入离散密钥的类型
	 * @param sessionKeyFactor
	 *            离散因子的值
	 * @param exportKeyType
	 *            传入要导出密钥的类型
	 * @param exportKey
	 *            传入要导出密钥
	 * @param exporKeyDisperFactor
	 *            导出密钥分散因子
	 * @param keyHead
	 *            传入要导出密钥的密钥头
	 * @param extendFlag
	 *            扩展标记：<br>
	 *            'P':表示导出的密钥有生成Padding<br>
	 *            其他值按无扩展处理
	 * @param PADFlag
	 *            填充标识
	 * @param IV
	 *            ExtendFlag == P 模式为CBC 时，IV值必须设置
	 * @return
	 * @throws TAException
	 */
	public String[] encExportKeyByProKey(
			int encAlgModel, String proKeyType, Object proKey,
			String proKeyDisperFactor,
			int sessionKeyType, String sessionKeyFactor,
			String exportKeyType, Object exportKey, String exporKeyDisperFactor,
			String keyHead, char extendFlag, int PADFlag,
			String IV
			) throws TAException {
		String[] result = null;
		// The normalised key types are parsed as hex below, so getKeyType must return a hex string
		// or parseInt throws NumberFormatException.
		proKeyType = KeyUtil.getKeyType(proKeyType);
		exportKeyType = KeyUtil.getKeyType(exportKeyType);
		// An IV is required only for the 'P' extension in mode 1. Any other combination clears
		// extendFlag to a space and the IV to empty, so a caller's IV is dropped outside that
		// case.
		if (extendFlag == 'P' && encAlgModel == 1) {
			if (IV == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter IV must be not null When extendFlag ==\'P\' && encAlgModel == 1 <%d>");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter IV must be not null When extendFlag ==\'P\' && encAlgModel == 1 <%d>");
			}
		} else {
			extendFlag = ' ';
			IV = new String();
		}
		result = hardLib.SH_protectExportKeyByProKey(
				encAlgModel, Integer.parseInt(proKeyType, 16), proKey,
				proKeyDisperFactor,
				sessionKeyType, sessionKeyFactor,
				Integer.parseInt(exportKeyType, 16), exportKey, exporKeyDisperFactor,
				keyHead, extendFlag, PADFlag, IV
				);
		return result;
	}

	/**
	 * 用指定的密钥对RSA公私钥进行保护<br>
	 * 
	 * @param encAlgModel
	 *            加密模式,0-电子密码本模式（ECB），1-密码块链模式（CBC）
	 * @param proKeyType
	 *            密钥类型
	 * @param proKey
	 *            传入加密密钥的密文
	 * @param proKeyDisperFactor
	 *            密钥分散因子 Hex String，长度须为32的倍数
	 * @param keyIndex
	 *            传入需要加密密钥的索引值
	 * @param priKeyData
	 *            私钥数据
	 * @param extendFlag
	 *            扩展标记：<br>
	 *            'P':表示导出的密钥有生成Padding <br>
	 * @param padFlag
	 *            填充标识
	 * @param outputFormat
	 *            输出的格式，extendFlag == 'P' 时不大于2
	 * @param IV
	 *            ExtendFlag == P 模式为CBC 时，IV长度须为16的倍数
	 * @return
	 * @throws TAException
	 */
	public ArrayList<byte[]> symmEncExportRSAkey(int encAlgModel, String proKeyType,
			Object proKey, String proKeyDisperFactor,
			Object keyIndex, byte[] priKeyData, char extendFlag, int padFlag,
			int outputFormat, String IV) throws TAException {
		proKeyType = KeyUtil.getKeyType(proKeyType);
		// The outputFormat and IV checks apply only with extendFlag 'P'. In CBC mode (1) the IV
		// must be a multiple of 16 characters, so an empty IV passes. A null IV throws
		// NullPointerException here.
		if (extendFlag == 'P') {
			if (outputFormat > 2) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter outputFormat<%d> Invalid.", outputFormat);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter outputFormat<%d> Invalid.", outputFormat);
			}
			if (encAlgModel == 1) {
				if ((IV.length() % 16) != 0) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter IV<%d> Invalid.", IV.length());
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter IV<%d> Invalid.", IV.length());
				}
			}
		}
		// The dispersion factor must be a multiple of 32 characters, with 0 allowed. A null value
		// throws NullPointerException rather than TAException.
		if ((proKeyDisperFactor.length() % 32) != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
		}
		// priKeyData is not forwarded; an empty array is sent in its place, so both overloads send
		// the same request.
		ArrayList<byte[]> result = hardLib.TR_encExportRSAKey(encAlgModel, Integer.parseInt(proKeyType, 16), proKey, proKeyDisperFactor, ' ', keyIndex, new byte[] {}, extendFlag, padFlag, outputFormat, IV);
		return result;
	}

	/**
	 * 用指定的密钥对RSA公私钥进行保护<br>
	 * 
	 * @param encAlgModel
	 *            加密模式,0-电子密码本模式（ECB），1-密码块链模式（CBC）
	 * @param proKeyType
	 *            密钥类型
	 * @param proKey
	 *            传入加密密钥的密文
	 * @param proKeyDisperFactor
	 *            密钥分散因子 Hex String，长度须为32的倍数
	 * @param key
	 *            密钥索引 或 密钥
	 * @param extendFlag
	 *            扩展标记：<br>
	 *            'P':表示导出的密钥有生成Padding <br>
	 * @param padFlag
	 *            填充标识
	 * @param outputFormat
	 *            输出的格式，extendFlag == 'P' 时不大于2
	 * @param IV
	 *            ExtendFlag == P 模式为CBC 时，IV长度须为16的倍数
	 * @return
	 * @throws TAException
	 */
	public ArrayList<byte[]> symmEncExportRSAkey(int encAlgModel, String proKeyType,
			Object proKey, String proKeyDisperFactor,
			Object key, char extendFlag, int padFlag, int outputFormat,
			String IV) throws TAException {

		proKeyType = KeyUtil.getKeyType(proKeyType);
		if (extendFlag == 'P') {
			if (outputFormat > 2) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter outputFormat<%d> Invalid.", outputFormat);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter outputFormat<%d> Invalid.", outputFormat);
			}
			if (encAlgModel == 1) {
				if ((IV.length() % 16) != 0) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter IV<%d> Invalid.", IV.length());
					throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter IV<%d> Invalid.", IV.length());
				}
			}
		}
		if ((proKeyDisperFactor.length() % 32) != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
		}
		ArrayList<byte[]> result = hardLib.TR_encExportRSAKey(
				encAlgModel, Integer.parseInt(proKeyType, 16), proKey, proKeyDisperFactor,
				' ', key, new byte[] {}, extendFlag, padFlag, outputFormat, IV
				);

		return result;
	}

	/**
	 * 接收对称加密的RSA密钥
	 * 
	 * @param encAlgModel
	 *            加密模式,0-电子密码本模式（ECB），1-密码块链模式（CBC）
	 * @param proKeyType
	 *            密钥类型
	 * @param proKey
	 *            传入加密密钥的密文
	 * @param proKeyDisperFactor
	 *            密钥分散因子 Hex String，长度须为32的倍数
	 * @param keyIndex
	 *            索引值，为99时不使用标签
	 * @param RSAkeyLable
	 *            标签值
	 * @param pubKeyData
	 *            公钥
	 * @param d
	 *            d
	 * @param P
	 *            P
	 * @param Q
	 *            Q
	 * @param dP
	 *            dP
	 * @param dQ
	 *            dQ
	 * @param qInv
	 *            qInv
	 * @return
	 * @throws TAException
	 */
	public byte[] symmEncImportRSAkey(int encAlgModel, String proKeyType,
			Object proKey, String proKeyDisperFactor, int keyIndex,
			String RSAkeyLable, byte[] pubKeyData, byte[] d, byte[] P,
			byte[] Q, byte[] dP, byte[] dQ, byte[] qInv
			) throws TAException {
		proKeyType = KeyUtil.getKeyType(proKeyType);
		// Index 99 means no label is used, so any label the caller passed is discarded.
		if (keyIndex == 99) {
			RSAkeyLable = "";
		}
		if ((proKeyDisperFactor.length() % 32) != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
		}
		// This single-device import passes 'K' as the flag, whereas the multi-device overload
		// passes a space.
		byte[] result = hardLib.TS_encImportRSAKey(encAlgModel, Integer.parseInt(proKeyType, 16), proKey, proKeyDisperFactor, 'K', keyIndex, RSAkeyLable, pubKeyData, d, P, Q, dP, dQ, qInv);
		return result;
	}

	/**
	 * 接收对称加密的RSA密钥，并同步到各台加密机<br>
	 * 
	 * @param encAlgModel
	 *            加密模式,0-电子密码本模式（ECB），1-密码块链模式（CBC）
	 * @param proKeyType
	 *            密钥类型
	 * @param proKey
	 *            传入加密密钥的密文
	 * @param proKeyDisperFactor
	 *            密钥分散因子 Hex String，长度须为32的倍数
	 * @param keyIndex
	 *            索引值，为99时不使用标签
	 * @param RSAkeyLable
	 *            标签值
	 * @param pubKeyData
	 *            公钥
	 * @param d
	 *            d
	 * @param P
	 *            P
	 * @param Q
	 *            Q
	 * @param dP
	 *            dP
	 * @param dQ
	 *            dQ
	 * @param qInv
	 *            qInv
	 * @param cover
	 *            0-不先行导入，只向缺少该密钥的加密机保存；1-先导入密钥，再向缺少该密钥的加密机保存
	 * @return 各加密机的失败信息
	 * @throws TAException
	 */
	public ArrayList<String> symmEncImportRSAkey(
			int encAlgModel, String proKeyType,
			Object proKey, String proKeyDisperFactor, int keyIndex,
			String RSAkeyLable, byte[] pubKeyData, byte[] d,
			byte[] P, byte[] Q, byte[] dP, byte[] dQ,
			byte[] qInv, int cover) throws TAException {

		// Checked before any other argument so an invalid mode never reaches the device.
		if (cover != 1 && cover != 0) {
			Logger.appendError(ErrorCodes.FRMERR_CONFIG_PARAMETER, "The cover parameter <%d> Invalid.", cover);
			throw new TAException(ErrorCodes.FRMERR_CONFIG_PARAMETER, "The cover parameter <%d> Invalid.", cover);
		}

		proKeyType = KeyUtil.getKeyType(proKeyType);
		if (keyIndex == 99) {
			RSAkeyLable = "";
		}
		if ((proKeyDisperFactor.length() % 32) != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor.length());
		}

		// With cover == 1 the key is first imported through the default path. Devices that still
		// report code 45 afterwards get a targeted save in the loop below.
		if (cover == 1) {
			hardLib.TS_encImportRSAKey(encAlgModel, Integer.parseInt(proKeyType, 16), proKey, proKeyDisperFactor, ' ', keyIndex, RSAkeyLable, pubKeyData, d, P, Q, dP, dQ, qInv);
		}
		// Queries every device for the key at keyIndex. Each Ret carries the device name and its
		// raw response.
		ArrayList<Communication.Ret> rets = hardLib.TP_getPublickeyInfoBufferSwapAll(0, keyIndex);
		ArrayList<String> result = new ArrayList<>();
		int retsLength = rets.size();
		Communication.Ret ret = null;
		int rc = 0;
		for (int i = 0; i < retsLength; i++) {
			ret = rets.get(i);
			// A first return byte of 100 marks a device that could not be reached. It is reported
			// and no save is attempted there.
			if (ret.getHsmReturn()[0] == 100) {
				result.add(ret.getName() + ": Failed to get key. Socket error.");
			} else {
				rc = Driver.Commands.CommandTP.checkResponse(ret.getHsmReturn());
				// 45: the key is missing on this device, so save it there
				if (rc == 45) {
					// The name is split on a space and the first token has its first five
					// characters dropped to get the host passed to the targeted save. A name with
					// a different layout would yield a wrong host or throw.
					String[] ipAndPort = ret.getName().split(" ");
					String host = ipAndPort[0].substring(5);
					try {
						hardLib.TS_encImportRSAKey(encAlgModel, Integer.parseInt(proKeyType, 16), proKey, proKeyDisperFactor, ' ', keyIndex, RSAkeyLable, pubKeyData, d, P, Q, dP, dQ, qInv, host);
					} catch (TAException e) {
						result.add(ret.getName() + ": Failed to save key. ErrorCode is: " + e.getErrorCode());
					}
				} else if (rc != 0) {
					Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
					result.add(ret.getName() + ": Failed to get key. ErrorCode is: " + rc);
				}
			}
		}
		return result;
	}

	/**
	 * 将非对称密钥加密的PIN转换为ZPK加密.
	 * 
	 * @param asymmAlg
	 *            非对称算法
	 * @param privateKey
	 *            私钥
	 * @param pinCipherType
	 *            密文类型
	 * @param padFlagAsymm
	 *            填充模式
	 * @param zpk
	 *            zpk 密钥
	 * @param pinblockType
	 *            zpk 的 pinblockType
	 * @param pan
	 *            主账号，明文
	 * @param srcPinCipher
	 *            源PIN密文
	 * @param T
	 *            扩展标识，为'T'时macType只能为1或3
	 * @param macType
	 *            T == 'T' 时有效 1：DEA 3：3DES
	 * @param macPad
	 *            PAD标识
	 * @return
	 * @throws TAException
	 */
	public String[] transferAscPinSm2ToZpk(
			int asymmAlg, Object privateKey,
			int pinCipherType, int padFlagAsymm, Object zpk, int pinblockType,
			String pan, byte[] srcPinCipher,
			char T, int macType, int macPad
			) throws TAException {
		String[] result = null;
		// With the 'T' extension only macType 1 (DEA) or 3 (3DES) is accepted. Other extension
		// values pass macType through unchecked.
		if (T == 'T') {
			if (macType == 1 || macType == 3) {
			} else {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of Parameter macType Faild.<%d> ", macType);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of macType pinblockType Faild.<%d> ", macType);
			}
		}
		result = hardLib.N6_TransferPinCipherAsymm2Zpk(
				asymmAlg, privateKey,
				pinCipherType, padFlagAsymm, zpk, pinblockType,
				pan, srcPinCipher, T, macType, macPad
				);
		return result;
	}

	/**
	 * 将非对称密钥加密的PIN转换为ZPK加密
	 * 
	 * @param asymmAlg
	 *            非对称算法
	 * @param privateKey
	 *            私钥
	 * @param padFlagAsymm
	 *            填充模式
	 * @param zpk
	 *            zpk 密钥
	 * @param pinblockType
	 *            PIN BLOCK格式代码
	 * @param pan
	 *            主账号，明文
	 * @param srcPinCipher
	 *            源PIN密文
	 * @return 结果的第一项
	 * @throws TAException
	 */
	public String transferAscPinSm2ToZpk(
			int asymmAlg, Object privateKey,
			int padFlagAsymm, Object zpk,
			int pinblockType, String pan,
			byte[] srcPinCipher
			) throws TAException {
		// pinCipherType is fixed to 1, with extension 'A', DES and data padding. Only the first
		// element of the device result is returned.
		String[] result = hardLib.N6_TransferPinCipherAsymm2Zpk(
				asymmAlg, privateKey,
				1, padFlagAsymm, zpk,
				pinblockType, pan, srcPinCipher,
				'A', 1 /* DES */, 4/* DATA PAD */
				);
		return result[0];
	}

	public String[] transferAscPinSm2ToZpk(
			int asymmAlg, Object privateKey,
			int pinCipherType, int padFlagAsymm,
			Object zpk, int pinblockType, String pan,
			byte[] srcPinCipher
			) throws TAException {
		String[] result = hardLib.N6_TransferPinCipherAsymm2Zpk(
				asymmAlg, privateKey,
				pinCipherType, padFlagAsymm, zpk,
				pinblockType, pan, srcPinCipher,
				'A', 1 /* DES */, 4/* DATA PAD */
				);
		return result;
	}

	/**
	 * 生成工作密钥
	 * 
	 * @param keyType
	 *            传入密钥的类型
	 * @param LmkKeyFlag
	 *            LMK密钥标识
	 * @param ZMKKey
	 *            密钥加密密钥
	 * @param ZMKKeyFlag
	 *            密钥加密密钥标识
	 * @param storeKeyIndex
	 *            存储到的key索引，0或负数表示不存储
	 * @param storeKeyLabel
	 *            label of key
	 * @return
	 * @throws TAException
	 */
	public ArrayList<String> genWorkKeyEncEx(
			String keyType, char LmkKeyFlag,
			Object ZMKKey, char ZMKKeyFlag,
			int storeKeyIndex, String storeKeyLabel
			) throws TAException {
		keyType = KeyUtil.getKeyType(keyType);

		String zmkKey = KeyUtil.getKey(ZMKKey);

		// A negative index is clamped to 0, which means do not store. A nonzero index selects the
		// 'K' store flag, and otherwise a space is sent.
		if (storeKeyIndex < 0) {
			storeKeyIndex = 0;
		}
		String storeFlag = (storeKeyIndex == 0) ? "" : "K";
		ArrayList<String> result = hardLib.genWorkKeyEnc_A0Ex(
				1, Integer.parseInt(keyType, 16), LmkKeyFlag, zmkKey, ZMKKeyFlag,
				(storeFlag == "") ? ' ' : storeFlag.charAt(0), storeKeyIndex, storeKeyLabel
				);
		return result;
	}

	/**
	 * 生成工作密钥
	 * 
	 * @param keyType
	 *            传入密钥的类型
	 * @param LmkKeyFlag
	 *            LMK密钥标识
	 * @param ZMKKey
	 *            密钥加密密钥
	 * @param ZMKKeyFlag
	 *            密钥加密密钥标识
	 * @param storeKeyIndex
	 *            存储到的key索引，0或负数表示不存储
	 * @param storeKeyLabel
	 *            label of key
	 * @return
	 * @throws TAException
	 *             返回结果第一项长度不足8时
	 */
	public String[] genWorkKeyEnc(
			String keyType, char LmkKeyFlag,
			Object ZMKKey, char ZMKKeyFlag,
			int storeKeyIndex, String storeKeyLabel
			) throws TAException {
		keyType = KeyUtil.getKeyType(keyType);

		String zmkKey = KeyUtil.getKey(ZMKKey);
		if (storeKeyIndex < 0) storeKeyIndex = 0;
		String storeFlag = (storeKeyIndex == 0) ? "" : "K";

		String[] result = hardLib.genWorkKeyEnc_A0(
				1, Integer.parseInt(keyType, 16), LmkKeyFlag, zmkKey, ZMKKeyFlag,
				(storeFlag == "") ? ' ' : storeFlag.charAt(0), storeKeyIndex, storeKeyLabel
				);
		// A first element shorter than 8 characters is treated as a malformed device reply and
		// rejected.
		if (result[0].length() < 8) {
			throw new TAException(ErrorCodes.FRMERR_CHECK, "返回结果错误");
		}
		return result;
	}

	/**
	 * 用ZPK加密PIN
	 * 
	 * @param key
	 *            加密密钥
	 * @param PIN
	 *            PIN值
	 * @param PINBLOCK
	 *            PIN BLOCK格式
	 * @param PAN
	 *            主账号，明文
	 * @return ZPK PIN密文数据
	 * @throws TAException
	 */
	public String generateZPKCharPIN(
			Object key, String PIN, int PINBLOCK, String PAN
			) throws TAException {
		return hardLib.P6_ZPKEncryptPIN(
				key, PIN, PINBLOCK, PAN
				);
	}

	/**
	 * 将ZPK加密的PIN转换为另一密钥加密
	 * 
	 * @param zpkKey
	 *            加密源PIN的密钥或索引
	 * @param keyType
	 *            目标加密密钥的密钥类型
	 * @param key
	 *            目标加密密钥
	 * @param srcPIN
	 *            PIN密文值
	 * @param srcPINBLOCK
	 *            源PIN BLOCK格式
	 * @param srcPAN
	 *            源主账号，明文
	 * @param PINBLOCK
	 *            目标PIN BLOCK格式
	 * @param PAN
	 *            主账号，明文
	 * @return
	 * @throws TAException
	 */
	public String[] transferZpkCharPin(
			Object zpkKey, String keyType, Object key,
			String srcPIN, int srcPINBLOCK, String srcPAN,
			int PINBLOCK, String PAN
			) throws TAException {
		keyType = KeyUtil.getKeyType(keyType);
		return hardLib.P7_TransferZpkPIN(
				zpkKey, Integer.parseInt(keyType, 16), key, srcPIN,
				srcPINBLOCK, srcPAN, PINBLOCK, PAN
				);
	}

	/**
	 * 多块加密，各块分别填充后合并加密，每次最多发送4096字节。
	 * 
	 * @param keyType
	 *            密钥类型
	 * @param key
	 *            加密的密钥
	 * @param disperFactor
	 *            分散因子，长度须为32的倍数
	 * @param sessionType
	 *            会话密钥类型
	 * @param sessionFactor
	 *            会话密钥因子
	 * @param inData
	 *            要加密的数据块
	 * @param paddingMode
	 *            填充模式 0-PBOC 1-ISO9797方法2 2-ISO9797方法1 3-ANSI X9.23
	 * @return 与输入各块对应的密文块
	 * @throws TAException
	 */
	public ArrayList<byte[]> blocksEncrypt(
			String keyType, Object key, String disperFactor,
			int sessionType, String sessionFactor,
			ArrayList<byte[]> inData, int paddingMode
			) throws TAException {
		keyType = KeyUtil.getKeyType(keyType);
		// A null input list returns null without contacting the device. An empty list passes
		// through and returns an empty list.
		if (inData == null) return null;
		// A null dispersion factor is treated as empty, which passes the multiple-of-32 check.
		if (disperFactor == null) disperFactor = new String();
		if ((disperFactor.length() % 32) != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of disperFactor=<%d> Invalid.", disperFactor.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of disperFactor=<%d> Invalid.", disperFactor.length());
		}
		Bytes b = new Bytes();
		byte[] ba = null;
		// Holds the padded length of each input block in input order. The output list is cut from
		// the joined ciphertext using these lengths, so it must match the order of writes to b.
		int[] dlength = new int[inData.size()];
		switch (paddingMode) {
			case 0:
				for (int i = 0; i < dlength.length; i++) {
					ba = inData.get(i);
					if (ba != null) {
						ba = Padding.PBOCEncPadding(inData.get(i), 16);
						dlength[i] = ba.length;
					} else {
						// A null block under PBOC padding contributes zero bytes and yields an
						// empty entry at its position in the result. The other padding modes pass
						// null straight to the padding routine.
						dlength[i] = 0;
					}
					b.writeBytes(ba);
				}
				break;
			case 1:
				for (int i = 0; i < dlength.length; i++) {
					ba = Padding.ISO9797PaddingMethod2(inData.get(i), 16);
					b.writeBytes(ba);
					dlength[i] = ba.length;
				}
				break;
			case 2:
				for (int i = 0; i < dlength.length; i++) {
					ba = Padding.ISO9797PaddingMethod1(inData.get(i), 16);
					b.writeBytes(ba);
					dlength[i] = ba.length;
				}
				break;
			case 3:
				for (int i = 0; i < dlength.length; i++) {
					ba = Padding.ANSIX923Padding(inData.get(i), 16);
					b.writeBytes(ba);
					dlength[i] = ba.length;
				}
				break;
			default:
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Invalid parameter paddingMode=<%d>", paddingMode);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Invalid parameter paddingMode=<%d>", paddingMode);
		}
		Bytes br = new Bytes();
		// Send the concatenated padded blocks in chunks of at most 4096 bytes. For example, 10000
		// bytes go out as 4096, 4096 and then 1808 in the tail call. Using > rather than >= keeps
		// an exact 4096-byte remainder for the tail call, so no empty request is ever sent.
		while (b.remainLength() > 4096) {
			ba = hardLib.S3_symmEncryptData(
					0, KeyUtil.KeyType.getValue(keyType), key, disperFactor,
					sessionType, sessionFactor, 5, null, b.ReadByteArray(4096)
					);
			br.writeBytes(ba);
		}
		if (b.remainLength() > 0) {
			ba = hardLib.S3_symmEncryptData(
					0, KeyUtil.KeyType.getValue(keyType), key, disperFactor,
					sessionType, sessionFactor, 5, null, b.ReadByteArray()
					);
			br.writeBytes(ba);
		}
		// Split the joined ciphertext back into the padded length recorded per input. This assumes
		// the device returns exactly as many bytes as it was sent under mode 5, so the offsets
		// stay aligned across chunk boundaries.
		ArrayList<byte[]> outData = new ArrayList<byte[]>(dlength.length);
		for (int l : dlength) {
			outData.add(br.ReadByteArray(l));
		}
		return outData;
	}

}
