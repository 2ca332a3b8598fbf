package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.encoders.Padding;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

public class TestCase {

	/**
	 * Every test shares this one instance, built once per test object from strConfig, so all calls
	 * go through the same configuration.
	 */
	hsmGeneralFinance api = hsmGeneralFinance.getInstance(strConfig);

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


          System.out.println("--------外部密钥------------------------------");
		// 测试外部密钥导出的对称密钥
		Object[] rsa_exp = api.rsaExportSymmkeyEx(rsaPublicKey, "00A",symyKey, "", data);
		// 输出公钥加密的对称密钥和密钥校验
		System.out.println("公钥加密的对称密钥密文值：" + Forms.byteToHexString((byte[])rsa_exp[0]));
		System.out.println("密钥校验值：" + rsa_exp[1]);

		// 测试导入对称密钥
		String[] rsa_imp = api.rsaImportSymmkey("00A", 'R',0, "cyztEST", (String)rsa_exp[1], (byte[])rsa_exp[0], rsaPrivateKey);
         System.out.println(rsa_imp[0]);
		// 输出导入结果
		System.out.println(rsa_imp[1]);

		System.out.println("--------内部密钥------------------------------");
		// 测试内部密钥导出的对称密钥
		Object[] rsa_exp1 = api.rsaExportSymmkeyEx(1, "000", 2, "", null);
		// 输出公钥加密的对称密钥和密钥校验
		System.out.println("公钥加密的对称密钥密文值：" + Forms.byteToHexString((byte[])rsa_exp1[0]));
		System.out.println("密钥校验值：" + rsa_exp1[1]);
		
