/*
 * Shows the app version from AppInfoUtils under a title bar whose right and left clicks are
 * handled by listeners given this activity.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.content.Context;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.AppInfoUtils;

import welvevio.lang.helper.Strings;

public class AppInfoActivity extends BaseActivity{

	private String versionName;
	
	private Context context;
	
	private void initViews() {
		TitleView indexTitle = (TitleView) findViewById(R.id.title_view);
		
		indexTitle.setMiddleText(getResources().getString(R.string.me_setting_app_info));
		indexTitle.setLeftBtnImage(R.drawable.bg_back_selector);
		
		TextView version = (TextView) findViewById(R.id.tv_version_name);
		
		// context is set in initContent before initViews runs, so it is non-null here.
		versionName = AppInfoUtils.getVersionName(context);
		// A blank or null version name leaves whatever text the layout already holds.
		if(Strings.isNotBlank(versionName)) {
			version.setText(versionName);
		}
		
		indexTitle.setRightLayoutOnClicker(new AppInfoRightClickListener(this));
		indexTitle.setLeftLayoutOnClicker(new AppInfoBackListener(this));
	}
	@Override
	protected void initContent() {
		setContentView(R.layout.activity_app_info);
		context = this;
		
		initViews();
	}
}
