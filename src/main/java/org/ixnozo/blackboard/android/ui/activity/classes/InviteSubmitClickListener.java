/*
 * Builds an smsto URI from the chosen numbers and starts a messaging app with a body prefilled
 * from buildInviteContent.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

/** Invites the chosen contacts by SMS with the class number. */
class InviteSubmitClickListener implements View.OnClickListener {
    private final InviteByContactsActivity activity;

    InviteSubmitClickListener(InviteByContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With nothing chosen, the tap is ignored, so no empty SMS screen opens.
        if (activity.selectedNumbers.isEmpty()) {
            return;
        }
        // Numbers are joined by semicolons; two numbers give "smsto:111;222".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", activity.selectedNumbers)));
        intent.putExtra("sms_body", activity.buildInviteContent());
        activity.startActivity(intent);
    }
}
