/*
 * Shows the message list screen: a pull-to-refresh, load-more list, a title bar whose optional add
 * button carries a badge, and a slide-in chooser for the three message types. initContent finds
 * the views, wires the title and chooser, builds the shared messages list and its adapter, queues
 * a first HistoryLoadTask and registers the topic broadcast receiver, which onDestroyHook later
 * unregisters. onRefresh and onLoadMore each build a fresh HistoryRequest and queue a
 * HistoryPageTask, passing 1 or 2 respectively. loadData pushes pending messages into the adapter
 * when adapterDirty is set and recomputes the unread dots from preferences.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.record.RecordManager;
import org.ixnozo.blackboard.android.util.AnimationUtils;
import org.ixnozo.blackboard.android.util.ContentHelper;
import org.ixnozo.blackboard.android.util.ImageLoader;
import org.ixnozo.blackboard.android.util.PreferenceHelper;
import org.ixnozo.blackboard.android.ui.adapter.MessageListAdapter;
import org.ixnozo.blackboard.android.ui.activity.BaseMsgListActivity;
import org.ixnozo.blackboard.android.ui.activity.HistoryLoadTask;
import org.ixnozo.blackboard.android.ui.activity.HistoryPageTask;
import org.ixnozo.blackboard.android.ui.view.AddRecordBottomView;
import com.readystatesoftware.viewbadger.BadgeView;
import org.ixnozo.blackboard.android.ui.view.ChooseMsgTypeView;
import org.ixnozo.blackboard.android.ui.view.OnPullListener;
import org.ixnozo.blackboard.android.ui.view.PullUpDownListView;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.protocol.request.HistoryRequest;

/**
 * 消息详情列表页
 */
public class MsgInfoActivity extends BaseMsgListActivity implements OnPullListener {

	/**
	 * Created only when the account can add messages, so it stays null otherwise.
	 */
	BadgeView badgeView;

	ImageView refreshButton;

	/**
	 * 刷新按钮的宽度
	 */
	public static int refreshButtonWidth;
	public static int pendingRefreshCount = 0;

	/**
	 * Built with this activity at construction; registered in initContent and unregistered in
	 * onDestroyHook, so the two must stay paired.
	 */
	private BroadcastReceiver topicReceiver = new TopicReceiver(this);

	/**
	 * Display width in pixels, filled by initContent; 0 until then.
	 */
	int screenWidth = 0;

	/**
	 * When true, the next loadData copies messages into the adapter and clears the flag.
	 */
	boolean adapterDirty = false;

	/**
	 * Released in onPause, but only when it is not null.
	 */
	ContentHelper contentHelper;

	private TitleView titleView = null;
	ChooseMsgTypeView msgTypeView = null;
	/**
	 * hideMsgTypeView passes this flag to animateMsgType as the direction, and onPause collapses
	 * the chooser only while it is true.
	 */
	boolean typeViewShown = false;
	RelativeLayout msgLayout = null;
	AddRecordBottomView bottomView = null;

	/**
	 * Replaced with a new request on every refresh and load-more, so no state carries over between
	 * pages.
	 */
	HistoryRequest historyRequest;
	RecordManager requestManager;

	int page = 1;
	/**
	 * While false, each onResume queues a ResumeLoadTask.
	 */
	boolean loadedOnce = false;
	private ImageView loadingView;
	private ImageView animationView;

	/**
	 * The add button, its 3 dp badge and its click handler appear only if the account can add
	 * messages; the three chooser entries are wired either way.
	 */
	private void initTitle() {
		titleView.setMiddleText("消息");

		if (getAccount().canAddMessage()) {
			titleView.setRightBtnImage(R.drawable.btn_msg_add_n);
			badgeView = createBadge(titleView.getRightBtn(), 3);
			titleView.getRightBtn().setOnClickListener(new AddMsgClickListener(this));
		}

		msgTypeView.getSurvey().setOnClickListener(new SurveyClickListener(this));
		msgTypeView.getChat().setOnClickListener(new ChatClickListener(this));
		msgTypeView.getNotification().setOnClickListener(new NotificationClickListener(this));
	}

