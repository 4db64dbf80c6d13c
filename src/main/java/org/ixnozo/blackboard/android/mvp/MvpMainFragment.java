package org.ixnozo.blackboard.android.mvp;

import android.os.Bundle;

import com.common.module.facade.base.ui.BaseFragment;

/**
 * A main-tab fragment with a typed presenter: createPresenter runs when the fragment is created,
 * and the presenter is destroyed with it.
 */
public abstract class MvpMainFragment<P extends BasePresenter> extends BaseFragment {

    protected P presenter;

    protected abstract P createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
