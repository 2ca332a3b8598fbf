/*
 * JUnit test methods that drive one shared hsmGeneralFinance client against a networked
 * cryptographic device. Each method builds literal keys, key ciphers and data, calls one or more
 * API operations, and prints what comes back. Many methods chain their calls, so the output of one
 * call (a ciphertext, check value, signature, OTP or CMAC intermediate) becomes the input of the
 * next, giving round trips such as encrypt then decrypt or export then import. The client is built
 * from a configuration string when the test instance is constructed, so every test needs the
 * configured device to be reachable. The methods print rather than assert, so they pass unless a
 * call throws.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.FileUtils;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.encoders.Base64;
import java.io.IOException;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;
import cn.torbenia.hsmApi.hsmGeneralFinance.Utils.RasKeyUtils;
import java.io.UnsupportedEncodingException;
import java.util.List;
import cn.torbenia.kits.encoders.Padding;

/*
 * JUnit test methods that call the HSM general finance API for key agreement,
 * OTP, SM2, RSA, work key, envelope and key export/import operations.
 */
public class TestCase {
	/**
	 * Directory for the client's log output, spliced into the LOGGER section of strConfig; "./"
	 * resolves against the JVM's working directory.
	 */
	String logpath = "./";
	/**
	 * Device address placed in the HOST 1 section of strConfig; every API call in this class goes
	 * to the host named here.
	 */
	String host = "192.168.19.21";
	/**
	 * Kept as a String because it is only concatenated into strConfig, never parsed here.
	 */
	String timeout = "30";
	/**
	 * Configuration text in a brace-delimited form: a [LOGGER] section with logsw and logPath,
	 * then a [HOST 1] section with hsmModel, host, port, linkNum and timeout. logpath, host and
	 * timeout must stay declared above this line, because a simple-name forward reference to a
	 * field in an initializer does not compile.
	 */
	String strConfig = "{[LOGGER];"+"logsw=error;"+"logPath="+logpath+";[HOST 1];"+"hsmModel=EVSM;"+"host="+host+";"+"port=8018;"+"linkNum=-3"+"timeout="+timeout+";}";
	/**
	 * Client used by every test method, created from strConfig while the instance is constructed.
	 * JUnit by default makes a fresh instance for each test method, so getInstance runs once per
	 * test. A TAException thrown here fails the test before its body starts.
	 */
	hsmGeneralFinance api = hsmGeneralFinance.getInstance(strConfig);

	/**
	 * Declares TAException because the api field initializer can throw it, and Java requires every
	 * constructor to declare the checked exceptions thrown by instance initializers.
	 */
	public TestCase() throws TAException {}
	
	/**
	 * Runs SM2 key agreement twice with the same party A and party B inputs. The first, basic call
	 * uses keyLen and its result is not kept. The extended call passes 16 in the matching
	 * position, plus type 00A, flag R and 3. It returns a String array whose element 0 is printed
	 * as the key cipher and element 1 as its check value.
	 */
	@Test
	public void testDH() throws TAException {
//		SM2协商产生对称密钥
		 byte[] ZAId = "12345678".getBytes();
		 //A的签名私钥
		 byte[] signKeyA = Forms.hexStringToByte("3059301308B9703D1315D90F3E203BC12747157795602222217B34447ED93AF2C5A410B13DC376FF3E4B494BE9A8D14E1FB666E06CAB2964159BCC819F6DF889EA61A727887C0DD01164B4D0F97840551D6A3D9852A3C25EE48CF3");
		 //B的签名公钥
		 byte[] sigPublicKeyB = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004393AE151ADA76EF7DF265ED87BAED301504CF05C3A97FB8F77ABC28C57B17528FC1865727F116F237ED803446B1697BE0073D94EC75F9B1A208A6F5A96F81470");
		 //B的加密公钥
		 byte[] encPublicKeyB = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D034200040725E66CA231382427A53324D5DBF4C69F97051ACA50B3765E6F3FC7A3161E652F49D2CC63A5212EAF07BB7EBA5E624D8A7DC50A1178187EEFD78FD2174988AE");		 
		 //B的签名密钥封装数据：用于签名解封
		 byte[] signKeyEnc = Forms.hexStringToByte("E8B9B2A20CE895C67D9495C0C45C685376146175962A4DF5B59C7B839E9CFC14D1E12D39FDADD252");
		 // ZBId holds the same ASCII bytes as ZAId, so both sides of the agreement use one
		 // identity string.
		 byte[] ZBId = "12345678".getBytes();
		 
		 //A的加密私钥
		 byte[] encKeyA = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004393AE151ADA76EF7DF265ED87BAED301504CF05C3A97FB8F77ABC28C57B17528FC1865727F116F237ED803446B1697BE0073D94EC75F9B1A208A6F5A96F81470");
		 //A的加密密钥封装数据：用于加密解封
		 byte[] encKeyEnc = Forms.hexStringToByte("6CA3D4137A1518999CD66C94D5F4C5083F33F004F16C21132DB70998BE98D0BA68C5FEBB986B5A9C");
		 // Only the first agreement call reads keyLen; the extended call below gives its own
		 // literal length.
		 int keyLen = 8;
		api.sm2KeyAgreement(0, ZAId, signKeyA, sigPublicKeyB, encPublicKeyB, signKeyEnc, ZBId, encKeyA, encKeyEnc, keyLen);
//		SM2协商产生扩展的对称密钥
		String[] bytes=api.sm2KeyAgreementEx(0, ZAId, signKeyA, sigPublicKeyB, encPublicKeyB, signKeyEnc,ZBId, encKeyA, encKeyEnc, 16, "00A", 'R', 3,"");
		System.out.println("产生SM4对称密钥密文："+bytes[0]);
		System.out.println("产生SM4对称密钥校验值："+bytes[1]);
	}
	
	
	/**
	 * Generates OTP data with generateOtpEx and prints every returned string. It then checks one
	 * of those values with verifyOtp, passing the same key cipher, seed string, time value, factor
	 * strings and trailing key string as the generating call.
	 */
	@Test
	public void newF78() throws TAException {
		//双向
		ArrayList<String> list = api.generateOtpEx(0, "R2D037BA8CA56BF1936CF90BCE021AB8D", "00000000000000000000000000000001", 9, new byte[0], "", 1, 6, 1, "000000004E4CC8F6", 30, "12345678", "12345678", 0, "","","A9BD0450F14B1C95F52E84E75F5604C00ECB32ED7D9A050680653F32869E5A93", 0, 6, 1, 30, 6);
		for (int i = 0; i < list.size(); i++) {
			System.out.println(list.get(i));
		}
		// The value verified is list.get(2) from the generating call, so the list must hold at
		// least three entries or get throws IndexOutOfBoundsException. The verify call carries
		// extra numeric arguments, 50 and 30, that the generate call lacks.
		ArrayList<Integer> otp = api.verifyOtp(0, "R2D037BA8CA56BF1936CF90BCE021AB8D", "00000000000000000000000000000001", 9, new byte[0], "", 1, 6, 50, 1, "000000004E4CC8F6", 30, 1, 30, 1, "12345678", "12345678", 0, "","","A9BD0450F14B1C95F52E84E75F5604C00ECB32ED7D9A050680653F32869E5A93",0,list.get(2));
		// The verify result is read at indices 0 and 1, so it must hold at least two entries.
		System.out.println("时间偏移值:"+otp.get(0));
		System.out.println("事件偏移值:"+otp.get(1));
	}
	/**
	 * Imports an SM2 key pair whose private part is first wrapped under a freshly generated random
	 * key. genRandomKey must run first: its element 0 is both the key that generalDataEnc uses to
	 * encrypt the raw private value and the key that symImportECCKeyPair receives to unwrap it.
	 * The printed result is labelled as the private key under LMK.
	 */
	@Test
	public void SM2Impl() throws Exception {
		byte[] publicKey = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D0342000447E247903235AB7A86B043B46E8ACEF5F47A6F92E521CC0E6D221C7C919260FF58053136938B1DD3B190000D75ACC3559C6B7FC3E35F495573E53AEFE36ED84D");
		byte[] privateKey = Forms.hexStringToByte("FE73F9E81D26EE59638F7D835A0568EADA809546F9D14201432FFAD06F87609A");
		//用随机密钥加密私钥，再导入SM2密钥对
		String[] strings1 = api.genRandomKey("000", 'R', '\0', 0, "");
		// privateKey is 32 bytes (64 hex digits). It is encrypted with mode 2, with nulls for the
		// optional arguments; the output bytes become the last argument of the import.
		byte[] bytes = api.generalDataEnc(0, "000", strings1[0], null, 0, null, 2, privateKey, null);
		// The import takes the public key in the clear beside the wrapped private bytes, with 7,
		// index 9999 and empty strings as literals.
		byte[] bytes1 = api.symImportECCKeyPair(0, "000", strings1[0], "", 7,9999, "", publicKey, bytes); 
		System.out.println("LMK加密的私钥："+Forms.byteToHexString(bytes1));
	}
	
	/**
	 * Reads the SM2 public key at device index 2 and prints its DER bytes as hex. The index is the
	 * only input.
	 */
	@Test
	public void SM2Test() throws TAException {
		byte[] sm2PublicKey = api.getSM2PublicKey(2);
		System.out.println("获取到的SM2明文DER编码："+Forms.byteToHexString(sm2PublicKey));
	}
	
