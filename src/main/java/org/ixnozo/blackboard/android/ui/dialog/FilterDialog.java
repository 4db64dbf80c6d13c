/*
 * Shows a full-width filter picker anchored to the bottom of the screen, with two choices: all
 * records or only mine. The choice lives in filterType, which the two row listeners set and show()
 * mirrors into the check icons, so it survives dismissing and reshowing the same instance. On
 * confirm, the value reaches the caller's listener as a tag on the clicked view.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ScreenUtils;

public class FilterDialog extends AlertDialog {

	private Context context;

	private TitleView titleView;
	private View allRecordIcon;
	private View myRecordIcon;
	private View allRecordText;
	private View myRecordText;
	// 1: 全部记录, 2: 只看我的
	private int filterType = 1;

	public FilterDialog(Context context) {
		super(context, R.style.Transparent);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_filter_growth);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = ScreenUtils.getScreenWidth(context);
		p.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(p);
		allRecordIcon = findViewById(R.id.iv_all_record);
		myRecordIcon = findViewById(R.id.iv_see_my_record);
		allRecordText = findViewById(R.id.tv_all_record);
		myRecordText = findViewById(R.id.tv_myself_record);
		initTitle();
		bindMyRecordClick();
		bindAllRecordClick();
	}

	private void initTitle() {
		titleView = (TitleView) findViewById(R.id.title_common);
		titleView.setTitleText(R.string.screen);

		titleView.setBackBtnIcon(R.drawable.ic_app_close_selector);
		titleView.showBackBtn().setBackBtnOnClick(v -> dismiss());
	}

	/**
	 * Call this only after the dialog has been created (after the first show), because titleView
	 * is assigned in onCreate and is null before that.
	 */
	public void setOnConfirmListener(View.OnClickListener l) {
		TextView right = titleView.getRightBtn();
		right.setVisibility(View.VISIBLE);
		right.setText(getContext().getText(R.string.confirm));
		right.setOnClickListener(new ConfirmClickListener(this, l));
	}

	final void onConfirmClick(View.OnClickListener l, View v) {
		if (l != null) {
			// The caller reads the choice with v.getTag(R.layout.activity_main), which yields 1
			// for all records or 2 for only mine.
			v.setTag(R.layout.activity_main, filterType);
			l.onClick(v);
		}
		dismiss();
	}

	@Override
	public void show() {
		// super.show() runs onCreate on the first show, so the icon views are found before their
		// visibility is set below.
		super.show();
		allRecordIcon.setVisibility(filterType == 1 ? View.VISIBLE
				: View.GONE);
		myRecordIcon.setVisibility(filterType == 2 ? View.VISIBLE
				: View.GONE);
	}

	public void bindAllRecordClick() {
		allRecordText.setOnClickListener(new AllRecordClickListener(this));
	}

	final void onAllRecordClick(View v) {
		allRecordIcon.setVisibility(View.VISIBLE);
		myRecordIcon.setVisibility(View.GONE);
		filterType = 1;
	}

	public void bindMyRecordClick() {
		myRecordText.setOnClickListener(new MyRecordClickListener(this));
	}

	final void onMyRecordClick(View v) {
		myRecordIcon.setVisibility(View.VISIBLE);
		allRecordIcon.setVisibility(View.GONE);
		filterType = 2;
	}
}
