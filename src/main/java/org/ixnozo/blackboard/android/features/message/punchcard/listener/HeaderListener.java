package org.ixnozo.blackboard.android.features.message.punchcard.listener;

import android.view.View;

/**
 * Taps on a punch result list's header (praise all), footer (punch) and empty view (statistics).
 */
public interface HeaderListener<T> {
    void onHeaderClick(View view, int position, T bean);

    void onFooterClick(View view, int position, T bean);

    void onEmptyClick(View view, int position, T bean);
}
