package org.ixnozo.blackboard.android.support.listener;

import org.ixnozo.blackboard.android.support.emoji.EmojiInfo;

/**
 * Implemented by the host of the emoji panel to receive picks and the delete key.
 */
public interface FaceSelectListener {

    /**
     * 点击表情包时回调
     * @param emoji 表情实体
     */
    void onEmojiSelected(EmojiInfo emoji);

    /**
     * The panel's delete key was tapped.
     */
    void onDeleteClicked();

}
