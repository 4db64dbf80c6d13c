/*
 * Models one action read from JSON: an id, a name, and the nested lists of Option and Range
 * objects taken from the "options" and "ranges" arrays. There are two ways to build one. The
 * JSONObject constructor builds each child with that child's own JSONObject constructor. The
 * static parse method fills a list the caller supplies, using setters and the children's static
 * parse methods. Guard creates its actions through the constructor path.
 */
package com.ixravel.logic.model.gurad;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Action extends HttpResponseData implements Serializable {
    private int c_a_id;
    private String action_name;
    private List<Option> options;
    private List<Range> ranges;

    public Action() {
    }

    /**
     * Each array element becomes one child, in array order, so each list has the same length as
     * its JSON array. Both loops call length() directly on the SafeJson result.
     */
    public Action(JSONObject json) {
        this.c_a_id = SafeJson.optIntOrZero(json, "c_a_id");
        this.action_name = SafeJson.optStringOrEmpty(json, "action_name");
        JSONArray optionsJson = SafeJson.optJsonArray(json, "options");
        List<Option> optionList = new ArrayList<Option>();
        for (int i = 0; i < optionsJson.length(); i++) {
            optionList.add(new Option(SafeJson.optJsonObject(optionsJson, i)));
        }
        this.options = optionList;
        JSONArray rangesJson = SafeJson.optJsonArray(json, "ranges");
        List<Range> rangeList = new ArrayList<Range>();
        for (int i = 0; i < rangesJson.length(); i++) {
            rangeList.add(new Range(SafeJson.optJsonObject(rangesJson, i)));
        }
        this.ranges = rangeList;
    }

    /**
     * Appends to the given list and never clears it, so two calls on the same list put both
     * results in it. Each element yields a new Action whose option and range lists are new
     * ArrayLists, filled by Option.parse and Range.parse.
     */
    public static void parse(JSONArray jsonArray, List<Action> list) {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = SafeJson.optJsonObject(jsonArray, i);
            Action action = new Action();
            action.setId(SafeJson.optIntOrZero(json, "c_a_id"));
            action.setActionName(SafeJson.optStringOrEmpty(json, "action_name"));
            List<Option> options = new ArrayList<Option>();
            Option.parse(SafeJson.optJsonArray(json, "options"), options);
            action.setOptions(options);
            List<Range> ranges = new ArrayList<Range>();
            Range.parse(SafeJson.optJsonArray(json, "ranges"), ranges);
            action.setRanges(ranges);
            list.add(action);
        }
    }

    public int getId() {
        return c_a_id;
    }

    public void setId(int id) {
        this.c_a_id = id;
    }

    public String getActionName() {
        return action_name;
    }

    public void setActionName(String actionName) {
        this.action_name = actionName;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public List<Range> getRanges() {
        return ranges;
    }

    public void setRanges(List<Range> ranges) {
        this.ranges = ranges;
    }

}
