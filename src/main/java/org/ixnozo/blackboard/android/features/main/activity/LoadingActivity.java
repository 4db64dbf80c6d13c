/*
 * Shows the launch splash, then routes to skin selection, the main screen or fast login. When a
 * splash image URL is cached, the image stays up for at most two seconds and tapping it opens its
 * stored link. A fresh screen-info fetch meanwhile rewrites the cached URLs for the next launch;
 * without a cached URL, routing happens at once. onForeground gates routing on router readiness,
 * while onBackground picks the destination, finishes this activity and cancels the shared
 * countdown timer.
 */
package org.ixnozo.blackboard.android.features.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.common.module.BaseApplication;
import com.common.module.facade.base.ui.BaseActivity;
import com.ding.statusbarlib.e;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.http.response.StartUpScreenInfoResponse;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.main.app.StartupManager;
import org.ixnozo.blackboard.android.features.user.activity.FastLoginActivity;
import org.ixnozo.blackboard.android.features.user.activity.SelectSkinActivity;
import org.ixnozo.blackboard.android.support.arouter.RouterHelper;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.ixnozo.blackboard.android.utils.LinkUtils;

import welvevio.lang.helper.Strings;

public class LoadingActivity extends BaseActivity {

	/**
	 * Runs for 2000 ms with 1000 ms ticks; only onFinish acts, calling onForeground once the two
	 * seconds pass unless the timer was cancelled first.
	 */
	private CountDownTimer countDownTimer = new SplashTimer(2000, 1000);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already 1 while the base class creates the
		// activity.
		BaseApplication.initState = 1;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPrepareData(Bundle savedInstanceState) {
		super.onPrepareData(savedInstanceState);
		setContentView(R.layout.loading_activity);
		// showStartupScreen has already run by the time of the task-root check below, so it may
		// have started the timer or a fetch; onDestroy cancels the timer.
		showStartupScreen();

		// 如果不是 task 的根 Activity 则结束
		if (!isTaskRoot()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops a pending onFinish from routing out of an activity that is already
		// gone.
		countDownTimer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void applyStatusBar() {
		e.a(this, false, false);
	}

	private void showStartupScreen() {
		String url = AppPreferences.getInstance().getTipsImageUrl();
		// With no cached image there is nothing to wait for: routing starts now and the screen
		// info is requested through StartupManager instead of the fetch below.
		if (!Strings.isNotEmpty(url)) {
			// 不需要等待
			onForeground();
			// 立刻请求开屏信息
			StartupManager.obtain().loadScreenInfo();
			return;
		}

		ImageView imageView = (ImageView) findViewById(R.id.iv_tips);
		// Read before the fetch below, so a tap opens the link stored by the previous launch, not
		// the one this fetch saves.
		String jumpUrl = AppPreferences.getInstance().getTipsWebUrl();

		countDownTimer.start();

		// DiskCacheStrategy.ALL caches both the source image and the decoded result on disk, so a
		// later launch with the same URL can load it from cache.
		RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
		Glide.with(this).load(url).apply(options).into(imageView);

		// 刷新开屏页面
		addDisposable(MiscFacade.getInstance().fetchStartUpScreenInfo()
				.subscribe(new ValueListener.ValueListenerBase() {

					@Override
					public void onValue(Object data) {
						StartUpScreenInfoResponse response = (StartUpScreenInfoResponse) data;
						handleScreenInfo(response);
					}

					public void handleScreenInfo(StartUpScreenInfoResponse response) {
						if (response != null) {
							// nullToEmpty stores "" when the response omits a URL; on the next
							// launch the empty image URL makes showStartupScreen skip the splash.
							AppPreferences.getInstance().setTipsImageUrl(com.google.common.base.Strings.nullToEmpty(response.getTipUrl()));
							AppPreferences.getInstance().setTipsWebUrl(com.google.common.base.Strings.nullToEmpty(response.getRedirectUrl()));
							RouterHelper.Companion.open(LoadingActivity.this, response.getPath(),
									response.getWidthRatio());
						}
					}
				}));

		imageView.setOnClickListener(v -> onStartupClick(jumpUrl, v));
	}

	final void onStartupClick(String jumpUrl, View v) {
		// Ignores taps when there is no link, or when waitForRouterInit returns false.
		if (!Strings.isNotEmpty(jumpUrl) || !BaseApplication.waitForRouterInit()) {
			return;
		}

		if (isActivityDestroyed() || isFinishing()) {
			return;
		} else {
			// The timer is cancelled first so it cannot route a second time; onBackground starts
			// the next screen and finishes this one, and then the link opens on top of it.
			countDownTimer.cancel();
			onBackground();
			LinkUtils.openLink(this, jumpUrl);
		}
	}

	private void startMainActivity() {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// The "bundle" extra is forwarded only when from_notice_open is true;
		// MainActivity.forwardPushMessage reads the same extra.
		if (bundle != null && bundle.getBoolean("from_notice_open")) {
			Intent intent = new Intent(this, getMainActivityClass());
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, getMainActivityClass());
			startActivity(intent);
		}
	}
	
	private Class<?> getMainActivityClass() {
		return MainActivity.class;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private void onForeground() {
		// If waitForRouterInit returns false, nothing is started and the splash stays on screen.
		if (BaseApplication.waitForRouterInit()) {
			onBackground();
		}
	}

	private void onBackground() {
		// Skin-guide branch finishes without the fade transition; the other branch picks main when
		// logged in, otherwise fast login prefilled with the cached mobile or "", and fades.
		if (AppPreferences.getInstance().isShowSkinGuide()) {
			SelectSkinActivity.start(this);
			finish();
		} else {
			if (Myself.get().isLogin()) {
				startMainActivity();
			} else {
				FastLoginActivity.start(this,
						ClassroomUserFacade.getInstance().hasCachedSession() ? Myself.get().getMobile() : "", false);
			}
			finish();
			overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
		}
		// Runs on every path, so a timer still pending after a tap or an immediate route never
		// fires onForeground again.
		countDownTimer.cancel();
	}

	private class SplashTimer extends CountDownTimer {

		SplashTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			LoadingActivity.this.onForeground();
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

}
