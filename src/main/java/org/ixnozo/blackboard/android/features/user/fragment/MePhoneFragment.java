/*
 * Shows the signed-in user's mobile number split into groups and pushes UpdatePhoneFragment when
 * the update button is pressed.
 */
package org.ixnozo.blackboard.android.features.user.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.module.facade.base.ui.BaseFragment;
import com.ixravel.logic.entity.Myself;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.user.activity.MeAccountsActivity;

public class MePhoneFragment extends BaseFragment {

  TextView phoneText;

  public static MePhoneFragment newInstance() {
    return new MePhoneFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.me_phone_fragment, container,
        false);
    phoneText = view.findViewById(R.id.phone_text);
    view.findViewById(R.id.btn_update_phone).setOnClickListener(this::onUpdatePhoneClick);
    showMaskedPhone();
    return view;
  }

  final void onUpdatePhoneClick(View v) {
    openUpdatePhone();
  }

  private void showMaskedPhone() {
    String phone = Myself.get().getMobile();
    // The number is grouped 3-4-rest, so "12345678901" becomes "123 4567 8901". An empty number,
    // or one of seven characters or fewer, leaves the text as the layout set it.
    if (!TextUtils.isEmpty(phone) && phone.length() > 7) {
      phoneText.setText(
          new StringBuilder()
              .append(phone, 0, 3).append(" ")
              .append(phone, 3, 7).append(" ")
              .append(phone.substring(7)));
    }
  }

  /**
   * The cast requires the host activity to be MeAccountsActivity; any other host throws
   * ClassCastException.
   */
  private void openUpdatePhone() {
    ((MeAccountsActivity)getActivity())
        .pushFragment(UpdatePhoneFragment.newInstance());
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }
}
