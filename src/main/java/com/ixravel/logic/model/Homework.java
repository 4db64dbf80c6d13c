/*
 * Models a homework message and its parsing from JSON. parse reads each field through SafeJson
 * helpers and converts type strings through the nested enums and HomeworkResultMark.Type. It
 * builds a TestPaper only when one is present, always builds a HanlinAcademyView, and finally
 * hands the object to MessageContentParser to fill the inherited MessageContent fields. After
 * parsing, getJoinStatus, isExpired, statusForWeex and getSubjectForWeex derive display values
 * from status, subStatus, endTime and subject rather than returning raw fields.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.http.packet.parser.MessageContentParser;
import com.ixravel.logic.http.response.MessageContent;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class Homework extends MessageContent {

    // 作业
    public static final String JOINED = "Joined"; // 已经提交作业
    /**
     * Further status strings alongside JOINED; of all these values, only Joined is checked by
     * getJoinStatus and statusForWeex.
     */
    public static final String PASS = "Pass";
    public static final String REVIEW = "Review";
    public static final String NEEDLESS = "Needless";
    public static final String UN_JOIN = "UnJoin";
    public static final String REVIEWED = "Reviewed";

    private String templateId;
    // 作业学科分类
    private String subjectCategory;
    /**
     * Starts as COMMON so a Homework built without parse still has a non-null type.
     */
    private Type homeworkType = Type.COMMON; // 类型标识
    private String textContent;
    /**
     * parse reads both timestamps with an explicit default of 0 when the key is absent.
     */
    private long createTime;
    private long updateTime;
    //截止时间
    private long endTime;
    private String senderId;
    //是否已完成作业
    private boolean isJoind;
    private boolean open;
    //是否需要做作业
    private boolean needJoin;
    private boolean needTeacherJoin;
    //是否需要签字
    private boolean needSignature;
    /** Whether the attachments were uploaded as files (Notice and Live carry the same flag). */
    private boolean fileUpload;
    //消息当前状态
    private String status;
    //消息的子状态
    private String subStatus;
    private String joinUserId;
    //未读数
    private int unReadCount;
    private String grade;
    private String subject;
    //推荐的作业时间
    private long suggestDuration;
    //关联的活动
    private String activityTemplateId;
    private int extraHomeworkUnreadCount;
    /**
     * Filled by HomeworkResultMark.Type.from, so an empty or unrecognized string becomes INVALID
     * rather than null.
     */
    private HomeworkResultMark.Type resultMarkType;
    /**
     * Stays null unless parse finds a testPaper object other than SafeJson.EMPTY_OBJECT.
     */
    private TestPaper testPaper;
    //是否需要修正发布
    private boolean needRevisePublish;
    private int publishReviseNum;
    private String aiReportUrl;
    //关联的翰林内容
    private HanlinAcademyView hanlinAcademy;

    public enum UploadAIResultType {
        HOMEWORK("homework"), //作业
        EXERCISE("exercise"), //练习
        UNKNOWN("");

        private String value;

        public String getValue() {
            return value;
        }

        UploadAIResultType(String value) {
            this.value = value;
        }

        /**
         * Walks values() in declaration order and returns the first constant whose value equals s
         * ignoring case, e.g. "Exercise" gives EXERCISE. Anything that matches no other value ends
         * at UNKNOWN, so the result is never null.
         */
        public static UploadAIResultType from(String s) {
            for (UploadAIResultType t : values()) {
                if (StringUtils.equalsIgnoreCaseNullSafe(t.getValue(), s)) {
                    return t;
                }
            }

            return UNKNOWN;
        }
    }

    /**
     * getName returns a string identical to each constant's own name.
     */
    public enum Type implements Serializable {

        COMMON("COMMON"), //普通类型
        TESTPAPER("TESTPAPER"), //试卷类型
        AISPEECH("AISPEECH");

        private String name;

        Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Unlike UploadAIResultType.from, matching here is exact and case-sensitive. "TESTPAPER"
         * gives TESTPAPER, but "testpaper", null or any other string gives COMMON, so the result
         * is never null.
         */
        public static Type from(String s) {
            if (s != null && s.equals("TESTPAPER")) {
                return TESTPAPER;
            } else if (s != null && s.equals("AISPEECH")) {
                return AISPEECH;
            } else {
                return COMMON;
            }
        }

    }

    /**
     * Builds a fresh Homework from object, one field per key. Absent strings fall back to the
     * SafeJson default, times and durations fall back to 0, and enum fields go through their from
     * methods, so homeworkType and resultMarkType are never null after parsing.
     */
    public static Homework parse(JSONObject object) {
        Homework homework = new Homework();
        homework.setTemplateId(SafeJson.optStringOrEmpty(object, "templateId"));
        homework.setSubjectCategory(SafeJson.optStringOrEmpty(object, "subjectCategory"));
        homework.setTextContent(SafeJson.optStringOrEmpty(object, "textContent"));
        homework.setActivityTemplateId(SafeJson.optStringOrEmpty(object, "activityTemplateId"));
        homework.setEndTime(SafeJson.optLong2(object, "endTime", 0L));
        homework.setSuggestDuration(SafeJson.optLong2(object, "suggestDuration", 0L));
        homework.setOpen(SafeJson.optBoolean(object, "open"));
        homework.setNeedJoin(SafeJson.optBoolean(object, "needJoin"));
        homework.setNeedTeacherJoin(SafeJson.optBoolean(object, "needTeacherJoin"));
        homework.setNeedSignature(SafeJson.optBoolean(object, "needSignature"));
        homework.setStatus(SafeJson.optStringOrEmpty(object, "status"));
        homework.setSubStatus(SafeJson.optStringOrEmpty(object, "subStatus"));
        homework.setSenderId(SafeJson.optStringOrEmpty(object, "senderId"));
        homework.setJoinUserId(SafeJson.optStringOrEmpty(object, "joinUserId"));
        homework.setJoind(SafeJson.optBoolean(object, "isJoind"));
        homework.setCreateTime(SafeJson.optLong2(object, "createTime", 0L));
        homework.setUpdateTime(SafeJson.optLong2(object, "updateTime", 0L));
        homework.setUnReadCount(SafeJson.optIntOrZero(object, "unReadCount"));
        homework.setGrade(SafeJson.optStringOrEmpty(object, "grade"));
        homework.setSubject(SafeJson.optStringOrEmpty(object, "subject"));
        homework.setResultMarkType(HomeworkResultMark.Type.from(SafeJson.optStringOrEmpty(object,
                "resultMarkType")));
        homework.setExtraHomeworkUnreadCount(SafeJson.optIntOrZero(object,
                "extraHomeworkUnreadCount"));
        // An absent homeworkType key yields the empty default, which Type.from maps to COMMON.
        homework.setHomeworkType(
                Homework.Type.from(SafeJson.optString(object, "homeworkType", "")));
        JSONObject testJson = SafeJson.optJsonObject(object, "testPaper");
        // This is a reference comparison against the shared SafeJson.EMPTY_OBJECT instance. When
        // optJsonObject returns that instance, TestPaper.parse is skipped and testPaper keeps its
        // null value.
        if (testJson != SafeJson.EMPTY_OBJECT) {
            homework.setTestPaper(TestPaper.parse(testJson));
        }

        homework.setNeedRevisePublish(SafeJson.optBoolean(object, "needRevisePublish"));
        homework.setPublishReviseNum(SafeJson.optIntOrMinusOne(object, "publishReviseNum"));

        homework.setAiReportUrl(SafeJson.optStringOrEmpty(object, "aiReportUrl"));
        // Unlike testPaper, no emptiness check is made here. parseHanlinAcademyView always returns
        // a new view, so hanlinAcademy is set even when the key is absent, holding whatever
        // SafeJson reads from that object.
        homework.setHanlinAcademy(parseHanlinAcademyView(SafeJson.optJsonObject(object,"hanlinAcademy")));

        // Runs last and fills the fields Homework inherits from MessageContent from the same JSON
        // object. The returned value therefore carries both the homework-specific data and the
        // shared message data.
        MessageContentParser.fillMessageContent(homework, object);
        return homework;
    }

    /**
     * Copies five scalar fields from object into a new view and never returns null. sections is
     * not read, so it stays null.
     */
    public static HanlinAcademyView parseHanlinAcademyView(JSONObject object){
        HanlinAcademyView hanlinAcademy = new HanlinAcademyView();
        hanlinAcademy.setArticleId(SafeJson.optStringOrEmpty(object, "articleId"));
        hanlinAcademy.setBookId(SafeJson.optIntOrZero(object, "bookId"));
        hanlinAcademy.setTextId(SafeJson.optStringOrEmpty(object, "textId"));
        hanlinAcademy.setGrade(SafeJson.optStringOrEmpty(object, "grade"));
        hanlinAcademy.setBookVersion(SafeJson.optStringOrEmpty(object, "bookVersion"));
        return hanlinAcademy;
    }

    private static AISpeech parseAISpeech(JSONObject json) {
        AISpeech aiSpeech = new AISpeech();
        aiSpeech.setSubType(
                AISpeech.AISpeechType.from(SafeJson.optStringOrEmpty(json, "textId")));
        return aiSpeech;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getSubjectCategory() {
        return subjectCategory;
    }

    public void setSubjectCategory(String subjectCategory) {
        this.subjectCategory = subjectCategory;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getActivityTemplateId() {
        return activityTemplateId;
    }

    public void setActivityTemplateId(String activityTemplateId) {
        this.activityTemplateId = activityTemplateId;
    }

    /**
     * Refines Joined into its sub status when one is present; otherwise status is returned
     * unchanged. For example, status Joined with subStatus Reviewed gives Reviewed, Joined with an
     * empty subStatus gives Joined, and Pass gives Pass whatever subStatus holds.
     */
    public String getJoinStatus() {
        if (StringUtils.equalsNullSafe(status, JOINED) && StringUtils.isNotEmpty(subStatus)) {
            return subStatus;
        }
        return status;
    }

    public boolean isNeedTeacherJoin() {
        return needTeacherJoin;
    }

    public void setNeedTeacherJoin(boolean needTeacherJoin) {
        this.needTeacherJoin = needTeacherJoin;
    }

    public TestPaper getTestPaper() {
        return testPaper;
    }

    public void setTestPaper(TestPaper testPaper) {
        this.testPaper = testPaper;
    }

    public Type getHomeworkType() {
        return homeworkType;
    }

    public void setHomeworkType(
            Homework.Type homeworkType) {
        this.homeworkType = homeworkType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getSuggestDuration() {
        return suggestDuration;
    }

    public void setSuggestDuration(long suggestDuration) {
        this.suggestDuration = suggestDuration;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public boolean isJoind() {
        return isJoind;
    }

    public void setJoind(boolean joind) {
        isJoind = joind;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isNeedJoin() {
        return needJoin;
    }

    public void setNeedJoin(boolean needJoin) {
        this.needJoin = needJoin;
    }

    public void setFileUpload(boolean fileUpload) {
        this.fileUpload = fileUpload;
    }

    public boolean isNeedSignature() {
        return needSignature;
    }

    public void setNeedSignature(boolean needSignature) {
        this.needSignature = needSignature;
    }

    /**
     * 说明：检查作业是否已经过期
     *
     * @return true 过期 false 未过期
     */
    public boolean isExpired() {
        // endTime is compared with System.currentTimeMillis, so it is treated as epoch
        // milliseconds, and 0 means there is no deadline. With endTime 1000 and now 2000 the
        // result is true; with now equal to endTime it is still false.
        long now = System.currentTimeMillis();
        return now > endTime && endTime != 0L;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(String subStatus) {
        this.subStatus = subStatus;
    }

    public String getJoinUserId() {
        return joinUserId;
    }

    public void setJoinUserId(String joinUserId) {
        this.joinUserId = joinUserId;
    }

    public int getExtraHomeworkUnreadCount() {
        return extraHomeworkUnreadCount;
    }

    public void setExtraHomeworkUnreadCount(int extraHomeworkUnreadCount) {
        this.extraHomeworkUnreadCount = extraHomeworkUnreadCount;
    }

    public HomeworkResultMark.Type getResultMarkType() {
        return resultMarkType;
    }

    public void setResultMarkType(HomeworkResultMark.Type resultMarkType) {
        this.resultMarkType = resultMarkType;
    }

    public boolean isNeedRevisePublish() {
        return needRevisePublish;
    }

    public void setNeedRevisePublish(boolean needRevisePublish) {
        this.needRevisePublish = needRevisePublish;
    }

    public int getPublishReviseNum() {
        return publishReviseNum;
    }

    public void setPublishReviseNum(int publishReviseNum) {
        this.publishReviseNum = publishReviseNum;
    }

    public String getAiReportUrl() {
        return aiReportUrl;
    }

    public void setAiReportUrl(String aiReportUrl) {
        this.aiReportUrl = aiReportUrl;
    }

    public HanlinAcademyView getHanlinAcademy() {
        return hanlinAcademy;
    }

    public void setHanlinAcademy(HanlinAcademyView hanlinAcademy) {
        this.hanlinAcademy = hanlinAcademy;
    }

    /**
     * Serializable holder for the content referenced by hanlinAcademy; parseHanlinAcademyView
     * fills every field except sections.
     */
    public static class HanlinAcademyView implements Serializable {
        private String articleId;
        private int bookId;
        private String textId;
        private String grade;
        private String bookVersion;

        public String getArticleId() {
            return articleId;
        }

        public void setArticleId(String articleId) {
            this.articleId = articleId;
        }

        public int getBookId() {
            return bookId;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public String getTextId() {
            return textId;
        }

        public void setTextId(String textId) {
            this.textId = textId;
        }

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public String getBookVersion() {
            return bookVersion;
        }

        public void setBookVersion(String bookVersion) {
            this.bookVersion = bookVersion;
        }

        public List<HanlinSection> getSections() {
            return sections;
        }

        public void setSections(
                List<HanlinSection> sections) {
            this.sections = sections;
        }

        /**
         * Not populated by parseHanlinAcademyView, so after parse it stays null until setSections
         * is called.
         */
        private List<HanlinSection> sections;


        @Override
        public String toString() {
            // sections is printed through the list's own toString, which calls
            // HanlinSection.toString per item, e.g. sections=[HanlinSection{sectionId='s1'}], or
            // sections=null when unset.
            return "HanlinAcademyView{" +
                    "articleId='" + articleId + '\'' +
                    ", bookId=" + bookId +
                    ", textId='" + textId + '\'' +
                    ", grade='" + grade + '\'' +
                    ", bookVersion='" + bookVersion + '\'' +
                    ", sections=" + sections +
                    '}';
        }
    }

    public static class HanlinSection {

        public String getSectionId() {
            return sectionId;
        }

        public void setSectionId(String sectionId) {
            this.sectionId = sectionId;
        }

        private String sectionId;

        @Override
        public String toString() {
            return "HanlinSection{" +
                    "sectionId='" + sectionId + '\'' +
                    '}';
        }
    }

    /**
     * 已提交作业 -> 已提交作业，可再次提交
     */
    public String statusForWeex() {
        // Compares status exactly and case-sensitively with the Joined value, so only an already
        // submitted homework yields submitAgain. A null or any other status yields submit.
        return "Joined".equals(this.status) ? "submitAgain" : "submit";
    }

    /**
     * 该作业的学科在 Weex 中的标识
     */
    public String getSubjectForWeex() {
        // Only the two exact subject strings map to zh and math. Every other value, including
        // null, falls through to en.
        if ("语文".equals(this.subject)) {
            return "zh";
        } else if ("数学".equals(this.subject)) {
            return "math";
        } else {
            return "en";
        }
    }
}
