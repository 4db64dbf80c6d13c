/*
 * Screen for resetting a forgotten password. initContent inflates the layout, then loadMobileExtra
 * builds the title bar, the call button and the mobile input and fills that input from the
 * user_mobile extra, and then the reset button is found and wired. Each listener receives this
 * activity. All view lookups depend on setContentView running first.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.widget.Button;
import android.widget.EditText;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.view.TitleView;

public class ForgetPasswordActivity extends BaseActivity {

    EditText mobileInput;
    String mobile;

    private void loadMobileExtra() {
        /*
         * Back button listener using titleView.setLeftLayoutOnClicker
         * Right button listener using titleView.setRightLayoutOnClicker
         */
        initTitleAndInputs();


        // Only checks that some extras exist. If user_mobile is absent, mobile becomes null and
        // setText leaves the field empty.
        if (getIntent().getExtras() != null) {
            mobile = getIntent().getStringExtra("user_mobile");

            /*
             * Set username with mobile
             */
            this.mobileInput.setText(mobile);
        }
    }

    private Button resetButton;
    private Button callServerButton;

    private void bindResetButton() {
        resetButton = (Button) findViewById(R.id.btn_reset);
    }

    private void setResetListener() {
        resetButton.setOnClickListener(new ResetClickListener(this));
    }

    private void initTitleAndInputs() {
        // Title view
        TitleView title = (TitleView) findViewById(R.id.title_view);
        // Assigned here, before loadMobileExtra writes to it, so initTitleAndInputs must run
        // first.
        this.mobileInput = (EditText) findViewById(R.id.et_mobile);
        title.setLeftBtnImage(R.drawable.bg_back_selector);
        title.setMiddleText(this.getResources().getString(R.string.forget_pwd));
        title.setRightBtnText(this.getResources().getString(R.string.forget_pwd_submit));
        title.setLeftLayoutOnClicker(new LeftClickListener(this));
        title.setRightLayoutOnClicker(new RightClickListener(this));
        /*
         * Btn forget_callServer 拨打服务器的号码
         */
        callServerButton = (Button) findViewById(R.id.Btn_callServerPhone);
        callServerButton.setOnClickListener(new CallClickListener(this));
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.forget_password_activity);

        /*
         * Mobile/Username editText will initialize.
         */
        loadMobileExtra();

        bindResetButton();
        setResetListener();
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onDestroyHook() {

    }
}
