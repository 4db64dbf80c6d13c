/*
 * Maps a tapped row of the created-classes list to a classroom and opens its detail screen in
 * manager mode.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;
import android.widget.AdapterView;

/** Opens a class the teacher created, to manage it. */
class CreatedItemClickListener implements AdapterView.OnItemClickListener {
    private final ClassListActivity activity;

    CreatedItemClickListener(ClassListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views first, so with one header, position 1 is index 0. Taps
        // on headers or footers give an out-of-range index and are ignored.
        int index = position - activity.createdListView.getHeaderViewsCount();
        if (index >= 0 && index < activity.createdClassrooms.size()) {
            activity.openClassDetail(activity.createdClassrooms.get(index), true);
        }
    }
}
