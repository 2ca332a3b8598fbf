package cn.torbenia.hsmApi.hsmGeneralFinance.test;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.FileUtils;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.encoders.Base64;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

public class TestCase {
	String logpath = "./";
	String host = "192.168.19.21";
	String timeout = "3";
	String strConfig = "{[LOGGER];logsw=error;logPath=" + logpath
			+ ";[HOST 1];hsmModel=EVSM;host=" + host
			+ ";port=8018;linkNum=-3;timeout=" + timeout
			+ ";timeout=" + timeout + ";}";
	/**
	 * JUnit Jupiter creates a new TestCase instance for each test method by default, so this field
	 * initializer calls getInstance once per test, before the test body runs.
	 */
	hsmGeneralFinance api = hsmGeneralFinance.getInstance(strConfig);

	/**
	 * The constructor must declare TAException because the field initializer above calls
	 * getInstance, which can throw it; without the clause the class would not compile.
	 */
	public TestCase() throws TAException {
	}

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
        String modelNo_ = "00A";
        char extend_ = 'R';
        // An empty string is passed for the key variant type.
        String strKeyVarType = "";
        //Sm2密钥协商，返回四组结果(先不导入源密钥)
		String[] keyValue_ = api.sm2KeyAgreementEx(0, dxA_, pubKeyA_, dhPubKeyA_, pubKeyB_, priKeyEnc_, dxB_, dhB_, digitalEvp_, keyType_,modelNo_,extend_,3,strKeyVarType);
		
