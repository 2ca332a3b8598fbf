/*
 * Parses a Base64 RSA public key with RasKeyUtils, re-encodes its modulus and exponent into the
 * HSM's public-key format, and prints the result as hex. It makes no HSM connection, and its key
 * text matches the public key used in ybzf_transRsaPrivateKey.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import org.bouncycastle.util.encoders.Base64;
import cn.torbenia.hsmApi.hsmGeneralFinance.Utils.RasKeyUtils;
import cn.torbenia.kits.Forms;

import java.io.IOException;
import java.util.ArrayList;

public class ybzf_trensRsaPublicKey {
	public static void main(String[] args) {
		ArrayList<byte[]> publicKey = null;
		try {
		  
			publicKey = RasKeyUtils.loadRsaPublicKey(Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAspejpunubvGKmjLSi5TLzXQhvILF+voFp9kpvoFIkgfoJjUGDkjCUuaqPVQGYzjmhv7hfs6izAi9MSAlnbj5NN31QGdhUIqmoXZVLVVJIR+Y0ol9T36Tk9aw8l5ZK8luAgAEDlRZb0KvSo3IbPsgXqqnv5HtqDgsdx/ijcHUoNiteWPiLgM9PSsvkJN3Bg6wBibTGsghqF9JADdjIUF2E11fGdQ4/2sLGpIUZfehGw1FThRZyxn4cFg12Ah0Gab8lD10iVnD1xoTEDtFmby+hWclMhez8Jnc0Sdz0JVAagXQQvLNL33M/WCcfoo7sRZ5jRx+jfLFU0mrRZ0KMVGVBQIDAQAB"));
		} catch (Exception e) {
			e.printStackTrace();
		}
  
  
		byte[] rsaPublicKey = null;
		try {
			// Element 0 of the parsed list is the modulus and element 1 is the exponent. They must
			// be passed in that order.
			rsaPublicKey = RasKeyUtils.encodeRsaPublicKey(
					publicKey.get(0), //公钥n
					publicKey.get(1)    //公钥e
			);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		System.out.println("转换成加密机格式的公钥:" + Forms.byteToHexString(rsaPublicKey));
	}
}
