/*
 * Supplies the current punch results as an ArrayList.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.listener;

import com.ixravel.logic.model.punch.PunchResult;

import java.util.ArrayList;

/**
 * 打卡结果源接口
 */
public interface PunchResultSource {
    ArrayList<PunchResult> getPunchResults();
}
