/*
 * Connects `QualityLabelListFragment`'s expandable list field to `R.id.elv_label_list`, failing if
 * that view is missing or is not an `ExpandableListView`. `unbind` clears the field, and a second
 * call throws `IllegalStateException`.
 */
package org.ixnozo.blackboard.android.features.growth.fragment;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;

public class QualityLabelListFragment_ViewBinding implements Unbinder {
  private QualityLabelListFragment target;

  public QualityLabelListFragment_ViewBinding(QualityLabelListFragment target, View source) {
    this.target = target;

    // The field description string appears in the error thrown when the lookup or type check
    // fails.
    target.elvLabelList = Utils.findRequiredViewAsType(source, R.id.elv_label_list, "field 'elvLabelList'", ExpandableListView.class);
  }

  @Override
  public void unbind() {
    QualityLabelListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.elvLabelList = null;
  }
}
