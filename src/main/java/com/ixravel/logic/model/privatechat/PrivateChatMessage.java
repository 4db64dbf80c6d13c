/*
 * Models one private chat message and builds the special entries shown in a chat with AI and human
 * service. from rebuilds a message from a cache table row: it parses the stored raw JSON, fills in
 * a missing sender and the status, and, when the row id marks a human-service, AI-service or
 * question-list entry, swaps the parsed message for a bare placeholder made by the matching
 * factory. Those entries are told apart only by id, which is also what equals compares. The typing
 * indicator is one shared static instance that each createAIServiceTyping call overwrites, while
 * the valid and invalid replies are new messages with time-based ids.
 */
package com.ixravel.logic.model.privatechat;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.db.entity.PrivateChatMessageCacheTable;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.http.packet.parser.PrivateChatParser;
import com.ixravel.logic.http.response.CodeMessageContent;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.NullUser;
import com.ixravel.logic.model.RecommendedAction;
import com.ixravel.logic.model.User;

import java.util.ArrayList;
import java.util.List;

public class PrivateChatMessage extends CodeMessageContent {
    /**
     * Values held by useful, which starts at FEEDBACK_NO.
     */
    public static final int FEEDBACK_NO = 0;
    public static final int FEEDBACK_VALID = 1;
    public static final int FEEDBACK_INVALID = 2;
    /**
     * Id markers: the question-list id is QUESTION_LIST followed by the conversation id, the
     * service and typing ids are the bare constants, and AI replies append the creation time in
     * milliseconds to AI_SERVICE_MESSAGE.
     */
    public static final String QUESTION_LIST = "QUESTION_LIST";
    public static final String TO_HUMAN_SERVICE = "TO_HUMAN_SERVICE";
    public static final String DEFAULT_HUMAN_ID = "DEFAULT_HUMAN_ID";
    public static final String TO_AI_SERVICE = "TO_AI_SERVICE";
    public static final String DEFAULT_AI_ID = "DEFAULT_AI_ID";
    public static final String AI_SERVICE_TYPING = "AI_SERVICE_TYPING";
    public final static String AI_SERVICE_MESSAGE = "AI_SERVICE_MESSAGE";
    /**
     * Null until createAIServiceTyping first runs, so getAIServiceTyping returns null before that.
     */
    private static PrivateChatMessage SERVICE_TYPING_MESSAGE;

    private long createTime;
    private long timestamp;
    /**
     * A fresh message starts with an empty conversation id, the NullUser placeholder as sender,
     * SERVER_RECEIVED status, no feedback and an empty question list.
     */
    private String conversationId = "";
    private User sender = NullUser.singleton;
    private Status status = Status.SERVER_RECEIVED;
    private boolean revoked;
    private long revokeTime;
    private boolean needFeedback;
    private int useful = FEEDBACK_NO;
    private List<String> questionList = new ArrayList<>();
    private PrivateChatStatus chattingStatus = PrivateChatStatus.AI;

