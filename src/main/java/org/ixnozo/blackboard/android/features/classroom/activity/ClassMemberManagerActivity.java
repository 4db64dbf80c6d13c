/*
 * Screen where a classroom manager reviews pending requests to join or quit the class named by the
 * "extra_class_id" extra. onPrepareData binds views, sets the title, creates the adapter and
 * starts the fetch, and only then registers the listeners. Each fetch refills applyJoinUsers,
 * applyQuitUsers and the grouped memberManageList, resets the two selected-id lists and refreshes
 * the expandable list. Group and child checkbox callbacks edit joinSelectedIds and
 * quitSelectedIds, which drive the bottom bar's counts. The two buttons send the selected ids as
 * batch join and quit audits; each audit reloads the list and closes the screen once nothing is
 * pending.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.skin.SkinExpandableListView;
import com.common.module.view.ToastHelper;
import com.ixravel.commons.Task;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.facade.ClassroomFacade;
import org.ixnozo.blackboard.protocol.request.BatchAuditJoinClassroomRequest;
import org.ixnozo.blackboard.protocol.request.BatchAuditQuitClassroomRequest;
import com.ixravel.logic.http.response.AuditUserResponse;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.User;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.classroom.adapter.MemberExpandableAdapter;
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView;
import org.ixnozo.blackboard.android.model.MemberManage;
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

public class ClassMemberManagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Type codes that the adapter's check callbacks pass to tell the join group from the quit
     * group; onForeground and toggleSelection compare the callback's type argument against them.
     */
    private static final int TYPE_JOIN = 0;
    private static final int TYPE_QUIT = 1;
    @BindView(R.id.title_view)
    TitleView titleView;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;

    @BindView(R.id.elv_contacts)
    SkinExpandableListView elvContacts;

    @BindView(R.id.in_class_black)
    BlankFillView inClassBlack;

    @BindView(R.id.bt_ignore)
    TextView btIgnore;
    @BindView(R.id.bt_consent)
    TextView btConsent;

    @BindView(R.id.ll_consent_part)
    LinearLayout llConsentPart;

    private MemberExpandableAdapter contactsAdapter;

    /**
     * Pending applicants as last fetched. They are cleared and refilled on every handled load, and
     * whether they are empty decides when updateBottomBar runs its callback and when an audit
     * result closes the screen.
     */
    private List<User> applyJoinUsers = new ArrayList<>();
    private List<User> applyQuitUsers = new ArrayList<>();
    /**
     * Grouped rows built from the two applicant lists; the adapter receives this same list
     * instance at creation and again on each refresh.
     */
    private List<MemberManage> memberManageList = new ArrayList<>();
    /**
     * Ids currently checked in each group; submitAudit sends only these.
     */
    private List<String> joinSelectedIds;
    private List<String> quitSelectedIds;

    private String classId;

    /**
     * Decision values passed to submitAudit: the consent button sends joinAgree (true) and the
     * ignore button sends quitAgree (false), and each applies to both groups alike.
     */
    private boolean joinAgree = true;
    private boolean quitAgree = false;
    /**
     * True until the first fetch is handled, so only that first load starts with every applicant
     * preselected.
     */
    private boolean firstLoad = true;

    /**
     * Opens this screen for one classroom; initViews reads the id back from the same
     * "extra_class_id" key.
     */
    public static void start(Activity activity, String classId) {
        Intent intent = new Intent(activity, ClassMemberManagerActivity.class);
        intent.putExtra("extra_class_id", classId);
        activity.startActivity(intent);
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_class_member_manager);
        ButterKnife.bind(this);
        // initViews sets classId and contactsAdapter, so it must run before loadAuditList and
        // onForeground, which read them.
        onBackground();
        initViews();
        // No callbacks are passed here, so the first load only fills the list and the bottom bar.
        loadAuditList(null, null);
        onForeground();
    }

    private void initViews() {
        classId = getIntent().getStringExtra("extra_class_id");
        elvContacts.setGroupIndicator(null);
        inClassBlack.setImageResource(R.drawable.ic_blank_member)
                .setContentText(getString(R.string.not_class_member));

        contactsAdapter = new MemberExpandableAdapter(this, memberManageList);
        elvContacts.setAdapter(contactsAdapter);

        joinSelectedIds = new ArrayList<>();
        quitSelectedIds = new ArrayList<>();
    }

    private void onForeground() {

        // setAll... receives the inverted flag, so a callback with checked true clears that group
        // and one with false selects every applicant in it.
        contactsAdapter.setGroupCheckListener(((checked, type) -> {
            if (type == TYPE_JOIN) {
                setAllJoinSelected(!checked);

            } else if (type == TYPE_QUIT) {
                setAllQuitSelected(!checked);
            }
            // The adapter is refreshed with the new selection before the bar is updated; the toast
            // callback runs only when no applicants are pending at all.
            contactsAdapter.refresh(memberManageList, joinSelectedIds, quitSelectedIds);

            updateBottomBar(() -> ToastHelper.ToastUtils.show(R.string.handle_all_success));

        }));


        // A single row tap flips one id in the list that matches its type.
        contactsAdapter.setChildCheckListener(((id, type) -> {
            toggleSelection(type, id);
            contactsAdapter.refresh(memberManageList, joinSelectedIds, quitSelectedIds);

            updateBottomBar(() -> ToastHelper.ToastUtils.show(R.string.handle_all_success));

        }));
        btIgnore.setOnClickListener(this);
        btConsent.setOnClickListener(this);


    }

    /**
     * Clears the join selection and, when checked is true, refills it with the id of every pending
     * join applicant.
     */
    private void setAllJoinSelected(boolean checked) {

        joinSelectedIds.clear();
        if (checked) {
            for (User user : applyJoinUsers) {
                joinSelectedIds.add(user.getId());
            }
        }

    }

    private void setAllQuitSelected(boolean checked) {
        quitSelectedIds.clear();
        if (checked) {
            for (User user : applyQuitUsers) {
                quitSelectedIds.add(user.getId());
            }
        }
    }

    /**
     * On the first load, 3 join and 2 quit applicants give 3 and 2 selected ids. Later loads,
     * which follow an audit, start with nothing selected.
     */
    private void initSelection(List<User> applyJoinUsers, List<User> applyQuitUsers) {
        if (firstLoad) {
            joinSelectedIds.clear();
            for (User user : applyJoinUsers) {
                joinSelectedIds.add(user.getId());
            }
            quitSelectedIds.clear();
            for (User user : applyQuitUsers) {
                quitSelectedIds.add(user.getId());
            }
            firstLoad = false;
        } else {
            joinSelectedIds.clear();
            quitSelectedIds.clear();
        }
    }

    /**
     * Uses contains and then remove(Object) or add, so repeated toggles keep each id at most once;
     * a type other than the two codes changes nothing.
     */
    private void toggleSelection(int type, String id) {
        if (type == TYPE_JOIN) {
            if (joinSelectedIds.contains(id)) {
                joinSelectedIds.remove(id);
            } else {
                joinSelectedIds.add(id);
            }
        }

        if (type == TYPE_QUIT) {
            if (quitSelectedIds.contains(id)) {
                quitSelectedIds.remove(id);
            } else {
                quitSelectedIds.add(id);
            }
        }
    }

    /**
     * Three outcomes: with no pending applicants it runs callback if one is given; with pending
     * applicants but nothing selected it hides the consent bar; otherwise it shows the bar and
     * appends the combined count to both buttons, e.g. 2 join plus 1 quit selected gives "(3)".
     */
    private void updateBottomBar(Task callback) {
        if (applyQuitUsers.isEmpty() && applyJoinUsers.isEmpty()) {
            //没有待审核的
            if (callback != null) {
                callback.execute();
            }
        } else if (quitSelectedIds.isEmpty() && joinSelectedIds.isEmpty()) {
            llConsentPart.setVisibility(View.GONE);
        } else {
            llConsentPart.setVisibility(View.VISIBLE);
            int selected = quitSelectedIds.size() + joinSelectedIds.size();
            String suffix = selected == 0 ? "" : "(" + selected + ")";
            btConsent.setText(getString(R.string.class_apply_agree) + suffix);
            btIgnore.setText(getString(R.string.class_apply_refuse) + suffix);
        }
    }

    private void onBackground() {
        titleView.setTitleText(R.string.class_enter_out_apply);
        titleView.showBackBtn().setBackBtnOnClick(view -> finish());
    }

    private void loadAuditList(Task callback, Task defFun) {
        // The fetch shows a loading dialog, and its subscription is handed to addDisposable.
        // callback goes only to updateBottomBar, and defFun runs after the list is refreshed and
        // expanded.
        addDisposable(ClassroomFacade.getInstance().getAuditMembers(classId).withLoading(new LoadingDialogCallback())
                .subscribe(new ValueListener.ValueListenerBase<AuditUserResponse>() {
                    @Override
                    public void onValue(AuditUserResponse value) {
                        handleAuditResponse(value);
                    }

                    private void handleAuditResponse(AuditUserResponse value) {
                        // A null response or a destroyed activity leaves all lists and views as
                        // they were, and neither callback runs.
                        if (value == null || isActivityDestroyed()) {
                            return;
                        }
                        applyJoinUsers.clear();
                        applyQuitUsers.clear();
                        applyJoinUsers.addAll(value.getApplyJoin());
                        applyQuitUsers.addAll(value.getApplyQuit());
                        MemberManage mm = new MemberManage();
                        memberManageList.clear();
                        memberManageList.addAll(mm.getMemberManageList(applyJoinUsers, applyQuitUsers));

                        // Selection must be reset before the adapter refresh and the bar update,
                        // because both read the selected lists.
                        initSelection(applyJoinUsers, applyQuitUsers);
                        contactsAdapter.refresh(memberManageList, joinSelectedIds, quitSelectedIds);
                        updateBottomBar(callback);
                        // Every group is expanded after each refresh so applicants are visible
                        // without tapping a header.
                        for (int i = 0, count = contactsAdapter.getGroupCount(); i < count; i++) {
                            elvContacts.expandGroup(i);
                        }
                        if (defFun != null) {
                            defFun.execute();
                        }
                    }
                }));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void submitAudit(boolean agree) {
        // With nothing selected in either group, show a hint and send no request.
        if (joinSelectedIds.isEmpty() && quitSelectedIds.isEmpty()) {
            ToastHelper.ToastUtils.show(R.string.class_select_member_tips);
            return;
        }

        // Join and quit selections go out as two independent requests, each with its own loading
        // dialog and its own reload on success.
        if (!joinSelectedIds.isEmpty()) {
            auditJoin(joinSelectedIds, agree);
        }
        if (quitSelectedIds != null && !quitSelectedIds.isEmpty()) {
            auditQuit(quitSelectedIds, agree);
        }
    }


    private void auditQuit(List<String> ids, boolean agree) {
        BatchAuditQuitClassroomRequest request = new BatchAuditQuitClassroomRequest(classId, ids, agree);
        addDisposable(ClassroomFacade.getInstance().batchQuitClassroom(request).withLoading(new LoadingDialogCallback())
                .subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
                    @Override
                    public void onValue(BooleanResponse value) {
                        handleAuditResult(value);
                    }

                    private void handleAuditResult(BooleanResponse value) {
                        // A failed response and a destroyed activity both show the failure toast
                        // and skip the reload.
                        if (!value.isSuccessful() || isActivityDestroyed()) {
                            ToastHelper.ToastUtils.show(R.string.class_member_agree_all_fail);
                            return;
                        }
                        // This check runs before the reload, so these lists still hold the
                        // applicants as they stood when the audit was sent.
                        if (!applyQuitUsers.isEmpty() || !applyJoinUsers.isEmpty()) {
                            ToastHelper.ToastUtils.show(R.string.class_member_agree_all_success);
                        }
                        // After the refetch, defFun closes the screen when neither group has
                        // applicants left.
                        loadAuditList(null, () -> {
                            if (applyQuitUsers.isEmpty() && applyJoinUsers.isEmpty()) {
                                finish();
                            }
                        });
                    }
                }));
    }

    private void auditJoin(List<String> ids, boolean agree) {
        BatchAuditJoinClassroomRequest request = new BatchAuditJoinClassroomRequest(classId, ids, agree);
        addDisposable(ClassroomFacade.getInstance().batchAuditJoinClassroom(request).withLoading(new LoadingDialogCallback())
                .subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
                    @Override
                    public void onValue(BooleanResponse value) {
                        handleAuditResult(value);
                    }

                    private void handleAuditResult(BooleanResponse value) {
                        // Success reloads without a toast; the reload's own handler skips its work
                        // if the activity is destroyed.
                        if (!value.isSuccessful()) {
                            ToastHelper.ToastUtils.show(R.string.class_member_agree_all_fail);
                            return;
                        } else {
                            loadAuditList(null, () -> {
                                if (applyQuitUsers.isEmpty() && applyJoinUsers.isEmpty()) {
                                    finish();
                                }
                            });
                        }
                    }
                }));

    }

    @Override
    public void onClick(View v) {
        // The click is reported to EventDispatcher before the button is handled.
        EventDispatcher.onViewClick(v);
        switch (v.getId()) {
            case R.id.bt_ignore:
                submitAudit(quitAgree);
                break;

            case R.id.bt_consent:
                submitAudit(joinAgree);
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }
}
