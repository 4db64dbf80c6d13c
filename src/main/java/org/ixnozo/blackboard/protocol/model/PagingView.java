/*
 * Abstract base that adds paging data to a view: a hasMore flag, the last timestamp and a total
 * size. HistoryView and PaperSlipView extend it with their own lists, and all three values start
 * false or zero.
 */
package org.ixnozo.blackboard.protocol.model;

public abstract class PagingView extends ViewObject {

	private boolean hasMore;
	private long lastTimestamp;
	private long totalSize;

	public long getLastTimestamp() {
		return lastTimestamp;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setLastTimestamp(long lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
}
