/*
 * Callback with only a start and an end hook.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.listener;

/**
 * 打卡页信息监听
 */
public interface PunchPageListener {
    void onPageStart();
    void onPageEnd();
}
