/*
 * Sends the remark name request in the background. On success it stores the name in the
 * preferences, returns it to the caller and closes the details screen.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.content.Intent;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.SlipService;
import org.ixnozo.blackboard.android.util.PreferenceHelper;
import org.ixnozo.blackboard.protocol.request.SetFriendNameRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Saves the remark name; the slip screen shows it as its title from then on. */
class SubmitFriendNameTask extends AsyncJob.Adapter<Void> {
    private final SlipUpdateDetailsActivity activity;
    private final SetFriendNameRequest request;

    SubmitFriendNameTask(SlipUpdateDetailsActivity activity, SetFriendNameRequest request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public Void runInBackground() {
        Injections.getBean(SlipService.class).setFriendName(request);
        return null;
    }

    @Override
    public void onComplete(Void result) {
        // The name is stored in the preferences only after the request succeeded.
        PreferenceHelper.getInstance(activity).setRemarkName(request.getDisplayName());
        Intent data = new Intent();
        // Returned under "remarkname" with RESULT_OK, so a caller that started this screen for a
        // result can read the new name.
        data.putExtra("remarkname", request.getDisplayName());
        activity.setResult(android.app.Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public void exceptionCaught(Throwable error) {
        // On failure the screen stays open and only a toast appears, so the user can submit again.
        Toast.makeText(activity, "修改失败", Toast.LENGTH_SHORT).show();
    }
}
