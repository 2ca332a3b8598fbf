/*
 * Exercises the hsmGeneralFinance client with fixed inputs and prints each result instead of
 * asserting on it. The calls cover key import, key generation, export and re-import, OTP
 * generation and checking, signing and verification, key agreement and batch decryption. Every
 * test reaches the client through the api field. That field is built during construction from a
 * config string assembled out of the logpath, host and timeout fields. JUnit Jupiter by default
 * creates a new instance per test method, so each test triggers its own getInstance call, and
 * calls that consume an earlier call's output must keep their order.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.test;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

public class TestApi {

    /**
     * Decoded from hex when the test instance is built; testDXHP and CMCC both import this same
     * key several times under different index values.
     */
    private byte[] publicKey = Forms.hexStringToByte("30818702818100CBA8413F8BF310C3046F40546667F278D566C26252445B053A2D0E4C78B6CE7335E74CE7980F27E48C749181327CA9D3051FFE5C58A41B046450EA5EE001EB5E3CC1DE158C8FF81D03036FAA4F872831A42E15ABB594C90BDC07FBE533ED58E16CAC9C6532852CF53B4D19514F4B4619366AF4B86E81BCA0B78FA3A8A40D93AB020103");

    /**
     * Read only by CMCC, as the key blob handed to genRsaSignature.
     */
    private byte[] privateKey = Forms.hexStringToByte("000202703D0652C7027B7D94B45A896646A9DC7CA89825FB12121B3CC00E376E9B8E4C067D89C70BC34FF62D7D7BE85E2F903F4FFFE4EAD8B6961028BFC867AD3188AE36A94C51262653FCAD30C6A401842B2B98AB350E3BC2E1AFA4C98D9819AC5EC1961973A0FFDF94A2331ABEA06F7611D88E1B5DAD91F1816FE339879AC5D5DD7E7266B7AA7175A7F9017591D7AB01514E92164BFC00586B5E3C25411D3E4710B312382202528680BB6C3058F2A3D1A7DBA2DDA27861B148A7A57BC7E00CEBF877270F9ECB863193CCA3BE19653A6EE2B8B5C2FEE5E15B19ED8FB594FCA4144183E2AA408B8BFB2BABA6A1F53EBC94402193F9E0ECA0B2258099712ACBB533DF45263A332EFC3A6F96C71FBA98FD3D0C72D50D3B6667A313B87CDB434D55DBE4690E0958D75391498A07CB5B363E3D026C498586B86100771ACCBBE652797827F4921CEFFFF3B1B1B7C9E8461E969D38D5FD4240EE50A38D746448CD1F16BA8C86D3DF06C61B05BF9F1ED6C2B691421849BF450C72072406DA5C04E5AB61566B8A8936A57A4EB9DD29B87A31294065151D89EF956A3A5CF9A032A4872ECDB75F4D5D21BAB166C1F4A100A1B3F6B6F7383098DE4840AAE99802D6E0799128BE6D5CE6429455448F8F693D55DE8BDF0C4BBC61CF45E8CC0039DC1DC4E5C8CD63B521EE70415AF6EA9345F66D96C515E25E06D8EB4C943C95C85DCAAAC484D33E764A5F33B831EC73548E92E3376BE2A9572C057EB91A60B04A6AD8EB1E6A597FF8839379344CAA49790E860FAD6C1B8D2B602D71A2B950C0D3F81BD35D41C3A6EF29EA2D6B5989366ECC71751F4840A48D399CB1862316ABC4C78216BB679263617C9613CDA571F0B05A84711DC5C21B4A8034");

    String logpath = "./";
    String host = "192.168.19.21";
    String host1 = "192.168.19.666";
    String timeout = "3";

    /**
     * Field initializers run in textual order, so logpath, host and timeout are already set when
     * this string is built. The format is bracketed section headers followed by
     * semicolon-separated key=value pairs, all inside braces; timeout is a String, so it is
     * spliced in as plain text.
     */
    String strConfig = "{[LOGGER];logsw=error;logPath=" + logpath + ";[HOST 1];hsmModel=EVSM;host=" + host + ";port=8018;linkNum=-30;timeout=" + timeout + ";}";

    /**
     * Runs during construction, after strConfig is set; a TAException here aborts creation of the
     * test instance, so the test fails before its body runs.
     */
    hsmGeneralFinance api = hsmGeneralFinance.getInstance(strConfig);

    /**
     * The empty constructor must still declare TAException because Java requires constructors to
     * declare checked exceptions thrown by instance field initializers, here the getInstance call.
     */
    public TestApi() throws TAException {
    }

    public void testImpl() throws TAException {
        byte[] rsaKey = Forms.hexStringToByte("308206E302010002820181008366CD170EAA25C18865A4D0DB2CAA80764C795248C1FF577FD6081A724A6A38E1B23B9CE39F10211134C760344AEF38E3E2C41ADD1C338B941C744E7D3294DF1EA682C62536C7E71DCFF6F09FE508E74CBF95BB7B8E34B8932A716D0A2C935A28FCD3909B89D8E3B842AFEC1D8CE36FD321439270953E4FD8CEFF6E1C9AA1A940C14079BBE3B061650791CD5397F2FC99CC33F2C751B77FE21E6CE1FFBCBFCC408B18C569992CE558DB05066F6E3121A909CD1561914486F378B912941EC930D549C6A3F698FB2AF68EB8385000684AF7B0E282D1C6BA859FF37F77812B127BA37ADE4593E880E20473579A471529B7D40EC76BE8622C4DE1E5E87607217AAE195168AAE8779EFE53D940151C099485CC0521363F3B36D7CFAC85DEFAE1B910D0D6FEDE7799F6795CF8EB359C50E285E44264D55C1DCE0BB667A02392F1440002CC83EE96E26920F6DB3AE80A7E4496A31B246D06BD061311B0E9572F94D1F778324E3578B15E7770E8DACAF5FE493C4B488034185B0042BC8FF00C44470203020301000102820180391138080803E842DD887B648393A9F701A9A3D5132941CA9007F5DBFA800C12E91E5D9A7D16D34BF12B915D5C48A10D7D973A210A9F595988B934DFF3AAB892103F33B3776D0BB379B49CA41365469121B960FF9C20FE0F9D46851D5C9A50628B4386649AD06AC4377DAAE6AA4CCA6801F343E40106281A486859F1C9F574394C18C1F63C9E1DB7A6C77B5087BA09BB1FD65A4759BE4929FE9BC520FFCECB239B726D8F2B15EDB42B7B6F7AC481405044982F9BD6145F85168F7B1D30FC0FD708B241B1705700E91617F5E83F336685E7D73E313A7E764AEF838689E7472F704B1A4FD2C3B88721DE81C95387D51E2E8151061A50ADE2449A80150E87B85E0F1F9036F586BC9DDFEF142F2A0495A0CC91FABD7A80223C4AE1E84D7FCFE929A04F8285D549024398D17833ABD2E3ABB6E92210B2ADF812A046C4366C43D407E66435C6F03C74CDF0D101A1E992AD61D32F99FA174C5B6807A71FD3ED93811D381D0D70E65D1FB36DFE74015EDE052CFDEE522C10F4D4F3921471584909BB203D0281C100B8BAB2FF4F416A4406F2F8B72F485A6F5ACAD5BA1933189C4323978BA364D1AA4F66508B76BEA6B59AB2145B0F663EDAF02183EB928F73195516B5F428EC88A1EF8DD53C6151246EB1AA76430E54C119E1D19A9526A8D914C77D8B03CDCAEB55F37DA6296A0F5EDBE58E271AD43F89D1455724CCFC893F247842E78143CCA65643E513449190B615C498E7E955A957845A0C0F249B8E1930942E63D62D57D9A871B3B0CC4A43A9C3EB5137AB1233940B664A557B9107AD02EB6A85A3B15B60070281C100B6190A88E22DC0F9CC05A597097432FE16D7861BBA465F98FB78C5F5A50E3DD61607194CBABDA6F97340628EC66BDC4148DD6F3831AA0F8CF2B0C60A25A1A394D6DB2655554A0716609E29982B25D963313FB6AA664A0EAC8A39CE2D0D4DB0E2AF864C0128D5881F2790C89C4B549AD94D058ABDD85CC409D5F424301D896F712DFC8D87FCC196DBE9EFBAF8BA96A771070451DA3AE794424AA48F570E340F213148D0E30EEBC3CE2FBCC21B46D7502BB040FED74C8B4C2BA5AC44FE48A297250281C07786EE2CFE7640311621FEC660C4BB275422EC59C6D665F52E080895A4BAA663418EDD4CF01F7A35058C765959447A2525BD39E3A268493C39EF40FA63C470BFFF05D1D488CF7CF856E30A34674075D5AE64F655CDB6F1075DF12092EC8480F3936258B2715AD2B10BFE87D4F742C984EC0DEFD4E70E5319E0EAC16AC598D483FAD86D382FCBE7D57BE8C81E157C461170465F41FB98DD39AE97B9A7AA9D2E4BAC8E6D36325347B46A3D99FC8A016FA8549E82633ABB31BA32E330E772E9C1DF0281C06AA29B62B160ADC31A50AC399855AD8ED1FD801138B201456AEDBCAF2EEAFA17266B1DCBAB07688267956AA1C55C606CF2A8897AD4CA8BB4B4620476E8B6913E95DB5BC558DEB2EBCDC49103053172EDFD671C27092391184511B8C4F5276BD0338D6770BE62DD05B17BBD9E9916805F84151CBC33B98F2B5B594EDFC64C3730860781320337B28A31A22B5180A2BC8719DED3B8020A9EED7B1C86BC2A1B1E4907BD6665B0D52BA2D09DAEE59E4474344150AE6B91ED78BB8E972507EBAD1AE90281C100B8A1566B4607EB0DE0F893C702B3E36F92E851180B77D2D22A95D44DB9B5C7F9C45AFB53B5E7A4C9C309641C3564A0952CCCEDEE3AECAFB666CE6D4B10989F485D96D7756601757AF2A86942E5AC437046C417E4D18A23360D681D21949C49AE9A39A2B6FFF36F98F2F1F059888477534E2121BA242644724FBFBEBC11D4AA85E3CEABD8D212220C2F9B084F087253109A68D080806A2453A63E49FA699A8CF8B216CAE06743FC33E972BF9FB1EDB19CC32F91EF47DCFB39D7C58E528E5E1902");
        this.api.lodingRsaKey('P', 0, "", rsaKey, 1, "111");
    }

    @Test
    public void testDXHP() throws TAException {
        System.out.println("-------------导入选择存储");
        // This call and the one under the next heading import the same public key and differ only
        // in the index (11 versus 9999) and the label. The printed headings mark the first as the
        // stored import and the second as the unstored one.
        ArrayList<String> bytes = api.importRSAKeyEx(publicKey, 11, "标签1");
        for (int i = 0; i < bytes.size(); i++) {
            System.out.println("存储结果：" + bytes.get(i));
        }

        System.out.println("-------------导入选择不存储");
        ArrayList<String> bytes1 = api.importRSAKeyEx(publicKey, 9999, "12345678");
        for (int i = 0; i < bytes1.size(); i++) {
            System.out.println("不存储结果：" + bytes1.get(i));
        }

        System.out.println("---------------------------------------------------");
        ArrayList<String> RSAData = api.genRSAKeyPairEx(2, 2048, 65537, 33, "标签2");
        for (int i = 0; i < RSAData.size(); i++) {
            System.out.println(RSAData.get(i));
        }

        System.out.println("---------------------------------------------------");

        // Both genWorkKeyEncEx calls use the same key string; the second overload takes an extra
        // char ('R') before the index, and the two calls use different indices (26, 27) and
        // labels.
        ArrayList<String> strings = api.genWorkKeyEncEx("000", 'R', "RA0EC6FB17D76F65B885CF795A47D7EE7", 26, "标签3");
        for (int i = 0; i < strings.size(); i++) {
            System.out.println(strings.get(i));
        }

        ArrayList<String> strings1 = api.genWorkKeyEncEx("000", 'R', "RA0EC6FB17D76F65B885CF795A47D7EE7", 'R', 27, "标签4");
        for (int i = 0; i < strings1.size(); i++) {
            System.out.println(strings1.get(i));
        }

        System.out.println("---------------------------------------------------");

        // These locals are shared by the export call and the import call below, so both see
        // identical protection-key, session-key, padding and IV arguments; changing one here
        // changes both calls.
        int encAlgModel = 0;
        int proKeyType = 0;
        Object proKey = "RA0EC6FB17D76F65B885CF795A47D7EE7";
        String proKeyDisperFactor = "";
        int sessionKeyType = 0;
        String sessionKeyFactor = "";
        String exportKeyType = "000";
        Object exportKey = "RA0EC6FB17D76F65B885CF795A47D7EE7";
        String exporKeyDisperFactor = "";
        String keyHead = "";
        char extendFlag = 'p';
        int PADFlag = 0;
        String IV = "11111111";


        // The result is read at indices 0 and 1 as ciphertext and check value, and both feed the
        // import call below, so export must run first; an array shorter than two would throw
        // ArrayIndexOutOfBoundsException.
        String[] strings3 = api.encExportKeyByProKey(encAlgModel, proKeyType, proKey, proKeyDisperFactor, sessionKeyType, sessionKeyFactor
                , exportKeyType, exportKey, exporKeyDisperFactor, keyHead, extendFlag, PADFlag, IV);

        System.out.println("密  文：" + strings3[0]);
        System.out.println("校验值：" + strings3[1]);

        // Re-imports the ciphertext just exported, under index 28 with its own label, passing the
        // export's check value as the last argument and the same exportKeyType used for export.
        ArrayList<String> strings4 = api.encImportKeyByProKeyEx(encAlgModel, proKeyType, proKey, proKeyDisperFactor, sessionKeyType, sessionKeyFactor
                , exportKeyType, 'R', strings3[0], 'K', 28, "标签5", keyHead, extendFlag, PADFlag, IV, strings3[1]);



        for (int i = 0; i < strings4.size(); i++) {
            System.out.println(strings4.get(i));
        }
        System.out.println("---------------------------------------------------");

    }

    @Test
    public void test111() throws TAException {
        // Only element 0 of the returned list is read, so the call must return at least one entry.
        ArrayList<String> otpF74 = api.generateOtp(0, "R2D037BA8CA56BF1936CF90BCE021AB8D", "00000000000000000000000000000001", 9, new byte[]{},
                "", 1, 4, 0, "000000004E4CC8F6",
                30, "", "12345678", 0,
                "", "", "C97DC596957788CC0DF7CD02414A3AAAB943B6666486F14608BB88DBF96B6678", 0, 6);
        System.out.println(otpF74.get(0));
        // Checks a literal OTP string with the same key and seed arguments as the call above; its
        // returned list is not kept.
        api.verifyOtp(0, "R2D037BA8CA56BF1936CF90BCE021AB8D", "00000000000000000000000000000001", 9, new byte[]{}, "", 1, 4, 50,
                0, "000000004E4CC8F6", 30, 1,
                30, -1, "", "12345678", 0,
                "", "", "C97DC596957788CC0DF7CD02414A3AAAB943B6666486F14608BB88DBF96B6678", 0, "167671");

        /**
         * scmk 算法
         */
        ArrayList<String> otpArray = api.generateOtpSeed(0, "R2D037BA8CA56BF1936CF90BCE021AB8D", "00000000000000000000000000010000", 0,
                "00000000000000000000000000000001", 0, "", 32, 0);
        // Elements 0 to 4 are read by position, so the result must hold at least five entries or
        // get throws IndexOutOfBoundsException.
        System.out.println("IV =:" + otpArray.get(0));
        System.out.println("Seed1 =:" + otpArray.get(1));
        System.out.println("MAC1 =:" + otpArray.get(2));
        System.out.println("Seed2 =:" + otpArray.get(3));
        System.out.println("MAC2 =:" + otpArray.get(4));

        /**
         * SCMK 生成 otp seed
         */
        ArrayList<String> otpF6 = api.generateSeedAndOTP(0, "ZB69AF5EDF3822168", "1234567890ABCDEF1234567890ABCDEF", 0, "",
                "2BC5B524368991CF117EC8E50227DBCA", "00000000000000000000000000000000", 0, "12345678", 0,
                "0000000000000000", 20, 6);
        // Six entries are read by position here (0 to 5), so a shorter result list throws
        // IndexOutOfBoundsException on the first missing index.
        System.out.println("OTP 值:" + otpF6.get(0));
        System.out.println("杂凑结果:" + otpF6.get(1));
        System.out.println("激活码:" + otpF6.get(2));
        System.out.println("IV:" + otpF6.get(3));
        System.out.println("新种子密文:" + otpF6.get(4));
        System.out.println("新种子 MAC 值:" + otpF6.get(5));
        System.out.println("============================================");
        /**
         * 生成 OTP
         */
        ArrayList<String> otpF7 = api.generateOtp(0, "ZB69AF5EDF3822168", "1234567890ABCDEF1234567890ABCDEF", 9,
                new byte[]{}, "", 1, 4, 0,
                "000000004E4CC8F6", 1, "01020304",
                "01020304", 0, "",
                "", "2BC5B524368991CF117EC8E50227DBCA", 0, 4);
        // Entry 0 of this result is passed below as the OTP to verify, so this generate call must
        // come before verifyOtp.
        System.out.println("OTP 值:" + otpF7.get(0));
        System.out.println("杂凑结果:" + otpF7.get(1));
        System.out.println("============================================");
        // Verifies the value just generated with the same key and seed arguments; the returned
        // Integer list is read as direction at index 0 and offset at index 1.
        ArrayList<Integer> integers1 = api.verifyOtp(0, "ZB69AF5EDF3822168", "1234567890ABCDEF1234567890ABCDEF", 9,
                new byte[]{}, "", 1, 4, 2,
                0, "000000004E4CC8F6", 1, 0,
                1, 30, "01020304",
                "01020304", 0, "",
                "", "2BC5B524368991CF117EC8E50227DBCA", 0, otpF7.get(0));
        System.out.println("偏移方向:" + integers1.get(0));
        System.out.println("偏移值:" + integers1.get(1));

    }

    @Test
    public void CMCC() throws TAException {
        System.out.println("-------------导入选择存储");
        // This import result is only printed; the bytes returned by the 9999 import are kept in
        // bytes1 and later serve as the verification key.
        byte[] bytes = api.importRSAKey(publicKey, 99, "12345678");
        System.out.println("存储结果：" + Forms.byteToHexString(bytes));
        System.out.println("-------------导入选择不存储");
        byte[] bytes1 = api.importRSAKey(publicKey, 9999, "12345678");
        System.out.println("不存储结果：" + Forms.byteToHexString(bytes1));
        // The message is ASCII digits, which encode the same in the usual default charsets, so
        // getBytes() yields identical bytes here and at both verifications.
        byte[] sign = api.genRsaSignature(6, 1, "123456789123456789".getBytes(), privateKey);
        System.out.println("签名结果：" + Forms.byteToHexString(sign));

        // This overload takes an int as its first argument (1); its result is printed as the
        // internal check.
        boolean b = api.rsaPublicVerifySignature(1, 1, 6, "123456789123456789".getBytes(), sign, "12345678");
        System.out.println("内部验签结果：" + b);

        // This overload takes the byte[] returned by the 9999 import instead of an int; it must
        // see the same message bytes and signature as the call above.
        boolean b1 = api.rsaPublicVerifySignature(bytes1, 1, 6, "123456789123456789".getBytes(), sign, "12345678");
        System.out.println("外部验签结果：" + b1);

    }

    @Test
    public void testECDH() throws TAException {
        // Performs key agreement on two hex-decoded blobs and returns one string, printed as the
        // agreed key's ciphertext; that string is not passed to the next call.
        String x = api.eccKeyAgreement(30, 0, Forms.hexStringToByte("126A3597453CD9DDC2831A33AB8354360B938F5E748126FD1EB5D080B36A0B70E3C7E86BE3137C61"), Forms.hexStringToByte("3059301306072A8648CE3D020106082A8648CE3D030107034200048587BD465226B2C74ED24E9BCBA60A63959F3E1285A7D2B1872DE172055D5E774E99C3528043B5328B2F39C2918E1D13F32D128547087942C432AD1AF4A6C7E7"), 'X');
        System.out.println("协商出来的密钥密文：" + x);
        // An independent import of a literal key string at index 226; only element 0 of the
        // returned array is read and printed as the check value.
        String[] strings = api.importSymKey("00A", "NAD2F4FC1E7898465AD2F4FC1E7898465AD2F4FC1E7898465AD2F4FC1E7898465", "0000000000000000", 226, "");
        System.out.println("校验值：" + strings[0]);
    }

    @Test
    public void testBatch() throws TAException {
        ArrayList<String> inData = new ArrayList<>();
        inData.add("示例甲公司");
        inData.add("示例乙公司");
        inData.add("91000000000000000X");
        inData.add("");
        inData.add("张三");
        inData.add("李四");
        inData.add("13800000000");
        inData.add("某市某区某路1号");
        inData.add("user@mail.example");

        ArrayList<String> inData1 = new ArrayList<>();
        // The batch holds fifteen strings: two hex strings, one text string and twelve identical
        // digit strings.
        inData1.add("BFBDFB8CE6F1954A6379D0B9C88176D462EC74CEC33163F5DEE0F60EA53AD4BB64D3543EF7F09F8B520BCFF9EC1F7710");
        inData1.add("0EF075E2C9646D7A5B9F4852C4810D01");
        inData1.add("测试数据测试数据测试数据测试数据");
        inData1.add("123456781234567812345");
        inData1.add("123456781234567812345");
        inData1.add("123456781234567812345");
        inData1.add("123456781234567812345");
        inData1.add("123456781234567812345");
        inData1.add("123456781234567812345");
        inData1.add("123456781234567812345");
        inData1.add("123456781234567812345");
        inData1.add("123456781234567812345");
        inData1.add("123456781234567812345");
        inData1.add("123456781234567812345");
        inData1.add("123456781234567812345");

        System.out.println("批量解密结果:");
        // Sends every entry of inData1 in one call and prints each returned element on its own
        // line, in list order.
        ArrayList<String> decrypt = api.blocksDecryptEx("00A", "R0AB9DAFD3FC414366AC155FD7F1EE4EF", "", 0, "", inData1, 1);
        for (int i = 0; i < decrypt.size(); i++) {
            System.out.println(decrypt.get(i));
        }



    }

    @Test
    public void test(){
        // The 10 is only the initial capacity, not the size. The list holds 3 elements, so the
        // next entry is appended at index 3.
        ArrayList<String> inData = new ArrayList<>(10);
        inData.add("示例甲公司");
        inData.add("示例乙公司");
        inData.add("91000000000000000X");
        inData.add("123");
        // Prints 4, one per add call; the 10 given to the constructor sets the capacity only and
        // has no effect on size.
        System.out.println(inData.size());
        // A new byte array is zero-filled, so after the three assignments indices 1 and 4 through
        // 9 still hold 0.
        byte[] bytes = new byte[10];
        bytes[0] = 0x01;
        bytes[2] = 0x03;
        bytes[3] = 0x09;

    }


}
