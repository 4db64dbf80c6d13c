package org.ixnozo.blackboard.android.features.growth.callback;

import android.view.View;

/**
 * Item operation click listeners
 *
 * @param <T> The object type for click items
 */
public interface OnItemOperationListener<T> {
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
    boolean onItemLongClick(View view, int position, T t);
}
