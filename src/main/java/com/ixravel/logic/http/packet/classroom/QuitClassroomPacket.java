/*
 * Sends a DELETE request that quits one classroom. The user token goes in the path and the
 * classroom id goes in a JSON body. After parsing, a successful BooleanResponse makes
 * ClassroomFacade refresh the classroom list; an unsuccessful one changes nothing locally.
 */
package com.ixravel.logic.http.packet.classroom;

import com.ixravel.commons.Logger2;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.http.response.BooleanResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class QuitClassroomPacket extends ServerHttpPacket<HttpResponseData> {

    private String classroomId;

    public QuitClassroomPacket(String classroomId) {
        this.classroomId = classroomId;
    }

    @Override
    public String getPath() {
        return "classroom/quit-apply/".concat(getToken2());
    }

    @Override
    protected JSONObject getParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("classroomId", classroomId);
        } catch (JSONException e) {
            // A failed put is only logged, and the params object is still returned, now without
            // classroomId.
            Logger2.logStackTrace(e);
        }
        return params;
    }

    @Override
    public void afterParse(HttpResponseData data) {
        BooleanResponse response = new BooleanResponse(data.getJson());
        if (response.isSuccessful()) {
            ClassroomFacade.getInstance().updateClassrooms();
        }
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.DELETE;
    }
}
