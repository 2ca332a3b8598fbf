/*
 * Converts an RSA key pair from Base64 text into the form the HSM stores. The private key is
 * parsed with RasKeyUtils, and list elements 2 to 7 are each encrypted by generalDataEnc under one
 * LMK-protected data key. The public key's modulus and exponent are re-encoded by
 * encodeRsaPublicKey. symmEncImportRSAkey then takes that encoded public key plus the six
 * ciphertexts and returns the private key encrypted under the LMK. A single hsmGeneralFinance
 * instance from getInstance serves every HSM call, so it must exist before any of them.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import org.bouncycastle.util.encoders.Base64;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.Utils.RasKeyUtils;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

import java.io.IOException;
import java.util.ArrayList;

public class ybzf_transRsaPrivateKey {
	public static void main(String[] args) throws TAException {
		String config =   
				  "{[LOGGER];"    					 //定义日志器
				+ "logsw=error;"						// 日志等级
				+ "logPath=./;"	  					//日志文件保存路径
				+ "[HOST 1];"							//定义服务器
				+ "hsmModel=SJJ1310;"					//密码机型号
				+ "linkNum=-10;"						//连接数
				+ "host=192.168.9.124;"             //加密机IP
				+ "port=8018;"						//加密机端口
				
				+ "[HOST 2];"							//定义服务器
				+ "hsmModel=SJJ1310;"					//密码机型号
				+ "linkNum=-10;"						//连接数
				+ "host=192.168.9.124;"             //加密机IP
				+ "port=8018;"						//加密机端口
				+ "}";
		
		
		// When the hsm.conf system property is set, it replaces the inline config entirely. The
		// inline text only applies when the property is absent; it declares a logger section and
		// two host sections with identical settings.
		hsmGeneralFinance hsm = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", config));
		ArrayList<byte[]> privateKey = null;
		try {
		
			// loadRsaPrivateKey returns the key as a list of byte arrays. The calls below read
			// elements 2 to 7 as d, p, q, dP, dQ and qInv, in that order, so the list must keep
			// that order.
			privateKey = RasKeyUtils.loadRsaPrivateKey(Base64.decode("MIIEvwIBADANBgkqhkiG9w0BAQEFAASCBKkwggSlAgEAAoIBAQCyl6Om6e5u8YqaMtKLlMvNdCG8gsX6+gZd3Ti+oVaLV+mpIRXJKXNF5gb8IJPcRAjA/cX+rqRKFS5hZKGunIt32mFVQ0JKaitsktNhTDxdJ0tDmO7DraKY5nTtQqbasQ6YRYGBEQpnVx9Eicxn+iMhlri/fu1aQGg5S+SCukTy6H88U+IaVt32Ma+Mb0mDRsGGWvEnvJVwP9sCL7NaAAUOJO6W4Fq/zhepnrBs51PvIWBUPAjMAmrnANYBUWNZbazTZGXHZhJAEwIRO2SSfI9KIfPqY4YcvvtAZ1IOcLTbQjUL5o4socc0NTt+tcwvXalZSG1I0cAMVltXiRpiBZSOVeVYGBIMajAUVSddUwSJT0ennFEu7pIQoUtCy8f1A5nih8HtSu9ZkyRLsbX6DKCWBtvRY2zxGO80FHiQkffv+x0mmrJgjiiarFNBP18KAzo5EQqnOMn4zLb/EQyy58HmBJqM/pZEKMaOecKIAMkdGRntLvqyIBD/5Fm3T4UtWBe6+gzBHEBRxB7RqscLoUixvAt8tZe6w8RINDTt1zPIsDJtIz2DE5tjVvCTx5eavM1/nZre6rIocm7i/HUEW9Thm3CpLZKRinoNuseNFfiOJ+0n7InhQQxsqHiAQPH28XDT0nbR7Gsp2b5I9Hnez00+nXDSDL4up6eJV/WXQtHFa/t7dAyisTeyc+2AaBQN1LuYI1VJRC+uYq8L3lQ1rYZEZ3pGFn/bMepJxvNYCLxntErTPYQ8z7k1G4lAQe2mGjjFnS9U4Ei6ssjweVbQmBlVq3FWk6Lnhc6S7TsxTKt45Xvy32eddrkuyL5rMCpqHBWxOD5Z9fgqUM4pkT1BxxZVgIAkueAI1JRmDWmsIfzCyHDRvOkZXdpG44qNhU1g/tAo5b+0qI1IjTcjSUl3pIrEvuHI7Kc4rOzlPtP3daPYVkgxZufmfN9ezS8xuqv8G1ZFvdRFENUcOIes9AVTfizRS6VHKb324QAJrpsgduzCPJabc/k/5nfrUUjmS4qsUipj02eYTYxZ38ORzsynSexvvtQDgJSgET17n/4hhHD7nnQ69FbbXNXb2MSBteiN9JKEnkYZORQvr/yXs7gSnoM4Lcs1iTzh64wqmX8Vv2h4btsHjKXF+5l1ESz4K0syzPpMfHLWCnLG3V9VL9fqHx7MjOYQIO1FEPY54AmNAZAYGgbno4Ve8i6uMB80kI/qkRCFK9q4ouPQqETGT0xgDGtvcRHBMAFufCKJyTriRAJaFN+peWDzDlY3C5OHINvzaNxSDfApyuV+nJtNzkOTaAcwpAyoWJcdcuTM1EtqpXWcpKCKhsICz/Ncby1UDwMMunc2WfVayQ6LQp1+pMtv/GHFyuDfloVvmIn8Spmmx5zo18NuDZ8c4ZwV8HZAwUUhbGvxW2ZqOkGNsT3r2g+BMy0Tw4KIs8ilobtyI/nl4Iz3vS/muifGWBCHc4xAYLQyLO3FeVlEhma6qRCRQ8CVTkAZwQ1YWN6VIFt13ITNqhEaPR7IGoF1wKmWFzfT/EiRpraKcugFtxiKSVnH54OVLoAEtZpcFVmbsM+uo1XuyL=="));
		} catch (Exception e) {
			e.printStackTrace();
		}
  
	    //用数据加密密钥加密私钥分量d、p、q、dp、dq、qinv
		byte[] d    =hsm.generalDataEnc(
				0, 
				"00A", 
				"RDA8F6130FA342D86DA8F6130FA342D86", 
				"", 
				0, 
				"", 
				1, 
				privateKey.get(2), 
				"00000000000000000000000000000000"
		);
		// Every component call uses the same algorithm 0, key type, key ciphertext, pad flag 1 and
		// zero IV, and only the list index changes. In the padding codes listed in DataEncAndDec,
		// flag 1 appends a zero block even when the length is already a multiple of 8.
		byte[] p    =hsm.generalDataEnc(
				0, 
				"00A", 
				"RDA8F6130FA342D86DA8F6130FA342D86", 
				"", 
				0, 
				"", 
				1, 
				privateKey.get(3), 
				"00000000000000000000000000000000"
		);
		byte[] q    =hsm.generalDataEnc(
				0, 
				"00A", 
				"RDA8F6130FA342D86DA8F6130FA342D86", 
				"", 
				0, 
				"", 
				1, 
				privateKey.get(4), 
				"00000000000000000000000000000000"
		);
		byte[] dP     =hsm.generalDataEnc(
				0, 
				"00A", 
				"RDA8F6130FA342D86DA8F6130FA342D86", 
				"", 
				0, 
				"", 
				1, 
				privateKey.get(5), 
				"00000000000000000000000000000000"
		);
		byte[] dQ =hsm.generalDataEnc(
				0, 
				"00A", 
				"RDA8F6130FA342D86DA8F6130FA342D86", 
				"", 
				0, 
				"", 
				1, 
				privateKey.get(6), 
				"00000000000000000000000000000000"
		);
		// qInv is the last of the six components. The import call below takes them in the same d,
		// p, q, dP, dQ, qInv order as they are produced here.
		byte[] qInv =hsm.generalDataEnc(
				0, 
				"00A", 
				"RDA8F6130FA342D86DA8F6130FA342D86", 
				"", 
				0, 
				"", 
				1, 
				privateKey.get(7), 
				"00000000000000000000000000000000"
		);
		
		System.out.println("-------------------------------------------------------");
		
		ArrayList<byte[]> publicKey = null;
		try {
		
			// The public key is parsed into a list in which element 0 is the modulus n and element
			// 1 is the exponent e.
			publicKey = RasKeyUtils.loadRsaPublicKey(Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAspejpunubvGKmjLSi5TLzXQhvILF+voFp9kpvoFIkgfoJjUGDkjCUuaqPVQGYzjmhv7hfs6izAi9MSAlnbj5NN31QGdhUIqmoXZVLVVJIR+Y0ol9T36Tk9aw8l5ZK8luAgAEDlRZb0KvSo3IbPsgXqqnv5HtqDgsdx/ijcHUoNiteWPiLgM9PSsvkJN3Bg6wBibTGsghqF9JADdjIUF2E11fGdQ4/2sLGpIUZfehGw1FThRZyxn4cFg12Ah0Gab8lD10iVnD1xoTEDtFmby+hWclMhez8Jnc0Sdz0JVAagXQQvLNL33M/WCcfoo7sRZ5jRx+jfLFU0mrRZ0KMVGVBQIDAQAB"));
		} catch (Exception e) {
			e.printStackTrace();
		}
  
  
		byte[] rsaPublicKey = null;
		try {
			// Builds the public-key encoding that symmEncImportRSAkey expects from the separate n
			// and e arrays. If an IOException is thrown, it is printed and rsaPublicKey keeps its
			// null start value.
			rsaPublicKey = RasKeyUtils.encodeRsaPublicKey(
					publicKey.get(0), //公钥n
					publicKey.get(1)    //公钥e
			);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		System.out.println("转换成加密机格式的公钥:" + Forms.byteToHexString(rsaPublicKey));
		
		// Passes the encoded public key with the six encrypted components, in their computed
		// order, under key type "000" and a different LMK-protected key than the one that
		// encrypted the components.
		byte[] importPrivateKey      =hsm.symmEncImportRSAkey(
				0, 
				"000", 
				"RC8E2CD5E7944ACEDC8E2CD5E7944ACED", 
				"", 
				99, 
				"", 
				rsaPublicKey, 
				d, 
				p, 
				q, 
				dP, 
				dQ, 
				qInv
		);
		
		// The returned bytes are printed as hex; the label calls them the LMK-encrypted private
		// key.
		System.out.println("转换成加密机格式的私钥(lmk加密的私钥密文):" + Forms.byteToHexString(importPrivateKey));   
		
	}
}
