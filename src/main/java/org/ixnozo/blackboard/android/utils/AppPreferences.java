/*
 * Keeps one shared instance that opens six named preference files once, in its constructor, and
 * then serves fixed-key getter and setter pairs against those handles. Each getter supplies its
 * own default, which applies until the key is first written. Most setters write to config_ixnozo,
 * either directly or through putPreference, which picks the typed put from the value's runtime
 * class; putDefaultPreference does the same for DEFAULT. Writes made with commit finish before the
 * call returns, while those made with apply return at once. Only the XIAOHEIBAN file is ever
 * cleared.
 */
package org.ixnozo.blackboard.android.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.common.module.secureprefs.SecureSharedPreferences;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.HttpServerConfig;

/**
 * Process-wide holder of several encrypted preference files opened through
 * SecureSharedPreferences. init must run once with the Application before any getInstance call;
 * most per-key values live in config_ixnozo, user settings in SETTING, and the last account in
 * SP_ATTACHED_DEVICE so they survive clearIxnozoPrefs.
 */
public class AppPreferences {
	/**
	 * Set only by init. It stays null until then, and while it is null getInstance throws.
	 */
	private static AppPreferences instance;
	private SharedPreferences configPrefs;
	private SharedPreferences ixnozoPrefs;
	/**
	 * Created once in the constructor and reused afterwards, so the clear in clearIxnozoPrefs is
	 * queued on this same editor every time.
	 */
	private SharedPreferences.Editor ixnozoEditor;

	private SharedPreferences settingPrefs;
	/**
	 * Replaced with a new editor by every SETTING setter before it puts, so each write starts from
	 * a fresh editor rather than the previous one.
	 */
	private SharedPreferences.Editor settingEditor;
	private SharedPreferences virtualPrefs;
	/**
	 * Unlike settingEditor, this editor is obtained once and reused by every setVirtualFlag call.
	 */
	private SharedPreferences.Editor virtualEditor;
	private SharedPreferences defaultPrefs;
	private SharedPreferences attachedDevicePrefs;

	/**
	 * These key strings are what is actually stored. Renaming one leaves earlier values under the
	 * old key, and the matching getter then returns its default.
	 */
	private String userNameKey = "key_user_name";
	private String testEnvKey = "test_env";
	private String invitationKey = "key_invitation";
	private String voiceKey = "key_vioce";
	private String shockKey = "key_shock";
	private String firstReleaseMsgKey = "key_first_release_msg";
	private String synchronousTeacherKey = "key_synchronous_teacher";
	private String playContinuouslyKey = "key_play_continuously";
	private String newNotificationKey = "key_new_notification";
	private String lastUsedLabelTypeKey = "KEY_LAST_USED_LABEL_TYPE";
	private String lastLoginedAccountKey = "KEY_LAST_LOGINED_ACCOUNT";
	private String tipsWebUrlKey = "key_tips_web_url";
	private String tipsImageUrlKey = "key_tips_image_url";
	private String createClassSubjectKey = "KEY_CREATE_CLASS_SUBJECT";
	private String createClassGradeKey = "KEY_CREATE_CLASS_GRADE";
	private String showExcelTipsKey = "KEY_SHOW_EXCEL_TIPS";
	private String showClassDetailReminderCallKey = "KEY_SHOW_CLASS_DETAIL_REMINDER_CALL";
	private String showClassDetailPermissionPromptKey = "KEY_SHOW_CLASS_DETAIL_PERMISSION_PROMPT";
	private String showCallChargeReminderKey = "KEY_SHOW_CALL_CHARGE_REMINDER";
	private String eduManagerPidKey = "KEY_EDU_MANAGER_PID";
	private String hjuPersonIdKey = "KEY_HJU_PERSON_ID";
	private String oralSortKey = "oral_sort";

	/**
	 * Opens all six files up front. Only XIAOHEIBAN, SETTING and VIRTUAL get a long-lived editor
	 * here; config_ixnozo, DEFAULT and SP_ATTACHED_DEVICE take a new editor on each write.
	 */
	private AppPreferences(Context context) {
		configPrefs = SecureSharedPreferences.open(context, "config_ixnozo");

		ixnozoPrefs = SecureSharedPreferences.open(context, "XIAOHEIBAN");
		ixnozoEditor = ixnozoPrefs.edit();

		settingPrefs = SecureSharedPreferences.open(context, "SETTING");
		settingEditor = settingPrefs.edit();

		virtualPrefs = SecureSharedPreferences.open(context, "VIRTUAL");
		virtualEditor = virtualPrefs.edit();

		defaultPrefs = SecureSharedPreferences.open(context, "DEFAULT");
		attachedDevicePrefs = SecureSharedPreferences.open(context, "SP_ATTACHED_DEVICE");
	}

