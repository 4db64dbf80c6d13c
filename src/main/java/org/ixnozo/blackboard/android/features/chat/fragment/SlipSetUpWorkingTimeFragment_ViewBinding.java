/*
 * Connects SlipSetUpWorkingTimeFragment's seven view fields to views under the source view, by id
 * and expected type. No click listeners are set here, because the fragment attaches its own in
 * bindClickListeners. unbind nulls every field and throws if it is called a second time.
 */
package org.ixnozo.blackboard.android.features.chat.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.widget.SlipWorkingDayView;

public class SlipSetUpWorkingTimeFragment_ViewBinding implements Unbinder {
  private SlipSetUpWorkingTimeFragment target;

  public SlipSetUpWorkingTimeFragment_ViewBinding(SlipSetUpWorkingTimeFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or has the wrong type, and its message
    // names the field that failed.
    target.tvCancelWorkingTime = Utils.findRequiredViewAsType(source, R.id.tv_cancel_working_time, "field 'tvCancelWorkingTime'", TextView.class);
    target.tvUpdateWorkingTime = Utils.findRequiredViewAsType(source, R.id.tv_update_working_time, "field 'tvUpdateWorkingTime'", TextView.class);
    target.swdView = Utils.findRequiredViewAsType(source, R.id.swd_view, "field 'swdView'", SlipWorkingDayView.class);
    target.tvAmStartTimer = Utils.findRequiredViewAsType(source, R.id.tv_amStartTimer, "field 'tvAmStartTimer'", TextView.class);
    target.tvAmEndTimer = Utils.findRequiredViewAsType(source, R.id.tv_amEndTimer, "field 'tvAmEndTimer'", TextView.class);
    target.tvPmStartTimer = Utils.findRequiredViewAsType(source, R.id.tv_pmStartTimer, "field 'tvPmStartTimer'", TextView.class);
    target.tvPmEndTimer = Utils.findRequiredViewAsType(source, R.id.tv_pmEndTimer, "field 'tvPmEndTimer'", TextView.class);
  }

  @Override
  public void unbind() {
    SlipSetUpWorkingTimeFragment target = this.target;
    // The target is cleared before its fields, so a repeated unbind is rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the destroyed view hierarchy.
    target.tvCancelWorkingTime = null;
    target.tvUpdateWorkingTime = null;
    target.swdView = null;
    target.tvAmStartTimer = null;
    target.tvAmEndTimer = null;
    target.tvPmStartTimer = null;
    target.tvPmEndTimer = null;
  }
}
