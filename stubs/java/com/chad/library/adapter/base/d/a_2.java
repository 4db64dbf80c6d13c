// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): BaseItemProvider under its obfuscated name.
// One row kind of a MultipleItemRvAdapter; its view type and layout come from its b.a_2 or b.AdapterBinding
// annotation. a = convert, b = onClick, c = onLongClick; fields a/mContext = the context, mData = the adapter's list.
package com.chad.library.adapter.base.d;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class a_2<T, V extends BaseViewHolder> {
    public Context mContext;
    public Context a;
    public List<T> mData;

    public abstract void a(V helper, T data, int position);

    public void b(V helper, T data, int position) {
    }

    public boolean c(V helper, T data, int position) {
        return false;
    }
}
