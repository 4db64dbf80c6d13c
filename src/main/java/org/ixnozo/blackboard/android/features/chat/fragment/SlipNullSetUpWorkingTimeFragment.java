/*
 * Shows the screen used when no working time has been set yet. Its one button records a
 * StatService event and pushes the working-day step onto the hosting activity. The click handler
 * casts getActivity() to SlipSettingWorkingActivity, so the fragment must be hosted by that
 * activity.
 */
package org.ixnozo.blackboard.android.features.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mobstat.StatService;
import com.common.module.facade.base.ui.BaseFragment;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.chat.activity.SlipSettingWorkingActivity;

public class SlipNullSetUpWorkingTimeFragment extends BaseFragment {
    @BindView(R.id.tv_setup_working_timer)
    TextView btnSetupWorkingTimer;

    public static SlipNullSetUpWorkingTimeFragment newInstance() {
        return new SlipNullSetUpWorkingTimeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding runs on the freshly inflated root before it is returned, so btnSetupWorkingTimer
        // and the click handler refer to this layout.
        View rootView = inflater.inflate(R.layout.fragment_slip_null_setup_working_time, null);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Logs the "worktime_set" event before pushing the day-selection step.
     */
    @OnClick(R.id.tv_setup_working_timer)
    public void setUpWorkingTimeClick(){
        /**百度统计[设置上班时间]点击量*/
        StatService.onEvent(MainApplication.installExceptionHandler(), "worktime_set", getResources().getString(R.string.worktime_set));
        ((SlipSettingWorkingActivity) getActivity()).pushFragmentNow(SlipSetUpWorkingDayFragment.newInstance());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
