// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): MultipleItemRvAdapter under its obfuscated
// name: c(item) = getViewType, w() = registerItemProvider, a(helper, item) = convert.
package com.chad.library.adapter.base;

import java.util.List;

public abstract class d_2<T, V extends BaseViewHolder> extends MultipleItemRvAdapter<T, V> {
    public d_2(List<T> data) {
        super(data);
    }

    protected abstract int c(T t);

    public abstract void w();

    @Override
    protected int getViewType(T t) {
        return c(t);
    }

    @Override
    public void registerItemProvider() {
        w();
    }

    protected void a(V helper, T item) {
        super.convert(helper, item);
    }

    @Override
    protected void convert(V helper, T item) {
        a(helper, item);
    }
}
