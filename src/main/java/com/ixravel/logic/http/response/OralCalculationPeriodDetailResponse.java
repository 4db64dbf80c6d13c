/*
 * Holds the detail of one oral calculation period: the period itself, its template and a list of
 * calendar entries. The static parse builds all three from one JSON object and hands each part to
 * that model's own parse method. The setters let other code replace any of them.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.model.oralcalculation.OralCalculation;
import com.ixravel.logic.model.oralcalculation.OralCalculationCalendar;
import com.ixravel.logic.model.oralcalculation.OralCalculationTemplate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OralCalculationPeriodDetailResponse extends HttpResponseData {

	private OralCalculation period;
	private OralCalculationTemplate template;
	private List<OralCalculationCalendar> calendarDetails;

	public OralCalculation getPeriod() {
		return period;
	}

	public void setPeriod(OralCalculation period) {
		this.period = period;
	}

	public List<OralCalculationCalendar> getCalendarDetails() {
		return calendarDetails;
	}

	public void setCalendarDetails(List<OralCalculationCalendar> calendarDetails) {
		this.calendarDetails = calendarDetails;
	}

	public OralCalculationTemplate getTemplate() {
		return template;
	}

	public void setTemplate(OralCalculationTemplate template) {
		this.template = template;
	}

	public static OralCalculationPeriodDetailResponse parse(JSONObject json) {
		OralCalculationPeriodDetailResponse response = new OralCalculationPeriodDetailResponse();

		// The period and the template come from nested objects under their own keys, each passed
		// to the matching model parser.
		response.setPeriod(OralCalculation.parse(SafeJson.optJsonObject(json, "period")));
		response.setTemplate(OralCalculationTemplate.parse(SafeJson.optJsonObject(json, "template")));

		// Calendar entries keep the order of the calendarDetails array; each call builds a fresh
		// list, so two responses never share one.
		List<OralCalculationCalendar> calendarList = new ArrayList<OralCalculationCalendar>();
		JSONArray array = SafeJson.optJsonArray(json, "calendarDetails");
		for (int i = 0; i < array.length(); i++) {
			calendarList.add(OralCalculationCalendar.parse(SafeJson.optJsonObject(array, i)));
		}
		response.setCalendarDetails(calendarList);

		return response;
	}

}
