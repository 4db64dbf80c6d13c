/*
 * Shows one classroom's home screen: a header with badge, name, code, member counts and red dots;
 * a send-message entry for privileged roles; and a paged list of the classroom's history messages.
 * onPrepareData and onNewIntent read the classroom id from the intent extra "classroomId" and load
 * the Classroom through ClassroomFacade. They then run the same setup chain: updateClassInfo,
 * refreshDots, setupHeader, updateSendEntry and initRecyclerView. The shared role field starts
 * from the classroom, is refined in updateClassInfo, and drives the invite, send, empty-view and
 * click branches. HistoryMessageListPresenter returns pages through showData, finishLoadMore and
 * showEmpty2 into a lazily built MessageAdapter.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.mobstat.StatService;
import com.common.module.facade.base.ui.ActivityStack;
import com.common.module.facade.service.impl.BottomDialogService;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.facade.session.LiveSessionState;
import com.common.module.rx.RxBusUtils;
import com.common.module.skin.SkinManager;
import com.common.module.skin.SkinResources;
import com.common.module.view.dialog.BottomDialog;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.ToastHelper;
import com.ding.statusbarlib.StatusBarUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.RoomMember;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.liveclass.LivePermission;
import com.ixravel.logic.model.media.FileDescriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.classroom.addressbook.RefreshPresenter;
import org.ixnozo.blackboard.android.features.growth.activity.GrowthActivity;
import org.ixnozo.blackboard.android.features.message.home.adapter.MessageAdapter;
import org.ixnozo.blackboard.android.features.message.home.presenter.HistoryMessageListPresenter;
import org.ixnozo.blackboard.android.features.message.home.view.MessageHomeView;
import org.ixnozo.blackboard.android.features.message.survey.convert.SurveyDraftStore;
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView;
import org.ixnozo.blackboard.android.model.draft.ActivityDraft;
import org.ixnozo.blackboard.android.model.draft.HomeworkDraft;
import org.ixnozo.blackboard.android.model.draft.NoticeDraft;
import org.ixnozo.blackboard.android.model.draft.PunchDraft;
import org.ixnozo.blackboard.android.model.draft.TopicDraft;
import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.mvp.MvpActivity;
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback;
import org.ixnozo.blackboard.android.support.listener.AppBarStateListener;
import org.ixnozo.blackboard.android.support.download.FileDownloader;
import org.ixnozo.blackboard.android.support.file.fileAction.FileActionManager;
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig;
import org.ixnozo.blackboard.android.support.flutter.FlutterRouter;
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity;
import org.ixnozo.blackboard.android.support.video.compress.VideoUrlUtils;
import org.ixnozo.blackboard.android.ui.dialog.ReleaseMessageDialog;
import org.ixnozo.blackboard.android.ui.widget.ClassLogoImageView;
import org.ixnozo.blackboard.android.ui.widget.DefaultEmptyView;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.SpanUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * 班级首页
 */
public class ClassDetailActivity extends MvpActivity implements View.OnClickListener, OnRefreshListener, RefreshPresenter.View, MessageHomeView<List<Message>> {

    @BindView(R.id.appbar) AppBarLayout appBarLayout;

    @BindView(R.id.iv_class_schedule_dot) ImageView ivClassScheduleDot;

    @BindView(R.id.iv_contact_dot) ImageView ivContactDot;

    @BindView(R.id.iv_class_leave_dot) ImageView ivLeaveDot;

    @BindView(R.id.iv_class_logo) ClassLogoImageView ivClassLogo;

    @BindView(R.id.tv_class_manager) TextView tvClassManager;

    @BindView(R.id.tv_teacher_num) TextView tvTeacherNumber;

    @BindView(R.id.tv_person_num) TextView tvPersonNumber;

    @BindView(R.id.tv_invite) TextView tvInvite;

    @BindView(R.id.tv_class_number) TextView tvClassNum;

    @BindView(R.id.tv_title) TextView tvTitle;

    @BindView(R.id.tv_class_name) TextView tvClassName;

    @BindView(R.id.refresh_layout) RefreshLayout refreshLayout;

    @BindView(R.id.pop_msg) TextView popMsg;

    @BindView(R.id.parent_send_msg) RelativeLayout parentSendMsg;

    @BindView(R.id.iv_classDetail_reminderCallClose) ImageView mIvClassDetailReminderCallClose;

