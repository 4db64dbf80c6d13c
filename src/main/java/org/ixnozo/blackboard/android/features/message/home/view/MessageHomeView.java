package org.ixnozo.blackboard.android.features.message.home.view;

public interface MessageHomeView<T> {
    //页面展示
    void showData(T data);
    
    //加载更多完成
    void finishLoadMore();
    
    //刷新完成
    void finishRefresh();
    
    //data 为空
    void showEmpty2();

    void notifyDataChanged();
}
