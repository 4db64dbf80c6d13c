/*
 * Represents one image of wrong answers: its URL, its width and height, and the WrongQuestion
 * entries on it, all built by the static parse method from the imgUrl, wrongList, imgW and imgH
 * keys.
 */
package com.ixravel.logic.model.oralcalculation;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @Description: 错题界面实体类
 */
public class TalImgView implements Serializable{
	
	private String imgUrl;//错题图片链接
	private List<WrongQuestion> wrongQuestionList;//题目
	private int imgW;
	private int imgH;
	
	
	public static TalImgView parse( JSONObject jsonObject ){
		TalImgView talImgView = new TalImgView();
		talImgView.setImgUrl(SafeJson.optStringOrEmpty(jsonObject, "imgUrl"));
		
		List<WrongQuestion> wrongQuestionList = new ArrayList<WrongQuestion>();
		// Each wrongList element becomes one WrongQuestion in array order; the JSON key wrongList
		// differs from the field name wrongQuestionList.
		JSONArray array = SafeJson.optJsonArray(jsonObject, "wrongList");
		for(int i=0;i<array.length();i++){
			wrongQuestionList.add(WrongQuestion.parse(SafeJson.optJsonObject(array, i)));
		}
		talImgView.setWrongQuestionList(wrongQuestionList);
		talImgView.setImgW(SafeJson.optIntOrZero(jsonObject, "imgW"));
		talImgView.setImgH(SafeJson.optIntOrZero(jsonObject, "imgH"));
		return talImgView;
	}
	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public List<WrongQuestion> getWrongQuestionList() {
		return wrongQuestionList;
	}

	public int getImgW() {
		return imgW;
	}
	public void setImgW(int imgW) {
		this.imgW = imgW;
	}
	public int getImgH() {
		return imgH;
	}
	public void setImgH(int imgH) {
		this.imgH = imgH;
	}
	public void setWrongQuestionList(List<WrongQuestion> wrongQuestionList) {
		this.wrongQuestionList = wrongQuestionList;
	}
	
	
	
}
