/*
 * Back on the preview screen returns the selection as edited there, in the "selecteddataList"
 * extra, and then closes.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.content.Intent;
import android.view.View;

/** Back hands the selection left after the preview back (result 100). */
class PreviewBackClickListener implements View.OnClickListener {
    private final PreviewImageActivity activity;

    PreviewBackClickListener(PreviewImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selecteddataList", activity.selectedUrls);
        // Result code 100 is a plain number the caller must test for; it is not RESULT_OK.
        activity.setResult(100, intent);
        activity.finish();
    }
}
