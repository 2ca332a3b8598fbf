/*
 * Encrypts a list of seven byte blocks in one module call, then decrypts the returned list with
 * the same key and arguments. It checks only the first block against its original and prints every
 * decrypted block as text.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

import java.util.ArrayList;
import java.util.Arrays;

public class blocksEncrypt_Decrypt
{
    public static void main(String[] args) throws TAException
    {
        
        hsmGeneralFinance hgf = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", 
                "{[LOGGER];logsw=error;logPath=/log/;" +
                "[HOST 1];hsmModel=SJJ1310;host=192.168.19.21;linkNum=-3;timeout=15;" + 
        		"port=8018;}"));
        ArrayList<byte[]> inData = new ArrayList<>(); 
        // 第一块为4096字节，数据放在末尾
        byte []aa=new byte[4096];
        // The ten digits fill offsets 4086 to 4095, so the first 4086 bytes of aa stay zero.
        System.arraycopy("1234567890".getBytes(), 0, aa, 4086, 10);
        inData.add(aa);
        inData.add("1234567890".getBytes());
        inData.add("1234567890".getBytes());
        inData.add("1234567890".getBytes());
        inData.add("1234567890".getBytes());
        inData.add("1234567890".getBytes());
        inData.add("1234567890".getBytes());
        ArrayList<byte[]> enc = hgf.blocksEncrypt("00A", "RDA8F6130FA342D86DA8F6130FA342D86", "", 0, "", inData, 1);
        for (byte[] bs : enc) {
               System.out.println("加密结果按照16进制字符串格式展现输出:"+ Forms.byteToHexString(bs));
        }
        ArrayList<byte[]> dec = hgf.blocksDecrypt("00A", "RDA8F6130FA342D86DA8F6130FA342D86", "", 0, "", enc, 1);
        // True only if block 0, zero prefix included, comes back byte for byte; the other six
        // blocks are not compared.
        System.out.println(Arrays.equals(dec.get(0), aa));
        for (byte[] bs : dec) {
            System.out.println("解密结果" + new String(bs));
        }
	}
}
