/*
 * Measures how long building the HSM client takes with a two-host default configuration, then how
 * long one getHsmFunctionState query takes, and prints the state and each elapsed time in
 * milliseconds.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;

public class getHsmStatue {

	public static void main(String[] args) throws TAException,
			InterruptedException {
		long l = System.currentTimeMillis();
		hsmGeneralFinance hsm = hsmGeneralFinance
				.getInstance(System.getProperty("hsm.conf", "{[LOGGER];logsw=error;logPath=/log/;[HOST 1];hsmModel=SJJ1310;host=192.168.19.21;linkNum=-3;timeout=15;port=8018;[HOST 2];hsmModel=SJJ1310;host=192.168.9.124;linkNum=-3;timeout=15;port=8018;}"));
		System.out.println("初始化耗时为"
				+ (System.currentTimeMillis() - l));
		// Restarting the timer here keeps initialization out of the second figure.
		l = System.currentTimeMillis();
		System.out.println(hsm.getHsmFunctionState());
		System.out.println("getHsmStatue.main"
				+ (System.currentTimeMillis() - l));
	}

}
