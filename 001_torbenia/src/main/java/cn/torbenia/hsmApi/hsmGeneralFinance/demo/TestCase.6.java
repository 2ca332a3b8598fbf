package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;
import java.util.ArrayList;

/**
 * Demo that exports an RSA private key's components under a symmetric key, then imports those
 * components back into the hardware security module.
 */
public class TestCase {

    /**
     * Built when each TestCase is constructed, so a failing configuration surfaces during
     * construction, before any test method runs.
     */
    hsmGeneralFinance api = hsmGeneralFinance.getInstance(strConfig);


    /*
    ts指令12：导出对称密钥保护的RSA私钥各分量，再将其导入密码机
     */
    public void symmEncExportRSAkey() throws TAException {
        System.out.println("对称密钥保护导入rsa");

        // 第一步，RSA公钥
        byte[] pubKeyRsa = Forms.hexStringToByte("30818702818100D1E6EC1E83D033B018C15616FBBEEF85F9922217F8D84723F4668BB0A52FBF1BD113DEB692BE2A2197ABBD8CE504CF542FAB77E215DE954D285CB97D71AFC456BF179F25EDC494C44A46F9D83AFD6DEDCCE27F62053FDFA4BE2B60190AF3CC4FAF6805EDC61AE1214FF993AA94705200B11DB3134B1E86614D90EFFC04218017020103");
        // 第二步，导出对称密钥保护的RSA私钥各分量
           byte[] privateKey = Forms.hexStringToByte("000202703D0652C7027B7D94B45A896646A9DC7CA89825FB12121B3CC00E37D69C2AACFBEE2608681E46B0A534907FBD21920B7F7B369597969EC3FB519182DBEA4A987447463C53C1ECCB7D0652EC30DF0B005A39AB89730F2E2F0DD281789E58F4CC4F0A93A3CC2946394B0E3FA755CB95D89DB9BEF7DDC08790EE0246C9C9749905C87C6402E141458D2BC857312E613FB16F679B7C16F17A755E7FAC40FCF59EE099885B6F7A96119D7F229EE03AD97308C510EA5B38D67B3ADE0A00936FA87620301677BEE809B2733E2D093B50AF3D3678990F4B4B5EA1C2B67D9537C8B5C4FC1A093C0142D92BA5ED37281F737E44B3172544B331F4869147460C674BAAA3E196CFDF685369870F18B22A29BCFAEF104BAC8CE30FDD9EE958D6EDD69A9DA0E9AF08D3D3DDAC8E623073D7D8DBCB8AA8A1FFE387068DCA137D5C1ABAABF4B2716A7230505232FB38AAD058AD03485748C54CB8DC1BB7141FDDF824801943AD83FA8CFA6424CDAD4C6153449FCB80FFA790D6664E4D485DEDE9B9D278E760406323E125E76D3F1D1818AEADC68CB03DBAFF935ED9E36EB9435CABDED04BFE74AF3ABC0DF8E67C8B54789AEF30CA6667F560A10B5C5885F6FF6CF17032FE1B9B5F165477E1F6B55DB238080028CF8431890182B2D2DE9A143F1B866532E266CED21D6F367E3D10DF7217F615B769D4217D8C12EBF581729129511B8FF629EC943E2239274585B4859BE7C52C2B07414A6DAD5B0ED3222ECBD788407EE0F1DF5D09179CECB2C2D39A032FBB4AEA85A2982FFED17F7A7E489D531DC3AA542240E75F1DE9C98843BF184A7066448E2464ACBD45CFE704E9489809402F5D6098DBBFF21F5E10FAC5B80F8EFB6AEFB990D2F8C770");
        // Returns the encrypted private-key components; the import step below reads indexes 0
        // through 6, so this list must hold at least seven entries or get throws
        // IndexOutOfBoundsException.
        ArrayList<byte[]> symmEncExportRSAkey = api.symmEncExportRSAkey(0, "000", "R7E7DB9930AE52D3780AA2799EA6ECAC2", "", privateKey, 'P', 1, 0, "");
        System.out.print("私钥各分量密文：");
        // Each component is printed on its own line in export order, the same order the import
        // call expects.
        for (int i = 0; i < symmEncExportRSAkey.size(); i++) {
            System.out.println(Forms.byteToHexString(symmEncExportRSAkey.get(i)));
        }

        // 第三步，将对称密钥保护的RSA私钥各分量导入密码机
        ArrayList<String> strings = api.symmEncImportRSAkey(0, "000", "R7E7DB9930AE52D3780AA2799EA6ECAC2", "", 0X1B,
                "ts指令12", symmEncExportRSAkey.get(0),
                symmEncExportRSAkey.get(1),
                symmEncExportRSAkey.get(2),
                symmEncExportRSAkey.get(3),
                symmEncExportRSAkey.get(4),
                symmEncExportRSAkey.get(5),
                symmEncExportRSAkey.get(6),
                1);
        // Prints every string the import call returns, one per line.
        strings.forEach(s -> System.out.println(s));
    }


}
