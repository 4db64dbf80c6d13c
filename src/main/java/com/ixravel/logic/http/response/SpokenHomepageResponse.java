/*
 * Plain holder for one page of Message objects with the last message's timestamp, a more-pages
 * flag and a total count; it has no parser and is filled through its setters.
 */
package com.ixravel.logic.http.response;

import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.model.Message;

import java.util.List;

public class SpokenHomepageResponse extends HttpResponseData {

	/**
	 * 最后一条消息的时间
	 */
	private long lastTimestamp;
	
	/**
	 * 是否还有更多
	 */
	private boolean hasMore;
	
	/**
	 * 消息列表
	 */
	private List<Message> Messages;
	
	/**
	 * 总条数
	 */
	private long totalSize;

	public long getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(long lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/**
	 * The message list is reached only through getList and setList, which read and write the
	 * Messages field.
	 */
	public List<Message> getList() {
		return Messages;
	}

	public void setList(List<Message> list) {
		this.Messages = list;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
	
}
