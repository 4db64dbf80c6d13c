/*
 * Lets the user pick an AM and a PM working-hour range with two wheel pickers and hands them to
 * the hosting SlipSettingWorkingActivity. Tapping one of the four time views records which bound
 * is being edited, moves that half's wheels to the stored time and shows its picker. Save reads
 * the wheels into a new WorkTime, updates the text view through the activity and hides both
 * pickers. The preservation button checks that each end is after its start before copying all four
 * times to the activity and calling saveWorkingTime. The host must be a
 * SlipSettingWorkingActivity, because initWheels casts getActivity() to it.
 */
package org.ixnozo.blackboard.android.features.chat.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;

import com.baidu.mobstat.StatService;
import com.common.module.facade.base.ui.BaseFragment;
import com.common.module.region.DensityUtils;
import com.common.module.skin.SkinResources;
import com.common.module.view.TosAdapterView;
import com.common.module.view.TosGallery;
import com.common.module.view.ToastHelper;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.WorkTime;

import java.util.Calendar;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.activity.SlipSettingWorkingActivity;
import org.ixnozo.blackboard.android.model.Content;
import org.ixnozo.blackboard.android.ui.widget.PublicTimerSelectorViewOld;
import org.ixnozo.blackboard.android.ui.widget.WheelTextView;
import org.ixnozo.blackboard.android.ui.widget.WheelView;

/**
 * 时间选择器
 */
public class SlipSetUpWorkingTimerFragment extends BaseFragment implements View.OnClickListener{
    /**
     * These five fields are assigned by SlipSetUpWorkingTimerFragment_ViewBinding, which is why
     * they are not private.
     */
    @BindView(R.id.tv_amStartTimer)
    TextView tvAmStartTimer;
    @BindView(R.id.tv_amEndTimer)
    TextView tvAmEndTimer;
    @BindView(R.id.tv_pmStartTimer)
    TextView tvPmStartTimer;
    @BindView(R.id.tv_pmEndTimer)
    TextView tvPmEndTimer;
    @BindView(R.id.btn_preservation)
    TextView btnPreservation;

    /**
     * initTimes assigns all four, and each save in saveWheelSelection replaces one of them with a
     * new WorkTime instead of changing the existing object.
     */
    private WorkTime amStartTime, amEndTime, pmStartTime, pmEndTime;
    private PublicTimerSelectorViewOld amTimerSelector;
    private PublicTimerSelectorViewOld pmTimerSelector;
    private SlipSettingWorkingActivity settingActivity;
    private View rootView;
    private WheelView amHourWheel = null;
    private WheelView amMinuteWheel = null;
    private WheelView pmHourWheel = null;
    private WheelView pmMinuteWheel = null;
    /**
     * Label arrays for the wheels; TimeWheelAdapter treats arrays of length 12, 60 and 2 specially
     * when a position runs past the end.
     */
    private String[] minuteValues = Content.getMinsArray();
    private String[] amHourValues = Content.getAmHoursArray();
    private String[] pmHourValues = Content.getPmHoursArray();
    /**
     * minutesAdapter is shared by the AM and PM minute wheels.
     */
    private TimeWheelAdapter amHoursAdapter, pmHoursAdapter, minutesAdapter;
    /**
     * Found inside the picker views in initWheels; both cancel buttons carry R.id.cancel and are
     * handled by one case in onClick.
     */
    private TextView amSaveButton, amCancelButton;
    private TextView pmSaveButton, pmCancelButton;
    // 0 = start time, 1 = end time
    private int amEditTarget = -1;
    /**
     * Same encoding as amEditTarget but for the PM picker; while it is -1, a PM save writes
     * nothing and updates no text view.
     */
    private int pmEditTarget = -1;

