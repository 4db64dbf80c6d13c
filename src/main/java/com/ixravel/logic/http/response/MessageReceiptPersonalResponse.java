/*
 * Represents one recipient's row in a receipt list: the sender, the family members tied to it,
 * read state, classroom and scoring fields. parse fills the sender, family members, read flag and
 * classroom id from JSON. Child name, speak count, score, use time and the marked flag keep their
 * defaults until a caller sets them. getChildUserId and isMe both look only at the family member
 * list.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.packet.parser.UserParser;
import com.ixravel.logic.model.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageReceiptPersonalResponse implements Serializable {
	
	private User sender;
	
	/**
	 * Starts empty, so getChildUserId and isMe still work when parse finds no familyMembers key.
	 */
	private List<MessageReceiptFamilyResponse> familyInfo = new ArrayList<MessageReceiptFamilyResponse>();
	private String childName;
	
	private int totalSpeakCount;
	private int score;
    private int useTime;
	
	private boolean marked;
	private String classroomId;
	
	private boolean isRead;
	
	public static MessageReceiptPersonalResponse parse(JSONObject json){
		MessageReceiptPersonalResponse pR = new MessageReceiptPersonalResponse();
		
		pR.setSender(UserParser.parse(SafeJson.optJsonObject(json, "sender")));
		
		// Without the key the initial empty list stays; with it, each string in the array becomes
		// an entry holding only a user id, in array order.
		if(SafeJson.hasKey(json, "familyMembers")){
			List<MessageReceiptFamilyResponse> familyInfo = new ArrayList<MessageReceiptFamilyResponse>();
			JSONArray array = SafeJson.optJsonArray(json, "familyMembers");
			for(int i = 0; i < array.length();i++){
				
				String userId = SafeJson.optStringAt(array, i);
				MessageReceiptFamilyResponse frR = new MessageReceiptFamilyResponse();
				frR.setUserId(userId);
				familyInfo.add(frR);
			}
			pR.setFamilyInfo(familyInfo);
		}
		
		pR.setRead(SafeJson.optBoolean(json,"isRead"));
		
		pR.setClassroomId(SafeJson.optStringOrEmpty(json, "classroomId"));
		return pR;
	}
	
	
	public String getChildName() {
		return childName;
	}
	public void setChildName(String childName) {
		this.childName = childName;
	}
	public List<MessageReceiptFamilyResponse> getFamilyInfo() {
		return familyInfo;
	}
	public void setFamilyInfo(List<MessageReceiptFamilyResponse> familyInfo) {
		this.familyInfo = familyInfo;
	}

	public int getTotalSpeakCount() {
		return totalSpeakCount;
	}


	public void setTotalSpeakCount(int totalSpeakCount) {
		this.totalSpeakCount = totalSpeakCount;
	}


	public int getScore() {
		return score;
	}


	public void setScore(int score) {
		this.score = score;
	}

	public int getUseTime() {
		return useTime;
	}

	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}

	public boolean isMarked() {
		return marked;
	}


	public void setMarked(boolean marked) {
		this.marked = marked;
	}
	
	/**
	 * Takes the first family member as the child; for familyMembers ["a", "b"] this returns "a",
	 * and an empty list gives the empty string.
	 */
	public String getChildUserId(){
		if(familyInfo.isEmpty()){
			return "";
		}
		return familyInfo.get(0).getUserId();
	}
	
	/**
	 * True when the signed-in user's id, from Myself.get(), equals any family member's id; an
	 * empty list gives false without consulting Myself.
	 */
	public boolean isMe(){
		for(MessageReceiptFamilyResponse info:familyInfo){
			if(Myself.get().getUserId().equals(info.getUserId())){
				return true;
			}
		}
		return false;
	}


	public User getSender() {
		return sender;
	}


	public void setSender(User sender) {
		this.sender = sender;
	}


	public String getClassroomId() {
		return classroomId;
	}


	public void setClassroomId(String classroomId) {
		this.classroomId = classroomId;
	}


	public boolean isRead() {
		return isRead;
	}


	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	
}
