/*
 * Builds the setup screen. It reads the voice and shock preferences into two check boxes, shows
 * the upgrade-teacher row only for non-teachers, and wires the rating row, both check boxes and
 * the back button to listener classes. initContent must run initViews before bindListeners, since
 * the listeners attach to views found there. openMarket opens the store page for this package and
 * falls back to a web page when that fails.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.PreferenceHelper;

public class MeSetupActivity extends BaseActivity {
	
	private LinearLayout encourageLayout;
	
	private boolean  voiceEnabled,shockEnabled;
	
	CheckBox voiceCheck,shockCheck;
	
	private LinearLayout upTeacherLayout;
	
	private void initTitle() {
		TitleView titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setMiddleText(getResources().getString(R.string.set_up_txt));
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);
		titleView.setLeftLayoutOnClicker(new SetupBackClickListener(this));
	}
	
	private void initViews() {
		encourageLayout = (LinearLayout) findViewById(R.id.ll_encourage);
		upTeacherLayout = (LinearLayout) findViewById(R.id.ll_upteacher);
		voiceCheck = (CheckBox) findViewById(R.id.cb_setting_voide);
		shockCheck = (CheckBox) findViewById(R.id.cb_setting_shock);
		
		// Both flags are read from PreferenceHelper once in initContent; this class shows them but
		// writes nothing back.
		voiceEnabled = PreferenceHelper.getInstance(context).isVoiceEnabled();
		shockEnabled = PreferenceHelper.getInstance(context).isShockEnabled();
		voiceCheck.setChecked(voiceEnabled);
		shockCheck.setChecked(shockEnabled);
		
		// The upgrade row's visibility is set explicitly in both branches, so the layout's default
		// does not matter.
		if (! getAccount().isTeacher()) {
			upTeacherLayout.setVisibility(View.VISIBLE);
		} else {
			upTeacherLayout.setVisibility(View.GONE);
		}
	}
	
	private void bindListeners() {
		encourageLayout.setOnClickListener(new SetupEncourageClickListener(this));
		
		voiceCheck.setOnClickListener(new VoiceClickListener(this));
		
		shockCheck.setOnClickListener(new ShockClickListener(this));
	}
	
	final void openMarket() {
		try {
			// Same store-then-web fallback as MeSettingActivity.openMarket: any exception from the
			// market: intent opens the web page instead.
			final Uri uri = Uri.parse("market://details?id=" + getPackageName());
			final Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
			// 如果没有发现带评价市场---跳转到网页！
			Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=org.ixnozo.blackboard.android&g_f=991653");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	protected void initContent() {
		setContentView(R.layout.me_setup_activity);
		initViews();
		bindListeners();
		initTitle();
	}

}
