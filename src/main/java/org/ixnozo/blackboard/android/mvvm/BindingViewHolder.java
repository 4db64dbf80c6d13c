package org.ixnozo.blackboard.android.mvvm;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A list row that shows one item: bind (by default through bindData) puts the item on the row. */
public abstract class BindingViewHolder<T> extends RecyclerView.ViewHolder {

    public BindingViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(T item) {
        bindData(item);
    }

    public void bindData(T item) {
    }
}
