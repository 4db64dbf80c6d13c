/*
 * Click listener for the not-yet-checked members row. It reports the click to EventDispatcher,
 * then calls the holder's onAddressBookClick, which opens the class address book.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter.holder;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AddressBookClickListener implements View.OnClickListener {

    private final ClassViewHolder holder;

    AddressBookClickListener(ClassViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        holder.onAddressBookClick(v);
    }
}
