package org.ixnozo.blackboard.android.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

/** Taps on the rows of a list: the list, the row's view, its item and position. */
public interface UserItemListener<T> {

    void onItemClick(ViewGroup parent, View view, T item, int position);

    /** True when the long press is handled; by default it is not. */
    default boolean onItemLongClick(ViewGroup parent, View view, T item, int position) {
        return false;
    }
}
