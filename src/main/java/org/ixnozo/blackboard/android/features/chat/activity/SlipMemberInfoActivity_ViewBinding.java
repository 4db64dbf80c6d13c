/*
 * Binds the activity's title view and list view from the inflated layout, and clears them again on
 * unbind. The constructor fails through findRequiredViewAsType if either id is missing or has the
 * wrong type. unbind works once; a second call throws IllegalStateException because the target
 * reference is already cleared.
 */
package org.ixnozo.blackboard.android.features.chat.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class SlipMemberInfoActivity_ViewBinding implements Unbinder {
  private SlipMemberInfoActivity target;

  public SlipMemberInfoActivity_ViewBinding(SlipMemberInfoActivity target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TitleView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SlipMemberInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.recyclerView = null;
  }
}
