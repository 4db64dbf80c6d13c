/*
 * Presents an hour wheel and a minute wheel in a dialog and reports the picked time as a WorkTime.
 * Construction inflates the layout, binds it and fills the wheels from the hour array and from
 * either the one-per-minute or the five-minute array, chosen by isDispersed, so that choice is
 * fixed for the dialog's life. showWithSelection anchors the window at the bottom, shows it,
 * widens it and scrolls both wheels to the given time. onSaveClick and onCancelClick read the
 * positions back into a WorkTime, pass it to the listener and dismiss.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.common.module.region.DensityUtils;
import com.common.module.skin.SkinResources;
import com.common.module.view.TosAdapterView;
import com.common.module.view.TosGallery;
import com.ixravel.logic.model.WorkTime;

import java.util.Calendar;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper;
import org.ixnozo.blackboard.android.model.Content;
import org.ixnozo.blackboard.android.ui.widget.WheelTextView;
import org.ixnozo.blackboard.android.ui.widget.WheelView;

/**
 * 计时器
 * 时间选择对话框，直接以Dialog的形式弹出
 */
public class TimerSelectorViewDialog extends Dialog {


    private Context context = null;
    private View contentView = null;
    private WheelAdapter hoursAdapter, minsAdapter;
    /**
     * Selects the five-minute minute array and the matching position-to-minute scaling; it must be
     * set before initWheels runs.
     */
    private boolean isDispersed = false;

    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.m_date)
    WheelView wheel;
    @BindView(R.id.wheel1)
    WheelView mHours;
    @BindView(R.id.wheel2)
    WheelView mMins;
    @BindView(R.id.ll_wheel)
    LinearLayout llWheel;
    @BindView(R.id.maskview)
    View maskview;
    @BindView(R.id.rl_1)
    RelativeLayout rl1;
    @BindView(R.id.view2)
    View view2;
    @BindView(R.id.tv_timer_shi1)
    TextView tvTimerShi1;
    @BindView(R.id.tv_timer_shi2)
    TextView tvTimerShi2;
    @BindView(R.id.tv_timer_fen2)
    TextView tvTimerFen2;
    @BindView(R.id.tv_timer_fen1)
    TextView tvTimerFen1;
    @BindView(R.id.sel_password)
    TextView selPassword;
    /**
     * Field initializers run before the constructor body, so these arrays are ready when
     * initWheels builds the adapters.
     */
    private String[] minsArray = Content.getMinsArray();
    private String[] minsDispersionArray = Content.getMinsDispersionArray();

    private String[] hoursArray = Content.getHoursArray();

    private OnTimeSelectedListener listener;

    public interface OnTimeSelectedListener {

        void onTimeConfirmed(WorkTime time);

        void onTimeChanged(WorkTime time);
    }

    public void setListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    private void bindListeners() {
        this.tvSave.setOnClickListener(new TimerSelectorCancelListener(this));
        this.tvCancel.setOnClickListener(new TimerSelectorConfirmListener(this));
    }

    /**
     * The listener is used without a null check, so setListener must be called before a save or
     * cancel reaches here.
     */
    final void onSaveClick(View v) {
        this.listener.onTimeConfirmed(getSelectedTime());
        dismiss();
    }

    final void onCancelClick(View v) {
        this.listener.onTimeChanged(getSelectedTime());
        dismiss();
    }

    private WorkTime getSelectedTime() {
        int hour = this.mHours.getSelectedItemPosition();
        int minute;
        if (this.isDispersed) {
            // 离散分钟每格5分钟，60记为59
            minute = this.mMins.getSelectedItemPosition() * 5;
            // For instance, position 7 gives 35, and position 12 gives 60, which becomes 59 so the
            // value stays below an hour.
            if (minute == 60) {
                minute = 59;
            }
        } else {
            minute = this.mMins.getSelectedItemPosition();
        }
        WorkTime time = new WorkTime();
        time.setHour(hour);
        time.setMinute(minute);
        return time;

    }

    /**
     * Enlarges the selected item's text to 30 and sets its two neighbours to 25, so the centre row
     * stands out.
     */
    private TosAdapterView.OnItemSelectedListener itemSelectedListener = new TosAdapterView.OnItemSelectedListener() {
        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {

        }

        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
            WheelTextView text = (WheelTextView) view;
            text.setTextSize(30);
            // Expects each item view's tag to hold its index among the wheel's current children; a
            // non-numeric tag makes parseInt throw.
            int index = Integer.parseInt(view.getTag().toString());
            if (index < parent.getChildCount() - 1) {//down
                text = (WheelTextView) parent.getChildAt(index + 1);
                text.setTextSize(25);
            }

            if (index > 0) {//up
                text = (WheelTextView) parent.getChildAt(index - 1);
                text.setTextSize(25);
            }
        }

    };

    public TimerSelectorViewDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // initWheels must bind the views before bindListeners touches tvSave and tvCancel.
        initWheels();
        bindListeners();
    }

    public TimerSelectorViewDialog(Context context, int themeResId, boolean isDispersed) {
        super(context, themeResId);
        this.context = context;
        // Set before initWheels, because the minute adapter's array is picked there.
        this.isDispersed = isDispersed;
        initWheels();
        bindListeners();
    }

    private void initWheels() {
        contentView = LayoutInflater.from(context).inflate(R.layout.time_choice_old, null);
        setContentView(contentView);
        ButterKnife.bind(this, contentView);
        hoursAdapter = new WheelAdapter(this.hoursArray);
        minsAdapter = new WheelAdapter(this.isDispersed ? this.minsDispersionArray : this.minsArray);
        mHours.setScrollCycle(true);
        mMins.setScrollCycle(true);
        mHours.setOnItemSelectedListener(this.itemSelectedListener);
        mMins.setOnItemSelectedListener(this.itemSelectedListener);
        mHours.setUnselectedAlpha(0.5f);
        mMins.setUnselectedAlpha(0.5f);
        mHours.setAdapter(hoursAdapter);
        mMins.setAdapter(minsAdapter);

        Calendar calendar = Calendar.getInstance();
        int mHour = calendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendar.get(Calendar.MINUTE);
        // Leaves the date wheel and the four timer labels hidden, so only the hour and minute
        // wheels show.
        hideTimerViews();


    }

    public void hideTimerViews() {
        wheel.setVisibility(View.GONE);
        tvTimerShi1.setVisibility(View.GONE);//时
        tvTimerShi2.setVisibility(View.GONE);//时
        tvTimerFen2.setVisibility(View.GONE);//分
        tvTimerFen1.setVisibility(View.GONE);//分


    }

    private class WheelAdapter extends BaseAdapter {

        String[] items = null;
        /**
         * Starts as 40 dp and is converted to pixels in the constructor, giving every row the same
         * height.
         */
        int itemHeight = 40;

        public WheelAdapter(String[] items) {
            this.itemHeight = DensityUtils.dipToPx(TimerSelectorViewDialog.this.context, (float) this.itemHeight);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns a newly built row view rather than the string, since getItemView calls
            // getView with nothing to reuse.
            return getItemView(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getItemView(int position) {
            return getView(position, null, null);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WheelTextView text = null;
            // A new row is built only when there is no view to reuse; a reused view keeps its
            // size, colour and gravity.
            if (convertView == null) {
                text = new WheelTextView(TimerSelectorViewDialog.this.context);
                TosGallery.LayoutParams params = new TosGallery.LayoutParams(TosGallery.LayoutParams.FILL_PARENT, this.itemHeight);
                text.setLayoutParams(params);
                text.setTextSize(20);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(SkinResources.getInstance().getColor2(R.color.com_title_color));
                convertView = text;
            }
            // Remapping for 12-item arrays: position 12 becomes 1, 13 becomes 2, and 23 becomes 12
            // and then 0; position 24 becomes 13 and is clamped below to 11.
            if (items.length == 12 && position >= 12) {
                position = position - 11;
                if (position == items.length) {
                    position = 0;
                }
            }

            // For 60 or 2 items, the position one past the end maps to the first item.
            if (items.length == 60 && position == items.length) {

                position = 0;
            }

            if (items.length == 2 && position == items.length) {
                position = 0;
            }

            // Any remaining position past the end is clamped to the last item.
            if (position >= items.length) {
                position = items.length - 1;
            }

            String txt = items[position];
            // When a view was reused, text is still null, so the recycled view is cast and updated
            // instead.
            if (null == text) {
                ((WheelTextView) (convertView)).setText(txt);
            } else {
                text.setText(txt);
            }
            return convertView;
        }
    }


    public void setCancelText(String txt) {
        setCancelText(txt, 0);
    }


    public void setSaveText(String txt) {
        setSaveText(txt, 0);
    }


    public void setCancelText(String txt, int accStringId) {
        // Null or empty text changes nothing, not even the description; only a positive resource
        // id sets a description.
        if (!TextUtils.isEmpty(txt)) {
            tvCancel.setText(txt);
            if (accStringId > 0) {
                AccessibilityHelper.setDescriptionFromRes(tvCancel, accStringId);
            }
        }

    }

    public void setSaveText(String txt, int accStringId) {
        if (!TextUtils.isEmpty(txt)) {
            tvSave.setText(txt);
            if (accStringId > 0) {
                AccessibilityHelper.setDescriptionFromRes(tvSave, accStringId);
            }
        }
    }

    /**
     * Sets the layout's title label, not the window title, and ignores null or empty text.
     */
    public void setTitle(String txt) {
        if (!TextUtils.isEmpty(txt)) {
            tvTitle.setText(txt);
        }
    }

    /**
     * The window must be shown before it is widened to the display width. Selection is set last.
     * In dispersed mode, for example, mins 30 selects position 6.
     */
    public void showWithSelection(int hour, int mins) {

        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.DialogAnimStyle);
        show();
        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();
        getWindow().setAttributes(p);     //设置生效
        // The hour doubles as the wheel position, matching how getSelectedTime reads it back.
        mHours.setSelection(hour, true);
        // Dispersed minutes round up to the next step: 31 gives (31+4)/5 = 7, read back as 35, and
        // 58 gives 12, read back as 59.
        mMins.setSelection(this.isDispersed ? (mins + 4) / 5 : mins, true);


    }
}
