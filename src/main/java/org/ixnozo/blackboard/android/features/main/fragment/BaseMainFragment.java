package org.ixnozo.blackboard.android.features.main.fragment;

import android.content.Context;

import com.common.module.facade.base.ui.BaseFragment;

/**
 * Base of the pages shown as tabs of the main screen: Back on a tab leaves the app to the home
 * screen instead of closing it, unless a page turns that off.
 */
public abstract class BaseMainFragment extends BaseFragment {

    protected Context context;

    private boolean exitToDesktop = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void setExitToDesktop(boolean exitToDesktop) {
        this.exitToDesktop = exitToDesktop;
    }

    @Override
    public boolean onBackPressedSupport() {
        if (exitToDesktop && getActivity() != null) {
            getActivity().moveTaskToBack(true);
            return true;
        }
        return super.onBackPressedSupport();
    }

    /** Redraws the page's list; pages with a list override it. */
    public void refreshAdapter() {
    }
}
