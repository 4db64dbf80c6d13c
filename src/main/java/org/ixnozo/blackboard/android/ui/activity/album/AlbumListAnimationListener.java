package org.ixnozo.blackboard.android.ui.activity.album;

import android.view.View;
import android.view.animation.Animation;

/** The album list has slid out: it is hidden and slides in again next time. */
class AlbumListAnimationListener implements Animation.AnimationListener {
    private final AlbumActivity activity;

    AlbumListAnimationListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.albumListLayout.setVisibility(View.GONE);
        activity.firstAnimation = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
