/*
 * Carries three string lists, grades, terms and presses, which are either passed in directly or
 * read from a JSON object. The JSON constructor handles each key on its own: a present key yields
 * a list in array order, while an absent key leaves that field null. The getters may therefore
 * return null.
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
 * @Description: 口算年级、学期与版本列表的请求返回值
 */
public class OralGradeResponse implements Serializable {

	private List<String> grades;// 口算包含的年级
	private List<String> terms;// 口算包含的学期
	private List<String> presses;// 口算包含的版本

	/**
	 * The no-argument constructor leaves all three lists null.
	 */
	public OralGradeResponse() {}
	
	public OralGradeResponse(List<String> grades, List<String> terms, List<String> presses){
		this.grades = grades;
		this.terms = terms;
		this.presses = presses;
	}
	
	public OralGradeResponse(JSONObject jsonObject){
		if(SafeJson.hasKey(jsonObject, "grades")){
			grades = new ArrayList<>();
			JSONArray array = SafeJson.optJsonArray(jsonObject, "grades");
			int size = array.length();
			for (int i = 0; i < size; i++) {
				// Entries are copied as given, with no filtering of empty strings, unlike the
				// similarQ loop in AnalyzeResult.
				grades.add(SafeJson.optStringAt(array, i));
			}
		}
		if(SafeJson.hasKey(jsonObject, "terms")){
			terms = new ArrayList<>();
			JSONArray array = SafeJson.optJsonArray(jsonObject, "terms");
			int size = array.length();
			for (int i = 0; i < size; i++) {
				terms.add(SafeJson.optStringAt(array, i));
			}
		}
		if(SafeJson.hasKey(jsonObject, "presses")){
			presses = new ArrayList<>();
			JSONArray array = SafeJson.optJsonArray(jsonObject, "presses");
			int size = array.length();
			for (int i = 0; i < size; i++) {
				presses.add(SafeJson.optStringAt(array, i));
			}
		}
	}
	public List<String> getGrades() {
		return grades;
	}

	public List<String> getTerms() {
		return terms;
	}

	public List<String> getPresses() {
		return presses;
	}

}
