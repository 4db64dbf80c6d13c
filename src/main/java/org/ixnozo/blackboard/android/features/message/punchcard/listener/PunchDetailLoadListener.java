/*
 * Callback for loading a personal punch detail: loading, detail loaded, first or further result
 * pages, empty, and error.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.listener;

import com.ixravel.logic.model.punch.PunchPersonalDetail;
import com.ixravel.logic.model.punch.PunchResultListResponse;

/**
 * 个人打卡详情加载监听
 */
public interface PunchDetailLoadListener {
    void onLoading();
    void onDetailLoaded(PunchPersonalDetail detail);
    void onResultsLoaded(PunchResultListResponse response);
    void onEmpty();
    void onMoreResultsLoaded(PunchResultListResponse response);
    void onError();
}
