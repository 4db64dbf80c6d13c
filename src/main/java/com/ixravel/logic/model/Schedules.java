/*
 * Parses a schedules JSON object into an optional punch-card section and an optional timed-message
 * section, each holding a count and the last message. The describe methods turn that last message
 * into display text. When the sender's name is missing, they look the sender up through
 * ClassroomUserFacade.
 */
package com.ixravel.logic.model;

import com.ixravel.CommonUtils;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.http.packet.parser.MessageParser;

import java.io.Serializable;

import org.json.JSONObject;

public class Schedules implements Serializable {

    /**
     * Shared instance built with the private no-arg constructor, so both of its sections are null.
     */
    public static final Schedules instance = new Schedules();

    private Schedules() {

    }

    private PunchCardBean punchCard;
    private TimingMessageBean timingMessage;
    /**
     * A section is created only when its key is present; otherwise its getter returns null, so
     * callers must check before use.
     */
    public Schedules(JSONObject json) {
        if (SafeJson.hasKey(json, "punchcard")) {
            punchCard = new PunchCardBean(SafeJson.optJsonObject(json, "punchcard"));
        }

        if (SafeJson.hasKey(json, "timingmessage")) {
            timingMessage = new TimingMessageBean(SafeJson.optJsonObject(json, "timingmessage"));
        }
    }

    public PunchCardBean getPunchCard() {
        return punchCard;
    }

    public TimingMessageBean getTimingMessage() {
        return timingMessage;
    }

    public static class PunchCardBean {
        private int count;
        private Message lastMessage;

        PunchCardBean(JSONObject json) {
            // Both beans read the count from the "ncount" key, not "count".
            count = SafeJson.optIntOrZero(json, "ncount");
            if (SafeJson.hasKey(json, "lastMessage")) {
                lastMessage = MessageParser.parseMessage(SafeJson.optJsonObject(json, "lastMessage"));
            }
        }

        public Message getLastMessage() {
            return lastMessage;
        }

        public int getCount() {
            return count;
        }

        /**
         * Builds the sender name, then fixed text, then the punch-card title in double quotes when
         * it is non-empty, then closing text. It reads lastMessage and its punchcard directly, so
         * it expects lastMessage to have been parsed.
         */
        public String getLastPunchDesc() {
            String named = getNamed(lastMessage);
            StringBuilder suffix = new StringBuilder();
            suffix.append(named);
            suffix.append("发布的打卡任务");
            if (!StringUtils.isEmpty(lastMessage.getPunchcard().getTitle())) {
                suffix.append("\"");
                suffix.append(lastMessage.getPunchcard().getTitle());
                suffix.append("\"");
            }
            suffix.append("正在进行");
            return suffix.toString();
        }

        /**
         * Uses a fixed second-person label when the sender is the signed-in user. Otherwise it
         * uses the sender's display name, or a fixed placeholder when the sender object is null.
         */
        private String getNamed(Message message) {
            String named = "";
            if (Myself.get().isMe(message.getSenderId())) {
                named = "您";
            } else {
                if (message.getSender() == null) {
                    named = "某某某";
                } else {
                    named = message.getSender().getDisplayName();
                }
            }

            // Reached when the sender exists but its display name is empty; the classroom lookup
            // may also find no one, and then the empty name is returned.
            if (StringUtils.isEmpty(named)) {
                User user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(message.getSenderId(), message.getClassroomId());
                if (user != null) {
                    named = user.getDisplayName();
                }
            }

            return named;
        }

        public String getTitle() {
            return "打卡任务";
        }
    }

    public static class TimingMessageBean {
        private int count;
        private Message lastMessage;

        TimingMessageBean(JSONObject json) {
            count = SafeJson.optIntOrZero(json, "ncount");
            if (SafeJson.hasKey(json, "lastMessage")) {
                lastMessage = MessageParser.parseMessage(SafeJson.optJsonObject(json, "lastMessage"));
            }
        }

        public Message getLastMessage() {
            return lastMessage;
        }

        public int getCount() {
            return count;
        }

        /**
         * Returns an empty string when no last message was parsed; otherwise fills a fixed
         * template with the relative delivery date and the category name.
         */
        public String getLastTimingDesc() {
            if (lastMessage != null) {
                return String.format("将于%s发布%s", CommonUtils.formatRelativeDate(getLastMessage().getDeliveryTime()),
                        getLastMessage().getCategory().getName());
            }

            return "";
        }

        public String getTitle() {
            return "定时发布";
        }
    }
}