    @BindView(R.id.ll_classDetail_reminderCallClose) LinearLayout mLlClassDetailReminderCallClose;

    @BindView(R.id.iv_msg_dot) ImageView ivMsgDot;

    @BindView(R.id.fl_achievement) FrameLayout flAchievement;

    /**
     * Disposed in onDestroy when it has been set.
     */
    FileDownloader downloader;

    /**
     * Placeholder for an empty message list; initRecyclerView makes a new one and updateEmptyView
     * sets its text and image for the current role.
     */
    private BlankFillView blankView;
    /**
     * Stays null until getAdapter first runs; ensureAdapter builds it at that point.
     */
    private MessageAdapter adapter;
    /**
     * Null until onPrepareData or onNewIntent resolves it; almost every method dereferences it, so
     * they only run correctly after that lookup succeeded.
     */
    private Classroom classroom;
    /**
     * Starts as COMMON, is seeded from the classroom and then refined by updateClassInfo from the
     * member lists; the refined value is written back to the classroom.
     */
    private Classroom.Role role = Classroom.Role.COMMON;
    /**
     * Members other than teachers and the manager, recomputed on each updateClassInfo; their count
     * becomes the classroom's membersCount.
     */
    private List<User> otherMembers;
    private List<RoomMember> teachers;
    /**
     * Loads the message history for the current classroom; onNewIntent replaces it when the
     * classroom id changes.
     */
    private HistoryMessageListPresenter presenter2;
    /**
     * ensureAdapter binds the adapter to whatever this holds when the adapter is first built.
     */
    private RecyclerView recyclerView;

