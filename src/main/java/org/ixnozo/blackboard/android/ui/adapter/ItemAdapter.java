package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.database.DataSetObserver;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A ListView adapter over a list of items, of one row layout or of the layouts an ItemTypeResolver
 * picks. Each row is bound through bind (by default convert) with an ItemViewHolder.
 */
public class ItemAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final List<T> data;
    private final int layoutRes;
    private final ItemTypeResolver<T> resolver;

    public ItemAdapter(Context context, int layoutRes, List<T> data) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.data = data;
        this.resolver = null;
    }

    public ItemAdapter(Context context, List<T> data, ItemTypeResolver<T> resolver) {
        this.context = context;
        this.layoutRes = 0;
        this.data = data;
        this.resolver = resolver;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        int res = resolver == null ? layoutRes : resolver.getLayoutRes(resolver.getViewType(position, item));
        Object tag = convertView == null ? null : convertView.getTag();
        ItemViewHolder holder = tag instanceof ItemViewHolder ? (ItemViewHolder) tag : null;
        // A recycled row is reused only when it has the layout this item needs (and its tag was
        // not taken over by a binder).
        if (holder == null || holder.getLayoutRes() != res) {
            View view = LayoutInflater.from(context).inflate(res, parent, false);
            holder = new ItemViewHolder(view, res);
            view.setTag(holder);
        }
        holder.setPosition(position);
        bind(holder, item);
        return holder.itemView;
    }

    public void bind(ItemViewHolder holder, T item) {
        convert(holder, item);
    }

    protected void convert(ItemViewHolder holder, T item) {
    }

    /**
     * The same rows for a RecyclerView (GrowthReplyView): each row is built by getView in a
     * holder frame (its last view offered for reuse), and notifyDataSetChanged on this adapter refreshes the RecyclerView.
     */
    public RecyclerView.Adapter<RecyclerView.ViewHolder> toRecyclerAdapter() {
        final RecyclerView.Adapter<RecyclerView.ViewHolder> recycler = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout row = new FrameLayout(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                FrameLayout row = (FrameLayout) holder.itemView;
                View child = row.getChildCount() > 0 ? row.getChildAt(0) : null;
                View view = getView(position, child, row);
                if (view != child) {
                    row.removeAllViews();
                    row.addView(view);
                }
            }

            @Override
            public int getItemCount() {
                return getCount();
            }
        };
        registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                recycler.notifyDataSetChanged();
            }
        });
        return recycler;
    }
}
