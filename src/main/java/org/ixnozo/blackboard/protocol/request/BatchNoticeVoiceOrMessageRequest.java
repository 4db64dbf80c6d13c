/*
 * Asks for one message, by id, to be sent on to a list of mobile numbers, with flags choosing a
 * voice notice, an SMS, both or neither; validate checks the mobiles and then the message id.
 */
package org.ixnozo.blackboard.protocol.request;

import java.util.ArrayList;
import java.util.List;

import welvevio.lang.Validatable;
import welvevio.lang.helper.Validates;

public class BatchNoticeVoiceOrMessageRequest implements Request, Validatable {
	private String messageId;
	/**
	 * Both flags default to false, and validate does not require either one to be set.
	 */
	private boolean noticeVoice;
	private boolean sms;
	private List<String> mobiles = new ArrayList<String>();

	public String getMessageId() {
		return messageId;
	}

	public List<String> getMobiles() {
		return mobiles;
	}

	public boolean isNoticeVoice() {
		return noticeVoice;
	}

	public boolean isSms() {
		return sms;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setMobiles(List<String> mobiles) {
		this.mobiles = mobiles;
	}

	public void setNoticeVoice(boolean noticeVoice) {
		this.noticeVoice = noticeVoice;
	}

	public void setSms(boolean sms) {
		this.sms = sms;
	}

	@Override
	public void validate() {
		Validates.notNull(getMobiles(), "必须提供班级成员");
		Validates.notNull(getMessageId(), "必须提供消息id");
	}
}
