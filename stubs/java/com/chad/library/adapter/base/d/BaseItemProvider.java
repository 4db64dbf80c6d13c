// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library) BaseItemProvider: the same provider as d.a_2,
// for subclasses that override the real names convert/onClick/onLongClick.
package com.chad.library.adapter.base.d;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class BaseItemProvider<T, V extends BaseViewHolder> extends a_2<T, V> {

    public void convert(V helper, T data, int position) {
    }

    public void onClick(V helper, T data, int position) {
    }

    public boolean onLongClick(V helper, T data, int position) {
        return false;
    }

    @Override
    public void a(V helper, T data, int position) {
        convert(helper, data, position);
    }

    @Override
    public void b(V helper, T data, int position) {
        onClick(helper, data, position);
    }

    @Override
    public boolean c(V helper, T data, int position) {
        return onLongClick(helper, data, position);
    }
}
