/*
 * Holds the summary of one image, built from a JSON object by parse: ids, paths, question and
 * right counts, pixel size, a creation time and a list of per-question items. parse reads each
 * scalar field through SafeJson helpers, using the OrMinusOne variants for numbers and the OrEmpty
 * variants for strings. It then turns the optional questionImgs array into OralCalculationQuestion
 * objects. isCheck is never read from JSON, so it stays false until a caller sets it.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.oralcalculation.OralCalculationQuestion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageBrief {
	private String historyId, imgPath, thumbImg, imgId;
	private int questionCnt, rightCnt, imageWidth, imageHeight;
	private long createTime;
	/**
	 * Stays null when the JSON has no questionImgs array, or when any element of that array fails
	 * to parse.
	 */
	private List<OralCalculationQuestion> questionImgs;
	/**
	 * 是否被选中
	 */
	private boolean isCheck;


	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	
	public List<OralCalculationQuestion> getQuestionImgs() {
		return questionImgs;
	}

	public void setQuestionImgs(List<OralCalculationQuestion> questionImgs) {
		this.questionImgs = questionImgs;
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

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	/**
	 * Scalar fields are set first, so they survive a failure in the question array. If element 2
	 * of a 3-element array is not an object, getJSONObject throws and the stack trace is printed.
	 * The partly built list is then dropped and questionImgs keeps its null value.
	 */
	public static ImageBrief parse(JSONObject json) {
		ImageBrief ib = new ImageBrief();
		ib.setCreateTime(SafeJson.optLongOrMinusOne(json, "createTime"));
		ib.setHistoryId(SafeJson.optStringOrEmpty(json, "historyId"));
		ib.setImgPath(SafeJson.optStringOrEmpty(json, "imgPath"));
		ib.setQuestionCnt(SafeJson.optIntOrMinusOne(json, "questionCnt"));
		ib.setRightCnt(SafeJson.optIntOrMinusOne(json, "rightCnt"));
		ib.setThumbImg(SafeJson.optStringOrEmpty(json, "thumbImg"));
		ib.setImgId(SafeJson.optStringOrEmpty(json, "imgId"));
		ib.setImageHeight(SafeJson.optIntOrMinusOne(json, "imageHeight"));
		ib.setImageWidth(SafeJson.optIntOrMinusOne(json, "imageWidth"));
		JSONArray jsonArray = SafeJson.optJsonArray(json,"questionImgs");
		// An absent array skips list building entirely, leaving questionImgs null rather than
		// empty.
		if (jsonArray!= null) {
			List<OralCalculationQuestion> list = new ArrayList<OralCalculationQuestion>();
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					OralCalculationQuestion oralCalculationQuestion = OralCalculationQuestion
							.parse(jsonArray.getJSONObject(i));
					list.add(oralCalculationQuestion);
				}
				// Reached only after every element has parsed, so the list is either complete or
				// never assigned.
				ib.setQuestionImgs(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return ib;
	}
	
	public String getHistoryId() {
		return historyId;
	}
	public void setHistoryId(String historyId) {
		this.historyId = historyId;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public int getQuestionCnt() {
		return questionCnt;
	}
	public void setQuestionCnt(int questionCnt) {
		this.questionCnt = questionCnt;
	}
	public int getRightCnt() {
		return rightCnt;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public void setRightCnt(int rightCnt) {
		this.rightCnt = rightCnt;
	}
	public String getThumbImg() {
		return thumbImg;
	}
	public void setThumbImg(String thumbImg) {
		this.thumbImg = thumbImg;
	}
}