    /**
     * Stores the id under "classroomId", the key that onPrepareData and onNewIntent read back.
     */
    public static void start(Activity context, String classroomId) {

        Intent intent = new Intent(context, ClassDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("classroomId", classroomId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * createPresenter delegates here, so a subclass can override this to supply a different
     * RefreshPresenter.
     */
    protected RefreshPresenter buildPresenter() {
        return new RefreshPresenter(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * The null check covers the case where onPrepareData returned early. When the live session
     * manager reports loading, the flag is cleared before refreshing, so only the first resume
     * after that refreshes the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (presenter2 != null) {
            if (LiveSessionState.manager.isLoading()) {
                LiveSessionState.manager.setLoading(false);
                presenter2.refresh(true);
            }
        }
    }

    /**
     * Each time the screen starts while the live session is kept alive, the "/main/live" route is
     * opened on top.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (LiveSessionState.manager.isKeepAlive()) {
            ARouter.getInstance().build("/main/live").navigation();
        }
    }

    @Override
    protected void onPrepareData(@Nullable Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_class_detail);

        // All three checks must pass before the id is read. A missing intent, missing extras or an
        // empty id leaves classroom null, which the next check handles.
        if (getIntent() != null && getIntent().getExtras() != null &&
                !TextUtils.isEmpty(getIntent().getExtras().getString("classroomId"))) {
            String classId = getIntent().getExtras().getString("classroomId");

            // Only the first classroom returned for the single id is used; an empty result leaves
            // classroom null.
            List<Classroom> classes = ClassroomFacade.getInstance().getClassroomsByIds(Collections.singletonList(classId), true);
            if (!classes.isEmpty())
                classroom = classes.get(0);
        }
        // A missing classroom or blank id shows param_error and finishes. The return stops the
        // setup chain, every step of which dereferences classroom.
        if (classroom == null || StringUtils.isEmpty(classroom.getId())) {
            ToastHelper.show(R.string.param_error);
            finish();
            return;
        }
        // Seeds role before updateClassInfo refines it from the member lists.
        role = classroom.getRole();
        dispatchDelegateEvent();
        // The presenter must have the classroom id before initRecyclerView asks it for the first
        // page.
        presenter2 = new HistoryMessageListPresenter(this);
        presenter2.setClassroomId(classroom.getId());

        appBarLayout.setBackgroundColor(SkinResources.getInstance().getColor2(R.color.home_card_bg_color));

        bindListeners();
        updateClassInfo();
        refreshDots();
        setupHeader();
        updateSendEntry();
        initRecyclerView();

        runOnUiThread(this::checkUpgrade);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Falls back to "" when the new intent carries no id. That value is then compared with the
        // current classroom id and looked up like any other id.
        String classId = "";
        if (intent != null && intent.getExtras() != null &&
                !StringUtils.isEmpty(intent.getExtras().getString("classroomId"))) {
            classId = intent.getExtras().getString("classroomId");
        }
        // Re-delivering the id already shown returns early, so the list and header stay as they
        // are.
        if (classroom != null) {
            if (Objects.equals(classId, classroom.getId()))
                return;
        }

        List<Classroom> classes = ClassroomFacade.getInstance().getClassroomsByIds(Collections.singletonList(classId), true);
        if (!classes.isEmpty())
            classroom = classes.get(0);
        // Unlike onPrepareData, a failed lookup only shows the toast; the activity stays open.
        if (classroom == null || StringUtils.isEmpty(classroom.getId())) {
            ToastHelper.show(R.string.param_error);
            return;
        }
        presenter2 = null;
        role = classroom.getRole();
        presenter2 = new HistoryMessageListPresenter(this);
        presenter2.setClassroomId(classroom.getId());
        // Old messages are cleared before the new classroom's first page loads, so the previous
        // class's list is not shown in the meantime.
        if (adapter != null) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
        }
        updateClassInfo();
        refreshDots();
        setupHeader();
        updateSendEntry();
        initRecyclerView();

        runOnUiThread(this::checkUpgrade);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 退出班级后关闭本页
        if (resultCode == 1002) {
            // The same result code is passed on to whoever started this screen, so the exit
            // reaches that caller too.
            setResult(1002);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter can still be null if the list was never built, for example after onPrepareData
        // finished early.
        if (adapter != null) {
            adapter.release();
        }
        if (downloader != null)
            downloader.disposeDownload();
    }

    private void checkUpgrade() {
        // Asks the server whether this classroom needs upgrading. Only a true value shows the
        // dialog, whose confirm button opens ClassInfoNewActivity with setting action 1 for this
        // classroom.
        ClassroomFacade.getInstance().checkDeleteEligibility(classroom.getId())
                .subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
                    @Override
                    public void onValue(BooleanResponse response) {
                        if (!response.value()) return;
                        ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(ClassDetailActivity.this)
                                .setTitle(R.string.classroom_need_upgrade_title))
                                .setMessage(R.string.classroom_need_upgrade_content)
                                .addButton(R.string.dialog_cancel, CommonDialog::dismiss, null)
                                .addButton(R.string.dialog_confirm, dialog -> {
                                    ClassInfoNewActivity.startWithSettingAction(ClassDetailActivity.this, classroom.getId(), 1);
                                    dialog.dismiss();
                                }, null)
                                .show(getSupportFragmentManager(), "upgradeDialog");
                    }
                });
    }

    /**
     * Chooses the placeholder by role. For MANAGER, ADMIN and SPEAKABLE it counts members whose
     * role is not MANAGER. A class holding only its manager counts 0 and gets the no-member
     * prompt, and one parent makes it 1 and gives the has-member prompt. Every other role gets the
     * "teacher has not sent messages" prompt.
     */
    protected void updateEmptyView() {
        getAdapter().setEmptyView(blankView);

        if (Classroom.Role.MANAGER.equals(role) || Classroom.Role.ADMIN.equals(role) || Classroom.Role.SPEAKABLE.equals(role)) {
            int studentCount = 0;
            for (RoomMember member : classroom.getMembers()) {
                if (member.getClassroomRole() != Classroom.Role.MANAGER) {
                    studentCount++;
                }
            }

            if (studentCount == 0) {
                blankView.setContentText(R.string.empty_msg_class_no_member)
                        .setImageResource(R.drawable.img_80px_person);
            } else {
                blankView.setContentText(R.string.empty_msg_class_has_member)
                        .setImageResource(R.drawable.img_80px_ring);
            }
        } else {
            blankView.setContentText(R.string.list_empty_prompt_teacher_not_message)
                    .setImageResource(R.drawable.img_100px_information);
        }
    }

    @Override
    public void applyStatusBar() {
        StatusBarUtils.setStatusBarMode(this, false, SkinManager.getInstance().isDarkMode());
    }

    /**
     * Sets up a vertical list with the skin's home background, creates a fresh placeholder and
     * requests the first page. It runs again on each onNewIntent.
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setBackgroundColor(SkinResources.getInstance().getColor2(R.color.home_bg_color));

        blankView = new BlankFillView(this);
        loadMessages(false);
    }

    private void loadMessages(boolean loadMore) {
        // Requests 18 items per history page; loadMore false starts from the first page and true
        // continues after the loaded ones.
        presenter2.loadHistory(loadMore, 18);
    }

    /**
     * The schedule dot is refreshed for every role. The two leave-dot sources run only for ADMIN.
     * Each subscription is handed to addDisposable.
     */
    private void refreshDots() {
        addDisposable(ClassroomFacade.getInstance().hasRemindTable(classroom.getId())
                .subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
                    @Override
                    public void onValue(BooleanResponse response) {
                        // isSuccessful() carries the server's haveRemind flag, the same as value().
                        ivClassScheduleDot.setVisibility(response.isSuccessful() ? View.VISIBLE : View.GONE);
                    }
                }));

        if (role == Classroom.Role.ADMIN) {
            addDisposable(ClassroomFacade.getInstance().hasUnreadLeave(classroom.getId())
                    .subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
                        @Override
                        public void onValue(BooleanResponse response) {
                            ivLeaveDot.setVisibility(response.isSuccessful() ? View.VISIBLE : View.GONE);
                        }
                    }));

            // Any emitted classroom id equal to this classroom turns the leave dot on. Ids of
            // other classrooms are ignored.
            addDisposable(ClassroomFacade.getInstance().observeClassroomIds()
                    .subscribe(new ValueListener.ValueListenerBase<String>() {
                        @Override
                        public void onValue(String s) {
                            if (StringUtils.equalsNullSafe(s, classroom.getId())) {
                                ivLeaveDot.setVisibility(View.VISIBLE);
                            }
                        }
                    }));
        }
    }

