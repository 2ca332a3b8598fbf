/*
 * Builds a digital envelope around data encrypted with a fresh key from genWorkKey.
 * sm2ExportSymmkey wraps that key under a public key, and the wrapped key is joined with the data
 * ciphertext into one buffer. generateHASH digests the buffer and generateSignature signs the
 * digest with a private key. The key string from genWorkKey links the data encryption to the
 * export call, so both must use it.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

public class Envelope {
    public static void main(String[] args) throws TAException {
        String cfg = "{[LOGGER];logsw=error;logPath=./logs;[HOST 1];hsmModel=SJJ1310;linkNum=-10;host=192.168.19.21;port=8018;}";
        hsmGeneralFinance hsm = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", cfg));
        byte[] inData = "12345678".getBytes();

        byte[] sm2PublicKey = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004205A95DE63BC8BF7703507C41F48C5B6E5D2043BA490388F66AA9191E1BBF6E4AD96872FEB30CB161884E9449A66FA081C3343AB1EB20BE251EF47664472D4C2");
        String[] sm4Key = hsm.genWorkKey("00A", 'R', 0, "");
        System.out.println("生成随机sm4对称密钥:" + sm4Key[0]);
        System.out.println("生成随机sm4对称密钥校验值:" + sm4Key[1]);
        //数据使用SM4算法加密
        byte[] enc = hsm.generalDataEnc(0, "00A", sm4Key[0], "", 0, "", 4, inData, "");
        System.out.println("随机对称密钥加密的数据结果，按Hex可见字符输出，具体格式请自定义：" + Forms.byteToHexString(enc));

        String[] sm2ExportSymmKey = hsm.sm2ExportSymmkey(sm2PublicKey, "00A", 'R', sm4Key[0], "");
        System.out.println("对端公钥加密的对称密钥密文值:" + sm2ExportSymmKey[0]);
        System.out.println("对端公钥加密的对称密钥校验值:" + sm2ExportSymmKey[1]);
        Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004A97026B39D60B37BB258D5F3E63C9911C7C9097F0BBAAA592ADC89385D2E3A172BA8F742FE51AAEF4B92E364B38F64FE5B6C0B3069AE6416EB6F8E62B2E135B2");
        byte[] SM2privateKey = Forms.hexStringToByte("ABE0BB64DD5E78AE22ED2A77E38AE09343BEF23B9996C7CA8993C5934D9433DBB50F4BDED4F37DAE");

        // 信封：112字节的对称密钥密文，后接数据密文
        byte[] data = new byte[112 + enc.length];
        // The hex-decoded wrapped key must have at least 112 bytes or arraycopy throws
        // IndexOutOfBoundsException. Bytes past 112 are not copied, and the data ciphertext always
        // starts at offset 112.
        System.arraycopy(Forms.hexStringToByte(sm2ExportSymmKey[0]), 0, data, 0, 112);
        System.arraycopy(enc, 0, data, 112, enc.length);
        byte[] hash = hsm.generateHASH(data, 20, null, null);

        System.out.println("使用sm3摘要运算的hash结果值32字节为:" + Forms.byteToHexString(hash));

        // generateSignature receives the digest from generateHASH, not the envelope bytes
        // themselves.
        byte[] sm2Sign = hsm.generateSignature(hash, SM2privateKey, 0);
        System.out.println("扩展-16进制字符串输出sm2私钥生成的签名数据" + Forms.byteToHexString(sm2Sign));
    }
}
