/*
 * Exercises a hardware security module client end to end: each JUnit test calls one or more
 * operations on a shared hsmGeneralFinance instance, built from a configuration string, and prints
 * what comes back. Many tests chain calls, feeding the ciphertext, check value, signature or key
 * returned by one operation into the matching import, decrypt or verify operation, so one run
 * shows that the pair agree. Binary inputs are hex literals turned into bytes by
 * Forms.hexStringToByte, while key ciphertexts with a leading letter are passed through as
 * strings. The tests need a reachable device at the configured host and port, and results are
 * printed rather than asserted, so a test passes whenever no exception escapes.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.test;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.FileUtils;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.encoders.Base64;
import java.io.IOException;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;
import java.util.Arrays;
import cn.torbenia.hsmApi.hsmGeneralFinance.Utils.RasKeyUtils;
import java.io.UnsupportedEncodingException;
import cn.torbenia.kits.encoders.Padding;
import java.util.List;

/**
 * JUnit 5 builds a new instance of this class for each test method by default, so every field
 * initializer below, including the device client, runs again before each test.
 */
public class TestCase {
	/**
	 * Spliced into the [LOGGER] section of the configuration string as the log directory. It is
	 * read only while strConfig is built, so changing it later has no effect.
	 */
	String logpath = "./";
	/**
	 * Spliced into the [HOST 1] section of the configuration string as the device address. Every
	 * test reaches the device through this single entry.
	 */
	String host = "192.168.19.21";
	/**
	 * Spliced into the [HOST 1] section of the configuration string. It is a string, so it is
	 * concatenated as text and not formatted as a number.
	 */
	String timeout = "3";
	/**
	 * Semicolon-separated key=value pairs grouped under bracketed section names and wrapped in
	 * braces. It reads logpath, host and timeout by simple name, so Java requires those fields to
	 * be declared above this line; a forward reference to them in this initializer would not
	 * compile. With the current values the host section carries port 8018 and the timeout text
	 * "3".
	 */
	String strConfig = "{[LOGGER];logsw=error;logPath=" + logpath
			+ ";[HOST 1];hsmModel=EVSM;host=" + host
			+ ";port=8018;linkNum=-3;timeout=" + timeout
			+ ";timeout=" + timeout + ";}";
	/**
	 * Every test talks to the device through this client. getInstance can throw the checked
	 * TAException, which is why the constructor below has to declare it. Because a new TestCase is
	 * created per test, getInstance is called again with the same configuration before each test.
	 */
	hsmGeneralFinance api = hsmGeneralFinance.getInstance(strConfig);

	/**
	 * Empty, but it must declare TAException: Java requires every constructor to declare the
	 * checked exceptions that instance field initializers can throw, here the getInstance call
	 * that builds api.
	 */
	public TestCase() throws TAException {
	}

	/**
	 * Runs SM2 key agreement twice with the same A-side and B-side inputs. The first call uses the
	 * plain method with key type 8 and discards its result. The second uses the Ex variant with
	 * key type 16 and extra parameters, and prints the first two entries of the array it returns.
	 * Both sides use the same eight ASCII bytes as temporary parameter, and A's agreement
	 * parameter is the same DER value as B's agreement key.
	 */
	@Test
	public void testDH() throws TAException {
		//A端临时秘钥参数
        byte[] dxA = "12345678".getBytes();
        //A的公钥
        byte[] pubKeyA = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D034200045EC587B0CA0DD2E5631989A0F51D6C75F41DE9BE404E0B4587147DEADC1974A87FB7474514C325A7A5FDE1BA897A84DBC451E058E712F38CCDECCDE592E1D46D");
        //A的密钥协商参数
        byte[] dhPubKeyA = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004393AE151ADA76EF7DF265ED87BAED301504CF05C3A97FB8F77ABC28C57B17528FC1865727F116F237ED803446B1697BE0073D94EC75F9B1A208A6F5A96F81470");
        //B的公钥
        byte[] pubKeyB = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D034200040725E66CA231382427A53324D5DBF4C69F97051ACA50B3765E6F3FC7A3161E652F49D2CC63A5212EAF07BB7EBA5E624D8A7DC50A1178187EEFD78FD2174988AE");
        //B的私钥加密密文
        byte[] priKeyEnc = Forms.hexStringToByte("E8B90E2F4AE944184F40D44F43E1F1642E098EEF95376588FB8DC7BFBD6EF64534494D848DF8D0A2");
        //B临时秘钥参数
        byte[] dxB = "12345678".getBytes();
        //B的密钥协商密钥
        byte[] dhB = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004393AE151ADA76EF7DF265ED87BAED301504CF05C3A97FB8F77ABC28C57B17528FC1865727F116F237ED803446B1697BE0073D94EC75F9B1A208A6F5A96F81470");
        //数字信封数据(IEEE协议)
        byte[] digitalEvp = Forms.hexStringToByte("6CA3D4137A1518999CD66C94D5F4C5083F33F004F16C21132DB70998BE98D0BA68C5FEBB986B5A9C");
        //原始秘钥算法类型
        int keyType = 8;
        //Sm2密钥协商测试(先不导入源密钥)
		api.sm2KeyAgreement(0, dxA, pubKeyA, dhPubKeyA, pubKeyB, priKeyEnc, dxB, dhB, digitalEvp, keyType);
		
        //-------------------------EX接口测试------------------------------
        //A端临时秘钥参数
        byte[] dxA_ = "12345678".getBytes();
        //A的公钥
        byte[] pubKeyA_ = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D034200045EC587B0CA0DD2E5631989A0F51D6C75F41DE9BE404E0B4587147DEADC1974A87FB7474514C325A7A5FDE1BA897A84DBC451E058E712F38CCDECCDE592E1D46D");
        //A的密钥协商参数
        byte[] dhPubKeyA_ = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004393AE151ADA76EF7DF265ED87BAED301504CF05C3A97FB8F77ABC28C57B17528FC1865727F116F237ED803446B1697BE0073D94EC75F9B1A208A6F5A96F81470");
        //B的公钥
        byte[] pubKeyB_ = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D034200040725E66CA231382427A53324D5DBF4C69F97051ACA50B3765E6F3FC7A3161E652F49D2CC63A5212EAF07BB7EBA5E624D8A7DC50A1178187EEFD78FD2174988AE");
        //B的私钥加密密文
        byte[] priKeyEnc_ = Forms.hexStringToByte("E8B90E2F4AE944184F40D44F43E1F1642E098EEF95376588FB8DC7BFBD6EF64534494D848DF8D0A2");
        //B临时秘钥参数
        byte[] dxB_ = "12345678".getBytes();
        //B的密钥协商密钥
        byte[] dhB_ = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004393AE151ADA76EF7DF265ED87BAED301504CF05C3A97FB8F77ABC28C57B17528FC1865727F116F237ED803446B1697BE0073D94EC75F9B1A208A6F5A96F81470");
        //数字信封数据
        byte[] digitalEvp_ = Forms.hexStringToByte("6CA3D4137A1518999CD66C94D5F4C5083F33F004F16C21132DB70998BE98D0BA68C5FEBB986B5A9C");
        //原始秘钥算法类型
        int keyType_ = 16;
        // The Ex call adds this model string, the extend flag below, the count 3 and strKeyVarType
        // after the shared agreement inputs. The other arguments are the underscore-suffixed
        // copies of the values used in the plain call.
        String modelNo_ = "00A";
        char extend_ = 'R';
        // Passed as the final argument of sm2KeyAgreementEx and left empty here.
        String strKeyVarType = "";
        //Sm2密钥协商，返回四组结果(先不导入源密钥)
		String[] keyValue_ = api.sm2KeyAgreementEx(0, dxA_, pubKeyA_, dhPubKeyA_, pubKeyB_, priKeyEnc_, dxB_, dhB_, digitalEvp_, keyType_,modelNo_,extend_,3,strKeyVarType);
		
		// keyValue_ must hold at least two entries or the reads below throw
		// ArrayIndexOutOfBoundsException. Per the printed labels, index 0 is the generated SM4 key
		// ciphertext and index 1 its check value.
		System.out.println("产生SM4对称密钥密文："+keyValue_[0]);
		System.out.println("产生SM4对称密钥校验值："+keyValue_[1]);
	}
	
	/**
	 * Generates OTP values with the extended call and then verifies one of them. The key
	 * ciphertext, the hex string that follows it, the two "12345678" strings and the 64-hex-digit
	 * value are passed identically to both calls, so generation and verification work from the
	 * same inputs.
	 */
	@Test
	public void newF78() throws TAException {
		// Returns a list of strings. The loop below prints every entry, and the verify call reads
		// entry 2, so the list must hold at least three entries.
		ArrayList<String> list = api.generateOtpEx(0, "R2D037BA8CA56BF1936CF90BCE021AB8D","00000000000000000000000000000001", 9, 
		                                           new byte[0], "", 1, 6, 1, "000000004E4CC8F6", 30, "12345678", 
		                                           "12345678", 0, "", "", "A9BD0450F14B1C95F52E84E75F5604C00ECB32ED7D9A050680653F32869E5A93", 0, 6, 1, 30, 6);
		// Prints each returned string in order, using list.size() as the bound, so it prints
		// nothing if the list is empty.
		for(int i = 0;i<list.size();i++) System.out.println(list.get(i));
		
		// The final argument, list.get(2), is the third string produced by generateOtpEx; this
		// call checks it against the same key and seed material. The returned list is read at
		// indices 0 and 1, so it must hold at least two integers.
		ArrayList<Integer> otp = api.verifyOtp(0, "R2D037BA8CA56BF1936CF90BCE021AB8D","00000000000000000000000000000001", 9, 
				                                             new byte[0], "", 1, 6, 50, 1, 
				                                             "000000004E4CC8F6", 30, 1, 30, 1, 
				                                             "12345678", "12345678", 0, "",  "", 
				                                             "A9BD0450F14B1C95F52E84E75F5604C00ECB32ED7D9A050680653F32869E5A93", 0, list.get(2));
		// Per the printed labels, index 0 of the result is the time offset and index 1 the event
		// offset found during verification.
		System.out.println("时间偏移值:" + otp.get(0));
		System.out.println("事件偏移值:" + otp.get(1));
	}
	
	/**
	 * Imports a known SM2 key pair: the plaintext private key is first encrypted under a freshly
	 * generated random key, then the public key and that ciphertext are handed to
	 * symImportECCKeyPair together with the same random key. The device returns the private key
	 * re-encrypted under its LMK.
	 */
	@Test
	public void SM2Impl() throws Exception {
		/**
		 * 验证esk后的私钥是否对，以验证算法
		 */
		// 公钥
		String pubkey = "3059301306072A8648CE3D020106082A811CCF5501822D03420004"
				+ "47E247903235AB7A86B043B46E8ACEF5F47A6F92E521CC0E6D221C7C9192"
				+ "60FF58053136938B1DD3B190000D75ACC3559C6B7FC3E35F495573E53AEF"
				+ "E36ED84D";

		// 私钥
		String prikey = "FE7860AC3DC3A0634DE7463AC6DC7D94FEB392162E390E03F3FE"
				+ "A70A3D5B630F";

		// DER-encoded public key; symImportECCKeyPair takes it in this raw byte form.
		byte[] publicKey = Forms.hexStringToByte(pubkey);
		// Plaintext private key bytes. They reach the device only as ciphertext produced by
		// generalDataEnc.
		byte[] privateKey = Forms.hexStringToByte(prikey);
		// 生成随机数
		String[] data = api.genRandomKey("000", 'R', (char) 0, 0, "");
		// data[0] from genRandomKey serves as the key ciphertext for this encryption. The same
		// data[0] must be passed to symImportECCKeyPair, so the device can undo this encryption
		// with the same key.
		byte[] esk = api.generalDataEnc(0, "000", data[0],
				null, 0, null, 2, privateKey, null);

		// Takes the same key type "000" and data[0] used by generalDataEnc, plus the public key
		// and the esk ciphertext, along with the shown numeric options 7 and 256 and the string
		// "1111". The returned bytes are printed as the LMK-encrypted private key.
		byte[] ret = api.symImportECCKeyPair(0, "000", data[0], "", 7, 256,
				"1111", publicKey, esk);

		System.out.println("LMK加密的私钥：" + Forms.byteToHexString(ret));
	}

	/**
	 * Reads a stored SM2 public key by the argument 2 and prints its DER encoding as hex.
	 */
	@Test
	public void SM2Test() throws TAException {
		byte[] publicKey = api.getSM2PublicKey(2);
		System.out.println("获取到的SM2明文DER编码："
				+ Forms.byteToHexString(publicKey));
	}

	/**
	 * Diversifies a stored key into a child key output as three encrypted components, then
	 * recombines those components. The component ciphertexts from the first call become the input
	 * of cipherCompositionSynKey, and both calls receive the same schemeId, so the check value of
	 * the combined key can be compared with the child key's check value printed first.
	 */
	@Test
	public void KEAndA4() throws TAException {
		String keyType = "000";
		String saveKey = "R0BD9215D6E21744D610F886EBD40D350";
		// 分散方式
		int disperMode = 1;
		// Diversification factor of 32 hex digits, so 16 bytes, all zero here.
		String disperFactor = "00000000000000000000000000000000";
		// Passed to both the split and the combine call. The result array is read at rows 1 to 3,
		// one per component.
		int schemeId = 3;
		// 主密钥标记
		String lmkId = "000";

		// Returns a two-dimensional array: row 0 holds the child key check value in column 0, and
		// rows 1 to 3 each hold one component's ciphertext in column 0 and its check value in
		// column 1. The reads below assume at least four rows.
		String[][] keyAndCheck = api.disperKeyOutputComponentCipher(keyType, saveKey,
				lmkId, 'R', disperMode, 1, disperFactor, schemeId);

		System.out.println("子秘钥的校验值：" + keyAndCheck[0][0]);
		System.out.println("密钥成份1密文：" + keyAndCheck[1][0]);
		System.out.println("密钥成份1校验值：" + keyAndCheck[1][1]);
		System.out.println("密钥成份2密文：" + keyAndCheck[2][0]);
		System.out.println("密钥成份2校验值：" + keyAndCheck[2][1]);
		System.out.println("密钥成份3密文：" + keyAndCheck[3][0]);
		System.out.println("密钥成份3校验值：" + keyAndCheck[3][1]);

		// Collects only the ciphertext column of the three component rows, in order 1, 2, 3; this
		// order is the order the combine call receives.
		String[] hexKey = { keyAndCheck[1][0], keyAndCheck[2][0],
				keyAndCheck[3][0] };

		// Index 0 of the result is printed as the combined key ciphertext and index 1 as its check
		// value.
		String[] newCheckAndEnc = api.cipherCompositionSynKey(schemeId, 0, 'R',
				hexKey);

		System.out.println("合成后的密钥密文：" + newCheckAndEnc[0]);
		System.out.println("合成后的密钥校验值：" + newCheckAndEnc[1]);
	}
	/**
	 * Hex-encoded RSA public key read by testDXHP for both importRSAKeyEx calls. Tests that
	 * declare a local publicKey shadow this field and do not read it.
	 */
	private byte[] publicKey = 	Forms.hexStringToByte("30818702818100CBA8413F8BF310C3046F40546667F278D566C26252445B053A2D0E4C78B6CE7335E74CE7980F27E48C749181327CA9D3051FFE5C58A41B046450EA5EE001EB5E3CC1DE158C8FF81D03036FAA4F872831A42E15ABB594C90BDC07FBE533ED58E16CAC9C6532852CF53B4D19514F4B4619366AF4B86E81BCA0B78FA3A8A40D93AB020103");


