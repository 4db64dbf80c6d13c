/*
 * Lets the user pick working days. The current selection is read from the hosting
 * SlipSettingWorkingActivity and shown in a SlipWorkingDayView. The next button is enabled only
 * while at least one day is selected. On next, the days are written back to the activity and the
 * time step is pushed. The activity holds the state shared across these steps, so it must be the
 * host.
 */
package org.ixnozo.blackboard.android.features.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.module.facade.base.ui.BaseFragment;
import com.common.module.view.ToastHelper;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.activity.SlipSettingWorkingActivity;
import org.ixnozo.blackboard.android.features.chat.widget.SlipWorkingDayView;

public class SlipSetUpWorkingDayFragment extends BaseFragment {
    @BindView(R.id.swd_view)
    SlipWorkingDayView swdView;
    @BindView(R.id.btn_next_step)
    TextView btnNextStep;

    private SlipSettingWorkingActivity activity;

    public static SlipSetUpWorkingDayFragment newInstance() {
        return new SlipSetUpWorkingDayFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_slip_setup_working_day, null);
        bindViews(rootView);
        initViews();
        return rootView;
    }

    /**
     * A null or empty list disables the button. For example, one selected day enables it and zero
     * selected days disables it.
     */
    private void updateNextButton(List<String> selectedDays) {
        btnNextStep.setEnabled(selectedDays != null && !selectedDays.isEmpty());
    }

    private void initViews() {
        // Cached because nextStepClick later uses the same activity to store days and push the
        // next step.
        activity = (SlipSettingWorkingActivity) getActivity();
        updateNextButton(activity.getWeek());
        swdView.setSelectedDays(activity.getWeek());
        swdView.setUpState(2);
        // Each tap on a day re-evaluates the button from the view's current day list.
        swdView.setWorkingDayOnCLick(view -> updateNextButton(swdView.getDayList()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Checks the selection again and shows the election_day toast when it is empty. setWeek must
     * run before the push so that the next step can read the chosen days from the activity.
     */
    @OnClick(R.id.btn_next_step)
    public void nextStepClick() {
        if (swdView.getDayList() == null || swdView.getDayList().isEmpty()) {
            ToastHelper.ToastUtils.show(R.string.election_day);
            return;
        }
        activity.setWeek(swdView.getDayList());
        activity.pushFragmentNow(SlipSetUpWorkingTimerFragment.newInstance());
    }
}
