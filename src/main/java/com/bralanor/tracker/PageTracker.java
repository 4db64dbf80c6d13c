/*
 * Turns page lifecycle events for activities and fragments into StatisticTracker calls and
 * remembers the name of the last started page. ViewTracker forwards its callbacks here and keeps
 * its fragmentViews map, which getCurrentPageName reads. A static block registers an app
 * foreground and background listener when the class is first loaded. That listener reports
 * currentPageName paired with the current fragment name. Pages that implement TemplateProvider
 * clear the shared template id in TempData when they are destroyed.
 */
package com.bralanor.tracker;

import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;

import com.bralanor.tracker.provider.PageTagProvider;
import com.bralanor.tracker.provider.TemplateProvider;
import com.bralanor.tracker.util.TrackerLogger;
import com.bralanor.tracker.util.UiThreadHelper;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.statistics.StatisticTracker;
import com.ixravel.logic.statistics.module.TempData;

class PageTracker {
    /**
     * onPageStart sets this to the simple class name of the last started page. It starts empty,
     * and while empty it suppresses the foreground, background and stop reports.
     */
    static String currentPageName = "";//当前页面名称

    static {
        //添加程序前后台监听
        MiscFacade.getInstance().addLifecycleListener(new MiscFacade.LifecycleListener() {
            @Override
            public void onForeground() {
                //程序切换到前台 ==> 触发当前页面的页面访问
                UiThreadHelper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtils.isNotEmpty(currentPageName)) {
                            TrackerLogger.log("进到前台，" + currentPageName);
                            StatisticTracker.onAppForeground(currentPageName, getCurrentPageName());
                        }
                    }
                }, 500);
            }

            @Override
            public void onBackground() {
                //程序切换到后台 ==> 触发当前页面的页面访问结束
                if (StringUtils.isNotEmpty(currentPageName)) {
                    StatisticTracker.onAppBackground(currentPageName, getCurrentPageName());
                }
            }
        });
    }

    /**
     * Get the name of the first tracked visible fragment.
     *
     * @return the fragment's simple class name, or null if none is tracked
     */
    static String getCurrentPageName() {
        return findCurrentPageName();
    }

    /**
     * SparseArray keeps its keys in ascending order, so index 0 is the entry with the smallest
     * page hash code. Returns null when the map holds no fragment.
     */
    private static String findCurrentPageName() {
        SparseArray<Pair<Integer, String>> fragmentViews = ViewTracker.getInstance().fragmentViews;
        if (fragmentViews.size() > 0) {
            return fragmentViews.valueAt(0).second;
        } else {
            return null;
        }
    }

    /**
     * A null bundle means a fresh creation rather than re-creation from saved state, so only fresh
     * creations are counted. The two instanceof checks cover AndroidX and framework fragments.
     * Each reports the host activity name, or null if the fragment is detached, together with the
     * fragment name.
     */
    static void trackFragmentCreated(Object fragment, Bundle savedInstanceState) {
        if (fragment != null && savedInstanceState == null) {
            //v4 fragment
            if (fragment instanceof androidx.fragment.app.Fragment) {
                androidx.fragment.app.Fragment supportFragment = (androidx.fragment.app.Fragment) fragment;
                StatisticTracker.onPageCreate(supportFragment.getActivity() != null ? supportFragment.getActivity().getClass().getSimpleName() : null, fragment.getClass().getSimpleName());
            }
            //default fragment
            if (fragment instanceof android.app.Fragment) {
                android.app.Fragment defFragment = (android.app.Fragment) fragment;
                StatisticTracker.onPageCreate(defFragment.getActivity() != null ? defFragment.getActivity().getClass().getSimpleName() : null, fragment.getClass().getSimpleName());
            }
        }
    }

    /**
     * Same null-bundle rule as for fragments. The activity is reported with no fragment name.
     */
    static void trackActivityCreated(Object activity, Bundle savedInstanceState) {
        if (activity != null && savedInstanceState == null) {
            StatisticTracker.onPageCreate(activity.getClass().getSimpleName(), null);
        }
    }

    static void onPageDestroy(Object page) {
        if (page != null) {
            resetTemplateId(page);
        }
    }

    /**
     * Only pages that implement TemplateProvider clear the shared template id. ViewTracker sets
     * that id when a view inside such a page is clicked.
     */
    private static void resetTemplateId(Object page) {
        if (page instanceof TemplateProvider) {
            TempData.setTemplateId(null);
        }
    }

    /**
     * Stores the page as current before reporting, so later clicks and stops use this name. The
     * page tag start follows the page start, and only when the page supplies a non-empty tag.
     */
    static void onPageStart(Object page) {
        if (page != null) {
            currentPageName = page.getClass().getSimpleName();
            StatisticTracker.onPageStart(currentPageName, null);
            if (page instanceof PageTagProvider) {
                PageTagProvider pageTagProvider = (PageTagProvider) page;
                if (StringUtils.isNotEmpty(pageTagProvider.getPageTag())) {
                    StatisticTracker.onPageTagStart(currentPageName, null, pageTagProvider.getPageTag());
                }
            }
        }
    }

    /**
     * Uses currentPageName rather than the stopped page's own name. The tag ends before the page,
     * the reverse of the order in onPageStart. A null page skips the tag step because instanceof
     * is false for null.
     */
    static void onPageStop(Object page) {
        if (StringUtils.isNotEmpty(currentPageName)) {
            if (page instanceof PageTagProvider) {
                PageTagProvider pageTagProvider = (PageTagProvider) page;
                if (StringUtils.isNotEmpty(pageTagProvider.getPageTag())) {
                    StatisticTracker.onPageTagEnd(currentPageName, null, pageTagProvider.getPageTag());
                }
            }
            StatisticTracker.onPageEnd(currentPageName, null);
        }
    }

    /**
     * Ends the fragment's page, keyed by host activity name and fragment name. Objects that are
     * not fragments are ignored. This is the counterpart of onFragmentResumed below.
     */
    static void onFragmentPaused(Object fragment) {
        //v4 fragment
        if (fragment instanceof androidx.fragment.app.Fragment) {
            androidx.fragment.app.Fragment supportFragment = (androidx.fragment.app.Fragment) fragment;
            StatisticTracker.onPageEnd(supportFragment.getActivity() != null ? supportFragment.getActivity().getClass().getSimpleName() : null, fragment.getClass().getSimpleName());
        }
        //default fragment
        if (fragment instanceof android.app.Fragment) {
            android.app.Fragment defFragment = (android.app.Fragment) fragment;
            StatisticTracker.onPageEnd(defFragment.getActivity() != null ? defFragment.getActivity().getClass().getSimpleName() : null, fragment.getClass().getSimpleName());
        }
    }

    static void onFragmentResumed(Object fragment) {
        //v4 fragment
        if (fragment instanceof androidx.fragment.app.Fragment) {
            androidx.fragment.app.Fragment supportFragment = (androidx.fragment.app.Fragment) fragment;
            StatisticTracker.onPageStart(supportFragment.getActivity() != null ? supportFragment.getActivity().getClass().getSimpleName() : null, fragment.getClass().getSimpleName());
        }
        //default fragment
        if (fragment instanceof android.app.Fragment) {
            android.app.Fragment defFragment = (android.app.Fragment) fragment;
            StatisticTracker.onPageStart(defFragment.getActivity() != null ? defFragment.getActivity().getClass().getSimpleName() : null, fragment.getClass().getSimpleName());
        }
    }
}
