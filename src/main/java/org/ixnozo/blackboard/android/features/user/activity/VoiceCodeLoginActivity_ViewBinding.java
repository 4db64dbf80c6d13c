/*
 * Butter Knife view binding for VoiceCodeLoginActivity: the constructor looks up each annotated
 * view by id in source and assigns it to the matching activity field, and unbind clears those
 * fields and the target. Note that tvProblem is bound to the text_right id.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.SubTitleView;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class VoiceCodeLoginActivity_ViewBinding implements Unbinder {
  private VoiceCodeLoginActivity target;

  /**
   * findRequiredViewAsType fails with an exception naming the field when a view is missing or of
   * the wrong type, so the layout must contain every id listed here.
   */
  public VoiceCodeLoginActivity_ViewBinding(VoiceCodeLoginActivity target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TitleView.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.ivPhoneClear = Utils.findRequiredViewAsType(source, R.id.iv_phone_clear, "field 'ivPhoneClear'", ImageView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    target.tvLogin = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'tvLogin'", TextView.class);
    target.tvProblem = Utils.findRequiredViewAsType(source, R.id.text_right, "field 'tvProblem'", TextView.class);
    target.tvUserProtocol = Utils.findRequiredViewAsType(source, R.id.tv_user_protocol, "field 'tvUserProtocol'", TextView.class);
    target.subTitleView = Utils.findRequiredViewAsType(source, R.id.subTitleView, "field 'subTitleView'", SubTitleView.class);
    target.tvPrivatePolicy = Utils.findRequiredViewAsType(source, R.id.tv_private_policy, "field 'tvPrivatePolicy'", TextView.class);
    target.cbAgree = Utils.findRequiredViewAsType(source, R.id.cb_agree, "field 'cbAgree'", CheckBox.class);
  }

  @Override
  public void unbind() {
    VoiceCodeLoginActivity target = this.target;
    // A second unbind throws because target is cleared on the first; afterwards the activity's
    // view fields are null, which is why the timer callbacks check tvCode.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.etPhone = null;
    target.ivPhoneClear = null;
    target.tvCode = null;
    target.etPwd = null;
    target.tvLogin = null;
    target.tvProblem = null;
    target.tvUserProtocol = null;
    target.subTitleView = null;
    target.tvPrivatePolicy = null;
    target.cbAgree = null;
  }
}
