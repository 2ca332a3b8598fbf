/*
 * Base for device interfaces. Each constructor first asks the subclass for its driver model, then
 * gets a configuration. connect sets up the logger from that configuration, loads the driver class
 * by reflection and opens a Communication over it. updateConfigure builds a new Communication from
 * new settings, puts it in place of comm and only then closes the old one.
 */
package cn.torbenia.common.hsm;

import javax.naming.ConfigurationException;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.configuration.Configuration;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;
import cn.torbenia.net.Communication;
import cn.torbenia.net.HsmDriver;

/**
 * 密码机接口基类：读取配置，设置日志，按设备型号（driverModel）加载驱动
 * cn.torbenia.&lt;driverModel&gt;.devices.Driver 并建立设备通讯.
 */
public abstract class BaseHardLib {

	protected Communication comm;

	/** 设备型号，由子类的 setDriverModel 设置 */
	protected String driverModel;

	/**
	 * 读取工作目录下的 cacipher.ini；失败只记录日志，此时没有设备通讯.
	 */
	public BaseHardLib() {
		// This must run before connect, because connect builds the driver class name from
		// driverModel. If driverModel is left null, the lookup becomes
		// "cn.torbenia.null.devices.Driver" and fails.
		setDriverModel();
		try {
			// Passing false reloads cacipher.ini on each construction instead of sharing a cached
			// Configuration. A failure leaves comm null rather than throwing.
			comm = connect(Configuration.getInstance(null, false));
		} catch (ConfigurationException e) {
			Logger.appendError(ErrorCodes.FRMERR_CONFIG, "Read configure Failed: %s", e.getMessage());
		} catch (TAException e) {
			Logger.appendError(e, "Initialize HSM communication Failed.");
		}
	}

	/**
	 * @param conf 配置文本、配置文件路径，或 null 表示 cacipher.ini
	 */
	public BaseHardLib(String conf) throws TAException {
		// load turns a ConfigurationException into a TAException with FRMERR_CONFIG. So unlike the
		// no-argument constructor, this one reports a bad configuration to the caller.
		this(load(conf));
	}

	public BaseHardLib(Configuration conf) throws TAException {
		setDriverModel();
		comm = connect(conf);
	}

	/**
	 * @param password 设备口令；本设备通讯不使用口令
	 */
	public BaseHardLib(String conf, String password) throws TAException {
		this(conf);
	}

	public BaseHardLib(Configuration conf, String password) throws TAException {
		this(conf);
	}

	protected abstract void setDriverModel();

	private static Configuration load(String conf) throws TAException {
		try {
			return Configuration.getInstance(conf, false);
		} catch (ConfigurationException e) {
			Logger.appendError(ErrorCodes.FRMERR_CONFIG, "Read configure Failed: %s", e.getMessage());
			throw new TAException(e, ErrorCodes.FRMERR_CONFIG, "Read configure Failed: %s", e.getMessage());
		}
	}

	private Communication connect(Configuration conf) throws TAException {
		// The logger is set up from conf first, so the error logged below for a missing driver
		// follows this configuration's logging settings.
		Logger.getInstance(conf);
		HsmDriver driver;
		try {
			// For example, driverModel "SJJ1310" loads cn.torbenia.SJJ1310.devices.Driver through
			// its no-argument constructor.
			driver = (HsmDriver) Class.forName("cn.torbenia." + driverModel + ".devices.Driver").newInstance();
		} catch (ReflectiveOperationException e) {
			Logger.appendError(ErrorCodes.FRMERR_CONFIG, "Driver of model <%s> not found.", driverModel);
			throw new TAException(e, ErrorCodes.FRMERR_CONFIG, "Driver of model <%s> not found.", driverModel);
		}
		return new Communication(conf, driver);
	}

	/**
	 * 动态更新密码机配置信息：按新配置重建设备通讯，原有连接关闭.
	 * @return 更新成功为 true
	 */
	public boolean updateConfigure(String config) throws TAException {
		// The new connection is built before comm is touched. If loading or connecting throws, the
		// old communication stays in use and nothing is closed.
		Communication updated = connect(load(config));
		Communication old = comm;
		comm = updated;
		// The old communication is closed only after the swap, so comm never refers to a closed
		// connection.
		if (old != null)
			old.finalize();
		return true;
	}
}
