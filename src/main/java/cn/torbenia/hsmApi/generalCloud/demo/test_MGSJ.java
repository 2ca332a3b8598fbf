/*
 * Exercises the PrivacyProtect encryption API through a shared HSMConnectionPool. main builds the
 * pool from the hsm.conf system property, then runs string encryption and string decryption. The
 * other static methods cover byte-array round trips, hex and Base64 ciphertext input, batch
 * encryption and decryption, and the cipher update and shift calls. Every method reads the static
 * hsmPool field, so main must assign it before any of them is called.
 */
package cn.torbenia.hsmApi.generalCloud.demo;

import org.bouncycastle.util.encoders.Base64;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.generalCloud.DataCategory;
import cn.torbenia.hsmApi.generalCloud.DataInfo;
import cn.torbenia.hsmApi.generalCloud.HSMConnectionPool;
import cn.torbenia.hsmApi.generalCloud.PrivacyProtect;
import cn.torbenia.kits.FileUtils;
import cn.torbenia.kits.Forms;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.crypto.ShortBufferException;

public class test_MGSJ {
	/**
	 * Shared by every method here. It holds null until main assigns it, so calling a test method
	 * directly without main passes a null pool to PrivacyProtect.
	 */
	private static HSMConnectionPool hsmPool;

	/**
	 * Each DataInfo pairs a category's integer value from getValue with its text.
	 * generalDataEncrypt takes the pool and that DataInfo and returns a String, which is printed
	 * between dashes so empty or whitespace results stay visible.
	 */
	public static void dataEncryptTest() throws UnsupportedEncodingException, TAException {
		DataCategory dataCategory_CN =DataCategory.DC_CARDID_CN;
		String data_CN = "";
		DataInfo dataInfo_CN = new DataInfo(dataCategory_CN.getValue(), data_CN);
		String result_CN = PrivacyProtect.generalDataEncrypt(hsmPool, dataInfo_CN);
		System.out.println("");
		System.out.println("------"+result_CN+"------");
		DataCategory dataCategory_ADD =DataCategory.DC_ADDRESS;
		String data_ADD = "";
		DataInfo dataInfo_ADD = new DataInfo(dataCategory_ADD.getValue(), data_ADD);
		String result_ADD = PrivacyProtect.generalDataEncrypt(hsmPool, dataInfo_ADD);
		System.out.println("");
		System.out.println("------"+result_ADD+"------");
	}
	/**
	 * Runs byte round trips: encrypt with 119 as the second argument, then decrypt using only the
	 * pool and the ciphertext. The third pass reads a file, encrypts and decrypts its bytes, and
	 * writes the result back out so it can be compared with the input.
	 */
	public static void dataEncrypt_Byte_Test() throws UnsupportedEncodingException, TAException {
		String data_CN = "";
		byte[] enc1 =PrivacyProtect.dataEncrypt(hsmPool, 119, data_CN.getBytes());
		System.out.println("");
		System.out.println("------"+Forms.byteToHexString(enc1)+"------");
		byte[] dec1 = PrivacyProtect.dataDecrypt(hsmPool, enc1);
		// new String uses the platform default charset, the same one getBytes used before
		// encryption, so text round-trips on the same JVM.
		System.out.println(""+new String(dec1));
		String data_NUM = "";
		byte[] enc2 = PrivacyProtect.dataEncrypt(hsmPool, 119, data_NUM.getBytes());
		System.out.println("");
		System.out.println("------"+Forms.byteToHexString(enc2)+"------");
		byte[] dec2 = PrivacyProtect.dataDecrypt(hsmPool, enc2);
		System.out.println(""+new String(dec2));
		String data_ADD = "";
		byte[] fileData = null;
		// If FileToBytes throws IOException, the catch only prints the stack trace and fileData
		// keeps null, which is then passed to dataEncrypt.
		try {
			fileData = FileUtils.FileToBytes("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] enc3 = PrivacyProtect.dataEncrypt(hsmPool, 119, fileData);
		System.out.println("");
		byte[] dec3 = PrivacyProtect.dataDecrypt(hsmPool, enc3);
		FileUtils.FileFromBytes(dec3, "");
	}
	/**
	 * Parses hex ciphertext into bytes and passes it to dataCipherUpdate. It then decrypts each
	 * returned array to check that the new ciphertext still yields the original plaintext.
	 */
	public static void update_Byte()throws UnsupportedEncodingException, TAException {
		byte[] enc1 =PrivacyProtect.dataCipherUpdate(hsmPool, Forms.hexStringToByte(""));
		System.out.println("------"+Forms.byteToHexString(enc1)+"------");
		byte[] dec1 = PrivacyProtect.dataDecrypt(hsmPool, enc1);
		System.out.println(""+new String(dec1));
		byte[] enc2 =PrivacyProtect.dataCipherUpdate(hsmPool, Forms.hexStringToByte(""));
		System.out.println("------"+Forms.byteToHexString(enc2)+"------");
		byte[] dec2 = PrivacyProtect.dataDecrypt(hsmPool, enc2);
		System.out.println(""+new String(dec2));
		System.out.println("");
	}
	/**
	 * Uses the String overload of generalDataDecrypt: ciphertext text in, plaintext text out, one
	 * call per data category.
	 */
	public static void dataDecryptTest() throws UnsupportedEncodingException, TAException {
		String cipherString_CN = "";
		String result_CN = PrivacyProtect.generalDataDecrypt(hsmPool, cipherString_CN);
		System.out.println("");
		System.out.println("------"+result_CN+"------");
		String cipherString_NUM = "";
		String result_NUM = PrivacyProtect.generalDataDecrypt(hsmPool, cipherString_NUM);
		System.out.println("");
		System.out.println("------"+result_NUM+"------");
		String cipherString_BACK = "";
		String result_BACK = PrivacyProtect.generalDataDecrypt(hsmPool, cipherString_BACK);
		System.out.println("");
		System.out.println("------"+result_BACK+"------");
		String cipherString_ADD = "";
		String result_ADD = PrivacyProtect.generalDataDecrypt(hsmPool, cipherString_ADD);
		System.out.println("");
		System.out.println("------"+result_ADD+"------");
	}
	/**
	 * Uses the same four inputs, but Base64-decodes each one first to call the byte[] overload. It
	 * then turns each plaintext back into text with the default charset.
	 */
	public static void dataDecryptByByteTest() throws UnsupportedEncodingException, TAException {
		String cipherString_CN = "";
		byte[] result_CN = PrivacyProtect.generalDataDecrypt(hsmPool, Base64.decode(cipherString_CN));
		System.out.println("");
		System.out.println("------"+new String(result_CN)+"------");
		String cipherString_NUM = "";
		byte[] result_NUM = PrivacyProtect.generalDataDecrypt(hsmPool, Base64.decode(cipherString_NUM));
		System.out.println("");
		System.out.println("------"+new String(result_NUM)+"------");
		String cipherString_BACK = "";
		byte[] result_BACK = PrivacyProtect.generalDataDecrypt(hsmPool, Base64.decode(cipherString_BACK));
		System.out.println("");
		System.out.println("------"+new String(result_BACK)+"------");
		String cipherString_ADD = "";
		byte[] result_ADD = PrivacyProtect.generalDataDecrypt(hsmPool, Base64.decode(cipherString_ADD));
		System.out.println("");
		System.out.println("------"+new String(result_ADD)+"------");
	}
	/**
	 * Decrypts an array of ciphertext strings in one call. TAException is caught and printed, so
	 * on failure the print loop is skipped and the caller gets null instead of an exception.
	 */
	public static  DataInfo[] dataDecryptTestpiliang(String[] data) { 
		DataInfo[] result_CN = null;
		try {
			result_CN = PrivacyProtect.dataDecrypt(hsmPool, data);
			for(DataInfo dataInfo:result_CN) {
				System.out.println(dataInfo.getData());
			}
		} catch (TAException e) {
			e.printStackTrace();
		}
		return result_CN;
	}
	/**
	 * Passes each ciphertext with keyIndex as the third argument to dataCipherShift and prints the
	 * returned string.
	 */
	public static void dataCipherShiftTest() throws UnsupportedEncodingException, TAException {
		int keyIndex=7;
		String cipherString_CN = "";
		String result_CN = PrivacyProtect.dataCipherShift(hsmPool, cipherString_CN,keyIndex);
		System.out.println("");
		System.out.println("------"+result_CN+"------");
		String cipherString_NUM = "";
		String result_NUM = PrivacyProtect.dataCipherShift(hsmPool, cipherString_NUM,keyIndex);
		System.out.println("");
		System.out.println("------"+result_NUM+"------");
		String cipherString_BACK = "";
		String result_BACK = PrivacyProtect.dataCipherShift(hsmPool, cipherString_BACK,keyIndex);
		System.out.println("");
		System.out.println("------"+result_BACK+"------");
		String cipherString_ADD = "";
		String result_ADD = PrivacyProtect.dataCipherShift(hsmPool, cipherString_ADD,keyIndex);
		System.out.println("");
		System.out.println("------"+result_ADD+"------");
	}
	/**
	 * Uses the String overload of dataCipherUpdate. The byte[] overload is the one exercised in
	 * update_Byte.
	 */
	public static void dataCipherUpdateTest() throws UnsupportedEncodingException, TAException {
		String cipherString_CN = "";
		String result_CN = PrivacyProtect.dataCipherUpdate(hsmPool, cipherString_CN);
		System.out.println("");
		System.out.println("------"+result_CN+"------");
		String cipherString_NUM = "";
		String result_NUM = PrivacyProtect.dataCipherUpdate(hsmPool, cipherString_NUM);
		System.out.println("");
		System.out.println("------"+result_NUM+"------");
		String cipherString_BACK = "";
		String result_BACK = PrivacyProtect.dataCipherUpdate(hsmPool, cipherString_BACK);
		System.out.println("");
		System.out.println("------"+result_BACK+"------");
		String cipherString_ADD = "";
		String result_ADD = PrivacyProtect.dataCipherUpdate(hsmPool, cipherString_ADD);
		System.out.println("");
		System.out.println("------"+result_ADD+"------");
	}
	/**
	 * Builds four DataInfo entries, ordered card ID, phone number, account number and address, and
	 * encrypts them in a single call. It returns the String array, which matches the parameter
	 * type of dataDecryptTestpiliang, so the two can be chained.
	 */
	public static String[] dataEncryptTestPiliang() throws UnsupportedEncodingException, TAException {
		DataCategory dataCategory_CN =DataCategory.DC_CARDID_CN;
		String data_CN = "";
		DataInfo dataInfo_CN = new DataInfo(dataCategory_CN.getValue(), data_CN);
		
		DataCategory dataCategory_NUM =DataCategory.DC_PHONE_NUM;
		String data_NUM = "";
		DataInfo dataInfo_NUM = new DataInfo(dataCategory_NUM.getValue(), data_NUM);
		
		DataCategory dataCategory_BACK =DataCategory.DC_ACCOUNTNUM;
		String data_BACK = "";
		DataInfo dataInfo_BACK = new DataInfo(dataCategory_BACK.getValue(), data_BACK);
		
		DataCategory dataCategory_ADD =DataCategory.DC_ADDRESS;
		String data_ADD = "";
		DataInfo dataInfo_ADD = new DataInfo(dataCategory_ADD.getValue(), data_ADD);
		
		DataInfo[] datainfo= new DataInfo[] {dataInfo_CN,dataInfo_NUM,dataInfo_BACK,dataInfo_ADD};
		String[] result = null;
		result = PrivacyProtect.dataEncrypt(hsmPool, datainfo);
		for(String data:result) {
			System.out.println(""+data);
		}
		return result;
	}

	public static void main(String[] args) throws TAException, UnsupportedEncodingException, ShortBufferException {
		// getProperty falls back to "" when hsm.conf is not set. This assignment must come before
		// the test calls, because they all read hsmPool.
		hsmPool = HSMConnectionPool.getInstance(System.getProperty("hsm.conf", ""));
		// Only the string encrypt and decrypt tests run here. The other methods run only when
		// called explicitly after the pool is assigned.
		dataEncryptTest();
		dataDecryptTest();
	}
}
