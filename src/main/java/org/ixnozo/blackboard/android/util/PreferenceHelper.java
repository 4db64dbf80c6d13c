package org.ixnozo.blackboard.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags the older screens keep on the device (in the application's "blackboard_pref" file).
 */
public class PreferenceHelper {

    private static final String FILE = "blackboard_pref";
    private static final String CONTACT_CHECKED = "contact_checked";

    private static PreferenceHelper instance;

    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static PreferenceHelper get(Context context) {
        return getInstance(context);
    }

    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    /** Whether the service number has been looked up in (and if need be added to) the contacts. */
    public boolean isContactChecked() {
        return preferences.getBoolean(CONTACT_CHECKED, false);
    }

    public void setContactChecked(boolean checked) {
        preferences.edit().putBoolean(CONTACT_CHECKED, checked).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /** Stores the text under the key; null removes it. */
    public void putString(String key, String value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    /** The name given to the person a paper slip is being written to, if any. */
    public String getRemarkName() {
        return preferences.getString("remark_name", null);
    }

    public void setRemarkName(String name) {
        putString("remark_name", name);
    }

    public void clearRemarkName() {
        putString("remark_name", null);
    }

    /** Whether the app is started for the first time (until setFirstIn(false)). */
    public boolean isFirstIn() {
        return preferences.getBoolean("first_in", true);
    }

    public void setFirstIn(boolean firstIn) {
        preferences.edit().putBoolean("first_in", firstIn).apply();
    }

    public String getUserId() {
        return preferences.getString("user_id", null);
    }

    /** The user name last logged in with, offered on the login screen. */
    public void saveUsername(String username) {
        putString("username", username);
    }

    public String getSavedIdentity() {
        return preferences.getString("identity", null);
    }

    public String getLatestVersion() {
        return preferences.getString("latest_version", null);
    }

    /** Whether the teacher's trial-class offer is still new to the user. */
    public boolean isExperienceNew() {
        return preferences.getBoolean("experience_new", true);
    }

    public boolean isParentExperienceNew() {
        return preferences.getBoolean("parent_experience_new", true);
    }

    /** Whether inviting other teachers is still new to the user. */
    public boolean isInviteNew() {
        return preferences.getBoolean("invite_new", true);
    }

    public boolean hasTeacherReminder() {
        return preferences.getBoolean("teacher_reminder", true);
    }

    public boolean hasTeacherInviteReminder() {
        return preferences.getBoolean("teacher_invite_reminder", true);
    }

    public boolean hasStudentReminder() {
        return preferences.getBoolean("student_reminder", true);
    }

    /** Whether a new message is announced with a sound. */
    public boolean isVoiceEnabled() {
        return preferences.getBoolean("voice_enabled", true);
    }

    public void setVoiceEnabled(boolean enabled) {
        preferences.edit().putBoolean("voice_enabled", enabled).apply();
    }

    /** Whether a new message is announced by vibrating. */
    public boolean isShockEnabled() {
        return preferences.getBoolean("shock_enabled", true);
    }

    public void setShockEnabled(boolean enabled) {
        preferences.edit().putBoolean("shock_enabled", enabled).apply();
    }

    /** The classes picked as a message's receivers (serialized), kept for the next message. */
    public void setSelectedClasses(String classes) {
        putString("selected_classes", classes);
    }

    public void setSelectedMembers(String members) {
        putString("selected_members", members);
    }
}
