/*
 * Hosts the account screens as fragments in R.id.container. The first fragment is set with replace
 * and is not recorded, while fragments pushed later are added on top and tracked in fragmentStack.
 * The title back button and the back key share one rule: pop the last tracked fragment, or finish
 * the activity when nothing is tracked. The title follows the top tracked fragment through
 * updateTitle and falls back to "my account" when the stack empties.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.common.module.facade.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.user.fragment.InputValidationCodeFragment;
import org.ixnozo.blackboard.android.features.user.fragment.MePhoneFragment;
import org.ixnozo.blackboard.android.features.user.fragment.UpdatePhoneFragment;
import org.ixnozo.blackboard.android.ui.widget.TitleView;

/**
 * 我的账号界面
 */
public class MeAccountsActivity extends BaseActivity {
    private TitleView titleView;
    /**
     * Tracks only fragments added through pushFragment, with the most recent one last.
     */
    private List<Fragment> fragmentStack = new ArrayList<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, MeAccountsActivity.class));
    }

    @Override
    public void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.me_accounts_activity);
        titleView = findViewById(R.id.title_view);
        // The initial fragment goes in before the title bar's back handling is set up.
        showInitialFragment();
        initTitleBar();

    }

    private void showInitialFragment() {
        // Because replace does not record the fragment, back from this first screen finds an empty
        // stack and finishes the activity.
        replaceFragment(MePhoneFragment.newInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTitleBar() {
        titleView.setTitleText(getResources().getString(R.string.my_account));
        // Uses the same pop-or-finish rule as onKeyDown.
        titleView.setBackBtnPadding(R.string.back_20093_2).showBackBtn().setBackBtnOnClick(v -> {
            if (!fragmentStack.isEmpty()) {
                popFragment(fragmentStack.get(fragmentStack.size() - 1));
            } else {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, either popping the top tracked fragment or
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!fragmentStack.isEmpty()) {
                popFragment(fragmentStack.get(fragmentStack.size() - 1));
            } else {
                finish();
            }
            // Returning true after handling back keeps the default back handling from also
            // finishing the activity or popping a fragment.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void popFragment(Fragment fragment) {
        if (!fragmentStack.isEmpty()) {
            // Removes the given fragment wherever it is in the list, then titles the screen after
            // whichever fragment is now last.
            fragmentStack.remove(fragment);
            if (!fragmentStack.isEmpty()) {
                updateTitle(fragmentStack.get(fragmentStack.size() - 1));
            } else {
                titleView.setTitleText(getResources().getString(R.string.my_account));
            }
        }
        // The remove transaction is committed even when the list was empty, so the fragment leaves
        // the container either way.
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    public void replaceFragment(Fragment fragment) {
        // Replaces whatever fills the container without touching fragmentStack.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void pushFragment(Fragment fragment) {
        // The fragment is recorded and the title set before the add is committed, so the title
        // already matches when the fragment appears.
        fragmentStack.add(fragment);
        updateTitle(fragment);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    /**
     * 动态更新界面标题
     */
    public void updateTitle(Fragment fragment) {
        // Fragment types not listed here leave the current title unchanged.
        if (fragment instanceof MePhoneFragment) {
            titleView.setTitleText(R.string.my_account);
        } else if (fragment instanceof UpdatePhoneFragment) {
            titleView.setTitleText(R.string.my_account);
        } else if (fragment instanceof InputValidationCodeFragment) {
            titleView.setTitleText(R.string.input_activation);
        }
    }
}
