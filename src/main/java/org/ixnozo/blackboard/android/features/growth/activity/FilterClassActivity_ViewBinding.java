/*
 * Finds the recycler_view view inside the source view and stores it in the activity's recyclerView
 * field when constructed. unbind clears that field and the stored target, and a second unbind call
 * throws.
 */
package org.ixnozo.blackboard.android.features.growth.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;

public class FilterClassActivity_ViewBinding implements Unbinder {
  private FilterClassActivity target;

  public FilterClassActivity_ViewBinding(FilterClassActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FilterClassActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