		// Only the first two entries of the returned array are printed, so it must hold at least
		// two.
		System.out.println("产生SM4对称密钥密文："+keyValue_[0]);
		System.out.println("产生SM4对称密钥校验值："+keyValue_[1]);
	}
	
	@Test
	public void newF78() throws TAException {
		ArrayList<String> list = api.generateOtpEx(0, "R2D037BA8CA56BF1936CF90BCE021AB8D","00000000000000000000000000000001", 9, 
		                                           new byte[0], "", 1, 6, 1, "000000004E4CC8F6", 30, "12345678", 
		                                           "12345678", 0, "", "", "A9BD0450F14B1C95F52E84E75F5604C00ECB32ED7D9A050680653F32869E5A93", 0, 6, 1, 30, 6);
		// Each returned entry is printed in order; list.get(2) is then reused for verification.
		for(int i = 0;i<list.size();i++) System.out.println(list.get(i));
		
		// This call depends on generateOtpEx having run first. It verifies list.get(2) from that
		// result, so the list must hold at least three entries or this throws
		// IndexOutOfBoundsException. The key, factors and window arguments repeat those used to
		// generate the value, so they must change together.
		ArrayList<Integer> otp = api.verifyOtp(0, "R2D037BA8CA56BF1936CF90BCE021AB8D","00000000000000000000000000000001", 9, 
				                                             new byte[0], "", 1, 6, 50, 1, 
				                                             "000000004E4CC8F6", 30, 1, 30, 1, 
				                                             "12345678", "12345678", 0, "",  "", 
				                                             "A9BD0450F14B1C95F52E84E75F5604C00ECB32ED7D9A050680653F32869E5A93", 0, list.get(2));
		// The first result element is printed as the time offset and the second as the event
		// offset, so verifyOtp must return at least two entries.
		System.out.println("时间偏移值:" + otp.get(0));
		System.out.println("事件偏移值:" + otp.get(1));
	}
	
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

		byte[] publicKey = Forms.hexStringToByte(pubkey);
		byte[] privateKey = Forms.hexStringToByte(prikey);
		// 生成随机数
		String[] data = api.genRandomKey("000", 'R', (char) 0, 0, "");
		// The plaintext private key is encrypted under the random key data[0]. The import below
		// must receive that same data[0] to unwrap esk, so the two calls must stay in this order
		// and use the same key.
		byte[] esk = api.generalDataEnc(0, "000", data[0],
				null, 0, null, 2, privateKey, null);

		// The key type "000" and the key data[0] match the generalDataEnc call above; changing one
		// without the other breaks the import.
		byte[] ret = api.symImportECCKeyPair(0, "000", data[0], "", 7, 256,
				"1111", publicKey, esk);

		System.out.println("LMK加密的私钥：" + Forms.byteToHexString(ret));
	}

	@Test
	public void SM2Test() throws TAException {
		byte[] publicKey = api.getSM2PublicKey(2);
		System.out.println("获取到的SM2明文DER编码："
				+ Forms.byteToHexString(publicKey));
	}

	@Test
	public void KEAndA4() throws TAException {
		String keyType = "000";
		String saveKey = "R0BD9215D6E21744D610F886EBD40D350";
		// 分散方式
		int disperMode = 1;
		String disperFactor = "00000000000000000000000000000000";
		int schemeId = 3;
		// 主密钥标记
		String lmkId = "000";

		// Row 0 of the result holds the derived key's check value, and rows 1 to 3 each hold a
		// component ciphertext with its check value. The printing below assumes this layout of
		// four rows.
		String[][] keyAndCheck = api.disperKeyOutputComponentCipher(keyType, saveKey,
				lmkId, 'R', disperMode, 1, disperFactor, schemeId);

		System.out.println("子秘钥的校验值：" + keyAndCheck[0][0]);
		System.out.println("密钥成份1密文：" + keyAndCheck[1][0]);
		System.out.println("密钥成份1校验值：" + keyAndCheck[1][1]);
		System.out.println("密钥成份2密文：" + keyAndCheck[2][0]);
		System.out.println("密钥成份2校验值：" + keyAndCheck[2][1]);
		System.out.println("密钥成份3密文：" + keyAndCheck[3][0]);
		System.out.println("密钥成份3校验值：" + keyAndCheck[3][1]);

		// Only the component ciphertexts are passed on, in row order 1, 2, 3; the check values are
		// printed but not sent.
		String[] hexKey = { keyAndCheck[1][0], keyAndCheck[2][0],
				keyAndCheck[3][0] };

		// The same schemeId and the same 'R' flag used for splitting are passed again, so that the
		// three components recombine into a key comparable with row 0's check value.
		String[] newCheckAndEnc = api.cipherCompositionSynKey(schemeId, 0, 'R',
				hexKey);

		System.out.println("合成后的密钥密文：" + newCheckAndEnc[0]);
		System.out.println("合成后的密钥校验值：" + newCheckAndEnc[1]);
	}
	private byte[] publicKey = 	Forms.hexStringToByte("30818702818100CBA8413F8BF310C3046F40546667F278D566C26252445B053A2D0E4C78B6CE7335E74CE7980F27E48C749181327CA9D3051FFE5C58A41B046450EA5EE001EB5E3CC1DE158C8FF81D03036FAA4F872831A42E15ABB594C90BDC07FBE533ED58E16CAC9C6532852CF53B4D19514F4B4619366AF4B86E81BCA0B78FA3A8A40D93AB020103");


	private byte[] privateKey = 	Forms.hexStringToByte("000202703D0652C7027B7D94B45A896646A9DC7CA89825FB12121B3CC00E3716A4350541F1B5CBAE13AD64BE4C22C1BC4F473525BF808BAA46BD67752D9BFD24007590C67E7A0C5852939C4E191C5FD82E187529551C5B04E70B9A1E54C57D918CE731E16CCC9DC7902DBD6C9C876DD9D3A1AF467C483DFDC581A7F999E6272CEEC5A47DF7C950A373133293611857AF96EC498F967B0262165513D9EA63B92414C213A8EC3E169E6DCBE6A8750C75428F8B510627C4BD1779181B78A5B595B20E2ED0DE117F91D0AA2A98242F3B9B526B39AB59227F277BA3AA9BEF58E6AE89DAC81D091CEDC486B4B2D2FF0BA866EF36542DA4C1F5F0FD185DFCE96D9B8E94439DA0C65A6A56B431AA9510C3255A2302FD02017047038CB0ABAAFDA33175A1FEFF985D9FB3DA88036EDA785AD96CD49A1E46B99D65A491FAEAC35F6055431995FEFE42B47033FACDBF51F08196EF737A370BEB8A0586D1CC573A69A6C32710AA250B95EDADB25A4A7A5479917C44ACFC60D0882466468DF2CFC8B94761D0AB8CE97BA8DFB0949360DE1FA5AF45A3803C5E6A29D156CE640071E6BC25EB8014652D75DA32F3C5DA0471EFF6B0AE993968F2E619A20BCB8B49559163BA951765805F7AC41836CA884C03E6652567DBC404169CF7F3CA05C5FFFF6F8875C331F9C82D6A70B1C65A36C7BC4D9B3FD982CE9D573593A3AAEC0ED116139417F1FC06AE3BEAE83A5AE0128A06320DFB44F1D53502056667953653803FFD9ACC7DDC73CBA46C72611B6811250CED0C07679A473E8CEBE0C078237A246D5339B3B05A4CD92C3C4A429E5559A023FD66EA0B8F925881B9C1F90E65A57D98AC2F95A9CE7D3AB177D42211F7E73D622C24507AFF33C7C494CA");


	@Test
	public void testDXHP() throws TAException {
		System.out.println("-------------导入选择存储");
		// The same public key is imported twice, with a different numeric argument and label each
		// time, so the two printed results can be compared.
		ArrayList<String> bytes = api.importRSAKeyEx(publicKey, 11,"标签1");
		for(int i = 0;i<bytes.size();i++){
			System.out.println("存储结果：" + bytes.get(i));
		}
		
		System.out.println("-------------导入选择不存储");
		ArrayList<String> bytes1 = api.importRSAKeyEx(publicKey, 9999,"12345678");
		for(int i = 0;i<bytes1.size();i++){
			System.out.println("不存储结果：" + bytes1.get(i));
		}
		
		System.out.println("---------------------------------------------------");
		ArrayList<String> RSAData = api.genRSAKeyPairEx(2, 2048, 65537, 33,"标签2");
		for(int i = 0;i<RSAData.size();i++){
			System.out.println(RSAData.get(i));
		}
		System.out.println("---------------------------------------------------");
		ArrayList<String> strings = api.genWorkKeyEncEx("000", 'R', "RA0EC6FB17D76F65B885CF795A47D7EE7", 26,"标签3");
		for(int i = 0;i<strings.size();i++){
			System.out.println(strings.get(i));
		}
		// This overload takes an extra char argument before the index; otherwise the call matches
		// the one above.
		ArrayList<String> strings1 = api.genWorkKeyEncEx("000", 'R', "RA0EC6FB17D76F65B885CF795A47D7EE7", 'R', 27,"标签4");
		for(int i = 0;i<strings1.size();i++){
			System.out.println(strings1.get(i));
		}
		System.out.println("---------------------------------------------------");
		int encAlgModel = 0;
		int proKeyType = 0;
		// Both values are typed Object to match the method signatures, even though a String is
		// passed here.
		Object strProKey = "RA0EC6FB17D76F65B885CF795A47D7EE7";
		String proKeyDisperFactor = "";
		int sessionKeyType = 0;
		String sessionKeyFactor = "";
		String strKeyType = "000";
		Object keyId = "RA0EC6FB17D76F65B885CF795A47D7EE7";
		String strKeyDisperFactor = "";
		String strKeyHead = "";
		char cKeyFlag = 'p';
		int PADFlag = 0;
		String IV = "11111111";
		// The export and the import below share every protection-key argument, so the import can
		// unwrap what was exported.
		String[] exportEncAndVerify = api.encExportKeyByProKey(encAlgModel, proKeyType, strProKey,
				proKeyDisperFactor, sessionKeyType, sessionKeyFactor, strKeyType, keyId, strKeyDisperFactor,
				strKeyHead, cKeyFlag, PADFlag, IV);
		
		System.out.println("密  文："+exportEncAndVerify[0]);
		System.out.println("校验值："+exportEncAndVerify[1]);
		
		char keyFlag = 'K';
		String importStatus = "标签5";
		// The exported ciphertext goes in as element 0 and its check value as the last argument,
		// element 1; the import relies on both coming from the same export.
		ArrayList<String> results =  api.encImportKeyByProKeyEx(encAlgModel, proKeyType, strProKey,
				 proKeyDisperFactor, sessionKeyType, sessionKeyFactor, strKeyType, 'R', exportEncAndVerify[0], keyFlag, 28,importStatus,
				 strKeyHead, cKeyFlag, PADFlag, IV, exportEncAndVerify[1]);
		
		for(int i = 0;i<results.size();i++){
			System.out.println(results.get(i));
		}
		System.out.println("---------------------------------------------------");
	}

	@Test
	public void testEnvelope() throws TAException, IOException {
		// Each hex pair becomes one byte, so "1234567890" gives 5 bytes: 0x12 0x34 0x56 0x78 0x90.
		byte [] inData = Forms.hexStringToByte("1234567890");
		FileUtils.FileToBytes(
				"F:\\示例公司\\测试证书\\RSA\\rsa.demo\\rsa.demo.crt.pem");
		byte[] keyBlock = Forms.hexStringToByte("000204B07672172F114E8E847A5FB9EC3DD32CD1F063E78FE16508F3E13DDCEE227447EBE13DDCEE227447EBB664E8E57E8C0A74D7C66782482FF4ADFED492F91CAA194F2B23A058289E03A839D90F3A0691CBFDE84B6A3DAF49C16B2CAAD278F49D6944155968B680B5208FF3E88FF6BB3F92D51100708753C17355DA897C8EAA65B9BCE4C7056EBDBFFD96D5A0E7355C40B13A4C5DF2A7B2249233554C8615C18A5EA41EA97BD6FA0B84383D7C11EE890454B511AFEE9D7968C2EC3E43C73F0611343AC9946CE97D4150EBF5C68FD7283E6EDE487C85D2FAC0E65325232989AE0D0E33C65160D60BA5989611CEAC9DD241AE6FD1FDF85EB8648CC8F6215B94EBCC64DC46410DD268FB02CAFE73EB605AB4C08A4F4CB255320F559A623554AA09BF066491A69C0DA3AE13DE2CAE94092956D9F3DC89A91393732750A8E6AFAF3A1CDB36EC65B0845208C167BA0AF10E9157D31E06F9E5F9ABB9697FBF40CD9FC630F4FE82F652FCFF20597A148E570AEE85611AE34F5592FD6FAA4054E189600BBC9AA9AAF2C30F28528A06315DDF4D4FFC395C3686E079AD479A4B782254C9B16145659F4DD935A431EBACAF2E458D5DE242F0734A45B7AE3D10A6897497951628E1F68F92AEF6491086F4C82753F933A0A0A6C662A1D004CC000A793B383A9D3C76800B62027404911A1C6AC19C89A92AA3692B37D806E09428BF3333544C9E1A368D4B781A2F0679F990E45095A9EBDDB0AD81180542B6FF1389B37E902A846D95FFAE7847D170295C7A0F017C4E84ACC3AD87C53B0922BD633C18C483AD3B9BD7830D69F49F4D596DB4ACBF567BB492B63E9806E350358DBEBCE1024599444A35BF63DE0D1E0F89F055058400BDE4AE2D2B8E79A571A1DEF9CAD3865D4255078DD3C674F8C8F4070399603B2CF62618701BD8C6E6D975B227ED5A35AB71DAD169EAAC82D239DE3DC8CC503A61442E8669F2B23E3C8BBFDB2F11916695C733FC761120D508E17260864852AA0877C11CA2AC66B91EEA17EE05288DB710EF0706B01C120BA2A8170D14EACE53B41C5DDBC187ADD95EDE6F570496EC042E8B29F6C752E0B7D42EFF18E294C6E71AB3CBDB2673DC10725FCDC0189192513C2FC9785EC7BDD33D54B089E86719CC177A4E006D1B994E533AA958863D66FF192D68A95AACD0443E51C5C88723578EF46A6DCFDDFA44A45D7CB1441633FEE08003A9AE2685AF853DBBDEFE8966DF2E8541B8083D01D175B7DFD653EAE5D596929805EB2914FB85B7E7D6A67A2160FA66FDF01CC88024923A2D23D81F440089638185527DDF7F967FF23BF2BE17B32A60F9C43E45C7A16C7C84C5EFF4FB065A23A5A76EC47C1398F5945A0015B5457CC85335170C7BB428FB391C40BD0C70BE4DE52603056F96A5F33E1675A18340ED53461A6EE48A8882D5D689D9C610C9B12AF25A7245853BCACD32699019CFD9E24AA86028C741941C2EE9834D788C04AF741C75A352EF1B085F7F7EDE8781C3582C425258CEA8CB9AEA2557840EA553780F367E8E793B0EF5F0E5D65B448E55319E03B6CFDB1639DEE3ACA3BD43722683AC52F48A70AEBE1271E076E31C3149891F450B036ACBE1EC737A5ACEECCFB067BB7607FF21152AB90CB9EDE79DE8F7BC966489E8B5FCB6036DD332A0393A0AF3EE0713E13CADDEAB1197AF817E040136678DFC5B75C7");
		// The recipient argument is passed as the bytes of a PEM string in the platform default
		// charset.
		byte[] enc = api.encryptP7Envelope(1, 1, inData ,
				"-----BEGIN CERTIFICATE REQUEST-----MIICUTCCATkCAQEwDDEKMAgGA1UEAwwBYzCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKaT7gE+J1i/m7e+wyjvykTyO5Ib4Nf2kwFYozq9zuqTYQFVx9SSjnCRYBaUiZl9RtyI4sNrh9qJ9KRbSRSWRymC9D8WvOag9/kFZVwBD4vukVSYjWcF3+yamHMf/UddYsODQW6dfg2xvpwYkCxTO0GU2PeMiA1x0I9XdcQv4uuw7odtsaOlMs3GDvBRiMjSDsfrQa+G8wKb4K2MF4mYwzsl1RlZS/wSdfsxctliqyX/RJuf5tVtGJcxHniJPREUieLPx5VBSeaH69BjoE3Gzj89q3ulPjJF3bg7td5eSU3lMNgxe0QBYsk51p2Qc/Qe39gDzS6lZE8GFBfvlAnpKOsCAwEAAaAAMA0GCSqGSIb3DQEBBQUAA4IBAQAjnzzGBEEea0wmIT0aUyiJPkk83xoJj8G9vRZzGbDe1xhzKnWa+i+zFi7hSlJhq97SMMMMGhiH0yBeN3OsmuvFjiwDq3tn+Mo57OYFmrJFNfdnJpmyrz7ymes7ozAUQDKe/++Gx8uYWy8NXQhWgPSoSozTUQnfEMggM37PidV9Cu4GK71Mfy5HE9YcN+b8p2tRJ8cRaR989CT0Ty5HXq37Bw67WPSNoTNwV/Hi6iYQTKV1da1G/3LAbC9X9Hyfh5KickeQFAn55/NS07j0x9jaLqDhwuguNLTI6uruem221g4hGRCNcJVRxZ5ajWWv3Wnl8pyex2hb7gBddwnUGs8b-----END CERTIFICATE REQUEST-----".getBytes());
		System.out.println("PKCS7加密数字信封Base64编码结果:" + Base64.toBase64String(enc));
		byte[] dec = api.decryptP7Envelop(1, keyBlock, enc);
		// The decrypted bytes are printed as hex, so a successful round trip prints 1234567890,
		// the same as inData.
		System.out.println("解密信封,原文结果为:" + Forms.byteToHexString(dec));
	}

	@Test
	public void generateZmkLetter11() throws Exception {
		api.genWorkKeyEnc("000", 'R', "ZF479C74969D52C63", 27, "a0指令zmk");
		// This second call uses the overload with an extra 'R' argument. Both calls use the same
		// index 27, so they produce results under the same number.
		api.genWorkKeyEnc("000", 'R',
				"ZF479C74969D52C63", 'R', 27, "a0指令zmklmk");
	}
}
