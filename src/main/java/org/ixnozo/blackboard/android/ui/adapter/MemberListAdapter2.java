/*
 * Shows users by real name through TextItemAdapter, putting a check mark before each one whose id
 * is in the selected list; setData swaps both lists together and redraws.
 */
package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.model.User;

/**
 * Users that can be added to a class; the selected ones are marked.
 */
public class MemberListAdapter2 extends TextItemAdapter<User> {

    private List<String> selectedIds = new ArrayList<String>();

    public MemberListAdapter2(Context context, List<User> items) {
        super(context, items);
    }

    public void setData(List<User> members, List<String> selectedIds) {
        items = members;
        // The list is held as given and must not be null, since text calls contains on it for
        // every row.
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    @Override
    CharSequence text(User item, int position) {
        // Example: with selected ids ["7"], a user with id "7" and real name X shows as "✓ X", and
        // every other user shows as just "X".
        return selectedIds.contains(item.getId()) ? "✓ " + item.getRealname() : item.getRealname();
    }
}
