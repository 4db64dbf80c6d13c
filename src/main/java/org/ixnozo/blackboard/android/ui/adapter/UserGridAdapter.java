/*
 * Shows class members one name per line through TextItemAdapter; setData replaces the list and
 * redraws.
 */
package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;

import java.util.List;

import org.ixnozo.blackboard.android.model.User;

/**
 * The members of a class by name.
 */
public class UserGridAdapter extends TextItemAdapter<User> {

    public UserGridAdapter(Context context, List<User> items) {
        super(context, items);
    }

    public void setData(List<User> members) {
        items = members;
        notifyDataSetChanged();
    }

    @Override
    CharSequence text(User item, int position) {
        // Falls back to the real name only when the display name is null; an empty display name is
        // still shown as is.
        return item.getDisplayName() != null ? item.getDisplayName() : item.getRealname();
    }
}
