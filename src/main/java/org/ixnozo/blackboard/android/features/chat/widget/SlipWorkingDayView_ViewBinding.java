/*
 * Fills SlipWorkingDayView's dayView list with the seven day check boxes found under a source
 * view, from cb_sun to cb_sat, and releases the list in unbind. Each lookup is required, so a
 * missing id makes binding fail. listFilteringNull then drops null entries, which keeps the list
 * in the order that refreshDayViews pairs with dayNames.
 */
package org.ixnozo.blackboard.android.features.chat.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;

import skin.support.widget.SkinCompatCheckBox;

public class SlipWorkingDayView_ViewBinding implements Unbinder {
  private SlipWorkingDayView target;

  public SlipWorkingDayView_ViewBinding(SlipWorkingDayView target, View source) {
    this.target = target;

    target.dayView = Utils.listFilteringNull(new SkinCompatCheckBox[]{
        Utils.findRequiredViewAsType(source, R.id.cb_sun, "field 'dayView'", SkinCompatCheckBox.class),
        Utils.findRequiredViewAsType(source, R.id.cb_mon, "field 'dayView'", SkinCompatCheckBox.class),
        Utils.findRequiredViewAsType(source, R.id.cb_tues, "field 'dayView'", SkinCompatCheckBox.class),
        Utils.findRequiredViewAsType(source, R.id.cb_wed, "field 'dayView'", SkinCompatCheckBox.class),
        Utils.findRequiredViewAsType(source, R.id.cb_thur, "field 'dayView'", SkinCompatCheckBox.class),
        Utils.findRequiredViewAsType(source, R.id.cb_fir, "field 'dayView'", SkinCompatCheckBox.class),
        Utils.findRequiredViewAsType(source, R.id.cb_sat, "field 'dayView'", SkinCompatCheckBox.class)});
  }

  @Override
  public void unbind() {
    SlipWorkingDayView target = this.target;
    // target is cleared before the field, so unbind works once and a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dayView = null;
  }
}
