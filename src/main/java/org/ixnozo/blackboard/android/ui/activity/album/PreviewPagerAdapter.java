package org.ixnozo.blackboard.android.ui.activity.album;

import android.support.v4.app.FragmentManager;

import java.util.List;

/** The images being previewed, one page each. */
class PreviewPagerAdapter extends AlbumPagerAdapter {
    PreviewPagerAdapter(PreviewImageActivity activity, FragmentManager fm, List<String> urls) {
        super(fm, urls);
    }
}
