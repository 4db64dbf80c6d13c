package org.ixnozo.blackboard.android.features.message.punchcard.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;

/**
 * Copies the bound list into the activity's field (ButterKnife.bind through
 * dispatchDelegateEvent); the view is required, so a missing id fails here.
 */
public class PunchStatisticsActivity_ViewBinding implements Unbinder {
    private PunchStatisticsActivity target;

    public PunchStatisticsActivity_ViewBinding(PunchStatisticsActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        PunchStatisticsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
