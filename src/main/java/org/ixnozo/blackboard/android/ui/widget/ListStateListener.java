/*
 * Callbacks for reset, ready, loading and refresh-done states, plus a pull offset and a header
 * flag.
 */
package org.ixnozo.blackboard.android.ui.widget;

interface ListStateListener {
    void onReset();

    void onReady();

    void onRefreshDone();

    void onLoading();

    void onPull(float offset);

    void setIsHeaderOrFooter(boolean isHeader);
}
