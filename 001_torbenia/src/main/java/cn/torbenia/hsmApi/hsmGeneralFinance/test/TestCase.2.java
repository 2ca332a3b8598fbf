package cn.torbenia.hsmApi.hsmGeneralFinance.test;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * These JUnit 5 tests print results and make no assertions, so a test fails only when a call
 * throws TAException or an index into a returned array or list is out of range.
 */
public class TestCase {

    /**
     * JUnit Jupiter creates a fresh TestCase instance per test method by default, so
     * getInstance(strConfig) runs once for every test, not once for the class.
     */
    hsmGeneralFinance api = hsmGeneralFinance.getInstance(strConfig);

    @Test
    public void testGenWorkKey() throws TAException {
        // The number of returned strings is not assumed; the loop prints whatever length comes
        // back.
        String[] strings = api.genWorkKey("000", 'R', 0x1B, "a0指令");
        for (int i = 0; i < strings.length; i++) {
            System.out.println(strings[i]);
        }
    }

    @Test
    public void testGenRSAKeyPair() throws TAException {
        // The list order is fixed by the prints: index 0 is the RSA public key and index 1 the
        // LMK-encrypted private key. Both are byte arrays shown as hex.
        ArrayList<byte[]> bytes = api.genRSAKeyPair(2, 2048, 65537, 1, "ei指令");
        System.out.println("RSA公钥：" + Forms.byteToHexString(bytes.get(0)));
        System.out.println("LMK加密的RSA私钥密文数据：" + Forms.byteToHexString(bytes.get(1)));
    }

    @Test
    public void testRsaImportSymmkey() throws TAException {
        String keyType = "000";
        char keyFlag = 'R';
        int storeKeyIndex = 0x1B;
        String storeKeyLabel = "tw指令";
        String check = "0000000000000000";
        byte[] data = Forms.hexStringToByte("9C3A54C04DD71F5D9CA5EE0C6E53CC94C1D5A81DCBA2F8162274556A57E342C4247E253CB29164356373245BEDDF3AD5638C80C0A707573B0B853EFFA4203134C57DA31ABECE63FD545E5F391DD4396B1F191A66F04019C2144B06D2BA88826B675258168C210CAB0ED56C9047822FDAA7B9127E3F8771A7E722DD88FC2E857BDF40A0B043C7DABA4BE0ED2720D9FF9AE053BE438B7FC434FC57EAE14644662141D52B648677D1CAB48A258C44980D404815763B01AF9E0F1E603FF423056C451A4F2B6704CD3D5CEC3D84610CF8E82FF1EBE49C5A5B7130D6547944F84079A2AADF217514F49090B7AA69957F16991DA36B7E4677D8208D60D97918D279BEBD");
        // The parameter is typed Object, and here it receives the Integer 4 rather than key bytes
        // or a hex string. Keep the argument's runtime type in mind when changing it.
        Object privateKey = 4;

        String[] strings = api.rsaImportSymmkey(keyType, keyFlag, storeKeyIndex, storeKeyLabel, check, data, privateKey);
        // Index 0 is the LMK-encrypted key and index 1 its check value.
        System.out.println("lmk加密数据：" + strings[0]);
        System.out.println("校验值：" + strings[1]);
    }

