/*
 * Reports each child click in an expandable list to EventDispatcher, then hands the same arguments
 * to the fragment's onChildClick.
 */
package org.ixnozo.blackboard.android.features.growth.fragment;

import android.view.View;
import android.widget.ExpandableListView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class QualityLabelChildClickListener implements ExpandableListView.OnChildClickListener {
    private final QualityLabelListFragment fragment;

    QualityLabelChildClickListener(QualityLabelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        EventDispatcher.onChildClick(this, parent, view, groupPosition, childPosition, id);
        // The fragment's boolean goes straight back to the list, so the fragment alone decides
        // whether the click counts as handled.
        return fragment.onChildClick(parent, view, groupPosition, childPosition, id);
    }
}
