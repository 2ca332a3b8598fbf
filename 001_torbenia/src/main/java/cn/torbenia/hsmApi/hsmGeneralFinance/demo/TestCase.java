package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.FileUtils;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.encoders.Base64;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/*
 * JUnit test methods that call the HSM general finance API for key agreement,
 * OTP, SM2, RSA, work key, envelope and key export/import operations.
 */
public class TestCase {
	String logpath = "./";
	String host = "192.168.19.21";
	String timeout = "30";
	String strConfig = "{[LOGGER];"+"logsw=error;"+"logPath="+logpath+";[HOST 1];"+"hsmModel=EVSM;"+"host="+host+";"+"port=8018;"+"linkNum=-3"+"timeout="+timeout+";}";
	/**
	 * Built in a field initializer, so every test instance calls getInstance with this
	 * configuration. Any TAException it throws fails that test before the test method runs.
	 */
	hsmGeneralFinance api = hsmGeneralFinance.getInstance(strConfig);

	/**
	 * This explicit constructor exists only to declare TAException, which the field initializer
	 * for api can throw.
	 */
	public TestCase() throws TAException {}
	
	@Test
	public void testDH() throws TAException {
//		SM2协商产生对称密钥
		 byte[] ZAId = "12345678".getBytes();
		 //A的签名私钥
		 byte[] signKeyA = Forms.hexStringToByte("3059301303DC4A913E68E2C0FAF9F67FB54A9A40EC555363D997D7BDC7B0D4292CD33D3BB5B048F672F9072FB76A517D7A3AA3908DF1B4E45832B98038596E3D1EF9AE4FE67C9D97C1B460F82B639AB80E1CC5890772E473E05401");
		 //B的签名公钥
		 byte[] sigPublicKeyB = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004393AE151ADA76EF7DF265ED87BAED301504CF05C3A97FB8F77ABC28C57B17528FC1865727F116F237ED803446B1697BE0073D94EC75F9B1A208A6F5A96F81470");
		 //B的加密公钥
		 byte[] encPublicKeyB = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D034200040725E66CA231382427A53324D5DBF4C69F97051ACA50B3765E6F3FC7A3161E652F49D2CC63A5212EAF07BB7EBA5E624D8A7DC50A1178187EEFD78FD2174988AE");		 
		 //B的签名密钥封装数据：用于签名解封
		 byte[] signKeyEnc = Forms.hexStringToByte("E8B94C613E85E247F5AAFCCEF8704ABDEE1A71062AC25689861ECC7731D56FAA68AEA9686C902B0B");
		 // B uses the same identity bytes as A, so both sides of the agreement compute from
		 // identical IDs.
		 byte[] ZBId = "12345678".getBytes();
		 
		 //A的加密私钥
		 byte[] encKeyA = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004393AE151ADA76EF7DF265ED87BAED301504CF05C3A97FB8F77ABC28C57B17528FC1865727F116F237ED803446B1697BE0073D94EC75F9B1A208A6F5A96F81470");
		 //A的加密密钥封装数据：用于加密解封
		 byte[] encKeyEnc = Forms.hexStringToByte("6CA3D4137A1518999CD66C94D5F4C5083F33F004F16C21132DB70998BE98D0BA68C5FEBB986B5A9C");
		 // Length of the agreed symmetric key passed to sm2KeyAgreement. The extended call below
		 // requests 16 instead.
		 int keyLen = 8;
		api.sm2KeyAgreement(0, ZAId, signKeyA, sigPublicKeyB, encPublicKeyB, signKeyEnc, ZBId, encKeyA, encKeyEnc, keyLen);
//		SM2协商产生扩展的对称密钥
		String[] bytes=api.sm2KeyAgreementEx(0, ZAId, signKeyA, sigPublicKeyB, encPublicKeyB, signKeyEnc,ZBId, encKeyA, encKeyEnc, 16, "00A", 'R', 3,"");
		System.out.println("产生SM4对称密钥密文："+bytes[0]);
		System.out.println("产生SM4对称密钥校验值："+bytes[1]);
	}
	
	
	@Test
	public void newF78() throws TAException {
		//双向
		ArrayList<String> list = api.generateOtpEx(0, "R2D037BA8CA56BF1936CF90BCE021AB8D", "00000000000000000000000000000001", 9, new byte[0], "", 1, 6, 1, "000000004E4CC8F6", 30, "12345678", "12345678", 0, "","","A9BD0450F14B1C95F52E84E75F5604C00ECB32ED7D9A050680653F32869E5A93", 0, 6, 1, 30, 6);
		for (int i = 0; i < list.size(); i++) {
			System.out.println(list.get(i));
		}
		// The third entry of the list from generateOtpEx is used as the OTP to verify, so the
		// order of that list matters and it must have at least three elements. The key, seed,
		// counter and identity arguments repeat those passed to generateOtpEx so that the
		// verification checks the same OTP.
		ArrayList<Integer> otp = api.verifyOtp(0, "R2D037BA8CA56BF1936CF90BCE021AB8D", "00000000000000000000000000000001", 9, new byte[0], "", 1, 6, 50, 1, "000000004E4CC8F6", 30, 1, 30, 1, "12345678", "12345678", 0, "","","A9BD0450F14B1C95F52E84E75F5604C00ECB32ED7D9A050680653F32869E5A93",0,list.get(2));
		// The result holds two offsets: index 0 is the time offset and index 1 is the event
		// offset.
		System.out.println("时间偏移值:"+otp.get(0));
		System.out.println("事件偏移值:"+otp.get(1));
	}
	@Test
	public void SM2Impl() throws Exception {
		byte[] publicKey = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D0342000447E247903235AB7A86B043B46E8ACEF5F47A6F92E521CC0E6D221C7C919260FF58053136938B1DD3B190000D75ACC3559C6B7FC3E35F495573E53AEFE36ED84D");
		byte[] privateKey = Forms.hexStringToByte("FE769117223C054F756D0B09B9D758A2B2FE8914E6D2DC93F29FAC27BA2AC463");
		//用随机密钥加密私钥，再导入SM2密钥对
		String[] strings1 = api.genRandomKey("000", 'R', '\0', 0, "");
		// The private key is encrypted under the random key from genRandomKey. The same ciphertext
		// strings1[0] is then passed to symImportECCKeyPair as the protecting key, so the two
		// calls must use the same key.
		byte[] bytes = api.generalDataEnc(0, "000", strings1[0], null, 0, null, 2, privateKey, null);
		// The result is the private key re-encrypted under the LMK, as the printed label says.
		byte[] bytes1 = api.symImportECCKeyPair(0, "000", strings1[0], "", 7,9999, "", publicKey, bytes); 
		System.out.println("LMK加密的私钥："+Forms.byteToHexString(bytes1));
	}
	
