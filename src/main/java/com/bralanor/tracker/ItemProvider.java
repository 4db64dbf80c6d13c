/*
 * Per-type list item logic: fills a row's view holder from its item and handles clicks and long
 * clicks. mContext and mData are public fields this class never sets.
 */
package com.bralanor.tracker;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class ItemProvider<T, V extends BaseViewHolder> {
    public Context mContext;
    public List<T> mData;

    public abstract void convert(V helper, T item, int position);

    public abstract void onClick(V helper, T item, int position);

    public abstract boolean onLongClick(V helper, T item, int position);

}
