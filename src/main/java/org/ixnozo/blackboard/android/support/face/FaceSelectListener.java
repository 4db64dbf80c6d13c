package org.ixnozo.blackboard.android.support.face;

import org.ixnozo.blackboard.android.support.emoji.EmojiInfo;

/** What a screen does with the emoji panel's picks: insert the emoji, or delete before the cursor. */
public interface FaceSelectListener {

    void onEmojiSelected(EmojiInfo emoji);

    void onDeleteClicked();
}
