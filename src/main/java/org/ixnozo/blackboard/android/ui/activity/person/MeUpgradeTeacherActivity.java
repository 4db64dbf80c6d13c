/*
 * Shows an invite-code entry screen under the upgrade_teacher title, with separate listeners for
 * the title bar's back and upgrade buttons and for the invite-code button. inviteCodeEdit is
 * package-visible, holding the typed code.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.widget.EditText;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.view.TitleView;

public class MeUpgradeTeacherActivity extends BaseActivity {
	
	
	EditText inviteCodeEdit;
	
	private TextView inviteCodeButton;
	
	private void initViews() {
		inviteCodeEdit = (EditText) findViewById(R.id.et_invite_code);
		inviteCodeButton = (TextView) findViewById(R.id.tv_invite_code);
		
		inviteCodeButton.setOnClickListener(new InviteCodeClickListener(this));
	}
	
	private void initTitle() {
		TitleView titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setMiddleText(getResources().getString(R.string.upgrade_teacher));
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);
		titleView.setRightBtnText(getResources().getString(R.string.upgrade));
		titleView.getLeftBtn().setOnClickListener(new UpgradeBackClickListener(this));
		titleView.getRightTextBtn().setOnClickListener(new UpgradeClickListener(this));
	}

	@Override
	protected void initContent() {
		setContentView(R.layout.me_upgrade_teacher_activity);
		// initTitle and initViews touch different views, so their order does not matter once the
		// layout is set.
		initTitle();
		initViews();
	}
}
