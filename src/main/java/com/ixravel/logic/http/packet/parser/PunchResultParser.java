/*
 * Builds a PunchResult from one submitted punch entry: plain fields, media, praising users,
 * comments, the sender and appraisal data. Nested parts are delegated to ImageParser, AudioParser,
 * VideoParser, UserParser, CommentDataParser, ListParser and AppraisalViews, one call per object
 * or array element.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.AppraisalViews;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.punch.CommentData;
import com.ixravel.logic.model.punch.PunchResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PunchResultParser {
    public static PunchResult parse(JSONObject json) {
        PunchResult result = new PunchResult();
        result.setId(SafeJson.optStringOrEmpty(json, "id"));
        // createTime defaults to -1 when absent, while keepDays below defaults to 0.
        result.setCreateTime(SafeJson.optLongOrMinusOne(json, "createTime"));
        result.setContent(SafeJson.optStringOrEmpty(json, "content"));
        result.setTag(SafeJson.optStringOrEmpty(json, "tag"));
        result.setKeepDays(SafeJson.optIntOrZero(json, "keepDays"));

        result.setValue(SafeJson.optString2(json, "value",""));

        result.setReplenish(SafeJson.optBoolean(json, "isReplenish"));

        result.setImages(ImageParser.parseImages(SafeJson.optJsonArray(json , "images")));

        // audio, video and sender are set only when their keys exist. Images are always set from
        // the images array.
        if (SafeJson.hasKey(json, "audio")) {
            result.setAudio(AudioParser.parseAudio(SafeJson.optJsonObject(json, "audio")));
        }

        if (SafeJson.hasKey(json, "video")) {
            result.setVideo(VideoParser.parseVideo(SafeJson.optJsonObject(json, "video")));
        }

        // The praise list is always set, and is empty when praiseList has no entries. The comment
        // list below is set only when commentList exists, so without that key it keeps the
        // PunchResult's initial value.
        List<User> praiseListUser = new ArrayList<User>();
        List<CommentData> commentDataList = new ArrayList<CommentData>();

        JSONArray praiseListJsonArray = SafeJson.optJsonArray(json, "praiseList");
        for (int i = 0; i < praiseListJsonArray.length(); i++) {
            User user = UserParser.parse(SafeJson.optJsonObject(praiseListJsonArray, i));
            praiseListUser.add(user);
        }
        result.setPraiseListUser(praiseListUser);

        JSONArray commentListJsonArray = SafeJson.optJsonArray(json, "commentList");
        if (SafeJson.hasKey(json, "commentList")) {
            for (int i = 0; i < commentListJsonArray.length(); i++) {
                CommentData commentData = CommentDataParser.parseCommentData(SafeJson.optJsonObject(commentListJsonArray, i));
                commentDataList.add(commentData);
            }
            result.setCommentList(commentDataList);
        }

        if (SafeJson.hasKey(json, "sender")) {
            result.setSender(UserParser.parse(SafeJson.optJsonObject(json, "sender")));
        }

        result.setAppraisal(SafeJson.optBoolean(json, "isAppraisal"));
        JSONArray array = SafeJson.optJsonArray(json, "appraisalIds");
        // The ids returned by ListParser are copied into a new ArrayList before being stored.
        result.setAppraisalIds(new ArrayList<>(ListParser.parseIdList(array)));

        result.setAppraisalTotal(SafeJson.optIntOrZero(json, "appraisalTotal"));
        result.setAppraisalScore(SafeJson.optIntOrZero(json, "appraisalScore"));

        // Each appraisalList element becomes one AppraisalViews, in array order. The resulting
        // list is always set, like the praise list.
        JSONArray appraisals = SafeJson.optJsonArray(json, "appraisalList");
        List<AppraisalViews> viewses = new ArrayList<>();
        for (int i = 0; i < appraisals.length(); i++) {
            JSONObject o = SafeJson.optJsonObject(appraisals, i);
            viewses.add(AppraisalViews.parse(o));
        }
        result.setAppraisalViews(viewses);

        result.setClassroomId(SafeJson.optStringOrEmpty(json, "classroomId"));

        result.setFamily(SafeJson.optBoolean(json, "isFamily"));

        result.setMessageCreatorId(SafeJson.optStringOrEmpty(json, "messageCreatorId"));

        return result;
    }
}
