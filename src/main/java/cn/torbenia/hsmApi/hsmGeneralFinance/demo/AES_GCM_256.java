/*
 * Runs two encrypt-then-decrypt round trips with AES_GCM_Enc and AES_GCM_Dnc. The first uses
 * leading argument 1 and one key string, the second uses 0 and another. Each decrypt consumes the
 * arrays returned by the encrypt just before it, so the calls must run in this order.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

import java.util.ArrayList;

public class AES_GCM_256 {
    public static void main(String[] args) throws TAException {
        String cfg = "{[LOGGER];logsw=error;logPath=/log/;[HOST 1];hsmModel=SJJ1310;host=192.168.19.21;" +
                "linkNum=-3;timeout=15;port=8018;}";
        // When the hsm.conf system property is set, it replaces the inline configuration string.
        hsmGeneralFinance hsm= hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", cfg));
        ArrayList<byte[]> data1 =hsm.AES_GCM_Enc(1,"00A",
                "R5ED7C886DDAAF9B255EC6999C2448DC2","",0,"","1234567890".getBytes(),
                1,1,16,"",Forms.hexStringToByte("1122334455667788"),2);
        for (byte[] arr:
                data1) {
            System.out.println("加密输出:" + Forms.byteToHexString(arr));
        }

        // Element 0 goes in as input, element 1 as a hex string and element 2 as the last
        // argument, so the returned list needs at least three arrays or get throws
        // IndexOutOfBoundsException. The key and the 8-byte value must match those given to the
        // encrypt call.
        byte [] data2 = hsm.AES_GCM_Dnc(1,"00A",
                "R5ED7C886DDAAF9B255EC6999C2448DC2",
                "",0,"",data1.get(0),1,
                Forms.byteToHexString(data1.get(1)), Forms.hexStringToByte("1122334455667788"),data1.get(2));
        System.out.println(new String(data2));

        data1 =hsm.AES_GCM_Enc(0,"00A",
                "MA6F802590E0123A38B7AE734699FBEB53DCA64BE29D84F9E","",0,"","1234567890".getBytes(),
                1,1,16,"",Forms.hexStringToByte("1122334455667788"),2);
        for (byte[] arr:
                data1) {
            System.out.println("加密输出:" + Forms.byteToHexString(arr));
        }

        data2 = hsm.AES_GCM_Dnc(0,"00A",
                "MA6F802590E0123A38B7AE734699FBEB53DCA64BE29D84F9E",
                "",0,"",data1.get(0),1,
                Forms.byteToHexString(data1.get(1)), Forms.hexStringToByte("1122334455667788"),data1.get(2));
        System.out.println(new String(data2));

    }
}
