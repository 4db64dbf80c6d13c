/*
 * Click callback carrying the clicked view, a position and an item.
 */
package org.ixnozo.blackboard.android.callback;

import android.view.View;

public interface ItemClickListener<T> {

    void onItemClick(View view, int position, T data);
}
