/*
 * Connects LoginActivity's view fields to views found under a source view. The constructor assigns
 * every field with a required, type-checked lookup by id. unbind nulls those same fields and drops
 * the target, so bound views cannot be used after unbinding.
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

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind, and its null value is what marks the bindings as cleared.
   */
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each lookup requires the view to exist with the given type; the quoted field name is used to
    // describe any failure.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TitleView.class);
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'etUserName'", EditText.class);
    target.ivClear = Utils.findRequiredViewAsType(source, R.id.iv_clear, "field 'ivClear'", ImageView.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    target.cbPwdDisplay = Utils.findRequiredViewAsType(source, R.id.cb_pwd_display, "field 'cbPwdDisplay'", CheckBox.class);
    target.tvLogin = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'tvLogin'", TextView.class);
    target.tvForget = Utils.findRequiredViewAsType(source, R.id.text_right, "field 'tvForget'", TextView.class);
    target.tvUserProtocol = Utils.findRequiredViewAsType(source, R.id.tv_user_protocol, "field 'tvUserProtocol'", TextView.class);
    target.subTitleView = Utils.findRequiredViewAsType(source, R.id.subTitleView, "field 'subTitleView'", SubTitleView.class);
    target.tvPrivatePolicy = Utils.findRequiredViewAsType(source, R.id.tv_private_policy, "field 'tvPrivatePolicy'", TextView.class);
    target.cbAgree = Utils.findRequiredViewAsType(source, R.id.cb_agree, "field 'cbAgree'", CheckBox.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are cleared, so later calls fail through the check
    // above.
    this.target = null;

    target.titleView = null;
    target.etUserName = null;
    target.ivClear = null;
    target.etPwd = null;
    target.tvCode = null;
    target.cbPwdDisplay = null;
    target.tvLogin = null;
    target.tvForget = null;
    target.tvUserProtocol = null;
    target.subTitleView = null;
    target.tvPrivatePolicy = null;
    target.cbAgree = null;
  }
}
