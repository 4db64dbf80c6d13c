/*
 * Footer for a pull-to-load list. It inflates a strip with a content area, a progress bar and a
 * hint text, and shows one of three looks through setState. The ListStateListener callbacks map
 * onto those states: reset and refresh-done give 0, ready gives 1, and loading gives 2.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;

public class ListViewFooter extends LinearLayout implements ListStateListener {

	private int state = 0;
	private TextView hintView;
	private View contentView;
	private View progressBar;
	private boolean pullDownEnable = false;

	public ListViewFooter(Context context) {
		super(context);
		initView(context);
	}
	
	public ListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout strip = (LinearLayout) inflater.inflate(R.layout.listview_footer, null);
		addView(strip);
		strip.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentView = strip.findViewById(R.id.xlistview_footer_content);
		progressBar = strip.findViewById(R.id.xlistview_footer_progressbar);
		hintView = (TextView) strip.findViewById(R.id.xlistview_footer_hint_textview);
	}
	
	/**
	 * LayoutParams here is LinearLayout.LayoutParams, inherited from the enclosing class, so the
	 * content view's params must be of that type.
	 */
	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
		return lp.bottomMargin;
	}
	
	/**
	 * 设置底部留空距离
	 */
	public void setBottomMargin(int height) {
		// A height of 0 returns early, so this method cannot set the margin back to zero.
		if (height == 0) return;
		LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}
		
	public void setState(int state) {
		switch (state) {
			case 0:
				progressBar.setVisibility(View.GONE);
				// State 0 hides only the progress bar and empties the hint. The hint view itself
				// stays visible, with no text.
				hintView.setText("");
				break;
			case 1:
				hintView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				hintView.setText(R.string.xlistview_header_hint_loading);
				break;
			default:
				// Any state other than 0 and 1 shows the loading text and progress bar, but unlike
				// state 1 it does not make the hint visible again.
				progressBar.setVisibility(View.VISIBLE);
				hintView.setText(R.string.xlistview_header_hint_loading);
				break;
		}
	}

	@Override
	public void setIsHeaderOrFooter(boolean isHeader) {
		// just ignore
	}

	@Override
	public void onPull(float offset) {
		// just ignore
	}

	@Override
	public void onReset() {
		setState(0);
	}

	@Override
	public void onReady() {
		setState(1);
	}

	@Override
	public void onLoading() {
		setState(2);
	}

	@Override
	public void onRefreshDone() {
		setState(0);
	}

	public void setPullDownEnable(boolean pullDownEnable) {
		this.pullDownEnable = pullDownEnable;
	}
}
