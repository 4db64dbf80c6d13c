package org.ixnozo.blackboard.android.mvp;

import android.os.Bundle;

import com.common.module.facade.base.ui.BaseFragment;

/**
 * A fragment with a presenter: createPresenter runs when the fragment is created, and the
 * presenter is destroyed with it.
 */
public abstract class MvpFragment extends BaseFragment {

    protected BasePresenter presenter;

    public MvpFragment() {
    }

    protected abstract BasePresenter createPresenter();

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
