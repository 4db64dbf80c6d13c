/*
 * Models one class-feed message and rebuilds it from the local cache. Message.from parses a
 * MessageCacheTable row's raw JSON through MessageParser, then overlays cached state: timestamp,
 * unread count, participation, receipt, classroom and sender. A message carries one payload object
 * per kind, such as topic, survey, punch card, notice, live, homework or oral calculation. The
 * getMessageTitle, getMessageContent, media and expiry accessors use the category to choose which
 * payload to read, usually falling back to the notice. The hasX checks, isContentHasLinkOnly and
 * isReceiptExpired build on those accessors, so they only give useful answers once the category
 * and matching payload are set.
 */
package com.ixravel.logic.model;

import com.ixravel.CommonUtils;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.commons.SenderAware;
import com.ixravel.db.entity.ClassroomCacheTable;
import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.http.packet.parser.ClassroomParser;
import com.ixravel.logic.http.packet.parser.MessageParser;
import com.ixravel.logic.http.packet.parser.MessageReceiptParser;
import com.ixravel.logic.model.notice.Notice;
import com.ixravel.logic.model.oralcalculation.OralCalculation;
import com.ixravel.logic.model.survey.SurveyV2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Equality and hashing depend only on id. The SenderAware overrides are setSender and getSenderId.
 */
public class Message implements SenderAware, Serializable {
    /**
     * Defaults to DEFAULT rather than null, so the category comparisons below never meet a null
     * category unless a caller sets one. DEFAULT is one of the categories for which
     * isReceiptExpired always returns false.
     */
    private Category category = Category.DEFAULT;
    /**
     * Starts empty instead of null. Any two messages whose ids are both empty are therefore equal
     * under equals.
     */
    private String id = "";
    private int unreadCount;
    /**
     * The default is NullUser.singleton, not null. So in from() the getUserById fallback only runs
     * when the parser left the sender null. In isFromMine, a message with this default still has
     * its NullUser id compared.
     */
    private User sender = NullUser.singleton;
    private Classroom classroom;
    private Activities activity;
    private long createTime;
    private Receipt receipt;
    private SurveyV2 surveyV2;
    private Topic topic;
    private boolean observer;
    private User receiver;
    /**
     * The value "None" means no repeat. isEverydayRepeat and isOneDayRepeat check for the values
     * "EveryDay" and "OneDay".
     */
    private String isDaily = "None";
    /**
     * A positive value marks the message as scheduled and replaces createTime in getCreateTime.
     */
    private long deliveryTime;
    private boolean doNotDisturb;
    /**
     * Used for ordering. When it is zero or negative, getTimestamp falls back to getCreateTime.
     */
    private long timestamp;
    /**
     * Stored flag that isReceiptExpired() returns only for some categories and viewers; in the
     * other cases the method decides on its own.
     */
    private boolean isReceiptExpired = true;
    private Survey survey;
    private boolean isRoomDismissed;
    private PunchCard punchcard;
    private boolean isParticipate;
    private Notice notice;
    private ScoreNotice scoreNotice;
    private Live live;
    private Homework homeworkView;
    private OralCalculation oralCalculation;
    private Applets applets;
    /**
     * An explicit sender id. When it is non-empty, getSenderId prefers it over sender.getId().
     */
    private String senderId;
    /**
     * An explicit classroom id. When it is non-empty, getClassroomId prefers it over
     * classroom.getId().
     */
    private String classroomId;
    private Post post;
    private Questionnaire questionnaire;
    private OperationCard optCard;
    public static final String IS_PARTICIPATE = "isParticipate";
    /**
     * Changing this value makes previously serialized Message instances fail to deserialize.
     */
    private static final long serialVersionUID = 8028676954450189569L;
    private boolean isTop;
    private Weekly weekly;
    private String from;
    /**
     * Transient, so it is not serialized and is null again after deserialization. Display values
     * must be rebuilt and set before use.
     */
    private transient MessageUIFiled messageUIFiled;
    /**
     * When set, isNeedUpdateUITime always returns false.
     */
    private User school;

    public User getSchool() {
        return school;
    }

    public void setSchool(User user) {
        this.school = user;
    }

