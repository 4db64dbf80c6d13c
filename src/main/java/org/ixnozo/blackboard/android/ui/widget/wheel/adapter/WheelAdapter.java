package org.ixnozo.blackboard.android.ui.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interface for wheel adapter
 */
public interface WheelAdapter {
	
    /**
     * Register observer
     * @param observer the observer to register
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister observer
     * @param observer the observer to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Returns view for specified position
     * @param index the item index
     * @param cachedView the cached view
     * @param parent the parent view
     * @return the wheel item view
     */
    View getItemView(int index, View cachedView, ViewGroup parent);

    /**
     * Returns view for empty item
     * @param cachedView the cached view
     * @param parent the parent view
     * @return the empty item view
     */
    View getEmptyItemView(View cachedView, ViewGroup parent);

    /**
     * Returns count of items
     * @return the count of wheel items
     */
    int getItemsCount();

}
