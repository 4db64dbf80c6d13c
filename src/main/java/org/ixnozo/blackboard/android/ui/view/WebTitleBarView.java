/*
 * Builds a 50 dp tall title bar from an inflated layout with a left button, a middle title, a
 * right image or text and a second right image. Only the two-argument constructor calls setupView,
 * so the getters and setters rely on that path having run. The right-side setters switch between
 * the right image and the right text by hiding one when showing the other.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.util.DialogUtils;

public class WebTitleBarView extends RelativeLayout {
	private ImageView leftImage;
	private ImageView rightImage;
	private ImageView rightImageSecond;
    private TextView rightText;
    private TextView middleText;
    private TextView stareView;
    private LinearLayout rightLayout;   
    private LinearLayout leftLayout;
    
    public WebTitleBarView(Context context) {
		super(context);
	}
    
    public WebTitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}

	public WebTitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	private void setupView(Context context) {
		// Inflated without attaching, then added with match-parent width and 50 dp converted to
		// pixels.
		View v = LayoutInflater.from(context).inflate(R.layout.web_title_bar_view, null, false);
		leftImage = (ImageView) v.findViewById(R.id.image_left);
		rightImage = (ImageView) v.findViewById(R.id.image_right);
		rightText = (TextView) v.findViewById(R.id.text_right);
		middleText = (TextView) v.findViewById(R.id.text_middle);
		leftLayout = (LinearLayout) v.findViewById(R.id.ll_left);
		rightLayout = (LinearLayout) v.findViewById(R.id.ll_right);
		
		stareView = (TextView) v.findViewById(R.id.image_stare);
		rightImageSecond = (ImageView) v.findViewById(R.id.image_right1);
		addView(v, new android.view.ViewGroup.LayoutParams(
			android.view.ViewGroup.LayoutParams.MATCH_PARENT, DialogUtils.dip2px(context, 50)
		));
	}
	public ImageView getLeftBtn() {
		return this.leftImage;
	}
	
	public ImageView getRightBtn() {
		return this.rightImage;
	}
	
	public ImageView getRightBtn1() {
		return this.rightImageSecond;
	}
	
	public TextView getRightTextBtn() {
		return this.rightText;
	}
	
	public TextView getTextMiddle() {
		return this.middleText;
	}
	
	public void setLeftBtnImage(int res) {
		this.leftImage.setImageResource(res);
	}
	
	public void setLeftLayoutOnClicker(OnClickListener onClickListener) {
		this.leftLayout.setOnClickListener(onClickListener);
	}
	
	public void setMiddleText(String text) {
		this.middleText.setText(text);
	}
	
	/**
	 * Shows the first right image and hides the right text; the second image is not touched.
	 */
	public void setRightBtnImage(int res) {
		this.rightImage.setVisibility(VISIBLE);
		this.rightText.setVisibility(GONE);
		this.rightImage.setImageResource(res);
	}
	
	/**
	 * Hides the right text and shows the second image; the first right image keeps its visibility.
	 */
	public void setRightBtnImage1(int res) {
		this.rightText.setVisibility(GONE);
		this.rightImageSecond.setVisibility(VISIBLE);
		this.rightImageSecond.setImageResource(res);
	}
	
	/**
	 * Showing the text hides the first right image and leaves the second image as it was.
	 */
	public void setRightBtnText(String text) {
		this.rightImage.setVisibility(GONE);
		this.rightText.setVisibility(VISIBLE);
		this.rightText.setText(text);
	}
	
	public void setRightLayoutOnClicker(OnClickListener onClickListener) {
		this.rightLayout.setOnClickListener(onClickListener);
	}


	
}
