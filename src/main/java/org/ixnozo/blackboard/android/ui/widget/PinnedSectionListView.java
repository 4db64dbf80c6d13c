package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list whose adapter tells which rows are section headers that stay pinned.
 */
public class PinnedSectionListView extends ListView {

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The adapter side: whether the row at a position is a pinned section header. */
    public interface c {
        boolean a(int position);
    }
}
