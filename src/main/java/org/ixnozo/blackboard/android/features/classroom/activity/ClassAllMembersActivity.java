/*
 * Shows a classroom's members in one RecyclerView through ClassroomMemberAdapter, along with
 * unregistered users, and handles the adapter's callbacks for inviting, importing, reminding,
 * calling and deleting. Startup takes the class id and role from the intent extras and closes the
 * screen if no classroom is found. It then loads members behind a loading spinner. Classroom
 * deltas are debounced to one reload per second. Each reload re-reads the classroom and its role
 * and, for managers, the unregistered users and the teacher-and-member address list. The
 * unregistered and teacher lists are shared across handlers and rebuilt in place, and cloud-bound
 * classrooms also fetch a user-to-children map for the adapter.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.baidu.mobstat.StatService;
import com.common.module.AppExecutors;
import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.facade.service.impl.BottomDialogService;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.rx.RxBusUtils;
import com.common.module.view.ToastHelper;
import com.common.module.view.indicator.LoadingIndicator;
import com.common.module.view.dialog.BottomDialog;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.entity.Delta;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.http.packet.classroom.OcrTransferPacket;
import com.ixravel.logic.http.packet.classroom.UpdateClassroomMembersPacket;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.ClassroomFreeAuditMembersResponse;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.Classroom.Role;
import com.ixravel.logic.model.Contact;
import com.ixravel.logic.model.MemberBindResponse;
import com.ixravel.logic.model.RoomMember;
import com.ixravel.logic.model.UnregisterUser;
import com.ixravel.logic.model.User;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.Transformer;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.classroom.adapter.ClassroomMemberAdapter;
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback;
import org.ixnozo.blackboard.android.support.file.fileAction.FileActionManager;
import org.ixnozo.blackboard.android.support.file.fileAction.FileExplorerActivity;
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig;
import org.ixnozo.blackboard.android.ui.dialog.menu.MenuProvider;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.event.LinearLayoutManagerWrapper;
import org.ixnozo.blackboard.android.ui.widget.AVLoadingIndicatorView;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.ixnozo.blackboard.android.utils.StringHelper;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class ClassAllMembersActivity extends BaseActivity implements ClassroomMemberAdapter.MemberActionListener {
    /**
     * Extra key for the caller's role; when the extra is absent, the classroom's own role is used.
     */
    private static final String KEY_ROLE = "KEY_ROLE";
    /**
     * Request code handed to the file explorer for the Excel import; onActivityResult reacts to
     * the result code only and never checks this value.
     */
    private static final int REQUEST_CODE_IMPORT_EXCEL = 0x10;

    @BindView(R.id.title_view)
    TitleView titleView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tv_apply)
    TextView tvApply;
    @BindView(R.id.loading_view)
    AVLoadingIndicatorView loadingView;

    private LinearLayoutManagerWrapper layoutManager;
    private final PublishSubject<Boolean> refreshSubject = PublishSubject.create(); //用于短时间内的多次刷新动作, 过滤只保留一次

    private ClassroomMemberAdapter memberAdapter;
    private Classroom classroom;
    /**
     * Stays COMMON when neither the intent nor the classroom supplies a role; onAddMember does
     * nothing for that role.
     */
    private Role role = Role.COMMON;

    private PopupMenu actionDialog;

    /**
     * Unregistered users, loaded for managers only. The same instance goes to the adapter on every
     * update, so it is cleared and refilled rather than reassigned.
     */
    private ArrayList<UnregisterUser> unregisteredMembers = new ArrayList<>();
    /**
     * Filled only by buildTeacherAndManagerList, which runs after an unregistered-user load; those
     * loads happen only for managers, so the list stays empty for other roles.
     */
    private List<UnregisterUser> teacherAndManagerMembers = new ArrayList<>();

    /**
     * Maps a user id to bound child names; each cloud-children load replaces the whole map.
     */
    private Map<String, List<String>> bindChildrenMap;

    private boolean loadingFlag = false;
    /**
     * Set when the member update delivers data; it decides whether loadMembers or the next
     * classroom reload in showEmpty2 hides the spinner.
     */
    private boolean hasMembersResponse = false;

    /**
     * A null role is stored as a null extra, which onPrepareData reads as "use the classroom's
     * role".
     */
    public static void start(Activity activity, String classid, Classroom.Role role) {
        Intent intent = new Intent(activity, ClassAllMembersActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_class_id", classid);
        bundle.putSerializable(KEY_ROLE, role);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        // The layout is set before setupViews touches any bound view.
        setContentView(R.layout.activity_class_all_members);
        dispatchDelegateEvent();

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                String classId = getIntent().getExtras().getString("extra_class_id");
                if (!StringUtils.isEmpty(classId)) {
                    // Resolves the id to a Classroom; an unknown id leaves classroom null, and the
                    // screen then finishes below.
                    List<Classroom> temp = ClassroomFacade.getInstance().getClassroomsByIds(Collections.singletonList(classId), true);
                    if (!temp.isEmpty()) {
                        this.classroom = temp.get(0);
                    }
                }

                // An explicit role extra wins over the role stored on the classroom.
                Object roleObj = getIntent().getExtras().getSerializable(KEY_ROLE);
                if (roleObj == null) {
                    if (this.classroom != null) {
                        role = this.classroom.getRole();
                    }
                } else {
                    role = (Role) roleObj;
                }
            }
        }
        // None of the loaders can run without a classroom, so the activity closes before any view
        // is set up.
        if (classroom == null) {
            finish();
            return;
        }
        // Order matters: setupViews also starts the member load, then the delta subscription, the
        // manager-only unregistered load, cloud children and the bus listener follow.
        setupViews();
        finishRefresh();
        if (role == Classroom.Role.MANAGER) {
            loadFreeAuditMembers();
        }
        loadBindChildren();
        finishLoadMore();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent re-reads the classroom for the current id; the new intent's extras are not
        // read.
        showEmpty2();
    }

    private void finishLoadMore() {
        // Reloads cloud-bound children whenever the "refreshClassContactBook" bus event fires; the
        // payload string is ignored.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "refreshClassContactBook", String.class)
                .subscribe(s -> loadBindChildren()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child result of 4390, whatever the request code, is passed on to this screen's
        // caller and closes this screen.
        if (resultCode == 4390) {
            setResult(4390);
            finish();
        }
    }

    private void finishRefresh() {
        // Each classroom delta only pushes into refreshSubject, so bursts collapse into one
        // reload.
        addDisposable(ClassroomFacade.getInstance()
                .observeDeltas()
                .subscribe(new ValueListener.ValueListenerBase() {
                    @Override
                    public void onValue(Object o) {
                        onDeltaChanged((Delta) o);
                    }

                    public void onDeltaChanged(Delta delta) {
                        refreshSubject.onNext(true);   // 执行时间过短的放到废弃池里
                    }
                }));

        // Debounce waits for one second of quiet. Deltas at 0, 400 and 900 ms give a single reload
        // at about 1900 ms, on the main thread.
        addDisposable(refreshSubject.debounce(1000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())   //过滤掉1秒内的操作为一次刷新
                .subscribe(aBoolean -> showEmpty2()));
    }

    /**
     * Re-reads the classroom on the app scheduler, then on the main thread adopts it and its role
     * and refreshes the list. Managers also reload unregistered users, and cloud children are
     * reloaded.
     */
    private void showEmpty2() {
        addDisposable(Observable.create((ObservableOnSubscribe<Classroom>) emitter -> {
            Classroom temp = ClassroomFacade.getInstance().getClassroom(classroom.getId(), true);
            if (temp != null) {
                emitter.onNext(temp);
            } else {
                emitter.onError(new Exception("查询班级信息失败"));
            }
            emitter.onComplete();
        }).subscribeOn(AppExecutors.getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(classroom1 -> {
                    classroom = classroom1;
                    // The role is taken again from the fresh classroom, so a role passed in the
                    // intent lasts only until the first reload.
                    role = classroom.getRole();
                    refreshMemberList();
                    if (role == Classroom.Role.MANAGER) {
                        loadFreeAuditMembers();
                    }
                    loadBindChildren();
                }, throwable -> {
                    ToastHelper.ToastUtils.show(throwable.getMessage());
                }, () -> {
                    // Hiding the spinner waits until here when loadMembers got data. The flag is
                    // reset so later reloads do not hide it again.
                    if (hasMembersResponse) {
                        hasMembersResponse = false;
                        hideLoadingIfReady();      // 班级更新时后，校验加载成功后，关闭加载动画
                    }
                }));
    }

    private void setupViews() {
        setupTitleBar();
        setupRecyclerView();

        // The apply link shows only while join requests are pending; refreshMemberList keeps it in
        // step after reloads.
        tvApply.setVisibility(classroom.getWantJoinMembers().isEmpty() ? View.GONE : View.VISIBLE);
        tvApply.setOnClickListener(new AllMembersFirstClickListener(this));
    }

    final void onApplyClick(View v) {
        // Guards against a missing or empty join list, so a visible but outdated link does
        // nothing.
        if (classroom != null && classroom.getWantJoinMembers() != null && !classroom.getWantJoinMembers().isEmpty()) {
            ClassMemberManagerActivity.start(this, classroom.getId());
        }
    }

    private void setupTitleBar() {
        titleView.setTitleText(R.string.class_address_book);
        // 管理员
        if (role.equals(Role.MANAGER)) {
            // 分享班级详情
            if (classroom != null && !classroom.getMembersExpectTeacherAndManager().isEmpty()) {
                // The share icon is added only for managers with at least one member besides
                // teachers and managers. This is checked once at setup and not updated on reload.
                titleView.setRightIconBtn(R.drawable.ic_app_share_selector, new AllMembersSecondClickListener(this));
            }
        }
        // Back just finishes, with no result set.
        titleView.setBackBtnPadding(R.string.back_20075_1).showBackBtn().setBackBtnOnClick(v -> finish());
    }

    final void onShareClick(View v) {
        // + 百度统计
        StatService.onEvent(MainApplication.getAppContext(), "btn_classroom_share_member", getString(R.string.btn_classroom_share_member));

        Bundle intentBundle = new Bundle();
        // The class id extra is left out when the id is empty.
        if (classroom != null && !classroom.getId().isEmpty()) {
            intentBundle.putString("extra_class_id", classroom.getId());
        }
        Intent intent = new Intent(ClassAllMembersActivity.this, ClassMembersShareActivity.class);
        intent.putExtras(intentBundle);
        startActivity(intent);
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManagerWrapper(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The adapter gets the shared unregisteredMembers list, which is still empty at this
        // point.
        memberAdapter = new ClassroomMemberAdapter(this, classroom, unregisteredMembers, false);
        memberAdapter.setListener(this);
        recyclerView.setAdapter(memberAdapter);

        loadingView.setIndicator(new LoadingIndicator());
        // The list stays hidden behind the loading view until hideLoadingIfReady swaps them.
        recyclerView.setVisibility(View.GONE);

        // 刷新班级成员
        loadMembers();
    }

    private void loadMembers() {
        // With data, hiding the spinner is left to showEmpty2's completion. On error, or on
        // completion without data, the spinner is hidden here.
        addDisposable(ClassroomFacade.getInstance().
                updateClassroomMembersIfStale(classroom.getId())
                .subscribe(new ValueListener.ValueListenerBase() {
                    @Override
                    public void onValue(Object o) {
                        onMembersLoaded((UpdateClassroomMembersPacket.ResponseData) o);
                    }

                    public void onMembersLoaded(UpdateClassroomMembersPacket.ResponseData data) {
                        hasMembersResponse = true;
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        hasMembersResponse = false;
                        hideLoadingIfReady();    // 班级更新失败后，校验加载成功后，关闭加载动画
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (!hasMembersResponse)
                            hideLoadingIfReady();    // 班级更新已完成后，校验加载成功后，关闭加载动画
                    }
                }));
    }

    private void hideLoadingIfReady() {
        // Acts only while the activity is alive and the spinner is visible, so the first call
        // swaps spinner for list and later calls do nothing.
        if (!isActivityDestroyed() && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.stopAnimation();
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMemberSelected(User user) {
        // The tapped user counts as self when their id matches the signed-in user, and the detail
        // screen gets the current role.
        boolean isSelf = user.getId().equals(Myself.get().getUserId());
        ClassMemberInfoActivity.start(this, role, user, classroom.getId(), isSelf);
    }

    @Override
    public void onAddMember() {
        // 邀请成员
        if (role == Role.MANAGER) {
            // Managers choose between inviting a member and adding a teacher, admins go straight
            // to the member invite, and other roles get nothing.
            BottomDialogService.getInstance().createDialog(this)
                    .addItem(R.string.invite_member, dialog -> {
                        openInvite();
                        dialog.dismiss();
                    }, null)
                    .addItem(R.string.invite_teacher, dialog -> {
                        AddTeacherActivity.launch(this, classroom);
                        dialog.dismiss();
                    }, null)
                    .addItem(R.string.common_cancel, BottomDialog::dismiss, null)
                    .setCancelable(true)
                    .show(getSupportFragmentManager(), "inviteDialog");
        } else if (role == Role.ADMIN) {
            openInvite();
        }
    }

    @Override
    public void onImportContact() {
        // SMS recipients are the teacher and member rows first, then the unregistered users. Both
        // lists stay empty unless a manager load has filled them.
        ArrayList<UnregisterUser> unClaimed = new ArrayList<>(teacherAndManagerMembers);
        if (!unregisteredMembers.isEmpty()) {
            unClaimed.addAll(unregisteredMembers);
        }
        ClassGroupSmsActivity.start(this, unClaimed, classroom.getSchool());   //发短信给班级：家长、老师、未注册用户
    }

    @Override
    public void onBindOrUnbind() {
        BottomDialogService.getInstance().createDialog(this)
                .addItem(R.string.invite_from_excel, dialog -> {
                    // The tips dialog appears only once, because the preference is cleared as soon
                    // as it is shown. In that case the import starts only from the dialog's
                    // positive button.
                    if (AppPreferences.getInstance(this).isShowExcelTips()) {
                        CommonDialogService.getInstance().createDialog(this).setMessage(R.string.import_excel_tips)
                                .setPositiveButton(R.string.oh_i_see, dialog1 -> {
                                    importFromExcel();
                                    dialog1.dismiss();
                                }, null)
                                .show(getSupportFragmentManager(), "tipsDialog");
                        AppPreferences.getInstance(this)
                                .setShowExcelTips(false);
                    } else {
                        importFromExcel();
                    }
                    dialog.dismiss();
                }, null)
                .addItem(R.string.invite_import_contact, dialog -> {
                    ClassOCRActivity.launch(this, classroom.getId());
                    dialog.dismiss();
                }, null)
                .addItem(R.string.common_cancel, BottomDialog::dismiss, null)
                .setCancelable(true).show(getSupportFragmentManager(), "importDialog");
    }

    private void importFromExcel() {
        FileActionConfig config = new FileActionConfig.Builder()
                .setMode(4)
                .build();
        // The manager is registered and given its file listener before the explorer is started
        // with its id.
        FileActionManager manager = new FileActionManager(config, 1);
        manager.register();
        manager.setFileChosenListener((requestCode, describer, file) -> {
            // Closes the file screens first. Managers also reload unregistered users before the
            // file is read, even if the read then fails.
            manager.finishAll();
            if (role == Role.MANAGER) {
                loadFreeAuditMembers();
            }
            byte[] bytes = BlackboardFileUtils.getInstance().readBytes(file);
            // An unreadable file stops here with a toast, and nothing is uploaded.
            if (bytes == null) {
                ToastHelper.ToastUtils.show(R.string.common_abnormal_data);
                return;
            }
            addDisposable(ClassroomFacade.getInstance().uploadExcel(bytes)
                    .withLoading(new LoadingDialogCallback())
                    .subscribe(new ValueListener.ValueListenerBase() {
                        @Override
                        public void onValue(Object o) {
                            onTableParsed((OcrTransferPacket.ResponseData) o);
                        }

                        public void onTableParsed(OcrTransferPacket.ResponseData data) {
                            List<Contact> items = data.getOcrTableItemList();
                            // The parsed contacts are copied into an ArrayList for the edit
                            // screen.
                            ClassImportEditActivity.start(ClassAllMembersActivity.this, classroom.getId(), new ArrayList<>(items));
                        }
                    }));
        });
        FileExplorerActivity.Companion.start(this, manager.getId(), REQUEST_CODE_IMPORT_EXCEL);
    }

    @Override
    public void onBackground() {
        ContentUtils.openBindCloudTeach(this, classroom.getId());
    }

    @Override
    public void onForeground() {
        // 地址分发
        ArrayList<UnregisterUser> unClaimed = new ArrayList<>(unregisteredMembers);
        // The distribution list puts unregistered users first, then teacher and member rows, which
        // is the reverse of onImportContact's order.
        if (!teacherAndManagerMembers.isEmpty()) {
            unClaimed.addAll(teacherAndManagerMembers);
        }
        AddressDistributionActivity.start(this, unClaimed, classroom.getId());
    }

    @Override
    public void onMemberLongPress(View view, final String contact) {
        // One popup is created lazily and reused; only its provider is replaced on each press.
        if (actionDialog == null) {
            actionDialog = new PopupMenu(this);
        }

        MenuProvider provider = new MenuProvider() {
            @Override
            public List<MenuItem> getItems() {
                List<MenuItem> itemList = new ArrayList<>();
                MenuItem deleteItem = new MenuItem();
                deleteItem.setResId(R.string.delete);
                // The single Delete item's listener is built from onDeleteMember and the pressed
                // contact string. onDeleteMember passes its number to removeMember as the mobile
                // to remove.
                deleteItem.setListener(new AllMembersItemClickListener(this::onDeleteMember, contact));
                itemList.add(deleteItem);
                return itemList;
            }

            final void onDeleteMember(String number, View v) {
                removeMember(classroom.getId(), number);
            }
        };
        actionDialog.setProvider(provider);
        actionDialog.showFromProvider(view);
    }

    @Override
    public void onUnregisterRemind(UnregisterUser user, View view) {
        // A null user is ignored; otherwise only that user's mobile gets the reminder.
        if (user == null) {
            return;
        }

        showRemindDialog(Collections.singletonList(user.getMobile()));
    }

    @Override
    public void onUnregisterRemove(UnregisterUser user, View view) {
        if (user != null) {
            showCallDialog(user);
        }
    }

    private void showRemindDialog(List<String> numbers) {
        BottomDialog.Builder dialog = (BottomDialog.Builder) BottomDialogService.getInstance().createDialog(this)
                .setTitle(R.string.want_to_remind_someone_to_join_class);
        dialog.addItem(R.string.btn_ding_call, dialog1 -> {
                    sendRemind(numbers, true);
                    dialog1.dismiss();
                }, null)
                .addItem(R.string.btn_ding_sms, dialog12 -> {
                    sendRemind(numbers, false);
                    dialog12.dismiss();
                }, null)
                .addItem(R.string.common_cancel, BottomDialog::dismiss, null)
                .setCancelable(true).show(getSupportFragmentManager(), "noticeDialog");
    }

    private void sendRemind(List<String> numbers, boolean isVoice) {
        // A null classroom sends an empty class id, and isVoice picks the "VOICE" or "SMS"
        // channel. Only a true result shows a toast; false stays silent.
        addDisposable(ClassroomFacade.getInstance()
                .sendDingNotification(classroom == null ? "" : classroom.getId(), isVoice ? "VOICE" : "SMS", numbers)
                .subscribe(new ValueListener.ValueListenerBase() {
                    @Override
                    public void onValue(Object o) {
                        onRemindSent((Boolean) o);
                    }

                    public void onRemindSent(Boolean result) {
                        if (result) {
                            ToastHelper.ToastUtils.show(getString(R.string.class_unregister_notice_send_success));
                        }
                    }
                }));
    }

    private void showCallDialog(UnregisterUser member) {
        BottomDialog.Builder dialog = (BottomDialog.Builder) BottomDialogService.getInstance().createDialog(this)
                .setTitle(R.string.want_to_call_someone_to_join_class);
        // The only item is labelled with the raw mobile; a blank number shows a toast instead of
        // dialing.
        dialog.addItem(String.format("%s", member.getMobile()), dialog1 -> {
                    if (StringHelper.isNotBlank(member.getMobile())) {
                        dialog1.dismiss();
                        ContentUtils.callPhone(this, member.getMobile());
                    } else {
                        ToastHelper.ToastUtils.show(R.string.not_phone_call);
                    }
                    dialog1.dismiss();
                }, null)
                .addItem(R.string.common_cancel, BottomDialog::dismiss, null)
                .setCancelable(true).show(getSupportFragmentManager(), "callDialog");
    }

    // 邀请成员
    private void openInvite() {
        ClassInviteActivity.launch(this, classroom.getId());
    }

    private void refreshMemberList() {
        // Re-binds the adapter to the current classroom and shared list, and keeps the apply link
        // in step with pending join requests.
        memberAdapter.updateData(classroom, unregisteredMembers, false);
        tvApply.setVisibility(classroom.getWantJoinMembers().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * A null response keeps the previous unregistered list; an empty one clears it.
     */
    private void loadFreeAuditMembers() {
        addDisposable(ClassroomFacade.getInstance().getUnregisterUsers(classroom.getId())
                .subscribe(new ValueListener.ValueListenerBase() {
                    @Override
                    public void onValue(Object o) {
                        onUnregisterUsersLoaded((List) o);
                    }

                    public void onUnregisterUsersLoaded(List<UnregisterUser> freeAuditMembers) {
                        if (freeAuditMembers == null) {
                            return;
                        }
                        // Cleared and refilled in place because the adapter was handed this same
                        // list. The teacher list is then rebuilt from the current classroom.
                        unregisteredMembers.clear();
                        unregisteredMembers.addAll(freeAuditMembers);
                        refreshMemberList();
                        // 分发地址列表
                        buildTeacherAndManagerList();
                    }
                }));
    }

    private void loadBindChildren() {
        // Classrooms not bound to the cloud skip the request, leaving the adapter's bound names as
        // they were.
        if (!classroom.isBindCloud()) {
            return;
        }
        addDisposable(ClassroomFacade.getInstance().getBindCloudChildren(classroom.getId())
                .subscribe(new ValueListener.ValueListenerBase() {
                    @Override
                    public void onValue(Object o) {
                        onBindChildrenLoaded((List) o);
                    }

                    public void onBindChildrenLoaded(List<MemberBindResponse> data) {
                        Map<String, List<String>> teaMap = new HashMap<>();
                        // One entry per user id; a repeated id keeps the children of its last
                        // entry.
                        for (MemberBindResponse bind : data) {
                            teaMap.put(bind.getUserId(), bind.getBindChildren());
                        }
                        bindChildrenMap = teaMap;
                        memberAdapter.setBindNames(teaMap);
                    }
                }));
    }

    private void removeMember(String class_id, final String mobile) {
        addDisposable(ClassroomFacade.getInstance()
                .removeUnregisterUser(class_id, mobile)
                .subscribe(new ValueListener.ValueListenerBase() {
                    @Override
                    public void onValue(Object o) {
                        onRemoved((BooleanResponse) o);
                    }

                    public void onRemoved(BooleanResponse response) {
                        // A failed response leaves the list unchanged.
                        if (response.isSuccessful()) {
                            for (UnregisterUser user : unregisteredMembers) {
                                if (StringUtils.equalsNullSafe(user.getMobile(), mobile)) {
                                    // Only the first row whose mobile matches, compared
                                    // null-safely, is removed. Breaking right after the removal
                                    // stops the for-each before it steps over the changed list.
                                    unregisteredMembers.remove(user);
                                    refreshMemberList();
                                    break;
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Despite the name, this collects members other than teachers and managers plus the teachers,
     * as UnregisterUser rows. A null address becomes an empty string.
     */
    private void buildTeacherAndManagerList() {
        if (classroom == null) {
            return;
        }
        // Cleared first so that repeated loads do not add duplicate rows.
        teacherAndManagerMembers.clear();
        if (!classroom.getMembersExpectTeacherAndManager().isEmpty()) {
            teacherAndManagerMembers.addAll(ContentUtils.mapList(classroom.getMembersExpectTeacherAndManager(),
                    (Transformer<User, UnregisterUser>) input -> new UnregisterUser(input.getMobile(),
                            input.getDisplayName(), input.getAddress() == null ? "" : "" + input.getAddress())));
        }

        if (!classroom.getTeachers().isEmpty()) {
            teacherAndManagerMembers.addAll(ContentUtils.mapList(classroom.getTeachers(),
                    (Transformer<RoomMember, UnregisterUser>) input -> new UnregisterUser(input.getMobile(),
                            input.getDisplayName(), input.getAddress() == null ? "" : "" + input.getAddress())));
        }
    }

    private void requestFreeAudit(final String class_id) {
        addDisposable(ClassroomFacade.getInstance().fetchFreeAuditMembers(class_id)
                .subscribe(new ValueListener.ValueListenerBase() {
                    @Override
                    public void onValue(Object o) {
                        onFreeAuditLoaded((ClassroomFreeAuditMembersResponse) o);
                    }

                    public void onFreeAuditLoaded(ClassroomFreeAuditMembersResponse response) {
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a manager with a loaded classroom triggers the free-audit fetch when the screen is
        // destroyed.
        if (role == Classroom.Role.MANAGER && classroom != null) {
            requestFreeAudit(classroom.getId());
        }
    }
}
