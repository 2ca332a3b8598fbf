/*
 * Runs a round trip through each UserDataEncrypt operation against the configured device, printing
 * each result and whether decryption gave back the input. It covers one string field, a batch of
 * DataInfo, a 3000-byte array, and re-encryption of the first ciphertext under key 2. The
 * single-field ciphertext from the first step is reused in the last step.
 */
package cn.torbenia.hsmApi.SFExpress.demo;

import java.util.Arrays;

import cn.torbenia.hsmApi.SFExpress.DataInfo;
import cn.torbenia.hsmApi.SFExpress.UserDataEncrypt;

/**
 * 示例：个人数据的单组、多组、字节数组加解密，以及密文转加密.
 * 配置文件由 -Dhsm.conf 指定（默认 cacipher.ini），其中 [URGENT] 段为应急密钥服务；
 * 密码机无法连接时改用应急密钥以软件加解密.
 */
public class UserDataEncryptDemo {

	public static void main(String[] args) throws Exception {
		// The system property hsm.conf chooses the configuration, with cacipher.ini as the
		// fallback.
		UserDataEncrypt sfe = UserDataEncrypt.getInstance(System.getProperty("hsm.conf", "cacipher.ini"));

		// 单组数据：1号密钥（SM4），ASC字符
		String plain = "440301199001011234";
		String cipher = sfe.dataEncrypt(1, 0x11, plain);
		String dec = sfe.dataDecrypt(cipher);
		System.out.println("单组密文 " + cipher);
		System.out.println("单组解密 " + dec + " " + plain.equals(dec));

		// 多组数据：相邻且索引相同的数据合并加密
		DataInfo[] batch = { new DataInfo(1, 0x11, "13800138000"), new DataInfo(1, 0x12, "44030119900101123X"),
				new DataInfo(10, 0x13, "Nanshan, Shenzhen") };
		String[] ciphers = sfe.dataEncrypt(batch);
		DataInfo[] decs = sfe.dataDecrypt(ciphers);
		for (int i = 0; i < batch.length; i++)
			System.out.println("多组解密 " + decs[i] + " " + batch[i].getData().equals(decs[i].getData()));

		// 字节数组：12号密钥（AES-256），CBC分段加密
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		byte[] enc = sfe.dataEncrypt(12, data);
		System.out.println("字节数组解密 " + Arrays.equals(data, sfe.dataDecrypt(enc)));

		// 转加密：1号密钥的密文转为2号密钥加密
		String shifted = sfe.dataTransferEnc(2, cipher);
		dec = sfe.dataDecrypt(shifted);
		System.out.println("转加密密文 " + shifted);
		System.out.println("转加密解密 " + dec + " " + plain.equals(dec));
	}
}
