/*
 * Parses a punch-card message. Shared message content is filled first by MessageContentParser,
 * then the card-specific settings. The optional classroom, result and question-stem objects are
 * added only when their keys exist.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.PunchCard;
import com.ixravel.logic.model.PunchReceipt;
import com.ixravel.logic.model.punch.PunchSubject;

import org.json.JSONObject;

public class PunchCardParser {
    public static PunchCard parse(JSONObject json) {
        PunchCard card = new PunchCard();

        MessageContentParser.fillMessageContent(card, json);

        card.setTag(SafeJson.optStringOrEmpty(json, "tag"));

        card.setEndTime(SafeJson.optLong(json, "endTime", 0L));

        card.setOpen(SafeJson.optBoolean(json, "open"));

        card.setRemindTime(SafeJson.optStringOrEmpty(json, "remindTime"));

        card.setLastDays(SafeJson.optIntOrZero(json, "lastDays"));

        card.setForwardEnd(SafeJson.optBoolean(json, "isForwardEnd"));

        card.setForwardEndTime(SafeJson.optLong2(json, "forwardEndTime", 0L));

        // When absent, punchType falls back to the value of PunchMode.COMMON. It must be set
        // before the punchStem block below, which reads it back from the card.
        card.setPunchType(SafeJson.optString2(json, "punchType", PunchCard.PunchMode.COMMON.getValue()));

        card.setReplenishDays(SafeJson.optInt2(json, "replenishDays", 0));

        card.setPunchcardWeek(ListParser.parseList(SafeJson.optJsonArray(json, "punchcardWeek")));

        if (SafeJson.hasKey(json, "classroom")) {
            card.setClassroom(ClassroomParser.parseClassroom(SafeJson.optJsonObject(json, "classroom")));
        }

        if (SafeJson.hasKey(json, "result")) {
            card.setResult(PunchReceipt.PunchReceiptResult.parse(SafeJson.optJsonObject(json, "result")));
        }

        if (SafeJson.hasKey(json, "punchStem")) {
            PunchSubject punchSubject = PunchSubjectParser.parse(SafeJson.optJsonObject(json, "punchStem"));
            // The stem's subject type comes from the card's punch type, not from the stem JSON.
            // Moving this block above setPunchType would make it read the card before the punch
            // type is assigned.
            punchSubject.setSubjectType(card.getPunchType().getValue());
            card.setPunchStem(punchSubject);
        }

        return card;
    }
}
