/*
 * Lets a class manager approve two kinds of member applications, joining and quitting, on two
 * swipeable pages with matching tabs. initContent builds the pager, tabs and both lists, then runs
 * ApplyLoadListener for classId. refreshInclassList and refreshQuitList rebuild the selection
 * state from the loaded users. Each list keeps two id lists: the selected ids and the apply ids.
 * submitAgree sends the apply ids of whichever list is visible. switchTab keeps the tab colors,
 * tab backgrounds and list visibility in step.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.adapter.ApplyListAdapter;
import org.ixnozo.blackboard.android.ui.adapter.PageViewAdapter;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.protocol.model.UserView;
import org.ixnozo.blackboard.protocol.request.BatchAuditQuitClassroomRequest;

/**
 * 班级申请列表
 * 
 */
public class MemberApplyManagerActivity extends BaseActivity {

	private RelativeLayout inclassTab, quitTab;
	private TextView inclassText, quitText;
	private List<View> pages;
	private View quitView;
	Button inclassButton;
	ListView inclassList, quitList;
	CheckBox selectAllBox;
	ApplyListAdapter inclassAdapter, quitAdapter;
	/**
	 * Created up front so initInclassList and initQuitList can hand them to the adapters before
	 * any data is loaded.
	 */
	List<UserView> inclassUsers = new ArrayList<UserView>();
	List<UserView> quitUsers = new ArrayList<UserView>();
	List<String> inclassSelectedIds = new ArrayList<String>();
	List<String> quitSelectedIds = new ArrayList<String>();
	/**
	 * These stay null until initInclassList and initQuitList create them. The refresh methods add
	 * to them without a null check, so refreshing must happen after those init methods.
	 */
	List<String> inclassApplyIds, quitApplyIds;
	private Button allAgreeButton;
	String classId;
	private String className = null;

	ViewPager viewPager = null;
	private View inclassView = null;
	Button quitButton = null;

