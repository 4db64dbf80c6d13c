/*
 * Shows a scheduling panel of wheel pickers: a start day, hour and minute set, an end hour and
 * minute set, and a "repeatedly" checkbox that switches between a single send and a daily
 * repeating send. Every constructor runs initViews, which inflates the layout, binds string
 * adapters and selection listeners, and preselects the current time and an end of 23:59. The start
 * listeners share the startDay, startHour and startMin fields and rebuild one summary line from
 * all three. The getters read the wheels' selected positions back, map day labels to formatted
 * dates through DateUtils, and return either description text or epoch millis parsed by
 * StringHelper. Clicks on the two summary rows swap which wheel container is visible and which
 * summary is highlighted.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.module.region.DensityUtils;
import com.common.module.view.TosAdapterView;
import com.common.module.view.TosGallery;
import com.ixravel.hunter.library.event.EventDispatcher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.BiCallback;
import org.ixnozo.blackboard.android.model.Content;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.ScreenUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatLinearLayout;

/**
 * The view is its own click listener, so the first-send row and the end-time row share one onClick
 * switch on the view id.
 */
public class PublicTimerSelectorTimingView extends SkinCompatLinearLayout implements  View.OnClickListener {
	/**
	 * Kept for inflating the layout, converting the adapter's item height from dp and creating
	 * each WheelTextView.
	 */
	private Context context = null;
	private WheelView wheelHour = null;
	private WheelView wheelMin = null;
	private WheelView wheelDay = null;
	private int pendingIndex = 0;
	private WheelView unusedWheel1 = null;
	private WheelView unusedWheel2 = null;
	private WheelView unusedWheel3 = null;
	private StringWheelAdapter hourAdapter;
	private StringWheelAdapter minAdapter;
	private StringWheelAdapter dayAdapter; 
	/**
	 * The getters format the selected wheel position itself as the number, for example hour
	 * position 9 becomes "09", so these arrays must list values in order from zero.
	 */
	private String[] minsArray = Content.getMinsArray();
	/**
	 * Used instead of minsArray for the start minute wheel when dispersionEnabled is set;
	 * getSendTimeDescription then multiplies the position by 5.
	 */
	private String[] minsDispersionArray = Content.getMinsDispersionArray();
	private String[] hoursArray = Content.getHoursArray();
	private BiCallback<String,String> callback;
	/**
	 * Filled from the clock in initViews and used as the hour wheel's first selection.
	 */
	private int currentHour = 0;
	private int spareIndex = 0;
	/**
	 * Built from DateUtils.getUpcomingDayLabels; the day wheel position indexes it directly in
	 * every getter, so positions and labels must stay in step.
	 */
	private String[] dayLabels;
	private LinearLayout llWheel;
	private TextView tvCancel;
	private TextView tvTitle;
	private TextView tvSave;
	private TextView tvHour;
	private TextView tvMin;
	private View rootView;
	/**
	 * These strings hold the last chosen value of each wheel for the summary text; the "00"
	 * defaults appear only until the matching listener has fired.
	 */
	private String startDay = "00";
	private String startHour = "00";	
	private String startMin = "00";
	private String endHour = "00";
	private String endMin = "00";