	@Deprecated
	public static AppPreferences getInstance(Context context) {
		// The context argument is ignored, so this still throws if init has not run.
		return getInstance();
	}

	public static AppPreferences getInstance() {
		// Throws instead of creating the instance, because construction needs the Application that
		// only init receives.
		if (instance == null) {
			throw new NullPointerException("must init SharedPreferenceUtil");
		}
		return instance;
	}

	public static AppPreferences init(Application application) {
		// A second init call keeps the first instance and ignores the new Application.
		if (instance == null) {
			instance = new AppPreferences(application);
		}
		return instance;
	}


	public void setEnvironment(HttpServerConfig.Environment environment) {
		// Stores the enum constant's name and uses commit, so the write finishes before this
		// method returns.
		configPrefs.edit().putString(testEnvKey, environment.name()).commit();
	}

	public HttpServerConfig.Environment getEnvironment() {
		String name =  configPrefs.getString(testEnvKey, null);
		// A missing or empty value means RELEASE. A stored name that matches no Environment
		// constant makes valueOf throw IllegalArgumentException.
		if (StringUtils.isEmpty(name)) {
			return HttpServerConfig.Environment.RELEASE;
		}
		return HttpServerConfig.Environment.valueOf(name);

	}

	public boolean getShowOralQuestionTagDialog() {
		return configPrefs.getBoolean("KEY_SHOW_ORAL_QUESTION_TAG_DIALOG", true);
	}

	public void setShowOralQuestionTagDialog(boolean showDialog) {
		if (configPrefs == null) {
			return;
		}
		// Uses apply, so unlike setEnvironment and setOralSort the call returns before the value
		// is on disk.
		configPrefs.edit().putBoolean("KEY_SHOW_ORAL_QUESTION_TAG_DIALOG", showDialog).apply();
	}

	public void setOralSort(int sort) {
		configPrefs.edit().putInt(oralSortKey, sort).commit();
	}

	public int getOralSort() {
		// Returns 0 when no sort has been stored.
		return configPrefs.getInt(oralSortKey, 0);
	}


	public void clearIxnozoPrefs() {
		// Clears every key in XIAOHEIBAN only. config_ixnozo, SETTING, VIRTUAL, DEFAULT and
		// SP_ATTACHED_DEVICE keep their contents. The commit writes the clear synchronously.
		ixnozoEditor.clear();
		ixnozoEditor.commit();
	}



	public void setInvitation(boolean b) {
		if (settingPrefs == null) {
			return;
		}
		settingEditor = settingPrefs.edit();
		settingEditor.putBoolean(invitationKey, b).apply();
	}

	public boolean isInvitation() {
		// Reads true until setInvitation has stored a value; the voice, shock and first-release
		// flags in SETTING also default to true.
		return settingPrefs.getBoolean(invitationKey, true);
	}


	public void setVoice(boolean b) {
		if (settingPrefs == null) {
			return;
		}
		settingEditor = settingPrefs.edit();
		settingEditor.putBoolean(voiceKey, b).apply();
	}

	public boolean isVoice() {
		return settingPrefs.getBoolean(voiceKey, true);
	}

	public void setShock(boolean b) {
		if (settingPrefs == null) {
			return;
		}
		settingEditor = settingPrefs.edit();
		settingEditor.putBoolean(shockKey, b).apply();
	}

	public boolean isShock() {
		return settingPrefs.getBoolean(shockKey, true);
	}

	public void setFirstReleaseMsg(boolean b) {
		if (settingPrefs == null) {
			return;
		}
		settingEditor = settingPrefs.edit();
		settingEditor.putBoolean(firstReleaseMsgKey, b).apply();
	}

	public boolean isFirstReleaseMsg() {
		return settingPrefs.getBoolean(firstReleaseMsgKey, true);
	}

	public void setSynchronousTeacher(boolean b) {
		if (settingPrefs == null) {
			return;
		}
		settingEditor = settingPrefs.edit();
		settingEditor.putBoolean(synchronousTeacherKey, b).apply();
	}

	public boolean isSynchronousTeacher() {
		// Unlike the other SETTING flags, this one defaults to false when unset.
		return settingPrefs.getBoolean(synchronousTeacherKey, false);
	}


