/*
 * Callback for the actions on one punch result row, each given the view, position and result.
 * onMoreClick alone returns a boolean, so the caller can read whether it was handled; the other
 * actions return nothing.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.listener;

import android.view.View;

import com.ixravel.logic.model.punch.PunchResult;

/**
 * 打卡结果监听
 */
public interface PunchResultItemListener {
    void onClick(View v, int pos, PunchResult punchResult);
    void onAvatarClick(View v, int pos, PunchResult punchResult);
    void onCommentClick(View v, int pos, PunchResult punchResult);
    void onLikeClick(View v, int pos, PunchResult punchResult);
    void onShareClick(View v, int pos, PunchResult punchResult);
    boolean onMoreClick(View v, int pos, PunchResult punchResult);
    void onImageClick(View v, int pos, PunchResult punchResult);
    void onAudioClick(View v, int pos, PunchResult punchResult);
    void onDeleteClick(View v, int pos, PunchResult punchResult);
}
