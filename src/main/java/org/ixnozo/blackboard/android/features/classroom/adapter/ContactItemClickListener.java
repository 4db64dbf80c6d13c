/*
 * Click listener for one contact row. It reports the click to EventDispatcher, then passes the
 * contact captured at bind time, with the clicked view, to
 * ContactsAdapter.ContactViewHolder.onContactClick.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

import org.ixnozo.blackboard.android.model.Contacts;

final class ContactItemClickListener implements View.OnClickListener {
    private final ContactsAdapter.ContactViewHolder holder;
    private final Contacts contact;

    ContactItemClickListener(ContactsAdapter.ContactViewHolder holder, Contacts contact) {
        this.holder = holder;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        holder.onContactClick(contact, v);
    }
}
