/*
 * Verifies a fixed SM2 signature over eight bytes with a given public key and prints the boolean.
 * It then runs the envelope steps: a random SM4 key from the module encrypts a short string and is
 * exported under a peer SM2 public key. The first 112 bytes of that export ciphertext plus the
 * encrypted data are hashed, and the hash is signed. The verification result is only printed, so a
 * false value does not stop the later steps.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

public class TEST_sm2Verify
{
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
        // only the fallback.
        hsmGeneralFinance hsm = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", initString));
        
        // Verification can return true only if these are exactly the bytes the signature was made
        // over.
        byte []SRC_DATA = new byte[]  { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };
        System.out.println(Forms.byteToHexString(SRC_DATA)); 
        byte[] sign = Forms.hexStringToByte("3046022100ca56e4c3fe004a3d98b54da0900af074c5010bb4aa78cbf374f187b8246b2637022100fcb25fba291e3ac566fe349744dd27cb5af03816004669d1b4d428d72aa71d80");
        byte[] pub = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D034200040FE13E4A6A79D6F822B15F23E041A4E941F8E0FEAF3C858357C0320ABE3CDABADD7934892DA76C05817D54BEE121579E9913557C6D5F46FB079686E72F820523");
        boolean b = hsm.verifySM2Signature(new byte[0], 1, SRC_DATA, sign, pub);
        System.out.println(b);
        
        //要加密的源数据
        byte[] inData = new String("12345678").getBytes();
        //对端公钥
        byte sm2PublicKey[] = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D0342000416F1E432B4745FFEFA6C9B0066D8FD8CE95077F52EF2992036E829BDDFC78F6EE03971659CAD28ADD261E7F50C082F455255CB075E356AB56315FAF046F19A6A");
        
        String sm4LMK_keyType = "00A";
      //生成随机sm4密钥，返回密钥密文和校验值
        String[] sm4Key = hsm.genWorkKey(sm4LMK_keyType, 'R', 0, "");
        System.out.println("生成随机sm4对称密钥:"+sm4Key[0]);
        System.out.println("生成随机sm4对称密钥校验值:" + sm4Key[1]);
        
        
        //使用随机生成的对称密钥sm4Key 处理数据
        byte[] enc = hsm.generalDataEnc(0, sm4LMK_keyType, sm4Key[0],"",0,"", 4, inData, "");
        // This enc comes from a call whose first argument is 0 and whose last argument is empty;
        // it becomes the second part of the hash input below.
        System.out.println("随机对称密钥加密的数据结果，按Hex可见字符输出，具体格式请自定义："+ Forms.byteToHexString(enc));
        
        
        
        // Uses sm4Key[0], the same key that produced enc.
        String [] sm2ExportSymmKey =hsm.sm2ExportSymmkey( sm2PublicKey, sm4LMK_keyType, 'R', sm4Key[0], "");
        System.out.println("对端公钥加密的对称密钥密文值:" + sm2ExportSymmKey[0]);
        System.out.println("对端公钥加密的对称密钥校验值:" + sm2ExportSymmKey[1]);
     
        
        
        Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004A97026B39D60B37BB258D5F3E63C9911C7C9097F0BBAAA592ADC89385D2E3A172BA8F742FE51AAEF4B92E364B38F64FE5B6C0B3069AE6416EB6F8E62B2E135B2");
        byte[] SM2privateKey = Forms.hexStringToByte("ABE0BB64DD5E78AE22ED2A77E38AE09343BEF23B9996C7CA8993C5934D9433DBB50F4BDED4F37DAE");
        // 拼接导出的密钥密文(前112字节)和处理后的数据，作为摘要的输入
        byte[] data1 = new byte[112+enc.length];
        // Throws IndexOutOfBoundsException if the decoded export ciphertext is shorter than 112
        // bytes.
        System.arraycopy(Forms.hexStringToByte(sm2ExportSymmKey[0]), 0, data1, 0, 112);
        // For a 16-byte enc, data1 is 128 bytes, with enc at offsets 112 to 127.
        System.arraycopy(enc, 0, data1, 112, enc.length);
          
        // 使用sm3做摘要运算
        byte[] hash =hsm.generateHASH(data1,20, null, null);
        System.out.println("使用sm3摘要运算的hash结果值32字节为:" + Forms.byteToHexString(hash));
        // 用sm2私钥对hash值签名
        byte[] sm2Sign =hsm.generateSignature(hash, SM2privateKey,0);
        System.out.println("扩展-16进制字符串输出sm2私钥生成的签名数据" +Forms.byteToHexString(sm2Sign));

    }
}
