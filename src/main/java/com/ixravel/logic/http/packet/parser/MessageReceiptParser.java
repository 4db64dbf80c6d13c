/*
 * Builds a Message.Receipt from one receipt JSON object. The counts and flags are always set, with
 * 0 or false when a key is absent. Each of the four typed sub-receipts (punch card, activity,
 * survey, oral period) is parsed by its own model class and attached only when its key is present,
 * so callers must expect those getters to stay unset otherwise.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.ActivityReceipt;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.OralPeriodReceipt;
import com.ixravel.logic.model.PunchReceipt;
import com.ixravel.logic.model.ReceiptAttitude;
import com.ixravel.logic.model.SurveyReceipt;

import org.json.JSONObject;

public class MessageReceiptParser {

    public static Message.Receipt parse(JSONObject json) {
        Message.Receipt re = new Message.Receipt();
        re.setTotal(SafeJson.optInt2(json, "total", 0));
        re.setReceipted(SafeJson.optInt2(json, "receipted", 0));
        re.setFeedbacked(SafeJson.optInt2(json, "feedbacked", 0));
        // attitude is read as a string, empty when missing, and is converted by
        // ReceiptAttitude.from.
        re.setAttitude(ReceiptAttitude.from(SafeJson.optStringOrEmpty(json, "attitude")));
        re.setReceived(SafeJson.optBoolean(json, "received", false));
        re.setObserver(SafeJson.optBoolean(json, "isObserver", false));

        // The four blocks are checked independently, so a payload with both punchCardItem and
        // surveyItem gets both set on the same receipt.
        if (SafeJson.hasKey(json, "punchCardItem")) {
            PunchReceipt punchReceipt = PunchReceipt.parse(SafeJson.optJsonObject(json, "punchCardItem"));
            re.setPunchCardItem(punchReceipt);
        }

        if (SafeJson.hasKey(json, "activityItem")) {
            ActivityReceipt activityReceipt = ActivityReceipt.parse(SafeJson.optJsonObject(json, "activityItem"));
            re.setActivityItem(activityReceipt);
        }

        if (SafeJson.hasKey(json, "surveyItem")) {
            SurveyReceipt surveyReceipt = SurveyReceipt.parse(SafeJson.optJsonObject(json, "surveyItem"));
            re.setSurveyItem(surveyReceipt);
        }

        if (SafeJson.hasKey(json, "oralPeriodItem")) {
            OralPeriodReceipt oralPeriodReceipt = OralPeriodReceipt.parse(SafeJson.optJsonObject(json, "oralPeriodItem"));
            re.setOralPeriodItem(oralPeriodReceipt);
        }

        return re;
    }
}
