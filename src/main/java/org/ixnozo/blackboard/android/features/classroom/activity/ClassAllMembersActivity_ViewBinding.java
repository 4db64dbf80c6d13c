/*
 * Butter Knife binding that finds the four required views of ClassAllMembersActivity in the given
 * root, assigns them to the activity's fields, and clears those fields on unbind.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.AVLoadingIndicatorView;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class ClassAllMembersActivity_ViewBinding implements Unbinder {
  private ClassAllMembersActivity target;

  public ClassAllMembersActivity_ViewBinding(ClassAllMembersActivity target, View source) {
    this.target = target;

    // Each lookup throws if no view with that id exists or it has another type, and the error
    // message names the field.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TitleView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.tvApply = Utils.findRequiredViewAsType(source, R.id.tv_apply, "field 'tvApply'", TextView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    ClassAllMembersActivity target = this.target;
    // A second unbind throws because the first call drops the target; nulling the fields stops the
    // activity from holding its views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.recyclerView = null;
    target.tvApply = null;
    target.loadingView = null;
  }
}
