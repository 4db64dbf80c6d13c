/*
 * Read-only description of a practice sheet, built only by parse from a server JSON object, since
 * each field has a getter and no setter. parse reads every key with SafeJson helpers, so missing
 * strings become "" and missing numbers or flags become 0 or false. The pictures array is the one
 * part handed on, to ImageParser, which turns it into the Image list returned by getPictures.
 */
package com.ixravel.logic.model.oralcalculation;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.ImageParser;
import com.ixravel.logic.model.Image;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * A weekly oral calculation practice sheet: which week, its pages, description and how often it was
 * opened and used; isLast marks the one used last time.
 */
public class OralCalculationTemplate implements Serializable {

    private String id;
    private String name;
    private int week;
    private List<Image> pictures;
    private String explain;
    private String description;
    private boolean isLast;
    private int clickTimes;
    private int usedTimes;

    public static OralCalculationTemplate parse(JSONObject json) {
        OralCalculationTemplate template = new OralCalculationTemplate();
        template.id = SafeJson.optStringOrEmpty(json, "id");
        template.name = SafeJson.optStringOrEmpty(json, "name");
        template.week = SafeJson.optIntOrZero(json, "week");
        // The array goes to ImageParser.parseImages exactly as SafeJson returns it, also when the
        // key is absent, and the list it returns is kept and handed out unchanged by getPictures.
        template.pictures = ImageParser.parseImages(SafeJson.optJsonArray(json, "pictures"));
        template.explain = SafeJson.optStringOrEmpty(json, "explain");
        template.description = SafeJson.optStringOrEmpty(json, "description");
        // False when the key is missing, so only a sheet the server explicitly marks is reported
        // by isLast() as the one used last time.
        template.isLast = SafeJson.optBoolean(json, "isLast");
        template.clickTimes = SafeJson.optIntOrZero(json, "clickTimes");
        template.usedTimes = SafeJson.optIntOrZero(json, "usedTimes");
        return template;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getWeek() {
        return week;
    }

    public List<Image> getPictures() {
        return pictures;
    }

    public String getExplain() {
        return explain;
    }

    public String getDescription() {
        return description;
    }

    public boolean isLast() {
        return isLast;
    }

    public int getClickTimes() {
        return clickTimes;
    }

    public int getUsedTimes() {
        return usedTimes;
    }
}
