// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): the obfuscated outer name of
// BaseQuickAdapter's RequestLoadMoreListener (e, whose H_() is onLoadMoreRequested).
package com.chad.library.adapter.base;

public final class b_2 {
    private b_2() {
    }

    public interface e extends BaseQuickAdapter.RequestLoadMoreListener {
        void H_();

        @Override
        default void onLoadMoreRequested() {
            H_();
        }
    }
}
