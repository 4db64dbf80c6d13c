/*
 * Reports each group click in an expandable list to EventDispatcher, then defers to the static
 * QualityLabelListFragment.onGroupClick and returns its result.
 */
package org.ixnozo.blackboard.android.features.growth.fragment;

import android.view.View;
import android.widget.ExpandableListView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class QualityLabelGroupClickListener implements ExpandableListView.OnGroupClickListener {
    /**
     * The listener holds no state and calls only a static method, so one shared instance can serve
     * every list.
     */
    static final ExpandableListView.OnGroupClickListener INSTANCE =
            new QualityLabelGroupClickListener();

    private QualityLabelGroupClickListener() {
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        EventDispatcher.onGroupClick(this, parent, view, groupPosition, id);
        return QualityLabelListFragment.onGroupClick(parent, view, groupPosition, id);
    }
}
