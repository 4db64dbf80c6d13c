/*
 * Shows the user's classrooms in a pager with a "created" list and a "joined" list, where teachers
 * get both pages and students only the joined one. initContent builds the views in a fixed order,
 * registers a broadcast receiver, an app event observer and the default EventBus (all three undone
 * in onDestroyHook), and then starts the first loads. Pull-to-refresh goes through onRefresh to
 * loadClassrooms, which picks a task from currentTab. refreshClassListState turns an empty created
 * list into badges, a mask and a bottom-bar dot on MainTabActivity, and clears them otherwise.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ixnozo.blackboard.android.MainApplication;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.event.Observer;
import org.ixnozo.blackboard.android.event.ViewEvent;
import org.ixnozo.blackboard.android.model.Classroom;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.activity.MainTabActivity;
import org.ixnozo.blackboard.android.ui.adapter.ClassroomAdapter;
import org.ixnozo.blackboard.android.ui.adapter.PageViewAdapter;
import org.ixnozo.blackboard.android.ui.dialog.RejectDialog;
import com.readystatesoftware.viewbadger.BadgeView;
import org.ixnozo.blackboard.android.ui.view.ChooseMsgTypeView;
import org.ixnozo.blackboard.android.ui.view.OnPullListener;
import org.ixnozo.blackboard.android.ui.view.PullUpDownListView;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.AnimationUtils;
import org.ixnozo.blackboard.android.util.ImageLoader;
import org.ixnozo.blackboard.android.util.Logger2;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.ClassroomView;

/**
 * Implements OnPullListener so that both list views report their pull gestures to onRefresh on
 * this activity.
 */
public class ClassListActivity extends BaseActivity implements OnPullListener {
	ViewPager viewPager; // 页卡内容
	private List<View> pageViews;// 页面列表
	private RelativeLayout createTabLayout;
	private RelativeLayout joinTabLayout;
	private RelativeLayout teacherTitleLayout;
	private RelativeLayout addClassLayout;

	// 底部创建班级按钮角标
	private BadgeView createBadge;
	// 右上加号按钮角标
	private BadgeView titleBadge;

	private LinearLayout actionLayout;

	private TextView createTabText;
	private TextView joinTabText;

	PullUpDownListView createdListView;
	PullUpDownListView joinedListView;

	ClassroomAdapter createdAdapter;
	ClassroomAdapter joinedAdapter;

	/**
	 * 判断是否是学生
	 */
	boolean isStudent = false;

	// 创建和加入的班级列表
	List<Classroom> createdClassrooms = new ArrayList<Classroom>();
	List<Classroom> joinedClassrooms = new ArrayList<Classroom>();

	// 创建和加入的班级列表页码
	int createdPageIndex = 0;
	int joinedPageIndex = 0;

	private View createdView = null;
	private View joinedView = null;

	ChooseMsgTypeView chooseMsgTypeView = null;

	// 是否待隐藏选择消息类型View
	boolean pendingMsgTypeHide = false;

	private TitleView titleView = null;

	/**
	 * -1 means no tab has been chosen yet. loadClassrooms treats it as the first load and moves it
	 * to 0, and selectTab overwrites it with 0 or 1.
	 */
	int currentTab = -1;

	/**
	 * The same observer instance is registered in initContent and unregistered in onDestroyHook,
	 * so it must not be replaced in between.
	 */
	private Observer<ViewEvent> refreshListener = new ViewEventObserver(this);

	int pendingTab = -1;

	// 主界面获取焦点时，是否要刷新班级列表
	boolean windowFocusPending = false;

	/**
	 * Registered in registerClassroomReceiver and unregistered in onDestroyHook, so this field
	 * must keep pointing at the same receiver.
	 */
	private BroadcastReceiver classroomUpdateReceiver = new ClassroomUpdatedReceiver(this);

	/**
	 * 初始化"加入班级"列表
	 */
	private void initJoinedList() {
		joinedListView = (PullUpDownListView) joinedView.findViewById(R.id.lv_joined);
		// Only pull-down refresh is enabled. Load-more stays off, which matches the empty
		// onLoadMore.
		joinedListView.setPullLoadEnable(false);
		joinedListView.setPullRefreshEnable(true);
		joinedListView.setListViewListener(this);
		joinedListView.setup();
		joinedListView.setOnTouchListener(new ListTouchListener(this));

		joinedAdapter = new ClassroomAdapter(context, joinedClassrooms, false);
		// The footer is added before setAdapter, because older Android ListView versions reject
		// addFooterView once an adapter is set.
		joinedListView.addFooterView(createJoinedFooter());
		joinedListView.setAdapter(joinedAdapter);

		// 点击事件
		joinedListView.setOnItemClickListener(new JoinedItemClickListener(this));
	}

