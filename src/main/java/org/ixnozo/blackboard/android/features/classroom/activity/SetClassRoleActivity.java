/*
 * Marks the role the teacher holds now and asks the server to change it when the other role row is
 * tapped. start passes the classroom id, the teacher and the cloud flag as extras, and
 * onPrepareData reads them once into fields. setRole then skips the same role and blocks
 * cloud-bound classes. On a successful response it sets the result the caller receives and closes.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.view.ToastHelper;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.http.request.user.UpdateUserClassroomRoleRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.User;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.IConstant;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

/**
 * Sets a teacher's role in the class: head teacher (MANAGER, which hands the class over and answers
 * RESULT_MAKE_OVER_CLASS_SUCCESS, so the member screen closes too) or teacher (ADMIN). A class
 * bound to the school cloud takes its roles from the school, so nothing changes there.
 */
public class SetClassRoleActivity extends BaseActivity {

    private String classroomId;
    private User user;
    private boolean bindCloud;

    /**
     * Starts with request code 0 through startActivityForResult, so the caller's onActivityResult
     * sees the code set in setRole. The user travels as an extra and is read back with
     * getSerializableExtra.
     */
    public static void start(Activity activity, String classroomId, User user, boolean bindCloud) {
        Intent intent = new Intent(activity, SetClassRoleActivity.class);
        intent.putExtra("classroomId", classroomId);
        intent.putExtra("user", user);
        intent.putExtra("bindCloud", bindCloud);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_set_class_role);
        classroomId = getIntent().getStringExtra("classroomId");
        user = (User) getIntent().getSerializableExtra("user");
        bindCloud = getIntent().getBooleanExtra("bindCloud", false);
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitleText(R.string.class_set_role);
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());

        View managerCheck = findViewById(R.id.iv_manager_check);
        View adminCheck = findViewById(R.id.iv_admin_check);
        // Both marks start hidden, so a role that maps to neither case 1 nor case 2 shows no mark
        // at all.
        managerCheck.setVisibility(View.GONE);
        adminCheck.setVisibility(View.GONE);
        switch (RoleSwitchMap.$SwitchMap$com$xhb$logic$model$Classroom$Role[user.getClassroomRole().ordinal()]) {
            case 1:
                managerCheck.setVisibility(View.VISIBLE);
                break;
            case 2:
                adminCheck.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        findViewById(R.id.ll_manager).setOnClickListener(v -> setRole(Classroom.Role.MANAGER));
        findViewById(R.id.ll_admin).setOnClickListener(v -> setRole(Classroom.Role.ADMIN));
    }

    private void setRole(Classroom.Role role) {
        // Reselecting the held role sends nothing and just closes, so the caller gets the platform
        // default RESULT_CANCELED.
        if (role == user.getClassroomRole()) {
            finish();
            return;
        }
        // This comes after the same-role test. On a cloud-bound class, reselecting the current
        // role still closes quietly, while the other role only shows the tip and keeps the screen
        // open.
        if (bindCloud) {
            ToastHelper.ToastUtils.show(R.string.class_role_bind_cloud_tips);
            return;
        }
        UpdateUserClassroomRoleRequest request =
                new UpdateUserClassroomRoleRequest(classroomId, role, user.getId(), user.getSubject());
        addDisposable(ClassroomFacade.getInstance().updateUserClassroomRole(request)
                .subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
                    @Override
                    public void onValue(BooleanResponse value) {
                        // Only a successful response sets a result: MANAGER gives
                        // RESULT_MAKE_OVER_CLASS_SUCCESS and ADMIN gives RESULT_OK. A failed
                        // response shows the generic failure toast and leaves the screen open for
                        // another try.
                        if (value.isSuccessful()) {
                            setResult(role == Classroom.Role.MANAGER
                                    ? IConstant.BUNDLE_EXTRA.RESULT_MAKE_OVER_CLASS_SUCCESS : RESULT_OK);
                            finish();
                        } else {
                            ToastHelper.ToastUtils.show(R.string.common_operate_failed);
                        }
                    }
                }));
    }
}
