/*
 * Builds the POST request that submits a lecture application. The constructor keeps an
 * ApplyLectureRequest, and getParams copies nine of its fields into a JSON body under fixed keys.
 * The method, path and requiresToken overrides tell the ServerHttpPacket base how to send the
 * request. The base's token handling is switched off, but the request's own token still travels
 * inside the body.
 */
package com.ixravel.logic.http.packet.misc;

import com.ixravel.commons.Logger2;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.request.misc.ApplyLectureRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyLecturePacket extends ServerHttpPacket<HttpResponseData> {

    private ApplyLectureRequest request;

    public ApplyLecturePacket(ApplyLectureRequest request) {
        super();
        this.request = request;
    }

    @Override
    public boolean requiresToken() {
        return false;
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
    }

    @Override
    public String getPath() {
        return "invitecode/appoint";
    }

    @Override
    protected JSONObject getParams() {
        // With org.json, putting a null value removes the key, so any null field from the request
        // is left out of the body instead of being sent as null.
        JSONObject json = new JSONObject();
        try {
            json.put("device", request.getDevice());
            json.put("token", request.getToken());
            json.put("school", request.getSchool());
            json.put("name", request.getName());
            json.put("position", request.getPosition());
            json.put("mobile", request.getMobile());
            json.put("province", request.getProvince());
            json.put("city", request.getCity());
            json.put("remarks", request.getRemarks());
        } catch (JSONException e) {
            Logger2.logStackTrace(e);
        }
        return json;
    }
}
