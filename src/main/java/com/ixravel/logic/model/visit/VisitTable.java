package com.ixravel.logic.model.visit;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The home-visit sheet of a class exported as a file: its address, name and size in bytes.
 */
public class VisitTable implements Serializable {

    private String url;
    private String title;
    private long size;

    public static VisitTable from(JSONObject json) {
        VisitTable table = new VisitTable();
        table.url = SafeJson.optStringOrEmpty(json, "url");
        table.title = SafeJson.optStringOrEmpty(json, "title");
        table.size = SafeJson.optLong2(json, "size", 0L);
        return table;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public long getSize() {
        return size;
    }
}
