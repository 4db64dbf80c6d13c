/*
 * A read-only result row for a Survey.SurveyOptions option. It shows an index label, the value
 * text, an optional thumbnail, a styled voter-count and ratio line, and a progress bar animated to
 * the ratio out of 100. setResultToView fills the row once, called from initView before the
 * inflated layout is added. showNext controls whether the next-arrow icon appears. The
 * constructors that take attributes build no content, and a thumbnail tap opens its image in the
 * pager.
 */
package org.ixnozo.blackboard.android.features.message.survey.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.logic.model.Survey;

import java.util.ArrayList;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity;
import org.ixnozo.blackboard.android.ui.widget.LineProgress;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.SpanUtils;

import welvevio.lang.helper.Strings;

public class OptionResultSurveyView extends LinearLayout {


    private Context context;

    private TextView indexText;
    private TextView valueText;
    private TextView percentText;
    private LineProgress progressBar;
    private ImageView thumbnailView;
    private ImageView nextIcon;

    private Survey.SurveyOptions options;
    private String indexLabel;

    /**
     * Replaced by the constructor argument when the four-argument constructor is used.
     */
    private boolean showNext = true;

    public OptionResultSurveyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionResultSurveyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OptionResultSurveyView(Context context, String indexLabel, Survey.SurveyOptions options, boolean showNext) {
        super(context);
        this.context = context;
        this.options = options;
        this.indexLabel = indexLabel;
        this.showNext = showNext;

        initView();
    }

    private void initView(){
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.option_result_survey, null);
        indexText = (TextView)rootView.findViewById(R.id.tv_list_index);
        percentText = (TextView)rootView.findViewById(R.id.tv_percent);
        valueText = (TextView)rootView.findViewById(R.id.tv_content);
        thumbnailView = (ImageView)rootView.findViewById(R.id.iv_still);
        nextIcon = (ImageView)rootView.findViewById(R.id.iv_next);
        progressBar = (LineProgress)rootView.findViewById(R.id.progress_bar);

        setResultToView();
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Does nothing when options is null, so the layout keeps its inflated defaults.
     */
    public void setResultToView() {
        if (options == null) {
            return;
        }

        indexText.setText(indexLabel);
        valueText.setText(options.getValue());
        // The thumbnail is shown if the image has an original or a thumbnail URL, yet only the
        // thumbnail URL is loaded.
        if (options.getImage() == null || (Strings.isEmpty(options.getImage().getOriginal()) &&
                Strings.isEmpty(options.getImage().getThumbnail()))) {
            thumbnailView.setVisibility(View.GONE);
        } else {
            thumbnailView.setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadPartyLogo(context, options.getImage().getThumbnail(),
                    thumbnailView);
        }

        thumbnailView.setOnClickListener(this::openImage);
        // With 5 voters and a ratio of 25, the line reads "5", the proportion label, then "25%".
        // The number typeface is set right after the count and after the ratio.
        CharSequence styledResults = new SpanUtils()
                .append("" + options.getVoters().size())
                .setTypeface(AndroidUtilities.getNumberTypeFace())
                .append(context.getString(R.string.proportion_of_people))
                .append(options.getRatio() + "%")
                .setTypeface(AndroidUtilities.getNumberTypeFace())
                .create();
        percentText.setText(styledResults);

        // With a total of 100 the ratio is used as-is, so 25 fills a quarter of the bar.
        progressBar.setTotal(100);
        progressBar.animateProgress(options.getRatio());
        if (showNext) {
            nextIcon.setVisibility(View.VISIBLE);
        } else {
            nextIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the pager on a single-image list at position 0, taking the image from options when the
     * tap happens.
     */
    final void openImage(View v) {
        ArrayList images = new ArrayList();
        images.add(options.getImage());
        ImagePagerActivity.startAtWithOptions(context, images, 0, R.drawable.img_party_logo);
    }
}
