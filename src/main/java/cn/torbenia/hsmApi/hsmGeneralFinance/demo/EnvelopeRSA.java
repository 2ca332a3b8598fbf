/*
 * Round-trips a digital envelope using RSA key wrapping. generalDataEnc encrypts the data with a
 * key from genWorkKey, rsaExportSymmkeyEx wraps that key under a public key, and the wrapped key
 * and data ciphertext are concatenated and printed. rsaImportSymmkey then unwraps the key with the
 * matching private key, so generalDataDec can restore the text. The unwrapped key string replaces
 * the original only for decryption, so readable output shows that wrapping and unwrapping agree.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import org.bouncycastle.util.encoders.Base64;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

public class EnvelopeRSA {
    public static void main(String[] args) throws TAException {
        String cfg = "{[LOGGER];logsw=error;logPath=./logs;[HOST 1];hsmModel=SJJ1310;linkNum=-10;host=192.168.19.21;port=8018;}";
        hsmGeneralFinance hsm = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", cfg));
        byte[] inData = "12345678江南".getBytes();
        // 1024 RSA公钥
        byte[] rsaPublicKey = Forms.hexStringToByte("30818702818100DC424846ABB2F684163287B2FC4EF187AB5E0B0F7C2DD8C817CAE007D36A2E08F8E8D0F2BD2B6CFDF9CBF11D052A3C599C79B85F0BC942267856960E642112A940BFD835658851F220E4AD8E503A5B3E5BB2AF4A41A9BE027D325A04342C2931720435FF8302DA4E65A4876FC957C9E01FCE887D19168D405D754C70294C82DF020103");
        String[] desKey = hsm.genWorkKey("00A", 'X', 0, "");
        System.out.println("生成随机sm4对称密钥:" + desKey[0]);
        System.out.println("生成随机sm4对称密钥校验值:" + desKey[1]);
        byte[] enc = hsm.generalDataEnc(0, "00A", desKey[0], "", 0, "", 1, inData, "");
        System.out.println("随机对称密钥加密的数据结果，按Hex可见字符输出，具体格式请自定义：" + Forms.byteToHexString(enc));

        // Returns Object[]. Element 0 is cast to byte[] and used as the wrapped key, while element
        // 1 is only printed through string concatenation.
        Object[] rsaExportSymmKey = hsm.rsaExportSymmkeyEx(rsaPublicKey, "00A", desKey[0], "", new byte[0]);
        System.out.println("对端公钥加密的对称密钥密文值:" + Forms.byteToHexString((byte[])rsaExportSymmKey[0]));
        System.out.println("对端公钥加密的对称密钥校验值:" + rsaExportSymmKey[1]);

        // Unlike the fixed 112-byte slot in the SM2 envelopes, the key part here takes the wrapped
        // key's actual length. The envelope is that length plus enc.length bytes, and the data
        // ciphertext starts right after the key.
        byte[] data = new byte[((byte[])rsaExportSymmKey[0]).length + enc.length];
        System.arraycopy(((byte[])rsaExportSymmKey[0]), 0, data, 0, ((byte[])rsaExportSymmKey[0]).length);
        System.arraycopy(enc, 0, data, ((byte[])rsaExportSymmKey[0]).length, enc.length);
        System.out.println(Forms.byteToHexString(data));
       // Prints the same envelope bytes as the line above, in Base64 instead of hex.
       System.out.println(Base64.toBase64String(data));

        // 1024 RSA私钥
        byte[] rsaPrivateKey = Forms.hexStringToByte("000202703D0652C7027B7D94B45A896646A9DC7CA89825FB12121B3CC00E3772CEF2DAA7FC31AA0BA17D6B463A53563B98A3CC242C4F86B3289E4928866D3F8652F5C99A7F8D2372A032D45C7D1269A54DCE0A8C1DFBD978944BEB93CFFE3DAD61B4E2DE9FC7DB1F8572275E1F189FB8BFAC1164B5AEC17CC6C9D6D5370D1071F8BA43A0491AE6B2D5E59C908B05197E37BE4B72A017E3B34A61FBFEFA92CAA875CE9C946C131F0854718B37FEE90608CE1FD783556FFD345092AD008E73FF6BC38A2D172C77130730A378E6897FD0073EF741FC2959FBA5BE057D2CBF0CAE52BD9A7D24BF74871F1DB2271DD315551C5808740FEAAF7308D0F50E4514C5970990F5CA0F8B84ACA3BD26DC89B9D4D4913380EFBBA29C70E065F3A89C3D5E220AC9210BE2146F3210950BE620303008330D11A17DAE7E39453FC02B64074F8A762FF7487290EB7409F796885F24588B5BF354349BA2C2D91B0520F9E1106FBA8204D3069B66CEB24F9F04C6961D1FB0A3231423201B5DB38EAA40CCF76B2E07151B219743EF81F4429FAEA7F1FEC8C0B022C716F55E49CCEF7BFA05C3AB80CDD433DBF4AAEBA1CCDFE77CE4793F7820FA91EB4E46069CA24576771BA644E5A7E4B4407EF9C8B2B217CCDD841019DAE6BDA8FD39852A3CD379ED46A9A7C5138F06D16263CBAF34178805B732C546751B0047CC963C6253A92AA7DAFACE312FCF31F52B5E6F10C443F1D1C97CFB5616AD5A8F98AC1E0A4E192E5B69C921E2BC94562C47F410A2D5F170AAB0B01C7EE7D3C7A870BF2BE4C1780D848B29AA7ED8520C1BEAC44860FA5E531EE766EB3EB0C29C24063B5CD3CA68705BE689708BB84126C7EBC9F04BC6098D35A2B115402C300FC1411FCE");
        // Only the wrapped key from element 0 is unwrapped, not the concatenated envelope. The key
        // type and 'X' match the genWorkKey call that produced the key.
        String[] symmKeyDec = hsm.rsaImportSymmkey("00A", 'X', 0, "", "0000000000000000", (byte[])rsaExportSymmKey[0], rsaPrivateKey);
        System.out.println("私钥解密公钥加密的对称密钥：" + symmKeyDec[0]);
        System.out.println("私钥解密公钥加密的对称密钥的校验值：" + symmKeyDec[1]);
        System.out.println("--------------获取对称密钥后进行对称解密--------------");
        // Decrypts enc directly instead of slicing it out of the envelope. It uses the same
        // algType, key type and padFlag 1 as the encrypt call, so only the key string comes from
        // the unwrap.
        byte[] dec = hsm.generalDataDec(0, "00A", symmKeyDec[0], "", 0, "", 1, enc, "");
        System.out.println("还原解密的结果:"+ new String(dec));
    }
}
