package org.ixnozo.blackboard.android.features.chat.view;

import android.view.View;

import com.ixravel.logic.model.User;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import java.util.List;

public interface PrivateChattingView {

    View getMessageView();

    void refreshList();

    void showEmpty();

    void showNoMore();

    User getCurrentUser();

    void showMessages(List<PrivateChatMessage> messageList, boolean needRefresh, boolean isLoading);

    void hideLoading();

    void showChatListError();
}
