package org.ixnozo.blackboard.android.ui.widget;

/**
 * These are callbacks for the list header or footer state, from reset through to refreshing.
 */
interface ListStateListener {
    void onReset();

    void onPrepare();

    void onRelease();

    void onRefreshing();

    void onMove(float height);

    void setIsHeaderOrFooter(boolean isHeader);
}
