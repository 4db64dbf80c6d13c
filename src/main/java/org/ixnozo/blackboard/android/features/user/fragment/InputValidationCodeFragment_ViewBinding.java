/*
 * Attaches InputValidationCodeFragment's view fields and click handlers to its inflated layout and
 * detaches them on unbind. The constructor finds each required view by id and casts it into the
 * matching field. For the three clickable views it installs a debouncing listener that reports the
 * click to EventDispatcher before calling the fragment's handler. unbind nulls the fields and
 * listeners, and a second call throws IllegalStateException.
 */
package org.ixnozo.blackboard.android.features.user.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixravel.hunter.library.event.EventDispatcher;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.VerificationCodeView;

public class InputValidationCodeFragment_ViewBinding implements Unbinder {
  private InputValidationCodeFragment target;

  /**
   * Only the clickable views are kept, so that unbind can remove their listeners. rlVerification
   * and tvSmsSending get no listener and are not stored.
   */
  private View btnConfirmView;
  private View countDownView;
  private View verificationPromptView;

  public InputValidationCodeFragment_ViewBinding(final InputValidationCodeFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source. The description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'confirmClick'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    btnConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        EventDispatcher.onViewClick(v);
        target.confirmClick();
      }
    });
    target.rlVerification = Utils.findRequiredViewAsType(source, R.id.rl_verification, "field 'rlVerification'", VerificationCodeView.class);
    target.tvSmsSending = Utils.findRequiredViewAsType(source, R.id.tv_sms_sending, "field 'tvSmsSending'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_countdown_verification, "field 'tvCountdownVerification' and method 'countDownVerificationClick'");
    target.tvCountdownVerification = Utils.castView(view, R.id.tv_countdown_verification, "field 'tvCountdownVerification'", TextView.class);
    countDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        EventDispatcher.onViewClick(v);
        target.countDownVerificationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_verification, "field 'tvVerification' and method 'verificationPromptClick'");
    target.tvVerification = Utils.castView(view, R.id.tv_verification, "field 'tvVerification'", TextView.class);
    verificationPromptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        EventDispatcher.onViewClick(v);
        target.verificationPromptClick();
      }
    });
  }

  @Override
  public void unbind() {
    InputValidationCodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a repeated unbind hits the check above. After this, the
    // fragment's view fields are null.
    this.target = null;

    target.btnConfirm = null;
    target.rlVerification = null;
    target.tvSmsSending = null;
    target.tvCountdownVerification = null;
    target.tvVerification = null;

    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
    countDownView.setOnClickListener(null);
    countDownView = null;
    verificationPromptView.setOnClickListener(null);
    verificationPromptView = null;
  }
}
