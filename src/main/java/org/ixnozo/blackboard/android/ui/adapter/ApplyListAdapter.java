/*
 * Shows applicants as rows of a check box and a text label, each built anew in getView. The
 * checked state comes from a list of selected ids that the owner supplies through setData. The
 * adapter never changes that list itself. It only reports check changes and row taps, by position,
 * to two optional listeners, so the owner must update its selection and call setData again for the
 * boxes to reflect it.
 */
package org.ixnozo.blackboard.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.protocol.model.UserView;

/**
 * Applicants to join or leave a class, each with its message and a check box (checked when its id is selected).
 */
public class ApplyListAdapter extends BaseAdapter {

    /**
     * Receives the row position and the box's new state each time a check box is toggled.
     */
    public interface OnCheckChangedListener {
        void onCheckChanged(int position, boolean checked);
    }

    /**
     * Receives the row position when the row body is tapped.
     */
    public interface OnSelectListener {
        void onSelect(int position);
    }

    private final Context context;
    private List<UserView> users;
    /**
     * setData may replace this with null, and then no box is checked.
     */
    private List<String> selectedIds = new ArrayList<String>();
    private OnCheckChangedListener checkListener;
    private OnSelectListener selectListener;

    public ApplyListAdapter(Context context, List<UserView> users) {
        this.context = context;
        this.users = users;
    }

    /**
     * Both lists are stored as given, not copied, and the view refreshes at once.
     */
    public void setData(List<UserView> users, List<String> selectedIds) {
        this.users = users;
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        checkListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public int getCount() {
        // users must be non-null whenever the list view counts rows.
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserView user = users.get(position);
        LinearLayout item = new LinearLayout(context);
        CheckBox check = new CheckBox(context);
        // The checked state is set before the listener is attached, so this initial state does not
        // fire onCheckChanged.
        check.setChecked(selectedIds != null && selectedIds.contains(user.getId()));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checkListener != null) {
                    // Only the position and state are passed, so mapping them back to a user id is
                    // up to the listener.
                    checkListener.onCheckChanged(position, checked);
                }
            }
        });
        TextView text = new TextView(context);
        // A null verify message shows as empty, which leaves just the display name and a trailing
        // space.
        text.setText(user.getDisplayName() + " " + (user.getVerifyMessage() == null ? "" : user.getVerifyMessage()));
        item.addView(check);
        item.addView(text);
        // Taps on the row body go to the select listener, while taps on the check box toggle the
        // box and go to the check listener instead.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onSelect(position);
                }
            }
        });
        return item;
    }
}
