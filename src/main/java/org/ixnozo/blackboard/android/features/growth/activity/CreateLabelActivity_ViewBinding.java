/*
 * Binds CreateLabelActivity's four view fields from the source view and clears them in unbind.
 */
package org.ixnozo.blackboard.android.features.growth.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.common.module.view.LabelTextViewGroup;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class CreateLabelActivity_ViewBinding implements Unbinder {

  /**
   * Null once unbind has run.
   */
  private CreateLabelActivity activity;

  /**
   * A missing id or a view of the wrong type throws, naming the field in the message.
   */
  public CreateLabelActivity_ViewBinding(CreateLabelActivity activity, View source) {
    this.activity = activity;
    activity.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TitleView.class);
    activity.etLabelName = Utils.findRequiredViewAsType(source, R.id.et_label_name, "field 'etLabelName'", EditText.class);
    activity.labelGroup = Utils.findRequiredViewAsType(source, R.id.label_group, "field 'labelGroup'", LabelTextViewGroup.class);
    activity.llHotTag = Utils.findRequiredViewAsType(source, R.id.ll_hot_tag, "field 'llHotTag'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CreateLabelActivity target = activity;
    // Clearing the reference first makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    target.titleView = null;
    target.etLabelName = null;
    target.labelGroup = null;
    target.llHotTag = null;
  }
}
