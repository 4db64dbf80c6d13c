/*
 * Scrolls the member list to the first member whose real name starts with the selected letter,
 * after upper-casing that first character. If no name matches, the list stays where it is.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import org.ixnozo.blackboard.android.ui.view.OnIndexSelectedListener;

/** A letter of the index bar scrolls to the first member whose name starts with it. */
class IndexSelectListener implements OnIndexSelectedListener {
    private final ChatMemberSelectActivity activity;

    IndexSelectListener(ChatMemberSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLetterChanged(char letter) {
        for (int i = 0; i < activity.members.size(); i++) {
            String name = activity.members.get(i).getRealname();
            // Null and empty names are skipped. For example, letter 'A' matches "alice" at index 3
            // if no earlier name starts with a or A.
            if (name != null && name.length() > 0 && Character.toUpperCase(name.charAt(0)) == letter) {
                activity.listView.setSelection(i);
                return;
            }
        }
    }

    /**
     * A released letter needs no action.
     */
    @Override
    public void onLetterReleased(char letter) {
    }
}
