/*
 * Declares the presenter side of a hosted page: its view, URL, title and host, reload and refresh,
 * forwarding of activity results and full-screen custom views, and bridge calls for page values,
 * named events and finishing with a result.
 */
package org.ixnozo.blackboard.android.features.xp.host;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;

import java.util.HashMap;

import org.ixnozo.blackboard.android.features.xp.model.FinishModel;

public interface XpPagePresenter {
    XpPageView getPageView();

    String getPageUrl();

    String getPageTitle();

    XpPageHost getHost2();

    void reloadPage();

    void refreshPage();

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void showCustomView(View view, WebChromeClient.CustomViewCallback callback);

    //Bridge
    void setPageValue(String title, String startRefresh);

    void sendEvent(String name, HashMap<String, Object> args);

    void finishWithResult(FinishModel result);
}