	/**
	 * Local variables of the same name in several tests shadow this field, so those tests use
	 * their own key bytes instead.
	 */
	private byte[] privateKey = 	Forms.hexStringToByte("000202703D0652C7027B7D94B45A896646A9DC7CA89825FB12121B3CC00E376E9B8E4C067D89C70BC34FF62D7D7BE85E2F903F4FFFE4EAD8B6961028BFC867AD3188AE36A94C51262653FCAD30C6A401842B2B98AB350E3BC2E1AFA4C98D9819AC5EC1961973A0FFDF94A2331ABEA06F7611D88E1B5DAD91F1816FE339879AC5D5DD7E7266B7AA7175A7F9017591D7AB01514E92164BFC00586B5E3C25411D3E4710B312382202528680BB6C3058F2A3D1A7DBA2DDA27861B148A7A57BC7E00CEBF877270F9ECB863193CCA3BE19653A6EE2B8B5C2FEE5E15B19ED8FB594FCA4144183E2AA408B8BFB2BABA6A1F53EBC94402193F9E0ECA0B2258099712ACBB533DF45263A332EFC3A6F96C71FBA98FD3D0C72D50D3B6667A313B87CDB434D55DBE4690E0958D75391498A07CB5B363E3D026C498586B86100771ACCBBE652797827F4921CEFFFF3B1B1B7C9E8461E969D38D5FD4240EE50A38D746448CD1F16BA8C86D3DF06C61B05BF9F1ED6C2B691421849BF450C72072406DA5C04E5AB61566B8A8936A57A4EB9DD29B87A31294065151D89EF956A3A5CF9A032A4872ECDB75F4D5D21BAB166C1F4A100A1B3F6B6F7383098DE4840AAE99802D6E0799128BE6D5CE6429455448F8F693D55DE8BDF0C4BBC61CF45E8CC0039DC1DC4E5C8CD63B521EE70415AF6EA9345F66D96C515E25E06D8EB4C943C95C85DCAAAC484D33E764A5F33B831EC73548E92E3376BE2A9572C057EB91A60B04A6AD8EB1E6A597FF8839379344CAA49790E860FAD6C1B8D2B602D71A2B950C0D3F81BD35D41C3A6EF29EA2D6B5989366ECC71751F4840A48D399CB1862316ABC4C78216BB679263617C9613CDA571F0B05A84711DC5C21B4A8034");


	/**
	 * Runs a series of Ex key calls that store results under numeric indexes with text labels,
	 * printing each returned list. It then exports a key under a protection key and imports the
	 * export again, with matching parameters on both sides.
	 */
	@Test
	public void testDXHP() throws TAException {
		System.out.println("-------------导入选择存储");
		// Imports the field publicKey with index 11 and a label. The printed headings mark this
		// call as the stored case.
		ArrayList<String> bytes = api.importRSAKeyEx(publicKey, 11,"标签1");
		for(int i = 0;i<bytes.size();i++){
			System.out.println("存储结果：" + bytes.get(i));
		}
		
		System.out.println("-------------导入选择不存储");
		// Same public key with index 9999. The printed headings mark this call as the case that is
		// not stored.
		ArrayList<String> bytes1 = api.importRSAKeyEx(publicKey, 9999,"12345678");
		for(int i = 0;i<bytes1.size();i++){
			System.out.println("不存储结果：" + bytes1.get(i));
		}
		
		System.out.println("---------------------------------------------------");
		// Generates a 2048-bit RSA pair with public exponent 65537 and passes index 33 with a
		// label. Every string in the returned list is printed.
		ArrayList<String> RSAData = api.genRSAKeyPairEx(2, 2048, 65537, 33,"标签2");
		for(int i = 0;i<RSAData.size();i++){
			System.out.println(RSAData.get(i));
		}
		System.out.println("---------------------------------------------------");
		// Generates a work key under the given key ciphertext with index 26. The next call is the
		// overload that takes an extra 'R' flag before the index and uses index 27.
		ArrayList<String> strings = api.genWorkKeyEncEx("000", 'R', "RA0EC6FB17D76F65B885CF795A47D7EE7", 26,"标签3");
		for(int i = 0;i<strings.size();i++){
			System.out.println(strings.get(i));
		}
		ArrayList<String> strings1 = api.genWorkKeyEncEx("000", 'R', "RA0EC6FB17D76F65B885CF795A47D7EE7", 'R', 27,"标签4");
		for(int i = 0;i<strings1.size();i++){
			System.out.println(strings1.get(i));
		}
		System.out.println("---------------------------------------------------");
		// Export parameters, reused unchanged by the import call below so that both sides describe
		// the same protection key, session key and padding.
		int encAlgModel = 0;
		int proKeyType = 0;
		// Declared as Object because the API accepts either a key ciphertext string, as here, or a
		// different form such as an index.
		Object strProKey = "RA0EC6FB17D76F65B885CF795A47D7EE7";
		String proKeyDisperFactor = "";
		int sessionKeyType = 0;
		String sessionKeyFactor = "";
		String strKeyType = "000";
		Object keyId = "RA0EC6FB17D76F65B885CF795A47D7EE7";
		String strKeyDisperFactor = "";
		String strKeyHead = "";
		// Passed as the extend flag to both the export and the import call; the two must agree.
		char cKeyFlag = 'p';
		int PADFlag = 0;
		String IV = "11111111";
		// Returns the ciphertext at index 0 and its check value at index 1. Both feed the import
		// call below.
		String[] exportEncAndVerify = api.encExportKeyByProKey(encAlgModel, proKeyType, strProKey,
				proKeyDisperFactor, sessionKeyType, sessionKeyFactor, strKeyType, keyId, strKeyDisperFactor,
				strKeyHead, cKeyFlag, PADFlag, IV);
		
		System.out.println("密  文："+exportEncAndVerify[0]);
		System.out.println("校验值："+exportEncAndVerify[1]);
		
		// Passed to the import call as its key flag, followed by index 28 and the importStatus
		// label below.
		char keyFlag = 'K';
		String importStatus = "标签5";
		// Re-imports exportEncAndVerify[0] under the same protection key settings and passes
		// exportEncAndVerify[1] as the last argument, so the device can check that the imported
		// key matches the exported one.
		ArrayList<String> results =  api.encImportKeyByProKeyEx(encAlgModel, proKeyType, strProKey,
				 proKeyDisperFactor, sessionKeyType, sessionKeyFactor, strKeyType, 'R', exportEncAndVerify[0], keyFlag, 28,importStatus,
				 strKeyHead, cKeyFlag, PADFlag, IV, exportEncAndVerify[1]);
		
		// Prints every entry of the import result in order.
		for(int i = 0;i<results.size();i++){
			System.out.println(results.get(i));
		}
		System.out.println("---------------------------------------------------");
	}

	/**
	 * Wraps five bytes in a PKCS#7 envelope using a PEM block supplied as bytes, prints the
	 * envelope in Base64, then opens it with an RSA private key block. The printed hex shows the
	 * recovered data for comparison with the input.
	 */
	@Test
	public void testEnvelope() throws TAException, IOException {
		// Ten hex digits decode to the five bytes 0x12 0x34 0x56 0x78 0x90. A successful round
		// trip prints them back as "1234567890".
		byte [] inData = Forms.hexStringToByte("1234567890");
		FileUtils.FileToBytes(
				"F:\\示例公司\\测试证书\\RSA\\rsa.demo\\rsa.demo.crt.pem");
		// Private key block handed to decryptP7Envelop. It has to pair with the public key carried
		// by the PEM text given to encryptP7Envelope, or the envelope cannot be opened.
		byte[] keyBlock = Forms.hexStringToByte("000204B07672172F114E8E847A5FB9EC3DD32CD1F063E78FE16508F3E13DDCEE227447EBE13DDCEE227447EBB664E8E57E8C0A74D7C66782482FF4ADFED492F91CAA194F2B23A058289E03A839D90F3A0691CBFDE84B6A3DAF49C16B2CAAD278F49D6944155968B680B5208FF3E88FF6BB3F92D51100708753C17355DA897C8EAA65B9BCE4C7056EBDBFFD96D5A0E7355C40B13A4C5DF2A7B2249233554C8615C18A5EA41EA97BD6FA0B84383D7C11EE890454B511AFEE9D7968C2EC3E43C73F0611343AC9946CE97D4150EBF5C68FD7283E6EDE487C85D2FAC0E65325232989AE0D0E33C65160D60BA5989611CEAC9DD241AE6FD1FDF85EB8648CC8F6215B94EBCC64DC46410DD268FB02CAFE73EB605AB4C08A4F4CB255320F559A623554AA09BF066491A69C0DA3AE13DE2CAE94092956D9F3DC89A91393732750A8E6AFAF3A1CDB36EC65B0845208C167BA0AF10E9157D31E06F9E5F9ABB9697FBF40CD9FC630F4FE82F652FCFF20597A148E570AEE85611AE34F5592FD6FAA4054E189600BBC9AA9AAF2C30F28528A06315DDF4D4FFC395C3686E079AD479A4B782254C9B16145659F4DD935A431EBACAF2E458D5DE242F0734A45B7AE3D10A6897497951628E1F68F92AEF6491086F4C82753F933A0A0A6C662A1D004CC000A793B383A9D3C76800B62027404911A1C6AC19C89A92AA3692B37D806E09428BF3333544C9E1A368D4B781A2F0679F990E45095A9EBDDB0AD81180542B6FF1389B37E902A846D95FFAE7847D170295C7A0F017C4E84ACC3AD87C53B0922BD633C18C483AD3B9BD7830D69F49F4D596DB4ACBF567BB492B63E9806E350358DBEBCE1024599444A35BF63DE0D1E0F89F055058400BDE4AE2D2B8E79A571A1DEF9CAD3865D4255078DD3C674F8C8F4070399603B2CF62618701BD8C6E6D975B227ED5A35AB71DAD169EAAC82D239DE3DC8CC503A61442E8669F2B23E3C8BBFDB2F11916695C733FC761120D508E17260864852AA0877C11CA2AC66B91EEA17EE05288DB710EF0706B01C120BA2A8170D14EACE53B41C5DDBC187ADD95EDE6F570496EC042E8B29F6C752E0B7D42EFF18E294C6E71AB3CBDB2673DC10725FCDC0189192513C2FC9785EC7BDD33D54B089E86719CC177A4E006D1B994E533AA958863D66FF192D68A95AACD0443E51C5C88723578EF46A6DCFDDFA44A45D7CB1441633FEE08003A9AE2685AF853DBBDEFE8966DF2E8541B8083D01D175B7DFD653EAE5D596929805EB2914FB85B7E7D6A67A2160FA66FDF01CC88024923A2D23D81F440089638185527DDF7F967FF23BF2BE17B32A60F9C43E45C7A16C7C84C5EFF4FB065A23A5A76EC47C1398F5945A0015B5457CC85335170C7BB428FB391C40BD0C70BE4DE52603056F96A5F33E1675A18340ED53461A6EE48A8882D5D689D9C610C9B12AF25A7245853BCACD32699019CFD9E24AA86028C741941C2EE9834D788C04AF741C75A352EF1B085F7F7EDE8781C3582C425258CEA8CB9AEA2557840EA553780F367E8E793B0EF5F0E5D65B448E55319E03B6CFDB1639DEE3ACA3BD43722683AC52F48A70AEBE1271E076E31C3149891F450B036ACBE1EC737A5ACEECCFB067BB7607FF21152AB90CB9EDE79DE8F7BC966489E8B5FCB6036DD332A0393A0AF3EE0713E13CADDEAB1197AF817E040136678DFC5B75C7");
		// The PEM text, including its BEGIN and END lines, is passed as bytes in the platform
		// default charset.
		byte[] enc = api.encryptP7Envelope(1, 1, inData ,
				"-----BEGIN CERTIFICATE REQUEST-----MIICUTCCATkCAQEwDDEKMAgGA1UEAwwBYzCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKaT7gE+J1i/m7e+wyjvykTyO5Ib4Nf2kwFYozq9zuqTYQFVx9SSjnCRYBaUiZl9RtyI4sNrh9qJ9KRbSRSWRymC9D8WvOag9/kFZVwBD4vukVSYjWcF3+yamHMf/UddYsODQW6dfg2xvpwYkCxTO0GU2PeMiA1x0I9XdcQv4uuw7odtsaOlMs3GDvBRiMjSDsfrQa+G8wKb4K2MF4mYwzsl1RlZS/wSdfsxctliqyX/RJuf5tVtGJcxHniJPREUieLPx5VBSeaH69BjoE3Gzj89q3ulPjJF3bg7td5eSU3lMNgxe0QBYsk51p2Qc/Qe39gDzS6lZE8GFBfvlAnpKOsCAwEAAaAAMA0GCSqGSIb3DQEBBQUAA4IBAQAjnzzGBEEea0wmIT0aUyiJPkk83xoJj8G9vRZzGbDe1xhzKnWa+i+zFi7hSlJhq97SMMMMGhiH0yBeN3OsmuvFjiwDq3tn+Mo57OYFmrJFNfdnJpmyrz7ymes7ozAUQDKe/++Gx8uYWy8NXQhWgPSoSozTUQnfEMggM37PidV9Cu4GK71Mfy5HE9YcN+b8p2tRJ8cRaR989CT0Ty5HXq37Bw67WPSNoTNwV/Hi6iYQTKV1da1G/3LAbC9X9Hyfh5KickeQFAn55/NS07j0x9jaLqDhwuguNLTI6uruem221g4hGRCNcJVRxZ5ajWWv3Wnl8pyex2hb7gBddwnUGs8b-----END CERTIFICATE REQUEST-----".getBytes());
		System.out.println("PKCS7加密数字信封Base64编码结果:" + Base64.toBase64String(enc));
		// Takes the envelope bytes unchanged from encryptP7Envelope; the leading 1 matches the
		// first argument of the encrypt call.
		byte[] dec = api.decryptP7Envelop(1, keyBlock, enc);
		System.out.println("解密信封,原文结果为:" + Forms.byteToHexString(dec));
	}

	/**
	 * Calls both genWorkKeyEnc overloads with the same key ciphertext and index 27. The second
	 * form adds an 'R' flag before the index, and each call carries its own label; the results are
	 * not printed.
	 */
	@Test
	public void generateZmkLetter11() throws Exception {
		api.genWorkKeyEnc("000", 'R', "ZF479C74969D52C63", 27, "a0指令zmk");
		api.genWorkKeyEnc("000", 'R',
				"ZF479C74969D52C63", 'R', 27, "a0指令zmklmk");
	}



    @Test
    public void testGenWorkKey() throws TAException {
        // 0x1B is index 27, the same slot several other tests use. Every element of the returned
        // array is printed.
        String[] strings = api.genWorkKey("000", 'R', 0x1B, "a0指令");
        for (int i = 0; i < strings.length; i++) {
            System.out.println(strings[i]);
        }
    }

    @Test
    public void testGenRSAKeyPair() throws TAException {
        // Generates a 2048-bit RSA pair with exponent 65537 under index 1. Per the printed labels,
        // list entry 0 is the public key and entry 1 the LMK-encrypted private key.
        ArrayList<byte[]> bytes = api.genRSAKeyPair(2, 2048, 65537, 1, "ei指令");
        System.out.println("RSA公钥：" + Forms.byteToHexString(bytes.get(0)));
        System.out.println("LMK加密的RSA私钥密文数据：" + Forms.byteToHexString(bytes.get(1)));
    }

    /**
     * Imports a symmetric key delivered as an RSA ciphertext, storing it at index 27 with a label
     * and a check value of sixteen zeros. The private key is given as the Object 4 rather than key
     * bytes; testImplAndExport passes private key bytes to the same method, which shows the
     * parameter accepts both forms.
     */
    @Test
    public void testRsaImportSymmkey() throws TAException {
        String keyType = "000";
        char keyFlag = 'R';
        int storeKeyIndex = 0x1B;
        String storeKeyLabel = "tw指令";
        String check = "0000000000000000";
        byte[] data = Forms.hexStringToByte("9C3A54C04DD71F5D9CA5EE0C6E53CC94C1D5A81DCBA2F8162274556A57E342C4247E253CB29164356373245BEDDF3AD5638C80C0A707573B0B853EFFA4203134C57DA31ABECE63FD545E5F391DD4396B1F191A66F04019C2144B06D2BA88826B675258168C210CAB0ED56C9047822FDAA7B9127E3F8771A7E722DD88FC2E857BDF40A0B043C7DABA4BE0ED2720D9FF9AE053BE438B7FC434FC57EAE14644662141D52B648677D1CAB48A258C44980D404815763B01AF9E0F1E603FF423056C451A4F2B6704CD3D5CEC3D84610CF8E82FF1EBE49C5A5B7130D6547944F84079A2AADF217514F49090B7AA69957F16991DA36B7E4677D8208D60D97918D279BEBD");
        Object privateKey = 4;

        // Per the printed labels, index 0 of the result is the LMK-encrypted key and index 1 its
        // check value.
        String[] strings = api.rsaImportSymmkey(keyType, keyFlag, storeKeyIndex, storeKeyLabel, check, data, privateKey);
        System.out.println("lmk加密数据：" + strings[0]);
        System.out.println("校验值：" + strings[1]);
    }

