/*
 * Models one submitter's oral calculation result as parsed from JSON. It holds IDs, the sender as
 * a User, question and wrong-question counts, a classroom ID, the submitted images as
 * ResultJoinItem objects, a create time, a praise flag and a list of praise user strings. The
 * static parse method hands the sender to UserParser and each joinItems element to
 * ResultJoinItem.parse, which in turn parses every question. Equality rests on the id alone.
 */
package com.ixravel.logic.model.oralcalculation;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.UserParser;
import com.ixravel.logic.model.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultView implements Serializable{
	
	private String id;//口算结果ID
	private String exerciseId;//作业ID
	private User sender;//作业提交人
	private int questionNum;//总题目数
	private int wrongQuestionNum;//错误题目
	private String classroomId;//班级ID
	private List<ResultJoinItem> joinItems;//作业信息
	private long createTime;//创建时间
	private boolean praise;//是否点赞
	private List<String> praiseUsers;
	
	public static ResultView parse(JSONObject jsonObject) {
		ResultView resultViewBean = new ResultView();
		resultViewBean.setId(SafeJson.optStringOrEmpty(jsonObject, "id"));
		resultViewBean.setExerciseId(SafeJson.optStringOrEmpty(jsonObject, "exerciseId"));
		// The nested sender object is parsed by UserParser rather than field by field here.
		resultViewBean.setSender(UserParser.parse(SafeJson.optJsonObject(jsonObject, "sender")));
		resultViewBean.setQuestionNum(SafeJson.optIntOrZero(jsonObject, "questionNum"));
		resultViewBean.setWrongQuestionNum(SafeJson.optIntOrZero(jsonObject, "wrongQuestionNum"));
		resultViewBean.setClassroomId(SafeJson.optStringOrEmpty(jsonObject, "classroomId"));
		resultViewBean.setPraise(SafeJson.optBoolean(jsonObject, "praise"));

		// joinItems and praiseUsers are built only when their keys exist; otherwise they stay
		// null, so callers must handle a null list as well as an empty one.
		if(SafeJson.hasKey(jsonObject, "joinItems")){
			List<ResultJoinItem> joinItems = new ArrayList<ResultJoinItem>();
			JSONArray array = SafeJson.optJsonArray(jsonObject, "joinItems");
			for (int i = 0; i < array.length(); i++) {
				joinItems.add(ResultJoinItem.parse(SafeJson.optJsonObject(array, i)));
			}
			resultViewBean.setJoinItems(joinItems);
		}
		
			
		resultViewBean.setCreateTime(SafeJson.optLong2(jsonObject, "createTime", 0L));

		if(SafeJson.hasKey(jsonObject, "praiseUsers")){
			List<String> praiseUsers = new ArrayList<String>();
			JSONArray array = SafeJson.optJsonArray(jsonObject, "praiseUsers");
			for(int i=0; i<array.length(); i++){
				// Praise users are read with JSONArray.optString directly instead of a SafeJson
				// helper, and no entry is filtered out.
				praiseUsers.add(array.optString(i));
			}
			resultViewBean.setPraiseUsers(praiseUsers);
		}

		return resultViewBean;
		
	}
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExerciseId() {
		return exerciseId;
	}

	public void setExerciseId(String exerciseId) {
		this.exerciseId = exerciseId;
	}

	public User getSender() {
		return sender;
	}

	public void setSender(User sender) {
		this.sender = sender;
	}

	public int getQuestionNum() {
		return questionNum;
	}

	public void setQuestionNum(int questionNum) {
		this.questionNum = questionNum;
	}

	public int getWrongQuestionNum() {
		return wrongQuestionNum;
	}

	public void setWrongQuestionNum(int wrongQuestionNum) {
		this.wrongQuestionNum = wrongQuestionNum;
	}

	public String getClassroomId() {
		return classroomId;
	}

	public void setClassroomId(String classroomId) {
		this.classroomId = classroomId;
	}

	public List<ResultJoinItem> getJoinItems() {
		return joinItems;
	}

	public void setJoinItems(List<ResultJoinItem> joinItems) {
		this.joinItems = joinItems;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public boolean isPraise() {
		return praise;
	}
	public void setPraise(boolean praise) {
		this.praise = praise;
	}

	public List<String> getPraiseUsers() {
		return praiseUsers;
	}

	public void setPraiseUsers(List<String> praiseUsers) {
		this.praiseUsers = praiseUsers;
	}

	/**
	 * Two results are equal when their id strings match, whatever the other fields hold, so two
	 * views with the same id but different createTime compare equal. An argument of any other type
	 * falls back to the identity comparison inherited from Object.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof ResultView){
			ResultView r = (ResultView)o;
			return r.id.equals(id);
		}
		return super.equals(o);
	}
	
	
	
}
