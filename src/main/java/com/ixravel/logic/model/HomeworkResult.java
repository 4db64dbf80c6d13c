/*
 * Holds one submitted homework answer: identifiers, timing, text content, media (images, audio,
 * video, attachments, a signature image), praise and comment lists, a result mark and appraisal
 * data. The media getters implement ResultContentable, and the class also extends AbstractRequest.
 * equals and hashCode define identity by id, classroomId and sender only. isPraise and isExpired
 * compute their answers from the stored list and times instead of returning a plain field.
 */
package com.ixravel.logic.model;

import com.ixravel.core.network.ResultContentable;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.http.response.HomeworkComment;

import java.io.Serializable;
import java.util.List;

/**
 * 作业对应答案
 *
 */
public class HomeworkResult extends AbstractRequest implements ResultContentable,Serializable{

    private String id;
    private String sender;
    private long createTime;
    private long updateTime;
    private String classroomId;
    private String content;
    private long takeTime;
    private String status;
    private List<Image> images;
    private Audio audio;
    /**
     * Read through getAttachments for ResultContentable, but written through setAttachements.
     */
    private List<MessageAttachment> attachements;
    private Extras extras;
    /**
     * signature holds the image and isSignature a separate flag. Both are set through setSignature
     * overloads, chosen by argument type (Image versus boolean).
     */
    private Image signature;
    private Video video;
    private boolean isHighQuality;
    private boolean isSignature;
    private List<String> praiseList;
    private List<HomeworkComment> commentList;
    /**
     * Consulted by isPraise() only while praiseList is null.
     */
    private boolean isPraise;
    // 是否需要补交
    private boolean needJoin;
    private boolean isFamily;
    // 截止时间，可能为 0
    private long endTime;
    private HomeworkResultMark resultMark;
    private boolean showMark;
    /**
     * Defaults to COMMON so an unset result still reports a non-null type.
     */
    private Homework.Type homeworkType = Homework.Type.COMMON;
    private OralItem oralItem;
    private List<AppraisalViews> AppraisalViews;
    private boolean isAppraisal;
    private List<Integer> appraisalIds;
    private int appraisalTotal;
    private int appraisalScore;
    private String messageCreatorId;

    @Override
    public Video getVideo() {
        return video;
    }

    @Override
    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    @Override
    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio mAudio) {
        this.audio = mAudio;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public boolean isHighQuality() {
        return isHighQuality;
    }

    public void setHighQuality(boolean highQuality) {
        isHighQuality = highQuality;
    }

    /**
     * Derives the answer from praiseList and the current user's id; with no praiseList set, the
     * isPraise field answers.
     */
    public boolean isPraise() {
        if (praiseList == null) {
            return isPraise;
        }
        // Linear scan comparing each entry with the current user's id from Myself.get(). For
        // example, praiseList [u1, u2] with current user u2 gives true, and an empty list gives
        // false even after setPraise(true). The id is dereferenced for each entry, so it must be
        // non-null whenever the list is non-empty.
        for (String userId : praiseList) {
            if (Myself.get().getUserId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    public void setPraise(boolean praise) {
        isPraise = praise;
    }

    public List<String> getPraiseList() {
        return praiseList;
    }

    public void setPraiseList(List<String> praiseList) {
        this.praiseList = praiseList;
    }

    @Override
    public List<MessageAttachment> getAttachments() {
        return attachements;
    }

    @Override
    public Extras getExtras() {
        return extras;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    public void setAttachements(List<MessageAttachment> attachements) {
        this.attachements = attachements;
    }

    public Image getSignature() {
        return signature;
    }

    public void setSignature(Image signature) {
        this.signature = signature;
    }

    public boolean isSignature() {
        return isSignature;
    }

    public void setSignature(boolean signature) {
        isSignature = signature;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public List<HomeworkComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<HomeworkComment> commentList) {
        this.commentList = commentList;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getTakeTime() {
        return takeTime;
    }

    public void setTakeTime(long takeTime) {
        this.takeTime = takeTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isNeedJoin() {
        return needJoin;
    }

    public void setNeedJoin(boolean needJoin) {
        this.needJoin = needJoin;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isFamily() {
        return isFamily;
    }

    public void setFamily(boolean family) {
        isFamily = family;
    }

    /**
     * Two results are equal when id, classroomId and sender all match, with two nulls counting as
     * a match. Content, status, media and marks are ignored. The getClass check means an instance
     * of a subclass never equals a plain HomeworkResult.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        HomeworkResult that = (HomeworkResult) o;

        if (id != null ? !id.equals(that.id) : that.id != null)
            return false;
        if (classroomId != null ? !classroomId.equals(that.classroomId) : that.classroomId != null)
            return false;
        if (sender != null ? !sender.equals(that.sender) : that.sender != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals so that equal results hash alike; null fields
        // contribute 0. All three null gives 0, and only id set with hash h gives 31*31*h.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (classroomId != null ? classroomId.hashCode() : 0);
        result = 31 * result + (sender != null ? sender.hashCode() : 0);
        return result;
    }

    public boolean isExpired() {
        // Same rule as Homework.isExpired. An endTime of 0 never expires; otherwise the result is
        // expired only once the current millisecond time is strictly past endTime.
        long now = System.currentTimeMillis();
        return now > endTime && endTime != 0L;
    }

    public HomeworkResultMark getResultMark() {
        return resultMark;
    }

    public void setResultMark(HomeworkResultMark resultMark) {
        this.resultMark = resultMark;
    }

    public boolean isShowMark() {
        return showMark;
    }

    public void setShowMark(boolean showMark) {
        this.showMark = showMark;
    }

    public Homework.Type getHomeworkType() {
        return homeworkType;
    }

    public void setHomeworkType(
            Homework.Type homeworkType) {
        this.homeworkType = homeworkType;
    }

    public OralItem getOralItem() {
        return oralItem;
    }

    public void setOralItem(OralItem oralItem) {
        this.oralItem = oralItem;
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
        return AppraisalViews;
    }

    public void setAppraisalViews(
            List<AppraisalViews> appraisalViews) {
        AppraisalViews = appraisalViews;
    }
    public String getMessageCreatorId() {
        return messageCreatorId;
    }

    public void setMessageCreatorId(String messageCreatorId) {
        this.messageCreatorId = messageCreatorId;
    }
}