	/**
	 * 初始化标题
	 */
	private void initTitle() {

		TitleView titleView = (TitleView) findViewById(R.id.title_view);
		// Falls back to a fixed label when the "classname" extra is missing. className is read in
		// initViews, which runs before this method.
		titleView.setMiddleText((null != className) ? className : "班级名称");
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);
		titleView.getLeftBtn().setOnClickListener(new BackClick(this));
	}


	/**
	 * Clears both id lists, then adds every quit user's id to each, so after a refresh every user
	 * is selected and will be sent. The counter button shows the count, for example "4" for four
	 * users, and is hidden when there are none.
	 */
	final void refreshQuitList() {
		if (null != quitSelectedIds)
			quitSelectedIds.clear();
		if (null != quitApplyIds)
			quitApplyIds.clear();
		for (UserView user : quitUsers) {
			quitSelectedIds.add(user.getId());
			quitApplyIds.add(user.getId());
		}
		quitAdapter.setData(quitUsers, quitSelectedIds);
		if (quitUsers.size() != 0) {
			quitButton.setVisibility(View.VISIBLE);
			// The count is turned into text first, because setText with an int is treated as a
			// string resource id.
			quitButton.setText("" + quitUsers.size());
		} else {
			quitButton.setVisibility(View.GONE);
		}
	}

	final void refreshInclassList() {
		if (null != inclassSelectedIds)
			inclassSelectedIds.clear();
		if (null != inclassApplyIds)
			inclassApplyIds.clear();
		for (UserView user : inclassUsers) {
			inclassSelectedIds.add(user.getId());
			inclassApplyIds.add(user.getId());
		}
		inclassAdapter.setData(inclassUsers, inclassSelectedIds);
		if (inclassUsers.size() != 0) {
			inclassButton.setVisibility(View.VISIBLE);
			inclassButton.setText("" + inclassUsers.size());
		} else {
			inclassButton.setVisibility(View.GONE);
		}
	}

	final void submitAgree() {
		// The visible list, which switchTab sets, decides which batch is sent. Join applications
		// go through ApplyAgreeListener with agree set to true. Quit applications go through a
		// BatchAuditQuitClassroomRequest with agree set to true. An empty apply list shows a toast
		// instead.
		if (inclassList.getVisibility() == View.VISIBLE) {
			if (!inclassApplyIds.isEmpty()) {
				executeTask(new ApplyAgreeListener(this, classId, inclassApplyIds, true));
			} else
				Toast.makeText(context, R.string.class_member_apply_empty, Toast.LENGTH_SHORT).show();
		} else if (quitList.getVisibility() == View.VISIBLE) {
			if (!quitApplyIds.isEmpty()) {
				BatchAuditQuitClassroomRequest quitRequest = new BatchAuditQuitClassroomRequest();
				quitRequest.setClassroomId(classId);
				quitRequest.setMembers(quitApplyIds);
				quitRequest.setAgree(true);
				executeTask(new BatchAuditListener(this, quitRequest));
			} else
				Toast.makeText(context, R.string.class_member_apply_empty, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Index 0 is the join tab and 1 the quit tab; any other index turns both tabs gray and hides
	 * both lists.
	 */
	void switchTab(int index) {
		inclassText.setTextColor((index == 0) ? getResources().getColor(R.color.green) : getResources().getColor(R.color.gray_text));
		quitText.setTextColor((index == 1) ? getResources().getColor(R.color.green) : getResources().getColor(R.color.gray_text));
		inclassList.setVisibility((index == 0) ? View.VISIBLE : View.GONE);
		quitList.setVisibility((index == 1) ? View.VISIBLE : View.GONE);
		inclassTab.setBackgroundResource((index == 0) ? R.drawable.headertab_bg_green : R.drawable.headertab_bg_white);
		quitTab.setBackgroundResource((index == 1) ? R.drawable.headertab_bg_green : R.drawable.headertab_bg_white);
	}

	private void initViews() {
		inclassButton = (Button) findViewById(R.id.bt_inclass);
		quitButton = (Button) findViewById(R.id.bt_quitclass);

		viewPager = (ViewPager) findViewById(R.id.vpager);
		pages = new ArrayList<View>();
		LayoutInflater layoutInflater = getLayoutInflater();
		inclassView = layoutInflater.inflate(R.layout.inclass_view, null);
		quitView = layoutInflater.inflate(R.layout.quitclass_view, null);
		pages.add(inclassView);
		pages.add(quitView);

		allAgreeButton = (Button) findViewById(R.id.bt_all_agree);
		viewPager.setAdapter(new PageViewAdapter(pages));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ApplyPageChangeListener(this));

		inclassTab = (RelativeLayout) findViewById(R.id.rl_Inclass);
		quitTab = (RelativeLayout) findViewById(R.id.rl_quitclass);
		inclassText = (TextView) findViewById(R.id.tv_inclass);
		quitText = (TextView) findViewById(R.id.tv_quitclass);

		// Both extras are read here, so initTitle and the load task in initContent must run after
		// initViews.
		classId = getIntent().getStringExtra("extra_class_id");
		className = getIntent().getStringExtra("classname");

		selectAllBox = (CheckBox) findViewById(R.id.cb_select);
		// Select-all starts out checked, which matches the refresh methods selecting every loaded
		// user.
		selectAllBox.setChecked(true);
	}

	private void bindListeners() {
		selectAllBox.setOnClickListener(new SelectAllListener(this));
		allAgreeButton.setOnClickListener(new AllAgreeClickListener(this));
		inclassTab.setOnClickListener(new TabClickListener(this, 0));
		quitTab.setOnClickListener(new TabClickListener(this,1));
	}
	
	private void initQuitList(){
		// The list is found inside the inflated quit page rather than in the activity layout, so
		// initViews must have inflated quitView first.
		quitList = (ListView) quitView.findViewById(R.id.lv_quitclass);
		quitAdapter = new ApplyListAdapter(context, quitUsers);
		quitList.setAdapter(quitAdapter);
		quitApplyIds = new ArrayList<String>();
		quitAdapter.setOnSelectListener(new QuitItemCheckListener(this));
		quitAdapter.setOnCheckChangedListener(new QuitItemSelectListener(this));
		quitList.setOnItemClickListener(new QuitItemClickListener(this));
	}
	/**
	 * Unchecks select-all when there are fewer apply ids than selected ids, for example 3 of 5,
	 * and checks it otherwise, for example 5 of 5. updateInclassSelectAll applies the same rule,
	 * and both write to the single shared selectAllBox.
	 */
	final void updateQuitSelectAll(){
		if (quitApplyIds.size() < quitSelectedIds.size()) {
			selectAllBox.setChecked(false);
		} else
			selectAllBox.setChecked(true);
	}
	final void updateInclassSelectAll(){
		if (inclassApplyIds.size() < inclassSelectedIds.size())
			selectAllBox.setChecked(false);
		else
			selectAllBox.setChecked(true);
	}
	private void initInclassList(){
		inclassList = (ListView) inclassView.findViewById(R.id.lv_Inclass);
		inclassAdapter = new ApplyListAdapter(context, inclassUsers);
		inclassList.setAdapter(inclassAdapter);
		inclassApplyIds = new ArrayList<String>();
		inclassAdapter.setOnCheckChangedListener(new InclassItemCheckListener(this));
		inclassAdapter.setOnSelectListener(new InclassItemSelectListener(this));
		inclassList.setOnItemClickListener(new InclassItemClickListener(this));
	}

	@Override
	protected void initContent() {
		setContentView(R.layout.member_apply_manager_activity);
		initViews();
		bindListeners();
		initTitle();
		initInclassList();
		initQuitList();
		// The load task runs last, after both adapters and all id lists exist, since the refresh
		// methods use them.
		executeTask(new ApplyLoadListener(this, classId));
		
	}

	@Override
	protected void onResumeHook() {

	}

	@Override
	protected void onPauseHook() {

	}


	@Override
	protected void onDestroyHook() {
	}
	
	
	
}
