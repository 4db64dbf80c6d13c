/*
 * Models one selectable option of an action: an id under "c_o_id", its label under "option", and
 * an integer icon under "option_icon". The constructor and parse read the same three keys. Action
 * uses the constructor when it builds from a JSONObject and parse when it uses its own parse
 * method.
 */
package com.ixravel.logic.model.gurad;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Option implements Serializable {
    private int c_o_id;
    private String option;
    private int option_icon;

    public Option() {
    }

    public Option(JSONObject json) {
        this.c_o_id = SafeJson.optIntOrZero(json, "c_o_id");
        this.option = SafeJson.optStringOrEmpty(json, "option");
        this.option_icon = SafeJson.optIntOrZero(json, "option_icon");
    }

    /**
     * Appends one Option per element, in array order. The caller supplies the list and owns it;
     * the method adds to it but does not clear it.
     */
    public static void parse(JSONArray jsonArray, List<Option> list) {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = SafeJson.optJsonObject(jsonArray, i);
            Option option = new Option();
            option.setId(SafeJson.optIntOrZero(json, "c_o_id"));
            option.setOption(SafeJson.optStringOrEmpty(json, "option"));
            option.setOptionIcon(SafeJson.optIntOrZero(json, "option_icon"));
            list.add(option);
        }
    }

    public int getId() {
        return c_o_id;
    }

    public void setId(int id) {
        this.c_o_id = id;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public int getOptionIcon() {
        return option_icon;
    }

    public void setOptionIcon(int icon) {
        this.option_icon = icon;
    }
}
