/*
 * Turns an RSA private key given as Base64 text into HSM form. RasKeyUtils.loadRsaPrivateKey
 * splits the key into a list of byte arrays. The six private components at indices 2 to 7 are each
 * encrypted with generalDataEnc under one symmetric key. RasKeyUtils.encodeRsaPublicKey builds the
 * public key from elements 0 and 1. symmEncImportRSAkey then takes the public key and the six
 * ciphertexts, and its result is printed as the private key ciphertext.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import org.bouncycastle.util.encoders.Base64;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.Utils.RasKeyUtils;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

import java.io.IOException;
import java.util.ArrayList;

/**
公钥N为密钥长度
私钥D为密钥长度
P、Q、DP、DQ及QINV为密钥长度的一半
 *
 */
public class transRsaPrivateKeyWithPublicKey_intoHsm {

	public static void main(String[] args) throws TAException {
		String config = "{[LOGGER];logsw=error;logPath=./;[HOST 1];hsmModel=SJJ1310;linkNum=-10;host=192.168.51.208;port=8018;}";
		// When the hsm.conf system property is set, it overrides the inline configuration string.
		hsmGeneralFinance hsm = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", config));
		ArrayList<byte[]> privateKey  = null;
		// Every later step reads privateKey by index, so parsing must succeed and yield at least
		// eight arrays (indices 0 to 7); the catch only prints the stack trace.
		try {
			privateKey = RasKeyUtils.loadRsaPrivateKey(Base64
					.decode("MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDJGHct5FvTFwrB\nOzq2WCxbaGouQaBxiPD2JErwHKX44zMa5Jqa0aEGUx9YfjSvSTn5m+CGHt6qcmXL\nvu2w/urOc33aaRBFysMNX6+8FU34cXXkRSR38smC2qPcJXYpTKW38aAgIbA7aoy0\nImbluuebt0t50vUHd3sgGGUvsJf8yvNk3pM3i9FoMAh/3BAnjNri3JQR2PUSUNZo\nWnNe+2GGtZIfBQqhWfFmaYoLrp0L72ntbKktC/PeLWi5eq2qc0sPMpZtlMBgMxdq\nltOdvvaEPRvYxz8Y4KtLTsj9Bw0YDxBQNMXQM7XevNb5Ejrk+TYxXhJ8WHqhFS9z\nmWCo6jo/NiJJSGZEjrJHPYhhG/pzM1WXESdr/J8Mje795UDDEGtNOtWcEKkqptda\nD7QYPuxrks47hz7/ILpFP92iN/Azcja2yEbZvyUkVlr41jO1hn+Pce18P5QTnWrJ\noUuuOz4/kGjuodGluFLoN27Sz97ALfNIpADN0VryoHW15krHLVN7mD24rklh8PdJ\nqhVWbFtHtxpO3Gu/10K9uKQAA6crK2wGtqvo1fzx8B0KotibWlzrdWODMzBntv7G\nSylw3KuO7TDs3HPvlHAm6Za9uSzjBx6QrpgtdyC2JV6eq58RQVCPQB18ucnK0HOm\n5oQ3XT3zcEx05arbBT3U4Uy3F187m8LwY1jhraM2MHDQpGK5MnrBkXrfmgf2bdYM\nFNHC+GLO5u70xMP5SHPxdKiFmPK/2E2WV+Xu94qJjQE72XTswSpMyABtUr9lFP9y\nmFL/rTGl4zfqX5k+Yd8vE522Z9SYQSzI/9aXjGdz5grnUYoYmhW1bw98qhK+R8v4\npBpG41EXjpXXN1ZcOgbunRGkFTEBbAJUw3ixoyqe4QbFyWAGbaKZ5SiQclUBOO/h\nsM/62rXGe8DuM/nPfIJfkasbAM1auluCU3cF8syjAIJ9cJ1mLM2KW2iL26a1ZLIT\nixzwDKObz7EBcKLAbYv2Gg2bfs6CUXcRpXTUWyNHWgJYiBgEUnfJ7YZ6Js+vKe8i\npiVUjRoKhvCPgXLH4fAGmSA3546rf+a9mUTm2Bpb5nJ4CeOG6qje4unAYL8/3sga\n9hCCpiIq7F3RrzF2igY9j/gz4HlEVWNKL9ZPSDWJaXlg3ZKKMrz61sYGJAaoODjp\nS0wQzfr1cBsxuGD9E+saF3TLuBSWHNzzj7ep8GYATw2E7JLrCgaj3NOVKWWFpGF3\nagfpAIdZ40geoBmRzOCjvzK3u8jNrFJhWzLVTkOAdut8QZQ2fgndGTR0F8Fm5331\nFCsqWBGu9K475y4V/ZMtzxOwS/J2qYY4la2Hr72X/59RbVIK6gBgcEhdgrhTsUUX\npVfnGqE/7x4CTFEpKbbXnC18i06i0oRPmW2MFDP7GmMRNcG0MSJUeInJwfqqKZJM\nWV8KXVVli/spSrcog88A51Ul/ki94LAZj5GTAsWL5wqaBgOFpEsyXKDIsRNwg9Va\nIjJFBm4GBX5edNUSb85ttH4+NFXhrOG4JQwFAmzX3eg9N3L4obDH/i6QOgr3+IIX\nipau3Otxa1ittayCfTxnQCY="));
		} catch (Exception e) {
			e.printStackTrace();
		}
		//d	指数
		byte[] d= hsm.generalDataEnc(0, "00A", "RD85BE64F2F806EF05292BDC5C75C1C48", "", 0, "", 1,  privateKey.get(2), "00000000000000000000000000000000");
		//p素数
		byte[] p= hsm.generalDataEnc(0, "00A", "RD85BE64F2F806EF05292BDC5C75C1C48", "", 0, "", 1,  privateKey.get(3), "00000000000000000000000000000000");
		//q素数
		byte[] q= hsm.generalDataEnc(0, "00A", "RD85BE64F2F806EF05292BDC5C75C1C48", "", 0, "", 1,  privateKey.get(4), "00000000000000000000000000000000");
		//dP
		byte[] dP= hsm.generalDataEnc(0, "00A", "RD85BE64F2F806EF05292BDC5C75C1C48", "", 0, "", 1,  privateKey.get(5), "00000000000000000000000000000000");
		//dQ
		byte[] dQ= hsm.generalDataEnc(0, "00A", "RD85BE64F2F806EF05292BDC5C75C1C48", "", 0, "", 1,  privateKey.get(6), "00000000000000000000000000000000");
		//qInv
		byte[] qInv= hsm.generalDataEnc(0, "00A", "RD85BE64F2F806EF05292BDC5C75C1C48", "", 0, "", 1,  privateKey.get(7), "00000000000000000000000000000000");
		
		// By this point d, p, q, dP, dQ and qInv have each been encrypted in a separate call, all
		// with the same key, key type, algorithm 0, padding 1 and fixed IV.
		System.out.println("-------------------------------------------------------");
		//公钥
		byte[] rsaPublicKey = null;
		try {
			// Combines list elements 0 and 1 into the public-key encoding that symmEncImportRSAkey
			// takes as its first key argument.
			rsaPublicKey = RasKeyUtils.encodeRsaPublicKey(privateKey.get(0), privateKey.get(1));
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("转换成加密机格式的公钥:"+Forms.byteToHexString(rsaPublicKey));
		
		// The arguments follow the same order as the import call in symmKeyExportAsymmKey: public
		// key first, then d, p, q, dP, dQ and qInv. The private parts are the ciphertexts from
		// generalDataEnc above, and the public key is passed in its plain encoding.
		byte[]importPrivateKey= hsm.symmEncImportRSAkey(0, "000", "RC5783DF3335DBBA662FF6B7540F5AA3E", "", 20, "",  rsaPublicKey, d, p,  q,  dP,  dQ,  qInv);
		System.out.println("转换成加密机格式的私钥(lmk加密的私钥密文):"+Forms.byteToHexString(importPrivateKey));
	}

}
