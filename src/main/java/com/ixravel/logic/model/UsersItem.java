/*
 * Builds one id-and-name entry from a JSON object through the static parse method. There are no
 * setters, so parse is the only writer, and the implicit constructor leaves both fields null.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A user in a joined / not joined list: id and name.
 */
public class UsersItem implements Serializable {

    private String id;
    private String name;

    public static UsersItem parse(JSONObject json) {
        UsersItem item = new UsersItem();
        item.id = SafeJson.optStringOrEmpty(json, "id");
        item.name = SafeJson.optStringOrEmpty(json, "name");
        return item;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
