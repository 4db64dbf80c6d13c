/*
 * Models one indicator: an id under "c_ld_id", its text under "indicator", and an option id under
 * "optionId".
 */
package com.ixravel.logic.model.gurad;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Indicator implements Serializable {
    private int c_ld_id;
    private String indicator;
    private int optionId;

    public Indicator() {
    }

    /**
     * The constructor reads all three keys, including "optionId".
     */
    public Indicator(JSONObject json) {
        this.c_ld_id = SafeJson.optIntOrZero(json, "c_ld_id");
        this.indicator = SafeJson.optStringOrEmpty(json, "indicator");
        this.optionId = SafeJson.optIntOrZero(json, "optionId");
    }

    /**
     * Appends one Indicator per array element to the given list. This path sets only the id and
     * the text, so optionId keeps the int default of 0 until setOptionId is called.
     */
    public static void parse(JSONArray jsonArray, List<Indicator> list) {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = SafeJson.optJsonObject(jsonArray, i);
            Indicator indicator = new Indicator();
            indicator.setId(SafeJson.optIntOrZero(json, "c_ld_id"));
            indicator.setIndicator(SafeJson.optStringOrEmpty(json, "indicator"));
            list.add(indicator);
        }
    }
    public int getOptionId() {
        return optionId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }
    public int getId() {
        return c_ld_id;
    }

    public void setId(int id) {
        this.c_ld_id = id;
    }

    public String getIndicator() {
        return indicator;
    }

    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }

}