	/**
	 * 初始化"创建班级"列表
	 */
	private void initCreatedList() {
		createdListView = (PullUpDownListView) createdView.findViewById(R.id.lv_created);
		createdListView.setPullLoadEnable(false);
		createdListView.setPullRefreshEnable(true);
		createdListView.setListViewListener(this);
		createdListView.setup();
		createdListView.setOnTouchListener(new CreatedTouchListener(this));

		createdAdapter = new ClassroomAdapter(context, createdClassrooms, true);

		// 底部创建班级按钮
		ViewGroup footer = createCreatedFooter();
		createdListView.addFooterView(footer);

		createdListView.setAdapter(createdAdapter);

		// 点击事件
		createdListView.setOnItemClickListener(new CreatedItemClickListener(this));
	}

	private ViewGroup createCreatedFooter() {
		ViewGroup footer = (ViewGroup) LayoutInflater.from(context)
				.inflate(R.layout.class_list_bottom, null);
		TextView textName = (TextView) footer.findViewById(R.id.text_name);
		textName.setText(R.string.create_classroom);
		textName.setOnClickListener(new CreateClassClick(this));

		// 小气泡
		createBadge = createBadge(footer.findViewById(R.id.anchor), 6);
		return footer;
	}

	private ViewGroup createJoinedFooter() {
		ViewGroup footer = (ViewGroup) LayoutInflater.from(context)
				.inflate(R.layout.class_list_bottom, null);
		TextView textName = (TextView) footer.findViewById(R.id.text_name);
		textName.setText(R.string.join_classroom);
		textName.setOnClickListener(new JoinClassClick(this));
		return footer;
	}

	/**
	 * 初始化创建班级和加入班级按钮
	 */
	private void initActionButtons() {
		actionLayout = (LinearLayout) findViewById(R.id.layout_action);
		this.createTabLayout = (RelativeLayout) findViewById(R.id.rl_create);
		this.joinTabLayout = (RelativeLayout) findViewById(R.id.rl_join);
		this.createTabText = (TextView) findViewById(R.id.text_create);
		this.joinTabText = (TextView) findViewById(R.id.text_join);

		// 加入班级按钮
		this.addClassLayout = (RelativeLayout) findViewById(R.id.rl_add_class);
		// Students get only the single join-class button. Teachers get the two tab buttons
		// instead.
		if (isStudent) {
			addClassLayout.setVisibility(View.VISIBLE);
			actionLayout.setVisibility(View.GONE);

		} else {
			actionLayout.setVisibility(View.VISIBLE);
		}

		// The indices 0 (created) and 1 (joined) are the same ones selectTab and loadClassrooms
		// switch on.
		this.createTabLayout.setOnClickListener(new ActionClick(this, 0));
		this.joinTabLayout.setOnClickListener(new ActionClick(this, 1));
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {

		// isStudent is set here, so initViewPager must run before initActionButtons,
		// initTeacherTitle and any load that reads it.
		this.isStudent = !getAccount().isTeacher();

		viewPager = (ViewPager) findViewById(R.id.vPager);

		pageViews = new ArrayList<View>();

		LayoutInflater inflater = getLayoutInflater();

		joinedView = inflater.inflate(R.layout.joined_view, null);
		createdView = inflater.inflate(R.layout.created_view, null);

		// A teacher's pager has created at page 0 and joined at page 1. A student's pager has only
		// the joined page, at index 0.
		if (!isStudent) {
			pageViews.add(createdView);
		}
		pageViews.add(joinedView);

		// 填充ViewPager的数据适配器
		PageViewAdapter pageAdapter = new PageViewAdapter(pageViews);

		viewPager.setAdapter(pageAdapter);

		viewPager.setCurrentItem(0);

		viewPager.setOnPageChangeListener(new PageChangeListener(this));
	}

	/**
	 * 初始化TitleBar
	 */
	private void initTitleBar() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setMiddleText("班级");

		titleView.setRightBtnImage(R.drawable.btn_slip_add);

		// A smaller 3dp badge sits on the title bar's plus button, next to the 6dp footer badge.
		titleBadge = createBadge(titleView.getRightBtn(), 3);

		titleView.getRightBtn().setOnClickListener(new TitleRightClick(this));
	}

