package com.common.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view group whose children come from an adapter and of which one item is selected.
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemSelectedListener {

        void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(TosAdapterView<?> parent);
    }

    /**
     * The selection listener under its short names: a(parent, view, position, id) when an item is
     * selected, a(parent) when none is.
     */
    public interface f extends OnItemSelectedListener {

        void a(TosAdapterView<?> parent, View view, int position, long id);

        void a(TosAdapterView<?> parent);

        @Override
        default void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
            a(parent, view, position, id);
        }

        @Override
        default void onNothingSelected(TosAdapterView<?> parent) {
            a(parent);
        }
    }

    private OnItemSelectedListener onItemSelectedListener;

    public TosAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public abstract int getSelectedItemPosition();

    public OnItemSelectedListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }
}
