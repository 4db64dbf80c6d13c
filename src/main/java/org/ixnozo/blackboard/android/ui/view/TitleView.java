/*
 * Builds a 50 dp tall title bar from an inflated layout with a left button, a middle title and
 * several right-side controls. Only the two-argument constructor, the one Android calls when
 * inflating from XML, runs setupView to inflate and cache the child views. Callers then pick which
 * right-side control shows through the setters, or reach the views directly through the getters.
 * The right-side setters hide the text or image they replace.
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
import org.ixnozo.blackboard.android.util.StringUtils;

public class TitleView extends RelativeLayout {
	private ImageView leftImage;
	private ImageView rightImage;
	private ImageView rightImageSecond;
    private TextView rightText;
    private TextView middleText;
    private TextView stareView;
    private LinearLayout rightLayout;   
    private LinearLayout leftLayout;
    private View rootView;
    private ImageView bottomImage;
	private ImageView albumArrow;
	private RelativeLayout rightRelativeLayout;
	private TextView rightText1;

	public TitleView(Context context) {
		super(context);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void setupView(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.title_view, null, false);
		
		rightRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_right);
		albumArrow = (ImageView) rootView.findViewById(R.id.iv_album_arrow);
		leftImage = (ImageView) rootView.findViewById(R.id.image_left);
		rightImage = (ImageView) rootView.findViewById(R.id.image_right);
		rightText = (TextView) rootView.findViewById(R.id.text_right);
		middleText = (TextView) rootView.findViewById(R.id.text_middle);
		leftLayout = (LinearLayout) rootView.findViewById(R.id.ll_left);
		rightLayout = (LinearLayout) rootView.findViewById(R.id.ll_right);
		
		stareView = (TextView) rootView.findViewById(R.id.image_stare);
		rightImageSecond = (ImageView) rootView.findViewById(R.id.image_right1);
		bottomImage = (ImageView) rootView.findViewById(R.id.iv_buttom);
		this.rightText1 = (TextView) rootView.findViewById(R.id.text_right_1);

		// Added with match-parent width and a fixed height of 50 dp converted to pixels.
		addView(rootView, new android.view.ViewGroup.LayoutParams(
			android.view.ViewGroup.LayoutParams.MATCH_PARENT, DialogUtils.dip2px(context, 50)
		));
	}
	
	/**
	 * Text and image are shown independently: empty text hides the text view and resId 0 hides the
	 * image, so both can be visible at once.
	 */
	public void setRightButton(String text,int resId){
		this.rightText.setVisibility(StringUtils.isEmpty(text)? View.GONE : View.VISIBLE);
		this.rightImage.setVisibility(0 == resId ? View.GONE : View.VISIBLE);
		if (StringUtils.isNotEmpty(text)) {
			this.rightText.setText(text);
		}
		if (0 != resId) {
			this.rightImage.setImageResource(resId);
		}
	}
	
	/**
	 * Hiding uses INVISIBLE, so the view keeps its space in the layout.
	 */
	public void setStareVisible(boolean visible) {
		this.stareView.setVisibility(visible ? VISIBLE : INVISIBLE);
	}
	
	public ImageView getIvAlbumArrow() {
		return albumArrow;
	}

	public ImageView getLeftBtn() {
		return this.leftImage;
	}
	
	public LinearLayout getLeftLayout() {
		return leftLayout;
	}
	
	public ImageView getRightBtn() {
		return this.rightImage;
	}
	
	public ImageView getRightBtn1() {
		return this.rightImageSecond;
	}
	
	public TextView getRightBtnText1() {
		return this.rightText1;
	}
	
	public TextView getRightTextBtn() {
		return this.rightText;
	}
	
	public RelativeLayout getRlRight() {
		return rightRelativeLayout;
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
	 * Shows the main right image and hides the right text; the second right image is left as it
	 * was.
	 */
	public void setRightBtnImage(int res) {
		this.rightImage.setVisibility(VISIBLE);
		this.rightText.setVisibility(GONE);
		this.rightImage.setImageResource(res);
	}
	
	public void setRightBtnImage1(int res) {
		this.rightText.setVisibility(GONE);
		this.rightImageSecond.setVisibility(VISIBLE);
		this.rightImageSecond.setImageResource(res);
	}
	
	public void setRightBtnText(String text) {
		this.rightImage.setVisibility(GONE);
		this.rightText.setVisibility(VISIBLE);
		this.rightText.setText(text);
	}
	
	/**
	 * Hides both the main right image and the right text before showing the second text.
	 */
	public void setRightBtnText1(String text) {
		this.rightImage.setVisibility(GONE);
		this.rightText.setVisibility(GONE);
		this.rightText1.setVisibility(VISIBLE);
		this.rightText1.setText(text);
	}
	
	public void setRightLayoutOnClicker(OnClickListener onClickListener) {
		this.rightLayout.setOnClickListener(onClickListener);
	}
	
	/**
	 * Takes a color resource id, not a color value, and resolves it through getResources.
	 */
	public void setRightTextColor(int res) {
		this.rightText.setTextColor(getResources().getColor(res));
	}
	
	/**
	 * Also hides the bottom image, so a custom background removes it.
	 */
	public void setTitleBackground(int res) {
		this.rootView.setBackgroundColor(getResources().getColor(res));
		bottomImage.setVisibility(GONE);
	}

	
}
