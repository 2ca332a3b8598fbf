/*
 * Puts device key-generation commands behind static methods. Each one checks that the pool is not
 * null and copies its device library and logger into static fields. RSA and ECC pairs come back as
 * a two-element array, with the device's first element hex-encoded and its second Base64-encoded.
 * Symmetric key calls return the device's string array unchanged. The private instance overload
 * reads those static fields, so it only works after a public method has stored them.
 */
package cn.torbenia.hsmApi.generalCloud;

import org.bouncycastle.util.encoders.Base64;
import cn.torbenia.SJJ1310.devices.ECCCurveUtils;
import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.logger.Logger;

import java.util.ArrayList;

/**
 * 密钥管理接口 
 *
 */
public class KeyManager {
	/**
	 * Shared by all callers and overwritten on each public call, so the pool passed most recently
	 * wins.
	 */
	private static HardLib hardLib = null;
	private static Logger log = null;
	
	private static final String CURVE_SM2 = "SM2";
	private static final String CURVE_BrainpoolP256r1 = "BrainpoolP256r1";
	private static final String CURVE_NISTP256V1 = "NISTP256V1";
	private static final String CURVE_Secp256k1 = "Secp256k1";
	private static final String CURVE_FRP256v1 = "FRP256v1";
	
	public static String[] genRSAKeyPair(HSMConnectionPool hsm, int exponent, int keyLength) throws TAException {
		
		if (hsm == null) {
			 throw new TAException(ErrorCodes.FRMERR_UNINITIALIZED,"接口尚未初始化");
		}
		HardLib hardLib = KeyManager.hardLib = hsm.getHardLib();
		KeyManager.log = hsm.getLogger();
		
		// Only the key length and exponent come from the caller; the other arguments are fixed.
		ArrayList<byte[]> model = hardLib.EI_genRSAKeyPair(2, keyLength, 1, exponent, 0, "");
			
		String[] result = new String[2];
		result[0] = Forms.byteToHexString(model.get(0));
		result[1] = Base64.toBase64String(model.get(1));
				
		return result;
	}
	
	public static String[] genECCKeyPair(HSMConnectionPool hsm, String curve) throws TAException {
		
	    if (hsm == null) {
             throw new TAException(ErrorCodes.FRMERR_UNINITIALIZED,"接口尚未初始化");
        }
        HardLib hardLib = KeyManager.hardLib = hsm.getHardLib();
        Logger log = KeyManager.log = hsm.getLogger();
        
		int curveFlag = 0;

		// Names match exactly and are case-sensitive; a null curve throws NullPointerException
		// before any device call.
		if (curve.equals(CURVE_SM2)) {
			curveFlag = 0x07;
		} else if (curve.equals(CURVE_BrainpoolP256r1)) {
			curveFlag = 0x1F;
		} else if (curve.equals(CURVE_NISTP256V1)) {
			curveFlag = 0x1E;
		} else if (curve.equals(CURVE_Secp256k1)) {
			curveFlag = ECCCurveUtils.SECP256K1;
		} else if (curve.equals(CURVE_FRP256v1) ) {
			curveFlag = 0x20;
		} else {
			// An unsupported name is logged and then thrown with the same code and message.
			log.error(ErrorCodes.FRMERR_PARAMETER_VALUE, "Not supported value for parameter curve=%s.", curve);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Not supported value for parameter curve=%s.", curve);
		}
		
		String[] result = new String[2];
		
		ArrayList<byte[]> model = hardLib.E7_generateSm2KeyPair(curveFlag, 0, "");
			
		result[0] = Forms.byteToHexString(model.get(0));
		result[1] = Base64.toBase64String(model.get(1));
		
		return result;
	}
	
	
	/**
	 * 从用户密钥衍生生成对称密钥
	 * <p>
	 * @param hsm 密码机连接池
	 * @param algFlag 算法标识，取首字符
	 * @param srcKey 传入的源密钥
	 * @param deriveFlag 衍生标识
	 * @param iv 初始向量
	 * @param parameter 衍生因子，按顺序拼接
	 * @param tarKeyType 需要生成的目标密钥类型
	 * @return 密码机返回的密钥结果
	 *    
	 * @throws TAException
	 */
	public static String[] genSymmetricKey(HSMConnectionPool hsm, String algFlag, String srcKey, int deriveFlag,String iv, String[] parameter, int tarKeyType) throws TAException{
	    if (hsm == null) {
             throw new TAException(ErrorCodes.FRMERR_UNINITIALIZED,"接口尚未初始化");
        }
        HardLib hardLib = KeyManager.hardLib = hsm.getHardLib();
        Logger log = KeyManager.log = hsm.getLogger();
        
        StringBuilder factorBuild = new StringBuilder();
        // Null factors are rejected before reaching the device; an empty array passes and gives an
        // empty factor string.
        if (parameter == null) {
            log.error(ErrorCodes.FRMERR_PARAMETER_VALUE, "Parameter \"parameter\" <null> Invalid.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Parameter \"parameter\" <null> Invalid.");
        }
        // Factors are joined with no separator, so {"12","34"} and {"1234"} both give "1234".
        for (String s : parameter) {
            factorBuild.append(s);
        }
       
        // Only the first character of algFlag is sent, so an empty string throws
        // StringIndexOutOfBoundsException; the hex string 109 parses to 265.
        return hardLib.disperGenKey_KD(Integer.parseInt("109", 16), srcKey, tarKeyType, algFlag.charAt(0), deriveFlag, iv, factorBuild.toString(), 0, "");
	}
	
	/**
	 * Relies on static state left by a public method; before any such call both fields are null
	 * and it throws.
	 */
	private String[] genSymmetricKey(char algFlag, int keyTypeFlag,String[] comps) throws TAException {
	    if (hardLib == null || log == null) {
	        throw new TAException(ErrorCodes.FRMERR_UNINITIALIZED,"接口尚未初始化");
            
        }
	    return hardLib.AM_SessionKey(keyTypeFlag, algFlag, comps);
	}

    public static String[] genSymmetricKey(HSMConnectionPool hsm, String algFlag) throws TAException {
        if (hsm == null) {
            throw new TAException(ErrorCodes.FRMERR_UNINITIALIZED,"接口尚未初始化");
        }
        HardLib hardLib = KeyManager.hardLib = hsm.getHardLib();
        KeyManager.log = hsm.getLogger();

        // The hex string 00A parses to 10; as above, only the first character of algFlag is used.
        String[] sResult =hardLib.A0_GenWorkKey(Integer.parseInt("00A", 16), algFlag.charAt(0), 0,"");
        return sResult;
    }
}
