/*
 * Copies the share details of a punch task into a PunchTaskShareInfo. The title, content and three
 * URL strings default to empty. The punched-days, punched-count and punched-family-count numbers
 * default to 0.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.punch.PunchTaskShareInfo;

import org.json.JSONObject;

public class PunchTaskShareInfoParser {

    public static PunchTaskShareInfo parse(JSONObject json) {
        PunchTaskShareInfo shareInfo = new PunchTaskShareInfo();

        shareInfo.setTitle(SafeJson.optStringOrEmpty(json, "title"));

        shareInfo.setPunchedDays(SafeJson.optIntOrZero(json, "punchedDays"));

        shareInfo.setContent(SafeJson.optStringOrEmpty(json, "content"));

        shareInfo.setUrl(SafeJson.optStringOrEmpty(json, "url"));

        shareInfo.setPunchedCount(SafeJson.optIntOrZero(json, "punchedCount"));

        shareInfo.setPunchedFamilyCount(SafeJson.optIntOrZero(json, "punchedFamilyCount"));

        shareInfo.setDiplomaUrl(SafeJson.optStringOrEmpty(json, "diplomaUrl"));

        shareInfo.setQrCodeUrl(SafeJson.optStringOrEmpty(json, "qrCodeUrl"));

        return shareInfo;
    }
}
