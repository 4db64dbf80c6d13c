/*
 * Start screen offering create account, log in and register. initContent sets the layout, then
 * bindViews finds the views and starts the animation on the turn image, then setListeners attaches
 * one listener per action, each holding this activity. setListeners must run after bindViews
 * because it uses the fields bindViews fills.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.util.AnimationUtils;

/**
 * 初始选择界面
 */
public class InitialSelectionActivity extends BaseActivity {
	private ImageView turnImage;
	private Button createAccountButton;
	private TextView loginText;
	private TextView registerText;

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		turnImage = (ImageView)findViewById(R.id.iv_turn);
		createAccountButton = (Button)findViewById(R.id.bt_create_account);
		loginText = (TextView)findViewById(R.id.tv_login);
		registerText = (TextView)findViewById(R.id.tv_registered);	
		// The animation starts as soon as the image is found, so it plays while the screen first
		// shows.
		turnImage.startAnimation(AnimationUtils.createAnimation());
	}

	/**
	 * 设置监听器
	 */
	private void setListeners() {
		loginText.setOnClickListener(new LoginClickListener(this));
		registerText.setOnClickListener(new RegisterClickListener(this));
		createAccountButton.setOnClickListener(new CreateAccountClickListener(this));
	}

	@Override
	protected void initContent() {
		setContentView(R.layout.initial_selection_activity);
		bindViews();
		setListeners();
	}
}
