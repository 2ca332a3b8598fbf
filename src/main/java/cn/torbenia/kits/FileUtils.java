package cn.torbenia.kits;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import cn.torbenia.logger.Logger;

/**
 * 文件读写工具
 */
public class FileUtils {

	/**
	 * 读取整个文件
	 * @param path 文件路径
	 * @return 文件内容
	 * @throws IOException 文件不存在或读取失败
	 */
	public static byte[] FileToBytes(String path) throws IOException {
		return Files.readAllBytes(new File(path).toPath());
	}

	/**
	 * 将数据写入文件（覆盖原有内容）；失败时记录错误日志
	 * @param data 数据
	 * @param path 文件路径
	 * @return 写入成功返回true
	 */
	public static boolean FileFromBytes(byte[] data, String path) {
		try (OutputStream out = new FileOutputStream(path)) {
			if (data != null)
				out.write(data);
			return true;
		} catch (IOException e) {
			Logger.appendError(e, "Write file <%s> failed.", path);
			return false;
		}
	}
}
