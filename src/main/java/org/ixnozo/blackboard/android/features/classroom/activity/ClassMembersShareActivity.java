/*
 * Screen for copying members of one classroom into another class found by its code. initViews
 * loads the source classroom from the "extra_class_id" extra, closes the screen if it is not
 * found, and preselects every member returned by getMembersExpectTeacherAndManager. The user can
 * narrow that selection in ClassMembersShareListActivity, whose result replaces memberIds, and can
 * look up a target class by the typed code, which fills targetClassroom and its row. Both the
 * title's share button and the confirmed dialog reach onForeground, which rejects a locked or full
 * target before sending a TransferMemberRequest and closes the screen on success.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.region.DensityUtils;
import com.common.module.view.ToastHelper;
import com.common.module.view.dialog.CommonDialog;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.ClassroomFacade;
import org.ixnozo.blackboard.protocol.request.TransferMemberRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class ClassMembersShareActivity extends BaseActivity {

    private EditText classNoInput;

    private List<User> members = new ArrayList<>();
    private List<String> memberIds = new ArrayList<>();
    private TextView memberCountText;
    private RelativeLayout memberLayout;
    /**
     * Created once in initViews. Its member list is set when the picker returns, and all three of
     * its fields are set again just before submitting.
     */
    private TransferMemberRequest transferRequest = null;

    private Classroom classroom = null;

    private TextView classNameText = null;
    private ImageView badgeView = null;
    private TextView teacherText = null;
    private TextView confirmButton = null;

    private View targetClassLayout = null;
    /**
     * Result of the latest code lookup, or null if none was found; both share paths refuse to
     * submit without it.
     */
    private Classroom targetClassroom = null;
    private TextView classNumText;

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.class_members_share_activity);
        initViews();
        setListeners();
        initTitle();
    }

    private void initViews() {
        targetClassLayout = findViewById(R.id.rl_target_class);
        confirmButton = findViewById(R.id.bt_confirm_class_number);
        classNumText = findViewById(R.id.tv_class_num);
        classNameText = findViewById(R.id.tv_class_name);
        teacherText = findViewById(R.id.tv_teacher);
        badgeView = findViewById(R.id.photo_view);

        memberLayout = findViewById(R.id.rl_classroom_member);
        memberCountText = findViewById(R.id.tv_member_num);
        classNoInput = findViewById(R.id.et_class_no);

        transferRequest = new TransferMemberRequest();
        if (getIntent() != null && getIntent().getExtras()!=null) {
            String classId = getIntent().getExtras().getString("extra_class_id");
            // The lookup is by id through ClassroomFacade. With no extras, or no match, classroom
            // stays null and the screen finishes.
            List<Classroom> classroomList = ClassroomFacade.getInstance().getClassroomsByIds(Collections.singletonList(classId), true);
            if (!classroomList.isEmpty()) {
                classroom = classroomList.get(0);
            }
        }
        // Returning here skips member setup, but onPrepareData still goes on to setListeners and
        // initTitle.
        if (classroom == null) {
            finish();
            return;
        }
        members = classroom.getMembersExpectTeacherAndManager();
        // memberIds starts with every listed member, so sharing defaults to the whole class; for
        // example, 25 members give 25 ids.
        for (int i = 0; i < members.size(); i++)
            memberIds.add(members.get(i).getId());
        // With no members, the count label keeps its layout text.
        if (!members.isEmpty()) {
            memberCountText.setText(getString(R.string.how_many_people_in_class, members.size()));
        }


    }

    private void showClassroom(Classroom classroom) {

        if (classroom != null) {
            classNameText.setText(StringHelper.ellipsizeTo12(classroom.getName()));
            // An empty teacher name gives empty text instead of filling the teacher_txt2 template.
            String teacher = StringHelper.isEmpty(classroom.getTeacherName()) ? "" :
                    String.format(getString(R.string.teacher_txt2), classroom.getTeacherName());
            teacherText.setText(teacher);

            classNumText.setText(getString(R.string.class_num_txt2, classroom.getCode()));
            ImageLoaderUtils. loadBadge(this, classroom.getBadgeId(), classroom.getBadgeType(), badgeView);
        }
    }

    private void setListeners() {
        confirmButton.setOnClickListener(new ClassMembersShareFirstClickListener(this));
        memberLayout.setOnClickListener(new ClassMembersShareSecondClickListener(this));
        targetClassLayout.setOnClickListener(new ClassMembersShareThirdClickListener(this));
        classNoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit so the confirm button's enabled state follows the
                // current text.
                confirmButton.setEnabled(StringUtils.isNotEmpty(classNoInput.getText().toString()));
            }
        });
    }

    final void confirmClassNo(View view) {
        DensityUtils.hideKeyboard(this, classNoInput);

        // Checks run in order: missing source classroom, then blank code, then an empty member
        // selection, and the code is looked up only after all pass. If the isNotEmpty check fails,
        // nothing happens at all.
        if (classroom == null) {
            ToastHelper.ToastUtils.show(R.string.class_code_is_null);
        } else if (StringUtils.isNotEmpty(ContentUtils.getEditTextValue(classNoInput))) {
            if (StringHelper.isBlank(ContentUtils.getEditTextValue(classNoInput))) {
                ToastHelper.ToastUtils.show(R.string.pls_input_class_code);
            } else {
                // A null memberIds still leads to the lookup; only a non-null, empty list is
                // rejected.
                if (memberIds != null) {
                    if (memberIds.size() > 0) {
                        queryTargetClass(ContentUtils.getEditTextValue(classNoInput));
                    } else {
                        ToastHelper.ToastUtils.show(R.string.member_not_null);
                    }
                } else {
                    queryTargetClass(ContentUtils.getEditTextValue(classNoInput));
                }
            }
        }
    }

    final void openMemberList(View view) {
        DensityUtils.hideKeyboard(this, classNoInput);
        Intent intent = new Intent(this, ClassMembersShareListActivity.class);
        intent.putExtra("userList", new ArrayList<>(members));
        if (memberIds != null) {
            // The cast holds because memberIds is an ArrayList both from its initializer and from
            // getStringArrayListExtra in onActivityResult.
            intent.putStringArrayListExtra("userIdList", (ArrayList<String>) memberIds);
        }
        // Uses request code 100. onActivityResult tests the result code instead, which
        // ClassMembersShareListActivity also sets to 100.
        startActivityForResult(intent, 100);
    }

    final void showShareDialog(View view) {
        //锁定班级分享组员提示, 优先级先处理
        if (targetClassroom != null && targetClassroom.getLocking()) {
            ToastHelper.ToastUtils.show(R.string.forbid_new_member_toast);
            return;
        }
        // A full target only shows a toast; otherwise a confirm dialog appears, and only its
        // confirm button goes on to onForeground.
        if (targetClassroom != null && targetClassroom.isFull()) {
            ToastHelper.ToastUtils.show(R.string.class_full_tips);
        } else {
            ((CommonDialog.Builder) new CommonDialog.Builder(this).setTitle(R.string.dialog_prompt))
                    .setMessage(R.string.share_confirm)
                    .addButton(getString(R.string.cancel), dialog -> dialog.dismiss(), null)
                    .addButton(getString(R.string.confirm), dialog -> {
                        onForeground();
                        dialog.dismiss();
                    }, null)
                    .show(getSupportFragmentManager(), "customTipsDialog");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100 && data != null) {
            memberIds = data.getStringArrayListExtra("extra_user_id");
            // Label example: with 30 members, 30 returned ids use whole_class and 12 use member,
            // each followed by the count and feedback_people.
            String s = String.format("%s%d%s",
                    getString(memberIds.size() == members.size() ?
                            R.string.whole_class : R.string.member), memberIds.size(),
                    getString(R.string.feedback_people));
            memberCountText.setText(s);
            // The selection is stored on the request here too; onForeground sets it again from
            // memberIds before submitting.
            transferRequest.setMembers(memberIds);

        }
    }

    private void initTitle() {
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitleText(R.string.class_member_share);
        // The title's share button calls onForeground directly, without the confirm dialog, so
        // onForeground repeats the lock and full checks.
        titleView.setRightTextBtn(R.string.class_share, view -> onForeground());
        titleView.showBackBtn().setBackBtnOnClick(view -> {
            DensityUtils.hideKeyboard(this, classNoInput);
            finish();
        });
    }

    private void onForeground() {
        if (targetClassroom != null) {

            //锁定班级不能进组员
            if (targetClassroom.getLocking()) {
                ToastHelper.ToastUtils.show(R.string.forbid_new_member_toast);
                return;
            }

            if (targetClassroom.isFull()) {
                ToastHelper.ToastUtils.show(R.string.class_full_tips);
            } else {
                // Source id, target id and selected members are all written into the one reused
                // request object.
                if (!memberIds.isEmpty()) {
                    transferRequest.setFromClassroom(classroom.getId());
                    transferRequest.setClassroom(targetClassroom.getId());
                    transferRequest.setMembers(memberIds);
                    submitTransfer(transferRequest);
                } else {
                    ToastHelper.ToastUtils.show(R.string.member_not_null);
                }
            }
        } else {
            ToastHelper.ToastUtils.show(R.string.pls_find_class_you_need_share);
        }
    }

    private void submitTransfer(TransferMemberRequest transferRequest) {
        ClassroomFacade.getInstance().transferMember(transferRequest).subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
            @Override
            public void onValue(BooleanResponse value) {
                handleTransferResult(value);
            }

            private void handleTransferResult(BooleanResponse value) {
                // On success, a statistics event is recorded through StatService, a toast is shown
                // and the screen closes; on failure only a toast is shown.
                if (value.isSuccessful()) {
                    // 统计代码
                    StatService.onEvent(MainApplication.installExceptionHandler(), "btn_classroom_share_member_ok",
                            MainApplication.installExceptionHandler().getString(
                                    R.string.btn_classroom_share_member_success));
                    ToastHelper.ToastUtils.show(R.string.share_success);
                    finish();
                } else {
                    ToastHelper.ToastUtils.show(R.string.share_failed);
                }

            }
        });
    }

    /**
     * The target shown and stored changes when the lookup returns a classroom; a null result
     * hides the target row and clears targetClassroom.
     */
    private void queryTargetClass(String query) {
        ClassroomFacade.getInstance().lookupClassroom(query).subscribe(new ValueListener.ValueListenerBase<Classroom>() {
            @Override
            public void onValue(Classroom value) {
                handleLookupResult(value);
            }

            private void handleLookupResult(Classroom value) {

                if (value != null) {
                    targetClassLayout.setVisibility(View.VISIBLE);
                    showClassroom(value);
                    // Stored after the row is filled, so later share attempts check this
                    // classroom's lock and full flags.
                    targetClassroom = value;
                } else {
                    targetClassLayout.setVisibility(View.GONE);
                    targetClassroom = null;
                    ToastHelper.ToastUtils.show(R.string.the_class_not_find_you_need_share);
                }
            }
        });

    }


}
