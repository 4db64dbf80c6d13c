package org.ixnozo.blackboard.android.features.growth.callback;

import android.view.View;

import com.ixravel.logic.model.Comment;

/**
 * Comments click listeners
 *
 * @param <T>  The object type for click items
 */
public interface OnCommentActionListener<T> {

    /**
     * Comment taps carry the comment itself, separate from the generic item callbacks below.
     */
    void onCommentClick(View v, int position, Comment item);
    void onCommentLongClick(View v, int position, Comment item);

    /**
     * on click item action
     *
     * @param view     The click view
     * @param position The click item position
     * @param t        The click data object
     */
    void onItemClick(View view, int position, T t);

    /**
     * on long click item action
     *
     * @param view     The click view
     * @param position The click item position
     * @param t        The click data object
     */
    boolean onItemLongClick(View view, int position, T t);
}