	public void setVirtualFlag(String key, boolean flag) {
		// The caller supplies the key, and each flag is committed synchronously into VIRTUAL.
		virtualEditor.putBoolean(key, flag).commit();
	}


	public void setPlayContinuously(boolean b) {
		if (configPrefs == null) {
			return;
		}
		configPrefs.edit().putBoolean(playContinuouslyKey, b).apply();
	}

	public boolean isPlayContinuously() {
		// Defaults to false until setPlayContinuously stores a value.
		return configPrefs.getBoolean(playContinuouslyKey, false);
	}


	/**
	 * Kept in its own file, so it is not removed by clearIxnozoPrefs.
	 */
	public void setLastLoginedAccount(String account) {
		attachedDevicePrefs.edit().putString(lastLoginedAccountKey, account).apply();
	}

	public String getLastLoginedAccount() {
		// Returns an empty string, not null, when no account has been saved.
		return attachedDevicePrefs.getString(lastLoginedAccountKey, "");
	}

	public boolean isNewNotification() {
		return configPrefs.getBoolean(newNotificationKey, false);
	}

	public void setNewNotification(boolean b) {
		if (configPrefs == null) {
			return;
		}
		configPrefs.edit().putBoolean(newNotificationKey, b).apply();
	}

	public int getLastUsedLabelType() {
		return configPrefs.getInt(lastUsedLabelTypeKey, 0);
	}

	public void setLastUsedLabelType(int type) {
		if (configPrefs == null) {
			return;
		}
		configPrefs.edit().putInt(lastUsedLabelTypeKey, type).apply();
	}

	public String getTipsWebUrl() {
		return configPrefs.getString(tipsWebUrlKey, "");
	}

	public void setTipsWebUrl(String url) {
		if (configPrefs == null) {
			return;
		}
		configPrefs.edit().putString(tipsWebUrlKey, url).apply();
	}

	public String getTipsImageUrl() {
		return configPrefs.getString(tipsImageUrlKey, "");
	}

	public void setTipsImageUrl(String url) {
		if (configPrefs == null) {
			return;
		}
		configPrefs.edit().putString(tipsImageUrlKey, url).apply();
	}

	public String getCreateClassSubject() {
		return configPrefs.getString(createClassSubjectKey, "");
	}

	public String getCreateClassGrade() {
		return configPrefs.getString(createClassGradeKey, "");
	}

	public void setCreateClassSubject(String value) {
		if (configPrefs == null) {
			return;
		}
		configPrefs.edit().putString(createClassSubjectKey, value).apply();
	}

	public void setCreateClassGrade(String value) {
		if (configPrefs == null) {
			return;
		}
		configPrefs.edit().putString(createClassGradeKey, value).apply();
	}

	public boolean isShowExcelTips() {
		return configPrefs.getBoolean(showExcelTipsKey, true);
	}

	public void setShowExcelTips(boolean show) {
		if (configPrefs == null) {
			return;
		}
		configPrefs.edit().putBoolean(showExcelTipsKey, show).apply();
	}

	public int getIntPreference(String name){
		// Returns -1 when the key is absent, so a caller cannot tell an absent key from a stored
		// -1.
		return configPrefs.getInt(name, -1);
	}

	/**
	 * Only Integer, Boolean, String and Float are stored. Any other type, Long or null included,
	 * still calls apply with an empty edit, so nothing is written and no error is raised. Writes
	 * go asynchronously to config_ixnozo.
	 */
	public void putPreference(String name, Object value){
		SharedPreferences.Editor edit = configPrefs.edit();
		if(value instanceof Integer){
			edit.putInt(name, (Integer)value);
		}else if(value instanceof Boolean){
			edit.putBoolean(name, (Boolean)value);
		}else if(value instanceof String){
			// The instanceof test already guarantees a String here, so value+"" yields the same
			// text.
			edit.putString(name, value+"");
		}else if(value instanceof Float){
			edit.putFloat(name, (Float)value);
		}
		edit.apply();
	}

	/**
	 * 清空一些版本信息的全局变量
	 */
	public void clearVersionInfo() {
		// Each key is set to an empty string in DEFAULT rather than removed. Afterwards
		// getDefaultString returns "" for these keys, not the caller's default.
		putDefaultPreference("key_create_classroom_version", "");// 清除创建班级和加入班级的数据版本标识
		putDefaultPreference("key_join_classroom_version", "");
		putDefaultPreference("key_classroom_contacts_version", "");
		putDefaultPreference("key_user_view_version", "");
	}

