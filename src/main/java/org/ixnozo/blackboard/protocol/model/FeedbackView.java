/*
 * Bean for one feedback submission: the advice text, the device and operating system it came from,
 * and the submitting user. It has only plain getters and setters, and nothing is validated.
 */
package org.ixnozo.blackboard.protocol.model;

public class FeedbackView extends ViewObject {

	private String advice;
	private String device;
	private String os;
	private UserView submiter;

	public String getAdvice() {
		return advice;
	}

	public String getDevice() {
		return device;
	}

	public String getOs() {
		return os;
	}

	public UserView getSubmiter() {
		return submiter;
	}

	public void setAdvice(String advice) {
		this.advice = advice;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setSubmiter(UserView submiter) {
		this.submiter = submiter;
	}
}
