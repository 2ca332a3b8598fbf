/*
 * Splits a file, given as a path String or a File, into blocks of buffSize bytes and writes byte
 * arrays to a FileChannel under a file lock. Both split methods check the input type and that the
 * file exists, then build a Vector of SplitInfo holding each block's start offset, byte count,
 * block number and block total. A file no longer than maxBlockSize becomes a single block whatever
 * buffSize is. writeFileIO closes the channel after a successful write, so each channel can serve
 * only one call.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.Utils;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.generalCloud.SplitInfo;
import cn.torbenia.logger.Logger;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Vector;

public class FileUtils {
	/**
	 * Public, static and mutable, so a change affects every later split; a file of exactly this
	 * many bytes is still one block.
	 */
	public static int maxBlockSize = 4096;;
	public Vector<SplitInfo>  splitFileByInput(Object inData,int buffSize) throws TAException{
		File f = null;
		if(inData instanceof String) {
		    f = new File(String.valueOf(inData));
		}else if(inData instanceof File) {
		    f = (File) inData;
		}else {
		    Logger.appendError("Param 'inData' type error.");
		    throw new TAException("Param 'inData' type error.");
		}
		if(!f.exists()){
			Logger.appendError("File not found");
			throw new TAException("File not found");
		}
		Vector<SplitInfo> stack = new Vector<SplitInfo>();
		long index = 0;
		long fileLen = f.length();
		// For example, a 4000-byte file with buffSize 1024 gives one block of 4000 bytes, not
		// four.
		if(fileLen <= maxBlockSize) {
		    SplitInfo splitInfo = new SplitInfo(0, (int) fileLen,0,1);
            stack.add(splitInfo);
		}else {
		    // A buffSize of zero throws ArithmeticException here for any file above maxBlockSize.
		    int endLength = (int) (fileLen % buffSize);
	        if (0 == endLength) {
	            index = f.length() / buffSize;
	        } else {
	            // Rounds the block count up, e.g. 10000 bytes with buffSize 4096 gives 2 remainder
	            // 1808, so 3 blocks at offsets 0, 4096 and 8192, the last holding 1808 bytes.
	            index = (long) (f.length() / buffSize + 1);
	        }
	        for (int i = 0; i < index; i++) {
	            SplitInfo splitInfo = null;
	            // The last block holds what is left, a whole buffSize when fileLen is an exact
	            // multiple of buffSize.
	            if (i == (long) (index - 1)) {
	                splitInfo = new SplitInfo((long) i * buffSize, (int) (f.length() - (long) i * buffSize),i,index);
	            } else {
	                splitInfo = new SplitInfo((long) i * buffSize, buffSize,i,index);
	            }
	            stack.add(splitInfo);
	        }
		}
		return stack;
	}
	
	/**
	 * Yields the same blocks as splitFileByInput, but takes the last block's length from the
	 * remainder instead of subtracting the offset from the file length.
	 */
	public Vector<SplitInfo>  splitFileByInputForDec(Object inData,int buffSize) throws TAException{
	    File f = null;
		if(inData instanceof String) {
		    f = new File(String.valueOf(inData));
		}else if(inData instanceof File) {
		    f = (File) inData;
		}else {
		    Logger.appendError("Param 'inData' type error.");
		    throw new TAException("Param 'inData' type error.");
		}
		if(!f.exists()){
			Logger.appendError("File not found");
			throw new TAException("File not found");
		}
		Vector<SplitInfo> stack = new Vector<SplitInfo>();
		long index = 0;
		long fileLen = f.length();
		if (fileLen <= maxBlockSize) {
            SplitInfo splitInfo = new SplitInfo(0, (int) fileLen,0,1);
            stack.add(splitInfo);
        } else {
            int endLength = (int) (fileLen % buffSize);
            if (0 == endLength) {
                index = f.length() / buffSize;
            } else {
                index = (long) (f.length() / buffSize + 1);
            }
            
            // As in splitFileByInput, an exact multiple keeps a full final block, e.g. 8192 bytes
            // with buffSize 4096 gives two blocks of 4096.
            int lastDataLength = 0;
            if(endLength == 0) {
            	lastDataLength = buffSize;
            }else {
            	lastDataLength = endLength;
            }
            
            for (int i = 0; i < index; i++) {
                  SplitInfo splitInfo = null;
                  if (i == (long) (index - 1)) {
                      splitInfo = new SplitInfo((long) i * buffSize, lastDataLength,i,index);
                  } else {
                      splitInfo = new SplitInfo((long) i * buffSize, buffSize,i,index);
                  }
            
                  stack.add(splitInfo);
              }
        }
		return stack;
	}
	
	
	
	/**
	 * Takes an exclusive lock on the whole file, writes all of content, then releases the lock and
	 * closes fc.
	 */
	public static void writeFileIO(byte[] content,FileChannel fc) throws TAException {
		FileLock flout = null;
		try {
			// retry while another thread of this JVM holds a lock on the file
			while (true) {
				try {
					// Waits until no other process holds a conflicting lock; an overlapping lock
					// held in this JVM throws instead, which the catch below turns into a 10 ms
					// retry.
					flout = fc.lock();
					if (null != flout && flout.isValid()) {
						break;
					}
				} catch (OverlappingFileLockException e3) {
					Thread.sleep(10L);
				}
			}
			// The lock is released and the channel closed only after a successful write; a failure
			// is thrown to the caller.
			fc.write(ByteBuffer.wrap(content));
		    flout.release();
		    fc.close();
		} catch (Exception e) {
			// Any other failure, such as an interrupted sleep or a channel not open for writing,
			// is logged and wrapped in TAException.
			Logger.appendError(e, "Write file failed.");
			throw new TAException(e, "Write file failed.");
		}
	}
}
