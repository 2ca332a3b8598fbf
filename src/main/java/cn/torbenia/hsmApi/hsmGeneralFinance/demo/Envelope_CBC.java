/*
 * Walks through one digital-envelope run against a hardware security module. It asks the module
 * for a random SM4 key and encrypts a short string with it. It exports that key under a peer SM2
 * public key, hashes the first 112 bytes of the exported key ciphertext followed by the encrypted
 * data, and signs the hash with an SM2 private key. Each step feeds the next through sm4Key, enc
 * and sm2ExportSymmKey, so the key must exist before encryption and export, and both must finish
 * before the hash input can be built.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

/**
 * <p>Description: SJJ1310 整体流程<br>
 *                 SM4加密数据<br>
 *                 SM2导出密钥<br>
 *                 hash值签名
 * </p>
 */
public class Envelope_CBC
{
    /**
     * No exception is caught, so the first failing module call ends the run with a TAException.
     */
    public static void main(String[] args) throws TAException
    {
        /**
         * 获取密码机实例
         */
        String initString="{[LOGGER];logsw=error;logPath=./logs;"+//日志配置信息
                      "[HOST 1];hsmModel=SJJ1310;"+//密码设备名称
                      "linkNum=-10;"+//连接数
                      "host=192.168.19.21;port=8018;"+//密码机IP及端口
                      "}";
        // System.getProperty returns the hsm.conf system property when it is set, so initString is
        // only the fallback configuration.
        hsmGeneralFinance hsm = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", initString));
        
      //要加密的源数据
        byte[] inData = new String("12345678").getBytes();
        //对端公钥
        byte sm2PublicKey[] = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004205A95DE63BC8BF7703507C41F48C5B6E5D2043BA490388F66AA9191E1BBF6E4AD96872FEB30CB161884E9449A66FA081C3343AB1EB20BE251EF47664472D4C2");
        
        String sm4LMK_keyType = "00A";
      //生成随机sm4密钥，返回密钥密文和校验值
        String[] sm4Key = hsm.genWorkKey(sm4LMK_keyType, 'R', 0, "");
        System.out.println("生成随机sm4对称密钥:"+sm4Key[0]);
        System.out.println("生成随机sm4对称密钥校验值:" + sm4Key[1]);
        
        
        //使用随机生成的对称密钥sm4Key 加密数据
        byte[] enc = hsm.generalDataEnc(1, sm4LMK_keyType, sm4Key[0],"",0,"", 4, inData, "00000000000000000000000000000000");
        System.out.println("随机对称密钥加密的数据结果，按Hex可见字符输出，具体格式请自定义："+ Forms.byteToHexString(enc));
        
        
        
        // Exports the key by element 0 of the genWorkKey result, the same value used for
        // encryption, so the exported key is the one that produced enc.
        String [] sm2ExportSymmKey =hsm.sm2ExportSymmkey( sm2PublicKey, sm4LMK_keyType, 'R', sm4Key[0], "");
        System.out.println("对端公钥加密的对称密钥密文值:" + sm2ExportSymmKey[0]);
        System.out.println("对端公钥加密的对称密钥校验值:" + sm2ExportSymmKey[1]);
     
        
        
        Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004A97026B39D60B37BB258D5F3E63C9911C7C9097F0BBAAA592ADC89385D2E3A172BA8F742FE51AAEF4B92E364B38F64FE5B6C0B3069AE6416EB6F8E62B2E135B2");
        byte[] SM2privateKey = Forms.hexStringToByte("ABE0BB64DD5E78AE22ED2A77E38AE09343BEF23B9996C7CA8993C5934D9433DBB50F4BDED4F37DAE");
        // 拼接导出的密钥密文(前112字节)和加密后的数据，作为摘要的输入
        byte[] data1 = new byte[112+enc.length];
        // Throws IndexOutOfBoundsException if the decoded export ciphertext is shorter than 112
        // bytes; any bytes past 112 are left out of the hash.
        System.arraycopy(Forms.hexStringToByte(sm2ExportSymmKey[0]), 0, data1, 0, 112);
        // enc starts at offset 112; for a 16-byte enc, data1 is 128 bytes with enc at offsets 112
        // to 127.
        System.arraycopy(enc, 0, data1, 112, enc.length);
          
        // 使用sm3做摘要运算
        byte[] hash =hsm.generateHASH(data1,20, null, null);
        System.out.println("使用sm3摘要运算的hash结果值32字节为:" + Forms.byteToHexString(hash));
        // 用sm2私钥对hash值签名
        byte[] sm2Sign =hsm.generateSignature(hash, SM2privateKey,0);
        System.out.println("扩展-16进制字符串输出sm2私钥生成的签名数据" +Forms.byteToHexString(sm2Sign));

    }
}
