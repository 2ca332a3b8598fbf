/*
 * Keeps one process-wide handle to the device library, a logger and a key version read from
 * configuration. getInstance builds it lazily under the class lock, and the configuration given on
 * the first call sets its state; arguments to later calls are not used. KeyManager and other
 * package code reach the device and the logger through the protected getters. uploadKeyVersion
 * rereads the key version when asked.
 */
package cn.torbenia.hsmApi.generalCloud;

import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.configuration.Configuration;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;

import javax.naming.ConfigurationException;

/**
 * 密码机连接池
 * 
 *
 */
public class HSMConnectionPool {
	protected static HSMConnectionPool generalInstance = null;
	protected Logger log = null;
	private HardLib hardLib = null;
	private String config = null;
	int keyVersion;
	
	static boolean SupportI3I4;
	
	public static synchronized HSMConnectionPool getInstance(String conf) throws TAException {
		if(generalInstance == null){
			generalInstance = new HSMConnectionPool(conf);
		}
		return generalInstance;
	}
	
	/**
	 * Reads section PrivacyPro, key keyversion, with 0 as the default, and wraps a
	 * ConfigurationException in a TAException so callers handle one exception type.
	 */
	private HSMConnectionPool(String conf) throws TAException {
		hardLib = HardLib.getInstance(conf);
        try {
            Configuration load = Configuration.getInstance(conf, false);
            log = Logger.getInstance(load);
            keyVersion = load.getValueInt("PrivacyPro", "keyversion", 0);
        } catch (ConfigurationException e) {
            throw new TAException(e, "Failed for getting config 'keyVersion'.");
        }
        config =  conf;
	}

	/**
	 * 获取密码机配置信息
	 * <p>
	 * @return 返回密码机配置信息<br>
	 * @throws TAException
	 */
	public String getHSMinfo() throws TAException {
		return hardLib.getDeviceInfo();
	}
	
	protected HardLib getHardLib() {
		byte[] bytes = "".getBytes();
		new String(bytes);
		return hardLib;
	}
	
	protected Logger getLogger() {
		return log;
	}
	
    /**
     * A null argument reuses the stored configuration name; the stored name is replaced only after
     * the new key version is read without error.
     */
    protected int uploadKeyVersion(String config) throws TAException {
        if (config == null) {
            config = this.config;
        }
        try {
            Configuration load = Configuration.getInstance(config, false);
            keyVersion = load.getValueInt("PrivacyPro", "keyversion", 0);
        } catch (ConfigurationException e) {
            throw new TAException(e, "Failed for getting config 'keyVersion'.");
        }
        this.config = config;
        return keyVersion;
    }
}
