/*
 * Binds the seven AddLabelActivity view fields from the source view in the constructor and clears
 * them again in unbind.
 */
package org.ixnozo.blackboard.android.features.growth.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;

public class AddLabelActivity_ViewBinding implements Unbinder {

  /**
   * Null once unbind has run.
   */
  private AddLabelActivity activity;

  /**
   * The quoted field name is only used in the error message; a missing id or wrong view type
   * throws, so the layout must contain all seven views.
   */
  public AddLabelActivity_ViewBinding(AddLabelActivity activity, View source) {
    this.activity = activity;
    activity.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    activity.tvQuality = Utils.findRequiredViewAsType(source, R.id.tv_quality, "field 'tvQuality'", TextView.class);
    activity.tvPersonal = Utils.findRequiredViewAsType(source, R.id.tv_personal, "field 'tvPersonal'", TextView.class);
    activity.tvCampus = Utils.findRequiredViewAsType(source, R.id.tv_campus, "field 'tvCampus'", TextView.class);
    activity.llLabelType = Utils.findRequiredViewAsType(source, R.id.ll_label_type, "field 'llLabelType'", LinearLayout.class);
    activity.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    activity.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    AddLabelActivity target = activity;
    // The reference is cleared before the fields, so a second unbind throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    target.ivBack = null;
    target.tvQuality = null;
    target.tvPersonal = null;
    target.tvCampus = null;
    target.llLabelType = null;
    target.tvTitle = null;
    target.flContainer = null;
  }
}
