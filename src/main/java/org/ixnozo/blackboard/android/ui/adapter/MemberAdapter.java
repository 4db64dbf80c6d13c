/*
 * Lists users as plain TextViews, each showing the user's real name.
 */
package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.ixnozo.blackboard.android.model.User;

/**
 * The users a message can be sent to, by real name.
 */
public class MemberAdapter extends BaseAdapter {

    private final Context context;
    private final List<User> members;

    public MemberAdapter(Context context, List<User> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        // The list must not be null; it is held by reference, so changes show after the adapter is
        // notified.
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not user ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused; otherwise a new bare one is made, with no layout
        // inflated.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(members.get(position).getRealname());
        return view;
    }
}
