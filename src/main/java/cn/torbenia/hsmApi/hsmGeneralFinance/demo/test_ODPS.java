/*
 * Computes a digest of eight fixed bytes through the HSM and then asks the HSM to verify a fixed
 * signature against that digest. The hash is printed as hex and the verification result as true or
 * false.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

public class test_ODPS {
	public static void main (String[]args) throws TAException{
		String config = "{[LOGGER];logsw=error;logPath=./logs;[HOST 1];hsmModel=SJJ1310;linkNum=-1;host=192.168.19.21;port=8018;}";
		hsmGeneralFinance hsm = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", config));
		byte[] data={1,2,3,4,5,6,7,8};
		byte[] SM2publicKey = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004E772E1AA867F3D3CC73C57E4F1922AB1DD18495997F6C0C7A4AFAB4EBBF99DA72B1557B3447B6394B6627A277B9E44BF1120BB7EC0745D9ABFCA3C7961D72570");
		// The same public key bytes are passed to both generateHASH and verifySignature, so the
		// digest and the check refer to one key; the third argument is an empty array, not null.
		byte[] hash = hsm.generateHASH(data, 0x14, new byte[0], SM2publicKey);
		System.out.println("使用sm3摘要运算的hash结果值32字节为:"+Forms.byteToHexString(hash));
		//验证签名
		byte[] signature = Forms.hexStringToByte("30450220176618029c8b460e882f7276cf094561a574326a02e37a0ae595095d0242a158022100f692cd58c00dbc122c8977e847105b77a0c26c99090fa5ee057d2dcf6f336eb0");
		boolean verify = hsm.verifySignature(1, signature, hash, SM2publicKey);
		System.out.println(verify);
		
	}
}
