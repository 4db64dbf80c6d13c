/*
 * Shows the screen that follows a successful login. It reads phone number, password and role from
 * the launching intent, adjusts the class buttons by role and wires the buttons and the skip
 * action to listener classes. It then runs LoginSuccessTask with the phone number and password.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.ui.widget.ExperieceTrainingView;

public class LoginWasSuccessActivity extends BaseActivity{

	private TextView teacherPromptText,parentPromptText;
	private Button addClassButton,createClassButton;
	private ExperieceTrainingView experienceView;
	private String password = null;
	private String phoneNumber = null;
	private int roleValue = 0;
	
	private void initViews(){
		teacherPromptText = (TextView) findViewById(R.id.tv_teacher_prompt);
		createClassButton = (Button) findViewById(R.id.bt_create_class);
		addClassButton = (Button) findViewById(R.id.bt_add_class);
		parentPromptText = (TextView) findViewById(R.id.tv_parent_prompt);
		experienceView =(ExperieceTrainingView) findViewById(R.id.rl_expericetraining);
		// All three values are read only when the intent has extras; without extras password and
		// phoneNumber stay null and roleValue stays 0.
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			password = (String) extras.get("extra_pass_word");
			phoneNumber = (String) extras.get("extra_phone_num");
			roleValue = (Integer) extras.get("extra_role_value");
		} 
		// Role 0 reveals the create-class button and the teacher prompt; any other role instead
		// restyles the add-class button as a blue button with white text and 20 px padding.
		if (roleValue==0) {
			createClassButton.setVisibility(View.VISIBLE);
			teacherPromptText.setVisibility(View.VISIBLE);
		}else{
			addClassButton.setBackgroundResource(R.drawable.bg_blue_button);
			addClassButton.setTextColor(getResources().getColor(R.color.white));
			addClassButton.setPadding(20, 20, 20, 20);
		}
	}
	private void setListeners(){
		createClassButton.setOnClickListener(new CreateClassClickListener(this));
		addClassButton.setOnClickListener(new AddClassClickListener(this));
	}
	
	private void initTitleBar(){
		TitleView titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitleBackground(R.color.near_black);
		titleView.setMiddleText(getResources().getString(R.string.login_was_successful));
		titleView.setRightButton(getResources().getString(R.string.skip), 0);
		titleView.setRightTextColor(R.color.white);
		titleView.setRightLayoutOnClicker(new SkipClickListener(this));
	}

	@Override
	protected void initContent() {
		setContentView(R.layout.login_was_successful_activity);
		initTitleBar();
		initViews();
		setListeners();
		// initViews must run before this line because it fills phoneNumber and password, which the
		// task receives; otherwise both would be null.
		executeTask(new LoginSuccessTask(this, phoneNumber, password));
	}
}
