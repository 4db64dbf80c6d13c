/*
 * Callback for loading punch results and share info: loading, first page, share info, empty,
 * further pages, error.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.listener;

import com.ixravel.logic.model.punch.PunchResultListResponse;
import com.ixravel.logic.model.punch.PunchTaskShareInfo;

/**
 * 打卡结果加载监听
 */
public interface PunchResultLoadListener {
    void onLoading();
    void onResultsLoaded(PunchResultListResponse response);
    void onShareInfoLoaded(PunchTaskShareInfo shareInfo);
    void onEmpty();
    void onMoreResultsLoaded(PunchResultListResponse response);
    void onError();
}
