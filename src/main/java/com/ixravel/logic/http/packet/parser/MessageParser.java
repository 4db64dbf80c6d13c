/*
 * Turns server JSON for the message feed into Message and MessageCategory models. parseCategory
 * reads the paging fields and passes its two message arrays to parseUnreadMessages. That method
 * parses each entry with parseMessage, drops ids that MessageFacade reports as removed, sorts the
 * rest and asks the facade to fill in missing senders and classrooms. parseMessage copies the
 * scalar fields first, then fills each optional nested section only when its key is present, and
 * looks up the sender and classroom through facades by id when they are not embedded.
 * parseMessageList and parseMessageJson are thin entry points over the same parsing;
 * parseMessageJson takes raw text.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.ListSorter;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.model.Applets;
import com.ixravel.logic.model.Homework;
import com.ixravel.logic.model.Live;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.MessageCategory;
import com.ixravel.logic.model.OperationCard;
import com.ixravel.logic.model.Post;
import com.ixravel.logic.model.Questionnaire;
import com.ixravel.logic.model.ScoreNotice;
import com.ixravel.logic.model.Weekly;
import com.ixravel.logic.model.notice.Notice;
import com.ixravel.logic.model.oralcalculation.OralCalculation;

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

public class MessageParser {
    /**
     * Both the on and off arrays go through parseUnreadMessages, so each list is filtered against
     * removed ids, sorted by timestamp and marked receipt-expired; lastTimestamp falls back to 0
     * when absent.
     */
    public static MessageCategory parseCategory(JSONObject categoryJson) {
        MessageCategory category = new MessageCategory();
        category.setLastTimestamp(optLong2(categoryJson, "lastTimestamp", 0));
        category.setHasMore(optBoolean(categoryJson, "hasMore"));
        category.setTotalSize(optIntOrZero(categoryJson, "totalSize"));
        category.setLastStatus(MessageCategory.Status.from(optStringOrEmpty(categoryJson, "lastStatus")));
        category.setMessagesOn(parseUnreadMessages(categoryJson, "messagesOn"));
        category.setMessagesOff(parseUnreadMessages(categoryJson, "messagesOff"));
        return category;
    }

    /**
     * Plain conversion of the named array that keeps the server's order, with no removal filter,
     * no sorting and no facade lookups, unlike parseUnreadMessages.
     */
    public static List<Message> parseMessages(JSONObject categoryJson, String name) {
        JSONArray messageArray = optJsonArray(categoryJson, name);
        List<Message> messages = new ArrayList<Message>();
        for (int i = 0; i < messageArray.length(); i++) {
            JSONObject messageJson = optJsonObject(messageArray, i);
            Message message = parseMessage(messageJson);
            messages.add(message);
        }

        return messages;
    }

    public static List<Message> parseUnreadMessages(JSONObject categoryJson, String name) {
        JSONArray messageArray = optJsonArray(categoryJson, name);
        List<Message> newMessages = new ArrayList<>();

        for (int i = 0; i < messageArray.length(); i++) {
            JSONObject messageJson = optJsonObject(messageArray, i);
            Message message = parseMessage(messageJson);
            // Each parsed message is flagged receipt-expired before the removal check, whether or
            // not it ends up in the returned list.
            message.setReceiptExpired(true);
            MessageFacade facade = MessageFacade.getInstance();
            // Ids that the facade reports as removed are left out of the returned list.
            if (!facade.isRemoved(message.getId())) {
                newMessages.add(message);
            }
        }

        // newest first
        ListSorter.sort(newMessages, (o1, o2) -> {
            // Equal timestamps compare as 0. Otherwise only the sign of the long difference
            // decides the result, so the difference is never narrowed to an int. Example: for
            // timestamps 100 and 200, 100 - 200 is less than 0, so 1 is returned and the 100
            // message sorts after the 200 one.
            if (o1.getTimestamp() == o2.getTimestamp()) {
                return 0;
            }
            return o1.getTimestamp() - o2.getTimestamp() < 0 ? 1 : -1;
        });

        // The facade fetches run after filtering and sorting, so they receive exactly the list
        // that is returned.
        MessageFacade facade = MessageFacade.getInstance();
        facade.fetchMissingSenders(newMessages);
        facade.fetchMissingClassrooms(newMessages);

        return newMessages;
    }

    public static List<Message> parseMessageList(JSONObject jsonResult) {
        return parseMessages(jsonResult, "messages");
    }

    public static Message parseMessage(JSONObject messageJson) {
        Message message = new Message();
        // The raw category string is also stored through setOriginCategory on the object that
        // getCategory returns, so setCategory must run first.
        String category = optStringOrEmpty(messageJson, "category");
        message.setCategory(Message.Category.from(category));
        message.getCategory().setOriginCategory(category);
        message.setDoNotDisturb(optBoolean(messageJson, "doNotDisturb", false));
        message.setId(optStringOrEmpty(messageJson, "id"));
        message.setCreateTime(optLong2(messageJson, "createTime", 0));
        message.setTop(optBoolean(messageJson, "isTop"));
        message.setFrom(optStringOrEmpty(messageJson, "from"));
        message.setObserver(optBoolean(messageJson, "observer", false));
        message.setUnreadCount(optInt2(messageJson, "unreadCount", 0));
        // senderId and classroomId must be set before the sender and classroom blocks below,
        // because those blocks fall back to facade lookups that use these ids.
        message.setSenderId(optStringOrEmpty(messageJson, "senderId"));
        message.setClassroomId(optStringOrEmpty(messageJson, "classroomId"));
        message.setParticipate(optBoolean(messageJson, "isParticipate"));

        // An embedded sender object takes priority. Without one, a non-empty senderId is resolved
        // through ClassroomUserFacade together with classroomId. With neither, the sender stays
        // unset.
        if (hasKey(messageJson, "sender")) {
            message.setSender(UserParser.parse(optJsonObject(messageJson, "sender")));
        } else if (!message.getSenderId().isEmpty()) {
            message.setSender(ClassroomUserFacade.getInstance()
                    .getUserByIdAndClassroom(message.getSenderId(), message.getClassroomId()));
        }

        if (hasKey(messageJson, "school")) {
            message.setSchool(UserParser.parse(optJsonObject(messageJson, "school")));
        }

        // deliveryTime and timestamp fall back to 0 when missing; timestamp is the value that
        // parseUnreadMessages sorts on.
        message.setDeliveryTime(optLong2(messageJson, "deliveryTime", 0));
        message.setTimestamp(optLong2(messageJson, "timestamp", 0));

        // Same pattern as the sender: an embedded classroom is parsed, otherwise a non-empty
        // classroomId is looked up through ClassroomFacade.
        if (hasKey(messageJson, "classroom")) {
            message.setClassroom(ClassroomParser.parseClassroom(optJsonObject(messageJson, "classroom")));
        } else if (!message.getClassroomId().isEmpty()) {
            message.setClassroom(ClassroomFacade.getInstance().getClassroom(message.getClassroomId(), false));
        }

        // For the notice, topic, punchcard, activity and survey sections, the shared top-level
        // extras object is attached only when the nested section parsed to non-null and carries no
        // extras of its own.
        if (hasKey(messageJson, "notice")) {
            message.setNotice(Notice.from(optJsonObject(messageJson, "notice")));

            if (message.getNotice() != null && message.getNotice().getExtras() == null) {
                if (hasKey(messageJson, "extras")) {
                    message.getNotice().setExtras(ExtrasParser.parseExtras(optJsonObject(messageJson, "extras")));
                }
            }
        }

        if (hasKey(messageJson, "topic")) {
            message.setTopic(TopicParser.parse(optJsonObject(messageJson, "topic")));

            if (message.getTopic() != null && message.getTopic().getExtras() == null) {
                if (hasKey(messageJson, "extras")) {
                    message.getTopic().setExtras(ExtrasParser.parseExtras(optJsonObject(messageJson, "extras")));
                }
            }
            // Topic values replace the top-level doNotDisturb and unreadCount read earlier, so for
            // topic messages both fields come from the topic.
            if (message.getTopic() != null) {
                message.setDoNotDisturb(message.getTopic().isDoNotDisturb());
            }

            if (message.getTopic() != null) {
                message.setUnreadCount(message.getTopic().getUnread());
            }
        }
        if (hasKey(messageJson, "punchcard")) {
            message.setPunchcard(PunchCardParser.parse(optJsonObject(messageJson, "punchcard")));
            if (message.getPunchcard() != null && message.getPunchcard().getExtras() == null) {
                if (hasKey(messageJson, "extras")) {
                    message.getPunchcard().setExtras(ExtrasParser.parseExtras(optJsonObject(messageJson, "extras")));
                }
            }
        }
        if (hasKey(messageJson, "receiver")) {
            message.setReceiver(UserParser.parse(optJsonObject(messageJson, "receiver")));
        }

        if (hasKey(messageJson, "receipt")) {
            message.setReceipt(MessageReceiptParser.parse(optJsonObject(messageJson, "receipt")));
        }

        if (hasKey(messageJson, "activity")) {
            message.setActivity(ActivitiesParser.parseActivities(optJsonObject(messageJson, "activity")));

            if (message.getActivity() != null && message.getActivity().getExtras() == null) {
                if (hasKey(messageJson, "extras")) {
                    message.getActivity().setExtras(ExtrasParser.parseExtras(optJsonObject(messageJson, "extras")));
                }
            }
        }

        if (hasKey(messageJson, "surveyV2")) {
            message.setSurveyV2(SurveyV2Parser.parse(optJsonObject(messageJson, "surveyV2")));
        }

        // surveyV2 above is parsed without the extras fallback that survey gets here.
        if (hasKey(messageJson, "survey")) {
            message.setSurvey(SurveyParser.parse(optJsonObject(messageJson, "survey")));

            if (message.getSurvey() != null && message.getSurvey().getExtras() == null) {
                if (hasKey(messageJson, "extras")) {
                    message.getSurvey().setExtras(ExtrasParser.parseExtras(optJsonObject(messageJson, "extras")));
                }
            }
        }

        // The remaining sections are parsed by each model's own parse method and set only when
        // their key is present; otherwise the field keeps its default.
        if (hasKey(messageJson, "scoreNotice")) {
            message.setScoreNotice(ScoreNotice.parse(optJsonObject(messageJson, "scoreNotice")));
        }

        if (hasKey(messageJson, "weekly")) {
            message.setWeekly(Weekly.parse(optJsonObject(messageJson, "weekly")));
        }

        if (hasKey(messageJson, "post")) {
            message.setPost(Post.parse(optJsonObject(messageJson, "post")));
        }

        if (hasKey(messageJson, "questionnaire")) {
            message.setQuestionnaire(Questionnaire.parse(optJsonObject(messageJson, "questionnaire")));
        }

        if (hasKey(messageJson, "applets")) {
            message.setApplets(Applets.parse(optJsonObject(messageJson, "applets")));
        }

        if (hasKey(messageJson, "live")) {
            message.setLive(Live.parse(optJsonObject(messageJson, "live")));
        }

        if (hasKey(messageJson, "homeworkView")) {
            message.setHomeworkView(Homework.parse(optJsonObject(messageJson, "homeworkView")));
        }

        if (hasKey(messageJson, "optCard")) {
            message.setOptCard(OperationCard.parse(optJsonObject(messageJson, "optCard")));
        }

        if (hasKey(messageJson, "oralCalculation")) {
            message.setOralCalculation(OralCalculation.parse(optJsonObject(messageJson, "oralCalculation")));
        }
        // oralCalculation and periodCalculation fill the same field. If a message has both,
        // periodCalculation is applied last and wins.
        if (hasKey(messageJson, "periodCalculation")) {
            message.setOralCalculation(OralCalculation.parse(optJsonObject(messageJson, "periodCalculation")));
        }

        return message;
    }

    /**
     * Logs the error and returns null when the text is not valid JSON, so callers must handle a
     * null message.
     */
    public static Message parseMessageJson(String messageJsonString) {
        try {
            JSONObject messageJson = new JSONObject(messageJsonString);
            return parseMessage(messageJson);
        } catch (JSONException e) {
            logStackTrace(e);
        }

        return null;
    }
}
