/*
 * Builds one growth record from a server JSON object in a single constructor pass, then serves it
 * as a mutable bean. Fields come from two levels. The nested "growthRecord" object supplies the
 * text, creator, time, ids, type and an optional single image. The top level supplies attachments,
 * comments, praises, counts, users and appraisal data. Lists are read through the SafeJson helpers
 * and the dedicated parsers. canRevoke, canDelete and isFromMyself compare the current user from
 * Myself against the parsed creator and classroom manager ids.
 */
package com.ixravel.logic.model.growth;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.commons.UrlAdapter;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.packet.parser.AudioParser;
import com.ixravel.logic.http.packet.parser.ClassroomParser;
import com.ixravel.logic.http.packet.parser.ExtrasLinkParser;
import com.ixravel.logic.http.packet.parser.GrowthRecordAudioParser;
import com.ixravel.logic.http.packet.parser.GrowthRecordCommentParser;
import com.ixravel.logic.http.packet.parser.ImageParser;
import com.ixravel.logic.http.packet.parser.ListParser;
import com.ixravel.logic.http.packet.parser.UserParser;
import com.ixravel.logic.http.packet.parser.VideoParser;
import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.http.response.growth.GrowthHistoryResponse;
import com.ixravel.logic.model.AppraisalViews;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.Video;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrowthRecord extends AbstractRequest implements Serializable {

    /**
     * These lists start empty so the constructor can append to them, and their getters never
     * return null unless a setter replaces them.
     */
    private List<Classroom> classrooms = new ArrayList<>();
    private String content;
    private User creatorInfo;
    private List<GrowthRecordComment> commentList = new ArrayList<>();
    private List<User> praiseListUser = new ArrayList<>();
    private List<Image> growthRecordImageList = new ArrayList<>();
    private long createTime;
    private boolean isEnable;
    private String recordId;
    private boolean isPraise;
    private int praiseNum;
    private int readNum;
    private String tag;
    private GrowthHistoryResponse.RecordType recordType;
    private GrowthRecordAudio growthRecordAudio;
    private Video growthRecordVideo;
    private String directUrl;

    private Extras.ExtrasLink growthRecordLink;
    private List<User> users = new ArrayList<>();
    /**
     * Not read from JSON; stays null until setDraft is called.
     */
    private String draft;

    private boolean isAppraisal;
    /**
     * Unlike the lists above, these start null and are assigned near the end of the constructor.
     */
    private List<Integer> appraisalIds;
    private int appraisalTotal;
    private int appraisalScore;
    private List<AppraisalViews> appraisalViews;
    private String classroomId;
    private boolean isFamily;

    private String messageCreatorId;


    public GrowthRecord(JSONObject jsonObject){
        JSONArray classrooms = SafeJson.optJsonArray(jsonObject, "classrooms");
        // Each classroom is parsed, then its manager's id is copied in when a "manager" object is
        // present; canDelete compares against these ids.
        for(int i = 0; i <classrooms.length(); ++i){
            JSONObject o = SafeJson.optJsonObject(classrooms, i);
            Classroom c = ClassroomParser.parseClassroom(o);
            this.classrooms.add(c);
            if(o.has("manager")){
                JSONObject manager = SafeJson.optJsonObject(o, "manager");
                String managerId = SafeJson.optStringOrEmpty(manager, "id");
                c.setManagerId(managerId);
            }

        }
        // Images from this array come first; a single "image" URL from the nested record is
        // appended later, so it ends up last.
        growthRecordImageList.addAll(ImageParser.parseImages(SafeJson.optJsonArray(jsonObject,"growthRecordImageList")));
        JSONArray commentList = SafeJson.optJsonArray(jsonObject,"commentList");
        // Each entry wraps the comment body under "growthRecordComment", with sender and receiver
        // as siblings. Audio is read from the body, but the users are read from the entry.
        for(int i=0;i<commentList.length();i++){
            JSONObject json = SafeJson.optJsonObject(commentList, i);
            JSONObject comment = SafeJson.optJsonObject(json, "growthRecordComment");
            GrowthRecordComment growthRecordComment  = GrowthRecordCommentParser.parseGrowthRecordComment(comment);
            if(SafeJson.hasKey(comment, "audio")){
                JSONObject audio = SafeJson.optJsonObject(comment, "audio");
                growthRecordComment.setAudio(AudioParser.parseAudio(audio));
            }

            if(SafeJson.hasKey(json, "sender")){
                JSONObject sender = SafeJson.optJsonObject(json, "sender");
                growthRecordComment.sender = UserParser.parse(sender);
                // When the parsed sender has no id, the raw object's "userId" is used instead; the
                // receiver and the creator get the same fallback.
                if(StringUtils.isEmpty(growthRecordComment.sender.getId())){
                    growthRecordComment.sender.setId(SafeJson.optStringOrEmpty(sender, "userId"));
                }

            }
            if(SafeJson.hasKey(json, "receiver")){
                JSONObject receiver = SafeJson.optJsonObject(json, "receiver");
                growthRecordComment.receiver = UserParser.parse(receiver);
                if(StringUtils.isEmpty(growthRecordComment.receiver.getId())){
                    growthRecordComment.receiver.setId(SafeJson.optStringOrEmpty(receiver, "userId"));
                }

            }

            // The comment is kept even when the sender or receiver key is missing, so those fields
            // may be left unset.
            this.commentList.add(growthRecordComment);
        }

        JSONArray a = SafeJson.optJsonArray(jsonObject, "praiseList");
        // Each praise entry carries its user under "user", and the array order is kept.
        for(int i=0;i<a.length();i++){
            JSONObject praiseList = SafeJson.optJsonObject(a, i);
            JSONObject user = SafeJson.optJsonObject(praiseList, "user");
            User u =UserParser.parse(user);
            praiseListUser.add(u);
        }
        // Audio, video and link stay null unless their keys are present, so callers must
        // null-check them.
        if(jsonObject.has("growthRecordAudio")){
            JSONObject growthRecordAudio = SafeJson.optJsonObject(jsonObject, "growthRecordAudio");
            this.growthRecordAudio = GrowthRecordAudioParser.parseGrowthRecordAudio(growthRecordAudio);
        }
        if(jsonObject.has("growthRecordVideo")){
            JSONObject growthRecordVideo = SafeJson.optJsonObject(jsonObject, "growthRecordVideo");
            this.growthRecordVideo = VideoParser.parseVideo(growthRecordVideo);
        }
        if(jsonObject.has("growthRecordLink")){
            JSONObject growthRecordLink = SafeJson.optJsonObject(jsonObject, "growthRecordLink");
            this.growthRecordLink = ExtrasLinkParser.parseExtrasLink(growthRecordLink);
        }
        // From here the record's own fields are read from the nested "growthRecord" object, while
        // isPraise, praiseNum, readNum and tag still come from the top level.
        JSONObject str = SafeJson.optJsonObject(jsonObject, "growthRecord");
        this.content = SafeJson.optStringOrEmpty(str, "content");
        JSONObject createrInfo = SafeJson.optJsonObject(str, "createrInfo");
        this.creatorInfo = UserParser.parse(createrInfo);
        if(StringUtils.isEmpty(this.creatorInfo.getId())){
            this.creatorInfo.setId(SafeJson.optStringOrEmpty(createrInfo, "userId"));
        }
        this.createTime = SafeJson.optLongOrMinusOne(str, "createTime");
        this.isEnable = SafeJson.optBooleanTrue(str, "isEnable");
        this.recordId = SafeJson.optStringOrEmpty(str, "recordId");
        // The praise flag arrives as a number and only 1 means praised, so a missing key (read as
        // zero) or a value of 2 gives false.
        this.isPraise =  SafeJson.optIntOrZero(jsonObject, "isPraise") == 1;
        this.praiseNum = SafeJson.optIntOrZero(jsonObject, "praiseNum");
        this.readNum = SafeJson.optIntOrZero(jsonObject, "readNum");
        this.tag = SafeJson.optStringOrEmpty(jsonObject, "tag");
        String type = SafeJson.optStringOrEmpty(str, "recordType");


        // The type string is mapped by RecordType.from, which decides what an unmatched string
        // becomes.
        recordType = GrowthHistoryResponse.RecordType.from(type);
        directUrl = SafeJson.optStringOrEmpty(str, "contentUrl");
        // The URL passes through convertTencentUrl and serves as both original and thumbnail,
        // since only one string is given.
        if(str.has("image")){
            String originalUrl = SafeJson.optStringOrEmpty(str, "image");
            originalUrl = UrlAdapter.convertTencentUrl(originalUrl);
            Image i = new Image();
            i.setOriginal(originalUrl);
            i.setThumbnail(originalUrl);
            growthRecordImageList.add(i);
        }


        // All listed users are parsed first so that the "userids" string can pick from them.
        List<User> allUsers = new ArrayList<>();
        JSONArray userArray = SafeJson.optJsonArray(jsonObject, "users");
        for(int i = 0 ; i< userArray.length() ; ++i){
            JSONObject userObject = SafeJson.optJsonObject(userArray, i);
            User u = UserParser.parse(userObject);
            allUsers.add(u);
        }
        if(str.has("userids")){
            String userids = SafeJson.optStringOrEmpty(str, "userids");
            if(!StringUtils.isEmpty(userids)){
                // The result follows the order of userids, not of the users array. An id with no
                // match is skipped, the first matching user wins, and a repeated id adds that user
                // again. Ids are not trimmed, so "b, a" matches only b. Example: userids "b,x,a"
                // with users [a, b] gives [b, a].
                String[] split = userids.split(",");
                for(String userid : split){
                    for(User user : allUsers){
                        if(StringUtils.equals(user.getId(), userid)){
                            this.users.add(user);
                            break;
                        }
                    }
                }
            }

        }

        // appraisal
        this.isAppraisal = SafeJson.optBoolean(jsonObject, "isAppraisal");
        JSONArray appraisalIds = SafeJson.optJsonArray(jsonObject, "appraisalIds");
        // Copied into a new ArrayList so the record holds its own list, whatever type the parser
        // returns.
        this.appraisalIds = new ArrayList<>(ListParser.parseIntList(appraisalIds));
        this.appraisalTotal = SafeJson.optIntOrZero(jsonObject, "appraisalTotal");
        this.appraisalScore = SafeJson.optIntOrZero(jsonObject, "appraisalScore");
        JSONArray appraisalList = SafeJson.optJsonArray(jsonObject, "appraisalList");
        List<AppraisalViews> appraisalViews = new ArrayList<>();
        // Each appraisalList entry becomes one AppraisalViews, in array order.
        for (int i = 0; i < appraisalList.length(); i++) {
            JSONObject json = SafeJson.optJsonObject(appraisalList, i);
            AppraisalViews views = AppraisalViews.parse(json);
            appraisalViews.add(views);
        }
        this.appraisalViews = appraisalViews;


        // classroomId, isFamily and messageCreatorId are top-level keys, separate from the
        // classrooms array parsed above.
        this.classroomId = SafeJson.optStringOrEmpty(jsonObject, "classroomId");

        this.isFamily = SafeJson.optBoolean(jsonObject, "isFamily");
        this.messageCreatorId = SafeJson.optStringOrEmpty(jsonObject, "messageCreatorId");

    }

    public boolean canRevoke(){
        // Compares the current user's id with the creator id parsed in the constructor;
        // isFromMyself gives the same answer whenever creatorInfo is set.
        return StringUtils.equals(Myself.get().getUserId(), creatorInfo.getId());
    }

    public boolean canDelete(){
        // The creator may delete. Otherwise any classroom whose manager id equals the current
        // user's id grants it, and with no classrooms the answer is false.
        if(this.creatorInfo != null && StringUtils.equals(this.creatorInfo.getId(), Myself.get().getUserId())){
            return true;
        }
        for(Classroom classroom :this.classrooms){
            if(StringUtils.equals(classroom.getManagerId(), Myself.get().getUserId())){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list, so changes made through it also change what canDelete sees.
     */
    public List<Classroom> getClassrooms() {
        return classrooms;
    }

    public void setClassrooms(List<Classroom> classrooms) {
        this.classrooms = classrooms;
    }

    public List<GrowthRecordComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<GrowthRecordComment> commentList) {
        this.commentList = commentList;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public User getCreatorInfo() {
        return creatorInfo;
    }



    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public List<User> getPraiseListUser() {
        return praiseListUser;
    }

    public void setPraiseListUser(List<User> praiseListUser) {
        this.praiseListUser = praiseListUser;
    }

    /**
     * Live list holding the parsed images plus any appended single image.
     */
    public List<Image> getGrowthRecordImageList() {
        return growthRecordImageList;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public String getTag() {
        return tag;
    }

    public GrowthRecordAudio getGrowthRecordAudio() {
        return growthRecordAudio;
    }

    public Video getGrowthRecordVideo() {
        return growthRecordVideo;
    }

    public GrowthHistoryResponse.RecordType getRecordType() {
        return recordType;
    }

    public void setRecordType(GrowthHistoryResponse.RecordType recordType) {
        this.recordType = recordType;
    }

    public String getDirectUrl() {
        return directUrl;
    }

    public int getReadNum() {
        return readNum;
    }

    /**
     * Only the users named in userids, in that order, not the full users array.
     */
    public List<User> getUsers() {
        return users;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public Extras.ExtrasLink getGrowthRecordLink() {
        return growthRecordLink;
    }


    public boolean isAppraisal() {
        return isAppraisal;
    }

    public void setAppraisal(boolean appraisal) {
        isAppraisal = appraisal;
    }

    public List<Integer> getAppraisalIds() {
        return appraisalIds;
    }

    public void setAppraisalIds(List<Integer> appraisalIds) {
        this.appraisalIds = appraisalIds;
    }

    public int getAppraisalTotal() {
        return appraisalTotal;
    }

    public void setAppraisalTotal(int appraisalTotal) {
        this.appraisalTotal = appraisalTotal;
    }

    public int getAppraisalScore() {
        return appraisalScore;
    }

    public void setAppraisalScore(int appraisalScore) {
        this.appraisalScore = appraisalScore;
    }

    public List<AppraisalViews> getAppraisalViews() {
        return appraisalViews;
    }

    public void setAppraisalViews(List<AppraisalViews> appraisalViews) {
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public boolean isFamily() {
        return isFamily;
    }

    public void setFamily(boolean family) {
        isFamily = family;
    }

    public String getMessageCreatorId() {
        return messageCreatorId;
    }

    public void setMessageCreatorId(String messageCreatorId) {
        this.messageCreatorId = messageCreatorId;
    }

    public boolean isFromMyself() {
        // Same comparison as canRevoke, but returns false when no creator is set.
        return creatorInfo == null? false : StringUtils.equals(Myself.get().getUserId(), creatorInfo.getId());
    }
}
