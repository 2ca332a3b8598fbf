/*
 * Times multithreaded encryption and decryption of one file through the module for three SM4
 * transformations in turn: ECB with ISO9797-1 padding 2, CBC with the same padding, then CBC with
 * PKCS5Padding. After each round it prints whether the decrypted file equals the source file.
 * Every round uses the same key, key type, thread count and block size from the static fields and
 * writes the same output paths, so it overwrites the previous round's results. The only state that
 * changes between rounds is transformation, which main reassigns, so the rounds must run in this
 * order for each to use its intended setting.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.FileUtils;

import java.io.IOException;
import java.util.Arrays;

/**
 * <p>
 * Description: 多线程加密和解密
 * </p>
 */
public class Test_bufferEncThread {
	/*********************** 密钥和密钥类型 ************************/
	public static String key = "R02813BAAF9B9AD0DB6A7DE69E28DAAD9";
	public static String keyType = "00A";

	/**
	 * Reassigned by main before the second and third rounds, so each call uses whatever value the
	 * last assignment left.
	 */
	public static String transformation = "SM4/ECB/ISO9797-1PADDING2";
	/**
	 * Sixteen ASCII '0' characters, so sixteen bytes of 0x30 rather than zero bytes; passed only
	 * to the CBC rounds.
	 */
	public static byte[] iv = "0000000000000000".getBytes();

	/*********************** 加密需要文件和加密后生成的文件 ****************************/
	public static String enc_inputEncFilePath = "./mutiTest.txt";
	public static String enc_outCipherFilePath = "./enc_result.txt";

	/*********************** 解密需要文件和解密后生成的文件 ****************************/
	public static String dec_inputEncFilePath = "./enc_result.txt";
	/**
	 * Same path as enc_outCipherFilePath, so each decryption reads the file the preceding
	 * encryption just wrote.
	 */
	public static String dec_outCipherFilePath = "./dec_result.txt";

	public static int threadNum = 10; // 起线程的数量
	/**
	 * 4 * 1024 * 1024 = 4,194,304 bytes.
	 */
	public static int blockSize = 4 * 1024 * 1024; // 分块大小

	public static void main(String[] args) throws TAException, IOException, InterruptedException {
		hsmGeneralFinance hsm = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", 
				"{[LOGGER];logsw=error;logPath=/log/;" + 
		        "[HOST 1];hsmModel=SJJ1310;host=192.168.19.21;linkNum=-25;timeout=15;" + 
				"port=8018;}"));
		System.out.println(
				"--------------------------------------SM4/ECB/ISO9797-1PADDING2----------------------------------------");
		// Each printed time is wall-clock milliseconds around one whole encrypt or decrypt call.
		long start = System.currentTimeMillis() ;
		// The ECB round passes an empty array where the CBC rounds pass iv.
		hsm.bufferEncThread(keyType, key, transformation, new byte[0], enc_inputEncFilePath, enc_outCipherFilePath,
				threadNum, blockSize); // 多线程完成加密
		System.out.println("多线程加密单个大数据文件耗时：" + (System.currentTimeMillis() - start) + " ms.");
		start = System.currentTimeMillis() ;
		hsm.bufferDecThread(keyType, key, transformation, new byte[0], dec_inputEncFilePath, dec_outCipherFilePath,
				threadNum, blockSize); // 多线程完成解密
		System.out.println("多线程解密单个大数据文件密文耗时：" + (System.currentTimeMillis() - start) + " ms.");
		// 对比源文件 和 解密后的文件是否一致
		System.out.println(Arrays.equals(FileUtils.FileToBytes(enc_inputEncFilePath), FileUtils.FileToBytes(dec_outCipherFilePath)));
		System.out.println(
				"---------------------------------------------------------------------------------");

		System.out.println(
				"--------------------------------------cbc----------------------------------------");
		transformation = "SM4/CBC/ISO9797-1PADDING2";

		start = System.currentTimeMillis() ;
		hsm.bufferEncThread(keyType, key, transformation, iv, enc_inputEncFilePath, enc_outCipherFilePath, threadNum,
				blockSize);

		System.out.println("多线程加密单个大数据文件耗时：" + (System.currentTimeMillis() - start) + " ms.\n");

		start = System.currentTimeMillis() ;
		hsm.bufferDecThread(keyType, key, transformation, iv, dec_inputEncFilePath, dec_outCipherFilePath, threadNum,
				blockSize);
		// The comparison below reads the literal "./dec_result.txt", which matches
		// dec_outCipherFilePath only while that field keeps its current value.
		System.out.println("多线程解密单个大数据文件密文耗时：" + (System.currentTimeMillis() - start) + " ms.\n");

		// 对比源文件 和 解密后的文件是否一致
		System.out.println(Arrays.equals(FileUtils.FileToBytes(enc_inputEncFilePath),
				FileUtils.FileToBytes("./dec_result.txt")));
		System.out.println(
				"-----------------------------------PKCS5Padding-------------------------------------------");
		transformation = "SM4/CBC/PKCS5Padding";
		start = System.currentTimeMillis() ;
		hsm.bufferEncThread(keyType, key, transformation, iv, enc_inputEncFilePath, enc_outCipherFilePath, threadNum,
				blockSize); 
		
		System.out.println("多线程加密单个大数据文件耗时：" + (System.currentTimeMillis() - start) + " ms.\n");		
		
		start = System.currentTimeMillis() ;
		hsm.bufferDecThread(keyType, key, transformation, iv, dec_inputEncFilePath, dec_outCipherFilePath, threadNum,
				blockSize);
		System.out.println("多线程解密单个大数据文件密文耗时：" + (System.currentTimeMillis() - start) + " ms.\n");

		// 对比源文件 和 解密后的文件是否一致
		System.out.println(Arrays.equals(FileUtils.FileToBytes(enc_inputEncFilePath),
				FileUtils.FileToBytes("./dec_result.txt")));

	}

}
