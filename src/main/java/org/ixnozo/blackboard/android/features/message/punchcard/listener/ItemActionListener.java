/*
 * Generic item callback reporting click, long click, and child-view click with view, position and
 * item.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.listener;

import android.view.View;

public interface ItemActionListener<T> {
    void onItemClick(View view, int position, T item);

    void onItemLongClick(View view, int position, T item);

    void onItemChildClick(View view, int position, T item);
}
