/*
 * Maps the whole JSON object onto XpVersionInfo with Gson, serializing it to a string first so
 * Gson binds keys to fields by name.
 */
package com.ixravel.logic.http.packet.parser;

import com.google.gson.Gson;
import com.ixravel.logic.model.XpVersionInfo;

import org.json.JSONObject;

public class XpVersionInfoParser {

    public static XpVersionInfo parseXpVersionInfo(JSONObject jsonObj){
        Gson gson = new Gson();
        return gson.fromJson(jsonObj.toString(), XpVersionInfo.class);
    }
}