    /**
     * Exports a work key under a ZMK and imports that export again under the same ZMK. The key
     * thus goes through a full export and import round trip and is stored at index 27.
     */
    @Test
    public void testImportWorkKey() throws TAException {
        //导入的密钥类型 000表示为PK，即TMK/TPK/PVK，根据密钥类型和密钥长度规则生成校验值,规则 ：001 ZPK ；002 PVK；003 TAK；008ZMK；009ZAK；00AKEK;456YMK；456SMK；456SMAC；456SMAC_ENC	18						AN
        String importedKeyType = "000";
        //作为保护密钥的ZMK密钥,zmkKeyType类型的值：
        // 0:ZMKLMK索引号,1:ZMK密钥密文,2:智能卡索引号PIK类型
        Object zmkKey = 8;
        //ZMK密钥密文，当zmk_key_type=1有效
        String importKeyCipherByZmk = "";
        //导入的密钥算法标识 S：单倍长密钥算法,D：双倍长密钥算法,R:AES密钥算法。(智能密码机不支持SM4密钥)
        char importedKeyAlgFlag = 'R';
        //保存密钥的索引位置
        int storeKeyIndex = 0x1B;
        //备注信息
        String storeKeyLabel = "a6指令";
        /*1.导出工作密钥，这里的密钥（TPK）是准备要导入给其他机构的
        如果需要导入的密钥的算法是AES还需要导出的TPK的变量机构生成
        */
        String[] rs = api.exportWorkKey("000", zmkKey, 0x7, 'R');
        // The ciphertext from exportWorkKey, taken at index 0, replaces the empty placeholder.
        // Without this assignment the import would receive an empty string.
        importKeyCipherByZmk = rs[0];
        //2.导入工作密钥指令
        String[] strings = api.importWorkKey(importedKeyType, zmkKey, importKeyCipherByZmk, importedKeyAlgFlag, storeKeyIndex, storeKeyLabel);
        //导入密钥密文：lmk方式加密
        System.out.println("lmk密文" + strings[0]);
        //密钥校验值
        System.out.println("校验值" + strings[1]);
    }

    /**
     * Imports a key given as ciphertext plus check value into index 27 with a label.
     */
    @Test
    public void testImportSymKey() throws TAException {
        //密钥KLMK加密产生的数据块,lmk类型参照ki指令lmkType参数使用
        String keyType = "000";
        //					导入的密钥密文
        String keyCipher = "R72C9C6CB8C580E8672C9C6CB8C580E86";
        //导入的密钥校验值
        String keyCV = "9F1F7BFF6F551138";
        //保存密钥的索引位置
        int keyIndex = 0x1B;
        //保存密钥的标签
        String keyLabel = "ka指令";
        //导入密钥操作
        String[] strings = api.importSymKey(keyType,keyCipher,keyCV,keyIndex,keyLabel);
        // Arrays.toString prints every element of the result in brackets, so an empty array shows
        // as [].
        System.out.println("校验值"+ Arrays.toString(strings));
    }

    /**
     * Imports a key ciphertext under a transfer key with no MAC check. The MAC key, MAC key factor
     * and MAC fields are left empty, macKeyType is "999", and the result of the call is not kept.
     * The fields for command head, random length and IV are also left empty.
     */
    @Test
    public void testImportKeyByTranserKey() throws TAException {

        //				密文输入方式 0 密文直接输入，1 密文以固定文件输入  ,目前都是密文直接输入	1										N
        int inputType = 0;
        //				密文密钥的加密算法。00：SCB2 FF：DES(3DES-ECB) 01－表示进行AES加密运算 02-SM4   	2										N
        int encAlgModel = 0;
        //MAC运算算法，0表示按ANSIX9.9，FF表示按银联算法，16表示HMAC-SM3
        int macAlgModel = 0;
        /*				1表示4字节，2表示8字节，4表示16字节，5表示20字节，6表示24字节，7表示26字节，8表示28字节
        16表示32字节，32表示40字节，64表示72字节*/
        int macValueType = 8;
        //				传输密钥密钥类型	密钥方案标记 S：单倍长密钥算法, D：双倍长密钥算法, R：AES密钥算法,密钥方案标记 M：SM4密钥算法	1										A
        String proKeyType = "000";
        //				传输密钥密钥 加密传输密钥的密钥参考传输密钥次主密钥密文 根据proKeyType类型不同，proKey的格式不同	64										AN
        Object proKey = "PDBEA46A78F8C8CE25B546FCFDB0CAFC7";

        //			传输密钥密钥分散因子 若传输密钥为分散后的密钥，需输入		32										AN
        String proKeyDisperFactor = "";

        //				输入密钥密文类型	密钥类型 000:PK传输主密钥方案标记 S：单倍长密钥算法, D：双倍长密钥算法, R：AES密钥算法,密钥方案标记 M：SM4密钥算法KEY_SCOPE1：IKEY_SCOPE2：M	6										ANS
        String imporKeyType = "011";

        //			导入密钥算法标识	1								N
        char imporKeyFlag = 'R';
        //				导入密钥保存存储区域	1								N
        char imporKeyStoreFlag = 'K';
        //			如果是存工作密钥
        int imporKeyImdex = 0x1B;
        //				备注信息	16								AN
        String imPorKeyLabel = "ki指令";
        //				用于MAC运算的密钥类型	密钥方案标记 S：单倍长密钥算法, D：双倍长密钥算法, R：AES密钥算法,密钥方案标记 M：SM4密钥算法	4										ANS
        // 如果macAlgModel = 00 或 FF
        String macKeyType = "999";
        //				用于MAC运算的密钥密钥 根据macKeyType类型不同，macKey密钥格式不同 macKey和MacKeyDisperFactor必须输入一对	比传输密钥多出1位										AN
        Object macKey = "";
        //				用于MAC运算的密钥密钥分散因子 若类型为：G或H，必须输入对应的key	32										AN
        String macKeyDisperFactor = "";
        //			keyHead 密钥信息域
        String keyHead = "";
        //无mac验证
        //接受导入的参数：
        // - 命令头部【1，2】	2										ANS
        String commandHead = "";
        //- 随机数长度Q	4										N
        String random = "";
        //- 初始向量	IV	Q								AN
        String IV = "";
        //- 密钥密文的ascill码，（长度由Q 定义）	Q								H
        String cipher = "FD6F68A1D0D6F7A2A2712F8B7FE9D452";
        //- MAC	MAC		MAC由下面三行的数据计算产生										H
        String cipherMAC = "";
        //执行导入密钥的命令：
        api.importKeyByTranserKey(inputType, encAlgModel, macAlgModel, macValueType, proKeyType, proKey, proKeyDisperFactor, imporKeyType, imporKeyFlag, imporKeyStoreFlag, imporKeyImdex, imPorKeyLabel, macKeyType, macKey, macKeyDisperFactor, keyHead, commandHead, random, IV, cipher, cipherMAC);

    }

    /**
     * Exports a stored key under a protection key, then imports that export again into index 27
     * with a label, reusing every export parameter. Both key type 0 for the protection and session
     * keys and the empty factors are identical on both sides.
     */
    @Test
    public void encExportKeyByProKey1() throws TAException {
//		加密算法	加密传输算法 0：SCB2 FF：DES(3DES)	2										N
        int encAlgModel = 0;
//		传输密钥的密钥类型	密钥类型 000:PK传输主密钥方案标记 S：单倍长密钥算法, D：双倍长密钥算法, R：AES密钥算法密钥方案标记 M：SM4密钥算法	6										ANS
        int proKeyType = 0;
//		传输密钥的密钥 加密传输密钥的密钥参考传输密钥次主密钥密文 根据proKeyType类型不同，proKey的格式不同	64										AN
        Object proKey = "PDBEA46A78F8C8CE25B546FCFDB0CAFC7";
//		传输密钥密钥分散因子 传输密钥密钥分散因子 若传输密钥密钥为分散后的密钥，需输入	32										AN
        String proKeyDisperFactor = "";
//		送加密数据的加密密钥的类型	密钥类型 000:1PK传输主密钥方案标记 S：单倍长密钥算法, D：双倍长密钥算法，R：AES密钥算法,密钥方案标记 M：SM4密钥算法	6										ANS
        int sessionKeyType = 0;
//		送加密数据的加密密钥的分散因子	送加密数据的加密密钥的分散因子	32										AN
        String sessionKeyFactor = "";
//		密钥类型 密钥类型 000:PK传输主密钥方案标记 S：单倍长密钥算法, D：双倍长密钥算法, R：AES密钥算法密钥方案标记 M：SM4密钥算法	6										ANS
        String exportKeyType = "000";
//		密钥类型 密钥分散因子，如果key是分散密钥，必须输入本分散因子		64										AN
        Object exportKey = "R72C9C6CB8C580E8672C9C6CB8C580E86";
//		密钥类型 密钥分散因子		32										AN
        String exporKeyDisperFactor = "";
//		密钥信息域	模拟F2a指令所需keyHead	3								NA
        String keyHead = "";
//		密钥扩展标志	密钥扩展标志 (0=扩展，1=不扩展)。大于单倍长时注意使用。当输入Key的类型为R，该控制字段为必须输入字段	1										A
        char extendFlag = 'p';
//		加密数据填充方式	加密数据填充方式	1										AN
        int PADFlag = 0;
//			加密数据的初始向量 加密数据的初始向量，Pad_flag=01时才输入此域	16										AN
        String IV = "11111111";

        // Per the printed labels, index 0 of the result is the ciphertext and index 1 the check
        // value; both are passed to the import call below.
        String[] strings = api.encExportKeyByProKey(encAlgModel, proKeyType, proKey, proKeyDisperFactor, sessionKeyType, sessionKeyFactor, exportKeyType, exportKey, exporKeyDisperFactor, keyHead, extendFlag, PADFlag, IV);
        System.out.println("密  文：" + strings[0]);
        System.out.println("校验值：" + strings[1]);

        // Receives strings[0] as the ciphertext and strings[1] as the final argument. The 'K'
        // store flag and index 0x1B (27) decide where the imported key is kept.
        String[] strings1 = api.encImportKeyByProKey(encAlgModel, proKeyType, proKey, proKeyDisperFactor, sessionKeyType, sessionKeyFactor, exportKeyType, 'R', strings[0], 'K', 0x1B, "si指令", keyHead, extendFlag, PADFlag, IV, strings[1]);
        System.out.println("LMK加密的密钥：" + strings1[0]);
        System.out.println("密钥的校验值 ：" + strings1[1] );
    }

    /**
     * Generates a seed with an OTP, then separately generates an OTP and verifies that OTP.
     * generateSeedAndOTP returns at least six strings, read below by position. generateOtp and
     * verifyOtp take the same key, seed, time value and "01020304" strings, and verifyOtp receives
     * the OTP produced by generateOtp.
     */
    @Test
    public void test111() throws TAException {
        /* - 此指令生成种子密钥
         *冗余			1		N	精度级别 B	1	0-低精度,1-高精度
         *	      - MAC0长度		4		N	精度低时没有；精度高时，取值非0
         * 种子长度		4		N	精度低时取值0；精度高时，取值非0
         * MAC0值		H		精度高时的种子校验值
         * 种子密文		H		精度高时角色密钥加密产生或精度低时由LMK加密
         * 过程密钥 A	1		A	密钥方案标记 	1	S：单倍长密钥算法
         *                             	    D：双倍长密钥算法
         *                             	    R：AES密钥算法
         *                             	    M：SM4密钥算法
         *过程密钥 A 	32/64		H	密钥长度根据密钥类型有所不同	LMK加密数据
         *过程密钥分散因子	1/32		AN	过程密钥分散因子VK A 密钥信息域	3		NA	MAC算法	1	0-ANSI X9.19算法
         *                                	    00-SM4算法
         *return
         *返回码		N	精度低时0；精度高时非0，返回5点（表示0.5天）
         * 种子长度 A 	4		N	取值非0
         * 种子校验值 A 	H		种子密文及其密钥加密产生
         * 种子密文 
         */
            ArrayList<String> otpF6 = api.generateSeedAndOTP(0,"ZB69AF5EDF3822168","1234567890ABCDEF1234567890ABCDEF",0,"","2BC5B524368991CF117EC8E50227DBCA","00000000000000000000000000000000",0,"12345678",0,"0000000000000000",20,6);
            // The reads at indices 0 to 5 need at least six entries in otpF6, or get throws
            // IndexOutOfBoundsException.
            System.out.println("OTP 值:"+otpF6.get(0));
            System.out.println("杂凑结果:"+otpF6.get(1));
            System.out.println("激活码:"+otpF6.get(2));
            System.out.println("IV:"+otpF6.get(3));
            System.out.println("新种子密文:"+otpF6.get(4));
            System.out.println("新种子 MAC 值:"+otpF6.get(5));
            System.out.println("============================================");

            // The seed ciphertext passed here is the same literal given to generateSeedAndOTP, not
            // the new seed it returned at index 4.
            ArrayList<String> otpF7 = api.generateOtp(0,"ZB69AF5EDF3822168","1234567890ABCDEF1234567890ABCDEF",9,new byte[0],"",1,4,0,"000000004E4CC8F6",1,"01020304","01020304",0,"","","2BC5B524368991CF117EC8E50227DBCA",0,4);
            System.out.println("OTP 值:"+otpF7.get(0));
            System.out.println("杂凑结果:"+otpF7.get(1));

            System.out.println("============================================");

            // The last argument is otpF7.get(0), the OTP just generated. verifyOtp also takes the
            // extra values 2, 0 and 30, which generateOtp does not have.
            ArrayList<Integer> otpF8 = api.verifyOtp(0,"ZB69AF5EDF3822168","1234567890ABCDEF1234567890ABCDEF",9,new byte[0],"",1,4,2,0,"000000004E4CC8F6",1,0,30,1,"01020304","01020304",0,"","","2BC5B524368991CF117EC8E50227DBCA",0,otpF7.get(0));

            // Per the printed labels, index 0 of the result is the offset direction and index 1
            // the offset value.
            System.out.println("偏移方向:"+otpF8.get(0));
            System.out.println("偏移值:"+otpF8.get(1));

    }

