/*
 * Plain holder that names the comment to delete by result, comment and homework ids, plus a
 * description. It does not extend AbstractRequest, so it has neither validate nor the JSON
 * conversion.
 */
package com.ixravel.logic.http.request;

public class CommentDeleteRequest {

	private String resultId;
	private String commentId;
	
	private String homeworkId;
	private String desc;
	
	public String getResultId() {
		return resultId;
	}
	public void setResultId(String resultId) {
		this.resultId = resultId;
	}
	public String getCommentId() {
		return commentId;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	public String getHomeworkId() {
		return homeworkId;
	}
	public void setHomeworkId(String homeworkId) {
		this.homeworkId = homeworkId;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	

}
