/*
 * Screen for entering advice, with a title bar whose right button submits the text and whose left
 * button goes back; each listener receives this activity.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.widget.EditText;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.view.TitleView;

/**
 * Activity of Advice
 */
public class AdviceActivity extends BaseActivity{

	/** EditText */
	EditText contentEdit;

	private void initTitleBar() {
		TitleView indexTitle = (TitleView) findViewById(R.id.title_view);
		indexTitle.setMiddleText(getResources().getString(
				R.string.me_setting_advice));
		indexTitle.setLeftBtnImage(R.drawable.bg_back_selector);
		indexTitle.setRightButton(
				getResources().getString(R.string.me_setting_advice_submit), 0);

		// contentEdit is looked up before the listeners are attached, so the submit listener can
		// read it from the activity.
		contentEdit = (EditText) findViewById(R.id.et_advice);

		indexTitle.setRightLayoutOnClicker(new AdviceSubmitListener(this));

		indexTitle.setLeftLayoutOnClicker(new AdviceBackListener(this));
	}

	@Override
	protected void initContent() {
		setContentView(R.layout.activity_advice);
		initTitleBar();
	}
}
