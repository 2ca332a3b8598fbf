/*
 * Calls encExportKeyByProKey once with fixed key strings and prints the first two entries of the
 * returned array. The call must return at least two strings, or reading ret[1] throws
 * ArrayIndexOutOfBoundsException.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;

public class test_encExportKeyByProKey {

	public static void main(String[] args) throws TAException {
		hsmGeneralFinance hsm = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", "{[LOGGER];logsw=error;logPath=/log/;[HOST 1];hsmModel=SJJ1310;host=192.168.19.65;linkNum=-5;timeout=15;port=8018;}"));
		String[] ret =hsm.encExportKeyByProKey(0, "000", "MC8E2CD5E7944ACEDC8E2CD5E7944ACEDC8E2CD5E7944ACED", "", 0, "", "00A", "MC6134EA86B871E30C6134EA86B871E30C6134EA86B871E30", "", "", (char)' ', 0, "");
		System.out.println(ret[0]);
		System.out.println(ret[1]);
	}

}