	private void registerClassroomReceiver() {
		// 班级更新广播接收
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with exactly this action string reach classroomUpdateReceiver.
		filter.addAction("action.receiver.classroom.updated");// 班级更新广播
		registerReceiver(classroomUpdateReceiver, filter);
	}

	/**
	 * 刷新班级列表数字角标和蒙版 1.刷新数字角标（包括班级列表里的创建班级按钮、右上角加号按钮） 2.刷新底部导航栏数字角标 3.刷新首页蒙版
	 */
	final void refreshClassListState() {
		if (getAccount().isTeacher()) {
			Logger2.info(TAG, "onComplete，classListSize:" + createdClassrooms.size());
			// A teacher with zero created classrooms gets the badges and the mask shown, and any
			// other count hides them. Students only get the bottom-bar badge at index 1 hidden.
			if (createdClassrooms.size() == 0) {
				updateBadgesAndMask(true);
			} else {
				updateBadgesAndMask(false);
			}
		} else {
			MainTabActivity a = MainApplication.getInstance().getActivity(MainTabActivity.class);
			if (null != a) {
				a.hideBadge(1);
			}
		}
	}

	/**
	 * 加载班级列表
	 */
	final void loadClassrooms() {
		if (!isStudent) {
			// The first call (-1) sets the tab to 0 and runs a full created load. Later calls on
			// tab 0 run the load-more task and tab 1 loads joined classes. Any other value loads
			// nothing. Students always load joined classes.
			switch (this.currentTab) {
			case -1:
				this.currentTab = 0;
				executeTask(new CreatedLoadCallback(this));
				break;
			case 0:
				executeTask(new CreatedLoadMoreCallback(this));
				break;
			case 1:
				executeTask(new JoinedLoadCallback(this));
				break;
			}
		} else {
			executeTask(new JoinedLoadCallback(this));
		}
	}

	/**
	 * 停止刷新动画
	 */
	void stopListRefresh() {
		// Each list is null-checked because onRefresh can run before both lists exist.
		if (null != createdListView) {
			createdListView.stopRefresh();
			createdListView.stopLoadMore();
			createdListView
					.setRefreshTime(getResources().getString(R.string.xlistview_refresh_time_just_now));
		}
		if (null != joinedListView) {
			joinedListView.stopRefresh();
			joinedListView.stopLoadMore();
			joinedListView
					.setRefreshTime(getResources().getString(R.string.xlistview_refresh_time_just_now));
		}
	}

	/**
	 * 创建小气泡
	 */
	@SuppressWarnings("deprecation")
	private BadgeView createBadge(View view, int badgeSizeDp) {
		BadgeView badge = new BadgeView(this, view);
		badge.setBackgroundResource(R.drawable.shape_pure_red_point);
		badge.setIncludeFontPadding(false);
		badge.setGravity(Gravity.CENTER);
		badge.setTextSize(10);
		badge.setTextColor(Color.WHITE);
		badge.setBadgePosition(2);
		// The badge is a square of badgeSizeDp converted to pixels, for example 6dp from the
		// footer and 3dp from the title bar.
		badge.setSize(ImageLoader.dpToPx(this, badgeSizeDp), ImageLoader.dpToPx(this, badgeSizeDp));
		int hPadding = ImageLoader.dpToPx(this, 2);
		badge.setPadding(hPadding, 0, hPadding, 0);
		// Minimum width and height are both 10dp, so a short badge text still gets at least a 10dp
		// square.
		int minWidth = ImageLoader.dpToPx(this, 10);
		badge.setMinWidth(minWidth);
		badge.setHeight(minWidth);
		return badge;
	}

