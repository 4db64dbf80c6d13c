package org.ixnozo.blackboard.android.support.callback;

import org.ixnozo.blackboard.android.support.emoji.EmojiInfo;

/** Taps in the emoji panel: an emoji, or the delete key. */
public interface OnFaceClickListener {

    void onFaceClick(EmojiInfo emoji);

    void onDeleteClick();
}
