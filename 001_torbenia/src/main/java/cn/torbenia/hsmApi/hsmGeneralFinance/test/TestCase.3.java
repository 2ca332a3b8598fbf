package cn.torbenia.hsmApi.hsmGeneralFinance.test;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.Utils.RasKeyUtils;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.encoders.Base64;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

public class TestCase {
    /**
     * The api instance is built once per test instance from strConfig. JUnit creates a new
     * TestCase instance for each test method, so getInstance runs before every test.
     */
    hsmGeneralFinance api = hsmGeneralFinance.getInstance(strConfig);

    //获取加密机设备的SN码
    @Test
    public void getDeviceSerial() throws InterruptedException {
        String[] deviceSerial = api.getDeviceSerial();
        // Prints each element on its own line. An empty array prints nothing.
        for(int i = 0; i < deviceSerial.length; i++)
            System.out.println(deviceSerial[i]);
    }

    @Test
    public void getDeviceInfo() throws TAException {
        String[] deviceInfo = api.getDeviceInfo();
        for(int i = 0; i < deviceInfo.length; i++)
            System.out.println(deviceInfo[i]);
        System.out.println("====================");
        String hsmFunctionState = api.getHsmFunctionState();
        System.out.println(hsmFunctionState);
    }

    @Test
    public void genWorkKey() throws TAException {
        // Passes 'R' together with 0 and an empty string for the two trailing parameters. The same
        // trailing pair appears in most calls in this class.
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
        String[] strings = api.genWorkKeyEnc("TAK", 'R', "R77D608C5EDDBD1E6AB4339F9106DDEAC",0,"");

        // The '\0' character is passed as a placeholder for the third parameter. The return value
        // is not used.
        api.genRandomKey("00A", 'R', '\0', 0, "");

        for (int i = 0; i < strings.length; i++)
            System.out.println(strings[i]);


    }

    @Test
    public void genRandom() throws TAException {
        // The String overload returns the random value directly, unlike the byte-array overload
        // below.
        String s = api.genRandom(10);
        System.out.println(s);

        // The byte-array overload fills the supplied buffer in place, here with all 128 bytes.
        byte[] bytes = new byte[128];
        api.genRandom(bytes);
        System.out.println(Forms.byteToHexString(bytes));
    }

    @Test
    public void generalDataEncAndDec() throws TAException {
        // getBytes() and new String(bytes1) both use the platform default charset. The Chinese
        // text only round-trips when encoding and decoding happen under the same default.
        String data = "数据明文";

        byte[] bytes = api.generalDataEnc(0, "00A", 557,null,0,null,1,data.getBytes(),null);
        System.out.println((Forms.byteToHexString(bytes)));


        // Every argument except the data matches the encrypt call, so the decrypted bytes should
        // equal data.getBytes().
        byte[] bytes1 = api.generalDataDec(0, "00A", 557,null,0,null,1,bytes,null);
        System.out.println(new String(bytes1));
    }


    @Test
    public void dataEnc() throws TAException {

        //数据明文 80808080808080808080808080808080
        String str = api.dataEnc(0, "00A", 4,"",0,"",5,"80808080808080808080808080808080","0000000000000000");
        System.out.println(str);
        // dataDec is given the same key parameters and IV as dataEnc, so it should return the
        // original hex plaintext.
        String s = api.dataDec(0, "00A", 4,"",0,"",5,str,"0000000000000000");
        System.out.println(new String(s));

    }

    @Test
    public void calMAC() throws TAException {
        String data = "000102030405060708090A0B0C0D0E0F";
        // The IV is 16 hex characters, which is 8 bytes of zeros. The data is 32 hex characters,
        // which is 16 bytes.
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

        // Decryption must pass the same key and the same format value 4 that were used for
        // encryption.
        String decPinByZpk = api.decPinByZpk("R1D4D186DCAC9E0B0E867CDF4D7ED8D6F",pinBlock,4,"");
        System.out.println(decPinByZpk);
    }

    @Test
    public void bufferEncrypt() throws TAException {
        // Eight bytes is exactly one DES block. With NOPADDING the input length must be a multiple
        // of 8, or the cipher cannot process it.
        byte[] data = new byte[]{'0', '0', '0', '0', '0', '0', '0', '0'};
        byte[] s = api.bufferEncrypt(23, "DES/ECB/NOPADDING", new byte[0], data);
        System.out.println(Forms.byteToHexString(s));

        // The decrypt call must use the same key index (23) and transformation string as the
        // encrypt call for the round trip to return the original eight '0' bytes.
        byte[] dec_data = api.bufferDecrypt(23,"DES/ECB/NOPADDING",new byte[0],s);
        System.out.println(new String(dec_data));
    }


    @Test
    public void genRSA() throws TAException {
        // Index 0 of the returned list holds the plain public key, and index 1 holds the private
        // key encrypted under the LMK.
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
        byte[] bytes = api.RsaPublicKeyEnc(1, "需要加密的数据明文".getBytes(), 2);
        System.out.println("RSA公钥加密结果：" + Forms.byteToHexString(bytes));

        // Uses the same key index 1 and mode 2 as the public-key encryption above, so the result
        // should decode back to the original text.
        byte[] bytes1 = api.RsaPrivateKeyDec(1, 2, bytes);
        System.out.println("RSA私钥解密结果：" + new String(bytes1));
    }

