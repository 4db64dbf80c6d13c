/*
 * Binds six views of the note detail screen into the activity's fields, and nulls them on unbind.
 * titleView is looked up by the same literal numeric id that the activity's annotation uses.
 * audioRootCl is fetched as a plain View, so it has no type check. Any missing id makes
 * construction fail.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class HomeVisitDetailActivity_ViewBinding implements Unbinder {
    private HomeVisitDetailActivity activity;

    public HomeVisitDetailActivity_ViewBinding(HomeVisitDetailActivity activity, View view) {
        this.activity = activity;
        activity.titleView = Utils.findRequiredViewAsType(view, 2131298899, "field 'titleView'", TitleView.class);
        activity.tvTimer = Utils.findRequiredViewAsType(view, R.id.tv_timer, "field 'tvTimer'", TextView.class);
        activity.tvContent = Utils.findRequiredViewAsType(view, R.id.tv_content, "field 'tvContent'", TextView.class);
        activity.audioRootCl = Utils.findRequiredView(view, R.id.audio_root_cl, "field 'audioRootCl'");
        activity.audioDurationTv = Utils.findRequiredViewAsType(view, R.id.audio_duration_tv, "field 'audioDurationTv'", TextView.class);
        activity.audioIv = Utils.findRequiredViewAsType(view, R.id.audio_iv, "field 'audioIv'", ImageView.class);
    }

    @Override
    public void unbind() {
        HomeVisitDetailActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The reference is dropped before the fields are cleared, which is what makes a second
            // unbind throw.
            this.activity = null;
            activity.titleView = null;
            activity.tvTimer = null;
            activity.tvContent = null;
            activity.audioRootCl = null;
            activity.audioDurationTv = null;
            activity.audioIv = null;
        }
    }
}
