package cn.torbenia.hsmApi.hsmGeneralFinance.test;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

public class TestCase {

	/**
	 * JUnit 5 creates a new test-class instance for each test method by default, so getInstance
	 * runs once per test.
	 */
	hsmGeneralFinance api = hsmGeneralFinance.getInstance(strConfig);
	
	@Test
	public void TestBatch() throws TAException {
		
		String result = "";
		ArrayList<byte[]> inData = new ArrayList<byte[]>();
		
		inData.add("示例甲单位".getBytes());
		inData.add("示例乙单位".getBytes());
		inData.add("91000000000000000X".getBytes());
		// The empty entries here and below put zero-length items into the batch. The round trip
		// should return them as empty strings.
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
			// Null entries in the result are skipped when printing, so the printed lines may be
			// fewer than encrypt.size().
			if (null != bytes) {
				
				System.out.println(Forms.byteToHexString(bytes));
			}
			
		}
		
		//对本方法批量加密的数据进行解密
		System.out.println("批量解密结果:");
		// The encrypted list is passed back unchanged, so decryption sees the same item count and
		// order as the input.
		ArrayList<byte[]> decrypt = api.blocksDecrypt("00A","R0AB9DAFD3FC414366AC155FD7F1EE4EF", "", 0, "", encrypt, 1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < decrypt.size(); i++) {
			
			// Both this constructor and getBytes above use the platform default charset. The
			// Chinese text only round-trips if both run with the same charset.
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
		
		api.importWorkKey("ZMK", "RC8E2CD5E7944ACEDC8E2CD5E7944ACED", "R36F9951FB59A7860AB28CAAA8CF5482E", 'R' , 0, "");
		String[] keys1 = api.importWorkKey("ZMK", "X358BA50ABA0B6CBB927B4489C7A5B24C", "X20AC7B2216F9AEAAD637F092938389D7", 'X' ,0, "");
		for (int i = 0; i < keys1.length; i++) {
			
			System.out.println(keys1[i]);
			
		}
		
		
	}
	
	@Test
	public void ZPKPIN() throws TAException {
		
		String encPinByZpk = api.encPinByZpk("X49D3008154EA36933C343E2CB4CF9F80", 2, "123456789012", "123456");
		String decPinZpk = api.decPinByZpk("X49D3008154EA36933C343E2CB4CF9F80", encPinByZpk, 2, "123456789012");
		System.out.println(encPinByZpk);
		System.out.println(decPinZpk);
		
		
	}
	
