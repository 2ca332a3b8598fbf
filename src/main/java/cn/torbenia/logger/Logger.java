package cn.torbenia.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import cn.torbenia.common.inf.ErrorCodesInf;
import cn.torbenia.configuration.Configuration;
import cn.torbenia.exceptions.TAException;

/**
 * 日志. 由配置的 [LOGGER] 段设置：logsw 为打开的级别（error,warn,info,debug，逗号分隔），
 * logPath 为日志目录. 日志写入 logPath 下的 hsmapi_yyyyMMdd.log.
 * 静态 append* 方法写入最近一次按配置创建的日志实例.
 */
public class Logger {

	/**
	 * Until getInstance(conf) runs, only error entries are written, into the working directory.
	 */
	private static Logger global = new Logger("error", ".");

	private final Set<String> levels = new HashSet<String>();
	private final String logPath;

	private Logger(String logsw, String logPath) {
		// Levels are trimmed and lower-cased, so " Warn" in the configuration matches "warn".
		// Unknown names are stored but never match.
		for (String level : logsw.split(","))
			levels.add(level.trim().toLowerCase());
		this.logPath = logPath;
	}

	/**
	 * 按配置的 [LOGGER] 段创建日志，并作为静态 append* 方法使用的日志.
	 */
	public static synchronized Logger getInstance(Configuration conf) {
		// Each call replaces the shared logger. Instances already handed out keep their own levels
		// and path.
		global = new Logger(conf.getValue("LOGGER", "logsw", "error"), conf.getValue("LOGGER", "logPath", "."));
		return global;
	}

	/**
	 * @return 当前日志
	 */
	public static synchronized Logger getInstance() {
		return global;
	}

	public static void appendError(String format, Object... args) {
		getInstance().write("error", null, null, format, args);
	}

	public static void appendError(ErrorCodesInf code, String format, Object... args) {
		getInstance().write("error", code, null, format, args);
	}

	public static void appendError(Throwable e, String format, Object... args) {
		getInstance().write("error", null, e, format, args);
	}

	public static void appendDebug(String format, Object... args) {
		getInstance().write("debug", null, null, format, args);
	}

	/**
	 * 记录接口库版本与运行环境.
	 */
	public static void appendProperties(String version) {
		getInstance().write("info", null, null, "Version %s, java %s, %s %s", version, System.getProperty("java.version"),
				System.getProperty("os.name"), System.getProperty("os.arch"));
	}

	public void error(String format, Object... args) {
		write("error", null, null, format, args);
	}

	public void error(ErrorCodesInf code, String format, Object... args) {
		write("error", code, null, format, args);
	}

	public void error(Throwable e, String format, Object... args) {
		write("error", null, e, format, args);
	}

	public void warn(String format, Object... args) {
		write("warn", null, null, format, args);
	}

	public void info(String format, Object... args) {
		write("info", null, null, format, args);
	}

	public void debug(String format, Object... args) {
		write("debug", null, null, format, args);
	}

	/**
	 * synchronized stops entries from this instance interleaving. Two instances writing the same
	 * file do not lock against each other.
	 */
	private synchronized void write(String level, ErrorCodesInf code, Throwable e, String format, Object... args) {
		if (!levels.contains(level))
			return;
		Date now = new Date();
		// The file name is computed on every write, so entries move to a new file when the date
		// changes. SimpleDateFormat is created per call because it is not thread-safe.
		File file = new File(logPath, "hsmapi_" + new SimpleDateFormat("yyyyMMdd").format(now) + ".log");
		// The file is opened in append mode and closed after every entry.
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
			PrintWriter out = new PrintWriter(w);
			out.printf("%s [%s] [%s] %s%s%n", new SimpleDateFormat("HH:mm:ss.SSS").format(now), level.toUpperCase(),
					Thread.currentThread().getName(), code == null ? "" : code + ": ", TAException.format(format, args));
			if (e != null)
				e.printStackTrace(out);
			out.flush();
		} catch (IOException ignored) {
			// 日志写入失败不影响业务
		}
	}
}
