package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.AppraisalViews;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.topic.TopicMessage;
import com.ixravel.logic.model.topic.TopicMessageType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicMessageParser {

    public static TopicMessage parse(JSONObject packet) {
        TopicMessage topicMessage = new TopicMessage();

        // One id value is stored as both talk id and message id, so the two match after parsing.
        String id = SafeJson.optStringOrEmpty(packet, "id");
        topicMessage.setTalkId(id);
        topicMessage.setId(id);
        topicMessage.setTopicId(SafeJson.optStringOrEmpty(packet, "topicId"));
        topicMessage.setCreateTime(SafeJson.optLong2(packet, "createTime", 0));
        // The messageType string is mapped through TopicMessageType.from.
        topicMessage.setMessageType(TopicMessageType.from(SafeJson.optStringOrEmpty(packet, "messageType")));
        // Sender, comments and likes are parsed only when their key is present.
        if (SafeJson.hasKey(packet, "sender")) {
            topicMessage.setSender(UserParser.parse(SafeJson.optJsonObject(packet, "sender")));
        }
        if (SafeJson.hasKey(packet, "comments")) {
            topicMessage.setComments(CommentsParser.parseComments(SafeJson.optJsonObject(packet, "comments")));
        }
        if (SafeJson.hasKey(packet,"likes")) {
            topicMessage.setLikes(LikeParser.parseLike(SafeJson.optJsonObject(packet, "likes")));
        }
        topicMessage.setTitle(SafeJson.optStringOrEmpty(packet, "title"));
        topicMessage.setContent(SafeJson.optStringOrEmpty(packet, "content"));

        // Images are always passed to ImageParser, even when the key is missing.
        topicMessage.setImages(ImageParser.parseImages(SafeJson.optJsonArray(packet, "images")));

        if (SafeJson.hasKey(packet, "audio")) {
            topicMessage.setAudio(AudioParser.parseAudio(SafeJson.optJsonObject(packet, "audio")));
        }

        if (SafeJson.hasKey(packet, "video")) {
            topicMessage.setVideo(VideoParser.parseVideo(SafeJson.optJsonObject(packet, "video")));
        }

        List<MessageAttachment> messageAttachmentList = new ArrayList<>();
        // The packet key is read exactly as spelled here ("attachements").
        JSONArray attachmentsArray = SafeJson.optJsonArray(packet, "attachements");
        for (int i = 0; i < attachmentsArray.length(); i++) {
            JSONObject pkt = SafeJson.optJsonObject(attachmentsArray, i);
            MessageAttachment messageAttachment = MessageAttachmentParser.parseAttachment(pkt);
            messageAttachmentList.add(messageAttachment);
        }

        topicMessage.setAttachments(messageAttachmentList);

        // code passes 0 as its default.
        topicMessage.setCode(SafeJson.optInt2(packet, "code", 0));
        topicMessage.setMessage(SafeJson.optStringOrEmpty(packet, "message"));

        if (SafeJson.hasKey(packet, "extras")){
            topicMessage.setExtras(ExtrasParser.parseExtras(SafeJson.optJsonObject(packet, "extras")));
        }


        topicMessage.setAppraisal(SafeJson.optBoolean(packet, "isAppraisal"));

        JSONArray array = SafeJson.optJsonArray(packet, "appraisalIds");
        // The parsed ids are copied into a new ArrayList, so the message holds its own ArrayList.
        topicMessage.setAppraisalIds(new ArrayList<>(ListParser.parseStrings(array)));
        // Appraisal total and score use the zero reader.
        topicMessage.setAppraisalTotal(SafeJson.optIntOrZero(packet, "appraisalTotal"));
        topicMessage.setAppraisalScore(SafeJson.optIntOrZero(packet, "appraisalScore"));

        List<AppraisalViews> appraisalViews = new ArrayList<>();
        JSONArray appraisalList = SafeJson.optJsonArray(packet, "appraisalList");
        // Each appraisalList element is parsed by AppraisalViews.parse, and the list keeps array
        // order.
        for(int i = 0; i < appraisalList.length(); i++){
            JSONObject pkt = SafeJson.optJsonObject(appraisalList,i);
            AppraisalViews appraisalView = AppraisalViews.parse(pkt);
            appraisalViews.add(appraisalView);
        }
        topicMessage.setAppraisalViews(appraisalViews);

        topicMessage.setClassroomId(SafeJson.optStringOrEmpty(packet,"classroomId"));
        topicMessage.setFamily(SafeJson.optBoolean(packet,"isFamily"));
        // messageCreatorId is stored separately from the parsed sender object.
        topicMessage.setMessageCreatorId(SafeJson.optStringOrEmpty(packet,"messageCreatorId"));

        return topicMessage;
    }

}
