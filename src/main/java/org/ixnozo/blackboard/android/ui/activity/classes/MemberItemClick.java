package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;
import android.widget.AdapterView;

/** A tapped member is chosen: the bottom bar offers to take them out of the class. */
class MemberItemClick implements AdapterView.OnItemClickListener {
    private final ClassMemberActivity activity;

    MemberItemClick(ClassMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.currentUser = activity.members.get(position);
        activity.bottomLayout.setVisibility(View.VISIBLE);
    }
}
