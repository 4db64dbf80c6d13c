package org.ixnozo.blackboard.android.ui.activity.album;

import android.view.View;

/** Scrolls the chosen strip to its newest thumbnail. */
class AlbumScrollRunnable implements Runnable {
    private final AlbumActivity activity;

    AlbumScrollRunnable(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.selectedScrollView.fullScroll(View.FOCUS_RIGHT);
    }
}