	/**
	 * animateMsgType reads the flag before it is cleared; clearing first would always pass false
	 * and play the slide-in branch instead of the slide-out.
	 */
	final void hideMsgTypeView() {
		msgTypeView.setVisibility(View.GONE);
		animateMsgType(typeViewShown);
		typeViewShown = false;
	}

	/**
	 * The title star shows if any of the three preference values is non-empty, and each chooser
	 * dot follows its own key; e.g. empty notice and survey with a non-empty topic light the star
	 * and the chat dot only.
	 */
	private void updateDotIndicators() {
		String notice = PreferenceHelper.getInstance(context).getString("notice");
		String topic = PreferenceHelper.getInstance(context).getString("topic");
		String survey = PreferenceHelper.getInstance(context).getString("survey");

		if (TextUtils.isEmpty(notice) && TextUtils.isEmpty(topic) && TextUtils.isEmpty(survey)) {
			titleView.setStareVisible(false);
		} else {
			titleView.setStareVisible(true);
		}

		if (!TextUtils.isEmpty(notice)) {
			msgTypeView.setDotNotificationVisible(true);
		} else {
			msgTypeView.setDotNotificationVisible(false);
		}

		if (!TextUtils.isEmpty(topic)) {
			msgTypeView.setDotChatVisible(true);
		} else {
			msgTypeView.setDotChatVisible(false);
		}

		if (!TextUtils.isEmpty(survey)) {
			msgTypeView.setDotSurveyVisible(true);
		} else {
			msgTypeView.setDotSurveyVisible(false);
		}
	}

	/**
	 * A no-op unless adapterDirty is set, so repeated loadData calls do not reset the adapter.
	 */
	private void flushPendingData() {
		if (adapterDirty) {
			adapter.setData(messages);
			adapterDirty = false;
		}
	}

	/**
	 * Rotates about the button's centre; a repeat count of 4 gives five 500 ms turns, 2.5 s in
	 * all, and fill-after holds the final angle.
	 */
	private void startRefreshAnimation() {
		Animation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(4);
		anim.setFillAfter(true);
		anim.setDuration(500);
		anim.setAnimationListener(new RefreshAnimationListener(this));
		refreshButton.setAnimation(anim);
	}

