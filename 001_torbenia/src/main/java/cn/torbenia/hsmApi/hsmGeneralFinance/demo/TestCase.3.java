package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.Utils.RasKeyUtils;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.encoders.Base64;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * Test methods that exercise the HSM API: device queries, key generation, encryption, MAC, PIN,
 * RSA, HMAC and symmetric cipher operations.
 */
public class TestCase {

    /**
     * One instance built from strConfig is shared by every test, so each test needs the device
     * that configuration points to to be reachable.
     */
    hsmGeneralFinance api=hsmGeneralFinance.getInstance(strConfig);


    /**
     * 获取PCI认证设备的串号
     */
    @Test
    public void getDeviceSerial() throws InterruptedException {
        // The array is printed item by item, and a zero-length result prints nothing.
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
        // The device info and the function state are fetched in two separate requests, and the
        // separator line keeps their output apart.
        String hsmFunctionState = api.getHsmFunctionState();
        System.out.println(hsmFunctionState);
    }

    /**
     * 随机生成一个工作密钥,并通过LMK加密后输出
     */
    @Test
    public void genWorkKey() throws TAException {
        String[] strings = api.genWorkKey("ZPK", 'R', 0, "");
        for (int i=0;i<strings.length;i++)
            System.out.println(strings[i]);
    }

    @Test
    public void getHsmFunctionState() throws TAException {
        String hsmFunctionState = api.getHsmFunctionState();
        System.out.println(hsmFunctionState);
    }

    /**
     * 生成TAK工作密钥并随机生成一个密钥
     */
    @Test
    public void generateZmkLetter() throws Exception {
        // The encryption-key argument is passed exactly as written, and the generated key strings
        // are printed only after genRandomKey also succeeds.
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
        // This overload takes a length of 10 and returns a string, while the next one fills the
        // 128-byte array passed in and returns nothing.
        String s = api.genRandom(10);
        System.out.println(s);
        byte[] bytes=new byte[128];
        api.genRandom(bytes);
        System.out.println(Forms.byteToHexString(bytes));
    }

    @Test
    public void generalDataEncAndDec() throws TAException {
        // Decryption below repeats every argument except the data, because the result only
        // round-trips when mode, key and IV match the encryption.
        byte[] bytes = api.generalDataEnc(0, "00A", 557, null, 0, null,
                1, "数据明文".getBytes(), null);
        System.out.println(Forms.byteToHexString(bytes));
        byte[] bytes1 = api.generalDataDec(0, "00A", 557, null, 0, null,
                1, bytes, null);
        // getBytes and new String both use the platform default charset, so the Chinese plaintext
        // prints back unchanged only when that charset is the same in both calls.
        System.out.println(new String(bytes1));
    }

    @Test
    public void dataEnc() throws TAException {
        // dataDec is called with the same mode, key, IV and format codes as this call, because any
        // mismatch yields different plaintext instead of an error.
        String s1 = api.dataEnc(0, "00A", 4,"", 0, "", 5, "80808080808080808080808080808080", "0000000000000000");
        System.out.println(s1);
        String s2 = api.dataDec(0, "00A", 4,"", 0, "", 5, s1, "0000000000000000");
        System.out.println(new String(s2));
    }

    @Test
    public void calMAC() throws TAException {
        String originData="000102030405060708090A0B0C0D0E0F";
        String initVector="0000000000000000";
        String bb = api.calMAC(1, 8, "000", "X29FD91BD99A4CCCC0EE5E1EAEDD1BE9A", "", 0, "", 4, originData, initVector);
        System.out.println(bb);
        // verifyMAC takes the same arguments as calMAC plus the computed MAC, so it prints true
        // only when nothing between the two calls differs.
        boolean b = api.verifyMAC(1, 8, "000", "X29FD91BD99A4CCCC0EE5E1EAEDD1BE9A", "", 0, "", 4, originData, initVector, bb);
        System.out.println(b);
    }
    @Test
    public void generalCalMAC() throws TAException {
        String initVector="0000000000000000";
        String isfis1918192 = api.generalCalMAC(1, 8, "000", "X29FD91BD99A4CCCC0EE5E1EAEDD1BE9A", "", 0, "", 4, "batchNo=000004&merNo=1404373908300857344&mtiTermId=1413393038978236416&posCode=00000304N7NL01622444&posRefNo=000003&totalAmount=7&trxPaySource=08&trxPayType=47&trxTransType=2007", initVector);
        System.out.println(isfis1918192);
        // The verification string must match the MAC input byte for byte, because a change to any
        // field changes the MAC and makes verification print false.
        boolean isfis19181921 = api.generalVerifyMAC(1, 8, "000", "X29FD91BD99A4CCCC0EE5E1EAEDD1BE9A", "", 0, "", 4, "batchNo=000004&merNo=1404373908300857344&mtiTermId=1413393038978236416&posCode=00000304N7NL01622444&posRefNo=000003&totalAmount=7&trxPaySource=08&trxPayType=47&trxTransType=2007", initVector, isfis1918192);
        System.out.println(isfis19181921);
    }

