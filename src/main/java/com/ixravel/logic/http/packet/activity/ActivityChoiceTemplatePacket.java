/*
 * Issues a GET that picks one teaching-activity template, with the current user's token and the
 * template id both in the URL path.
 */
package com.ixravel.logic.http.packet.activity;

import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.entity.Myself;

/**
 * 教学活动批量点选模板
 */
public class ActivityChoiceTemplatePacket extends ServerHttpPacket<HttpResponseData> {
    private String templateId;

    public ActivityChoiceTemplatePacket(String templateId){
        this.templateId = templateId;
    }
    @Override
    public String getPath() {
        // For token "t1" and templateId "7" this yields "activity/choice/template/t1/7".
        // String.concat throws on a null argument, so the template id and the token must not be
        // null.
        return "activity/choice/template/".concat(Myself.get().getToken()).concat("/").concat(templateId);
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.GET;
    }
}
