// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library) BaseItemProvider: the provider of d.a_2 under
// its real name.
package com.chad.library.adapter.base.d;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class BaseItemProvider<T, V extends BaseViewHolder> extends a_2<T, V> {
}
