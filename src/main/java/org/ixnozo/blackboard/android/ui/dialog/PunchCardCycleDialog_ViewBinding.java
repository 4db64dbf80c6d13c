/*
 * Connects a PunchCardCycleDialog to the views of an inflated layout. The constructor finds each
 * bound id under source and writes it into the dialog's package-private field, and unbind nulls
 * the same fields. Each instance serves one target and may be unbound once.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.WheelView;

public class PunchCardCycleDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value is how a repeated unbind is detected.
   */
  private PunchCardCycleDialog target;

  public PunchCardCycleDialog_ViewBinding(PunchCardCycleDialog target, View source) {
    this.target = target;

    // Every lookup is required: a missing id, or a view of another class, makes ButterKnife throw,
    // and the message names the quoted field.
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tv_save, "field 'tvSave'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.mdate = Utils.findRequiredViewAsType(source, R.id.m_date, "field 'mdate'", WheelView.class);
    target.wheel1 = Utils.findRequiredViewAsType(source, R.id.wheel1, "field 'wheel1'", WheelView.class);
    target.wheel2 = Utils.findRequiredViewAsType(source, R.id.wheel2, "field 'wheel2'", WheelView.class);
    target.llWheel = Utils.findRequiredViewAsType(source, R.id.ll_wheel, "field 'llWheel'", LinearLayout.class);
    // maskview and view2 are plain View fields, so they are fetched without a type check.
    target.maskview = Utils.findRequiredView(source, R.id.maskview, "field 'maskview'");
    target.rl1 = Utils.findRequiredViewAsType(source, R.id.rl_1, "field 'rl1'", RelativeLayout.class);
    target.view2 = Utils.findRequiredView(source, R.id.view2, "field 'view2'");
    target.tvTimerShi1 = Utils.findRequiredViewAsType(source, R.id.tv_timer_shi1, "field 'tvTimerShi1'", TextView.class);
    target.tvTimerShi2 = Utils.findRequiredViewAsType(source, R.id.tv_timer_shi2, "field 'tvTimerShi2'", TextView.class);
    target.tvTimerFen2 = Utils.findRequiredViewAsType(source, R.id.tv_timer_fen2, "field 'tvTimerFen2'", TextView.class);
    target.tvTimerFen1 = Utils.findRequiredViewAsType(source, R.id.tv_timer_fen1, "field 'tvTimerFen1'", TextView.class);
    target.selPassword = Utils.findRequiredViewAsType(source, R.id.sel_password, "field 'selPassword'", TextView.class);
  }

  @Override
  public void unbind() {
    PunchCardCycleDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any second call fail at the check above instead of
    // touching the dialog again.
    this.target = null;

    // Drops the dialog's hold on each view, so the inflated hierarchy is no longer reachable
    // through these fields.
    target.tvCancel = null;
    target.tvSave = null;
    target.tvTitle = null;
    target.mdate = null;
    target.wheel1 = null;
    target.wheel2 = null;
    target.llWheel = null;
    target.maskview = null;
    target.rl1 = null;
    target.view2 = null;
    target.tvTimerShi1 = null;
    target.tvTimerShi2 = null;
    target.tvTimerFen2 = null;
    target.tvTimerFen1 = null;
    target.selPassword = null;
  }
}
