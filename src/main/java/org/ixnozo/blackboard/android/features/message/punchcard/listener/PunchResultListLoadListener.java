/*
 * Callback for loading a punch result list: loading, first page, empty, and further pages.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.listener;

import com.ixravel.logic.model.punch.PunchResultListResponse;

/**
 * 打卡结果列表加载监听
 */
public interface PunchResultListLoadListener {
    void onLoading();
    void onResultsLoaded(PunchResultListResponse response);
    void onEmpty();
    void onMoreResultsLoaded(PunchResultListResponse response);
}
