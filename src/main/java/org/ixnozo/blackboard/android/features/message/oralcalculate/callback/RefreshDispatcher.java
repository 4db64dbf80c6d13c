/*
 * Static hooks that mirror the SmartRefresh multi-purpose listener events: release, finish, moving
 * and start-animation for refresh and load-more, state change, and layout attach and detach. Each
 * takes a RefreshHeaderListener as its first argument, followed by the header, footer or layout
 * values of that event. All ten bodies are empty, so a call has no effect and the passed listener
 * is not invoked. The class has only static members.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.callback;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public abstract class RefreshDispatcher
{
    public static void onReleased(RefreshHeaderListener listener, RefreshFooter header, int height, int extendHeight)
    {
    }

    public static void onFinish(RefreshHeaderListener listener, RefreshFooter header, boolean success)
    {
    }

    public static void onMoving(RefreshHeaderListener listener, RefreshFooter header, boolean isDragging, float percent, int offset, int height, int maxDragHeight)
    {
    }

    public static void onLoadmoreReleased(RefreshHeaderListener listener, RefreshHeader footerLayout, int height, int extendHeight)
    {
    }

    public static void onLoadmoreFinish(RefreshHeaderListener listener, RefreshHeader footerLayout, boolean success)
    {
    }

    public static void onRefreshLayoutAttached(RefreshHeaderListener listener, RefreshLayout layout)
    {
    }

    public static void onStateChanged(RefreshHeaderListener listener, RefreshLayout layout, RefreshState oldState, RefreshState newState)
    {
    }

    public static void onStartAnimator(RefreshHeaderListener listener, RefreshFooter header, int height, int extendHeight)
    {
    }

    public static void onLoadmoreStartAnimator(RefreshHeaderListener listener, RefreshHeader footerLayout, int height, int maxDragHeight)
    {
    }

    public static void onRefreshLayoutDetached(RefreshHeaderListener listener, RefreshLayout layout)
    {
    }
}
