/*
 * Connects RegisterSuccessActivity's five view fields to the views in its layout and clears them
 * again. The constructor looks up each view by id inside the given source view, and
 * findRequiredViewAsType throws if a view is missing or has another type, naming the field in its
 * message. unbind nulls the fields so the activity no longer holds the views, and it may be called
 * only once.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;

public class RegisterSuccessActivity_ViewBinding implements Unbinder {
    /**
     * Set until unbind and null afterwards, which is how a repeated unbind is detected.
     */
    private RegisterSuccessActivity target;

    public RegisterSuccessActivity_ViewBinding(RegisterSuccessActivity target, View source) {
        this.target = target;

        target.btnJoinClass = Utils.findRequiredViewAsType(source, R.id.btn_join_class, "field 'btnJoinClass'", Button.class);
        target.tvSkip = Utils.findRequiredViewAsType(source, R.id.tv_skip, "field 'tvSkip'", TextView.class);
        target.lvInvitationalClass = Utils.findRequiredViewAsType(source, R.id.lv_invitational_class, "field 'lvInvitationalClass'", ListView.class);
        target.rlJoinClass = Utils.findRequiredViewAsType(source, R.id.rl_join_class, "field 'rlJoinClass'", RelativeLayout.class);
        target.llJoinClassList = Utils.findRequiredViewAsType(source, R.id.ll_join_class_list, "field 'llJoinClassList'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        RegisterSuccessActivity target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnJoinClass = null;
        target.tvSkip = null;
        target.lvInvitationalClass = null;
        target.rlJoinClass = null;
        target.llJoinClassList = null;
    }
}
