package org.ixnozo.blackboard.android.features.growth.callback;

import android.view.View;

import com.ixravel.logic.model.Message;

/**
 * Message operation click listeners
 *
 * @param <T> The object type for click items
 */
public interface OnMessageActionListener<T> {


    /**
     * on click message action
     *
     * @param view the click view
     * @param position the click item position
     * @param t the click item object
     * @param message the click message
     */
    void onMessageClick(View view, int position,T t,Message message);
    /**
     * on click image action
     *
     * @param view the click view
     * @param position the click item position
     * @param t the click attachment object
     */
    void onImageClick(View view, int position, T t);
    /**
     * on click video action
     *
     * @param view the click view
     * @param position the click item position
     * @param t the click attachment object
     */
    void onVideoClick(View view, int position, T t);
    /**
     * on play audio action
     *
     * @param view the click view
     * @param position the click item position
     * @param t the click attachment object
     */
    void onAudioPlay(View view, int position, T t);

    /**
     * Reply, share, delete and report actions all receive the same item object as the other
     * callbacks.
     */
    void onReplyClick(View view, int position, T t);



     void onShareClick(View view, int position, T t);



    void onDeleteClick(View view, int position, T t);


    void onReportClick(View view, int position, T t);
    /**
     * on long click item action
     *
     * @param view the click view
     * @param position the click item position
     * @param t the click message object
     */
    boolean onLongClick(View view, int position, T t);

    /**
     * Avatar and content taps are reported separately so each area can open its own target.
     */
    void onAvatarClick(View view, int position, T t);

    void onContentClick(View view, int position, T t);

    void onRetryClick(View view, int position, T t);

    /**
     * Retry and resend are kept as separate callbacks so each failure case can be handled
     * differently.
     */
    void onResendClick(View view, int position, T t);




}
