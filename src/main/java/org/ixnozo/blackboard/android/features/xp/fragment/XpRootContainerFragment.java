/*
 * Keeps a lazily created cache from view id to view, so each id goes through findViewById once per
 * layout. The cache is emptied in onDestroyView, so views from a destroyed layout are not handed
 * out later.
 */
package org.ixnozo.blackboard.android.features.xp.fragment;

import android.view.View;

import java.util.HashMap;

/**
 * Desc: 应用列表页面
 */
public final class XpRootContainerFragment extends XpContainerFragment {
    private HashMap viewCache41;

    public View findViewCached(int id) {
        if (this.viewCache41 == null) {
            this.viewCache41 = new HashMap();
        }

        View view = (View) this.viewCache41.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            // A null result is stored as well, but get then returns null, so that id is looked up
            // again on the next call.
            this.viewCache41.put(Integer.valueOf(id), view);
        }

        return view;
    }

    public void clearViewCache() {
        if (this.viewCache41 != null) {
            this.viewCache41.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