    @Test
    public void encPinByZpk() throws TAException {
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
        // DES with NOPADDING needs input in whole 8-byte blocks; these 8 bytes make exactly one
        // block, so the ciphertext is also 8 bytes.
        byte[] bytes=new byte[]{48, 48, 48, 48, 48, 48, 48, 48};
        byte[] s = api.bufferEncrypt(
                23,
                "DES/ECB/NOPADDING",
                new byte[]{},
                bytes);
        System.out.println(Forms.byteToHexString(s));
        byte[] s1 = api.bufferDecrypt(
                23,
                "DES/ECB/NOPADDING",
                new byte[]{},
                s);
        // The decrypted bytes are the ASCII code 48 eight times, so this prints the character '0'
        // eight times.
        System.out.println(new String(s1));
    }

    @Test
    public void genRSA() throws TAException {
        // The list is read positionally: index 0 is printed as the public key and index 1 as the
        // LMK-encrypted private key.
        ArrayList<byte[]> bytes = api.genRSAKeyPair(2, 2048, 65537, 0, "");
        System.out.println("RSA公钥："+Forms.byteToHexString(bytes.get(0)));
        System.out.println("LMK加密的RSA私钥密文数据："+Forms.byteToHexString(bytes.get(1)));
    }

    @Test
    public void RSAEncDec() throws TAException {
        byte[] PublicKeyArray = Base64.decode("MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEArsaHi7pmLWLODr/ljFIolQ9kAKg61NGB+u7mfwa6Bt77RkJIiGv/5hO4RJnWmrjsse3wcSvfHs0w67iCQg5HmgfbMNa8FTJvPQ+n5gVQO1FiE1c4gCbE/GWGEHRkDIY0G5DmkUMka3HbPs51LaV9CJISRn5zwarVS7aKxDHia2XhqgerEfDmUlVNGTbH8KqqSfGGU02RrNfoBMGrWhaWxQnGha73Kb0OrVmaGOMFWTSCukhMoEYKMTE4JBIxTPFHL30zbw1iU8U/LZLpyMrYzR/PRjRXDEmlEKMys71iBGm/ZQgPa0qMygE0cfsMhGkE+bsYeqVjW8ebIlVL4CoMdpTTG9m7TY3uUCxb2udQzqPpx/g2BwwNPjoiNzxcO1kTfTzI9xF02Ide6/KUi3MsZ8thKezba7u2/VsTp5xuULG/Mlw6xwbopHD7L4BZ+aN85Tnmgq9kYwhTqiZ2nAtr0zKSC8Ehr7JJzCAjDZeMawZRzTI/t7sVafrbjcVeIMG6cRDFAAqMNH1H7MRv2FdGnyzbvbQhPFLdmZxQGP3s0Fux60JJmG5fwTJ33a5N6zIN3y+88yMCjOJeTOmZXq8I6NldT0BEJM9KLMEhePii4FxTvBllnRno4iMFdV1zOrMgQzlDIosJ3+h+BGyE1SRE416FA8vHPfyOkjU4ZYCwAKsCAwEAAQ==");
        String hexString = "3082020a0282020100aec6878bba662d62ce0ebfe58c5228950f6400a83ad4d181faeee67f06ba06defb464248886bffe613b84499d69ab8ecb1edf0712bdf1ecd30ebb882420e479a07db30d6bc15326f3d0fa7e605503b51621357388026c4fc65861074640c86341b90e69143246b71db3ece752da57d089212467e73c1aad54bb68ac431e26b65e1aa07ab11f0e652554d1936c7f0aaaa49f186534d91acd7e804c1ab5a1696c509c685aef729bd0ead599a18e305593482ba484ca0460a3131382412314cf1472f7d336f0d6253c53f2d92e9c8cad8cd1fcf4634570c49a510a332b3bd620469bf65080f6b4a8cca013471fb0c846904f9bb187aa5635bc79b22554be02a0c7694d31bd9bb4d8dee502c5bdae750cea3e9c7f836070c0d3e3a22373c5c3b59137d3cc8f71174d8875eebf2948b732c67cb6129ecdb6bbbb6fd5b13a79c6e50b1bf325c3ac706e8a470fb2f8059f9a37ce539e682af64630853aa26769c0b6bd332920bc121afb249cc20230d978c6b0651cd323fb7bb1569fadb8dc55e20c1ba7110c5000a8c347d47ecc46fd857469f2cdbbdb4213c52dd999c5018fdecd05bb1eb4249986e5fc13277ddae4deb320ddf2fbcf323028ce25e4ce9995eaf08e8d95d4f404424cf4a2cc12178f8a2e05c53bc19659d19e8e22305755d733ab320433943228b09dfe87e046c84d52444e35e8503cbc73dfc8e9235386580b000ab0203010001";
        byte[] PublicKeyArray1 = Forms.hexStringToByte(hexString);
        byte[] bytes = api.RsaPublicKeyEnc(1, "需要加密的数据明文".getBytes(), 4);
        System.out.println("RSA公钥加密结果："+Forms.byteToHexString(bytes));
        byte[] bytes1 = api.RsaPrivateKeyDec(1, 4, bytes);
        System.out.println("RSA私钥解密结果："+ new String(bytes1));
    }
    @Test
    public void proImplRSA() throws TAException, IOException {
        String modulus_n="D2F8DC57A558F8EAF3327885BDDC9C009E5F21BEAA93D0635F8FD41CCFEAD12" +
                "7A304CB878BF05F70FC0DE8BEF21BEE9987B9AA1FA957A8397DA2856AD1ED048A6" +
                "58F63FF79E6D4FA970C6F623840342FB0325D5279DF13C88DADF4E74B954A64394" +
                "826DE70696068392E435209FF0B4E74D826BC0755F5F6797642112ACE7BDF";
        String publicKey="1024";
        byte[] hexStringToByte1 = Forms.hexStringToByte(modulus_n);
        byte[] rsaData= RasKeyUtils.encodeRsaPublicKey(hexStringToByte1, publicKey.getBytes());
        byte[] aesKeyEnc = Forms.hexStringToByte("8CA5E83A6E3B04E2A4B6F718F8703782A3073C0E245F96A594679E4C72FD77D490FF1ADCD4B6E024E3699F32AEEAEACF037C4065D2F06FEBCF086CF4D51E9E70D6B18ABD238B50A9C5F2A17BF649834F1B17EDEBA9B14506CB3CD4A805BFF4C00CF6B04C31AA728C68037FBF8BC12E75AAA42CD6CAD668654EFD84993FEE8353");
        byte[] aesIVEnc = Forms.hexStringToByte("FD182B63528C4D43CF337ABA193AF529BE51CF47B593C0281EFF542C54721AD7EC680599917254009C870B325B0A92B585B37BAD6B9385EE76B517627262F2D5");

        String key_D= "D564E5679D1D323ECBDAF90DC0930826017FB121803E59C8BAABF0C95E31D5AFE5EFB30CB3E70E53893404A6F7A3F794CFC494A7D910B78B1E2E124CC08705E3";
        String key_P= "E0EF10A41E56F0D18267280A7436777F983D6536192B9A1B6C25775CC19C4CD04C77DB12BB531F2B414E84AC511899C1223DC10A2809A8B1CC633B54F4B136B2";
        String key_Q= "A8BAC7978C5D88D7DF77A726BB7CA371298BDF8523B7D57014AA381D8DA1673A9D9AAE6660F6E2AB1304B22192070C7903CCFD1E47B7AE9EF9CE0F96F6ECA1E3";
        String key_DMP1= "8E43439A68BE217F3291FB5E8062056EABAA7616557EE685D1C7F5DB9421391FEE9FCCB3229A098D0622ADC4A517FA63352DB86FE60B250769740C332B04AE97";
        byte[] d = Forms.hexStringToByte(key_D);
        byte[] p = Forms.hexStringToByte(key_P);
        byte[] q = Forms.hexStringToByte(key_Q);
        byte[] dmp1 = Forms.hexStringToByte(key_DMP1);

        // The private key is imported as the components d, p, q and dmp1 together with the encoded
        // public key and the encrypted AES key and IV; the returned bytes are printed as hex.
        byte[] rsa = api.symmEncImportRSAkey(1, "000", "3", "00000000000000000000000000000000", 99, "test", rsaData, aesKeyEnc, aesIVEnc, d, p, q, dmp1);
        System.out.println(Forms.byteToHexString(rsa));
    }


