/*
 * Turns the success formats of different endpoints into one yes-or-no result with an optional
 * message and code. Each static factory reads one format: a successful flag, a code or message key
 * that marks failure, a status equal to "1", or a code of 0.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.packet.HttpRequestPacketException;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.facade.MiscFacade;

import org.json.JSONObject;

public class BooleanResponse extends HttpResponseData {

    public static final String CODE = "code";
    /**
     * SUCCESS and FAILURE are each a single instance shared by every caller, so calling
     * setSuccessful or setMessage on one of them changes what every caller sees.
     */
    public static final BooleanResponse SUCCESS = new BooleanResponse(true);
    public static final BooleanResponse FAILURE = new BooleanResponse(false);
    private static final String SUCCESSFUL = "successful";
    private static final String MESSAGE = "message";
    private static final String DATA = "data";
    private boolean successful;

    public BooleanResponse(boolean successful) {
        this.successful = successful;
    }

    /**
     * Used only by the static factories, which leave successful false unless the JSON sets it.
     */
    private BooleanResponse() {
    }

    public BooleanResponse(JsonString jsonString) {
        super(jsonString);
        // A null JsonString leaves successful false instead of throwing; the superclass
        // constructor has already been given the null.
        if (jsonString == null) {
            return;
        }
        JSONObject jsonObject = jsonString.toJsonObject();
        this.successful = jsonObject.optBoolean(SUCCESSFUL, false);
    }

    /**
     * Reads the successful flag and the message only when they are present, so a body without
     * successful counts as a failure.
     */
    public static BooleanResponse get(JsonString jsonString) {
        BooleanResponse response = new BooleanResponse();
        JSONObject jsonObject = jsonString.toJsonObject();
        if (SafeJson.hasKey(jsonObject, SUCCESSFUL)) {
            response.successful = SafeJson.optBoolean(jsonObject, SUCCESSFUL);
        }
        if (SafeJson.hasKey(jsonObject, MESSAGE)) {
            response.setMessage(SafeJson.optStringOrEmpty(jsonObject, MESSAGE));
        }
        return response;
    }

    /**
     * Treats any code or message key as an error. For example, {"code":401} gives successful false
     * with code 401, while {} or {"data":1} gives true.
     */
    public static BooleanResponse getAllowNull(JsonString jsonString) {
        BooleanResponse response = new BooleanResponse();
        JSONObject jsonObject = jsonString.toJsonObject();
        if (SafeJson.hasKey(jsonObject, CODE) || SafeJson.hasKey(jsonObject, MESSAGE)) {
            if (SafeJson.hasKey(jsonObject, MESSAGE)) {
                response.setMessage(SafeJson.optStringOrEmpty(jsonObject, MESSAGE));
            }

            if (SafeJson.hasKey(jsonObject, CODE)) {
                response.setCode(jsonObject.optInt(CODE));
            }

            response.successful = false;
            return response;
        } else {
            response.successful = true;
        }
        return response;
    }

    public static BooleanResponse fromStatusApi(JsonString jsonString) {
        BooleanResponse response = new BooleanResponse();
        JSONObject jsonObject = jsonString.toJsonObject();

        // Only the text "1" counts as success. A numeric 1 also passes, because optString turns it
        // into "1".
        response.successful = StringUtils.equals(jsonObject.optString("status"), "1");

        if (!response.isSuccessful()) {
            if (jsonObject.has("message")) {
                response.setMessage(SafeJson.optStringOrEmpty(jsonObject, "message"));
            }
            // Checked after message, so when both keys exist the msg text wins.
            if (jsonObject.has("msg")) {
                response.setMessage(SafeJson.optStringOrEmpty(jsonObject, "msg"));
            }
        }

        // Sends the message to the shared error handler with code -1. The message is set above
        // only on failure, so a successful response normally triggers nothing here.
        if (!StringUtils.isEmpty(response.getMessage())) {
            MiscFacade.getInstance().getErrorHandler().execute(new HttpRequestPacketException(-1, response.getMessage()));
        }
        return response;
    }


    public static BooleanResponse fromCodeApi(JSONObject jsonObject) {
        BooleanResponse response = new BooleanResponse();

        // A missing code reads as 0 through optInt, so a body without a code counts as success.
        // The data value, not a message field, becomes the message.
        response.successful = jsonObject.optInt("code") == 0;
        if (SafeJson.hasKey(jsonObject, DATA)) {
            response.setMessage(SafeJson.optStringOrEmpty(jsonObject, DATA));
        }
        return response;
    }

    public static BooleanResponse getSuccessful(JSONObject jsonObject) {
        BooleanResponse response = new BooleanResponse();
        if (SafeJson.hasKey(jsonObject, SUCCESSFUL)) {
            response.successful = SafeJson.optBoolean(jsonObject, SUCCESSFUL);
        }
        return response;
    }

    public boolean value() {
        return this.successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }
}
