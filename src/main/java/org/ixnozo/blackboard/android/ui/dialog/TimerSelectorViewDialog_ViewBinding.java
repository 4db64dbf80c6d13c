/*
 * Connects a TimerSelectorViewDialog to its inflated layout. The constructor resolves each id
 * under source into the dialog's package-private fields, and unbind nulls them again and detaches
 * itself. initWheels depends on this having run, since it configures the wheels right after
 * binding.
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

public class TimerSelectorViewDialog_ViewBinding implements Unbinder {
  private TimerSelectorViewDialog target;

  public TimerSelectorViewDialog_ViewBinding(TimerSelectorViewDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view has another type, so the
    // layout must contain every id listed here.
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tv_save, "field 'tvSave'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // Field names differ from the ids: m_date is stored as wheel, wheel1 as mHours and wheel2 as
    // mMins, so the hours live in wheel1 and the minutes in wheel2.
    target.wheel = Utils.findRequiredViewAsType(source, R.id.m_date, "field 'wheel'", WheelView.class);
    target.mHours = Utils.findRequiredViewAsType(source, R.id.wheel1, "field 'mHours'", WheelView.class);
    target.mMins = Utils.findRequiredViewAsType(source, R.id.wheel2, "field 'mMins'", WheelView.class);
    target.llWheel = Utils.findRequiredViewAsType(source, R.id.ll_wheel, "field 'llWheel'", LinearLayout.class);
    // maskview and view2 need only be Views, so no cast check applies.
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
    TimerSelectorViewDialog target = this.target;
    // A cleared target means unbind already ran; calling it twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled, so dialog methods that use these fields must not run after
    // unbind.
    target.tvCancel = null;
    target.tvSave = null;
    target.tvTitle = null;
    target.wheel = null;
    target.mHours = null;
    target.mMins = null;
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
