/*
 * Builds an analysis result from a JSON object: three string fields, an optional list of strings
 * under similarQ, and an optional list of WrongDetail objects, each parsed by WrongDetail.parse.
 * The static parse method is the only place that fills an instance from JSON; the setters just
 * store values. A list field stays null when its key is absent, so callers must tell a missing
 * list from an empty one.
 */
package com.ixravel.logic.model.oralcalculation;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyzeResult implements Serializable{
	private String explainUrl;
	private String question;
	private List<WrongDetail> wrongDetail;
	private String wrongTitle;
	private List<String> similarQ;
	public static AnalyzeResult parse(JSONObject jsonObject){
		AnalyzeResult analyzeResult = new AnalyzeResult();
		analyzeResult.setExplainUrl(SafeJson.optStringOrEmpty(jsonObject, "explainUrl"));
		analyzeResult.setQuestion(SafeJson.optStringOrEmpty(jsonObject, "question"));
		analyzeResult.setWrongTitle(SafeJson.optStringOrEmpty(jsonObject, "wrongTitle"));
		// Empty strings in the array are dropped, so an array of three entries with one empty
		// entry yields a list of two.
		if(SafeJson.hasKey(jsonObject, "similarQ")){
			List<String> similarQs = new ArrayList<>();
			JSONArray array = SafeJson.optJsonArray(jsonObject, "similarQ");
			int size = array.length();
			for (int i = 0; i < size; i++) {
				String similarQStr = SafeJson.optStringAt(array, i);
				if (StringUtils.isNotEmpty(similarQStr)) {
					similarQs.add(similarQStr);
				}
			}
			analyzeResult.setSimilarQ(similarQs);
		}
		// Each element of the array becomes one WrongDetail, kept in array order.
		if(SafeJson.hasKey(jsonObject, "wrongDetail")){
			List<WrongDetail> wrongDetails = new ArrayList<>();
			JSONArray array = SafeJson.optJsonArray(jsonObject, "wrongDetail");
			int size = array.length();
			for (int i = 0; i < size; i++) {
				WrongDetail.parse(SafeJson.optJsonObject(array, i));
				wrongDetails.add(WrongDetail.parse(SafeJson.optJsonObject(array, i)));
			}
			analyzeResult.setWrongDetail(wrongDetails);
		}
		return analyzeResult;
	}
	public List<String> getSimilarQ() {
		return similarQ;
	}
	public void setSimilarQ(List<String> similarQ) {
		this.similarQ = similarQ;
	}
	public String getExplainUrl() {
		return explainUrl;
	}
	public void setExplainUrl(String explainUrl) {
		this.explainUrl = explainUrl;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public List<WrongDetail> getWrongDetail() {
		return wrongDetail;
	}
	public void setWrongDetail(List<WrongDetail> wrongDetail) {
		this.wrongDetail = wrongDetail;
	}
	public String getWrongTitle() {
		return wrongTitle;
	}
	public void setWrongTitle(String wrongTitle) {
		this.wrongTitle = wrongTitle;
	}
}
