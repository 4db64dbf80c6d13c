/*
 * Builds the user-centre tab page: a profile summary, entry rows for profile, password, help,
 * feedback, rating, invitation or upgrade, collections, app info and setup, plus "new" badges.
 * initContent runs loadVersion, initTitle, bindViews, registerProfileReceiver and updateTabBadge
 * in that order. loadVersion must come before bindViews because it fills versionName and finds the
 * views the badges attach to. The teacher flag from getAccount decides which rows appear and which
 * preference flags drive the badges. A receiver for the profile-updated broadcast is registered at
 * start and unregistered in onDestroyHook.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixravel.CommonUtils;
import com.readystatesoftware.viewbadger.BadgeView;

import org.ixnozo.blackboard.android.MainApplication;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.activity.MainTabActivity;
import org.ixnozo.blackboard.android.ui.dialog.GeneralDialog2;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.AppInfoUtils;
import org.ixnozo.blackboard.android.util.PreferenceHelper;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.AppversionView;

public class MeSettingActivity extends BaseActivity {
	
	private TextView inviteText, versionText;
	
	BadgeView inviteBadge, experienceBadge;
	
	TextView realNameText;
	
	ImageView avatarView;
	
	TextView schoolText;
	
	User user = null;
	
	TextView roleText;
	
	private RelativeLayout meInfoLayout;
	
	private TextView experienceText;
	
	private BadgeView setupBadge;
	
	private TextView versionNameText;
	
	/**
	 * Read from AppInfoUtils in loadVersion; bindViews shows it only when it is non-empty.
	 */
	private String versionName;
	
	/**
	 * Created with the activity, registered in initContent and unregistered in onDestroyHook. The
	 * two calls must stay paired, because unregisterReceiver throws for a receiver that was never
	 * registered.
	 */
	private BroadcastReceiver profileReceiver = new ProfileUpdatedReceiver(this);

	private void showInviteBadge() {
		// Each call attaches a new BadgeView to inviteText, so inviteText must already have been
		// looked up in loadVersion.
		inviteBadge = new BadgeView(this,inviteText);
		inviteBadge.setBadgePosition(2);
		inviteBadge.setText(R.string.badeg_new_text);
		inviteBadge.show();
		
	}
	
	private void bindViews() {
		realNameText = (TextView) findViewById(R.id.tv_real_name);
		schoolText = (TextView) findViewById(R.id.tv_school);
		roleText = (TextView) findViewById(R.id.tv_role);
		avatarView = (ImageView) findViewById(R.id.iv_user);
		meInfoLayout = (RelativeLayout) findViewById(R.id.rl_me_info);
		RelativeLayout changePwdLayout = (RelativeLayout) findViewById(R.id.rl_change_pwd);
		RelativeLayout helpLayout = (RelativeLayout) findViewById(R.id.rl_help);
		RelativeLayout feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
		RelativeLayout encourageLayout = (RelativeLayout) findViewById(R.id.rl_encourage);
		RelativeLayout inviteLayout = (RelativeLayout) findViewById(R.id.rl_invite_teacher);
		RelativeLayout upgradeLayout = (RelativeLayout) findViewById(R.id.rl_upgrade_teacher);
		RelativeLayout appinfo = (RelativeLayout) findViewById(R.id.rl_app_info);
		RelativeLayout lectureLayout = (RelativeLayout) findViewById(R.id.rl_lecture);
		RelativeLayout collectionLayout = (RelativeLayout) findViewById(R.id.rl_collection);
		RelativeLayout moreLayout = (RelativeLayout)findViewById(R.id.rl_setup);
		
		ImageView lecutureSpliteView = (ImageView) findViewById(R.id.iv_lectureLine);
		ImageView inviteSplitView = (ImageView) findViewById(R.id.iv_inviteTeacherLine);
		ImageView upgradeSplitView = (ImageView) findViewById(R.id.iv_upgradeTeacherLine);
		versionNameText = (TextView) findViewById(R.id.tv_version_name);
		
		// versionName was set by loadVersion, which initContent runs before this method.
		if (StringUtils.isNotEmpty(versionName)) {
			versionNameText.setText(versionName);
		}
		
		// Teachers get the lecture row and its divider made visible and clickable; for everyone
		// else their visibility is left as the layout sets it.
		if (getAccount().isTeacher()) {
			lectureLayout.setVisibility(View.VISIBLE);
			lecutureSpliteView.setVisibility(View.VISIBLE);
			lectureLayout.setOnClickListener(new LectureClickListener(this));
		}
		
		avatarView.setOnClickListener(new SettingAvatarClickListener(this));

		meInfoLayout.setOnClickListener(new MeInfoClickListener(this));
		
		changePwdLayout.setOnClickListener(new ChangePasswordClickListener(this));
		
		helpLayout.setOnClickListener(new HelpClickListener(this));
		
		feedbackLayout.setOnClickListener(new FeedbackClickListener(this));
		
		encourageLayout.setOnClickListener(new EncourageClickListener(this));
		
		// Exactly one of the invite and upgrade rows is revealed: invite for teachers, upgrade for
		// everyone else.
		if (getAccount().isTeacher()) {
			inviteLayout.setVisibility(View.VISIBLE);
			inviteSplitView.setVisibility(View.VISIBLE);
			inviteLayout.setOnClickListener(new InviteTeacherClickListener(this));
		} else {
			upgradeLayout.setVisibility(View.VISIBLE);
			upgradeSplitView.setVisibility(View.VISIBLE);
			upgradeLayout.setOnClickListener(new UpgradeTeacherClickListener(this));
		}
		collectionLayout.setOnClickListener(new CollectionClickListener(this));
		appinfo.setOnClickListener(new AppInfoClickListener(this));
		moreLayout.setOnClickListener(new SetupClickListener(this));
	}
	
	private void initTitle() {
		TitleView titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setMiddleText(getResources().getString(R.string.setting_user_center));
	}
	
	final void openMarket() {
		try {
			// Opens the store page for this package through the market: scheme; startActivity
			// throws ActivityNotFoundException when no app handles that scheme.
			final Uri uri = Uri.parse("market://details?id=" + getPackageName());
			final Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
		} catch (Exception e) {
			// Any exception, including that one, lands here, and a fixed web page is opened
			// instead.
			e.printStackTrace();
			// 如果没有发现带评价市场---跳转到网页！
			Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=org.ixnozo.blackboard.android&g_f=991653");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	
	final void updateTabBadge() {
		// Despite its name, true leads to hideBadge(3). Only a teacher with the experience or the
		// invite flag new keeps it false and gets setBadgeText(3, "") instead.
		boolean badgeVisiable = false;
		if (getAccount().isTeacher()) {
			if (PreferenceHelper.getInstance(context).isExperienceNew() || PreferenceHelper.getInstance(context).isInviteNew()) {
				badgeVisiable = false;
			} else {
				badgeVisiable = true;
			}
		} else {
			// non-teachers always get the tab badge hidden
			badgeVisiable = true;
		}
		
		
		MainApplication app = MainApplication.getInstance();
		// The tab host is fetched from the application's activity registry; if it is absent, the
		// badge is left unchanged.
		MainTabActivity activity = app.getActivity(MainTabActivity.class);
		if (activity != null) {
			if (badgeVisiable) {
				activity.hideBadge(3);
			} else {
				
				activity.setBadgeText(3, "");
			}
		}
	}
	
	private void loadVersion() {
		versionName = AppInfoUtils.getVersionName(context);
		experienceText = (TextView) findViewById(R.id.tv_experience);
		inviteText = (TextView) findViewById(R.id.tv_invite);
		versionText = (TextView) findViewById(R.id.tv_version);
		// Versions are compared part by part (compareVersions gives 1 when the stored one is
		// higher), so "1.3.0" is above "1.2.10"; a version with a non-numeric part shows no badge.
		String versionHistory = PreferenceHelper.getInstance(context).getLatestVersion();
		// A null stored version, or one equal to versionName, skips the comparison and shows no
		// version badge.
		if (versionHistory != null) {
			if (!versionHistory.equals(versionName)) {
				if (CommonUtils.compareVersions(versionName, versionHistory) == 1){
					showVersionBadge();
				}
			}
		}
		
		// Teachers check separate invite and experience flags. Other users check only the parent
		// experience flag, so they never get the invite badge here.
		if (getAccount().isTeacher()) {
			if (PreferenceHelper.getInstance(context).isInviteNew()) {
				showInviteBadge();
			}
			
			if (PreferenceHelper.getInstance(context).isExperienceNew()) {
				showExperienceBadge();
			}
		} else {
			if (PreferenceHelper.getInstance(context).isParentExperienceNew()) {
				showExperienceBadge();
			}
		}
	}
	
	private void registerProfileReceiver() {
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with this action reach profileReceiver.
		filter.addAction("action.user.profile.updated");
		registerReceiver(profileReceiver, filter);
	}
	private void showVersionBadge(){
		setupBadge = new BadgeView(this,versionText);
		setupBadge.setBadgePosition(2);
		setupBadge.setText(R.string.badeg_new_text);
		setupBadge.show();
		
	}
	@Override
	protected void loadData() {
		// Refreshes only when the name text is empty or still the fixed placeholder literal, so a
		// filled-in name skips RefreshProfileCallback.
		if (StringUtils.isEmpty(realNameText.getText().toString()) || realNameText.getText().toString().equals("未填写")) {
			executeTask(new RefreshProfileCallback(this));
		}
	}

	@Override
	protected void onResumeHook() {
	}

	@Override
	protected void initContent() {
		setContentView(R.layout.me_setting_activity);
		loadVersion();
		initTitle();
		bindViews();
		registerProfileReceiver();
		updateTabBadge();
	}
	
	@Override
	protected boolean isTabPage() {
		return true;
	}

	private void showExperienceBadge() {
		experienceBadge = new BadgeView(this,experienceText);
		experienceBadge.setBadgePosition(2);
		experienceBadge.setText(R.string.badeg_new_text);
		experienceBadge.show();
	}
	
	/**
	 * Static, so it outlives this activity; each showUpdateDialog call replaces it with a new
	 * dialog.
	 */
	static GeneralDialog2 updateDialog = null;

	/**
	 * ctx is used for the dialog and the toast, while the dialog width comes from this activity's
	 * own display.
	 */
	public void showUpdateDialog(final Activity ctx, AppversionView versionView) {
		updateDialog = new GeneralDialog2(ctx, R.style.generalDialogStyle);
		if (versionView.isUpdate()) {
			updateDialog.setTitleText("版本更新");
			updateDialog.showTitle();
			// A non-empty description is shown as is; otherwise a message is composed from the
			// local versionName and the offered version name.
			if (StringUtils.isNotEmpty(versionView.getVersionDesc())) {
				updateDialog.setMessage(versionView.getVersionDesc());
			} else {
				updateDialog.setMessage("您当前的版本为" + versionName + ",最新版本为" + versionView.getVersionName() + "\n"
						+ "新版本更好用哦！");
			}
			updateDialog.setCanceledOnTouchOutside(true);
			updateDialog.getConfirmButton().setOnClickListener(new UpdateConfirmClickListener(this));
			Display display = getWindowManager().getDefaultDisplay();
			Window window = updateDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.dialogstyle);
			updateDialog.show();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.x = 0;
			layoutParams.y = 0;
			layoutParams.width = (int) (display.getWidth() * 1.0);
			layoutParams.alpha = 0.9f;
			window.setAttributes(layoutParams);
		} else {
			// When versionView reports no update, only a short toast appears, though updateDialog
			// has already been replaced by an unshown dialog.
			Toast.makeText(ctx, "当前已经是最新版本了", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onDestroyHook() {
		// Pairs with registerProfileReceiver, called in initContent.
		unregisterReceiver(profileReceiver);
	}
	
}
