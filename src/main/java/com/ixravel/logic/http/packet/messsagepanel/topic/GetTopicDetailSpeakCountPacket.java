/*
 * Requests the per-user speak counts for one topic and parses them into a list of SpeakerCount
 * pairs; parseResponse goes through createResponseData to the ResponseData constructor, which does
 * the parsing.
 */
package com.ixravel.logic.http.packet.messsagepanel.topic;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTopicDetailSpeakCountPacket extends ServerHttpPacket {
    private String topicId;

    public GetTopicDetailSpeakCountPacket(String topicId) {
        this.topicId = topicId;
    }

    @Override
    public HttpResponseData parseResponse(JsonString response) {
        return createResponseData(response);
    }

    @Override
    public String getPath() {
        // The token and topic id both go in the path; this packet builds no parameters of its own.
        return "v2/topic/speak/count/" + getToken2() + "/" + topicId;
    }

    /**
     * A user id and count pair, one per entry of the server's "speakCounts" array.
     */
    public class SpeakerCount {
        String userId = "";
        int count = 0;

        public SpeakerCount(String userId, int count) {
            this.userId = userId;
            this.count = count;
        }
    }

    public class ResponseData extends HttpResponseData {
        List<SpeakerCount> speakerCounts = new ArrayList<>();

        public ResponseData(JsonString response) {
            super(response);
            JSONObject dataJsonObject = response.toJsonObject();
            JSONArray jsonArray = SafeJson.optJsonArray(dataJsonObject, "speakCounts");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = SafeJson.optJsonObject(jsonArray, i);
                // Each entry's "num" becomes count, and entries are kept in the server's order,
                // including any that repeat a user id.
                SpeakerCount speakerCount = new SpeakerCount(SafeJson.optStringOrEmpty(jsonObject, "userId"), SafeJson.optIntOrZero(jsonObject, "num"));
                speakerCounts.add(speakerCount);
            }
        }

        public List<SpeakerCount> getSpeakerCounts() {
            return speakerCounts;
        }
    }

    public ResponseData createResponseData(JsonString response) {
        ResponseData responseData = new ResponseData(response);
        return responseData;
    }
}
