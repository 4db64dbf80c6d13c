/*
 * Lists classrooms as text rows, each showing the name that text returns for it; the row position
 * plays no part.
 */
package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;

import java.util.List;

import org.ixnozo.blackboard.protocol.model.ClassroomView;

/**
 * Classes by name.
 */
public class ClassListAdapter extends TextItemAdapter<ClassroomView> {

    public ClassListAdapter(Context context, List<ClassroomView> items) {
        super(context, items);
    }

    @Override
    CharSequence text(ClassroomView item, int position) {
        return item.getName();
    }
}
