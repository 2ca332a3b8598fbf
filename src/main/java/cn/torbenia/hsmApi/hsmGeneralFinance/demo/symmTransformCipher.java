/*
 * Encrypts a buffer under one symmetric key and decrypts it to check the round trip. It then has
 * the HSM re-encrypt that ciphertext from the first key to a second key, and decrypts the result
 * under the second key. Both checks print whether the output equals the original buffer.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

import java.util.Arrays;

/**
 *示例 :对称密钥转加密，通用数据加解密
 *
 */
public class symmTransformCipher {
	
	/**
	 * Holds the client created in main, so it is null until main has called getInstance.
	 */
	public static hsmGeneralFinance hgf = null;
	public static void main(String[] args)
			throws Exception {
		String config = "{[LOGGER]\nlogsw=error,debug\nlogPath=D://error\n" + "[HOST 1]\nhsmModel=SJJ1310\nlinkNum=1\nhost=192.168.19.113\nport=8018\ntimeout=15\nencodetype=0\nmsgheadlength=0}";
		hgf = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", config));
		//交易密钥
		String key = "RD9138E80E66B1B19062998B6A388967A";
		String keyType = "00A";
		String sct = "";
		String asct = "";
		int dct = 0;
		int alg = 1;
		int pad = 1;
		//IV
		String IV = "11223344556677881122334455667788";
		byte[]data = new byte[1024];
		byte[]in="12345678".getBytes();
		// Copies the eight ASCII bytes to the end of the 1024-byte buffer at offset 1024 - 8 =
		// 1016, so the first 1016 bytes stay zero.
		System.arraycopy(in, 0,data , data.length-in.length, in.length);
		byte[] enc = hgf.generalDataEnc(alg, keyType, key, sct, dct, asct, pad, data, IV);
		System.out.println("加密"+Forms.byteToHexString(enc));
		byte[] dec = hgf.generalDataDec(alg, keyType, key, sct, dct, asct, pad, enc, IV);
		System.out.println("解密"+Arrays.equals(data, dec));
		
		//对称密钥转加密
		String  key2= "R2E444976A03450DC5154562302ED7095";
		 byte[] stranEnc= hgf.symmTransformCipher(1,keyType,key,sct,dct,asct, pad,IV,0,keyType,key2,sct,dct,asct,5
				 ,IV,enc);
		 // Decryption must use the target side's settings from the transform call (algorithm 0,
		 // padding 5), not the source side's 1 and 1.
		 dec = hgf.generalDataDec(0, keyType, key2, sct, dct, asct, 5, stranEnc, IV);
		 System.out.println("解密"+Arrays.equals(data, dec));
		
	}
}