    /**
     * Runs a mix of device operations in one test: a CMAC, an ECC signature, a general data
     * encryption, RSA, ECC and SM2 key generation, and finally an RSA-PSS sign and verify pair.
     * Apart from printing the ECC key generation time and the signature outcome, the results are
     * discarded, so the test mainly checks that each call completes.
     */
    @Test
    public void testInit() throws TAException, InterruptedException {
        // The final null is the chaining input that geyCMAC fills with the previous block's
        // result; with mode 0 there is no previous block.
        api.calculateCMAC(0, "00A", "LD3304C82D3B42A95890C4260F08944B5", "1234567812345678".getBytes(), null);
        // Curve code 61 is 0x3D, the same code testEcc uses. The third argument is the ASCII text
        // of the hex literal, not its decoded bytes.
        api.eccSignature(8,61,"305E301006072A8648CE3D020106052B81040010034A00040357AF5DFF091F4968101A5B0425F6BBCBC693C1A78982162B828257CF8DEC69EE95E17706175ADBFC5B9A79A0901DF6E4A152BD025E7572965A54D874A47B75D0059B080BB0CE28".getBytes(),Forms.hexStringToByte("5BFDC6ABF575A2B2A2EB5BCF2F823168C087871BD8F3EE3732904C4FF04E1459563A4C665FD5283E"),0);
        // The byte array is the ASCII text of the long hex literal, so the data length is twice
        // the number of bytes the hex would decode to.
        api.generalDataEnc(0,"00A",1,null,0,null,1,"4158334342343744323136303342453045393746424141333737454638334333463030303030303030344138453CD7B78208A7C959EEB68176CBD4D449470DC3FF358D06BB5B0BA9CB2C596F4E0186E49142CA8DD987EC916C6B04A8787EE6B85E151A2DE579994000ACA9E9700043F18659A81C89ECBFE43B4962FE11B8FA4A7FAD6FC6526449B2842C6D7E7978005879F1EEECDD351B2ECA4EFFAA1AF12EB7157045B3822A3337C93B77390FC4D64CBE72EE60FAAB7755A41FA27F7BA984F5F746E4A89413C2BCB50DE818AD551E905DEED7954C8EFE66B1BC12ED3C29E940625A7FA744E7E92DD143A8DE37A282CBB123F27AC6D91F20CD0711D5D82244AF0B003181F0E619232BAE7CCF87E9710BC054972CA7DA1F0853BBDD0851620C7FFE1914A2681859AD48EA1A6BCC4C3DE8D97E7317E3618AFA3748267565719BB0FF81A47CB5705A4C159A0FF038E2BCB677599A40E42E756399668DA61EDD93048280A55A905A535D8764F9AAA7CCB78D9A4E2A245DEABF7E3FB5F9BFD84DEDDB043F929DF32008C8EC6F387CF7A0BAC233B6323954A84D0367CDF36580A112E1CF1B3F51B8D20E7504CDFCD130244B212D4933899BC81376AF552CB93D5D8F12B06DE4053F35BD600074298E87FEA291ED626BFF1F4463F836A04289CC5BEB010ED8DD20ECBFD1795A7A7ED259DD5B5C6763B521C3F37BCDBFF93E5335E60E6CCCF457E0695110D58BCE76407B92C8632C6EB5178E50964FDE41CEA10DE0DB20DBDC4CE033DC58DB0A3ADDAAD1FC78067E01B6D467AB737CF13ED27BF2DB67713B204ECD1DA3D8FEDDAB4B1893D0FDB36C6C6CED6026C249939A195531BA5F081CCB80699BF0CCE1ED77DF033A6B7D98F5531DCFA3DE303A78BA56345EBE0EC90379DD237639E7D0BE38E765EFC81E96B45115AEB1477D95ED0D913A98BE249B253F4979F3A0996C6708C413165189F52FF17D6072A9CD1F4FFF1C1201611F05CE460A9B371767AC05BDD6BCF1754767FC02C22C3BD96510BF83F2363957642DA88DA5E9387BFE8BF6B9A555F5799A398276770EBFDE2B1EFBEC1EA8AC41E921E660CB44E690005627E67E9D72DB69CB7615CF1827C98A0C98DE6E6AE08DF9254F8733CB6C9ACBD8A4AAF9D333B092E56C232136DC16D224515D2E25BF74CFF3512E08C35529240CABBD6169E3A5F3E9540818B051FAC362EA3E614AEAED5396B6BA1D81F011B3428113FE92F81F913C5E008D63985BB0D599CE02B5AF91F8ED5879BC48BD80C4CA75B9EC83708B081DA1C76A26688C59964D41618516C31280813766B4E298343A11BFB799665A0083ED67C508E1F5F2266635987AE764F92C685AE677AF751A3957EA77A4F42F1E06190D4E1B117D7353741E93E8E21CC2EFE304BB6AF93F7DA65EA9E9D41536F1AEBC5188EEE52A24FC44619EEF66FEEB210F781C62755BE237AEE19021B8FA3B57203356B9C3A15CFAA12C9B7A65D4D37EE5C71293EB89C73A0834C9F8A6AB4AD52B8ED6BCE782E13C3468DC12121AA0CE6138EA177F9E7E2C6DF0F20932A99FFC140DFB03575E8A04A77CB6339335FD5F608CA64A86F07FA70E39F6BCC053EBD910F25BD7442367F286D57F4050098F95CE50C11D464960D59647A137D555200026C22B563D19BE9CB08D34A225C7BB6A7894D475ECC7C261C3CE411B4FD055685D3CC8EB28382909FAF3B3B40D279045E150AA005951664EDD318537A6AC4A249ACA43D3".getBytes(),null);
        api.genRSAKeyPair(2,2048,65537,0,"");
        // Start time for measuring only generateEccKeyPair; the difference printed below is in
        // milliseconds.
        long l = System.currentTimeMillis();
        api.generateEccKeyPair(0,30,"");
        System.out.println("时间："+ (System.currentTimeMillis() - l ));
        api.generateSm2KeyPair(0,"");
        // DER public key that pairs with aPrivateKey; the verify call needs it to accept the
        // signature.
        byte[] aPublicKey = Forms.hexStringToByte("308201080282010100DFEB663CE98D2B1008A448386263A754933597CD1FB8E4A9EE96291EDC57D5CF0950238B3C20D75597FA5261356EAA6F7029198026BA8968B661A83F8C22943C201FCB8C48BA85C1FE7DCC69E7C456E8D0D074BCDB795344876592E3CFC10EE0E33769484F22087DF6669CE358D0BC68921AED4DCA750C8AA8C0B1764EDC84BBBDD1A6D8916EE2C03590499F58594CA0D5AC701AF6F2AA94AC12035607D7A933EC9051FFD55358CDEB8C55AE4062A78008D332946BF1127637A39035432305FFD610BA3837E94F17304B4A73D7B1FBC106ADE78F74CA54E5A7D74AFC8BD21C4DBEEBB609091E21DD69B13D3330B20763814B7C7111D5AFBE5BA67F4F0756087D020103");
        byte[] aPrivateKey = Forms.hexStringToByte("000204B0C12311481889BAD57A5FB9EC3DD32CD15E8DD216F576EBCBE13DDCEE227447EBE13DDCEE227447EBE8E16C2E8C8857530CE72897563D7F85CA6CE0B5683C2F06DA12FB348EEC30FD70EBD14B5122991D8D008BED30CE6996F2FDB041DD26D04371FE0EAA8D78EC66C81A858324B5F858A11C112AF5EE8D5010F7DBE86ED4C49B748825EC57DD1854D4C0F9BBEF2ED13B5CEEA33F63B915AA40E28D06EA17711CE851294C92B82FC2174943EDAC0A6547A42E9D9CEA8760E2D5509B86537C58B49BBE2114BF68F4A25A855A950F68FC725F3EBE318FF17FBC5D1E7AF3215E0CD46C01A3F7D9C3F64CC6C19A1BBA12797F94BDE3D7A0A684B2014908D6FFB938739001E5809EEBB357CF2EB0FCB3794D2DE2049CEC02AC771854C04EC17D96A55B3026D65B3E32C0685C074DB9AD7B59EB9D8AAAE0DD3F6D68ED6A5FEE58F049F214690A9A004E3931F7F6D564D137A4DE2F1C9B274E99D3C78E201013D1E95F0EBB6E1BBC8B1989EB317808B688EE208A7714A1491D81B05A6BFF54ECB8F7E34602935A947D87921814E05F5638A6F34800485BBF6B296DD31E1196D504B5ABB07F3199FB04C77ABC1FB1806B669AB488EA3141F02CC957C53FCF994A9E60FC1D72F564F5AF54E7D92749E0B5FBD081DF0B0712605AD8F7C957B749BB0C44FCB9B78B9AA84F42415772BEF7FE7D01D17C1DA312F4D9E837F8A221C62A513B8FF2266BEF4D7C02E0233883CB6328AE8C54C658CE3FBA1748F3B3A0FBAEBD3E216B49E4261415F46906BAC7BE06A784D8AF7A5AA5E098DE6D0BAEF51778959FA301D85EFBC7FD6F09698DB78C944FCF6C6C1539B5FC75533CC9534F879F7E12B0974D5D498E3DF8F9A0B4F6FFBD5A05FDB50D29FF6434D29CBCFA96AA3BA4D14224A61B040FEF8289D59D6C64A86A7FCA991F9ED671E9E999DCD57D5F70C3AE9FF7FE94009359548FC28AF2758392FD0CB5B3636FD0394B229EB660C406A96200DEB0778A7E9C096DF87C9B4E209E27A513923BAF8D790F82C9A8B9CC0A75101F63176E61E1B2024977E309748095F7163BD378FA130BEDFE7AA358FF2A26AFE9F0AA51004042ED164E71D31FE4FB9D4B751F803CF94DD2215C2C6421E3F0F0B847B9B66B6A493B511132919893C51BB4F2915575682053BCC8CD0051FEDFCAAF98D6BD0E820F02D362548878DF9FBA0C557D78533028D31231D919C117814BD506DCEB9289B1113E2AA1E4F0955FA46BF7D16B4A965098E7D494C97BBCD47EAB00D6E56505DB3841A8B02880FCDA53CEA09554835CE6928F7AEAFC7FD404C307F576FF3DB3EEBB0914D259F56A6D8262623AC40A672CF9D056473E189AA038D6ED2274D7399CE3EAD6C1D9155A3D81B207D894038B58D5313DE271306F4057229079DD6BB2AD5E5AAC3675F25402BA944B655A80E01E116C9778B081C65F18CD39E9FFC739225CBD21AB9397C320013F229ABF93738ABB17A50276859DB5E73002B9CE9B7C4F6F3E769289F29FBDFB7E1372553250CEF89C58ECB0855415913B59F8BE7B810F8BAB208CC6232687F2AB6C9EB1311CEACF6D20AE99D56FC8E4DA79E9A96C0B481C4C365CE676835B62B4A1CC57FC2828C9D753583572C2262A1B711F99E5CDA538483A12E764A69E1DC02416A7BC47AB5BAC20CE157B84642354A65EA8F9B045129BCA6557D9B73FB4D7E6");
        Forms.hexStringToByte("15555515151515151515");
        // Signs the 20 bytes decoded from the 40-digit hex digest, with parameters 6, 4, 6 and 64
        // (0x40) and the private key block marked 'K'. verifyRsaSignatureEx must receive the same
        // three leading codes, the same 64 and the same digest, or verification fails.
        byte[] bytes = api.genRsaPssSignature(0x6,0x4,0x6,0x40, Forms.hexStringToByte("56D32E845F997B0A86267B1F59949E6FA54AA54A"), 'K', aPrivateKey);
        System.out.println(Forms.byteToHexString(bytes));
        // Adds a null argument after the three codes and uses the public key in place of the
        // private key block.
        boolean verifyRsaSignature_128_2_1 = api.verifyRsaSignatureEx(0x6, 0x4, 0x6, null, 0x40, Forms.hexStringToByte("56D32E845F997B0A86267B1F59949E6FA54AA54A"), aPublicKey, bytes);
        // Prints the success text when verification returns true and the failure text otherwise.
        System.out.println(verifyRsaSignature_128_2_1 == true ? "RSA验签成功。" : "RSA验签失败。");
    }

    /**
     * Encrypts eight ASCII digits under an SM2 public key, decrypts them with the matching private
     * key to show the plaintext, and converts the same ciphertext into a ZPK-protected form with
     * the account "123456789012".
     */
    @Test
    public void transferPinSm2ToZpk() throws TAException {
        //设备服务器端公钥
        byte[] publicKey1 = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D0342000456EF89BD2E009A7E9A45FBC63B2D18A2868E4C6D68E34B753B7B91E132CFA585D09126D28BE64734F24BFA0A5CF4ED3AF8919198E706DFB9ADCDEF2F6142E72A");
        //设备服务器端私钥
        byte[] privateKey = Forms.hexStringToByte("508EFBE66B7313AAA3311E573BFC890F4EF06FE2D8A8D58F3974184987C8FA884018CB648A5A75F1");
        //公钥加密
        byte[] bytes = api.SM2PublicKeyEnc("06128566".getBytes(), publicKey1);
        // Hex of the SM2 ciphertext. The same bytes go to both the decrypt call and
        // transferPinSm2ToZpk.
        System.out.println(Forms.byteToHexString(bytes));
        //私钥解密
        byte[] pan = api.SM2PrivateKeyDec(bytes, privateKey);
        // Decodes with the platform default charset, matching the getBytes call that produced the
        // input.
        System.out.println(new String(pan));
        //密钥转换
        String[] strings = api.transferPinSm2ToZpk(privateKey, 0x1, "R257B8D149A4E46150A929CEF711BA348", 0x1, "123456789012", bytes);
        // Only index 0 of the conversion result is printed.
        System.out.println(strings[0]);
    }

    @Test
    public void calculateMAC() throws TAException {
        // Computes a MAC over the eight ASCII bytes "12345678" with the given key ciphertext and
        // an empty factor, using the mode codes 0, 1, 0, 0.
        String calMac = api.calculateMAC(0x00, 0x01, 0x00, 0x00, "Z3A93E9EBDBEE64C1", "", "12345678".getBytes());
        System.out.println(calMac);
    }

    @Test
    public void pinCheck() throws TAException {
        // One-element list handed to weakPinSet. weakPinSet returns a boolean, which is printed.
        ArrayList<String> list = new ArrayList<>();
        list.add("111111");
        boolean b = api.weakPinSet(list);
        System.out.println(b);
        // Encrypts the PIN "1111" in format 4 with the account "123456789012". The two following
        // calls use an empty account with "0000" and "1111".
        String s1 = api.encPinByZpk("R257B8D149A4E46150A929CEF711BA348", 4,
                "123456789012", "1111");
        System.out.println(s1);

        String s2 = api.encPinByZpk("R257B8D149A4E46150A929CEF711BA348", 4,
                "", "0000");
        System.out.println(s2);
        String s3 = api.encPinByZpk("R257B8D149A4E46150A929CEF711BA348", 4,
                "", "1111");
        System.out.println(s3);
        ArrayList<String> listPin = new ArrayList<>();
        listPin.add(s1);
        listPin.add(s2);
        listPin.add(s3);

    }



    //获取加密机设备的SN码
    @Test
    public void getDeviceSerial() throws InterruptedException {
        // Declares InterruptedException rather than TAException, so getDeviceSerial throws no
        // checked TAException. Every element of the returned array is printed.
        String[] deviceSerial = api.getDeviceSerial();
        for(int i = 0; i < deviceSerial.length; i++)
            System.out.println(deviceSerial[i]);
    }

    @Test
    public void getDeviceInfo() throws TAException {
        // Prints each device information string, then the function state string in a separate
        // call.
        String[] deviceInfo = api.getDeviceInfo();
        for(int i = 0; i < deviceInfo.length; i++)
            System.out.println(deviceInfo[i]);
        System.out.println("====================");
        String hsmFunctionState = api.getHsmFunctionState();
        System.out.println(hsmFunctionState);
    }

    @Test
    public void genWorkKey() throws TAException {
        // Passes the text "ZPK" as key type, where most tests pass a three-character code such as
        // "000", with index 0 and an empty label.
        String[] strings = api.genWorkKey("ZPK", 'R',0,"");
        for(int i = 0; i < strings.length; i++)
            System.out.println(strings[i]);
    }

    @Test
    public void getHsmFunctionState() throws TAException {
        String hsmFunctionState = api.getHsmFunctionState();
        System.out.println(hsmFunctionState);
    }


    @Test
    public void generateZmkLetter() throws Exception {
        // Generates a work key under the given key ciphertext with index 0 and an empty label, and
        // prints every element of the result. The genRandomKey call in between does not change
        // what is printed.
        String[] strings = api.genWorkKeyEnc("TAK", 'R', "R77D608C5EDDBD1E6AB4339F9106DDEAC",0,"");

        api.genRandomKey("00A", 'R', '\0', 0, "");

        for (int i = 0; i < strings.length; i++)
            System.out.println(strings[i]);


    }

    @Test
    public void genRandom() throws TAException {
        // The int overload returns a string for length 10. The array overload below returns
        // nothing and is expected to fill the 128-byte array passed in, which is why that array is
        // printed after the call.
        String s = api.genRandom(10);
        System.out.println(s);

        byte[] bytes = new byte[128];
        api.genRandom(bytes);
        System.out.println(Forms.byteToHexString(bytes));
    }

    @Test
    public void generalDataEncAndDec() throws TAException {
        // Encrypts and decrypts a short string under key index 557 with identical parameters on
        // both sides. getBytes and new String both use the platform default charset, so the
        // printed text matches the input only because both run in the same JVM.
        String data = "数据明文";

        // The bytes returned here are the exact input of generalDataDec below.
        byte[] bytes = api.generalDataEnc(0, "00A", 557,null,0,null,1,data.getBytes(),null);
        System.out.println((Forms.byteToHexString(bytes)));


        byte[] bytes1 = api.generalDataDec(0, "00A", 557,null,0,null,1,bytes,null);
        System.out.println(new String(bytes1));
    }


    @Test
    public void dataEnc() throws TAException {

        //数据明文 80808080808080808080808080808080
        String str = api.dataEnc(0, "00A", 4,"",0,"",5,"80808080808080808080808080808080","0000000000000000");
        System.out.println(str);
        String s = api.dataDec(0, "00A", 4,"",0,"",5,str,"0000000000000000");
        System.out.println(new String(s));

    }

    @Test
    public void calMAC() throws TAException {
        String data = "000102030405060708090A0B0C0D0E0F";
        String iv = "0000000000000000";

        // 内部工作密钥计算
        String strMAC = api.calMAC(1, 8, "000", "X29FD91BD99A4CCCC0EE5E1EAEDD1BE9A","",0,"",4,data, iv);
        System.out.println(strMAC);

        // 内部工作密钥验证
        boolean bRslt = api.verifyMAC(1, 8, "000", "X29FD91BD99A4CCCC0EE5E1EAEDD1BE9A","",0,"",4, data, iv, strMAC);
        System.out.println(bRslt);
    }