	/**
	 * Stops both the header and footer indicators and stamps the time with the just-now string;
	 * does nothing before the list view exists.
	 */
	final void finishRefresh() {
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(getResources().getString(R.string.xlistview_refresh_time_just_now));
		}

	}

	/**
	 * wh is in dp and sets both badge dimensions; the padding is 2 dp on each side and the minimum
	 * width and the height are 10 dp.
	 */
	private BadgeView createBadge(View target, int wh) {
		BadgeView bv = new BadgeView(this, target);
		bv.setBackgroundResource(R.drawable.shape_pure_red_point);
		bv.setIncludeFontPadding(false);
		bv.setGravity(Gravity.CENTER);
		bv.setTextSize(10.0f);
		bv.setTextColor(Color.WHITE);
		bv.setBadgePosition(2);
		bv.setBadgeSize(ImageLoader.dpToPx(this, wh), ImageLoader.dpToPx(this, wh));
		int dp_3 = ImageLoader.dpToPx(this, 2);
		bv.setPadding(dp_3, 0, dp_3, 0);

		int minWidth = ImageLoader.dpToPx(this, 10);
		bv.setMinWidth(minWidth);
		bv.setHeight(minWidth);
		return bv;
	}

	/**
	 * The branches mirror each other: with up false the slide runs -500 to 0 and the button turns
	 * 0 to 90; with up true the slide runs 0 to -500 and the button turns back 90 to 0. Only the
	 * up branch attaches TypeAnimationListener.
	 */
	void animateMsgType(boolean up) {

		Animation tanim = null;

		if (!up) {
			tanim = AnimationUtils.createAnimation(0.0f, 0.0f, -500.0f, 0.0f, 200, true);
			msgTypeView.setAnimation(tanim);
			Animation anim = AnimationUtils.createRotateAnimation(0, 90, 0, 100, true);
			titleView.getRightBtn().setAnimation(anim);
		} else {
			AnimationSet aset = new AnimationSet(up);
			Animation tanim2 = AnimationUtils.createAnimation(0.0f, 0.0f, 0.0f, -500.0f, 200, true);
			aset.addAnimation(tanim2);
			msgTypeView.setAnimation(aset);
			aset.setAnimationListener(new TypeAnimationListener(this));
			Animation anim = AnimationUtils.createRotateAnimation(90, 0, 0, 100, true);
			titleView.getRightBtn().setAnimation(anim);
		}

	}

	private void initScreenWidth() {
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
	}

	private void registerTopicReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.receiver.topic.updated");
		registerReceiver(topicReceiver, filter);
	}

	/**
	 * refreshButton must already be found because its click listener is set here, which is why
	 * initContent looks up the views first.
	 */
	private void initListView() {
		listView = (PullUpDownListView) findViewById(R.id.lv_msg);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setListViewListener(this);
		listView.startRefresh();
		listView.setOnTouchListener(new ListTouchListener(this));

		// This list is handed to the adapter, so flushPendingData can later pass the same
		// reference back.
		messages = new ArrayList<>();
		refreshButton.setOnClickListener(new RefreshClickListener(this));
		adapter = new MessageListAdapter(context, messages, listView);
		bottomView = adapter.getBottomView();
		adapter.setOnItemClickListener(new AdapterItemClickListener(this));
		adapter.setOnAvatarClickListener(new AdapterAvatarClickListener(this));
		adapter.setOnDeleteListener(new AdapterDeleteListener(this));
		adapter.setOnStateListener(new AdapterStateListener(this));
		adapter.setOnCountListener(new AdapterCountListener(this));
		listView.setAdapter(adapter);// 为ListView控件传入适配器
		HistoryRequest request = new HistoryRequest();
		// The first load uses an empty request with the flag true, before any timestamp is known.
		executeTask(new HistoryLoadTask(this, request, true));
	}

	@Override
	protected void loadData() {
		flushPendingData();
		updateDotIndicators();
	}

	@Override
	protected boolean isTabPage() {
		return true;
	}

	/**
	 * The order matters: initTitle needs titleView and msgTypeView, and initListView needs
	 * refreshButton, so every lookup precedes them.
	 */
	@Override
	protected void initContent() {
		super.initContent();
		setContentView(R.layout.msg_info_activity);

		initScreenWidth();

		msgTypeView = (ChooseMsgTypeView) this.findViewById(R.id.choose_msg_type_view);
		refreshButton = (ImageView) this.findViewById(R.id.iv_refresh);

		loadingView = (ImageView) this.findViewById(R.id.iv_loading);
		titleView = (TitleView) findViewById(R.id.title_view);

		animationView = (ImageView) findViewById(R.id.iv_animation);
		msgLayout = (RelativeLayout) findViewById(R.id.rl_msg);

		initTitle();
		initListView();
		registerTopicReceiver();

	}

	@Override
	protected void onDestroyHook() {
		super.onDestroyHook();
		unregisterReceiver(topicReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (contentHelper != null) {
			contentHelper.release();
		}
		if (typeViewShown) {
			hideMsgTypeView();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!loadedOnce) {
			executeTask(new ResumeLoadTask(this));
		}
	}

	/**
	 * Measured sizes are only valid after layout, so the static width is read when the window
	 * gains focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			refreshButtonWidth = refreshButton.getMeasuredWidth();
		}
	}

	/**
	 * Swaps to the pressed background and starts the spin before queuing page 1, then drops any
	 * footer carrying the given tag.
	 */
	@Override
	public void onRefresh() {
		// 下拉刷新
		historyRequest = new HistoryRequest();
		refreshButton.setBackgroundResource(R.drawable.btn_refresh_push);
		startRefreshAnimation();
		executeTask(new HistoryPageTask(this, historyRequest, 1));

		View footer = listView.findViewWithTag("I am footer");
		if (footer != null) {
			listView.removeFooterView(footer);
		}
	}

	/**
	 * The timestamp is set only when the adapter holds rows and lastLoadTime is positive; an empty
	 * list or zero time sends a request with no timestamp. finishRefresh runs right after
	 * executeTask returns.
	 */
	@Override
	public void onLoadMore() {
		historyRequest = new HistoryRequest();
		if (adapter.getCount() > 0) {
			if (lastLoadTime > 0) {

				historyRequest.setTimestamp(lastLoadTime);
			}
		}
		executeTask(new HistoryPageTask(this, historyRequest, 2));
		finishRefresh();
	}
}
