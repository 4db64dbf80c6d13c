/*
 * Final registration screen: it shows the phone number and the password passed in the intent
 * extras, with the password shown through StringUtils.toDisplayText rather than as raw text. The
 * title bar holds a finish button and a back button, both bound to listener classes that receive
 * this activity.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.StringUtils;

/**
 * 注册成功
 */
public class RegisterSuccessActivity extends BaseActivity {

    String phoneNum, password;
    private TextView nameText, passText;

    /**
     * The views are looked up before the extras are checked. With no extras, both fields stay null
     * and both views keep their layout text.
     */
    private void loadUserInfo(){
        nameText = (TextView)findViewById(R.id.text_name);
        passText = (TextView)findViewById(R.id.text_pass);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            password = (java.lang.String)extras.get("extra_pass_word");
            phoneNum = (java.lang.String)extras.get("extra_phone_num");
            nameText.setText(phoneNum);
            passText.setText(StringUtils.toDisplayText(password));
        }
    }

    private void initTitleBar() {
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setMiddleText("注册成功");
        titleView.setLeftBtnImage(R.drawable.bg_back_selector);
        titleView.setRightButton("完成", 0);
        titleView.setRightLayoutOnClicker(new RegisterSuccessFinishClickListener(this));
        titleView.setLeftLayoutOnClicker(new RegisterSuccessBackClickListener(this));
    }

    @Override
    protected void initContent() {
        // The title bar is built before the user info, and both run only after setContentView,
        // because they look up views in this layout.
        setContentView(R.layout.register_success_activity);
        initTitleBar();
        loadUserInfo();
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
}
