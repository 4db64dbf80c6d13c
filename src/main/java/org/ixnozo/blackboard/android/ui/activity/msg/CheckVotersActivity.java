/*
 * Shows a read-only grid of voters under a title chosen by the caller: initContent reads the title
 * and the serialized voter list from the launching intent's extras, then builds the title bar and
 * hands the list to a VoterGridAdapter.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.adapter.VoterGridAdapter;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.protocol.model.UserView;

public class CheckVotersActivity extends BaseActivity {
	private String title = "";
	private List<UserView> voters;
	private GridView votersGrid;
	
	@Override
	protected void initContent() {
		setContentView(R.layout.check_voters_activity);
		Bundle b = getIntent().getExtras();
		// Without extras, title stays the empty string and voters stays null, and that null list
		// is still passed to the adapter.
		if (b != null) {
			title = b.getString("title");
			voters = (List<UserView>)b.getSerializable("voters");
    	}
		initTitleView();
		initVotersGrid();
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitleView(){
		TitleView titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setMiddleText(title);
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);
		titleView.setLeftLayoutOnClicker(new BackClickListener());
	}
	
	private void initVotersGrid(){
		votersGrid = (GridView)findViewById(R.id.gv_voters);
		votersGrid.setAdapter(new VoterGridAdapter(context, voters, false));
	}
	
	private class BackClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Back only closes the activity and sets no result.
			finish();
		}
	}
}
