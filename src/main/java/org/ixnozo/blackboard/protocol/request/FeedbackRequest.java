/*
 * Carries user feedback text with the device and OS it came from; only the advice text is required
 * by validate.
 */
package org.ixnozo.blackboard.protocol.request;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class FeedbackRequest implements Request, Validatable {
	private String device;
	private String os;
	private String advice;

	public FeedbackRequest() {
	}

	/**
	 * Sets only the advice; device and os stay null, which validate allows.
	 */
	public FeedbackRequest(String advice) {
		this.advice = advice;
	}

	public String getAdvice() {
		return advice;
	}

	public String getDevice() {
		return device;
	}

	public String getOs() {
		return os;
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

	@Override
	public void validate() {
		Validates.notEmpty(advice, "请填写需要反馈的信息");
	}
}
