/*
 * Shows seven day check boxes, Sunday to Saturday, as a row of square cells and keeps a list of
 * selected day names in step with taps. Callers set the selection with setSelectedDays and then
 * call setUpState, which copies the list into the boxes and decides whether the boxes respond to
 * taps. Each tap updates the list and the text colour before it notifies the
 * OnWorkingDayClickListener.
 */
package org.ixnozo.blackboard.android.features.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.BindViews;
import butterknife.ButterKnife;

import com.common.module.region.DensityUtils;
import com.common.module.skin.SkinResources;
import com.ixravel.hunter.library.event.EventDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;

import skin.support.widget.SkinCompatCheckBox;
import skin.support.widget.SkinCompatLinearLayout;

public class SlipWorkingDayView extends SkinCompatLinearLayout implements View.OnClickListener {

    private OnWorkingDayClickListener listener;
    /**
     * The order must match dayNames, because refreshDayViews pairs dayView.get(i) with
     * dayNames[i]; cb_fir is therefore the box for Fri.
     */
    @BindViews({R.id.cb_sun, R.id.cb_mon, R.id.cb_tues, R.id.cb_wed, R.id.cb_thur, R.id.cb_fir, R.id.cb_sat})
    List<SkinCompatCheckBox> dayView;
    String[] dayNames = new String[]{"Sun", "Mon", "Tues", "Wed", "Thur", "Fri", "Sat"};
    /**
     * Live list of selected day names. After setSelectedDays it is the caller's own list, so taps
     * change that list, and getDayList returns the list itself rather than a copy.
     */
    List<String> selectedDays = new ArrayList<String>();
    /**
     * A value of 1 makes the row read-only; any other value, including the default 2, makes each
     * box tappable.
     */
    private int upState = 2;
    private Context context;

    public SlipWorkingDayView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SlipWorkingDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * 将已选天数列表赋值
     */
    public SlipWorkingDayView setSelectedDays(List<String> selectedDays) {
        // Does not refresh the boxes, so call setUpState afterwards to show the new selection. A
        // null argument becomes an empty list, which gives later adds and removes a list to work
        // on.
        if (selectedDays != null) {
            this.selectedDays = selectedDays;
        } else {
            this.selectedDays = new ArrayList<String>();
        }
        return this;
    }

    public List<String> getDayList() {
        return selectedDays;
    }

    /**
     * 根据时刻状态设置View是否允许点击
     */
    public void setUpState(int upState) {
        this.upState = upState;
        refreshDayViews();
    }

    private void refreshDayViews() {
        for (int i = 0; i < dayView.size(); i++) {
            SkinCompatCheckBox checkBox = dayView.get(i);
            // The check state comes from the list, so duplicate entries in selectedDays still give
            // a single checked box.
            checkBox.setChecked(selectedDays != null && selectedDays.contains(dayNames[i]));
            if (upState == 1) {
                dayView.get(i).setClickable(false);
                dayView.get(i).setBackground(
                        SkinResources.getInstance().getDrawable2(R.drawable.slip_selected_preview_style));
            } else {
                // The day name is stored under the R.layout.activity_main key so that onClick can
                // read which day was tapped.
                dayView.get(i).setTag(R.layout.activity_main, dayNames[i]);
                dayView.get(i).setOnClickListener(this);
                dayView.get(i).setBackground(
                        SkinResources.getInstance().getDrawable2(R.drawable.slip_selected_preview_style));
            }
        }
    }

    private void initView() {
        setWeightSum(7);
        setOrientation(LinearLayout.HORIZONTAL);
        // attachToRoot is true, so the layout's children become direct children of this row and
        // ButterKnife.bind(this) can find them.
        LayoutInflater.from(context).inflate(R.layout.slip_working_day_view, this, true);
        ButterKnife.bind(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reserves six 1dp gaps between the seven cells. For a measured width of 720px, no padding
        // and 1dp = 2px: (720 - 12) / 7 = 101px per cell.
        int childWidth = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - DensityUtils.dp2px(getContext(), 1.0F) * 6) / 7;
        int measureSpecWidth = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        // Using the same EXACTLY spec for both width and height makes every child a square of
        // childWidth.
        measureChildren(measureSpecWidth, measureSpecWidth);
        setMeasuredDimension(getMeasuredWidth(), childWidth + getPaddingTop() + getPaddingBottom());
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        String dayName = (String) v.getTag(R.layout.activity_main);
        CheckBox checkBox = (CheckBox) v;
        // A check box toggles itself before this runs, so isChecked already reports the new state.
        if (!checkBox.isChecked()) {
            checkBox.setTextColor(SkinResources.getInstance().getColor2(R.color.text_grey_color));
            // After a removal the index steps back, so the element that shifts into slot i is checked too.
            for (int i = 0; i < selectedDays.size(); i++) {
                if (selectedDays.get(i).equals(dayName)) {
                    selectedDays.remove(i);
                    i--;
                }
            }
        } else {
            // Appends the day without checking for an existing entry.
            selectedDays.add(dayName);
            checkBox.setTextColor(SkinResources.getInstance().getColor2(R.color.text_btn_black_color));
        }
        // A listener must be set before the first tap, because it is called on every tap without a
        // check.
        listener.onDayClick(v);
    }

    public interface OnWorkingDayClickListener{
        void onDayClick(View view);
    }

    public void setWorkingDayOnCLick(OnWorkingDayClickListener listener){
        this.listener = listener;
    }
}
