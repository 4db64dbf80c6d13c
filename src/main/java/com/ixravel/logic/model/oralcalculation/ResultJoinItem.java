/*
 * Parses one submitted image and its grading into a flat object: image ID, sender, direction, size
 * and URL, right and total question counts, a right rate, a create time, and the questions found
 * on the image. The static parse method reads the scalar fields first, then turns each element of
 * the questionImgs array into an OralCalculationQuestion. The result therefore holds a fully
 * parsed question list. ResultView.parse builds its joinItems list by calling this method once per
 * array element.
 */
package com.ixravel.logic.model.oralcalculation;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultJoinItem implements Serializable{
	
	private String talImageId;//试卷图片ID
	private String senderId;
	private int direction;//图片方向
	private int imageWidth;//图片宽度
	private int imageHeight;//图片高度
	private String imageUrl;//图片链接
	//批改结果
	private int rightCnt;//正确的题目数
	/**
	 * rightCnt, questionCnt and rightRate arrive as three separate values, and nothing here
	 * derives the rate from the counts. For 8 right out of 10, the stored rate is whatever the
	 * JSON holds, not a computed 0.8 or 80.
	 */
	private int questionCnt;//总题目数
	private float rightRate;//正确率
	private long createTime;
	//此张试卷中的所有题目
	private List<OralCalculationQuestion> questionImgs;
	
	public static ResultJoinItem parse(JSONObject jsonObject) {
		ResultJoinItem resultJoinItem = new ResultJoinItem();
		resultJoinItem.setSenderId(SafeJson.optStringOrEmpty(jsonObject, "senderId"));
		resultJoinItem.setTalImageId(SafeJson.optStringOrEmpty(jsonObject, "talImageId"));
		resultJoinItem.setDirection(SafeJson.optIntOrZero(jsonObject, "direction"));
		resultJoinItem.setImageWidth(SafeJson.optIntOrZero(jsonObject, "imageWidth"));
		resultJoinItem.setImageHeight(SafeJson.optIntOrZero(jsonObject, "imageHeight"));
		resultJoinItem.setImageUrl(SafeJson.optStringOrEmpty(jsonObject, "imageUrl"));
		resultJoinItem.setRightCnt(SafeJson.optIntOrZero(jsonObject, "rightCnt"));
		resultJoinItem.setQuestionCnt(SafeJson.optIntOrZero(jsonObject, "questionCnt"));
		// The right rate defaults to 0.0f and the create time to 0L through the explicit defaults
		// passed in.
		resultJoinItem.setRightRate(SafeJson.optFloat(jsonObject, "rightRate", 0.0f));
		resultJoinItem.setCreateTime(SafeJson.optLong2(jsonObject, "createTime", 0L));
		
		List<OralCalculationQuestion> questionImgs = new ArrayList<OralCalculationQuestion>();
		// The array is read without a hasKey check. setQuestionImgs is always called, with one
		// question per array element in array order.
		JSONArray array =  SafeJson.optJsonArray(jsonObject, "questionImgs");
		for (int i = 0; i < array.length(); i++) {
			questionImgs.add(OralCalculationQuestion.parse(SafeJson.optJsonObject(array, i)));
		}
		resultJoinItem.setQuestionImgs(questionImgs);
		return resultJoinItem;
	}

	public String getTalImageId() {
		return talImageId;
	}

	public void setTalImageId(String talImageId) {
		this.talImageId = talImageId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getRightCnt() {
		return rightCnt;
	}

	public void setRightCnt(int rightCnt) {
		this.rightCnt = rightCnt;
	}

	public int getQuestionCnt() {
		return questionCnt;
	}

	public void setQuestionCnt(int questionCnt) {
		this.questionCnt = questionCnt;
	}

	public float getRightRate() {
		return rightRate;
	}

	public void setRightRate(float rightRate) {
		this.rightRate = rightRate;
	}

	public List<OralCalculationQuestion> getQuestionImgs() {
		return questionImgs;
	}

	public void setQuestionImgs(List<OralCalculationQuestion> questionImgs) {
		this.questionImgs = questionImgs;
	}
	
	
}
