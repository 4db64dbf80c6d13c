/*
 * Represents one message in a topic conversation, extending CodeMessageContent with ids, sender,
 * send status, floor, likes, comments and appraisal data. from rebuilds a message from a cached
 * row: it parses the stored raw JSON, then overrides time, topic id, status and type with the
 * row's own columns. isFromMyself compares the sender with the current user, and
 * convertToNoticeMessage wraps the content into a generic Message that carries a Notice.
 */
package com.ixravel.logic.model.topic;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.db.entity.TopicReplyMessageCacheTable;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.packet.parser.TopicMessageParser;
import com.ixravel.logic.http.response.CodeMessageContent;
import com.ixravel.logic.model.AppraisalViews;
import com.ixravel.logic.model.Comments;
import com.ixravel.logic.model.Like;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.NullUser;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.notice.Notice;

import java.io.Serializable;
import java.util.List;

public class TopicMessage extends CodeMessageContent {

    private String talkId = ""; // 对话id
    private String topicId = ""; // 会话id
    private long createTime; // 消息创建时间
    /**
     * Starts as NullUser.singleton rather than null, so a message without a parsed sender still
     * has a sender object for isFromMyself to compare ids against.
     */
    private User sender = NullUser.singleton; // 消息发送者
    private Comments comments;
    /**
     * New instances start as SERVER_RECEIVED; from replaces this only when the cached status index
     * is in range.
     */
    private Status status = Status.SERVER_RECEIVED;

    private String messageCreatorId; // 消息的创始人id
    private String classroomId;
    private TopicMessageType messageType;

    private int floor = 0;
    private Like likes = new Like();

    private boolean isFamily;

    private boolean isAppraisal;
    private List<Integer> appraisalIds;
    private int appraisalTotal;
    private int appraisalScore;
    private List<AppraisalViews> AppraisalViews;

    public Like getLikes() {
        return likes;
    }

    public void setLikes(Like likes) {
        this.likes = likes;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public Comments getComments() {
        return comments;
    }

    public void setComments(Comments comments) {
        this.comments = comments;
    }


    /**
     * from maps a cached integer onto these constants by position (0 is SENDING, 1 is
     * SERVER_RECEIVED, 2 is FAILED). Reordering or inserting constants therefore changes how
     * stored rows are read back.
     */
    public enum Status implements Serializable {
        SENDING,
        SERVER_RECEIVED,
        FAILED
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getTalkId() {
        return talkId;
    }

    public void setTalkId(String talkId) {
        this.talkId = talkId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public TopicMessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(TopicMessageType messageType) {
        this.messageType = messageType;
    }

    public boolean isAppraisal() {
        return isAppraisal;
    }

    public void setAppraisal(boolean appraisal) {
        this.isAppraisal = appraisal;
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
        this.AppraisalViews = appraisalViews;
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
        this.isFamily = family;
    }

    public String getMessageCreatorId() {
        return messageCreatorId;
    }

    public void setMessageCreatorId(String messageCreatorId) {
        this.messageCreatorId = messageCreatorId;
    }


    /**
     * Because sender starts as NullUser.singleton and the field is private, the null branch is
     * reached only after setSender(null). Otherwise the result depends on StringUtils.equals
     * between the current user's id from Myself and the sender's id.
     */
    public boolean isFromMyself() {
        if (this.sender == null) {
            return false;
        }

        return StringUtils.equals(Myself.get().getUserId(), this.sender.getId());
    }

    /**
     * Parses the cached raw JSON with TopicMessageParser, then overwrites createTime, topicId,
     * status and messageType from the row's columns. Because the overwrite comes after parsing,
     * the cached values take precedence over whatever the parser set.
     */
    public static TopicMessage from(TopicReplyMessageCacheTable cache) {
        TopicMessage message = TopicMessageParser.parse(SafeJson.parseObject(cache.getRaw()));
        message.setCreateTime(cache.getTimestamp());
        message.setTopicId(cache.getTopicId());
        // The stored status is an index into Status.values(): 2 becomes FAILED, while null, or any
        // value of 3 and above, leaves the status that the parser produced.
        if (cache.getStatus() != null &&
                Status.values().length > cache.getStatus()) {
            message.setStatus(Status.values()[cache.getStatus()]);
        }
        // The cached type string goes through TopicMessageType.from, so a value that matches no
        // constant becomes UNKNOWN.
        message.setMessageType(TopicMessageType.from(cache.getMessageType()));
        return message;
    }

    /**
     * 把TopicMessage转化为带有Notice的通用Message
     */
    public static Message convertToNoticeMessage(TopicMessage topicMessage) {
        // A null topicMessage still yields a Message, holding an empty Notice. Only content,
        // images, audio and attachments are copied across, and the message id is always the
        // literal "fake_id".
        Message msg = new Message();
        Notice notice = new Notice();
        if (topicMessage != null) {
            notice.setContent(topicMessage.getContent());
            notice.setImages(topicMessage.getImages());
            notice.setAudio(topicMessage.getAudio());
            notice.setAttachments(topicMessage.getAttachments());
        }

        msg.setId("fake_id");
        msg.setNotice(notice);
        return msg;
    }
}
