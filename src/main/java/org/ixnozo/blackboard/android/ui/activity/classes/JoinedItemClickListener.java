/*
 * Maps a tapped row of the joined-classes list to a classroom and opens it in non-manager mode.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;
import android.widget.AdapterView;

import org.ixnozo.blackboard.android.model.Classroom;

/** Opens a joined class. */
class JoinedItemClickListener implements AdapterView.OnItemClickListener {
    private final ClassListActivity activity;

    JoinedItemClickListener(ClassListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views take the first positions, so with two headers, position 2 is index 0. Taps
        // outside the data rows are ignored.
        int index = position - activity.joinedListView.getHeaderViewsCount();
        if (index >= 0 && index < activity.joinedClassrooms.size()) {
            Classroom classroom = activity.joinedClassrooms.get(index);
            // false is the mode flag here; created classes pass true.
            activity.openClassDetail(classroom, false);
        }
    }
}
