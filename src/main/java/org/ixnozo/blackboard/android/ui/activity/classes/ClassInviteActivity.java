/*
 * Invite screen for one classroom, which offers several ways to bring new members in. initContent
 * sets the layout, wires the add-member row and creates the WeChat API. It then reads the
 * Classroom and class id from the launching Intent and sets up the title bar. Last, it shows the
 * class number and attaches listeners to the mail-list, WeChat, QQ and other-classes rows.
 * shareInvite builds a join link from the classroom code and opens the one-key share UI. A child
 * screen that returns result 1002 closes this screen and passes that code back.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.Classroom;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.view.TitleView;

/**
 * 班级邀请
 */
public class ClassInviteActivity extends BaseActivity {

    /**
     * Read from the "extra_class_id" string extra; kept next to classroom but not used by the code
     * here.
     */
    String classId;
    /**
     * Taken from the "classroom" serializable extra; it stays null when the Intent carries no
     * extras.
     */
    Classroom classroom;

    private RelativeLayout addMemberLayout;
    private RelativeLayout mailListLayout;
    private RelativeLayout wechatLayout;
    private RelativeLayout qqLayout;
    private RelativeLayout otherClassesLayout;
    private TextView classNoView;

    private com.tencent.mm.opensdk.openapi.IWXAPI wechatApi;

    public ClassInviteActivity() {
        super();
        addMemberLayout = null;
    }

    /**
     * areaName is passed straight to setPlatform, so each caller picks the target platform by
     * name; text, title, link and image are the same for every platform.
     */
    void shareInvite(String areaName) {
        // The invite link carries the classroom code as its code parameter, so a classroom with
        // code 123456 yields a link ending in code=123456.
        String url = "http://www.classapp.example/invitenumber-joinclass.html?device="+"android"+"&code="+classroom.getCode();
        // The SDK is initialised on every share rather than once per screen, so this method works
        // no matter which listener calls it first.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setPlatform(areaName);
        // invite_content and invite_title are format strings with one placeholder, and both are
        // filled with the same classroom code.
        String text = String.format(context.getResources().getString(R.string.invite_content), classroom.getCode());
        String title = String.format(context.getResources().getString(R.string.invite_title), classroom.getCode());

        oks.setText(text);
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setUrl(url);
        oks.setImageUrl("http://classapp.example/Public/images/app_logo.png");
        oks.setSiteUrl(url);
        // 启动分享GUI
        oks.show(this);
    }

    private void initAddMember() {
        addMemberLayout = (RelativeLayout) findViewById(R.id.rl_add_member);
        addMemberLayout.setOnClickListener(new AddMemberClickListener(this));
    }

    private void initWechat(){
        // The same app id string is used to create the API and to register it, so the two must be
        // changed together.
        wechatApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wechatApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void initViews() {
        otherClassesLayout = (RelativeLayout) findViewById(R.id.rl_other_classes);
        mailListLayout = (RelativeLayout) findViewById(R.id.rl_mail_list);
        wechatLayout = (RelativeLayout) findViewById(R.id.rl_wechat);
        qqLayout = (RelativeLayout) findViewById(R.id.rl_qq);
        classNoView = (TextView) findViewById(R.id.tv_class_no);
        // invite_class_no is a format string whose placeholder takes the classroom code, so
        // classroom must already be set here.
        classNoView.setText(String.format(getResources().getString(R.string.invite_class_no), classroom.getCode()));

        mailListLayout.setOnClickListener(new MailListClickListener(this));
        wechatLayout.setOnClickListener(new WechatShareClickListener(this));
        qqLayout.setOnClickListener(new QqShareClickListener(this));
        otherClassesLayout.setOnClickListener(new OtherClassesClickListener(this));
    }

    private void readIntentAndTitle() {
        Bundle extras=getIntent().getExtras();
        if(extras!=null){
            classroom=(Classroom) extras.getSerializable("classroom");
        }
        classId = getIntent().getStringExtra("extra_class_id");
        TitleView titleView = ((TitleView) findViewById(R.id.title_view));
        titleView.setMiddleText(getResources().getString(R.string.class_member_invite));
        titleView.setLeftBtnImage(R.drawable.bg_back_selector);
        titleView.setLeftLayoutOnClicker(new InviteBackListener(this));
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.class_invite_activity);
        initAddMember();
        initWechat();
        readIntentAndTitle();
        initViews();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);

        // 1002 is the only result code acted on: it is passed on to this screen's caller and the
        // screen finishes. Other result codes leave the screen open.
        if(resultCode==1002){
            setResult(resultCode);
            finish();
        }
    }
}
