/*
 * Screen for getting an invitation code. initContent sets the layout before initTitleBar and
 * bindViews, because their findViewById calls need it, and setListeners runs after bindViews
 * because it uses the bound fields. The phone text and the two buttons each get a listener that
 * holds this activity. shareInvitationCode is package-private so those listeners can start the
 * ShareSDK share dialog.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.view.TitleView;

/**
 * 获取邀请码
 */
public class GetInvitationCodeActivity extends BaseActivity {
	private Button friendsAskButton;
	private Button applyButton;
	private TextView phoneText;

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		phoneText = (TextView)findViewById(R.id.tv_phone);
		friendsAskButton = (Button)findViewById(R.id.bt_friends_ask_for);
		applyButton = (Button)findViewById(R.id.bt_apply);
	}

	/**
	 * 注册监听器实例
	 */
	private void setListeners() {
		phoneText.setOnClickListener(new PhoneClickListener(this));
		friendsAskButton.setOnClickListener(new FriendsAskClickListener(this));
		applyButton.setOnClickListener(new ApplyClickListener(this));
	}

	// 分享功能
	final void shareInvitationCode() {
		// ShareSDK is initialised on every call, before the OnekeyShare dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle("求晓黑板邀请码");
		// 标题链接
		oks.setTitleUrl("http://share.example/invitenumber-help.html?device=android");
		// 分享文本
		oks.setText("万能的朋友圈请告诉我哪位朋友有晓黑板的教师邀请码，如果你是晓黑板的教师用户，你可以在个人中心中点击“邀请其他老师使用”功能将你的邀请码分享给我。");
		// 图片的网络路径
		oks.setImageUrl("http://share.example/Public/images/app_logo.png");
		// 链接
		oks.setUrl("http://share.example/invitenumber-help.html?device=android");
		// 网站名称
		oks.setSite(getString(R.string.app_name));
		// 网站地址
		oks.setSiteUrl("http://share.example/invitenumber-help.html?device=android");

		// 启动分享GUI
		oks.show(this);
	}

	@Override
	protected void initContent() {
		// The layout must be set before any findViewById call in the steps below.
		setContentView(R.layout.get_invitation_code_activity);
		initTitleBar();
		bindViews();
		setListeners();
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitleBar() {
		// The title bar gets a near-black background, a title string and a back button wired to
		// BackClickListener.
		TitleView titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setTitleBackground(R.color.near_black);
		titleView.setMiddleText(this.getResources().getString(R.string.get_invitation_code_mode));
		//设置左侧按钮图标
		titleView.setLeftBtnImage(R.drawable.btn_back);
		//设置左侧按钮点击监听器
		titleView.setLeftLayoutOnClicker(new BackClickListener(this));
	}
}
