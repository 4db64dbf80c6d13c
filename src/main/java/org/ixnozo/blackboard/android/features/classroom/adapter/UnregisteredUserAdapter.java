/*
 * Shows users who could not be placed, in a RecyclerView list that mixes section titles with user
 * rows. Titles are not a separate type: they are UnregisterUser entries whose name is one of two
 * marker strings. getItemViewType maps those entries to the two title types and every other entry
 * to a user row. onCreateViewHolder picks the layout from the type and onBindViewHolder fills it;
 * the holders' bindData methods are left empty.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixravel.logic.model.UnregisterUser;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.mvvm.BindingViewHolder;

public class UnregisteredUserAdapter extends RecyclerView.Adapter<BindingViewHolder> {
    /**
     * View-type codes. The two title types share one layout and differ only in the text shown.
     */
    private static final int TITLE_HAS_ADDRESS = 1001;
    private static final int TITLE_NO_ADDRESS = 1002;
    private static final int TYPE_USER = 1003;

    private Context context;
    private List<UnregisterUser> users;

    public UnregisteredUserAdapter(Context context, List<UnregisterUser> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TITLE_HAS_ADDRESS || viewType == TITLE_NO_ADDRESS) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_location_failed_title, parent, false);
            return new TitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_location_failed_content, parent, false);
            return new UserViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(BindingViewHolder holder, int position) {
        // The entry is fetched for every type but only used for user rows.
        UnregisterUser user = users.get(position);
        switch (getItemViewType(position)) {
            case TYPE_USER:
                UserViewHolder userViewHolder = (UserViewHolder) holder;
                userViewHolder.nameView.setText(user.getName());
                // With no address, the mobile number goes into the address view and the mobile
                // view is cleared; for example, a user with a mobile and an empty address shows
                // the mobile in the address view and nothing in the mobile view.
                if (TextUtils.isEmpty(user.getAddress())) {
                    userViewHolder.mobileView.setText("");
                    userViewHolder.addressView.setText(user.getMobile());
                } else {
                    userViewHolder.mobileView.setText(user.getMobile());
                    userViewHolder.addressView.setText(user.getAddress());
                }
                break;
            case TITLE_NO_ADDRESS:
                ((TitleViewHolder) holder).titleView.setText(context.getString(R.string.no_address));
                break;
            // The title marked as having an address shows the positioning-failed text.
            case TITLE_HAS_ADDRESS:
                ((TitleViewHolder) holder).titleView.setText(context.getString(R.string.positioning_failed));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public int getItemViewType(int position) {
        UnregisterUser user = users.get(position);
        // Matching is on the exact marker name, so a real user with that name would be drawn as a
        // title.
        if ("TITLE_HAS_ADDRESS".equals(user.getName())) {
            return TITLE_HAS_ADDRESS;
        } else if ("TITLE_NO_ADDRESS".equals(user.getName())) {
            return TITLE_NO_ADDRESS;
        }
        return TYPE_USER;
    }

    class UserViewHolder extends BindingViewHolder {
        TextView nameView;
        TextView addressView;
        TextView mobileView;

        UserViewHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.tv_name);
            addressView = (TextView) view.findViewById(R.id.tv_user_address);
            // The mobile view is looked up by a numeric id rather than by a named one.
            mobileView = (TextView) view.findViewById(2131298715);
        }

        @Override
        public void bindData(Object o) {

        }
    }

    class TitleViewHolder extends BindingViewHolder {
        TextView titleView;

        TitleViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.text_view);
        }

        @Override
        public void bindData(Object o) {

        }
    }
}