    public static PrivateChatMessage from(PrivateChatMessageCacheTable table) {
        PrivateChatMessage message = PrivateChatParser.parsePrivateChatMessage(SafeJson.parseObject(table.getRaw()));
        // The raw JSON may lack a sender or give a placeholder one, so the sender is looked up by
        // the row's senderId; if that is the logged-in user, the display name and avatar are taken
        // from Myself instead.
        if (message.getSender() == null || message.getSender().isNullable()) {
            message.setSender(ClassroomUserFacade.getInstance().getUserById(table.getSenderId()));
            if (message.getSender() != null && StringUtils.equals(message.getSender().getId(), Myself.get().getUserId())) {
                message.getSender().setDisplayName(Myself.get().getRealname());
                message.getSender().setAvatar(Myself.get().getAvatar());
            }
        }
        // The table stores the status as an ordinal index into Status, so an index of 3 maps to
        // FAILED; a value at or beyond the number of constants leaves the parsed status in place.
        if (table.getStatus() != null && PrivateChatMessage.Status.values().length > table.getStatus()) {
            message.setStatus(PrivateChatMessage.Status.values()[table.getStatus()]);
        }
        message.setConversationId(table.getConversationId());

        // A special id replaces the parsed message entirely, dropping the sender and status set
        // above; the question-list check uses the conversation id just set, so for conversation c1
        // it matches the id QUESTION_LISTc1.
        if (TO_HUMAN_SERVICE.equals(table.getId())) {
            message = PrivateChatMessage.getHumanService(table);
        } else if (TO_AI_SERVICE.equals(table.getId())) {
            message = PrivateChatMessage.getAIService(table);
        } else if (String.valueOf(QUESTION_LIST).concat(message.getConversationId()).equals(table.getId())) {
            message = PrivateChatMessage.getQuestionList(PrivateChatParser.loadQuestions(), table);
        }
        return message;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Falls back to createTime while timestamp is zero or negative, e.g. timestamp 0 with
     * createTime 1000 gives 1000.
     */
    public long getTimestamp() {
        return timestamp > 0 ? timestamp : createTime;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public boolean isRevoked() {
        return revoked;
    }

    public void setRevoked(boolean revoked) {
        this.revoked = revoked;
    }

    public long getRevokeTime() {
        return revokeTime;
    }

    public void setRevokeTime(long revokeTime) {
        this.revokeTime = revokeTime;
    }

    /**
     * True when the sender id equals the logged-in user's id; a null sender gives false.
     */
    public boolean isFromMyself() {
        return sender != null && StringUtils.equals(sender.getId(), Myself.get().getUserId());
    }

    /**
     * Two messages are equal when their ids match, whatever their content or status.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof PrivateChatMessage)) {
            return false;
        }
        return StringUtils.equals(((PrivateChatMessage) object).getId(), this.getId());
    }

    public List<String> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<String> question) {
        this.questionList = question;
    }

    /**
     * Compares the id with the question-list id of this message's own conversation.
     */
    public boolean isQuestionList() {
        return getQuestionListId(conversationId).equals(this.getId());
    }

    public boolean isHumanService() {
        return TO_HUMAN_SERVICE.equals(this.getId());
    }

    public boolean isAIService() {
        return TO_AI_SERVICE.equals(this.getId());
    }

    public boolean isAIServiceTyping() {
        return AI_SERVICE_TYPING.equals(this.getId());
    }

    public PrivateChatStatus getChattingStatus() {
        return chattingStatus;
    }

    public void setChattingStatus(PrivateChatStatus chattingStatus) {
        this.chattingStatus = chattingStatus;
    }

    public boolean isNeedFeedback() {
        return needFeedback;
    }

    public void setNeedFeedback(boolean needFeedback) {
        this.needFeedback = needFeedback;
    }

    public int getUseful() {
        return useful;
    }

    public void setUseful(int useful) {
        this.useful = useful;
    }

    public static PrivateChatMessage getAIServiceTyping() {
        return SERVICE_TYPING_MESSAGE;
    }

    public static String getQuestionListId(String conversationId) {
        return String.valueOf(QUESTION_LIST).concat(conversationId);
    }

    /**
     * Passes each listed value to a new message; questionList and chattingStatus are not among
     * them and keep their defaults. Because getTimestamp is used, a source with timestamp 0 gives
     * the copy its createTime as timestamp.
     */
    public PrivateChatMessage copy() {
        PrivateChatMessage message = new PrivateChatMessage();
        message.setCreateTime(getCreateTime());
        message.setStatus(getStatus());
        message.setConversationId(getConversationId());
        message.setId(getId());
        message.setSender(getSender());
        message.setAttachments(getAttachments());
        message.setAudio(getAudio());
        message.setTimestamp(getTimestamp());
        message.setCode(getCode());
        message.setContent(getContent());
        message.setVideo(getVideo());
        message.setTitle(getTitle());
        message.setImages(getImages());
        message.setRevoked(isRevoked());
        message.setRevokeTime(getRevokeTime());
        message.setExtras(getExtras());
        message.setNeedFeedback(isNeedFeedback());
        message.setUseful(getUseful());
        return message;
    }

    /**
     * Each placeholder builder takes id, conversation id and the row timestamp from the table,
     * using that timestamp as both timestamp and createTime; only this one also attaches
     * questions.
     */
    public static PrivateChatMessage getQuestionList(List<String> questionList, PrivateChatMessageCacheTable table) {
        PrivateChatMessage message = new PrivateChatMessage();
        message.setId(table.getId());
        message.setConversationId(table.getConversationId());
        message.setTimestamp(table.getTimestamp());
        message.setCreateTime(table.getTimestamp());
        message.setQuestionList(questionList);
        return message;
    }

    public static PrivateChatMessage getHumanService(PrivateChatMessageCacheTable table) {
        PrivateChatMessage message = new PrivateChatMessage();
        message.setId(table.getId());
        message.setConversationId(table.getConversationId());
        message.setTimestamp(table.getTimestamp());
        message.setCreateTime(table.getTimestamp());
        return message;
    }

    public static PrivateChatMessage getAIService(PrivateChatMessageCacheTable table) {
        PrivateChatMessage message = new PrivateChatMessage();
        message.setId(table.getId());
        message.setConversationId(table.getConversationId());
        message.setTimestamp(table.getTimestamp());
        message.setCreateTime(table.getTimestamp());
        return message;
    }

    /**
     * from(PrivateChatMessageCacheTable) indexes these constants by ordinal, so their order
     * decides how stored integer statuses are read, and reordering them changes the meaning of
     * cached rows.
     */
    public enum Status {
        SENDING,            // 1、消息on_send创建时；
        SERVER_RECEIVED,    // 2、消息submitted接收时；
        SERVER_RECEIVED_NOTICED,    // 3、消息转换成快照消息时（消息没有直接在行里出现，而是转换为快照显示）
        FAILED,             // 4、消息处理失败或这最终被丢弃时；
        READ,               // 5、消息被查看时；
        REVOKED,            // 6、消息被撤回时
        SHIELD_PRIVATE_CHAT;//  7、消息被后端审核机制拦截撤回

        /**
         * Matches the constant name ignoring case and returns SERVER_RECEIVED when no name
         * matches.
         */
        public static Status from(String value) {
            for (Status e : Status.values()) {
                if (StringUtils.equalsIgnoreCaseNullSafe(e.name(), value)) {
                    return e;
                }
            }
            return Status.SERVER_RECEIVED;
        }
    }

    /**
     * Reuses the one static message, so every earlier caller holding it sees the new conversation
     * id and timestamp after each call.
     */
    public static PrivateChatMessage createAIServiceTyping(String conversationId, long timestamp) {
        if (SERVICE_TYPING_MESSAGE == null) {
            SERVICE_TYPING_MESSAGE = new PrivateChatMessage();
        }
        SERVICE_TYPING_MESSAGE.setId(AI_SERVICE_TYPING);
        SERVICE_TYPING_MESSAGE.setConversationId(conversationId);
        SERVICE_TYPING_MESSAGE.setTimestamp(timestamp);
        SERVICE_TYPING_MESSAGE.setCreateTime(timestamp);
        return SERVICE_TYPING_MESSAGE;
    }

    /**
     * The id is AI_SERVICE_MESSAGE plus the current milliseconds, e.g. at time 5000 it is
     * AI_SERVICE_MESSAGE5000; two replies made in the same millisecond share an id and so count as
     * equal.
     */
    public static PrivateChatMessage createAIServiceValid(String conversationId) {
        long timestamp = System.currentTimeMillis();
        PrivateChatMessage message = new PrivateChatMessage();
        message.setId(AI_SERVICE_MESSAGE.concat(String.valueOf(timestamp)));
        message.setConversationId(conversationId);
        message.setTimestamp(timestamp);
        message.setCreateTime(timestamp);
        message.setContent("谢谢鼓励，园园会继续努力的哦！");
        return message;
    }

    /**
     * Same id scheme as the valid reply, plus an Extras carrying a recommended action whose button
     * type is TO_HUMAN.
     */
    public static PrivateChatMessage createAIServiceInvalid(String conversationId) {
        long timestamp = System.currentTimeMillis();
        PrivateChatMessage message = new PrivateChatMessage();
        message.setId(AI_SERVICE_MESSAGE.concat(String.valueOf(timestamp)));
        message.setConversationId(conversationId);
        message.setTimestamp(timestamp);
        message.setCreateTime(timestamp);
        message.setContent("园园很抱歉没能解决您的问题，您可以点击下方“转人工”按钮，找到人工客服哦！");
        Extras extras = new Extras();
        RecommendedAction recommendedAction = new RecommendedAction();
        recommendedAction.setButtonText("转人工");
        recommendedAction.setButtonType("TO_HUMAN");
        extras.setRecommendedAction(recommendedAction);
        message.setExtras(extras);
        return message;
    }
}
