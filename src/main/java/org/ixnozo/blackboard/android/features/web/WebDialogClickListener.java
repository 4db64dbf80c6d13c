/*
 * Dialog button listener bound to one WebClient and a boolean fixed at construction. Each click
 * goes to EventDispatcher and then to openStoreLink with that boolean, the dialog and the pressed
 * button's value.
 */
package org.ixnozo.blackboard.android.features.web;

import android.content.DialogInterface;

import com.ixravel.hunter.library.event.EventDispatcher;

final class WebDialogClickListener implements DialogInterface.OnClickListener {

    private final WebActivity.WebClient callback;
    private final boolean flag;

    WebDialogClickListener(WebActivity.WebClient callback, boolean flag) {
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventDispatcher.onDialogClick(this,dialog,which);
        callback.openStoreLink(flag,dialog,which);
    }
}
