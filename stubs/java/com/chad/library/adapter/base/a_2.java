// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): BaseMultiItemQuickAdapter under its obfuscated
// name, whose subclasses bind in a(holder, item).
package com.chad.library.adapter.base;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class a_2<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseMultiItemQuickAdapter<T, K> {
    public a_2(List<T> data) {
        super(data);
    }

    @Override
    protected abstract void a(K helper, T item);
}