    @Test
    public void testImportWorkKey() throws TAException {
        //导入的密钥类型 000表示为PK，即TMK/TPK/PVK，根据密钥类型和密钥长度规则生成校验值,规则 ：001 ZPK ；002 PVK；003 TAK；008ZMK；009ZAK；00AKEK;456YMK；456SMK；456SMAC；456SMAC_ENC	18						AN
        String importedKeyType = "000";
        //作为保护密钥的ZMK密钥,zmkKeyType类型的值：
        // 0:ZMKLMK索引号,1:ZMK密钥密文,2:智能卡索引号PIK类型
        Object zmkKey = 8;
        //ZMK密钥密文，当zmk_key_type=1有效
        String importKeyCipherByZmk = "";
        //导入的密钥算法标识 S：单倍长密钥算法,D：双倍长密钥算法,R:AES密钥算法。(智能密码机不支持SM4密钥)
        char importedKeyAlgFlag = 'R';
        //保存密钥的索引位置
        int storeKeyIndex = 0x1B;
        //备注信息
        String storeKeyLabel = "a6指令";
        /*1.导出工作密钥，这里的密钥（TPK）是准备要导入给其他机构的
        如果需要导入的密钥的算法是AES还需要导出的TPK的变量机构生成
        */
        String[] rs = api.exportWorkKey("000", zmkKey, 0x7, 'R');
        // The ZMK-protected ciphertext returned by exportWorkKey becomes the input to
        // importWorkKey. The export must therefore run first, and both calls must receive the same
        // zmkKey object, or the import is handed a ciphertext made under a different protection
        // key.
        importKeyCipherByZmk = rs[0];
        //2.导入工作密钥指令
        String[] strings = api.importWorkKey(importedKeyType, zmkKey, importKeyCipherByZmk, importedKeyAlgFlag, storeKeyIndex, storeKeyLabel);
        //导入密钥密文：lmk方式加密
        System.out.println("lmk密文" + strings[0]);
        //密钥校验值
        System.out.println("校验值" + strings[1]);
    }

    @Test
    public void testImportSymKey() throws TAException {
        //密钥KLMK加密产生的数据块,lmk类型参照ki指令lmkType参数使用
        String keyType = "000";
        //					导入的密钥密文
        String keyCipher = "R72C9C6CB8C580E8672C9C6CB8C580E86";
        //导入的密钥校验值
        String keyCV = "9F1F7BFF6F551138";
        //保存密钥的索引位置
        int keyIndex = 0x1B;
        //保存密钥的标签
        String keyLabel = "ka指令";
        //导入密钥操作
        String[] strings = api.importSymKey(keyType,keyCipher,keyCV,keyIndex,keyLabel);
        // Arrays.toString prints every returned element, because the count is not fixed in this
        // test.
        System.out.println("校验值"+ Arrays.toString(strings));
    }

    @Test
    public void testImportKeyByTranserKey() throws TAException {

        //				密文输入方式 0 密文直接输入，1 密文以固定文件输入  ,目前都是密文直接输入	1										N
        int inputType = 0;
        //				密文密钥的加密算法。00：SCB2 FF：DES(3DES-ECB) 01－表示进行AES加密运算 02-SM4   	2										N
        int encAlgModel = 0;
        //MAC运算算法，0表示按ANSIX9.9，FF表示按银联算法，16表示HMAC-SM3
        int macAlgModel = 0;
        /*				1表示4字节，2表示8字节，4表示16字节，5表示20字节，6表示24字节，7表示26字节，8表示28字节
        16表示32字节，32表示40字节，64表示72字节*/
        int macValueType = 8;
        //				传输密钥密钥类型	密钥方案标记 S：单倍长密钥算法, D：双倍长密钥算法, R：AES密钥算法,密钥方案标记 M：SM4密钥算法	1										A
        String proKeyType = "000";
        //				传输密钥密钥 加密传输密钥的密钥参考传输密钥次主密钥密文 根据proKeyType类型不同，proKey的格式不同	64										AN
        Object proKey = "PDBEA46A78F8C8CE25B546FCFDB0CAFC7";

        //			传输密钥密钥分散因子 若传输密钥为分散后的密钥，需输入		32										AN
        String proKeyDisperFactor = "";

        //				输入密钥密文类型	密钥类型 000:PK传输主密钥方案标记 S：单倍长密钥算法, D：双倍长密钥算法, R：AES密钥算法,密钥方案标记 M：SM4密钥算法KEY_SCOPE1：IKEY_SCOPE2：M	6										ANS
        String imporKeyType = "011";

        //			导入密钥算法标识	1								N
        char imporKeyFlag = 'R';
        //				导入密钥保存存储区域	1								N
        char imporKeyStoreFlag = 'K';
        //			如果是存工作密钥
        int imporKeyImdex = 0x1B;
        //				备注信息	16								AN
        String imPorKeyLabel = "ki指令";
        //				用于MAC运算的密钥类型	密钥方案标记 S：单倍长密钥算法, D：双倍长密钥算法, R：AES密钥算法,密钥方案标记 M：SM4密钥算法	4										ANS
        // 如果macAlgModel = 00 或 FF
        String macKeyType = "999";
        //				用于MAC运算的密钥密钥 根据macKeyType类型不同，macKey密钥格式不同 macKey和MacKeyDisperFactor必须输入一对	比传输密钥多出1位										AN
        Object macKey = "";
        //				用于MAC运算的密钥密钥分散因子 若类型为：G或H，必须输入对应的key	32										AN
        String macKeyDisperFactor = "";
        //			keyHead 密钥信息域
        String keyHead = "";
        //无mac验证
        //接受导入的参数：
        // - 命令头部【1，2】	2										ANS
        String commandHead = "";
        //- 随机数长度Q	4										N
        String random = "";
        //- 初始向量	IV	Q								AN
        String IV = "";
        //- 密钥密文的ascill码，（长度由Q 定义）	Q								H
        String cipher = "FD6F68A1D0D6F7A2A2712F8B7FE9D452";
        //- MAC	MAC		MAC由下面三行的数据计算产生										H
        String cipherMAC = "";
        //执行导入密钥的命令：
        api.importKeyByTranserKey(inputType, encAlgModel, macAlgModel, macValueType, proKeyType, proKey, proKeyDisperFactor, imporKeyType, imporKeyFlag, imporKeyStoreFlag, imporKeyImdex, imPorKeyLabel, macKeyType, macKey, macKeyDisperFactor, keyHead, commandHead, random, IV, cipher, cipherMAC);

    }

