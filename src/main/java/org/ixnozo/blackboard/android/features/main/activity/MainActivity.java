/*
 * Hosts the main screen. On preparation it drops any MainFragment already in the fragment manager
 * and loads a new one built from the intent's tab index and join flag. It then runs the message
 * view model's init task synchronously; each time that task reports finished, finishLoadMore
 * queues MainInitializer and AppStartupTask asynchronously. Clipboard text read after each resume
 * goes to ClipboardViewModel, whose token result may open a shared link. finishRefresh runs a
 * one-time upgrade check, and showEmpty2 runs a mobile-number check then an honorary request,
 * ending in a refresh of the fragment's messages.
 */
package org.ixnozo.blackboard.android.features.main.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.common.module.facade.base.ui.ActivityStack;
import com.common.module.facade.base.ui.BaseTrackerActivity;
import com.common.module.facade.session.LiveSessionState;
import com.common.module.helper.NotificationHelper;
import com.common.module.rx.RxBusUtils;
import com.common.module.support.task.TaskBuilder;
import com.common.module.support.task.TaskRunner;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.model.UpgradedAppVersion;

import java.util.Arrays;
import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.main.app.AppUpdateChecker;
import org.ixnozo.blackboard.android.features.main.app.StartupManager;
import org.ixnozo.blackboard.android.features.main.fragment.MainFragment;
import org.ixnozo.blackboard.android.features.main.init2.MainInitializer;
import org.ixnozo.blackboard.android.features.main.init.AppStartupTask;
import org.ixnozo.blackboard.android.features.main.viewmodel.ClipboardViewModel;
import org.ixnozo.blackboard.android.features.message.common.helper.MessageDotsNotifier;
import org.ixnozo.blackboard.android.features.message.home.viewmodel.MessageHomeViewModel;
import org.ixnozo.blackboard.android.features.user.common.HonoraryRequester;
import org.ixnozo.blackboard.android.features.user.common.PrivacyPolicyHandler;
import org.ixnozo.blackboard.android.features.user.throttle.LoginCallback;
import org.ixnozo.blackboard.android.support.InvisibleActivity;
import org.ixnozo.blackboard.android.support.scan.ClassJoinScanHandler;
import org.ixnozo.blackboard.android.ui.widget.CommonPopupWindow;
import org.ixnozo.blackboard.android.utils.ClipboardUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;

import skin.support.observe.SkinObservable;

public class MainActivity extends BaseTrackerActivity {

	/**
	 * Assigned only by onForeground, which builds a new fragment on each call; every null check
	 * below guards the time before that.
	 */
	private MainFragment mainFragment;
	public static String EXTRA_KEY = "extra_key";
	public static String IS_JOIN_SUCCESS = "IS_JOIN_SUCCESS";

	public static String IS_FROM_LOGIN = "IS_FROM_LOGIN";

	private ClassJoinScanHandler scanResultHandler;

	/**
	 * Set when an upgrade result arrives while ActivityStack has no current activity; the next
	 * finishRefresh call clears it and shows the dialog.
	 */
	private boolean updatePending;
	/**
	 * Cleared after the first upgrade response, so later finishRefresh calls make no new request.
	 */
	private boolean needUpdateCheck = true;
	private UpgradedAppVersion upgradedAppVersion;
	View notificationView;

	private HonoraryRequester userVerifier;
	private PrivacyPolicyHandler loginHelper;

	private MessageHomeViewModel messageViewModel;

	private ClipboardViewModel clipboardViewModel;

	public static void startFromLogin(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra(IS_FROM_LOGIN, true);
		activity.startActivity(intent);
	}

	protected void navigateToLoading() {
		startActivity(new Intent(this, LoadingActivity.class));
		finish();
	}

	public static void startWithTab(Activity activity, int tabIndex) {
		MainActivity.startWithTabAndJoinState(activity, tabIndex, true);
	}

