/*
 * Lets the user choose among three roles and saves a changed role on the server. ROLES and CHECKS
 * are parallel arrays, so index i pairs a role with its check mark, and select keeps selectedRole
 * and the marks in step. The screen starts on the current role, each option handler calls select,
 * and the save action compares selectedRole with the current role before making any request.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.common.module.facade.base.ui.BaseActivity;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.User;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.IConstant;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

/**
 * Picks the account type (student, parent or teacher); the action saves it on the server and
 * returns it to the caller as result 1003 with the type's name.
 */
public class ChangeAccountTypeActivity extends BaseActivity {

    /**
     * Order matters: the three option handlers pick ROLES[0] to ROLES[2], and each entry shows the
     * check at the same index in CHECKS.
     */
    private static final User.Role[] ROLES = {User.Role.STUDENT, User.Role.PARENT, User.Role.TEACHER};
    private static final int[] CHECKS = {R.id.iv_option_check_1, R.id.iv_option_check_2, R.id.iv_option_check_3};

    private User.Role selectedRole;

    @Override
    public void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.user_activity_change_account_type);
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTitleText(R.string.account_type);
        titleView.setRightTextBtn(getString(R.string.save));
        titleView.getRightTextBtn().setOnClickListener(new ChangeAccountTypeClickListener2(this));
        findViewById(R.id.rl_option_1).setOnClickListener(new ChangeAccountTypeFirstOptionClickListener(this));
        findViewById(R.id.rl_option_2).setOnClickListener(new ChangeAccountTypeSecondOptionClickListener(this));
        findViewById(R.id.rl_option_3).setOnClickListener(new ChangeAccountTypeThirdOptionClickListener(this));
        // Because the screen starts on the current role, saving without tapping an option finds no
        // change and just closes.
        select(Myself.get().getRole());
    }

    final void onFirstOptionClick(View view) {
        select(ROLES[0]);
    }

    final void onSecondOptionClick(View view) {
        select(ROLES[1]);
    }

    final void onThirdOptionClick(View view) {
        select(ROLES[2]);
    }

    private void select(User.Role role) {
        selectedRole = role;
        // Exactly one check shows when the role is in ROLES; a role outside it, or null, hides all
        // three.
        for (int i = 0; i < ROLES.length; i++) {
            findViewById(CHECKS[i]).setVisibility(ROLES[i] == role ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Saves the chosen type; an unchanged type just closes the screen. */
    final void onActionClick(View view) {
        // Captured so the success handler reports the role that was sent, even if another option
        // is tapped while the request runs.
        final User.Role role = selectedRole;
        if (role == null || role == Myself.get().getRole()) {
            finish();
            return;
        }
        addDisposable(ClassroomUserFacade.getInstance().updateRole(role)
                .subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
                    @Override
                    public void onValue(BooleanResponse response) {
                        // Only a successful answer sets result 1003 and closes; otherwise the
                        // screen stays open with the choice intact.
                        if (response.isSuccessful()) {
                            setResult(1003, new Intent().putExtra(IConstant.BUNDLE_EXTRA.ACCOUNT_TYPE, role.name()));
                            finish();
                        }
                    }
                }));
    }
}
