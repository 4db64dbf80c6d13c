/*
 * Shows one classroom member's profile (avatar, display name, role, subject) and the actions the
 * viewer may take on that member. start packs the viewer's role, the member, the class id and
 * isSelf into extras. onPrepareData reads them, finds the classroom locally, then fetches a fresh
 * copy of the member. onBackground writes the role label and calls onForeground, which sets each
 * row's visibility and click handler from the viewer's role, the member's role, isSelf and the
 * classroom's manager id. Edits go through the presenter, which answers through the View
 * callbacks; onRefresh and the member fetch may replace user, role and classroom, and each then
 * redraws.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.common.module.facade.service.impl.InputDialogService;
import com.common.module.facade.service.impl.SingleSelectDialogService;
import org.ixnozo.blackboard.android.util.KeyboardUtils;
import com.common.module.view.dialog.InputDialog;
import com.common.module.view.dialog.SingleSelectDialog;
import com.common.module.view.dialog.SingleSelectListener;
import com.common.module.view.ToastUtils;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.http.request.UsersInClassroomRequest;
import com.ixravel.logic.http.response.ExistDisplayNameResponse;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.activity.PrivateChatRoomActivity;
import org.ixnozo.blackboard.android.features.classroom.addressbook.ClassroomMemberPresenter;
import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.mvp.MvpActivity;
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.SchoolOptionUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * Acts as the presenter's View: the presenter calls back onMemberRemoved, onSubjectUpdated,
 * onDisplayNameChecked and onDisplayNameSet after each request made from the dialogs below.
 */
