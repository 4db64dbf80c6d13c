/*
 * Base class for multi-type quick adapters whose load-more state follows the size of each page. A
 * null or empty page ends paging, and any other page just completes the current load.
 */
package org.ixnozo.blackboard.android.features.message.homework.dialog.comment;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.Collection;
import java.util.List;

import org.ixnozo.blackboard.android.ui.widget.DefaultEmptyView;

public abstract class EmptyAwareAdapter<T extends MultiItemEntity> extends BaseMultiItemQuickAdapter<T, BaseViewHolder> {

    public EmptyAwareAdapter() {
        super(null);
        initAdapter();
    }

    /**
     * The list is replaced even when empty, so an empty result clears the old rows.
     */
    @Override
    public void setNewData(List<T> newList){
        if(newList == null || newList.size()==0){
            super.setNewData(newList);
            loadMoreComplete();
            loadMoreEnd();
        } else {
            super.setNewData(newList);
            loadMoreComplete();
        }
    }

    @Override
    public void addData(Collection<? extends T> newList) {
        // An empty page adds nothing and only ends loading.
        if(newList == null || newList.size()==0){
            loadMoreComplete();
            loadMoreEnd();
        } else {
            super.addData(newList);
            loadMoreComplete();
        }
    }


    /**
     * Called from the constructor, so load-more is on from the start.
     */
    public void initAdapter() {
        //设置空布局
        setEnableLoadMore(true);
        setLoadMoreView(new DefaultEmptyView());
    }

}
