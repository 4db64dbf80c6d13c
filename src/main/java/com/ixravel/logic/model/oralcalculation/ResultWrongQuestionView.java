/*
 * Groups one user's wrong answers: a classroom ID, the user, a wrong-question total, and a list of
 * TalImgView entries. The static parse method reads the user from the sender key through
 * UserParser. It then builds one TalImgView per element of the talImgs array, and each TalImgView
 * parses its own WrongQuestion list.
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

/**
 * 
 * @Description: 每个学生所有错题结果
 */
public class ResultWrongQuestionView implements Serializable{
	
	private String classroomId;// 班级ID
	
	private User user;
	
	private int wrongQuestionsNum;//错题总数
	
	private List<TalImgView> talImgViewList;//错题列表

	public static ResultWrongQuestionView parse(JSONObject jsonObject) {
		ResultWrongQuestionView resultWrongQuestionView = new ResultWrongQuestionView();
		// The JSON key is sender, while the field and setter use the name user.
		resultWrongQuestionView.setUser(UserParser.parse(SafeJson.optJsonObject(jsonObject, "sender")));
		resultWrongQuestionView.setWrongQuestionsNum(SafeJson.optIntOrZero(jsonObject, "wrongQuestionsNum"));
		resultWrongQuestionView.setClassroomId(SafeJson.optStringOrEmpty(jsonObject, "classroomId"));
								
		// The list is set even when the array has no elements, and wrongQuestionsNum is stored as
		// sent rather than counted from these images.
		List<TalImgView> wrongQuestionList = new ArrayList<TalImgView>();
		JSONArray  array = SafeJson.optJsonArray(jsonObject, "talImgs");
		for(int i=0;i<array.length();i++){
			wrongQuestionList.add(TalImgView.parse(SafeJson.optJsonObject(array, i)));
		}
		resultWrongQuestionView.setTalImgViewList(wrongQuestionList);
	
		return resultWrongQuestionView;
		
	}

	public String getClassroomId() {
		return classroomId;
	}

	public void setClassroomId(String classroomId) {
		this.classroomId = classroomId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public int getWrongQuestionsNum() {
		return wrongQuestionsNum;
	}

	public void setWrongQuestionsNum(int wrongQuestionsNum) {
		this.wrongQuestionsNum = wrongQuestionsNum;
	}

	public List<TalImgView> getTalImgViewList() {
		return talImgViewList;
	}

	public void setTalImgViewList(List<TalImgView> talImgViewList) {
		this.talImgViewList = talImgViewList;
	}
	
	
	
	
	
}
