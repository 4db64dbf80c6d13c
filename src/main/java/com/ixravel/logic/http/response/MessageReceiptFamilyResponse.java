/*
 * Describes one family member's receipt state: user id, receipt flag, attitude, speak count and
 * joined flag, each held in a plain field with a getter and setter.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.ReceiptAttitude;

import java.io.Serializable;

import org.json.JSONObject;

public class MessageReceiptFamilyResponse implements Serializable{

	private String userId;

	private boolean isReceipted;
	private ReceiptAttitude attitude;
	private int speakCount;
	private boolean isJoined;
	
	/**
	 * Fills only the user id, read through SafeJson under the familyMembers key; the receipt flag,
	 * attitude, speak count and joined flag keep their defaults of false, null, 0 and false.
	 */
	public static MessageReceiptFamilyResponse parse(JSONObject json){
		MessageReceiptFamilyResponse receipt = new MessageReceiptFamilyResponse();
		receipt.setUserId(SafeJson.optStringOrEmpty(json, "familyMembers"));
		
		
		return receipt;
	}
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public boolean isReceipted() {
		return isReceipted;
	}
	public void setReceipted(boolean isReceipted) {
		this.isReceipted = isReceipted;
	}
	public ReceiptAttitude getAttitude() {
		return attitude;
	}
	public void setAttitude(ReceiptAttitude attitude) {
		this.attitude = attitude;
	}
	public int getSpeakCount() {
		return speakCount;
	}
	public void setSpeakCount(int speakCount) {
		this.speakCount = speakCount;
	}
	public boolean isJoined() {
		return isJoined;
	}
	public void setJoined(boolean isJoined) {
		this.isJoined = isJoined;
	}
}
