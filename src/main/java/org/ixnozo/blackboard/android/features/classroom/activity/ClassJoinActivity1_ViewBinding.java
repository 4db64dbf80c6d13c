/*
 * Binds the nine @BindView fields of ClassJoinActivity1 from the inflated layout and clears them
 * on unbind. The lookups are required, so a missing id or wrong view type throws. ivEmpty and
 * tvEmpty are not bound here, because the activity finds them itself inside emptyView.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class ClassJoinActivity1_ViewBinding implements Unbinder {
  private ClassJoinActivity1 target;

  public ClassJoinActivity1_ViewBinding(ClassJoinActivity1 target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TitleView.class);
    // The generic id tv is bound to alertView; the activity separately looks up an id tv inside
    // emptyView for tvEmpty.
    target.alertView = Utils.findRequiredViewAsType(source, R.id.tv, "field 'alertView'", TextView.class);
    target.etClassNum = Utils.findRequiredViewAsType(source, R.id.et_class_num, "field 'etClassNum'", EditText.class);
    target.btnFindClass = Utils.findRequiredViewAsType(source, R.id.btn_find_class, "field 'btnFindClass'", TextView.class);
    target.llResult = Utils.findRequiredViewAsType(source, R.id.ll_result, "field 'llResult'", LinearLayout.class);
    target.tvContactCustomerService = Utils.findRequiredViewAsType(source, R.id.tv_contact_customer_service, "field 'tvContactCustomerService'", TextView.class);
    target.lvClass = Utils.findRequiredViewAsType(source, R.id.lv_class, "field 'lvClass'", ListView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
    target.findResultText = Utils.findRequiredViewAsType(source, R.id.tv_find_result, "field 'findResultText'", TextView.class);
  }

  @Override
  public void unbind() {
    ClassJoinActivity1 target = this.target;
    // Unbinding twice throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.alertView = null;
    target.etClassNum = null;
    target.btnFindClass = null;
    target.llResult = null;
    target.tvContactCustomerService = null;
    target.lvClass = null;
    target.emptyView = null;
    target.findResultText = null;
  }
}
