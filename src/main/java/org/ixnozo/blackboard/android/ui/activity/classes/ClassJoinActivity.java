/*
 * Screen where the user types a class number to join a class. initContent first sets the title bar
 * and gets the input-method manager, so the keyboard can be hidden later. It then starts a load
 * task, stores the current user id and wires the find button. onFindClass checks the input and
 * runs a JoinClassTask with the typed number. Results from child screens either clear the field or
 * close this screen.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.KeyboardUtils;
import org.ixnozo.blackboard.android.util.PreferenceHelper;
import org.ixnozo.blackboard.android.util.StringUtils;

/**
 * 加入班级时输入班级号
 */
public class ClassJoinActivity extends BaseActivity {

	private EditText classNumInput;
	private InputMethodManager inputMethodManager;
	private Button findButton;

	/**
	 * Read from PreferenceHelper during initClassNumViews, so it is null until initContent has
	 * run.
	 */
	String currentUserId = null;


	/**
	 * Blank input only shows a toast and starts no task; otherwise the task starts first and then
	 * the keyboard is hidden using the manager from initTitleAndInput.
	 */
	void onFindClass(View view) {
		String num = getInputText(classNumInput);
		if (StringUtils.isEmpty(num)) {
			Toast.makeText(context, "请输入班级号!", Toast.LENGTH_SHORT).show();
		} else {
			executeTask(new JoinClassTask(this, num));
			KeyboardUtils.hideKeyboard(inputMethodManager, view);
		}
	}

	private void initClassNumViews() {
		// The load task is started before the button and field are looked up, so the task cannot
		// assume those views are bound yet.
		executeTask(new JoinClassLoadTask(this));
		currentUserId = PreferenceHelper.getInstance(context).getUserId();
		findButton = (Button) findViewById(R.id.btn_findClass);
		classNumInput = (EditText)findViewById(R.id.edit_input_class_num);

		findButton.setOnClickListener(new JoinFindClickListener(this));
	}

	private void initTitleAndInput() {
		// Must run before any find click, because onFindClass hands this manager to KeyboardUtils.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		TitleView titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setMiddleText(getResources().getString(R.string.join_classroom));
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);
		titleView.setLeftLayoutOnClicker(new JoinBackListener(this));
	}

	@Override
	protected void initContent() {
		setContentView(R.layout.class_join_activity);
		initTitleAndInput();
		initClassNumViews();
	}

	@Override
	protected void onResumeHook() {

	}

	@Override
	protected void onPauseHook() {

	}

	@Override
	protected void onDestroyHook() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 keeps this screen open and clears the typed number so a new one can be entered.
		if (resultCode == 1) {
			classNumInput.setText("");
		}
		// Result 2 closes this screen. Both checks are independent, but a single result code can
		// match only one of them.
		if (resultCode == 2) {
			finish();
		}
	}
}
