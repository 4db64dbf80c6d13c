/*
 * Opens the in-app web screen on a fixed page when clicked. The address goes to WebActivity as the
 * intent's data URI, not as an extra.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.ixnozo.blackboard.android.ui.activity.WebActivity;

/**
 * Applying for an invitation code: opens the page that explains how.
 */
class ApplyClickListener implements View.OnClickListener {

    /**
     * The query string is part of the constant and is sent exactly as written.
     */
    static final String INTRO_URL = "http://classnotes.example/invitenumber-intro.html?device=android";

    private final GetInvitationCodeActivity activity;

    ApplyClickListener(GetInvitationCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, WebActivity.class).setData(Uri.parse(INTRO_URL)));
    }
}
