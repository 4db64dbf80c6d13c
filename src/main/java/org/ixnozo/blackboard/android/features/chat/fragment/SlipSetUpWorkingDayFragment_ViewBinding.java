/*
 * Connects SlipSetUpWorkingDayFragment's day view and next button fields to views under the source
 * view, and routes clicks on the button to nextStepClick. unbind clears the fields and the
 * listener, and throws if it is called twice.
 */
package org.ixnozo.blackboard.android.features.chat.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixravel.hunter.library.event.EventDispatcher;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.widget.SlipWorkingDayView;

public class SlipSetUpWorkingDayFragment_ViewBinding implements Unbinder {
  private SlipSetUpWorkingDayFragment target;

  private View nextStepView;

  public SlipSetUpWorkingDayFragment_ViewBinding(final SlipSetUpWorkingDayFragment target,
      View source) {
    this.target = target;

    View view;
    // The day view is bound by id and type only. It gets no listener here, because the fragment
    // wires its own day-tap handler.
    target.swdView = Utils.findRequiredViewAsType(source, R.id.swd_view, "field 'swdView'", SlipWorkingDayView.class);
    view = Utils.findRequiredView(source, R.id.btn_next_step, "field 'btnNextStep' and method 'nextStepClick'");
    target.btnNextStep = Utils.castView(view, R.id.btn_next_step, "field 'btnNextStep'", TextView.class);
    nextStepView = view;
    // Rapid repeat clicks are dropped. EventDispatcher.onViewClick runs before nextStepClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        EventDispatcher.onViewClick(v);
        target.nextStepClick();
      }
    });
  }

  @Override
  public void unbind() {
    SlipSetUpWorkingDayFragment target = this.target;
    // The target is nulled first, so a repeated unbind fails at this check instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swdView = null;
    target.btnNextStep = null;

    nextStepView.setOnClickListener(null);
    nextStepView = null;
  }
}
