/*
 * A Classroom that also serves as a typed row in a contact list. The constants below mark
 * classroom, title, show-all, empty, resource and all-class rows, and a title and a selection flag
 * sit beside the classroom fields. The second constructor copies the fields it names from a source
 * Classroom. equals and hashCode compare by type plus id, or by title when no id is set, so title
 * rows can still be found in lists and hashed sets.
 */
package org.ixnozo.blackboard.android.model;

import android.text.TextUtils;

import com.ixravel.logic.model.Classroom;

import java.util.Objects;

/**
 * 当前联系人的数据封装类
 */
public class ContactItem extends Classroom {

    public static final int CLASSROOM = 0;// 班级 item
    public static final int TITLE = 1;// title item
    public static final int SHOWALL_CREATE = 2;// 登录教师 我创建的班级 item
    public static final int SHOWALL_JOIN = 3; // 登录教师 我加入的班级item
    public static final int ONLY_SELF = 4; // 登录教师 只有自己属于这个班级 item
    public static final int EMPTY = 5; //如果没有班级 item
    public static final int MIDDLE_TITLE = 6; //有boolean的title item
    public static final int SOURCE = 7; //资源库 item
    public static final int ALL_CLASS = 8; // 全部班级 item(用于通讯录 选班级成员展示）

    /**
     * Holds one of the constants above and defaults to CLASSROOM.
     */
    private int type = 0;
    private CharSequence titleText; //标题
    private boolean isSelected;

    public ContactItem() {

    }

    /**
     * Two items match when their types agree and either their ids agree or, when neither item has
     * an id, their titles agree.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ContactItem) {
            ContactItem item = (ContactItem) obj;
            boolean isEqualsType = getType() == item.getType();
            // An id is used when either item's id is non-empty. Otherwise the comparison falls
            // back to titles.
            if (!TextUtils.isEmpty(getId()) || !TextUtils.isEmpty(item.getId())) {
                // If only one side has an id, TextUtils.equals compares a non-empty value with an
                // empty or null one, so the items differ.
                return TextUtils.equals(getId(), item.getId()) && isEqualsType;
            } else if (getTitle() != null && item.getTitle() != null && getTitle().equals(item.getTitle()) && isEqualsType) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Follows the same order as equals, id first and then title, so items that are equal hash
        // alike. Objects.hashCode of the boxed int is the int itself, so type 1 with id "a" hashes
        // to 1 + 97 = 98.
        if (!TextUtils.isEmpty(getId())) {
            return Objects.hashCode(getType()) + getId().hashCode();
        } else if (!TextUtils.isEmpty(getTitle())) {
            return Objects.hashCode(getType()) + getTitle().hashCode();
        }
        // With neither an id nor a title set, the hash falls back to Classroom's own.
        return super.hashCode();
    }

    public ContactItem(int type, Classroom classroom) {
        this.type = type;

        this.setId(classroom.getId());
        this.setBadgeType(classroom.getBadgeType());
        this.setBadgeId(classroom.getBadgeId());
        this.setName(classroom.getName());
        this.setMembersCount(classroom.getMembersCount());
        this.setMembersWithDefaultSort(classroom.getMembers());
        this.setTouchTime(classroom.getTouchTime());
        this.setBgImage(classroom.getBgImage());
        this.setClassNo(classroom.getClassNo());
        this.setCode(classroom.getCode());
        this.setGrade(classroom.getGrade());
        this.setJoinState(classroom.getJoinState());
        this.setManagerId(classroom.getManagerId());
        this.setNotifierTopicId(classroom.getNotifierTopicId());
        this.setSchool(classroom.getSchool());
        this.setSpeakableInClassroom(classroom.getSpeakableInClassroom());
        this.setStage(classroom.getStage());
        this.setTeacherName(classroom.getTeacherName());
        this.setWantJoinMembers(classroom.getWantJoinMembers());
        this.setApplyMembers(classroom.getApplyMembers());
        this.setApplyLeaveMembers(classroom.getApplyLeaveMembers());
        this.setManagerId(classroom.getManagerId());
    }


    public CharSequence getTitle() {
        return titleText;
    }

    public void setTitle(CharSequence title) {
        titleText = title;
    }


    /**
     * Needs a title to be set; with a null title this call throws NullPointerException.
     */
    public String getTitleString() {
        return titleText.toString();
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

}
