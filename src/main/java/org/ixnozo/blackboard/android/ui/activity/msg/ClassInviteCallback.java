/*
 * Fetches, through the injected ContactService, the contacts that can be invited to one classroom
 * and shows them as the address chooser's members. The service call sits in runInBackground, and
 * its result reaches onComplete, which updates the screen.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import java.util.List;

import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.android.service.ContactService;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the contacts who are not yet in the class, to invite them. */
class ClassInviteCallback extends AsyncJob.Adapter<List<User>> {
    private final MsgAddressChooseActivity activity;
    private final String classroomId;

    ClassInviteCallback(MsgAddressChooseActivity activity, String classroomId) {
        this.activity = activity;
        this.classroomId = classroomId;
    }

    @Override
    public List<User> runInBackground() {
        return Injections.getBean(ContactService.class).getInvitableContacts(classroomId);
    }

    @Override
    public void onComplete(List<User> contacts) {
        // The members list is emptied and refilled in place rather than replaced, then
        // notifyDataSetChanged makes the list redraw from it.
        activity.members.clear();
        activity.members.addAll(contacts);
        activity.memberAdapter.notifyDataSetChanged();
    }
}
