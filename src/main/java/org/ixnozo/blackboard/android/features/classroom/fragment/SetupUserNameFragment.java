/*
 * Holds a user-name input and a completion button for a host screen. The host supplies the
 * button's click handler through setClickListener and reads the typed name through getEtUserName.
 * The @BindView fields are filled during bindViews, matching the SetupUserNameFragment_ViewBinding
 * class. On each resume the soft keyboard is shown and the input takes focus.
 */
package org.ixnozo.blackboard.android.features.classroom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;

import com.common.module.facade.base.ui.BaseFragment;
import com.common.module.region.DensityUtils;

import org.ixnozo.blackboard.android.R;

public class SetupUserNameFragment extends BaseFragment {
    @BindView(R.id.et_user_name)
    EditText etUserName;
    @BindView(R.id.btn_completeCreation)
    Button btnCompleteCreation;
    private View.OnClickListener clickListener;

    public static SetupUserNameFragment newInstance() {
        return new SetupUserNameFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_user_name, null);
        bindViews(view);
        // The listener is applied only here, when the view is created, so setClickListener must
        // come before onCreateView. A later call is stored but never reaches the button.
        bindClickListener();
        return view;
    }

    private void bindClickListener() {
        if (clickListener != null) {
            btnCompleteCreation.setOnClickListener(clickListener);
        }
    }

    public EditText getEtUserName() {
        return etUserName;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not just the first, so coming back to the fragment reopens
        // the keyboard.
        DensityUtils.showSoftInput(getContext(), etUserName);
        etUserName.requestFocus();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
