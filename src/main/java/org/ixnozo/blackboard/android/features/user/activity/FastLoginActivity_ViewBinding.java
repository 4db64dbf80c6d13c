/*
 * Binds FastLoginActivity's view fields and clears them again. The constructor looks up each
 * required view by id in source, casts it to the field's type and assigns it directly, which needs
 * the fields to be package-visible. unbind nulls every field so that later view access sees null.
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

public class FastLoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second call can be detected.
   */
  private FastLoginActivity target;

  public FastLoginActivity_ViewBinding(FastLoginActivity target, View source) {
    this.target = target;

    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    target.tvLogin = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'tvLogin'", TextView.class);
    target.tvProblem = Utils.findRequiredViewAsType(source, R.id.text_left, "field 'tvProblem'", TextView.class);
    target.tvPwdLogin = Utils.findRequiredViewAsType(source, R.id.text_right, "field 'tvPwdLogin'", TextView.class);
    target.tvUserProtocol = Utils.findRequiredViewAsType(source, R.id.tv_user_protocol, "field 'tvUserProtocol'", TextView.class);
    target.ivPhoneClear = Utils.findRequiredViewAsType(source, R.id.iv_phone_clear, "field 'ivPhoneClear'", ImageView.class);
    target.subTitleView = Utils.findRequiredViewAsType(source, R.id.subTitleView, "field 'subTitleView'", SubTitleView.class);
    target.tvPrivatePolicy = Utils.findRequiredViewAsType(source, R.id.tv_private_policy, "field 'tvPrivatePolicy'", TextView.class);
    target.cbAgree = Utils.findRequiredViewAsType(source, R.id.cb_agree, "field 'cbAgree'", CheckBox.class);
  }

  @Override
  public void unbind() {
    FastLoginActivity target = this.target;
    // A second unbind throws IllegalStateException instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhone = null;
    target.tvCode = null;
    target.etPwd = null;
    target.tvLogin = null;
    target.tvProblem = null;
    target.tvPwdLogin = null;
    target.tvUserProtocol = null;
    target.ivPhoneClear = null;
    target.subTitleView = null;
    target.tvPrivatePolicy = null;
    target.cbAgree = null;
  }
}
