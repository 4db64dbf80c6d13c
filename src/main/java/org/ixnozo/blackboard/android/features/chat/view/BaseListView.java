package org.ixnozo.blackboard.android.features.chat.view;

public interface BaseListView<T> {
    void showList(T chattingModelList);
    void showDeleteFailure();
    void finishRefresh();
}
