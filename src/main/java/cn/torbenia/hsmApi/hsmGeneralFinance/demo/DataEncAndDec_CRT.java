/*
 * Encrypts a 6 MiB buffer through generalDataEnc with an explicit IV and writes the ciphertext to
 * a file. It then decrypts with the same arguments and prints whether the whole buffer comes back
 * byte for byte.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.FileUtils;
import cn.torbenia.kits.Forms;

import java.util.Arrays;

public class DataEncAndDec_CRT {

    public static void main(String[] args) throws TAException {
        String cfg = "{[LOGGER];logsw=error;logPath=./;[HOST 1];hsmModel=SJJ1310;linkNum=-10;host=192.168.9.124;port=8018;}";
        hsmGeneralFinance test = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", cfg));


        String str = "1234567890123456";

        int algType = 4;
        String keyType = "00A";
        String symmKey= "L15AFED1C9177602709BD2D7A0A61C59A";
        String disperFactor = null;
        int sessionType = 0;
        String sessionFactor = null;
        int padFlag = 4;
        byte []inData = str.getBytes();
        // The buffer is 6 × 1024 × 1024 = 6,291,456 zero bytes. The 16-byte string lands at
        // offsets 1024 to 1039, and every other byte stays zero.
        byte[] data = new byte[1024*1024*6];
        System.arraycopy(inData, 0, data, 1024, inData.length);
        // Unlike the null or empty IV in the other generalDataEnc demos, the IV here is a
        // 32-character hex string. The decrypt call must receive the same value.
        String IV = "00000000000000000000000000000000";
        byte[] symmEnc = test.generalDataEnc(algType, keyType, symmKey, disperFactor, sessionType,sessionFactor, padFlag, data,IV);

        FileUtils.FileFromBytes(symmEnc,"C:/Users/demo/Desktop/encData1");


        System.out.println("16进制字符串输出对称加密结果："+ Forms.byteToHexString(symmEnc)+",如果进行解密，可使用接口功能函数'Forms.hexStringToByte()'将16进制字符串转换为byte[]参与解密。");
        byte[] symmDec = test.generalDataDec(algType, keyType, symmKey, disperFactor, sessionType, sessionFactor, padFlag, symmEnc, IV);
        // Compares the entire 6 MiB buffer, padding zeros included, against the decrypted result.
        System.out.println("还原解密结果，通过字符集还原原文:"+ Arrays.equals(data, symmDec));
   }
}
