/*
 * Carries the result of recognising questions in one image: state, image id, orientation, size,
 * url, counts, accuracy and the per-question results. parse copies each scalar from the JSON key
 * of the same name and builds the question list from questionImgs. localPath is never read from
 * JSON, so the caller that holds the local file must set it.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.oralcalculation.OralCalculationQuestion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OralCalculationRecognitionResponse implements Serializable {
	private int state;
	private String imgId; // 原图唯一ID
	private int direction; // 图片方向
	private int imageWidth; // 图片宽度
	private int imageHeight; // 图片高度
	private String imageUrl; // 图片路径
	private int rightCnt; // 脱式正确的总个数
	private int questionCnt; // 态式的总个数
	private float rightRate;// 正确率

	/**
	 * Null until parse or setQuestionImgs runs; parse sets a newly built list.
	 */
	private List<OralCalculationQuestion> questionImgs;

	private String localPath; // 原图本地路径

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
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

	public static OralCalculationRecognitionResponse parse(JSONObject json) {
		OralCalculationRecognitionResponse response = new OralCalculationRecognitionResponse();

		// Integer fields are read through optIntOrZero and string fields through optStringOrEmpty;
		// each key is read on its own, with no check across fields.
		response.setState(SafeJson.optIntOrZero(json, "state"));
		response.setImgId(SafeJson.optStringOrEmpty(json, "imgId"));
		response.setDirection(SafeJson.optIntOrZero(json, "direction"));
		response.setImageWidth(SafeJson.optIntOrZero(json, "imageWidth"));
		response.setImageHeight(SafeJson.optIntOrZero(json, "imageHeight"));
		response.setImageUrl(SafeJson.optStringOrEmpty(json, "imageUrl"));
		response.setRightCnt(SafeJson.optIntOrZero(json, "rightCnt"));
		response.setQuestionCnt(SafeJson.optIntOrZero(json, "questionCnt"));
		// rightRate is taken as sent, with 0.0F as the default, and is not derived from the counts
		// here; with rightCnt 8 and questionCnt 10, rightRate is whatever the JSON holds, not a
		// locally computed 0.8.
		response.setRightRate(SafeJson.optFloat(json, "rightRate", 0.0F));

		List<OralCalculationQuestion> questionList = new ArrayList<OralCalculationQuestion>();
		JSONArray array = SafeJson.optJsonArray(json, "questionImgs");
		// Each element of questionImgs becomes one OralCalculationQuestion, keeping array order.
		for (int i = 0; i < array.length(); i++) {
			questionList.add(OralCalculationQuestion.parse(SafeJson.optJsonObject(array, i)));
		}
		response.setQuestionImgs(questionList);

		return response;
	}

}
