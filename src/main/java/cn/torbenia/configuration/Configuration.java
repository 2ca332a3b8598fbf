/*
 * Parses settings into named sections of key/value pairs. Section names are upper-cased, keys
 * lower-cased, and values trimmed, all kept in the order they appear. getInstance treats the
 * source as inline text when it starts with '{' and as a file path otherwise. Optionally it caches
 * one instance per source string in a static map, guarded by that map's lock. finalize removes an
 * instance from that cache. Callers then read values through the getValue variants and list hosts
 * with getHostSections.
 */
package cn.torbenia.configuration;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.ConfigurationException;

/**
 * 配置信息. 来源可以是：
 * <ul>
 * <li>配置文本，以 '{' 开头，条目以 ';' 或换行分隔，如
 * {@code {[LOGGER];logsw=error;logPath=./;[HOST 1];hsmModel=SJJ1310;host=127.0.0.1;port=8018;linkNum=-3;timeout=15;}}</li>
 * <li>INI 配置文件的路径，段与条目同上，每行一条；</li>
 * <li>null 或 ""：读取当前工作目录下的 cacipher.ini.</li>
 * </ul>
 * 每个 [HOST n] 段对应一台密码机.
 */
public class Configuration {

	/** 默认配置文件 */
	public static final String DEFAULT_FILE = "cacipher.ini";

	/**
	 * The cache is keyed by the raw conf string, with null stored as "". So null and
	 * "cacipher.ini" load the same file under two separate entries.
	 */
	private static final Map<String, Configuration> shared = new HashMap<String, Configuration>();

	private final String source;
	/**
	 * Keeps sections in order of appearance, which getHostSections returns. A repeated section
	 * header replaces the earlier section's map entirely, so its earlier entries are lost.
	 */
	private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

	private Configuration(String source, String text) throws ConfigurationException {
		this.source = source;
		Map<String, String> section = null;
		// One split on ';', CR and LF serves both inline text and files. As a result, a value can
		// never contain ';'.
		for (String line : text.split("[;\r\n]")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				section = new LinkedHashMap<String, String>();
				// For example, "[ host 1 ]" is stored as "HOST 1".
				sections.put(line.substring(1, line.length() - 1).trim().toUpperCase(), section);
				continue;
			}
			int eq = line.indexOf('=');
			// A key line that comes before any section header, or that lacks '=' or has '=' first
			// (an empty key), fails the whole parse.
			if (section == null || eq < 1)
				throw new ConfigurationException("Configure line <" + line + "> Invalid.");
			// Only the first '=' splits the line, so "a=b=c" stores "b=c" under "a". A repeated
			// key keeps its last value.
			section.put(line.substring(0, eq).trim().toLowerCase(), line.substring(eq + 1).trim());
		}
	}

	/**
	 * 读取配置，同一配置只加载一次.
	 */
	public static Configuration getInstance(String conf) throws ConfigurationException {
		return getInstance(conf, true);
	}

	/**
	 * 读取配置.
	 * @param conf 配置文本、配置文件路径，或 null / "" 表示 cacipher.ini
	 * @param shared true 时返回同一配置共用的实例（只加载一次）；false 时重新加载
	 */
	public static Configuration getInstance(String conf, boolean shared) throws ConfigurationException {
		// null and "" share the key "", and both load cacipher.ini.
		String key = conf == null ? "" : conf;
		if (shared) {
			// Loading happens under the lock, so concurrent callers with the same key parse once.
			// A failed load throws before put, so it is not cached and the next call retries.
			synchronized (Configuration.shared) {
				Configuration c = Configuration.shared.get(key);
				if (c == null) {
					c = load(key);
					Configuration.shared.put(key, c);
				}
				return c;
			}
		}
		return load(key);
	}

	private static Configuration load(String conf) throws ConfigurationException {
		String text = conf.trim();
		// Inline text is recognised after trimming; the braces are stripped before parsing.
		if (text.startsWith("{")) {
			if (!text.endsWith("}"))
				throw new ConfigurationException("Configure text lacks '}'.");
			return new Configuration("text", text.substring(1, text.length() - 1));
		}
		// An empty string means cacipher.ini relative to the working directory. The whole file is
		// read as UTF-8.
		File file = new File(text.isEmpty() ? DEFAULT_FILE : text);
		try {
			return new Configuration(file.getPath(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new ConfigurationException("Read configure file <" + file.getPath() + "> Failed: " + e);
		}
	}

	/**
	 * @return 段中的配置值；段或条目不存在时抛出 ConfigurationException
	 */
	public String getValue(String section, String key) throws ConfigurationException {
		String value = getValue(section, key, null);
		// A missing section and a missing key both arrive here as null.
		if (value == null)
			throw new ConfigurationException("Configure item [" + section + "] " + key + " not found in <" + source + ">.");
		return value;
	}

	public int getValueInt(String section, String key) throws ConfigurationException {
		String value = getValue(section, key);
		try {
			// Integer.parseInt takes only decimal, so "port=0x1F" fails here.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new ConfigurationException("Configure item [" + section + "] " + key + "=" + value + " is not a number.");
		}
	}

	/**
	 * @return 整数配置值；条目不存在时为 defaultValue
	 */
	public int getValueInt(String section, String key, int defaultValue) throws ConfigurationException {
		// Only an absent item gets the default. A present but non-numeric value, such as
		// "timeout=abc", still throws.
		return getValue(section, key, null) == null ? defaultValue : getValueInt(section, key);
	}

	/**
	 * @return 段中的配置值；不存在时为 defaultValue
	 */
	public String getValue(String section, String key, String defaultValue) {
		// Lookups normalise case the same way parsing did, so getValue("host 1", "Port") finds key
		// "port" in section "HOST 1".
		Map<String, String> s = sections.get(section.toUpperCase());
		String value = s == null ? null : s.get(key.toLowerCase());
		return value == null ? defaultValue : value;
	}

	/**
	 * @return 所有 [HOST n] 段名，按配置中的顺序
	 */
	public List<String> getHostSections() {
		List<String> hosts = new ArrayList<String>();
		for (String name : sections.keySet()) {
			// Any name that starts with "HOST" counts, including a bare "HOST" or "HOSTS".
			if (name.startsWith("HOST"))
				hosts.add(name);
		}
		return hosts;
	}

	/**
	 * 使用完毕：不再作为共用实例，已持有它的对象仍可读取.
	 */
	@Override
	public void finalize() {
		synchronized (shared) {
			// Every cache miss loads a new object, so a cached instance sits under exactly one
			// key, and removing it drops it fully. The next shared getInstance with that key
			// reloads from the source.
			shared.values().remove(this);
		}
	}
}
