/*
 * Removes the image on the current preview page, records its index and reports the deletions so
 * far after each one; the screen closes once no image is left.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

import org.ixnozo.blackboard.android.R;

/** Deletes the image shown; its index (in the list as already shortened) is handed back. */
class DeleteClickListener implements View.OnClickListener {
    private final ImagePreviewPagerActivity activity;

    DeleteClickListener(ImagePreviewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A click on an empty list does nothing.
        if (activity.imageUrls.isEmpty()) {
            return;
        }
        int position = activity.pager.getCurrentItem();
        // Indexes refer to the list after earlier deletions: deleting page 1 of [a, b, c] and then
        // page 1 of [a, c] records [1, 1].
        activity.deleteCounts.add(position);
        activity.imageUrls.remove(position);
        activity.pagerAdapter.notifyDataSetChanged();
        activity.returnDeleteResult();
        if (activity.imageUrls.isEmpty()) {
            activity.finish();
        } else {
            // The pager may land on another page after the removal, so the current item is read
            // again for the indicator.
            activity.currentPosition = activity.pager.getCurrentItem();
            activity.indicator.setText(activity.getString(R.string.viewpager_indicator, activity.currentPosition + 1, activity.imageUrls.size()));
        }
    }
}
