/*
 * Declares what the JS bridge needs from the page hosting it: a slot for the JS callback, opening
 * child pages with their params, pull-refresh and load-more control, screen orientation, a
 * concurrent map of page parameters, the window, a statistics observer, and foreground and
 * background hooks.
 */
package org.ixnozo.blackboard.android.features.xp.host;

import android.view.Window;

import com.taobao.weex.bridge.JSCallback;

import java.util.concurrent.ConcurrentHashMap;

import org.ixnozo.blackboard.android.features.xp.model.XpChildPageModel;
import org.ixnozo.blackboard.android.features.xp.model.XpChildPageParamsModel;
import org.ixnozo.blackboard.android.features.xp.model.XpTaskParamsModel;

/**
 * Desc: JSBridge的对页面操作功<br/>
 * 通用类,依赖此实现通用的JSBridge功能<br/>
 */
public interface XpPageHost {

    void setJsCallback(JSCallback callback);

    void openChildPage(XpChildPageModel childPageModel, XpChildPageParamsModel childPageParamsModel);

    void setRefreshing(boolean pullRefreshing);

    void setPageOrientation(int requestedOrientation);

    ConcurrentHashMap<String, String> getPageParams();

    Window getWindow2();

    com.ixravel.logic.statistics.XpPageObserver getStatistics();

    int onForeground();

    XpTaskParamsModel onBackground();

    XpPagePresenter finishLoadMore();

    void finishRefresh();

    boolean showEmpty2();
}
