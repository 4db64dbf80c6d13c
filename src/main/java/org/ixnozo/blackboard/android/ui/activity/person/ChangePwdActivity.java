/*
 * Password change form with current, new and confirm fields; submitting, going back and tapping
 * the empty root area are each handled by separate listeners that receive this activity. The input
 * method manager is fetched once in initViews and used again in onPause to hide the keyboard.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.KeyboardUtils;

public class ChangePwdActivity extends BaseActivity {
	EditText currentPwdEdit;
	EditText newPwdEdit;
	EditText confirmPwdEdit;
	private LinearLayout rootLayout;

	InputMethodManager inputMethodManager;

	private void initViews() {

		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		// Kept in a field because onPause needs it after initViews has run.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		TitleView indexTitle = (TitleView) findViewById(R.id.title_view);
		indexTitle.setMiddleText(getResources().getString(
				R.string.me_setting_change_pwd));
		indexTitle.setLeftBtnImage(R.drawable.bg_back_selector);
		indexTitle.setRightButton(getResources().getString(R.string.me_setting_change_pwd_submit), 0);

		currentPwdEdit = (EditText) findViewById(R.id.et_current_pwd);
		newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
		confirmPwdEdit = (EditText) findViewById(R.id.et_confirm_pwd);

		indexTitle.setLeftLayoutOnClicker(new ChangePwdBackListener(this));
		// The root layout is made clickable so that a tap outside the fields reaches
		// ChangePwdRootClickListener.
		rootLayout.setOnClickListener(new ChangePwdRootClickListener(this));
		indexTitle.setRightLayoutOnClicker(new ChangePwdSubmitListener(this));
	}

	@Override
	protected void initContent() {
		setContentView(R.layout.activity_change_pwd);
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard through the current-password field's window whenever the screen
		// pauses, so it does not stay open on the next screen.
		KeyboardUtils.hideKeyboard(inputMethodManager, currentPwdEdit);
	}
}
