/*
 * Receives UI events through EventDispatcher once init registers the singleton, and turns clicks,
 * dialog clicks and page visibility changes into statistics. Each click is described by a view
 * path and cached in ViewInfoCache under a SHA-256 hash. It is reported to EventReporter when the
 * tracker config is enabled, then to StatisticTracker unless its id is ignored. Lifecycle
 * callbacks are passed on to PageTracker. Resume and stop keep fragmentViews, which maps a page's
 * hash code to its view's hash code and simple name.
 */
package com.bralanor.tracker;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.bralanor.tracker.provider.IgnoredIdProvider;
import com.bralanor.tracker.provider.TemplateProvider;
import com.bralanor.tracker.config.ConfigChecker;
import com.bralanor.tracker.util.EventReporter;
import com.bralanor.tracker.util.HashUtil;
import com.bralanor.tracker.util.ViewDescUtil;
import com.bralanor.tracker.util.ViewPathUtil;
import com.ixravel.commons.Logger2;
import com.ixravel.coremedia.core.Starter;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.hunter.library.event.EventListener;
import com.ixravel.logic.statistics.StatisticTracker;
import com.ixravel.logic.statistics.module.ActionType;
import com.ixravel.logic.statistics.module.TempData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewTracker implements EventListener {
    /**
     * Keyed by the page object's hashCode. trackPageResume adds fragments that have a view, and
     * trackPageStop removes them. PageTracker reads index 0 of this map as the current page name.
     */
    public SparseArray<Pair<Integer, String>> fragmentViews = new SparseArray<>();

    private ViewTracker() {
    }

    /**
     * Registers the singleton with EventDispatcher so that its callbacks receive events.
     */
    public static void init() {
        SingletonHolder.instance.registerListener();
    }

    private void registerListener() {
        EventDispatcher.setEventListener(this);
    }

    @Override
    public void onItemClick(Object adapterView, AdapterView parent, View view, int position, long id) {
    }

    @Override
    public void onItemLongClick(Object listView, AdapterView parent, View view, int position, long id) {
        onItemClick(listView, parent, view, position, id);
    }

    @Override
    public void onGroupClick(Object listView, ExpandableListView parent, View view, int groupPosition, long id) {
    }

    @Override
    public void onChildClick(Object listView, ExpandableListView parent, View view, int groupPosition, int childPosition,
                             long id) {
    }

    @Override
    public void onCheckedChange(Object checkBox, CompoundButton buttonView, boolean isChecked) {
        // A checked-state change is recorded as a click on the button view itself.
        onViewClick(buttonView);
    }

    @Override
    public void onRadioCheck(Object checkBox, RadioGroup radioGroup, int i) {
    }

    @Override
    public void onRatingChange(Object ratingBar, RatingBar ratingBar1, float v, boolean b) {
    }

    @Override
    public void onViewClick(View view) {
        // A view without a context returns early, so nothing is cached or reported.
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        // The full class name of the context is hashed together with the view path, so the same
        // path in two activities gets different cache keys.
        String pageName = context.getClass().getName();
        String viewPath = ViewPathUtil.getViewPath(view);
        String viewHash = HashUtil.hash(pageName + viewPath, "SHA-256");
        String viewDesc = ViewDescUtil.getViewDesc(view);
        String viewText = ViewDescUtil.getViewText(view);
        Map<String, Object> params = new HashMap<>();
        params.put("pageName", pageName);
        params.put("viewPath", viewPath);
        params.put("viewDesc", viewDesc);
        ViewInfoCache.getInstance(context).put(viewHash, params);
        StringBuilder tag = new StringBuilder();
        // The tag keeps the last two path segments. Example: "a/b/c/d" splits into four parts and
        // gives "c/d", while "a/b" has only two parts, so the whole path is used.
        String[] split = viewPath.split("/");
        if (split.length > 2) {
            tag.append(split[split.length - 2]);
            tag.append("/");
            tag.append(split[split.length - 1]);
        } else {
            tag.append(viewPath);
        }
        //获取页面编码
        if (context instanceof TemplateProvider) {
            TempData.setTemplateId(((TemplateProvider) context).getTemplateId());
        }
        boolean enabled = ConfigChecker.getInstance(context).isTrackerEnabled();
        if (enabled) {//开启时上报操作日志
            String viewId = ViewPathUtil.getViewId(view);
            String pageContent = tag.toString();
            EventReporter.report(context,
                    PageTracker.currentPageName,
                    ActionType.onClick,
                    viewId,
                    pageContent,
                    viewDesc,
                    viewText);
        }
        // The ignore list is checked after EventReporter, so ignored ids still reach the operation
        // log when it is enabled and are left out only of StatisticTracker. Views with NO_ID are
        // never ignored.
        if (view.getId() != View.NO_ID && context instanceof IgnoredIdProvider) {
            List<Integer> ignoredIdList = ((IgnoredIdProvider) context).getIgnoredIds();
            if (!ignoredIdList.isEmpty() && ignoredIdList.contains(view.getId())) {
                return;
            }
        }
        String viewId = ViewPathUtil.getViewId(view);
        String pageContent = tag.toString();
        StatisticTracker.onViewClick(PageTracker.currentPageName,
                viewId,
                pageContent,
                viewDesc,
                viewText);
    }

    @Override
    public void onVisibilityChange(Object view, boolean isVisible) {
        // 代表 view 的显示状态改变
        if (isVisible) {
            trackPageResume(view);
        } else {
            trackPageStop(view);
        }
    }

    @Override
    public void onFocusChange(Object view, boolean hasFocus) {
        // Callers pass onHiddenChanged's flag here, so true means hidden and false visible.
        onVisibilityChange(view, !hasFocus);
    }

    @Override
    public void onSeekStop(Object seekBar, SeekBar view) {
    }

    @Override
    public void onStateSave(Object original, Bundle bundle) {
        // Forwards to activity creation tracking, which counts the activity only when the bundle
        // is null.
        PageTracker.trackActivityCreated(original, bundle);
    }

    @Override
    public void onRestore(Object original, Bundle bundle) {
        // Forwards to fragment creation tracking, which uses the same null-bundle rule.
        PageTracker.trackFragmentCreated(original, bundle);
    }

    @Override
    public void onResume(Object original) {
        // A resume takes the page resume tracking path.
        trackPageResume(original);
    }

    @Override
    public void onStart(Object original) {
        // Start and stop go to PageTracker, which sets currentPageName on start and reports with
        // it on stop.
        PageTracker.onPageStart(original);
    }

    @Override
    public void onStop(Object original) {
        PageTracker.onPageStop(original);
    }

    @Override
    public void onPageShow(Object original) {
        trackPageResume(original);
    }

    @Override
    public void onPause(Object page) {
        trackPageStop(page);
    }

    /**
     * Records only fragments whose view exists. The key is the page's hashCode, and the value
     * pairs the view's hashCode with the page's simple class name. A repeated resume overwrites
     * the same key. PageTracker.onFragmentResumed is called for every object but reports only for
     * fragments.
     */
    private void trackPageResume(Object original) {
        View fragmentView = null;
        if (original instanceof Fragment) {
            Fragment fragment = (Fragment) original;
            fragmentView = fragment.getView();
        } else if (original instanceof androidx.fragment.app.Fragment) {
            androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) original;
            fragmentView = fragment.getView();
        }
        if (fragmentView != null) {
            int viewId = fragmentView.hashCode();
            fragmentViews.put(original.hashCode(), new Pair<>(viewId, original.getClass().getSimpleName()));
        }
        PageTracker.onFragmentResumed(original);
    }

    /**
     * Removes by hashCode whether or not the page was recorded. Removing a missing key changes
     * nothing.
     */
    private void trackPageStop(Object page) {
        if (page == null) {
            return;
        }
        fragmentViews.remove(page.hashCode());
        PageTracker.onFragmentPaused(page);
    }

    /**
     * Both AlertDialog classes are checked separately, each through its own getButton. A null
     * button skips all reporting. The content is the current page name plus "_dialog". Unlike
     * onViewClick, this calls StatisticTracker before EventReporter and uses the context from
     * Starter. Any exception is logged rather than thrown, so a failure here stays inside this
     * method.
     */
    @Override
    public void onDialogClick(Object target, DialogInterface dialog, int which) {
        try {
            Button button = null;
            if (dialog instanceof androidx.appcompat.app.AlertDialog) {
                button = ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
            }
            if (dialog instanceof android.app.AlertDialog) {
                button = ((android.app.AlertDialog) dialog).getButton(which);
            }
            if (button != null) {
                String viewText = ViewDescUtil.getViewText(button);
                StatisticTracker.onViewClick(PageTracker.currentPageName, null, PageTracker.currentPageName + "_dialog", button.getText().toString(), viewText);
                boolean enabled = ConfigChecker.getInstance(Starter.getContext()).isTrackerEnabled();
                if (enabled) {//开启时上报操作日志
                    EventReporter.report(Starter.getContext(),
                            PageTracker.currentPageName,
                            ActionType.onClick,
                            null,
                            PageTracker.currentPageName + "_dialog",
                            button.getText().toString(),
                            viewText);
                }
            }
        } catch (Exception e) {
            Logger2.logInfo("hook dialogInterface#OnClick[exception]");
            Logger2.logStackTrace(e);
        }
    }

    /**
     * The holder class is loaded only when init or getInstance first touches it, so the instance
     * is created lazily, and class initialization runs it only once.
     */
    private static final class SingletonHolder {
        private static final ViewTracker instance = new ViewTracker();
    }

    public static ViewTracker getInstance() {
        return SingletonHolder.instance;
    }
}
