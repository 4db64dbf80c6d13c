/*
 * Settings screen for the signed-in user. On creation it binds views and sets the initial checkbox
 * states from preferences and facades, wires the row click listeners, and collects the directories
 * and files that count as cache. It then computes their total size off the main thread and shows
 * the education-advice row according to a facade flag. Logout first asks the server for password
 * status, then shows either a confirm dialog or a set-password dialog that validates input before
 * passing it to the view model. A long press anywhere on the screen offers a log report, and every
 * Rx subscription is registered through addDisposable.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bralanor.tracker.FloatingViewService;
import com.bralanor.tracker.config.ConfigChecker;
import com.common.module.AppExecutors;
import com.common.module.BaseApplication;
import com.common.module.DebugFlags;
import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.facade.service.impl.InputDialogService;
import com.common.module.rx.ViewClicks;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.dialog.InputDialog;
import com.common.module.view.ToastUtils;
import com.talroro.imageloader.ImageLoader;
import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.network.HttpServerConfig;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.coremedia.core.FileLog;
import com.ixravel.coremedia.core.Starter;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.http.request.traffic.AddTrafficRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.User;
import com.ixravel.teacherhelp.PasswordValidator;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.survey.convert.SurveyDraftStore;
import org.ixnozo.blackboard.android.features.user.model.ProfileViewModel;
import org.ixnozo.blackboard.android.features.user.throttle.DebouncedClickListener;
import org.ixnozo.blackboard.android.features.web.BridgeWebActivity;
import org.ixnozo.blackboard.android.features.xp.activity.XpTestActivity;
import org.ixnozo.blackboard.android.features.xp.helper.XpStackRegistry;
import org.ixnozo.blackboard.android.mvvm.ViewModelFactory;
import org.ixnozo.blackboard.android.model.draft.ActivityDraft;
import org.ixnozo.blackboard.android.model.draft.NoticeDraft;
import org.ixnozo.blackboard.android.model.draft.PunchDraft;
import org.ixnozo.blackboard.android.model.draft.TopicDraft;
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback;
import org.ixnozo.blackboard.android.support.asr.AsrDisplayActivity;
import org.ixnozo.blackboard.android.support.command.CommandHandler;
import org.ixnozo.blackboard.android.support.logging.TrafficReporter;
import org.ixnozo.blackboard.android.ui.dialog.ChangeEnvDialog;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.ixnozo.blackboard.android.utils.AppUtils;
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.RxSchedulers;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * Implements View.OnClickListener only for the clear-cache row; every other row gets its own
 * listener object or lambda in showEmpty2.
 */
public class MeSetupActivity extends BaseActivity implements View.OnClickListener {
    private TextView cacheSizeText;
    private ViewGroup teacherSelectView;
    private CheckBox syncCheckBox, weeklyCheckBox, visualTrackerCheckBox;
    /**
     * Dialog builders are created on first use and then kept, so later taps reuse the same
     * builder; onDestroy dismisses only setPasswordDialog and logoutDialog.
     */
    private InputDialog.Builder setPasswordDialog;
    private CommonDialog.Builder logoutDialog;
    private CommonDialog.Builder clearCacheDialog;
    private CommonDialog.Builder reportLogDialog;
    private InputDialog.Builder remoteUrlDialog;
    private ProfileViewModel viewModel;

    /**
     * Threshold in MB: above it the cache label shows the "more than" text plus this number
     * instead of an exact size.
     */
    private final int cacheSizeLimitMb = 50;
    /**
     * Filled once in onPrepareData; entries may be directories or single files, and
     * calculateCacheSize skips any null entry when summing.
     */
    List<File> cacheDirs = new ArrayList<>();

    /**
     * Set to true when the report is confirmed and never cleared here, so later long presses
     * return early for the rest of this activity instance.
     */
    private boolean isReporting = false;

