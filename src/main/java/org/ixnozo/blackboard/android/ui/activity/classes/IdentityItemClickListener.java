package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * The identity to join with: a teacher's first row is the teacher; a row of a known child joins as
 * that child's parent; otherwise the child's name is asked for.
 */
class IdentityItemClickListener implements AdapterView.OnItemClickListener {
    private final ClassJoinActivity1 activity;
    private final String role;
    private final List<String> children;

    IdentityItemClickListener(ClassJoinActivity1 activity, String role, List<String> children) {
        this.activity = activity;
        this.role = role;
        this.children = children;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean teacher = "TEACHER".equals(role);
        int childIndex = teacher ? position - 1 : position;
        if (teacher && position == 0) {
            start(true);
        } else if (childIndex >= 0 && childIndex < children.size()) {
            activity.matchRelationship(children.get(childIndex));
        } else {
            start(false);
        }
    }

    private void start(boolean myself) {
        Intent intent = new Intent(activity, SetMyNameActivity.class);
        intent.putExtra("classroom", activity.classroom);
        intent.putExtra("isMyself", myself);
        intent.putExtra("isJoinClass", true);
        activity.startActivityForResult(intent, 0);
    }
}
