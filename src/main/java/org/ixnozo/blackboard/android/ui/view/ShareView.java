/*
 * Wraps an inflated share layout holding a title and a grid whose adapter is a ShareGridAdapter
 * built from the same context. Each constructor inflates the layout, fills the grid and adds the
 * result as a child before setupListeners runs. Callers use the getters to set the title text or
 * handle grid item clicks.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.user.adapter.ShareGridAdapter;

public class ShareView extends RelativeLayout {
	private TextView titleText;
	private android.widget.GridView gridView;
	private View contentView = null;
	private Context context;

	public ShareView(Context context) {
		super(context);
		this.context = context;
		initViews();
		setupListeners();
	}

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		setupListeners();
	}

	public ShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
		setupListeners();
	}

	private void initViews() {
		// Inflated without a parent, so the layout root's own layout_ attributes are not applied;
		// addView then gives it this RelativeLayout's default params.
		contentView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.share_view, null);
		titleText = (TextView) contentView.findViewById(R.id.share_title);
		gridView = (android.widget.GridView) contentView.findViewById(R.id.share_gridview);
		ShareGridAdapter shareGridAdapter = new ShareGridAdapter(context);
		gridView.setAdapter(shareGridAdapter);
		addView(contentView);
	}
	
	private void setupListeners() {}

	public android.widget.GridView getShareGridView() {
		return this.gridView;
	}

	public TextView getShareTitle() {
		return this.titleText;
	}

}