    @Test
    public void generalCalMAC() throws TAException {
        // Query-string style text taken as the message, not as hex.
        String data = "batchNo=000004&merNo=1404373908300857344&mtiTermId=1413393038978236416&posCode=00000304N7NL01622444&posRefNo=000003&totalAmount=7&trxPaySource=08&trxPayType=47&trxTransType=2007";
        String iv = "0000000000000000";

        // 内部工作密钥计算
        String strMAC = api.generalCalMAC(1, 8, "000", "X29FD91BD99A4CCCC0EE5E1EAEDD1BE9A","",0,"",4, data, iv);
        System.out.println(strMAC);

        // 内部工作密钥验证
        boolean bRslt = api.generalVerifyMAC(1, 8, "000", "X29FD91BD99A4CCCC0EE5E1EAEDD1BE9A","",0,"",4, "isfis1918192", iv, strMAC);
        System.out.println(bRslt);
    }


    @Test
    public void encPinByZpk() throws TAException {
        // 内部工作密钥PIN加密
        String pinBlock = api.encPinByZpk("R1D4D186DCAC9E0B0E867CDF4D7ED8D6F",4,"","123456789");
        System.out.println(pinBlock);

        String decPinByZpk = api.decPinByZpk("R1D4D186DCAC9E0B0E867CDF4D7ED8D6F",pinBlock,4,"");
        System.out.println(decPinByZpk);
    }

    @Test
    public void bufferEncrypt() throws TAException {
        // Eight ASCII '0' characters make exactly one 8-byte DES block. ECB with no padding needs
        // an input length that is a multiple of 8.
        byte[] data = new byte[]{'0', '0', '0', '0', '0', '0', '0', '0'};
        // The empty byte array fills the third argument. ECB mode takes no IV.
        byte[] s = api.bufferEncrypt(23, "DES/ECB/NOPADDING", new byte[0], data);
        System.out.println(Forms.byteToHexString(s));

        // Reverses the encryption with the same key 23 and the same transformation string, then
        // prints the bytes as text.
        byte[] dec_data = api.bufferDecrypt(23,"DES/ECB/NOPADDING",new byte[0],s);
        System.out.println(new String(dec_data));
    }


    @Test
    public void genRSA() throws TAException {
        // Same generation as testGenRSAKeyPair but with index 0 and an empty label; entry 0 is
        // printed as the public key and entry 1 as the LMK-encrypted private key.
        ArrayList<byte[]> bytes = api.genRSAKeyPair(2, 2048, 65537,0,"");
        // 明文格式的 RSA 公钥
        System.out.println("RSA公钥：" + Forms.byteToHexString(bytes.get(0)));

        // LMK 加密的 RSA 私钥密文数据
        System.out.println("LMK加密的RSA私钥密文数据：" + Forms.byteToHexString(bytes.get(1)));
    }

    @Test
    public void RSAEncDec() throws TAException {
        String pub_key = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEArsaHi7pmLWLODr/ljFIolQ9kAKg61NGB+u7mfwa6Bt77RkJIiGv/5hO4RJnWmrjsse3wcSvfHs0w67iCQg5HmgfbMNa8FTJvPQ+n5gVQO1FiE1c4gCbE/GWGEHRkDIY0G5DmkUMka3HbPs51LaV9CJISRn5zwarVS7aKxDHia2XhqgerEfDmUlVNGTbH8KqqSfGGU02RrNfoBMGrWhaWxQnGha73Kb0OrVmaGOMFWTSCukhMoEYKMTE4JBIxTPFHL30zbw1iU8U/LZLpyMrYzR/PRjRXDEmlEKMys71iBGm/ZQgPa0qMygE0cfsMhGkE+bsYeqVjW8ebIlVL4CoMdpTTG9m7TY3uUCxb2udQzqPpx/g2BwwNPjoiNzxcO1kTfTzI9xF02Ide6/KUi3MsZ8thKezba7u2/VsTp5xuULG/Mlw6xwbopHD7L4BZ+aN85Tnmgq9kYwhTqiZ2nAtr0zKSC8Ehr7JJzCAjDZeMawZRzTI/t7sVafrbjcVeIMG6cRDFAAqMNH1H7MRv2FdGnyzbvbQhPFLdmZxQGP3s0Fux60JJmG5fwTJ33a5N6zIN3y+88yMCjOJeTOmZXq8I6NldT0BEJM9KLMEhePii4FxTvBllnRno4iMFdV1zOrMgQzlDIosJ3+h+BGyE1SRE416FA8vHPfyOkjU4ZYCwAKsCAwEAAQ==";
        Base64.decode(pub_key);

        String pub = "3082020a0282020100aec6878bba662d62ce0ebfe58c5228950f6400a83ad4d181faeee67f06ba06defb464248886bffe613b84499d69ab8ecb1edf0712bdf1ecd30ebb882420e479a07db30d6bc15326f3d0fa7e605503b51621357388026c4fc65861074640c86341b90e69143246b71db3ece752da57d089212467e73c1aad54bb68ac431e26b65e1aa07ab11f0e652554d1936c7f0aaaa49f186534d91acd7e804c1ab5a1696c509c685aef729bd0ead599a18e305593482ba484ca0460a3131382412314cf1472f7d336f0d6253c53f2d92e9c8cad8cd1fcf4634570c49a510a332b3bd620469bf65080f6b4a8cca013471fb0c846904f9bb187aa5635bc79b22554be02a0c7694d31bd9bb4d8dee502c5bdae750cea3e9c7f836070c0d3e3a22373c5c3b59137d3cc8f71174d8875eebf2948b732c67cb6129ecdb6bbbb6fd5b13a79c6e50b1bf325c3ac706e8a470fb2f8059f9a37ce539e682af64630853aa26769c0b6bd332920bc121afb249cc20230d978c6b0651cd323fb7bb1569fadb8dc55e20c1ba7110c5000a8c347d47ecc46fd857469f2cdbbdb4213c52dd999c5018fdecd05bb1eb4249986e5fc13277ddae4deb320ddf2fbcf323028ce25e4ce9995eaf08e8d95d4f404424cf4a2cc12178f8a2e05c53bc19659d19e8e22305755d733ab320433943228b09dfe87e046c84d52444e35e8503cbc73dfc8e9235386580b000ab0203010001";
        Forms.hexStringToByte(pub);
        // Encrypts the text's platform-charset bytes with the public key at the argument 2.
        // RsaPrivateKeyDec uses the same 1 and 2, so it works on the matching private key.
        byte[] bytes = api.RsaPublicKeyEnc(1, "需要加密的数据明文".getBytes(), 2);
        System.out.println("RSA公钥加密结果：" + Forms.byteToHexString(bytes));

        byte[] bytes1 = api.RsaPrivateKeyDec(1, 2, bytes);
        // Decodes with the platform default charset, matching the encoding used for the plaintext.
        System.out.println("RSA私钥解密结果：" + new String(bytes1));
    }

    public void proImplRSA() throws TAException, IOException {
        // The second argument is the ASCII bytes of the text "1024", not a binary number.
        byte[] keyValue = RasKeyUtils.encodeRsaPublicKey(Forms.hexStringToByte("D2F8DC57A558F8EAF3327885BDDC9C009E5F21BEAA93D0635F8FD41CCFEAD127A304CB878BF05F70FC0DE8BEF21BEE9987B9AA1FA957A8397DA2856AD1ED048A658F63FF79E6D4FA970C6F623840342FB0325D5279DF13C88DADF4E74B954A64394826DE70696068392E435209FF0B4E74D826BC0755F5F6797642112ACE7BDF")
                ,
                "1024".getBytes());

        // keyValue and the six hex arrays that follow fill the same seven positions that
        // symmEncExportRSAkey fills with the seven entries it returns.
        byte[] bytes = api.symmEncImportRSAkey(1, "000", 3, "00000000000000000000000000000000", 99, "Test"
                , keyValue
                , Forms.hexStringToByte("8CA5E83A6E3B509CA221A5AE7E9312AB143F6BD471B7E0423FB538133547361A6CADDD0507F594F5FD5E9B29F6BD49BBAFD11C151B8FC57BA917039C8BF3585B0CB6E22306D38E4FFD53FD11944C24954AEB3DF0D808A68FCD571FF665F63BE844A0497AC75FFEB80CF777A5CF8B00AD6A400EEF2C767AFDEDB76596A543021B")
                ,
                Forms.hexStringToByte("FD182B63528C4D43CF337ABA193AF529BE51CF47B593C0281EFF542C54721AD7EC680599917254009C870B325B0A92B585B37BAD6B9385EE76B517627262F2D5")
                , Forms.hexStringToByte("D564E5679D1D323ECBDAF90DC0930826017FB121803E59C8BAABF0C95E31D5AFE5EFB30CB3E70E53893404A6F7A3F794CFC494A7D910B78B1E2E124CC08705E3")
                , Forms.hexStringToByte("E0EF10A41E56F0D18267280A7436777F983D6536192B9A1B6C25775CC19C4CD04C77DB12BB531F2B414E84AC511899C1223DC10A2809A8B1CC633B54F4B136B2")
                , Forms.hexStringToByte("A8BAC7978C5D88D7DF77A726BB7CA371298BDF8523B7D57014AA381D8DA1673A9D9AAE6660F6E2AB1304B22192070C7903CCFD1E47B7AE9EF9CE0F96F6ECA1E3")
                , Forms.hexStringToByte("8E43439A68BE217F3291FB5E8062056EABAA7616557EE685D1C7F5DB9421391FEE9FCCB3229A098D0622ADC4A517FA63352DB86FE60B250769740C332B04AE97")
        );
        System.out.println(Forms.byteToHexString(bytes));
    }


    @Test
    public void RSASig() throws TAException {
        // DER public key paired with the private key block below. The verify call uses it to check
        // the PSS signature.
        byte[] publicKey = Forms.hexStringToByte("308201080282010100DFEB663CE98D2B1008A448386263A754933597CD1FB8E4A9EE96291EDC57D5CF0950238B3C20D75597FA5261356EAA6F7029198026BA8968B661A83F8C22943C201FCB8C48BA85C1FE7DCC69E7C456E8D0D074BCDB795344876592E3CFC10EE0E33769484F22087DF6669CE358D0BC68921AED4DCA750C8AA8C0B1764EDC84BBBDD1A6D8916EE2C03590499F58594CA0D5AC701AF6F2AA94AC12035607D7A933EC9051FFD55358CDEB8C55AE4062A78008D332946BF1127637A39035432305FFD610BA3837E94F17304B4A73D7B1FBC106ADE78F74CA54E5A7D74AFC8BD21C4DBEEBB609091E21DD69B13D3330B20763814B7C7111D5AFBE5BA67F4F0756087D020103");
        byte[] privateKey = Forms.hexStringToByte("000204B0C12311481889BAD57A5FB9EC3DD32CD15E8DD216F576EBCBE13DDCEE227447EBE13DDCEE227447EBE8E16C2E8C8857530CE72897563D7F85CA6CE0B5683C2F06DA12FB348EEC30FD70EBD14B5122991D8D008BED30CE6996F2FDB041DD26D04371FE0EAA8D78EC66C81A858324B5F858A11C112AF5EE8D5010F7DBE86ED4C49B748825EC57DD1854D4C0F9BBEF2ED13B5CEEA33F63B915AA40E28D06EA17711CE851294C92B82FC2174943EDAC0A6547A42E9D9CEA8760E2D5509B86537C58B49BBE2114BF68F4A25A855A950F68FC725F3EBE318FF17FBC5D1E7AF3215E0CD46C01A3F7D9C3F64CC6C19A1BBA12797F94BDE3D7A0A684B2014908D6FFB938739001E5809EEBB357CF2EB0FCB3794D2DE2049CEC02AC771854C04EC17D96A55B3026D65B3E32C0685C074DB9AD7B59EB9D8AAAE0DD3F6D68ED6A5FEE58F049F214690A9A004E3931F7F6D564D137A4DE2F1C9B274E99D3C78E201013D1E95F0EBB6E1BBC8B1989EB317808B688EE208A7714A1491D81B05A6BFF54ECB8F7E34602935A947D87921814E05F5638A6F34800485BBF6B296DD31E1196D504B5ABB07F3199FB04C77ABC1FB1806B669AB488EA3141F02CC957C53FCF994A9E60FC1D72F564F5AF54E7D92749E0B5FBD081DF0B0712605AD8F7C957B749BB0C44FCB9B78B9AA84F42415772BEF7FE7D01D17C1DA312F4D9E837F8A221C62A513B8FF2266BEF4D7C02E0233883CB6328AE8C54C658CE3FBA1748F3B3A0FBAEBD3E216B49E4261415F46906BAC7BE06A784D8AF7A5AA5E098DE6D0BAEF51778959FA301D85EFBC7FD6F09698DB78C944FCF6C6C1539B5FC75533CC9534F879F7E12B0974D5D498E3DF8F9A0B4F6FFBD5A05FDB50D29FF6434D29CBCFA96AA3BA4D14224A61B040FEF8289D59D6C64A86A7FCA991F9ED671E9E999DCD57D5F70C3AE9FF7FE94009359548FC28AF2758392FD0CB5B3636FD0394B229EB660C406A96200DEB0778A7E9C096DF87C9B4E209E27A513923BAF8D790F82C9A8B9CC0A75101F63176E61E1B2024977E309748095F7163BD378FA130BEDFE7AA358FF2A26AFE9F0AA51004042ED164E71D31FE4FB9D4B751F803CF94DD2215C2C6421E3F0F0B847B9B66B6A493B511132919893C51BB4F2915575682053BCC8CD0051FEDFCAAF98D6BD0E820F02D362548878DF9FBA0C557D78533028D31231D919C117814BD506DCEB9289B1113E2AA1E4F0955FA46BF7D16B4A965098E7D494C97BBCD47EAB00D6E56505DB3841A8B02880FCDA53CEA09554835CE6928F7AEAFC7FD404C307F576FF3DB3EEBB0914D259F56A6D8262623AC40A672CF9D056473E189AA038D6ED2274D7399CE3EAD6C1D9155A3D81B207D894038B58D5313DE271306F4057229079DD6BB2AD5E5AAC3675F25402BA944B655A80E01E116C9778B081C65F18CD39E9FFC739225CBD21AB9397C320013F229ABF93738ABB17A50276859DB5E73002B9CE9B7C4F6F3E769289F29FBDFB7E1372553250CEF89C58ECB0855415913B59F8BE7B810F8BAB208CC6232687F2AB6C9EB1311CEACF6D20AE99D56FC8E4DA79E9A96C0B481C4C365CE676835B62B4A1CC57FC2828C9D753583572C2262A1B711F99E5CDA538483A12E764A69E1DC02416A7BC47AB5BAC20CE157B84642354A65EA8F9B045129BCA6557D9B73FB4D7E6");

        Forms.hexStringToByte("15555515151515151515");
        // Same PSS sign and verify pair as in testInit, with 64 written in decimal instead of
        // 0x40. Both calls must agree on 6, 4, 6, 64 and the 20-byte digest.
        byte[] sig = api.genRsaPssSignature(6, 4, 6, 64, Forms.hexStringToByte("56D32E845F997B0A86267B1F59949E6FA54AA54A"), 'K',privateKey);
        System.out.println(Forms.byteToHexString(sig));
        // Prints the success text when verification returns true and the failure text otherwise.
        boolean flag = api.verifyRsaSignatureEx(6, 4, 6,null,64, Forms.hexStringToByte("56D32E845F997B0A86267B1F59949E6FA54AA54A"),publicKey, sig);
        System.out.println(flag?"RSA验签成功。":"RSA验签失败。");
    }

    //RSA签名与验签测试(两组)
    @Test
    public void RSASignAndV() throws TAException {

        // Signs the 20-byte digest with the key at the argument 2 using codes 4 and 7.
        // verifyRsaSignature takes the same codes, digest and 2, plus the signature.
        byte[] bytes = api.genRsaSignature(4,7,Forms.hexStringToByte("56D32E845F997B0A86267B1F59949E6FA54AA54A"),2);
        System.out.println("RSA签名值：" + Forms.byteToHexString(bytes));

        boolean flag = api.verifyRsaSignature(4,7,Forms.hexStringToByte("56D32E845F997B0A86267B1F59949E6FA54AA54A"),2,bytes);
        System.out.println("RSA验签结果：" + flag);

        // Ex variant with codes 6, 4, 6 and 32 over the ASCII bytes "12345678"; the verify call
        // adds null after the codes and otherwise repeats the arguments.
        byte[] bytes1 = api.genRsaSignatureEx(6,4,6,32,"12345678".getBytes(),2);
        boolean b = api.verifyRsaSignatureEx(6, 4, 6,null,32,"12345678".getBytes(),2, bytes1);
        System.out.println(b);
    }


