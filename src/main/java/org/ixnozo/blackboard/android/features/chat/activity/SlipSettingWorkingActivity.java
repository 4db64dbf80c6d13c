/*
 * Hosts the working-hours screen for the paper-slip setting. It loads the current
 * PrivateChatSetting through SlipSettingPresenter and copies its week list and four WorkTime
 * values into fields that child fragments read and edit through the getters and setters. It then
 * shows one of two fragments, depending on whether working time is enabled. The activity keeps its
 * own list of pushed fragments as a back stack: the toolbar back button and the back key pop the
 * top entry while more than one remains, and otherwise finish the screen. saveWorkingTime sends
 * the current fields, and the onSaved callback either restarts the stack with the working-time
 * fragment or closes the activity.
 */
package org.ixnozo.blackboard.android.features.chat.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixravel.commons.Logger2;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.request.privatechat.PaperSlipSettingRequest;
import com.ixravel.logic.model.PrivateChatSetting;
import com.ixravel.logic.model.WorkTime;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.fragment.SlipNullSetUpWorkingTimeFragment;
import org.ixnozo.blackboard.android.features.chat.fragment.SlipSetUpWorkingDayFragment;
import org.ixnozo.blackboard.android.features.chat.fragment.SlipSetUpWorkingTimeFragment;
import org.ixnozo.blackboard.android.features.chat.fragment.SlipSetUpWorkingTimerFragment;
import org.ixnozo.blackboard.android.features.chat.slip.SlipSettingPresenter;
import org.ixnozo.blackboard.android.features.main.activity.PagerActivity;

public class SlipSettingWorkingActivity extends PagerActivity<PrivateChatSetting> {

    /**
     * Created in initPresenter during onCreate. saveWorkingTime and finishRefresh both use it, so
     * neither may run before onCreate.
     */
    private SlipSettingPresenter presenter;
    /**
     * The last setting passed to applySetting, which getWorkingTime returns. It stays null until
     * the first load delivers a result.
     */
    private PrivateChatSetting setting;

    /**
     * applySetting fills these four times, either from the loaded setting or from fixed defaults.
     * saveWorkingTime copies only the non-null ones into the request.
     */
    private WorkTime amStartTime;
    private WorkTime amEndTime;
    private WorkTime pmStartTime;
    private WorkTime pmEndTime;

    /**
     * Selected weekdays. applySetting refills this list in place, so anyone holding the same
     * reference sees the new content. The exception is a setting without a week, where a fresh
     * empty list replaces the field.
     */
    List<String> week = new ArrayList<>();
    /**
     * The activity's own back stack. Its last entry decides the title and is the one back
     * navigation removes.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Holds the flag from the last saveWorkingTime call, so onSaved can choose between staying on
     * the screen and finishing.
     */
    private boolean workingTimeEnabled = false;

    public List<String> getWeek() {
        return week;
    }

    public void setWeek(List<String> week) {
        this.week = week;
    }

    public WorkTime getAmStartTime() {
        return amStartTime;
    }

    public void setAmStartTime(WorkTime amStartTime) {
        this.amStartTime = amStartTime;
    }

    public WorkTime getAmEndTime() {
        return amEndTime;
    }

    public void setAmEndTime(WorkTime amEndTime) {
        this.amEndTime = amEndTime;
    }

    /**
     * Returns pmStartTime, the value stored by setPmStartTime.
     */
    public WorkTime onForeground() {
        return pmStartTime;
    }

    public void setPmStartTime(WorkTime pmStartTime) {
        this.pmStartTime = pmStartTime;
    }

    /**
     * Returns pmEndTime, the value stored by setPmEndTime.
     */
    public WorkTime onBackground() {
        return pmEndTime;
    }

    public void setPmEndTime(WorkTime pmEndTime) {
        this.pmEndTime = pmEndTime;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set first, because fragment transactions later target R.id.container
        // inside it.
        setContentView(R.layout.slip_setting_working_activity);
        dispatchDelegateEvent();
        initPresenter();
        initToolbar();
    }

    /**
     * Builds a PaperSlipSettingRequest from the current fields and hands it to the presenter; the
     * result arrives in onSaved. Times that are still null are not set on the request. After a
     * disabled setting is loaded, the times sent are the defaults that applySetting filled in.
     */
    public void saveWorkingTime(boolean enableWokingTime) {
        workingTimeEnabled = enableWokingTime;
        PaperSlipSettingRequest request = new PaperSlipSettingRequest();
        request.setEnableWokingTime(enableWokingTime);
        if (amStartTime != null) {
            request.setAmStartTime(amStartTime);
        }
        if (amEndTime != null) {
            request.setAmEndTime(amEndTime);
        }
        if (pmStartTime != null) {
            request.setPmStartTime(pmStartTime);
        }
        if (pmEndTime != null) {
            request.setPmEndTime(pmEndTime);
        }
        request.setNewPeriod(true);
        request.setWeek(getWeek());

        presenter.saveSetting(request);
    }

