/*
 * Shows the saved working schedule: the working days from the hosting activity and four morning
 * and afternoon times formatted as HH:mm, with cancel and modify buttons. The order in
 * onCreateView matters, because initWorkingDays assigns the activity field that updateTimeTexts
 * and onClick read. Cancel logs an event and calls saveWorkingTime(false) on the activity. Modify
 * logs an event and pushes the working-day step again.
 */
package org.ixnozo.blackboard.android.features.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.baidu.mobstat.StatService;
import com.common.module.facade.base.ui.BaseFragment;
import com.ixravel.hunter.library.event.EventDispatcher;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.chat.activity.SlipSettingWorkingActivity;
import org.ixnozo.blackboard.android.features.chat.widget.SlipWorkingDayView;

public class SlipSetUpWorkingTimeFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.tv_cancel_working_time)
    TextView tvCancelWorkingTime;
    @BindView(R.id.tv_update_working_time)
    TextView tvUpdateWorkingTime;
    @BindView(R.id.swd_view)
    SlipWorkingDayView swdView;
    @BindView(R.id.tv_amStartTimer)
    TextView tvAmStartTimer;
    @BindView(R.id.tv_amEndTimer)
    TextView tvAmEndTimer;
    @BindView(R.id.tv_pmStartTimer)
    TextView tvPmStartTimer;
    @BindView(R.id.tv_pmEndTimer)
    TextView tvPmEndTimer;

    /**
     * Assigned in initWorkingDays and read by updateTimeTexts and onClick.
     */
    SlipSettingWorkingActivity activity;
    /**
     * Days passed to swdView. They come either from the activity's pending week or from its saved
     * working time.
     */
    private List<String> workingDays;

    public static SlipSetUpWorkingTimeFragment newInstance() {
        return new SlipSetUpWorkingTimeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_slip_setup_working_time, null);
        bindViews(rootView);
        // Must run before updateTimeTexts, which reads the activity field assigned here.
        initWorkingDays();
        updateTimeTexts();
        bindClickListeners();
        return rootView;
    }

    /**
     * If either pending morning time on the activity is null, all four texts come from
     * getWorkingTime(). Otherwise the morning texts come from getAmStartTime and getAmEndTime, and
     * the afternoon texts come from onForeground and onBackground. Only the two morning values are
     * checked. The %02d:%02d format pads each part, so hour 8 and minute 5 show as "08:05".
     */
    private void updateTimeTexts() {
        if (activity.getAmStartTime() == null || activity.getAmEndTime() == null) {
            tvAmStartTimer.setText(String.format("%02d:%02d", activity.getWorkingTime().getAmStartTime().getHour(), activity.getWorkingTime().getAmStartTime().getMinute()));
            tvAmEndTimer.setText(String.format("%02d:%02d", activity.getWorkingTime().getAmEndTime().getHour(), activity.getWorkingTime().getAmEndTime().getMinute()));
            tvPmStartTimer.setText(String.format("%02d:%02d", activity.getWorkingTime().getPmStartTime().getHour(), activity.getWorkingTime().getPmStartTime().getMinute()));
            tvPmEndTimer.setText(String.format("%02d:%02d", activity.getWorkingTime().getPmEndTime().getHour(), activity.getWorkingTime().getPmEndTime().getMinute()));
        } else {
            tvAmStartTimer.setText(String.format("%02d:%02d", activity.getAmStartTime().getHour(), activity.getAmStartTime().getMinute()));
            tvAmEndTimer.setText(String.format("%02d:%02d", activity.getAmEndTime().getHour(), activity.getAmEndTime().getMinute()));
            tvPmStartTimer.setText(String.format("%02d:%02d", activity.onForeground().getHour(), activity.onForeground().getMinute()));
            tvPmEndTimer.setText(String.format("%02d:%02d", activity.onBackground().getHour(), activity.onBackground().getMinute()));
        }
    }

    /**
     * A non-empty pending week on the activity takes priority. Otherwise the week comes from the
     * saved working time, or is null when there is none. A null activity returns before the day
     * view is set.
     */
    private void initWorkingDays() {
        activity = (SlipSettingWorkingActivity) getActivity();
        if (activity == null) {
            return;
        }
        if (activity.getWeek() != null && !activity.getWeek().isEmpty()) {
            workingDays = activity.getWeek();
        } else {
            workingDays = activity.getWorkingTime() != null ? activity.getWorkingTime().getWeek() : null;
        }
        swdView.setSelectedDays(workingDays);
        swdView.setUpState(1);//1的状态为已经设置了上班日
    }

    private void bindClickListeners() {
        tvCancelWorkingTime.setOnClickListener(this);
        tvUpdateWorkingTime.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // EventDispatcher is notified of every click before the switch on the view id.
        EventDispatcher.onViewClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel_working_time:
                /**百度统计[设置上班时间]取消按钮点击量*/
                StatService.onEvent(MainApplication.installExceptionHandler(), "worktime_cancel", getResources().getString(R.string.worktime_cancel));
                // Logs "worktime_cancel" and then passes false to saveWorkingTime.
                activity.saveWorkingTime(false);
                break;
            case R.id.tv_update_working_time:
                /**百度统计[设置上班时间]修改按钮点击量*/
                StatService.onEvent(MainApplication.installExceptionHandler(), "worktime_change", getResources().getString(R.string.worktime_change));
                // Logs "worktime_change" and then pushes a new day-selection step.
                activity.pushFragmentNow(SlipSetUpWorkingDayFragment.newInstance());
                break;
        }
    }
}
