package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;

import java.util.List;

import org.ixnozo.blackboard.android.model.Classroom;

/**
 * The classes the user created (by name) or joined (by name and teacher).
 */
public class ClassroomAdapter extends TextItemAdapter<Classroom> {

    private final boolean created;

    public ClassroomAdapter(Context context, List<Classroom> items, boolean created) {
        super(context, items);
        this.created = created;
    }

    @Override
    CharSequence text(Classroom item, int position) {
        return created ? item.getName() : item.getName() + " " + item.getTeacherName();
    }
}