	/**
	 * Also sets IS_FROM_LOGIN to true; startWithTab goes through here with isJoinSuccess true.
	 */
	public static void startWithTabAndJoinState(Activity activity, int tabIndex, boolean isJoinSuccess) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra(MainActivity.EXTRA_KEY, tabIndex);
		intent.putExtra(IS_JOIN_SUCCESS, isJoinSuccess);
		intent.putExtra(IS_FROM_LOGIN, true);
		activity.startActivity(intent);
	}

	private void showOpenNotification() {
		final CommonPopupWindow.BasePopupWindow window = ContentUtils.createBottomDialog(MainActivity.this, 296);
		// 将内容绘制到位图后以圆角形式画出
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// draw renders the children into an offscreen ARGB_8888 bitmap, then paints that bitmap as
		// a shader through a rounded rectangle with 12 dp corners. Everything outside the corners
		// is left unpainted, so the popup content appears with rounded corners.
		FrameLayout maskLayout = new FrameLayout(this) {
			@Override
			public void draw(Canvas canvas) {
				Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				super.draw(new Canvas(bitmap));
				BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				paint.setShader(bitmapShader);
				canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), ContentUtils.dpToPx(12.0F),
						ContentUtils.dpToPx(12.0F), paint);
			}
		};

		notificationView = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_open_notification, null);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		maskLayout.addView(notificationView, lparams);

		notificationView.findViewById(R.id.tv_set_notification)
				.setOnClickListener(v -> onNotificationClick(window, v));
		notificationView.findViewById(R.id.p_close).setOnClickListener(v -> dismissNotification(window, v));

		window.setContentView(maskLayout);
		window.showAtCenter(MainActivity.this);
	}

	final void onNotificationClick(CommonPopupWindow.BasePopupWindow window, View view) {
		NotificationHelper.INSTANCE.openNotificationSettings(this);
		window.dismiss();
	}

	static final void dismissNotification(CommonPopupWindow.BasePopupWindow window, View view) {
		window.dismiss();
	}


	@Override
	public void onPrepareData(Bundle savedInstanceState) {
		super.onPrepareData(savedInstanceState);
		// 处理已存在的 MainFragment
		MainFragment mainFragment = findFragment(MainFragment.class);
		if (mainFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(mainFragment).commit();
		}


		setContentView(R.layout.activity_main);
		loadRootFragment(R.id.content, onForeground(), false, false);

        TaskBuilder builder = new TaskBuilder().sync();
        messageViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MessageHomeViewModel.class);
        clipboardViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(ClipboardViewModel.class);

        // The builder is sync, so runInitTask runs in order on this runner; its completion later
        // reaches getTaskFinished.
        TaskRunner.from(this).addTask(messageViewModel::runInitTask).execute(builder);

		forwardPushMessage();
		MessageDotsNotifier.getInstance().subscribe3();

		// Fires on every emission, so each finished report queues both startup tasks again through
		// finishLoadMore.
		messageViewModel.getTaskFinished().observe(this, taskCount -> {
			finishLoadMore();
		});

		clipboardViewModel.getToken().observe(this, XiaoTokenBean -> {
			// Skips tokens with no link and tokens whose sharer is the current user. Otherwise it
			// opens the link with "&code=" and the code appended, then clears the clipboard so the
			// next resume does not send the same code again.
			if (XiaoTokenBean.getXiaoToken().getLink().isEmpty()) {
				return;
			}
			if (Myself.get().getUserId().equals(XiaoTokenBean.getXiaoToken().getSharer().getId())) {
				return;
			}
			ContentUtils.openUrl(this, XiaoTokenBean.getXiaoToken().getLink() + "&code=" + XiaoTokenBean.getXiaoToken().getCode());
			ClipboardUtils.clear(this);
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posting to the decor view defers the clipboard read until after onResume returns and
		// earlier queued work on the main thread has run.
		getWindow().getDecorView().post(() -> {
			handleClipboard(this);
		});
	}

	public MainFragment onForeground() {
		Intent intent = getIntent();
		// Missing extras fall back to tab 0 and join state false.
		mainFragment = MainFragment.newInstance(intent.getIntExtra(EXTRA_KEY, 0), intent.getBooleanExtra(IS_JOIN_SUCCESS, false));
		return mainFragment;
	}

	public boolean onBackground() {
		// True only when a fragment exists and its selected tab is 0.
		return mainFragment != null && mainFragment.getSelectedTab() == 0;
	}

	public MainFragment getMainFragment() {
		return mainFragment;
	}

	@Override
	protected void onWindowReady() {
		super.onWindowReady();
		// The prompt is shown only while notifications are disabled for this app.
		if (!NotificationHelper.INSTANCE.isEnabled(this)) {
			showOpenNotification();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked on every start, so the "/main/live" route opens again each time the activity
		// returns while the live session is kept alive.
		if (LiveSessionState.INSTANCE.isKeepAlive()) {
			ARouter.getInstance()
					.build("/main/live")
					.navigation();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mainFragment != null) {
			setIntent(intent);
			mainFragment.onNewIntent(intent);
		}
		// getIntent() holds the new intent only if mainFragment existed and setIntent ran;
		// otherwise routeUrl is read from the intent the activity was started with.
		String routeUrl = getIntent().getStringExtra("routeUrl");
		if (StringUtils.isNotEmpty(routeUrl)) {
			ContentUtils.openUrl(this, routeUrl);
		}
	}

	@Override
	public void updateSkin(SkinObservable observable, Object state) {
		super.updateSkin(observable, state);
		if (mainFragment != null) {
			mainFragment.refreshTabIcons();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageDotsNotifier.getInstance().release();
		StartupManager.obtain().cancel();
	}

	@Override
	public void onBackPressedSupport() {
		super.onBackPressedSupport();

	}

	@Override
	public FragmentAnimator onCreateFragmentAnimator() {
		return new DefaultHorizontalAnimator();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (this.mainFragment != null) {
			this.mainFragment.onActivityResult(requestCode, resultCode, data);
		}
		// Result code 2000 with data is read as a scan result; the handler is created on first use
		// and reused for later results.
		if (resultCode == 2000) {
			if (data != null) {
				if (scanResultHandler == null) {
					scanResultHandler = new ClassJoinScanHandler(this);
				}
				String result = data.getStringExtra("scanResult");
				scanResultHandler.handleScanText(result);
			}
		}
	}


	public void finishLoadMore() {
		// asyncBuilder itself goes to the first runner, and its build() result goes to the second.
		TaskBuilder asyncBuilder = new TaskBuilder().async();
		TaskRunner.from(MainActivity.this).addTask(new MainInitializer(this)).execute(asyncBuilder);

		TaskRunner.from(this).addTask(new AppStartupTask(getApplication())).execute(asyncBuilder.build());
	}


	public void finishRefresh() {
		if (updatePending) {
			updatePending = false;
			showUpdateDialog();
		}
		if (needUpdateCheck) {
			// Upgrade check runs only until the first response arrives; the flag stays true if
			// that response never comes.
			addDisposable(MiscFacade.getInstance().checkUpgrade(true, false)
					.subscribe(new ValueListener.ValueListenerBase() {

						@Override
						public void onValue(Object obj) {
							handleUpgradeInfo((UpgradedAppVersion) obj);
						}

						public void handleUpgradeInfo(UpgradedAppVersion response) {
							if (isActivityDestroyed()) {
								return;
							}

							needUpdateCheck = false;
							upgradedAppVersion = response;

							// With no current activity in ActivityStack, the dialog waits for the
							// next finishRefresh call through updatePending.
							if (ActivityStack.getInstance().getCurrentActivity() == null) {
								updatePending = true;
							} else {
								showUpdateDialog();
							}

							// Posts a TabBadge event over RxBus when MiscFacade reports an upgrade
							// is available.
							if (MiscFacade.getInstance().isUpgradeAvailable()) {
								RxBusUtils.postEvent("PUBLISH_FRAGEMNT_TO_UPDATE_DOTS",
										MainFragment.TabBadge.of(4, 0));
							}
						}

					}));
		}
	}

	public void showEmpty2() {
		// Activity 已销毁则不处理
		if (isActivityDestroyed()) {
			return;
		}

		if (userVerifier == null) {
			userVerifier = new HonoraryRequester(this);
		}

		if (loginHelper == null) {
			// The helper is built once with the IS_FROM_LOGIN extra as first seen; later calls
			// reuse it even if the intent changes.
			loginHelper = new PrivacyPolicyHandler(this, getIntent().getBooleanExtra(IS_FROM_LOGIN, false));
		}

		// Each of the three callbacks moves on to verifyUserAccount, so the chain goes on whether
		// the mobile-number check succeeds or fails; it runs once for each callback invoked.
		addDisposable(loginHelper.checkMobileNumber(Myself.get().getMobile(), new LoginCallback() {

			@Override
			public void onStart() {
				verifyUserAccount();
			}

			@Override
			public void onFailure(Throwable cause) {
				Logger2.logStackTrace(cause);
				verifyUserAccount();
			}

			@Override
			public void onComplete() {
				verifyUserAccount();
			}
		}));
	}

	private void verifyUserAccount() {
		// Activity 已销毁则不处理
		if (isActivityDestroyed()) {
			return;
		}

		// userVerifier is set by showEmpty2 before this runs; every callback, failure included,
		// ends in refreshMainFragment.
		userVerifier.requestHonorary(new LoginCallback() {

			@Override
			public void onStart() {
				refreshMainFragment();
			}

			@Override
			public void onFailure(Throwable cause) {
				Logger2.logStackTrace(cause);
				refreshMainFragment();
			}

			@Override
			public void onComplete() {
				refreshMainFragment();
			}

		});
	}

	private void refreshMainFragment() {
		if (mainFragment != null) {
			mainFragment.refreshMessages();
		}
	}

	private void showUpdateDialog() {
		// Nothing is shown until an upgrade response is stored and it reports isUpdate.
		if (upgradedAppVersion != null && upgradedAppVersion.isUpdate()) {
			AppUpdateChecker updateFixHelper = new AppUpdateChecker(MainActivity.this,
					upgradedAppVersion, false);
			updateFixHelper.checkUpdate();
		}
	}

	private void forwardPushMessage() {
		// Filled by LoadingActivity.startMainActivity when the launch came from a notification.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			String messageId = bundle.getString("KEY_MESSAGE_ID");
			String classroomId = bundle.getString("KEY_CLASSROOM_ID");
			String pushId = bundle.getString("KEY_PUSH_ID");

			Intent intent = new Intent(this, InvisibleActivity.class);
			// Both serializable types are copied as they are, while the string IDs are added only
			// when non-empty. FLAG_ACTIVITY_NEW_TASK is set on the intent before it is sent.
			intent.putExtra("KEY_SOCKET_MESSAGE_TYPE", bundle.getSerializable("KEY_SOCKET_MESSAGE_TYPE"));
			intent.putExtra("KEY_PUSH_MESSAGE_TYPE", bundle.getSerializable("KEY_PUSH_MESSAGE_TYPE"));
			if (!TextUtils.isEmpty(messageId)) {
				intent.putExtra("KEY_MESSAGE_ID", messageId);
			}
			if (!TextUtils.isEmpty(classroomId)) {
				intent.putExtra("KEY_CLASSROOM_ID", classroomId);
			}
			if (!TextUtils.isEmpty(pushId)) {
				intent.putExtra("KEY_PUSH_ID", pushId);
			}

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	public List<Integer> provideBlackList() {
		Integer[] exceptList = new Integer[]{R.id.box_main_tab_0, R.id.layout_item, R.id.layout_attachment,
				R.id.layout_link, R.id.layout_action, R.id.btn_action_do, R.id.tv_view_result, R.id.listView,
				R.id.friends_cycle_list_view};
		// Arrays.asList gives a fixed-size list backed by the array.
		return Arrays.asList(exceptList);
	}

	private void handleClipboard(Context context) {
		ClipData clipData = ClipboardUtils.getClipData(context);
		if (clipData == null) {
			return;
		}
		// Only the first clip item is read; non-text content gives null text and stops here.
		CharSequence text = clipData.getItemAt(0).getText();
		if (text == null) {
			return;
		}
		String clipboardContent = text.toString();
		String code = extractClipboardCode(clipboardContent);
		if (code != null && !code.isEmpty()) {
			clipboardViewModel.requestToken(code);
		}
	}

	// 取第一个与第二个 $ 之间的口令
	private String extractClipboardCode(String originString) {
		// "a$CODE$b" splits to ["a","CODE","b"] giving "CODE"; "a$CODE$" keeps the trailing empty
		// part, leaves three segments and also gives "CODE".
		String[] segments = originString.split("\\$", -1);
		if (segments.length > 2) {
			return segments[1];
		}
		return null;
	}
}
