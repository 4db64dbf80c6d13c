/*
 * Parses private chat payloads: single chat messages with their media, attachments and feedback
 * fields, the chatting status, and suggested question lists. loadQuestions chooses a cached JSON
 * string from CacheManager based on whether Myself is a teacher, and the two cached shapes differ.
 * The teacher shape holds strings under a top-level questionList; the other holds them under
 * data.questions. Question lists keep only string entries and return an empty list for null or
 * empty input.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.JsonString;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;
import com.ixravel.logic.model.privatechat.PrivateChatStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.ixravel.commons.Logger2.logStackTrace;
import static com.ixravel.commons.SafeJson.hasKey;
import static com.ixravel.commons.SafeJson.optBoolean;
import static com.ixravel.commons.SafeJson.optInt2;
import static com.ixravel.commons.SafeJson.optIntOrZero;
import static com.ixravel.commons.SafeJson.optJsonArray;
import static com.ixravel.commons.SafeJson.optJsonObject;
import static com.ixravel.commons.SafeJson.optLong2;
import static com.ixravel.commons.SafeJson.optStringOrEmpty;

/**
 * 私密聊天的解释者
 */
public class PrivateChatParser {

    public static PrivateChatMessage parsePrivateChatMessage(JSONObject json) {
        PrivateChatMessage message = new PrivateChatMessage();
        message.setId(optStringOrEmpty(json, "id"));
        message.setConversationId(optStringOrEmpty(json, "conversationId"));
        message.setCreateTime(optLong2(json, "createTime", 0L));
        message.setTimestamp(optLong2(json, "timestamp", 0L));
        message.setRevoked(optBoolean(json, "revoked"));
        message.setRevokeTime(optLong2(json, "revokeTime", 0L));

        if (hasKey(json, "sender")) {
            message.setSender(UserParser.parse(optJsonObject(json, "sender")));
        }

        // Status is first mapped from the status text and then replaced by REVOKED when the
        // revoked flag is true; keep this order so the override sticks.
        message.setStatus(PrivateChatMessage.Status.from(optStringOrEmpty(json, "status")));

        if (message.isRevoked()) {
            message.setStatus(PrivateChatMessage.Status.REVOKED);
        }

        message.setTitle(optStringOrEmpty(json, "title"));
        message.setContent(optStringOrEmpty(json, "content"));
        // Images are always set from the images array, while audio and video are set only when
        // their keys exist.
        message.setImages(ImageParser.parseImages(optJsonArray(json, "images")));

        if (hasKey(json, "audio")) {
            message.setAudio(AudioParser.parseAudio(optJsonObject(json, "audio")));
        }

        if (hasKey(json, "video")) {
            message.setVideo(VideoParser.parseVideo(optJsonObject(json, "video")));
        }

        List<MessageAttachment> attachments = new ArrayList<>();
        // Attachments are read from the key attachements as written, and each entry becomes one
        // MessageAttachment in array order.
        JSONArray attachmentArray = optJsonArray(json, "attachements");

        for (int i = 0; i < attachmentArray.length(); i++) {
            JSONObject attachmentJson = optJsonObject(attachmentArray, i);
            MessageAttachment attachment = MessageAttachmentParser.parseAttachment(attachmentJson);
            attachments.add(attachment);
        }

        message.setAttachments(attachments);
        message.setCode(optInt2(json, "code", 0));
        message.setMessage(optStringOrEmpty(json, "message"));

        if (hasKey(json, "extras")) {
            message.setExtras(ExtrasParser.parseExtras(optJsonObject(json, "extras")));
        }

        // The same status key feeds a second mapping, PrivateChatStatus.get, stored as the
        // chatting status. This mapping runs only when the key exists, whereas setStatus above
        // always runs.
        if (hasKey(json, "status")) {
            message.setChattingStatus(PrivateChatStatus.get(optStringOrEmpty(json, "status")));
        }

        // needFeedback and useful are set only when present, so absent keys leave the message's
        // own defaults.
        if (hasKey(json, "needFeedback")) {
            message.setNeedFeedback(optBoolean(json, "needFeedback"));
        }

        if (hasKey(json, "useful")) {
            message.setUseful(optIntOrZero(json, "useful"));
        }

        return message;
    }

    /**
     * 解析推荐问题
     *
     * @param data 数据
     * @return 推荐问题
     */
    public static List<String> parseQuestions(JSONObject data) {
        List<String> questions = new ArrayList<>();

        if (hasKey(data, "questions")) {
            JSONArray array = optJsonArray(data, "questions");

            try {
                for (int i = 0; i < array.length(); i++) {
                    // Non-string entries such as numbers or objects are skipped, not converted;
                    // the catch covers the checked exception that JSONArray.get declares.
                    Object object = array.get(i);
                    if (object instanceof String) {
                        questions.add((String) object);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return questions;
    }

    public static List<String> loadQuestions () {
        // Teachers get the list from getPreference501, parsed with the questionList shape; all
        // other users get getPreference500, parsed with the data.questions shape.
        if (Myself.get().isTeacher()) {
            return parseQuestionListJson(CacheManager.getInstance().getPreference501());
        } else {
            return parseQuestionsJson(CacheManager.getInstance().getPreference500());
        }
    }

    private static List<String> parseQuestionsJson(String questionsJson) {
        List<String> questions = new ArrayList<>();

        // Null or empty cached text returns an empty list without any parsing.
        if (questionsJson != null && questionsJson.length() > 0) {
            JSONObject jsonResult = new JsonString(questionsJson).toJsonObject();
            JSONObject data = optJsonObject(jsonResult, "data");
            return parseQuestions(data);
        }

        return questions;
    }

    private static List<String> parseQuestionListJson(String questionsJson) {
        List<String> questionList = new ArrayList<>();
        if (questionsJson != null && questionsJson.length() > 0) {
            JSONObject jsonObject = new JsonString(questionsJson).toJsonObject();
            // In this shape the cached object itself holds questionList, with no data wrapper.
            questionList = parseQuestionList(jsonObject);
        }
        return questionList;
    }

    private static List<String> parseQuestionList(JSONObject data) {
        List<String> questions = new ArrayList<>();
        // The outer catch logs any other exception and returns the strings collected up to that
        // point.
        try {
            if (hasKey(data, "questionList")) {
                JSONArray array = optJsonArray(data, "questionList");
                try {
                    for (int i = 0; i < array.length(); i++) {
                        Object object = array.get(i);
                        if (object instanceof String) {
                            questions.add((String) object);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            logStackTrace(e);
        }

        return questions;
    }

    public static PrivateChatStatus parseChattingStatus(JSONObject json) {
        // Reads the chattingStatus key, not the status key used for chat messages above.
        return PrivateChatStatus.get(optStringOrEmpty(json, "chattingStatus"));
    }

}
