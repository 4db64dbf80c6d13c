/*
 * Bottom panel for picking a send time from three wheels: a day wheel covering today and the next
 * six days, an hour wheel, and a minute wheel in five-minute steps. The wheels are filled once in
 * onFinishInflate, with hour and minute preset from the current time. getSelectTime turns the
 * three current items back into a Date. Button listeners can only be attached after inflation,
 * once sendButton and cancelButton have been looked up.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.view.wheel.WheelView;
import org.ixnozo.blackboard.android.ui.view.wheel.adapter.ArrayWheelAdapter;
import org.ixnozo.blackboard.android.util.DateUtils;
import org.ixnozo.blackboard.android.util.StringUtils;

public class AddTimingBottomView extends LinearLayout {

  public AddTimingBottomView(Context context) {
    super(context);
  }

  public AddTimingBottomView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Only this constructor keeps the context, which the wheel adapters and color lookups need.
    this.context = context;
  }

  public AddTimingBottomView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private WheelView dayWheel, hourWheel, minuteWheel;

  private Context context;

  private ArrayList<String> dayLabels;

  private String[] minuteValues = {"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50",
      "55"};

  /**
   * Hours run 01 to 23 and then 00, so index i holds hour i + 1 and midnight sits last.
   */
  private String[] hourValues = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11",
      "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "00"};

  private Button sendButton, cancelButton;

  /** 初始化界面 */
  private void initViews() {
    sendButton = (Button) findViewById(R.id.btn_send);
    cancelButton = (Button) findViewById(R.id.btn_cancel);
    dayWheel = (WheelView) findViewById(R.id.mouth_scroll_view);
    hourWheel = (WheelView) findViewById(R.id.hour_scroll_view);
    minuteWheel = (WheelView) findViewById(R.id.minute_scroll_view);
    initDays();
    initHours();
    initMinutes();
  }

  private void initDays() {
    dayLabels = new ArrayList<String>();
    // Day index n always means now plus n days. The first three entries use words and entries 3 to
    // 6 use a formatted date; getSelectTime relies on this match.
    dayLabels.add("今天");
    dayLabels.add("明天");
    dayLabels.add("后天");
    Date now = new Date(System.currentTimeMillis());
    dayLabels.add(DateUtils.formatDay(org.apache.commons.lang3.time.DateUtils.addDays(now, 3)));
    dayLabels.add(DateUtils.formatDay(org.apache.commons.lang3.time.DateUtils.addDays(now, 4)));
    dayLabels.add(DateUtils.formatDay(org.apache.commons.lang3.time.DateUtils.addDays(now, 5)));
    dayLabels.add(DateUtils.formatDay(org.apache.commons.lang3.time.DateUtils.addDays(now, 6)));
    ArrayWheelAdapter dayAdapter =
        new ArrayWheelAdapter<String>(context, dayLabels.toArray(new String[dayLabels.size()]));
    dayAdapter.setTextSize(18);
    dayAdapter.setTextColor(context.getResources().getColor(R.color.white));
    dayWheel.setVisibleItems(dayLabels.toArray(new String[dayLabels.size()]).length);
    dayWheel.setViewAdapter(dayAdapter);
    dayWheel.setCurrentItem(0);
  }

  private void initMinutes() {
    ArrayWheelAdapter minuteAdapter = new ArrayWheelAdapter<String>(context, minuteValues);
    minuteAdapter.setLabel("分");
    minuteAdapter.setTextSize(18);
    minuteAdapter.setTextColor(context.getResources().getColor(R.color.white));
    minuteWheel.setVisibleItems(minuteValues.length);
    minuteWheel.setViewAdapter(minuteAdapter);
    Date now = new Date(System.currentTimeMillis());
    Long nowMin = Long.parseLong(DateUtils.formatDate(now, "mm"));
    // Selects the first value 1 to 5 minutes ahead: at minute 12, "15" gives 3 and index 3 is
    // chosen, and at minute 50, "55" gives 5. From minute 55 to 59 no value qualifies, and the
    // wheel keeps its default item.
    for (int i = 0; i < minuteValues.length; i++) {
      Long tmp = Long.parseLong(minuteValues[i]) - nowMin;
      if (tmp > 0 && tmp <= 5) {
        minuteWheel.setCurrentItem(i);
        break;
      }
    }
  }

  private void initHours() {
    ArrayWheelAdapter hourAdapter = new ArrayWheelAdapter<String>(context, hourValues);
    hourAdapter.setLabel("点");
    hourAdapter.setTextSize(18);
    hourAdapter.setTextColor(context.getResources().getColor(R.color.white));
    hourWheel.setVisibleItems(hourValues.length);
    hourWheel.setViewAdapter(hourAdapter);
    Date now = new Date(System.currentTimeMillis());
    String nowHour = DateUtils.formatDate(now, "HH");
    // Since all 24 two-digit hours are listed, the formatted current hour always finds a match.
    for (int i = 0; i < hourValues.length; i++) {
      if (StringUtils.isEqual(nowHour, hourValues[i])) {
        hourWheel.setCurrentItem(i);
        break;
      }
    }
  }

  public Date getSelectTime() {
    String dayLabel = dayLabels.get(dayWheel.getCurrentItem());
    Date now = new Date(System.currentTimeMillis());
    // The parse pattern expects timeLabel to supply the year and dayLabel the month and day, so
    // the word labels are swapped for formatted dates below.
    String timeLabel = DateUtils.formatFullDate(
        org.apache.commons.lang3.time.DateUtils.addDays(now, dayWheel.getCurrentItem()));
    if (StringUtils.isEqual(dayLabel, "今天")) {
      dayLabel = DateUtils.formatDay(now);
    } else if (StringUtils.isEqual(dayLabel, "明天")) {
      dayLabel = DateUtils.formatDay(org.apache.commons.lang3.time.DateUtils.addDays(now, 1));
    } else if (StringUtils.isEqual(dayLabel, "后天")) {
      dayLabel = DateUtils.formatDay(org.apache.commons.lang3.time.DateUtils.addDays(now, 2));
    }
    // For hour index 8 and minute index 6 this gives "09:30".
    String hourLabel = hourValues[hourWheel.getCurrentItem()] + ":" + minuteValues[minuteWheel.getCurrentItem()];
    try {
      now = DateUtils.parseDate(timeLabel + " " + dayLabel + " " + hourLabel, "yyyy MM月dd日 HH:mm");
    } catch (ParseException e) {
      // A combination that cannot be parsed falls back to the current time rather than throwing.
      now = new Date();
    }
    return now;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Runs after the child views exist, since initViews looks them up with findViewById.
    this.initViews();
  }

  /**
   * 设置取消按钮点击事件Listener
   * 
   * @param cancelBtnClickListener
   */
  public void setCancelBtnClickListener(OnClickListener cancelBtnClickListener) {
    cancelButton.setOnClickListener(cancelBtnClickListener);
  }

  public void setSendBtnClickListener(OnClickListener sendBtnClickListener) {
    sendButton.setOnClickListener(sendBtnClickListener);
  }

}
