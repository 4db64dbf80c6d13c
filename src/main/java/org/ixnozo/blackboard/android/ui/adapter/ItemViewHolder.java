/*
 * Wraps one inflated row together with the layout it came from and caches its child views by id,
 * so a found view is looked up only once. Adapters call setPosition on each bind, and getPosition
 * and getItemPosition both return that value. Each setter looks the view up, casts it to the
 * needed type and returns this for chaining.
 */
package org.ixnozo.blackboard.android.ui.adapter;

import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * The views of one list row, looked up once by id, with the row's layout and its current position
 * (set by the adapter on each bind).
 */
public class ItemViewHolder {

    public final View itemView;
    private final int layoutRes;
    private final SparseArray<View> views = new SparseArray<>();
    /**
     * -1 until the first bind.
     */
    private int position = -1;

    public ItemViewHolder(View itemView, int layoutRes) {
        this.itemView = itemView;
        this.layoutRes = layoutRes;
    }

    public View itemView() {
        return itemView;
    }

    /**
     * ItemAdapter compares this with the layout an item needs before it reuses a row.
     */
    public int getLayoutRes() {
        return layoutRes;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            // A missing id caches null and is searched again next time; the setters then throw a
            // NullPointerException.
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public int getItemPosition() {
        return position;
    }

    public ItemViewHolder setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public ItemViewHolder setTypeface(int id, Typeface typeface) {
        ((TextView) getView(id)).setTypeface(typeface);
        return this;
    }

    /** Shown, or gone. */
    public ItemViewHolder setVisible(int id, boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ItemViewHolder setChecked(int id, boolean checked) {
        ((Checkable) getView(id)).setChecked(checked);
        return this;
    }

    public ItemViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }
}
