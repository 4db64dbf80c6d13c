/*
 * Groups the users a message reached into separate lists by receipt, feedback and voice-notice
 * state.
 */
package org.ixnozo.blackboard.protocol.response;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.protocol.model.UserView;

public class MessageReceiptedUserResponse implements Response {

	/**
	 * Every list starts empty, so a builder can add users through the getters without any setter,
	 * and an untouched list stays empty rather than null.
	 */
	private List<UserView> unreceipted = new ArrayList<UserView>();

	private List<UserView> receipted = new ArrayList<UserView>();

	/**
	 * These four lists are independent; nothing here stops the same user appearing in more than
	 * one.
	 */
	private List<UserView> unfeedback = new ArrayList<UserView>();
	private List<UserView> doubted = new ArrayList<UserView>();
	private List<UserView> approved = new ArrayList<UserView>();

	private List<UserView> okays = new ArrayList<UserView>();

	// 拼接语音的用户记录
	private List<UserView> voiceNotice = new ArrayList<UserView>();
	/**
	 * The counterpart list to voiceNotice above.
	 */
	private List<UserView> unvoiceNotice = new ArrayList<UserView>();

	public List<UserView> getApproved() {
		return approved;
	}

	public List<UserView> getDoubted() {
		return doubted;
	}

	public List<UserView> getOkays() {
		return okays;
	}

	public List<UserView> getReceipted() {
		return receipted;
	}

	public List<UserView> getUnfeedback() {
		return unfeedback;
	}

	public List<UserView> getUnreceipted() {
		return unreceipted;
	}

	public List<UserView> getUnvoiceNotice() {
		return unvoiceNotice;
	}

	public List<UserView> getVoiceNotice() {
		return voiceNotice;
	}

	/**
	 * Setters replace the whole list, so users added earlier through the getter are dropped, and
	 * passing null makes the getter return null.
	 */
	public void setApproved(List<UserView> approved) {
		this.approved = approved;
	}

	public void setDoubted(List<UserView> doubted) {
		this.doubted = doubted;
	}

	public void setOkays(List<UserView> okays) {
		this.okays = okays;
	}

	public void setReceipted(List<UserView> receipted) {
		this.receipted = receipted;
	}

	public void setUnfeedback(List<UserView> unfeedback) {
		this.unfeedback = unfeedback;
	}

	public void setUnreceipted(List<UserView> unreceipted) {
		this.unreceipted = unreceipted;
	}

	public void setUnvoiceNotice(List<UserView> unvoiceNotice) {
		this.unvoiceNotice = unvoiceNotice;
	}

	public void setVoiceNotice(List<UserView> voiceNotice) {
		this.voiceNotice = voiceNotice;
	}

}
