/*
 * Holds a wrong example and its description, both read as strings by the static parse method.
 */
package com.ixravel.logic.model.oralcalculation;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;

import org.json.JSONObject;

public class WrongDetail implements Serializable{
	private String wrongExample;
	private String wrongDesc;
	
	public static WrongDetail parse(JSONObject jsonObject){
		WrongDetail wrongDetail = new WrongDetail();
		// Unlike the other parsers here, these two fields use optStringOrNull, so an absent value
		// may leave a field null rather than empty.
		wrongDetail.setWrongExample(SafeJson.optStringOrNull(jsonObject, "wrongExample"));
		wrongDetail.setWrongDesc(SafeJson.optStringOrNull(jsonObject, "wrongDesc"));
		return wrongDetail;
		
	}
	public String getWrongExample() {
		return wrongExample;
	}
	public void setWrongExample(String wrongExample) {
		this.wrongExample = wrongExample;
	}
	public String getWrongDesc() {
		return wrongDesc;
	}
	public void setWrongDesc(String wrongDesc) {
		this.wrongDesc = wrongDesc;
	}
	
}
