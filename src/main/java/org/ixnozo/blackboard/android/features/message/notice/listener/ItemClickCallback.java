/*
 * Receives click and long-click events on a list item, with its view, position and data.
 */
package org.ixnozo.blackboard.android.features.message.notice.listener;

import android.view.View;

public interface ItemClickCallback<T> {

    void onItemClick(View view, int position, T data);

    void onItemLongClick(View view, int position, T data);
}
