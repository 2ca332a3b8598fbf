/*
 * Builds two client configurations that differ only in host, obtains a client from each through
 * getInstance, and prints every entry of getKeyInfo(3, 1) for both. When the hsm.conf system
 * property is set, it replaces both strings, so both clients receive identical settings.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.test;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;

import java.util.ArrayList;

public class TestNotSimple {

    public static void main(String[] args) throws TAException {

        String logpath = "./";
        String host = "192.168.19.21";
        String host1 = "192.168.19.192";
        String timeout = "30";

        String strConfig = "{[LOGGER];logsw=error;logPath=" + logpath + ";[HOST 1];hsmModel=EVSM;host=" + host + ";port=8018;linkNum=-30;timeout=" + timeout + ";}";
        String strConfig1 = "{[LOGGER];logsw=error;logPath=" + logpath + ";[HOST 1];hsmModel=EVSM;host=" + host1 + ";port=8018;linkNum=-30;timeout=" + timeout + ";}";

        // System.getProperty returns the hsm.conf value when that property is present and the
        // built-in string otherwise.
        hsmGeneralFinance api = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", strConfig));

        // The raw cast leaves the element type unchecked; a result that is not an ArrayList throws
        // ClassCastException here.
        ArrayList<String> keyInfo = (ArrayList) api.getKeyInfo(3, 1);

        for (int i = 0; i < keyInfo.size(); i++) {
            System.out.println(keyInfo.get(i));
        }

        hsmGeneralFinance instance = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", strConfig1));

        ArrayList<String> keyInfo1 = (ArrayList) instance.getKeyInfo(3, 1);
        for (int i = 0; i < keyInfo1.size(); i++) {
            System.out.println(keyInfo1.get(i));
        }


    }


}
