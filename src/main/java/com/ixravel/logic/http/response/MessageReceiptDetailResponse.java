/*
 * Groups per-person receipt entries for one message into eleven separate status lists plus a
 * count, returned as HTTP response data. Nothing in this class fills the lists. A caller builds
 * each MessageReceiptPersonalResponse and either adds it to a list obtained from a getter or
 * replaces a whole list through a setter. The lists are independent, so nothing here stops one
 * entry from appearing in several lists or keeps receiptedNum in step with them.
 */
package com.ixravel.logic.http.response;

import com.ixravel.core.response.HttpResponseData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageReceiptDetailResponse extends HttpResponseData implements Serializable{

	/**
	 * Every list starts as an empty ArrayList, so a response whose setters are never called yields
	 * empty lists rather than null, and callers can add to them at once.
	 */
	private List<MessageReceiptPersonalResponse> unReceipted = new ArrayList<MessageReceiptPersonalResponse>();;
	private List<MessageReceiptPersonalResponse> receipted = new ArrayList<MessageReceiptPersonalResponse>();;
	private List<MessageReceiptPersonalResponse> unFeedback = new ArrayList<MessageReceiptPersonalResponse>();;
	private List<MessageReceiptPersonalResponse> feedback = new ArrayList<MessageReceiptPersonalResponse>();;
	private List<MessageReceiptPersonalResponse> doubted = new ArrayList<MessageReceiptPersonalResponse>();;
	private List<MessageReceiptPersonalResponse> approved = new ArrayList<MessageReceiptPersonalResponse>();;
	private List<MessageReceiptPersonalResponse> okays = new ArrayList<MessageReceiptPersonalResponse>();;
	private List<MessageReceiptPersonalResponse> participate = new ArrayList<MessageReceiptPersonalResponse>();;
	private List<MessageReceiptPersonalResponse> noParticipate = new ArrayList<MessageReceiptPersonalResponse>();;
	private List<MessageReceiptPersonalResponse> speakGroup = new ArrayList<MessageReceiptPersonalResponse>();;
	private List<MessageReceiptPersonalResponse> unSpeakGroup = new ArrayList<MessageReceiptPersonalResponse>();;
	/**
	 * Public and set on its own; nothing here derives it from receipted.size(), so a caller that
	 * changes one must update the other to keep them matching.
	 */
	public int receiptedNum;
	/**
	 * 未回执
	 */
	public List<MessageReceiptPersonalResponse> getUnReceipted() {
		// Returns the stored list itself, not a copy, so adding entries through it changes this
		// response.
		return unReceipted;
	}

	/**
	 * Keeps the given reference; passing null makes getUnReceipted return null instead of the
	 * initial empty list.
	 */
	public void setUnReceipted(List<MessageReceiptPersonalResponse> unReceipted) {
		this.unReceipted = unReceipted;
	}

	/**
	 * 已回执
	 */
	public List<MessageReceiptPersonalResponse> getReceipted() {
		return receipted;
	}

	public void setReceipted(List<MessageReceiptPersonalResponse> receipted) {
		this.receipted = receipted;
	}

	/**
	 * 未生评
	 */
	public List<MessageReceiptPersonalResponse> getUnFeedback() {
		return unFeedback;
	}

	public void setUnFeedback(List<MessageReceiptPersonalResponse> unFeedback) {
		this.unFeedback = unFeedback;
	}

	/**
	 * 已生评
	 */
	public List<MessageReceiptPersonalResponse> getFeedback() {
		return feedback;
	}

	public void setFeedback(List<MessageReceiptPersonalResponse> feedback) {
		this.feedback = feedback;
	}

	public int getReceiptedNum() {
		return receiptedNum;
	}

	public void setReceiptedNum(int receiptedNum) {
		this.receiptedNum = receiptedNum;
	}

	/**
	 * 已审定
	 */
	public List<MessageReceiptPersonalResponse> getApproved() {
		return approved;
	}

	public void setApproved(List<MessageReceiptPersonalResponse> approved) {
		this.approved = approved;
	}

	/**
	 * Okays
	 */
	public List<MessageReceiptPersonalResponse> getOkays() {
		return okays;
	}

	public void setOkays(List<MessageReceiptPersonalResponse> okays) {
		this.okays = okays;
	}

	/**
	 * 已质疑
	 */
	public List<MessageReceiptPersonalResponse> getDoubted() {
		return doubted;
	}

	public void setDoubted(List<MessageReceiptPersonalResponse> doubted) {
		this.doubted = doubted;
	}

	/**
	 * Like every list getter here, returns the live list, which after setParticipate is the
	 * caller-supplied one.
	 */
	public List<MessageReceiptPersonalResponse> getParticipate() {
		return participate;
	}

	public void setParticipate(List<MessageReceiptPersonalResponse> participate) {
		this.participate = participate;
	}

	public List<MessageReceiptPersonalResponse> getNoParticipate() {
		return noParticipate;
	}

	public void setNoParticipate(
			List<MessageReceiptPersonalResponse> noParticipate) {
		this.noParticipate = noParticipate;
	}

	public List<MessageReceiptPersonalResponse> getSpeakGroup() {
		return speakGroup;
	}

	public void setSpeakGroup(List<MessageReceiptPersonalResponse> speakGroup) {
		this.speakGroup = speakGroup;
	}

	public List<MessageReceiptPersonalResponse> getUnSpeakGroup() {
		return unSpeakGroup;
	}

	public void setUnSpeakGroup(
			List<MessageReceiptPersonalResponse> unSpeakGroup) {
		this.unSpeakGroup = unSpeakGroup;
	}

	

	
	

	
}
