/*
 * Groups users who are waiting on a classroom into labelled sections, one for join requests and
 * one for leave requests, each tagged with one of the two ids below.
 */
package org.ixnozo.blackboard.android.model;

import com.ixravel.coremedia.core.Starter;
import com.ixravel.logic.model.User;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;

public class MemberManage {
    /**
     * Section ids: 0 marks the join-request group and 1 marks the leave-request group.
     */
    public static final int IN_CLASS_ID = 0;
    public static final int QUIT_CLASS_ID = 1;
    private int id;
    private String name;
    private List<User> members;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<User> getMembers() {
        return members;
    }

    public void setMembers(List<User> members) {
        this.members = members;
    }

    /**
     * Uses only its arguments, not this object's fields. A null or empty list adds no section, so
     * the result holds zero, one or two entries, with the join group first. Each label is a string
     * resource formatted with its group's size, so three applicants put 3 in the join label. The
     * string lookup goes through Starter.getContext().
     */
    public List<MemberManage> getMemberManageList(List<User> applyMembers, List<User> applyLeaveMembers) {
        List<MemberManage> list = new ArrayList<>();
        if (applyMembers!= null && !applyMembers.isEmpty()) {
            MemberManage in = new MemberManage();
            in.setMembers(applyMembers);
            in.setName(Starter.getContext().getString(R.string.entry_application, applyMembers.size()));
            in.setId(IN_CLASS_ID);
            list.add(in);
        }
        if (applyLeaveMembers != null && !applyLeaveMembers.isEmpty()) {
            MemberManage quit = new MemberManage();
            quit.setMembers(applyLeaveMembers);
            quit.setId(QUIT_CLASS_ID);
            quit.setName(Starter.getContext().getString(R.string.retirement_application, applyLeaveMembers.size()));
            list.add(quit);
        }
        return list;
    }
}
