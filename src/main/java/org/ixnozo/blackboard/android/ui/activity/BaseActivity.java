package org.ixnozo.blackboard.android.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.ixnozo.blackboard.android.MainApplication;
import org.ixnozo.blackboard.android.core.AccountHelper;
import org.ixnozo.blackboard.android.event.EventCenter;
import org.ixnozo.blackboard.android.model.Session;
import org.ixnozo.blackboard.android.service.SessionService;
import org.ixnozo.blackboard.android.task.TaskManager;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.asynctask.AsyncTasks;
import welvevio.android.injection.Injections;

/**
 * Base of the older screens: sets context, lets the screen build itself in initContent, and turns
 * the lifecycle into session hooks (start, stop, end) and the resume/pause/destroy hooks. After
 * initContent come bindEvents and loadData; refreshData follows every onResumeHook.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected Context context;
    /** Cancels the app's notifications when the screen shows what they announced. */
    protected NotificationManager notificationManager;
    /** Log tag of the screen: its class's simple name. */
    protected final String TAG = getClass().getSimpleName();

    /** Sets the content view and binds the views; called once from onCreate. */
    protected abstract void initContent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        MainApplication.getInstance().putActivity(getClass(), this);
        initContent();
        bindEvents();
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        onStartSession();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.getInstance().currentActivity = this;
        onResumeHook();
        refreshData();
    }

    @Override
    protected void onPause() {
        onPauseHook();
        super.onPause();
    }

    @Override
    protected void onStop() {
        onStopSession();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        onDestroyHook();
        onEndSession();
        super.onDestroy();
    }

    /** A tab page lives inside MainTabActivity: back sends the app to the background. */
    @Override
    public void onBackPressed() {
        if (isTabPage()) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    protected boolean isTabPage() {
        return false;
    }

    protected void bindEvents() {
    }

    protected void loadData() {
    }

    protected void refreshData() {
    }

    protected void onStartSession() {
    }

    protected void onStopSession() {
    }

    protected void onEndSession() {
    }

    protected void onResumeHook() {
    }

    protected void onPauseHook() {
    }

    protected void onDestroyHook() {
    }

    /** Runs the job off the main thread; its callbacks come back on the main thread. */
    public void executeTask(AsyncJob<?> job) {
        AsyncTasks.runJob(job);
    }

    /** Logs in again with the saved session: the callback runs only when one is kept. */
    public void autoLogin(AsyncJob<?> callback) {
        if (getSession() != null) {
            executeTask(callback);
        }
    }

    public SessionService getSessionStore() {
        return Injections.getBean(SessionService.class);
    }

    public Session getSession() {
        return getSessionStore().getSession();
    }

    public AccountHelper getAccount() {
        return Injections.getBean(AccountHelper.class);
    }

    public EventCenter getEventBus() {
        return Injections.getBean(EventCenter.class);
    }

    public TaskManager getTaskManager() {
        return new TaskManager(getEventBus());
    }

    /** Starts the screen; for the screens' listeners. */
    public void systemStartActivity(Intent intent) {
        startActivity(intent);
    }

    /** The input's text without leading and trailing blanks. */
    public String getInputText(EditText input) {
        return input.getText().toString().trim();
    }

    public void clearEditText(EditText input) {
        input.setText("");
    }

    /** Puts the cursor after the text already in the input. */
    public void initEditText(EditText input) {
        input.setSelection(input.getText().length());
    }

    public void showSoftInput(EditText input) {
        input.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftInput(EditText input) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
