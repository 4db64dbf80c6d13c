/*
 * Attaches UpdatePhoneFragment's two view fields and the Next click handler, and detaches them on
 * unbind. The click listener is debouncing and reports to EventDispatcher before calling
 * btnNextClick.
 */
package org.ixnozo.blackboard.android.features.user.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixravel.hunter.library.event.EventDispatcher;

import org.ixnozo.blackboard.android.R;

public class UpdatePhoneFragment_ViewBinding implements Unbinder {
  private UpdatePhoneFragment target;

  /**
   * Kept so that unbind can remove the Next listener; etNewCell needs no stored reference.
   */
  private View btnNextView;

  public UpdatePhoneFragment_ViewBinding(final UpdatePhoneFragment target, View source) {
    this.target = target;

    View view;
    target.etNewCell = Utils.findRequiredViewAsType(source, R.id.et_new_cell, "field 'etNewCell'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'btnNextClick'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", Button.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        EventDispatcher.onViewClick(v);
        target.btnNextClick();
      }
    });
  }

  @Override
  public void unbind() {
    UpdatePhoneFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind throws. Afterwards, etNewCell and btnNext on the
    // fragment are null.
    this.target = null;

    target.etNewCell = null;
    target.btnNext = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
