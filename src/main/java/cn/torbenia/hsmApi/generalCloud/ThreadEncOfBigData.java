/*
 * Encrypts a file block by block through the device API, taking SplitInfo entries from the front
 * of the given vector until it is empty. Each entry's block is read at its start offset,
 * encrypted, and written to the output at that same offset, so blocks can be handled in any order.
 * Only the block indexed one below the block count uses the caller's transformation and initial
 * vector; every other block is encrypted with SM4/ECB/NOPADDING.
 */
package cn.torbenia.hsmApi.generalCloud;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * 大文件分块加密任务
 *
 */
public class ThreadEncOfBigData implements Runnable {

	//加密数据拆分信息队列
	private Vector<SplitInfo> stack = null;
	private File inData;
	private String outPath;
	private long index = 0;
	private hsmGeneralFinance hsm = null;
	private String keyType;
	private String symmKey;
	private String transformation;
	private byte[] initVector;
		
	/**
	 * Accepts the input as a path String or a File and rejects any other type after logging it;
	 * splitSize becomes the block count used to find the final block.
	 */
	public ThreadEncOfBigData(int splitSize, hsmGeneralFinance hsm, Object inData, String keyType, String symmKey, String transformation, 
			byte[] initVector,String outPath, Vector<SplitInfo> stack) throws TAException{
		super();
		this.hsm = hsm;
		if (inData instanceof String) {
			this.inData = new File(String.valueOf(inData));
		} else if (inData instanceof File) {
			this.inData = (File)inData;
		} else {
			Logger.appendError("Param 'inData' type error.");
			throw new TAException("Param 'inData' type error.");
		}
		
		this.outPath = outPath;
		this.keyType = keyType;
		this.symmKey = symmKey;
		this.transformation = transformation;
		this.initVector = initVector;
		this.stack = stack;
		this.index = splitSize;
	}
		
	@Override
	public void run() {

		RandomAccessFile randomAccessFile = null;
		RandomAccessFile randomAccessFileOut = null;
		while (!stack.isEmpty()) {
			SplitInfo splitInfo = stack.remove(0);
			
			try {
				randomAccessFile = new RandomAccessFile(inData, "r");
				// Each block reopens both files, the output in rws mode so every write reaches the
				// storage device before returning, and finally closes them.
				randomAccessFileOut = new RandomAccessFile(outPath, "rws");

				randomAccessFile.seek(splitInfo.getStast());
				
				randomAccessFileOut.seek(splitInfo.getStast());
				
				byte[] buff = new byte[splitInfo.getLenth()];
				//每次读取buff到buff中，返回读取得到的字节数。
				int hasRead = randomAccessFile.read(buff, 0, splitInfo.getLenth());
				// A read at end of file returns from run, and any entries still in the vector are
				// left unprocessed.
				if (hasRead == -1) {
					return;
				} else {
					//最后一块使用指定的算法模式，其余块使用SM4/ECB/NOPADDING
					if (splitInfo.getIndex() == index - 1) {
						byte[] ret = hsm.bufferEncrypt(keyType , symmKey, transformation, initVector, buff);
				        randomAccessFileOut.write(ret);
					} else {
						byte[] ret = hsm.bufferEncrypt(keyType , symmKey, "SM4/ECB/NOPADDING", initVector, buff);
				        randomAccessFileOut.write(ret);
					}
					
				}
				
			} catch (Exception e) {
				// Errors are wrapped in a RuntimeException tagged with the thread name, because
				// run cannot throw checked exceptions.
				throw new RuntimeException("thread：" + Thread.currentThread().getName(), e);
			} finally {
				try {
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
					if (randomAccessFileOut != null) {
						randomAccessFileOut.close();
					}
				} catch (IOException e) {
					throw new RuntimeException("thread：" + Thread.currentThread().getName(), e);
				}
			}
		}
	}
			
}
