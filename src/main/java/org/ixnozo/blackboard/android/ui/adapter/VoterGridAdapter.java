package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;

import java.util.List;

import org.ixnozo.blackboard.protocol.model.UserView;

/**
 * The users who voted for a survey option, by name (with their mobile numbers when shown).
 */
public class VoterGridAdapter extends TextItemAdapter<UserView> {

    private final boolean showMobile;

    public VoterGridAdapter(Context context, List<UserView> items, boolean showMobile) {
        super(context, items);
        this.showMobile = showMobile;
    }

    @Override
    CharSequence text(UserView item, int position) {
        return showMobile ? item.getDisplayName() + " " + item.getMobile() : item.getDisplayName();
    }
}
