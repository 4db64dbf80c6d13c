/*
 * Links a PersonalSettingAdapter.ViewHolder to the views inside one inflated setting row, and
 * later breaks that link. The constructor fills each holder field from the row's view tree, and
 * unbind sets them back to null.
 */
package org.ixnozo.blackboard.android.features.user.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;

public class PersonalSettingAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PersonalSettingAdapter.ViewHolder target;

  public PersonalSettingAdapter$ViewHolder_ViewBinding(PersonalSettingAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing from the row or the view has another type;
    // the quoted field name goes into that error message.
    target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivMsgDot = Utils.findRequiredViewAsType(source, R.id.iv_msg_dot, "field 'ivMsgDot'", ImageView.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    target.layoutBg = Utils.findRequiredViewAsType(source, R.id.layout_bg, "field 'layoutBg'", RelativeLayout.class);
    target.cbDarkMode = Utils.findRequiredViewAsType(source, R.id.cb_dark_mode, "field 'cbDarkMode'", CheckBox.class);
  }

  @Override
  public void unbind() {
    PersonalSettingAdapter.ViewHolder target = this.target;
    // A second unbind is rejected instead of silently doing nothing, because target was nulled on
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContent = null;
    target.ivImage = null;
    target.tvName = null;
    target.ivMsgDot = null;
    target.ivArrow = null;
    target.layoutBg = null;
    target.cbDarkMode = null;
  }
}
