/*
 * Exports an SM2 key pair under a symmetric key with symEncExportSM2Key, prints every returned
 * byte array in hex, then imports the pair again with symImportSm2KeyPair. The import passes the
 * same leading arguments and the first two exported arrays, so the export must return at least
 * two.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

import java.util.ArrayList;

public class symExoprt_ImportAsymmKey {

    public static void main(String[] args) throws TAException {
        String config = "{[LOGGER];logsw=error;logPath=./;[HOST 1];hsmModel=SJJ1310;linkNum=-10;host=192.168.51.110;port=8018;}";
        hsmGeneralFinance hsm = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", config));

        //对称密钥加密导出SM2密钥，再导入
        ArrayList<byte[]> symEncAsymm= hsm.symEncExportSM2Key(0, "000", "RC8E2CD5E7944ACEDC8E2CD5E7944ACED", "",1, null,null);
        for (byte[] str:symEncAsymm) {
            System.out.println(Forms.byteToHexString(str));
        }
        // The first and second exported elements are passed in the same order; get(1) throws
        // IndexOutOfBoundsException if the export returns fewer than two.
        byte[] lmkPri=hsm.symImportSm2KeyPair(0, "000", "RC8E2CD5E7944ACEDC8E2CD5E7944ACED","",1001, "",symEncAsymm.get(0),symEncAsymm.get(1));
        System.out.println(Forms.byteToHexString(lmkPri));


    }
}