	/**
	 * Derives a key from an R-prefixed key and a factor of 32 zero hex digits, with the last
	 * argument 3 matching the three component rows read below. Row 0 of the returned
	 * two-dimensional array holds the sub-key check value. Rows 1 to 3 each hold a component
	 * cipher at column 0 and a check value at column 1, so the array needs at least four rows,
	 * each wide enough for the columns read.
	 */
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
		// Only column 0 of each component row goes into the composition. The check values are
		// printed but not passed on, and the array order sets the component order.
		String[] strings1 = {strings[1][0],strings[2][0],strings[3][0]};
		// The leading 3 equals strings1's length. Element 0 of the result is printed as the
		// combined key cipher and element 1 as its check value.
		String[] rs =api.cipherCompositionSynKey(3, 0, 'R', strings1);
			System.out.println("合成后的密钥密文："+rs[0]);
			System.out.println("合成后的密钥校验值："+rs[1]);
	}
	
	
	/**
	 * DER-encoded RSA public key read by testDXHP's two importRSAKeyEx calls. Local variables
	 * named publicKey in other tests shadow this field.
	 */
	private byte[] publicKey = Forms.hexStringToByte("30818702818100CBA8413F8BF310C3046F40546667F278D566C26252445B053A2D0E4C78B6CE7335E74CE7980F27E48C749181327CA9D3051FFE5C58A41B046450EA5EE001EB5E3CC1DE158C8FF81D03036FAA4F872831A42E15ABB594C90BDC07FBE533ED58E16CAC9C6532852CF53B4D19514F4B4619366AF4B86E81BCA0B78FA3A8A40D93AB020103");
	/**
	 * LMK-wrapped RSA private key blob declared beside publicKey. Methods in this class that
	 * declare a local privateKey shadow this field.
	 */
	private byte[] privateKey = Forms.hexStringToByte("000202703D0652C7027B7D94B45A896646A9DC7CA89825FB12121B3CC00E376E9B8E4C067D89C70BC34FF62D7D7BE85E2F903F4FFFE4EAD8B6961028BFC867AD3188AE36A94C51262653FCAD30C6A401842B2B98AB350E3BC2E1AFA4C98D9819AC5EC1961973A0FFDF94A2331ABEA06F7611D88E1B5DAD91F1816FE339879AC5D5DD7E7266B7AA7175A7F9017591D7AB01514E92164BFC00586B5E3C25411D3E4710B312382202528680BB6C3058F2A3D1A7DBA2DDA27861B148A7A57BC7E00CEBF877270F9ECB863193CCA3BE19653A6EE2B8B5C2FEE5E15B19ED8FB594FCA4144183E2AA408B8BFB2BABA6A1F53EBC94402193F9E0ECA0B2258099712ACBB533DF45263A332EFC3A6F96C71FBA98FD3D0C72D50D3B6667A313B87CDB434D55DBE4690E0958D75391498A07CB5B363E3D026C498586B86100771ACCBBE652797827F4921CEFFFF3B1B1B7C9E8461E969D38D5FD4240EE50A38D746448CD1F16BA8C86D3DF06C61B05BF9F1ED6C2B691421849BF450C72072406DA5C04E5AB61566B8A8936A57A4EB9DD29B87A31294065151D89EF956A3A5CF9A032A4872ECDB75F4D5D21BAB166C1F4A100A1B3F6B6F7383098DE4840AAE99802D6E0799128BE6D5CE6429455448F8F693D55DE8BDF0C4BBC61CF45E8CC0039DC1DC4E5C8CD63B521EE70415AF6EA9345F66D96C515E25E06D8EB4C943C95C85DCAAAC484D33E764A5F33B831EC73548E92E3376BE2A9572C057EB91A60B04A6AD8EB1E6A597FF8839379344CAA49790E860FAD6C1B8D2B602D71A2B950C0D3F81BD35D41C3A6EF29EA2D6B5989366ECC71751F4840A48D399CB1862316ABC4C78216BB679263617C9613CDA571F0B05A84711DC5C21B4A8034");

	
	/**
	 * Walks several key-management calls in sequence. It imports the field publicKey twice,
	 * generates an RSA key pair and two work keys, and prints each returned list. Then it exports
	 * an R-prefixed key under itself and reimports the resulting cipher.
	 */
	@Test
	public void testDXHP() throws TAException {
//	非对称密钥自由导入
		
		// 导入RSA密钥对（选择存储）非对称密钥自由导入
		System.out.println("-------------导入选择存储");
		// Index 11 with a label, per the comment above, is the storing variant; the list length
		// depends on the device reply, and each entry is printed.
		ArrayList<String> bytes = api.importRSAKeyEx(publicKey, 11,"标签1");
		for (int i = 0; i < bytes.size(); i++) {
			System.out.println("存储结果："+bytes.get(i));
		}
		// 导入RSA密钥对（选择不存储）
		System.out.println("-------------导入选择不存储");
		// Same key imported with 9999 in the index position and a different label string.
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
		// This overload takes an extra algorithm flag R before the index and writes to index 27;
		// the previous call used 26.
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
		// The Object-typed proKey receives a cipher string here; other tests in this class pass an
		// Integer in the same kind of parameter.
		Object proKey = "RA0EC6FB17D76F65B885CF795A47D7EE7";
		String proKeyDisperFactor = "";
		int sessionKeyType = 0;
		String sessionKeyFactor="";
		//三位密钥分类码
		String exportKeyType = "000";
		// exportKey is the same cipher string as proKey, so the key is exported under itself.
		Object exportKey = "RA0EC6FB17D76F65B885CF795A47D7EE7";
		String exporKeyDisperFactor="";
		String keyHead="";
		char extendFlag = 'p';
		int PADFlag = 0;
		String IV = "11111111";
		// Returns the export cipher at element 0 and its check value at element 1; both are passed
		// to the reimport below.
		String[] strings3 = api.encExportKeyByProKey(encAlgModel, proKeyType, proKey, proKeyDisperFactor, sessionKeyType, sessionKeyFactor, exportKeyType, exportKey, exporKeyDisperFactor, keyHead, extendFlag, PADFlag, IV);
		System.out.println("密  文："+strings3[0]);
		System.out.println("校验值："+strings3[1]);
		
		//非对称密钥导入
		ArrayList<String> strings4 = api.encImportKeyByProKeyEx(encAlgModel, proKeyType, proKey, proKeyDisperFactor, sessionKeyType, sessionKeyFactor, exportKeyType, 'R', strings3[0], 'K', 28, "标签5", keyHead, extendFlag, PADFlag, IV, strings3[1]);
		// The reimport above reuses every protection argument from the export, adding flag R, the
		// cipher and check value from strings3, store flag K, index 28 and a label. This loop
		// prints each string it returned.
		for (int i = 0; i < strings4.size(); i++) {
			System.out.println(strings4.get(i));
		}
		System.out.println("---------------------------------------------------");
	}
	
	/**
	 * Builds a PKCS#7 envelope around five bytes of data with a PEM text as the recipient argument
	 * and prints it in Base64. It then opens the envelope with the sek private key blob and prints
	 * the recovered bytes as hex.
	 */
	@Test
	public void testEnvelope() throws TAException, IOException {
		// Ten hex digits decode to five bytes, the payload that decryptP7Envelop should give back
		// as hex.
		byte[] inData = Forms.hexStringToByte("1234567890");
		FileUtils.FileToBytes("F:\\示例公司\\测试证书\\RSA\\rsa.demo\\rsa.demo.crt.pem");
		byte[] sek = Forms.hexStringToByte("000204B07672172F114E8E847A5FB9EC3DD32CD1F063E78FE16508F3E13DDCEE227447EBE13DDCEE227447EBB664E8E57E8C0A74D7C66782482FF4ADFED492F91CAA194F2B23A058289E03A839D90F3A0691CBFDE84B6A3DAF49C16B2CAAD278F49D6944155968B680B5208FF3E88FF6BB3F92D51100708753C17355DA897C8EAA65B9BCE4C7056EBDBFFD96D5A0E7355C40B13A4C5DF2A7B2249233554C8615C18A5EA41EA97BD6FA0B84383D7C11EE890454B511AFEE9D7968C2EC3E43C73F0611343AC9946CE97D4150EBF5C68FD7283E6EDE487C85D2FAC0E65325232989AE0D0E33C65160D60BA5989611CEAC9DD241AE6FD1FDF85EB8648CC8F6215B94EBCC64DC46410DD268FB02CAFE73EB605AB4C08A4F4CB255320F559A623554AA09BF066491A69C0DA3AE13DE2CAE94092956D9F3DC89A91393732750A8E6AFAF3A1CDB36EC65B0845208C167BA0AF10E9157D31E06F9E5F9ABB9697FBF40CD9FC630F4FE82F652FCFF20597A148E570AEE85611AE34F5592FD6FAA4054E189600BBC9AA9AAF2C30F28528A06315DDF4D4FFC395C3686E079AD479A4B782254C9B16145659F4DD935A431EBACAF2E458D5DE242F0734A45B7AE3D10A6897497951628E1F68F92AEF6491086F4C82753F933A0A0A6C662A1D004CC000A793B383A9D3C76800B62027404911A1C6AC19C89A92AA3692B37D806E09428BF3333544C9E1A368D4B781A2F0679F990E45095A9EBDDB0AD81180542B6FF1389B37E902A846D95FFAE7847D170295C7A0F017C4E84ACC3AD87C53B0922BD633C18C483AD3B9BD7830D69F49F4D596DB4ACBF567BB492B63E9806E350358DBEBCE1024599444A35BF63DE0D1E0F89F055058400BDE4AE2D2B8E79A571A1DEF9CAD3865D4255078DD3C674F8C8F4070399603B2CF62618701BD8C6E6D975B227ED5A35AB71DAD169EAAC82D239DE3DC8CC503A61442E8669F2B23E3C8BBFDB2F11916695C733FC761120D508E17260864852AA0877C11CA2AC66B91EEA17EE05288DB710EF0706B01C120BA2A8170D14EACE53B41C5DDBC187ADD95EDE6F570496EC042E8B29F6C752E0B7D42EFF18E294C6E71AB3CBDB2673DC10725FCDC0189192513C2FC9785EC7BDD33D54B089E86719CC177A4E006D1B994E533AA958863D66FF192D68A95AACD0443E51C5C88723578EF46A6DCFDDFA44A45D7CB1441633FEE08003A9AE2685AF853DBBDEFE8966DF2E8541B8083D01D175B7DFD653EAE5D596929805EB2914FB85B7E7D6A67A2160FA66FDF01CC88024923A2D23D81F440089638185527DDF7F967FF23BF2BE17B32A60F9C43E45C7A16C7C84C5EFF4FB065A23A5A76EC47C1398F5945A0015B5457CC85335170C7BB428FB391C40BD0C70BE4DE52603056F96A5F33E1675A18340ED53461A6EE48A8882D5D689D9C610C9B12AF25A7245853BCACD32699019CFD9E24AA86028C741941C2EE9834D788C04AF741C75A352EF1B085F7F7EDE8781C3582C425258CEA8CB9AEA2557840EA553780F367E8E793B0EF5F0E5D65B448E55319E03B6CFDB1639DEE3ACA3BD43722683AC52F48A70AEBE1271E076E31C3149891F450B036ACBE1EC737A5ACEECCFB067BB7607FF21152AB90CB9EDE79DE8F7BC966489E8B5FCB6036DD332A0393A0AF3EE0713E13CADDEAB1197AF817E040136678DFC5B75C7");
		byte[] enc = api.encryptP7Envelope(1, 1, inData, "-----BEGIN CERTIFICATE REQUEST-----MIICUTCCATkCAQEwDDEKMAgGA1UEAwwBYzCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKaT7gE+J1i/m7e+wyjvykTyO5Ib4Nf2kwFYozq9zuqTYQFVx9SSjnCRYBaUiZl9RtyI4sNrh9qJ9KRbSRSWRymC9D8WvOag9/kFZVwBD4vukVSYjWcF3+yamHMf/UddYsODQW6dfg2xvpwYkCxTO0GU2PeMiA1x0I9XdcQv4uuw7odtsaOlMs3GDvBRiMjSDsfrQa+G8wKb4K2MF4mYwzsl1RlZS/wSdfsxctliqyX/RJuf5tVtGJcxHniJPREUieLPx5VBSeaH69BjoE3Gzj89q3ulPjJF3bg7td5eSU3lMNgxe0QBYsk51p2Qc/Qe39gDzS6lZE8GFBfvlAnpKOsCAwEAAaAAMA0GCSqGSIb3DQEBBQUAA4IBAQAjnzzGBEEea0wmIT0aUyiJPkk83xoJj8G9vRZzGbDe1xhzKnWa+i+zFi7hSlJhq97SMMMMGhiH0yBeN3OsmuvFjiwDq3tn+Mo57OYFmrJFNfdnJpmyrz7ymes7ozAUQDKe/++Gx8uYWy8NXQhWgPSoSozTUQnfEMggM37PidV9Cu4GK71Mfy5HE9YcN+b8p2tRJ8cRaR989CT0Ty5HXq37Bw67WPSNoTNwV/Hi6iYQTKV1da1G/3LAbC9X9Hyfh5KickeQFAn55/NS07j0x9jaLqDhwuguNLTI6uruem221g4hGRCNcJVRxZ5ajWWv3Wnl8pyex2hb7gBddwnUGs8b-----END CERTIFICATE REQUEST-----".getBytes());
		System.out.println("PKCS7加密数字信封Base64编码结果:"+Base64.toBase64String(enc));
		// Consumes the exact bytes returned by encryptP7Envelope, so the encrypt call must run
		// first; mode 1 is passed in the leading position of both calls.
		byte[] dec = api.decryptP7Envelop(1, sek, enc);
		System.out.println("解密信封,原文结果为:"+Forms.byteToHexString(dec));	
	}

	/**
	 * Generates two work keys under the same Z-prefixed cipher, both at index 27 with different
	 * labels. The second overload adds another R flag before the index, and neither result is
	 * kept.
	 */
	@Test
	
	public void generateZmkLetter11() throws Exception {
		
		// ZMK换ZMK
		api.genWorkKeyEnc("000", 'R', "ZF479C74969D52C63", 27, "a0指令zmk");
		api.genWorkKeyEnc("000", 'R', "ZF479C74969D52C63", 'R', 27, "a0指令zmklmk");
	}



    /**
     * Generates a key of type 000 with flag R at index 27 and prints every string of the returned
     * array.
     */
    @Test
    public void testGenWorkKey() throws TAException {
        String[] strings = api.genWorkKey("000", 'R', 27, "a0指令");
        for (int i = 0; i < strings.length; i++) {
            System.out.println(strings[i]);
        }
    }

    /**
     * Element 0 of the list is printed as the public key and element 1 as the LMK-wrapped private
     * key, so the list must hold at least two byte arrays.
     */
    @Test
    public void testGenRSAKeyPair() throws TAException {
        ArrayList<byte[]> bytes = api.genRSAKeyPair(2, 2048, 65537, 27, "ei指令");
        System.out.println("RSA公钥：" + Forms.byteToHexString(bytes.get(0)));
        System.out.println("LMK加密的RSA私钥密文数据：" + Forms.byteToHexString(bytes.get(1)));
    }

    /**
     * Imports a symmetric key carried as RSA ciphertext. The private key is named by the Integer 4
     * rather than a key blob; testImplAndExport passes a byte array in the same Object-typed
     * position. The result array gives the LMK cipher at index 0 and the check value at index 1.
     */
    @Test
    public void testRsaImportSymmkey() throws TAException {
        String keyType = "000";
        char keyFlag = 'R';
        int storeKeyIndex = 27;
        String storeKeyLabel = "tw指令";
        String check = "0000000000000000";
        byte[] data = Forms.hexStringToByte("9C3A54C04DD71F5D9CA5EE0C6E53CC94C1D5A81DCBA2F8162274556A57E342C4247E253CB29164356373245BEDDF3AD5638C80C0A707573B0B853EFFA4203134C57DA31ABECE63FD545E5F391DD4396B1F191A66F04019C2144B06D2BA88826B675258168C210CAB0ED56C9047822FDAA7B9127E3F8771A7E722DD88FC2E857BDF40A0B043C7DABA4BE0ED2720D9FF9AE053BE438B7FC434FC57EAE14644662141D52B648677D1CAB48A258C44980D404815763B01AF9E0F1E603FF423056C451A4F2B6704CD3D5CEC3D84610CF8E82FF1EBE49C5A5B7130D6547944F84079A2AADF217514F49090B7AA69957F16991DA36B7E4677D8208D60D97918D279BEBD");
        // Autoboxed to Integer because the declared type is Object.
        Object privateKey = 4;
        String[] strings = api.rsaImportSymmkey(keyType, keyFlag, storeKeyIndex, storeKeyLabel, check, data, privateKey);
        System.out.println("lmk加密数据：" + strings[0]);
        System.out.println("校验值：" + strings[1]);
    }

    /**
     * Exports key index 7 under ZMK 8, then imports that cipher back under the same ZMK to index
     * 27 and prints the LMK cipher and check value.
     */
    @Test
    public void testImportWorkKey() throws TAException {
        String importedKeyType = "000";
        // An Integer here, where other tests pass cipher strings to Object-typed key parameters.
        Object zmkKey = 8;
        String importKeyCipherByZmk = "";
        char importedKeyAlgFlag = 'R';
        int storeKeyIndex = 27;
        String storeKeyLabel = "a6指令";
        String[] rs = api.exportWorkKey("000", zmkKey, 7, 'R');
        // Replaces the empty initial value before use, so the import receives the freshly exported
        // cipher.
        importKeyCipherByZmk = rs[0];
        String[] strings = api.importWorkKey(importedKeyType, zmkKey, importKeyCipherByZmk, importedKeyAlgFlag, storeKeyIndex, storeKeyLabel);
        System.out.println("lmk密文" + strings[0]);
        System.out.println("校验值" + strings[1]);
    }

    public void testImportSymKey() throws TAException {
        System.out.println("导入一条对称密钥");
        String keyType = "000";
        String keyCipher = "R72C9C6CB8C580E8672C9C6CB8C580E86";
        String keyCV = "9F1F7BFF6F551138";
        int keyIndex = 27;
        String keyLabel = "ka指令";
        ArrayList<String> strings = api.importSymKey(keyType, keyCipher, keyCV, keyIndex, keyLabel, 1);
        strings.forEach(s -> System.out.println(s));
    }

    /**
     * Passes twenty-one arguments in the API's declared order. Most are empty strings or zeros;
     * the ones carrying data are macValueType 8, the P-prefixed protection key, type 011, flags R
     * and K, index 27, the label, MAC key type 999 and the cipher text. The result is discarded,
     * so the test only shows that the call returns without throwing.
     */
    @Test
    public void testImportKeyByTranserKey() throws TAException {
        int inputType = 0;
        int encAlgModel = 0;
        int macAlgModel = 0;
        int macValueType = 8;
        String proKeyType = "000";
        Object proKey = "PDBEA46A78F8C8CE25B546FCFDB0CAFC7";
        String proKeyDisperFactor = "";
        String imporKeyType = "011";
        char imporKeyFlag = 'R';
        char imporKeyStoreFlag = 'K';
        int imporKeyImdex = 27;
        String imPorKeyLabel = "ki指令";
        String macKeyType = "999";
        Object macKey = "";
        String macKeyDisperFactor = "";
        String keyHead="";
        String commandHead = "";
        String random = "";
        String IV = "";
        String cipher = "FD6F68A1D0D6F7A2A2712F8B7FE9D452";
        String cipherMAC = "";
        api.importKeyByTranserKey(inputType,encAlgModel,macAlgModel,macValueType,proKeyType,proKey,proKeyDisperFactor,imporKeyType,imporKeyFlag,imporKeyStoreFlag,imporKeyImdex,imPorKeyLabel,macKeyType,macKey,macKeyDisperFactor,keyHead,commandHead,random,IV,cipher,cipherMAC);

    }

    /**
     * Exports an R-prefixed key under a P-prefixed protection key, then imports the returned
     * cipher back with the same protection arguments, flag R, store flag K, index 27 and a label.
     * The import's cipher argument and its final argument come from strings[0] and strings[1] of
     * the export, which is why the export runs first.
     */
    @Test
    public void encExportKeyByProKey1() throws TAException {
        int encAlgModel = 0;
        int proKeyType = 0;
        Object proKey = "PDBEA46A78F8C8CE25B546FCFDB0CAFC7";
        String proKeyDisperFactor = "";
        int sessionKeyType = 0;
        String sessionKeyFactor = "";
        String exportKeyType = "000";
        Object exportKey = "R72C9C6CB8C580E8672C9C6CB8C580E86";
        String exporKeyDisperFactor = "";
        String keyHead = "";
        char extendFlag = 'p';
        int PADFlag = 0;
        String IV = "11111111";


        //用保护密钥导出密钥
        String[] strings = api.encExportKeyByProKey(encAlgModel,proKeyType,proKey,proKeyDisperFactor,sessionKeyType,sessionKeyFactor,exportKeyType,
                exportKey,exporKeyDisperFactor,keyHead,extendFlag,PADFlag,IV);

        // Element 0 is the cipher passed to the import and element 1 the value passed as its last
        // argument.
        System.out.println("密  文：" + strings[0]);
        System.out.println("校验值：" + strings[1]);

        //再用同一保护密钥导入刚导出的密钥
        String[] strings1 = api.encImportKeyByProKey(encAlgModel,proKeyType,proKey,proKeyDisperFactor,sessionKeyType,sessionKeyFactor,exportKeyType,
                'R',strings[0],'K',27,"si指令",keyHead,extendFlag,PADFlag,IV,strings[1]);
        // Element 0 is printed as the key under LMK and element 1 as its check value.
        System.out.println("LMK加密的密钥："+strings1[0]);
        System.out.println("密钥的校验值 ："+strings1[1]);
    }

    /**
     * Chains three OTP calls on the same Z-prefixed key and seed string. generateSeedAndOTP
     * returns at least six strings, read at indices 0 to 5. generateOtp produces a value, and
     * verifyOtp checks otpF7.get(0), the value generateOtp just returned.
     */
    @Test
    public void test111() throws TAException {
        ArrayList<String> otpF6 = api.generateSeedAndOTP(0, "ZB69AF5EDF3822168", "1234567890ABCDEF1234567890ABCDEF", 0,
                "", "2BC5B524368991CF117EC8E50227DBCA", "00000000000000000000000000000000", 0,
                "12345678", 0, "0000000000000000", 20, 6);
        // Indices 0 to 5 are read in order, so the list must hold six or more entries.
        System.out.println("OTP 值:" + otpF6.get(0));
        System.out.println("杂凑结果:" + otpF6.get(1));
        System.out.println("激活码:" + otpF6.get(2));
        System.out.println("IV:" + otpF6.get(3));
        System.out.println("新种子密文:" + otpF6.get(4));
        System.out.println("新种子 MAC 值:" + otpF6.get(5));
        System.out.println("============================================");
        // The time string, challenge strings 01020304 and trailing key string given here are
        // repeated in the verify call below.
        ArrayList<String> otpF7 = api.generateOtp(0, "ZB69AF5EDF3822168", "1234567890ABCDEF1234567890ABCDEF",
                9, new byte[]{}, "", 1, 4,
                0, "000000004E4CC8F6", 1, "01020304", "01020304",
                0, "", "", "2BC5B524368991CF117EC8E50227DBCA",
                0, 4);

        System.out.println("OTP 值:" + otpF7.get(0));
        System.out.println("杂凑结果:" + otpF7.get(1));
        System.out.println("============================================");
        // Checks otpF7.get(0) with the same key, seed and factor arguments as generateOtp, plus
        // extra window-style numbers 2, 0, 1, 0 and 30.
        ArrayList<Integer> otpF8 = api.verifyOtp(0, "ZB69AF5EDF3822168", "1234567890ABCDEF1234567890ABCDEF",
                9, new byte[]{}, "", 1, 4,
                2, 0, "000000004E4CC8F6", 1, 0, 30,
                1, "01020304", "01020304", 0, "", "",
                "2BC5B524368991CF117EC8E50227DBCA", 0, otpF7.get(0));
        // Reads two entries, printed as the offset direction and the offset value.
        System.out.println("偏移方向:" + otpF8.get(0));
        System.out.println("偏移值:" + otpF8.get(1));
    }

    /**
     * Fires a series of independent device calls (CMAC, ECC signature, data encryption, RSA, ECC
     * and SM2 key generation), discarding most results. It then times one key-generation call and
     * ends with an RSA-PSS sign and verify round trip.
     */
    @Test
    public void testInit() throws TAException, InterruptedException {
        api.calculateCMAC(0,"00A","LD3304C82D3B42A95890C4260F08944B5","1234567812345678".getBytes(),null);
        api.eccSignature(8, 61, "305E301006072A8648CE3D020106052B81040010034A00040357AF5DFF091F4968101A5B0425F6BBCBC693C1A78982162B828257CF8DEC69EE95E17706175ADBFC5B9A79A0901DF6E4A152BD025E7572965A54D874A47B75D0059B080BB0CE28".getBytes(), Forms.hexStringToByte("5BFDC6ABF575A2B2A2EB5BCF2F823168C087871BD8F3EE3732904C4FF04E1459563A4C665FD5283E"),0);
        api.generalDataEnc(0,"00A",1,null,0,null,1, "4158334342343744323136303342453045393746424141333737454638334333463030303030303030344138453CD7B78208A7C959EEB68176CBD4D449470DC3FF358D06BB5B0BA9CB2C596F4E0186E49142CA8DD987EC916C6B04A8787EE6B85E151A2DE579994000ACA9E9700043F18659A81C89ECBFE43B4962FE11B8FA4A7FAD6FC6526449B2842C6D7E7978005879F1EEECDD351B2ECA4EFFAA1AF12EB7157045B3822A3337C93B77390FC4D64CBE72EE60FAAB7755A41FA27F7BA984F5F746E4A89413C2BCB50DE818AD551E905DEED7954C8EFE66B1BC12ED3C29E940625A7FA744E7E92DD143A8DE37A282CBB123F27AC6D91F20CD0711D5D82244AF0B003181F0E619232BAE7CCF87E9710BC054972CA7DA1F0853BBDD0851620C7FFE1914A2681859AD48EA1A6BCC4C3DE8D97E7317E3618AFA3748267565719BB0FF81A47CB5705A4C159A0FF038E2BCB677599A40E42E756399668DA61EDD93048280A55A905A535D8764F9AAA7CCB78D9A4E2A245DEABF7E3FB5F9BFD84DEDDB043F929DF32008C8EC6F387CF7A0BAC233B6323954A84D0367CDF36580A112E1CF1B3F51B8D20E7504CDFCD130244B212D4933899BC81376AF552CB93D5D8F12B06DE4053F35BD600074298E87FEA291ED626BFF1F4463F836A04289CC5BEB010ED8DD20ECBFD1795A7A7ED259DD5B5C6763B521C3F37BCDBFF93E5335E60E6CCCF457E0695110D58BCE76407B92C8632C6EB5178E50964FDE41CEA10DE0DB20DBDC4CE033DC58DB0A3ADDAAD1FC78067E01B6D467AB737CF13ED27BF2DB67713B204ECD1DA3D8FEDDAB4B1893D0FDB36C6C6CED6026C249939A195531BA5F081CCB80699BF0CCE1ED77DF033A6B7D98F5531DCFA3DE303A78BA56345EBE0EC90379DD237639E7D0BE38E765EFC81E96B45115AEB1477D95ED0D913A98BE249B253F4979F3A0996C6708C413165189F52FF17D6072A9CD1F4FFF1C1201611F05CE460A9B371767AC05BDD6BCF1754767FC02C22C3BD96510BF83F2363957642DA88DA5E9387BFE8BF6B9A555F5799A398276770EBFDE2B1EFBEC1EA8AC41E921E660CB44E690005627E67E9D72DB69CB7615CF1827C98A0C98DE6E6AE08DF9254F8733CB6C9ACBD8A4AAF9D333B092E56C232136DC16D224515D2E25BF74CFF3512E08C35529240CABBD6169E3A5F3E9540818B051FAC362EA3E614AEAED5396B6BA1D81F011B3428113FE92F81F913C5E008D63985BB0D599CE02B5AF91F8ED5879BC48BD80C4CA75B9EC83708B081DA1C76A26688C59964D41618516C31280813766B4E298343A11BFB799665A0083ED67C508E1F5F2266635987AE764F92C685AE677AF751A3957EA77A4F42F1E06190D4E1B117D7353741E93E8E21CC2EFE304BB6AF93F7DA65EA9E9D41536F1AEBC5188EEE52A24FC44619EEF66FEEB210F781C62755BE237AEE19021B8FA3B57203356B9C3A15CFAA12C9B7A65D4D37EE5C71293EB89C73A0834C9F8A6AB4AD52B8ED6BCE782E13C3468DC12121AA0CE6138EA177F9E7E2C6DF0F20932A99FFC140DFB03575E8A04A77CB6339335FD5F608CA64A86F07FA70E39F6BCC053EBD910F25BD7442367F286D57F4050098F95CE50C11D464960D59647A137D555200026C22B563D19BE9CB08D34A225C7BB6A7894D475ECC7C261C3CE411B4FD055685D3CC8EB28382909FAF3B3B40D279045E150AA005951664EDD318537A6AC4A249ACA43D3".getBytes(),null);
        api.genRSAKeyPair(2,2048,65537,0,"");
        // Only generateEccKeyPair sits between the two currentTimeMillis reads, so the printed
        // milliseconds cover that single device round trip.
        long l = System.currentTimeMillis();
        api.generateEccKeyPair(0,30,"");
        System.out.println("时间：" + (System.currentTimeMillis() - l ));
        api.generateSm2KeyPair(0,"");
        byte[] publicKey1 = Forms.hexStringToByte("308201080282010100DFEB663CE98D2B1008A448386263A754933597CD1FB8E4A9EE96291EDC57D5CF0950238B3C20D75597FA5261356EAA6F7029198026BA8968B661A83F8C22943C201FCB8C48BA85C1FE7DCC69E7C456E8D0D074BCDB795344876592E3CFC10EE0E33769484F22087DF6669CE358D0BC68921AED4DCA750C8AA8C0B1764EDC84BBBDD1A6D8916EE2C03590499F58594CA0D5AC701AF6F2AA94AC12035607D7A933EC9051FFD55358CDEB8C55AE4062A78008D332946BF1127637A39035432305FFD610BA3837E94F17304B4A73D7B1FBC106ADE78F74CA54E5A7D74AFC8BD21C4DBEEBB609091E21DD69B13D3330B20763814B7C7111D5AFBE5BA67F4F0756087D020103");
        byte[] privateKey1 = Forms.hexStringToByte("000204B0C12311481889BAD57A5FB9EC3DD32CD15E8DD216F576EBCBE13DDCEE227447EBE13DDCEE227447EBE8E16C2E8C8857530CE72897563D7F85CA6CE0B5683C2F06DA12FB348EEC30FD70EBD14B5122991D8D008BED30CE6996F2FDB041DD26D04371FE0EAA8D78EC66C81A858324B5F858A11C112AF5EE8D5010F7DBE86ED4C49B748825EC57DD1854D4C0F9BBEF2ED13B5CEEA33F63B915AA40E28D06EA17711CE851294C92B82FC2174943EDAC0A6547A42E9D9CEA8760E2D5509B86537C58B49BBE2114BF68F4A25A855A950F68FC725F3EBE318FF17FBC5D1E7AF3215E0CD46C01A3F7D9C3F64CC6C19A1BBA12797F94BDE3D7A0A684B2014908D6FFB938739001E5809EEBB357CF2EB0FCB3794D2DE2049CEC02AC771854C04EC17D96A55B3026D65B3E32C0685C074DB9AD7B59EB9D8AAAE0DD3F6D68ED6A5FEE58F049F214690A9A004E3931F7F6D564D137A4DE2F1C9B274E99D3C78E201013D1E95F0EBB6E1BBC8B1989EB317808B688EE208A7714A1491D81B05A6BFF54ECB8F7E34602935A947D87921814E05F5638A6F34800485BBF6B296DD31E1196D504B5ABB07F3199FB04C77ABC1FB1806B669AB488EA3141F02CC957C53FCF994A9E60FC1D72F564F5AF54E7D92749E0B5FBD081DF0B0712605AD8F7C957B749BB0C44FCB9B78B9AA84F42415772BEF7FE7D01D17C1DA312F4D9E837F8A221C62A513B8FF2266BEF4D7C02E0233883CB6328AE8C54C658CE3FBA1748F3B3A0FBAEBD3E216B49E4261415F46906BAC7BE06A784D8AF7A5AA5E098DE6D0BAEF51778959FA301D85EFBC7FD6F09698DB78C944FCF6C6C1539B5FC75533CC9534F879F7E12B0974D5D498E3DF8F9A0B4F6FFBD5A05FDB50D29FF6434D29CBCFA96AA3BA4D14224A61B040FEF8289D59D6C64A86A7FCA991F9ED671E9E999DCD57D5F70C3AE9FF7FE94009359548FC28AF2758392FD0CB5B3636FD0394B229EB660C406A96200DEB0778A7E9C096DF87C9B4E209E27A513923BAF8D790F82C9A8B9CC0A75101F63176E61E1B2024977E309748095F7163BD378FA130BEDFE7AA358FF2A26AFE9F0AA51004042ED164E71D31FE4FB9D4B751F803CF94DD2215C2C6421E3F0F0B847B9B66B6A493B511132919893C51BB4F2915575682053BCC8CD0051FEDFCAAF98D6BD0E820F02D362548878DF9FBA0C557D78533028D31231D919C117814BD506DCEB9289B1113E2AA1E4F0955FA46BF7D16B4A965098E7D494C97BBCD47EAB00D6E56505DB3841A8B02880FCDA53CEA09554835CE6928F7AEAFC7FD404C307F576FF3DB3EEBB0914D259F56A6D8262623AC40A672CF9D056473E189AA038D6ED2274D7399CE3EAD6C1D9155A3D81B207D894038B58D5313DE271306F4057229079DD6BB2AD5E5AAC3675F25402BA944B655A80E01E116C9778B081C65F18CD39E9FFC739225CBD21AB9397C320013F229ABF93738ABB17A50276859DB5E73002B9CE9B7C4F6F3E769289F29FBDFB7E1372553250CEF89C58ECB0855415913B59F8BE7B810F8BAB208CC6232687F2AB6C9EB1311CEACF6D20AE99D56FC8E4DA79E9A96C0B481C4C365CE676835B62B4A1CC57FC2828C9D753583572C2262A1B711F99E5CDA538483A12E764A69E1DC02416A7BC47AB5BAC20CE157B84642354A65EA8F9B045129BCA6557D9B73FB4D7E6");
        Forms.hexStringToByte("15555515151515151515");
        // Signs a 20-byte value (40 hex digits) with the private key blob. The same value and the
        // public key go to the verify call below.
        byte[] sigData = api.genRsaPssSignature(6,4,6,64,Forms.hexStringToByte("56D32E845F997B0A86267B1F59949E6FA54AA54A"),'K',privateKey1);
        System.out.println(Forms.byteToHexString(sigData));
        // Uses the same leading numbers, null and 64 as RSASig; the boolean only selects which
        // message is printed.
        boolean b = api.verifyRsaSignatureEx(6,4,6,null,64,Forms.hexStringToByte("56D32E845F997B0A86267B1F59949E6FA54AA54A"), publicKey1, sigData);
        System.out.println(b ? "RSA验签成功。" : "RSA验签失败。");
    }



    /**
     * Encrypts an eight-character digit string under an SM2 public key, prints the cipher, and
     * decrypts it with a private key blob. It then passes that same SM2 ciphertext to
     * transferPinSm2ToZpk, together with an R-prefixed ZPK cipher and a 12-digit account string.
     * bytes1 must come from the encrypt call so that the decrypt and the transfer see identical
     * input.
     */
    @Test
    public void transferPinSm2ToZpk() throws TAException{
        byte[] publicKey = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D0342000456EF89BD2E009A7E9A45FBC63B2D18A2868E4C6D68E34B753B7B91E132CFA585D09126D28BE64734F24BFA0A5CF4ED3AF8919198E706DFB9ADCDEF2F6142E72A");
        byte[] privateKey = Forms.hexStringToByte("508EFBE66B7313AAA3311E573BFC890F4EF06FE2D8A8D58F3974184987C8FA884018CB648A5A75F1");

        byte[] bytes1 = api.SM2PublicKeyEnc("06128566".getBytes(), publicKey);
        System.out.println(Forms.byteToHexString(bytes1));


        // The decrypted bytes are printed as text, giving a visible check of the encrypt step
        // before the transfer.
        byte[] bytes = api.SM2PrivateKeyDec(bytes1, privateKey);
        System.out.println(new String(bytes));


        // Only element 0 of the transfer result is printed.
        String[] publicPin = api.transferPinSm2ToZpk(privateKey, 1, "R257B8D149A4E46150A929CEF711BA348", 1, "123456789012", bytes1);
        System.out.println(publicPin[0]);
    }

    /**
     * Computes a MAC over eight ASCII bytes with a Z-prefixed key cipher, passing 0, 1, 0 and 0
     * before the key, and prints the returned hex string.
     */
    @Test
    public void calculateMAC() throws TAException {
        String calMac = api.calculateMAC(0,1,0,0,"Z3A93E9EBDBEE64C1","","12345678".getBytes());
        System.out.println(calMac);

    }

    /**
     * Registers 111111 in the weak-PIN list and prints whether that succeeded. It then encrypts
     * three PINs under one ZPK with format 4: 1111 with a 12-digit account string, and 0000 and
     * 1111 with an empty account. The three ciphers are gathered into listPin.
     */
    @Test
    public void pinCheck() throws TAException {
        ArrayList<String> list = new ArrayList<>();
        list.add("111111");
        boolean b = api.weakPinSet(list);
        System.out.println(b);
        // The account string given here differs from the empty one in the next two calls, so the
        // same PIN 1111 is encrypted under two account inputs.
        String s1 = api.encPinByZpk("R257B8D149A4E46150A929CEF711BA348", 4, "123456789012", "1111");
        System.out.println(s1);
        String s2 = api.encPinByZpk("R257B8D149A4E46150A929CEF711BA348", 4, "", "0000");
        System.out.println(s2);
        String s3 = api.encPinByZpk("R257B8D149A4E46150A929CEF711BA348", 4, "", "1111");
        System.out.println(s3);
        ArrayList<String> listPin = new ArrayList<>()  ;
        listPin.add(s1);
        listPin.add(s2);
        listPin.add(s3);


    }


	/**
	 * Test methods that exercise the HSM API: device queries, key generation, encryption, MAC, PIN,
	 * RSA, HMAC and symmetric cipher operations.
	 */


    /**
     * 获取PCI认证设备的串号
     */
    @Test
    public void getDeviceSerial() throws InterruptedException {
        // Each element prints on its own line; an empty array prints nothing.
        String[] deviceSerial = api.getDeviceSerial();
        for (int i=0;i<deviceSerial.length;i++)
            System.out.println(deviceSerial[i]);
    }

    /**
     * 获取硬件加密设备的信息，以及设备状态。
     */
    @Test
    public void getDeviceInfo() throws TAException {
        String[] deviceInfo = api.getDeviceInfo();
        for (int i=0;i<deviceInfo.length;i++)
            System.out.println(deviceInfo[i]);
        System.out.println("====================");
        // The function-state query runs after the info dump, separated from it by the line of
        // equals signs.
        String hsmFunctionState = api.getHsmFunctionState();
        System.out.println(hsmFunctionState);
    }

    /**
     * 随机生成一个工作密钥,并通过LMK加密后输出
     */
    @Test
    public void genWorkKey() throws TAException {
        // The key type is the name ZPK rather than a three-digit code such as 000, with index 0
        // and an empty label.
        String[] strings = api.genWorkKey("ZPK", 'R', 0, "");
        for (int i=0;i<strings.length;i++)
            System.out.println(strings[i]);
    }

    @Test
    public void getHsmFunctionState() throws TAException {
        // Prints the state string exactly as returned.
        String hsmFunctionState = api.getHsmFunctionState();
        System.out.println(hsmFunctionState);
    }

    /**
     * 生成TAK工作密钥并随机生成一个密钥
     */
    @Test
    public void generateZmkLetter() throws Exception {
        // Only the work key strings are printed. The random key generated on the next line is
        // discarded, and the (char) 0 cast passes the NUL character as its flag.
        String[] strings = api.genWorkKeyEnc("TAK", 'R', "R77D608C5EDDBD1E6AB4339F9106DDEAC", 0, "");
        api.genRandomKey("00A", 'R', (char) 0, 0, "");
        for (int i=0;i<strings.length;i++)
            System.out.println(strings[i]);

    }

    /**
     * 随机生成一段指定字节长度的密钥
     */
    @Test
    public void genRandom() throws TAException {
        // The String overload takes a requested size of 10. The array overload is handed a
        // 128-byte buffer that is printed afterwards, so that call writes its output into the
        // caller's array.
        String s = api.genRandom(10);
        System.out.println(s);
        byte[] bytes=new byte[128];
        api.genRandom(bytes);
        System.out.println(Forms.byteToHexString(bytes));
    }

    @Test
    public void generalDataEncAndDec() throws TAException {
        // getBytes uses the platform default charset. Key index 557, type 00A and mode 1 are
        // repeated exactly in the decrypt call, and new String below decodes with the same default
        // charset.
        byte[] bytes = api.generalDataEnc(0, "00A", 557, null, 0, null,
                1, "数据明文".getBytes(), null);
        System.out.println(Forms.byteToHexString(bytes));
        // Takes the cipher bytes returned above in the data position; all other arguments match
        // the encrypt call.
        byte[] bytes1 = api.generalDataDec(0, "00A", 557, null, 0, null,
                1, bytes, null);
        System.out.println(new String(bytes1));
    }

    @Test
    public void dataEnc() throws TAException {
        // Encrypts a 32-digit hex string with key index 4, type 00A, mode 5 and an initial value
        // of 16 zero digits. s1 is then passed unchanged to dataDec with the same arguments.
        String s1 = api.dataEnc(0, "00A", 4,"", 0, "", 5, "80808080808080808080808080808080", "0000000000000000");
        System.out.println(s1);
        String s2 = api.dataDec(0, "00A", 4,"", 0, "", 5, s1, "0000000000000000");
        System.out.println(new String(s2));
    }

    @Test
    public void calMAC() throws TAException {
        String originData="000102030405060708090A0B0C0D0E0F";
        String initVector="0000000000000000";
        // MAC over 16 bytes given as hex, using an X-prefixed key, mode 4 and an initial vector of
        // 16 zero hex digits. bb then goes unchanged to verifyMAC, which repeats every other
        // argument.
        String bb = api.calMAC(1, 8, "000", "X29FD91BD99A4CCCC0EE5E1EAEDD1BE9A", "", 0, "", 4, originData, initVector);
        System.out.println(bb);
        boolean b = api.verifyMAC(1, 8, "000", "X29FD91BD99A4CCCC0EE5E1EAEDD1BE9A", "", 0, "", 4, originData, initVector, bb);
        System.out.println(b);
    }
    @Test
    public void generalCalMAC() throws TAException {
        String initVector="0000000000000000";
        // Same argument layout as calMAC, but the data is query-string text rather than hex. The
        // returned MAC is passed as the last argument of generalVerifyMAC.
        String isfis1918192 = api.generalCalMAC(1, 8, "000", "X29FD91BD99A4CCCC0EE5E1EAEDD1BE9A", "", 0, "", 4, "batchNo=000004&merNo=1404373908300857344&mtiTermId=1413393038978236416&posCode=00000304N7NL01622444&posRefNo=000003&totalAmount=7&trxPaySource=08&trxPayType=47&trxTransType=2007", initVector);
        System.out.println(isfis1918192);
        boolean isfis19181921 = api.generalVerifyMAC(1, 8, "000", "X29FD91BD99A4CCCC0EE5E1EAEDD1BE9A", "", 0, "", 4, "batchNo=000004&merNo=1404373908300857344&mtiTermId=1413393038978236416&posCode=00000304N7NL01622444&posRefNo=000003&totalAmount=7&trxPaySource=08&trxPayType=47&trxTransType=2007", initVector, isfis1918192);
        System.out.println(isfis19181921);
    }

    @Test
    public void encPinByZpk() throws TAException {
        // Encrypts a nine-digit PIN with format 4 and an empty account. decPinByZpk takes the
        // cipher before the format, the reverse of encPinByZpk's order of format and PIN.
        String s1 = api.encPinByZpk("R1D4D186DCAC9E0B0E867CDF4D7ED8D6F", 4, "", "123456789");
        System.out.println(s1);
        String s2 = api.decPinByZpk("R1D4D186DCAC9E0B0E867CDF4D7ED8D6F", s1, 4, "");
        System.out.println(s2);
    }

    /**
     * bufferEncrypt/bufferDecrypt 使用 DES/ECB/NOPADDING 加解密
     */
    @Test
    public void bufferEncrypt() throws TAException {
        // Eight bytes fill exactly one DES block, as NOPADDING requires: the input length must be
        // a multiple of 8 bytes.
        byte[] bytes=new byte[]{48, 48, 48, 48, 48, 48, 48, 48};
        byte[] s = api.bufferEncrypt(
                23,
                "DES/ECB/NOPADDING",
                new byte[]{},
                bytes);
        System.out.println(Forms.byteToHexString(s));
        // Index 23, the transformation string and the empty third argument repeat the encrypt
        // call; s is the cipher it returned.
        byte[] s1 = api.bufferDecrypt(
                23,
                "DES/ECB/NOPADDING",
                new byte[]{},
                s);
        System.out.println(new String(s1));
    }

    @Test
    public void genRSA() throws TAException {
        // Same request as testGenRSAKeyPair, but with index 0 and an empty label.
        ArrayList<byte[]> bytes = api.genRSAKeyPair(2, 2048, 65537, 0, "");
        System.out.println("RSA公钥："+Forms.byteToHexString(bytes.get(0)));
        System.out.println("LMK加密的RSA私钥密文数据："+Forms.byteToHexString(bytes.get(1)));
    }

    @Test
    public void RSAEncDec() throws TAException {
        byte[] PublicKeyArray = Base64.decode("MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEArsaHi7pmLWLODr/ljFIolQ9kAKg61NGB+u7mfwa6Bt77RkJIiGv/5hO4RJnWmrjsse3wcSvfHs0w67iCQg5HmgfbMNa8FTJvPQ+n5gVQO1FiE1c4gCbE/GWGEHRkDIY0G5DmkUMka3HbPs51LaV9CJISRn5zwarVS7aKxDHia2XhqgerEfDmUlVNGTbH8KqqSfGGU02RrNfoBMGrWhaWxQnGha73Kb0OrVmaGOMFWTSCukhMoEYKMTE4JBIxTPFHL30zbw1iU8U/LZLpyMrYzR/PRjRXDEmlEKMys71iBGm/ZQgPa0qMygE0cfsMhGkE+bsYeqVjW8ebIlVL4CoMdpTTG9m7TY3uUCxb2udQzqPpx/g2BwwNPjoiNzxcO1kTfTzI9xF02Ide6/KUi3MsZ8thKezba7u2/VsTp5xuULG/Mlw6xwbopHD7L4BZ+aN85Tnmgq9kYwhTqiZ2nAtr0zKSC8Ehr7JJzCAjDZeMawZRzTI/t7sVafrbjcVeIMG6cRDFAAqMNH1H7MRv2FdGnyzbvbQhPFLdmZxQGP3s0Fux60JJmG5fwTJ33a5N6zIN3y+88yMCjOJeTOmZXq8I6NldT0BEJM9KLMEhePii4FxTvBllnRno4iMFdV1zOrMgQzlDIosJ3+h+BGyE1SRE416FA8vHPfyOkjU4ZYCwAKsCAwEAAQ==");
        String hexString = "3082020a0282020100aec6878bba662d62ce0ebfe58c5228950f6400a83ad4d181faeee67f06ba06defb464248886bffe613b84499d69ab8ecb1edf0712bdf1ecd30ebb882420e479a07db30d6bc15326f3d0fa7e605503b51621357388026c4fc65861074640c86341b90e69143246b71db3ece752da57d089212467e73c1aad54bb68ac431e26b65e1aa07ab11f0e652554d1936c7f0aaaa49f186534d91acd7e804c1ab5a1696c509c685aef729bd0ead599a18e305593482ba484ca0460a3131382412314cf1472f7d336f0d6253c53f2d92e9c8cad8cd1fcf4634570c49a510a332b3bd620469bf65080f6b4a8cca013471fb0c846904f9bb187aa5635bc79b22554be02a0c7694d31bd9bb4d8dee502c5bdae750cea3e9c7f836070c0d3e3a22373c5c3b59137d3cc8f71174d8875eebf2948b732c67cb6129ecdb6bbbb6fd5b13a79c6e50b1bf325c3ac706e8a470fb2f8059f9a37ce539e682af64630853aa26769c0b6bd332920bc121afb249cc20230d978c6b0651cd323fb7bb1569fadb8dc55e20c1ba7110c5000a8c347d47ecc46fd857469f2cdbbdb4213c52dd999c5018fdecd05bb1eb4249986e5fc13277ddae4deb320ddf2fbcf323028ce25e4ce9995eaf08e8d95d4f404424cf4a2cc12178f8a2e05c53bc19659d19e8e22305755d733ab320433943228b09dfe87e046c84d52444e35e8503cbc73dfc8e9235386580b000ab0203010001";
        byte[] PublicKeyArray1 = Forms.hexStringToByte(hexString);
        // Encrypts with the RSA key at index 4, mode 1, and decrypts the result with mode 1 and
        // index 4. The plain text is the default-charset bytes of a Chinese string, printed back
        // through new String.
        byte[] bytes = api.RsaPublicKeyEnc(1, "需要加密的数据明文".getBytes(), 4);
        System.out.println("RSA公钥加密结果："+Forms.byteToHexString(bytes));
        byte[] bytes1 = api.RsaPrivateKeyDec(1, 4, bytes);
        System.out.println("RSA私钥解密结果："+ new String(bytes1));
    }
    @Test
    public void proImplRSA() throws TAException, IOException {
        // The modulus is split over four literals joined with +, which form one hex string before
        // it is decoded.
        String modulus_n="D2F8DC57A558F8EAF3327885BDDC9C009E5F21BEAA93D0635F8FD41CCFEAD12" +
                "7A304CB878BF05F70FC0DE8BEF21BEE9987B9AA1FA957A8397DA2856AD1ED048A6" +
                "58F63FF79E6D4FA970C6F623840342FB0325D5279DF13C88DADF4E74B954A64394" +
                "826DE70696068392E435209FF0B4E74D826BC0755F5F6797642112ACE7BDF";
        String publicKey="1024";
        byte[] hexStringToByte1 = Forms.hexStringToByte(modulus_n);
        // The exponent argument is the ASCII bytes of the publicKey string, not a hex decoding of
        // it.
        byte[] rsaData= RasKeyUtils.encodeRsaPublicKey(hexStringToByte1, publicKey.getBytes());
        byte[] aesKeyEnc = Forms.hexStringToByte("8CA5E83A6E3B5709A031815EC968B14EA0DEDD8C6983FA0B7721ADE5DC0B08706EBB2870287A613C136CFFDE25AA927E2EBA2A574C3FD04EE8A2841564A1755105737442352C1C6487E964EFF197C3297B1EF529D80DE46A9958574931E89BA976E4AD100A3143967F8AA5DB3EEFB516331FAEDD209E55107DA031DF5AD93BF4");
        byte[] aesIVEnc = Forms.hexStringToByte("FD182B63528C4D43CF337ABA193AF529BE51CF47B593C0281EFF542C54721AD7EC680599917254009C870B325B0A92B585B37BAD6B9385EE76B517627262F2D5");

        String key_D= "D564E5679D1D323ECBDAF90DC0930826017FB121803E59C8BAABF0C95E31D5AFE5EFB30CB3E70E53893404A6F7A3F794CFC494A7D910B78B1E2E124CC08705E3";
        String key_P= "E0EF10A41E56F0D18267280A7436777F983D6536192B9A1B6C25775CC19C4CD04C77DB12BB531F2B414E84AC511899C1223DC10A2809A8B1CC633B54F4B136B2";
        String key_Q= "A8BAC7978C5D88D7DF77A726BB7CA371298BDF8523B7D57014AA381D8DA1673A9D9AAE6660F6E2AB1304B22192070C7903CCFD1E47B7AE9EF9CE0F96F6ECA1E3";
        String key_DMP1= "8E43439A68BE217F3291FB5E8062056EABAA7616557EE685D1C7F5DB9421391FEE9FCCB3229A098D0622ADC4A517FA63352DB86FE60B250769740C332B04AE97";
        byte[] d = Forms.hexStringToByte(key_D);
        byte[] p = Forms.hexStringToByte(key_P);
        byte[] q = Forms.hexStringToByte(key_Q);
        byte[] dmp1 = Forms.hexStringToByte(key_DMP1);

        // Thirteen arguments: mode 1, type 000, the string 3, 32 zero hex digits, index 99 and
        // label, the encoded public key, the two wrapped AES values, and then d, p, q and dmp1 in
        // that order.
        byte[] rsa = api.symmEncImportRSAkey(1, "000", "3", "00000000000000000000000000000000", 99, "test", rsaData, aesKeyEnc, aesIVEnc, d, p, q, dmp1);
        System.out.println(Forms.byteToHexString(rsa));
    }


    /**
     * Signs a 20-byte value with RSA-PSS using an LMK-wrapped private key blob, then verifies it
     * against the DER public key. The verify call repeats the three leading numbers and 64, with
     * null in its fourth position.
     */
    @Test
    public void RSASig() throws TAException {
        //公钥
        byte[] publicKey = Forms.hexStringToByte("308201080282010100DFEB663CE98D2B1008A448386263A754933597CD1FB8E4A9EE96291EDC57D5CF0950238B3C20D75597FA5261356EAA6F7029198026BA8968B661A83F8C22943C201FCB8C48BA85C1FE7DCC69E7C456E8D0D074BCDB795344876592E3CFC10EE0E33769484F22087DF6669CE358D0BC68921AED4DCA750C8AA8C0B1764EDC84BBBDD1A6D8916EE2C03590499F58594CA0D5AC701AF6F2AA94AC12035607D7A933EC9051FFD55358CDEB8C55AE4062A78008D332946BF1127637A39035432305FFD610BA3837E94F17304B4A73D7B1FBC106ADE78F74CA54E5A7D74AFC8BD21C4DBEEBB609091E21DD69B13D3330B20763814B7C7111D5AFBE5BA67F4F0756087D020103");
        //私钥
        byte [] privateKey = Forms.hexStringToByte("000204B0C12311481889BAD57A5FB9EC3DD32CD15E8DD216F576EBCBE13DDCEE227447EBE13DDCEE227447EBE8E16C2E8C8857530CE72897563D7F85CA6CE0B5683C2F06DA12FB348EEC30FD70EBD14B5122991D8D008BED30CE6996F2FDB041DD26D04371FE0EAA8D78EC66C81A858324B5F858A11C112AF5EE8D5010F7DBE86ED4C49B748825EC57DD1854D4C0F9BBEF2ED13B5CEEA33F63B915AA40E28D06EA17711CE851294C92B82FC2174943EDAC0A6547A42E9D9CEA8760E2D5509B86537C58B49BBE2114BF68F4A25A855A950F68FC725F3EBE318FF17FBC5D1E7AF3215E0CD46C01A3F7D9C3F64CC6C19A1BBA12797F94BDE3D7A0A684B2014908D6FFB938739001E5809EEBB357CF2EB0FCB3794D2DE2049CEC02AC771854C04EC17D96A55B3026D65B3E32C0685C074DB9AD7B59EB9D8AAAE0DD3F6D68ED6A5FEE58F049F214690A9A004E3931F7F6D564D137A4DE2F1C9B274E99D3C78E201013D1E95F0EBB6E1BBC8B1989EB317808B688EE208A7714A1491D81B05A6BFF54ECB8F7E34602935A947D87921814E05F5638A6F34800485BBF6B296DD31E1196D504B5ABB07F3199FB04C77ABC1FB1806B669AB488EA3141F02CC957C53FCF994A9E60FC1D72F564F5AF54E7D92749E0B5FBD081DF0B0712605AD8F7C957B749BB0C44FCB9B78B9AA84F42415772BEF7FE7D01D17C1DA312F4D9E837F8A221C62A513B8FF2266BEF4D7C02E0233883CB6328AE8C54C658CE3FBA1748F3B3A0FBAEBD3E216B49E4261415F46906BAC7BE06A784D8AF7A5AA5E098DE6D0BAEF51778959FA301D85EFBC7FD6F09698DB78C944FCF6C6C1539B5FC75533CC9534F879F7E12B0974D5D498E3DF8F9A0B4F6FFBD5A05FDB50D29FF6434D29CBCFA96AA3BA4D14224A61B040FEF8289D59D6C64A86A7FCA991F9ED671E9E999DCD57D5F70C3AE9FF7FE94009359548FC28AF2758392FD0CB5B3636FD0394B229EB660C406A96200DEB0778A7E9C096DF87C9B4E209E27A513923BAF8D790F82C9A8B9CC0A75101F63176E61E1B2024977E309748095F7163BD378FA130BEDFE7AA358FF2A26AFE9F0AA51004042ED164E71D31FE4FB9D4B751F803CF94DD2215C2C6421E3F0F0B847B9B66B6A493B511132919893C51BB4F2915575682053BCC8CD0051FEDFCAAF98D6BD0E820F02D362548878DF9FBA0C557D78533028D31231D919C117814BD506DCEB9289B1113E2AA1E4F0955FA46BF7D16B4A965098E7D494C97BBCD47EAB00D6E56505DB3841A8B02880FCDA53CEA09554835CE6928F7AEAFC7FD404C307F576FF3DB3EEBB0914D259F56A6D8262623AC40A672CF9D056473E189AA038D6ED2274D7399CE3EAD6C1D9155A3D81B207D894038B58D5313DE271306F4057229079DD6BB2AD5E5AAC3675F25402BA944B655A80E01E116C9778B081C65F18CD39E9FFC739225CBD21AB9397C320013F229ABF93738ABB17A50276859DB5E73002B9CE9B7C4F6F3E769289F29FBDFB7E1372553250CEF89C58ECB0855415913B59F8BE7B810F8BAB208CC6232687F2AB6C9EB1311CEACF6D20AE99D56FC8E4DA79E9A96C0B481C4C365CE676835B62B4A1CC57FC2828C9D753583572C2262A1B711F99E5CDA538483A12E764A69E1DC02416A7BC47AB5BAC20CE157B84642354A65EA8F9B045129BCA6557D9B73FB4D7E6");
        byte[] dataForSign = Forms.hexStringToByte("15555515151515151515");

        byte[] sigData1 = api.genRsaPssSignature(6, 4, 6, 64, Forms.hexStringToByte("56D32E845F997B0A86267B1F59949E6FA54AA54A"), 'K', privateKey);
        System.out.println(Forms.byteToHexString(sigData1));
        // Receives sigData1 unchanged; the boolean only picks which message is printed.
        boolean b1 = api.verifyRsaSignatureEx(6, 4, 6, null, 64, Forms.hexStringToByte("56D32E845F997B0A86267B1F59949E6FA54AA54A"), publicKey, sigData1);
        if (b1) {
            System.out.println("RSA验签成功。");
        } else {
            System.out.println("RSA验签失败。");
        }
    }


    @Test
    public void RSASignAndV() throws TAException {
        // First pair: genRsaSignature and verifyRsaSignature with key index 4 and selector 7 over
        // a 20-byte value. The returned signature goes straight to the verify call.
        byte[] bytes = api.genRsaSignature(4, 7, Forms.hexStringToByte("56D32E845F997B0A86267B1F59949E6FA54AA54A"), 4);
        System.out.println("RSA签名值："+Forms.byteToHexString(bytes));
        boolean b = api.verifyRsaSignature(4, 7, Forms.hexStringToByte("56D32E845F997B0A86267B1F59949E6FA54AA54A"), 4, bytes);
        System.out.println("RSA验签结果："+b);


        //rsa-pss验签
        byte[] encodeRSASign = api.genRsaSignatureEx(6, 4, 6, 32, "12345678".getBytes(), 4);
        // The Ex pair signs and verifies eight ASCII bytes with key index 4 and 32 in the position
        // where RSASig passes 64.
        boolean b1 = api.verifyRsaSignatureEx(6, 4, 6, null, 32, "12345678".getBytes(), 4, encodeRSASign);
        System.out.println(b1);


    }

    @Test
    public void calcHMAC() throws TAException {
        // Computes HMACs over the same 16 ASCII bytes of key and data for seven first-argument
        // values: 1, 2, 5, 6, 7, 8 and 20. Each variable name carries its value.
        byte[] bytes1 = api.calcHMAC(1, "1111111111111111".getBytes(), "1111111111111111".getBytes());
        System.out.println(Forms.byteToHexString(bytes1));
        byte[] bytes2 = api.calcHMAC(2, "1111111111111111".getBytes(), "1111111111111111".getBytes());
        System.out.println(Forms.byteToHexString(bytes2));
        byte[] bytes5 = api.calcHMAC(5, "1111111111111111".getBytes(), "1111111111111111".getBytes());
        System.out.println(Forms.byteToHexString(bytes5));
        byte[] bytes6 = api.calcHMAC(6, "1111111111111111".getBytes(), "1111111111111111".getBytes());
        System.out.println(Forms.byteToHexString(bytes6));
        byte[] bytes7 = api.calcHMAC(7, "1111111111111111".getBytes(), "1111111111111111".getBytes());
        System.out.println(Forms.byteToHexString(bytes7));
        byte[] bytes8 = api.calcHMAC(8, "1111111111111111".getBytes(), "1111111111111111".getBytes());
        System.out.println(Forms.byteToHexString(bytes8));
        byte[] bytes20 = api.calcHMAC(20, "1111111111111111".getBytes(), "1111111111111111".getBytes());
        System.out.println(Forms.byteToHexString(bytes20));
    }

    @Test
    public void symmTransformCipher() throws TAException {
        // Moves ciphertext from one key to another twice; each argument list gives source type,
        // key, two factor arguments, mode and IV, then the same for the target, then the data.
        // This first call goes between two L-prefixed 00A keys with mode 1 and 32-zero-digit IVs
        // on both sides.
        byte[] bytes = api.symmTransformCipher(1, "00A","LDAFD7E25E73993F1D8631CD4DB1DD725", "", 0, "",
                4,"00000000000000000000000000000000", 1,"00A", "LC0F615C25A4FBB4DBA3C8C00AA2DCA22", "", 0, "", 4,"00000000000000000000000000000000",
                Forms.hexStringToByte("598d6cc65fa9a4a3c974afa5fd7cbaf3e8cca7e899306d91c038f791bc373faa"));
        // Uses the same R-prefixed 109 key as both source and target, with mode 0 and empty IVs.
        byte[] bytes1 = api.symmTransformCipher(0, "109","R61D5D69ED1D8E4D7E19E7090D888ACAC", "", 0, "",
                0,"", 0,"109", "R61D5D69ED1D8E4D7E19E7090D888ACAC", "", 0, "", 0, "",
                Forms.hexStringToByte("E835ACB41489BCA11F58D60C0AB51808"));
        System.out.println("DES转加密结果："+Forms.byteToHexString(bytes));
        System.out.println("SM4转加密结果："+Forms.byteToHexString(bytes1));
    }
    public void ECDH() throws TAException {
        String l = api.eccKeyAgreement(30, 0, 5,
                Forms.hexStringToByte("3059301306072a8648ce3d020106082a8648ce3d030107034200043b3155e494f3f661726687597d9b5cfee078ac3d78310344d4e261d3ed0278ddd53359698a27d11a56c12da6d05dbc9e1836e8d10c456fce2fca42257701600f"),
                'L');
        System.out.println(l);
    }


	
	
	/**
	 * Encrypts ten items, two of them empty, in one blocksEncrypt call under an R-prefixed 00A key
	 * with mode 1. It then decrypts the returned list with the same arguments and prints each
	 * item.
	 */
	@Test
	public void TestBatch() throws TAException{
		String result = "";
		ArrayList<byte []> inData = new ArrayList<byte []>();
		inData.add("测试公司甲".getBytes());
		inData.add("测试公司乙".getBytes());
		inData.add("910000000000000000".getBytes());
		inData.add("".getBytes());
		inData.add("甲某".getBytes());
		inData.add("乙某".getBytes());
		inData.add("13000000000".getBytes());
		inData.add("测试省测试市示例路1号".getBytes());
		inData.add("".getBytes());
		inData.add("user@mail.example".getBytes());
		
		// The returned list is passed whole to blocksDecrypt, so its order matches inData's.
		ArrayList<byte []> encrypt = api.blocksEncrypt("00A", "R0AB9DAFD3FC414366AC155FD7F1EE4EF", "", 0,"", inData,1);
		System.out.println("批量加密结果:");
		for (int i = 0; i < encrypt.size() ; i++) {
			byte[] bytes = encrypt.get(i);
			// Null entries in the encrypted list are skipped when printing, but they still go to
			// blocksDecrypt.
			if(null!=bytes){
				System.out.println(Forms.byteToHexString(bytes));
			}
		}
		System.out.println("批量解密结果:");
		ArrayList<byte[]> decrypt = api.blocksDecrypt("00A", "R0AB9DAFD3FC414366AC155FD7F1EE4EF", "", 0,"", encrypt, 1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < decrypt.size(); i++) {
			// new String is applied to every decrypted entry, so each must be non-null here.
			String s = new String(decrypt.get(i));
			System.out.println(s);
			sb.append(s+", ");
		}
		result = sb.toString();
	}
	
	/**
	 * Empty body; JUnit runs it, and it passes once the instance is constructed.
	 */
	@Test
	public void testBatch() throws TAException{

	}
	
	/**
	 * Generates a CVV from a 22-digit string with parameters 1 and 222, then verifies s with the
	 * same key and inputs. verifyCVV takes the CVV second, between key and data.
	 */
	@Test
	public void TestCVV() throws TAException{
		String s = api.genCVV("R7C869E1048178F65F67FEF77B5D2E7B8", "1234567890121234567890", 1, 222);
		boolean b = api.verifyCVV("R7C869E1048178F65F67FEF77B5D2E7B8", s, "1234567890121234567890", 1, 222);
		System.out.println(s);
		System.out.println(b);
	}
	
	@Test
	public void importWorkKey() throws TAException{
		
		// The R flag matches the R prefix of both key strings; this result is not kept.
		api.importWorkKey("ZMK", "RC8E2CD5E7944ACEDC8E2CD5E7944ACED","R3A46A8123D287C00289EAFF290E4CBD7", 'R', 0, "");
			
		// The X variant: flag X with X-prefixed strings. Only this call's array is printed.
		String[] strings1 = api.importWorkKey("ZMK", "X358BA50ABA0B6CBB927B4489C7A5B24C","X275042AE3711627ACE9E5459C84193DD", 'X', 0, "");
		for (int i = 0; i < strings1.length; i++) {
			System.out.println(strings1[i]);
		}
	}

	@Test
	public void ZPKPIN() throws TAException{

		// Format 2 with a 12-digit account. decPinByZpk below takes the cipher second and the
		// format third.
		String encPin = api.encPinByZpk("X49D3008154EA36933C343E2CB4CF9F80", 2, "123456789012", "123456");
		String s = api.decPinByZpk("X49D3008154EA36933C343E2CB4CF9F80", encPin, 2, "123456789012");
		System.out.println(encPin);
		System.out.println(s);
	}

	
	@Test
	public void sm2() throws TAException{
		// Encrypts sixteen ASCII characters under an SM2 public key and prints the cipher.
		byte[] bytes1 = api.SM2PublicKeyEnc("AED76901B5BB2D62".getBytes(), Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004C4CA3ABC9F5B3531821CE7F0E37504B07CC598AE6F348D1FA4C15089176AAB7BE287047CED0ED4CD539ED7F6D511A7B0AC5D052A520C5D1FFC8CF56A28DD3264"));
		System.out.println(Forms.byteToHexString(bytes1));
		
		// Decrypts a separate literal ciphertext with a private key blob, so the printed text is
		// independent of the encryption above.
		byte[] bytes = api.SM2PrivateKeyDec(Forms.hexStringToByte("2C52DFB5D35ED7CD21E8D011CB9887C0BE0BA64BF1C3A20ECF8553191416E43620F090BDBA180E73D56BD2185BB68ED3A25076588454DE1B70AD474BF855BF33FAF400FE0B12125BAF3EDB62C31D042349EF67C737CF71B3393A91B7BB4BFAEFE39588DCF47C265F"), Forms.hexStringToByte("9707092AD48405D828183A9E4CDD9855034CFC72DA5BFBB78CF583C553EAAD196DA95B1BECC7696E"));
		System.out.println(new String(bytes));
	}
	
	/**
	 * Delivers a 32-byte value to the device in two ways. First it is SM2-encrypted and imported
	 * with sm2ImportSymmkey. Then another 32-byte value is RSA-encrypted under a freshly generated
	 * key pair and imported with rsaImportSymmKey. Each import prints its two result strings.
	 */
	@Test
	public void AES_LMK() throws TAException {
		byte[] bytes1 = api.SM2PublicKeyEnc(Forms.hexStringToByte("1AF07BDFBDDC173212C9015C0A79824DCD9E4F79C30E4056F9DD2A35F2054292"), Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004941ADC6A53C78CCB811E900AFF8DA4E4A207E26CC2FC106EA2AD34BDEE668E658D4ACDC0F52D8A4AA407DCEB6213768E3833860208F6E88040517CF692853AF6"));
			
		// Imports the SM2 cipher bytes1 as type 00A with flag N, 0x00 and a 16-digit check string,
		// supplying the SM2 private key blob last.
		String[] sm2IMP = api.sm2ImportSymmkey("00A", 'N', 0x00, "", "46DBC55C3C34A491", bytes1, Forms.hexStringToByte("12830E72D04BF8FFF1E5B34C0A15F2651B8607553A20C67F7B763EEC65CB00420E2E35CB8A2BB0F3"));
		
		System.out.println(sm2IMP[0]);
		System.out.println(sm2IMP[1]);
		
		ArrayList<byte[]> bytes2 = api.genRSAKeyPair(2, 1152, 65537, 0, "");
		// Element 0 of the fresh pair encrypts; element 1 is handed to the import below.
		byte[] bytes = api.RsaPublicKeyEnc(1, Forms.hexStringToByte("FCCF0547CF0A1D790B6FFF20E014BDD2CD731B6D24491A83AAFC56C89E698A94"), bytes2.get(0));
		// rsaImportSymmKey (capital K) differs from rsaImportSymmkey; it takes the private key
		// first, with null in the fourth position and the RSA cipher last.
		String[] ooas = api.rsaImportSymmKey(bytes2.get(1), 1, 0x00, null, "00A", 'N', 0, "", "", bytes);
		System.out.println(ooas[0]);
		System.out.println(ooas[1]);
		
	}
	
	/**
	 * Signs 32 zero bytes with a private key blob and verifies them with a public key. Then it
	 * verifies a fixed DER signature over GBK-encoded XML, converting the signature hex with
	 * ascii2Hex instead of Forms.hexStringToByte.
	 */
	@Test
	public void sm2Sign() throws TAException, UnsupportedEncodingException{
		
		// new byte[32] is zero-filled by Java, and a second zero-filled array of the same size
		// goes to verifySignature, so both calls see identical data.
		byte[] bytes = api.generateSignature(new byte[32], Forms.hexStringToByte("4DD815D9C05EAE0B9D8EFAD0966E4C118C1C17B5950669D22A0F14BD922B45F8311A01574B89F6A7"),0);
		boolean b = api.verifySignature(0, bytes, new byte[32], Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D034200042552666F43BFDA503BC8537F142F33C0B0CBB4B5065F256386A65E36D007869ED1B0F258175EC027AF5DBC068AECDF38BCB1A7CAAE2DB78E0D5B566F1306FC67"));
		System.out.println(b);
		
		String datastr="<?xml version=\"1.0\" encoding=\"GBK\"?><AIPG>\n  <INFO>\n    <TRX_CODE>310001</TRX_CODE>\n    <VERSION>03</VERSION>\n    <DATA_TYPE>2</DATA_TYPE>\n    <REQ_SN>200604000013160-0001652768710121</REQ_SN>\n    <RET_CODE>1000</RET_CODE>\n    <ERR_MSG>用户或密码错误</ERR_MSG>\n    \n  </INFO>\n</AIPG>";
		String signstr ="3045022100d059dc246b076a7a3f58c11c7e2c4c0d36caecd4647f694022564c1d9fbd86e7022027398837532cf8fd11061be517e91f25d0e51b368017eb87652745df5047b99a";
		// ascii2Hex maps only 0-9 and a-f, so upper-case letters have to be folded to lower case
		// before conversion.
		signstr=signstr.toLowerCase();
		// Two hex characters make one byte, so the output buffer is half the string's length.
		byte[] signeddata=new byte[signstr.length()/2];
		// Passes the full character count; ascii2Hex consumes two characters per step, so the
		// length must be even.
		ascii2Hex(signstr.length(), signstr.getBytes("GBK"), signeddata);
		
	    // The message bytes use GBK, the encoding the XML text declares, with an empty user ID and
	    // flag 1.
	    boolean b1 = api.verifySM2Signature(new byte[0], 1, datastr.getBytes("GBK"), signeddata, 
				Forms.hexStringToByte("3059301306072a8648ce3d020106082a811ccf5501822d0342000449dcee20e5b4f6655f19b3f78e3712da3384d3aeee8498a5cccff3801c03c6d3c20db197afaf83316e67d5408f1577e70f146feca60c92049060b9db1707ebbf"));
		System.out.println(b1);
		
	}
	// Converts lowercase hex text into bytes, two characters per byte
	private static void ascii2Hex(int len,byte[] data_in,byte[] data_out) {
	      // temp1 holds the high character and temp2 the low character of each pair while they are
	      // converted in place.
	      byte temp1[]=new byte[1];
	      byte temp2[]=new byte[1];
	      int i=0,j=0;
	      // Each pass reads data_in[i] and data_in[i+1], so len must be even and data_out must
	      // hold at least len/2 bytes. An odd len reaches one index past the last pair.
	      while(i<len)
	       {
	        temp1[0]=data_in[i];
	        temp2[0]=data_in[i+1];
	        // Digits: subtracting 0x30 gives 0 to 9, which is shifted into the high nibble.
	        // Example: '3' (0x33) becomes 3, then 0x30.
	        if((temp1[0]>=0x30)&&(temp1[0]<=0x39))
	         {
	          temp1[0]=(byte) (temp1[0]-0x30);
	          temp1[0]=(byte) (temp1[0]<<4);
	          temp1[0]=(byte) (temp1[0]&0xF0);
	         }
	        else if((temp1[0]>=0x61)&&(temp1[0]<=0x66))
	         {
	          // Letters a to f: subtracting 0x57 maps 'a' (0x61) to 10 and 'f' (0x66) to 15, so
	          // 'a' becomes 0xA0 after the shift. Characters outside both ranges reach the OR
	          // unchanged.
	          temp1[0]=(byte) (temp1[0]-0x57);
	          temp1[0]=(byte) (temp1[0]<<4);
	          temp1[0]=(byte) (temp1[0]&0xF0);
	         }
	        // The second character supplies the low nibble, with no shift.
	        if((temp2[0]>=0x30)&&(temp2[0]<=0x39))
	         {
	          temp2[0]=(byte) (temp2[0]-0x30);
	          temp2[0]=(byte) (temp2[0]&0x0F);
	         }
	        else if((temp2[0]>=0x61)&&(temp2[0]<=0x66))
	         {
	          temp2[0]=(byte) (temp2[0]-0x57);
	          temp2[0]=(byte) (temp2[0]&0x0F);
	         }
	        // Joins the nibbles. For the pair "3a", 0x30 | 0x0A gives 0x3A.
	        data_out[j]=(byte) (temp1[0]|temp2[0]);
	        // Moves two input characters and one output byte forward each pass.
	        i=i+2;
	        j++;
	       }
	}
	
	public void S8_TransferEnc() throws TAException{
		byte[] bytes = api.S8_TransferEnc(0x00000007, 1, 0, 0, "00A", 4, "", 0, "", 4, "",Forms.hexStringToByte("01208C17D3BF367C6CC204748E8B681AB2B50F6461BAEEE1AB9AECD2BE2F67E8D9B1CE7A71CBA383EC77D2868F06F6C6D0CBCA69DE75DB17D4FB6718474E10441AC85B234BC13A54A2DEBA75391A89F1B98BD8F128F5B5116F32C31271B28BB9C5B11C4478218E9E"));
		System.out.println(Forms.byteToHexString(bytes));
	}

	/**
	 * Converts a TAK cipher from ZMK to LMK protection, with both algorithm characters set to the
	 * same value and 0x00 last, and prints element 0.
	 */
	@Test
	public void testZMKToLMK() throws TAException{

		String zmkCipher = "ZDA05B7A979CBD9A1";
		String takCipherZMK = "10DDEAC40A29E167";
		char KeyAlgZMK = 0X5a;
		char keyAlgLMK = 0X5a;
		int keySynTept = 0x00;

		String[] strings = api.takSynZMKToLMK(zmkCipher,takCipherZMK,KeyAlgZMK,keyAlgLMK,keySynTept);
		System.out.println(strings[0]);
	}
	
	 /**
	  * Hashes a 32-byte value and prints the digest. The signature, however, is made over indata1,
	  * ten ASCII digits, with key index 2 and flag 1 and an empty user ID. The verify call repeats
	  * user ID, flag, data and index and checks the signature just produced.
	  */
	 @Test
	 public void ECC_E5() throws TAException {
			byte[] userID = "".getBytes();
			int flag = 1;
	        
	        // The digest is only printed; neither the sign nor the verify call reads it.
	        byte[] indata = api.generateHASH(Forms.hexStringToByte("09093b72553f5d9d622d6c62f5ffd916ee959679b1bd4d169c3e12aa8328e743"));
	        byte[] indata1 = "0123456789".getBytes();
	        System.out.println(Forms.byteToHexString(indata));
	        int key = 0x02;
	        byte[] sigData = api.genSM2Signature(userID, flag, indata1, key);
	        System.out.println("签名结果：" + Forms.byteToHexString(sigData));
	        boolean b = api.verifySM2Signature(userID, flag, indata1, key, sigData);
	        System.out.println("验签结果：" + (b ? "成功" : "失败"));
	 }
	 
	 
	 /**
	  * Calls two generateHASH overloads: one takes ten ASCII digits; the other takes selector 20,
	  * eight ASCII digits, an empty array and a DER public key.
	  */
	 @Test
		public void testHash() throws TAException {
			byte[] bytes1 = api.generateHASH("1234567890".getBytes());
			System.out.println(Forms.byteToHexString(bytes1));
			byte[] bytes = api.generateHASH(20, "12345678".getBytes(), "".getBytes(), Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004220A825DA8B37B6A255EBBBFD3186762B9C95D3AA9E87B1F27A61A71BC95DAB1096039CD2595D4ADE0C336449B0C2AFF5FAB1401A7E5C4D414A5937381B0495B"));
			System.out.println(Forms.byteToHexString(bytes));
		}
	
	 /**
	  * Exports an R-prefixed 00A key under an SM2 public key and prints both result strings. It
	  * then decodes strings[0] from hex and decrypts it with a private key blob through
	  * SM2PrivateKeyDec, printing the resulting bytes.
	  */
	 @Test
		public void testSM2() throws TAException {

			byte[] publicKey = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D0342000477F55C83800400FD52A8BFBACCDBF4F56FB5971FD3790F14C17BBBAB45D31E16D269ACB2372F7AB8027A1C4F1A3530F00DA4C6BBEC21C71E537796F30B33C983");
			byte[] privateKey = Forms.hexStringToByte("72BF9120245FDFA8F37EB4E16ECF74AECDC71B28E8F249EF7EAD67F3E66F91166D1C51D4F59BEC66");
			String[] strings = api.sm2ExportSymmkey(publicKey, "00A", 'R', "RE1802D3655DE3449B534E0439688FE37", "");
			System.out.println(strings[0]);
			System.out.println(strings[1]);
			
			// strings[0] comes back as hex text, so it is decoded to bytes before decryption.
			byte[] bytes = api.SM2PrivateKeyDec(Forms.hexStringToByte(strings[0]), privateKey);
			System.out.println(Forms.byteToHexString(bytes));
		}


		/**
		 * Computes a MAC over hex data with an X-prefixed key, a 12-digit string and 0001, then
		 * compares it with a fixed expected value.
		 */
		@Test
		public void testG5() throws TAException{
			String mac = api.encDataMAC(3, "XD49C4271B613AC792C0247C8CCEE67C5", "261600000002", "0001", "848203001005442F90929FD57E", 0, 0, "0000000000000000");
			System.out.println(mac);
			// equals is called on the literal, so a null mac prints false rather than throwing
			// NullPointerException. The comparison is only printed, so a mismatch does not fail
			// the test.
			System.out.println("C6E174B5AFB2237C".equals(mac));
			
		}

		@Test
		public void testG8() throws TAException{
			// Passes mode 1, type 109, two X-prefixed keys, the same 12-digit string and 0001 as
			// testG5, and prints every returned string.
			String[] strings = api.proEncKMCSessionKey(1, "109", "X011188F2DFE025E8011188F2DFE025E8", "", 0, "", "X2E1F38F76EAECBCA2006F45658D8780D", "261600000002", "0001");
			for (int i = 0; i < strings.length; i++) {
				System.out.println(strings[i]);
			}
		}

		/**
		 * Empty body; JUnit runs it and the next test as passes.
		 */
		@Test
		public void testKD(){
		}

		@Test
		public void testG2(){
		}

		/**
		 * Times one blocksEncrypt call over 100 copies of the same record under the key and
		 * arguments of TestBatch.
		 */
		@Test
		public void testBenth() throws TAException{
			ArrayList<byte []> inData = new ArrayList<byte []>();
			// Builds the list before the clock starts, so the timing covers only the device call.
			for (int i = 0; i < 100; i++) {
				inData.add("张三，321333111199990000，18888888888".getBytes());
			}

			long l = System.currentTimeMillis();
			api.blocksEncrypt("00A", "R0AB9DAFD3FC414366AC155FD7F1EE4EF", "", 0,"", inData,1);
			System.out.println(System.currentTimeMillis() - l);
		}
		@Test
		public void tets111() throws TAException{
			// Prints a hex literal's decoded bytes as text in the default charset; the call below
			// encrypts separately of it.
			System.out.println(new String(Forms.hexStringToByte("47343030584434394334323731423631334143373932433032343743384343454536374335323631363030303030303032303030303030313632303830313036384342384544343243383030303030303030303030303030303035")));
			// Encrypts a 32-digit hex string with an X-prefixed key, the 12-digit string, 0000 and
			// 5.
			String i = api.encData(0, "XD49C4271B613AC792C0247C8CCEE67C5", "261600000002", "0000", "20801068CB8ED42C8000000000000000", 5);
			System.out.println(i);
		}

		@Test
		public void testG3And4() throws TAException{
			// Mode 0, the X-prefixed key, the 12-digit string and 0001, then the hex data and 5.
			// The next line prints an unrelated hex literal as text.
			String G3Data = api.encConfidentialData(0,"XD49C4271B613AC792C0247C8CCEE67C5","261600000002","0001","400800216954195010125FF0080021695419501012D1100208000000092101261600000002FFFF80",5);

			System.out.println("敏感数据加密结果:" + G3Data);
			System.out.println(new String(Forms.hexStringToByte("47333031584434394334323731423631334143373932433032343743384343454536374335323631363030303030303032303030313030323834303038303032313639353431393530313031323546463030383030323136393534313935303130313244313130303230383030303030303039323130313236313630303030303030324646464638303035")));
		}

		/**
		 * Encrypts sixteen ASCII digits with an R-prefixed key and flag true, decrypts the
		 * returned bytes with the same key and flag, and prints the text.
		 */
		@Test
		public void SM4Decrypt() throws TAException{
			byte[] bytes = api.SJF_SM4Encrypt("R4DB0FEE3F1088F7B3CF564985742F6FC", "1881140002222255".getBytes(), true);
			byte[] bytes1 = api.SJF_SM4Decrypt("R4DB0FEE3F1088F7B3CF564985742F6FC", bytes, true);
			System.out.println(new String(bytes1));
		}

		/**
		 * Same export arguments as encExportKeyByProKey1. The reimport passes a space as store
		 * flag, index 0 and an empty label where that test passes K, 27 and a label.
		 */
		@Test
		public void encExportKeyByProKey() throws TAException{

			int encAlgModel = 0x00;
			int proKeyType = 0x00;
			Object proKey = "PDBEA46A78F8C8CE25B546FCFDB0CAFC7";
			String proKeyDisperFactor = "";
			int sessionKeyType = 0x00;
			String sessionKeyFactor = "";
			String exportKeyType = "000";
			Object exportKey = "R72C9C6CB8C580E8672C9C6CB8C580E86";
			String exporKeyDisperFactor="";
			String keyHead = "";
			char extendFlag = 'p';
			int PADFlag = 0;
			String IV = "11111111";
			String[] strings = api.encExportKeyByProKey(encAlgModel,proKeyType,proKey,proKeyDisperFactor,sessionKeyType,
					sessionKeyFactor,exportKeyType,exportKey,exporKeyDisperFactor,keyHead,extendFlag,PADFlag,IV);

			System.out.println("密  文：" + strings[0]);
			System.out.println("校验值：" + strings[1]);


			// strings[0] and strings[1] from the export feed the cipher and final arguments, so
			// the export must run first.
			String[] strings1 = api.encImportKeyByProKey(encAlgModel,proKeyType,proKey,proKeyDisperFactor,sessionKeyType,sessionKeyFactor,exportKeyType,
					'R',strings[0],' ',0,"",keyHead,extendFlag,PADFlag,IV,strings[1]);
			System.out.println("LMK加密的密钥：" + strings1[0]);
			System.out.println("密钥的校验值 ：" + strings1[1]);


		}


		/**
		 * ECIES round trip. eciesDataEncrypt returns three byte arrays, printed as the ephemeral
		 * point, the ciphertext and the HMAC. The decrypt call takes element 0, the private key
		 * blob, the HMAC as hex text and the ciphertext.
		 */
		@Test
		public void testECCEncAndDec() throws TAException{

			// The public key is a fixed DER header string joined to the key-point hex before
			// decoding.
			byte[] publicKey1 = Forms.hexStringToByte("3059301306072A8648CE3D020106082A8648CE3D03010703420004" + "5A940B031C7F4FE6D673D5555FA698A735DFC18F8A32BEDFED7207BCF2E7996F4A9A97461C562BFD1FEE5943286BB4A13BC17806D319AF6D0D9BB21C4842A96B");
			byte[] privateKey1 = Forms.hexStringToByte("2B074A820FC6DBA7140DC6F62EFAF7CCB6B3C4C35DA12CABD82BD8019F26A2E400029FF6C279A6E4");

			String dataStr = "待加密的数据";

			// Every argument but the key and data (0x1E, 0x06, 0x01, the empty strings and arrays,
			// and 0x04) reappears in the decrypt call.
			ArrayList<byte []> list = api.eciesDataEncrypt(0x1E,
					publicKey1,0x06,0x01,"","",new byte[0],0x01,0x06,new byte[0],0x04,dataStr.getBytes());

			System.out.println("Ephemeral公钥R : " + Forms.byteToHexString(list.get(0)));
			System.out.println("加密后的密文 : " + Forms.byteToHexString(list.get(1)));
			System.out.println("D(HMAC) : " + Forms.byteToHexString(list.get(2)));

			// Adds null after the two empty strings, and turns element 2 into hex with
			// Forms.byteToHexString before passing it.
			byte[] decData = api.eciesDataDecrypt(0x1E,list.get(0),privateKey1,0x06,0x01,"","",null,
					new byte[0],0x01,0x06,new byte[0],Forms.byteToHexString(list.get(2)),0x04,list.get(1));
			System.out.println("解密后的数据：" + new String(decData));
		}

		public void testFPE() throws TAException{
			//FPE加密
			byte[] FPEEnc = api.encryptWithFPE(0x0A, "00A","LB6E41E769746FD121821570A6897D39B","",
					0,"","0123456789".getBytes(), new byte[0], 0x00, 0x0A);
			System.out.println("FPE加密后的数据：" + Forms.byteToHexString(FPEEnc));
			//FPE解密
			byte[] FPEDec = api.decryptWithFPE(0x0A, "00A", "LB6E41E769746FD121821570A6897D39B","",
					0,"",FPEEnc,new byte[0], 0x00, 0x0A);
			System.out.println("FPE解密后的数据：" + new String(FPEDec));

			//FPE加密
			byte[] FPEEnc11 = api.encryptWithFPE(0x0B, "00A","LB6E41E769746FD121821570A6897D39B","",
					0,"","0123456789".getBytes(), new byte[0], 0x00, 0x0A);
			// The 0x0B pass writes to its own variables, so the first pass's results stay
			// untouched.
			System.out.println("FPE加密后的数据：" + Forms.byteToHexString(FPEEnc11));
			//FPE解密
			byte[] FPEDec11 = api.decryptWithFPE(0x0B, "00A", "LB6E41E769746FD121821570A6897D39B","",
					0,"",FPEEnc11,new byte[0], 0x00, 0x0A);
			System.out.println("FPE解密后的数据：" + new String(FPEDec11));

		}
		/**
		 * Encrypts fourteen ASCII characters with key index 0x022D and 0x0C last. It then decrypts
		 * element 0 of the result with the same index and the strings 11 and 12, and prints the
		 * text.
		 */
		@Test
		public void testAES_GCM() throws TAException{
			//AES-GCM-256加密
			List<Object> objects = api.encAESGCM256(0x00,"00A",0x022D,"",
					0x00,"","12345678123456".getBytes(),"11","12",0x0C);
			// Element 0 is cast to byte[] and element 1 to String; a different element type would
			// throw ClassCastException.
			System.out.println(Forms.byteToHexString((byte[]) objects.get(0)));
			System.out.println((String)objects.get(1));
			//AES-GCM-256解密
			byte[] bytes = api.decAESGCM256(0x00,"00A",0x022D,"",0x00,"",(byte[])objects.get(0),"11","12","");
			// Prints the decrypted bytes as default-charset text.
			System.out.println(new String(bytes));

		}




	/**
	 * Exercises calculateCMAC's modes. Mode 0 handles a single block with null as the previous
	 * value, once with a cipher string and once with key index 7. Modes 1, 2 and 3 handle the
	 * first, middle and last chunk of one message, each under the same R-prefixed key. The chain
	 * has to run in the order 1, 2, 3.
	 */
	@Test
	public void geyCMAC() throws TAException {
		// 计算唯一一块，输入地址，密钥，数据
		byte[] fisrtOnly = api.calculateCMAC(0, "00A", "LD3304C82D3B42A95890C4260F08944B5",
				"1234567812345678".getBytes(), null);
		System.out.println("唯一一块：" + Forms.byteToHexString(fisrtOnly));

		// 计算唯一一块，输入地址，内部索引，数据
		byte[] fisrtOnlyIndex = api.calculateCMAC(0, "00A", 7, "1234567812345678".getBytes(), null);
		System.out.println("内部索引唯一一块：" + Forms.byteToHexString(fisrtOnlyIndex));

		// 计算第一块(未完待续)，输入地址，密钥，数据
		byte[] fisrt = api.calculateCMAC(1, "00A", "RDA8F6130FA342D86DA8F6130FA342D86", "1234567812345678".getBytes(),
				null);
		// fisrt is also the last argument of the middle-block call, and middle feeds the
		// last-block call in the same way.
		System.out.println("第一块：" + Forms.byteToHexString(fisrt));

		// 计算中间块(未完待续)，输入地址，密钥，数据
		byte[] middle = api.calculateCMAC(2, "00A", "RDA8F6130FA342D86DA8F6130FA342D86", "1234567812345678".getBytes(),
				fisrt);
		System.out.println("中间块：" + Forms.byteToHexString(middle));

		// 计算最后一块，输入地址，密钥，数据
		byte[] latest = api.calculateCMAC(3, "00A", "RDA8F6130FA342D86DA8F6130FA342D86", "1234567812345678".getBytes(),
				middle);
		System.out.println("最后一块：" + Forms.byteToHexString(latest));
	}

	/**
	 * Exports an R-prefixed key under an external RSA public key, then imports the wrapped result
	 * with an internal private key blob. Next it exports key index 2 under internal public key
	 * index 1, with null data, prints that result, and runs a second import with type 000.
	 */
	@Test
	public void testImplAndExport() throws TAException {
		// 待加密数据
		byte[] data = "1abcdef2345".getBytes();
		
		// 待导出的对称密钥
		String symyKey = "RA7FB5D292C8E9A691657E78F9E8AF5C4";

	
		// *************读取内置密钥的2048位rsa私钥,格式为HEX*************
		byte[] rsaPrivateKey = Forms.hexStringToByte(
				"000204B0C12311481889BAD57A5FB9EC3DD32CD15E8DD216F576EBCBE13DDCEE227447EBE13DDCEE227447EB18A958B3CC35F6F86D4FD626B9CE6A30B66ED11B3667A44A90896F99D458FFD4BEF9C5E55C3FE61EC6C49383E341EE4A6EC2DEA9FB08A4A738C8F7CBBE0D34827397CBBA195D00CDEF2B7AB09BFF6A566EBDE280F5EC2175E5437206B9CA168F201CB49C531DFE10AC60ED7D271811C2023737AAD7BDC4B005FEA735A875DC22E420101AE1D75723D363D7A0B7F6330987C81F6789570DB86044A1AEEDBAC4E8F41B7D974BDEEA15AD156434D0886D6CC4CD1D8E6999CE96FFD040AF2AF0EB24940AA742B9A51A507521AD9DF565039CFB15EF8F7B56D0DE4D78F9AC9738BBA5BE49869731466F1BF8D9142F959816880FF5E25D14DCB596858ADFC7DCDEA2B3CF130607FEEE6431AD8F58ECE0ADF47C0678ADE81AB5C97E6EE84761D237588BF50D76077228C99A6EDE6D0BC687994AA5A6C807C908DAF31571FA99A487088490881642CD1F23CA3A0577ED7E133A534E46B213BAD4DE12FF6E63ED8073856D9E0C15E8333714E4D2B9DBAC563CD3A816BED6678D3F3E1E8448D0B6E92006C8747FA57B7CBFE945AF88966BBD96363579EC5CCA9E23379AA5E0DB3BB3E08F6E2517D0FA20EA107C91F7177CA27B57D6CEB45D7D8B55A1C4645ECC45C77F670508F2C764F1BBD5358F6D140E12A9682359649B79462744096D8F2955C5B20A8A15CF9C056854CA7937AA3E9F81854A9F7F2FBA06D470C869110DD17257B44B19C9A21492BC625389B345A4A76A69CC5AB3ACBEE9897C078C8F6C3163001BB004ECCC5F486086C433BFE415AF30103EDD361F33924BA7D1B59F2B7B4F2DB1097E08FBE7784B8E4DE52B878426AB2958843B0A457132EBB73B4DCBF1291A5CEA595D112C49DF3EEAF851FEA89C305CA3C909BCDDF601FFD3599020602F32F768BEB3192D1FF662F17899B3970679627ED0C69F26971D821D929DD0E31DCC13954B209C124E3B4DD16360F7C8FCC38D9A94B9C7EF66BA0F48C6722BFBEBDA1A65082C5070EAD7C00EC66A1C21288F2369B1F1C7D9B73AFECE81DDB9A290F9B34AFB41AB515483E4391E4D6CA674A529C19C8B261454D506E298403551CBDF387E082D07D425A9023E9E5E4CE70B5C5DD12AC8D50654331CC04BDB4DFBB8E84A0BCACA989829CD76565610D5669E1265DCF69597CFED42252A0FA54AD643C93718344A225F089D69CBC832689A051B800D70A4EB4EB672C3C929820952E1D394EDD79170FCB06BA8AF0FAB1998E0BA70743651EEEE9E8EAB7E63DDC23793B2A493BFE68E5281EF975844C7D97EDBB0EF10119D57061ED0213EB110B5D93AAC1A8DA7991B40D3D8638BD0FC7D5D3A27518F4999F1CF364E3C3E73050149925FDD5427309E2AD3B308E779BA9B49381B62A4BD2FD60A2B720BC8FA4152F2E50E50600AA25940CC7FE3F3AAA1CCF6BD13B5F2DF3EA2FF4E4499F1D1F4F0BD6F7F718DA0C4DBA8644D52140D32E66D8CB610B1E24347D9FFD72FC1121A9F9EDC221DEBDE719076A3445AD815C2693FEF8A097FECC6430E62DCDAD1DB1A2C2E92C836A3B701A6CD2DA6B62F0A67F03B0705ECDD23899BE815431C933FE81F6E393F65E9F0E55ECB66113B96659E914781BE28358B08B8364F0D7A8EA8FCD1146984C561E613FD590CD86DAA5B");

		// *************读取外部rsa的公钥，格式为HEX*************
		byte[] rsaPublicKey = Forms.hexStringToByte(
				"308201080282010100AF7015B45F820186C9998A13A87401171C8D1CCC9D0AD77B2110B0C23033D9856993F4A01DA90E50961C88AFA9ADBFE237B6C4E13FB8B729F809D2C407388A57B57501600A70CC6B8E4279A8067A7E3E954E077AF1809C8293B69272CC47B770F2D6CA31372E54BE057A8FBCDBAC9FA7FEEF25AE31260F3FDA077B33A39FCEC9D3AF1F7EB0C7E845F2799A0A2FF287E142137848864BD8D8D9FEB850DDDD587182A912B4FB726AE87D067CC9ABE16D15FE8BEC937F7270E9F1279F56F253194F8476C9DA52DB2126E2B89398FA3A0905F7FE96577399FB364DB19366091EAE32280F35AD3728BE1BD2971C128BE1F977631323CA3AFA7B0495F34F16A88239F1020103");


          // The data bytes are passed to the external export as its last argument.
          System.out.println("--------外部密钥------------------------------");
		// 测试外部密钥导出的对称密钥
		Object[] rsa_exp = api.rsaExportSymmkeyEx(rsaPublicKey, "00A",symyKey, "", data);
		// 输出公钥加密的对称密钥和密钥校验
		System.out.println("公钥加密的对称密钥密文值：" + Forms.byteToHexString((byte[])rsa_exp[0]));
		// rsa_exp holds the wrapped key as byte[] at element 0 and the check value at element 1,
		// matching the casts used by the imports.
		System.out.println("密钥校验值：" + rsa_exp[1]);

		// 测试导入对称密钥
		String[] rsa_imp = api.rsaImportSymmkey("00A", 'R',0, "cyztEST", (String)rsa_exp[1], (byte[])rsa_exp[0], rsaPrivateKey);
         // The import gets type 00A, flag R, index 0 and a label, with the check value and wrapped
         // key from rsa_exp and the private key blob last.
         System.out.println(rsa_imp[0]);
		// 输出导入结果
		System.out.println(rsa_imp[1]);

		System.out.println("--------内部密钥------------------------------");
		// 测试内部密钥导出的对称密钥
		Object[] rsa_exp1 = api.rsaExportSymmkeyEx(1, "000", 2, "", null);
		// 输出公钥加密的对称密钥和密钥校验
		System.out.println("公钥加密的对称密钥密文值：" + Forms.byteToHexString((byte[])rsa_exp1[0]));
		// The internal form names the public key by index 1 and the exported key by index 2.
		System.out.println("密钥校验值：" + rsa_exp1[1]);
		
		// 测试导入对称密钥
						String[] rsa_imp1 = api.rsaImportSymmkey("000", 'R',0, "cyztEST", (String)rsa_exp[1], (byte[])rsa_exp[0], rsaPrivateKey);
			           System.out.println(rsa_imp1[0]);
					// 输出导入结果
						System.out.println(rsa_imp1[1]);
	}


	/**
	 * Exports an ECC key pair under an L-prefixed key with 30 and 14 as numeric arguments and
	 * nulls last. Element 0 is printed as the public key and element 1 as the private key.
	 */
	@Test
	public void symEncExportECC() throws TAException {
		String ownSign = "3056301006072A8648CE3D020106052B8104000A03420004F4A4CF04C58502585B281A32C6CD588481530C81A15C13B3680E86CC5DC880596920566A9293F8E00247ADAC33C863CEF20E380FFFEE3C862B6594377215856C";
		byte[] sign = Forms.hexStringToByte(ownSign);
		byte[] sign1 = Forms.hexStringToByte(
				"DD2885AE8209427C60C306C0B9273EFCF1EDFF852BB54BC6C6CA0E0790EF93A4EF709CF3F4B68B89");
		ArrayList<byte[]> sm2Key = api.symEncExportECCKey(0, "000", "LC8E2CD5E7944ACEDC8E2CD5E7944ACED", "", 30, 14,
				null, null);
		System.out.println("公钥：" + Forms.byteToHexString(sm2Key.get(0)));
		System.out.println("私钥：" + Forms.byteToHexString(sm2Key.get(1)));
	}

	@Test
	public void testTP() throws TAException {
		// Requests key information with 0 and 2 and prints each returned string.
		ArrayList<String> arrayList = api.getkeyInfo(0,2);
		for (int i = 0; i < arrayList.size(); i++) {
			System.out.println(arrayList.get(i));
		}
	}

	@Test
	public void testSB() throws TAException {
		// Encrypts under a Y-prefixed cipher string with mode 2; the decryptions below name the
		// key by index 7 instead.
		byte[] enc = api.generalDataEnc(0, "00A", "YDD8ADAC97F2A9AD0BCE10D01AE5612D365988F1895A94EAC", null, 0,
				null, 2, ",155222200000000.sfbsb$$((".getBytes(), null);
		System.out.println(Forms.byteToHexString(enc));

		// Decrypts enc directly with index 7 and mode 2.
		byte[] dec = api.generalDataDec(0, "00A", 7, null, 0, null, 2, enc, null);
		System.out.println(new String(dec));

		ArrayList<byte[]> infoList = new ArrayList<byte[]>();
		infoList.add(enc);
		// Decrypts the same cipher again through the batch API as a one-item list; element 0 holds
		// its result.
		ArrayList<byte[]> data = api.blocksDecrypt("00A", 7, "", 0, "", infoList, 2);
		System.out.println(new String(data.get(0)));
	}

	@Test
	public void testPadding() {
		// The 17-byte input is one byte past a 16-byte boundary, so padding has to spill into a
		// second block; the unpad call below reverses it with the same block size.
		byte[] datax = Padding.ISO9797PaddingMethod1("11111111111111111".getBytes(), 16);
		System.out.println(Forms.byteToHexString(datax));
		byte[] dataxx = Padding.ISO9797UnPaddingMethod1(datax, 16);
		System.out.println(new String(dataxx));
	}

	/**
	 * Generates ECC key pairs for seventeen selector values and prints element 0 of each result.
	 * The byte[] cast is needed because the list elements are read with a wider static type.
	 */
	@Test
	public void testECC() throws TAException {
		System.out.println(Forms.byteToHexString((byte[]) api.genECCKeyPair(7).get(0)));
		System.out.println(Forms.byteToHexString((byte[]) api.genECCKeyPair(20).get(0)));
		System.out.println(Forms.byteToHexString((byte[]) api.genECCKeyPair(21).get(0)));
		System.out.println(Forms.byteToHexString((byte[]) api.genECCKeyPair(22).get(0)));
		System.out.println(Forms.byteToHexString((byte[]) api.genECCKeyPair(34).get(0)));
		System.out.println(Forms.byteToHexString((byte[]) api.genECCKeyPair(30).get(0)));
		System.out.println(Forms.byteToHexString((byte[]) api.genECCKeyPair(50).get(0)));
		System.out.println(Forms.byteToHexString((byte[]) api.genECCKeyPair(52).get(0)));
		System.out.println(Forms.byteToHexString((byte[]) api.genECCKeyPair(60).get(0)));
		System.out.println(Forms.byteToHexString((byte[]) api.genECCKeyPair(61).get(0)));
		System.out.println(Forms.byteToHexString((byte[]) api.genECCKeyPair(62).get(0)));
		System.out.println(Forms.byteToHexString((byte[]) api.genECCKeyPair(63).get(0)));
		System.out.println(Forms.byteToHexString((byte[]) api.genECCKeyPair(64).get(0)));
		System.out.println(Forms.byteToHexString((byte[]) api.genECCKeyPair(65).get(0)));
		System.out.println(Forms.byteToHexString((byte[]) api.genECCKeyPair(66).get(0)));
		System.out.println(Forms.byteToHexString((byte[]) api.genECCKeyPair(67).get(0)));
		System.out.println(Forms.byteToHexString((byte[]) api.genECCKeyPair(24).get(0)));
	}

	@Test
	public void testEcc() throws TAException {

		// Signs with 8 and 61, passing the ASCII bytes of a hex string as the third argument, a
		// private key blob, and 0.
		byte[] sign = api.eccSignature(8,
				61,
				"305E301006072A8648CE3D020106052B81040010034A00040357AF5DFF091F4968101A5B0425F6BBCBC693C1A78982162B828257CF8DEC69EE95E17706175ADBFC5B9A79A0901DF6E4A152BD025E7572965A54D874A47B75D0059B080BB0CE28".getBytes(),
				Forms.hexStringToByte("5BFDC6ABF575A2B2A2EB5BCF2F823168C087871BD8F3EE3732904C4FF04E1459563A4C665FD5283E"),0);

		// Verifies with four ASCII digits as data, the decoded bytes of the same hex string as
		// key, 0, and the signature from eccSignature.
		boolean b = api.eccVerify(8
				,61,
				"1234".getBytes(),
				Forms.hexStringToByte("305E301006072A8648CE3D020106052B81040010034A00040357AF5DFF091F4968101A5B0425F6BBCBC693C1A78982162B828257CF8DEC69EE95E17706175ADBFC5B9A79A0901DF6E4A152BD025E7572965A54D874A47B75D0059B080BB0CE28"),
				0,sign);
		System.out.println("ECC 验签结果："+b);

	}

	/**
	 * Empty body; JUnit runs it as a passing test.
	 */
	@Test
	public void pinPinoffset() throws TAException {
	}
	
	
	/**
	 * 导入（装载）rsa密钥
	 * @throws TAException
	 */
	public void lodingRsaKey() throws TAException {
		// Has no @Test annotation, so it runs only when called directly. It loads an LMK-wrapped
		// RSA private key blob at index 27 with a tag and prints every string returned.
		System.out.println("导入（装载）rsa密钥");
	     byte[]  priKeyPacket=Forms.hexStringToByte("000204B0C12311481889BAD57A5FB9EC3DD32CD15E8DD216F576EBCBE13DDCEE227447EBE13DDCEE227447EB18A958B3CC35F6F86D4FD626B9CE6A30B66ED11B3667A44A90896F99D458FFD4BEF9C5E55C3FE61EC6C49383E341EE4A6EC2DEA9FB08A4A738C8F7CBBE0D34827397CBBA195D00CDEF2B7AB09BFF6A566EBDE280F5EC2175E5437206B9CA168F201CB49C531DFE10AC60ED7D271811C2023737AAD7BDC4B005FEA735A875DC22E420101AE1D75723D363D7A0B7F6330987C81F6789570DB86044A1AEEDBAC4E8F41B7D974BDEEA15AD156434D0886D6CC4CD1D8E6999CE96FFD040AF2AF0EB24940AA742B9A51A507521AD9DF565039CFB15EF8F7B56D0DE4D78F9AC9738BBA5BE49869731466F1BF8D9142F959816880FF5E25D14DCB596858ADFC7DCDEA2B3CF130607FEEE6431AD8F58ECE0ADF47C0678ADE81AB5C97E6EE84761D237588BF50D76077228C99A6EDE6D0BC687994AA5A6C807C908DAF31571FA99A487088490881642CD1F23CA3A0577ED7E133A534E46B213BAD4DE12FF6E63ED8073856D9E0C15E8333714E4D2B9DBAC563CD3A816BED6678D3F3E1E8448D0B6E92006C8747FA57B7CBFE945AF88966BBD96363579EC5CCA9E23379AA5E0DB3BB3E08F6E2517D0FA20EA107C91F7177CA27B57D6CEB45D7D8B55A1C4645ECC45C77F670508F2C764F1BBD5358F6D140E12A9682359649B79462744096D8F2955C5B20A8A15CF9C056854CA7937AA3E9F81854A9F7F2FBA06D470C869110DD17257B44B19C9A21492BC625389B345A4A76A69CC5AB3ACBEE9897C078C8F6C3163001BB004ECCC5F486086C433BFE415AF30103EDD361F33924BA7D1B59F2B7B4F2DB1097E08FBE7784B8E4DE52B878426AB2958843B0A457132EBB73B4DCBF1291A5CEA595D112C49DF3EEAF851FEA89C305CA3C909BCDDF601FFD3599020602F32F768BEB3192D1FF662F17899B3970679627ED0C69F26971D821D929DD0E31DCC13954B209C124E3B4DD16360F7C8FCC38D9A94B9C7EF66BA0F48C6722BFBEBDA1A65082C5070EAD7C00EC66A1C21288F2369B1F1C7D9B73AFECE81DDB9A290F9B34AFB41AB515483E4391E4D6CA674A529C19C8B261454D506E298403551CBDF387E082D07D425A9023E9E5E4CE70B5C5DD12AC8D50654331CC04BDB4DFBB8E84A0BCACA989829CD76565610D5669E1265DCF69597CFED42252A0FA54AD643C93718344A225F089D69CBC832689A051B800D70A4EB4EB672C3C929820952E1D394EDD79170FCB06BA8AF0FAB1998E0BA70743651EEEE9E8EAB7E63DDC23793B2A493BFE68E5281EF975844C7D97EDBB0EF10119D57061ED0213EB110B5D93AAC1A8DA7991B40D3D8638BD0FC7D5D3A27518F4999F1CF364E3C3E73050149925FDD5427309E2AD3B308E779BA9B49381B62A4BD2FD60A2B720BC8FA4152F2E50E50600AA25940CC7FE3F3AAA1CCF6BD13B5F2DF3EA2FF4E4499F1D1F4F0BD6F7F718DA0C4DBA8644D52140D32E66D8CB610B1E24347D9FFD72FC1121A9F9EDC221DEBDE719076A3445AD815C2693FEF8A097FECC6430E62DCDAD1DB1A2C2E92C836A3B701A6CD2DA6B62F0A67F03B0705ECDD23899BE815431C933FE81F6E393F65E9F0E55ECB66113B96659E914781BE28358B08B8364F0D7A8EA8FCD1146984C561E613FD590CD86DAA5B");
	     int keyIndex=27;
		String KeyTag="ej指令";
		// Passes a space and 0 first, then an empty string, the blob, index, tag and 1.
		ArrayList<String> loadinglrsa = api.lodingRsaKey(' ',0, "", priKeyPacket, keyIndex, KeyTag, 1);
		loadinglrsa.forEach(value ->{
			System.out.println(value);
		});
	}
	
	public void loadECCKeyPair()throws TAException {
		System.out.println("导入ecc密钥");
		byte[] eccPublicKey=Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D0342000477F55C83800400FD52A8BFBACCDBF4F56FB5971FD3790F14C17BBBAB45D31E16D269ACB2372F7AB8027A1C4F1A3530F00DA4C6BBEC21C71E537796F30B33C983");
		byte[]  eccPrivateKey=Forms.hexStringToByte("72BF9120245FDFA8F37EB4E16ECF74AECDC71B28E8F249EF7EAD67F3E66F91166D1C51D4F59BEC66");
		int keyIndex=27;
		String KeyTag="e1指令123";		
		ArrayList<String> loadingEccKeyPar = api.loadECCKeyPair(7, eccPublicKey, eccPrivateKey, keyIndex, KeyTag, 1);
		loadingEccKeyPar.forEach(value ->{
			System.out.println(value);
		});
	}




    /*
    ts指令12：导出对称密钥保护的RSA私钥各分量，再将其导入密码机
     */
    public void symmEncExportRSAkey() throws TAException {
        // Has no @Test annotation. When called, it exports an RSA private key blob as separate
        // components protected by an R-prefixed key, then imports them under the same key at index
        // 0x1B. The import reads elements 0 to 6 of the export list, so the export must return at
        // least seven arrays.
        System.out.println("对称密钥保护导入rsa");

        // 第一步，RSA公钥
        byte[] pubKeyRsa = Forms.hexStringToByte("30818702818100D1E6EC1E83D033B018C15616FBBEEF85F9922217F8D84723F4668BB0A52FBF1BD113DEB692BE2A2197ABBD8CE504CF542FAB77E215DE954D285CB97D71AFC456BF179F25EDC494C44A46F9D83AFD6DEDCCE27F62053FDFA4BE2B60190AF3CC4FAF6805EDC61AE1214FF993AA94705200B11DB3134B1E86614D90EFFC04218017020103");
        // 第二步，导出对称密钥保护的RSA私钥各分量
           byte[] privateKey = Forms.hexStringToByte("000202703D0652C7027B7D94B45A896646A9DC7CA89825FB12121B3CC00E37D12D9924742F2D1A244EA5A2C583C78F36A23EBD500B004B84F80144B46E73AB49BBD0863D7A0776D01D82ADC06A40A2F9467B50DA8D2C28DDAE338F362FCDD8285CACAD54C88A2A0C9FDD144421BC82777C8EE1D9B0619A00A1A2F4772E38AAD7C3E805A078B27CE2077877CE68B82EE352E6A1C0DDF07B4B4BA9F89D3C1C3FB5162BC090A45E3F9E51B9214AB684F9016B6A234C62D40B65CD682BD725AD986025B74845500BE882380C4A4AC786800F2F469D0F5C9A218477D9C80D935C56EAD5176D233ACA6165AC2547A1657D48E5DE8BC224429FC76434B5B50103BB8A3ED007B1E6854AA760983823E3B1A04C773777909BFA9D8CC35B978FF397FAEB747A725C3A2519172CD6F79E214B854DF2C7392025F0D76187A1CC289494F82DF2E6E7C7D373B39BB75CE2458532F1C0CCCBEE2EEDD702100C0011E7C951FAB948561C8F434F43EBFC7326BCE46EF26F9A616D0D65AAFD922EF7FA1AE8C5C641043F118AA22A1775898A17FE277B9BA07394B49835726D869FBEF1E3D5755153A5E3789907505903F5B11E7E796210A092E924A6B73A7E709D4D3901BCCCAE0FC7C31497E267CC03F8E1327048D674EA44A9550C3967C9B797857CF44F652359258656941A53987C6E94FBE5B63ED9B8E1D89EB7741CBAEF358E13338A47BA9F472D44DEEA7662D4F45EA38320FC2A886AA41FD9E4F238E1673EF8989AFB16CFDDA8101D8D7EA35BDE53FD3B8D26795DE9953E5AE310E01AADF223FF1DD08E2F68B3ECB61CAFBA09CE1261B6341143F7A004AA801610ADDA930496E0A38CF181A9A852C24208661B6DF7358254E26232E158E45F08");
        // Mode 0, type 000, the protecting key, an empty factor, the blob, flag P, then 1, 0 and
        // an empty string.
        ArrayList<byte[]> symmEncExportRSAkey = api.symmEncExportRSAkey(0, "000", "R7594277E7DB6E0C89D7CD1A93BB52578", "", privateKey, 'P', 1, 0, "");
        // Uses print without a newline, so the first component's hex follows the label on the same
        // line.
        System.out.print("私钥各分量密文：");
        for (int i = 0; i < symmEncExportRSAkey.size(); i++) {
            System.out.println(Forms.byteToHexString(symmEncExportRSAkey.get(i)));
        }

        // 第三步，将对称密钥保护的RSA私钥各分量导入密码机
        ArrayList<String> strings = api.symmEncImportRSAkey(0, "000", "R7594277E7DB6E0C89D7CD1A93BB52578", "", 0X1B,
                "ts指令12", symmEncExportRSAkey.get(0),
                symmEncExportRSAkey.get(1),
                symmEncExportRSAkey.get(2),
                symmEncExportRSAkey.get(3),
                symmEncExportRSAkey.get(4),
                symmEncExportRSAkey.get(5),
                symmEncExportRSAkey.get(6),
                1);
        // Prints each string from the import, which took the seven exported components in list
        // order with 1 as its last argument.
        strings.forEach(s -> System.out.println(s));
    }
}
