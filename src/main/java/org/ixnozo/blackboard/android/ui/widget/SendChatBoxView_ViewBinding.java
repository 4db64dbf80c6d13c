/*
 * Binds SendChatBoxView's six @BindView fields to views in the inflated layout by id, then
 * releases them again. The constructor does every lookup at once, and unbind clears the same six
 * fields, after which the binding is spent.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.widget.ChatBoxSelectionView;
import org.ixnozo.blackboard.android.support.audio.widget.AddUltimateRecordBottomView;
import org.ixnozo.blackboard.android.support.emoji.widget.AddFaceBottomView;

public class SendChatBoxView_ViewBinding implements Unbinder {
  private SendChatBoxView target;

  /**
   * findRequiredViewAsType fails at once if an id is missing from source or the found view is not
   * of the given class. So a layout change that drops or retypes one of these views breaks
   * construction of SendChatBoxView.
   */
  public SendChatBoxView_ViewBinding(SendChatBoxView target, View source) {
    this.target = target;

    target.rlSelection = Utils.findRequiredViewAsType(source, R.id.rl_selection, "field 'rlSelection'", ChatBoxSelectionView.class);
    target.addUltimateRecordBottomView = Utils.findRequiredViewAsType(source, R.id.add_ultimate_record_bottom_view, "field 'addUltimateRecordBottomView'", AddUltimateRecordBottomView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.addFaceBottomView = Utils.findRequiredViewAsType(source, R.id.add_face_bottom_view, "field 'addFaceBottomView'", AddFaceBottomView.class);
    target.llTimer = Utils.findRequiredViewAsType(source, R.id.ll_timer, "field 'llTimer'", PublicTimerSelectorView.class);
    target.llFunction = Utils.findRequiredViewAsType(source, R.id.ll_function, "field 'llFunction'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SendChatBoxView target = this.target;
    // A second unbind throws instead of passing silently, because target was nulled by the first
    // one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlSelection = null;
    target.addUltimateRecordBottomView = null;
    target.viewPager = null;
    target.addFaceBottomView = null;
    target.llTimer = null;
    target.llFunction = null;
  }
}