    @Test
    public void encExportKeyByProKey1() throws TAException {
//		加密算法	加密传输算法 0：SCB2 FF：DES(3DES)	2										N
        int encAlgModel = 0;
//		传输密钥的密钥类型	密钥类型 000:PK传输主密钥方案标记 S：单倍长密钥算法, D：双倍长密钥算法, R：AES密钥算法密钥方案标记 M：SM4密钥算法	6										ANS
        int proKeyType = 0;
//		传输密钥的密钥 加密传输密钥的密钥参考传输密钥次主密钥密文 根据proKeyType类型不同，proKey的格式不同	64										AN
        Object proKey = "PDBEA46A78F8C8CE25B546FCFDB0CAFC7";
//		传输密钥密钥分散因子 传输密钥密钥分散因子 若传输密钥密钥为分散后的密钥，需输入	32										AN
        String proKeyDisperFactor = "";
//		送加密数据的加密密钥的类型	密钥类型 000:1PK传输主密钥方案标记 S：单倍长密钥算法, D：双倍长密钥算法，R：AES密钥算法,密钥方案标记 M：SM4密钥算法	6										ANS
        int sessionKeyType = 0;
//		送加密数据的加密密钥的分散因子	送加密数据的加密密钥的分散因子	32										AN
        String sessionKeyFactor = "";
//		密钥类型 密钥类型 000:PK传输主密钥方案标记 S：单倍长密钥算法, D：双倍长密钥算法, R：AES密钥算法密钥方案标记 M：SM4密钥算法	6										ANS
        String exportKeyType = "000";
//		密钥类型 密钥分散因子，如果key是分散密钥，必须输入本分散因子		64										AN
        Object exportKey = "R72C9C6CB8C580E8672C9C6CB8C580E86";
//		密钥类型 密钥分散因子		32										AN
        String exporKeyDisperFactor = "";
//		密钥信息域	模拟F2a指令所需keyHead	3								NA
        String keyHead = "";
//		密钥扩展标志	密钥扩展标志 (0=扩展，1=不扩展)。大于单倍长时注意使用。当输入Key的类型为R，该控制字段为必须输入字段	1										A
        char extendFlag = 'p';
//		加密数据填充方式	加密数据填充方式	1										AN
        int PADFlag = 0;
//			加密数据的初始向量 加密数据的初始向量，Pad_flag=01时才输入此域	16										AN
        String IV = "11111111";

        // strings[0] is the ciphertext under the transfer key and strings[1] its check value; both
        // are fed into the import call below.
        String[] strings = api.encExportKeyByProKey(encAlgModel, proKeyType, proKey, proKeyDisperFactor, sessionKeyType, sessionKeyFactor, exportKeyType, exportKey, exporKeyDisperFactor, keyHead, extendFlag, PADFlag, IV);
        System.out.println("密  文：" + strings[0]);
        System.out.println("校验值：" + strings[1]);

        // This round-trips the key exported above. The export's transfer-key arguments are reused
        // unchanged (encAlgModel, proKeyType, proKey, its disperse factor, the session key type
        // and factor, keyHead, extendFlag, PADFlag, IV). strings[0] goes in as the ciphertext and
        // strings[1] as the expected check value, so the export must succeed first and its
        // argument values must stay in step with this call.
        String[] strings1 = api.encImportKeyByProKey(encAlgModel, proKeyType, proKey, proKeyDisperFactor, sessionKeyType, sessionKeyFactor, exportKeyType, 'R', strings[0], 'K', 0x1B, "si指令", keyHead, extendFlag, PADFlag, IV, strings[1]);
        System.out.println("LMK加密的密钥：" + strings1[0]);
        System.out.println("密钥的校验值 ：" + strings1[1] );
    }

