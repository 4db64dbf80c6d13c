/*
 * Builds a student detail response from JSON in parse. It reads the student object, parses each
 * family member through UserParser, and takes the relation from a string via Relationship.from.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.packet.parser.UserParser;
import com.ixravel.logic.model.Relationship;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.classroom.Student;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看具体用户详细资料
 */
public class StudentDetailResponse extends HttpResponseData {

	/**
	 * 数据
	 */
	private Student student;
	
	/**
	 * 家庭成员列表
	 */
	private List<User> userList;
	
	/**
	 * 关系
	 */
	private Relationship relation;

	public Student getStudent() {
		return student;
	}
	
	public void setStudent(Student student) {
		this.student = student;
	}

	public Relationship getRelation() {
		return relation;
	}

	public void setRelation(Relationship relation) {
		this.relation = relation;
	}

	public List<User> getUserList() {
		return userList;
	}

	public void setUserList(List<User> userList) {
		this.userList = userList;
	}

	public static StudentDetailResponse parse(JSONObject jsonObject){
		StudentDetailResponse response = new StudentDetailResponse();
		response.setStudent(Student.parse(SafeJson.optJsonObject(jsonObject, "student")));
		// Unlike the optional lists in ResultInfoResponse, this list is always created and set, so
		// getUserList returns an empty list when the array has no entries.
		List<User> relationList = new ArrayList<>();
		JSONArray relationArray = SafeJson.optJsonArray(jsonObject, "familyMembers");
		for(int i = 0; i < relationArray.length(); i++){
			relationList.add(UserParser.parse(SafeJson.optJsonObject(relationArray, i)));
		}
		response.setUserList(relationList);
		// The relation string is looked up as read, using optStringOrEmpty's fallback when the key
		// is absent.
		response.setRelation(Relationship.from(SafeJson.optStringOrEmpty(jsonObject,"relation")));
		return response;
	}
}
