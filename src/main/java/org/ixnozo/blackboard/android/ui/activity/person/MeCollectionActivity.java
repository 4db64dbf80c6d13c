/*
 * Shows the collection screen's title bar with a back button; initData does nothing yet.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.view.TitleView;

public class MeCollectionActivity extends BaseActivity{

	private void initData(){

	}


	private void initTitleBar()
	{
		TitleView indexTitle = (TitleView) findViewById(R.id.title_view);
		indexTitle.setMiddleText(getResources().getString(R.string.me_collection));
		indexTitle.setLeftBtnImage(R.drawable.bg_back_selector);

		// The listener goes on the left button itself rather than on the left layout used by the
		// other screens.
		indexTitle.getLeftBtn().setOnClickListener(new MeCollectionBackListener(this));
	}

	@Override
	protected void initContent() {
		setContentView(R.layout.me_collection_activity);
		initTitleBar();
		initData();
	}
}
