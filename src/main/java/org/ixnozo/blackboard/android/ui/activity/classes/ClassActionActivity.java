/*
 * Shows one classroom's message list with pull-to-refresh, and in manage mode adds member, invite
 * and class-detail actions plus red-dot badges. initContent calls the superclass, sets the layout,
 * finds the title and chooser, and then runs initActionViews. That method reads the classroom, its
 * id and the manage flag from the Intent, so it must precede initMsgList and initMemberViews,
 * which use those values. EventBus handlers on the main thread keep the member count, the
 * join-request image and the badges in sync. msgSize, set from int events, decides the invite
 * badge. A broadcast receiver for topic updates is registered at start and unregistered, along
 * with the base class's message receiver, in onDestroyHook.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.record.RecordManager;
import org.ixnozo.blackboard.android.model.Classroom;
import org.ixnozo.blackboard.android.ui.activity.BaseMsgListActivity;
import org.ixnozo.blackboard.android.ui.activity.HistoryLoadTask;
import org.ixnozo.blackboard.android.ui.activity.HistoryPageTask;
import org.ixnozo.blackboard.android.ui.adapter.MessageListAdapter;
import org.ixnozo.blackboard.android.ui.model.MessageDraft;
import org.ixnozo.blackboard.android.ui.view.AddRecordBottomView;
import com.readystatesoftware.viewbadger.BadgeView;
import org.ixnozo.blackboard.android.ui.view.ChooseMsgTypeView;
import org.ixnozo.blackboard.android.ui.view.OnPullListener;
import org.ixnozo.blackboard.android.ui.view.PullUpDownListView;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.AnimationUtils;
import org.ixnozo.blackboard.android.util.ContentHelper;
import org.ixnozo.blackboard.android.util.ImageLoader;
import org.ixnozo.blackboard.android.util.PreferenceHelper;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.ClassroomView;
import org.ixnozo.blackboard.protocol.request.HistoryRequest;

/**
 * 班级信息
 *
 */
public class ClassActionActivity extends BaseMsgListActivity implements OnPullListener {

    LinearLayout  actionLayout;
    /**
     * Set from the "extra_key" Intent boolean. It decides whether the member actions, the invite
     * badge and the add-message button exist.
     */
    private boolean manageMode = false;
    Classroom currentClassroom;
    String classroomId;
    HistoryRequest historyRequest;
    /**
     * When true, the next resume notifies the adapter once and clears the flag.
     */
    boolean needsRefresh = false;
    TitleView titleView = null;
    ChooseMsgTypeView msgTypeChooser = null;
    /**
     * True while the message-type chooser is open. hideMsgTypeChooser resets it, and onPause
     * closes the chooser if it is set.
     */
    boolean chooserShown = false;
    int defaultMsgType = 1;
    AddRecordBottomView addRecordBottom = null;
    ContentHelper imageHelper;
    int screenWidth = 0;

    private ImageView memberMaskIcon;
    private TextView memberCountText;

    /**
     * Red dot on the invite row, shown by showReceiptDialog only while the classroom has zero
     * members.
     */
    private BadgeView memberBadge;

    ImageView checkOutImage;
    RelativeLayout msgContainer = null;

    RecordManager recordManager;

    /**
     * Shown only when msgSize is 0 and the classroom has at least one member; it stays null
     * outside manage mode.
     */
    private BadgeView inviteBadge;

    /**
     * Registered in canPlayAudio during initContent and unregistered in onDestroyHook.
     */
    private BroadcastReceiver topicReceiver = new TopicUpdateReceiver(this);

    /**
     * Latest size received through onEventMsgSizeRecevier. It starts at 0, which allows the invite
     * badge to show before any size event arrives.
     */
    int msgSize = 0;

