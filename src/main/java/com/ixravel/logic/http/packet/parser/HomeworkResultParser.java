/*
 * Turns one homework result object into a HomeworkResult, which HomeworkResultListParser calls
 * once per resultViews entry. Ids, times and flags are copied directly. Each nested part goes to a
 * matching parser or model factory: ImageParser for images and signature, then AudioParser,
 * VideoParser, MessageAttachmentParser, ExtrasParser, ListParser, HomeworkCommentParser,
 * HomeworkResultMark, OralItem and AppraisalViews. Optional nested objects are set only when their
 * key exists. Every array becomes a list that is set even when empty.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.HomeworkComment;
import com.ixravel.logic.model.AppraisalViews;
import com.ixravel.logic.model.Homework;
import com.ixravel.logic.model.HomeworkResult;
import com.ixravel.logic.model.HomeworkResultMark;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.OralItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkResultParser {

    public static HomeworkResult parseHomeworkResult(JSONObject json) {
        HomeworkResult homeworkResult = new HomeworkResult();
        homeworkResult.setId(SafeJson.optStringOrEmpty(json, "id"));
        homeworkResult.setSender(SafeJson.optStringOrEmpty(json, "sender"));
        // Times are read as longs with optLongOrMinusOne, and endTime below uses the same helper.
        homeworkResult.setCreateTime(SafeJson.optLongOrMinusOne(json, "createTime"));
        homeworkResult.setUpdateTime(SafeJson.optLongOrMinusOne(json, "updateTime"));
        homeworkResult.setTakeTime(SafeJson.optLongOrMinusOne(json, "takeTime"));
        homeworkResult.setClassroomId(SafeJson.optStringOrEmpty(json, "classroomId"));
        
        // These boolean keys carry an is prefix in the JSON, while the setters drop it.
        homeworkResult.setHighQuality(SafeJson.optBoolean(json, "isHighQuality"));
        homeworkResult.setSignature(SafeJson.optBoolean(json, "isSignature"));
        homeworkResult.setPraise(SafeJson.optBoolean(json, "isPraise"));
        homeworkResult.setStatus(SafeJson.optStringOrEmpty(json, "status"));
        if (SafeJson.hasKey(json, "resultMark")) {
            homeworkResult.setResultMark(HomeworkResultMark.parse(SafeJson.optJsonObject(json, "resultMark")));
        }
        homeworkResult.setShowMark(SafeJson.optBoolean(json, "showMark"));
        // This setSignature call takes the parsed image, not a boolean, so it resolves to a
        // different overload than the isSignature call above.
        if (SafeJson.hasKey(json, "signature")) {
            homeworkResult.setSignature(ImageParser.parseImage(SafeJson.optJsonObject(json, "signature")));
        }
        homeworkResult.setContent(SafeJson.optStringOrEmpty(json, "content"));
        homeworkResult.setImages(ImageParser.parseImages(SafeJson.optJsonArray(json, "images")));
        if (SafeJson.hasKey(json, "audio")) {
            homeworkResult.setAudio(AudioParser.parseAudio(SafeJson.optJsonObject(json, "audio")));
        }
        if (SafeJson.hasKey(json, "video")) {
            homeworkResult.setVideo(VideoParser.parseVideo(SafeJson.optJsonObject(json, "video")));
        }
        // Attachments keep array order and are always set, so a result without the attachements
        // key gets an empty list.
        List<MessageAttachment> attachements = new ArrayList<>();
        JSONArray attachementsArray = SafeJson.optJsonArray(json, "attachements");
        for (int i = 0; i < attachementsArray.length(); ++i) {
            attachements.add(MessageAttachmentParser.parseAttachment(SafeJson.optJsonObject(attachementsArray, i)));
        }
        homeworkResult.setAttachements(attachements);
        if (SafeJson.hasKey(json, "extras")) {
            homeworkResult.setExtras(ExtrasParser.parseExtras(SafeJson.optJsonObject(json, "extras")));
        }
        homeworkResult.setPraiseList(ListParser.parseStringList(SafeJson.optJsonArray(json, "praiseList")));
        JSONArray commentListArray = SafeJson.optJsonArray(json, "commentList");
        List<HomeworkComment> commentList = new ArrayList<>();
        for (int i = 0; i < commentListArray.length(); ++i) {
            // Each comment goes through HomeworkCommentParser, which in turn builds the comment
            // cell with its own audio and images.
            commentList.add(HomeworkCommentParser.parseHomeworkComment(SafeJson.optJsonObject(commentListArray, i)));
        }
        homeworkResult.setCommentList(commentList);
        
        homeworkResult.setNeedJoin(SafeJson.optBoolean(json, "needJoin"));
        homeworkResult.setEndTime(SafeJson.optLongOrMinusOne(json, "endTime"));
        homeworkResult.setFamily(SafeJson.optBoolean(json, "isFamily"));
        // homeworkType is mapped through Homework.Type.from, so when the key is missing the empty
        // string reaches that mapping.
        homeworkResult.setHomeworkType(Homework.Type.from(SafeJson.optStringOrEmpty(json, "homeworkType")));
        
        if (SafeJson.hasKey(json, "oralItem")) {
            homeworkResult.setOralItem(OralItem.parse(SafeJson.optJsonObject(json, "oralItem")));
        }
        homeworkResult.setAppraisal(SafeJson.optBoolean(json, "isAppraisal"));
        JSONArray appraisalIdsArray = SafeJson.optJsonArray(json, "appraisalIds");
        // The id list is copied into a new ArrayList, so the stored list is a separate ArrayList
        // whatever list type parseIdList returns.
        homeworkResult.setAppraisalIds(new ArrayList<>(ListParser.parseIdList(appraisalIdsArray)));
        
        // appraisalTotal and appraisalScore use the zero-default helper, unlike the times read
        // above.
        homeworkResult.setAppraisalTotal(SafeJson.optIntOrZero(json, "appraisalTotal"));
        homeworkResult.setAppraisalScore(SafeJson.optIntOrZero(json, "appraisalScore"));
        // Appraisal views come from the appraisalList key and are parsed by AppraisalViews.parse
        // in array order.
        JSONArray appraisalViewsArray = SafeJson.optJsonArray(json, "appraisalList");
        List<AppraisalViews> appraisalViews = new ArrayList<>();
        for (int i = 0; i < appraisalViewsArray.length(); ++i) {
            appraisalViews.add(AppraisalViews.parse(SafeJson.optJsonObject(appraisalViewsArray, i)));
        }
        homeworkResult.setAppraisalViews(appraisalViews);
        
        // messageCreatorId is read last with an empty default, and the filled object is returned
        // to the caller.
        homeworkResult.setMessageCreatorId(SafeJson.optStringOrEmpty(json, "messageCreatorId"));
        return homeworkResult;
    }

}