    @Test
    public void calcHMAC() throws TAException {
        // Computes an HMAC over the same 16 ASCII bytes with the same 16-byte key for seven
        // algorithm codes, 1, 2, 5, 6, 7, 8 and 20, printing each result in hex. The lengths of
        // the printed values show how the outputs differ by code.
        System.out.println(Forms.byteToHexString(api.calcHMAC(1, "1111111111111111".getBytes(), "1111111111111111".getBytes())));
        System.out.println(Forms.byteToHexString(api.calcHMAC(2, "1111111111111111".getBytes(), "1111111111111111".getBytes())));
        System.out.println(Forms.byteToHexString(api.calcHMAC(5, "1111111111111111".getBytes(), "1111111111111111".getBytes())));
        System.out.println(Forms.byteToHexString(api.calcHMAC(6, "1111111111111111".getBytes(), "1111111111111111".getBytes())));
        System.out.println(Forms.byteToHexString(api.calcHMAC(7, "1111111111111111".getBytes(), "1111111111111111".getBytes())));
        System.out.println(Forms.byteToHexString(api.calcHMAC(8, "1111111111111111".getBytes(), "1111111111111111".getBytes())));
        System.out.println(Forms.byteToHexString(api.calcHMAC(20, "1111111111111111".getBytes(), "1111111111111111".getBytes())));
    }

    @Test
    public void symmTransformCipher() throws TAException {
        // Re-encrypts 32 bytes (64 hex digits) from one "00A" key to another, with a 16-byte zero
        // string on both sides. The second call converts 16 bytes from a "109" key to the same key
        // with empty IVs.
        byte[] bytes = api.symmTransformCipher(1,"00A","LDAFD7E25E73993F1D8631CD4DB1DD725","",0,"",4,"00000000000000000000000000000000",
                1, "00A","LC0F615C25A4FBB4DBA3C8C00AA2DCA22","",0,"",4,"00000000000000000000000000000000"
                ,Forms.hexStringToByte("598d6cc65fa9a4a3c974afa5fd7cbaf3e8cca7e899306d91c038f791bc373faa"));

        byte[] bytes1 = api.symmTransformCipher(0,"109","R61D5D69ED1D8E4D7E19E7090D888ACAC","",0,"",0,"",
                0,"109","R61D5D69ED1D8E4D7E19E7090D888ACAC","",0,"",0,""
                ,Forms.hexStringToByte("E835ACB41489BCA11F58D60C0AB51808"));

        // The printed labels call the first conversion DES and the second SM4.
        System.out.println("DES转加密结果：" + Forms.byteToHexString(bytes));

        System.out.println("SM4转加密结果：" + Forms.byteToHexString(bytes1));
    }

    public void ECDH() throws TAException {
        String l = api.eccKeyAgreement(30, 0, 5,
                Forms.hexStringToByte("3059301306072a8648ce3d020106082a8648ce3d030107034200043b3155e494f3f661726687597d9b5cfee078ac3d78310344d4e261d3ed0278ddd53359698a27d11a56c12da6d05dbc9e1836e8d10c456fce2fca42257701600f"), 'L');
        System.out.println(l);
    }



	
	/**
	 * Encrypts ten fields in one batch call, prints each non-null ciphertext as hex, then decrypts
	 * the whole batch with the same key and prints each plaintext. The list includes two empty
	 * entries, so the call has to accept zero-length blocks. The decrypted strings are also joined
	 * with ", " into result.
	 */
	@Test
	public void TestBatch() throws TAException {
		
		// Filled with the joined plaintexts after decryption; with ten entries it ends in ", ".
		String result = "";
		ArrayList<byte[]> inData = new ArrayList<byte[]>();
		
		inData.add("示例甲单位".getBytes());
		inData.add("示例乙单位".getBytes());
		inData.add("91000000000000000X".getBytes());
		inData.add("".getBytes());
		inData.add("张甲".getBytes());
		inData.add("李乙".getBytes());
		inData.add("10000000000".getBytes());
		inData.add("示例省示例市示例路1号".getBytes());
		inData.add("".getBytes());
		inData.add("user@mail.example".getBytes());
		
		//文本数据加密
		ArrayList<byte[]> encrypt = api.blocksEncrypt("00A","R0AB9DAFD3FC414366AC155FD7F1EE4EF", "", 0, "", inData, 1);		
		System.out.println("批量加密结果:");
		for (int i = 0; i < encrypt.size(); i++) {
			
			byte[] bytes = encrypt.get(i);
			// The printing loop skips null entries, so a block the batch call leaves null produces
			// no line here.
			if (null != bytes) {
				
				System.out.println(Forms.byteToHexString(bytes));
			}
			
		}
		
		//对本方法批量加密的数据进行解密
		System.out.println("批量解密结果:");
		// Takes the encrypted list exactly as returned, with the same key, empty factor and mode
		// 1, so entry i decrypts to inData entry i.
		ArrayList<byte[]> decrypt = api.blocksDecrypt("00A","R0AB9DAFD3FC414366AC155FD7F1EE4EF", "", 0, "", encrypt, 1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < decrypt.size(); i++) {
			
			// Uses the platform default charset, the same one getBytes used when the list was
			// filled.
			String s = new String(decrypt.get(i));
			System.out.println(s);
			sb.append(s + ", ");
			
		}
		result = sb.toString();
		
	}
	
	@Test
	public void testBatch() throws TAException {
		
	}
	
	
	@Test
	public void TestCVV() throws TAException {
		
		//生成CVV/CVV2
		String cvv = api.genCVV("R7C869E1048178F65F67FEF77B5D2E7B8", "1234567890121234567890", 1, 222);
		
		//验证CVV/CVV2
		boolean verify = api.verifyCVV("R7C869E1048178F65F67FEF77B5D2E7B8", cvv, "1234567890121234567890", 1, 222);
		System.out.println(cvv);
		System.out.println(verify);
		
		
	}
	
	@Test
	public void importWorkKey() throws TAException {
		
		// The key flag matches the leading letter of both key strings: 'R' for the first call, 'X'
		// for the second. Only the second call's result is printed.
		api.importWorkKey("ZMK", "RC8E2CD5E7944ACEDC8E2CD5E7944ACED", "R3A46A8123D287C00289EAFF290E4CBD7", 'R' , 0, "");
		String[] keys1 = api.importWorkKey("ZMK", "X358BA50ABA0B6CBB927B4489C7A5B24C", "X275042AE3711627ACE9E5459C84193DD", 'X' ,0, "");
		for (int i = 0; i < keys1.length; i++) {
			
			System.out.println(keys1[i]);
			
		}
		
		
	}
	
	@Test
	public void ZPKPIN() throws TAException {
		
		// Encrypts the PIN "123456" in format 2 with the account "123456789012". decPinByZpk needs
		// the same key, format and account to recover it.
		String encPinByZpk = api.encPinByZpk("X49D3008154EA36933C343E2CB4CF9F80", 2, "123456789012", "123456");
		String decPinZpk = api.decPinByZpk("X49D3008154EA36933C343E2CB4CF9F80", encPinByZpk, 2, "123456789012");
		System.out.println(encPinByZpk);
		System.out.println(decPinZpk);
		
		
	}
	