	@Test
	public void SM2Test() throws TAException {
		byte[] sm2PublicKey = api.getSM2PublicKey(2);
		System.out.println("获取到的SM2明文DER编码："+Forms.byteToHexString(sm2PublicKey));
	}
	
	@Test
	public void KEAndA4() throws TAException {

		String[][] strings = api.disperKeyOutputComponentCipher("000", "R0BD9215D6E21744D610F886EBD40D350", "000", 'R', 1, 1, "00000000000000000000000000000000", 3);
				System.out.println("子秘钥的校验值："+strings[0][0]);
				System.out.println("密钥成分1密文："+strings[1][0]);
				System.out.println("密钥成分1校验值："+strings[1][1]);
				System.out.println("密钥成分2密文："+strings[2][0]);
				System.out.println("密钥成分2校验值："+strings[2][1]);
				System.out.println("密钥成分3密文："+strings[3][0]);
				System.out.println("密钥成分3校验值："+strings[3][1]);
		// Only rows 1 to 3 hold component ciphertexts, because row 0 holds the check value of the
		// sub key. The three entries must agree with the component count 3 passed to
		// disperKeyOutputComponentCipher and to cipherCompositionSynKey.
		String[] strings1 = {strings[1][0],strings[2][0],strings[3][0]};
		// The composed key's check value in rs[1] can be compared with strings[0][0] to confirm
		// that the components recombine to the same sub key.
		String[] rs =api.cipherCompositionSynKey(3, 0, 'R', strings1);
			System.out.println("合成后的密钥密文："+rs[0]);
			System.out.println("合成后的密钥校验值："+rs[1]);
	}
	
	
	private byte[] publicKey = Forms.hexStringToByte("30818702818100CBA8413F8BF310C3046F40546667F278D566C26252445B053A2D0E4C78B6CE7335E74CE7980F27E48C749181327CA9D3051FFE5C58A41B046450EA5EE001EB5E3CC1DE158C8FF81D03036FAA4F872831A42E15ABB594C90BDC07FBE533ED58E16CAC9C6532852CF53B4D19514F4B4619366AF4B86E81BCA0B78FA3A8A40D93AB020103");
	private byte[] privateKey = Forms.hexStringToByte("000202703D0652C7027B7D94B45A896646A9DC7CA89825FB12121B3CC00E3716A4350541F1B5CBAE13AD64BE4C22C1BC4F473525BF808BAA46BD67752D9BFD24007590C67E7A0C5852939C4E191C5FD82E187529551C5B04E70B9A1E54C57D918CE731E16CCC9DC7902DBD6C9C876DD9D3A1AF467C483DFDC581A7F999E6272CEEC5A47DF7C950A373133293611857AF96EC498F967B0262165513D9EA63B92414C213A8EC3E169E6DCBE6A8750C75428F8B510627C4BD1779181B78A5B595B20E2ED0DE117F91D0AA2A98242F3B9B526B39AB59227F277BA3AA9BEF58E6AE89DAC81D091CEDC486B4B2D2FF0BA866EF36542DA4C1F5F0FD185DFCE96D9B8E94439DA0C65A6A56B431AA9510C3255A2302FD02017047038CB0ABAAFDA33175A1FEFF985D9FB3DA88036EDA785AD96CD49A1E46B99D65A491FAEAC35F6055431995FEFE42B47033FACDBF51F08196EF737A370BEB8A0586D1CC573A69A6C32710AA250B95EDADB25A4A7A5479917C44ACFC60D0882466468DF2CFC8B94761D0AB8CE97BA8DFB0949360DE1FA5AF45A3803C5E6A29D156CE640071E6BC25EB8014652D75DA32F3C5DA0471EFF6B0AE993968F2E619A20BCB8B49559163BA951765805F7AC41836CA884C03E6652567DBC404169CF7F3CA05C5FFFF6F8875C331F9C82D6A70B1C65A36C7BC4D9B3FD982CE9D573593A3AAEC0ED116139417F1FC06AE3BEAE83A5AE0128A06320DFB44F1D53502056667953653803FFD9ACC7DDC73CBA46C72611B6811250CED0C07679A473E8CEBE0C078237A246D5339B3B05A4CD92C3C4A429E5559A023FD66EA0B8F925881B9C1F90E65A57D98AC2F95A9CE7D3AB177D42211F7E73D622C24507AFF33C7C494CA");

	
	@Test
	public void testDXHP() throws TAException {
//	非对称密钥自由导入
		
		// 导入RSA密钥对（选择存储）非对称密钥自由导入
		System.out.println("-------------导入选择存储");
		ArrayList<String> bytes = api.importRSAKeyEx(publicKey, 11,"标签1");
		for (int i = 0; i < bytes.size(); i++) {
			System.out.println("存储结果："+bytes.get(i));
		}
		// 导入RSA密钥对（选择不存储）
		System.out.println("-------------导入选择不存储");
		// Index 9999 is used here for the "do not store" case, as the print label says. Index 11
		// above is used for the stored case.
		ArrayList<String> bytes1 = api.importRSAKeyEx(publicKey, 9999,"12345678");	
		for (int i = 0; i < bytes1.size(); i++) {
			System.out.println("不存储结果："+bytes1.get(i));
		}
		System.out.println("---------------------------------------------------");
	//非对称密钥密钥对产生
		//公钥分量存储于返回数据
		ArrayList<String> RSAData=api.genRSAKeyPairEx(2, 2048, 65537, 33, "标签2");
		for (int i = 0; i < RSAData.size(); i++) {
			System.out.println(RSAData.get(i));
		}
		System.out.println("---------------------------------------------------");
	
	//工作密钥产生
		ArrayList<String> strings = api.genWorkKeyEncEx("000", 'R', "RA0EC6FB17D76F65B885CF795A47D7EE7", 26, "标签3");
		for (int i = 0; i < strings.size(); i++) {
			System.out.println(strings.get(i));
		}
		// This overload adds a char argument before the index, unlike the call above with index
		// 26. Both protect under the same key.
		ArrayList<String> strings1 = api.genWorkKeyEncEx("000", 'R', "RA0EC6FB17D76F65B885CF795A47D7EE7", 'R', 27, "标签4");
		for (int i = 0; i < strings1.size(); i++) {
			System.out.println(strings1.get(i));
		}
		System.out.println("---------------------------------------------------");
		//非对称密钥导出
		//F7C4,  00:转KEK, 01:转KD
		int encAlgModel = 0;
		//工作密钥类型，0(00):IKEY_AND_MKEY     1(01):PKEY_AND_SKEY
		int proKeyType = 0;
		Object proKey = "RA0EC6FB17D76F65B885CF795A47D7EE7";
		String proKeyDisperFactor = "";
		int sessionKeyType = 0;
		String sessionKeyFactor="";
		//三位密钥分类码
		String exportKeyType = "000";
		Object exportKey = "RA0EC6FB17D76F65B885CF795A47D7EE7";
		String exporKeyDisperFactor="";
		String keyHead="";
		char extendFlag = 'p';
		int PADFlag = 0;
		String IV = "11111111";
		// Index 0 of the result is the exported key ciphertext and index 1 is its check value.
		// Both are fed unchanged into the import below.
		String[] strings3 = api.encExportKeyByProKey(encAlgModel, proKeyType, proKey, proKeyDisperFactor, sessionKeyType, sessionKeyFactor, exportKeyType, exportKey, exporKeyDisperFactor, keyHead, extendFlag, PADFlag, IV);
		System.out.println("密  文："+strings3[0]);
		System.out.println("校验值："+strings3[1]);
		
		//非对称密钥导入
		ArrayList<String> strings4 = api.encImportKeyByProKeyEx(encAlgModel, proKeyType, proKey, proKeyDisperFactor, sessionKeyType, sessionKeyFactor, exportKeyType, 'R', strings3[0], 'K', 28, "标签5", keyHead, extendFlag, PADFlag, IV, strings3[1]);
		for (int i = 0; i < strings4.size(); i++) {
			System.out.println(strings4.get(i));
		}
		System.out.println("---------------------------------------------------");
	}
	
