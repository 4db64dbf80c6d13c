// Stand-in for Fragmentation-SwipeBack (me.yokeyword.fragmentation_swipeback) SwipeBackFragmentDelegate: gives a
// fragment (the ISwipeBackFragment) a SwipeBackLayout around its view.
package me.yokeyword.fragmentation_swipeback.core;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import me.yokeyword.fragmentation.SwipeBackLayout;

public class SwipeBackFragmentDelegate {
    private final Fragment fragment;
    private SwipeBackLayout swipeBackLayout;
    private boolean enable = true;

    public SwipeBackFragmentDelegate(ISwipeBackFragment swipeBackFragment) {
        fragment = (Fragment) swipeBackFragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        swipeBackLayout = new SwipeBackLayout(fragment.requireContext());
        swipeBackLayout.setEnableGesture(enable);
    }

    public View attachToSwipeBack(View view) {
        swipeBackLayout.attachToFragment(fragment, view);
        return swipeBackLayout;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (view instanceof SwipeBackLayout) {
            ((SwipeBackLayout) view).getChildAt(0).setClickable(true);
        } else {
            view.setClickable(true);
        }
    }

    public void onHiddenChanged(boolean hidden) {
        if (hidden && swipeBackLayout != null) {
            swipeBackLayout.getChildAt(0).setTranslationX(0);
        }
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    /** May be called before onCreate; the layout takes it when it is made. */
    public void setSwipeBackEnable(boolean enable) {
        this.enable = enable;
        if (swipeBackLayout != null) {
            swipeBackLayout.setEnableGesture(enable);
        }
    }

    public void setEdgeLevel(SwipeBackLayout.EdgeLevel edgeLevel) {
        swipeBackLayout.setEdgeLevel(edgeLevel);
    }

    public void setEdgeLevel(int widthPixel) {
        swipeBackLayout.setEdgeLevel(widthPixel);
    }

    public void setParallaxOffset(float offset) {
        swipeBackLayout.setParallaxOffset(offset);
    }

    public void onDestroyView() {
        swipeBackLayout = null;
    }
}