    /**
     * Takes no arguments; all state comes from the host activity once the view is created.
     */
    public static SlipSetUpWorkingTimerFragment newInstance(){
        SlipSetUpWorkingTimerFragment fragment = new SlipSetUpWorkingTimerFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_slip_setup_working_timer, null);
        bindViews(rootView);
        // Order matters: initWheels sets settingActivity and finds the picker buttons, initTimes
        // then reads from settingActivity, and bindClickListeners needs both the bound text views
        // and those buttons.
        initWheels();
        initTimes();
        bindClickListeners();
        return rootView;
    }

    /**
     * Fills the four WorkTime fields from the activity when it already holds both AM bounds,
     * otherwise from the defaults 07:00-11:59 and 13:00-19:00.
     */
    private void initTimes(){
        amStartTime = new WorkTime();
        amEndTime = new WorkTime();
        pmStartTime = new WorkTime();
        pmEndTime = new WorkTime();
        // Only the AM pair is checked; the PM times are then taken from onBackground and
        // onForeground as they are, without their own check.
        if(settingActivity.getAmStartTime() != null && settingActivity.getAmEndTime() != null){
            amEndTime = settingActivity.getAmEndTime();
            amStartTime = settingActivity.getAmStartTime();
            pmEndTime = settingActivity.onBackground();
            pmStartTime = settingActivity.onForeground();;

            // Zero-padded HH:MM, so hour 7 and minute 5 show 07:05; the default branch below does
            // not write to the text views.
            tvAmStartTimer.setText(String.format("%02d:%02d", amStartTime.getHour(), amStartTime.getMinute()));
            tvAmEndTimer.setText(String.format("%02d:%02d", amEndTime.getHour(), amEndTime.getMinute()));
            tvPmStartTimer.setText(String.format("%02d:%02d", pmStartTime.getHour(), pmStartTime.getMinute()));
            tvPmEndTimer.setText(String.format("%02d:%02d", pmEndTime.getHour(), pmEndTime.getMinute()));
        }else{
            amStartTime.setTime(7, 0);
            amEndTime.setTime(11, 59);
            pmStartTime.setTime(13, 00);
            pmEndTime.setTime(19, 00);
        }

    }
    /**
     * Finds the two pickers and their save and cancel buttons, sets up each hour and minute wheel
     * with cyclic scrolling, half alpha for unselected rows, the shared selection listener and an
     * adapter, then preselects the current time.
     */
    private void initWheels(){
        // Throws ClassCastException if the host is another activity; initTimes and
        // TimeWheelAdapter.getView use this field, so it must be set before either runs.
        settingActivity = (SlipSettingWorkingActivity)getActivity();
        amTimerSelector =
                (PublicTimerSelectorViewOld)rootView.findViewById(R.id.public_amTimer);
        pmTimerSelector =
                (PublicTimerSelectorViewOld)rootView.findViewById(R.id.public_pmTimer);
        amTimerSelector.setViewType(0);
        pmTimerSelector.setViewType(0);
        amSaveButton = (TextView)amTimerSelector.findViewById(R.id.save);
        pmSaveButton = (TextView)pmTimerSelector.findViewById(R.id.save);
        amSaveButton.setText(R.string.save);
        pmSaveButton.setText(R.string.save);
        amCancelButton = (TextView)amTimerSelector.findViewById(R.id.cancel);
        pmCancelButton = (TextView)pmTimerSelector.findViewById(R.id.cancel);
        // The pickers' own header (rl_1) has no listener here: 取消 and 保存 sit under the wheels.
        amTimerSelector.findViewById(R.id.rl_1).setVisibility(View.GONE);
        pmTimerSelector.findViewById(R.id.rl_1).setVisibility(View.GONE);
        // The adapters are built here, with the fragment attached, because their constructor calls
        // getActivity() for the row height.
        amHoursAdapter = new TimeWheelAdapter(amHourValues);
        pmHoursAdapter = new TimeWheelAdapter(pmHourValues);
        minutesAdapter = new TimeWheelAdapter(minuteValues);
        amHourWheel = (WheelView)amTimerSelector.findViewById(R.id.wheel1);
        amMinuteWheel = (WheelView)amTimerSelector.findViewById(R.id.wheel2);
        pmHourWheel = (WheelView)pmTimerSelector.findViewById(R.id.wheel1);
        pmMinuteWheel = (WheelView)pmTimerSelector.findViewById(R.id.wheel2);
        amHourWheel.setScrollCycle(true);
        amMinuteWheel.setScrollCycle(true);
        pmHourWheel.setScrollCycle(true);
        pmMinuteWheel.setScrollCycle(true);
        amHourWheel.setOnItemSelectedListener(wheelSelectionListener);
        amMinuteWheel.setOnItemSelectedListener(wheelSelectionListener);
        pmHourWheel.setOnItemSelectedListener(wheelSelectionListener);
        pmMinuteWheel.setOnItemSelectedListener(wheelSelectionListener);
        amHourWheel.setUnselectedAlpha(0.5f);
        amMinuteWheel.setUnselectedAlpha(0.5f);
        pmHourWheel.setUnselectedAlpha(0.5f);
        pmMinuteWheel.setUnselectedAlpha(0.5f);
        amHourWheel.setAdapter(amHoursAdapter);
        amMinuteWheel.setAdapter(minutesAdapter);
        pmHourWheel.setAdapter(pmHoursAdapter);
        pmMinuteWheel.setAdapter(minutesAdapter);


        // Both pickers start on the current time with the hour in 12-hour form: 15:40 gives hour
        // 3, so the hour wheels select position 2 and the minute wheels position 40; 00:xx becomes
        // 12 and 12:xx stays 12, giving position 11.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        if(hour > 12){
            hour -= 12;
        }else if(hour == 0){
            hour = 12;
        }
        amHourWheel.setSelection(hour - 1, true);
        amMinuteWheel.setSelection(min, true);
        pmHourWheel.setSelection(hour - 1, true);
        pmMinuteWheel.setSelection(min, true);
        amTimerSelector.setViewType(3);
        pmTimerSelector.setViewType(3);
    }
    /**
     * The save buttons get their own listener objects; every other clickable view is handled by
     * this fragment's onClick, which switches on the view id.
     */
    private void bindClickListeners(){
        amSaveButton.setOnClickListener(new SlipSetUpWorkingTimerAmSaveClickListener(this));
        pmSaveButton.setOnClickListener(new SlipSetUpWorkingTimerPmSaveClickListener(this));
        amCancelButton.setOnClickListener(this);
        pmCancelButton.setOnClickListener(this);
        tvAmStartTimer.setOnClickListener(this);
        tvAmEndTimer.setOnClickListener(this);
        tvPmStartTimer.setOnClickListener(this);
        tvPmEndTimer.setOnClickListener(this);
        btnPreservation.setOnClickListener(this);
    }
     /**
      * Entry points for the two save listeners; both go through applyPickedTime, and the clicked
      * view is not read.
      */
     final void onAmSaveClicked(View v){
        applyPickedTime(true);
    }
    final void onPmSaveClicked(View v){
        applyPickedTime(false);
    }

    /**
     * Supplies fixed-height WheelTextView rows for the wheels; getView maps a position past the
     * end of the array back into it for the 12, 60 and 2 length cases.
     */
    private class TimeWheelAdapter extends BaseAdapter{
        /**
         * Holds 40 until the constructor replaces it with the DensityUtils.dipToPx result, which
         * then serves as the row height in pixels.
         */
        int itemHeight = 40;
        String[] values;
        TimeWheelAdapter(String[] values){
            itemHeight = DensityUtils.dipToPx(getActivity(), itemHeight);
            this.values = values;
        }

        @Override
        public int getCount() {
            // A null array yields zero rows instead of failing.
            return null != values ? values.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // Builds a new row view on each call instead of returning the label string.
            return createItemView(position);
        }
        public View createItemView(int position){
            return getView(position, null, null);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WheelTextView wtv = null;
            // Size, gravity and colour are applied only to views created here; a recycled
            // convertView keeps its current style and only gets new text below.
            if(null == convertView){
                convertView = new WheelTextView(settingActivity);
                convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
                wtv = (WheelTextView)convertView;
                wtv.setTextSize(16);
                wtv.setGravity(Gravity.CENTER);
                wtv.setTextColor(SkinResources.getInstance().getColor(R.color.com_button_neighbor_color));
            }
            // For a 12-entry array, positions from 12 upward are shifted down by 11 and 23 lands
            // on 0: position 12 shows index 1, 22 shows index 11 and 23 shows index 0.
            if(12 == values.length && position >= 12){
                position = position - 11;
                if(position == values.length){
                    position = 0;
                }
            }
            // For 60 or 2 entries, only the position equal to the length wraps, to index 0, so
            // position 60 shows the first minute label.
            if(60 == values.length && position == values.length){
                position = 0;
            }
            if(2 == values.length && position == values.length){
                position = 0;
            }

            // wtv is set only when the view was created in this call; otherwise the recycled
            // convertView is cast to WheelTextView to set the text.
            String val = values[position];
            (null == wtv ? (WheelTextView)convertView : wtv).setText(val);
            return convertView;
        }
    }

    /**
     * Enlarges the selected row to size 24 and sets its direct neighbours among the parent's
     * children back to 16; parseInt throws if the selected view's tag is missing or not a number.
     */
    private TosAdapterView.OnItemSelectedListener wheelSelectionListener =  new TosAdapterView.OnItemSelectedListener() {
        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {

        }

        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
            WheelTextView itemView = (WheelTextView) view;
            itemView.setTextSize(24);
            itemView.setTextColor(SkinResources.getInstance().getColor(R.color.com_button_neighbor_color));
            int index = Integer.parseInt(view.getTag().toString());
            // The bounds checks keep the neighbour lookups inside the parent's child range, so the
            // first and last children have one neighbour each.
            if(index < parent.getChildCount() - 1){
                ((WheelTextView) parent.getChildAt(index + 1)).setTextSize(16);//改为16号
            }
            if(index > 0){
                ((WheelTextView) parent.getChildAt(index - 1)).setTextSize(16);
            }
        }
    };

    /**
     * Reads the chosen half's wheel positions into a new WorkTime for the bound named by its edit
     * target; with a target of -1 no field changes.
     */
    private void saveWheelSelection(boolean isAm){
        if(isAm) {
            int hour = amHourWheel.getSelectedItemPosition();
            int minute = amMinuteWheel.getSelectedItemPosition();
            if (amEditTarget == 0) {
                amStartTime = new WorkTime();
                amStartTime.setHour(hour);
                amStartTime.setMinute(minute);

            } else if (amEditTarget == 1) {
                amEndTime = new WorkTime();
                amEndTime.setHour(hour);
                amEndTime.setMinute(minute);
            }
        }else{
            // PM hours are the wheel position plus 12, so position 1 gives 13; AM positions above
            // are stored as hours unchanged.
            int hour = pmHourWheel.getSelectedItemPosition() + 12;
            int minute = pmMinuteWheel.getSelectedItemPosition();
            if (pmEditTarget == 0) {
                pmStartTime = new WorkTime();
                pmStartTime.setHour(hour);
                pmStartTime.setMinute(minute);

            } else if (pmEditTarget == 1) {
                pmEndTime = new WorkTime();
                pmEndTime.setHour(hour);
                pmEndTime.setMinute(minute);
            }
        }
    }

    /**
     * Returns true only when the end is strictly later than the start and shows the illegal-format
     * toast otherwise: 07:00 to 11:59 passes, while 09:30 to 09:30 and 11:00 to 10:00 fail.
     */
    private boolean isEndAfterStart(int startHour, int startMinute, int endHour, int endMinute){
        boolean isOrder = true;
        if(endHour > startHour){
            isOrder = true;
        }else if(endHour == startHour){
            if(endMinute > startMinute){
                isOrder = true;
            }else{
                ToastHelper.ToastUtils.show(R.string.input_time_format_illegal);
                isOrder = false;
            }
        }else{
            ToastHelper.ToastUtils.show(R.string.input_time_format_illegal);
            isOrder = false;
        }
        return isOrder;
    }

    /**
     * Stores the wheel choice, then passes the hour and minute, the matching text view and the
     * WorkTime to the activity's updateTimeView for the bound being edited; with an edit target of
     * -1, only the hiding at the end happens.
     */
    private void applyPickedTime(boolean isAm){
        saveWheelSelection(isAm);
        if(isAm){
            if(amEditTarget == 1){
                //改变結束時間
                int[] _amTime = new int[]{amEndTime.getHour(), amEndTime.getMinute()};
                settingActivity.updateTimeView(_amTime, tvAmEndTimer, amEndTime);
            }else if(amEditTarget == 0){
                //改变開始時間
                int[] _amTime = new int[]{amStartTime.getHour(), amStartTime.getMinute()};
                settingActivity.updateTimeView(_amTime, tvAmStartTimer, amStartTime);
            }
        }else{
            if(pmEditTarget == 1){
                //改變結束時間
                int[] _pmTime = new int[]{pmEndTime.getHour(), pmEndTime.getMinute()};
                settingActivity.updateTimeView(_pmTime, tvPmEndTimer, pmEndTime);
            }else if(pmEditTarget == 0){
                //改變開始時間
                int[] _pmTime = new int[]{pmStartTime.getHour(), pmStartTime.getMinute()};
                settingActivity.updateTimeView(_pmTime, tvPmStartTimer, pmStartTime);
            }
        }
        // Both pickers are hidden whichever half was saved.
        amTimerSelector.setVisibility(View.GONE);
        pmTimerSelector.setVisibility(View.GONE);
    }
    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        switch (view.getId()){
            case R.id.btn_preservation:
                StatService.onEvent(hostContext, "btn_save_work_time", getString(R.string.btn_save_work_time));
                // The && short-circuits: if the AM range fails, the PM range is not checked, so at
                // most one toast appears, and the activity is updated only when both ranges pass.
                if(isEndAfterStart(amStartTime.getHour(), amStartTime.getMinute(),
                        amEndTime.getHour(), amEndTime.getMinute())
                        && isEndAfterStart(pmStartTime.getHour(), pmStartTime.getMinute(),
                        pmEndTime.getHour(), pmEndTime.getMinute())){
                    settingActivity.setAmStartTime(amStartTime);
                    settingActivity.setAmEndTime(amEndTime);
                    settingActivity.setPmStartTime(pmStartTime);
                    settingActivity.setPmEndTime(pmEndTime);
                    settingActivity.saveWorkingTime(true);
                }
                break;
            // Both cancel buttons share this id, so either one hides both pickers without reading
            // the wheels.
            case R.id.cancel:
                amTimerSelector.setVisibility(View.GONE);
                pmTimerSelector.setVisibility(View.GONE);
                break;
            case R.id.tv_amStartTimer:
                // Records which bound the next AM save writes to, before the wheels are moved.
                amEditTarget = 0;
                // After initTimes both AM fields are non-null, since each holds a new WorkTime or
                // an activity value that was checked for null.
                if(amStartTime != null){
                    // AM hours and minutes are used directly as wheel positions, matching
                    // saveWheelSelection, which reads the positions back unchanged: 7:30 selects
                    // positions 7 and 30.
                    int index = amStartTime.getHour();
                    int index2 = amStartTime.getMinute();
                    amHourWheel.setSelection(index, true);
                    amMinuteWheel.setSelection(index2, true);
                }else{
                    amHourWheel.setSelection(7, true);
                    amMinuteWheel.setSelection(0, true);
                }
                amTimerSelector.setVisibility(View.VISIBLE);
                amTimerSelector.setTitle(getString(R.string.msg_select_time));
                break;
            case R.id.tv_amEndTimer:
                amEditTarget = 1;
                if(amEndTime != null) {
                    int index = amEndTime.getHour();
                    int index2 = amEndTime.getMinute();
                    amHourWheel.setSelection(index, true);
                    amMinuteWheel.setSelection(index2, true);
                }else{
                    amHourWheel.setSelection(11, true);
                    amMinuteWheel.setSelection(59, true);
                }
                amTimerSelector.setVisibility(View.VISIBLE);
                amTimerSelector.setTitle(getString(R.string.msg_select_time));
                break;
            case R.id.tv_pmStartTimer:
                pmEditTarget = 0;
                // pmStartTime can be null here only if onForeground returned null in initTimes.
                if(pmStartTime != null) {
                    // PM positions are the stored hour minus 12, the inverse of the plus 12 in
                    // saveWheelSelection: 13:00 selects hour position 1, which saves back as 13.
                    int index = pmStartTime.getHour() - 12;
                    int index2 = pmStartTime.getMinute();
                    pmHourWheel.setSelection(index, true);
                    pmMinuteWheel.setSelection(index2, true);
                }else{
                    pmHourWheel.setSelection(13, true);
                    pmMinuteWheel.setSelection(0, true);
                }
                pmTimerSelector.setVisibility(View.VISIBLE);
                pmTimerSelector.setTitle(getString(R.string.msg_select_time));
                break;
            case R.id.tv_pmEndTimer:
                pmEditTarget = 1;
                // pmEndTime can be null here only if onBackground returned null in initTimes; the
                // hour is converted to a position the same way as for the start time.
                if(pmEndTime != null) {
                    int index = pmEndTime.getHour() - 12;
                    int index2 = pmEndTime.getMinute();
                    pmHourWheel.setSelection(index, true);
                    pmMinuteWheel.setSelection(index2, true);
                }else{
                    pmHourWheel.setSelection(19, true);
                    pmMinuteWheel.setSelection(0, true);
                }
                pmTimerSelector.setVisibility(View.VISIBLE);
                pmTimerSelector.setTitle(getString(R.string.msg_select_time));
                break;

        }

    }

    /**
     * Adds nothing to the superclass behaviour.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