	@Test
	public void testEnvelope() throws TAException, IOException {
		byte[] inData = Forms.hexStringToByte("1234567890");
		FileUtils.FileToBytes("F:\\示例公司\\测试证书\\RSA\\rsa.demo\\rsa.demo.crt.pem");
		byte[] sek = Forms.hexStringToByte("000204B07672172F114E8E847A5FB9EC3DD32CD1F063E78FE16508F3E13DDCEE227447EBE13DDCEE227447EBB664E8E57E8C0A74D7C66782482FF4ADFED492F91CAA194F2B23A058289E03A839D90F3A0691CBFDE84B6A3DAF49C16B2CAAD278F49D6944155968B680B5208FF3E88FF6BB3F92D51100708753C17355DA897C8EAA65B9BCE4C7056EBDBFFD96D5A0E7355C40B13A4C5DF2A7B2249233554C8615C18A5EA41EA97BD6FA0B84383D7C11EE890454B511AFEE9D7968C2EC3E43C73F0611343AC9946CE97D4150EBF5C68FD7283E6EDE487C85D2FAC0E65325232989AE0D0E33C65160D60BA5989611CEAC9DD241AE6FD1FDF85EB8648CC8F6215B94EBCC64DC46410DD268FB02CAFE73EB605AB4C08A4F4CB255320F559A623554AA09BF066491A69C0DA3AE13DE2CAE94092956D9F3DC89A91393732750A8E6AFAF3A1CDB36EC65B0845208C167BA0AF10E9157D31E06F9E5F9ABB9697FBF40CD9FC630F4FE82F652FCFF20597A148E570AEE85611AE34F5592FD6FAA4054E189600BBC9AA9AAF2C30F28528A06315DDF4D4FFC395C3686E079AD479A4B782254C9B16145659F4DD935A431EBACAF2E458D5DE242F0734A45B7AE3D10A6897497951628E1F68F92AEF6491086F4C82753F933A0A0A6C662A1D004CC000A793B383A9D3C76800B62027404911A1C6AC19C89A92AA3692B37D806E09428BF3333544C9E1A368D4B781A2F0679F990E45095A9EBDDB0AD81180542B6FF1389B37E902A846D95FFAE7847D170295C7A0F017C4E84ACC3AD87C53B0922BD633C18C483AD3B9BD7830D69F49F4D596DB4ACBF567BB492B63E9806E350358DBEBCE1024599444A35BF63DE0D1E0F89F055058400BDE4AE2D2B8E79A571A1DEF9CAD3865D4255078DD3C674F8C8F4070399603B2CF62618701BD8C6E6D975B227ED5A35AB71DAD169EAAC82D239DE3DC8CC503A61442E8669F2B23E3C8BBFDB2F11916695C733FC761120D508E17260864852AA0877C11CA2AC66B91EEA17EE05288DB710EF0706B01C120BA2A8170D14EACE53B41C5DDBC187ADD95EDE6F570496EC042E8B29F6C752E0B7D42EFF18E294C6E71AB3CBDB2673DC10725FCDC0189192513C2FC9785EC7BDD33D54B089E86719CC177A4E006D1B994E533AA958863D66FF192D68A95AACD0443E51C5C88723578EF46A6DCFDDFA44A45D7CB1441633FEE08003A9AE2685AF853DBBDEFE8966DF2E8541B8083D01D175B7DFD653EAE5D596929805EB2914FB85B7E7D6A67A2160FA66FDF01CC88024923A2D23D81F440089638185527DDF7F967FF23BF2BE17B32A60F9C43E45C7A16C7C84C5EFF4FB065A23A5A76EC47C1398F5945A0015B5457CC85335170C7BB428FB391C40BD0C70BE4DE52603056F96A5F33E1675A18340ED53461A6EE48A8882D5D689D9C610C9B12AF25A7245853BCACD32699019CFD9E24AA86028C741941C2EE9834D788C04AF741C75A352EF1B085F7F7EDE8781C3582C425258CEA8CB9AEA2557840EA553780F367E8E793B0EF5F0E5D65B448E55319E03B6CFDB1639DEE3ACA3BD43722683AC52F48A70AEBE1271E076E31C3149891F450B036ACBE1EC737A5ACEECCFB067BB7607FF21152AB90CB9EDE79DE8F7BC966489E8B5FCB6036DD332A0393A0AF3EE0713E13CADDEAB1197AF817E040136678DFC5B75C7");
		byte[] enc = api.encryptP7Envelope(1, 1, inData, "-----BEGIN CERTIFICATE REQUEST-----MIICUTCCATkCAQEwDDEKMAgGA1UEAwwBYzCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKaT7gE+J1i/m7e+wyjvykTyO5Ib4Nf2kwFYozq9zuqTYQFVx9SSjnCRYBaUiZl9RtyI4sNrh9qJ9KRbSRSWRymC9D8WvOag9/kFZVwBD4vukVSYjWcF3+yamHMf/UddYsODQW6dfg2xvpwYkCxTO0GU2PeMiA1x0I9XdcQv4uuw7odtsaOlMs3GDvBRiMjSDsfrQa+G8wKb4K2MF4mYwzsl1RlZS/wSdfsxctliqyX/RJuf5tVtGJcxHniJPREUieLPx5VBSeaH69BjoE3Gzj89q3ulPjJF3bg7td5eSU3lMNgxe0QBYsk51p2Qc/Qe39gDzS6lZE8GFBfvlAnpKOsCAwEAAaAAMA0GCSqGSIb3DQEBBQUAA4IBAQAjnzzGBEEea0wmIT0aUyiJPkk83xoJj8G9vRZzGbDe1xhzKnWa+i+zFi7hSlJhq97SMMMMGhiH0yBeN3OsmuvFjiwDq3tn+Mo57OYFmrJFNfdnJpmyrz7ymes7ozAUQDKe/++Gx8uYWy8NXQhWgPSoSozTUQnfEMggM37PidV9Cu4GK71Mfy5HE9YcN+b8p2tRJ8cRaR989CT0Ty5HXq37Bw67WPSNoTNwV/Hi6iYQTKV1da1G/3LAbC9X9Hyfh5KickeQFAn55/NS07j0x9jaLqDhwuguNLTI6uruem221g4hGRCNcJVRxZ5ajWWv3Wnl8pyex2hb7gBddwnUGs8b-----END CERTIFICATE REQUEST-----".getBytes());
		System.out.println("PKCS7加密数字信封Base64编码结果:"+Base64.toBase64String(enc));
		// Decrypts the envelope produced just above using sek, so sek has to belong to the
		// recipient whose public key was used in encryptP7Envelope.
		byte[] dec = api.decryptP7Envelop(1, sek, enc);
		System.out.println("解密信封,原文结果为:"+Forms.byteToHexString(dec));	
	}

	@Test
	
	public void generateZmkLetter11() throws Exception {
		
		// ZMK换ZMK
		api.genWorkKeyEnc("000", 'R', "ZF479C74969D52C63", 27, "a0指令zmk");
		// Same as the call above but through the overload with an extra char argument, so both
		// forms are exercised with the same key and index.
		api.genWorkKeyEnc("000", 'R', "ZF479C74969D52C63", 'R', 27, "a0指令zmklmk");
	}
	
}
