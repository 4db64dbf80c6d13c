package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;

import java.util.List;

/**
 * The identities (relationships) a parent may join a class as; the selected one is marked.
 */
public class IdentityAdapter extends TextItemAdapter<String> {

    private final int selected;

    public IdentityAdapter(Context context, List<String> items, int selected) {
        super(context, items);
        this.selected = selected;
    }

    @Override
    CharSequence text(String item, int position) {
        return position == selected ? "✓ " + item : item;
    }
}
