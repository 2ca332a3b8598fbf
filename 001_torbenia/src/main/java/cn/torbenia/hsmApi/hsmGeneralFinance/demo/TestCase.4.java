package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class TestCase {
	
	/**
	 * JUnit Jupiter creates a new TestCase for each test method by default, so this field
	 * initializer calls getInstance once per test.
	 */
	hsmGeneralFinance api = hsmGeneralFinance.getInstance(strConfig);
	
	@Test
	public void TestBatch() throws TAException{
		String result = "";
		ArrayList<byte []> inData = new ArrayList<byte []>();
		inData.add("测试公司甲".getBytes());
		inData.add("测试公司乙".getBytes());
		inData.add("910000000000000000".getBytes());
		// Empty entries stay in the list so each index still stands for the same field from
		// encryption through decryption.
		inData.add("".getBytes());
		inData.add("甲某".getBytes());
		inData.add("乙某".getBytes());
		inData.add("13000000000".getBytes());
		inData.add("测试省测试市示例路1号".getBytes());
		inData.add("".getBytes());
		inData.add("user@mail.example".getBytes());
		
		ArrayList<byte []> encrypt = api.blocksEncrypt("00A", "R0AB9DAFD3FC414366AC155FD7F1EE4EF", "", 0,"", inData,1);
		System.out.println("批量加密结果:");
		for (int i = 0; i < encrypt.size() ; i++) {
			byte[] bytes = encrypt.get(i);
			if(null!=bytes){
				System.out.println(Forms.byteToHexString(bytes));
			}
		}
		System.out.println("批量解密结果:");
		ArrayList<byte[]> decrypt = api.blocksDecrypt("00A", "R0AB9DAFD3FC414366AC155FD7F1EE4EF", "", 0,"", encrypt, 1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < decrypt.size(); i++) {
			// new String uses the platform default charset, as getBytes did when the input was
			// built, so the text only comes back unchanged if both calls see the same default.
			String s = new String(decrypt.get(i));
			System.out.println(s);
			sb.append(s+", ");
		}
		result = sb.toString();
	}
	
	@Test
	public void testBatch() throws TAException{

	}
	
	@Test
	public void TestCVV() throws TAException{
		String s = api.genCVV("R7C869E1048178F65F67FEF77B5D2E7B8", "1234567890121234567890", 1, 222);
		boolean b = api.verifyCVV("R7C869E1048178F65F67FEF77B5D2E7B8", s, "1234567890121234567890", 1, 222);
		System.out.println(s);
		System.out.println(b);
	}
	
	@Test
	public void importWorkKey() throws TAException{
		
		api.importWorkKey("ZMK", "RC8E2CD5E7944ACEDC8E2CD5E7944ACED","R36F9951FB59A7860AB28CAAA8CF5482E", 'R', 0, "");
			
		String[] strings1 = api.importWorkKey("ZMK", "X358BA50ABA0B6CBB927B4489C7A5B24C","X20AC7B2216F9AEAAD637F092938389D7", 'X', 0, "");
		for (int i = 0; i < strings1.length; i++) {
			System.out.println(strings1[i]);
		}
	}

	@Test
	public void ZPKPIN() throws TAException{

		String encPin = api.encPinByZpk("X49D3008154EA36933C343E2CB4CF9F80", 2, "123456789012", "123456");
		String s = api.decPinByZpk("X49D3008154EA36933C343E2CB4CF9F80", encPin, 2, "123456789012");
		System.out.println(encPin);
		System.out.println(s);
	}

	
	@Test
	public void sm2() throws TAException{
		byte[] bytes1 = api.SM2PublicKeyEnc("AED76901B5BB2D62".getBytes(), Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004C4CA3ABC9F5B3531821CE7F0E37504B07CC598AE6F348D1FA4C15089176AAB7BE287047CED0ED4CD539ED7F6D511A7B0AC5D052A520C5D1FFC8CF56A28DD3264"));
		System.out.println(Forms.byteToHexString(bytes1));
		
		byte[] bytes = api.SM2PrivateKeyDec(Forms.hexStringToByte("2C52DFB5D3A3E076E873187EC5EF5E9872DD2255B0615B095B30785A6339024FB5B028EB2532DD57B471455D61FB732C236A44EA7F1A9CFCB89A2AB6C6C5E82D0A4B9F24DF04BA08344FA0C85E6B9008F96BDC51CFDC5DB2BC24B9518F578D679EA8716B6F6BCD54"), Forms.hexStringToByte("9707C6B1B4A24BEBF1E199B3B9DE137E79794E29082E876050833F48DA92C62829D77342C5DAA00F"));
		System.out.println(new String(bytes));
	}
	
	@Test
	public void AES_LMK() throws TAException {
		byte[] bytes1 = api.SM2PublicKeyEnc(Forms.hexStringToByte("1AF07BDFBDDC173212C9015C0A79824DCD9E4F79C30E4056F9DD2A35F2054292"), Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004941ADC6A53C78CCB811E900AFF8DA4E4A207E26CC2FC106EA2AD34BDEE668E658D4ACDC0F52D8A4AA407DCEB6213768E3833860208F6E88040517CF692853AF6"));
			
		String[] sm2IMP = api.sm2ImportSymmkey("00A", 'N', 0x00, "", "46DBC55C3C34A491", bytes1, Forms.hexStringToByte("12830E72D04BF8FFF1E5B34C0A15F2651B8607553A20C67F7B763EEC65CB00420E2E35CB8A2BB0F3"));
		
		System.out.println(sm2IMP[0]);
		System.out.println(sm2IMP[1]);
		
		ArrayList<byte[]> bytes2 = api.genRSAKeyPair(2, 1152, 65537, 0, "");
		byte[] bytes = api.RsaPublicKeyEnc(1, Forms.hexStringToByte("NFCCF0547CF0A1D790B6FFF20E014BDD2CD731B6D24491A83AAFC56C89E698A94"), bytes2.get(0));
		// Element 0 of the generated pair was used to encrypt on line 104 and element 1 goes to
		// the import here, so the two must stay in this order.
		String[] ooas = api.rsaImportSymmKey(bytes2.get(1), 1, 0x00, null, "00A", 'N', 0, "", "", bytes);
		System.out.println(ooas[0]);
		System.out.println(ooas[1]);
		
	}
	
	@Test
	public void sm2Sign() throws TAException, UnsupportedEncodingException{
		
		byte[] bytes = api.generateSignature(new byte[32], Forms.hexStringToByte("4DD815D9C05EAE0B9D8EFAD0966E4C118C1C17B5950669D22A0F14BD922B45F8311A01574B89F6A7"),0);
		boolean b = api.verifySignature(0, bytes, new byte[32], Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D034200042552666F43BFDA503BC8537F142F33C0B0CBB4B5065F256386A65E36D007869ED1B0F258175EC027AF5DBC068AECDF38BCB1A7CAAE2DB78E0D5B566F1306FC67"));
		System.out.println(b);
		
		// The XML declares GBK and line 124 encodes it with GBK, so the bytes checked against the
		// signature are exactly the GBK bytes of this text.
		String datastr="<?xml version=\"1.0\" encoding=\"GBK\"?><AIPG>\n  <INFO>\n    <TRX_CODE>310001</TRX_CODE>\n    <VERSION>03</VERSION>\n    <DATA_TYPE>2</DATA_TYPE>\n    <REQ_SN>200604000013160-0001652768710121</REQ_SN>\n    <RET_CODE>1000</RET_CODE>\n    <ERR_MSG>用户或密码错误</ERR_MSG>\n    \n  </INFO>\n</AIPG>";
		String signstr ="3045022100d059dc246b076a7a3f58c11c7e2c4c0d36caecd4647f694022564c1d9fbd86e7022027398837532cf8fd11061be517e91f25d0e51b368017eb87652745df5047b99a";
		// ascii2Hex maps only the characters 0-9 and a-f, so the hex text has to be lowercase
		// before conversion.
		signstr=signstr.toLowerCase();
		// Two hex characters make one byte, so the output buffer is half the text length.
		byte[] signeddata=new byte[signstr.length()/2];
		ascii2Hex(signstr.length(), signstr.getBytes("GBK"), signeddata);
		
	    boolean b1 = api.verifySM2Signature(new byte[0], 1, datastr.getBytes("GBK"), signeddata, 
				Forms.hexStringToByte("3059301306072a8648ce3d020106082a811ccf5501822d0342000449dcee20e5b4f6655f19b3f78e3712da3384d3aeee8498a5cccff3801c03c6d3c20db197afaf83316e67d5408f1577e70f146feca60c92049060b9db1707ebbf"));
		System.out.println(b1);
		
	}
	// Converts lowercase hex text into bytes, two characters per byte
	private static void ascii2Hex(int len,byte[] data_in,byte[] data_out) {
	      // len must be even and no larger than data_in.length, because each pass reads data_in[i]
	      // and data_in[i+1]. An odd len reads one element past the end and throws
	      // ArrayIndexOutOfBoundsException. data_out needs at least len/2 elements. Example: "4f"
	      // gives 0x40 | 0x0F = 0x4F.
	      byte temp1[]=new byte[1];
	      byte temp2[]=new byte[1];
	      int i=0,j=0;
	      while(i<len)
	       {
	        temp1[0]=data_in[i];
	        temp2[0]=data_in[i+1];
	        if((temp1[0]>=0x30)&&(temp1[0]<=0x39))
	         {
	          temp1[0]=(byte) (temp1[0]-0x30);
	          // The high digit moves into the upper nibble, so '4' (0x34) becomes 0x04 and then
	          // 0x40.
	          temp1[0]=(byte) (temp1[0]<<4);
	          // The mask clears the low nibble after the shift, so temp1 holds only the high half
	          // of the output byte.
	          temp1[0]=(byte) (temp1[0]&0xF0);
	         }
	        else if((temp1[0]>=0x61)&&(temp1[0]<=0x66))
	         {
	          // 0x57 is 'a' minus 10, so 'a' (0x61) becomes 10 and 'f' (0x66) becomes 15.
	          temp1[0]=(byte) (temp1[0]-0x57);
	          temp1[0]=(byte) (temp1[0]<<4);
	          temp1[0]=(byte) (temp1[0]&0xF0);
	         }
	        if((temp2[0]>=0x30)&&(temp2[0]<=0x39))
	         {
	          temp2[0]=(byte) (temp2[0]-0x30);
	          // The low digit keeps only its lower nibble, so ORing it into temp1 cannot touch the
	          // high half.
	          temp2[0]=(byte) (temp2[0]&0x0F);
	         }
	        else if((temp2[0]>=0x61)&&(temp2[0]<=0x66))
	         {
	          temp2[0]=(byte) (temp2[0]-0x57);
	          temp2[0]=(byte) (temp2[0]&0x0F);
	         }
	        // Example: temp1 0x40 and temp2 0x0F combine into 0x4F.
	        data_out[j]=(byte) (temp1[0]|temp2[0]);
	        // The input index moves by two characters for each output byte written.
	        i=i+2;
	        j++;
	       }
	}
	
	public void S8_TransferEnc() throws TAException{
		byte[] bytes = api.S8_TransferEnc(0x00000007, 1, 0, 0, "00A", 4, "", 0, "", 4, "",Forms.hexStringToByte("01208C17D3BF367C6CC204748E8B681AB2B50F6461BAEEE1AB9AECD2BE2F67E8D9B1CE7A71CBA383EC77D2868F06F6C6D0CBCA69DE75DB17D4FB6718474E10441AC85B234BC13A54A2DEBA75391A89F1B98BD8F128F5B5116F32C31271B28BB9C5B11C4478218E9E"));
		System.out.println(Forms.byteToHexString(bytes));
	}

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
	
	 @Test
	 public void ECC_E5() throws TAException {
			byte[] userID = "".getBytes();
			int flag = 1;
	        
	        byte[] indata = api.generateHASH(Forms.hexStringToByte("09093b72553f5d9d622d6c62f5ffd916ee959679b1bd4d169c3e12aa8328e743"));
	        byte[] indata1 = "0123456789".getBytes();
	        System.out.println(Forms.byteToHexString(indata));
	        int key = 0x02;
	        byte[] sigData = api.genSM2Signature(userID, flag, indata1, key);
	        System.out.println("签名结果：" + Forms.byteToHexString(sigData));
	        boolean b = api.verifySM2Signature(userID, flag, indata1, key, sigData);
	        System.out.println("验签结果：" + (b ? "成功" : "失败"));
	 }
	 
	 
	 @Test
		public void testHash() throws TAException {
			byte[] bytes1 = api.generateHASH("1234567890".getBytes());
			System.out.println(Forms.byteToHexString(bytes1));
			byte[] bytes = api.generateHASH(20, "12345678".getBytes(), "".getBytes(), Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004220A825DA8B37B6A255EBBBFD3186762B9C95D3AA9E87B1F27A61A71BC95DAB1096039CD2595D4ADE0C336449B0C2AFF5FAB1401A7E5C4D414A5937381B0495B"));
			System.out.println(Forms.byteToHexString(bytes));
		}
	
	 @Test
		public void testSM2() throws TAException {

			byte[] publicKey = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D0342000477F55C83800400FD52A8BFBACCDBF4F56FB5971FD3790F14C17BBBAB45D31E16D269ACB2372F7AB8027A1C4F1A3530F00DA4C6BBEC21C71E537796F30B33C983");
			byte[] privateKey = Forms.hexStringToByte("72BF261E75958849DC9CC0DBDEA258534812C9FCF0FC507E8CC33A020547959B8D3EBAEB13E0741F");
			String[] strings = api.sm2ExportSymmkey(publicKey, "00A", 'R', "RE1802D3655DE3449B534E0439688FE37", "");
			System.out.println(strings[0]);
			System.out.println(strings[1]);
			
			// strings[0] is hex text, so it is turned back into bytes before the private key
			// decryption.
			byte[] bytes = api.SM2PrivateKeyDec(Forms.hexStringToByte(strings[0]), privateKey);
			System.out.println(Forms.byteToHexString(bytes));
		}


		@Test
		public void testG5() throws TAException{
			String mac = api.encDataMAC(3, "XD49C4271B613AC792C0247C8CCEE67C5", "261600000002", "0001", "848203001005442F90929FD57E", 0, 0, "0000000000000000");
			System.out.println(mac);
			// The MAC is compared with a fixed expected value. A mismatch prints false and does
			// not fail the test.
			System.out.println("C6E174B5AFB2237C".equals(mac));
			
		}

		@Test
		public void testG8() throws TAException{
			String[] strings = api.proEncKMCSessionKey(1, "109", "X011188F2DFE025E8011188F2DFE025E8", "", 0, "", "X2E1F38F76EAECBCA2006F45658D8780D", "261600000002", "0001");
			for (int i = 0; i < strings.length; i++) {
				System.out.println(strings[i]);
			}
		}

		@Test
		public void testKD(){
		}

		@Test
		public void testG2(){
		}

		@Test
		public void testBenth() throws TAException{
			ArrayList<byte []> inData = new ArrayList<byte []>();
			for (int i = 0; i < 100; i++) {
				inData.add("张三，321333111199990000，18888888888".getBytes());
			}

			// Timing starts after the 100 records are built, so only the batch encryption call is
			// measured.
			long l = System.currentTimeMillis();
			api.blocksEncrypt("00A", "R0AB9DAFD3FC414366AC155FD7F1EE4EF", "", 0,"", inData,1);
			System.out.println(System.currentTimeMillis() - l);
		}
		@Test
		public void tets111() throws TAException{
			System.out.println(new String(Forms.hexStringToByte("47343030584434394334323731423631334143373932433032343743384343454536374335323631363030303030303032303030303030313632303830313036384342384544343243383030303030303030303030303030303035")));
			String i = api.encData(0, "XD49C4271B613AC792C0247C8CCEE67C5", "261600000002", "0000", "20801068CB8ED42C8000000000000000", 5);
			System.out.println(i);
		}

		@Test
		public void testG3And4() throws TAException{
			String G3Data = api.encConfidentialData(0,"XD49C4271B613AC792C0247C8CCEE67C5","261600000002","0001","400800216954195010125FF0080021695419501012D1100208000000092101261600000002FFFF80",5);

			System.out.println("敏感数据加密结果:" + G3Data);
			System.out.println(new String(Forms.hexStringToByte("47333031584434394334323731423631334143373932433032343743384343454536374335323631363030303030303032303030313030323834303038303032313639353431393530313031323546463030383030323136393534313935303130313244313130303230383030303030303039323130313236313630303030303030324646464638303035")));
		}

		@Test
		public void SM4Decrypt() throws TAException{
			byte[] bytes = api.SJF_SM4Encrypt("R4DB0FEE3F1088F7B3CF564985742F6FC", "1881140002222255".getBytes(), true);
			byte[] bytes1 = api.SJF_SM4Decrypt("R4DB0FEE3F1088F7B3CF564985742F6FC", bytes, true);
			System.out.println(new String(bytes1));
		}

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


			// The ciphertext and check value from the export above are fed back in, so the import
			// is checked against what was just exported.
			String[] strings1 = api.encImportKeyByProKey(encAlgModel,proKeyType,proKey,proKeyDisperFactor,sessionKeyType,sessionKeyFactor,exportKeyType,
					'R',strings[0],' ',0,"",keyHead,extendFlag,PADFlag,IV,strings[1]);
			System.out.println("LMK加密的密钥：" + strings1[0]);
			System.out.println("密钥的校验值 ：" + strings1[1]);


		}


		@Test
		public void testECCEncAndDec() throws TAException{

			// The encoded public key is built by joining a fixed prefix with the key data into one
			// hex string before it is converted to bytes.
			byte[] publicKey1 = Forms.hexStringToByte("3059301306072A8648CE3D020106082A8648CE3D03010703420004" + "5A940B031C7F4FE6D673D5555FA698A735DFC18F8A32BEDFED7207BCF2E7996F4A9A97461C562BFD1FEE5943286BB4A13BC17806D319AF6D0D9BB21C4842A96B");
			byte[] privateKey1 = Forms.hexStringToByte("2B075094098FD6A1A21700868538C2708940455E8D1BC306682657C70D65DB19FAE3277D58ECA4DA");

			String dataStr = "待加密的数据";

			ArrayList<byte []> list = api.eciesDataEncrypt(0x1E,
					publicKey1,0x06,0x01,"","",new byte[0],0x01,0x06,new byte[0],0x04,dataStr.getBytes());

			System.out.println("Ephemeral公钥R : " + Forms.byteToHexString(list.get(0)));
			System.out.println("加密后的密文 : " + Forms.byteToHexString(list.get(1)));
			System.out.println("D(HMAC) : " + Forms.byteToHexString(list.get(2)));

			// The list order is the one printed above: 0 is the ephemeral public key R, 1 is the
			// ciphertext and 2 is the HMAC. The HMAC is passed back as hex text, not as bytes.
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
			System.out.println("FPE加密后的数据：" + Forms.byteToHexString(FPEEnc11));
			//FPE解密
			byte[] FPEDec11 = api.decryptWithFPE(0x0B, "00A", "LB6E41E769746FD121821570A6897D39B","",
					0,"",FPEEnc11,new byte[0], 0x00, 0x0A);
			System.out.println("FPE解密后的数据：" + new String(FPEDec11));

		}
		@Test
		public void testAES_GCM() throws TAException{
			//AES-GCM-256加密
			List<Object> objects = api.encAESGCM256(0x00,"00A",0x022D,"",
					0x00,"","12345678123456".getBytes(),"11","12",0x0C);
			// Element 0 must be a byte[] and element 1 a String, or these casts throw
			// ClassCastException.
			System.out.println(Forms.byteToHexString((byte[]) objects.get(0)));
			System.out.println((String)objects.get(1));
			//AES-GCM-256解密
			byte[] bytes = api.decAESGCM256(0x00,"00A",0x022D,"",0x00,"",(byte[])objects.get(0),"11","12","");
			System.out.println(new String(bytes));

		}
		
}
