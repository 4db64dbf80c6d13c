/*
 * Reports whether a batch voice notice succeeded, with a message to show; success is false until
 * set.
 */
package org.ixnozo.blackboard.protocol.response;

public class BatchNoticeVoiceResponse implements Response {
	
	private String showMessage;
	private boolean success;
	public String getShowMessage() {
		return showMessage;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setShowMessage(String showMessage) {
		this.showMessage = showMessage;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	

}
