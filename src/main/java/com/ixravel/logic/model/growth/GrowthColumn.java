/*
 * Describes one column of the home section: display texts and icons, a type string, sort order,
 * group and unread information. The static get factory copies each value out of a JSON object
 * using the private key constants. The public constants list the values the type field is
 * documented to hold.
 */
package com.ixravel.logic.model.growth;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;

import org.json.JSONObject;

/**家园的栏目
 */
public class GrowthColumn implements Serializable {
	
	// 活动栏目
	public static final String ACTIVITY = "ACTIVITY";
	// 成长档案栏目
	public static final String GROWTH_RECORD = "GROWTH_RECORD";
	// 了解学堂栏目
	public static final String KNOWING = "KNOWING";
	// 育儿学堂栏目
	public static final String PARENTING = "PARENTING";
	// 家长学校栏目
	public static final String PARENT_SCHOOL = "PARENT_SCHOOL";
	// 打卡栏目
	public static final String PUNCH_CARD = "PUNCH_CARD";
	// 老师点评栏目
	public static final String TEACHER_COMMENT = "TEACHER_COMMENT";

	/**
	 * JSON key names read by get; renaming one changes which server field fills the matching
	 * property.
	 */
	private static final String TITLE = "title";
	private static final String ICON = "icon";
	private static final String FLAG_ICON = "flagIcon";
	private static final String TYPE = "type";
	private static final String SORT = "sort";
	/**
	 * The key is the single word "subtitle", even though the constant is named SUB_TITLE.
	 */
	private static final String SUB_TITLE = "subtitle";
	private static final String HAS_NEW = "hasNew";
	private static final String URL = "url";
	private static final String GROUP_ID = "groupId";
	/**
	 * Note the capital R: get looks up the key "unRead", and org.json key lookup is
	 * case-sensitive.
	 */
	private static final String UNREAD = "unRead";
	
	/**
	 * Fills each property through its setter from jo. sort, groupId and unRead are read with
	 * optIntOrZero, hasNew with optBoolean, and the strings with optStringOrEmpty, so the SafeJson
	 * helpers decide how missing values are handled.
	 */
	public static GrowthColumn get(JSONObject jo) {
		GrowthColumn gc = new GrowthColumn();
		gc.setTitle(SafeJson.optStringOrEmpty(jo, TITLE));
		gc.setIcon(SafeJson.optStringOrEmpty(jo, ICON));
		gc.setFlagIcon(SafeJson.optStringOrEmpty(jo, FLAG_ICON));
		gc.setType(SafeJson.optStringOrEmpty(jo, TYPE));
		gc.setSort(SafeJson.optIntOrZero(jo, SORT));
		gc.setSubtitle(SafeJson.optStringOrEmpty(jo, SUB_TITLE));
		// hasNew and unRead are read from separate keys, so neither is derived from the other.
		gc.setHasNew(SafeJson.optBoolean(jo, HAS_NEW));
		gc.setUrl(SafeJson.optStringOrEmpty(jo, URL));
		gc.setGroupId(SafeJson.optIntOrZero(jo, GROUP_ID));
		gc.setUnRead(SafeJson.optIntOrZero(jo, UNREAD));
		return gc;
	}

	//名称
	private String title;
	//图标
	private String icon;
	//角标
	private String flagIcon;
	//栏目类型  ACTIVITY活动   GROWTH_RECORD成长档案  KNOWING  了解学堂  PARENTING 育儿学堂 PARENT_SCHOOL 家长学堂 PUNCH_CARD打卡 TEACHER_COMMENT老师评价
	private String type;
	//排序
	private int sort;
	//副标题
	private String subtitle;
	//是否有未读数
	private boolean hasNew;
	//网址
	private String url;
	//分组id
	private int groupId;

	//未读数
	private int unRead;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getFlagIcon() {
		return flagIcon;
	}
	public void setFlagIcon(String flagIcon) {
		this.flagIcon = flagIcon;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public boolean isHasNew() {
		return hasNew;
	}
	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}
}
