/*
 * Obtains two clients from configurations differing only in host and prints each one's
 * getHsmFunctionState result. A set hsm.conf system property overrides both strings, so both
 * clients then use the same settings.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.test;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;

public class TestObject {

    public static void main(String[] args) throws TAException {
        String s = "{[LOGGER];logsw=error;logPath=/log/;[HOST 1];hsmModel=SJJ1310;host=192.168.19.192;linkNum=-3;timeout=15;port=8018;}";
        hsmGeneralFinance hgf = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", s));
        System.out.println(hgf.getHsmFunctionState());

        String s111 = "{[LOGGER];logsw=error;logPath=/log/;[HOST 1];hsmModel=SJJ1310;host=192.168.19.21;linkNum=-3;timeout=15;port=8018;}";
        hsmGeneralFinance hgf111 = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", s111));
        System.out.println(hgf111.getHsmFunctionState());
    }

}