    private void initPresenter() {
        presenter = new SlipSettingPresenter(this);
        presenter.loadSetting(Myself.get().getUserId());
        presenter.setListener(new SlipSettingPresenter.SlipSettingListener() {
            @Override
            public void onSaved() {
                // A result can arrive after the activity is destroyed, so fragment transactions
                // and finish are skipped then.
                if (isActivityDestroyed()) {
                    return;
                }
                // With working time enabled, every tracked fragment is removed and the
                // working-time fragment is added fresh. The stack then holds one entry, so a later
                // back press finishes the screen.
                if (workingTimeEnabled) {
                    finishLoadMore();
                    pushFragmentNow(SlipSetUpWorkingTimeFragment.newInstance());
                } else {
                    SlipSettingWorkingActivity.this.finish();
                }
            }

            @Override
            public void onLoaded(PrivateChatSetting setting) {
                if (isActivityDestroyed()) {
                    return;
                }
                // applySetting runs before the push, so the new fragment already sees the loaded
                // week and times.
                applySetting(setting);
                if (setting.isEnableWokingTime()) {
                    pushFragment(SlipSetUpWorkingTimeFragment.newInstance());
                } else {
                    pushFragment(SlipNullSetUpWorkingTimeFragment.newInstance());
                }
            }
        });
    }

    public PrivateChatSetting getWorkingTime() {
        return setting;
    }

    /**
     * Stores the setting and mirrors it into the week list and the four times. If week was set to
     * null through setWeek, the whole block is skipped, so only the setting is stored and the
     * times keep their old values.
     */
    public void applySetting(PrivateChatSetting setting) {
        this.setting = setting;
        if (week != null) {
            week.clear();
            if (setting.getWeek() != null) {
                week.addAll(setting.getWeek());
            } else {
                week = new ArrayList<>();
            }
            // When working time is disabled, the server's times are replaced with fixed defaults,
            // so the editor always starts from known values.
            if (setting.isEnableWokingTime()) {
                amStartTime = setting.getAmStartTime();
                amEndTime = setting.getAmEndTime();
                pmStartTime = setting.getPmStartTime();
                pmEndTime = setting.getPmEndTime();
            } else {
                amStartTime = new WorkTime(7, 0);
                amEndTime = new WorkTime(11, 59);
                pmStartTime = new WorkTime(13, 0);
                pmEndTime = new WorkTime(19, 0);
            }
        }
    }

    private void initToolbar() {
        getTitleView().setTitleText(R.string.working_hours);
        getTitleView().setBackBtnOnClick(v -> {
            // Same rule as onKeyDown: pop the top fragment while more than one is tracked,
            // otherwise leave the screen.
            if (fragments.size() > 1) {
                popFragment(fragments.get(fragments.size() - 1));
            } else {
                this.finish();
            }
        });
    }

    /**
     * Replaces whatever the container shows. The fragment is recorded and the title updated before
     * the commit, so a transaction that throws is only logged and the fragment still counts as the
     * top of the stack.
     */
    public void pushFragment(Fragment fragment) {
        fragments.add(fragment);
        updateTitle(fragment);
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
    }

    /**
     * Adds on top of the container's current content instead of replacing it. Unlike pushFragment,
     * an exception from the commit is not caught here.
     */
    public void pushFragmentNow(Fragment fragment) {
        fragments.add(fragment);
        updateTitle(fragment);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment)
                .commit();
    }

    /**
     * Removes every tracked fragment from the manager, one transaction each, then empties the
     * list. Nothing happens when no fragment is tracked.
     */
    public void finishLoadMore() {
        if (fragments.isEmpty()) {
            return;
        }
        for (int i = 0; i < fragments.size(); i++) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragments.get(i))
                    .commit();
        }
        fragments.clear();
    }

    /**
     * When the list is already empty, the fragment is only removed from the manager and the title
     * is left alone. Otherwise it is dropped from the list, and the title follows the new top
     * entry or falls back to the working-hours title.
     */
    public void popFragment(Fragment fragment) {
        if (fragments.isEmpty()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commit();
            return;
        }
        fragments.remove(fragment);
        if (!fragments.isEmpty()) {
            Fragment current = fragments.get(fragments.size() - 1);
            updateTitle(current);
        } else {
            getTitleView().setTitleText(R.string.working_hours);
        }
        getSupportFragmentManager()
                .beginTransaction()
                .remove(fragment)
                .commit();
    }

    /**
     * Maps the fragment's type to a back-button label and a title. Any other type leaves the
     * toolbar as it is.
     */
    public void updateTitle(Fragment fragment) {
        if ((fragment instanceof SlipSetUpWorkingTimeFragment) || (fragment instanceof SlipNullSetUpWorkingTimeFragment)) {
            getTitleView().setBackBtnPadding(R.string.back_20083_1).setTitleText(R.string.working_hours);
        } else if (fragment instanceof SlipSetUpWorkingDayFragment) {
            getTitleView().setBackBtnPadding(R.string.back_20086_1).setTitleText(R.string.frequency_weekday);
        } else if (fragment instanceof SlipSetUpWorkingTimerFragment) {
            getTitleView().setBackBtnPadding(R.string.back_20087_1).setTitleText(R.string.slip_working_hours);
        }
    }

    /**
     * tmpHour must hold at least two entries: index 0 becomes the hour and index 1 the minute.
     * Both are written into the given WorkTime in place, so the activity's own field changes when
     * one of its times is passed.
     */
    public void updateTimeView(int[] tmpHour, TextView timerText, WorkTime workTime) {
        workTime.setHour(tmpHour[0]);
        workTime.setMinute(tmpHour[1]);
        timerText.setText(String.format("", tmpHour[0], tmpHour[1]));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here without calling super, so it steps through the activity's own
        // fragment list.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragments.size() > 1) {
                popFragment(fragments.get(fragments.size() - 1));
            } else {
                this.finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reloads the setting after a refresh. onLoaded will then push another fragment onto the
     * tracked list.
     */
    @Override
    public void finishRefresh() {
        super.finishRefresh();
        presenter.loadSetting(Myself.get().getUserId());
    }
}
