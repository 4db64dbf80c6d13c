// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library) BaseItemProvider: one row kind of a
// MultipleItemRvAdapter; its view type and layout come from its ItemProviderTag annotation; mContext = the context,
// mData = the adapter's list. The chat providers also override onLongClickItem (their long-click hook, which the
// adapter calls; it falls back to onLongClick) and convertPayloads (a partial rebind).
package com.chad.library.adapter.base.provider;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class BaseItemProvider<T, V extends BaseViewHolder> {
    public Context mContext;
    public List<T> mData;

    public void convert(V helper, T data, int position) {
    }

    public void onClick(V helper, T data, int position) {
    }

    public boolean onLongClick(V helper, T data, int position) {
        return false;
    }

    public boolean onLongClickItem(V helper, T data, int position) {
        return onLongClick(helper, data, position);
    }

    public void convertPayloads(V helper, T data, int position) {
    }
}
