/*
 * Connects SlipNullSetUpWorkingTimeFragment's button field and click method to the view found
 * under the source view, and undoes both in unbind. findRequiredView throws if the id is missing,
 * which stops binding at once.
 */
package org.ixnozo.blackboard.android.features.chat.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixravel.hunter.library.event.EventDispatcher;

import org.ixnozo.blackboard.android.R;

public class SlipNullSetUpWorkingTimeFragment_ViewBinding implements Unbinder {
  private SlipNullSetUpWorkingTimeFragment target;

  /**
   * Kept so that unbind can detach the click listener from the same view.
   */
  private View setupWorkingTimerView;

  public SlipNullSetUpWorkingTimeFragment_ViewBinding(final SlipNullSetUpWorkingTimeFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_setup_working_timer, "field 'btnSetupWorkingTimer' and method 'setUpWorkingTimeClick'");
    target.btnSetupWorkingTimer = Utils.castView(view, R.id.tv_setup_working_timer, "field 'btnSetupWorkingTimer'", TextView.class);
    setupWorkingTimerView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession. Each accepted click
    // calls EventDispatcher.onViewClick before the fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        EventDispatcher.onViewClick(v);
        target.setUpWorkingTimeClick();
      }
    });
  }

  @Override
  public void unbind() {
    SlipNullSetUpWorkingTimeFragment target = this.target;
    // A second unbind throws. The target is cleared before its fields, so later calls hit this
    // check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSetupWorkingTimer = null;

    setupWorkingTimerView.setOnClickListener(null);
    setupWorkingTimerView = null;
  }
}
