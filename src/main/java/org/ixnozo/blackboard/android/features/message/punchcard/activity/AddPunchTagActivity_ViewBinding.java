/*
 * Assigns AddPunchTagActivity's titleView and rvLabel fields from views found by id in the given
 * source, and clears both fields again in unbind.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class AddPunchTagActivity_ViewBinding implements Unbinder {
  private AddPunchTagActivity target;

  public AddPunchTagActivity_ViewBinding(AddPunchTagActivity target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TitleView.class);
    target.rvLabel = Utils.findRequiredViewAsType(source, R.id.rv_label, "field 'rvLabel'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AddPunchTagActivity target = this.target;
    // unbind works only once; the first call nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.rvLabel = null;
  }
}
