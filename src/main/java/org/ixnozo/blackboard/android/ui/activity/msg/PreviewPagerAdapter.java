package org.ixnozo.blackboard.android.ui.activity.msg;

import android.support.v4.app.FragmentManager;

import java.util.List;

import org.ixnozo.blackboard.android.ui.activity.album.AlbumPagerAdapter;

/** The picked images full size, one page each. */
class PreviewPagerAdapter extends AlbumPagerAdapter {
    PreviewPagerAdapter(ImagePreviewPagerActivity activity, FragmentManager fm, List<String> urls) {
        super(fm, urls);
    }
}
