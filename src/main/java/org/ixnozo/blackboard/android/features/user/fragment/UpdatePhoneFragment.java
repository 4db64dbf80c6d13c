/*
 * Takes a new phone number, checks it, asks the user to confirm, then requests an activation code
 * for it and pushes InputValidationCodeFragment with that number. The Next button tracks whether
 * the field is empty, btnNextClick validates the input, and showConfirmDialog sends the request.
 * newPhone carries the number from the click into the dialog and its reply.
 */
package org.ixnozo.blackboard.android.features.user.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.module.facade.base.ui.BaseFragment;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.region.DensityUtils;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.ToastHelper;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.commons.PhoneValidator;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.user.activity.MeAccountsActivity;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class UpdatePhoneFragment extends BaseFragment implements View.OnTouchListener {

  @BindView(R.id.et_new_cell)
  EditText etNewCell;
  @BindView(R.id.btn_next)
  Button btnNext;

  /**
   * Holds the number captured at the last Next click. The dialog title and the reply handler read
   * this field, not the text field.
   */
  private String newPhone = null;

  public static UpdatePhoneFragment newInstance() {
    return new UpdatePhoneFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
    View view = inflater.inflate(R.layout.update_phone_fragment, container,
        false);
    // A clickable root consumes touches, so they do not reach views behind this fragment.
    view.setClickable(true);
    bindViews(view);

    etNewCell.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enabled state follows only text changes; before any typing it comes from the layout.
        btnNext.setEnabled(!StringHelper.isEmpty(etNewCell.getText().toString()));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    return view;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return true;
  }

  @Override
  public void onResume() {
    super.onResume();
    etNewCell.requestFocus();
    etNewCell.setFocusable(true);
    // Focus and soft input are requested on every resume. onDestroyView makes the same toggle call
    // again.
    DensityUtils.toggleSoftInput(getContext(), etNewCell);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    DensityUtils.toggleSoftInput(getContext(), etNewCell);
  }

  @OnClick(R.id.btn_next)
  public void btnNextClick() {
    newPhone = etNewCell.getText().toString();
    // The empty check still matters because the button's state is only updated once text changes.
    if (newPhone.isEmpty()) {
      ToastHelper.show(R.string.enter_new_cell_phone);
      return;
    }

    // PhoneValidator decides the format; a failing number shows the not_standard toast and no
    // dialog.
    if (!PhoneValidator.isValidPhone(newPhone)) {
      ToastHelper.show(R.string.not_standard);
      return;
    }

    showConfirmDialog();
  }

  private void showConfirmDialog() {
    // A fresh dialog is built on each click, unlike the cached builders in
    // InputValidationCodeFragment. Its title is the send_phone text followed by newPhone.
    CommonDialogService.getInstance().createDialog(hostContext)
        .setTitle(getString(R.string.send_phone) + newPhone)
        .setMessage(R.string.verification_code_interception)
        .addButton(R.string.dialog_cancel, CommonDialog::dismiss, null)
        .addButton(R.string.well, dialog -> {
          // The reply handler shows the success toast and pushes the code-entry screen; it does
          // not read the response's success flag.
          ClassroomUserFacade.getInstance().requestActivation(newPhone).subscribe(
              new ValueListener.ValueListenerBase() {
                @Override
                public void onValue(Object value) {
                  handleResponse((BooleanResponse) value);
                }

                public void handleResponse(BooleanResponse response) {
                  ToastHelper.show(R.string.access_validation_success);
                  // The reply arrives asynchronously, so the fragment may already be detached; in
                  // that case nothing is pushed.
                  if (getActivity() == null) {
                    return;
                  }
                  ((MeAccountsActivity) getActivity())
                          .pushFragment(InputValidationCodeFragment
                                  .newInstance(newPhone));
                }
              });
          // The dialog is dismissed right after subscribing, without waiting for the reply.
          dialog.dismiss();
        }, null).show(hostActivity.getSupportFragmentManager(),"VerificationCodeInterceptionDialog");
  }

}