    /**
     * Reached from the long-press gesture and shows the report confirmation, building it on first
     * use.
     */
    private void onBackground() {
        if (isReporting) {
            return;
        }
        if (reportLogDialog == null) {
            reportLogDialog = ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(this)
                    .setTitle(R.string.abnormal_report))
                    .setMessage(R.string.abnormal_report_tips)
                    .addButton(getString(android.R.string.no), (CommonDialog mDialog) -> mDialog.close(), null)
                    .addButton(getString(android.R.string.yes), (CommonDialog mDialog) -> {
                        isReporting = true;
                        // Outside the release environment the zipped logs are copied into the log
                        // directory as log.zip for local export; in release the logs are uploaded
                        // through TrafficReporter instead.
                        if (AppPreferences.getInstance(this).getEnvironment() != HttpServerConfig.Environment.RELEASE) {
                            Disposable d = ContentUtils.zipLogFiles()
                                    .subscribe(filePath -> {
                                        BlackboardFileUtils.getInstance().copyFile(new File(filePath), new File(BlackboardFileUtils.getInstance().getLogDir(), "log.zip"));
                                        ToastUtils.show(R.string.export_log_success);
                                    }, throwable -> {
                                        Logger2.logStackTrace(throwable);
                                    });
                            // The zip runs asynchronously, so the subscription is registered with
                            // the activity and the dialog closes without waiting for it.
                            addDisposable(d);
                        } else {
                            addTrafficForUser();
                        }
                        mDialog.close();
                    }, null);
        }
        // A long press can arrive while the activity is finishing; showing a fragment dialog then
        // is skipped.
        if (!isFinishing() && !isDestroyed()) {
            reportLogDialog.show(getSupportFragmentManager(), "ConfirmReportLogDialog");
        }
    }

    private void addTrafficForUser() {
        // Builds a reporter of type USER and starts the upload with the flag passed as shown.
        TrafficReporter reporter = new TrafficReporter(AddTrafficRequest.Type.USER);
        reporter.uploadLog(true);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onPrepareData(Bundle state) {
        super.onPrepareData(state);
        setContentView(R.layout.activity_me_setup);
        // Casts the application context to ViewModelFactory, so the Application class must
        // implement it or this line throws ClassCastException.
        viewModel = ((ViewModelFactory) getApplicationContext()).createViewModel(this).get(ProfileViewModel.class);
        String state1 = null;
        // If the storage state query throws, state1 stays null and the external cache dir is still
        // tried below.
        try {
            state1 = Environment.getExternalStorageState();
        } catch (Exception e) {
            FileLog.e(e);
        }
        // startsWith("mounted") accepts both "mounted" and the read-only "mounted_ro" state, so a
        // read-only card still counts; any other state skips the external cache dir.
        if (state1 == null || state1.startsWith("mounted")) {
            try {
                File file = Starter.getContext().getExternalCacheDir();
                // getExternalCacheDir returns null when external storage is unavailable, so only a
                // real directory is added.
                if (file != null) {
                    cacheDirs.add(file);
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
        }
        // These entries are added without null checks; a getter returning null leaves a null
        // entry, which the size calculation skips.
        cacheDirs.add(BlackboardFileUtils.getInstance().getApkDir());
        cacheDirs.add(BlackboardFileUtils.getInstance().getVideoCompressDir());
        cacheDirs.add(BlackboardFileUtils.getInstance().getVideoPreviewDir());
        cacheDirs.add(BlackboardFileUtils.getInstance().getImageCacheDir());
        cacheDirs.add(AndroidUtilities.getAudioCacheDir());
        cacheDirs.add(BlackboardFileUtils.getInstance().getSheetDir());
        cacheDirs.add(BlackboardFileUtils.getInstance().getLogDir());
        cacheDirs.add(BlackboardFileUtils.getInstance().getPdfCacheDir());
        // webViewCacheDir is a field initializer, so it is already set at construction even though
        // it is declared further down.
        cacheDirs.add(webViewCacheDir);
        cacheDirs.add(BlackboardFileUtils.getInstance().getExternalFileDir(this));
        cacheDirs.add(Glide.getPhotoCacheDir(this));
        cacheDirs.add(BlackboardFileUtils.getInstance().getXpDir(this));

        // These single log files count toward the displayed size only when the getter returns
        // non-null; clearCache also deletes them directly through deleteFirstCacheFiles and
        // deleteSecondCacheFiles.
        File studioLogFile = BlackboardFileUtils.getInstance().getStudioLogFile();
        if (studioLogFile != null) {
            cacheDirs.add(studioLogFile);
        }
        File crashLogFile = BlackboardFileUtils.getInstance().getCrashLogFile();
        if (crashLogFile != null) {
            cacheDirs.add(crashLogFile);
        }
        File aiEngineLogFile = BlackboardFileUtils.getInstance().getAiEngineLogFile();
        if (aiEngineLogFile != null) {
            cacheDirs.add(aiEngineLogFile);
        }
        File aiEngineProvisionFile = BlackboardFileUtils.getInstance().getAiEngineProvisionFile();
        if (aiEngineProvisionFile != null) {
            cacheDirs.add(aiEngineProvisionFile);
        }

        // Binds views first, then attaches listeners, then sets the title, then starts the async
        // size scan and sets the advice row's visibility.
        finishRefresh();
        showEmpty2();
        finishLoadMore();
        calculateCacheSize();
        updateEduAdviceVisibility();
    }

    private View eduAdviceView;

    /**
     * 标题 View
     */
    private void finishLoadMore() {
        // Sets the title text and makes the back button finish this activity.
        TitleView titleView = (TitleView) findViewById(R.id.tv_title_view);

        titleView.setTitleText(R.string.common_setup);
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());
    }

    private void finishRefresh() {
        // Binds the views kept in fields and loads each checkbox's initial state from the same
        // store its click handler later writes to.
        eduAdviceView = findViewById(R.id.ll_edu_advice);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_tips);
        teacherSelectView = (ViewGroup) findViewById(R.id.parent_send_select_teacher);

        syncCheckBox = (CheckBox) findViewById(R.id.cb_setting_synchronous);
        boolean isSyncTeacher = AppPreferences.getInstance(this).isSynchronousTeacher();
        syncCheckBox.setChecked(isSyncTeacher);

        weeklyCheckBox = (CheckBox) findViewById(R.id.cb_receive_weekly);
        // The weekly box reflects the current follow state from MessageFacade, which
        // onWeeklyCheckClick updates.
        weeklyCheckBox.setChecked(MessageFacade.getInstance().isCurrentFollow2());

        visualTrackerCheckBox = (CheckBox) findViewById(R.id.cb_visual_tracker);
        boolean trackerEnable = ConfigChecker.getInstance(this).isTrackerEnabled();
        visualTrackerCheckBox.setChecked(trackerEnable);

        TextView environmentText = (TextView) findViewById(R.id.tv_env_tips);
        environmentText.setText(AppPreferences.getInstance(this).getEnvironment().getName());

        // Test-only rows start hidden; they are shown when the debug flag is on or after the
        // hidden tap trigger wired in showEmpty2.
        findViewById(R.id.ll_test_env).setVisibility(View.GONE);
        findViewById(R.id.ll_test_tracker).setVisibility(View.GONE);
        findViewById(R.id.ll_xp_test).setVisibility(View.GONE);
        findViewById(R.id.ll_widget_ai_asr).setVisibility(View.GONE);
        findViewById(R.id.ll_font_size_change).setVisibility(View.GONE);
        // ViewClicks returns a Disposable, which is registered so the binding is released with the
        // activity.
        Disposable d = ViewClicks.setClickListener(findViewById(R.id.ll_edu_advice),
                        v -> EducationAdviceActivity.Companion.start(this));
        addDisposable(d);

        if (DebugFlags.isDebugEnabled()) {
            findViewById(R.id.ll_test_env).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_test_tracker).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_xp_test).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_widget_ai_asr).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_font_size_change).setVisibility(View.VISIBLE);
        }

        // The teacher-select row is shown only when the current user's role is TEACHER.
        teacherSelectView.setVisibility(Myself.get().getRole() == User.Role.TEACHER ? View.VISIBLE : View.GONE);
    }

    private void showEmpty2() {
        // Each listener object receives this activity; the clear-cache row alone uses this class's
        // onClick.
        syncCheckBox.setOnClickListener(new MeSetupSyncCheckClickListener(this));
        weeklyCheckBox.setOnClickListener(new MeSetupWeeklyCheckClickListener(this));
        findViewById(R.id.ll_msg_notice).setOnClickListener(new MeSetupMsgNoticeClickListener(this));
        findViewById(R.id.ll_cls_cache).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(new MeSetupFeedbackClickListener(this));
        findViewById(R.id.ll_test_env).setOnClickListener(new MeSetupChangeEnvClickListener(this));

        TextView view = (TextView) findViewById(R.id.tv_version_code);
        // The version name is prefixed with "V", so a version name of 2.4.1 shows as "V2.4.1".
        view.setText(String.format("V%s", AppUtils.getVersionName(this)));
        findViewById(R.id.ll_about_app).setOnClickListener(new MeSetupAboutAppClickListener(this));
        findViewById(R.id.tv_login_out).setOnClickListener(new MeSetupLogoutClickListener(this));
        visualTrackerCheckBox.setOnClickListener(new MeSetupVisualTrackerClickListener(this));
        findViewById(R.id.ll_xp_test).setOnClickListener(new MeSetupXpTestClickListener(this));
        findViewById(R.id.ll_widget_ai_asr).setOnClickListener(new MeSetupAsrClickListener(this));
        // Reports the click to EventDispatcher before opening the font size screen, as onClick
        // does for the cache row.
        findViewById(R.id.ll_font_size_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDispatcher.onViewClick(v);

                startActivity(new Intent(MeSetupActivity.this, FontSizeChangeActivity.class));
            }
        });
        // The view looked up by this raw numeric id gets a DebouncedClickListener built with 8 and
        // 3000; when it fires, it reveals the same test rows as the debug flag does.
        findViewById(2131298331).setOnClickListener(new DebouncedClickListener(8, 3000) {
            @Override
            public void onDebouncedClick() {
                findViewById(R.id.ll_test_env).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_test_tracker).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_xp_test).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_widget_ai_asr).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_font_size_change).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.ll_privacy_policy).setOnClickListener(new MeSetupPrivacyPolicyClickListener(this));
        // On each change the visibility is recomputed from the facade, not from the emitted value;
        // the returned Action is registered for disposal.
        Action d = MiscFacade.getInstance().getEduAdviceChanges().subscribe(new ValueListener.ValueListenerBase<Boolean>() {
            @Override
            public void onValue(Boolean value) {
                updateEduAdviceVisibility();
            }
        });
        addDisposable(d);
    }

    /**
     * A CheckBox has already toggled by the time its click listener runs, so isChecked here is the
     * new state that gets saved.
     */
    final void onSyncCheckClick(View view) {
        // Clears the first-release-message flag the first time the sync box is touched.
        if (AppPreferences.getInstance(MeSetupActivity.this).isFirstReleaseMsg()) {
            AppPreferences.getInstance(MeSetupActivity.this).setFirstReleaseMsg(false);
        }
        if (syncCheckBox.isChecked()) {
            AppPreferences.getInstance(MeSetupActivity.this).setSynchronousTeacher(true);
        } else {
            AppPreferences.getInstance(MeSetupActivity.this).setSynchronousTeacher(false);
        }
    }

    final void onWeeklyCheckClick(View view) {
        // Passes the box's new checked state to MessageFacade, the same source finishRefresh reads
        // for the initial state.
        MessageFacade.getInstance().setWeeklySubjectFollow(weeklyCheckBox.isChecked());
    }

    final void onMsgNoticeClick(View view) {
        startActivity(new Intent(this, MsgNoticeActivity.class));
    }

    final void onFeedbackClick(View view) {
        FeedbackAdviceActivity.start(this);
    }

    final void onChangeEnvClick(View view) {
        showChangeEnvDialog();
    }

    final void onAboutAppClick(View view) {
        AboutAppActivity.launch(MeSetupActivity.this);
    }

    final void onLogoutClick(View view) {
        logout();
    }

    final void onVisualTrackerClick(View view) {
        boolean isChecked = visualTrackerCheckBox.isChecked();
        // Persists the tracker flag and starts or stops the floating service to match the new
        // state.
        toggleVisualTracker(isChecked);
    }

    final void onXpTestClick(View view) {
        showRemoteUrlDialog();
    }

    final void onAsrClick(View view) {
        startActivity(new Intent(this, AsrDisplayActivity.class));
    }

    final void onPrivacyPolicyClick(View view) {
        // Opens the privacy policy URL from the server config in the bridge web screen, with the
        // two flags passed as shown.
        BridgeWebActivity.open(this, AppConfig.instance.serverConfig().getPrivacyPolicyUrl(), true, false);
    }

    /**
     * Test entry point: the input is trimmed, and blank input only closes the dialog without
     * launching anything.
     */
    private void showRemoteUrlDialog() {
        if (remoteUrlDialog == null) {
            remoteUrlDialog = ((InputDialog.Builder) InputDialogService.getInstance().createDialog(this)
                    .setTitle("输入 Remote Url"))
                    .addButton(getString(R.string.dialog_cancel), (InputDialog mDialog, String content) -> mDialog.close(), null)
                    .addButton(getString(R.string.dialog_confirm), (InputDialog mDialog, String content) -> {
                        String url = content.trim();
                        if (StringUtils.isNotEmpty(url)) {
                            Intent intent = new Intent(this, XpTestActivity.class);
                            // The URL travels under the extra key "remoteUrl".
                            intent.putExtra("remoteUrl", url);
                            startActivity(intent);
                        }
                        mDialog.close();
                    }, null);
        }
        remoteUrlDialog.show(getSupportFragmentManager(), "XpTestDialog");
    }

    /**
     * The stat event fires as soon as the status request starts, before the user confirms
     * anything.
     */
    private void logout() {
        requestLogout();
        StatService.onEvent(this, "btn_me_logout_success", getResources().getString(R.string.btn_me_logout));
    }

    private void requestLogout() {
        // A loading dialog shows while the request runs; a successful response leads to the logout
        // confirmation, and any unsuccessful one to the set-password dialog.
        Action d = ClassroomUserFacade.getInstance().getPasswordStatus()
                .withCallback(new LoadingDialogCallback())
                .subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
                    @Override
                    public void onValue(BooleanResponse response) {
                        if (response.isSuccessful()) {
                            showLogoutDialog();
                        } else {
                            showSetPasswordDialog();
                        }
                    }
                });
        addDisposable(d);
    }

    private void showLogoutDialog() {
        if (logoutDialog == null) {
            logoutDialog = ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(this)
                    .setTitle(R.string.tips_title))
                    .setMessage(R.string.conform_logout)
                    .addButton(getString(R.string.dialog_cancel), (CommonDialog commonDialog) -> {
                        commonDialog.close();
                    }, null)
                    .addButton(getString(R.string.dialog_confirm), (CommonDialog commonDialog) -> {
                        commonDialog.close();
                        // Passes null as the password because the account already has one.
                        viewModel.logout(null);
                    }, null);
        }
        logoutDialog.show(getSupportFragmentManager(), "LogoutDialog");
    }

    private void showSetPasswordDialog() {
        if (setPasswordDialog == null) {
            // Shown when the password status check fails; the user must set a valid password,
            // which is then sent together with the logout.
            setPasswordDialog = (InputDialog.Builder) ((InputDialog.Builder) InputDialogService.getInstance().createDialog(this)
                    .setTitle(R.string.pls_set_password))
                    .setMessage(R.string.password_not_valid)
                    .setHint(R.string.password_not_null, null)
                    .setPasswordInput(true)
                    .setAutoShowKeyboard(true)
                    .addButton(getString(R.string.dialog_cancel), (InputDialog inputDialog, String s) -> {
                        inputDialog.close();
                    }, null)
                    .addButton(getString(R.string.setup_and_exit), (InputDialog inputDialog, String s) -> {
                        // Checks run in order: empty, then length, then format. Each failure shows
                        // a toast and returns without closing the dialog, so the user can correct
                        // the input and retry.
                        String password = s.trim();
                        if (StringHelper.isEmpty(password)) {
                            ToastUtils.show(R.string.password_not_null);
                            return;
                        }

                        if (!PasswordValidator.isLengthValid(password)) {
                            ToastUtils.show(R.string.password_length_error);
                            return;
                        }

                        if (!PasswordValidator.isFormatValid(password)) {
                            // Shows the format message through the two-argument overload, with 1
                            // passed as shown.
                            ToastUtils.show(R.string.password_not_valid, 1);
                            return;
                        }
                        inputDialog.close();
                        // Closes first, then hands the validated password to the view model's
                        // logout.
                        viewModel.logout(password);
                    }, null)
                    .setOnShowListener(dialog -> {
                        // Filters are installed each time the dialog is shown, because the edit
                        // text is only available once it is on screen.
                        EditText editText = setPasswordDialog.getEditText();
                        if (editText != null) {
                            // LengthFilter caps input at 16 characters. The second filter checks
                            // only the inserted chunk: returning "" drops the whole insertion, and
                            // null keeps it. So pasting a chunk that fails hasValidChars drops all
                            // of it, not just the bad characters.
                            InputFilter[] filters = {
                                    new InputFilter.LengthFilter(16),
                                    (inputSource, start, end, dest, dstart, dend) -> {
                                        if (!PasswordValidator.hasValidChars(inputSource.toString())) {
                                            return "";
                                        } else {
                                            return null;
                                        }
                                    }
                            };
                            editText.setFilters(filters);
                        }
                    });
        }
        setPasswordDialog.show(getSupportFragmentManager(), "SetPasswordDialog");
    }

    /**
     * Created at construction; a long press anywhere on the screen calls onBackground.
     */
    final GestureDetector gestureDetector = new GestureDetector(
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    onBackground();
                }
            }
    );

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is fed to the detector first, and the event is still dispatched normally, so
        // child views keep working while long presses are seen screen-wide.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The flag is persisted before the service starts or stops, so finishRefresh shows the same
     * state next time; start is called with empty strings and 0 as shown.
     */
    private void toggleVisualTracker(boolean enable) {
        if (enable) {
            ConfigChecker.getInstance(this).setTrackerEnabled(true);
            FloatingViewService.start(this, "", "", "", "", 0);
        } else {
            ConfigChecker.getInstance(this).setTrackerEnabled(false);
            FloatingViewService.stop(this);
        }
    }

    private void showChangeEnvDialog() {
        // CommandHandler is initialised with the application instance before the environment
        // dialog is shown.
        CommandHandler.INSTANCE.init(BaseApplication.instance);

        ChangeEnvDialog dialog = new ChangeEnvDialog();
        dialog.show(getSupportFragmentManager(), "ChangeEnvDialog");
    }

    private void showClearCacheDialog() {
        // clear cache
        if (clearCacheDialog == null) {
            // Confirm triggers clearCache and a stat event; cancel only closes the dialog.
            clearCacheDialog = ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(this)
                    .setTitle(R.string.definite_removal))
                    .setMessage(R.string.dialog_cache_title)
                    .addButton(getString(R.string.dialog_cancel), (CommonDialog commonDialog) -> {
                        commonDialog.close();
                    }, null)
                    .addButton(getString(R.string.dialog_confirm), (CommonDialog commonDialog) -> {
                        clearCache();
                        StatService.onEvent(this, "btn_setting_clear_cache_ok", getResources().getString(R.string.btn_setting_clear_cacheconfirm));
                        commonDialog.close();
                    }, null);
        }
        clearCacheDialog.show(getSupportFragmentManager(), "ClearCacheDialog");
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);

        // Only the clear-cache row is routed here; its stat event records opening the dialog,
        // separately from the confirm event.
        if (v.getId() == R.id.ll_cls_cache) {
            showClearCacheDialog();
            StatService.onEvent(this, "btn_setting_clear_cache", getResources().getString(R.string.btn_setting_clear_cache));
        }
    }

    /**
     * 清除缓存
     */
    @SuppressLint("CheckResult")
    private void clearCache() {
        // Finishes the tracked stack and schedules the cache clear on the shared scheduler. The
        // single log files are then deleted on the calling thread before the directory sweep
        // starts.
        XpStackRegistry.XpStackManager.finishAll();
        AppExecutors.getScheduler().createWorker().schedule(() -> CacheManager.getInstance().clearXpCache());
        deleteFirstCacheFiles();
        deleteSecondCacheFiles();
        // The first subscribeOn runs the iteration on the background scheduler. The later
        // subscribeOn(mainThread) controls where doOnSubscribe runs, so the label is reset to
        // "0MB" on the UI thread. observeOn moves each deletion back to the background scheduler.
        Observable.fromIterable(cacheDirs)
                .subscribeOn(AppExecutors.getScheduler())
                .doOnSubscribe(s -> cacheSizeText.setText("0MB"))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AppExecutors.getScheduler())
                .subscribe(cacheDir -> {
                    try {
                        // For each entry its children are deleted, then the image memory cache is
                        // cleared, the video preview dir is rescanned and drafts are cleared; the
                        // try/catch keeps one failing entry from ending the stream.
                        BlackboardFileUtils.deleteChildren(cacheDir);
                        ImageLoader.getInstance().clearMemory(this);
                        scanMediaFiles(BlackboardFileUtils.getInstance().getVideoPreviewDir());
                        clearDrafts();
                    } catch (Exception e) {
                        Logger2.logStackTrace(e);
                    }
                }, throwable -> {
                    // On a stream error the size is recomputed on the UI thread, so the label does
                    // not stay at "0MB".
                    Logger2.logStackTrace(throwable);
                    runOnUiThread(this::calculateCacheSize);
                }, () -> {
                    // On completion the message-id subject is signalled with the given string, and
                    // the toast is posted to the UI thread because this callback runs on the
                    // background scheduler.
                    MessageFacade.getInstance().observeMessageIds().onNext("draft from setting");
                    runOnUiThread(() -> ToastUtils.show(R.string.media_cache_clear_tips));
                });

    }

    /**
     * 删除日志文件
     */
    private void deleteFirstCacheFiles() {

        // File.delete returns false both when deletion fails and when the file is absent; either
        // way it is only logged, never thrown.
        File studioLogFile = BlackboardFileUtils.getInstance().getStudioLogFile();
        if (studioLogFile != null) {
            if (studioLogFile.delete()) {
                Logger2.logInfo(studioLogFile.getPath() + " successfully deleted !");
            } else {
                Logger2.logInfo(studioLogFile.getPath() + " deleted failed !");
            }
        }

        File crashLogFile = BlackboardFileUtils.getInstance().getCrashLogFile();
        if (crashLogFile != null) {
            if (crashLogFile.delete()) {
                Logger2.logInfo(crashLogFile.getPath() + " successfully deleted !");
            } else {
                Logger2.logInfo(crashLogFile.getPath() + " deleted failed !");
            }
        }

    }

    /**
     * 删除日志文件
     */
    private void deleteSecondCacheFiles() {

        // Same delete-and-log pattern, applied to the AI engine log and provision files.
        File aiEngineLogFile = BlackboardFileUtils.getInstance().getAiEngineLogFile();
        if (aiEngineLogFile != null) {
            if (aiEngineLogFile.delete()) {
                Logger2.logInfo(aiEngineLogFile.getPath() + " successfully deleted !");
            } else {
                Logger2.logInfo(aiEngineLogFile.getPath() + " deleted failed !");
            }
        }

        File aiEngineProvisionFile = BlackboardFileUtils.getInstance().getAiEngineProvisionFile();
        if (aiEngineProvisionFile != null) {
            if (aiEngineProvisionFile.delete()) {
                Logger2.logInfo(aiEngineProvisionFile.getPath() + " successfully deleted !");
            } else {
                Logger2.logInfo(aiEngineProvisionFile.getPath() + " deleted failed !");
            }
        }

    }

    private void clearDrafts() {
        // Clears each draft store, passing false to each as shown.
        NoticeDraft.clear(false);
        PunchDraft.clear(false);
        TopicDraft.clear(false);
        SurveyDraftStore.clearDraft(false);
        ActivityDraft.clear(false);
    }

    private void scanMediaFiles(File path) {
        // listFiles returns null when the path is not a directory or cannot be read, so there is
        // nothing to scan.
        File[] list = path.listFiles();
        if (list == null) {
            return;
        }
        // One intent is reused: its data URI is replaced for each file before each broadcast.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        for (File tmpFile : list) {
            Uri contentUri = Uri.fromFile(tmpFile);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * Runs at construction, so Starter.getContext() must already be usable when this activity is
     * created.
     */
    private final File webViewCacheDir = new File(Starter.getContext().getCacheDir(), "CacheWebViewCache");

    /**
     * 计算大小的方法
     */
    public void calculateCacheSize() {
        // Sums getSizeInUnit(path, 1) over the non-null entries. If anything throws, the exception
        // is swallowed and nothing is emitted, so the label keeps its previous text.
        Disposable d = Observable.create((ObservableOnSubscribe<Long>) emitter -> {
                    try {
                        long totalSize = 0;
                        for (File cacheDir : cacheDirs) {
                            if (cacheDir != null) {
                                totalSize += BlackboardFileUtils.getInstance().getSizeInUnit(cacheDir.getAbsolutePath(), 1);
                            }
                        }
                        emitter.onNext(totalSize);
                        emitter.onComplete();
                    } catch (Exception ignored) {

                    }
                })
                .compose(RxSchedulers.ioToMain())
                .subscribe(size -> {
                    // The sum is divided by 1024*1024. For example, 1,572,864 gives 1.50, shown as
                    // "1.50MB"; 60 MB exceeds the limit and shows the "more than" text plus
                    // "50MB"; exactly 0 shows "0MB".
                    float mbSize = 1.0f * size / (1024 * 1024);
                    if (mbSize > cacheSizeLimitMb) {
                        cacheSizeText.setText(new StringBuilder().append(getString(R.string.more_than_the)).append(cacheSizeLimitMb).append("MB"));
                    } else {
                        cacheSizeText.setText(mbSize == 0 ? "0MB" : String.format("%.2fMB", mbSize));
                    }
                });
        addDisposable(d);
    }

    private void updateEduAdviceVisibility() {
        // Reads the flag again on each call, including from the change subscription set up in
        // showEmpty2.
        eduAdviceView.setVisibility(MiscFacade.getInstance().isEduAdviceEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity that sets result code 4393 closes this screen as well, whatever
        // the request code.
        if (resultCode == 4393) {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialogs of the two retained builders so they do not outlive the activity.
        super.onDestroy();
        if (setPasswordDialog != null) {
            setPasswordDialog.dismissDialog();
        }
        if (logoutDialog != null) {
            logoutDialog.dismiss();
        }
    }
}
