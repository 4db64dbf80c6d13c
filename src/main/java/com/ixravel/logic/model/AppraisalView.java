/*
 * Serializable view of a single appraisal entry. It is built from JSON by a static parse method
 * that copies eight keys into fields of the same names.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;

import org.json.JSONObject;

public class AppraisalView implements Serializable {
    /**
     * Stored as a plain int code; nothing in this class interprets it.
     */
    private int type;
    private int indicatorId;
    private String gradeName;
    private int score;
    /**
     * Kept as an int; this class does not turn it into a colour.
     */
    private int colorGrade;
    private String indicatorName;
    private String indicatorSuffix;
    private String icon;

    /**
     * Numeric keys go through optIntOrZero and text keys through optStringOrEmpty, so every field
     * gets a value even when its key is absent. For example, a JSON object holding only "score": 5
     * gives score 5, the other three ints 0, and the four strings filled through the OrEmpty
     * helper. Each key is read independently, so the order of the setter calls does not matter.
     */
    public static AppraisalView parse(JSONObject jsonObject) {
        AppraisalView view = new AppraisalView();
        view.setType(SafeJson.optIntOrZero(jsonObject, "type"));
        view.setIndicatorId(SafeJson.optIntOrZero(jsonObject, "indicatorId"));
        view.setGradeName(SafeJson.optStringOrEmpty(jsonObject, "gradeName"));
        view.setScore(SafeJson.optIntOrZero(jsonObject, "score"));
        view.setColorGrade(SafeJson.optIntOrZero(jsonObject, "colorGrade"));
        view.setIndicatorName(SafeJson.optStringOrEmpty(jsonObject, "indicatorName"));
        view.setIndicatorSuffix(SafeJson.optStringOrEmpty(jsonObject, "indicatorSuffix"));
        view.setIcon(SafeJson.optStringOrEmpty(jsonObject, "icon"));
        return view;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndicatorId() {
        return indicatorId;
    }

    public void setIndicatorId(int indicatorId) {
        this.indicatorId = indicatorId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getColorGrade() {
        return colorGrade;
    }

    public void setColorGrade(int colorGrade) {
        this.colorGrade = colorGrade;
    }

    public String getIndicatorName() {
        return indicatorName;
    }

    public void setIndicatorName(String indicatorName) {
        this.indicatorName = indicatorName;
    }

    public String getIndicatorSuffix() {
        return indicatorSuffix;
    }

    public void setIndicatorSuffix(String indicatorSuffix) {
        this.indicatorSuffix = indicatorSuffix;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