    @Test
    public void test111() throws TAException {
        /* - 此指令生成种子密钥
         *冗余			1		N	精度级别 B	1	0-低精度,1-高精度
         *	      - MAC0长度		4		N	精度低时没有；精度高时，取值非0
         * 种子长度		4		N	精度低时取值0；精度高时，取值非0
         * MAC0值		H		精度高时的种子校验值
         * 种子密文		H		精度高时角色密钥加密产生或精度低时由LMK加密
         * 过程密钥 A	1		A	密钥方案标记 	1	S：单倍长密钥算法
         *                             	    D：双倍长密钥算法
         *                             	    R：AES密钥算法
         *                             	    M：SM4密钥算法
         *过程密钥 A 	32/64		H	密钥长度根据密钥类型有所不同	LMK加密数据
         *过程密钥分散因子	1/32		AN	过程密钥分散因子VK A 密钥信息域	3		NA	MAC算法	1	0-ANSI X9.19算法
         *                                	    00-SM4算法
         *return
         *返回码		N	精度低时0；精度高时非0，返回5点（表示0.5天）
         * 种子长度 A 	4		N	取值非0
         * 种子校验值 A 	H		种子密文及其密钥加密产生
         * 种子密文 
         */
            ArrayList<String> otpF6 = api.generateSeedAndOTP(0,"ZB69AF5EDF3822168","1234567890ABCDEF1234567890ABCDEF",0,"","2BC5B524368991CF117EC8E50227DBCA","00000000000000000000000000000000",0,"12345678",0,"0000000000000000",20,6);
            // The indexes 0 to 5 follow the labels printed here. A shorter list from
            // generateSeedAndOTP would throw IndexOutOfBoundsException.
            System.out.println("OTP 值:"+otpF6.get(0));
            System.out.println("杂凑结果:"+otpF6.get(1));
            System.out.println("激活码:"+otpF6.get(2));
            System.out.println("IV:"+otpF6.get(3));
            System.out.println("新种子密文:"+otpF6.get(4));
            System.out.println("新种子 MAC 值:"+otpF6.get(5));
            System.out.println("============================================");

            // An empty byte array is passed here, not null. The result is read at indexes 0 and 1
            // only.
            ArrayList<String> otpF7 = api.generateOtp(0,"ZB69AF5EDF3822168","1234567890ABCDEF1234567890ABCDEF",9,new byte[0],"",1,4,0,"000000004E4CC8F6",1,"01020304","01020304",0,"","","2BC5B524368991CF117EC8E50227DBCA",0,4);
            System.out.println("OTP 值:"+otpF7.get(0));
            System.out.println("杂凑结果:"+otpF7.get(1));

            System.out.println("============================================");

            // The OTP under test is otpF7.get(0), produced by generateOtp just above, so that call
            // must succeed first. The remaining arguments repeat most of the generateOtp values,
            // including the same seed strings and the challenge "01020304".
            ArrayList<Integer> otpF8 = api.verifyOtp(0,"ZB69AF5EDF3822168","1234567890ABCDEF1234567890ABCDEF",9,new byte[0],"",1,4,2,0,"000000004E4CC8F6",1,0,30,1,"01020304","01020304",0,"","","2BC5B524368991CF117EC8E50227DBCA",0,otpF7.get(0));

            // Index 0 is printed as the offset direction and index 1 as the offset value; the list
            // holds Integer values.
            System.out.println("偏移方向:"+otpF8.get(0));
            System.out.println("偏移值:"+otpF8.get(1));

    }

