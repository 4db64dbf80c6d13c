/*
 * Confirmation screen shown after a password update: its title shows the success text and its
 * single button closes the screen.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.view.TitleView;

/**
 * 类描述：修改成功界面
 */
public class UpdatePasswordSuccessActivity extends BaseActivity {
	
	private Button successButton;

	@Override
	protected void initContent() {
		setContentView(R.layout.update_password_success);
		initTitleBar();
		initViews();
		setListeners();
	}

	

	
	private void initViews(){
		successButton = (Button)findViewById(R.id.bt_password_success);
	}
	
	private void setListeners(){
		successButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() closes this screen and returns to the activity beneath it on the back
				// stack.
				finish();
			}
		});
	}
	
	
	private void initTitleBar(){
		 TitleView viewTitle = (TitleView)findViewById(R.id.title_view);
		 viewTitle.setTitleBackground(R.color.near_black);
		 // Unlike the other screens, no back button or left-side click handler is set on this
		 // title bar.
		 viewTitle.setMiddleText(getResources().getString(R.string.update_password_success));
	}
}
