/*
 * Builds a day, hour and minute picker from three wheels inflated from one layout: the day wheel
 * lists upcoming day labels, the hour wheel lists hours, and the minute wheel lists either single
 * minutes or, in reminder-frequency mode, five-minute steps. Construction fills the adapters and
 * preselects today at the current hour and minute. A setInitSelection overload can then move the
 * wheels and relabel the cancel, title and confirm texts. Results are read through
 * getFormattedTime for display or getLongTime for a timestamp; both map the selected day label to
 * a month-day string. The repeat checkbox only toggles two hint texts and feeds isRepeatedly.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.common.module.region.DensityUtils;
import com.common.module.view.TosAdapterView;
import com.common.module.view.TosGallery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.BiCallback;
import org.ixnozo.blackboard.android.model.Content;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.ScreenUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatLinearLayout;

// 自定义时间选择控件
@SuppressLint("ViewConstructor")
public class PublicTimerSelectorView extends SkinCompatLinearLayout {

    private Context context;
    /**
     * 时间选择器的view
     */
    private View mainView;
    // 时分滚轮
    private WheelView wheel1 = null;
    private WheelView wheel2 = null;
    // 天滚轮
    private WheelView wheel3 = null;
    /**
     * 取消，定制，标题
     */
    private TextView tvCancel;
    private TextView tvSave;
    private TextView tvTitle;
    // 选定的索引值
    private int selectedIndex = 0;
    // 底部滚轮选项布局
    private LinearLayout ll_wheel;
    // 备用滚轮1
    private WheelView wheel21 = null;

    private WheelView wheel22 = null;
    private WheelView wheel23 = null;
    private WheelAdapter minAdapter;

    /**
     * 分钟 数据源
     */
    private String mins[] = Content.getMinsArray();
    /**
     * 均匀分布 数据源
     */
    private String minsDispersion[] = Content.getMinsDispersionArray();

    private String hours[] = Content.getHoursArray();
    private WheelAdapter hourAdapter;
    private int hour = 0;

    private String days[];
    private WheelAdapter dayAdapter;
    // 设置默认选项
    private int rightIndex = 0;
    /**
     * Fixed at construction by the two-argument constructor. It picks the dispersed minute source
     * and makes every read and write of wheel2 treat an index as a five-minute step. It is
     * separate from the checkbox state returned by isRepeatedly.
     */
    private boolean repeatedly;//是否是提醒频率控件（目前只支持分钟的处理）

    private TextView tvHour;
    private TextView tvMin;
    private BiCallback<String, String> callTimeBack;

    private ConstraintLayout repeatParent;
    private CheckBox cbRepeatedly;
    private TextView tvRepeatedlyNotToSend;
    private TextView tvRepeatedlyToSend;

    public PublicTimerSelectorView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * repeatedly must be assigned before init runs, because init chooses the minute adapter and
     * the initial minute index from it.
     */
    public PublicTimerSelectorView(Context context, boolean repeatedly) {
        super(context);
        this.context = context;
        this.repeatedly = repeatedly;
        init();
    }

    public PublicTimerSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PublicTimerSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }


    private void init() {
        // The getters index this same array with the day wheel's position, so it must stay the
        // array handed to dayAdapter.
        days = new ArrayList<>(DateUtils.getUpcomingDayLabels()).toArray(new String[0]);

        // Passing this as root attaches the layout to this view and returns it, so every later
        // findViewById searches this view's own children.
        mainView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.time_choice, this);

        tvHour = mainView.findViewById(R.id.tv_hour);
        tvMin = mainView.findViewById(R.id.tv_min);
        // 取消
        tvCancel = mainView.findViewById(2131298477);
        // 标题
        tvTitle = mainView.findViewById(2131298899);
        // 确定
        tvSave = mainView.findViewById(2131298810);


        wheel1 = mainView.findViewById(R.id.wheel1);
        wheel2 = mainView.findViewById(R.id.wheel2);
        wheel3 = mainView.findViewById(R.id.wheel3);

        repeatParent = mainView.findViewById(R.id.repeatedlyParent);
        cbRepeatedly = mainView.findViewById(R.id.cbRepeatedly);
        tvRepeatedlyNotToSend = mainView.findViewById(R.id.repeatedlyNotToastText);
        tvRepeatedlyToSend = mainView.findViewById(R.id.repeatedlyToastText);
        // Exactly one of the two hint texts is shown for each checkbox state. The listener runs
        // only on a change, so until the first toggle the layout's own visibility applies.
        cbRepeatedly.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                tvRepeatedlyNotToSend.setVisibility(GONE);
                tvRepeatedlyToSend.setVisibility(VISIBLE);
            } else {
                tvRepeatedlyNotToSend.setVisibility(VISIBLE);
                tvRepeatedlyToSend.setVisibility(GONE);
            }
        });

        // 滚轮适配器左
        dayAdapter = new WheelAdapter(days);
        hourAdapter = new WheelAdapter(hours);
        // The minute source is fixed here, so switching modes later would leave index arithmetic
        // and items out of step.
        minAdapter = new WheelAdapter(repeatedly ? minsDispersion : mins);
        // Hour and minute wheels cycle around; the day wheel does not, because its labels are a
        // finite run of days.
        wheel1.setScrollCycle(true);
        wheel2.setScrollCycle(true);
        wheel3.setScrollCycle(false);

        wheel1.setOnItemSelectedListener(wheelSelectListener);
        wheel2.setOnItemSelectedListener(wheelSelectListener);
        wheel3.setOnItemSelectedListener(wheelSelectListener);
        wheel3.setUnselectedAlpha(0.5f);
        wheel1.setUnselectedAlpha(0.5f);
        wheel2.setUnselectedAlpha(0.5f);
        // Adapters are attached before the setSelection calls below so that the indices have items
        // to land on.
        wheel1.setAdapter(hourAdapter);
        wheel2.setAdapter(minAdapter);
        wheel3.setAdapter(dayAdapter);
        // 设置当前时间
        Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Positions are used as values: hour 0–23 is the hour index, and getters read indices back
        // as hour and minute. In frequency mode the minute index becomes min / 5 + 1, so minute 37
        // selects index 8, read back as 40.
        int min = calendar.get(Calendar.MINUTE);

        // 设置初始选定 left
        wheel3.setSelection(0, true);
        wheel1.setSelection(hour, true);
        // 提醒频率使用均匀分布的数据，当前分钟落在对应区间内
        wheel2.setSelection(repeatedly ? min / 5 + 1 : min, true);
        // 底部滚轮选项布局
        ll_wheel = mainView.findViewById(R.id.ll_wheel);
        // Moves the wheel row to the end of its parent's drawing order so it draws above
        // overlapping siblings.
        ll_wheel.bringToFront();
        // 计算hour的位置
        adjustHourMargin();
    }

    /**
     * 调整hour的位置
     */
    private void adjustHourMargin() {

        // 设置间距值
        int margin = ScreenUtils.getScreenWidth(getContext()) / 2 + 20;
        ((ViewGroup.MarginLayoutParams) tvHour.getLayoutParams()).setMargins(margin, 0, 0, 0);
        // The left margin is half the screen width plus 20, used as pixels; for example, 560 on a
        // 1080-wide screen. requestLayout makes the changed params take effect.
        tvHour.requestLayout();
    }

    /**
     * 设置默认的选项（暂时只有左侧）
     *
     * @param isDefaultSelectedOne ：是否是“选中当前时间”
     * @param selectedDay          ：需要选中的左侧滚轮的索引
     * @param hour                 ：需要选中的右侧滚轮的索引
     */
    public void setInitSelection(boolean isDefaultSelectedOne, int selectedDay, int hour) {
        // In default mode the hour after the given one is selected: day 0 with hour 14 becomes day
        // 0 with hour 15. At hour 23 the day advances and the hour stays 23. This overload never
        // touches the minute wheel.
        if (isDefaultSelectedOne) {
            if (hour == 23) {
                wheel3.setSelection(selectedDay + 1, true);
                wheel1.setSelection(hour, true);
            } else {
                wheel3.setSelection(selectedDay, true);
                wheel1.setSelection(hour + 1, true);
            }

            tvSave.setText(getResources().getString(R.string.confirm));
            tvTitle.setText(getResources().getString(R.string.msg_add_time_send));
            tvCancel.setText(getResources().getString(R.string.not_time));
        } else {
            wheel3.setSelection(selectedDay, true);
            wheel1.setSelection(hour, true);

            tvSave.setText(getResources().getString(R.string.common_setup));
            tvTitle.setText(getResources().getString(R.string.msg_select_time));
            tvCancel.setText(getResources().getString(R.string.cancel));
        }
    }

    @SuppressLint("DefaultLocale")
    public void setInitSelection(boolean isDefaultSelectedOne, int selectedDay, int hour, int minute) {
        // Same as the three-argument form, except that in the non-default branch the minute is
        // also applied as a raw index, with no five-minute scaling. In the default branch the
        // minute argument is ignored.
        if (isDefaultSelectedOne) {
            if (hour == 23) {
                wheel3.setSelection(selectedDay + 1, true);
                wheel1.setSelection(hour, true);
            } else {
                wheel3.setSelection(selectedDay, true);
                wheel1.setSelection(hour + 1, true);
            }

            tvSave.setText(getResources().getString(R.string.confirm));
            tvTitle.setText(getResources().getString(R.string.msg_add_time_send));
            tvCancel.setText(getResources().getString(R.string.not_time));
        } else {
            wheel3.setSelection(selectedDay, true);
            wheel1.setSelection(hour, true);
            wheel2.setSelection(minute, true);

            tvSave.setText(getResources().getString(R.string.common_setup));
            tvTitle.setText(getResources().getString(R.string.msg_select_time));
            tvCancel.setText(getResources().getString(R.string.cancel));
        }
    }

    /**
     * All three indices are applied as given, without adjusting the hour or day, and the add-time
     * labels are shown.
     */
    public void setInitSelection(int selectedDay, int hour, int minute) {
        wheel3.setSelection(selectedDay, true);
        wheel1.setSelection(hour, true);
        wheel2.setSelection(minute, true);
        tvSave.setText(getResources().getString(R.string.confirm));
        tvTitle.setText(getResources().getString(R.string.msg_add_time_send));
        tvCancel.setText(getResources().getString(R.string.not_time));
    }

    public void setInitSelection(long selectTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(selectTime);
        int day = c.get(Calendar.DAY_OF_YEAR);
        int year = c.get(Calendar.YEAR);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        // c is reused for the current time only after the target's fields have been read out.
        c.setTimeInMillis(System.currentTimeMillis());
        int currentDay = c.get(Calendar.DAY_OF_YEAR);
        // The day index is the difference in day-of-year between the target time and now, counted
        // on past the end of the current year when the target lies in the next one. For
        // example, day 40 against today's day 38 selects index 2, which must lie within the day
        // labels.
        int dayIndex = day - currentDay;
        if (year > c.get(Calendar.YEAR)) {
            // Example: the target is day 3 of next year and today is day 364 of a 365-day year, so
            // 3 − 364 + 365 = 4.
            dayIndex += c.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        //选择未来的时间
        tvSave.setText(getResources().getString(R.string.confirm));
        tvTitle.setText(getResources().getString(R.string.msg_add_time_send));
        tvCancel.setText(getResources().getString(R.string.not_time));
        wheel3.setSelection(dayIndex, true);
        wheel1.setSelection(hour, true);
        // (min + 4) / 5 rounds up to the next five-minute step. Minute 37 gives 8, read back as
        // 40, and minute 0 gives 0.
        wheel2.setSelection(repeatedly ? (min + 4) / 5 : min, true);
    }

    /**
     * Tos滚轮滚动监听器
     */
    private TosAdapterView.OnItemSelectedListener wheelSelectListener = new TosAdapterView.OnItemSelectedListener() {

        // The chosen item grows to size 25 and its two neighbours shrink back to 18, so only the
        // centre item stands out.
        @Override
        public void onItemSelected(TosAdapterView<?> wheelView, View wheelText, int position, long id) {

            ((WheelTextView) wheelText).setTextSize(25);
            // The selected view's tag must hold a decimal integer, which is used as its child
            // index inside the wheel. The bounds checks keep getChildAt within 0 to
            // getChildCount() − 1.
            int selected = Integer.parseInt(wheelText.getTag().toString());

            if (selected < wheelView.getChildCount() - 1) {
                ((WheelTextView) wheelView.getChildAt(selected + 1)).setTextSize(18);
            }
            if (selected > 0) {
                ((WheelTextView) wheelView.getChildAt(selected - 1)).setTextSize(18);
            }
        }

        @SuppressWarnings("rawtypes")
        @Override
        public void onNothingSelected(TosAdapterView<?> wheelView) {

        }
    };

    // WheelAdapter定义的是滚轮的适配器
    private class WheelAdapter extends BaseAdapter {
        /**
         * Starts as 40 dp, and the constructor converts it to pixels once for every row's layout
         * height.
         */
        int height = 40;
        String[] _items = null;

        public WheelAdapter(String[] items) {
            this.height = DensityUtils.dip2px(context, height);
            _items = items;
        }

        public int getCount() {
            // A null item array yields an empty wheel rather than a failure.
            return _items != null ? _items.length : 0;
        }

        /**
         * Returns a freshly built row view rather than the label string.
         */
        public Object getItem(int position) {
            return this.getItemView(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getItemView(int position) {
            return getView(position, null, null);
        }

        @SuppressLint("ResourceAsColor")
        public View getView(int position, View reuseableView, ViewGroup viewGroup) {

            WheelTextView textView = null;
            // A new row is styled only when nothing is passed in for reuse. A recycled row keeps
            // its size and colour and only gets new text. getItemView passes null, so it always
            // builds a new row.
            if (reuseableView == null) {
                reuseableView = new WheelTextView(context);
                reuseableView.setLayoutParams(new TosGallery.LayoutParams(-1, height));
                textView = (WheelTextView) reuseableView;
                textView.setTextSize(20);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(SkinCompatResources.getInstance().getColor(R.color.com_title_color));
            }
            String item = _items[position];
            if (textView == null) {
                textView = (WheelTextView) reuseableView;
            }
            textView.setText(item);
            return reuseableView;
        }
    }

    /**
     * 获取选中时间的显示文本
     */
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public String getFormattedTime() {
        int i = wheel3.getSelectedItemPosition();
        int j = wheel1.getSelectedItemPosition();
        int k;
        if (repeatedly) {
            // Index times five gives the minute, and the last index would give 60, so it is
            // clamped to 59. For example, index 12 reads as 59 and index 3 as 15.
            k = wheel2.getSelectedItemPosition() * 5;
            if (k == 60) {
                k = 59;
            }
        } else {
            k = wheel2.getSelectedItemPosition();
        }

        String selectedDay;
        // The three relative labels become the month-day of now plus 0, 1 or 2 days, where
        // 86400000 ms is one day. Any other label is used verbatim.
        switch (days[i]) {
            case "今天":
                selectedDay = DateUtils.formatMonthDay(new Date(System.currentTimeMillis())).toString();
                break;
            case "明天":
                selectedDay = DateUtils.formatMonthDay(new Date(System.currentTimeMillis() + 86400000L)).toString();
                break;
            case "后天":
                selectedDay = DateUtils.formatMonthDay(new Date(System.currentTimeMillis() + 172800000L)).toString();
                break;
            default:
                selectedDay = days[i];
                break;
        }

        // The format follows the checkbox via isRepeatedly(), not the repeatedly field. Day text
        // with j = 9 and k = 5 ends in "09:05".
        return String.format(isRepeatedly() ? "%s起 每日%02d:%02d" : "%s %02d:%02d", selectedDay, j, k);
    }

    @SuppressLint("DefaultLocale")
    public Long getLongTime() {
        int day = wheel3.getSelectedItemPosition();
        int hour = wheel1.getSelectedItemPosition();
        // As in getFormattedTime, the frequency-mode wheel index is scaled to five-minute steps.
        int min = wheel2.getSelectedItemPosition();
        if (repeatedly) {
            min = Math.min(min * 5, 59);
        }
        String date;
        switch (days[day]) {
            case "今天":
                date = DateUtils.formatMonthDay(new Date(System.currentTimeMillis())).toString();
                break;
            case "明天":
                date = DateUtils.formatMonthDay(new Date(System.currentTimeMillis() + 86400000L)).toString();
                break;
            case "后天":
                date = DateUtils.formatMonthDay(new Date(System.currentTimeMillis() + 172800000L)).toString();
                break;
            default:
                date = days[day];
                break;
        }

        // Builds the same "date HH:mm" text as getFormattedTime's one-off form, and
        // StringHelper.parseDateText turns it into the returned timestamp.
        String time = String.format("%s %02d:%02d", date, hour, min);
        //解析出来的时间转换成时间戳
        return StringHelper.parseDateText(time);
    }

    /** The picked time that readAndChangeTimer last read, as yyyy-MM-dd HH:mm (the older screens' form). */
    private String currTime = "";

    public void readAndChangeTimer() {
        // Must run before getCurrTime gives anything but the empty string. The stored text
        // reflects the wheels at call time only.
        currTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(getLongTime()));
    }

    public String getCurrTime() {
        return currTime;
    }

    public void setCallTimeBack(BiCallback<String, String> callTimeBack) {
        this.callTimeBack = callTimeBack;
    }

    /**
     * 设置view的展示类型
     *
     * @param viewType
     */
    public void setViewType(int viewType) {
        // Type 1 shows the hour and minute wheels with their unit labels, and type 2 hides them,
        // leaving only the day wheel. Other values change nothing.
        if (viewType == 1) {
            wheel1.setVisibility(VISIBLE);
            wheel2.setVisibility(VISIBLE);
            tvHour.setVisibility(VISIBLE);
            tvMin.setVisibility(VISIBLE);
        } else if (viewType == 2) {
            wheel1.setVisibility(GONE);
            wheel2.setVisibility(GONE);
            tvHour.setVisibility(GONE);
            tvMin.setVisibility(GONE);
        }
    }

    /**
     * 返回右侧控件
     */
    public TextView getTvSave() {
        return tvSave;
    }

    /**
     * 返回左侧控件
     */
    public TextView getTvCancel() {
        return tvCancel;
    }

    /**
     * 设置左侧文字
     *
     * @param leftTime String
     */
    public void setLeftTime(String leftTime) {
        if (!TextUtils.isEmpty(leftTime)) {
            // Empty or null input keeps the current text. setInitSelection overwrites these three
            // texts, so custom labels must be set after it.
            tvCancel.setText(leftTime);
        }
    }

    /**
     * 设置右侧文字
     *
     * @param rightTime String
     */
    public void setRightText(String rightTime) {
        if (!TextUtils.isEmpty(rightTime)) {
            tvSave.setText(rightTime);
        }
    }

    /**
     * 设置标题文字
     *
     * @param title String
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    /**
     * 设置重复提醒选项的可见性
     *
     * @param visibility 可见性
     */
    public void setRepeatedlyVisible(int visibility) {
        // Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE for the whole repeat
        // block.
        repeatParent.setVisibility(visibility);
    }

    public boolean isRepeatedly() {
        // This reports the checkbox, which is independent of the constructor's repeatedly flag,
        // and it switches getFormattedTime to the daily-repeat format.
        return cbRepeatedly.isChecked();
    }

    public void setIsOpenRepeatedly(boolean isChecked) {
        // setChecked fires the listener from init only when the state actually changes, which
        // swaps the hint texts.
        cbRepeatedly.setChecked(isChecked);
    }

}
