/*
 * Connects `LabelListFragment`'s list field to `R.id.lv_label_list` in the inflated view, failing
 * if the view is missing or not a `ListView`. `unbind` clears the field and refuses a second call.
 */
package org.ixnozo.blackboard.android.features.growth.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;

public class LabelListFragment_ViewBinding implements Unbinder {
  private LabelListFragment target;

  public LabelListFragment_ViewBinding(LabelListFragment target, View source) {
    this.target = target;

    // The description string is used in the error message when the view is missing or has the
    // wrong type.
    target.lvLabelList = Utils.findRequiredViewAsType(source, R.id.lv_label_list, "field 'lvLabelList'", ListView.class);
  }

  @Override
  public void unbind() {
    LabelListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvLabelList = null;
  }
}
