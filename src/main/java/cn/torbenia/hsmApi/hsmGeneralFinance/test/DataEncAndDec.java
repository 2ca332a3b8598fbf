/*
 * Runs an SM4 round trip through the HSM. A text string is encrypted by generalDataEnc under an
 * LMK-protected data key, then decrypted by generalDataDec with the identical parameter set, and
 * the two byte arrays are compared. Decryption only recovers the input if every parameter, the pad
 * flag included, matches the encryption call.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.test;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

import java.util.Arrays;

public class DataEncAndDec {

	public static void main(String[] args) throws TAException {
		
		// Uses the hsm.conf system property if it is set; otherwise the config is read from the
		// path ./cacipher.ini.
		hsmGeneralFinance test = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", "./cacipher.ini"));
		
		String str = "要加密的数据";
		
		//加密参数准备
		
		int algType = 0;	//加密算法为0，代表加密算法为SM4
							//0为SM4算法，1为AES算法
		
		String keyType = "00A";	//密钥类型的16进制表示
		String symmKey = "RA7FB5D292C8E9A691657E78F9E8AF5C4";	
							//通过LMK加密的数据密钥密文或者密钥索引
		String disperFactor = null;	//分散因子，不使用分散因子时，此域应置空
		// Because sessionType is 0, the session factor below may stay null.
		int sessionType = 0;//会话密钥密钥类型，0：不使用会话密钥，1：计算，2：密钥生成密钥，3：计算和密钥生成密钥
		String sessionFactor = null;	//会话因子, sessionType为0时可置空，
										//为1或2或3时不可以置空，最长32字节的十六进制字符串。
		int padFlag = 4;	//填充标志，0：不填充（数据长度必须能够被8整除),1：表示右补0（不论数据是否是8的整数倍都补一个八字节块，8字节全0）
							//2：表示符合PKCS5的填充规则，3：表示符合ANSI X9.23填充规则,4：表示填充法1(首位补80,剩下补00),5：表示右补0，如果数据是8的整数倍则不需要增加块。
		byte[] inData = str.getBytes(); //数据明文
		String IV = null;	//CBC模式、ECB模式：不使用IV；CFB64模式：IV长度不能小于“SM4/AES的分组长度”。
		
		byte[] symmEnc = test.generalDataEnc(
				algType,
				keyType,
				symmKey,
				disperFactor, 
				sessionType,
				sessionFactor, 
				padFlag, 
				inData,
				IV              
		);
		
		// The ciphertext is printed as hex. Forms.hexStringToByte turns such a string back into
		// bytes for decryption.
		System.out.println("16进制字符串输出对称加密结果：" + Forms.byteToHexString(symmEnc) + 
				",如果进行解密，可使用接口功能函数'Forms.hexStringToByte()'将16进制字符串转换为"
				+ "byte[]参与解密。");
		
		// 对称解密  
		byte[] symmDec = test.generalDataDec(
				algType,
				keyType,
				symmKey,
				disperFactor, 
				sessionType,
				sessionFactor, 
				padFlag, 
				symmEnc,
				IV              
		);
		
		// Prints true only when generalDataDec returns exactly the original bytes, which means the
		// padding added under flag 4 has been removed.
		System.out.println("解密结果与加密数据比较结果:" + Arrays.equals(symmDec, inData));  
		
		// getBytes and new String both use the JVM's default charset, so the text is restored when
		// encryption and decryption run in the same JVM.
		System.out.println("还原解密结果，通过字符集还原原文:" + new String(symmDec));
	}

}
