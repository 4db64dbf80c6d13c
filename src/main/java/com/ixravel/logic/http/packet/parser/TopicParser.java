package com.ixravel.logic.http.packet.parser;

import com.ixravel.logic.model.Topic;

import org.json.JSONObject;

public class TopicParser {

    /**
     * All field mapping is delegated to Topic.fill.
     */
    public static Topic parse(JSONObject packet) {
        Topic topic = new Topic();
        topic.fill(packet);
        return topic;
    }

}
