/*
 * Assigns the fragment's five TextView fields from the given root view by id and clears them again
 * on unbind. Utils.findRequiredViewAsType throws if an id is missing or the view found is not a
 * TextView, naming the quoted field in its message.
 */
package org.ixnozo.blackboard.android.features.chat.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;

public class SlipSetUpWorkingTimerFragment_ViewBinding implements Unbinder {
  private SlipSetUpWorkingTimerFragment target;

  public SlipSetUpWorkingTimerFragment_ViewBinding(SlipSetUpWorkingTimerFragment target,
      View source) {
    this.target = target;

    target.tvAmStartTimer = Utils.findRequiredViewAsType(source, R.id.tv_amStartTimer, "field 'tvAmStartTimer'", TextView.class);
    target.tvAmEndTimer = Utils.findRequiredViewAsType(source, R.id.tv_amEndTimer, "field 'tvAmEndTimer'", TextView.class);
    target.tvPmStartTimer = Utils.findRequiredViewAsType(source, R.id.tv_pmStartTimer, "field 'tvPmStartTimer'", TextView.class);
    target.tvPmEndTimer = Utils.findRequiredViewAsType(source, R.id.tv_pmEndTimer, "field 'tvPmEndTimer'", TextView.class);
    target.btnPreservation = Utils.findRequiredViewAsType(source, R.id.btn_preservation, "field 'btnPreservation'", TextView.class);
  }

  @Override
  public void unbind() {
    SlipSetUpWorkingTimerFragment target = this.target;
    // A second unbind throws because the first one already set target to null; clearing it also
    // drops this object's reference to the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAmStartTimer = null;
    target.tvAmEndTimer = null;
    target.tvPmStartTimer = null;
    target.tvPmEndTimer = null;
    target.btnPreservation = null;
  }
}
