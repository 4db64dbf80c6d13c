/*
 * Carries the message template groups and a punch banner parsed from one JSON response; parser
 * builds both, and the setters let other code replace them.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.model.punch.PunchBanner;
import com.ixravel.logic.model.template.TemplateGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageTemplateResponse extends HttpResponseData {

	private List<TemplateGroup> templateGroupList;
	
	
	private PunchBanner banner;

	public List<TemplateGroup> getTemplateGroupList() {
		return templateGroupList;
	}

	public void setTemplateGroupList(List<TemplateGroup> templateGroupList) {
		this.templateGroupList = templateGroupList;
	}

	public PunchBanner getBanner() {
		return banner;
	}

	public void setBanner(PunchBanner banner) {
		this.banner = banner;
	}

	public static MessageTemplateResponse parser(JSONObject json) {
		MessageTemplateResponse response = new MessageTemplateResponse();
		List<TemplateGroup> messageTemplateList = new ArrayList<TemplateGroup>();
		// Each element of the data array becomes one TemplateGroup, in array order.
		JSONArray array = SafeJson.optJsonArray(json, "data");
		for (int i = 0; i < array.length(); i++) {
			messageTemplateList.add(TemplateGroup.parse(SafeJson.optJsonObject(array, i)));
		}
		response.setTemplateGroupList(messageTemplateList);
		
		// The banner is parsed from the whole top-level object, not from an element of data, so
		// PunchBanner.parser reads its own keys there.
		response.setBanner(PunchBanner.parser(json));

		return response;

	}

}
