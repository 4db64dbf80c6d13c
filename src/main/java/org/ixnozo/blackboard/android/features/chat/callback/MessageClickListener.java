/*
 * Callbacks through which a chat message list reports clicks: on a whole message, on one of its
 * recommended actions, or on a keyed piece of its text.
 */
package org.ixnozo.blackboard.android.features.chat.callback;

import android.view.View;

import com.ixravel.logic.model.RecommendedAction;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

public interface MessageClickListener {
  void onMessageClick(View view, PrivateChatMessage message, int position);

  void onActionClick(View view, int position, PrivateChatMessage message, RecommendedAction action);

  void onTextClick(View view, int position, PrivateChatMessage message, String key);
}
