/*
 * Looks up the tv_title, et, title_view and btn_commit views under the given source view and
 * assigns them to the activity's fields as soon as the binding is constructed. unbind reverses
 * this by setting the same four fields to null.
 */
package org.ixnozo.blackboard.android.features.growth.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class EditReasonActivity_ViewBinding implements Unbinder {
  private EditReasonActivity target;

  public EditReasonActivity_ViewBinding(EditReasonActivity target, View source) {
    this.target = target;

    // Each lookup checks both the id and the expected view type, so a layout without one of these
    // views, or with a different type, fails here instead of leaving a null field.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.et, "field 'editText'", EditText.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TitleView.class);
    target.btnCommit = Utils.findRequiredViewAsType(source, R.id.btn_commit, "field 'btnCommit'", Button.class);
  }

  @Override
  public void unbind() {
    EditReasonActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.editText = null;
    target.titleView = null;
    target.btnCommit = null;
  }
}
