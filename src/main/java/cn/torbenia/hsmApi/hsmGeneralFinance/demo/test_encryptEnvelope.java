/*
 * Exercises the HSM's p7 operations on eight zero bytes. An envelope is built with the certificate
 * and opened with the private key. The data is then signed and verified twice: once with the last
 * p7Sign argument set to 1 (labelled Detach) and once with it set to 0 (labelled ATTACH).
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.FileUtils;
import cn.torbenia.kits.Forms;

import java.io.IOException;

public class test_encryptEnvelope {
public static void main(String[]args) throws TAException,IOException {
	
	String config = "{[LOGGER];logsw=error;logPath=./logs;[HOST 1];hsmModel=SJJ1310;linkNum=-10;host=192.168.51.41;port=8018;}";
	hsmGeneralFinance hsm = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", config));
	
	byte[] inData = new byte[8];
	// The certificate path and the key hex come from the hsm.cert and hsm.key properties. The
	// envelope is built for the certificate but opened with the key, so the two must form one key
	// pair.
	byte[] cert = FileUtils.FileToBytes(System.getProperty("hsm.cert", "C:\\Users\\demo\\Desktop\\测试证书.cer"));
	byte[] key = Forms.hexStringToByte(System.getProperty("hsm.key", "4DD815D9C05EAE0B9D8EFAD0966E4C118C1C17B5950669D22A0F14BD922B45F8311A01574B89F6A7"));
	byte[] enc = hsm.encryptP7Envelope(2,2,inData,cert);
	System.out.println("数字信封： "+Forms.byteToHexString(enc));
	 byte[] dec = hsm.decryptP7Envelop(2, key, enc);
	 System.out.println("解数字信封： "+Forms.byteToHexString(dec));
	 byte[] sign = hsm.p7Sign(7, key, 0,inData, 0, cert, 1);
	 // The signature is printed through new String using the platform charset rather than as hex.
	 System.out.println("Detach签名结果： "+new String(sign));
	 // The second argument mirrors the flag used when signing, and the original inData is supplied
	 // again for the check.
	 boolean verify = hsm.p7VerifySign(7,1, 0, inData, 0, sign);
	 System.out.println("Detach验签结果： "+verify);
	 
	 sign = hsm.p7Sign(7, key, 0,inData, 0, cert, 0);
	 System.out.println("ATTACH签名结果： "+new String(sign));
	
	 verify = hsm.p7VerifySign(7,0, 0, inData, 0, sign);
	 System.out.println("ATTACH验签结果： "+verify);
}	

}