		// 测试导入对称密钥
						String[] rsa_imp1 = api.rsaImportSymmkey("000", 'R',0, "cyztEST", (String)rsa_exp[1], (byte[])rsa_exp[0], rsaPrivateKey);
			           System.out.println(rsa_imp1[0]);
					// 输出导入结果
						System.out.println(rsa_imp1[1]);
	}


	@Test
	public void symEncExportECC() throws TAException {
		String ownSign = "3056301006072A8648CE3D020106052B8104000A03420004F4A4CF04C58502585B281A32C6CD588481530C81A15C13B3680E86CC5DC880596920566A9293F8E00247ADAC33C863CEF20E380FFFEE3C862B6594377215856C";
		byte[] sign = Forms.hexStringToByte(ownSign);
		// sign and sign1 are decoded here but not passed to any later call in this method.
		byte[] sign1 = Forms.hexStringToByte(
				"DD2885AE8209427C60C306C0B9273EFCF1EDFF852BB54BC6C6CA0E0790EF93A4EF709CF3F4B68B89");
		// The returned list holds the public key at index 0 and the private key at index 1, as the
		// prints below assume.
		ArrayList<byte[]> sm2Key = api.symEncExportECCKey(0, "000", "LC8E2CD5E7944ACEDC8E2CD5E7944ACED", "", 30, 14,
				null, null);
		System.out.println("公钥：" + Forms.byteToHexString(sm2Key.get(0)));
		System.out.println("私钥：" + Forms.byteToHexString(sm2Key.get(1)));
	}

	@Test
	public void testTP() throws TAException {
		// Each entry is printed on its own line; an empty list prints nothing.
		ArrayList<String> arrayList = api.getkeyInfo(0,2);
		for (int i = 0; i < arrayList.size(); i++) {
			System.out.println(arrayList.get(i));
		}
	}

	@Test
	public void testSB() throws TAException {
		// The encryption takes a key string while the decryption below takes index 7, so the round
		// trip only returns the plaintext when both refer to the same key.
		byte[] enc = api.generalDataEnc(0, "00A", "YDD8ADAC97F2A9AD0BCE10D01AE5612D365988F1895A94EAC", null, 0,
				null, 2, ",155222200000000.sfbsb$$((".getBytes(), null);
		System.out.println(Forms.byteToHexString(enc));

		byte[] dec = api.generalDataDec(0, "00A", 7, null, 0, null, 2, enc, null);
		System.out.println(new String(dec));

		// blocksDecrypt takes a list of ciphertexts and returns one plaintext per entry; get(0)
		// matches the single entry added here.
		ArrayList<byte[]> infoList = new ArrayList<byte[]>();
		infoList.add(enc);
		ArrayList<byte[]> data = api.blocksDecrypt("00A", 7, "", 0, "", infoList, 2);
		System.out.println(new String(data.get(0)));
	}

	@Test
	public void testPadding() {
		// A 17-byte input padded to a block size of 16 grows to 32 bytes.
		byte[] datax = Padding.ISO9797PaddingMethod1("11111111111111111".getBytes(), 16);
		System.out.println(Forms.byteToHexString(datax));
		// Unpadding with the same block size should return the original 17 characters.
		byte[] dataxx = Padding.ISO9797UnPaddingMethod1(datax, 16);
		System.out.println(new String(dataxx));
	}

	@Test
	public void testECC() throws TAException {
		// Each call passes a different int to genECCKeyPair and prints only element 0 of the
		// result.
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

		// The third argument is the hex text turned into bytes with getBytes, not hex-decoded,
		// while the verify below decodes the same text with hexStringToByte.
		byte[] sign = api.eccSignature(8,
				61,
				"305E301006072A8648CE3D020106052B81040010034A00040357AF5DFF091F4968101A5B0425F6BBCBC693C1A78982162B828257CF8DEC69EE95E17706175ADBFC5B9A79A0901DF6E4A152BD025E7572965A54D874A47B75D0059B080BB0CE28".getBytes(),
				Forms.hexStringToByte("5BFDC6ABF575A2B2A2EB5BCF2F823168C087871BD8F3EE3732904C4FF04E1459563A4C665FD5283E"),0);

		// Verification signs and checks different messages, since "1234" is not the data given to
		// eccSignature, so the printed result depends on how the device treats these inputs.
		boolean b = api.eccVerify(8
				,61,
				"1234".getBytes(),
				Forms.hexStringToByte("305E301006072A8648CE3D020106052B81040010034A00040357AF5DFF091F4968101A5B0425F6BBCBC693C1A78982162B828257CF8DEC69EE95E17706175ADBFC5B9A79A0901DF6E4A152BD025E7572965A54D874A47B75D0059B080BB0CE28"),
				0,sign);
		System.out.println("ECC 验签结果："+b);

	}

	/**
	 * The body is empty, so this test passes without calling the device.
	 */
	@Test
	public void pinPinoffset() throws TAException {
	}
	
	
	/**
	 * 导入（装载）rsa密钥
	 * @throws TAException
	 */
	public void lodingRsaKey() throws TAException {
		System.out.println("导入（装载）rsa密钥");
	     byte[]  priKeyPacket=Forms.hexStringToByte("000204B0C12311481889BAD57A5FB9EC3DD32CD15E8DD216F576EBCBE13DDCEE227447EBE13DDCEE227447EB18A958B3CC35F6F86D4FD626B9CE6A30B66ED11B3667A44A90896F99D458FFD4BEF9C5E55C3FE61EC6C49383E341EE4A6EC2DEA9FB08A4A738C8F7CBBE0D34827397CBBA195D00CDEF2B7AB09BFF6A566EBDE280F5EC2175E5437206B9CA168F201CB49C531DFE10AC60ED7D271811C2023737AAD7BDC4B005FEA735A875DC22E420101AE1D75723D363D7A0B7F6330987C81F6789570DB86044A1AEEDBAC4E8F41B7D974BDEEA15AD156434D0886D6CC4CD1D8E6999CE96FFD040AF2AF0EB24940AA742B9A51A507521AD9DF565039CFB15EF8F7B56D0DE4D78F9AC9738BBA5BE49869731466F1BF8D9142F959816880FF5E25D14DCB596858ADFC7DCDEA2B3CF130607FEEE6431AD8F58ECE0ADF47C0678ADE81AB5C97E6EE84761D237588BF50D76077228C99A6EDE6D0BC687994AA5A6C807C908DAF31571FA99A487088490881642CD1F23CA3A0577ED7E133A534E46B213BAD4DE12FF6E63ED8073856D9E0C15E8333714E4D2B9DBAC563CD3A816BED6678D3F3E1E8448D0B6E92006C8747FA57B7CBFE945AF88966BBD96363579EC5CCA9E23379AA5E0DB3BB3E08F6E2517D0FA20EA107C91F7177CA27B57D6CEB45D7D8B55A1C4645ECC45C77F670508F2C764F1BBD5358F6D140E12A9682359649B79462744096D8F2955C5B20A8A15CF9C056854CA7937AA3E9F81854A9F7F2FBA06D470C869110DD17257B44B19C9A21492BC625389B345A4A76A69CC5AB3ACBEE9897C078C8F6C3163001BB004ECCC5F486086C433BFE415AF30103EDD361F33924BA7D1B59F2B7B4F2DB1097E08FBE7784B8E4DE52B878426AB2958843B0A457132EBB73B4DCBF1291A5CEA595D112C49DF3EEAF851FEA89C305CA3C909BCDDF601FFD3599020602F32F768BEB3192D1FF662F17899B3970679627ED0C69F26971D821D929DD0E31DCC13954B209C124E3B4DD16360F7C8FCC38D9A94B9C7EF66BA0F48C6722BFBEBDA1A65082C5070EAD7C00EC66A1C21288F2369B1F1C7D9B73AFECE81DDB9A290F9B34AFB41AB515483E4391E4D6CA674A529C19C8B261454D506E298403551CBDF387E082D07D425A9023E9E5E4CE70B5C5DD12AC8D50654331CC04BDB4DFBB8E84A0BCACA989829CD76565610D5669E1265DCF69597CFED42252A0FA54AD643C93718344A225F089D69CBC832689A051B800D70A4EB4EB672C3C929820952E1D394EDD79170FCB06BA8AF0FAB1998E0BA70743651EEEE9E8EAB7E63DDC23793B2A493BFE68E5281EF975844C7D97EDBB0EF10119D57061ED0213EB110B5D93AAC1A8DA7991B40D3D8638BD0FC7D5D3A27518F4999F1CF364E3C3E73050149925FDD5427309E2AD3B308E779BA9B49381B62A4BD2FD60A2B720BC8FA4152F2E50E50600AA25940CC7FE3F3AAA1CCF6BD13B5F2DF3EA2FF4E4499F1D1F4F0BD6F7F718DA0C4DBA8644D52140D32E66D8CB610B1E24347D9FFD72FC1121A9F9EDC221DEBDE719076A3445AD815C2693FEF8A097FECC6430E62DCDAD1DB1A2C2E92C836A3B701A6CD2DA6B62F0A67F03B0705ECDD23899BE815431C933FE81F6E393F65E9F0E55ECB66113B96659E914781BE28358B08B8364F0D7A8EA8FCD1146984C561E613FD590CD86DAA5B");
	     int keyIndex=27;
		String KeyTag="ej指令";
		// keyIndex and KeyTag choose where and under what label the key is stored; loadECCKeyPair
		// also uses index 27, so running both targets the same index.
		ArrayList<String> loadinglrsa = api.lodingRsaKey(' ',0, "", priKeyPacket, keyIndex, KeyTag, 1);
		loadinglrsa.forEach(value ->{
			System.out.println(value);
		});
	}
	
	public void loadECCKeyPair()throws TAException {
		System.out.println("导入ecc密钥");
		byte[] eccPublicKey=Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D0342000477F55C83800400FD52A8BFBACCDBF4F56FB5971FD3790F14C17BBBAB45D31E16D269ACB2372F7AB8027A1C4F1A3530F00DA4C6BBEC21C71E537796F30B33C983");
		byte[]  eccPrivateKey=Forms.hexStringToByte("72BF261E75958849DC9CC0DBDEA258534812C9FCF0FC507E8CC33A020547959B8D3EBAEB13E0741F");
		int keyIndex=27;
		String KeyTag="e1指令123";		
		ArrayList<String> loadingEccKeyPar = api.loadECCKeyPair(7, eccPublicKey, eccPrivateKey, keyIndex, KeyTag, 1);
		loadingEccKeyPar.forEach(value ->{
			System.out.println(value);
		});
	}
	
	
	
}