    @Test
    public void RSASig() throws TAException {
        //公钥
        byte[] publicKey = Forms.hexStringToByte("308201080282010100DFEB663CE98D2B1008A448386263A754933597CD1FB8E4A9EE96291EDC57D5CF0950238B3C20D75597FA5261356EAA6F7029198026BA8968B661A83F8C22943C201FCB8C48BA85C1FE7DCC69E7C456E8D0D074BCDB795344876592E3CFC10EE0E33769484F22087DF6669CE358D0BC68921AED4DCA750C8AA8C0B1764EDC84BBBDD1A6D8916EE2C03590499F58594CA0D5AC701AF6F2AA94AC12035607D7A933EC9051FFD55358CDEB8C55AE4062A78008D332946BF1127637A39035432305FFD610BA3837E94F17304B4A73D7B1FBC106ADE78F74CA54E5A7D74AFC8BD21C4DBEEBB609091E21DD69B13D3330B20763814B7C7111D5AFBE5BA67F4F0756087D020103");
        //私钥
        byte [] privateKey = Forms.hexStringToByte("000204B0C12311481889BAD57A5FB9EC3DD32CD15E8DD216F576EBCBE13DDCEE227447EBE13DDCEE227447EBE8E16C2E8C8857530CE72897563D7F85B610BFE8066E3B72A438A7835E2FCCE283DB43D8DC458E25679AFFF332B78FB9E61878BEDF3C4CB545040806D084B5EB88AA2182D66C1DE4F14BFDB5920E0E1E200EA02A64B4B06D3F4D918268622D505277D94BD3C017C63D62256F8DA169E5308E39BEBC43C52D015FE85964D43D09E39ACD7BA3F0F81E65939D65B1EA64CB5E48F40CA33BE1CE80D5DACB448DAF1F7B9030DADBC169582B12788CD7521F958E65CD8B8DFB877621D9A104A5AE780E5CD9F94719BD103FA8AEC1EC3BE80217A954140B7FF35FF768FF3B614847CEEBCC7EBEBD643C5B8106CD089FB5EEE6F7A8D33BD99DBD4855CF5F9CF4404C4D2CF9AC30576C805DC404C1FE235BB06C3608A7E60627B44418D0D675231DC7E877A3A74F7F0440AFCADC72E4254D87A5ACFB9453356C3100CC1ECAA72C3B3E39DF300ADC8DB59E20C2250281574E7B69F9FDF73966421577598DD36B95B1C472C84B439371068BC018D2EDF80B6CB952BFFB0F0653CC41927985B19DD83D95FE7E0E8F2AAB39885DD647546EB83ADF1F3AF5EB2B7E5C777E3105A692E05E715A213C4E98DF2A3E4158A46F0416A969B578A59390D50D23D310934F38EFC5D30A9F43DEA454F1F6529FE99997BF66AEDDAC79708E2D1FDE27BDE3BBEB72795575FD2C85276B7D693FAFC3426624E5E7F5F661C0D94A169EFEA1480B57A826129E2D1B7789A586FAFE4C7C12BA10DD2D765BECD36A5E7F122CAB8659292BC9A0E8AD81B4BDA759863BF17772081981BFC809B0D934C0087C82A6B3B8AF48F6811BE2C444FC819CAF3D6CE20F37E510E8EB7C1B402CBC42139F7BCE0FAFF989D34C90804B6B7C5CF04D9F7675C0022A2D4B98D43B02FA675909992149DD1DC556421FEF36111C8878D89B274B504BB253BB16A9FF18DA42231A643A4425D30E2A4952697813E254037AD34D7B8861D204A7D7BF95F26DB45EEF4CB2E55AABDA5E3B7015E0CD83FCEF6C535502E1A22103C936C1C59E7655098EF99B3A326B450E0F682D1F543044509054EDF6098B0BED21BB9586DEF1C58C69F75F10C0E69DBECFED2C13340BF75FAAB0D124A210245EF4BA00A2549CFAF92F8F48744F3098A5DA26603BC02C8AA91B0AC35DBFE7050A0B76C4691E89B479B2F04AF8D4250CEC319F75C8F452BE980D19CCF5759C077296FB344B1DCA18DE78C08ED48CCAACE64FEA07F542B98603B796FB1DEA9B92C771A36E93515463AEC9B5E4BEDC92DDD31628C6CE2855D4C883B55AF1D9D5EECEAB693137307210B02ACD09DF9B3E49B2C6395EA24D3A678DF55470A648562C4561DCB35B33FCABF2E40FCBF81A6BE59C67A50177C73009FC0B3B2795E51C63EB3503A84602BF3AABDEB44F92CDBEE2BB328151F80C30C90A1B6C36ED608EF770564E5385A886E452F1D01A8F9351D4A1E54DD2FDAA7D2C86AE9C57144B005451A5EAC7851F96491DE0FC888410ACAAE04388B941519B015535B0283A45189977296932024CFEF87C6EB52A58531D118C3F6814E502B244B9BCCFAAC0F6571F486946A47B2FCEF532A82781E5E1D191A37AC2806BE7FE4C7C64DDBE07298D02EB22728E78355CEBDBB8DC1A49E5974EFC0C68D3B3389F6BE491FC");
        byte[] dataForSign = Forms.hexStringToByte("15555515151515151515");

        // Signing and verification use the same three mode codes, the same length value and the
        // same pre-hashed input, because a PSS signature verifies only under the parameters it was
        // made with.
        byte[] sigData1 = api.genRsaPssSignature(6, 4, 6, 64, Forms.hexStringToByte("569E35980ACB221B37E8A4D83A276AF469E3438F"), 'K', privateKey);
        System.out.println(Forms.byteToHexString(sigData1));
        // This overload receives the public key bytes directly instead of an index, so
        // verification does not depend on a key stored in the device.
        boolean b1 = api.verifyRsaSignatureEx(6, 4, 6, null, 64, Forms.hexStringToByte("569E35980ACB221B37E8A4D83A276AF469E3438F"), publicKey, sigData1);
        if (b1) {
            System.out.println("RSA验签成功。");
        } else {
            System.out.println("RSA验签失败。");
        }
    }


