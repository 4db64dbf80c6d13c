/*
 * Fills and later clears the three view fields of a SendGrowthRecordDialog from a given root view.
 * The two entry rows are taken as plain views and the cancel label as a TextView, and each lookup
 * throws if its id is absent.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;

public class SendGrowthRecordDialog_ViewBinding implements Unbinder {
  private SendGrowthRecordDialog target;

  public SendGrowthRecordDialog_ViewBinding(SendGrowthRecordDialog target, View source) {
    this.target = target;

    target.parentSendQualityRecord = Utils.findRequiredView(source, R.id.parent_send_quality_record, "field 'parentSendQualityRecord'");
    target.parentSendGrowthRecord = Utils.findRequiredView(source, R.id.parent_send_growth_record, "field 'parentSendGrowthRecord'");
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'cancelBtn'", TextView.class);
  }

  @Override
  public void unbind() {
    SendGrowthRecordDialog target = this.target;
    // A null target means unbind already ran, so a repeat throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parentSendQualityRecord = null;
    target.parentSendGrowthRecord = null;
    target.cancelBtn = null;
  }
}
