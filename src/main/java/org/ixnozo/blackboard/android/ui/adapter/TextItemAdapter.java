package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The older screens' plain lists: each item is one line of text; a subclass tells the text (a subclass may add
 * handling of taps in getView).
 */
abstract class TextItemAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected List<T> items;

    TextItemAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /** The line shown for the item. */
    abstract CharSequence text(T item, int position);

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(text(items.get(position), position));
        return view;
    }
}
