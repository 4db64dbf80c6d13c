package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

/** Back to the publishing screen with the images deleted here. */
class ExitClickListener implements View.OnClickListener {
    private final ImagePreviewPagerActivity activity;

    ExitClickListener(ImagePreviewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.returnDeleteResult();
        activity.finish();
    }
}
