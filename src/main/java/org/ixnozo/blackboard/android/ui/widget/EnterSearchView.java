/*
 * Wraps an inflated search-hint layout in a FrameLayout and lets callers change the hint text
 * through setHint, using a string resource id.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;

public class EnterSearchView extends FrameLayout {

	private TextView hintView;
	
	public EnterSearchView(Context context) {
		this(context, null);
	}
	
	public EnterSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Inflated with a null root, so the layout root's own layout attributes are ignored, and
		// addView then gives it this FrameLayout's default layout params.
		View view = LayoutInflater.from(context).inflate(R.layout.click_search_view, null);
		hintView = (TextView) view.findViewById(R.id.tv_search);
		
		addView(view);
	}

	public void setHint(int strid) {
		hintView.setText(strid);
	}
}