	/**
	 * 标签选中状态
	 * 
	 * @param tabSelectedIndex
	 */
	@SuppressLint("NewApi")
	void selectTab(int tabSelectedIndex) {
		// Only currentTab and the tab and list visuals change here; the pager's current page is
		// left alone.
		this.currentTab = tabSelectedIndex;
		createTabText
				.setTextColor(tabSelectedIndex == 0 ? getResources().getColor(R.color.green) : getResources().getColor(R.color.gray_text));
		joinTabText
				.setTextColor(tabSelectedIndex == 1 ? getResources().getColor(R.color.green) : getResources().getColor(R.color.gray_text));
		createdListView.setVisibility(tabSelectedIndex == 0 ? View.VISIBLE : View.GONE);
		joinedListView.setVisibility(tabSelectedIndex == 1 ? View.VISIBLE : View.GONE);
		createTabLayout.setBackgroundResource(tabSelectedIndex == 0 ? R.drawable.headertab_bg_green
				: R.drawable.headertab_bg_white);
		joinTabLayout.setBackgroundResource(tabSelectedIndex == 1 ? R.drawable.headertab_bg_green
				: R.drawable.headertab_bg_white);

	}

	void showApplyRejectedDialog(final Classroom classroom, final int pos) {
		final RejectDialog dialog = new RejectDialog(
				context, R.style.generalDialogStyle);
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		dialog.setMessage(String.format("%s老师拒绝了您的入班申请", classroom.getTeacherName()));
		dialog.setOnConfirmListener(new RejectConfirmListener(this, dialog, classroom, pos));

		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.dialogstyle); // 添加动画
		dialog.show();