	/**
	 * 存储到 DEFAULT 偏好文件
	 */
	public void putDefaultPreference(String name, Object value) {
		// Uses the same type dispatch as putPreference, but writes to DEFAULT. A value of any
		// other type, or null, still leads to an apply with nothing put.
		SharedPreferences.Editor edit = defaultPrefs.edit();
		if (value instanceof Integer) {
			edit.putInt(name, (Integer) value);
		} else if (value instanceof Boolean) {
			edit.putBoolean(name, (Boolean) value);
		} else if (value instanceof String) {
			edit.putString(name, value + "");
		} else if (value instanceof Float) {
			edit.putFloat(name, (Float) value);
		}
		edit.apply();
	}

	public boolean getDefaultBoolean(String name, boolean defaultValue){
		// The default is returned only when the key is absent from DEFAULT.
		return defaultPrefs.getBoolean(name,defaultValue);
	}

	public String getDefaultString(String name, String defaultValue){
		return defaultPrefs.getString(name, defaultValue);
	}

	public boolean isShowClassDetailReminderCall() {
		return configPrefs.getBoolean(showClassDetailReminderCallKey, true);
	}

	public void setShowClassDetailReminderCall(boolean show) {
		if (configPrefs == null) {
			return;
		}
		configPrefs.edit().putBoolean(showClassDetailReminderCallKey, show).apply();
	}




	public void setHomeNoticeHint(boolean value){
		if (configPrefs == null) {
			return;
		}
		configPrefs.edit().putBoolean("key_home_notice_hint", value).apply();
	}

	public boolean isHomeNoticeHint(){
		return configPrefs.getBoolean("key_home_notice_hint", true);
	}

	public boolean isShowCallChargeReminder() {
		return configPrefs.getBoolean(showCallChargeReminderKey, true);
	}

	public void setShowCallChargeReminder(boolean showCallChargeReminder) {
		if (configPrefs == null) {
			return;
		}
		configPrefs.edit().putBoolean(showCallChargeReminderKey, showCallChargeReminder).apply();
	}

	public void setEduManagerPid(String pid) {
		if (configPrefs == null) {
			return;
		}
		configPrefs.edit().putString(eduManagerPidKey, pid).apply();
	}

	public String getEduManagerPid() {
		return configPrefs.getString(eduManagerPidKey, "");
	}

	public void setHjuPersonId(String personId) {
		if (configPrefs == null) {
			return;
		}
		configPrefs.edit().putString(hjuPersonIdKey, personId).apply();
	}

	public String getHjuPersonId() {
		return configPrefs.getString(hjuPersonIdKey, "");
	}


	public void setShowSkinGuide(boolean value){
		if (configPrefs == null) {
			return;
		}
		configPrefs.edit().putBoolean("KEY_IS_SHOW_SKIN_GUIDE", value).apply();
	}

	public boolean isShowSkinGuide(){
		return configPrefs.getBoolean("KEY_IS_SHOW_SKIN_GUIDE", true);
	}

	/**
	 * 是否开启了webview池的功能
	 */
	public boolean isWebviewPoolSetting(){
		return configPrefs.getBoolean("key_webview_pool_setting", true);
	}

	public void setWebviewPoolSetting(boolean value){
		if (configPrefs == null) {
			return;
		}
		configPrefs.edit().putBoolean("key_webview_pool_setting", value).apply();
	}


	/**
	 * 宣读是否是第一次宣读订阅
	 */
	public boolean isFirstDing() {
		return configPrefs.getBoolean("key_is_first_ding", true);
	}

	public void setFirstDing(boolean firstDing){
		if (configPrefs == null) {
			return;
		}
		// Passes a boxed Boolean, so putPreference stores it with putBoolean in config_ixnozo, the
		// file isFirstDing reads.
		putPreference("key_is_first_ding", firstDing);
	}

	// 我的课堂列表是否要提示”在课堂菜单下面也有快捷方式“的标志
	public boolean isToastDesktopLink() {
		return configPrefs.getBoolean("key_is_toast_desktop_link", true);
	}

	public void setToastDesktopLink(boolean isToastDesktopLink) {
		if (configPrefs == null) {
			return;
		}
		putPreference("key_is_toast_desktop_link", isToastDesktopLink);
	}

	// 涂鸦画笔颜色
	public int getDoodleColor() {
		// Returns -1 until a color is stored. setDoodleColor boxes its int to Integer, which
		// putPreference stores with putInt.
		return configPrefs.getInt("key_doodle_color", -1);
	}

