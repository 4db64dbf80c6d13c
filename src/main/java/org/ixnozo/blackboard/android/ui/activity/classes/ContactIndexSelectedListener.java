/*
 * Links the index bar to the contact list. Pressing a letter jumps to the first contact with that
 * sort key and shows the letter in a tip view. Releasing the letter clears the tip.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import org.ixnozo.blackboard.android.ui.view.OnIndexSelectedListener;

/** A letter of the index bar scrolls to the contacts filed under it. */
class ContactIndexSelectedListener implements OnIndexSelectedListener {
    private final InviteByContactsActivity activity;

    ContactIndexSelectedListener(InviteByContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLetterChanged(char letter) {
        for (int i = 0; i < activity.contacts.size(); i++) {
            // The scan stops at the first match. A letter with no contacts leaves both the list
            // position and the tip unchanged.
            if (activity.contacts.get(i).getSortKey() == letter) {
                activity.contactList.setSelection(i);
                activity.tipView.setText(String.valueOf(letter));
                return;
            }
        }
    }

    @Override
    public void onLetterReleased(char letter) {
        activity.tipView.setText("");
    }
}