	@Test
	public void sm2() throws TAException {
		
		byte[] bytes = api.SM2PublicKeyEnc(
				"AED76901B5BB2D62".getBytes(),
				Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004C4CA3ABC9F5B3531821CE7F0E37504B07CC598AE6F348D1FA4C15089176AAB7BE287047CED0ED4CD539ED7F6D511A7B0AC5D052A520C5D1FFC8CF56A28DD3264"));
		System.out.println(Forms.byteToHexString(bytes));
		
		byte[] bytes1 = api.SM2PrivateKeyDec(
				Forms.hexStringToByte("2C52DFB5D3DEEC2B57F4C7B311C0E4F1CE1429EE94FDD9765115F210F3B5B000E4059722F83EAFC4ECCAA0AEA003D463BD662CD36CF6BD18AE40F10D8EC749DAC394329AB97729253C40AAC0FAF39D2004F9DD09B688C518554617C2B13D83F51368A85CC07F78B8"),
				Forms.hexStringToByte("9707289FB1AE102E2478B21564879D9303C4E48C88ED52AFADED197694074D3BB11FB8ED547D7FD0"));
		System.out.println(new String(bytes1));
		
	}
	
	@Test
	public void AES_LMK() throws TAException {
		
		//导入
		byte[] pubKey = api.SM2PublicKeyEnc(
				Forms.hexStringToByte("1AF07BDFBDDC173212C9015C0A79824DCD9E4F79C30E4056F9DD2A35F2054292"),
				Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004941ADC6A53C78CCB811E900AFF8DA4E4A207E26CC2FC106EA2AD34BDEE668E658D4ACDC0F52D8A4AA407DCEB6213768E3833860208F6E88040517CF692853AF6"));
		
		//密钥导入SM2保护
		String[] sm2IMP = api.sm2ImportSymmkey("00A", 'N', 0, "", "46DBC55C3C34A491", pubKey, Forms.hexStringToByte("12830E72D04BF8FFF1E5B34C0A15F2651B8607553A20C67F7B763EEC65CB00420E2E35CB8A2BB0F3"));
		System.out.println(sm2IMP[0]);
		System.out.println(sm2IMP[1]);
		
		//下载密钥
		pubKey = api.SM2PublicKeyEnc(
				Forms.hexStringToByte("EF2F85E64734115CCEA8B9D5C065D3F0"),
				Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004941ADC6A53C78CCB811E900AFF8DA4E4A207E26CC2FC106EA2AD34BDEE668E658D4ACDC0F52D8A4AA407DCEB6213768E3833860208F6E88040517CF692853AF6"));
		// pubKey is overwritten with a new wrapped value before this second import. This time the
		// call uses 'R' and an all-zero check-value string.
		sm2IMP = api.sm2ImportSymmkey("00A",'R', 0, "", "0000000000000000", pubKey, Forms.hexStringToByte("12830E72D04BF8FFF1E5B34C0A15F2651B8607553A20C67F7B763EEC65CB00420E2E35CB8A2BB0F3"));
		System.out.println(sm2IMP[0]);
		System.out.println(sm2IMP[1]);
		
		//下载密钥
		ArrayList<byte[]> bytes = api.genRSAKeyPair(2, 1152, 65537, 0, "");
		byte[] enc = api.RsaPublicKeyEnc(1, Forms.hexStringToByte("NFCCF0547CF0A1D790B6FFF20E014BDD2CD731B6D24491A83AAFC56C89E698A94"), bytes.get(0));
		// The ciphertext from RsaPublicKeyEnc is the last argument, and bytes.get(1) is the key
		// that pairs with the one used to encrypt.
		String[] ooas = api.rsaImportSymmKey(bytes.get(1), 1, 0, null, "00A", 'N', 0, "", "", enc);
		System.out.println(ooas[0]);
		System.out.println(ooas[1]);
		
		
	}
	
	@Test
	public void sm2Sign() throws TAException, UnsupportedEncodingException {
		
		// The message here is 32 zero bytes, and the same array contents are passed to
		// verifySignature on the next line.
		byte[] generateSignature = api.generateSignature(new byte[32], Forms.hexStringToByte("4DD815D9C05EAE0B9D8EFAD0966E4C118C1C17B5950669D22A0F14BD922B45F8311A01574B89F6A7"), 0);
		boolean verifySignature = api.verifySignature(0, generateSignature, new byte[32], Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D034200042552666F43BFDA503BC8537F142F33C0B0CBB4B5065F256386A65E36D007869ED1B0F258175EC027AF5DBC068AECDF38BCB1A7CAAE2DB78E0D5B566F1306FC67"));
		System.out.println(verifySignature);
		
		//签名数据
		String dataStr = "<?xml version=\"1.0\" encoding=\"GBK\"?><AIPG>\n  <INFO>\n    <TRX_CODE>310001</TRX_CODE>\n    <VERSION>03</VERSION>\n    <DATA_TYPE>2</DATA_TYPE>\n    <REQ_SN>200604000013160-0001652768710121</REQ_SN>\n    <RET_CODE>1000</RET_CODE>\n    <ERR_MSG>用户或密码错误</ERR_MSG>\n    \n  </INFO>\n</AIPG>";
		//签名结果
		String signStr = "3045022100d059dc246b076a7a3f58c11c7e2c4c0d36caecd4647f694022564c1d9fbd86e7022027398837532cf8fd11061be517e91f25d0e51b368017eb87652745df5047b99a";
		// ascii2Hex only maps lowercase letters, so the signature text is lowercased before
		// conversion.
		signStr = signStr.toLowerCase();
		// Two hex characters make one byte. The 142-character signature text gives 71 bytes.
		byte[] signedData = new byte[signStr.length() / 2];
		// The signature text is plain hex, so its GBK bytes are the same as its ASCII bytes.
		ascii2Hex(signStr.length(), signStr.getBytes("GBK"), signedData);
		// An empty byte array is passed as the first argument. The data bytes use GBK to match the
		// encoding declared in the XML text.
		boolean verifySM2Signature = api.verifySM2Signature(new byte[0], 1, dataStr.getBytes("GBK"), signedData, Forms.hexStringToByte("3059301306072a8648ce3d020106082a811ccf5501822d0342000449dcee20e5b4f6655f19b3f78e3712da3384d3aeee8498a5cccff3801c03c6d3c20db197afaf83316e67d5408f1577e70f146feca60c92049060b9db1707ebbf"));
		System.out.println(verifySM2Signature);
		
	}
	
	// 将十六进制字符（数字和小写字母）两两转换为字节
	private static void ascii2Hex(int len, byte[] data_in, byte[] data_out)
	{
		byte[] temp1 = new byte[1];
		byte[] temp2 = new byte[1];
		int i, j;

		// i moves two characters per step and j one byte per step, so j always equals i/2.
		for (i = 0, j = 0; i < len; i += 2, j += 1) {
			temp1[0] = data_in[i];
			temp2[0] = data_in[i + 1];
			// Only the characters '0'-'9' (0x30-0x39) and 'a'-'f' (0x61-0x66) are mapped to nibble
			// values here. This is why the caller lowercases the string first.
			if ((temp1[0] >= (byte) 0x30) && (temp1[0] <= (byte) 0x39)) {
				temp1[0] -= 0x30;
				// For a digit, '4' (0x34) minus 0x30 gives 4, and the shift makes it 0x40. The
				// mask keeps only the high nibble after the signed byte arithmetic.
				temp1[0] = (byte) (temp1[0] << 4);
				temp1[0] &= (byte) 0xF0;
			} else if ((temp1[0] >= (byte) 0x61) && (temp1[0] <= (byte) 0x66)) {
				// Subtracting 0x57 maps 'a' (0x61) to 10 and 'f' (0x66) to 15.
				temp1[0] -= 0x57;
				temp1[0] = (byte) (temp1[0] << 4);
				temp1[0] &= (byte) 0xF0;
			}
			if ((temp2[0] >= (byte) 0x30) && (temp2[0] <= (byte) 0x39)) {
				temp2[0] -= 0x30;
				// The mask keeps only the low nibble, so the OR below cannot disturb the high
				// half. For example, 0x40 | 0x05 gives 0x45.
				temp2[0] &= 0x0F;
			} else if ((temp2[0] >= (byte) 0x61) && (temp2[0] <= (byte) 0x66)) {
				temp2[0] -= 0x57;
				temp2[0] &= 0x0F;
			}
	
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
		String zmkCipher = "ZDA05B7A979CBD9A1";//密钥密文 
		String takCipherZMK = "10DDEAC40A29E167";//密钥密文
		char KeyAlgZMK = 'Z';// 算法标识
		char keyAlgLMK = 'Z';//算法标志
		int keySynTept = 0;//密钥的保护层次
		String[] strings = api.takSynZMKToLMK(zmkCipher, takCipherZMK, KeyAlgZMK, keyAlgLMK, keySynTept);
		System.out.println(strings[0]);
	}
	
	@Test
	public void ECC_E5() throws TAException {
		byte[] userID = "".getBytes();
		int flag = 1;
		byte[] indata = api.generateHASH(Forms.hexStringToByte("09093b72553f5d9d622d6c62f5ffd916ee959679b1bd4d169c3e12aa8328e743"));
		byte[] indata1 = "0123456789".getBytes();
		System.out.println(Forms.byteToHexString(indata));

		int key = 2;
		byte[] sigData = api.genSM2Signature(userID, flag, indata1, key);

		System.out.println("签名结果：" + Forms.byteToHexString(sigData));
		// Verification reuses the same userID, flag, data and key index as signing, so it should
		// report success.
		boolean b = api.verifySM2Signature(userID, flag, indata1, key, sigData);
		System.out.println("验签结果：" + (b ? "成功" : "失败"));

	}
	
	@Test
	public void testHash() throws TAException  {
		byte[] bytes1 = api.generateHASH("1234567890".getBytes());
		System.out.println(Forms.byteToHexString(bytes1));
		
		byte[] pub = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004220A825DA8B37B6A255EBBBFD3186762B9C95D3AA9E87B1F27A61A71BC95DAB1096039CD2595D4ADE0C336449B0C2AFF5FAB1401A7E5C4D414A5937381B0495B");
		byte[] bytes5 = api.generateHASH(20, "12345678".getBytes(), "".getBytes(), pub);
		System.out.println(Forms.byteToHexString(bytes5));
		
	}

	@Test
	public void testSM2() throws TAException {
		byte [] publicKey = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D0342000477F55C83800400FD52A8BFBACCDBF4F56FB5971FD3790F14C17BBBAB45D31E16D269ACB2372F7AB8027A1C4F1A3530F00DA4C6BBEC21C71E537796F30B33C983");
		byte [] privateKey = Forms.hexStringToByte("72BF261E75958849DC9CC0DBDEA258534812C9FCF0FC507E8CC33A020547959B8D3EBAEB13E0741F");
		
		String [] strings = api.sm2ExportSymmkey(publicKey, "00A", 'R', "RE1802D3655DE3449B534E0439688FE37", "");
		System.out.println(strings[0]);
		System.out.println(strings[1]);
		// strings[0] is hex text, so it is converted back to bytes before decryption with the
		// matching private key.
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
	
	@Test
	public void testBenth() throws TAException {
		
		ArrayList<byte[]> inData = new ArrayList<byte[]>();
		for (int i = 0; i < 100; i++) {
			
			inData.add("张三，321333111199990000，18888888888".getBytes());
			
		}
		// The timed span covers only the single blocksEncrypt call over the 100 identical records.
		long currentTimeMillis = System.currentTimeMillis();
		api.blocksEncrypt("00A","R0AB9DAFD3FC414366AC155FD7F1EE4EF", "", 0, "", inData, 1);
		// The printed value is elapsed wall-clock milliseconds.
		System.out.println(System.currentTimeMillis() - currentTimeMillis);;
		
	}
	
	@Test
	public void tets111() throws TAException {
		
		System.out.println(new String(Forms.hexStringToByte("47343030584434394334323731423631334143373932433032343743384343454536374335323631363030303030303032303030303030313632303830313036384342384544343243383030303030303030303030303030303035")));
		// The last argument of 5 is the same value that encConfidentialData uses in testG3And4.
		String G4 = api.encData(0, "XD49C4271B613AC792C0247C8CCEE67C5", "261600000002", "0000", "20801068CB8ED42C8000000000000000", 5);
		System.out.println(G4);
		
	}
	
	@Test
	public void testG3And4() throws TAException {
		
		String G3Data = api.encConfidentialData(0, "XD49C4271B613AC792C0247C8CCEE67C5", "261600000002", "0001", "400800216954195010125FF0080021695419501012D1100208000000092101261600000002FFFF80", 5);
		System.out.println("敏感数据加密结果:" + G3Data);
		System.out.println(new String(Forms.hexStringToByte("47333031584434394334323731423631334143373932433032343743384343454536374335323631363030303030303032303030313030323834303038303032313639353431393530313031323546463030383030323136393534313935303130313244313130303230383030303030303039323130313236313630303030303030324646464638303035")));
		
	}
	
	@Test
	public void SM4Decrypt() throws TAException {
		
		byte[] encrypt = api.SJF_SM4Encrypt("R4DB0FEE3F1088F7B3CF564985742F6FC", "".getBytes(), true);
		byte[] decrypt = api.SJF_SM4Decrypt("R4DB0FEE3F1088F7B3CF564985742F6FC", encrypt, true);
		System.out.println(new String(decrypt));
		
	}
	
	@Test
	public void encExportKeyByProKey() throws TAException {
		
		int encAlgModel = 0; int proKeyType = 0; Object proKey = "PDBEA46A78F8C8CE25B546FCFDB0CAFC7"; String proKeyDisperFactor = ""; int sessionKeyType = 0; String sessionKeyFactor = ""; String exportKeyType = "000"; Object exportKey = "R72C9C6CB8C580E8672C9C6CB8C580E86"; String exporKeyDisperFactor = ""; String keyHead = ""; char extendFlag = 'p'; int PADFlag = 0; String IV = "11111111";
		
		String[] strings = api.encExportKeyByProKey(encAlgModel, proKeyType, proKey, proKeyDisperFactor, sessionKeyType, sessionKeyFactor, exportKeyType, exportKey, exporKeyDisperFactor, keyHead, extendFlag, PADFlag, IV);
		System.out.println("密  文：" + strings[0]);
		System.out.println("校验值：" + strings[1]);
		
		// The export ciphertext and check value feed straight into the import, so both calls must
		// use the same protection key, mode, padding flag and IV.
		String[] strings1 = api.encImportKeyByProKey(encAlgModel, proKeyType, proKey, proKeyDisperFactor, sessionKeyType, sessionKeyFactor, exportKeyType, 'R', strings[0], ' ', 0, "", keyHead ,extendFlag ,PADFlag, IV, strings[1]);
		System.out.println("LMK加密的密钥：" + strings1[0]);
		System.out.println("密钥的校验值 ：" + strings1[1]);
	}
	
	@Test
	public void testECCEncAndDec() throws TAException {
		
		byte[] pubKey = Forms.hexStringToByte("3059301306072A8648CE3D020106082A8648CE3D030107034200045A940B031C7F4FE6D673D5555FA698A735DFC18F8A32BEDFED7207BCF2E7996F4A9A97461C562BFD1FEE5943286BB4A13BC17806D319AF6D0D9BB21C4842A96B");
		byte[] prvkey = Forms.hexStringToByte("2B07499086333E7769530FD993D3F9C0F05D303A2A827ED5C3EA47FB6D9263DF184A7B949865B920");
		ArrayList<byte[]> eciesDataEncrypt = api.eciesDataEncrypt(30, pubKey, 6, 1, "", "", new byte[0], 1, 6, new byte[0], 4, "待加密的数据".getBytes());
		
		System.out.println("Ephemeral公钥R : " + Forms.byteToHexString(eciesDataEncrypt.get(0)));
		System.out.println("加密后的密文 : " + Forms.byteToHexString(eciesDataEncrypt.get(1)));
		System.out.println("D(HMAC) : " + Forms.byteToHexString(eciesDataEncrypt.get(2)));
		
		// Decryption takes the ephemeral public key from index 0, the ciphertext from index 1 and
		// the HMAC from index 2 as a hex string. It must use the same algorithm parameters as the
		// encrypt call above.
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
}
