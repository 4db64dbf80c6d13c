package org.ixnozo.blackboard.android.ui.activity.album;

import android.support.v4.app.FragmentManager;

/** The album's images full size, one page each. */
class ImagePagerAdapter extends AlbumPagerAdapter {
    ImagePagerAdapter(AlbumImageActivity activity, FragmentManager fm) {
        super(fm, activity.imagePaths);
    }
}
