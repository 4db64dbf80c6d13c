/*
 * Butter Knife binding for ClassMemberInfoActivity. The constructor looks up each of the sixteen
 * views in source by id and assigns it to the activity's matching field.
 * Utils.findRequiredViewAsType fails when a view is missing or of the wrong type, naming the field
 * in its message. unbind sets every field back to null.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class ClassMemberInfoActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; this is what marks the binding as cleared.
   */
  private ClassMemberInfoActivity target;

  /**
   * The source view must already contain every id below, so it is built after the layout is
   * inflated.
   */
  public ClassMemberInfoActivity_ViewBinding(ClassMemberInfoActivity target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TitleView.class);
    target.llPortrait = Utils.findRequiredViewAsType(source, R.id.ll_portrait, "field 'llPortrait'", LinearLayout.class);
    target.ivPortrait = Utils.findRequiredViewAsType(source, R.id.iv_portrait, "field 'ivPortrait'", ImageView.class);
    target.llName = Utils.findRequiredViewAsType(source, R.id.ll_name, "field 'llName'", LinearLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivNameNext = Utils.findRequiredViewAsType(source, R.id.iv_name_next, "field 'ivNameNext'", ImageView.class);
    target.llRole = Utils.findRequiredViewAsType(source, R.id.ll_role, "field 'llRole'", LinearLayout.class);
    target.tvRole = Utils.findRequiredViewAsType(source, R.id.tv_role, "field 'tvRole'", TextView.class);
    target.ivRoleNext = Utils.findRequiredViewAsType(source, R.id.iv_role_next, "field 'ivRoleNext'", ImageView.class);
    target.tvRoleTips = Utils.findRequiredViewAsType(source, R.id.tv_role_tips, "field 'tvRoleTips'", TextView.class);
    target.llSubject = Utils.findRequiredViewAsType(source, R.id.ll_subject, "field 'llSubject'", LinearLayout.class);
    target.tvSubject = Utils.findRequiredViewAsType(source, R.id.tv_subject, "field 'tvSubject'", TextView.class);
    target.ivSubjectNext = Utils.findRequiredViewAsType(source, R.id.iv_subject_next, "field 'ivSubjectNext'", ImageView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvSlip = Utils.findRequiredViewAsType(source, R.id.tv_slip, "field 'tvSlip'", TextView.class);
    target.rlKickOut = Utils.findRequiredViewAsType(source, R.id.rl_kick_out, "field 'rlKickOut'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ClassMemberInfoActivity target = this.target;
    // A second unbind throws, because target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so the activity is no longer held even if a field reset
    // were to fail.
    this.target = null;

    target.titleView = null;
    target.llPortrait = null;
    target.ivPortrait = null;
    target.llName = null;
    target.tvName = null;
    target.ivNameNext = null;
    target.llRole = null;
    target.tvRole = null;
    target.ivRoleNext = null;
    target.tvRoleTips = null;
    target.llSubject = null;
    target.tvSubject = null;
    target.ivSubjectNext = null;
    target.tvPhone = null;
    target.tvSlip = null;
    target.rlKickOut = null;
  }
}
