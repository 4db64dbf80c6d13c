/*
 * Lists contacts as text rows of name and number.
 */
package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;

import java.util.List;

import org.ixnozo.blackboard.android.model.Contacts;

/**
 * The device's contacts: name and number.
 */
public class ContactListAdapter extends TextItemAdapter<Contacts> {

    public ContactListAdapter(Context context, List<Contacts> items) {
        super(context, items);
    }

    @Override
    CharSequence text(Contacts item, int position) {
        // Joined by one space, e.g. Ann and 123 give Ann 123; a null part prints as null.
        return item.getName() + " " + item.getNumber();
    }
}
