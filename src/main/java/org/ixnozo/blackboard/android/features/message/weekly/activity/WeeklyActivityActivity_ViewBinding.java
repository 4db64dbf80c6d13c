/*
 * Binding helper for WeeklyActivityActivity. The constructor looks up the title, participate
 * button and refresh layout in source by id and stores them in the target's package-private
 * fields, and findRequiredViewAsType rejects a missing or mistyped view; unbind clears those
 * fields.
 */
package org.ixnozo.blackboard.android.features.message.weekly.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.CanRefreshLayout;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class WeeklyActivityActivity_ViewBinding implements Unbinder {
    private WeeklyActivityActivity target;

    public WeeklyActivityActivity_ViewBinding(WeeklyActivityActivity target, View source) {
        this.target = target;

        target.titleView = Utils.findRequiredViewAsType(source, R.id.layout_title, "field 'titleView'", TitleView.class);
        target.tvParticipate = Utils.findRequiredViewAsType(source, R.id.tv_participate, "field 'tvParticipate'", TextView.class);
        target.canRefreshLayout = Utils.findRequiredViewAsType(source, R.id.layout_refresh, "field 'canRefreshLayout'", CanRefreshLayout.class);
    }

    @Override
    public void unbind() {
        WeeklyActivityActivity target = this.target;
        // target is nulled on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
        target.tvParticipate = null;
        target.canRefreshLayout = null;
    }
}
