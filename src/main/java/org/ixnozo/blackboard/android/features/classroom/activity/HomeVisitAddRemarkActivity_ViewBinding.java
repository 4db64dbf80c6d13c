/*
 * Binds the seven views of the remark-entry screen into the activity's fields when it is
 * constructed with the activity and its root view, and clears them on unbind. Each lookup uses a
 * required-view helper, which fails if an id is missing from the view tree or the view is of the
 * wrong type, so the layout must contain every id listed. A binding can be unbound only once.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.ReleaseBottomSelectView;
import org.ixnozo.blackboard.android.features.message.common.widget.voiceview.VoiceView2;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class HomeVisitAddRemarkActivity_ViewBinding implements Unbinder {
    private HomeVisitAddRemarkActivity activity;

    /**
     * The quoted field name passed with each lookup only describes the failure when a view is
     * missing or of the wrong type.
     */
    public HomeVisitAddRemarkActivity_ViewBinding(HomeVisitAddRemarkActivity activity, View view) {
        this.activity = activity;
        activity.titleView = Utils.findRequiredViewAsType(view, R.id.title_view, "field 'titleView'", TitleView.class);
        activity.rlBottomSelectView = Utils.findRequiredViewAsType(view, R.id.rl_send_chat, "field 'rlBottomSelectView'", ReleaseBottomSelectView.class);
        activity.voiceView = Utils.findRequiredViewAsType(view, R.id.v_voice, "field 'voiceView'", VoiceView2.class);
        activity.pAddress = Utils.findRequiredViewAsType(view, R.id.p_address, "field 'pAddress'", ViewGroup.class);
        activity.tvAddress = Utils.findRequiredViewAsType(view, R.id.tv_address, "field 'tvAddress'", TextView.class);
        activity.contentEdit = Utils.findRequiredViewAsType(view, R.id.edit_content, "field 'contentEdit'", EditText.class);
        activity.tvHistory = Utils.findRequiredViewAsType(view, R.id.tv_history, "field 'tvHistory'", TextView.class);
    }

    @Override
    public void unbind() {
        // The activity is copied to a local first so its fields can still be cleared after the
        // binding's own reference is set to null, which makes a second unbind throw.
        HomeVisitAddRemarkActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.activity = null;
            activity.titleView = null;
            activity.rlBottomSelectView = null;
            activity.voiceView = null;
            activity.pAddress = null;
            activity.tvAddress = null;
            activity.contentEdit = null;
            activity.tvHistory = null;
        }
    }
}
