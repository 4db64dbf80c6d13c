/*
 * Declares the view side of a hosted page: title bar, progress indicator, refresh container,
 * full-screen layout and owning activity.
 */
package org.ixnozo.blackboard.android.features.xp.host;

import android.app.Activity;
import android.widget.FrameLayout;

import org.ixnozo.blackboard.android.ui.widget.TitleView;

public interface XpPageView {
    TitleView getTitleView();

    void setTitleVisible(boolean gone);

    void setProgressVisible(int status, boolean immediately);

    FrameLayout refreshList();

    /*全屏布局*/
    FrameLayout getFullscreenLayout();

    /*开在那个activity上面*/
    Activity getActivity();
}