    /**
     * All listed views share onClick, which switches on the view id. The logo instead opens
     * previewBadge, and pull-to-refresh goes to onRefresh.
     */
    private void bindListeners() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        findViewById(R.id.fl_class_schedule).setOnClickListener(this);
        findViewById(R.id.fl_message).setOnClickListener(this);
        findViewById(R.id.ll_mail_list).setOnClickListener(this);
        findViewById(R.id.fl_file).setOnClickListener(this);
        findViewById(R.id.fl_class_leave).setOnClickListener(this);
        findViewById(R.id.fl_growth).setOnClickListener(this);
        flAchievement.setOnClickListener(this);
        findViewById(R.id.tv_invite).setOnClickListener(this);
        popMsg.setOnClickListener(this);
        tvTeacherNumber.setOnClickListener(this);
        tvPersonNumber.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        mIvClassDetailReminderCallClose.setOnClickListener(this);
        ivClassLogo.setOnClickListener(this::previewBadge);

        // 监听消息的更新
        addDisposable(RxBusUtils.getOrCreateSubject(this, "MESSAGE_UPDATE", Message.class)
                .subscribe(message -> {
                    // Matches the updated message by id against the loaded list. A message that is
                    // not loaded gives -1 and is ignored.
                    int position = ContentUtils.findIndex(getAdapter().getData(), message1 -> message1.getId().equals(message.getId()));
                    if (position != -1) {
                        getAdapter().updateMessage(position, message);
                    }
                }));

