/*
 * Binds the note list screen's title, refresh layout and recycler view into its fields, and nulls
 * them on unbind. The ids come from com.melnofen.common_module.R, so the inflated layout must
 * carry those ids or the lookups fail. unbind can run once; a second call throws because the
 * activity reference is cleared first.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnofen.common_module.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class HomeVisitRemarkListActivity_ViewBinding implements Unbinder {
    private HomeVisitRemarkListActivity activity;

    public HomeVisitRemarkListActivity_ViewBinding(HomeVisitRemarkListActivity activity, View view) {
        this.activity = activity;
        activity.titleView = Utils.findRequiredViewAsType(view, R.id.titleView, "field 'titleView'", TitleView.class);
        // RefreshLayout is an interface type, so the view found here must implement it.
        activity.refreshLayout = Utils.findRequiredViewAsType(view, R.id.refresh_layout, "field 'refreshLayout'", RefreshLayout.class);
        activity.recyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        HomeVisitRemarkListActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.activity = null;
            activity.titleView = null;
            activity.refreshLayout = null;
            activity.recyclerView = null;
        }
    }
}
