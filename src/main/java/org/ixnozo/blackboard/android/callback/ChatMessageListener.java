/*
 * Audio and image actions on chat messages, implemented by ChatAdapter: play from a list position,
 * toggle one message's audio, sync a play icon, preview an image.
 */
package org.ixnozo.blackboard.android.callback;

import android.widget.ImageView;

import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

public interface ChatMessageListener {

     void playAudioAt(int position);

     void toggleAudio(PrivateChatMessage message, ImageView playView);

     void updatePlayState(ImageView view, String audioId);

      void previewImage(PrivateChatMessage message, Image img);

}
