/*
 * Encrypts a 4097-byte buffer with a fixed SM4 key through the module and decrypts the ciphertext
 * with the same arguments. It prints the ciphertext hex and whether decryption restored the
 * buffer.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

import java.util.Arrays;

/**
 * <p>
 * Description: SM4 数据加解密
 * </p>
 */
public class bufferEnc_Dec {

	public static hsmGeneralFinance hgf;

	public static void main(String[] args) throws Exception {
		// Entries here are separated by newlines instead of semicolons.
		String initString = "{[LOGGER]\nlogsw=error,debug\nlogPath=D://error\n" + "[HOST 1]\nhsmModel=SJJ1310\n"
				+ "linkNum=-1\nhost=192.168.19.21\n" + "port=8018\n" + "timeout=15\n" + "encodetype=0\n"
				+ "msgheadlength=0}";

		hgf = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", initString));

		String key = "RDA8F6130FA342D86DA8F6130FA342D86";
		String keyType = "00A";
		// 4097字节数据，源数据放在末尾
		byte[] data = new byte[4097];
		byte[] in = "12345678".getBytes();
		// Copies to offset 4097 - 8 = 4089, so bytes 4089 to 4096 hold the digits and the rest
		// stay zero.
		System.arraycopy(in, 0, data, data.length - in.length, in.length);
		byte[] enc = hgf.generalDataEnc(1, keyType, key, "", 0, "", 1, data, "11223344556677881122334455667788");
		System.out.println("加密" + Forms.byteToHexString(enc));


		byte[] dec = hgf.generalDataDec(1, keyType, key, "", 0, "", 1, enc, "11223344556677881122334455667788");
		System.out.println("解密" + Arrays.equals(data, dec));

	}

}
