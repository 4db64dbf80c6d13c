/*
 * The preview toggle adds or drops the image at currentPosition from selectedUrls, then reports
 * the new count through updateSelectCount.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.view.View;

/** Keeps or drops the image shown from the selection. */
class SelectToggleClickListener implements View.OnClickListener {
    private final PreviewImageActivity activity;

    SelectToggleClickListener(PreviewImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String url = activity.imageUrls.get(activity.currentPosition);
        if (activity.selectToggle.isChecked()) {
            // The contains check keeps a url from being added twice when the toggle is checked
            // again.
            if (!activity.selectedUrls.contains(url)) {
                activity.selectedUrls.add(url);
            }
        } else {
            activity.removeSelectedUrl(url);
        }
        activity.updateSelectCount(activity.selectedUrls.size());
    }
}
