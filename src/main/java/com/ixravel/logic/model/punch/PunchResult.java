/*
 * Models one punch result, the diary entry a user posts with text, images, audio or video,
 * together with its likes, comments, praise data and the classroom it belongs to. The overridden
 * media getters implement MessageContentable, so the entry can be passed wherever that interface
 * is taken. Two methods compare against the signed-in user from Myself: isPraise scans the like
 * list, and isFromMyself checks the sender. The other members are plain fields set from outside.
 */
package com.ixravel.logic.model.punch;

import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.model.AppraisalViews;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.Video;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PunchResult  extends AbstractRequest implements MessageContentable, Serializable {
    private String id;
    private long createTime;//当前日记的生成时间
    private String content;//日记文字内容
    /**
     * Images, likes and comments start as empty lists, so loops such as the one in isPraise run
     * over an empty list rather than hitting null when nothing was set.
     */
    private List<Image> images = new ArrayList<Image>();//图片列表
    private List<MessageAttachment> attachements;
    private Audio audio;
    private Video video;
    private List<User> praiseListUser = new ArrayList<User>();//点赞列表
    private List<CommentData> commentList = new ArrayList<CommentData>();
    private User sender;
    private String classroomId;
    private boolean isPraise;//手机端判断自己是否点拍过
    private boolean isReplenish;      //是否是补录
    private int keepDays;       //表明该打卡（日记）需要打卡的天数

    private String value;
    private String tag;
    //表扬相关
    private boolean isAppraisal;  //是否可以表扬
    /**
     * appraisalIds and AppraisalViews have no initial value and stay null until their setters run.
     */
    private List<Integer> appraisalIds;//表扬id列表
    private int appraisalTotal;   //表扬总数
    private int appraisalScore;    //表扬score的总和
    private List<AppraisalViews> AppraisalViews;//表扬内容列表
    private boolean isFamily;
    private String messageCreatorId;

    public boolean isReplenish() {
        return isReplenish;
    }

    public void setReplenish(boolean replenish) {
        isReplenish = replenish;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public List<Image> getImages() {
        return images;
    }

    @Override
    public List<MessageAttachment> getAttachments() {
        return null;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public List<MessageAttachment> getAttachements() {
        return attachements;
    }

    public void setAttachements(List<MessageAttachment> attachements) {
        this.attachements = attachements;
    }

    @Override
    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    @Override
    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public List<User> getPraiseListUser() {
        return praiseListUser;
    }

    public void setPraiseListUser(List<User> praiseListUser) {
        this.praiseListUser = praiseListUser;
    }

    public List<CommentData> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentData> commentList) {
        this.commentList = commentList;
    }

    /**
     * Computed on each call by comparing the signed-in user's id with the id of every user in
     * praiseListUser. It returns true on the first match, and false when the list is empty or
     * nothing matches. Example: likes from ids "a" and "b" with the current user "b" give true
     * after two comparisons.
     */
    public boolean isPraise() {
        for (User user : praiseListUser) {
            if (Myself.get().getUserId().equals(user.getId())) {
                return true;
            }
        }
        return false;
    }

    public void setPraise(boolean praise) {
        isPraise = praise;
    }

    public int getKeepDays() {
        return keepDays;
    }

    public void setKeepDays(int keepDays) {
        this.keepDays = keepDays;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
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

    public void setAppraisalViews(List<AppraisalViews> appraisalViews) {
        AppraisalViews = appraisalViews;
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

    /**
     * A null sender gives false before Myself is consulted; otherwise StringUtils.equals compares
     * the signed-in user's id with the sender's id.
     */
    public boolean isFromMyself() {
        if (sender == null)
            return false;
        return StringUtils.equals(Myself.get().getUserId(), sender.getId());
    }


}
