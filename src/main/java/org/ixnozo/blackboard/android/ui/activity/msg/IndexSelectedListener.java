/*
 * Jumps the member list to the first member whose real name starts with the chosen index letter;
 * releasing a letter does nothing.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import org.ixnozo.blackboard.android.ui.view.OnIndexSelectedListener;

/** A letter of the index bar scrolls to the first member whose name starts with it. */
class IndexSelectedListener implements OnIndexSelectedListener {
    private final MsgAddressChooseActivity activity;

    IndexSelectedListener(MsgAddressChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLetterChanged(char letter) {
        // Linear scan in list order; if no name matches, the list stays where it is.
        for (int i = 0; i < activity.members.size(); i++) {
            String name = activity.members.get(i).getRealname();
            // Null or empty names are skipped, and the first character is upper-cased, so "anna"
            // matches the letter 'A'.
            if (name != null && name.length() > 0 && Character.toUpperCase(name.charAt(0)) == letter) {
                activity.memberListView.setSelection(i);
                return;
            }
        }
    }

    @Override
    public void onLetterReleased(char letter) {
    }
}
