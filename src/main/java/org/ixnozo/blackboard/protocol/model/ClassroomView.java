/*
 * Bean describing a classroom: its name, code, teacher name, badge, members, a join state and a
 * notifier topic id. Two nested enums give the badge kind and the join states, and BadgeType.from
 * turns a name into a badge kind. The id constructor passes the id to ViewObject; the no-argument
 * one leaves every field unset for setters to fill.
 */
package org.ixnozo.blackboard.protocol.model;

import java.util.List;

import welvevio.lang.helper.Strings;

public class ClassroomView extends ViewObject {

	private String badgeId;
	private BadgeType badgeType;
	private String code;
	private JoinState joinState;
	private List<UserView> members;
	/**
	 * This count is stored apart from members; setting one never updates the other, so the two can
	 * disagree.
	 */
	private int membersCount;
	private String name;
	private String notifierTopicId;
	/**
	 * This is boxed, so it can be null, which is distinct from an explicit false.
	 */
	private Boolean speakableInClassroom;
	private String teacherName;
	private String touchTime;
	private List<String> wantJoinMembers;

	public ClassroomView() {

	}

	public ClassroomView(String id) {

		super(id);
	}

	public String getBadgeId() {
		return badgeId;
	}

	public BadgeType getBadgeType() {
		return badgeType;
	}

	public String getCode() {
		return code;
	}

	public JoinState getJoinState() {
		return joinState;
	}

	public List<UserView> getMembers() {
		return members;
	}

	public int getMembersCount() {
		return membersCount;
	}

	public String getName() {
		return name;
	}

	public String getNotifierTopicId() {
		return notifierTopicId;
	}

	public Boolean getSpeakableInClassroom() {
		return speakableInClassroom;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getTouchTime() {
		return touchTime;
	}

	public List<String> getWantJoinMembers() {
		return wantJoinMembers;
	}

	public void setBadgeId(String badgeId) {
		this.badgeId = badgeId;
	}

	public void setBadgeType(BadgeType badgeType) {
		this.badgeType = badgeType;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setJoinState(JoinState joinState) {
		this.joinState = joinState;
	}

	public void setMembers(List<UserView> members) {
		this.members = members;
	}

	public void setMembersCount(int membersCount) {
		this.membersCount = membersCount;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNotifierTopicId(String notifierTopicId) {
		this.notifierTopicId = notifierTopicId;
	}

	public void setSpeakableInClassroom(Boolean speakableInClassroom) {
		this.speakableInClassroom = speakableInClassroom;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public void setTouchTime(String touchTime) {
		this.touchTime = touchTime;
	}

	public void setWantJoinMembers(List<String> wantJoinMembers) {
		this.wantJoinMembers = wantJoinMembers;
	}

	public enum BadgeType {

		BUILTIN, CUSTOM;

		/**
		 * Compares name against each constant with Strings.equalsIgnoreCase, so "custom" yields
		 * CUSTOM. A name that matches no constant, for example "gold", falls through to BUILTIN
		 * rather than null or an exception.
		 */
		public static BadgeType from(String name) {
			for (BadgeType value : BadgeType.values()) {
				if (Strings.equalsIgnoreCase(value.name(), name)) {
					return value;
				}
			}

			return BUILTIN;
		}
	}

	public enum JoinState {

		/**
		 * Unlike BadgeType, this enum has no lenient lookup, so any conversion from text relies on
		 * the exact constant names.
		 */
		INVITED, JOINED, DENY, IGNORE, QUITING, DISAGREE;
	}
}
