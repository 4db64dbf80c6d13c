/*
 * Dialog button listener that holds the WebView hit-test result given at construction. On a click
 * it reports to EventDispatcher, then calls WebActivity.saveImage with that same result, the
 * dialog and the pressed button's value.
 */
package org.ixnozo.blackboard.android.features.web;

import android.content.DialogInterface;
import android.webkit.WebView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class WebHitTestDialogListener implements DialogInterface.OnClickListener {

    private final WebActivity activity;
    private final WebView.HitTestResult hitTestResult;

    WebHitTestDialogListener(WebActivity activity, WebView.HitTestResult hitTestResult) {
        this.activity = activity;
        this.hitTestResult = hitTestResult;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventDispatcher.onDialogClick(this,dialog,which);
        activity.saveImage(hitTestResult, dialog, which);
    }
}
