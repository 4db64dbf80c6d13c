/*
 * For bodies that report success in a "status" field: a status of 0, numeric or the string "0",
 * fails with the "msg" text. Its parseData replaces ServerHttpPacket's, so the "code" check there
 * does not run, while the inherited onRawResponse still logs.
 */
package com.ixravel.core.packet;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.http.request.EmptyRequest;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatusCheckedPacket<T extends HttpResponseData> extends ServerHttpPacket<T> {


    protected StatusCheckedPacket(AbstractRequest request) {
        super();
        // Set after super(), which installs EmptyRequest, so getParams converts this bean instead.
        this.request = request;
    }

    protected StatusCheckedPacket() {
        super();
        this.request = EmptyRequest.instance;
    }

    @Override
    protected T parseData(String response) throws JSONException {
        JsonString jsonString = new JsonString(response);
        final JSONObject obj = jsonString.toJsonObject();
        if (obj.has("status")) {
            final int status = SafeJson.optIntOrZero(obj, "status");
            if (status == 0 || StringUtils.equals("0", SafeJson.optStringOrEmpty(obj, "status"))) {
                final String desc = SafeJson.optStringOrEmpty(obj, "msg");
                // A plain JSONException, so the observer reports it with error code -1 and msg as
                // the message; a body without "status" is parsed normally.
                throw new JSONException(desc);
            }
        }
        T data = parseResponse(jsonString);
        afterParse(data);
        return data;
    }
}
