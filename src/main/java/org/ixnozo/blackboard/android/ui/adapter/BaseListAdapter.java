/*
 * Binds a list to a RecyclerView with one row layout. onCreateViewHolder inflates layoutResId into
 * a Holder, whose ItemViewHolder caches the row's views. onBindViewHolder stores the position,
 * wires taps to the item listener and then calls bindView, which by default calls the empty
 * convert that subclasses fill in. The constructor and setData turn a null list into an empty one,
 * so a null list shows zero rows.
 */
package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter of one row layout: each row is bound through bindView (by default
 * convert) with an ItemViewHolder, and taps on a row go to the item listener.
 */
public class BaseListAdapter<T> extends RecyclerView.Adapter<BaseListAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {
        final ItemViewHolder item;

        Holder(View view, int layoutRes) {
            super(view);
            item = new ItemViewHolder(view, layoutRes);
        }
    }

    protected Context context;
    protected final int layoutResId;
    protected List<T> data;
    private UserItemListener itemListener;

    public BaseListAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    /** Shows list in place of the current items. */
    public void setData(Context context, List<T> list) {
        this.context = context;
        this.data = list == null ? new ArrayList<T>() : list;
        // Every row is rebound, since no finer change is reported.
        notifyDataSetChanged();
    }

    public void setItemListener(UserItemListener listener) {
        this.itemListener = listener;
    }

    public void setUserItemListener(UserItemListener listener) {
        setItemListener(listener);
    }

    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false), layoutResId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final Holder holder, int position) {
        // Set before bindView so that convert can read the row's position from the holder.
        holder.item.setPosition(position);
        final T item = data.get(position);
        // Read at bind time: rows bound before a listener is set get no tap handlers until they
        // are bound again.
        if (itemListener != null) {
            // The item is fixed at bind time, but the index is read when tapped, so it follows
            // moves made since the bind.
            holder.itemView.setOnClickListener(v -> itemListener.onItemClick(
                    (ViewGroup) v.getParent(), v, item, holder.getAdapterPosition()));
            holder.itemView.setOnLongClickListener(v -> itemListener.onItemLongClick(
                    (ViewGroup) v.getParent(), v, item, holder.getAdapterPosition()));
        }
        bindView(holder.item, item);
    }

    public void bindView(ItemViewHolder holder, T item) {
        convert(holder, item);
    }

    protected void convert(ItemViewHolder holder, T item) {
    }
}
