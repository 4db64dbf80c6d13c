/*
 * Row that shows a survey answer's respondent count and percentage as styled text, together with a
 * progress bar animated to that percentage. An optional arrow is shown next to them. Only the
 * four-argument constructor stores the values and inflates radio_layout. The two-argument and
 * three-argument constructors leave the views and values unset.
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

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.LineProgress;
import org.ixnozo.blackboard.android.utils.SpanUtils;

public class RatioView extends LinearLayout{
	private Context context;
	private int ratio;
	private int respondentCount;
	private TextView percentView;
	private ImageView nextArrow;
	private LineProgress progressBar;
	private boolean showNext = true;

	public RatioView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	

	public RatioView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public RatioView(Context context, int ratio, int respondentCount, boolean showNext) {
		super(context);
		this.context = context;
		this.ratio = ratio;
		this.respondentCount = respondentCount;
		this.showNext =showNext;
		initLayout();
	}
	
	private void initLayout(){
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(org.ixnozo.blackboard.android.R.layout.radio_layout, null);
		percentView = (TextView) layout.findViewById(org.ixnozo.blackboard.android.R.id.tv_percent);
		nextArrow = (ImageView) layout.findViewById(org.ixnozo.blackboard.android.R.id.iv_next);
		progressBar = (LineProgress) layout.findViewById(org.ixnozo.blackboard.android.R.id.line_progress);
		setResultToView();
		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Builds the text as the count in the number typeface, then the respondents label, then the
	 * ratio with a percent sign, again in the number typeface. The bar's total is fixed at 100, so
	 * ratio is read as a percentage. For example, a count of 12 and a ratio of 40 give "12", the
	 * label, then "40%", with the bar animating to 40 of 100.
	 */
	public void setResultToView(){
		percentView.setText(new SpanUtils()
		.append(String.valueOf(respondentCount)).setTypeface(AndroidUtilities.getNumberTypeFace())
		.append(getResources().getString(R.string.number_of_respondents))
		.append(ratio + "%").setTypeface(AndroidUtilities.getNumberTypeFace()).create());
		progressBar.setTotal(100);
		progressBar.animateProgress(ratio);
		if(showNext){
			nextArrow.setVisibility(View.VISIBLE);
		}else{
			nextArrow.setVisibility(View.GONE);
		}
	}
	
}
