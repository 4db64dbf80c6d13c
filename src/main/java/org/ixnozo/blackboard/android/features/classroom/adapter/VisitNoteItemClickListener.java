/*
 * Click listener for one visit note row: reports the click to EventDispatcher, then hands the note
 * captured at bind time to VisitNoteViewHolder.onItemClick, which opens its detail screen.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.visit.VisitNoteItem;

final class VisitNoteItemClickListener implements View.OnClickListener {
    private final VisitNoteAdapter.VisitNoteViewHolder holder;
    private final VisitNoteItem note;

    VisitNoteItemClickListener(VisitNoteAdapter.VisitNoteViewHolder holder, VisitNoteItem note) {
        this.holder = holder;
        this.note = note;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        holder.onItemClick(note, v);
    }
}
