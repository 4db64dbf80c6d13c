/*
 * Shows how many people have and have not submitted a homework as a donut chart, with the
 * submitted percentage in its center. Beside it sit a pair of submitted/not-submitted tabs and the
 * marking statistics. setData checks and stores the counts and statistics; setupChart then
 * rebuilds the chart, and updateViews refreshes every label and visibility from the stored fields.
 * The tab buttons set submittedSelected, report the choice through ConditionChangedListener, and
 * toggle the not-submitted hint block and the form title. The not-submitted tab is selected during
 * construction, before any listener can be set.
 */
package org.ixnozo.blackboard.android.features.message.homework.widget;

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
import com.ixravel.logic.http.response.HomeworkReceiptResponse;
import com.ixravel.logic.model.HomeworkResultMark;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.SpanUtils;

public class HomeworkPieChartView extends RelativeLayout {
    private ConditionChangedListener conditionListener;
    private RelativeLayout statusLayout;
    private View unsubmittedLayout;
    private TextView submittedText;
    private TextView unsubmittedHint;  // 未提交提示内容
    private TextView unsubmittedText;
    private TextView remindText;
    private PieChart pieChart;
    private TextView notSubmittedButton;
    private TextView submittedButton;

    private Typeface numberTypeface;

    /**
     * Set only by setData after validation, so once data is accepted all three are non-negative
     * and totalCount is above zero.
     */
    private int submittedCount;
    private int unsubmittedCount;
    private int totalCount;
    private View statLayout;
    private View markCountLayout;
    private View avgScoreLayout;
    private View avgTimeLayout;
    private View starStatLayout;
    private TextView markCountText;
    private TextView avgScoreView;
    private TextView avgTimeText;
    private TextView oneStarCountText;
    private TextView twoStarCountText;
    private TextView threeStarCountText;
    private TextView fourStarCountText;
    private View formTitleView;
    private TextView markTypeText;
    private TextView useTimeText;

    private boolean submittedSelected = false;  // true 是已交， false 是未交
    // 未提交提示内容显示Flag
    private boolean unsubmittedHintEnabled = false;

    private HomeworkResultMark.Type markType = HomeworkResultMark.Type.INVALID;
    private int markCount;
    private String avgScore;
    /**
     * Fractional seconds count in the visibility checks but are truncated when formatted.
     */
    private float avgTimeSeconds;
    /**
     * May be null; updateViews then leaves the star texts as they are.
     */
    private List<HomeworkReceiptResponse.StarStat> starStats;

    private Context context;

    public HomeworkPieChartView(Context context) {
        this(context, null);
    }

