package com.chad.library.adapter.base.loadmore;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Holds a status code (default 1) and shows at most one of three views in a holder according to
 * it.
 */
public abstract class LoadMoreView {
    private int mLoadMoreStatus = 1;

    private boolean mLoadMoreEndGone = false;

    public void setLoadMoreStatus(int status) {
        this.mLoadMoreStatus = status;
    }

    public int getLoadMoreStatus() {
        return this.mLoadMoreStatus;
    }

    /**
     * Status 1 hides all views; 2, 3 and 4 show only the view of getLoadingViewId(), getLoadFailViewId() or
     * getLoadEndViewId().
     */
    public void convert(BaseViewHolder holder) {
        // Any status outside 1 to 4 leaves every view as it already was.
        switch (mLoadMoreStatus) {
            case 1:
                visibleLoading(holder, false);
                visibleLoadFail(holder, false);
                visibleLoadEnd(holder, false);
                break;
            case 2:
                visibleLoading(holder, true);
                visibleLoadFail(holder, false);
                visibleLoadEnd(holder, false);
                break;
            case 3:
                visibleLoading(holder, false);
                visibleLoadFail(holder, true);
                visibleLoadEnd(holder, false);
                break;
            case 4:
                visibleLoading(holder, false);
                visibleLoadFail(holder, false);
                visibleLoadEnd(holder, true);
                break;
            default:
                break;
        }

    }

    private void visibleLoading(BaseViewHolder holder, boolean visible) {
        holder.setGone(getLoadingViewId(), visible);
    }

    private void visibleLoadFail(BaseViewHolder holder, boolean visible) {
        holder.setGone(getLoadFailViewId(), visible);
    }

    private void visibleLoadEnd(BaseViewHolder holder, boolean visible) {
        int viewId = getLoadEndViewId();
        // An id of 0 means this view does not exist, so the holder is not touched.
        if(viewId!=0){
            holder.setGone(viewId, visible);
        }
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();

    /**
     * Sets whether the view of getLoadEndViewId() counts as gone.
     *
     * @param gone
     */
    public final void setLoadMoreEndGone(boolean gone){
        this.mLoadMoreEndGone = gone;
    }

    /**
     * @return true if there is no view of getLoadEndViewId() or it was set gone.
     */
    public final boolean isLoadEndMoreGone(){
        // With no view of getLoadEndViewId(), this always reports true whatever setLoadMoreEndGone set.
        int viewId = getLoadEndViewId();
        if(viewId==0){
            return true;
        }else{
            return mLoadMoreEndGone;
        }
    }
}
