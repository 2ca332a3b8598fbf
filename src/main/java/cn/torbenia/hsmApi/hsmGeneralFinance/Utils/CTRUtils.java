package cn.torbenia.hsmApi.hsmGeneralFinance.Utils;

public class CTRUtils {
	// adds nLen to the big-endian counter held in the first length bytes of IV, carrying upwards
	public static byte[] handlerIV(int length, byte[] IV, int nLen){
		// Walks from the last byte upward; a carry left after the first byte is dropped, so the
		// counter wraps modulo 2^(8*length).
		nLen += IV[--length] & 0xFF;
        IV[length] = (byte)nLen;
        nLen >>= 8;
        
        // Recursion depth equals length, so a zero length would index IV[-1] and throw.
        return length != 0 ? handlerIV(length, IV, nLen) : IV;
	}
}
