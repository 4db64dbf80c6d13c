/*
 * Runs the dialogs for joining a classroom and acts on the user's choice, either by starting a
 * follow-up activity or by calling the presenter given to the constructor. The stored Activity is
 * the context for every dialog and activity start, and it is cast to BaseActivity to get the
 * fragment manager each dialog is shown on. Applying branches on the signed-in user's role, and a
 * teacher first picks whether to join as teacher or as parent. Reminding, cancelling and leaving
 * after a refusal each wait for a dialog button before calling the presenter.
 */
package org.ixnozo.blackboard.android.features.classroom.helper;

import android.app.Activity;

import com.baidu.mobstat.StatService;
import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.facade.service.impl.BottomDialogService;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.view.dialog.BottomDialog;
import com.common.module.view.dialog.CommonDialog;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.User;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.classroom.activity.CompleteJoinClassInfoActivity;
import org.ixnozo.blackboard.android.features.classroom.activity.ContactTeacherActivity;
import org.ixnozo.blackboard.android.features.classroom.activity.SetJoinInfoActivity;
import org.ixnozo.blackboard.android.features.classroom.addressbook.ClassroomDetailPresenter;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * Shows the dialogs around applying to join a classroom and forwards the user's choices to the presenter.
 */
public class ClassroomApplyHelper {

    /**
     * Every dialog casts this to BaseActivity, so callers must pass a BaseActivity or showing a
     * dialog fails with a ClassCastException.
     */
    private Activity activity;
    private ClassroomDetailPresenter joinPresenter;

    public ClassroomApplyHelper(Activity activity, ClassroomDetailPresenter joinPresenter) {
        this.activity = activity;
        this.joinPresenter = joinPresenter;
    }

    public void applyToJoin(Classroom currentClassroom) {
        // The apply event is recorded as soon as this is called, before any dialog opens, so it
        // counts attempts and not completed joins.
        StatService.onEvent(MainApplication.installExceptionHandler(), "invited_clz_apply_join",
                MainApplication.installExceptionHandler().getResources().getString(R.string.invited_clz_apply_join));
        showJoinDialog(currentClassroom);
    }

    public void remindTeacher(Classroom classroom) {
        CommonDialog.CommonDialogBuilder builder = CommonDialogService.getInstance().createDialog(activity);
        if (classroom.isNeedRemind()) {
            builder.setTitle(R.string.tips_title).setMessage(R.string.will_you_remind_teacher)
                    .addButton(R.string.dialog_cancel, CommonDialog::dismissDialog, null).addButton(R.string.dialog_confirm, d -> {
                StatService.onEvent(activity, "class_clk_remind", activity.getString(R.string.class_clk_remind));
                // Reached only through the confirm button, so cancelling leaves the remind time
                // unchanged.
                joinPresenter.markRemindTime(classroom);
                d.dismissDialog();
            }, null).show(((BaseActivity) activity).getSupportFragmentManager(), "remindDialog");
        } else {
            // A reminder was sent too recently, only inform the user
            builder.setTitle(R.string.tips_title).setMessage(R.string.remind_frequently_tips)
                    .addButton(R.string.i_know, CommonDialog::dismissDialog, null)
                    .show(((BaseActivity) activity).getSupportFragmentManager(), "tipsDialog");
        }
    }

    public void handleJoinStateClick(Classroom classroom) {
        // Only a DENY state shows the refusal dialog; every other join state opens the
        // contact-teacher screen with the classroom id.
        if (classroom.getJoinState() == Classroom.JoinState.DENY) {
            showRefusedDialog(classroom);
        } else {
            ContactTeacherActivity.start(activity, classroom.getId());
        }
    }

    public void cancelApplication(String classroomId) {
        CommonDialogService.getInstance().createDialog(activity)
                .setTitle(R.string.tips_title).setMessage(R.string.will_you_cancel_application)
                .addButton(R.string.dialog_cancel, CommonDialog::dismissDialog, null).addButton(R.string.dialog_confirm, d -> {
                    StatService.onEvent(activity, "class_clk_cancel", activity.getString(R.string.class_clk_cancel));
                    // The cancel button only dismisses, so the presenter updates the application
                    // status only after confirmation.
                    joinPresenter.updateStatus(classroomId);
                    d.dismissDialog();
                }, null).show(((BaseActivity) activity).getSupportFragmentManager(), "cancelDialog");
    }

    private void showRefusedDialog(Classroom classroom) {
        CommonDialogService.getInstance().createDialog(activity)
                .setTitle(R.string.tips_title)
                .setMessage(activity.getString(R.string.teacher_refused_apply_admission, classroom.getTeacherName()))
                .addButton(R.string.dialog_confirm, d -> {
                    // The dialog's only button is confirm, so acknowledging the refusal always
                    // asks the presenter to quit this classroom.
                    d.dismissDialog();
                    joinPresenter.quitClassroom(classroom.getId());
                }, null).show(((BaseActivity) activity).getSupportFragmentManager(), "refuseDialog");
    }

    private void showJoinDialog(Classroom classroom) {
        // A teacher gets a bottom sheet to pick an identity, parents and students skip straight to
        // the info page with their own role, and a role matched by no case opens nothing.
        switch (Myself.get().getRole()) {
            case TEACHER:
                // Teachers may join either as teacher or as parent
                BottomDialogService.getInstance().createDialog(activity)
                        .setTitle(R.string.choose_your_identity)
                        .addItem(R.string.class_join_teacher, d -> {
                            joinWithRealname(classroom);
                            d.dismissDialog();
                        }, null)
                        .addItem(R.string.class_join_parent, d -> {
                            // A teacher joining as a parent uses the same info page as a real
                            // parent, with the PARENT role.
                            openCompleteInfo(classroom, User.Role.PARENT);
                            d.dismissDialog();
                        }, null).addItem(R.string.common_cancel, BottomDialog::dismissDialog, null).setCancelable(true)
                        .show(((BaseActivity)activity).getSupportFragmentManager(), "joinDialog");
                break;
            case PARENT:
                openCompleteInfo(classroom, User.Role.PARENT);
                break;
            case STUDENT:
                openCompleteInfo(classroom, User.Role.STUDENT);
                break;
        }
    }

    private void openCompleteInfo(Classroom classroom, User.Role role) {
        // Forwards the classroom id and the chosen role, with a fixed false flag.
        CompleteJoinClassInfoActivity.start(activity, classroom.getId(), role, false);
    }

    /**
     * Joining as teacher needs a real name: with none set, the user is sent to SetJoinInfoActivity
     * first; otherwise the presenter checks that name as the display name for this classroom.
     */
    private void joinWithRealname(Classroom classroom) {
        String realname = Myself.get().getRealname();
        if (StringHelper.isEmpty(realname)) {
            SetJoinInfoActivity.start(activity, classroom.getId(), false);
        } else {
            joinPresenter.checkDisplayName(classroom.getId(), realname);
        }
    }
}