public class ClassMemberInfoActivity extends MvpActivity<ClassroomMemberPresenter> implements View.OnClickListener,
        ClassroomMemberPresenter.View {

    /**
     * Filled from the layout by ClassMemberInfoActivity_ViewBinding, which also sets them back to
     * null in unbind, so they are only usable between those two points.
     */
    @BindView(R.id.title_view)
    TitleView                  titleView;
    @BindView(R.id.ll_portrait)
    LinearLayout               llPortrait;
    @BindView(R.id.iv_portrait)
    ImageView                  ivPortrait;
    @BindView(R.id.ll_name)
    LinearLayout               llName;
    @BindView(R.id.tv_name)
    TextView                   tvName;
    @BindView(R.id.iv_name_next)
    ImageView                  ivNameNext;
    @BindView(R.id.ll_role)
    LinearLayout               llRole;
    @BindView(R.id.tv_role)
    TextView                   tvRole;
    @BindView(R.id.iv_role_next)
    ImageView                  ivRoleNext;
    @BindView(R.id.tv_role_tips)
    TextView                   tvRoleTips;
    @BindView(R.id.ll_subject)
    LinearLayout               llSubject;
    @BindView(R.id.tv_subject)
    TextView                   tvSubject;
    @BindView(R.id.iv_subject_next)
    ImageView                  ivSubjectNext;
    @BindView(R.id.tv_phone)
    TextView                   tvPhone;
    @BindView(R.id.tv_slip)
    TextView                   tvSlip;
    @BindView(R.id.rl_kick_out)
    RelativeLayout             rlKickOut;

    /**
     * The member on display, not the viewer; onRefresh and the callback in finishRefresh swap in
     * newer copies with the same id.
     */
    private User                        user;
    /**
     * True when the viewer is looking at their own entry; read once from extras and never changed,
     * so it gates the self-only and not-self rows for the screen's whole life.
     */
    private boolean                     isSelf;
    /**
     * Stays null when the local lookup in initExtras finds nothing; onRefresh replaces it with a
     * freshly loaded copy.
     */
    private Classroom                   classroom;
    private String                      classroomId;
    private InputDialog.Builder         editNameDialog;
    /**
     * The viewer's role, taken from the extras and possibly null if that extra is absent, in which
     * case onForeground changes nothing; onRefresh may lower MANAGER to ADMIN.
     */
    private Classroom.Role              role               = Classroom.Role.COMMON;
    /**
     * Built on the first subject click and reused afterwards, so its item list reflects the stage
     * and subject at that first click.
     */
    private SingleSelectDialog.Builder  subjectDialog;
    /**
     * Unlike the other two builders, this one is rebuilt on every kick-out click.
     */
    private InputDialog.Builder         moveOutDialog;

    /**
     * The extra keys must match those read in initExtras; the caller receives results under
     * request code 200.
     */
    public static void start(Activity activity, Classroom.Role role, User user, String classId, boolean isSelf) {
        Intent intent = new Intent(activity, ClassMemberInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_ROLE", role);
        bundle.putSerializable("user", user);
        bundle.putString("extra_class_id", classId);
        bundle.putBoolean("isSelf", isSelf);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 200);
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        // The layout must be set before initExtras, because initExtras writes straight into the
        // bound views.
        this.setContentView(R.layout.activity_class_member_info);
        this.dispatchDelegateEvent();
        this.initExtras();
        this.initTitleView();
        // Draws the screen once from the extras data, before the member fetch in finishRefresh
        // gives a newer copy.
        this.onBackground();
        // classroomId is still blank when initExtras returned before assigning it, so the kick-out
        // row is hidden.
        if (StringHelper.isBlank(classroomId)) {
            rlKickOut.setVisibility(View.GONE);
        }
        this.finishRefresh();
    }

    private void initExtras() {
        Bundle extras = this.getIntent().getExtras();
        // Without extras there is nothing to show, so the screen closes.
        if (extras == null) {
            this.finish();
            return;
        }
        this.role = (Classroom.Role) extras.getSerializable("KEY_ROLE");
        this.user = ((User) extras.getSerializable("user"));
        this.isSelf = extras.getBoolean("isSelf");
        // With no user in the extras, the name, role and subject views keep their layout defaults.
        if (user != null) {
            ImageLoaderUtils.loadAvatar(this, user.getAvatar(), ivPortrait);
            tvName.setText(user.getDisplayName());
            tvRole.setText(user.getClassroomRole().name());
            // An empty subject shows the no_set string instead of a blank line.
            tvSubject.setText(StringHelper.isEmpty(user.getSubject()) ? getString(R.string.no_set) : user.getSubject());
        }

        List<Classroom> list = ClassroomFacade.getInstance().getClassroomsByIds(Collections
                .singletonList(extras.getString("extra_class_id")), true);
        // An empty result leaves classroom null, which closes the screen just below.
        if (!list.isEmpty()) classroom = list.get(0);

        this.role = (Classroom.Role) this.getIntent().getExtras().getSerializable("KEY_ROLE");
        if (classroom == null) {
            this.finish();
            return;
        }
        // The portrait click is wired only once a classroom is found, unlike the other rows, which
        // onForeground wires.
        llPortrait.setOnClickListener(this);
        // classroomId comes from the loaded classroom rather than the raw extra; the presenter
        // calls and the member fetch use it.
        classroomId = classroom.getId();
    }

    // Shows or hides the editable rows according to the viewer's role and the member's role
    private void onForeground() {
        if (user == null) return;
        if (role == null) return;
        Classroom.Role userRole = user.getClassroomRole();

        // classroom is null when initExtras found no local classroom and finished the screen.
        final boolean isBindCloud = classroom != null && classroom.isBindCloud();

        // Example: a viewer with role ADMIN counts as owner only if their user id equals
        // classroom.getManagerId().
        final boolean isOwner = role == Classroom.Role.MANAGER || (
                classroom != null && StringUtils.equals(Myself.get().getUserId(), classroom.getManagerId()));
        // Example: viewer MANAGER with member ADMIN gives true; viewer MANAGER with member COMMON
        // gives false.
        final boolean canEditName = role == Classroom.Role.MANAGER
                && (userRole == Classroom.Role.MANAGER || userRole == Classroom.Role.ADMIN);
        final boolean isTeacherSelf = role == Classroom.Role.ADMIN && isSelf;
        final boolean isTeacher = role == Classroom.Role.MANAGER || role == Classroom.Role.ADMIN;

        final boolean isAdminRole = userRole == Classroom.Role.MANAGER || userRole == Classroom.Role.ADMIN;

        // Example: role ADMIN, isSelf true, member ADMIN makes canEditName false but isTeacherSelf
        // true, so the name row stays tappable.
        if (!(canEditName || isTeacherSelf)) {
            ivNameNext.setVisibility(View.GONE);
            llName.setOnClickListener(null);
            llName.setEnabled(false);
        } else {
            ivNameNext.setVisibility(View.VISIBLE);
            llName.setOnClickListener(this);
            llName.setEnabled(true);
        }

        // The role row is visible to MANAGER and ADMIN viewers, but the next block makes it
        // tappable only for an owner looking at someone else.
        if (isTeacher) {
            llRole.setVisibility(View.VISIBLE);
        } else {
            llRole.setVisibility(View.GONE);
        }

        if (isOwner && !isSelf) {
            ivRoleNext.setVisibility(View.VISIBLE);
            tvRoleTips.setVisibility(View.VISIBLE);
            llRole.setOnClickListener(this);
            llRole.setEnabled(true);
        } else {
            ivRoleNext.setVisibility(View.GONE);
            tvRoleTips.setVisibility(View.GONE);
            llRole.setOnClickListener(null);
            llRole.setEnabled(false);
        }

        // The subject row appears only when a MANAGER or ADMIN viewer looks at a MANAGER or ADMIN
        // member; it is editable for an owner or for an ADMIN viewing themself.
        if (isTeacher && isAdminRole) {
            llSubject.setVisibility(View.VISIBLE);
            if (!isOwner && !isTeacherSelf) {
                ivSubjectNext.setVisibility(View.GONE);
                llSubject.setOnClickListener(null);
                llSubject.setEnabled(false);
            } else {
                ivSubjectNext.setVisibility(View.VISIBLE);
                llSubject.setOnClickListener(this);
                llSubject.setEnabled(true);
            }
        } else {
            llSubject.setVisibility(View.GONE);
        }

        // Example: a COMMON viewer who is not owner hides the phone row; an ADMIN viewer sees it
        // for anyone but themself.
        if (((!isOwner) && (role != Classroom.Role.ADMIN)) || isSelf) {
            tvPhone.setVisibility(View.GONE);
            tvPhone.setOnClickListener(null);
        } else {
            tvPhone.setVisibility(View.VISIBLE);
            tvPhone.setOnClickListener(this);
        }

        // Example: a COMMON viewer sees the private-message row for an ADMIN member but not for
        // another COMMON member.
        if (!isSelf && !(role == Classroom.Role.COMMON && userRole == Classroom.Role.COMMON)) {
            tvSlip.setVisibility(View.VISIBLE);
            tvSlip.setOnClickListener(this);
        } else {
            tvSlip.setVisibility(View.GONE);
            tvSlip.setOnClickListener(null);
        }

        // Kick-out is offered only to an owner viewing someone else; this can undo the hide done
        // in onPrepareData when onBackground runs again later.
        if (isOwner && !isSelf) {
            rlKickOut.setVisibility(View.VISIBLE);
            rlKickOut.setOnClickListener(this);
        } else {
            rlKickOut.setVisibility(View.GONE);
            rlKickOut.setOnClickListener(null);
        }

    }

    private void showEditNameDialog(String displayName) {
        // The builder is made once. Cancel only dismisses it; confirm with unchanged text closes
        // it without a request, and empty text shows a toast and keeps it open.
        if (editNameDialog == null) {
            editNameDialog = InputDialogService.getInstance().createDialog(this)
                    .setTitle(R.string.class_modify_member_name)
                    .setHint(R.string.input_display_in_class, null)
                    .addButton(getString(R.string.dialog_cancel), (dialog, text) -> dialog.dismiss(), null)
                    .addButton(getString(R.string.confirm), (dialog, text) -> {
                        if (StringUtils.equalsNullSafe(displayName, text)) {
                            dialog.dismiss();
                            return;
                        }
                        if (StringHelper.isNotEmpty(text)) {
                            // Availability is checked first; the answer arrives in
                            // onDisplayNameChecked, and the dialog stays open until
                            // onDisplayNameSet succeeds.
                            presenter.checkDisplayName(classroomId, user.getId(), text);
                        } else ToastUtils.show(R.string.name_not_null);
                    }, null);
        }
        // On every show the input is refilled with the current name, and the soft keyboard is
        // raised shortly after the dialog appears. The edit text is null-checked because it may
        // not exist yet.
        editNameDialog
                .setInputText(displayName)
                .setOnShowListener(dialog -> {
                    if (editNameDialog.getEditText() != null) KeyboardUtils.showSoftInputDelayed(editNameDialog.getEditText(), 20);
                })
                .show(getSupportFragmentManager(), "editDialog");
    }

    private void onBackground() {
        // A null role, or one outside these four, keeps the previous label, which initExtras set
        // to the enum's name().
        if (user != null) {
            if (user.getClassroomRole() != null) {
                if (user.getClassroomRole().equals(Classroom.Role.COMMON)) {
                    tvRole.setText(R.string.normal_member);
                } else if (user.getClassroomRole().equals(Classroom.Role.SPEAKABLE)) {
                    tvRole.setText(R.string.speakable_member);
                } else if (user.getClassroomRole().equals(Classroom.Role.ADMIN)) {
                    tvRole.setText(R.string.teacher_member);
                } else if (user.getClassroomRole().equals(Classroom.Role.MANAGER)) {
                    tvRole.setText(R.string.admin_member);
                }
            }
        }
        // The label comes first, then onForeground resets every row's visibility and handlers.
        onForeground();
    }


    private void initTitleView() {
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());
        // The title depends on isSelf, which initExtras must already have read.
        titleView.setTitleText(isSelf ? R.string.me_in_class : R.string.me_setting_person_info);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks look only at resultCode, not requestCode, so the same codes from any started
        // screen act here; 4390 is passed on to this screen's caller before it closes.
        if (resultCode == 4390) {
            this.setResult(4390);
            this.finish();
        }
        if (resultCode == 4384) {
            if (editNameDialog != null) editNameDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to EventDispatcher before it is handled.
        EventDispatcher.onViewClick(v);
        switch (v.getId()) {
            case R.id.ll_portrait:
                Message message = new Message();
                message.setSender(user);
                ArrayList<Image> images = new ArrayList<>();
                // The pager gets a one-item list holding just the avatar URL.
                images.add(new Image(user.getAvatar(), ""));
                ImagePagerActivity.startAt(this, images);
                break;
            case R.id.ll_name:
                // A second role check guards the dialog, on top of onForeground's rule for when
                // the row is tappable.
                if ((role == Classroom.Role.MANAGER || role == Classroom.Role.ADMIN) &&
                        (user.getClassroomRole() == Classroom.Role.ADMIN || user.getClassroomRole() == Classroom.Role.MANAGER)) {
                    showEditNameDialog(user.getDisplayName());
                }
                break;
            case R.id.ll_role:
                // SetClassRoleActivity gets the classroom's cloud flag; its result may come back
                // through onActivityResult.
                SetClassRoleActivity.start(this, classroomId, user, classroom.isBindCloud());
                break;
            case R.id.ll_subject:
                // A missing classroom gives an empty stage to SchoolOptionUtils.
                final String stage = classroom == null ? "" : classroom.getStage();
                if (subjectDialog == null) {
                    subjectDialog = SingleSelectDialogService.getInstance().createDialog(this)
                            .setTitle(R.string.class_set_subject)
                            .setData(SchoolOptionUtils.getSubjectItems(stage, user.getSubject()))
                            .setSelectListener((SingleSelectListener) bean -> {
                                // A null selection does nothing; the outcome arrives in
                                // onSubjectUpdated.
                                if (bean != null) presenter.updateMemberSubject(classroomId, user.getId(), bean.getName());
                            })
                            .setCancelable(true);
                }

                subjectDialog.show(getSupportFragmentManager(), "select_subject");
                break;
            case R.id.tv_slip:
                if (!StringHelper.isBlank(classroomId)) {
                    PrivateChatRoomActivity.start(this, user);
                }
                break;
            case R.id.tv_phone:
                // Robot users and members with a blank mobile get the same not_phone_call toast;
                // otherwise ContentUtils dials the number.
                if (user != null) {
                    if (user.getUserType().equals(User.UserType.ROBOT)) {
                        ToastUtils.show(R.string.not_phone_call);
                    } else {
                        if (StringHelper.isNotBlank(user.getMobile())) {
                            ContentUtils.callPhone((Context) this, user.getMobile());
                        } else {
                            ToastUtils.show(R.string.not_phone_call);
                        }
                    }
                }
                break;
            case R.id.rl_kick_out:
                // finishLoadMore builds and shows the kick-out confirmation dialog.
                finishLoadMore();
                break;
        }
    }

    private void finishLoadMore() {
        // It does nothing while classroomId is empty. The confirmation names the member, and the
        // input is capped at 20 characters.
        if (!TextUtils.isEmpty(classroomId)) {
            String sureMoveOut = getString(R.string.sure_move_out_class, user.getDisplayName());
            moveOutDialog = InputDialogService.getInstance().createDialog(this)
                    .setTitle(sureMoveOut)
                    .setContent(sureMoveOut)
                    .setHint(R.string.remove_class_hints, null)
                    .setMaxLength(20, false)
                    .addButton(R.string.dialog_cancel, (dialog, text) -> {
                        dialog.dismiss();
                        assert moveOutDialog != null;
                        KeyboardUtils.hideSoftInput(this, moveOutDialog.getEditText());
                    }, null)
                    .addButton(R.string.dialog_confirm, (dialog, text) -> {
                        // ADMIN members go through removeMember; every other role goes through
                        // addMember (the presenter's kick-out, leaveClassroomAsParent).
                        if (user.getClassroomRole() == Classroom.Role.ADMIN) {
                            // The typed text is passed as the third argument; the outcome arrives
                            // in onMemberRemoved.
                            presenter.removeMember(classroomId, user.getId(), text);
                        } else {
                            presenter.addMember(classroomId, user.getId(), text);
                        }
                        assert moveOutDialog != null;
                        KeyboardUtils.hideSoftInput(this, moveOutDialog.getEditText());
                        dialog.dismiss();
                    }, null);
            moveOutDialog.show(getSupportFragmentManager(), "move_out_class_dialog");
        }
    }

    protected ClassroomMemberPresenter newPresenter() {
        return new ClassroomMemberPresenter(this);
    }

    /**
     * MvpActivity asks for the presenter here, and this hands it newPresenter's instance, built
     * with this activity as its View.
     */
    @Override
    protected ClassroomMemberPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onRefresh() {
        // The local variable shadows the field; nothing changes if the facade returns no
        // classroom.
        Classroom classroom = ClassroomFacade.getInstance().getClassroom(classroomId, true);
        if (classroom != null) {
            this.classroom = classroom;
            this.classroomId = classroom.getId();

            // user must be non-null here. If no member has a matching id, user keeps its old
            // value.
            final String userId = user.getId();
            List<? extends User> members = classroom.getMembers();
            for (User member : members) {
                if (userId.equals(member.getId())) {
                    this.user = member;
                }
            }

            tvName.setText(user.getDisplayName());
            tvSubject.setText(StringHelper.isEmpty(user.getSubject()) ? getString(R.string.no_set) : user.getSubject());

            // When a MANAGER viewer sees another member as MANAGER (the class was handed over), the
            // viewer's role is lowered to ADMIN, so the owner-only rows depend on the manager-id
            // check instead. Any other viewer keeps its role.
            if (role == Classroom.Role.MANAGER && !Myself.get().getUserId().equals(user.getId())
                    && user.getClassroomRole() == Classroom.Role.MANAGER) {
                role = Classroom.Role.ADMIN;
            }

            onBackground();
        }
    }

    @Override
    public void onMemberRemoved(boolean isRemoved) {
        if (isRemoved) {
            ToastUtils.show(R.string.class_delete_member);
            finish();
        }
    }


    @Override
    public void onSubjectUpdated(String subject, boolean isSuccess) {
        // The label shows the subject returned by the presenter; a failure changes nothing.
        if (isSuccess) {
            tvSubject.setText(StringHelper.isEmpty(subject) ? getString(R.string.no_set) : subject);
            ToastUtils.show(R.string.common_update_success);
        }
    }

    @Override
    public void onDisplayNameChecked(String classId, String displayName, ExistDisplayNameResponse response) {
        // If the name is taken, the server's description is shown when present and the dialog
        // stays open for another try.
        if (response.isExist()) {
            if (!TextUtils.isEmpty(response.getDesc())) {
                ToastUtils.show(response.getDesc());
            }
        } else {
            // A free name is saved, with isSelf passed along to the presenter.
            presenter.setDisplayName(classId, displayName, user.getId(), isSelf);
        }
    }

    @Override
    public void onDisplayNameSet(boolean isSuccess, String displayName) {
        if (isSuccess) {
            // On success the edit dialog closes; a failure keeps it open with the typed text.
            if (editNameDialog != null) editNameDialog.dismiss();
            ToastUtils.show(R.string.common_update_success);
        }
    }

    /**
     * With no user there is no id to ask for. The request names this classroom and just this
     * member's id, and addDisposable ties the subscription to the activity.
     */
    private void finishRefresh() {
        if (this.user == null) return;
        List<String> list = new ArrayList<>();
        list.add(this.user.getId());
        this.addDisposable(ClassroomFacade.getInstance().fetchUsersInClassroom(
                new UsersInClassroomRequest(classroomId, list))
                .observe(new ValueListener.Base() {
                    @Override
                    public void onValue(Object o) {
                        // This is an unchecked cast; a value that is not a List would throw
                        // ClassCastException.
                        onMembersLoaded((List<User>) o);
                    }

                    public void onMembersLoaded(List<User> users) {

                        // An empty answer, or one arriving after the activity is destroyed, is
                        // ignored; otherwise the first entry becomes the shown member and the
                        // screen is redrawn.
                        if (users != null && !users.isEmpty() && !isActivityDestroyed()) {
                            ClassMemberInfoActivity.this.user = users.get(0);
                            ClassMemberInfoActivity.this.tvName.setText(ClassMemberInfoActivity.this.user.getDisplayName());
                            ClassMemberInfoActivity.this.tvSubject.setText(
                                    StringHelper.isEmpty(ClassMemberInfoActivity.this.user.getSubject())
                                            ? getString(R.string.no_set) : ClassMemberInfoActivity.this.user.getSubject());
                            ClassMemberInfoActivity.this.onBackground();
                        }
                    }
                }));
    }
}
