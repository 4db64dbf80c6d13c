/*
 * First registration step: reads a phone number and, for teachers, an invitation code, checks
 * them, and passes both to the second registration screen. The role comes from the "user_role"
 * extra and defaults to 1. Role 0 shows a teacher panel that offers a phone call, a share asking
 * friends for a code, and a route into account creation that skips this step. initContent builds
 * the title bar before the role views; the other lifecycle hooks do nothing.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.newactivity.RegisterCreateAccountActivity;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.PasswordValidator;

public class RegisterFirstActivity extends BaseActivity {

    private LinearLayout teacherLayout;
    private Button callServiceButton;
    private Button requestSnsButton;
    private Button requestWebButton;
    /**
     * Role 0 shows the teacher panel and requires a valid invitation code; any other value hides
     * the panel and skips the code check.
     */
    int userRole = 1;

    private void setupRoleViews() {
        // The extra is read only when the intent has extras; if the key is missing, the default is
        // still 1.
        if (this.getIntent().getExtras() != null) {
            userRole = this.getIntent().getIntExtra("user_role", 1);
        }
        teacherLayout = (LinearLayout) findViewById(R.id.ll_teacher);
        callServiceButton = (Button) findViewById(R.id.btn_call_service);
        requestSnsButton = (Button) findViewById(R.id.btn_request_sns);
        requestWebButton = (Button) findViewById(R.id.btn_request_web);

        if (userRole == 0) {
            teacherLayout.setVisibility(View.VISIBLE);
            callServiceButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // ACTION_CALL dials straight away instead of opening the dialer, which on
                    // Android needs the CALL_PHONE permission.
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:400-000-0000"));
                    startActivity(intent);
                }
            });
            requestSnsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareInvitationCode();
                }
            });
            requestWebButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens account creation as role 0 and finishes this screen, so Back does not
                    // return to it.
                    Intent intent = new Intent(RegisterFirstActivity.this,
                            RegisterCreateAccountActivity.class);
                    intent.putExtra("user_role", 0);
                    startActivity(intent);
                    RegisterFirstActivity.this.finish();
                }
            });
        } else {
            teacherLayout.setVisibility(View.GONE);
        }
    }

    private void setupTitle() {
        TitleView titleView1 = (TitleView) findViewById(R.id.title_view);
        titleView1.setMiddleText("注册");
        titleView1.setLeftBtnImage(R.drawable.bg_back_selector);
        titleView1.setRightButton("下一步", 0);

        titleView1.setRightLayoutOnClicker(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The next screen opens only if validation passes; validateInputs also fills the
                // two fields read below.
                if (validateInputs()) {
                    Intent intent = new Intent(RegisterFirstActivity.this, RegisterSecondActivity.class);
                    intent.putExtra("et_phone_number",phoneNumber);
                    intent.putExtra("et_invitation_code",invitationCode);
                    systemStartActivity(intent);
                }
            }
        });
        titleView1.setLeftLayoutOnClicker(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Filled by validateInputs each time the next button is pressed.
     */
    String phoneNumber;
    String invitationCode;

    /**
     * Returns true only for a phone number that passes isMobile and, for role 0, an invitation
     * code that passes isInvitationCode. For example, role 1 with a valid phone and an empty code
     * passes. Each failure shows a toast naming the bad field, checking the phone first.
     */
    final boolean validateInputs() {
        EditText phoneNumberEditText = (EditText) findViewById(R.id.et_phone_number);
        phoneNumber = getInputText(phoneNumberEditText);
        EditText invitationCodeEditText = (EditText) findViewById(R.id.et_invitation_code);
        invitationCode = getInputText(invitationCodeEditText);

        if (!PasswordValidator.isMobile(phoneNumber)) {
            Toast.makeText(context, "请输入有效的手机号码!",
                    Toast.LENGTH_SHORT).show();
        } else if (!(userRole == 0) || PasswordValidator.isInvitationCode(invitationCode)) {
            return true;
        } else {
            Toast.makeText(context, "请输入正确的教师邀请码!",
                    Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    final void shareInvitationCode() {
        // The SDK is initialised before the share is built and shown.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle("求云课堂邀请码");
        oks.setTitleUrl("http://help.example/invitenumber-help.html?device=android");
        oks.setText("万能的朋友圈请告诉我哪位朋友有云课堂的教师邀请码，如果你是云课堂的教师用户，你可以在个人中心中点击“邀请其他老师使用”功能将你的邀请码分享给我。");

        oks.setImageUrl("http://help.example/Public/images/app_logo.png");
        oks.setUrl("http://help.example/invitenumber-help.html?device=android");
        oks.setSite(this.getString(R.string.app_name));
        oks.setSiteUrl("http://help.example/invitenumber-help.html?device=android");

        // 启动分享GUI
        oks.show(this);
    }

    @Override
    protected void initContent() {
        // The layout must be set before setupTitle and setupRoleViews look up their views.
        setContentView(R.layout.register_first_activity);
        setupTitle();
        setupRoleViews();
    }

    @Override
    protected void bindEvents() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void refreshData() {
    }
}