    /**
     * Converts the raw string on every call. A null or empty value gives BLACKBOARD.
     */
    public FromType getFrom() {
        return FromType.from(from);
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public MessageUIFiled getMessageUIFiled() {
        return messageUIFiled;
    }

    public void setMessageUIFiled(MessageUIFiled messageUIFiled) {
        this.messageUIFiled = messageUIFiled;
    }

    /**
     * Holds display-ready text computed elsewhere for one message. It is never persisted, because
     * the field that holds it is transient.
     */
    public static class MessageUIFiled {
        private CharSequence uiContent;
        private CharSequence uiTime;
        private CharSequence uiClassName;
        private CharSequence uiSenderName;
        private Map<String, String> joinUserAvatarMap;

        public CharSequence getUiContent() {
            return uiContent;
        }

        public void setUiContent(CharSequence uiContent) {
            this.uiContent = uiContent;
        }

        public CharSequence getUiTime() {
            return uiTime;
        }

        public void setUiTime(CharSequence uiTime) {
            this.uiTime = uiTime;
        }

        public CharSequence getUiClassName() {
            return uiClassName;
        }

        public void setUiClassName(CharSequence uiClassName) {
            this.uiClassName = uiClassName;
        }

        public CharSequence getUiSenderName() {
            return uiSenderName;
        }

        public void setUiSenderName(CharSequence uiSenderName) {
            this.uiSenderName = uiSenderName;
        }

        public Map<String, String> getJoinUserAvatarMap() {
            return joinUserAvatarMap;
        }

        public void setJoinUserAvatarMap(Map<String, String> joinUserAvatarMap) {
            this.joinUserAvatarMap = joinUserAvatarMap;
        }
    }

    public PunchCard getPunchcard() {
        return punchcard;
    }

    public void setPunchcard(PunchCard punchcard) {
        this.punchcard = punchcard;
    }

    public ScoreNotice getScoreNotice() {
        return scoreNotice;
    }

    public void setScoreNotice(ScoreNotice scoreNotice) {
        this.scoreNotice = scoreNotice;
    }

    public Weekly getWeekly() {
        return weekly;
    }

    public void setWeekly(Weekly weekly) {
        this.weekly = weekly;
    }

    public Applets getApplets() {
        return applets;
    }

    public void setApplets(Applets applets) {
        this.applets = applets;
    }

    public Live getLive() {
        return live;
    }

    public void setLive(Live live) {
        this.live = live;
    }

    public Homework getHomeworkView() {
        return homeworkView;
    }

    public void setHomeworkView(Homework homework) {
        this.homeworkView = homework;
    }

    public OralCalculation getOralCalculation() {
        return oralCalculation;
    }

    public void setOralCalculation(OralCalculation oralCalculation) {
        this.oralCalculation = oralCalculation;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public Questionnaire getQuestionnaire() {
        return questionnaire;
    }

    public void setQuestionnaire(Questionnaire questionnaire) {
        this.questionnaire = questionnaire;
    }

    public OperationCard getOptCard() {
        return optCard;
    }

    public void setOptCard(OperationCard optCard) {
        this.optCard = optCard;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public boolean isTop() {
        return isTop;
    }

    /**
     * from() matches the constant name, not the label or the number. Labels are not unique:
     * DEFAULT and NOTICE_MESSAGE share one, and SURVEY_MESSAGE and SURVEY share another, so the
     * label cannot identify a category.
     */
    public enum Category {
        ALL("全部", 0),
        DEFAULT("晓通知", 1),
        VIDEO("晓视频", 2),
        TOPIC_MESSAGE("晓讨论", 3),
        SURVEY_MESSAGE("晓调查", 4),
        SURVEY("晓调查", 5),
        NOTICE_MESSAGE("晓通知", 6),
        QUESTIONNAIRE("问卷调查", 7),
        PUNCHCARD("打卡", 8),
        BLANK_PUNCHCARD("填空式打卡", 9),
        SELECT_PUNCHCARD("选择式打卡", 10),
        ACTIVITY("晓活动", 11),
        SCHOOL_NOTICE("U教通知", 12),
        REGISTRATION_NOTICE("新注册用户推送新消息", 13),
        NEWS_WEEKLY("晓周刊", 14),
        POST_MESSAGE("公告消息", 15),
        SCORE_NOTICE("晓成绩", 16),
        APPLETS_MESSAGE("晓程序", 17),
        LIVE_MESSAGE("直播", 18),
        HOMEWORK_MESSAGE("作业", 19),
        OPT_CARD_MESSAGE("运营位消息", 20),
        ORAL_CALCULATION_MESSAGE("口算练习", 21),
        HOMEWORK_AISPEECH_MESSAGE("口语练习", 22),
        ORAL_CALCULATION_PERIOD_MESSAGE("每周专项练习", 23),
        POST_VIDEO_MESSAGE("视频公告消息类型", 24),
        /**
         * This is what from() returns for any name that matches no constant; its type code is -1.
         */
        UNKNOWN("未知", -1);
        /**
         * This is mutable state on an enum constant. The constant is a single instance, so the
         * value is shared by every message of that category in the process.
         */
        private String originCategory;
        private String name;
        private int type;

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        /**
         * Writing this changes what getOriginCategory returns for every holder of this constant,
         * not just one message.
         */
        public void setOriginCategory(String originCategory) {
            this.originCategory = originCategory;
        }

        public String getOriginCategory() {
            return originCategory;
        }

        Category(String name, int type) {
            this.name = name;
            this.type = type;
        }

        /**
         * Compares value against each constant's name while ignoring case, so "punchcard" gives
         * PUNCHCARD. The first match wins, and a value that matches nothing gives UNKNOWN.
         */
        public static Category from(String value) {
            for (Category category : values()) {
                if (StringUtils.equalsIgnoreCaseNullSafe(category.name(), value)) {
                    return category;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Identifies where a message came from. BLACKBOARD has an empty value and is the fallback for
     * empty or unrecognised input.
     */
    public enum FromType {
        BLACKBOARD(""),
        CLOUD_TEACH("CLOUD_TEACH"),
        CALENDAR("calendar"),
        DEYUBAO("deyubao");
        private String value;

        public String getValue() {
            return value;
        }

        FromType(String value) {
            this.value = value;
        }

        /**
         * Empty input returns BLACKBOARD at once. Otherwise the input is compared with each value
         * while ignoring case, so "Calendar" gives CALENDAR and "cloud_teach" gives CLOUD_TEACH.
         * Anything unmatched also gives BLACKBOARD.
         */
        public static FromType from(String fromValue) {
            if (StringUtils.isEmpty(fromValue)) {
                return BLACKBOARD;
            }
            for (FromType type : values()) {
                if (StringUtils.equalsIgnoreCaseNullSafe(type.getValue(), fromValue)) {
                    return type;
                }
            }
            return BLACKBOARD;
        }
    }

    /**
     * Holds receipt counts against a total, the viewer's attitude and received state, and receipt
     * details for activity, punch-card, survey and oral-period messages. Its observer flag feeds
     * Message.isObserver.
     */
    public static class Receipt implements Serializable {
        private ActivityReceipt activityItem;
        private ReceiptAttitude attitude;
        private int feedbacked;
        private boolean isObserver;
        private OralPeriodReceipt oralPeriodItem;
        private PunchReceipt punchCardItem;
        private int receipted;
        private boolean received;
        private SurveyReceipt surveyItem;
        private int total;

        public void setObserver(boolean observer) {
            this.isObserver = observer;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        // Capped at the total when a total is known
        public int getReceipted() {
            // For example, receipted 35 with total 30 returns 30, while total 0 returns 35
            // unchanged.
            return receipted >= total && total != 0 ? total : receipted;
        }

        public void setReceipted(int receipted) {
            this.receipted = receipted;
        }

        // Capped at the total when a total is known
        public int getFeedbacked() {
            // For example, feedbacked 12 with total 10 returns 10.
            return feedbacked >= total && total != 0 ? total : feedbacked;
        }

        public void setFeedbacked(int feedbacked) {
            this.feedbacked = feedbacked;
        }

        public ReceiptAttitude getAttitude() {
            return attitude;
        }

        public void setAttitude(ReceiptAttitude attitude) {
            this.attitude = attitude;
        }

        public boolean isReceived() {
            return received;
        }

        public void setReceived(boolean received) {
            this.received = received;
        }

        public PunchReceipt getPunchCardItem() {
            return punchCardItem;
        }

        public void setPunchCardItem(PunchReceipt punchCardItem) {
            this.punchCardItem = punchCardItem;
        }

        public ActivityReceipt getActivityItem() {
            return activityItem;
        }

        public void setActivityItem(ActivityReceipt activityItem) {
            this.activityItem = activityItem;
        }

        public SurveyReceipt getSurveyItem() {
            return surveyItem;
        }

        public void setSurveyItem(SurveyReceipt surveyItem) {
            this.surveyItem = surveyItem;
        }

        public OralPeriodReceipt getOralPeriodItem() {
            return oralPeriodItem;
        }

        public void setOralPeriodItem(OralPeriodReceipt oralPeriodItem) {
            this.oralPeriodItem = oralPeriodItem;
        }
    }

    /**
     * Builds a message from a cache row. The raw JSON is parsed first, so the category and
     * payloads exist before the category-specific overlays below run. The sender and classroom
     * lookups use the row's ids, not the parsed message's ids. Participation is written both onto
     * the payload (survey or activity) and onto the message-level flag at the end.
     */
    public static Message from(MessageCacheTable table) {
        Message message = MessageParser.parseMessage(SafeJson.parseObject(table.getRaw()));
        message.setTimestamp(table.getTimestamp());
        message.setUnreadCount(table.getUnreadCount());
        // A null participation column leaves the parsed payload state untouched. SURVEY records it
        // as the survey's voted state, and ACTIVITY records it as the activity's participation.
        if (message.getCategory() == Category.SURVEY) {
            if (message.getSurveyV2() != null && table.getIsParticipate() != null) {
                message.getSurveyV2().setVoted(table.getIsParticipate());
            }
        } else if (message.getCategory() == Category.ACTIVITY) {
            if (message.getActivity() != null && table.getIsParticipate() != null) {
                message.getActivity().setParticipate(table.getIsParticipate());
            }
        }
        // Only topics supply do-not-disturb. For other payloads the flag keeps whatever value the
        // parser gave it.
        if (message.getTopic() != null) {
            message.setDoNotDisturb(message.getTopic().isDoNotDisturb());
        }
        // The receipt column replaces any parsed receipt only when it is non-empty.
        if (!StringUtils.isEmpty(table.getReceipt())) {
            message.setReceipt(MessageReceiptParser.parse(SafeJson.parseObject(table.getReceipt())));
        }

        // The classroom comes from the classroom cache. If that entry is missing, whatever
        // classroom the parser set stays in place.
        if (!StringUtils.isEmpty(table.getClassroomId())) {
            ClassroomCacheTable classroomCacheTable = CacheManager.getInstance().getClassroom(table.getClassroomId());
            if (classroomCacheTable != null) {
                message.setClassroom(ClassroomParser.parseClassroom(SafeJson.parseObject(classroomCacheTable.getRaw())));
            }
        }
        // SCHOOL_NOTICE skips the lookup and keeps its parsed sender. Other categories prefer the
        // classroom-scoped user record.
        if (message.getCategory() != Category.SCHOOL_NOTICE) {
            User sender = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(table.getSenderId(), table.getClassroomId());
            if (sender != null) {
                message.setSender(sender);
            } else {
                // Only reached when the classroom-scoped lookup found nothing. A sender still at
                // its NullUser default is kept, because this check is for null only.
                if (message.getSender() == null) {
                    // fall back to the user looked up without a classroom
                    message.setSender(ClassroomUserFacade.getInstance().getUserById(table.getSenderId()));
                }
            }
        }
        Boolean isParticipate = table.getIsParticipate();
        // For punch cards, a recorded send time overrides the table's flag with whether that time
        // falls today. For example, a send time from yesterday gives false even if the column says
        // true. A time of zero or less keeps the column's value.
        if (message.isPunchCard()) {
            long punchTime = CacheManager.getInstance().getSendTime(table.getId());
            if (punchTime > 0) {
                isParticipate = CommonUtils.isToday(punchTime);
            }
        }

        // A null participation value becomes false.
        message.setParticipate(isParticipate == null ? false : isParticipate);

        return message;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public boolean isObserver() {
        // Since && binds before ||, the result is true if either the receipt's observer flag or
        // this message's own flag is set.
        return this.receipt != null && this.receipt.isObserver || observer;
    }

    public boolean isFromMine() {
        // Returns false only when neither an id nor a sender object exists. Otherwise the result
        // is true if either the explicit senderId or the sender's id equals the current user's id.
        if (StringUtils.isEmpty(senderId) && sender == null) {
            return false;
        }
        return StringUtils.equalsNullSafe(senderId, Myself.get().getUserId())
                || sender != null && StringUtils.equalsNullSafe(sender.getId(), Myself.get().getUserId());
    }

    public void setObserver(boolean observer) {
        this.observer = observer;
    }

    public Activities getActivity() {
        return activity;
    }

    public void setActivity(Activities activity) {
        this.activity = activity;
    }

    public Classroom getClassroom() {
        return classroom;
    }

    public void setClassroom(Classroom classroom) {
        this.classroom = classroom;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public void setReceipt(Receipt receipt) {
        this.receipt = receipt;
    }

    public User getReceiver() {
        return receiver;
    }

    public void setReceiver(User receiver) {
        this.receiver = receiver;
    }

    public long getCreateTime() {
        // A scheduled message reports its delivery time as its creation time. For example,
        // createTime 1000 and deliveryTime 5000 returns 5000.
        if (deliveryTime > 0) {
            return deliveryTime;
        }
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public User getSender() {
        return sender;
    }

    @Override
    public void setSender(User sender) {
        this.sender = sender;
    }

    public SurveyV2 getSurveyV2() {
        return surveyV2;
    }

    public void setSurveyV2(SurveyV2 surveyV2) {
        this.surveyV2 = surveyV2;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String isDaily() {
        return isDaily;
    }

    public void setDaily(String daily) {
        isDaily = daily;
    }

    public boolean isRepeat() {
        // Anything other than "None" counts as a repeat, including null and values other than
        // "EveryDay" or "OneDay".
        return !"None".equals(isDaily);
    }

    public boolean isEverydayRepeat() {
        return "EveryDay".equals(isDaily);
    }

    public boolean isOneDayRepeat() {
        return "OneDay".equals(isDaily);
    }

    public long getTimestamp() {
        // The fallback is getCreateTime, which may itself return deliveryTime, so an unset
        // timestamp on a scheduled message sorts by its delivery time.
        if (timestamp <= 0) {
            return getCreateTime();
        }
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public boolean isScheduled() {
        return getDeliveryTime() > 0;
    }

    public boolean isDoNotDisturb() {
        return doNotDisturb;
    }

    public void setDoNotDisturb(boolean doNotDisturb) {
        this.doNotDisturb = doNotDisturb;
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Message)) {
            return false;
        }
        return StringUtils.equalsNullSafe(this.id, ((Message) obj).getId());
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /*是否已经过期*/
    public boolean isReceiptExpired() {
        // Reads the expire time through getMessageExpireTime; a value of 0 there means no expiry,
        // so isExpired stays false. The checks run in order, and the first one that matches
        // decides the result.
        boolean isExpired = getMessageExpireTime() > 0 && getMessageExpireTime() < System.currentTimeMillis();
        boolean isForwardEnded = punchcard != null && punchcard.isForwardEnd();
        // These categories never report an expired receipt.
        if (category == Category.SCHOOL_NOTICE || category == Category.QUESTIONNAIRE || category ==
                Category.APPLETS_MESSAGE
                || category == Category.OPT_CARD_MESSAGE || category == Category.DEFAULT
                || category == Category.UNKNOWN) {
            return false;
        }
        // A punch card whose forwarding has ended, or whose end time has passed, reports false.
        if (isPunchCard() && (isForwardEnded || isExpired)) {
            return false;
        }
        // A survey past its expiry is reported false to viewers who are not observers; observers
        // continue to the stored flag.
        if (category == Category.SURVEY && isExpired && !isObserver()) {
            return false;
        }
        // Outside punch cards, SURVEY, POST_MESSAGE and NEWS_WEEKLY, only the sender or an
        // observer sees the stored flag. For example, a TOPIC_MESSAGE from someone else viewed by
        // a non-observer always returns false.
        if (!isPunchCard() && category != Category.SURVEY && category != Category.POST_MESSAGE && category != Category
                .NEWS_WEEKLY) {
            if (!isFromMine() && !isObserver()) {
                return false;
            } else {
                return isReceiptExpired;
            }
        } else {
            // Punch cards, surveys, posts and weeklies that reach here return the stored flag for
            // any viewer.
            return isReceiptExpired;
        }
    }

    public void setReceiptExpired(boolean receiptExpired) {
        isReceiptExpired = receiptExpired;
    }

    public Survey getSurvey() {
        return survey;
    }

    public void setSurvey(Survey survey) {
        this.survey = survey;
    }

    public boolean isRoomDismissed() {
        return isRoomDismissed;
    }

    public void setRoomDismissed(boolean roomDismissed) {
        this.isRoomDismissed = roomDismissed;
    }

    public boolean isParticipate() {
        return isParticipate;
    }

    public void setParticipate(boolean participate) {
        this.isParticipate = participate;
    }

    @Override
    public String getSenderId() {
        // Prefers the explicit id. Otherwise it uses the sender's id, and returns "" when there is
        // no sender object.
        if (!StringUtils.isEmpty(senderId)) {
            return senderId;
        } else {
            return sender != null ? sender.getId() : "";
        }
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getClassroomId() {
        // Prefers the explicit id. Otherwise it uses the classroom's id, and returns "" when no
        // classroom is set.
        if (!StringUtils.isEmpty(classroomId)) {
            return classroomId;
        } else {
            return classroom != null ? classroom.getId() : "";
        }
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public Notice getNotice() {
        return notice;
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    public String getMessageTitle() {
        // Each branch needs both the category and its payload. If the payload is missing, later
        // branches are tried, ending with the notice title or "". A TESTPAPER homework with a test
        // paper takes the paper's title rather than the homework's.
        if (getCategory() == Category.TOPIC_MESSAGE && getTopic() != null) {
            return getTopic().getTitle();
        } else if (getCategory() == Category.ACTIVITY && getActivity() != null) {
            return getActivity().getTitle();
        } else if (isPunchCard() && getPunchcard() != null) {
            return getPunchcard().getTitle();
        } else if (getCategory() == Category.SURVEY && getSurveyV2() != null) {
            return getSurveyV2().getTitle();
        } else if (getCategory() == Category.SURVEY_MESSAGE && getSurvey() != null) {
            return getSurvey().getSubject();
        } else if (getCategory() == Category.SCORE_NOTICE && getScoreNotice() != null) {
            return getScoreNotice().getTitle();
        } else if (getCategory() == Category.LIVE_MESSAGE && getLive() != null) {
            return getLive().getTitle();
        } else if (getCategory() == Category.POST_VIDEO_MESSAGE && getPost() != null) {
            return getPost().getTitle();
        } else if (getCategory() == Category.HOMEWORK_MESSAGE && getHomeworkView() != null) {
            Homework homework = getHomeworkView();
            if (homework.getHomeworkType() == Homework.Type.TESTPAPER && homework.getTestPaper() != null) {
                return homework.getTestPaper().getTitle();
            } else {
                return getHomeworkView().getTitle();
            }
        } else if ((getCategory() == Category.ORAL_CALCULATION_MESSAGE || getCategory() == Category.ORAL_CALCULATION_PERIOD_MESSAGE)
                && getOralCalculation() != null) {
            return getOralCalculation().getTitle();
        } else if (getCategory() == Category.HOMEWORK_AISPEECH_MESSAGE && getHomeworkView() != null) {
            return getHomeworkView().getTitle();
        } else if (getCategory() == Category.APPLETS_MESSAGE && getApplets() != null) {
            return getApplets().getTitle();
        } else {
            return getNotice() != null ? getNotice().getTitle() : "";
        }
    }

    public String getMessageContent() {
        // The branch order differs from getMessageTitle. Any non-null notice is checked before
        // applets and video, so an APPLETS_MESSAGE that also has a notice returns the notice
        // content. The video description is the last fallback before "".
        if (getCategory() == Category.TOPIC_MESSAGE && getTopic() != null) {
            return getTopic().getContent();
        } else if (getCategory() == Category.SURVEY_MESSAGE && getSurvey() != null) {
            return getSurvey().getSubject();
        } else if (getCategory() == Category.SURVEY && getSurveyV2() != null) {
            return getSurveyV2().getSubTitle();
        } else if (getCategory() == Category.ACTIVITY && getActivity() != null) {
            return getActivity().getContent();
        } else if (isPunchCard() && getPunchcard() != null) {
            return getPunchcard().getContent();
        } else if (getCategory() == Category.LIVE_MESSAGE && getLive() != null) {
            return getLive().getContent();
        } else if (getCategory() == Category.HOMEWORK_MESSAGE && getHomeworkView() != null) {
            Homework homework = getHomeworkView();
            if (homework.getHomeworkType() == Homework.Type.TESTPAPER && homework.getTestPaper() != null) {
                // A test-paper homework shows a generated question summary instead of its own
                // content.
                return makeTestPaperContent(homework.getTestPaper());
            } else {
                return getHomeworkView().getContent();
            }
        } else if ((getCategory() == Category.ORAL_CALCULATION_MESSAGE || getCategory() == Category.ORAL_CALCULATION_PERIOD_MESSAGE) &&
                getOralCalculation() != null) {
            return getOralCalculation().getContent();
        } else if (getCategory() == Category.HOMEWORK_AISPEECH_MESSAGE && getHomeworkView() != null) {
            return getHomeworkView().getContent();
        } else if (getNotice() != null) {
            return getNotice().getContent();
        } else if (getCategory() == Category.APPLETS_MESSAGE && getApplets() != null) {
            return getApplets().getContent();
        } else if (getMessageVideo() != null) {
            return getMessageVideo().getDesc();
        } else {
            return "";
        }
    }

    private String makeTestPaperContent(TestPaper testPaper) {
        // Starts with a header holding the total question count. If catalogs exist, it adds a
        // newline and appends each catalog's name and count directly after one another. For
        // example, total 10 with catalogs A(4) and B(6) gives the header, then a newline, then A's
        // piece followed by B's piece. A formatting failure is printed and only that piece is left
        // out.
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(String.format(Locale.getDefault(), "【共%d道题】：", testPaper.getTotalQuestionCount()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<TPCatalog> tpCatalogList = testPaper.getCatalogInfo();
        if (tpCatalogList != null && tpCatalogList.size() > 0) {
            sb.append('\n');
            for (int i = 0; i < tpCatalogList.size(); i++) {
                TPCatalog tpCatalog = tpCatalogList.get(i);
                try {
                    sb.append(String.format(Locale.getDefault(), "%s（%d道题）", tpCatalog.getCatalogName(), tpCatalog
                            .getQuestionCount()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }
        return sb.toString();
    }

    public Extras getMessageExtra() {
        // Live and homework return their extras directly. Categories without their own branch use
        // the notice's extras, and the result is null when there is no notice.
        Extras extra = null;
        if (getCategory() == Category.TOPIC_MESSAGE && getTopic() != null) {
            extra = getTopic().getExtras();
        } else if (getCategory() == Category.SURVEY_MESSAGE && getSurvey() != null) {
            extra = getSurvey().getExtras();
        } else if (getCategory() == Category.ACTIVITY && getActivity() != null) {
            extra = getActivity().getExtras();
        } else if (isPunchCard() && getPunchcard() != null) {
            extra = getPunchcard().getExtras();
        } else if (getCategory() == Category.LIVE_MESSAGE && getLive() != null) {
            return getLive().getExtras();
        } else if (getCategory() == Category.HOMEWORK_MESSAGE && getHomeworkView() != null) {
            return getHomeworkView().getExtras();
        } else {
            extra = getNotice() != null ? getNotice().getExtras() : null;
        }
        return extra;
    }

    public List<Extras.ExtrasLink> getMessageLinks() {
        // Returns an empty list when there are no extras. Otherwise it returns the extras' own
        // list, which may be null; hasLink allows for that.
        List<Extras.ExtrasLink> links = new ArrayList<>();
        if (getMessageExtra() != null) {
            links = getMessageExtra().getLinks();
        }
        return links;
    }

    public List<Image> getMessageImages() {
        // The default is an empty list. ORAL_CALCULATION_MESSAGE has a branch here but
        // ORAL_CALCULATION_PERIOD_MESSAGE does not, so period messages fall through to the notice.
        List<Image> images = new ArrayList<>();
        if (getCategory() == Category.TOPIC_MESSAGE && getTopic() != null) {
            images = getTopic().getImages();
        } else if (getCategory() == Category.SURVEY_MESSAGE && getSurvey() != null) {
            images = getSurvey().getImages();
        } else if (getCategory() == Category.ACTIVITY && getActivity() != null) {
            images = getActivity().getImages();
        } else if (isPunchCard() && getPunchcard() != null) {
            images = getPunchcard().getImages();
        } else if (getCategory() == Category.LIVE_MESSAGE && getLive() != null) {
            return getLive().getImages();
        } else if (getCategory() == Category.HOMEWORK_MESSAGE && getHomeworkView() != null) {
            return getHomeworkView().getImages();
        } else if (getCategory() == Category.ORAL_CALCULATION_MESSAGE && getOralCalculation() != null) {
            return getOralCalculation().getImages();
        } else if (getCategory() == Category.HOMEWORK_AISPEECH_MESSAGE && getHomeworkView() != null) {
            return getHomeworkView().getImages();
        } else if (getNotice() != null) {
            images = getNotice().getImages();
        }
        return images;
    }

    public Audio getMessageAudio() {
        // Returns null when the matching payload has no audio or when neither a matching payload
        // nor a notice exists.
        Audio audio = null;
        if (getCategory() == Category.TOPIC_MESSAGE && getTopic() != null) {
            audio = getTopic().getAudio();
        } else if (getCategory() == Category.SURVEY_MESSAGE && getSurvey() != null) {
            audio = getSurvey().getAudio();
        } else if (getCategory() == Category.ACTIVITY && getActivity() != null) {
            audio = getActivity().getAudio();
        } else if (isPunchCard() && getPunchcard() != null) {
            audio = getPunchcard().getAudio();
        } else if (getCategory() == Category.LIVE_MESSAGE && getLive() != null) {
            return getLive().getAudio();
        } else if (getCategory() == Category.HOMEWORK_MESSAGE && getHomeworkView() != null) {
            return getHomeworkView().getAudio();
        } else {
            audio = getNotice() != null ? getNotice().getAudio() : null;
        }
        return audio;
    }

    public List<MessageAttachment> getMessageAttachment() {
        // Returns null, not an empty list, when nothing supplies attachments; hasAttachment checks
        // for this.
        List<MessageAttachment> messageAttachments = null;
        if (getCategory() == Category.TOPIC_MESSAGE && getTopic() != null) {
            messageAttachments = getTopic().getAttachments();
        } else if (getCategory() == Category.SURVEY_MESSAGE && getSurvey() != null) {
            messageAttachments = getSurvey().getAttachments();
        } else if (getCategory() == Category.ACTIVITY && getActivity() != null) {
            messageAttachments = getActivity().getAttachments();
        } else if (isPunchCard() && getPunchcard() != null) {
            messageAttachments = getPunchcard().getAttachments();
        } else if (getCategory() == Category.LIVE_MESSAGE && getLive() != null) {
            return getLive().getAttachments();
        } else if (getCategory() == Category.HOMEWORK_MESSAGE && getHomeworkView() != null) {
            return getHomeworkView().getAttachments();
        } else {
            messageAttachments = getNotice() != null ? getNotice().getAttachments() : null;
        }
        return messageAttachments;
    }

    public Video getMessageVideo() {
        // SURVEY_MESSAGE has no branch here, so it falls through to the notice's video.
        // getMessageContent uses this method as its last fallback.
        Video video = null;
        if (getCategory() == Category.TOPIC_MESSAGE && getTopic() != null) {
            video = getTopic().getVideo();
        } else if (getCategory() == Category.ACTIVITY && getActivity() != null) {
            video = getActivity().getVideo();
        } else if (isPunchCard() && getPunchcard() != null) {
            video = getPunchcard().getVideo();
        } else if (getCategory() == Category.LIVE_MESSAGE && getLive() != null) {
            return getLive().getVideo();
        } else if (getCategory() == Category.HOMEWORK_MESSAGE && getHomeworkView() != null) {
            return getHomeworkView().getVideo();
        } else {
            video = getNotice() != null ? getNotice().getVideo() : null;
        }
        return video;
    }

    public FromType getMessageFromType() {
        // A NOTICE_MESSAGE uses this message's own from field. The other categories parse the
        // payload's from value. Everything else, including a category whose payload is missing,
        // gives BLACKBOARD.
        if (getCategory() == Category.NOTICE_MESSAGE && getNotice() != null) {
            return getFrom();
        } else if (getCategory() == Category.SURVEY && getSurveyV2() != null) {
            return FromType.from(getSurveyV2().getFrom());
        } else if (isPunchCard() && getPunchcard() != null) {
            return FromType.from(getPunchcard().getFrom());
        } else if (getCategory() == Category.ACTIVITY && getActivity() != null) {
            return FromType.from(getActivity().getFrom());
        } else if (getCategory() == Category.TOPIC_MESSAGE && getTopic() != null) {
            return FromType.from(getTopic().getFrom());
        } else if (getCategory() == Category.LIVE_MESSAGE && getLive() != null) {
            return FromType.from(getLive().getFrom());
        } else if (getCategory() == Category.HOMEWORK_MESSAGE && getHomeworkView() != null) {
            return FromType.from(getHomeworkView().getFrom());
        } else if (getCategory() == Category.ORAL_CALCULATION_MESSAGE && getOralCalculation() != null) {
            return FromType.from(getOralCalculation().getFrom());
        } else if (getCategory() == Category.HOMEWORK_AISPEECH_MESSAGE && getHomeworkView() != null) {
            return FromType.from(getHomeworkView().getFrom());
        }
        return FromType.BLACKBOARD;
    }

    public long getMessageExpireTime() {
        // Zero means no expiry. Punch cards use their end time here, and isReceiptExpired relies
        // on this value.
        long expireTime = 0;
        if (getCategory() == Category.TOPIC_MESSAGE && getTopic() != null) {
            expireTime = getTopic().getExpireTime();
        } else if (getCategory() == Category.SURVEY_MESSAGE && getSurvey() != null) {
            expireTime = getSurvey().getExpireTime();
        } else if (getCategory() == Category.SURVEY && getSurveyV2() != null) {
            expireTime = getSurveyV2().getExpiredTime();
        } else if (getCategory() == Category.ACTIVITY && getActivity() != null) {
            expireTime = getActivity().getExpireTime();
        } else if (isPunchCard() && getPunchcard() != null) {
            expireTime = getPunchcard().getEndTime();
        } else if (getCategory() == Category.LIVE_MESSAGE && getLive() != null) {
            return getLive().getEndTime();
        } else if (getCategory() == Category.HOMEWORK_MESSAGE && getHomeworkView() != null) {
            return getHomeworkView().getEndTime();
        } else if ((getCategory() == Category.ORAL_CALCULATION_MESSAGE || getCategory() == Category.ORAL_CALCULATION_PERIOD_MESSAGE)
                && getOralCalculation() != null) {
            return getOralCalculation().getEndTime();
        } else if (getCategory() == Category.HOMEWORK_AISPEECH_MESSAGE && getHomeworkView() != null) {
            return getHomeworkView().getEndTime();
        }
        return expireTime;
    }

    public String getMessageTemplateId() {
        // Only notices, topics, activities and punch cards carry a template id; every other case
        // gives "".
        if (getCategory() == Category.NOTICE_MESSAGE && getNotice() != null) {
            return getNotice().getTemplateId();
        } else if (getCategory() == Category.TOPIC_MESSAGE && getTopic() != null) {
            return getTopic().getTemplateId();
        } else if (getCategory() == Category.ACTIVITY && getActivity() != null) {
            return getActivity().getTemplateId();
        } else if (isPunchCard() && getPunchcard() != null) {
            return getPunchcard().getTemplateId();
        } else {
            return "";
        }
    }

    public boolean hasVideo() {
        return getMessageVideo() != null;
    }

    public boolean hasAudio() {
        return getMessageAudio() != null;
    }

    public boolean hasImages() {
        // A null list and an empty list both count as no images.
        return getMessageImages() != null && !getMessageImages().isEmpty();
    }

    public boolean hasContent() {
        return StringUtils.isNotEmpty(getMessageContent());
    }


    public boolean hasAttachment() {
        // A single attachment missing its id, name or MIME type makes the whole message report no
        // attachment. For example, three attachments where one has a null name gives false.
        boolean hasAttachment = getMessageAttachment() != null && !getMessageAttachment().isEmpty();
        boolean hasComplete = true;
        if (hasAttachment) {
            for (MessageAttachment attachment : getMessageAttachment()) {
                if (attachment.getId() == null || attachment.getName() == null || attachment.getMimeType() == null) {
                    hasComplete = false;
                    break;
                }
            }
        }
        return hasAttachment && hasComplete;
    }

    public boolean hasLink() {
        // True only when the extras exist and hold a non-null, non-empty link list.
        return getMessageExtra() != null && getMessageExtra().getLinks() != null && !getMessageExtra().getLinks().isEmpty();
    }

    public boolean isContentHasLinkOnly() {
        if (hasLink()) {
            if (hasContent()) {
                String messageContent = getMessageContent().toLowerCase();
                // Runs of newlines and then runs of spaces are removed before matching, so links
                // separated by line breaks or spaces leave nothing behind. Other whitespace, such
                // as tabs, stays.
                messageContent = replaceBlank(messageContent, "\n{1,}");
                messageContent = replaceBlank(messageContent, " {1,}");
                List<Extras.ExtrasLink> extrasLinks = getMessageLinks();
                for (Extras.ExtrasLink extrasLink : extrasLinks) {
                    String url = extrasLink.getUrl().toLowerCase();
                    String url2 = url.replace("http://", "");
                    String url3 = url.replace("https://", "");
                    messageContent = messageContent.replace(url, "");
                    messageContent = messageContent.replace(url2, "");
                    messageContent = messageContent.replace(url3, "");
                }
                return messageContent.isEmpty();
            } else {
                return true;
            }
        }
        return false;
    }

    private String replaceBlank(String messageContent, String regStr) {
        // Compiles the pattern on every call and deletes every match.
        Pattern pattern = Pattern.compile(regStr);
        Matcher matcher = pattern.matcher(messageContent);
        return matcher.replaceAll("");
    }

    public boolean isPunchCard() {
        // All three punch-card variants share the punch-card branches in the accessors above.
        return getCategory() == Category.PUNCHCARD || getCategory() == Category.BLANK_PUNCHCARD || getCategory() == Category.SELECT_PUNCHCARD;
    }

    public boolean isNeedUpdateUITime() {
        // True only without a school, and then when the sender or the classroom is null. A sender
        // left at NullUser counts as present.
        return school == null && (sender == null || classroom == null);
    }

    public static int getCategory(int category) {
        // Returns its argument unchanged.
        return category;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
