package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter of several row kinds: the ItemTypeResolver gives each item's kind and the
 * layout of each kind; rows are bound through convert as in BaseListAdapter.
 */
public class MultiItemAdapter<T> extends BaseListAdapter<T> {

    private final ItemTypeResolver<T> resolver;

    public MultiItemAdapter(Context context, List<T> data, ItemTypeResolver<T> resolver) {
        super(context, 0, data);
        this.resolver = resolver;
    }

    @Override
    public int getItemViewType(int position) {
        return resolver.getViewType(position, getItem(position));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int res = resolver.getLayoutRes(viewType);
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(res, parent, false), res);
    }
}
