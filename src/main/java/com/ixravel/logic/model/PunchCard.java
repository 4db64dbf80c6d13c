/*
 * Punch-card message content layered on MessageContent. It carries schedule fields, a classroom, a
 * receipt result, receivers, and the stem used by blank and select punches. Two nested enums turn
 * wire strings into constants, falling back to a default when a string is empty or unmatched. The
 * punch type is stored as a raw string and converted to a PunchMode on every read, and isFastPunch
 * derives from that conversion.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.http.response.MessageContent;
import com.ixravel.logic.model.punch.PunchSubject;

import java.io.Serializable;
import java.util.List;

public class PunchCard extends MessageContent implements Serializable {


    /**
     * The two blank-punch styles, with COUNTER as the default for empty or unmatched input.
     */
    public enum BlankPunchType implements Serializable{
        COUNTER("counter"),
        TIMER("timer");
        private String value;
        BlankPunchType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matches case-insensitively, so "TIMER" gives TIMER, while "" or "stopwatch" gives
         * COUNTER.
         */
        public static BlankPunchType from(String strValue) {
            if (StringUtils.isEmpty(strValue)) {
                return COUNTER;
            }
            for (BlankPunchType blankPunchType : values()) {
                if (StringUtils.equalsIgnoreCaseNullSafe(blankPunchType.getValue(), strValue)) {
                    return blankPunchType;
                }
            }
            return COUNTER;
        }

    }

    /**
     * Punch modes keyed by their wire strings.
     */
    public enum PunchMode implements Serializable{
        COMMON("punch"),
        BLANK("blank-punch"),
        SELECT("select-punch");
        private String value;
        PunchMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Empty input returns COMMON before the scan. Otherwise matching is case-insensitive, e.g.
         * "Select-Punch" gives SELECT and "daily" falls back to COMMON.
         */
        public static PunchMode from(String strValue) {
            if (StringUtils.isEmpty(strValue)) {
                return COMMON;
            }
            for (PunchMode punchMode : values()) {
                if (StringUtils.equalsIgnoreCaseNullSafe(punchMode.getValue(), strValue)) {
                    return punchMode;
                }
            }
            return COMMON;
        }
    }

    private PunchReceipt.PunchReceiptResult result;
    private String tag;
    private long endTime;
    private String templateId;
    private int lastDays;
    private int replenishDays;
    private String remindTime;
    private boolean open;
    private Classroom classroom;
    private List<String> punchcardWeek;
    private boolean isForwardEnd;//是否和预设最终结束时间一致
    private long forwardEndTime;//预设结束时间


    private PunchSubject punchStem; //盲填，选填类消息
    /**
     * Kept as the raw string, defaulting to "punch", so a value without a matching mode is still
     * stored unchanged. The setter never checks it; only the getter normalizes.
     */
    private String punchType = PunchMode.COMMON.getValue(); //打卡类型
    private List<MessageReceiver> messageReceiver;
    private boolean fileUpload;

    public List<MessageReceiver> getMessageReceiver() {
        return messageReceiver;
    }

    public void setMessageReceiver(List<MessageReceiver> messageReceiver) {
        this.messageReceiver = messageReceiver;
    }

    public boolean isFileUpload() {
        return fileUpload;
    }

    public void setFileUpload(boolean fileUpload) {
        this.fileUpload = fileUpload;
    }

    public int getReplenishDays() {
        return replenishDays;
    }

    public void setReplenishDays(int replenishDays) {
        this.replenishDays = replenishDays;
    }

    public PunchReceipt.PunchReceiptResult getResult() {
        return result;
    }

    public void setResult(PunchReceipt.PunchReceiptResult result) {
        this.result = result;
    }

    public Classroom getClassroom() {
        return classroom;
    }

    public void setClassroom(Classroom classroom) {
        this.classroom = classroom;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public int getLastDays() {
        return lastDays;
    }

    public void setLastDays(int lastDays) {
        this.lastDays = lastDays;
    }

    public List<String> getPunchcardWeek() {
        return punchcardWeek;
    }

    public void setPunchcardWeek(List<String> punchcardWeek) {
        this.punchcardWeek = punchcardWeek;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public boolean isForwardEnd() {
        return isForwardEnd;
    }

    public void setForwardEnd(boolean forwardEnd) {
        isForwardEnd = forwardEnd;
    }

    public long getForwardEndTime() {
        return forwardEndTime;
    }

    public void setForwardEndTime(long forwardEndTime) {
        this.forwardEndTime = forwardEndTime;
    }

    public PunchSubject getPunchStem() {
        return punchStem;
    }

    public void setPunchStem(PunchSubject punchStem) {
        this.punchStem = punchStem;
    }

    /**
     * Parses the stored string on each call, so an unrecognized stored value reads as COMMON.
     */
    public PunchMode getPunchType() {
        return PunchMode.from(punchType);
    }

    /**
     * Takes the wire string rather than the enum, e.g. "blank-punch" is later read back as BLANK.
     */
    public void setPunchType(String punchType) {
        this.punchType = punchType;
    }

    /**
     * True only for BLANK and SELECT: "select-punch" gives true, while "punch", "" or any
     * unmatched string gives false. Each comparison reparses the stored string.
     */
    public boolean isFastPunch() {
        return getPunchType() == PunchMode.BLANK || getPunchType() == PunchMode.SELECT;
    }
}
