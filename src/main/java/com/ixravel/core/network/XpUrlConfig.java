/*
 * Builds the launch URLs for the app's offline web packages. Each method starts from a fixed
 * package address and appends query parameters such as routeName and record ids taken from its
 * arguments. The methods share no mutable state, and the AI speech methods reuse one base address,
 * so they differ only in route and parameters. Arguments are concatenated as given, with no URL
 * encoding.
 */
package com.ixravel.core.network;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.PunchCard;
import com.ixravel.logic.model.punch.PunchSubject;

public class XpUrlConfig {

    /**
     * AI口语 离线线包地址
     */
    private static final String AI_BASE_URL = "https://xp.app.example?params=xp://ai-speech&enter=/index.html";

    /**
     * 打卡 离线包地址
     *
     * @param isPush      是否为拉起软件
     * @param punchCardId 打卡记录id
     */
    public String getPunchingVsUrl(boolean isPush, String punchCardId) {
        StringBuilder builder = new StringBuilder();
        // Both branches send showtype=push. The non-push branch also routes to /punchingvs and
        // adds is_see_mine=true, so id 42 ends in
        // "&routeName=/punchingvs&punchcard_id=42&is_see_mine=true".
        if (isPush) {
            builder.append("https://xp.app.example?params=xp://dakaduibi&enter=/index.html" +
                    "&showtype=push" +
                    "&punchcard_id=");
            builder.append(punchCardId);
        } else {
            builder.append("https://xp.app.example?params=xp://dakaduibi&enter=/index.html" +
                    "&showtype=push" +
                    "&routeName=/punchingvs" +
                    "&punchcard_id=");
            builder.append(punchCardId);
            builder.append("&is_see_mine=true");
        }
        return builder.toString();
    }

    /**
     * 课堂请假离线地址
     *
     * @param roomId 教室id
     * @param userId 用户id
     * @param role   身份
     * @param isXjy  是否为智能云学校
     */
    public String getClassLeaveUrl(String roomId, String userId, Classroom.Role role, boolean isXjy) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://xp.app.example?params=xp://xueshengqingjia&enter=/index.html");
        // Role must be non-null because equals is called on it. MANAGER routes to /teacherHome,
        // ADMIN routes to /courseTeacherHome, and any other role adds no routeName at all.
        builder.append((role.equals(Classroom.Role.MANAGER)
                ? "&routeName=/teacherHome"
                : role.equals(Classroom.Role.ADMIN)
                ? "&routeName=/courseTeacherHome"
                : ""));
        builder.append("&roomid=")
                .append(roomId)
                .append("&userid=")
                .append(userId)
                .append("&is_xjy=")
                .append(isXjy);
        return builder.toString();
    }


    /**
     * 绑定云教室离线地址
     *
     * @param classroomId 云教室id
     */
    public String getBindCloudTeachUrl(String classroomId) {
        return "https://xp.app.example?params=xp://xcloud-bind-student&enter=/index.html&classroomId=" + classroomId;
    }

    /**
     * 获取作业点评详情离线地址
     *
     * @param isTeacher  是否为教师
     * @param homeworkId 作业id
     * @param messageId  消息id
     * @param buttonType 按钮类型
     */
    public String getSpokenDetailUrl(boolean isTeacher, String homeworkId, String messageId, String buttonType) {
        // Teachers get the detail route keyed by messageId, and everyone else gets the parent
        // route keyed by buttonType. The argument the chosen branch does not use is ignored.
        if (isTeacher) {
            return AI_BASE_URL + "&routeName=/homeworkdetail&homeworkId=" + homeworkId + "&messageId=" + messageId;
        } else {
            return AI_BASE_URL + "&routeName=/parent-detail&homeworkId=" + homeworkId + "&buttonType=" + buttonType;
        }
    }

    /**
     * 跳发布口语作业
     *
     * @param classroomId 教室id
     */
    public String getSpokenPublishUrl(String classroomId) {
        // When StringUtils.isNotEmpty rejects classroomId, the classroomId parameter is left out
        // entirely rather than sent empty.
        return StringUtils.isNotEmpty(classroomId) ? AI_BASE_URL + "&routeName=/home&router=publishHomework&classroomId=" + classroomId
                : AI_BASE_URL + "&routeName=/home&router=publishHomework";
    }

    /**
     * 选择口语作业提交页
     *
     * @param homeworkId 作业id
     * @param subject    科目
     */
    public String getSpokenSubmitUrl(String homeworkId, String subject) {
        return AI_BASE_URL + "&routeName=/class-record&homeworkId=" + homeworkId + "&subject=" + subject;
    }

    /**
     * 智能评测
     *
     * @param isGroup 是否为云教室评测报告
     */
    public String getPunchEvaluateUrl(String punchId, PunchSubject subject, String objectId, boolean isGroup) {
        // The route is built as the path segments /punchId/type/objectId. The type is select when
        // the subject has options, otherwise timer or counter by blank type, otherwise empty. For
        // example, a group report for punch p1 with options and object o1 ends in
        // "/class-evaluate/p1/select/o1", and a subject with no type gives "/p1//o1".
        return "https://xp.app.example?params=xp://punch-report&enter=/index.html"
                + (isGroup ? "&routeName=/class-evaluate" : "&routeName=/personal-evaluate") + "/"
                + punchId + "/"
                + (subject.getOptions() != null && !subject.getOptions().isEmpty() ? "select" : subject.getBlankType() == PunchCard.BlankPunchType.TIMER ? "timer" : subject.getBlankType() == PunchCard.BlankPunchType.COUNTER ? "counter" : "") //题目类型
                + "/"
                + objectId;
    }

    /**
     * 口语练习
     */
    public String getSpokenPractiseUrl() {
        return AI_BASE_URL + "&routeName=/home&router=autoHomework";
    }

}
