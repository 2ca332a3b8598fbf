/*
 * Builds an SM2 envelope and opens it again. A key from genWorkKey encrypts the data,
 * sm2ExportSymmkey wraps that key under a public key, and the wrapped key and ciphertext are
 * joined and printed. sm2ImportSymmkey then unwraps the key with a private key, and generalDataDec
 * decrypts the ciphertext with the recovered key string.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import org.bouncycastle.util.encoders.Base64;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

public class EnvelopeSm2 {
    public static void main(String[] args) throws TAException {
        String cfg = "{[LOGGER];logsw=error;logPath=./logs;[HOST 1];hsmModel=SJJ1310;linkNum=-10;host=192.168.19.21;port=8018;}";
        hsmGeneralFinance hsm = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", cfg));
        byte[] inData = "12345678".getBytes();

        byte[] sm2PublicKey = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004A97026B39D60B37BB258D5F3E63C9911C7C9097F0BBAAA592ADC89385D2E3A172BA8F742FE51AAEF4B92E364B38F64FE5B6C0B3069AE6416EB6F8E62B2E135B2");
        String[] sm4Key = hsm.genWorkKey("00A", 'R', 0, "");
        System.out.println("生成随机sm4对称密钥:" + sm4Key[0]);
        System.out.println("生成随机sm4对称密钥校验值:" + sm4Key[1]);
        //数据使用SM4算法加密
        byte[] enc = hsm.generalDataEnc(0, "00A", sm4Key[0], "", 0, "", 1, inData, "");
        System.out.println("随机对称密钥加密的数据结果，按Hex可见字符输出，具体格式请自定义：" + Forms.byteToHexString(enc));

        String[] sm2ExportSymmKey = hsm.sm2ExportSymmkey(sm2PublicKey, "00A", 'R', sm4Key[0], "");
        System.out.println("对端公钥加密的对称密钥密文值:" + sm2ExportSymmKey[0]);
        System.out.println("对端公钥加密的对称密钥校验值:" + sm2ExportSymmKey[1]);

        // 信封：112字节的对称密钥密文，后接数据密文
        byte[] data = new byte[112 + enc.length];
        // Copying a fixed 112 bytes needs the hex-decoded wrapped key to have at least that many,
        // otherwise arraycopy throws IndexOutOfBoundsException. The data ciphertext always begins
        // at offset 112.
        System.arraycopy(Forms.hexStringToByte(sm2ExportSymmKey[0]), 0, data, 0, 112);
        System.arraycopy(enc, 0, data, 112, enc.length);
        System.out.println(Forms.byteToHexString(data));
       System.out.println(Base64.toBase64String(data));

        byte[] SM2privateKey = Forms.hexStringToByte("ABE0BB64DD5E78AE22ED2A77E38AE09343BEF23B9996C7CA8993C5934D9433DBB50F4BDED4F37DAE");

        // Passes the full decoded wrapped key rather than the 112 bytes stored in the envelope,
        // and repeats type 'R' from the genWorkKey call.
        String[] symmKeyDec = hsm.sm2ImportSymmkey("00A", 'R', 0, "", "", Forms.hexStringToByte(sm2ExportSymmKey[0]), SM2privateKey);
        System.out.println("私钥解密公钥加密的对称密钥：" + symmKeyDec[0]);
        System.out.println("私钥解密公钥加密的对称密钥的校验值：" + symmKeyDec[1]);
        System.out.println("--------------获取对称密钥后进行对称解密--------------");
        // Uses enc and padFlag 1 exactly as the encrypt call did, so the key string is the only
        // value that comes from the unwrap.
        byte[] dec = hsm.generalDataDec(0, "00A", symmKeyDec[0], "", 0, "", 1, enc, "");
        System.out.println("还原解密的结果:"+ new String(dec));
    }

}
