package org.ixnozo.blackboard.android.features.growth.callback;

import android.view.View;

/**
 * Unlike OnItemOperationListener, the long click here returns void and so cannot mark the event as
 * consumed.
 */
public interface OnViewItemListener<T> {
	  /**
     * on click item action
     *
     * @param view     The click view
     * @param position The click item position
     * @param t        The click data object
     */
    void onItemClick(View view, int position, T t);
    /**
     * on long click item action
     *
     * @param view     The click view
     * @param position The click item position
     * @param t        The click data object
     */
    void onItemLongClick(View view, int position, T t);
}
