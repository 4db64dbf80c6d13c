/*
 * Item click handler that holds a list supplied at construction. It keeps the list by reference,
 * not a copy. Each click is reported to EventDispatcher and then passed, together with that list,
 * to the face choose activity's onItemClick.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;

import java.util.List;

final class ClassFaceChooseItemClickListener implements AdapterView.OnItemClickListener {

    private final ClassFaceChooseActivity activity;
    private final List items;

    ClassFaceChooseItemClickListener(ClassFaceChooseActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        EventDispatcher.onItemClick(this, parent, view, position, id);
        activity.onItemClick(items, parent, view, position, id);
    }
}