    public HomeworkPieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated with this view as parent, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_homework_pie_chart, this);
        
        pieChart = (PieChart) findViewById(R.id.pie_chart);
        submittedText = (TextView) findViewById(R.id.viewTv);
        unsubmittedHint = (TextView) findViewById(R.id.unSubmitHintTv);  // 未提交提示内容
        unsubmittedText = (TextView) findViewById(R.id.unViewTv);
        notSubmittedButton = (TextView) findViewById(R.id.btn_not_view);
        submittedButton = (TextView) findViewById(R.id.btn_has_view);
        remindText = (TextView) findViewById(R.id.btn_remind);

        statusLayout = (RelativeLayout) findViewById(R.id.homeworkStatusLayout);
        unsubmittedLayout = findViewById(R.id.un_submit_layout);
        numberTypeface = AndroidUtilities.getNumberTypeFace();

        statLayout = findViewById(R.id.homeworkStatLayout);
        markCountLayout = findViewById(R.id.ll_mark_count);
        avgScoreLayout = findViewById(R.id.ll_avg_score);
        avgTimeLayout = findViewById(R.id.ll_avg_time);
        starStatLayout = findViewById(R.id.star_stat_layout);
        markCountText = (TextView) findViewById(R.id.tv_mark_count);
        avgScoreView = (TextView) findViewById(R.id.tv_avg_score);
        avgTimeText = (TextView) findViewById(R.id.tv_avg_time);
        oneStarCountText = (TextView) findViewById(R.id.tv_one_star_count);
        twoStarCountText = (TextView) findViewById(R.id.tv_two_star_count);
        threeStarCountText = (TextView) findViewById(R.id.tv_three_star_count);
        fourStarCountText = (TextView) findViewById(R.id.tv_four_star_count);

        formTitleView = findViewById(R.id.homeworkFormTitle);
        markTypeText = (TextView) findViewById(R.id.markTypeTv);
        useTimeText = (TextView) findViewById(R.id.useTimeTv);

        // Both tabs go through the handlers below, whether a user taps them or setSelectCondition
        // clicks them.
        notSubmittedButton.setOnClickListener(v -> onNotSubmittedSelected(v));
        submittedButton.setOnClickListener(v -> onSubmittedSelected(v));

        // Runs onNotSubmittedSelected through performClick. No listener is set yet and
        // unsubmittedCount is 0, so the hint block keeps its layout state and the form title is
        // hidden.
        setSelectCondition(submittedSelected);
    }

    //未交点击事件
    final void onNotSubmittedSelected (View v){
        // Shows the hint block when it is enabled and someone is still outstanding, but never
        // hides it here; onSubmittedSelected and updateViews do the hiding.
        notSubmittedButton.setSelected(true);
        submittedButton.setSelected(false);
        submittedSelected = false;

        if (conditionListener != null) {
            conditionListener.onConditionChanged(false);
        }

        // 若未交人数>0 显示未交提醒
        if (unsubmittedHintEnabled && unsubmittedCount > 0) {
            unsubmittedLayout.setVisibility(VISIBLE);
        }
        formTitleView.setVisibility(GONE);
    }

    //已交点击事件
    final void onSubmittedSelected (View v){
        // Shows the form title when there are marks or a positive average time, and otherwise
        // leaves it as it is; updateViews sets it both ways.
        notSubmittedButton.setSelected(false);
        submittedButton.setSelected(true);
        submittedSelected = true;

        if (conditionListener != null) {
            conditionListener.onConditionChanged(true);
        }

        unsubmittedLayout.setVisibility(GONE);
        if (markCount > 0 || avgTimeSeconds > 0) {
            formTitleView.setVisibility(VISIBLE);
        }
    }

    public void setConditionChangedListener(ConditionChangedListener listener) {
        conditionListener = listener;
    }

    /**
     * Uses performClick so a switch made in code runs the same handler and listener call as a tap.
     */
    public void setSelectCondition(boolean submitted) {
        if (submitted) {
            submittedButton.performClick();
        } else {
            notSubmittedButton.performClick();
        }
    }


    /**
     *
     * @param submitCount 已交数
     * @param unSubmitCount 未交数
     * @param flag 显示未提交提醒
     * @param markType 批阅方式
     * @param markCount 评分人数
     * @param avgScore 平均分/评分
     * @param avgTimeSeconds 平均时长
     * @param starStats 星级分
     */
    public void setData(int submitCount, int unSubmitCount, boolean flag, HomeworkResultMark.Type markType ,int markCount, String avgScore, float avgTimeSeconds, List<HomeworkReceiptResponse.StarStat> starStats) {
        // Invalid input returns before any field changes, so the view keeps showing the previous
        // data.
        if (submitCount < 0 || unSubmitCount < 0) {
            return;
        }
        int total = submitCount + unSubmitCount;
        // A zero total is rejected too, which keeps the percentage in setupChart from dividing by
        // zero; for example, counts 0 and 0 return here.
        if (total == 0) {
            return;
        }
        this.submittedCount = submitCount;
        this.unsubmittedCount = unSubmitCount;
        this.totalCount = total;

        this.unsubmittedHintEnabled = flag;
        this.markType = markType;
        this.markCount = markCount;
        this.avgScore = avgScore;
        this.avgTimeSeconds = avgTimeSeconds;
        this.starStats = starStats;

        setupChart();
        updateViews();
    }

    private void updateViews() {
        // Only setData calls this, and there both counts are non-negative with a positive sum, so
        // the status layout ends up visible.
        if (submittedCount <= 0 && unsubmittedCount <= 0) {
            statusLayout.setVisibility(GONE);
        } else {
            statusLayout.setVisibility(VISIBLE);
        }
        CharSequence text;
        // Each count line is the label, a colon, then the count and a space, built with SpanUtils
        // using the number typeface.
        text = new SpanUtils()
                .append(getResources().getString(R.string.msg_already_submit)).append(":")
                .append(submittedCount + " ").setTypeface(numberTypeface)
                .create();
        submittedText.setText(text);
        text = new SpanUtils()
                .append(getResources().getString(R.string.msg_not_submit)).append(":")
                .append(unsubmittedCount + " ").setTypeface(numberTypeface)
                .create();
        unsubmittedText.setText(text);

        text = new SpanUtils()
                .append(getResources().getString(R.string.quick_notice_all))
                .setTypeface(numberTypeface)
                .create();
        remindText.setText(text);

        // The tab captions reuse the strings from the count labels.
        text = getResources().getString(R.string.msg_not_submit);
        notSubmittedButton.setText(text);
        text = getResources().getString(R.string.msg_already_submit);
        submittedButton.setText(text);

        // 未提交内容提示显示
        unsubmittedHint.setText(this.context.getString(R.string.feedback_un_commit_content, "" + unsubmittedCount));

        // Shown only on the not-submitted tab with the hint flag on and a positive count.
        unsubmittedLayout.setVisibility(!submittedSelected && unsubmittedHintEnabled && unsubmittedCount > 0 ? VISIBLE : GONE);

        // Example: markCount 0 with avgTimeSeconds 0.5 still shows the block, since 0.5 > 0, even
        // though the time is formatted from the truncated value 0.
        if ((submittedCount <= 0 && unsubmittedCount <=0) || (markCount <= 0 && !(avgTimeSeconds > 0))) {  //无人数，或批阅人数和时长都不大于0  则不显示
            statLayout.setVisibility(GONE);
        }else{
            statLayout.setVisibility(VISIBLE);
        }
        // Follows the same rule as the tab handlers, so new data arriving while the submitted tab
        // is selected updates the title at once.
        formTitleView.setVisibility(submittedSelected && (markCount > 0 || avgTimeSeconds > 0) ? VISIBLE : GONE);
        markCountLayout.setVisibility(markCount > 0 ? VISIBLE : GONE);
        // The average score shows for SCORE and the star counts for STAR, whatever markCount is;
        // for any other type both stay hidden.
        avgScoreLayout.setVisibility(markType == HomeworkResultMark.Type.SCORE ? VISIBLE : GONE);   //平均分
        avgTimeLayout.setVisibility(avgTimeSeconds > 0 ? VISIBLE : GONE);              //平均时长
        starStatLayout.setVisibility(markType == HomeworkResultMark.Type.STAR ? VISIBLE : GONE);

        markCountText.setText(String.valueOf(markCount));
        avgScoreView.setText(avgScore);
        // The cast drops fractional seconds; if the formatter returns an empty string, the fixed
        // zero-seconds label is shown instead.
        String avgTimeTxt  = DateUtils.formatCountdownChinese(Long.valueOf((long)avgTimeSeconds));
        avgTimeText.setText(avgTimeTxt.isEmpty() == true ? "0秒" : avgTimeTxt); //为0 补秒
        // Scores 1 to 4 each fill their own text; any other score is skipped, and texts for scores
        // missing from the list are not touched.
        if (starStats != null) {
            for (HomeworkReceiptResponse.StarStat stat : starStats) {
                String desc = this.context.getString(R.string.people3, stat.getResultNum());
                switch (stat.getScore()) {
                    case 1:
                        oneStarCountText.setText(desc);
                        break;
                    case 2:
                        twoStarCountText.setText(desc);
                        break;
                    case 3:
                        threeStarCountText.setText(desc);
                        break;
                    case 4:
                        fourStarCountText.setText(desc);
                        break;
                    default:
                        break;
                }
            }
        }

        // Any type other than STAR, including SCORE and INVALID, gets the rating label.
        markTypeText.setText(markType == HomeworkResultMark.Type.STAR ? R.string.homework_marking_star : R.string.person_rate);
        // INVISIBLE rather than GONE, so these headers keep their space in the layout.
        markTypeText.setVisibility(markCount > 0 ? VISIBLE : INVISIBLE);
        useTimeText.setVisibility(avgTimeSeconds > 0 ? VISIBLE : INVISIBLE);
    }

    /**
     * Rebuilt from scratch on each setData. The center shows the submitted share rounded to the
     * nearest whole percent: 1 of 3 gives 33% and 2 of 3 gives 67%. After two line breaks comes
     * the submitted label, with a 10dp size and the subtitle color applied.
     */
    private void setupChart() {
        pieChart.setUsePercentValues(false);
        pieChart.setDescription("");
        pieChart.setExtraOffsets(0, 0, 0, 0);

        pieChart.setDragDecelerationFrictionCoef(0.5f);

        pieChart.setDrawCenterText(true);//设置在中间显示文字

        pieChart.setCenterTextColor(SkinResources.getInstance().getColor2(R.color.com_title_color));
        pieChart.setCenterTextSize(26);//设置文字大小

        //已交作业的百分比
        int percent = Math.round(this.submittedCount * 100.0f / this.totalCount);
        String text = getCenterText();
        CharSequence centerStr = new SpanUtils().append(percent + "%").setTypeface(AndroidUtilities.getNumberTypeFace())
                .append(Html.fromHtml("<br>")).append(Html.fromHtml("<br>") + text).setFontSize(ContentUtils.dpToPx(10))
                .setForegroundColor(SkinResources.getInstance().getColor2(R.color.com_subtitle_color)).create();
        pieChart.setCenterText(centerStr);

        pieChart.setDrawHoleEnabled(true);//设置中间开孔
        pieChart.setHoleColor(SkinResources.getInstance().getColor2(R.color.home_card_bg_color));

        // Hole radius is a percentage of the chart radius, so 80 leaves a ring one fifth of the
        // radius wide.
        pieChart.setHoleRadius(80f);
        pieChart.setTransparentCircleColor(Color.BLACK);
        pieChart.setTransparentCircleAlpha(25);
        pieChart.setTransparentCircleRadius(47f);

        pieChart.setRotationEnabled(true);
        // With a rotation of -90 degrees, the first slice (submitted) starts at the top.
        pieChart.setRotationAngle(-90);

        Legend l = pieChart.getLegend();
        l.setEnabled(false);

        // set a chart value selected listener
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // 高亮选中的Element时候
            }

            @Override
            public void onNothingSelected() {
            }
        });

        // Entry order matches the color order below: submitted gets the main color and not
        // submitted gets the search background color.
        ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();

        yVals1.add(new PieEntry(this.submittedCount, ""));
        yVals1.add(new PieEntry(this.unsubmittedCount, ""));

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        List<Integer> colors = new ArrayList<>();
        colors.add(SkinResources.getInstance().getColor2(R.color.vi_main_color));
        colors.add(SkinResources.getInstance().getColor2(R.color.com_search_bg_color));
        dataSet.setColors(colors);

        // 设置两个分区之间的间隔
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(5f);

        PieData data = new PieData();
        data.setDataSet(dataSet);
        // Slice values are not drawn; the center text carries the percentage.
        data.setDrawValues(false);
        pieChart.setData(data);

        // undo all highlights
        pieChart.highlightValues(null);

        pieChart.invalidate();


        //执行动画
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The animation starts 150 ms after each setData; the null check guards the
                // delayed run.
                if (pieChart != null) {
                    pieChart.animateY(1000, Easing.EasingOption.EaseInQuad);
                }
            }
        }, 150);
    }

    private String getCenterText() {
        return getResources().getString(R.string.msg_already_submit);
    }

    /**
     * Hiding uses GONE, so the remind button gives up its space.
     */
    public void setRemindViewVisibility(boolean visible) {
        remindText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Replaces any earlier click listener on the remind button.
     */
    public void setRemindListener(OnClickListener l) {
        remindText.setOnClickListener(l);
    }

    /**
     * Called with true for the submitted tab and false for the not-submitted tab, both on taps and
     * through setSelectCondition.
     */
    public interface ConditionChangedListener {
        void onConditionChanged(boolean submitted);
    }

}
