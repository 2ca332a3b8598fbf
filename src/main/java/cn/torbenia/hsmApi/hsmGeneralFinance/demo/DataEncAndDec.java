/*
 * Encrypts a Chinese string with generalDataEnc, then decrypts it with generalDataDec using
 * identical key, session, padding and IV arguments. It checks that the round trip restores the
 * original bytes.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

import java.util.Arrays;

public class DataEncAndDec {

    public static void main(String[] args) throws TAException {
        String cfg = "{[LOGGER];logsw=error;logPath=./;[HOST 1];hsmModel=SJJ1310;linkNum=-10;host=192.168.19.21;port=8018;}";
        hsmGeneralFinance test = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", cfg));

        String str = "要加密的数据";

        int algType = 0;
        String keyType = "00A";
        String symmKey= "RDA8F6130FA342D86DA8F6130FA342D86";
        String disperFactor = null;
        int sessionType = 0;
        String sessionFactor = null;
        int padFlag = 4;
        byte []inData = str.getBytes();
        inData = str.getBytes();
        String IV = null;
        byte[] symmEnc = test.generalDataEnc(algType, keyType, symmKey, disperFactor, sessionType,sessionFactor, padFlag, inData,IV);
        System.out.println("16进制字符串输出对称加密结果："+ Forms.byteToHexString(symmEnc)+",如果进行解密，可使用接口功能函数'Forms.hexStringToByte()'将16进制字符串转换为byte[]参与解密。");
        byte[] symmDec = test.generalDataDec(algType, keyType, symmKey, disperFactor, sessionType, sessionFactor, padFlag, symmEnc, IV);
        // Arrays.equals is true only when the decrypted array matches inData in both length and
        // content.
        System.out.println("解密结果与加密数据比较结果:"+ Arrays.equals(symmDec, inData));
        // new String decodes with the platform charset, the same one getBytes encoded with, so the
        // text comes back within one JVM.
        System.out.println("还原解密结果，通过字符集还原原文:"+new String(symmDec));
       try {
           // Keeps the JVM alive for 100 seconds after the round trip; an interrupt only prints
           // its stack trace.
           Thread.sleep(100000);
       } catch (InterruptedException e) {
           e.printStackTrace();
       }
   }
}
