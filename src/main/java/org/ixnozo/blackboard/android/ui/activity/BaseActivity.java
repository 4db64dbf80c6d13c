package org.ixnozo.blackboard.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.ixnozo.blackboard.android.service.SessionService;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.asynctask.AsyncTasks;
import welvevio.android.injection.Injections;

/**
 * Base of the older screens: sets context, lets the screen build itself in initContent, and turns
 * the lifecycle into session hooks (start, stop, end) and the resume/pause/destroy hooks.
 */
public abstract class BaseActivity extends Activity {

    protected Context context;

    /** Sets the content view and binds the views; called once from onCreate. */
    protected abstract void initContent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initContent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        onStartSession();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeHook();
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
    protected void executeTask(AsyncJob<?> job) {
        AsyncTasks.runJob(job);
    }

    protected SessionService getSessionStore() {
        return Injections.getBean(SessionService.class);
    }

    /** The input's text without leading and trailing blanks. */
    protected String getInputText(EditText input) {
        return input.getText().toString().trim();
    }

    protected void showSoftInput(EditText input) {
        input.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void hideSoftInput(EditText input) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
