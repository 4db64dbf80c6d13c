/*
 * Binds the five ShareActivity view fields to their views by id when constructed, and fails if a
 * required view is missing or of the wrong type. unbind nulls those fields and drops the activity
 * reference; a second call throws IllegalStateException because target is already null.
 */
package org.ixnozo.blackboard.android.features.main.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;

public class ShareActivity_ViewBinding implements Unbinder {
    private ShareActivity target;

    public ShareActivity_ViewBinding(ShareActivity target, View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.iv = Utils.findRequiredViewAsType(source, R.id.iv, "field 'iv'", ImageView.class);
        target.layoutSlip = Utils.findRequiredView(source, R.id.layout_slip, "field 'layoutSlip'");
        target.layoutBag = Utils.findRequiredView(source, R.id.layout_bag, "field 'layoutBag'");
        target.layoutNotify = Utils.findRequiredView(source, R.id.layout_notify, "field 'layoutNotify'");
    }

    @Override
    public void unbind() {
        ShareActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind call fail at the check above instead of
        // touching the activity again.
        this.target = null;

        target.tvName = null;
        target.iv = null;
        target.layoutSlip = null;
        target.layoutBag = null;
        target.layoutNotify = null;
    }
}
