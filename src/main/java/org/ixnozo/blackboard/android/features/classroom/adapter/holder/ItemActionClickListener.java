/*
 * Click listener for the cancel-quit text. It reports the click to EventDispatcher, then passes
 * the item listener given at construction to the holder's onItemClick, which does nothing when
 * that listener is null.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter.holder;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import org.ixnozo.blackboard.android.features.classroom.listener.ItemClickListener;

final class ItemActionClickListener implements View.OnClickListener {

    private final ClassViewHolder holder;

    private final ItemClickListener itemListener;

    ItemActionClickListener(ClassViewHolder holder, ItemClickListener listener) {
        this.holder = holder;
        itemListener = listener;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        holder.onItemClick(itemListener, v);
    }
}
