/*
 * Describes one block of a split file: its start offset, its length, its index and the total block
 * count, all fixed when the object is built.
 */
package cn.torbenia.hsmApi.generalCloud;

/**
 * 拆分信息
 *
 */
public class SplitInfo {
	//文件块起始位置
	private long stast = 0;
	//文件块长度
	private int lenth = 0;
	//文件块索引号
	private int index = 0;
	//文件块总数 也就是说共分为多少份块文件
	private long indexSize = 0;

	public SplitInfo(long stast, int lenth, int index, long indexSize) {
		super();
		this.stast = stast;
		this.lenth = lenth;
		this.index = index;
		this.indexSize = indexSize;
	}

	public long getStast() {
		return stast;
	}

	public int getLenth() {
		return lenth;
	}

	public int getIndex() {
		return index;
	}

	public long getIndexSize() {
		return indexSize;
	}

}
