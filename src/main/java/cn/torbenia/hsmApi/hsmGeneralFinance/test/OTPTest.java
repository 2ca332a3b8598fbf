package cn.torbenia.hsmApi.hsmGeneralFinance.test;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

public class OTPTest {
	public hsmGeneralFinance hsm ;

	/**
	 * Each test instance opens its own configured connection before any test method runs.
	 */
	public OTPTest() throws TAException {
        this.hsm = hsmGeneralFinance.getInstance("{[LOGGER];logsw=error;logPath=./;[HOST 1];hsmModel=SJJ1310;host=192.168.19.21;linkNum=-3;timeout=15;port=8018;}");

	}
	
	@Test
	public void generateOtpSeedTest() throws TAException {
		ArrayList<String> generateOtpSeed = hsm.generateOtpSeed(
				0, // 加密算法标识  0：SM4
				"ZB69AF5EDF3822168", // dataKeyType 密钥类型
				"", // disperFactor 前分散因子 
				0, // sessionKeyType 会话密钥密钥类型	--0 无密钥会话
				"", // sessionFactor 会话因子
				0, // proKeyType 传输密钥类型	 ----0 传输密钥建立的是不安全的信道
				"", // protectKey 传输密钥	--------传输密钥为空，未加密
				12, // lenOtpSeed 口令种子长度
				0 // nPadFlag 填充标志
				
		);
		
		// The result list positions 0 to 4 depend on the order generateOtpSeed returns them.
		System.out.println("iv："+generateOtpSeed.get(0));
		System.out.println("第一子密钥加密的种子密文："+generateOtpSeed.get(1));
		System.out.println("第一密文MAC值："+generateOtpSeed.get(2));
		System.out.println("第二子密钥加密的种子密文："+generateOtpSeed.get(3));
		System.out.println("第二密文MAC值："+generateOtpSeed.get(4));
	} 
	
	@Test
	public void decryptOtpSeedTest() throws TAException {
		ArrayList<String> decrypt = hsm.decryptOtpSeed(
				0, //解密数据密钥结构加密算法标识  0：SM4
				"ZB69AF5EDF3822168", // 密钥
				"", // disperFactor 前分散因子
				0, //空，不需要填写 
				"", //	--"" 空，不需要填写
				"83024A5CE6FC5F6523B8D3DB5C5A4055EE40D9F05B11084BD3CCA5C91D3C70852BF081CBEB0B6C2F606421E7EBADD94733F400DA3F15A57BFE476E14C1149250B1C58232EE8CF5520BDE3A39148AD45D50CFA667A404D19FFFE312DF0FE18092E77750D84552A5750F4A537674D03F7E5449397D893F26B8FDB6F755341CAFD9", // 口令种子的密文
				"00000000000000000000000000000000",// 初始向量
				0, // nPadFlag 填充标志
				"", //空，不需要填写
				0// 数据加密体制	1:国际算法SHA1	2:国密算法SM3  指定 hmac算法
		);
		System.out.println("明文种子："+decrypt.get(0));
		System.out.println("MAC值："+decrypt.get(1));
	}
	
	@Test
	public void generateOtpTest() throws TAException {
		ArrayList<String> otp;
		otp = hsm.generateOtp(
				0, // 加密算法标识    0：SM4
				"ZB69AF5EDF3822168", // dataKeyType 密钥类型
				"", // disperFactor 前分散因子
				0, // sessionKeyType  会话密钥密钥类型
				"", // sessionFactor 会话因子
				"2BC5B524368991CF117EC8E50227DBCA", // Seed 口令种子密文
				"00000000000000000000000000000000",	// 初始向量
				0, // nPadFlag 填充标志
				"1234567890ABCDEF1234567890ABCDEF", // timestamp 基准时间	
				1, // 数据加密体制：1.SHA 2.国密SM3
				6 // 动态口令长度
				);
		System.out.println("otp值："+otp.get(0));
		System.out.println("杂凑算法输出结果："+otp.get(1));
	}
	/**
	 * Chain: encrypts data, computes a MAC over the ciphertext, then passes both to the
	 * generateOtp overload that takes an int key argument.
	 */
	@Test
	public void d3AndD5() throws TAException
	{
		//dataEnc
		int algType = 0;//模式
		String srcKeyType = "00A"; //密钥类型
		// Passed as an Object, so the key here is given as an integer rather than as a ciphertext
		// string.
		Object srcKey = 4;//密钥
		String disperFactor = "";//分散因子
		int sessionType = 0;//不使用会话密钥
		String sessionFactor = "";
		int padFlag = 5;//填充
		String inData = "22222222222222222222222222222222";//须加密的数据
		String IV = "";//iv
		String dataEnc = hsm.dataEnc(algType, srcKeyType, srcKey, disperFactor, sessionType, sessionFactor, padFlag, inData, IV);
		// The MAC is computed over the decoded ciphertext bytes, not over the hex string.
		String encMac = hsm.generalCalMAC(12, Forms.hexStringToByte(dataEnc));
		 ArrayList<String> otp1 = hsm.generateOtp(0, 2,
				 "", 0, "", dataEnc,encMac,5, "",2,4);
		 System.out.println(otp1.get(0));
		 System.out.println(otp1.get(1));
	}
}
