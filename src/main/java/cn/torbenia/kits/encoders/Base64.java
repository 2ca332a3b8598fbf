package cn.torbenia.kits.encoders;

/**
 * Base64编解码，由 org.bouncycastle.util.encoders.Base64 实现
 */
public class Base64 {

	public static byte[] decode(String b64) {
		return org.bouncycastle.util.encoders.Base64.decode(b64);
	}

	public static byte[] decode(byte[] b64) {
		return org.bouncycastle.util.encoders.Base64.decode(b64);
	}

	public static String toBase64String(byte[] data) {
		return org.bouncycastle.util.encoders.Base64.toBase64String(data);
	}
}
