/*
 * Holds one class group's settings and its member list, and answers role-based queries over those
 * members. from() rebuilds an instance from a cache row. The row's raw JSON goes through
 * ClassroomParser first, then the row's own name, icon, role, remind time and timestamp columns
 * overwrite what the parser set. Member queries filter members by Role, and several also compare
 * each member's id with Myself.get().getUserId(), so they need the current-user session to be
 * available. The sorting getters sort copies, while setMembersWithDefaultSort orders the list it
 * is given; equality and hash code use only id.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.ListSorter;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.db.entity.ClassroomCacheTable;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.packet.parser.ClassroomParser;
import com.ixravel.logic.http.response.ApplyMember;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class Classroom implements Serializable {
  protected String id = "";
  /**
   * Starts as an immutable empty list, so the filter methods loop over nothing until a setter
   * supplies members.
   */
  private List<RoomMember> members = Collections.emptyList();
  /**
   * Written by setMembersCount but not read by getMembersCount, which counts from members instead.
   */
  private int membersCount;
  private boolean hide;
  private String bgImage = "";
  private boolean isFull;
  private boolean mutualDisclosure;
  private boolean bindCloud;
  private long createTime;
  private String classShareToken;

  private String touchTime = "";
  /**
   * Defaults to COMMON; from() replaces it with Role.from of the cached role text.
   */
  private Role role = Role.COMMON;
  /**
   * Nullable; getSpeakableInClassroom reads null as false.
   */
  private Boolean speakableInClassroom;//课堂上自己是否可以发言
  private long lastUpdateTime;

  //老师姓名
  private String teacherName = "";

  //课程表发布对象
  private List<String> uploadClassTableMembers = Collections.emptyList();

  private String name = "";
  private String code = "";
  private String badgeId = "";
  /**
   * The field defaults to CUSTOM, whereas BadgeType.from falls back to BUILTIN for unmatched text.
   */
  private BadgeType badgeType = BadgeType.CUSTOM;
  private String notifierTopicId = "";


  private String subject = "";

  private List<String> wantJoinMembers = Collections.emptyList();

  private List<String> freeAuditMembers = Collections.emptyList();

  private List<ApplyMember> applyMembers = Collections.emptyList();
  private List<ClassLeaveMember> applyLeaveMembers = Collections.emptyList();

  private JoinState joinState = JoinState.JOINED;


  private String stage = "";
  private String grade = "";
  private String classNo = "";
  private String school = "";
  private String managerId = "";
  private long remindTime = 0;//默认0是要提示的，非0时来判断，是否当天已提醒，若当天提醒了则不再弹出
  private boolean locking;


  public static Classroom from(ClassroomCacheTable t) {
    // The parser builds the base object from the row's stored JSON; the column values applied
    // below take precedence over anything the JSON held.
    JSONObject result = SafeJson.parseObject(t.getRaw());
    Classroom room = ClassroomParser.parseClassroom(result);
    room.setName(t.getName());
    room.setBadgeId(t.getIcon());
    room.setRole(Role.from(t.getRole()));

    // The column is boxed and may be null; in that case the remind time keeps whatever the parser
    // produced.
    if (t.getRemindTime() != null) {
      room.setRemindTime(t.getRemindTime());
    }
    // The numeric timestamp is stored as its decimal text, e.g. 12345 becomes "12345".
    room.setTouchTime(String.valueOf(t.getTimestamp()));
    return room;
  }


  public long getCreateTime() {
    return createTime;
  }

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  public String getBgImage() {
    return bgImage;
  }

  public void setBgImage(String bgImage) {
    this.bgImage = bgImage;
  }

  public boolean isMutualDisclosure() {
    return mutualDisclosure;
  }

  public void setMutualDisclosure(boolean mutualDisclosure) {
    this.mutualDisclosure = mutualDisclosure;
  }

  public String getClassShareToken() {
    return classShareToken;
  }

  public void setClassShareToken(String classShareToken) {
    this.classShareToken = classShareToken;
  }

  public boolean isBindCloud() {
    return bindCloud;
  }

  public void setBindCloud(boolean bindCloud) {
    this.bindCloud = bindCloud;
  }

  public boolean isFull() {
    return isFull;
  }

  public void setFull(boolean full) { this.isFull = full; }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public boolean isHide() {
    return hide;
  }

  public void setHide(boolean hide) {
    this.hide = hide;
  }

  public long getRemindTime() {
    return remindTime;
  }

  public void setRemindTime(long remindTime) {
    this.remindTime = remindTime;
  }

  //这里简单判断是不是当前日期
  public boolean isNeedRemind() {
    // Zero or negative means no reminder has been shown yet, so one is due. Otherwise both
    // instants are formatted as day strings in the default time zone, and a reminder is due when
    // the days differ. A reminder stored yesterday at 23:50 gives a different day string from
    // today and returns true; one stored earlier today returns false.
    if (remindTime <= 0) {
      return true;
    } else {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
      String old = sdf.format(new Date(remindTime));
      String current = sdf.format(new Date());
      return !StringUtils.equals(old, current);
    }
  }

  public Role getRole() {
    return role;
  }

  public void setRole(Role role) {
    this.role = role;
  }

  public boolean getLocking() { return locking; }

  public void setLocking(boolean locking) { this.locking = locking; }

  public String getManagerId() {
    return managerId;
  }

  public void setManagerId(String managerId) {
    this.managerId = managerId;
  }

  public String getStage() {
    return stage;
  }

  public void setStage(String stage) {
    this.stage = stage;
  }

  public String getGrade() {
    return grade;
  }

  public void setGrade(String grade) {
    this.grade = grade;
  }

  public String getClassNo() {
    return classNo;
  }

  public void setClassNo(String classNo) {
    this.classNo = classNo;
  }

  public String getSchool() {
    return school;
  }

  public void setSchool(String school) {
    this.school = school;
  }

  public String getTouchTime() {
    return touchTime;
  }

  public void setTouchTime(String touchTime) {
    this.touchTime = touchTime;
  }

  public Boolean getSpeakableInClassroom() {
    // A flag that was never set reads as false, so callers never unbox null.
    if (speakableInClassroom == null) {
      return false;
    }
    return speakableInClassroom;
  }

  public void setSpeakableInClassroom(Boolean speakableInClassroom) {
    this.speakableInClassroom = speakableInClassroom;
  }


  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getBadgeId() {
    return badgeId;
  }

  public void setBadgeId(String badgeId) {
    this.badgeId = badgeId;
  }

  public BadgeType getBadgeType() {
    return badgeType;
  }

  public void setBadgeType(BadgeType badgeType) {
    this.badgeType = badgeType;
  }

  public String getNotifierTopicId() {
    return notifierTopicId;
  }

  public void setNotifierTopicId(String notifierTopicId) {
    this.notifierTopicId = notifierTopicId;
  }

  public List<String> getWantJoinMembers() {
    return wantJoinMembers;
  }


  public void setWantJoinMembers(List<String> wantJoinMembers) {
    this.wantJoinMembers = wantJoinMembers;
  }

  public List<String> getFreeAuditMembers() { return freeAuditMembers; }

  public void setFreeAuditMembers(List<String> freeAuditMembers) { this.freeAuditMembers = freeAuditMembers; }

  public List<ApplyMember> getApplyMembers() {
    return applyMembers;
  }

  public void setApplyMembers(List<ApplyMember> applyMembers) {
    this.applyMembers = applyMembers;
  }

  public List<ClassLeaveMember> getApplyLeaveMembers() {
    return applyLeaveMembers;
  }

  public void setApplyLeaveMembers(List<ClassLeaveMember> applyLeaveMembers) {
    this.applyLeaveMembers = applyLeaveMembers;
  }

  public int getMembersCount() {
    // Counts members whose role is neither ADMIN nor MANAGER and ignores membersCount; with one
    // MANAGER, two ADMIN and five other members this returns 5.
    return getMembersExpectTeacherAndManager().size();
  }

  public void setMembersCount(int count) {
    this.membersCount = count;
  }

  public String getTeacherName() {
    return teacherName;
  }

  public void setTeacherName(String teacherName) {
    this.teacherName = teacherName;
  }

  public JoinState getJoinState() {
    return joinState;
  }

  public void setJoinState(JoinState joinState) {
    this.joinState = joinState;
  }

  public List<RoomMember> getMembers() {
    return members;
  }

  @Override
  public boolean equals(Object o) {
    // A Classroom argument is equal only when its id is non-empty and equal to this id, so any
    // other room with an empty id gives false. Non-Classroom arguments fall back to Object's
    // identity comparison.
    if (o != null && o instanceof Classroom) {
      Classroom object = (Classroom) o;
      if (StringUtils.isEmpty(object.getId())) {
        return false;
      } else {
        return object.getId().equals(id);
      }
    } else {
      return super.equals(o);
    }
  }

  @Override
  public int hashCode() {
    // Hashes id alone, matching equals; a null id hashes to 0.
    return id == null ? 0 : id.hashCode();
  }


  public void setMembersWithDefaultSort(List<RoomMember> members) {
    // Orders by Role ordinal (MANAGER 0, ADMIN 1, SPEAKABLE 2, COMMON 3) and then by pinyin. An
    // ADMIN "li" therefore precedes a COMMON "an", and of two COMMON members "zhao" and "an", "an"
    // comes first. The given list goes to ListSorter and that same list object is stored; a null
    // list is stored without sorting.
    if (members != null) {
      ListSorter.sort(members, (o1, o2) -> {
        int result = o1.getClassroomRole().ordinal() - o2.getClassroomRole().ordinal();
        if (result == 0) {
          return o1.getPinyin().compareTo(o2.getPinyin());
        }
        return result;
      });
    }
    this.members = members;
  }

  public List<RoomMember> getMembersWithStudentNumberSort() {
    if (this.members != null) {
      // Sorts a copy so the stored order is kept. The key is the student number plus "-" plus
      // pinyin, with "zzzzz" used for an empty number so those members fall behind numbers that
      // start with a digit. Comparison is textual, so "12-li" sorts before "9-wang" because '1'
      // precedes '9'.
      List<RoomMember> roomMembers = new ArrayList<>(members);
      ListSorter.sort(roomMembers, (o1, o2) -> {
        String o1Number = o1.getStudentNumber();
        String o2Number = o2.getStudentNumber();
        o1Number = o1Number.isEmpty() ? "zzzzz" + "-" + o1.getPinyin() : o1Number + "-" + o1.getPinyin();
        o2Number = o2Number.isEmpty() ? "zzzzz" + "-" + o2.getPinyin() : o2Number + "-" + o2.getPinyin();
        return o1Number.compareTo(o2Number);
      });
      return roomMembers;
    } else {
      return Collections.emptyList();
    }
  }

  /**
   * 老师和管理员排在家长前面，按role排序；家长之间按学号升序排列
   */
  public List<RoomMember> getMembersWithRoleAndStudentNumberSort() {
    // Works on a copy. When either side is MANAGER or ADMIN, the pair is ordered by role ordinal
    // alone: ADMIN against COMMON gives 1 - 3 = -2, so the ADMIN comes first, and two ADMIN
    // members compare as equal. Student-number keys are compared only when both sides are
    // SPEAKABLE or COMMON, so those two roles mix by number rather than by role.
    if (this.members != null) {
      List<RoomMember> roomMembers = new ArrayList<>(members);
      ListSorter.sort(roomMembers, (o1, o2) -> {
        Role role1 = o1.getClassroomRole();
        Role role2 = o2.getClassroomRole();
        if (role1 == Role.MANAGER || role1 == Role.ADMIN || role2 == Role.MANAGER ||
                role2 == Role.ADMIN) {
          return role1.ordinal() - role2.ordinal();
        }

        String oo1Number = o1.getStudentNumber();
        String oo2Number = o2.getStudentNumber();
        // Same keys as in getMembersWithStudentNumberSort: an empty number is replaced by "zzzzz",
        // and the pinyin suffix breaks ties between equal numbers.
        oo1Number = oo1Number.isEmpty() ? "zzzzz" + "-" + o1.getPinyin() : oo1Number + "-" + o1.getPinyin();
        oo2Number = oo2Number.isEmpty() ? "zzzzz" + "-" + o2.getPinyin() : oo2Number + "-" + o2.getPinyin();
        return oo1Number.compareTo(oo2Number);
      });
      return roomMembers;
    } else {
      return Collections.emptyList();
    }
  }


  public void setMembers(List<RoomMember> members) {
    this.members = members;
  }

  //只取出学生和家长，不需要管理员
  public List<RoomMember> getSpeakableAndCommonUsers() {
    List<RoomMember> users = new ArrayList<>();
    for (RoomMember roomMember : members) {
      if (roomMember.getClassroomRole() == Role.SPEAKABLE || roomMember.getClassroomRole() == Role.COMMON) {
        users.add(roomMember);
      }
    }
    return users;
  }

  //只取出学生和家长，不需要管理员,并且过滤当前用户
  public List<RoomMember> getSpeakableAndCommonUsersExpectMySelf() {
    // Uses the same role filter as getSpeakableAndCommonUsers and additionally skips the member
    // whose id equals the current user's id.
    List<RoomMember> users = new ArrayList<>();
    for (RoomMember roomMember : members) {
      if (roomMember.getClassroomRole() == Role.SPEAKABLE || roomMember.getClassroomRole() == Role.COMMON) {
        if (!roomMember.getId().equals(Myself.get().getUserId())) {
          users.add(roomMember);
        }
      }
    }
    return users;
  }

  public List<RoomMember> getTeachers() {
    List<RoomMember> teachers = new ArrayList<>();
    for (RoomMember member : members) {
      // Only ADMIN counts here; the MANAGER is left out, unlike getTeachersIncludeManager.
      if (member.getClassroomRole() == Role.ADMIN) {
        teachers.add(member);
      }
    }
    return teachers;
  }

  public List<User> getSpeakableMembers() {
    List<User> users = new ArrayList<>();
    // RoomMember elements are read as User here, so the List<User> result holds the same member
    // objects.
    for (User member : members) {
      if (member.getClassroomRole() == Role.SPEAKABLE) {
        users.add(member);
      }
    }
    return users;
  }


  public List<User> getCommonMembers() {
    List<User> users = new ArrayList<>();
    for (User member : members) {
      if (member.getClassroomRole() == Role.COMMON) {
        users.add(member);
      }
    }
    return users;
  }

  public User getManager() {
    // Returns the first MANAGER in list order. When there is none it returns a fresh User rather
    // than null, so a non-null result does not prove a manager exists.
    for (User member : members) {
      if (member.getClassroomRole() == Role.MANAGER) {
        return member;
      }
    }
    return new User();
  }


  //过滤掉老师和管理员
  public List<User> getMembersExpectTeacherAndManager() {
    List<User> users = new ArrayList<>();
    for (User user : members) {
      if (user.getClassroomRole() != Role.ADMIN && user.getClassroomRole() != Role.MANAGER) {
        users.add(user);
      }
    }
    return users;
  }

  //过滤掉自己，除非自己是可发言的学员
  public List<User> getMembersExpectMySelfWhenTeacher() {
    // The current user is dropped only when their role is not SPEAKABLE; every other member, other
    // teachers included, is kept. An ADMIN viewer is left out of the result, while a SPEAKABLE
    // viewer is included.
    List<User> users = new ArrayList<>();
    for (User member : members) {
      if (member.getId().equals(Myself.get().getUserId()) && member.getClassroomRole() != Role.SPEAKABLE) {
        continue;
      }
      users.add(member);
    }
    return users;
  }


  public List<RoomMember> getMembersExpectMySelf() {
    // This local list shadows the field; the loop reads this.members and keeps everyone except the
    // current user.
    List<RoomMember> members = new ArrayList<>();
    for (RoomMember member : this.members) {
      if (!member.getId().equals(Myself.get().getUserId())) {
        members.add(member);
      }
    }
    return members;
  }

  public boolean speakableContainsMine() {
    // True only when the current user appears with role SPEAKABLE; being present under any other
    // role gives false.
    for (RoomMember member : members) {
      if (member.getClassroomRole() == Role.SPEAKABLE && member.getId().equals(Myself.get().getUserId())) {
        return true;
      }
    }
    return false;
  }


  public enum Role implements Serializable {
    //群主
    MANAGER,
    //管理员，相当于老师
    ADMIN,
    //可发言的学员
    SPEAKABLE,
    //普通学员,家长
    COMMON;

    /**
     * Matches constant names case-insensitively, so "admin" gives ADMIN; null or unmatched text
     * gives COMMON.
     */
    public static Role from(String name) {
      for (Role role : Role.values()) {
        if (StringUtils.equalsIgnoreCaseNullSafe(role.name(), name)) {
          return role;
        }
      }
      return COMMON;
    }

    @Override
    public String toString() {
      return name();
    }
  }

  public enum BadgeType implements Serializable {
    BUILTIN,
    CUSTOM;

    /**
     * Null or unmatched text yields BUILTIN.
     */
    public static BadgeType from(String s) {
      for (BadgeType t : BadgeType.values()) {
        if (StringUtils.equalsIgnoreCaseNullSafe(t.name(), s)) {
          return t;
        }
      }
      return BUILTIN;
    }

  }

  public enum JoinState implements Serializable {
    //尚未操作的邀请
    INVITED,
    //缺省正常状态
    JOINED,
    //拒绝邀请
    DENY,
    IGNORE,
    //正在申请退班
    QUITING,
    DISAGREE,
    PENDING;

    /**
     * Null or unmatched text yields JOINED.
     */
    public static JoinState from(String type) {
      for (JoinState s : JoinState.values()) {
        if (StringUtils.equalsIgnoreCaseNullSafe(s.name(), type)) {
          return s;
        }
      }
      return JOINED;
    }

  }


  public long getLastUpdateTime() {
    return lastUpdateTime;
  }

  public void setLastUpdateTime(long lastUpdateTime) {
    this.lastUpdateTime = lastUpdateTime;
  }


  /**
   * 获取老师，包括老师和管理员
   */
  public List<RoomMember> getTeachersIncludeManager(){
    List<RoomMember> teachers = new ArrayList<>();
    for (RoomMember member : members) {
      if (member.getClassroomRole() == Role.ADMIN || member.getClassroomRole() == Role.MANAGER) {
        teachers.add(member);
      }
    }
    return teachers;
  }

  /**
   * 获取老师，包括老师和管理员，过滤当前用户
   */
  public List<RoomMember> getTeachersExpectMyself(){
    // Keeps ADMIN and MANAGER members other than the current user; when the current user is the
    // only teacher the list is empty.
    List<RoomMember> teachers = new ArrayList<>();
    for (RoomMember member : members) {
      if (member.getClassroomRole() == Role.ADMIN || member.getClassroomRole() == Role.MANAGER) {
        if (!member.getId().equals(Myself.get().getUserId())) {
          teachers.add(member);
        }
      }
    }
    return teachers;
  }

  public int getStudentCount() {
    // Counts distinct non-empty student ids, so members sharing a student id count once: ids "s1",
    // "s1", "s2" and "" give 2.
    Set<String> set = new HashSet<>();
    for (User user : members) {
      if (StringUtils.isNotEmpty(user.getStudentId())) {
        set.add(user.getStudentId());
      }
    }
    return set.size();
  }

  public String getCurrentUserDisplayName() {
    // Returns the display name of the first member whose id matches the current user, or an empty
    // string when that user is not in the list.
    for (User member : members) {
      if (member.getId().equals(Myself.get().getUserId())) {
        return member.getDisplayName();
      }
    }
    return "";
  }

  public List<String> getUploadClassTableMembers() {
    return uploadClassTableMembers;
  }

  public void setUploadClassTableMembers(List<String> uploadClassTableMembers) {
    this.uploadClassTableMembers = uploadClassTableMembers;
  }
}