    @Test
    public void testInit() throws TAException, InterruptedException {
        // The last argument is passed as null. The data is "1234567812345678" encoded with the
        // platform default charset.
        api.calculateCMAC(0, "00A", "LD3304C82D3B42A95890C4260F08944B5", "1234567812345678".getBytes(), null);
        api.eccSignature(8,61,"305E301006072A8648CE3D020106052B81040010034A00040357AF5DFF091F4968101A5B0425F6BBCBC693C1A78982162B828257CF8DEC69EE95E17706175ADBFC5B9A79A0901DF6E4A152BD025E7572965A54D874A47B75D0059B080BB0CE28".getBytes(),Forms.hexStringToByte("5BFDC6ABF575A2B2A2EB5BCF2F823168C087871BD8F3EE3732904C4FF04E1459563A4C665FD5283E"),0);
        // The large string argument is hex text turned into bytes by getBytes(), so its ASCII
        // characters are what gets passed, not decoded hex. The same applies to the key argument
        // of eccSignature above.
        api.generalDataEnc(0,"00A",1,null,0,null,1,"4158334342343744323136303342453045393746424141333737454638334333463030303030303030344138453CD7B78208A7C959EEB68176CBD4D449470DC3FF358D06BB5B0BA9CB2C596F4E0186E49142CA8DD987EC916C6B04A8787EE6B85E151A2DE579994000ACA9E9700043F18659A81C89ECBFE43B4962FE11B8FA4A7FAD6FC6526449B2842C6D7E7978005879F1EEECDD351B2ECA4EFFAA1AF12EB7157045B3822A3337C93B77390FC4D64CBE72EE60FAAB7755A41FA27F7BA984F5F746E4A89413C2BCB50DE818AD551E905DEED7954C8EFE66B1BC12ED3C29E940625A7FA744E7E92DD143A8DE37A282CBB123F27AC6D91F20CD0711D5D82244AF0B003181F0E619232BAE7CCF87E9710BC054972CA7DA1F0853BBDD0851620C7FFE1914A2681859AD48EA1A6BCC4C3DE8D97E7317E3618AFA3748267565719BB0FF81A47CB5705A4C159A0FF038E2BCB677599A40E42E756399668DA61EDD93048280A55A905A535D8764F9AAA7CCB78D9A4E2A245DEABF7E3FB5F9BFD84DEDDB043F929DF32008C8EC6F387CF7A0BAC233B6323954A84D0367CDF36580A112E1CF1B3F51B8D20E7504CDFCD130244B212D4933899BC81376AF552CB93D5D8F12B06DE4053F35BD600074298E87FEA291ED626BFF1F4463F836A04289CC5BEB010ED8DD20ECBFD1795A7A7ED259DD5B5C6763B521C3F37BCDBFF93E5335E60E6CCCF457E0695110D58BCE76407B92C8632C6EB5178E50964FDE41CEA10DE0DB20DBDC4CE033DC58DB0A3ADDAAD1FC78067E01B6D467AB737CF13ED27BF2DB67713B204ECD1DA3D8FEDDAB4B1893D0FDB36C6C6CED6026C249939A195531BA5F081CCB80699BF0CCE1ED77DF033A6B7D98F5531DCFA3DE303A78BA56345EBE0EC90379DD237639E7D0BE38E765EFC81E96B45115AEB1477D95ED0D913A98BE249B253F4979F3A0996C6708C413165189F52FF17D6072A9CD1F4FFF1C1201611F05CE460A9B371767AC05BDD6BCF1754767FC02C22C3BD96510BF83F2363957642DA88DA5E9387BFE8BF6B9A555F5799A398276770EBFDE2B1EFBEC1EA8AC41E921E660CB44E690005627E67E9D72DB69CB7615CF1827C98A0C98DE6E6AE08DF9254F8733CB6C9ACBD8A4AAF9D333B092E56C232136DC16D224515D2E25BF74CFF3512E08C35529240CABBD6169E3A5F3E9540818B051FAC362EA3E614AEAED5396B6BA1D81F011B3428113FE92F81F913C5E008D63985BB0D599CE02B5AF91F8ED5879BC48BD80C4CA75B9EC83708B081DA1C76A26688C59964D41618516C31280813766B4E298343A11BFB799665A0083ED67C508E1F5F2266635987AE764F92C685AE677AF751A3957EA77A4F42F1E06190D4E1B117D7353741E93E8E21CC2EFE304BB6AF93F7DA65EA9E9D41536F1AEBC5188EEE52A24FC44619EEF66FEEB210F781C62755BE237AEE19021B8FA3B57203356B9C3A15CFAA12C9B7A65D4D37EE5C71293EB89C73A0834C9F8A6AB4AD52B8ED6BCE782E13C3468DC12121AA0CE6138EA177F9E7E2C6DF0F20932A99FFC140DFB03575E8A04A77CB6339335FD5F608CA64A86F07FA70E39F6BCC053EBD910F25BD7442367F286D57F4050098F95CE50C11D464960D59647A137D555200026C22B563D19BE9CB08D34A225C7BB6A7894D475ECC7C261C3CE411B4FD055685D3CC8EB28382909FAF3B3B40D279045E150AA005951664EDD318537A6AC4A249ACA43D3".getBytes(),null);
        api.genRSAKeyPair(2,2048,65537,0,"");
        // Only generateEccKeyPair is timed. currentTimeMillis is wall-clock time with millisecond
        // granularity, so very short calls can print 0.
        long l = System.currentTimeMillis();
        api.generateEccKeyPair(0,30,"");
        System.out.println("时间："+ (System.currentTimeMillis() - l ));
        api.generateSm2KeyPair(0,"");
        byte[] aPublicKey = Forms.hexStringToByte("308201080282010100DFEB663CE98D2B1008A448386263A754933597CD1FB8E4A9EE96291EDC57D5CF0950238B3C20D75597FA5261356EAA6F7029198026BA8968B661A83F8C22943C201FCB8C48BA85C1FE7DCC69E7C456E8D0D074BCDB795344876592E3CFC10EE0E33769484F22087DF6669CE358D0BC68921AED4DCA750C8AA8C0B1764EDC84BBBDD1A6D8916EE2C03590499F58594CA0D5AC701AF6F2AA94AC12035607D7A933EC9051FFD55358CDEB8C55AE4062A78008D332946BF1127637A39035432305FFD610BA3837E94F17304B4A73D7B1FBC106ADE78F74CA54E5A7D74AFC8BD21C4DBEEBB609091E21DD69B13D3330B20763814B7C7111D5AFBE5BA67F4F0756087D020103");
        byte[] aPrivateKey = Forms.hexStringToByte("000204B0C12311481889BAD57A5FB9EC3DD32CD15E8DD216F576EBCBE13DDCEE227447EBE13DDCEE227447EBE8E16C2E8C8857530CE72897563D7F85B610BFE8066E3B72A438A7835E2FCCE283DB43D8DC458E25679AFFF332B78FB9E61878BEDF3C4CB545040806D084B5EB88AA2182D66C1DE4F14BFDB5920E0E1E200EA02A64B4B06D3F4D918268622D505277D94BD3C017C63D62256F8DA169E5308E39BEBC43C52D015FE85964D43D09E39ACD7BA3F0F81E65939D65B1EA64CB5E48F40CA33BE1CE80D5DACB448DAF1F7B9030DADBC169582B12788CD7521F958E65CD8B8DFB877621D9A104A5AE780E5CD9F94719BD103FA8AEC1EC3BE80217A954140B7FF35FF768FF3B614847CEEBCC7EBEBD643C5B8106CD089FB5EEE6F7A8D33BD99DBD4855CF5F9CF4404C4D2CF9AC30576C805DC404C1FE235BB06C3608A7E60627B44418D0D675231DC7E877A3A74F7F0440AFCADC72E4254D87A5ACFB9453356C3100CC1ECAA72C3B3E39DF300ADC8DB59E20C2250281574E7B69F9FDF73966421577598DD36B95B1C472C84B439371068BC018D2EDF80B6CB952BFFB0F0653CC41927985B19DD83D95FE7E0E8F2AAB39885DD647546EB83ADF1F3AF5EB2B7E5C777E3105A692E05E715A213C4E98DF2A3E4158A46F0416A969B578A59390D50D23D310934F38EFC5D30A9F43DEA454F1F6529FE99997BF66AEDDAC79708E2D1FDE27BDE3BBEB72795575FD2C85276B7D693FAFC3426624E5E7F5F661C0D94A169EFEA1480B57A826129E2D1B7789A586FAFE4C7C12BA10DD2D765BECD36A5E7F122CAB8659292BC9A0E8AD81B4BDA759863BF17772081981BFC809B0D934C0087C82A6B3B8AF48F6811BE2C444FC819CAF3D6CE20F37E510E8EB7C1B402CBC42139F7BCE0FAFF989D34C90804B6B7C5CF04D9F7675C0022A2D4B98D43B02FA675909992149DD1DC556421FEF36111C8878D89B274B504BB253BB16A9FF18DA42231A643A4425D30E2A4952697813E254037AD34D7B8861D204A7D7BF95F26DB45EEF4CB2E55AABDA5E3B7015E0CD83FCEF6C535502E1A22103C936C1C59E7655098EF99B3A326B450E0F682D1F543044509054EDF6098B0BED21BB9586DEF1C58C69F75F10C0E69DBECFED2C13340BF75FAAB0D124A210245EF4BA00A2549CFAF92F8F48744F3098A5DA26603BC02C8AA91B0AC35DBFE7050A0B76C4691E89B479B2F04AF8D4250CEC319F75C8F452BE980D19CCF5759C077296FB344B1DCA18DE78C08ED48CCAACE64FEA07F542B98603B796FB1DEA9B92C771A36E93515463AEC9B5E4BEDC92DDD31628C6CE2855D4C883B55AF1D9D5EECEAB693137307210B02ACD09DF9B3E49B2C6395EA24D3A678DF55470A648562C4561DCB35B33FCABF2E40FCBF81A6BE59C67A50177C73009FC0B3B2795E51C63EB3503A84602BF3AABDEB44F92CDBEE2BB328151F80C30C90A1B6C36ED608EF770564E5385A886E452F1D01A8F9351D4A1E54DD2FDAA7D2C86AE9C57144B005451A5EAC7851F96491DE0FC888410ACAAE04388B941519B015535B0283A45189977296932024CFEF87C6EB52A58531D118C3F6814E502B244B9BCCFAAC0F6571F486946A47B2FCEF532A82781E5E1D191A37AC2806BE7FE4C7C64DDBE07298D02EB22728E78355CEBDBB8DC1A49E5974EFC0C68D3B3389F6BE491FC");
        // The returned array is discarded, so this call has no effect beyond the conversion
        // itself.
        Forms.hexStringToByte("15555515151515151515");
        // The resulting signature bytes are verified below with the same leading numeric arguments
        // and the same hash input. Any change to one call must be mirrored in the other.
        byte[] bytes = api.genRsaPssSignature(0x6,0x4,0x6,0x40, Forms.hexStringToByte("569E35980ACB221B37E8A4D83A276AF469E3438F"), 'K', aPrivateKey);
        System.out.println(Forms.byteToHexString(bytes));
        // The verification inputs mirror the signing call: 0x6, 0x4, 0x6, 0x40, and the identical
        // hex message. The extra null argument is the only parameter that has no counterpart in
        // genRsaPssSignature.
        boolean verifyRsaSignature_128_2_1 = api.verifyRsaSignatureEx(0x6, 0x4, 0x6, null, 0x40, Forms.hexStringToByte("569E35980ACB221B37E8A4D83A276AF469E3438F"), aPublicKey, bytes);
        // The comparison with true adds nothing; the boolean could be used directly.
        System.out.println(verifyRsaSignature_128_2_1 == true ? "RSA验签成功。" : "RSA验签失败。");
    }

