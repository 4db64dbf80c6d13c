/*
 * Builds each member row anew as a horizontal line of checkbox, name and mobile number. The
 * checkbox only mirrors whether the member's id is in selectedIds. Tapping the row reports its
 * position to the select listener, and the new selection shows only after the caller passes it
 * back through setData. A tap on the number hands that number to the mobile listener. Both
 * listeners are read when tapped.
 */
package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.protocol.model.UserView;

/**
 * Members with their mobile numbers; a member is selected by a tap (checked when its id is selected), and a tap
 * on the number asks to call or message it.
 */
public class MemberListAdapter extends BaseAdapter {

    public interface OnMemberSelectListener {
        void onMemberSelect(int position);
    }

    public interface OnMobileClickListener {
        void onClick(String mobile);
    }

    private final Context context;
    private List<? extends UserView> members;
    /**
     * Starts empty; setData may replace it with null, which leaves every box unchecked.
     */
    private List<String> selectedIds = new ArrayList<String>();
    private OnMemberSelectListener selectListener;
    private OnMobileClickListener mobileListener;

    public MemberListAdapter(Context context, List<? extends UserView> members) {
        this.context = context;
        this.members = members;
    }

    public void setData(List<? extends UserView> members, List<String> selectedIds) {
        this.members = members;
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    public void setOnMemberSelectListener(OnMemberSelectListener listener) {
        selectListener = listener;
    }

    public void setOnMobileClickListener(OnMobileClickListener listener) {
        mobileListener = listener;
    }

    @Override
    public int getCount() {
        // A null member list shows no rows.
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UserView member = members.get(position);
        LinearLayout item = new LinearLayout(context);
        CheckBox check = new CheckBox(context);
        // Not clickable, so the box neither toggles itself nor takes the tap from the row.
        check.setClickable(false);
        check.setChecked(selectedIds != null && selectedIds.contains(member.getId()));
        TextView name = new TextView(context);
        // Display name first, and the real name only when the display name is null, e.g. a member
        // with no display name shows its real name.
        name.setText(member.getDisplayName() != null ? member.getDisplayName() : member.getRealname());
        TextView mobile = new TextView(context);
        mobile.setText(member.getMobile());
        // The click listener makes the number view take its own taps, so tapping the number does
        // not select the member.
        mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobileListener != null) {
                    mobileListener.onClick(member.getMobile());
                }
            }
        });
        item.addView(check);
        item.addView(name);
        item.addView(mobile);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    // The position of the row as built, which indexes the current members list.
                    selectListener.onMemberSelect(position);
                }
            }
        });
        return item;
    }
}
