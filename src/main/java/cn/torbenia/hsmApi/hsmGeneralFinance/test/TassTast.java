/*
 * Builds and opens an SM2/SM4 digital envelope with the HSM. enveopEnc obtains a random SM4 key
 * from the HSM, encrypts that key's string bytes with the SM2 public key, and encrypts the data
 * with SM4 under the key. It returns the SM2 part followed by the SM4 part. enveopDec prepares the
 * SM2 private key through generalDataEnc, splits the envelope after 129 bytes, recovers the SM4
 * key with SM2PrivateKeyDec, and decrypts the remainder. Both methods share the static api, which
 * the static block creates from hsm.conf or the built config.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.test;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

public class TassTast {
     /**
      * 128 hex characters, giving 64 bytes of public key that enveopEnc appends after the fixed
      * DER prefix.
      */
     private static String  publicKey = "8A7DABC3D231F0675DF58D0908705F5CB7AABC8F0494CCC829DBF1A584356CC8E9E412F151CB9B8D9FF9C8A8733B43BB15EAF72C816D77B4AF8F3AFA4C90E3EC";
	  
	  /**
	   * 64 hex characters, giving a 32-byte private key that enveopDec wraps in a header and
	   * trailer before encrypting it.
	   */
	  private static String privateKey ="1A35F8D233603759F65FDF65343D98CFDE7FA5F7ED860E3D740589A24F5D3D77";
	  private static String logpath="./";
	  //测试机器
	   private static String host="192.168.19.21";
	   private static String timeout="30";
	   
	   /**
	    * Assembled from the fields above. It is used only when the hsm.conf system property is
	    * absent.
	    */
	   private static String strConfig="{[LOGGER];logsw=error;logPath="+logpath+";"
				+"[HOST 1];hsmModel=EVSM;host="+host+";port=8018;linkNum=-30;timeout="+timeout+";}";												
	 
	   private static  hsmGeneralFinance api;
		
		static {
			try {
				api = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", strConfig));
			} catch (TAException e) {
				
				e.printStackTrace();
			}
		}
	/**
	 * Holds no state; every method and field is static.
	 */
	public TassTast() throws TAException {
	}



	/**
	 * Round-trips "123456": the envelope is printed as hex, then opened and printed as text.
	 */
	public static void main(String[] args) throws Exception {
		  String inputstr="123456";
		 byte[] bytes = enveopEnc(publicKey,inputstr.getBytes());
		 System.out.println("封装结果："+Forms.byteToHexString(bytes));
		 byte[] bytes1 = enveopDec(privateKey,bytes);
		 System.out.println("解装结果："+new String(bytes1));
		
	}
	/**
	 * The SM4 key string is itself the plaintext of the SM2 encryption, so enveopDec must turn the
	 * recovered bytes back into that same string.
	 */
	public static byte[] enveopEnc(String pubKey,byte[] inData) throws Exception
	{
			//====密码机封装====
			 //在公钥前拼接SM2公钥的DER编码头
		    String sm2PublicDer="3059301306072A8648CE3D020106082A811CCF5501822D03420004"+pubKey;
			
			/*
			 * 生成随机SM4密钥
			 */
			String[] SM4Key = api.genRandomKey("00A",'R', '\0', 0, "");
			
			//用SM2公钥加密SM4密钥
			byte[] sm2PubKeyEnc= api.SM2PublicKeyEnc(SM4Key[0].getBytes(),Forms.hexStringToByte(sm2PublicDer));
			/*
			 * 用随机SM4密钥对明文进行sm4算法加密
			 */
			byte[] sm4Enc = api.generalDataEnc(
					0, 
					"00A",
					SM4Key[0],
					null, 
					0, 
					null,
					4,//填充法1(首位补80,剩下补00)
					inData,
					null            
			);
			 // The layout is the SM2 ciphertext first, then the SM4 ciphertext. enveopDec finds
			 // the boundary only by assuming the SM2 part is 129 bytes long.
			 int len= sm2PubKeyEnc.length + sm4Enc.length;
			 byte [] result=new byte[len];
			 System.arraycopy(sm2PubKeyEnc, 0, result, 0, sm2PubKeyEnc.length);
			 System.arraycopy(sm4Enc, 0, result, sm2PubKeyEnc.length, sm4Enc.length);
			 return result;
	}

	public static byte[] enveopDec(String pirKey,byte[] inData) throws TAException
	{
		    //组装私钥结构：前缀"20000000"+私钥+"00000000"
			String str ="20000000"+pirKey+"00000000";
			// The wrapped key is 8 + 64 + 8 = 80 hex characters, or 40 bytes. Since 40 is a
			// multiple of 8, pad flag 5 adds no block.
			byte[] SM2PrivateKey = api.generalDataEnc(
					0, 
					"00A",
					"Y0CEDFFF6FB5A3AF7D1DAA029BEE3331E0CEDFFF6FB5A3AF7",
					null, 
					0, 
					null,
					5,//右补0，数据为8的整数倍则不增加块
					Forms.hexStringToByte(str),
					null            
			);
		    
			//截取得到的前129字节给后台解密
			byte[] sm4PirKey = new byte[129];
			// Everything after the first 129 bytes is the SM4 ciphertext. An input shorter than
			// 129 bytes makes this size negative, and Java throws NegativeArraySizeException.
			byte[] data = new byte[inData.length - sm4PirKey.length];
			System.arraycopy(inData, 0, sm4PirKey, 0, sm4PirKey.length);
			System.arraycopy(inData, sm4PirKey.length, data, 0, data.length);
			// The recovered bytes are the SM4 key string from enveopEnc, and the new String call
			// below rebuilds it as a symmKey argument.
			byte[] sm4Key = api.SM2PrivateKeyDec(sm4PirKey, SM2PrivateKey);
			// Pad flag 4 matches the flag used in enveopEnc, so the padding is read the same way
			// it was written.
			byte[] sm4Dec = api.generalDataDec(
					0, 
					"00A",
					new String(sm4Key),
					null, 
					0, 
					null,
					4,//填充法1(首位补80,剩下补00)
					data,
					null            
			);
		return sm4Dec;
	}

  
}