	/**
	 * All three constructors call initViews right after super, so every view field is bound before
	 * any public method can run.
	 */
	public PublicTimerSelectorTimingView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
    public PublicTimerSelectorTimingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
		initViews();
    }

    public PublicTimerSelectorTimingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
		initViews();
    }
    
    /**
     * Enlarges the selected item to 25 and resets only its direct neighbours to 18. The item's tag
     * must hold its child index as a number string: a tag of "3" shrinks children 2 and 4, and the
     * bounds checks skip a missing neighbour at either end. Every child is cast to WheelTextView,
     * which holds because the adapter creates only that type.
     */
    private void updateWheelTextSizes(TosAdapterView<?> parent, View view){
		((WheelTextView)view).setTextSize(25);
		int pos = Integer.parseInt(view.getTag().toString());
		if (pos < parent.getChildCount() - 1) {
			WheelTextView itemView = (WheelTextView) parent.getChildAt(pos + 1);
			itemView.setTextSize(18);
		}
		if (pos > 0) {
			WheelTextView itemView = (WheelTextView) parent.getChildAt(pos - 1);
			itemView.setTextSize(18);
		}
    }
    
    /**
     * Stores the chosen day label and redraws the first-send summary as "day HH:MM" from the three
     * start fields, whose other two values come from the hour and minute listeners.
     */
    private TosAdapterView.OnItemSelectedListener dayListener = new TosAdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
			updateWheelTextSizes(parent, view);
			startDay = dayLabels[position];
			tvFirstSendTime.setText(startDay + " " + startHour + ":" + startMin);
		}
		@Override
		public void onNothingSelected(TosAdapterView<?> parent) {}
	};
	
	/**
	 * Same summary rebuild as the day listener; the hour string is taken from hoursArray at the
	 * selected position.
	 */
	private TosAdapterView.OnItemSelectedListener hourListener = new TosAdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
			updateWheelTextSizes(parent, view);
			startHour = hoursArray[position];
			tvFirstSendTime.setText(startDay + " " + startHour + ":" + startMin);
		}
		@Override
		public void onNothingSelected(TosAdapterView<?> parent) {}
	};
	
	/**
	 * The minute string is looked up in minsArray by position before the shared summary is
	 * redrawn.
	 */
	private TosAdapterView.OnItemSelectedListener minListener = new TosAdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view, int position,  long id) {
			updateWheelTextSizes(parent, view);
			startMin = minsArray[position];
			tvFirstSendTime.setText(startDay + " " + startHour + ":" + startMin);
		}
		@Override
		public void onNothingSelected(TosAdapterView<?> parent) {}
	};
	
	/**
	 * Updates only the end-time summary, formatted as "HH:MM" followed by a fixed suffix; the
	 * start fields are untouched.
	 */
	private TosAdapterView.OnItemSelectedListener endHourListener = new TosAdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
			updateWheelTextSizes(parent, view);
			endHour = hoursArray[position];
			tvEndTime.setText(endHour + ":" + endMin + "结束");
		}
		@Override
		public void onNothingSelected(TosAdapterView<?> parent) {}
	};
	private LinearLayout llWheelEndTime;
	private WheelView wheelEndTime;
	private StringWheelAdapter endHourAdapter;
	private StringWheelAdapter endMinAdapter;
	private TextView tvEndTime;
	private WheelView wheel1EndTime;
	private WheelView wheel2EndTime;
	private FrameLayout containerFirstSend;
	private FrameLayout containerEndTime;
	private RelativeLayout rlFirstSendTime;
	private TextView tvFirstSendTime;
	private TextView tvFirstSendTimeLeft;
	private RelativeLayout parentPerDayEndTime;
	/**
	 * Read once in initViews to pick the minute array and the first minute position, and again on
	 * every call to getSendTimeDescription.
	 */
	private boolean dispersionEnabled;
	private android.widget.CheckBox cbRepeatedly;
	private ImageView ivFirstSendArrow;
	
	/**
	 * Pairs with endHourListener; both write the same end summary, so each redraw shows the latest
	 * of both values.
	 */
	private TosAdapterView.OnItemSelectedListener endMinListener = new TosAdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view, int position,  long id) {
			updateWheelTextSizes(parent, view);
			endMin = minsArray[position];
			tvEndTime.setText(endHour + ":" + endMin + "结束");
		}
		@Override
		public void onNothingSelected(TosAdapterView<?> parent) {}
	};
	
	private void initViews(){
		// The labels are copied into an array because the day adapter and the getters index them
		// by wheel position.
		List<String> list = new ArrayList<String>(DateUtils.getUpcomingDayLabels());
		dayLabels = new String[list.size()];
		list.toArray(dayLabels);
        LayoutInflater mLayoutInflater = 
        		(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout inside this LinearLayout, so every
        // findViewById below searches its children.
        rootView = mLayoutInflater.inflate(R.layout.time_choice_timing, this);
        tvHour = (TextView) rootView.findViewById(R.id.tv_hour);
        tvMin = (TextView) rootView.findViewById(R.id.tv_min);
        tvCancel = (TextView) rootView.findViewById(R.id.com_tv_title_left);
        tvTitle = (TextView) rootView.findViewById(R.id.com_title);
        tvSave = (TextView) rootView.findViewById(R.id.com_tv_title_right);
		wheelHour = (WheelView) rootView.findViewById(R.id.wheel1);
		wheelMin = (WheelView) rootView.findViewById(R.id.wheel2);
		wheelDay = (WheelView) rootView.findViewById(R.id.wheel3);
		cbRepeatedly = (android.widget.CheckBox) rootView.findViewById(R.id.cbRepeatedly);
		parentPerDayEndTime = (RelativeLayout) rootView.findViewById(R.id.parent_per_day_end_time);
		tvEndTime = (TextView) rootView.findViewById(R.id.tv_end_time);
		rlFirstSendTime = (RelativeLayout) rootView.findViewById(R.id.rl_first_send_time);
		ivFirstSendArrow = (ImageView) rootView.findViewById(R.id.iv_first_send_time_arrow);
		tvFirstSendTime = (TextView) rootView.findViewById(R.id.tv_first_send_time);
		tvFirstSendTimeLeft = (TextView) rootView.findViewById(R.id.tv_first_send_time_left);
		llWheelEndTime = (LinearLayout) rootView.findViewById(R.id.ll_wheel_end_time);
		wheelEndTime = (WheelView) rootView.findViewById(R.id.wheel_end_time);
		wheel1EndTime = (WheelView) rootView.findViewById(R.id.wheel1_end_time);
		wheel2EndTime = (WheelView) rootView.findViewById(R.id.wheel2_end_time);
		containerFirstSend = (FrameLayout) rootView.findViewById(R.id.container_first_send);
		containerEndTime = (FrameLayout) rootView.findViewById(R.id.container_end_time);
		cbRepeatedly.setOnCheckedChangeListener(new RepeatCheckListener(this));
		rlFirstSendTime.setOnClickListener(this);
		parentPerDayEndTime.setOnClickListener(this);
		dayAdapter = new StringWheelAdapter(dayLabels);
		hourAdapter = new StringWheelAdapter(hoursArray);
		// The array is chosen once here, so changing dispersionEnabled after construction does not
		// swap the minute wheel's contents.
		minAdapter = new StringWheelAdapter(
				dispersionEnabled ? minsDispersionArray : minsArray);
		// Hour and minute wheels wrap around, so scrolling past 23 returns to 00; the day wheel
		// stops at the ends of its label list.
		wheelHour.setScrollCycle(true);
		wheelMin.setScrollCycle(true);
		wheelDay.setScrollCycle(false);
		wheelHour.setOnItemSelectedListener(hourListener);
		wheelMin.setOnItemSelectedListener(minListener);
		wheelDay.setOnItemSelectedListener(dayListener);
		wheelDay.setUnselectedAlpha(0.5f);
		wheelHour.setUnselectedAlpha(0.5f);
		wheelMin.setUnselectedAlpha(0.5f);
		wheelHour.setAdapter(hourAdapter);
		wheelMin.setAdapter(minAdapter);
		wheelDay.setAdapter(dayAdapter);
		
		endHourAdapter = new StringWheelAdapter(hoursArray);
		endMinAdapter = new StringWheelAdapter(minsArray);
		wheel1EndTime.setScrollCycle(true);
		wheel2EndTime.setScrollCycle(true);
		wheel1EndTime.setOnItemSelectedListener(endHourListener);
		wheel2EndTime.setOnItemSelectedListener(endMinListener);
		wheel1EndTime.setUnselectedAlpha(0.5f);
		wheel2EndTime.setUnselectedAlpha(0.5f);
		wheel1EndTime.setAdapter(endHourAdapter);
		wheel2EndTime.setAdapter(endMinAdapter);
		
		// The selections come after the adapters are set, since a wheel needs its items before a
		// position can be chosen.
		Calendar now = Calendar.getInstance();
		currentHour = now.get(Calendar.HOUR_OF_DAY);
		int min = now.get(Calendar.MINUTE);
		wheelDay.setSelection(0, true);
		wheelHour.setSelection(currentHour, true);
		// In dispersion mode the minute becomes a step index, for example 12:07 gives 7 / 5 + 1 =
		// 2; otherwise the raw minute is the position.
		wheelMin.setSelection(dispersionEnabled ? (min / 5 + 1) : min, true);
		// Positions 23 and 59 read back as an end time of 23:59.
		wheel1EndTime.setSelection(23, true);
		wheel2EndTime.setSelection(59, true);
		llWheel = (LinearLayout) rootView.findViewById(R.id.ll_wheel);
		// Draws the wheel container above its siblings in the layout.
		llWheel.bringToFront();
		adjustTimeMargin();
	}
	
	/**
	 * Checked shows the first-send and end-time rows; unchecked leaves only the start wheels with
	 * the repeat-only label.
	 */
	final void onRepeatedlyChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			showFirstSendMode();
		}else{
			showRepeatedlyOnlyMode();
		}
	}

	/**
	 * The first-send wheels stay active and highlighted, and the end wheels are hidden until the
	 * end-time row is clicked.
	 */
	private void showFirstSendMode() {
		parentPerDayEndTime.setVisibility(View.VISIBLE);
		containerFirstSend.setVisibility(View.VISIBLE);
		tvFirstSendTimeLeft.setText(getResources().getString(R.string.first_send_time));
		tvFirstSendTime.setVisibility(View.VISIBLE);
		ivFirstSendArrow.setVisibility(View.VISIBLE);
		tvFirstSendTime.setTextColor(getResources().getColor(R.color.vi_assist_color));
		tvEndTime.setTextColor(getResources().getColor(R.color.com_button_neighbor_color));
		containerEndTime.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the first-send text, its arrow and the whole end-time row, while keeping the start
	 * wheels visible.
	 */
	private void showRepeatedlyOnlyMode() {
		tvEndTime.setTextColor(getResources().getColor(R.color.com_button_neighbor_color));
		tvFirstSendTimeLeft.setText(getResources().getString(R.string.msg_time_send_repeatedly_only));
		tvFirstSendTime.setVisibility(View.GONE);
		ivFirstSendArrow.setVisibility(View.GONE);
		containerEndTime.setVisibility(View.GONE);
		parentPerDayEndTime.setVisibility(View.GONE);
		containerFirstSend.setVisibility(View.VISIBLE);
	}

	private void adjustTimeMargin() {
		// The hour label's left margin is half the screen width plus 20 px, for example 1080 px
		// wide gives 540 + 20 = 560 px; the 20 is not converted from dp.
		int screenWidth = ScreenUtils.getScreenWidth(getContext()) / 2;
		((ViewGroup.MarginLayoutParams) tvHour.getLayoutParams()).setMargins(screenWidth + 20, 0, 0, 0);
		tvHour.requestLayout();
	}
    
    /**
     * In add mode the wheels point one hour past hourPosition, for example 14 becomes 15. At 23
     * the day moves forward by one and the hour stays 23, so dayPosition + 1 must still be within
     * dayLabels. The minute wheel is left as set by initViews.
     */
    public void setInitSelection(boolean isAdd,int dayPosition,int hourPosition){
		if(isAdd){
			if (hourPosition == 23 ) {// 当前小时为 23 点时天数进一位
				wheelDay.setSelection(dayPosition + 1, true);
				wheelHour.setSelection(hourPosition, true);
			}else {
				wheelDay.setSelection(dayPosition, true);
				wheelHour.setSelection(hourPosition + 1, true);
			}
			tvSave.setText(getResources().getString(R.string.confirm));
			tvTitle.setText(getResources().getString(R.string.msg_add_time_send));
			tvCancel.setText(getResources().getString(R.string.not_time));

		}else{
			wheelDay.setSelection(dayPosition, true);
			wheelHour.setSelection(hourPosition, true);
			tvSave.setText(getResources().getString(R.string.common_setup));
			tvTitle.setText(getResources().getString(R.string.msg_select_time));
			tvCancel.setText(getResources().getString(R.string.cancel));

		}
	}
	/**
	 * Same as the three-argument form, except that edit mode also restores the minute; add mode
	 * ignores minPosition.
	 */
	public void setInitSelection(boolean isAdd,int dayPosition,int hourPosition,int minPosition){
		if(isAdd){
			if (hourPosition == 23 ) {// 当前小时为 23 点时天数进一位
				wheelDay.setSelection(dayPosition + 1, true);
				wheelHour.setSelection(hourPosition, true);
			}else {
				wheelDay.setSelection(dayPosition, true);
				wheelHour.setSelection(hourPosition + 1, true);
			}
			tvSave.setText(getResources().getString(R.string.confirm));
			tvTitle.setText(getResources().getString(R.string.msg_add_time_send));
			tvCancel.setText(getResources().getString(R.string.not_time));

		}else{
			wheelDay.setSelection(dayPosition, true);
			wheelHour.setSelection(hourPosition, true);
			wheelMin.setSelection(minPosition, true);
			tvSave.setText(getResources().getString(R.string.common_setup));
			tvTitle.setText(getResources().getString(R.string.msg_select_time));
			tvCancel.setText(getResources().getString(R.string.cancel));
		}
	}

	/**
	 * Sets all three wheels exactly as given and applies the add-mode button and title texts.
	 */
	public void setInitSelection(int dayPosition,int hourPosition,int minPosition){
		wheelDay.setSelection(dayPosition, true);
		wheelHour.setSelection(hourPosition, true);
		wheelMin.setSelection(minPosition, true);
		tvSave.setText(getResources().getString(R.string.confirm));
		tvTitle.setText(getResources().getString(R.string.msg_add_time_send));
		tvCancel.setText(getResources().getString(R.string.not_time));
	}

	/**
	 * The day offset comes from comparing DAY_OF_YEAR values of the given time and of now, counted
	 * on past the end of the year when the time lies in the next one. If both fall on the same
	 * day, the offset is 0, which is the first label.
	 */
	public void setInitSelection(long time){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// 日
		int tDay = calendar.get(Calendar.DAY_OF_YEAR);
		int tYear = calendar.get(Calendar.YEAR);
		// 小时
		int tHour = calendar.get(Calendar.HOUR_OF_DAY);
		// 分钟
		int tMin = calendar.get(Calendar.MINUTE);
		
		// 获取当日与现在的时间差
		calendar.setTimeInMillis(System.currentTimeMillis());
		int nDay = calendar.get(Calendar.DAY_OF_YEAR);
		int differentDays = tDay - nDay; // 天数差
		if (tYear > calendar.get(Calendar.YEAR)) {
			// A time in the next year adds this year's length: from day 365 to 1 January gives 1 -
			// 365 + 365 = 1, the second label.
			differentDays += calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
		}

		tvSave.setText(getResources().getString(R.string.confirm));
		tvTitle.setText(getResources().getString(R.string.msg_add_time_send));
		tvCancel.setText(getResources().getString(R.string.not_time));
		
		// differentDays must fall within the day labels; hour and minute are used directly as
		// wheel positions, matching a minute wheel that is not in dispersion mode.
		wheelDay.setSelection(differentDays, true);
		wheelHour.setSelection(tHour, true);
		wheelMin.setSelection(tMin, true);
	}

    /**
     * Builds the human-readable schedule from the wheels' current positions instead of the string
     * fields, so the result does not depend on which listeners have fired.
     */
    public String getSendTimeDescription(){
		int dayPosition = wheelDay.getSelectedItemPosition();
		int hourPosition = wheelHour.getSelectedItemPosition();
		int minPosition;
		if (dispersionEnabled) { // 以五分钟为单位
			// The position becomes minutes in steps of five; position 12 gives 60, which is
			// clamped to 59 so the text never shows a minute of 60.
			minPosition = wheelMin.getSelectedItemPosition() * 5;
			if (minPosition == 60)
				minPosition = 59;
		} else {
			minPosition = wheelMin.getSelectedItemPosition();
		}
		String chooseDayLabel = null;
		// Three relative day labels are replaced by the formatted date of now plus 0, 1 or 2 days
		// of 24 hours; any other label is used as it stands.
		switch (dayLabels[dayPosition]) {
		case "今天":
			chooseDayLabel = DateUtils.formatDate(new Date(System.currentTimeMillis())).toString();
			break;
		case "明天":
			// The l suffix on 24 keeps the millisecond arithmetic in long.
			chooseDayLabel = DateUtils.formatDate(new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24l)).toString();
			break;
		case "后天":
			chooseDayLabel = DateUtils.formatDate(new Date(System.currentTimeMillis() + 2 * 1000 * 60 * 60 * 24l)).toString();
			break;
		default:
			chooseDayLabel = dayLabels[dayPosition];
			break;
		}
		// Repeat mode adds the daily send time and the end time, taking the end wheel positions as
		// hour and minute.
		if (isRepeatedlyChecked()) {
			int end1 = wheel1EndTime.getSelectedItemPosition();
			int end2 = wheel2EndTime.getSelectedItemPosition();
			return String.format("%s起 每日%02d:%02d发送 %02d:%02d结束",
					chooseDayLabel,
					hourPosition,minPosition,
					end1,end2);
		}else {
			return String.format("%s %02d:%02d",
					chooseDayLabel,
					hourPosition,minPosition);
		}
	}

	/**
	 * Builds the same "date HH:MM" text as the description and lets StringHelper.parseDateText
	 * turn it into epoch millis. The minute is the raw wheel position, with no five-minute
	 * scaling.
	 */
	public Long getLongTime(){
		int dayPosition = wheelDay.getSelectedItemPosition();
		int hourPosition = wheelHour.getSelectedItemPosition();
		int minPosition = wheelMin.getSelectedItemPosition();
		String chooseDayLabel = null;
		switch (dayLabels[dayPosition]) {
		case "今天":
			chooseDayLabel = DateUtils.formatDate(new Date(System.currentTimeMillis())).toString();
			break;
		case "明天":
			chooseDayLabel = DateUtils.formatDate(new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24l)).toString();
			break;
		case "后天":
			chooseDayLabel = DateUtils.formatDate(new Date(System.currentTimeMillis() + 2 * 1000 * 60 * 60 * 24l)).toString();
			break;
		default:
			chooseDayLabel = dayLabels[dayPosition];
			break;
		}
		return StringHelper.parseDateText(String.format("%s %02d:%02d",
				chooseDayLabel,
				hourPosition,minPosition));
	}

	/**
	 * The end time is placed on the start day, so it shares its date with getLongTime; outside
	 * repeat mode the result is 0.
	 */
	public long getEndTime(){
		if (isRepeatedlyChecked()) {
			int dayPosition = wheelDay.getSelectedItemPosition();
			int end1 = wheel1EndTime.getSelectedItemPosition();
			int end2 = wheel2EndTime.getSelectedItemPosition();
			String chooseDayLabel = null;

			switch (dayLabels[dayPosition]) {
			case "今天":
				chooseDayLabel = DateUtils.formatDate(new Date(System.currentTimeMillis())).toString();
				break;
			case "明天":
				chooseDayLabel = DateUtils.formatDate(new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24l)).toString();
				break;
			case "后天":
				chooseDayLabel = DateUtils.formatDate(new Date(System.currentTimeMillis() + 2 * 1000 * 60 * 60 * 24l)).toString();
				break;
			default:
				chooseDayLabel = dayLabels[dayPosition];
				break;
			}
			return StringHelper.parseDateText(String.format("%s %02d:%02d",
					chooseDayLabel,end1,end2));
		}else {
			return 0;
		}
	}

	/**
	 * Gives the seconds between the start time and the end time on the same day, for example 08:00
	 * to 23:59 gives 57540. An end before the start gives a negative value, and -1 means repeat
	 * mode is off.
	 */
	public int getDailySurveyDuration(){
		if (isRepeatedlyChecked()) {
			return (int) ((getEndTime() - getLongTime()) / 1000);
		}else {
			return -1;
		}
	}
	
	/**
	 * Stores the callback for the caller; a later call replaces the earlier one.
	 */
	public void setCallTimeBack(BiCallback<String,String> callback){
		this.callback = callback;
	}
	
	/**
	 * Type 1 shows the hour and minute wheels and their labels, type 2 leaves only the day wheel,
	 * and any other value changes nothing.
	 */
	public void setViewType(int type){
		if(type == 1){
			wheelHour.setVisibility(View.VISIBLE);
			wheelMin.setVisibility(View.VISIBLE);
			tvHour.setVisibility(View.VISIBLE);
			tvMin.setVisibility(View.VISIBLE);
		}else if(type == 2){
			wheelHour.setVisibility(View.GONE);
			wheelMin.setVisibility(View.GONE);	
			tvHour.setVisibility(View.GONE);
			tvMin.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Feeds a fixed string array to a wheel, with one WheelTextView per row at a height of 40 dp
	 * converted to pixels.
	 */
	private class StringWheelAdapter extends BaseAdapter {

		int itemHeight = 40;
		String[] items = null;
		
		public StringWheelAdapter(String[] items) {
			this.itemHeight = DensityUtils.dp2px(context, itemHeight);
			this.items = items;
		}
		
		@Override
		public int getCount() {
			// A null array yields an empty wheel instead of an exception.
			if (items != null) {
				return items.length;
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns a newly built row view rather than the string at that position.
			return getItemView(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getItemView(int position) {
			// Passing a null convertView forces a fresh view each time.
			return getView(position, null, null);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WheelTextView tv = null;
			// Size, gravity, colour and layout params are set only on a new view; a reused view
			// keeps them and only gets new text.
			if(convertView == null){
				convertView = new WheelTextView(context);
				convertView.setLayoutParams(new TosGallery.LayoutParams(
						LayoutParams.MATCH_PARENT, itemHeight));
				tv = (WheelTextView) convertView;
				tv.setTextSize(20);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(SkinCompatResources.getInstance().getColor(
						R.color.com_title_color));
			}
			final String str = items[position];
			(tv == null ? (WheelTextView) convertView : tv).setText(str);
			return convertView;
		}
	}

	public TextView getTvSave() {
		return tvSave;
	}

	public TextView getTvCancel() {
		return tvCancel;
	}

	public RelativeLayout getParentPerDayEndTime() {
		return parentPerDayEndTime;
	}

	public TextView getTvEndTime() {
		return tvEndTime;
	}

	/**
	 * Overwrites the end summary directly; the next end-wheel selection replaces it again.
	 */
	public void setEndTime(String controlTimeDescription){
		 tvEndTime.setText(controlTimeDescription);
	}

	/**
	 * A null or empty key is ignored, so the text from the layout or setInitSelection stays; the
	 * same holds for the two setters below.
	 */
	public void setLeftTime(String key){
		if (TextUtils.isEmpty(key))return;
		 tvCancel.setText(key);
	}

	public void setRightText(String key){
		if (TextUtils.isEmpty(key))return;
		 tvSave.setText(key);
	}

	public void setTitle(String key){
		if (TextUtils.isEmpty(key))return;
		 tvTitle.setText(key);
	}

	public boolean isRepeatedlyChecked(){
		return cbRepeatedly.isChecked();
	}

	/**
	 * setChecked notifies the checkbox's listener only when the state changes, so the mode is
	 * applied here as well, even when the state stays the same.
	 */
	public void setIsOpenRepeatedly(boolean yes){
		cbRepeatedly.setChecked(yes);
		if (cbRepeatedly.isChecked()) {
			showFirstSendMode();
		}else{
			showRepeatedlyOnlyMode();
		}
	}
	@Override
	public void onClick(View v) {
		// The click is passed to EventDispatcher before the view switch runs.
		EventDispatcher.onViewClick(v);
		// Each row shows its own wheel container, hides the other one and swaps the highlight
		// colours of the two summaries.
		switch (v.getId()) {
		case R.id.parent_per_day_end_time:
			// 结束时间
			tvFirstSendTime.setTextColor(getResources().getColor(R.color.com_button_neighbor_color));
			tvEndTime.setTextColor(getResources().getColor(R.color.vi_assist_color));
			containerEndTime.setVisibility(View.VISIBLE);
			containerFirstSend.setVisibility(View.GONE);
			break;
		case R.id.rl_first_send_time:
			// 首次发送时间
			containerEndTime.setVisibility(View.GONE);
			containerFirstSend.setVisibility(View.VISIBLE);
			tvFirstSendTime.setTextColor(getResources().getColor(R.color.vi_assist_color));
			tvEndTime.setTextColor(getResources().getColor(R.color.com_button_neighbor_color));
			break;
		default:
			break;
		}
	}
}
