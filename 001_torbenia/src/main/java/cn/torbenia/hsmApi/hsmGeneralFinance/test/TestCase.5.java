package cn.torbenia.hsmApi.hsmGeneralFinance.test;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.encoders.Padding;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class TestCase {

    /**
     * JUnit Jupiter creates a new TestCase object for each test method by default, so getInstance
     * runs once per test, not once per class.
     */
    hsmGeneralFinance api = hsmGeneralFinance.getInstance(strConfig);

    @Test
    public void testAES_GCM() throws TAException {
        // Element 0 of the returned list is the ciphertext and element 1 is a String. Only element
        // 0 is passed back to the decrypt call below.
        List<Object> objects = api.encAESGCM256(0,"00A",557,"",0,"","12345678123456".getBytes(),"11","12",12);
        System.out.println(Forms.byteToHexString((byte[])objects.get(0)));
        System.out.println(((String)objects.get(1)));
        // The key type, index and the "11"/"12" strings must match the encrypt call exactly. If
        // only one side changes, the plaintext will not come back.
        byte[]bytes = api.decAESGCM256(0,"00A", 557,"",0,"",(byte[])objects.get(0),"11","12","");
        System.out.println(new String(bytes));
    }



    //对称加密导出rsa密钥对
    @Test
    public void symmEncExportRSAkey() throws TAException {
        Forms.hexStringToByte("30818702818100D1E6EC1E83D033B018C15616FBBEEF85F9922217F8D84723F4668BB0A52FBF1BD113DEB692BE2A2197ABBD8CE504CF542FAB77E215DE954D285CB97D71AFC456BF179F25EDC494C44A46F9D83AFD6DEDCCE27F62053FDFA4BE2B60190AF3CC4FAF6805EDC61AE1214FF993AA94705200B11DB3134B1E86614D90EFFC04218017020103");
        byte[] privateKey =Forms.hexStringToByte("000202703D0652C7027B7D94B45A896646A9DC7CA89825FB12121B3CC00E37D69C2AACFBEE2608681E46B0A534907FBD21920B7F7B369597969EC3FB519182DBEA4A987447463C53C1ECCB7D0652EC30DF0B005A39AB89730F2E2F0DD281789E58F4CC4F0A93A3CC2946394B0E3FA755CB95D89DB9BEF7DDC08790EE0246C9C9749905C87C6402E141458D2BC857312E613FB16F679B7C16F17A755E7FAC40FCF59EE099885B6F7A96119D7F229EE03AD97308C510EA5B38D67B3ADE0A00936FA87620301677BEE809B2733E2D093B50AF3D3678990F4B4B5EA1C2B67D9537C8B5C4FC1A093C0142D92BA5ED37281F737E44B3172544B331F4869147460C674BAAA3E196CFDF685369870F18B22A29BCFAEF104BAC8CE30FDD9EE958D6EDD69A9DA0E9AF08D3D3DDAC8E623073D7D8DBCB8AA8A1FFE387068DCA137D5C1ABAABF4B2716A7230505232FB38AAD058AD03485748C54CB8DC1BB7141FDDF824801943AD83FA8CFA6424CDAD4C6153449FCB80FFA790D6664E4D485DEDE9B9D278E760406323E125E76D3F1D1818AEADC68CB03DBAFF935ED9E36EB9435CABDED04BFE74AF3ABC0DF8E67C8B54789AEF30CA6667F560A10B5C5885F6FF6CF17032FE1B9B5F165477E1F6B55DB238080028CF8431890182B2D2DE9A143F1B866532E266CED21D6F367E3D10DF7217F615B769D4217D8C12EBF581729129511B8FF629EC943E2239274585B4859BE7C52C2B07414A6DAD5B0ED3222ECBD788407EE0F1DF5D09179CECB2C2D39A032FBB4AEA85A2982FFED17F7A7E489D531DC3AA542240E75F1DE9C98843BF184A7066448E2464ACBD45CFE704E9489809402F5D6098DBBFF21F5E10FAC5B80F8EFB6AEFB990D2F8C770");

        // The export returns a list of byte arrays whose order is fixed by the API. The import
        // below relies on that order.
        ArrayList<byte[]>p=api.symmEncExportRSAkey(0,"000","R7E7DB9930AE52D3780AA2799EA6ECAC2","",privateKey, 'P',0x01,0x00,"");
        for(int i =0;i<p.size();i++){
            System.out.println(Forms.byteToHexString(p.get(i)));
        }
        // The import consumes elements 0 to 6 in their exported order. The export must therefore
        // return at least seven arrays, and reordering them breaks the import.
        byte[] LMKPrivateKey = api.symmEncImportRSAkey(0,"000","R7E7DB9930AE52D3780AA2799EA6ECAC2","",99,"",p.get(0),p.get(1),p.get(2),p.get(3),p.get(4),p.get(5),p.get(6));
        System.out.println(Forms.byteToHexString(LMKPrivateKey));
    }

    @Test
    public void geyCMAC() throws TAException {
        // Mode 0x00 treats the data as the only block, so there is no previous result to chain and
        // the last argument is null.
        byte[] only = api.calculateCMAC(0x00, "00A", "LD3304C82D3B42A95890C4260F08944B5","1234567812345678".getBytes(),null);
        System.out.println("唯一一块："+Forms.byteToHexString(only));
        // This is the same single-block CMAC, but the key is selected by internal index 7 instead
        // of a key string.
        byte[] onlyIndex = api.calculateCMAC(0x0, "00A", 7,"1234567812345678".getBytes(),null);
        System.out.println("内部索引唯一一块："+Forms.byteToHexString(onlyIndex));


        // Mode 0x01 starts a chain, so there is no previous value and null is passed.
        byte[] first = api.calculateCMAC(0x01, "00A", "RDA8F6130FA342D86DA8F6130FA342D86","1234567812345678".getBytes(),null);
        System.out.println("第一块："+Forms.byteToHexString(first));
        // Mode 0x02 continues the chain and must receive the result of the previous call. Passing
        // null or a stale value gives a different MAC.
        byte[] middle = api.calculateCMAC(0x02, "00A", "RDA8F6130FA342D86DA8F6130FA342D86","1234567812345678".getBytes(),first);
        System.out.println("中间块："+Forms.byteToHexString(middle));
        // Mode 0x03 closes the chain with the middle result. All three calls must use the same key
        // and run in this order.
        byte[] last = api.calculateCMAC(0x03, "00A", "RDA8F6130FA342D86DA8F6130FA342D86","1234567812345678".getBytes(),middle);
        System.out.println("最后一块："+Forms.byteToHexString(last));
    }

    @Test
    public void testImplAndExport() throws TAException {


        byte[] data = "1abcdef2345".getBytes();
        String symyKey = "RA7FB5D292C8E9A691657E78F9E8AF5C4";
        //rsa 2048
        byte[] rsaPrivateKey = Forms.hexStringToByte("000204B0C12311481889BAD57A5FB9EC3DD32CD15E8DD216F576EBCBE13DDCEE227447EBE13DDCEE227447EB18A958B3CC35F6F86D4FD626B9CE6A3084F7B22169D253C3A0CBC6636C7F98581F906060426FD77D59169EAE0214DA8149FA5CA04D2B4327D0BFA070999160BEA15AB6C95158D20E51E99BF9C471878343649B1A081EAF2B3B29D0DF72C90E86BEA669470B05F92D7EB72EF729E02824A17121B1054012610DBD7591991DF4293C070AE42F43A591C3F7678E69A9295CB7391FDD2ED14DD406642982ECFBB2E7003077A156F190090ACDEAA7DBFCFC2C953B88F4B6178127386086A0303911473783B64C59F770232663723C05F0F78D1B4F353D4DDAE5016860FD6F2623C4EB80D6734436F7C84DBFAF7D71B83871E46990789D001552E7C218E698241EA28854AE65ABEC506B6E601DE2E669D54CE60AFA5419A4313FC4E71ED2A7EEB42EF63EE4C16D094E944A8595C670CC19F6F89869D4722E35149CBECCEF7E2AF52955B80882F2FDC4DB2AC73326D642F2E7692AFE9FB85439707F266E1707F9C1D234019E93DC4FDEDC94410756540ECA9A4C4B98CA31831FD0A4EB5B779371E9716D575F4F3304B2E6EDDCA37CCA08D63656763CF3377DFBE7CCDA4CBBB497CB6398CE7B7A779001ADBC9FAB07D82613C1157A403DBFE037D166CB7DDFE2014AFD08F9B296B564C96EFD397A65CFF270A2DE2DC1F7E0CD5726DC399526749022250A2F45655DEBB1DA3606F717CD58AAB4966363E5481244BE71B46CF4E146DDC134824CF2A449800BED12C8D228F0E36138089C9FB1F00C63A2ECDB00604978D72C467B11885A75E2B33BB6B7BE4ACA6E6C2D96778EE42085B42C9D03D2117DFDD243C47B31E6497FDFDA7F87E7CA5B800AA92029A1C5D958FA49D5D51AE373C8911BE9FC64D4142B968B1107DC8D0B9B7A07854C878B56544E20F33ED0867088A99355DC730956BDD08793B1008A610D1ECE7EAD551E29F4CDB6D5582DFEF660C52F0E2A8003B6D360A8F14ED030C175D0FE40EF5A801DA0E1A5D0A94214787191E5E0C6739CE31E3E75F075DAF288BD4F7C94FC112796FD07D6BE37C643E03DA8353D540C0328BE42B0A3D31DF99E776293AD122E4DEDB99A8B6D2DD0E2DCBA5553D98429546403621C0AD73034346D0B4407F7A376B2E95799028D1482FD544CA26F73F062E8C3693FC87CA67DE83A86F5FBB49414B994A96A97E2D41A4EFA48F713EF4A9543F94CA1526D1133D882A1CF852D30269C97DB3DD7C5D62535F028CBFB3498951F45D31819B4E51E3B826B76B5228A625A9C8FA4E6BD298FAAC60549015EC1D1CC3608EC9F133EBFE389E6FB893A12AC0FBA261C3A4435BAA37CB44473D3B53A3F689675D24FB2CA4F00F3DA8B1ABFCC1EA5941F49740D88307D803DABD386E57BFDBB45D7CC760F9DC6BDE33E01EF106BD3EF9E1DE2D1070BB6EE782F1BCA4EC5E771258C02A6BE1037FA6CADCF1B9E94975B352279B6B0A826ED3A3F0AE3EBBEAB0B382364CA9B4020A563B1830750730783641952A615EA04C26F3D3BC2DCEE0A52A82A411CA46F9C97F4ACBC18F8B060272103315129526D14477E2F7900A8E9A08A60DB3D9780DB4A5EFEF827B1FAC052020F37416A01DC0D98C236367DA3FB67C4F4DE4A584584C891D3CA88FC3C7A08BD2082D9668412E26B2809038A63F4C2");
        byte[] rsaPublicKey = Forms.hexStringToByte("308201080282010100AF7015B45F820186C9998A13A87401171C8D1CCC9D0AD77B2110B0C23033D9856993F4A01DA90E50961C88AFA9ADBFE237B6C4E13FB8B729F809D2C407388A57B57501600A70CC6B8E4279A8067A7E3E954E077AF1809C8293B69272CC47B770F2D6CA31372E54BE057A8FBCDBAC9FA7FEEF25AE31260F3FDA077B33A39FCEC9D3AF1F7EB0C7E845F2799A0A2FF287E142137848864BD8D8D9FEB850DDDD587182A912B4FB726AE87D067CC9ABE16D15FE8BEC937F7270E9F1279F56F253194F8476C9DA52DB2126E2B89398FA3A0905F7FE96577399FB364DB19366091EAE32280F35AD3728BE1BD2971C128BE1F977631323CA3AFA7B0495F34F16A88239F1020103");
        System.out.println("--------外部密钥------------------------------");
        //拿外部密钥进行测试
        Object[]rsaExp0x00 = api.rsaExportSymmkeyEx(rsaPublicKey, "00A",symyKey, "",data);
        System.out.println("公钥加密的对称密钥密文值："+Forms.byteToHexString((byte[])rsaExp0x00[0]));
        System.out.println("密钥校验值："+rsaExp0x00[1]);
        // The import is given the private key that pairs with the public key used for the export.
        // It also receives the check value and the ciphertext from that export.
        String[]rsaImp0x00 = api.rsaImportSymmkey("00A",'R',0x00,"cyztEST",(String)rsaExp0x00[1],(byte[])rsaExp0x00[0],rsaPrivateKey);
        System.out.println(rsaImp0x00[0]);
        System.out.println(rsaImp0x00[1]);

        System.out.println("--------内部密钥------------------------------");
        // Here both the RSA key and the symmetric key are chosen by internal index rather than
        // passed as material.
        Object[] rsaExp0x01 = api.rsaExportSymmkeyEx(0x01, "000",0x02,"",null);
        System.out.println("公钥加密的对称密钥密文值："+Forms.byteToHexString((byte[])rsaExp0x01[0]));
        System.out.println("密钥校验值："+rsaExp0x01[1]);
        String[]rsaImp0x01 = api.rsaImportSymmkey("000",'R',0x00,"cyztEST",(String)rsaExp0x00[1],(byte[])rsaExp0x00[0],rsaPrivateKey);
        System.out.println(rsaImp0x01[0]);
        System.out.println(rsaImp0x01[1]);
}
    @Test
    public void symEncExportECC() throws TAException {
        Forms.hexStringToByte("3056301006072A8648CE3D020106052B8104000A03420004F4A4CF04C58502585B281A32C6CD588481530C81A15C13B3680E86CC5DC880596920566A9293F8E00247ADAC33C863CEF20E380FFFEE3C862B6594377215856C");
        Forms.hexStringToByte("DD2885AE8209427C60C306C0B9273EFCF1EDFF852BB54BC6C6CA0E0790EF93A4EF709CF3F4B68B89");

        // The returned list holds the public key at index 0 and the private key at index 1.
        ArrayList<byte[]> sm2Key = api.symEncExportECCKey(0x00,"000","LC8E2CD5E7944ACEDC8E2CD5E7944ACED","",30,14,null,null);
        System.out.println("公钥："+Forms.byteToHexString(sm2Key.get(0)));
        System.out.println("私钥："+Forms.byteToHexString(sm2Key.get(1)));
    }

    @Test
    public void testTP() throws TAException {
        // Each entry of the returned list is printed as its own line.
        ArrayList<String> list = api.getkeyInfo(0x00,0x34);
        for (int i =0;i<list.size();i++){
            System.out.println(list.get(i));
        }


    }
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
        encrypt.add(bytes);
        // Block mode 0x02 and index 7 mirror the generalDataDec call above.
        ArrayList<byte[]>decrypt= api.blocksDecrypt("00A",7,"",0x00,"",encrypt,0x02);
        System.out.println(new String(decrypt.get(0)));
    }
    @Test
    public void testPadding(){
        // ISO 9797 method 1 appends zero bytes up to a multiple of the block size. For example, 17
        // bytes with a block size of 16 become 32 bytes.
        byte[]bytes2= Padding.ISO9797PaddingMethod1("11111111111111111".getBytes(),16);
        System.out.println(Forms.byteToHexString(bytes2));
        // Unpadding strips trailing zero bytes, so input that itself ends in zero bytes would lose
        // them. This text has none.
        byte[]bytes3= Padding.ISO9797UnPaddingMethod1(bytes2,16);
        System.out.println(new String(bytes3));
    }

    @Test
    public void testECC() throws TAException {

        // Each call generates a fresh key pair for the given curve code, and only element 0 of the
        // result is printed.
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
        byte[]bytes=api.eccSignature(
                0x08,
                0x3D,
                "305E301006072A8648CE3D020106052B81040010034A00040357AF5DFF091F4968101A5B0425F6BBCBC693C1A78982162B828257CF8DEC69EE95E17706175ADBFC5B9A79A0901DF6E4A152BD025E7572965A54D874A47B75D0059B080BB0CE28".getBytes(),
                Forms.hexStringToByte("5BFDC6ABF575A2B2A2EB5BCF2F823168C087871BD8F3EE3732904C4FF04E1459563A4C665FD5283E"),
                0x00
        );
        // The result depends on the data, key, curve code and mode all matching those used to
        // produce the signature.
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