	public void setDoodleColor(int doodleColor) {
		if (configPrefs == null) {
			return;
		}
		putPreference("key_doodle_color", doodleColor);
	}

	// 涂鸦画笔粗细
	public float getDoodleSize() {
		// Defaults to 10 until set. setDoodleSize boxes its float to Float, which putPreference
		// stores with putFloat, so this getFloat reads it back.
		return configPrefs.getFloat("key_doodle_size", 10f);
	}

	public void setDoodleSize(float doodleSize) {
		if (configPrefs == null) {
			return;
		}
		putPreference("key_doodle_size", doodleSize);
	}

	// 作业是否需要家长加入进行
	public boolean isHomeworkNeedParentJoin(){
		return configPrefs.getBoolean("KEY_HOMEWORK_NEED_PARENT_JOIN", true);
	}
	public void setHomeworkNeedParentJoin(boolean needParentJoin){
		if (configPrefs == null) {
			return;
		}
		putPreference("KEY_HOMEWORK_NEED_PARENT_JOIN", needParentJoin);
	}

	// 设置布置作业页面的多次提示流程, 默认是显示过一次
	public int getHomeworkExtraMoreGuideCount(){
		// Stored through putPreference as an Integer, matching the getInt used here.
		return configPrefs.getInt("KEY_HOMEWORK_EXTRA_MORE_GUIDE_COUNT", 1);
	}
	public void setHomeworkExtraMoreGuideCount(int count){
		if (configPrefs == null) {
			return;
		}
		putPreference("KEY_HOMEWORK_EXTRA_MORE_GUIDE_COUNT", count);
	}

	public boolean isOralCalculationFirstEnter(){
		return configPrefs.getBoolean("KEY_ORAL_CALCULATION_FIRST_ENTER", true);
	}
	public void setOralCalculationFirstEnter(boolean isFirst){
		if (configPrefs == null) {
			return;
		}
		putPreference("KEY_ORAL_CALCULATION_FIRST_ENTER", isFirst);
	}

	public void setShowOralGuide(boolean hasSeen) {
		// Unlike most setters here, this one has no configPrefs check before calling
		// putPreference.
		putPreference("KEY_IS_SHOW_ORAL_GUIDE", hasSeen);
	}

	public int getSchoolIdForApps(){
		return configPrefs.getInt("KEY_SCHOOL_ID_FOR_APPS", 0);
	}
	public void setSchoolIdForApps(int schoolId){
		// Boxed to Integer and stored with putInt; getSchoolIdForApps returns 0 until this is
		// called.
		putPreference("KEY_SCHOOL_ID_FOR_APPS", schoolId);
	}

	public boolean isOralTopicPreviewFirstEnter(){
		return configPrefs.getBoolean("KEY_ORAL_TOPIC_PREVIEW_FIRST_ENTER", true);
	}
	public void setOralTopicPreviewFirstEnter(boolean isFirst){
		if (configPrefs == null) {
			return;
		}
		putPreference("KEY_ORAL_TOPIC_PREVIEW_FIRST_ENTER", isFirst);
	}

	public boolean isMesPop(){
		return configPrefs.getBoolean("KEY_MES_POP", false);
	}
	public void setMesPop(boolean isMesPop){
		if (configPrefs == null) {
			return;
		}
		putPreference("KEY_MES_POP", isMesPop);
	}

	/**
	 * Uses its own key, separate from isOralTopicPreviewFirstEnter, so each pair keeps its own flag.
	 */
	public boolean isOralTopicPreviewFirstEnterAgain(){
		return configPrefs.getBoolean("KEY_ORAL_TOPIC_PREVIEW_FIRST_ENTER_AGAIN", true);
	}
	public void setOralTopicPreviewFirstEnterAgain(boolean isFirst){
		if (configPrefs == null) {
			return;
		}
		putPreference("KEY_ORAL_TOPIC_PREVIEW_FIRST_ENTER_AGAIN", isFirst);
	}

	public void setLastTimePractice(String practiceStr) {
		if (configPrefs == null) {
			return;
		}
		// The cast passes the String as an Object. A null practiceStr fails every instanceof test
		// in putPreference, so nothing is written and any previous value stays.
		putPreference("KEY_SAVE_LAST_TIME_PRACTICE", (Object) practiceStr);
	}

	public String getLastTimePractice() {
		// Returns null, not an empty string, when nothing has been stored, unlike the other String
		// getters here.
		return(configPrefs.getString("KEY_SAVE_LAST_TIME_PRACTICE",null));
	}
}
