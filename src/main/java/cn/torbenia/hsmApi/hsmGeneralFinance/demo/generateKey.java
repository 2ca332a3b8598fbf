/*
 * Generates one key of each kind on the HSM, first a symmetric work key and then RSA, SM2 and ECC
 * key pairs, and prints each result in hex or as returned. All four calls share one
 * hsmGeneralFinance instance configured from the hsm.conf property or an inline default.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

import java.util.ArrayList;

public class generateKey {

	public static void main(String[] args) throws TAException {
		hsmGeneralFinance hsm = hsmGeneralFinance
				.getInstance(System.getProperty("hsm.conf", "{[LOGGER];logsw=error;logPath=/log/;[HOST 1];hsmModel=SJJ1310;host=192.168.19.65;linkNum=-5;timeout=15;port=8018;}"));
		// 对称密钥生产
		String[] symmKey = hsm.genWorkKey("00A", 'M', 0, "sm4Key");
		System.out.println("对称密钥lmk下的密文值:" + symmKey[0]);
		System.out.println("对称密钥校验值:" + symmKey[1]);
		// RSA密钥生成
		ArrayList<byte[]> rsa = hsm.genRSAKeyPair(0x02, 1024, 3, 0, "RsaKeyPair");
		// get(0) and get(1) here and for the SM2 and ECC pairs assume each returned list holds at
		// least two entries; a shorter list makes get throw IndexOutOfBoundsException before that
		// pair prints.
		System.out.println("RSA公钥，且格式为DER编码:" + Forms.byteToHexString(rsa.get(0)));
		System.out.println("RSA私钥，lmk加密的私钥密文:" + Forms.byteToHexString(rsa.get(1)));
		// sm2密钥对生成
		ArrayList<byte[]> sm2 = hsm.generateSm2KeyPair(0, "Sm2KeyPair");
		System.out.println("SM2公钥，且格式为DER编码:" + Forms.byteToHexString(sm2.get(0)));
		System.out.println("SM2私钥，lmk加密的私钥密文:" + Forms.byteToHexString(sm2.get(1)));
		// ecc密钥对生成
		ArrayList<byte[]> prime192v1 = hsm.generateEccKeyPair(0, 20, "");
		System.out.println("ECC曲线公钥，且格式为DER编码:" + Forms.byteToHexString(prime192v1.get(0)));
		System.out.println("ECC曲线私钥，lmk加密的私钥密文:" + Forms.byteToHexString(prime192v1.get(1)));
	}

}
