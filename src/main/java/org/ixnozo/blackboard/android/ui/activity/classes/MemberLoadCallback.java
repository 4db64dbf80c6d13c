/*
 * Fetches a classroom's members through ClassService and gives them to ClassMemberActivity,
 * replacing its members list and rebinding memberAdapter. MemberReceiver runs a fresh copy
 * whenever a broadcast arrives.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import java.util.List;

import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.android.service.ClassService;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the class's members into the grid. */
class MemberLoadCallback extends AsyncJob.Adapter<List<User>> {
    private final ClassMemberActivity activity;
    private final String classId;

    MemberLoadCallback(ClassMemberActivity activity, String classId) {
        this.activity = activity;
        this.classId = classId;
    }

    @Override
    public List<User> runInBackground() {
        return Injections.getBean(ClassService.class).getMembers(classId);
    }

    @Override
    public void onComplete(List<User> members) {
        // The list reference is replaced, so position lookups on activity.members index into this
        // newest list.
        activity.members = members;
        activity.memberAdapter.setData(members);
    }
}
