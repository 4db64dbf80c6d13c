/*
 * Class filter screen with two tabs and a list. initContent inflates the layout, then wires the
 * title bar, the two tab labels, and a list view backed by an adapter that starts empty. Tab
 * clicks only restyle the labels through updateTabs, and back finishes the activity.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.adapter.ClassListAdapter;
import org.ixnozo.blackboard.android.ui.view.TitleView;

public class ClassScreenActivity extends BaseActivity {
		private TextView createText;
		private TextView joinText;
		
		private ListView classListView;
		private ClassListAdapter classAdapter;
		
		/**
		 * 更新页签的状态。
		 * @param tab 从0开始
		 */
		private void updateTabs(int tab) {
			// Tab 0 makes the create label white at 18sp and tab 1 does the same for join, while
			// the other label turns gray at 15sp; any other value leaves both gray at 15sp.
			createText.setTextColor(tab == 0 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.gray_text));
			joinText.setTextColor(tab == 1 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.gray_text));
			createText.setTextSize(tab == 0 ? 18 : 15);
			joinText.setTextSize(tab == 1 ? 18 : 15);
		}
		
		/**
		 * 初始化列表
		 */
		private void initClassList() {
			classListView = (ListView)findViewById(R.id.list_view);
	        // The adapter starts with an empty raw list, so no rows appear until something fills
	        // it.
	        List list = new ArrayList();
	        classAdapter = new ClassListAdapter(context, list);
	        classListView.setAdapter(classAdapter);
		}
		
		/**
		 * 初始化页签按钮
		 */
		private void initTabButtons() {
			createText = (TextView)findViewById(R.id.text_create);
			joinText = (TextView)findViewById(R.id.text_join);
			
			createText.setOnClickListener(new CreateTabClickListener());
			joinText.setOnClickListener(new JoinTabClickListener());
		}
		
		/**
		 * 初始化标题栏
		 */
		private void initTitleView() {
			TitleView titleView = (TitleView)findViewById(R.id.title_view);
			titleView.setMiddleText("班级筛选");
			titleView.setLeftBtnImage(R.drawable.bg_back_selector);
			titleView.setRightButton("确认", 0);
			
			titleView.setRightLayoutOnClicker(new ConfirmClickListener());
			titleView.setLeftLayoutOnClicker(new BackClickListener());
		}

		@Override
		protected void initContent() {
			// The layout must be set before the init methods, because they all look up views by
			// id; updateTabs also relies on initTabButtons having stored both labels.
			setContentView(R.layout.class_screen_activity);
			initTitleView();
			initTabButtons();
			initClassList();
		}

		@Override
		protected void bindEvents() {
			
		}

		@Override
		protected void loadData() {
			
		}

		@Override
		protected void refreshData() {
			
		}
		
		class CreateTabClickListener implements OnClickListener {
			@Override
			public void onClick(View v) {
				updateTabs(0);
			}
		}
		
		class JoinTabClickListener implements OnClickListener {
			@Override
			public void onClick(View v) {
				updateTabs(1);
			}
		}

		class ConfirmClickListener implements OnClickListener {
			@Override
			public void onClick(View v) {
			}
		}
		
	    class BackClickListener implements OnClickListener {
	        public void onClick(View v) {
	            finish();
	        }
	    }
		
	}
