/*
 * Shows the WeChat invitation layout; initContent only sets the content view and wires no
 * listeners.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;

/**
 * 微信邀请好友
 */
public class InviteByWechatActivity extends BaseActivity{
	
	@Override
	protected void initContent() {
		setContentView(R.layout.activity_invite_by_wechat);
	}
	
}
