/*
 * Opens the identity selection screen from the first screen, the same target RegisterClickListener
 * opens. The first screen is not finished, so back returns to it.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.content.Intent;
import android.view.View;

/**
 * Creating an account starts with choosing the identity.
 */
class CreateAccountClickListener implements View.OnClickListener {

    private final InitialSelectionActivity activity;

    CreateAccountClickListener(InitialSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, RegisterSelectedIdentityActivity.class));
    }
}