	@Test
	public void sm2() throws TAException {
		
		// Encrypts the 16 ASCII bytes of the given text under a DER SM2 public key and prints the
		// ciphertext.
		byte[] bytes = api.SM2PublicKeyEnc(
				"AED76901B5BB2D62".getBytes(),
				Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004C4CA3ABC9F5B3531821CE7F0E37504B07CC598AE6F348D1FA4C15089176AAB7BE287047CED0ED4CD539ED7F6D511A7B0AC5D052A520C5D1FFC8CF56A28DD3264"));
		System.out.println(Forms.byteToHexString(bytes));
		
		// Decrypts a fixed ciphertext literal with a given private key block, not the bytes
		// produced above, so the two calls run independently.
		byte[] bytes1 = api.SM2PrivateKeyDec(
				Forms.hexStringToByte("2C52DFB5D3DEEC2B57F4C7B311C0E4F1CE1429EE94FDD9765115F210F3B5B000E4059722F83EAFC4ECCAA0AEA003D463BD662CD36CF6BD18AE40F10D8EC749DAC394329AB97729253C40AAC0FAF39D2004F9DD09B688C518554617C2B13D83F51368A85CC07F78B8"),
				Forms.hexStringToByte("9707289FB1AE102E2478B21564879D9303C4E48C88ED52AFADED197694074D3BB11FB8ED547D7FD0"));
		System.out.println(new String(bytes1));
		
	}
	
	/**
	 * Imports symmetric keys protected by SM2 and by RSA. Each key value is encrypted by a public
	 * key on the client side, and the ciphertext is passed to the matching import method together
	 * with the private key that can decrypt it. Each import prints the two strings it returns.
	 */
	@Test
	public void AES_LMK() throws TAException {
		
		//导入
		byte[] pubKey = api.SM2PublicKeyEnc(
				Forms.hexStringToByte("1AF07BDFBDDC173212C9015C0A79824DCD9E4F79C30E4056F9DD2A35F2054292"),
				Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004941ADC6A53C78CCB811E900AFF8DA4E4A207E26CC2FC106EA2AD34BDEE668E658D4ACDC0F52D8A4AA407DCEB6213768E3833860208F6E88040517CF692853AF6"));
		
		//密钥导入SM2保护
		String[] sm2IMP = api.sm2ImportSymmkey("00A", 'N', 0, "", "46DBC55C3C34A491", pubKey, Forms.hexStringToByte("12830E72D04BF8FFF1E5B34C0A15F2651B8607553A20C67F7B763EEC65CB00420E2E35CB8A2BB0F3"));
		// Index 0 and index 1 of the import result are printed in order.
		System.out.println(sm2IMP[0]);
		System.out.println(sm2IMP[1]);
		
		//下载密钥
		pubKey = api.SM2PublicKeyEnc(
				Forms.hexStringToByte("EF2F85E64734115CCEA8B9D5C065D3F0"),
				Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004941ADC6A53C78CCB811E900AFF8DA4E4A207E26CC2FC106EA2AD34BDEE668E658D4ACDC0F52D8A4AA407DCEB6213768E3833860208F6E88040517CF692853AF6"));
		// Same flow with a 16-byte key value, flag 'R' and a check value of sixteen zeros. The
		// private key block matches the first import.
		sm2IMP = api.sm2ImportSymmkey("00A",'R', 0, "", "0000000000000000", pubKey, Forms.hexStringToByte("12830E72D04BF8FFF1E5B34C0A15F2651B8607553A20C67F7B763EEC65CB00420E2E35CB8A2BB0F3"));
		System.out.println(sm2IMP[0]);
		System.out.println(sm2IMP[1]);
		
		//下载密钥
		ArrayList<byte[]> bytes = api.genRSAKeyPair(2, 1152, 65537, 0, "");
		// Generates a 1152-bit RSA pair and encrypts a 32-byte key value with entry 0, passed as
		// bytes rather than as an index.
		byte[] enc = api.RsaPublicKeyEnc(1, Forms.hexStringToByte("FCCF0547CF0A1D790B6FFF20E014BDD2CD731B6D24491A83AAFC56C89E698A94"), bytes.get(0));
		// Hands entry 1, the private key from the same generation, to rsaImportSymmKey with the
		// ciphertext, so the pair matches.
		String[] ooas = api.rsaImportSymmKey(bytes.get(1), 1, 0, null, "00A", 'N', 0, "", "", enc);
		System.out.println(ooas[0]);
		System.out.println(ooas[1]);
		
		
	}
	
	@Test
	public void sm2Sign() throws TAException, UnsupportedEncodingException {
		
		// Signs 32 zero bytes with a private key block and verifies the signature over a fresh
		// 32-zero-byte array with a DER public key. Both arrays hold the same content.
		byte[] generateSignature = api.generateSignature(new byte[32], Forms.hexStringToByte("4DD815D9C05EAE0B9D8EFAD0966E4C118C1C17B5950669D22A0F14BD922B45F8311A01574B89F6A7"), 0);
		boolean verifySignature = api.verifySignature(0, generateSignature, new byte[32], Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D034200042552666F43BFDA503BC8537F142F33C0B0CBB4B5065F256386A65E36D007869ED1B0F258175EC027AF5DBC068AECDF38BCB1A7CAAE2DB78E0D5B566F1306FC67"));
		System.out.println(verifySignature);
		
		//签名数据
		String dataStr = "<?xml version=\"1.0\" encoding=\"GBK\"?><AIPG>\n  <INFO>\n    <TRX_CODE>310001</TRX_CODE>\n    <VERSION>03</VERSION>\n    <DATA_TYPE>2</DATA_TYPE>\n    <REQ_SN>200604000013160-0001652768710121</REQ_SN>\n    <RET_CODE>1000</RET_CODE>\n    <ERR_MSG>用户或密码错误</ERR_MSG>\n    \n  </INFO>\n</AIPG>";
		//签名结果
		String signStr = "3045022100d059dc246b076a7a3f58c11c7e2c4c0d36caecd4647f694022564c1d9fbd86e7022027398837532cf8fd11061be517e91f25d0e51b368017eb87652745df5047b99a";
		// ascii2Hex converts only digits and lowercase a to f, so the signature text is lowercased
		// first.
		signStr = signStr.toLowerCase();
		// Two hex digits make one byte, so the output holds half as many bytes as the string has
		// characters.
		byte[] signedData = new byte[signStr.length() / 2];
		// GBK encodes ASCII hex digits as single bytes, so signStr.length() equals the byte length
		// ascii2Hex reads.
		ascii2Hex(signStr.length(), signStr.getBytes("GBK"), signedData);
		// The message is encoded in GBK, the same charset named in the XML header of dataStr.
		boolean verifySM2Signature = api.verifySM2Signature(new byte[0], 1, dataStr.getBytes("GBK"), signedData, Forms.hexStringToByte("3059301306072a8648ce3d020106082a811ccf5501822d0342000449dcee20e5b4f6655f19b3f78e3712da3384d3aeee8498a5cccff3801c03c6d3c20db197afaf83316e67d5408f1577e70f146feca60c92049060b9db1707ebbf"));
		System.out.println(verifySM2Signature);
		
	}
	
	// 将十六进制字符（数字和小写字母）两两转换为字节
	private static void ascii2Hex(int len, byte[] data_in, byte[] data_out)
	{
		byte[] temp1 = new byte[1];
		byte[] temp2 = new byte[1];
		int i, j;

		// Advances two input characters and one output byte per step. With an odd len, the last
		// step reads data_in[len], which must exist.
		for (i = 0, j = 0; i < len; i += 2, j += 1) {
			temp1[0] = data_in[i];
			temp2[0] = data_in[i + 1];
			// Digits '0' to '9' (0x30 to 0x39) map to 0 to 9 by subtracting 0x30; for example '3'
			// is 0x33, which becomes 3.
			if ((temp1[0] >= (byte) 0x30) && (temp1[0] <= (byte) 0x39)) {
				temp1[0] -= 0x30;
				temp1[0] = (byte) (temp1[0] << 4);
				// Shifting four places moves the value into the high nibble, so 3 becomes 0x30.
				// The mask keeps only that nibble.
				temp1[0] &= (byte) 0xF0;
			} else if ((temp1[0] >= (byte) 0x61) && (temp1[0] <= (byte) 0x66)) {
				// 0x57 is 'a' (0x61) minus 10, so 'a' to 'f' map to 10 to 15. For example 'a'
				// gives 0x0A and, shifted, 0xA0.
				temp1[0] -= 0x57;
				temp1[0] = (byte) (temp1[0] << 4);
				temp1[0] &= (byte) 0xF0;
			}
			if ((temp2[0] >= (byte) 0x30) && (temp2[0] <= (byte) 0x39)) {
				temp2[0] -= 0x30;
				// The second digit stays in the low nibble, and the mask clears anything above it.
				temp2[0] &= 0x0F;
			} else if ((temp2[0] >= (byte) 0x61) && (temp2[0] <= (byte) 0x66)) {
				temp2[0] -= 0x57;
				temp2[0] &= 0x0F;
			}
	
			// Joins the nibbles; the pair "3a" gives 0x30 | 0x0A = 0x3A.
			data_out[j] = (byte) (temp1[0] | temp2[0]);
		}
	}
	
	public void S8_TransferEnc() throws TAException {
		
		byte[] S8_TransferEnc = api.S8_TransferEnc(
				7,
				1, 
				0,
				0,
				"00A", 
				4,
				"", 
				0, 
				"",
				4, 
				"", 
				Forms.hexStringToByte("01208C17D3BF367C6CC204748E8B681AB2B50F6461BAEEE1AB9AECD2BE2F67E8D9B1CE7A71CBA383EC77D2868F06F6C6D0CBCA69DE75DB17D4FB6718474E10441AC85B234BC13A54A2DEBA75391A89F1B98BD8F128F5B5116F32C31271B28BB9C5B11C4478218E9E")
				);
		System.out.println(Forms.byteToHexString(S8_TransferEnc));
		
		
	}
	
	@Test
	public void testZMKToLMK() throws TAException {
		// Key ciphertext for the ZMK; its leading letter matches the 'Z' algorithm flag below.
		String zmkCipher = "ZDA05B7A979CBD9A1";//密钥密文 
		String takCipherZMK = "10DDEAC40A29E167";//密钥密文
		char KeyAlgZMK = 'Z';// 算法标识
		char keyAlgLMK = 'Z';//算法标志
		int keySynTept = 0;//密钥的保护层次
		// Converts the TAK from protection under the ZMK to protection under the LMK, at
		// protection level 0, and prints index 0 of the result.
		String[] strings = api.takSynZMKToLMK(zmkCipher, takCipherZMK, KeyAlgZMK, keyAlgLMK, keySynTept);
		System.out.println(strings[0]);
	}
	
	@Test
	public void ECC_E5() throws TAException {
		byte[] userID = "".getBytes();
		int flag = 1;
		// Hashes 32 bytes and prints the digest. The sign and verify calls below use indata1, not
		// this digest.
		byte[] indata = api.generateHASH(Forms.hexStringToByte("09093b72553f5d9d622d6c62f5ffd916ee959679b1bd4d169c3e12aa8328e743"));
		byte[] indata1 = "0123456789".getBytes();
		System.out.println(Forms.byteToHexString(indata));

		int key = 2;
		// Signs the ten ASCII digits with the key at the argument 2, an empty user ID and flag 1.
		// verifySM2Signature takes the same values plus the signature.
		byte[] sigData = api.genSM2Signature(userID, flag, indata1, key);

		System.out.println("签名结果：" + Forms.byteToHexString(sigData));
		boolean b = api.verifySM2Signature(userID, flag, indata1, key, sigData);
		// Prints the success text for true and the failure text for false.
		System.out.println("验签结果：" + (b ? "成功" : "失败"));

	}
	
	@Test
	public void testHash() throws TAException  {
		// One-argument form hashing ten ASCII digits.
		byte[] bytes1 = api.generateHASH("1234567890".getBytes());
		System.out.println(Forms.byteToHexString(bytes1));
		
		byte[] pub = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004220A825DA8B37B6A255EBBBFD3186762B9C95D3AA9E87B1F27A61A71BC95DAB1096039CD2595D4ADE0C336449B0C2AFF5FAB1401A7E5C4D414A5937381B0495B");
		// Four-argument form with code 20, an empty user ID and a DER SM2 public key.
		byte[] bytes5 = api.generateHASH(20, "12345678".getBytes(), "".getBytes(), pub);
		System.out.println(Forms.byteToHexString(bytes5));
		
	}

	@Test
	public void testSM2() throws TAException {
		// DER public key that pairs with the private key block below. The key exported under it
		// has to be decryptable by that private key.
		byte [] publicKey = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D0342000477F55C83800400FD52A8BFBACCDBF4F56FB5971FD3790F14C17BBBAB45D31E16D269ACB2372F7AB8027A1C4F1A3530F00DA4C6BBEC21C71E537796F30B33C983");
		byte [] privateKey = Forms.hexStringToByte("72BF9120245FDFA8F37EB4E16ECF74AECDC71B28E8F249EF7EAD67F3E66F91166D1C51D4F59BEC66");
		
		// Exports a stored key under the given SM2 public key. Index 0 holds the ciphertext as hex
		// and index 1 is printed next to it.
		String [] strings = api.sm2ExportSymmkey(publicKey, "00A", 'R', "RE1802D3655DE3449B534E0439688FE37", "");
		System.out.println(strings[0]);
		System.out.println(strings[1]);
		// strings[0] is hex text, so it is decoded to bytes before decryption. The printed bytes
		// are the clear key value.
		byte[] bytes = api.SM2PrivateKeyDec(Forms.hexStringToByte(strings[0]), privateKey);
		System.out.println(Forms.byteToHexString(bytes));
	}
	
	@Test
	public void testG5() throws TAException {
		//生成MAC
		String mac = api.encDataMAC(3, "XD49C4271B613AC792C0247C8CCEE67C5", "261600000002", "0001", "848203001005442F90929FD57E", 0, 0, "0000000000000000");
		System.out.println(mac);
		//验证MAC C6E174B5AFB2237C
		System.out.println("C6E174B5AFB2237C".equals(mac));
	}
	
	@Test
	public void testG8() throws TAException {
		// Passes mode 1, key type "109", two key ciphertexts and two identifiers, and prints every
		// element of the result.
		String[] encProSessionKey = api.proEncKMCSessionKey(1, "109", "X011188F2DFE025E8011188F2DFE025E8", "", 0, "",  "X2E1F38F76EAECBCA2006F45658D8780D", "261600000002", "0001");
		for (int i = 0; i < encProSessionKey.length; i++) {
			System.out.println(encProSessionKey[i]);
		}
	}
	
	@Test
	public void testKD() {
		
	}
	
	@Test
	public void testG2() {
		
	}
	
	/**
	 * Times one blocksEncrypt call over 100 identical entries with the same key and settings as
	 * TestBatch, printing the elapsed milliseconds.
	 */
	@Test
	public void testBenth() throws TAException {
		
		ArrayList<byte[]> inData = new ArrayList<byte[]>();
		// Adds the same string 100 times. Every entry has the same length, so the timing reflects
		// equal-sized blocks.
		for (int i = 0; i < 100; i++) {
			
			inData.add("张三，321333111199990000，18888888888".getBytes());
			
		}
		long currentTimeMillis = System.currentTimeMillis();
		api.blocksEncrypt("00A","R0AB9DAFD3FC414366AC155FD7F1EE4EF", "", 0, "", inData, 1);
		System.out.println(System.currentTimeMillis() - currentTimeMillis);;
		
	}
	
	@Test
	public void tets111() throws TAException {
		
		// Prints the hex literal decoded to bytes as text in the platform default charset. The
		// encData call below does not use this output.
		System.out.println(new String(Forms.hexStringToByte("47343030584434394334323731423631334143373932433032343743384343454536374335323631363030303030303032303030303030313632303830313036384342384544343243383030303030303030303030303030303035")));
		// Encrypts 32 hex digits with mode 0, the given key and two identifiers, passing 5 as the
		// last argument.
		String G4 = api.encData(0, "XD49C4271B613AC792C0247C8CCEE67C5", "261600000002", "0000", "20801068CB8ED42C8000000000000000", 5);
		System.out.println(G4);
		
	}
	
	@Test
	public void testG3And4() throws TAException {
		
		// Encrypts the hex data with mode 0, the same key and identifiers as the tests above, and
		// the last argument 5. The line after it prints a hex literal decoded as text, which the
		// call does not use.
		String G3Data = api.encConfidentialData(0, "XD49C4271B613AC792C0247C8CCEE67C5", "261600000002", "0001", "400800216954195010125FF0080021695419501012D1100208000000092101261600000002FFFF80", 5);
		System.out.println("敏感数据加密结果:" + G3Data);
		System.out.println(new String(Forms.hexStringToByte("47333031584434394334323731423631334143373932433032343743384343454536374335323631363030303030303032303030313030323834303038303032313639353431393530313031323546463030383030323136393534313935303130313244313130303230383030303030303039323130313236313630303030303030324646464638303035")));
		
	}
	
	@Test
	public void SM4Decrypt() throws TAException {
		
		// Encrypts an empty byte array, so the round trip checks how the key and the true flag
		// handle zero-length input. Decryption uses the same key and flag.
		byte[] encrypt = api.SJF_SM4Encrypt("R4DB0FEE3F1088F7B3CF564985742F6FC", "".getBytes(), true);
		byte[] decrypt = api.SJF_SM4Decrypt("R4DB0FEE3F1088F7B3CF564985742F6FC", encrypt, true);
		System.out.println(new String(decrypt));
		
	}
	
	@Test
	public void encExportKeyByProKey() throws TAException {
		
		// Same parameters as encExportKeyByProKey1, declared on one line; the import below reuses
		// them unchanged.
		int encAlgModel = 0; int proKeyType = 0; Object proKey = "PDBEA46A78F8C8CE25B546FCFDB0CAFC7"; String proKeyDisperFactor = ""; int sessionKeyType = 0; String sessionKeyFactor = ""; String exportKeyType = "000"; Object exportKey = "R72C9C6CB8C580E8672C9C6CB8C580E86"; String exporKeyDisperFactor = ""; String keyHead = ""; char extendFlag = 'p'; int PADFlag = 0; String IV = "11111111";
		
		// Index 0 of the result is the export ciphertext and index 1 its check value; both go to
		// the import call below.
		String[] strings = api.encExportKeyByProKey(encAlgModel, proKeyType, proKey, proKeyDisperFactor, sessionKeyType, sessionKeyFactor, exportKeyType, exportKey, exporKeyDisperFactor, keyHead, extendFlag, PADFlag, IV);
		System.out.println("密  文：" + strings[0]);
		System.out.println("校验值：" + strings[1]);
		
		// Differs from encExportKeyByProKey1 only in the import store settings: a space as key
		// flag, index 0 and an empty label. The export ciphertext and check value are passed in
		// the same positions.
		String[] strings1 = api.encImportKeyByProKey(encAlgModel, proKeyType, proKey, proKeyDisperFactor, sessionKeyType, sessionKeyFactor, exportKeyType, 'R', strings[0], ' ', 0, "", keyHead ,extendFlag ,PADFlag, IV, strings[1]);
		System.out.println("LMK加密的密钥：" + strings1[0]);
		System.out.println("密钥的校验值 ：" + strings1[1]);
	}
	
	@Test
	public void testECCEncAndDec() throws TAException {
		
		// DER public key used for ECIES encryption, paired with the private key block below that
		// decrypts.
		byte[] pubKey = Forms.hexStringToByte("3059301306072A8648CE3D020106082A8648CE3D030107034200045A940B031C7F4FE6D673D5555FA698A735DFC18F8A32BEDFED7207BCF2E7996F4A9A97461C562BFD1FEE5943286BB4A13BC17806D319AF6D0D9BB21C4842A96B");
		byte[] prvkey = Forms.hexStringToByte("2B07499086333E7769530FD993D3F9C0F05D303A2A827ED5C3EA47FB6D9263DF184A7B949865B920");
		// Returns three byte arrays: entry 0 is the ephemeral public key R, entry 1 the ciphertext
		// and entry 2 the HMAC value. All three are needed by the decrypt call.
		ArrayList<byte[]> eciesDataEncrypt = api.eciesDataEncrypt(30, pubKey, 6, 1, "", "", new byte[0], 1, 6, new byte[0], 4, "待加密的数据".getBytes());
		
		System.out.println("Ephemeral公钥R : " + Forms.byteToHexString(eciesDataEncrypt.get(0)));
		System.out.println("加密后的密文 : " + Forms.byteToHexString(eciesDataEncrypt.get(1)));
		System.out.println("D(HMAC) : " + Forms.byteToHexString(eciesDataEncrypt.get(2)));
		
		// Passes R and the ciphertext as bytes, but the HMAC as a hex string produced by
		// byteToHexString. The numeric options 30, 6, 1, 1, 6 and 4 match the encrypt call in the
		// same order.
		byte[] eciesDataDecrypt = api.eciesDataDecrypt(30, eciesDataEncrypt.get(0), prvkey, 6, 1, "", "", null, new byte[0], 1, 6, new byte[0], Forms.byteToHexString(eciesDataEncrypt.get(2)), 4, eciesDataEncrypt.get(1));
		System.out.println("解密后的数据：" + new String(eciesDataDecrypt));
		
	}
	
	public void testFPE() throws TAException {
		
		byte[] FPEEnc = api.encryptWithFPE(10, "00A", "LB6E41E769746FD121821570A6897D39B", "", 0, "", "0123456789".getBytes(), new byte[0], 0 , 10);
		System.out.println("FPE加密后的数据：" + Forms.byteToHexString(FPEEnc));
		byte[] FPEDecrypt = api.decryptWithFPE(10, "00A", "LB6E41E769746FD121821570A6897D39B", "", 0, "", FPEEnc, new byte[0], 0, 10);
		System.out.println("FPE解密后的数据：" + new String(FPEDecrypt));
		byte[] FPEEnc11 = api.encryptWithFPE(11, "00A", "LB6E41E769746FD121821570A6897D39B", "", 0, "", "0123456789".getBytes(), new byte[0], 0 , 10);
		System.out.println("FPE加密后的数据：" + Forms.byteToHexString(FPEEnc11));
		byte[] FPEDecrypt11 = api.decryptWithFPE(11, "00A", "LB6E41E769746FD121821570A6897D39B", "", 0, "", FPEEnc11, new byte[0], 0, 10);
		System.out.println("FPE解密后的数据：" + new String(FPEDecrypt11));
		
	}




    @Test
    public void testAES_GCM() throws TAException {
        // Encrypts 14 ASCII bytes under key index 557, passing "11" and "12" and the final 12.
        // Element 0 of the result is a byte array and element 1 a String, as the casts below
        // require.
        List<Object> objects = api.encAESGCM256(0,"00A",557,"",0,"","12345678123456".getBytes(),"11","12",12);
        System.out.println(Forms.byteToHexString((byte[])objects.get(0)));
        System.out.println(((String)objects.get(1)));
        // Takes element 0 as ciphertext with the same "11" and "12", and passes an empty string
        // where the String printed from element 1 could go.
        byte[]bytes = api.decAESGCM256(0,"00A", 557,"",0,"",(byte[])objects.get(0),"11","12","");
        System.out.println(new String(bytes));
    }



    //对称加密导出rsa密钥对
    @Test
    public void symmEncExportRSAkey() throws TAException {
        Forms.hexStringToByte("30818702818100D1E6EC1E83D033B018C15616FBBEEF85F9922217F8D84723F4668BB0A52FBF1BD113DEB692BE2A2197ABBD8CE504CF542FAB77E215DE954D285CB97D71AFC456BF179F25EDC494C44A46F9D83AFD6DEDCCE27F62053FDFA4BE2B60190AF3CC4FAF6805EDC61AE1214FF993AA94705200B11DB3134B1E86614D90EFFC04218017020103");
        // LMK-protected RSA private key block that the export re-encrypts under the symmetric key.
        byte[] privateKey =Forms.hexStringToByte("000202703D0652C7027B7D94B45A896646A9DC7CA89825FB12121B3CC00E37D12D9924742F2D1A244EA5A2C583C78F36A23EBD500B004B84F80144B46E73AB49BBD0863D7A0776D01D82ADC06A40A2F9467B50DA8D2C28DDAE338F362FCDD8285CACAD54C88A2A0C9FDD144421BC82777C8EE1D9B0619A00A1A2F4772E38AAD7C3E805A078B27CE2077877CE68B82EE352E6A1C0DDF07B4B4BA9F89D3C1C3FB5162BC090A45E3F9E51B9214AB684F9016B6A234C62D40B65CD682BD725AD986025B74845500BE882380C4A4AC786800F2F469D0F5C9A218477D9C80D935C56EAD5176D233ACA6165AC2547A1657D48E5DE8BC224429FC76434B5B50103BB8A3ED007B1E6854AA760983823E3B1A04C773777909BFA9D8CC35B978FF397FAEB747A725C3A2519172CD6F79E214B854DF2C7392025F0D76187A1CC289494F82DF2E6E7C7D373B39BB75CE2458532F1C0CCCBEE2EEDD702100C0011E7C951FAB948561C8F434F43EBFC7326BCE46EF26F9A616D0D65AAFD922EF7FA1AE8C5C641043F118AA22A1775898A17FE277B9BA07394B49835726D869FBEF1E3D5755153A5E3789907505903F5B11E7E796210A092E924A6B73A7E709D4D3901BCCCAE0FC7C31497E267CC03F8E1327048D674EA44A9550C3967C9B797857CF44F652359258656941A53987C6E94FBE5B63ED9B8E1D89EB7741CBAEF358E13338A47BA9F472D44DEEA7662D4F45EA38320FC2A886AA41FD9E4F238E1673EF8989AFB16CFDDA8101D8D7EA35BDE53FD3B8D26795DE9953E5AE310E01AADF223FF1DD08E2F68B3ECB61CAFBA09CE1261B6341143F7A004AA801610ADDA930496E0A38CF181A9A852C24208661B6DF7358254E26232E158E45F08");

        // Returns the private key split into at least seven byte arrays; the import below reads
        // positions 0 to 6.
        ArrayList<byte[]>p=api.symmEncExportRSAkey(0,"000","R7594277E7DB6E0C89D7CD1A93BB52578","",privateKey, 'P',0x01,0x00,"");
        for(int i =0;i<p.size();i++){
            System.out.println(Forms.byteToHexString(p.get(i)));
        }
        // Passes the seven arrays back in their returned order with the same key type, key
        // ciphertext and empty factor, and index 99. The result is the private key protected by
        // the LMK again.
        byte[] LMKPrivateKey = api.symmEncImportRSAkey(0,"000","R7594277E7DB6E0C89D7CD1A93BB52578","",99,"",p.get(0),p.get(1),p.get(2),p.get(3),p.get(4),p.get(5),p.get(6));
        System.out.println(Forms.byteToHexString(LMKPrivateKey));
    }

    @Test
    public void geyCMAC() throws TAException {
        // Mode 0 computes a CMAC over a single block. The key is given as ciphertext here and as
        // index 7 in the next call.
        byte[] only = api.calculateCMAC(0x00, "00A", "LD3304C82D3B42A95890C4260F08944B5","1234567812345678".getBytes(),null);
        System.out.println("唯一一块："+Forms.byteToHexString(only));
        byte[] onlyIndex = api.calculateCMAC(0x0, "00A", 7,"1234567812345678".getBytes(),null);
        System.out.println("内部索引唯一一块："+Forms.byteToHexString(onlyIndex));


        // Chained CMAC: mode 1 starts with no previous value, mode 2 takes the first result and
        // mode 3 takes the middle result. Each later call depends on the one before it, so the
        // order cannot change.
        byte[] first = api.calculateCMAC(0x01, "00A", "RDA8F6130FA342D86DA8F6130FA342D86","1234567812345678".getBytes(),null);
        System.out.println("第一块："+Forms.byteToHexString(first));
        byte[] middle = api.calculateCMAC(0x02, "00A", "RDA8F6130FA342D86DA8F6130FA342D86","1234567812345678".getBytes(),first);
        System.out.println("中间块："+Forms.byteToHexString(middle));
        byte[] last = api.calculateCMAC(0x03, "00A", "RDA8F6130FA342D86DA8F6130FA342D86","1234567812345678".getBytes(),middle);
        System.out.println("最后一块："+Forms.byteToHexString(last));
    }

    @Test
    public void testImplAndExport() throws TAException {


        // Eleven ASCII bytes passed as the final argument of the export call.
        byte[] data = "1abcdef2345".getBytes();
        String symyKey = "RA7FB5D292C8E9A691657E78F9E8AF5C4";
        //rsa 2048
        byte[] rsaPrivateKey = Forms.hexStringToByte("000204B0C12311481889BAD57A5FB9EC3DD32CD15E8DD216F576EBCBE13DDCEE227447EBE13DDCEE227447EB18A958B3CC35F6F86D4FD626B9CE6A30FF31D90095EAFDF2212BF1CFD7461DEF2E3BE6317FE80740BCD849752AAFF58D1B64A9492061B9D5BAE5DE32C6049A9B0129109E70D118E3A9B3E41E4249E330BDD469C8434B5FE5E1062A609D06E4F79D77773BCD1F7CA4DC6955DD944213CBF57E90FD68D82C5463DD3DEB4303B1CFCD77302CC9971041E683291CAD94E9B40A3DC0FB2ED8BC9AC0D4AD69927EA459226416010A9374397A2116DC292156311D6D0ECD612FF2197C84C5E0D29EE659C6DAF3697377B2A912CA14531F91666EBC13153064F2C31B780932DC91E249D5A650630BFEE9EF0763CCF8957ACBEED80530179C0F4C4A70B4AFFD184D3E667992C36DE7C5052713381B283244465994582D3AF85399F157123F429A97BCFDBC063845DDE1C981B8FDC90856BCC4E2169C97634C2BCB91528A9A1BC9FD7815C154DBFEF5C9C9FBD30C564E76248B3CC15EF5AE5A4221066BC852AAA85DB7992EB1D04C76780692DDAFD677E224D954B1B4342B440D611F3B5A289A733A36D92902120BDBEA6E06448DF0748E5AEC264C0DE02C516520847180EC601FD3C25809E36F7C4F54170C1295F11C1520B8BD86DF0697CE6C3B98ABE588E95C5F59E989C1BD138D1D30288CB428A533370E64AE268698F7C3B6FD373A6FA99B235D900B531F9C0F1F90F1966CAEE0A565899AF20445FE35172A36FF748CF703F464EDF21DC2A0B84286776245F403C6574D61306852424735C87AFD1218A7345FAB1538C39244677951CE5AE6FB3B07494D2910C13FEADF0D19D212E1E445DC7885B11D60883B754B82B707F08BD54BA7ED8D830AC5EB2B2E4089DAFB83CBFCC3363A0760FDE04BDB0B3C6F4F85EB160A3481B8F64565A7B5451ACA7B1036FE695101E29CDC9465DD950012ADB1183720A6A937C4C2E0B3CA16197028522ECC71EC41F6DD51948555D16CB577A46CFA29E67E6AC4A1E57743625DB1FD0B9042C36FCDB7BA205A0095805EBB875CFD00D682687E7EA1A0F9766C1EF5875FCBF2563651BA9F4E729CBBBA5D848B5346E49516C16C4245F7E932CD69583EC9B8CA4BAFAD1EF767BC76153919F74D68A1273B1629893D5842087E434596AD5428936F5CFCA2DE914B8107B053DCC5105073589CD48139E724988900541F0B01E4C4C03F501502FB27B912407FFD8C466A98E21880D4EBDD4F5714A33FF35E7E9ACE9AF01F18E92AC98634E99034D9739D5594BDF30382171558BFE7AEDDC3AE5A8F360AAD761893205F9A6B91107B35188184EFF15CD5FD75E6C03D13CF7D0C1E3BA277C3B16593865B05E4EEE3C279AE1584B6E62F958BE82284E8C27768EAEE7C9B664D06728E755F22DA97AC345034B3E30B3455AAC2038BD06F2D8DAD38FA29AA9B34EB758DCE3AB8272F208CDCC6A2F7BBDFA6B8A5C4CD7182012FACF2A696ED94EA0E5F65695E0184EE21216CEBCB1B2D4A1E2EAB397F6C84C7F06AE4F0C2810815BA32ADBB97FDB447BC398CEE518BC1C8CAE1D13A02C356E8868B475DD4BBED007F54BB36B8F262737D15823B12192FE94E431048A8361B13B14C73F335CB71BB3270CEC590359159F6C415F4890613945052DD7746ABFB3128B8A59B86A7F90F88E74934F048368E57");
        // DER public key that pairs with rsaPrivateKey. The export encrypts under it and the
        // import decrypts with the private key.
        byte[] rsaPublicKey = Forms.hexStringToByte("308201080282010100AF7015B45F820186C9998A13A87401171C8D1CCC9D0AD77B2110B0C23033D9856993F4A01DA90E50961C88AFA9ADBFE237B6C4E13FB8B729F809D2C407388A57B57501600A70CC6B8E4279A8067A7E3E954E077AF1809C8293B69272CC47B770F2D6CA31372E54BE057A8FBCDBAC9FA7FEEF25AE31260F3FDA077B33A39FCEC9D3AF1F7EB0C7E845F2799A0A2FF287E142137848864BD8D8D9FEB850DDDD587182A912B4FB726AE87D067CC9ABE16D15FE8BEC937F7270E9F1279F56F253194F8476C9DA52DB2126E2B89398FA3A0905F7FE96577399FB364DB19366091EAE32280F35AD3728BE1BD2971C128BE1F977631323CA3AFA7B0495F34F16A88239F1020103");
        System.out.println("--------外部密钥------------------------------");
        //拿外部密钥进行测试
        Object[]rsaExp0x00 = api.rsaExportSymmkeyEx(rsaPublicKey, "00A",symyKey, "",data);
        System.out.println("公钥加密的对称密钥密文值："+Forms.byteToHexString((byte[])rsaExp0x00[0]));
        System.out.println("密钥校验值："+rsaExp0x00[1]);
        // Imports with key type "00A", flag 'R', index 0 and a label, passing the check value and
        // ciphertext from the export and the matching private key.
        String[]rsaImp0x00 = api.rsaImportSymmkey("00A",'R',0x00,"cyztEST",(String)rsaExp0x00[1],(byte[])rsaExp0x00[0],rsaPrivateKey);
        System.out.println(rsaImp0x00[0]);
        System.out.println(rsaImp0x00[1]);

        System.out.println("--------内部密钥------------------------------");
        // Index-based overload: codes 0x01 and 0x02 in place of the key bytes and key ciphertext,
        // with null data.
        Object[] rsaExp0x01 = api.rsaExportSymmkeyEx(0x01, "000",0x02,"",null);
        System.out.println("公钥加密的对称密钥密文值："+Forms.byteToHexString((byte[])rsaExp0x01[0]));
        System.out.println("密钥校验值："+rsaExp0x01[1]);
        // Receives the ciphertext and check value held in rsaExp0x00 together with rsaPrivateKey,
        // using key type "000".
        String[]rsaImp0x01 = api.rsaImportSymmkey("000",'R',0x00,"cyztEST",(String)rsaExp0x00[1],(byte[])rsaExp0x00[0],rsaPrivateKey);
        System.out.println(rsaImp0x01[0]);
        System.out.println(rsaImp0x01[1]);
}
    @Test
    public void symEncExportECC() throws TAException {
        Forms.hexStringToByte("3056301006072A8648CE3D020106052B8104000A03420004F4A4CF04C58502585B281A32C6CD588481530C81A15C13B3680E86CC5DC880596920566A9293F8E00247ADAC33C863CEF20E380FFFEE3C862B6594377215856C");
        Forms.hexStringToByte("DD2885AE8209427C60C306C0B9273EFCF1EDFF852BB54BC6C6CA0E0790EF93A4EF709CF3F4B68B89");

        // Exports an ECC key pair protected by the given key ciphertext, with codes 30 and 14 and
        // two null arguments. Entry 0 is printed as the public key and entry 1 as the private key.
        ArrayList<byte[]> sm2Key = api.symEncExportECCKey(0x00,"000","LC8E2CD5E7944ACEDC8E2CD5E7944ACED","",30,14,null,null);
        System.out.println("公钥："+Forms.byteToHexString(sm2Key.get(0)));
        System.out.println("私钥："+Forms.byteToHexString(sm2Key.get(1)));
    }

    @Test
    public void testTP() throws TAException {
        // Reads key information for the values 0 and 0x34 (52) and prints each returned string.
        ArrayList<String> list = api.getkeyInfo(0x00,0x34);
        for (int i =0;i<list.size();i++){
            System.out.println(list.get(i));
        }


    }
    /**
     * Encrypts with a key ciphertext, then decrypts twice with key index 7: once through
     * generalDataDec and once through blocksDecrypt. The plaintext comes back only if index 7
     * holds the key whose ciphertext the encryption used.
     */
    @Test
    public void testSB() throws TAException {
        //通用数据加密
        byte[] bytes= api.generalDataEnc(
                0x00,
                "00A",
                "YDD8ADAC97F2A9AD0BCE10D01AE5612D365988F1895A94EAC",
                null,
                0x00,
                null,
                0x02,
                ",155222200000000.sfbsb$$((".getBytes(),
                null);
        System.out.println(Forms.byteToHexString(bytes));
        //通用数据解密
        byte[] bytes1= api.generalDataDec(
                0x00,
                "00A",
                7,
                null,
                0x00,
                null,
                0x02,
                bytes,
                null);
        System.out.println(new String(bytes1));

        //分块字节数组解密
        ArrayList<byte[]>encrypt = new ArrayList<>();
        // Wraps the single ciphertext in a list so blocksDecrypt can handle it as a batch of one.
        // Its result is read at position 0.
        encrypt.add(bytes);
        ArrayList<byte[]>decrypt= api.blocksDecrypt("00A",7,"",0x00,"",encrypt,0x02);
        System.out.println(new String(decrypt.get(0)));
    }
    @Test
    public void testPadding(){
        // ISO/IEC 9797-1 padding method 1 appends zero bytes up to a multiple of the block length,
        // so 17 bytes with a 16-byte block become 32. The method adds no length marker, so
        // unpadding can only strip trailing zeros, and data that itself ends in zero bytes would
        // lose them.
        byte[]bytes2= Padding.ISO9797PaddingMethod1("11111111111111111".getBytes(),16);
        System.out.println(Forms.byteToHexString(bytes2));
        byte[]bytes3= Padding.ISO9797UnPaddingMethod1(bytes2,16);
        System.out.println(new String(bytes3));
    }

    @Test
    public void testECC() throws TAException {

        // Generates a key pair for each listed curve code and prints only element 0 of each
        // result. Every call runs on its own, so the order of codes does not matter.
        System.out.println(Forms.byteToHexString((byte[])api.genECCKeyPair(0x07).get(0)));
        System.out.println(Forms.byteToHexString((byte[])api.genECCKeyPair(0x14).get(0)));
        System.out.println(Forms.byteToHexString((byte[])api.genECCKeyPair(0x15).get(0)));
        System.out.println(Forms.byteToHexString((byte[])api.genECCKeyPair(0x16).get(0)));
        System.out.println(Forms.byteToHexString((byte[])api.genECCKeyPair(0x22).get(0)));
        System.out.println(Forms.byteToHexString((byte[])api.genECCKeyPair(0x1E).get(0)));
        System.out.println(Forms.byteToHexString((byte[])api.genECCKeyPair(0x32).get(0)));

        System.out.println(Forms.byteToHexString((byte[])api.genECCKeyPair(0x34).get(0)));
        System.out.println(Forms.byteToHexString((byte[])api.genECCKeyPair(0x3C).get(0)));
        System.out.println(Forms.byteToHexString((byte[])api.genECCKeyPair(0x3D).get(0)));
        System.out.println(Forms.byteToHexString((byte[])api.genECCKeyPair(0x3E).get(0)));
        System.out.println(Forms.byteToHexString((byte[])api.genECCKeyPair(0x3F).get(0)));
        System.out.println(Forms.byteToHexString((byte[])api.genECCKeyPair(0x40).get(0)));
        System.out.println(Forms.byteToHexString((byte[])api.genECCKeyPair(0x41).get(0)));
        System.out.println(Forms.byteToHexString((byte[])api.genECCKeyPair(0x42).get(0)));
        System.out.println(Forms.byteToHexString((byte[])api.genECCKeyPair(0x43).get(0)));
        System.out.println(Forms.byteToHexString((byte[])api.genECCKeyPair(0x18).get(0)));
    }
    @Test
    public void testEcc() throws TAException {
        // Signs with codes 8 and 0x3D (61) and flag 0, the same values testInit uses. The third
        // argument is the ASCII text of a DER hex string and the fourth the decoded private key
        // block.
        byte[]bytes=api.eccSignature(
                0x08,
                0x3D,
                "305E301006072A8648CE3D020106052B81040010034A00040357AF5DFF091F4968101A5B0425F6BBCBC693C1A78982162B828257CF8DEC69EE95E17706175ADBFC5B9A79A0901DF6E4A152BD025E7572965A54D874A47B75D0059B080BB0CE28".getBytes(),
                Forms.hexStringToByte("5BFDC6ABF575A2B2A2EB5BCF2F823168C087871BD8F3EE3732904C4FF04E1459563A4C665FD5283E"),
                0x00
        );
        // Verifies the signature over the four ASCII bytes "1234", passing the DER hex decoded to
        // bytes. The codes 8, 0x3D and 0 match the signing call, and the last argument is the
        // signature it returned.
        boolean verify=api.eccVerify(
                0x08,
                0x3D,
                "1234".getBytes(),
                Forms.hexStringToByte("305E301006072A8648CE3D020106052B81040010034A00040357AF5DFF091F4968101A5B0425F6BBCBC693C1A78982162B828257CF8DEC69EE95E17706175ADBFC5B9A79A0901DF6E4A152BD025E7572965A54D874A47B75D0059B080BB0CE28"),
                0x00,
                bytes
        );
        System.out.println("ECC 验签结果："+verify);
    }
    @Test
    public void pinPinoffset() throws TAException {

    }
}
