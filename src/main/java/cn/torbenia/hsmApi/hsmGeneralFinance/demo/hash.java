/*
 * Computes an HSM digest of a 1024-byte zero-filled buffer, using the generateHASH overload that
 * takes the algorithm flag 0x06 first.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;

public class hash {

public static void main(String[] args) throws TAException {
hsmGeneralFinance hsm = hsmGeneralFinance
				.getInstance(System.getProperty("hsm.conf", "D://cacipher.ini"));
byte[] data =new byte[1024];
hsm.generateHASH(0x06, data, null, null);	
}


}
