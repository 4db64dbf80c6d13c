/*
 * Overrides smooth scrolling so that a vertical list scrolls until the target row's bottom lines
 * up with the RecyclerView's bottom, from whichever direction it scrolls.
 */
package org.ixnozo.blackboard.android.ui.event;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/** A LinearLayoutManager whose smooth scroll brings the target row to the bottom edge. */
public class EndSmoothLayoutManager extends LinearLayoutManager {

    public EndSmoothLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is made on each call, and startSmoothScroll stops any scroll already
        // running. SNAP_TO_END governs only vertical scrolling here.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_END;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
