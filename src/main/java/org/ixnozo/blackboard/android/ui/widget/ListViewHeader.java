/*
 * Header for a pull-to-refresh list. It inflates a bar with a progress bar, a completion icon and
 * a hint text, and is kept bottom-aligned so the bar shows at the bottom of whatever height it is
 * given. The caller drives it through setVisiableHeight as the list is pulled, and through
 * setState with states 0 to 3. State 2 shows the progress bar, state 3 shows the completion icon,
 * and each state sets its own hint. setPullDownEnable picks which "ready" text state 1 shows.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.module.DebugFlags;

import org.ixnozo.blackboard.android.R;

public class ListViewHeader extends LinearLayout {

	private int state;
	/**
	 * Both rotation animations last 180 ms, turn the view about its center and keep their end
	 * angle after finishing.
	 */
	private final int rotateDuration = 180;
	private Animation arrowUpAnim;
	private Animation arrowDownAnim;
	
	private LinearLayout headerView;
	private ProgressBar progressBar;
	private ImageView completeIcon;
	private TextView hintView;
	private boolean pullDownEnable;

	public ListViewHeader(Context context) {
		super(context);
		
		state = 0;
		pullDownEnable = false;
		
		initView(context);
	}
	
	public ListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		state = 0;
		pullDownEnable = false;
		
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = LayoutInflater.from(context);
		
		headerView = (LinearLayout) inflater.inflate(R.layout.listview_header, null);
		addView(headerView, lp);
		// Bottom gravity keeps the inflated bar against the lower edge while setVisiableHeight
		// grows or shrinks it.
		setGravity(Gravity.BOTTOM);
		
		progressBar = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progressbar);
		completeIcon = (ImageView) headerView.findViewById(R.id.xlistview_header_complete);
		hintView = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		
		arrowUpAnim = new RotateAnimation(0f, -180f, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
		arrowUpAnim.setDuration(rotateDuration);
		arrowUpAnim.setFillAfter(true);
		
		arrowDownAnim = new RotateAnimation(-180f, 0f, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
		arrowDownAnim.setDuration(rotateDuration);
		arrowDownAnim.setFillAfter(true);
	}

	public void setState(int state) {
		// Asking for the current state again does nothing, so the hint text and visibilities are
		// only touched on a real change.
		if (state == this.state) return;

		// The progress bar is shown only while loading.
		progressBar.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		completeIcon.setVisibility(state == 3 ? View.VISIBLE : View.GONE);

		switch (state) {
			case 0:
				hintView.setText(R.string.xlistview_header_hint_normal);
				break;
			case 1:
				if (this.state != 1) {
					// When pull-down is enabled, the ready state uses the footer's ready string
					// instead of the header's.
					int strid = pullDownEnable ? R.string.xlistview_footer_hint_ready : R.string.xlistview_header_hint_ready;
					hintView.setText(strid);
					if (DebugFlags.isDebugEnabled()) Log.v("!!!", "header ready" + hintView.getText().toString());
				}
				break;
			case 2:
				hintView.setText(R.string.xlistview_header_hint_loading);
				break;
			case 3:
				hintView.setText(R.string.xlistview_refresh_complete);
				break;
		}
		
		// An unknown state value still updates both visibilities, keeps the old hint and is stored
		// as the current state.
		this.state = state;
	}
	
	/**
	 * Returns the height stored in the bar's layout params. Before any setVisiableHeight call this
	 * is the WRAP_CONTENT constant, a negative value, not a pixel height.
	 */
	public int getVisiableHeight() {
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		return lp.height;
	}
	
	/**
	 * Negative heights are clamped to 0, so pulling past the top fully collapses the bar instead
	 * of passing a special layout constant.
	 */
	public void setVisiableHeight(int height) {
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		lp.height = height;
		headerView.setLayoutParams(lp);
	}

	public void setPullDownEnable(boolean pullDownEnable) {
		this.pullDownEnable = pullDownEnable;
	}
	
}
