package org.ixnozo.blackboard.android.ui.activity.msg;

import android.support.v4.app.FragmentManager;

import org.ixnozo.blackboard.android.ui.activity.album.AlbumPagerAdapter;

/** The message's images full size, one page each. */
class ImagePagerAdapter extends AlbumPagerAdapter {
    ImagePagerAdapter(ImagePagerActivity activity, FragmentManager fm) {
        super(fm, activity.urls);
    }
}
