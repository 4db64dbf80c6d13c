package org.ixnozo.blackboard.android.mvp;

import android.os.Bundle;

import com.common.module.facade.base.ui.BaseActivity;

/**
 * An activity with a presenter: createPresenter runs before the activity builds its content, and
 * the presenter is destroyed with the activity.
 */
public abstract class MvpActivity<P extends BasePresenter> extends BaseActivity {

    protected P presenter;

    public MvpActivity() {
    }

    protected abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
