/*
 * Share button on the invite screen: passes the literal Wechat to the activity's shareInvite.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

/** Shares the class number on WeChat. */
class WechatShareClickListener implements View.OnClickListener {
    private final ClassInviteActivity activity;

    WechatShareClickListener(ClassInviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.shareInvite("Wechat");
    }
}
