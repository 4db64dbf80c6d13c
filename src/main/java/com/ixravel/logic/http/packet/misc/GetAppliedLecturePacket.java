/*
 * Describes a GET request, sent without the base's token handling, that fetches one applied
 * lecture by appending the given id to a fixed path.
 */
package com.ixravel.logic.http.packet.misc;

import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;

public class GetAppliedLecturePacket extends ServerHttpPacket<HttpResponseData> {

    private String lectureId;

    public GetAppliedLecturePacket(String lectureId) {
        super();
        this.lectureId = lectureId;
    }

    @Override
    public boolean requiresToken() {
        return false;
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.GET;
    }

    @Override
    public String getPath() {
        // String.concat throws NullPointerException when the id is null; for the id "42" the path
        // becomes invitecode/appliedLecture/42.
        return "invitecode/appliedLecture/".concat(lectureId);
    }
}
