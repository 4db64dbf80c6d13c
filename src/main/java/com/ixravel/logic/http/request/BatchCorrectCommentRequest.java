/*
 * Holds a list of comment entries sent together in one request. It adds no validation, so the list
 * may be null or empty.
 */
package com.ixravel.logic.http.request;

import com.ixravel.logic.model.BatchCorrectCommentData;

import java.io.Serializable;
import java.util.List;

public class BatchCorrectCommentRequest extends AbstractRequest implements Serializable{

	private List<BatchCorrectCommentData> commentList;

	public List<BatchCorrectCommentData> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<BatchCorrectCommentData> commentList) {
		this.commentList = commentList;
	}
}