		// The attributes are changed after show(). The width is the full display width (factor
		// 1.0), centred at offset 0,0 with 0.9 alpha.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		lp.width = (int) (d.getWidth() * 1.0); // 宽度
		lp.alpha = 0.9f; // 透明度
		window.setAttributes(lp);
	}

	/**
	 * 
	 * @param classroom
	 * @param isManager
	 *            是否是班级管理
	 */
	void openClassDetail(Classroom classroom, boolean isManager) {
		// A null classroom opens nothing.
		if (null != classroom) {
			Intent intent = new Intent(this.context, ClassActionActivity.class);
			intent.putExtra("extra_class_id", classroom.getId());
			intent.putExtra("extra_class_name", classroom.getName());
			intent.putExtra("extra_key", isManager);// 是否是班级管理
			Bundle bundle = new Bundle();
			// The whole classroom goes in as a Serializable under "classroom", next to its id and
			// name as separate extras.
			bundle.putSerializable("classroom", classroom);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * 设置加号按钮和动画选择区域动画
	 * 
	 * @param isOpen
	 */
	void animateActionButtons(boolean isOpen) {
		// The two branches pass mirrored values to the same helpers, so one undoes the other. Only
		// the isOpen branch attaches AnimationEndListener, to the slide.
		if (!isOpen) {
			chooseMsgTypeView.setAnimation(AnimationUtils.createAnimation(0, 0, -500, 0,
					200, true));
			titleView.getRightBtn().setAnimation(
					AnimationUtils.createRotateAnimation(0, 135, 0, 200, true));
		} else {
			// The boolean constructor argument of AnimationSet tells its children to share one
			// interpolator.
			AnimationSet set = new AnimationSet(isOpen);
			set.addAnimation(AnimationUtils.createAnimation(0, 0, 0, -500,
					200, true));
			chooseMsgTypeView.setAnimation(set);
			set.setAnimationListener(new AnimationEndListener(this));
			titleView.getRightBtn().setAnimation(
					AnimationUtils.createRotateAnimation(135, 0, 0, 200, true));
		}
	}

	/**
	 * 更新小气泡和蒙版
	 * 
	 * @param showMask
	 *            是否更新蒙版
	 */
	private void updateBadgesAndMask(boolean showMask) {
		MainTabActivity a = MainApplication.getInstance().getActivity(MainTabActivity.class);
		// true shows both badges and the mask and gives tab 1 of the bottom bar an empty badge
		// text. false hides all of them.
		if (showMask) {
			// 刷新创建班级按钮上小气泡
			if (null != createBadge) {
				createBadge.show();
			}
			// 刷新右上角加号按钮上小气泡
			if (null != titleBadge) {
				titleBadge.show();
			}
			// 显示蒙版
			findViewById(R.id.iv_mask_index).setVisibility(View.VISIBLE);

			// 刷新底部导航栏上小红点
			if (null != a) {
				a.setBadgeText(1, "");
			}
		} else {
			// 隐藏小气泡
			if (null != createBadge) {
				createBadge.hide();
			}
			// 隐藏右上角加号按钮上小气泡
			if (null != titleBadge) {
				titleBadge.hide();
			}
			// 隐藏蒙版
			findViewById(R.id.iv_mask_index).setVisibility(View.INVISIBLE);

			// 隐藏底部导航栏上的小红点
			if (null != a) {
				a.hideBadge(1);
			}
		}
	}

	/**
	 * 初始化选择消息类别View
	 */
	private void initChooseMsgType() {
		chooseMsgTypeView = (ChooseMsgTypeView) findViewById(R.id.choose_msg_type_view);
		chooseMsgTypeView.setStyle(ChooseMsgTypeView.STYLE_ADD);

		chooseMsgTypeView.getSurvey().setOnClickListener(new SurveyTypeClick(this));
		chooseMsgTypeView.getChat().setOnClickListener(new ChatTypeClick(this));
		chooseMsgTypeView.getNotification().setOnClickListener(new NotificationTypeClick(this));
	}

	/**
	 * 隐藏选择消息类型
	 */
	final void hideChooseMsgType() {
		// The pending flag is read before it is cleared. When onPause calls this (flag true), the
		// closing branch of animateActionButtons runs, and clearing the flag stops a later pause
		// from repeating it.
		this.chooseMsgTypeView.setVisibility(View.GONE);
		animateActionButtons(pendingMsgTypeHide);
		pendingMsgTypeHide = false;
	}

	/**
	 * 初始化教师端TabTitle
	 */
	private void initTeacherTitle() {
		this.teacherTitleLayout = (RelativeLayout) findViewById(R.id.rl_teacher_title);
		// selectTab(1) reads createdListView and joinedListView, so this must run after both lists
		// are built.
		if (isStudent) {
			this.teacherTitleLayout.setVisibility(View.GONE);
			this.selectTab(1);
			this.actionLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initContent() {
		setContentView(R.layout.class_list_activity);

		/**
		 * 初始化viewPager
		 */
		initViewPager();

		/**
		 * 初始化选择消息类型View
		 */
		initChooseMsgType();

		/**
		 * 初始化底部创建加入班级按钮以及标签按钮
		 */
		initActionButtons();

		/**
		 * 初始化标题
		 */
		initTitleBar();

		/**
		 * 初始化我创建的列表
		 */
		initCreatedList();

		/**
		 * 初始化我加入的列表
		 */
		initJoinedList();

		/***
		 * 初始化教师端TitleBar
		 */
		initTeacherTitle();

		/**
		 * 注册班级更新广播
		 */
		registerClassroomReceiver();

		// 添加事件监听
		getEventBus().register(refreshListener);

		// A non-zero shared StringUtils.tabIndex picks the starting tab. This also needs both
		// lists built first.
		if (StringUtils.tabIndex != 0) {
			selectTab(StringUtils.tabIndex);
		}

		// Teachers start loads for both lists, students only for the joined list.
		if (!isStudent) {
			// 加载创建班级列表
			executeTask(new ClassroomLoadCallback(this, false));
		}
		// 加载加入班级列表
		executeTask(new ClassroomLoadCallback(this, true));

		// Needed for onEventClassApply to receive ClassroomView events on the main thread.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResumeHook() {
	}

	@Override
	protected void onStartSession() {
	}

	@Override
	protected void onDestroyHook() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this relies on initContent having completed.
		unregisterReceiver(this.classroomUpdateReceiver);
		getEventBus().unregister(refreshListener);
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected boolean isTabPage() {
		return true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventClassApply(ClassroomView v) {
		// Only created classrooms are searched. The first one whose id matches gets the new
		// want-join members and the adapter redraws. With no match nothing changes.
		for (Classroom c : createdClassrooms) {
			if (c.getId().equals(v.getId())) {
				c.setWantJoinMembers(v.getWantJoinMembers());
				createdAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (pendingMsgTypeHide) {
			hideChooseMsgType();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The list state is refreshed only when focus is gained while windowFocusPending is set.
		if (hasFocus && windowFocusPending) {
			Logger2.info(TAG, "onWindowFocusChanged，classListSize:" + createdClassrooms.size());
			refreshClassListState();
		}
	}

	@Override
	public void onRefresh() {
		// 加载班级列表
		loadClassrooms();
		// 停止刷新
		stopListRefresh();
	}

	/**
	 * Left empty because both lists disable pull-to-load.
	 */
	@Override
	public void onLoadMore() {

	}
}
