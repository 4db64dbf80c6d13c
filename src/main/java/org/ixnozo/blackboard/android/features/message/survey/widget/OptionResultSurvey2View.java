/*
 * A read-only result row for a SurveyOptionsV2 option. It shows an index label, the value text, an
 * optional thumbnail, a styled line with the voter count and percent, and a progress bar animated
 * to the percent out of 100. setResultToView fills everything once, called from initView before
 * the row is attached to this layout. The next-arrow icon is shown or hidden according to
 * showNext. Only the four-argument constructor builds content, and a thumbnail tap opens its image
 * in the pager.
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
import com.ixravel.logic.model.survey.SurveyOptionsV2;

import java.util.ArrayList;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity;
import org.ixnozo.blackboard.android.ui.widget.LineProgress;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.SpanUtils;

import welvevio.lang.helper.Strings;

public class OptionResultSurvey2View extends LinearLayout {


    private Context context;

    private TextView indexText;
    private TextView valueText;
    private TextView percentText;
    private LineProgress progressBar;
    private ImageView thumbnailView;
    private ImageView nextIcon;

    private SurveyOptionsV2 options;
    private String indexLabel;

    /**
     * The four-argument constructor overwrites this default with its own argument.
     */
    private boolean showNext = true;

    public OptionResultSurvey2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionResultSurvey2View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OptionResultSurvey2View(Context context, String indexLabel, SurveyOptionsV2 options2, boolean showNext) {
        super(context);
        this.context = context;
        this.options = options2;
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
     * Returns early when options is null, which leaves the inflated layout's default content.
     */
    public void setResultToView() {
        if (options == null) {
            return;
        }

        indexText.setText(indexLabel);
        valueText.setText(options.getValue());
        // The thumbnail becomes visible when either URL is present, but loading passes only the
        // thumbnail URL.
        if (options.getImage() == null || (Strings.isEmpty(options.getImage().getOriginal()) &&
                Strings.isEmpty(options.getImage().getThumbnail()))) {
            thumbnailView.setVisibility(View.GONE);
        } else {
            thumbnailView.setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadPartyLogo(context, options.getImage().getThumbnail(),
                    thumbnailView);
        }

        thumbnailView.setOnClickListener(this::openImage);
        // With 12 voters and a percent of 40, this gives "12", the proportion label, then "40%".
        // The number typeface is set right after the count and right after the percent.
        CharSequence styledResults = new SpanUtils()
                .append("" + options.getVoters().size())
                .setTypeface(AndroidUtilities.getNumberTypeFace())
                .append(getContext().getString(R.string.proportion_of_people))
                .append(options.getPercent() + "%")
                .setTypeface(AndroidUtilities.getNumberTypeFace())
                .create();
        percentText.setText(styledResults);

        // A total of 100 lets the percent map straight onto the bar, so 40 fills 40 of 100.
        progressBar.setTotal(100);
        progressBar.animateProgress(options.getPercent());
        if (showNext) {
            nextIcon.setVisibility(View.VISIBLE);
        } else {
            nextIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a one-item list starting at position 0 and reads options.getImage() at tap time.
     */
    final void openImage(View v) {
        ArrayList images = new ArrayList();
        images.add(options.getImage());
        ImagePagerActivity.startAtWithOptions(context, images, 0, R.drawable.img_party_logo);
    }
}
