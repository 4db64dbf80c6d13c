/*
 * Looks up twenty child views of a ClassInfoNewActivity layout by id and stores each in the
 * matching field of the activity, then clears them again on unbind. The constructor must run after
 * the layout is inflated into source, because every lookup is required: ButterKnife's Utils throws
 * an IllegalStateException naming the field when an id is missing or the view has the wrong type.
 * unbind is the only other entry point and may run once per binding.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;

public class ClassInfoNewActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null marks a binding that has already been cleared.
   */
  private ClassInfoNewActivity target;

  /**
   * Fields are assigned in declaration order, and a failed lookup stops there, leaving the fields
   * after it unset.
   */
  public ClassInfoNewActivity_ViewBinding(ClassInfoNewActivity target, View source) {
    this.target = target;

    target.llClassLogo = Utils.findRequiredViewAsType(source, R.id.ll_class_logo, "field 'llClassLogo'", LinearLayout.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.llClassName = Utils.findRequiredViewAsType(source, R.id.ll_class_name, "field 'llClassName'", LinearLayout.class);
    target.tvClassName = Utils.findRequiredViewAsType(source, R.id.tv_class_name, "field 'tvClassName'", TextView.class);
    target.parentBelongSchool = Utils.findRequiredViewAsType(source, R.id.parent_belong_school, "field 'parentBelongSchool'", LinearLayout.class);
    target.tvBelongSchool = Utils.findRequiredViewAsType(source, R.id.tv_belong_school, "field 'tvBelongSchool'", TextView.class);
    target.parentBelongClass = Utils.findRequiredViewAsType(source, R.id.parent_belong_class, "field 'parentBelongClass'", LinearLayout.class);
    target.tvBelongClass = Utils.findRequiredViewAsType(source, R.id.tv_belong_class, "field 'tvBelongClass'", TextView.class);
    target.cbFindClass = Utils.findRequiredViewAsType(source, R.id.cb_find_class, "field 'cbFindClass'", CheckBox.class);
    target.forbidJoinInClass = Utils.findRequiredViewAsType(source, R.id.forbid_join_in_class, "field 'forbidJoinInClass'", CheckBox.class);
    target.tvSchoolTitle = Utils.findRequiredViewAsType(source, R.id.tv_school_title, "field 'tvSchoolTitle'", TextView.class);
    // This and the next three lookups pass no class, so they only check that the id exists and
    // assign a plain View.
    target.rlPrivacy = Utils.findRequiredView(source, R.id.rl_privacy, "field 'rlPrivacy'");
    target.ivClassName = Utils.findRequiredView(source, R.id.iv_class_name, "field 'ivClassName'");
    target.ivRealSchool = Utils.findRequiredView(source, R.id.iv_real_school, "field 'ivRealSchool'");
    // The id is iv_real_classroom while the field is ivRealClass, so renaming either must keep
    // this pairing.
    target.ivRealClass = Utils.findRequiredView(source, R.id.iv_real_classroom, "field 'ivRealClass'");
    target.rlFindClass = Utils.findRequiredViewAsType(source, R.id.rl_find_class, "field 'rlFindClass'", RelativeLayout.class);
    target.llQuit = Utils.findRequiredViewAsType(source, R.id.ll_quit, "field 'llQuit'", LinearLayout.class);
    target.llTransfer = Utils.findRequiredViewAsType(source, R.id.ll_transfer, "field 'llTransfer'", LinearLayout.class);
    target.llDissolve = Utils.findRequiredViewAsType(source, R.id.ll_dissolve, "field 'llDissolve'", LinearLayout.class);
    target.llClassQr = Utils.findRequiredViewAsType(source, R.id.ll_class_qr, "field 'llClassQr'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ClassInfoNewActivity target = this.target;
    // A second call to unbind throws here instead of silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes the guard above fire on any later call.
    this.target = null;

    target.llClassLogo = null;
    target.ivAvatar = null;
    target.llClassName = null;
    target.tvClassName = null;
    target.parentBelongSchool = null;
    target.tvBelongSchool = null;
    target.parentBelongClass = null;
    target.tvBelongClass = null;
    target.cbFindClass = null;
    target.forbidJoinInClass = null;
    target.tvSchoolTitle = null;
    target.rlPrivacy = null;
    target.ivClassName = null;
    target.ivRealSchool = null;
    target.ivRealClass = null;
    target.rlFindClass = null;
    target.llQuit = null;
    target.llTransfer = null;
    target.llDissolve = null;
    target.llClassQr = null;
  }
}
