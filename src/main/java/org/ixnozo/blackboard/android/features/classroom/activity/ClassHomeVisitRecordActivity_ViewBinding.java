/*
 * Binds the home visit record activity's title bar and survey layout by id, and unbinds them
 * again. The constructor looks up both views in the given root view, and unbind nulls them along
 * with its own reference to the activity.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnofen.common_module.R;

import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class ClassHomeVisitRecordActivity_ViewBinding implements Unbinder {
    private ClassHomeVisitRecordActivity activity;

    public ClassHomeVisitRecordActivity_ViewBinding(ClassHomeVisitRecordActivity activity, View view) {
        this.activity = activity;
        activity.titleView = Utils.findRequiredViewAsType(view, R.id.titleView, "field 'titleView'", TitleView.class);
        activity.surveyLayout = Utils.findRequiredViewAsType(view, org.ixnozo.blackboard.android.R.id.parent_school_survey, "field 'surveyLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // Clearing the reference first means a second unbind call hits the guard and throws,
        // rather than clearing fields that are already cleared.
        ClassHomeVisitRecordActivity target = this.activity;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;
        target.titleView = null;
        target.surveyLayout = null;
    }
}