    @Test
    public void transferPinSm2ToZpk() throws TAException {
        //设备服务器端公钥
        byte[] publicKey1 = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D0342000456EF89BD2E009A7E9A45FBC63B2D18A2868E4C6D68E34B753B7B91E132CFA585D09126D28BE64734F24BFA0A5CF4ED3AF8919198E706DFB9ADCDEF2F6142E72A");
        //设备服务器端私钥
        byte[] privateKey = Forms.hexStringToByte("508E078E9D76589360758787D452F4F463A12C5BCD717170A9C8582B393141D472F1581DD62E8127");
        //公钥加密
        byte[] bytes = api.SM2PublicKeyEnc("06128566".getBytes(), publicKey1);
        // The printed ciphertext is the same bytes that are later passed to both SM2PrivateKeyDec
        // and transferPinSm2ToZpk.
        System.out.println(Forms.byteToHexString(bytes));
        //私钥解密
        byte[] pan = api.SM2PrivateKeyDec(bytes, privateKey);
        // new String uses the platform default charset, which matches how "06128566" was encoded
        // with getBytes() above.
        System.out.println(new String(pan));
        //密钥转换
        String[] strings = api.transferPinSm2ToZpk(privateKey, 0x1, "R2891CE69C9951CF9AED835002F288A38", 0x1, "123456789012", bytes);
        // Only the first returned element is printed.
        System.out.println(strings[0]);
    }

