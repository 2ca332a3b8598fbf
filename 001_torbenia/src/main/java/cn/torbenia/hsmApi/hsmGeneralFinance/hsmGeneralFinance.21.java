package cn.torbenia.hsmApi.hsmGeneralFinance;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

/**
 * Finance HSM API. Each method validates its arguments, logs and throws on
 * bad input, then forwards the call to the hardware library field.
 */
public class hsmGeneralFinance {
	/* 硬件操作库引用 */
	private HardLib hardLib = null;

	/**
	 * Validates and fills defaults, then encrypts through hardLib. A null indata is rejected; a
	 * null SharedinfoS1 becomes an empty array. SharedinfoS2 is only defaulted when HmacFlag is 1,
	 * so for any other flag it reaches the library as given, possibly null.
	 */
	public ArrayList<byte[]> EccEciesEncrypt(Object EccPublicKey, int KDFHash,
			int symmFlag, byte[] Adata, String IV, byte[] SharedinfoS1,
			int HmacFlag, int Hmac, byte[] SharedinfoS2, int Padding,
			byte[] indata) throws TAException {
		if (indata == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of indata Faild. must't null");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
					"Value of indata Faild. must't null");
		}
		if (SharedinfoS1 == null) {
			SharedinfoS1 = new byte[] {};
		}
		if (HmacFlag == 1) {
			// When HmacFlag is 1, Hmac may only be 0x01, 0x06 or 0x08. With any other HmacFlag the
			// Hmac value is not checked.
			if (Hmac != 0x01 && Hmac != 0x06 && Hmac != 0x08) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Vlaue of Parameter Hmac Faild.<%d>", Hmac);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Vlaue of Parameter Hmac Faild.<%d>", Hmac);
			}
			if (SharedinfoS2 == null) {
				SharedinfoS2 = new byte[] {};
			}
		}
		// 处理 IV值，根据加密模式 IV的长度不同
		switch (symmFlag) {
		// The IV handling is chosen by symmFlag. Modes 0x02 and 0x04 default a missing IV to 16
		// zero bytes as hex, that is 32 '0' characters. Modes 0x08 and 0x0a default it to 8 zero
		// bytes, that is 16 characters. Modes 0x05 and 0x06 have no default and need a caller IV.
		// Any other symmFlag passes IV through unchanged, even when it is null.
		case 0x02:
		case 0x04:
			// 处理 IV值
			if (IV == null) {
				IV = Forms.byteToHexString(new byte[16]);
			}
			break;
		case 0x05:
		case 0x06:
			// In modes 0x05 and 0x06 a missing Adata becomes empty. In every other mode Adata is
			// passed on as given.
			if (Adata == null) {
				Adata = new byte[] {};
			}
			if (IV == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter IV Fail.<%s>", IV);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter IV Fail.<%s>", IV);
			}
			break;
		case 0x08:
		case 0x0a:
			// 处理 IV值
			if (IV == null) {
				IV = Forms.byteToHexString(new byte[8]);
			}
			break;
		}
		ArrayList<byte[]> result = null;
		// The first argument is fixed at 0x1E and the third at 0. The decrypt path sends the same
		// 0x1E.
		result = hardLib.EL_ecies_ENC(0x1E, EccPublicKey, 0, KDFHash, symmFlag,
				Adata, IV, SharedinfoS1, HmacFlag, Hmac, SharedinfoS2, Padding,
				indata);
		return result;
	}

	/**
	 * Decrypt counterpart of EccEciesEncrypt. Besides a non-null cipher, it caps SharedinfoS1 at
	 * 128 bytes, and SharedinfoS2 as well when HmacFlag is 0x01. The encrypt side has no such
	 * length limit. A null D is sent as an empty array.
	 */
	public byte[] EccEciesDecrypt(Object EccPublicKey,
			Object oneselfEccPrivateKey, int KDFHash, int symmFlag,
			byte[] Adata, String IV, byte[] TAG, byte[] SharedinfoS1,
			int HmacFlag, int Hmac, byte[] SharedinfoS2, byte[] D, int Padding,
			byte[] cipher) throws TAException {
		if (cipher == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Value of cipher Faild. must't null");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Value of cipher Faild. must't null");
		}
		if (D == null) {
			D = new byte[] {};
		}
		// The length cap applies only to a caller-supplied array. A null array is replaced with an
		// empty one before it could be measured.
		if (SharedinfoS1 == null) {
			SharedinfoS1 = new byte[] {};
		} else if (SharedinfoS1.length > 128) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of SharedinfoS1 Faild.<%d>", SharedinfoS1.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of SharedinfoS1 Faild.<%d>", SharedinfoS1.length);
		}
		// 处理 IV值，根据加密模式 IV的长度不同
		switch (symmFlag) {
		case 0x02:
		case 0x04:
			// 处理 IV值
			if (IV == null) {
				IV = Forms.byteToHexString(new byte[16]);
			}
			break;
		case 0x05:
		case 0x06:
			if (Adata == null) {
				Adata = new byte[] {};
			}
			if (IV == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter IV Fail.<%s>", IV);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter IV Fail.<%s>", IV);
			}
			break;
		case 0x08:
		case 0x0a:
			// 处理 IV值
			if (IV == null) {
				IV = Forms.byteToHexString(new byte[8]);
			}
			break;
		}
		// This check runs after the IV switch, so an IV error in mode 0x05 or 0x06 is reported
		// before an Hmac or SharedinfoS2 error.
		if (HmacFlag == 0x01) {
			if (Hmac != 0x01 && Hmac != 0x06 && Hmac != 0x08) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Vlaue of Parameter Hmac Faild.<%d>", Hmac);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Vlaue of Parameter Hmac Faild.<%d>", Hmac);
			}
			if (SharedinfoS2 == null) {
				SharedinfoS2 = new byte[] {};
			} else if (SharedinfoS2.length > 128) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of SharedinfoS2 Faild.<%d>",
						SharedinfoS2.length);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of SharedinfoS2 Faild.<%d>",
						SharedinfoS2.length);
			}
		}
		byte[] result = hardLib.EM_ECIES_DEC(0x1E, EccPublicKey,
				oneselfEccPrivateKey, KDFHash, symmFlag, Adata, IV, TAG,
				SharedinfoS1, HmacFlag, Hmac, SharedinfoS2, D, Padding, cipher);
		return result;
	}

	/**
	 * keyFlag is matched without regard to case. "RSA" maps to 0x00 and "ECC" to 0x01; anything
	 * else throws. A null keyFlag fails with a NullPointerException, not a TAException.
	 */
	public ArrayList<byte[]> getAsymmKeyPublicKeyAndPrivateKey(
			String keyFlag, int keyIndex) throws TAException {
		int flag = 0x00;
		if (keyFlag.toUpperCase().equals("RSA")) {
			flag = 0x00;
		} else if (keyFlag.toUpperCase().equals("ECC")) {
			flag = 0x01;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Value of Parameter Faild.<%s> With getAsymmKey!", keyFlag);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Value of Parameter Faild.<%s> With getAsymmKey!", keyFlag);
		}
		ArrayList<byte[]> result = hardLib.GS_getAsymmKeyPubAndPrv(flag,
				keyIndex);
		return result;
	}

	/**
	 * DocumentsType must be exactly "A", "B" or "C", and id must be exactly 12 characters. pin and
	 * args are not checked here. A null id throws a NullPointerException.
	 */
	public String[] printPINDate(String DocumentsType, String id, String pin,
			String... args) throws TAException {
		if (!"A".equals(DocumentsType) && !"B".equals(DocumentsType)
				&& !"C".equals(DocumentsType)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter DocumentsType <%d> Invalid.",
					DocumentsType);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter DocumentsType <%d> Invalid.",
					DocumentsType);
		}
		if (id.length() != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter id <%d> Invalid.", id.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter id <%d> Invalid.", id.length());
		}
		return hardLib.PE_printPINDate(DocumentsType, id, pin, args);
	}
	
	/**
	 * pinLength must be between 4 and 16 inclusive. pinblockAlg has only an upper bound of 99, so
	 * negative values pass.
	 */
	public String generateLengthPIN(int pinLength, Object zpkKey,
			int pinblockAlg, String id) throws TAException {
		if (pinLength > 16 || pinLength < 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter pinLength <%d> Invalid,4~16.", pinLength);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter pinLength <%d> Invalid,4~16.", pinLength);
		}
		if (zpkKey == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter zpkKey <%d> Invalid,4~16.", zpkKey);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter zpkKey <%d> Invalid,4~16.", zpkKey);
		}
		if (pinblockAlg > 99) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter pinblockAlg <%d> Invalid.", pinblockAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter pinblockAlg <%d> Invalid.", pinblockAlg);
		}
		
		// 算法 2 最大 16
		if (pinblockAlg == 2) {
			if (id.length() > 16) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter pin <%d> Invalid,Max is 16.", id.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter pin <%d> Invalid,Max is 16.", id.length());
			}
		}
		else{
			if (id.length() < 1 || id.length() > 24) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter pin <%d> Invalid.", id.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter pin <%d> Invalid.", id.length());
			}
		}
		return hardLib.P0_generateLengthPIN(pinLength, zpkKey,
				pinblockAlg, id);
	}
	
	public String transferLmkToZpk(Object zpkKey, int pinBlockAlg,
			String rscId, String pinCipher) throws TAException {
		// zpkKey must be an Integer or a String. A null fails both instanceof tests and is
		// rejected here, and an empty String is rejected next.
		if(!((zpkKey instanceof Integer) || (zpkKey instanceof String))){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		
		if(zpkKey instanceof String){
			if("".equals(zpkKey)){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter zpkKey <%d> Invalid.", zpkKey);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter zpkKey <%d> Invalid.", zpkKey);
			}
		}
		// Only pin block algorithms 0, 2 and 3 are accepted. Algorithms 2 and 3 allow rscId to be
		// empty and up to 16 characters. Algorithm 0 needs 1 to 24 characters.
		if(pinBlockAlg!=0 && pinBlockAlg!=2 && pinBlockAlg!=3){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter pinBlockAlg <%d> Invalid.", pinBlockAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter pinBlockAlg <%d> Invalid.", pinBlockAlg);
		}
		
		// rscId is read before pinCipher is checked, so a null rscId throws a NullPointerException
		// even when pinCipher is also null.
		if(pinBlockAlg == 2 || pinBlockAlg == 3){
			if(rscId.length() > 16){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter rscId <%d> Invalid.", rscId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter rscId <%d> Invalid.", rscId.length());
			}
		}else{
			if(rscId.length() < 1 || rscId.length() > 24){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter rscId <%d> Invalid.", rscId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter rscId <%d> Invalid.", rscId.length());
			}
		}
		
		if(pinCipher == null){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter pinCipher <%d> Invalid.", pinCipher);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter pinCipher <%d> Invalid.", pinCipher);
		}
		return hardLib.JI_transferLmkToZpk(zpkKey, pinBlockAlg,rscId, pinCipher);
	}
	
	/**
	 * Reverse of transferLmkToZpk with the same rules for key, algorithm and rscId. Here pinCipher
	 * is checked before the algorithm and rscId.
	 */
	public String transferZpkToLmk(Object zpkKey, String pinCipher,
			int pinBlockAlg, String rscId) throws TAException{
		if(!((zpkKey instanceof Integer) || (zpkKey instanceof String))){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		
		if(zpkKey instanceof String){
			if("".equals(zpkKey)){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter zpkKey <%d> Invalid.", zpkKey);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter zpkKey <%d> Invalid.", zpkKey);
			}
		}
		
		if(pinCipher == null){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter pinCipher <%d> Invalid.", pinCipher);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter pinCipher <%d> Invalid.", pinCipher);
		}
		if(pinBlockAlg!=0 && pinBlockAlg!=2 && pinBlockAlg!=3){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter pinBlockAlg <%d> Invalid.", pinBlockAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter pinBlockAlg <%d> Invalid.", pinBlockAlg);
		}
		
		if(pinBlockAlg == 2 || pinBlockAlg == 3){
			if(rscId.length() > 16){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter rscId <%d> Invalid.", rscId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter rscId <%d> Invalid.", rscId.length());
			}
		}else{
			if(rscId.length() < 1 || rscId.length() > 24){
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter rscId <%d> Invalid.", rscId.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter rscId <%d> Invalid.", rscId.length());
			}
		}
		
		return hardLib.JJ_transferZpkToLmk(zpkKey, pinCipher, pinBlockAlg, rscId);
	}
	
	/**
	 * Same checks as printPINDate, but the call goes to JK_printPINDate, not PE_printPINDate.
	 */
	public String[] printPINBolckDate(String DocumentsType, String id, String pin,
			String... args) throws TAException {
		if (!"A".equals(DocumentsType) && !"B".equals(DocumentsType)
				&& !"C".equals(DocumentsType)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter DocumentsType <%d> Invalid.",
					DocumentsType);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter DocumentsType <%d> Invalid.",
					DocumentsType);
		}
		if (id.length() != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter id <%d> Invalid.", id.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter id <%d> Invalid.", id.length());
		}
		return hardLib.JK_printPINDate(DocumentsType, id, pin, args);
	}
	
	/**
	 * Same as generateLengthPIN except that pinLength is not range-checked here. Any value is
	 * forwarded to P1_generateLengthPIN.
	 */
	public String generateLengthPINEx(int pinLength, Object zpkKey,
			int pinblockAlg, String id) throws TAException {
		if (zpkKey == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter zpkKey <%d> Invalid,4~16.", zpkKey);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter zpkKey <%d> Invalid,4~16.", zpkKey);
		}
		if (pinblockAlg > 99) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter pinblockAlg <%d> Invalid.", pinblockAlg);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter pinblockAlg <%d> Invalid.", pinblockAlg);
		}
		
		// 算法 2 最大 16
		if (pinblockAlg == 2) {
			if (id.length() > 16) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter pin <%d> Invalid,Max is 16.", id.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter pin <%d> Invalid,Max is 16.", id.length());
			}
		}
		else{
			if (id.length() < 1 || id.length() > 24) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter pin <%d> Invalid.", id.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter pin <%d> Invalid.", id.length());
			}
		}
		return hardLib.P1_generateLengthPIN(pinLength, zpkKey,
				pinblockAlg, id);
	}
	
	/**
	 * Overload that also forwards the char alg to the library. The DocumentsType and id rules
	 * match the other printPINDate.
	 */
	public String[] printPINDate(String DocumentsType, String id,
			char alg, String pin,
			String... args) throws TAException {
		
		if (!"A".equals(DocumentsType) && !"B".equals(DocumentsType)
				&& !"C".equals(DocumentsType)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter DocumentsType <%d> Invalid.",
					DocumentsType);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of parameter DocumentsType <%d> Invalid.",
					DocumentsType);
		}
		if (id.length() != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter id <%d> Invalid.", id.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of parameter id <%d> Invalid.", id.length());
		}
		return hardLib.PE_printPINDate(DocumentsType, id, alg, pin, args);

	}
	
	
	/**
	 * seed must be non-null and at most 1968 bytes. keyType is first normalised through
	 * KeyUtil.getKeyType and then read as hexadecimal. For example, a result of "1A" gives 26.
	 */
	public byte[] encryptHmacWithCipher(int hashAlg, String keyType,
			Object key, byte[] seed) throws TAException{
		int keyTypeValue = 0;
		if(seed == null){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of seed must not null");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					"Value of seed must not null");
		}
		if(seed.length > 1968){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of seed Faild.<%d>", seed.length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
					"Length of seed Faild.<%d>", seed.length);
		}
		keyType = KeyUtil.getKeyType(keyType);
		// A normalised keyType that is not valid hex throws a NumberFormatException, not a
		// TAException.
		keyTypeValue = Integer.parseInt(keyType,16);
		return hardLib.HX_calcHMAC(hashAlg, keyTypeValue, key, seed);
	}
	
	
}