        // Redraws only the row at the posted position.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "MESSAGE_REFRESH_ITEM_POSITION", Integer.class)
                .subscribe(i -> {
                    getAdapter().notifyItemChanged(i);
                }));
    }

    /**
     * Resolves the badge in the same order as updateClassInfo. An "http" id becomes a download
     * URL, a BUILTIN id is looked up as a drawable name, and a CUSTOM id also becomes a download
     * URL. A BUILTIN name with no matching drawable makes getIdentifier return 0, so img_class is
     * used and imageUrl stays "". The pager gets one Image plus that fallback resource.
     */
    final void previewBadge(View v) {
        String imageUrl = "";
        int resourceId = R.drawable.img_class;

        if (StringHelper.isNotBlank(classroom.getBadgeId())) {
            if (classroom.getBadgeId().startsWith("http")) {
                imageUrl = VideoUrlUtils.toDownloadUrl(classroom.getBadgeId());
            } else if (classroom.getBadgeType() == Classroom.BadgeType.BUILTIN) {
                int resId = getResources().getIdentifier(classroom.getBadgeId(), "drawable", getPackageName());
                resourceId = resId != 0 ? resId : R.drawable.img_class;
            } else if (classroom.getBadgeType() == Classroom.BadgeType.CUSTOM) {
                imageUrl = VideoUrlUtils.toDownloadUrl(classroom.getBadgeId());
            }
        }
        ArrayList<Image> imageList = new ArrayList<>();
        imageList.add(new Image(imageUrl, ""));
        ImagePagerActivity.startAt(this, imageList, resourceId);
    }

    /**
     * Returns before touching any view when the member list is null, so the header keeps its
     * previous values.
     */
    private void updateClassInfo() {
        if (classroom.getMembers() == null)
            return;
        tvTitle.setText(classroom.getName());
        tvClassName.setText(classroom.getName());
        // The cloud tag icon is set on both the big name and the collapsed title. Otherwise both
        // are cleared, which matters when onNewIntent switches to a class without the tag.
        if (classroom.isBindCloud()) {
            Drawable drawable = SkinResources.getInstance().getDrawable2(R.drawable.icon_tag_xiaojaoyun);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvClassName.setCompoundDrawables(null, null, drawable, null);
            tvTitle.setCompoundDrawables(null, null, drawable, null);
        } else {
            tvClassName.setCompoundDrawables(null, null, null, null);
            tvTitle.setCompoundDrawables(null, null, null, null);
        }

        // 显示班级头像
        if (StringHelper.isBlank(classroom.getBadgeId())) {
            ivClassLogo.setImageResource(R.drawable.img_class);
        } else {
            if (classroom.getBadgeId().startsWith("http")) {

                ImageLoaderUtils.loadImage(this, classroom.getBadgeId(), ivClassLogo, R.drawable.img_class);

            } else if (classroom.getBadgeType() == Classroom.BadgeType.BUILTIN) {
                int resId = getResources().getIdentifier(classroom.getBadgeId(), "drawable", getPackageName());
                ivClassLogo.setImageResource(resId == 0 ? R.drawable.img_class : resId);

            } else if (classroom.getBadgeType() == Classroom.BadgeType.CUSTOM) {

                ImageLoaderUtils.loadImage(this, classroom.getBadgeId(), ivClassLogo, R.drawable.img_class);

            } else {
                ImageLoaderUtils.loadImageResource(this, R.drawable.img_class, ivClassLogo);
            }
        }

        // Finds the current user in the teacher list, then in the other members. An explicit
        // classroom role on the user's entry always wins. Without one, ADMIN or MANAGER is kept,
        // and otherwise the speakable flag picks SPEAKABLE or COMMON.
        teachers = classroom.getTeachersIncludeManager();
        otherMembers = classroom.getMembersExpectTeacherAndManager();
        if (!teachers.isEmpty()) {
            for (User teacher : teachers) {
                if (teacher.getId().equals(Myself.get().getUserId())) {
                    if (teacher.getClassroomRole() != null)
                        role = teacher.getClassroomRole();
                    else if (!role.equals(Classroom.Role.ADMIN) && !role.equals(Classroom.Role.MANAGER))
                        role = teacher.isSpeakableInClassroom() ? Classroom.Role.SPEAKABLE : Classroom.Role.COMMON;
                    // The teacher loop stops at the first match, while the member loop below has
                    // no break. A match there runs after this one and overrides it, and within
                    // that list the last matching entry decides.
                    break;
                }
            }
        }
        if (!otherMembers.isEmpty()) {
            for (User user : otherMembers) {
                if (user.getId().equals(Myself.get().getUserId())) {
                    if (user.getClassroomRole() != null) {
                        role = user.getClassroomRole();
                    } else if (!role.equals(Classroom.Role.ADMIN) && !role.equals(Classroom.Role.MANAGER)) {
                        role = user.isSpeakableInClassroom() ? Classroom.Role.SPEAKABLE : Classroom.Role.COMMON;
                    }
                }
            }
        }
        // 只有班主任、管理员能看到邀请按钮
        if (Classroom.Role.MANAGER.equals(role) || Classroom.Role.ADMIN.equals(role)) {
            // The achievement entry follows the same MANAGER/ADMIN rule as the invite button.
            tvInvite.setVisibility(View.VISIBLE);
            flAchievement.setVisibility(View.VISIBLE);
        } else {
            tvInvite.setVisibility(View.GONE);
            flAchievement.setVisibility(View.GONE);
        }
        // The new count is stored first, so updateInviteButton sees the value from this pass.
        classroom.setMembersCount(otherMembers.size());
        updateInviteButton();

        // Stores the refined role on the classroom object so later reads of classroom.getRole see
        // it.
        classroom.setRole(role);
        tvClassManager.setText(getString(R.string.class_manager_txt, classroom.getManager().getDisplayName()));
        // Shows 1 when the teacher list is empty.
        tvTeacherNumber.setText(new StringBuilder().append(teachers != null && !teachers.isEmpty() ? teachers.size() : 1));
        tvPersonNumber.setText(new StringBuilder().append(classroom.getStudentCount()));
        // The contact dot shows when anyone is waiting to join or awaiting free audit. The leave
        // dot shows when any leave application is pending.
        ivContactDot.setVisibility((!classroom.getWantJoinMembers().isEmpty() || !classroom.getFreeAuditMembers().isEmpty()) ? View.VISIBLE : View.GONE);
        ivLeaveDot.setVisibility(classroom.getApplyLeaveMembers().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Restyles the invite button only while it is visible and the classroom has members. A
     * membersCount of 0 means no one besides teachers and the manager, which gives the blue add
     * icon and text. Any other count gives the grey style.
     */
    private void updateInviteButton() {
        if (tvInvite.getVisibility() == View.VISIBLE) {
            if (classroom.getMembers().size() <= 0)
                return;
            Drawable drawable;
            if (classroom.getMembersCount() == 0) {
                drawable = SkinResources.getInstance().getDrawable2(R.drawable.icon_16px_add_addressbook_blue);
                tvInvite.setTextColor(SkinResources.getInstance().getColor2(R.color.blue_line_main_btn_text_color));
            } else {
                drawable = SkinResources.getInstance().getDrawable2(R.drawable.icon_16px_add_addressbook_grey);
                tvInvite.setTextColor(SkinResources.getInstance().getColor2(R.color.com_button_neighbor_color));
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvInvite.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void setupHeader() {
        // When the listener reports state 1 the collapsed title is shown and reset to the class
        // name; any other state hides it. The visibility checks skip the work when nothing
        // changes.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, int state) {
                if (state == 1) {
                    if (tvTitle.getVisibility() != View.VISIBLE) {
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(classroom.getName());
                    }
                } else {
                    if (tvTitle.getVisibility() != View.GONE) {
                        tvTitle.setVisibility(View.GONE);
                    }
                }
            }
        });
        
        // The class code is appended after its label in the number typeface.
        SpanUtils spanUtils = new SpanUtils();
        tvClassNum.setText(spanUtils.append(getString(R.string.class_num_txt))
                .append(classroom.getCode())
                .setTypeface(AndroidUtilities.getNumberTypeFace())
                .build());
    }

    public void updateSendEntry() {
        // Only MANAGER, ADMIN and SPEAKABLE see the send entry. For them, every message id change
        // re-checks the draft dot, and the dot is also checked once now.
        if (Classroom.Role.MANAGER.equals(role) || Classroom.Role.ADMIN.equals(role) || Classroom.Role.SPEAKABLE.equals(role)) {
            addDisposable(MessageFacade.getInstance().observeMessageIdChanges()
                    .subscribe(new ValueListener.ValueListenerBase<String>() {
                        @Override
                        public void onValue(String s) {
                            updateMsgDot();
                        }
                    }));
            parentSendMsg.setVisibility(View.VISIBLE);
            updateMsgDot();
        } else {
            parentSendMsg.setVisibility(View.GONE);
        }
        // The reminder bar follows a stored preference; hideReminder turns it off for later
        // visits.
        mLlClassDetailReminderCallClose.setVisibility(AppPreferences.getInstance(this).isShowClassDetailReminderCall() ? View.VISIBLE : View.GONE);
    }

    private void updateMsgDot() {
        // With the send entry hidden, the draft dot is hidden too, whatever drafts exist.
        if (parentSendMsg.getVisibility() != View.VISIBLE) {
            ivMsgDot.setVisibility(View.GONE);
            return;
        }
        // The dot shows when any one of the six draft kinds has a saved draft.
        if (NoticeDraft.hasDraft() || hasPunchDraft() || TopicDraft.hasDraft()
                || SurveyDraftStore.hasDraft() || ActivityDraft.hasDraft()
                || HomeworkDraft.hasDraft()) {
            ivMsgDot.setVisibility(View.VISIBLE);
        } else {
            ivMsgDot.setVisibility(View.GONE);
        }
    }

    private boolean hasPunchDraft() {
        return PunchDraft.hasDraft();
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to EventDispatcher before the id switch.
        EventDispatcher.onViewClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.fl_achievement:
                String url = "https://xp.classapp.example?params=flutter://achievement&page=home&classId=" + classroom.getId();
                FlutterRouter.openUrl(this, url);
                break;
            // Both count labels and the address-book row open the same address book with the
            // current role.
            case R.id.tv_teacher_num:
            case R.id.tv_person_num:
            case R.id.ll_mail_list: // 通讯录
                ClassAddressBookActivity.start(this, classroom.getId(), role);
                break;
            case R.id.iv_more:
                ClassInfoNewActivity.startForResult(this, classroom.getId());
                break;
            case R.id.fl_class_schedule:
                // If the schedule dot is showing, the reminder is reported for this classroom and
                // the dot hidden before the timetable opens.
                if (ivClassScheduleDot.getVisibility() == View.VISIBLE) {
                    ClassroomFacade.getInstance().remindTable(classroom.getId());
                    ivClassScheduleDot.setVisibility(View.GONE);
                }

                StatService.onEvent(this, "class_timetable_entrance", getString(R.string.schedule_entrance));
                ClassScheduleActivity.Launcher.start(this, classroom.getId());
                break;
            case R.id.fl_message: // 消息历史
                StatService.onEvent(this, "btn_classroom_info", getString(R.string.bai_du_clz_to_msg_history));
                // The flag passed is true only for ADMIN or MANAGER.
                ClassMsgActivity.launch(this, classroom.getId(), role.equals(Classroom.Role.ADMIN) || role.equals(Classroom.Role.MANAGER));
                break;
            case R.id.pop_msg: // 发布消息
                // The button is disabled for a while, then onBackground fetches live permission
                // and opens the release dialog.
                ContentUtils.disableViewTemporarily(v);
                StatService.onEvent(this, "main_msg_chalk", getString(R.string.bai_du_main_msg_chalk));
                onBackground();
                break;
            case R.id.fl_file:
                StatService.onEvent(this, "btn_shared_file", getString(R.string.bai_du_clz_to_folder));
                // ADMIN and MANAGER are marked speakable on the classroom object before the
                // classroom file manager opens with the current role.
                if (role.equals(Classroom.Role.ADMIN) || role.equals(Classroom.Role.MANAGER)) {
                    classroom.setSpeakableInClassroom(true);
                }
                FileActionConfig config = new FileActionConfig.Builder()
                        .setStorageType(FileDescriber.StorageType.CLASSROOM)
                        .setClassroomId(classroom.getId())
                        .setClassroomRule(role)
                        .build();
                FileActionManager.Companion.create(config).launch(this, 0);
                break;
            case R.id.fl_class_leave: // 班级请假
                ContentUtils.openClassLeave(this, classroom.getId(), Myself.get().getUserId(), role, classroom.isBindCloud());
                // Opening the leave page clears the ADMIN leave dot locally.
                if (role == Classroom.Role.ADMIN) ivLeaveDot.setVisibility(View.GONE);
                break;
            case R.id.fl_growth: { // 班级成长
                StatService.onEvent(this, "clz_to_growth", getString(R.string.bai_du_clz_to_growth));
                GrowthActivity.start(this, classroom.getId());
                break;
            }
            case R.id.tv_invite: {
                StatService.onEvent(this, "btn_classroom_invite_member", getString(R.string.classroom_clk_invite_member));
                showInviteDialog();
                break;
            }
            case R.id.iv_classDetail_reminderCallClose: // 关闭提醒
                hideReminder();
                break;
        }
    }

    /**
     * The flag is persisted as false so updateSendEntry keeps the bar hidden from then on.
     */
    private void hideReminder() {
        AppPreferences.getInstance(this).setShowClassDetailReminderCall(false);
        mLlClassDetailReminderCallClose.setVisibility(View.GONE);
    }

    private void showInviteDialog() {
        // MANAGER gets a bottom sheet to invite members, invite a teacher or cancel. ADMIN goes
        // straight to member invitation. Other roles get nothing, matching the hidden invite
        // button.
        if (role == Classroom.Role.MANAGER) {
            BottomDialogService.getInstance().createDialog(this)
                    .addItem(R.string.invite_member, dialog -> {
                        inviteMember();
                        dialog.dismiss();
                    }, R.string.invite_parents_student_20061_13, null)
                    .addItem(R.string.invite_teacher, dialog -> {
                        AddTeacherActivity.launch(this, classroom);
                        dialog.dismiss();
                    }, R.string.invite_teacher_20061_14, null)
                    .addItem(R.string.common_cancel, BottomDialog::dismiss, R.string.cancel_members_20061_15, null)
                    .setCancelable(true)
                    .show(getSupportFragmentManager(), "inviteDialog");

        } else if (role == Classroom.Role.ADMIN) {
            inviteMember();
        }
    }

    private void inviteMember() {
        // Logs the add-member event, then opens the invite screen for this classroom.
        StatService.onEvent(MainApplication.installExceptionHandler(), "btn_classroom_add_member", getString(R.string.btn_classroom_add_member));
        ClassInviteActivity.launch(this, classroom.getId());
    }

    @Override
    public void onForeground() {
        // Reloads the classroom from the facade. A null result closes the screens through
        // ActivityStack.finishActivityUntil. Otherwise the header is rebuilt, and the placeholder
        // is refreshed only if the list is empty.
        Classroom classroomFromCache = ClassroomFacade.getInstance().getClassroom(classroom.getId(), true);
        if (classroomFromCache != null) {
            classroom = classroomFromCache;
            updateClassInfo();
            if (getAdapter().getData().isEmpty())
                updateEmptyView();
        } else {
            ActivityStack.getInstance().finishActivityUntil(ClassDetailActivity.class, true);
        }
    }

    public void onBackground() {
        // Fetches live permission with a loading dialog. Success passes isAuth to the release
        // dialog, and any error opens it with false.
        ClassroomUserFacade.getInstance()
                .fetchLivePermission()
                .addObserver(new LoadingDialogCallback())
                .subscribe(new ValueListener<LivePermission>() {
                    @Override
                    public void onValue(LivePermission permission) {
                        showReleaseDialog(permission.isAuth());
                    }

                    @Override
                    public void onError(Throwable e) {
                        showReleaseDialog(false);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showReleaseDialog(boolean liveLimit) {
        // Opens the release dialog for this classroom with the given live flag, role COMMON and
        // -1.
        ReleaseMessageDialog.newInstance(Classroom.Role.COMMON, classroom.getId(), liveLimit, -1).showDialog(getSupportFragmentManager());
    }

    public MessageAdapter getAdapter() {
        // Builds the adapter on first use, so every caller can rely on a non-null adapter.
        ensureAdapter();
        return adapter;
    }

    private void ensureAdapter() {
        if (adapter == null) {
            // Starts with an empty list and no extra key, sets a default page size of 10, and
            // binds to the list. Scrolling to the end calls loadMessages(true) for the next
            // history page.
            adapter = new MessageAdapter(this, new ArrayList<>(), "");
            adapter.setDefaultPageSize(10);
            adapter.bindToRecyclerView(recyclerView);
            adapter.setOnLoadMoreListener(() -> {
                loadMessages(true);
            }, recyclerView);
            adapter.setLoadMoreView(new DefaultEmptyView());
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void showData(List<Message> messages) {
        // A new list is handed to the adapter, so later changes to the presenter's list don't
        // alter the rows. An empty result also fills in the placeholder.
        getAdapter().replaceMessages(new ArrayList<>(messages));
        // 列表为空时显示空状态占位符
        if (messages.isEmpty()) {
            updateEmptyView();
        }
    }

    @Override
    public void finishLoadMore() {
        // Ends the current load-more so the adapter can request the next page.
        getAdapter().loadMoreComplete();
    }

    @Override
    public void finishRefresh() {
        // Stops the pull-to-refresh spinner when the layout is bound.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void showEmpty2() {
        // Tells the adapter no further pages exist, so load-more stops firing.
        getAdapter().loadMoreEnd();
    }

    @Override
    public void notifyDataChanged() {
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh passes false, while the resume after a live session passes true.
        presenter2.refresh(false);
    }
}
