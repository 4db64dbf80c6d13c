package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;

import java.util.List;

import org.ixnozo.blackboard.android.model.FamilyMember;

/**
 * The family members a name may be chosen from; the selected one is marked.
 */
public class FamilyMemberAdapter extends TextItemAdapter<FamilyMember> {

    public FamilyMemberAdapter(Context context, List<FamilyMember> items) {
        super(context, items);
    }

    @Override
    CharSequence text(FamilyMember item, int position) {
        return item.isSelect() ? "✓ " + item.getName() : item.getName();
    }
}