    @Test
    public void RSASignAndV() throws TAException {
        // Signature and verification both refer to key index 4 with the same codes, so the result
        // printed below tests that stored pair.
        byte[] bytes = api.genRsaSignature(4, 7, Forms.hexStringToByte("569E35980ACB221B37E8A4D83A276AF469E3438F"), 4);
        System.out.println("RSA签名值："+Forms.byteToHexString(bytes));
        boolean b = api.verifyRsaSignature(4, 7, Forms.hexStringToByte("569E35980ACB221B37E8A4D83A276AF469E3438F"), 4, bytes);
        System.out.println("RSA验签结果："+b);


        //rsa-pss验签
        byte[] encodeRSASign = api.genRsaSignatureEx(6, 4, 6, 32, "12345678".getBytes(), 4);
        boolean b1 = api.verifyRsaSignatureEx(6, 4, 6, null, 32, "12345678".getBytes(), 4, encodeRSASign);
        System.out.println(b1);


    }

    @Test
    public void calcHMAC() throws TAException {
        // Key and data are identical in every call, so the printed values differ only through the
        // first argument.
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
        // A flag of 1 here takes the IV arguments on both the source and the target side, while
        // the second call passes 0 and empty IVs for both sides.
        byte[] bytes = api.symmTransformCipher(1, "00A","LDAFD7E25E73993F1D8631CD4DB1DD725", "", 0, "",
                4,"00000000000000000000000000000000", 1,"00A", "LC0F615C25A4FBB4DBA3C8C00AA2DCA22", "", 0, "", 4,"00000000000000000000000000000000",
                Forms.hexStringToByte("598d6cc65fa9a4a3c974afa5fd7cbaf3e8cca7e899306d91c038f791bc373faa"));
        // The source and target key arguments are identical, so this converts the data under one
        // key into ciphertext under that same key.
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
}
