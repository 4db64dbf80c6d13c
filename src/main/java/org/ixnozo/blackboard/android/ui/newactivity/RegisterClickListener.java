/*
 * Opens the identity selection screen from the first screen, the same target
 * CreateAccountClickListener opens. The first screen stays beneath it.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.content.Intent;
import android.view.View;

/**
 * Registering starts with choosing the identity.
 */
class RegisterClickListener implements View.OnClickListener {

    private final InitialSelectionActivity activity;

    RegisterClickListener(InitialSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, RegisterSelectedIdentityActivity.class));
    }
}
