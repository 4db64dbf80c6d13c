/*
 * Fetches the user's contacts through the injected ContactService and shows them as the chooser's
 * members.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import java.util.List;

import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.android.service.ContactService;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Loads the contacts that can be chosen as receivers. */
class LoadMembersCallback extends AsyncJob.Adapter<List<User>> {
    private final MsgAddressChooseActivity activity;

    LoadMembersCallback(MsgAddressChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public List<User> runInBackground() {
        return Injections.getBean(ContactService.class).getContactUsers();
    }

    @Override
    public void onComplete(List<User> contacts) {
        // The members list is cleared and refilled in place, then memberAdapter is notified, so
        // whatever was listed before, such as invitable contacts, is replaced.
        activity.members.clear();
        activity.members.addAll(contacts);
        activity.memberAdapter.notifyDataSetChanged();
    }
}
