/*
 * Callback with only a start and an end hook.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.listener;

/**
 * 打卡状态监听
 */
public interface PunchStateListener {
    void onStateStart();
    void onStateEnd();
}
