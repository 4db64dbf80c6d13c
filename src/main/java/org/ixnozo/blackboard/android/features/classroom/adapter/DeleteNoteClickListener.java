/*
 * Delete action for VisitNoteAdapter's popup menu: reports the click to EventDispatcher, then asks
 * the adapter to confirm and delete the selected note.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class DeleteNoteClickListener implements View.OnClickListener {
    private final VisitNoteAdapter adapter;

    DeleteNoteClickListener(VisitNoteAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.showDeleteDialog(v);
    }
}