    public void proImplRSA() throws TAException, IOException {
        // Not annotated with @Test, so JUnit never runs it; it only runs when called directly. The
        // modulus hex is 256 characters, which is 128 bytes or 1024 bits. That matches the "1024"
        // passed alongside it.
        byte[] keyValue = RasKeyUtils.encodeRsaPublicKey(Forms.hexStringToByte("D2F8DC57A558F8EAF3327885BDDC9C009E5F21BEAA93D0635F8FD41CCFEAD127A304CB878BF05F70FC0DE8BEF21BEE9987B9AA1FA957A8397DA2856AD1ED048A658F63FF79E6D4FA970C6F623840342FB0325D5279DF13C88DADF4E74B954A64394826DE70696068392E435209FF0B4E74D826BC0755F5F6797642112ACE7BDF")
                ,
                "1024".getBytes());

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
        byte[] publicKey = Forms.hexStringToByte("308201080282010100DFEB663CE98D2B1008A448386263A754933597CD1FB8E4A9EE96291EDC57D5CF0950238B3C20D75597FA5261356EAA6F7029198026BA8968B661A83F8C22943C201FCB8C48BA85C1FE7DCC69E7C456E8D0D074BCDB795344876592E3CFC10EE0E33769484F22087DF6669CE358D0BC68921AED4DCA750C8AA8C0B1764EDC84BBBDD1A6D8916EE2C03590499F58594CA0D5AC701AF6F2AA94AC12035607D7A933EC9051FFD55358CDEB8C55AE4062A78008D332946BF1127637A39035432305FFD610BA3837E94F17304B4A73D7B1FBC106ADE78F74CA54E5A7D74AFC8BD21C4DBEEBB609091E21DD69B13D3330B20763814B7C7111D5AFBE5BA67F4F0756087D020103");
        byte[] privateKey = Forms.hexStringToByte("000204B0C12311481889BAD57A5FB9EC3DD32CD15E8DD216F576EBCBE13DDCEE227447EBE13DDCEE227447EBE8E16C2E8C8857530CE72897563D7F85B610BFE8066E3B72A438A7835E2FCCE283DB43D8DC458E25679AFFF332B78FB9E61878BEDF3C4CB545040806D084B5EB88AA2182D66C1DE4F14BFDB5920E0E1E200EA02A64B4B06D3F4D918268622D505277D94BD3C017C63D62256F8DA169E5308E39BEBC43C52D015FE85964D43D09E39ACD7BA3F0F81E65939D65B1EA64CB5E48F40CA33BE1CE80D5DACB448DAF1F7B9030DADBC169582B12788CD7521F958E65CD8B8DFB877621D9A104A5AE780E5CD9F94719BD103FA8AEC1EC3BE80217A954140B7FF35FF768FF3B614847CEEBCC7EBEBD643C5B8106CD089FB5EEE6F7A8D33BD99DBD4855CF5F9CF4404C4D2CF9AC30576C805DC404C1FE235BB06C3608A7E60627B44418D0D675231DC7E877A3A74F7F0440AFCADC72E4254D87A5ACFB9453356C3100CC1ECAA72C3B3E39DF300ADC8DB59E20C2250281574E7B69F9FDF73966421577598DD36B95B1C472C84B439371068BC018D2EDF80B6CB952BFFB0F0653CC41927985B19DD83D95FE7E0E8F2AAB39885DD647546EB83ADF1F3AF5EB2B7E5C777E3105A692E05E715A213C4E98DF2A3E4158A46F0416A969B578A59390D50D23D310934F38EFC5D30A9F43DEA454F1F6529FE99997BF66AEDDAC79708E2D1FDE27BDE3BBEB72795575FD2C85276B7D693FAFC3426624E5E7F5F661C0D94A169EFEA1480B57A826129E2D1B7789A586FAFE4C7C12BA10DD2D765BECD36A5E7F122CAB8659292BC9A0E8AD81B4BDA759863BF17772081981BFC809B0D934C0087C82A6B3B8AF48F6811BE2C444FC819CAF3D6CE20F37E510E8EB7C1B402CBC42139F7BCE0FAFF989D34C90804B6B7C5CF04D9F7675C0022A2D4B98D43B02FA675909992149DD1DC556421FEF36111C8878D89B274B504BB253BB16A9FF18DA42231A643A4425D30E2A4952697813E254037AD34D7B8861D204A7D7BF95F26DB45EEF4CB2E55AABDA5E3B7015E0CD83FCEF6C535502E1A22103C936C1C59E7655098EF99B3A326B450E0F682D1F543044509054EDF6098B0BED21BB9586DEF1C58C69F75F10C0E69DBECFED2C13340BF75FAAB0D124A210245EF4BA00A2549CFAF92F8F48744F3098A5DA26603BC02C8AA91B0AC35DBFE7050A0B76C4691E89B479B2F04AF8D4250CEC319F75C8F452BE980D19CCF5759C077296FB344B1DCA18DE78C08ED48CCAACE64FEA07F542B98603B796FB1DEA9B92C771A36E93515463AEC9B5E4BEDC92DDD31628C6CE2855D4C883B55AF1D9D5EECEAB693137307210B02ACD09DF9B3E49B2C6395EA24D3A678DF55470A648562C4561DCB35B33FCABF2E40FCBF81A6BE59C67A50177C73009FC0B3B2795E51C63EB3503A84602BF3AABDEB44F92CDBEE2BB328151F80C30C90A1B6C36ED608EF770564E5385A886E452F1D01A8F9351D4A1E54DD2FDAA7D2C86AE9C57144B005451A5EAC7851F96491DE0FC888410ACAAE04388B941519B015535B0283A45189977296932024CFEF87C6EB52A58531D118C3F6814E502B244B9BCCFAAC0F6571F486946A47B2FCEF532A82781E5E1D191A37AC2806BE7FE4C7C64DDBE07298D02EB22728E78355CEBDBB8DC1A49E5974EFC0C68D3B3389F6BE491FC");

        Forms.hexStringToByte("15555515151515151515");
        // The signing and verifying calls below share the same algorithm parameters (6, 4, 6), the
        // value 64 and the same 20-byte input. If any of these differ, verification fails.
        byte[] sig = api.genRsaPssSignature(6, 4, 6, 64, Forms.hexStringToByte("569E35980ACB221B37E8A4D83A276AF469E3438F"), 'K',privateKey);
        System.out.println(Forms.byteToHexString(sig));
        // The public key is passed as bytes here, while the private key was passed with the 'K'
        // flag above.
        boolean flag = api.verifyRsaSignatureEx(6, 4, 6,null,64, Forms.hexStringToByte("569E35980ACB221B37E8A4D83A276AF469E3438F"),publicKey, sig);
        System.out.println(flag?"RSA验签成功。":"RSA验签失败。");
    }

