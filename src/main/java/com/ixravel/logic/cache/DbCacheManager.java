package com.ixravel.logic.cache;

import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.logic.model.homework.SectionConfig;
import com.ixravel.logic.model.oralcalculation.OralQuestionTagBundle;

import java.util.List;

/**
 * The settings the publish screens remember (notify-the-parents-group switches per kind of
 * message, last test paper grade and subject, textbook) and cached messages, under names of their
 * own; everything is kept by CacheManager.
 */
public class DbCacheManager {

    private static final DbCacheManager INSTANCE = new DbCacheManager();

    public static DbCacheManager get() {
        return INSTANCE;
    }

    private CacheManager cache() {
        return CacheManager.getInstance();
    }

    /** Oral calculation: also notify the class group. */
    public boolean isNoticeGroupEnabled() {
        return cache().getPreference17();
    }

    public void setNoticeGroupEnabled(boolean enabled) {
        cache().setPreference17(enabled);
    }

    /** AI speech: also notify the class group. */
    public boolean isNotifyGroup() {
        return cache().getPreference18();
    }

    public void setNotifyGroup(boolean notify) {
        cache().setPreference18(notify);
    }

    public boolean getPunchNoticeGroup() {
        return cache().getPreference19();
    }

    public void setPunchNoticeGroup(boolean notice) {
        cache().setPreference19(notice);
    }

    public boolean getTestPaperNoticeGroup() {
        return cache().getPreference20();
    }

    public void setTestPaperNoticeGroup(boolean notice) {
        cache().setPreference20(notice);
    }

    public void setAiSpeechNoticeGroup(boolean notice) {
        cache().setPreference18(notice);
    }

    public boolean getHomeworkNoticeGroup() {
        return cache().getPreference22();
    }

    public void setHomeworkNoticeGroup(boolean notice) {
        cache().setPreference22(notice);
    }

    /** Subject of the last test paper published; empty if none. */
    public String getLastSubject() {
        return cache().getPreference206();
    }

    /** Grade of the last test paper published; empty if none. */
    public String getLastGrade() {
        return cache().getPreference207();
    }

    public void setLastSubject(String subject) {
        cache().setPreference206(subject);
    }

    public void setLastGrade(String grade) {
        cache().setPreference207(grade);
    }

    public List<SectionConfig> getSectionConfigs() {
        return cache().getSectionConfigs();
    }

    public List<SectionConfig> getSecondarySectionConfigs() {
        return cache().getSecondarySectionConfigs();
    }

    public boolean isSectionConfigExpired() {
        return cache().isSectionConfigExpired();
    }

    public void saveTextbookSettings(String grade, String semester, String textbookVersion) {
        cache().saveTextbookSettings(grade, semester, textbookVersion);
    }

    public OralQuestionTagBundle getOralQuestionTag() {
        return cache().getOralQuestionTag();
    }

    public List<MessageCacheTable> getMessagesByIds(List<String> messageIds) {
        return cache().getMessagesByIds(messageIds);
    }

    public List<MessageCacheTable> findMessagesByIds(List<String> messageIds) {
        return cache().getMessagesByIds(messageIds);
    }
}
