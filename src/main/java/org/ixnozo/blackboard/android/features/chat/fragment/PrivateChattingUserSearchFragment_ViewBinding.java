/*
 * Connects the search fragment to its inflated layout. The constructor finds the search box, list
 * and blank view by id and stores them in the fragment's fields. It also wires the clear and
 * cancel buttons to report the click to EventDispatcher and then call the fragment's onClick.
 * unbind undoes all of this and clears the target, so a second call throws IllegalStateException.
 */
package org.ixnozo.blackboard.android.features.chat.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixravel.hunter.library.event.EventDispatcher;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView;
import org.ixnozo.blackboard.android.ui.widget.EditSearchView;

public class PrivateChattingUserSearchFragment_ViewBinding implements Unbinder {
  private PrivateChattingUserSearchFragment target;

  /**
   * Kept only so unbind can detach the listener set on the clear button.
   */
  private View view2131296791;

  /**
   * Kept only so unbind can detach the listener set on the cancel button.
   */
  private View view2131298477;

  @UiThread
  public PrivateChattingUserSearchFragment_ViewBinding(
      final PrivateChattingUserSearchFragment target, View source) {
    this.target = target;

    View view;
    // These lookups throw when an id is missing from source or the view has another type, so the
    // layout must contain all three views.
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.searchlayout, "field 'searchLayout'", EditSearchView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.blankView = Utils.findRequiredViewAsType(source, R.id.blank_view, "field 'blankView'", BlankFillView.class);
    view = Utils.findRequiredView(source, R.id.clear_btn, "method 'onClick'");
    view2131296791 = view;
    // The debouncing listener ignores further clicks on bound views until a reset posted to the
    // main thread has run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        EventDispatcher.onViewClick(p0);
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_btn, "method 'onClick'");
    view2131298477 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        EventDispatcher.onViewClick(p0);
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PrivateChattingUserSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the check above catches a repeat call.
    this.target = null;

    target.searchLayout = null;
    target.recyclerView = null;
    target.blankView = null;

    view2131296791.setOnClickListener(null);
    view2131296791 = null;
    view2131298477.setOnClickListener(null);
    view2131298477 = null;
  }
}
