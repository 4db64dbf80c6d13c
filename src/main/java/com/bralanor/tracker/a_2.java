package com.bralanor.tracker;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Context and item list are public fields, left for the caller to assign before the abstract
 * methods run.
 */
public abstract class a_2<T, V extends BaseViewHolder> {
    public Context a;
    public List<T> b_3;

    public abstract void a(V helper, T item, int position);

    public abstract void b(V helper, T item, int position);

    public abstract boolean c(V helper, T item, int position);

}
