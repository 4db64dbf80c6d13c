/*
 * Receives a single punch result through one callback method.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.listener;

import com.ixravel.logic.model.punch.PunchResult;

/**
 * 打卡结果回调接口
 */
public interface PunchResultCallback {
    void onPunchResult(PunchResult punchResult);
}
