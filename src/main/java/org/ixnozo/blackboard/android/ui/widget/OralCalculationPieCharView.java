/*
 * Shows oral-calculation results as a ring chart with three slices and three labels for the
 * not-joined, all-right and partly-right counts, plus a control shown only when some results are
 * partly right. The constructor inflates the layout and looks its views up once; setData then
 * fills chart and labels from one ResultStatistic and attaches the caller's click listener to that
 * control.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.graphics.Color;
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
import com.ixravel.logic.model.oralcalculation.ResultStatistic;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;

public class OralCalculationPieCharView extends RelativeLayout {

    private PieChart pieChart;
    private Context context;

    private TextView wrongStateTv;


    public OralCalculationPieCharView(Context context) {
        // Delegates so initViews runs from a single constructor.
        this(context, null);
    }

    public OralCalculationPieCharView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private TextView notCommitTv;
    private TextView allRightTv;
    private TextView partRightTv;

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.item_message_detail_oral_calculate_statistics, this);
        pieChart = findViewById(R.id.contentSp);
        wrongStateTv = findViewById(R.id.wrongStateTv);
        notCommitTv = findViewById(R.id.notCommitTv);
        allRightTv = findViewById(R.id.allRightTv);
        partRightTv = findViewById(R.id.partRightTv);
    }

    public void setData(ResultStatistic stat, View.OnClickListener listener) {

        // A null stat leaves the chart, labels and any earlier listener untouched.
        if (stat == null) {
            return;
        }

        // 饼状图
        setChart(stat);
        // 内容
        setContent(stat);

        // Only wrongStateTv gets the listener; setContent has already set its visibility from the
        // partly-right count.
        wrongStateTv.setOnClickListener(listener);
    }

    private void setContent(ResultStatistic stat) {
        notCommitTv.setText(getContext().getString(R.string.not_commit, stat.getUnJoin()));
        allRightTv.setText(getContext().getString(R.string.all_right, stat.getAllRight()));
        partRightTv.setText(getContext().getString(R.string.part_right, stat.getPartRight()));
        // The control is hidden only when the partly-right count is exactly zero.
        if (stat.getPartRight() == 0) {
            wrongStateTv.setVisibility(GONE);
        } else {
            wrongStateTv.setVisibility(VISIBLE);
        }
    }

    private void setChart(ResultStatistic stat) {
        pieChart.setUsePercentValues(false);
        pieChart.setDescription("");
        pieChart.setExtraOffsets(0, 0, 0, 0);
        pieChart.setDragDecelerationFrictionCoef(0.5f);

        pieChart.setDrawCenterText(true);
        pieChart.setCenterTextColor(SkinResources.getInstance().getColor2(R.color.com_title_color));
        pieChart.setCenterTextSize(26f);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(SkinResources.getInstance().getColor2(R.color.com_layer_bg_color));
        // The hole radius is a percentage of the chart radius, so 80 leaves a thin ring.
        pieChart.setHoleRadius(80);

        pieChart.setTransparentCircleColor(Color.BLACK);
        pieChart.setTransparentCircleAlpha(25);
        pieChart.setTransparentCircleRadius(47f);

        pieChart.setRotationEnabled(true);
        // -90 degrees is the same angle as 270, so the first slice, not-joined, starts at the top.
        pieChart.setRotationAngle(-90);

        Legend legend = pieChart.getLegend();
        legend.setEnabled(false);

        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {
            }
        });

        // Slice order is not-joined, all-right, partly-right and must match the colors list below
        // index by index; a zero count gives an empty slice.
        ArrayList<PieEntry> entries1 = new ArrayList<>();
        entries1.add(new PieEntry(stat.getUnJoin(), ""));
        entries1.add(new PieEntry(stat.getAllRight(), ""));
        entries1.add(new PieEntry(stat.getPartRight(), ""));

        PieDataSet set1 = new PieDataSet(entries1, "");
        List<Integer> colors = new ArrayList<>();
        colors.add(SkinResources.getInstance().getColor2(R.color.com_normal_placeholder_color));
        colors.add(SkinResources.getInstance().getColor2(R.color.func_op_completed_color));
        colors.add(SkinResources.getInstance().getColor2(R.color.func_tip_text_color));

        set1.setColors(colors);
        set1.setSliceSpace(0f);
        set1.setSelectionShift(5f);

        PieData data = new PieData();
        data.setDataSet(set1);
        // No values are drawn on the slices, so the counts appear only in the labels.
        data.setDrawValues(false);

        pieChart.setData(data);
        // Passing null clears any slice left selected from an earlier setData.
        pieChart.highlightValues(null);
        pieChart.invalidate();
        pieChart.setVisibility(VISIBLE);

        // The one-second vertical grow animation starts 150 ms after the data is set; the posted
        // runnable checks pieChart before using it.
        postDelayed(() -> {
            if (pieChart != null)
                pieChart.animateY(1 * 1 * 1000, Easing.EasingOption.EaseInQuad);
        }, 150);
    }

}