    //RSA签名与验签测试(两组)
    @Test
    public void RSASignAndV() throws TAException {

        // The input is 40 hex characters, which is 20 bytes. Signing and verifying both use key
        // index 2.
        byte[] bytes = api.genRsaSignature(4,7,Forms.hexStringToByte("569E35980ACB221B37E8A4D83A276AF469E3438F"),2);
        System.out.println("RSA签名值：" + Forms.byteToHexString(bytes));

        boolean flag = api.verifyRsaSignature(4,7,Forms.hexStringToByte("569E35980ACB221B37E8A4D83A276AF469E3438F"),2,bytes);
        System.out.println("RSA验签结果：" + flag);

        // The extended variant hashes the raw "12345678" bytes with the value 32 instead of 64.
        // The verify call must repeat all of these values.
        byte[] bytes1 = api.genRsaSignatureEx(6,4,6,32,"12345678".getBytes(),2);
        boolean b = api.verifyRsaSignatureEx(6, 4, 6,null,32,"12345678".getBytes(),2, bytes1);
        System.out.println(b);
    }


    @Test
    public void calcHMAC() throws TAException {
        // Each line uses the same 16-byte key and 16-byte data and changes only the algorithm id.
        // Any difference in the printed output therefore comes from the id alone.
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
        // The ciphertext is 64 hex characters, which is 32 bytes. The source and target sides here
        // use different keys, each with a zero IV of 16 bytes.
        byte[] bytes = api.symmTransformCipher(1,"00A","LDAFD7E25E73993F1D8631CD4DB1DD725","",0,"",4,"00000000000000000000000000000000",
                1, "00A","LC0F615C25A4FBB4DBA3C8C00AA2DCA22","",0,"",4,"00000000000000000000000000000000"
                ,Forms.hexStringToByte("598d6cc65fa9a4a3c974afa5fd7cbaf3e8cca7e899306d91c038f791bc373faa"));

        // A single 16-byte block is transformed with the identical key and parameters on both
        // sides, so the output is expected to equal the input.
        byte[] bytes1 = api.symmTransformCipher(0,"109","R61D5D69ED1D8E4D7E19E7090D888ACAC","",0,"",0,"",
                0,"109","R61D5D69ED1D8E4D7E19E7090D888ACAC","",0,"",0,""
                ,Forms.hexStringToByte("E835ACB41489BCA11F58D60C0AB51808"));

        System.out.println("DES转加密结果：" + Forms.byteToHexString(bytes));

        System.out.println("SM4转加密结果：" + Forms.byteToHexString(bytes1));
    }

    public void ECDH() throws TAException {
        String l = api.eccKeyAgreement(30, 0, 5,
                Forms.hexStringToByte("3059301306072a8648ce3d020106082a8648ce3d030107034200043b3155e494f3f661726687597d9b5cfee078ac3d78310344d4e261d3ed0278ddd53359698a27d11a56c12da6d05dbc9e1836e8d10c456fce2fca42257701600f"), 'L');
        System.out.println(l);
    }
}
