package cn.torbenia.standin;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import standin.hsm.Device;
import standin.hsm.HsmStandIn;

/**
 * Test fixture: one device stand-in per test run, started in-process on a free port, and the
 * library's singletons configured for it with an inline configuration.
 */
public final class StandIn {

	private static HsmStandIn server;

	private StandIn() {
	}

	/** the stand-in, started on first use */
	public static synchronized HsmStandIn server() {
		if (server == null) {
			try {
				// Port 0 takes a free port.
				server = HsmStandIn.start(0);
			} catch (Exception e) {
				throw new IllegalStateException("device stand-in did not start", e);
			}
		}
		return server;
	}

	public static Device device() {
		return server().getDevice();
	}

	/** an inline configuration with one [HOST 1] section per port */
	public static String conf(int... ports) {
		// Inline form: braces around sections separated by ';'. Ports 7001 and 7002 give [HOST 1]
		// on 7001 and [HOST 2] on 7002. No ports leave only [LOGGER].
		StringBuilder sb = new StringBuilder("{[LOGGER];logsw=error;logPath=target;");
		for (int i = 0; i < ports.length; i++)
			sb.append("[HOST ").append(i + 1).append("];hsmModel=SJJ1310;host=127.0.0.1;port=").append(ports[i])
					.append(";linkNum=-3;timeout=5;");
		return sb.append('}').toString();
	}

	/** the configuration of the running stand-in */
	public static String conf() {
		return conf(server().getPort());
	}

	/** hsmGeneralFinance, joined to the stand-in (the first getInstance decides the configuration) */
	public static hsmGeneralFinance api() throws TAException {
		return hsmGeneralFinance.getInstance(conf());
	}

	/** HardLib, joined to the stand-in */
	public static HardLib hardLib() throws TAException {
		return HardLib.getInstance(conf());
	}
}
