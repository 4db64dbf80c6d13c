/*
 * Holds the parameters for listing the comments on a result: a page size and a timestamp. Unset
 * numbers stay 0, and the class does not extend AbstractRequest.
 */
package com.ixravel.logic.http.request;

public class CommentListRequest{

	private String resultId;
	private int pageSize;
	private long timeStamp;
	
	public String getResultId() {
		return resultId;
	}
	public void setResultId(String resultId) {
		this.resultId = resultId;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

}
