/*
 * Toggles a contact's phone number in the invite screen's selection and shows the new count on the
 * invite button. InviteSubmitClickListener later reads the same selectedNumbers collection to
 * build the SMS.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;
import android.widget.AdapterView;

/** A tapped contact is chosen, or no longer. */
class ContactItemClickListener implements AdapterView.OnItemClickListener {
    private final InviteByContactsActivity activity;

    ContactItemClickListener(InviteByContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String number = activity.contacts.get(position).getNumber();
        // remove returns false when the number was not chosen, so it is added instead. Tapping the
        // same row twice leaves the selection as it was.
        if (!activity.selectedNumbers.remove(number)) {
            activity.selectedNumbers.add(number);
        }
        activity.contactAdapter.notifyDataSetChanged();
        // The button shows only the count; after two contacts are chosen it reads "2".
        activity.inviteButton.setText(String.valueOf(activity.selectedNumbers.size()));
    }
}