    @Test
    public void calculateMAC() throws TAException {
        // The empty string argument sits between the key and the data. The data is "12345678" in
        // the default charset.
        String calMac = api.calculateMAC(0x00, 0x01, 0x00, 0x00, "Z3A93E9EBDBEE64C1", "", "12345678".getBytes());
        System.out.println(calMac);
    }

    @Test
    public void pinCheck() throws TAException {
        ArrayList<String> list = new ArrayList<>();
        list.add("111111");
        // The weak-PIN list is set before the PIN encryptions below, so they run with "111111"
        // already registered. Only the returned boolean is printed.
        boolean b = api.weakPinSet(list);
        System.out.println(b);
        String s1 = api.encPinByZpk("R2891CE69C9951CF9AED835002F288A38", 4,
                "123456789012", "1111");
        System.out.println(s1);

        // The account string is empty here, while s1 uses "123456789012". Compare s2 and s3 to see
        // how a different PIN alone changes the output under an empty account.
        String s2 = api.encPinByZpk("R2891CE69C9951CF9AED835002F288A38", 4,
                "", "0000");
        System.out.println(s2);
        String s3 = api.encPinByZpk("R2891CE69C9951CF9AED835002F288A38", 4,
                "", "1111");
        System.out.println(s3);
        // s1 to s3 are gathered into one list in the order they were produced.
        ArrayList<String> listPin = new ArrayList<>();
        listPin.add(s1);
        listPin.add(s2);
        listPin.add(s3);

    }


}
