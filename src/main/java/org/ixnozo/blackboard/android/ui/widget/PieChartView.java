/*
 * Draws a two-slice donut chart of done versus not-done counts, with a percentage and a per-type
 * title in the centre, plus count labels, two toggle buttons and a hint view. setData validates
 * the counts, stores them, then rebuilds the chart with updateChart and the labels with
 * updateTexts, both from the same stored fields. The two buttons act as a radio pair: each click
 * updates selectedCondition, tells the ConditionChangedListener and shows or hides the hint.
 * setSelectCondition selects a side by calling performClick, so it runs the same path as a user
 * tap.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.module.skin.SkinResources;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.ixravel.coremedia.core.AndroidUtilities;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.SpanUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class PieChartView extends RelativeLayout {

    private PieChart pieChart;
    private TextView tipTv;
    private TextView viewCountTv;
    private TextView unViewCountTv;
    private TextView remindTv;
    private TextView btnNotView;
    private TextView btnHasView;

    private View hintView;
    private RelativeLayout countLayout;
    /**
     * Counts from the last call that setData accepted; both are non-negative and their sum is
     * above zero.
     */
    private int viewCount;
    private int unViewCount;
    /**
     * Selects the label set in updateTexts and the centre title in getTypeTitle; other values
     * leave the labels as they were and give an empty title.
     */
    private int type;
    /**
     * Divisor for the centre percentage; setData sets it only when it is above zero, so
     * updateChart never divides by zero.
     */
    private int totalCount;
    /**
     * Read only by type 3 in updateTexts, so it must be set through setDataReminder before setData
     * for it to count.
     */
    private int remindCount;

    private Typeface numberTypeface;
    private Context context;

    private ConditionChangedListener conditionListener;
    /**
     * False means the not-done button is selected and true means the done button is.
     */
    private boolean selectedCondition = false;
    private boolean showHint= false;

    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Inflates the layout into this view, binds child views, then selects the not-done side as the
     * starting state.
     */
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_pie_chart2, this);
        pieChart = (PieChart) findViewById(R.id.pie_chart);
        viewCountTv = (TextView) findViewById(R.id.viewTv);
        tipTv = (TextView) findViewById(R.id.tipTv);
        unViewCountTv = (TextView) findViewById(org.ixnozo.blackboard.android.R.id.unViewTv);
        btnNotView = (TextView) findViewById(R.id.btn_not_view);
        btnHasView = (TextView) findViewById(R.id.btn_has_view);
        remindTv = (TextView) findViewById(R.id.remindTv);
        countLayout = (RelativeLayout) findViewById(R.id.countLayout);
        hintView = findViewById(R.id.hintView);
        numberTypeface = AndroidUtilities.getNumberTypeFace();
        // The click listeners must be attached before the setSelectCondition call below, because
        // that call works through performClick and would otherwise change nothing.
        btnNotView.setOnClickListener(v -> onNotViewClicked(v));
        btnHasView.setOnClickListener(v -> onHasViewClicked(v));

        // Runs onNotViewClicked; at this point no condition listener is set and showHint is false,
        // so it only marks the not-done button as selected.
        setSelectCondition(selectedCondition);
    }


    /**
     * Selects the not-done side and notifies the listener with false.
     */
    void onNotViewClicked(View v) {
        btnNotView.setSelected(true);
        btnHasView.setSelected(false);
        selectedCondition = false;
        if (conditionListener != null) conditionListener.onConditionChanged(selectedCondition);
        // Only ever shows the hint here; hiding it is left to onHasViewClicked and updateTexts.
        if (showHint && unViewCount > 0) hintView.setVisibility(VISIBLE);
    }

    /**
     * Selects the done side, notifies the listener with true and always hides the hint.
     */
    void onHasViewClicked(View v) {
        btnNotView.setSelected(false);
        btnHasView.setSelected(true);
        selectedCondition = true;
        if (conditionListener != null) conditionListener.onConditionChanged(selectedCondition);
        hintView.setVisibility(GONE);
    }

    public void setConditionChangedListener(ConditionChangedListener listener) {
        conditionListener = listener;
    }

    /**
     * Goes through performClick instead of setting fields directly, so the selection state, the
     * listener callback and the hint all change the same way a tap would change them.
     */
    public void setSelectCondition(boolean condition) {
        if (condition) {
            btnHasView.performClick();
        } else {
            btnNotView.performClick();
        }
    }
    public boolean getSelectedCondition() {
        return selectedCondition;
    }

    public void setDataReminder(int remindCount) {
        this.remindCount = remindCount;
    }

    /**
     * 设置饼图数据（数量为负或总数为 0 时忽略）
     */
    public void setData(int type, int viewCount, int unViewCount, boolean showHint) {
        if (viewCount < 0 || unViewCount < 0 || viewCount + unViewCount == 0) {
            return;
        }
        this.type = type;
        this.viewCount = viewCount;
        this.unViewCount = unViewCount;
        // Stored before updateChart, which divides by it.
        this.totalCount = viewCount + unViewCount;
        this.showHint = showHint;
        // The chart is redrawn first and the labels second; both read only the fields set above.
        updateChart();
        updateTexts();
    }

    /**
     * Fills the labels and the button texts for the current type, then sets the hint from the
     * current selection.
     */
    private void updateTexts() {
        // After setData's check at least one count is positive, so this gives VISIBLE; only types
        // 5 and 6 hide the layout, further down.
        countLayout.setVisibility(viewCount <= 0 && unViewCount <= 0 ? GONE : VISIBLE);
        switch (this.type) {
            case 0:
                viewCountTv.setText(new SpanUtils()
                        .append(getResources().getString(R.string.confirm_check))
                        .append(":")
                        .append(viewCount + " ")
                        .setTypeface(numberTypeface)
                        .create());
                unViewCountTv.setText(new SpanUtils()
                        .append(getResources().getString(R.string.not_check))
                        .append(":")
                        .append(unViewCount + " ")
                        .setTypeface(numberTypeface)
                        .create());
                // Types 0, 1, 2, 4 and 8 always set the remind label text but do not change its
                // visibility. Those callers use setRemindViewVisibility for that.
                remindTv.setText(new SpanUtils()
                        .append(getResources().getString(R.string.quick_notice_all))
                        .setTypeface(numberTypeface)
                        .create());

                btnNotView.setText(getResources().getString(R.string.not_check));
                btnHasView.setText(R.string.confirm_check);
                // The unviewed count goes into the string resource as text, so 3 becomes "3".
                tipTv.setText(context.getString(R.string.feedback_un_view_content, unViewCount + ""));

                break;
            case 1:
                viewCountTv.setText(new SpanUtils()
                        .append(getResources().getString(R.string.feedback_read))
                        .append(":")
                        .append(viewCount + " ")
                        .setTypeface(numberTypeface)
                        .create());
                unViewCountTv.setText(new SpanUtils()
                        .append(getResources().getString(R.string.feedback_not_read))
                        .append(":")
                        .append(unViewCount + " ")
                        .setTypeface(numberTypeface)
                        .create());
                remindTv.setText(new SpanUtils()
                        .append(getResources().getString(R.string.quick_notice_all))
                        .setTypeface(numberTypeface)
                        .create());

                btnNotView.setText(getResources().getString(R.string.feedback_not_read));
                btnHasView.setText(R.string.feedback_read);
                tipTv.setText(context.getString(R.string.feedback_un_read_content, unViewCount + ""));

                break;
            // Types 2 and 4 show the same participate labels as type 3, with an unconditional
            // remind label.
            case 2:
            case 4:
                viewCountTv.setText(new SpanUtils()
                        .append(getResources().getString(R.string.feedback_participate))
                        .append(":")
                        .append(viewCount + " ")
                        .setTypeface(numberTypeface)
                        .create());
                unViewCountTv.setText(new SpanUtils()
                        .append(getResources().getString(R.string.not_involved))
                        .append(":")
                        .append(unViewCount + " ")
                        .setTypeface(numberTypeface)
                        .create());
                remindTv.setText(new SpanUtils()
                        .append(getResources().getString(R.string.quick_notice_all))
                        .setTypeface(numberTypeface)
                        .create());

                btnNotView.setText(getResources().getString(R.string.not_involved));
                btnHasView.setText(getResources().getString(R.string.feedback_participate));
                tipTv.setText(context.getString(R.string.feedback_un_participate_content, unViewCount + ""));
                break;
            case 3:
                viewCountTv.setText(new SpanUtils()
                        .append(getResources().getString(R.string.feedback_participate))
                        .append(":")
                        .append(viewCount + " ")
                        .setTypeface(numberTypeface)
                        .create());
                unViewCountTv.setText(new SpanUtils()
                        .append(getResources().getString(R.string.not_involved))
                        .append(":")
                        .append(unViewCount + " ")
                        .setTypeface(numberTypeface)
                        .create());
                // For type 3, the remind label gets its text only when remindCount is positive.
                // Otherwise it is made INVISIBLE, which keeps its space in the layout, unlike the
                // GONE used in setRemindViewVisibility.
                if(remindCount>0){
                    remindTv.setText(new SpanUtils()
                            .append(getResources().getString(R.string.quick_notice_all))
                            .setTypeface(numberTypeface)
                            .create());
                }else{
                    remindTv.setVisibility(INVISIBLE);
                }


                btnNotView.setText(getResources().getString(R.string.not_involved));
                btnHasView.setText(R.string.feedback_participate);
                tipTv.setText(context.getString(R.string.feedback_un_participate_content, unViewCount + ""));
                break;
            case 8:
                viewCountTv.setText(new SpanUtils()
                        .append(getResources().getString(R.string.msg_already_submit))
                        .append(":")
                        .append(viewCount + " ")
                        .setTypeface(numberTypeface)
                        .create());
                unViewCountTv.setText(new SpanUtils()
                        .append(getResources().getString(R.string.msg_not_submit))
                        .append(":")
                        .append(unViewCount + " ")
                        .setTypeface(numberTypeface)
                        .create());
                remindTv.setText(new SpanUtils()
                        .append(getResources().getString(R.string.quick_notice_all))
                        .setTypeface(numberTypeface)
                        .create());


                btnNotView.setText(getResources().getString(R.string.msg_not_submit));
                btnHasView.setText(getResources().getString(R.string.msg_already_submit));
                tipTv.setText(context.getString(R.string.feedback_un_commit_content, unViewCount + ""));
                break;

            // Types 5 and 6 hide the count layout and do not touch the buttons or the remind
            // label, so those keep whatever text they had before.
            case 5:
                countLayout.setVisibility(GONE);

                // Day-based labels: the day unit string is appended after each number, so a
                // viewCount of 12 reads as the progress label, ":", "12 ", then the unit.
                viewCountTv.setText(new SpanUtils()
                        .append(getResources().getString(R.string.punch_progress))
                        .append(":")
                        .append(viewCount + " ")
                        .setTypeface(numberTypeface)
                        .append(getResources().getString(R.string.punch_personal_detail_day))
                        .create());
                unViewCountTv.setText(new SpanUtils()
                        .append(getResources().getString(R.string.punch_remaining))
                        .append(":")
                        .append(unViewCount + " ")
                        .setTypeface(numberTypeface)
                        .append(getResources().getString(R.string.punch_personal_detail_day))
                        .create());
                tipTv.setText(context.getString(R.string.feedback_un_view_content, unViewCount + ""));
                break;
            case 6:
                countLayout.setVisibility(GONE);

                viewCountTv.setText(new SpanUtils().append(getResources().getString(R.string.punched))
                        .append(":")
                        .append(viewCount + " ")
                        .setTypeface(numberTypeface)
                        .create());
                unViewCountTv.setText(new SpanUtils()
                        .append(getResources().getString(R.string.un_punch))
                        .append(":")
                        .append(unViewCount + " ")
                        .setTypeface(numberTypeface)
                        .create());
                tipTv.setText(context.getString(R.string.feedback_un_view_content, unViewCount + ""));

                break;
            default:
                break;
        }

        // Shown only on the not-viewed side with showHint on and someone left unviewed.
        hintView.setVisibility(!selectedCondition && showHint && unViewCount > 0 ? VISIBLE : GONE);
    }

    /**
     * Reconfigures the whole chart on each call, replaces its data with a two-entry set, and
     * starts the entry animation after a short delay.
     */
    private void updateChart() {
        pieChart.setUsePercentValues(false);
        pieChart.setDescription("");
        pieChart.setExtraOffsets(0, 0, 0, 0);
        pieChart.setDragDecelerationFrictionCoef(0.5f);
        pieChart.setDrawCenterText(true);
        pieChart.setCenterTextColor(SkinResources.getInstance().getColor2(R.color.com_title_color));
        pieChart.setCenterTextSize(26);
        // Rounded share of the done slice: 3 done and 1 not done give 300/4 = 75%, and 1 of 3
        // gives 33.3, shown as 33%.
        int percent = Math.round(viewCount * 100f / totalCount);
        String title = getTypeTitle(type);
        // The centre text puts the percentage first, followed by line breaks and the type title in
        // the subtitle colour at 10 dp.
        pieChart.setCenterText(new SpanUtils()
                .append(percent + "%")
                .setTypeface(AndroidUtilities.getNumberTypeFace())
                .append(Html.fromHtml("<br>"))
                .append(Html.fromHtml("<br>") + title )
                .setFontSize(ContentUtils.dpToPx( 10.0f))
                .setForegroundColor(SkinResources.getInstance().getColor2(R.color.com_subtitle_color))
                .create());
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(SkinResources.getInstance().getColor2(R.color.home_card_bg_color));
        // The hole covers 80 percent of the radius, which turns the pie into a thin ring.
        pieChart.setHoleRadius(80f);
        pieChart.setTransparentCircleColor(Color.BLACK);
        pieChart.setTransparentCircleAlpha(25);
        pieChart.setTransparentCircleRadius(47f);
        pieChart.setRotationEnabled(true);
        // -90 degrees is the same as 270, so the first slice, the done count, starts at the top of
        // the ring.
        pieChart.setRotationAngle(-90);
        Legend l = pieChart.getLegend();
        l.setEnabled(false);
        // Both callbacks are empty, so tapping a slice has no effect beyond the chart's own
        // highlight.
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {
            }
        });
        // The entry order matters: index 0 is the done count and index 1 the not-done count, and
        // the colours list below is matched to them by position.
        ArrayList<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(viewCount, ""));
        entries.add(new PieEntry(unViewCount, ""));
        PieDataSet dataSet = new PieDataSet(entries, "");
        List<Integer> colors = new ArrayList<>();
        // Main colour for the done slice, muted background colour for the not-done slice.
        colors.add(SkinResources.getInstance().getColor2(R.color.vi_main_color));
        colors.add(SkinResources.getInstance().getColor2(R.color.com_search_bg_color));
        dataSet.setColors(colors);
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(5f);
        PieData data = new PieData();
        data.setDataSet(dataSet);
        data.setDrawValues(false);
        pieChart.setData(data);
        // Clears any highlight left over from the previous data set before the redraw.
        pieChart.highlightValues(null);
        pieChart.invalidate();
        // The 150 ms delay lets the first invalidate draw before the 1000 ms sweep begins. The
        // null check guards the delayed call.
        postDelayed(() -> {if (pieChart != null) pieChart.animateY(1000, Easing.EasingOption.EaseInQuad);}, 150);
    }

    /**
     * Returns the centre title for a type. Types 2, 3 and 4 share one title, and unknown types
     * return an empty string, which leaves only the percentage in the centre.
     */
    private String getTypeTitle(int type) {
        String title = "";
        switch (type) {
            case 0:
                title = getResources().getString(R.string.confirm_check);
                break;
            case 1:
                title = getResources().getString(R.string.feedback_read);
                break;
            case 2:
            case 3:
            case 4:
                title = getResources().getString(R.string.feedback_participate);
                break;
            case 8:
                title = getResources().getString(R.string.msg_already_submit);
                break;
            case 5:
                title = getResources().getString(R.string.punch_completed);
                break;
            case 6:
                title = getResources().getString(R.string.punched);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Uses GONE, so a hidden remind label takes no layout space.
     */
    public void setRemindViewVisibility(boolean isShow) {
        remindTv.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setRemindListener(OnClickListener listener) {
        remindTv.setOnClickListener(listener);
    }

    /**
     * Replaces the remind label's click listener, the same target used by setRemindListener;
     * whichever call runs last wins.
     */
    public void setConditionListener(OnClickListener listener) {
        remindTv.setOnClickListener(listener);
    }

    /**
     * Called with the newly selected side on every button click, including those made through
     * setSelectCondition, even when the side has not changed.
     */
    public interface ConditionChangedListener {
        void onConditionChanged(boolean selected);
    }


}
