package org.ixnozo.blackboard.android.features.chat.view;

import com.ixravel.logic.model.ChattingModel;

public interface ConversationListView<T>  extends BaseListView<T>{
    void updateConversation(ChattingModel chattingModel);

    void showChattingList(T chattingModelList);
    void refreshList();
    void removeConversation(ChattingModel chattingModel);
}