    /**
     * Must run after initActionViews, because it reads manageMode and currentClassroom. The member
     * badge is created in both modes with a 10 dp margin. Outside manage mode the whole action
     * layout is hidden and no listeners are attached.
     */
    private void initMemberViews() {

        memberMaskIcon = (ImageView)findViewById(R.id.iv_mask_member_invite);

        LinearLayout memberList = (LinearLayout)findViewById(R.id.ll_memeber_list);
        memberCountText = (TextView)findViewById(R.id.text_member);

        LinearLayout memberInvite = (LinearLayout)findViewById(R.id.ll_memeber_invite);
        memberBadge = createBadge(memberInvite, 10);

        actionLayout = (LinearLayout)findViewById(R.id.layout_action);
        LinearLayout classDetail = (LinearLayout)findViewById(R.id.ll_class_detail);

        if (manageMode) {
            // The member count is shown as a plain decimal, e.g. 25 members give "25".
            memberCountText.setText(String.format("%d", currentClassroom.getMembersCount()));

            memberList.setOnClickListener(new MemberListClick(this));

            memberInvite.setOnClickListener(new InviteClick(this));

            classDetail.setOnClickListener(new ClassDetailClick(this));
        } else {
            actionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * currentClassroom comes only from the "classroom" extra. The check-out image is shown when
     * the classroom has at least one pending join member, and hidden when the list is null or
     * empty.
     */
    private void initActionViews() {
        historyRequest = new HistoryRequest();

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            currentClassroom = (Classroom) extras.getSerializable("classroom");
        if (currentClassroom.getWantJoinMembers() != null && currentClassroom.getWantJoinMembers().size() > 0) {
            checkOutImage.setVisibility(View.VISIBLE);
        } else {
            checkOutImage.setVisibility(View.GONE);
        }
        classroomId = getIntent().getStringExtra("extra_class_id");

        manageMode = getIntent().getBooleanExtra("extra_key", false);

        String className =  getIntent().getStringExtra("extra_class_name");

        titleView.setMiddleText(StringUtils.formatTitle(className));
        titleView.setLeftBtnImage(R.drawable.bg_back_selector);
        titleView.setLeftLayoutOnClicker(new BackClick(this));

        updateDraftIndicator();

        // Manage mode gets the add-message button with a 3 dp-margin invite badge. Otherwise the
        // draft star is hidden, the add-record button appears only when speaking is allowed in the
        // classroom, and a member icon button is added.
        if (manageMode) {
            titleView.setRightBtnImage(R.drawable.btn_msg_add_n);

            // inviteBadge exists only in manageMode.
            inviteBadge = createBadge(titleView.getRightBtn(), 3);

            titleView.getRightBtn().setOnClickListener(new AddMsgClick(this));
        } else {
            titleView.setStareVisible(false);
            if (currentClassroom.getSpeakableInClassroom()) {
                titleView.setRightBtnImage(R.drawable.btn_msg_add_selector);
                titleView.getRightBtn().setOnClickListener(new AddRecordClick(this));
            }
            titleView.setRightBtnImage1(R.drawable.ic_me_person);
            titleView.getRightBtn1().setOnClickListener(new MemberIconClick(this));
        }

        // The chooser's three entries are wired in both modes, though only manage mode has the
        // button that opens the chooser.
        msgTypeChooser.getSurvey().setOnClickListener(new SurveyClick(this));

        msgTypeChooser.getChat().setOnClickListener(new ChatClick(this));
        msgTypeChooser.getNotification().setOnClickListener(new NotificationClick(this));
    }

    /**
     * The current chooserShown value is passed before it is cleared. When the chooser was open,
     * the collapse animation and the 90→0 button rotation are played.
     */
    final void hideMsgTypeChooser() {
        msgTypeChooser.setVisibility(View.GONE);
        animateMsgTypeChooser(chooserShown);
        chooserShown = false;
    }

    /**
     * Stops both pull indicators and sets the refresh time to the "just now" string. onRefresh and
     * onLoadMore call it right after queuing their history task.
     */
    final void refreshMsgList() {
        if(listView != null){
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(getResources().getString(R.string.xlistview_refresh_time_just_now));
        }
    }

    /**
     * 更新草稿指示
     */
    private void updateDraftIndicator() {
        // Drafts are checked in the order notice, topic, survey, and only the first non-empty one
        // decides the star. For example, a notice draft without a re-edit date hides the star even
        // if a topic draft has one.
        String text = PreferenceHelper.getInstance(context).getString("notice");
        String topic = PreferenceHelper.getInstance(context).getString("topic");
        String survey = PreferenceHelper.getInstance(context).getString("survey");
        if (!TextUtils.isEmpty(text)) {
            MessageDraft notice = (MessageDraft) StringUtils.deserialize(text);
            if(notice.getDateForReEdit()!=null) {
                titleView.setStareVisible(true);
            }else{
                titleView.setStareVisible(false);
            }
        } else if (!TextUtils.isEmpty(topic)) {
            MessageDraft topicDraft = (MessageDraft) StringUtils.deserialize(topic);
            if (topicDraft.getDateForReEdit() != null) {
                titleView.setStareVisible(true);
            }else{
                titleView.setStareVisible(false);
            }
        } else if (!TextUtils.isEmpty(survey)) {
            MessageDraft surverDraft = (MessageDraft) StringUtils.deserialize(survey);
            if (surverDraft.getDateForReEdit() != null) {
                titleView.setStareVisible(true);
            }else{
                titleView.setStareVisible(false);
            }
        } else {
            titleView.setStareVisible(false);
        }
    }

    /**
     * Notifies the adapter at most once per request, then clears the flag so later resumes do
     * nothing until it is set again.
     */
    private void refreshMsgAdapter() {
        if(needsRefresh) {
            adapter.notifyDataSetChanged();
            needsRefresh = false;
        }
    }

    /**
     * The size argument is a dp margin used for both axes (10 for the member row, 3 for the title
     * button). Padding is 2 dp per side, and the 10 dp minimum width and fixed height keep one
     * digit round while letting more digits widen the badge.
     */
    private BadgeView createBadge(View theView, int size) {
        BadgeView badge = new BadgeView(this, theView);
        badge.setBackgroundResource(R.drawable.shape_pure_red_point);// 设置背景
        badge.setIncludeFontPadding(false);
        badge.setGravity(Gravity.CENTER);
        badge.setTextSize(10);
        badge.setTextColor(Color.WHITE);
        badge.setBadgePosition(2);
        badge.setBadgeMargin(ImageLoader.dpToPx(this, size), ImageLoader.dpToPx(this, size));
        int dip = ImageLoader.dpToPx(this, 2);
        badge.setPadding(dip, 0, dip, 0);
        int mBadgeSize = ImageLoader.dpToPx(this, 10);
        // 多位数所需效果
        badge.setMinWidth(mBadgeSize);
        badge.setHeight(mBadgeSize);
        return badge;
    }

    /**
     * False plays the slide-in animation and the 0→90 button rotation. True plays the slide-out
     * inside an AnimationSet, so ChooserAnimationEnd is notified when it finishes, and rotates the
     * button back from 90 to 0.
     */
    void animateMsgTypeChooser(boolean isChooserShow) {
        if(!isChooserShow){
            //弹出
            msgTypeChooser.setAnimation(AnimationUtils.createAnimation(0.0F, 0.0F, -500.0F, 0.0F, 200, true));
            titleView.getRightBtn().setAnimation(AnimationUtils.createRotateAnimation(0, 90, 0, 100, true));
        }else{
            //收起
            final AnimationSet animationSet = new AnimationSet(isChooserShow);
            animationSet.addAnimation(AnimationUtils.createAnimation(0.0F, 0.0F, 0.0F, -500.0F, 200, true));
            msgTypeChooser.setAnimation(animationSet);
            animationSet.setAnimationListener(new ChooserAnimationEnd(this));
            titleView.getRightBtn().setAnimation(AnimationUtils.createRotateAnimation(90, 0, 0, 100, true));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventClassApply(ClassroomView classroom) {
        // Only the count and the join list are copied from the event, and the rest of
        // currentClassroom is kept.
        currentClassroom.setMembersCount(classroom.getMembersCount());
        currentClassroom.setWantJoinMembers(classroom.getWantJoinMembers());
        //更新人数
        if (manageMode) {
            memberCountText.setText(String.format("%d", currentClassroom.getMembersCount()));
        }
        // The check-out image is made visible for every such event, whatever the size of the join
        // list.
        checkOutImage.setVisibility(View.VISIBLE);

        showReceiptDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCreateClassRoomUpdate(Classroom classRoom) {
        // Unlike onEventClassApply, this replaces the whole classroom object with the one from the
        // event.
        currentClassroom = classRoom;
        if (manageMode) {
            memberCountText.setText(String.format("%d", classRoom.getMembersCount()));
        }

        showReceiptDialog();

        //当需要小红点显示的时候
        if (inviteBadge != null && msgSize == 0 && classRoom.getMembersCount() > 0) {
            inviteBadge.show();
        } else if (inviteBadge != null) {
            //不需要显示小红点
            inviteBadge.hide();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMsgSizeRecevier(int size) {
        msgSize = size;
        // Applies the same badge rule as onEventCreateClassRoomUpdate, using the new size and the
        // current classroom.
        if (inviteBadge != null && msgSize == 0 && currentClassroom.getMembersCount() > 0) {
            inviteBadge.show();
        } else if (inviteBadge != null) {
            inviteBadge.hide();
        }

    }

    /**
     * No dialog is shown: the method only toggles memberBadge, which is null until initMemberViews
     * creates it, hence the null checks.
     */
    private void showReceiptDialog() {

        if (currentClassroom.getMembersCount() == 0) {

            if(memberBadge!=null)
            memberBadge.show();

        } else {
            if(memberBadge!=null)
            memberBadge.hide();
        }
    }

    @Override
    protected void onDestroyHook() {
        // topicReceiver was registered in canPlayAudio, and messageUpdatedReceiver comes from the
        // base class.
        unregisterReceiver(topicReceiver);
        unregisterReceiver(messageUpdatedReceiver);

    }

    @Override
    protected void initContent() {
        // The superclass setup runs before this layout is set, so anything it does cannot rely on
        // these views.
        super.initContent();
        setContentView(R.layout.class_action_avtivity);

        refreshAudioPlayers();

        msgContainer = (RelativeLayout)findViewById(R.id.rl_msg);
        checkOutImage = (ImageView)findViewById(R.id.iv_check_out_class);

        titleView = (TitleView)findViewById(R.id.title_view);
        msgTypeChooser = (ChooseMsgTypeView)findViewById(R.id.choose_msg_type_view);

        // Must precede initMemberViews, which reads the manageMode and currentClassroom set here.
        initActionViews();

        initMsgList();

        initMemberViews();

        canPlayAudio();

        showReceiptDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1002 from any activity started here also closes this screen.
        if(resultCode == 1002){
            this.finish();
        }
    }

    /**
     * 记录屏幕宽度
     */
    private void refreshAudioPlayers() {
        // Stores the display width in pixels at setup time; it is not refreshed on later size
        // changes.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    }

    private void canPlayAudio() {
        //注册话题更新监听器
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with this exact action string reach topicReceiver.
        intentFilter.addAction("action.receiver.topic.updated");
        registerReceiver(topicReceiver, intentFilter);

    }

    private void initMsgList() {
        listView = (PullUpDownListView) findViewById(R.id.lv_msg);
        listView.setPullLoadEnable(false);// 不允许加载更多
        listView.setPullRefreshEnable(true);// 允许下拉
        listView.setListViewListener(this);
        listView.hideFooter();

        listView.setOnTouchListener(new ListTouchListener(this));

        // messages and adapter are base-class fields, replaced with a new list and adapter bound
        // to this list view.
        messages = new ArrayList<>();
        adapter = new MessageListAdapter(context, messages, listView);

        addRecordBottom = adapter.getBottomView();

        //消息项被点击的回调
        adapter.setOnMsgClickListener(new MsgItemClick(this));
        //消息项被长按的回调
        adapter.setOnMsgLongClickListener(new MsgItemLongClick(this));
        //消息列表中头像被点击的回调
        adapter.setOnAvatarClickListener(new MsgAvatarClick(this));
        //点击加载更多被点击的回调
        adapter.setOnLoadMoreClickListener(new MsgLoadMore(this));
        //点击删除按钮被点击的回调
        adapter.setOnDeleteClickListener(new MsgDeleteClick(this));

        listView.setAdapter(adapter);

        //消息列表加载历史任务
        HistoryRequest request = new HistoryRequest();
        request.setClassroomId(classroomId);
        executeTask(new HistoryLoadTask(this, request , false));
    }

    @Override
    protected void onResumeHook() {
        refreshMsgAdapter();
    }

    //*****************************OnPullListener*start***************************************//
    @Override
    public void onRefresh() {
        // A new request on every pull, so no timestamp from an earlier load carries over. Mode 1
        // is passed to the page task.
        historyRequest = new HistoryRequest();
        historyRequest.setClassroomId(classroomId);
        executeTask(new HistoryPageTask(this, historyRequest, 1));

        refreshMsgList();
    }

    @Override
    public void onLoadMore() {
        historyRequest = new HistoryRequest();
        historyRequest.setClassroomId(classroomId);
        // The timestamp is sent only when the list has items and lastLoadTime is positive. An
        // empty list sends the request without a timestamp, still with mode 2.
        if(adapter.getCount()>0 && lastLoadTime>0){
            historyRequest.setTimestamp(lastLoadTime);
        }
        executeTask(new HistoryPageTask(this, historyRequest, 2));

        refreshMsgList();
    }
    //*****************************OnPullListener*end***************************************//

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the record manager if one is set, and closes an open chooser, so neither stays
        // active after the screen is paused.
        if(null != recordManager){
            recordManager.stop();
        }
        if (chooserShown) {
            hideMsgTypeChooser();
        }
    }

}
