/*
 * Single-method callback asking the listener to refresh.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.listener;

/**
 * 刷新接口
 */
public interface RefreshListener {
    void onRefresh();
}
