package com.ixravel.logic.model.homework;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One entry of the grade or subject list offered when publishing a test paper: its name (key) and
 * the server's number for it (value).
 */
public class SectionConfig implements Serializable {

    private String key;
    private int value;

    public SectionConfig(String key, int value) {
        this.key = key;
        this.value = value;
    }

    public static SectionConfig parser(JSONObject json) {
        return new SectionConfig(SafeJson.optStringOrEmpty(json, "key"), SafeJson.optIntOrZero(json, "value"));
    }

    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }
}
