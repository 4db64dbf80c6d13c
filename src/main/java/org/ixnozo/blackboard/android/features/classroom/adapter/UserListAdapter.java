/*
 * Binds users into a BaseListAdapter list showing avatar, display name, and an option icon visible
 * only when the user's id is in selectedIds. A tap on a row's content goes through
 * UserOptionClickListener to onOptionClick. onOptionClick hands the row's position and the tapped
 * view to the BiCallback set by setViewMap.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixravel.logic.model.User;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.BiCallback;
import org.ixnozo.blackboard.android.ui.adapter.BaseListAdapter;
import org.ixnozo.blackboard.android.ui.adapter.ItemViewHolder;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;

public class UserListAdapter extends BaseListAdapter<User> {

    private Context context;
    private BiCallback<Integer, View> viewMap;
    private List<String> selectedIds;

    public UserListAdapter(Context context, int layoutId, List<User> dataSource, List<String> selectedIds) {
        super(context, layoutId, dataSource);
        this.context = context;
        this.selectedIds = selectedIds;
    }

    private void loadAvatar(String avatar, ImageView imageView) {
        ImageLoaderUtils.loadAvatar(context, avatar, imageView);
    }

    final void onOptionClick(final ItemViewHolder holder, final View view) {
        // The position is read from the holder at click time, not captured at bind time.
        // setViewMap must have been called before any tap.
        viewMap.accept(holder.getPosition(), view);
    }

    @Override
    public void convert(ItemViewHolder holder, User user) {
        holder.getView(R.id.ll_content).setOnClickListener(new UserOptionClickListener(this, holder));
        // Matches with List.contains on user ids, so it needs the caller's list to hold ids in the
        // same form as User.getId.
        holder.setVisible(R.id.iv_option, selectedIds.contains(user.getId()));
        // The option icon only shows selection and is made non-clickable itself.
        holder.getView(R.id.iv_option).setClickable(false);
        ImageView avatar = (ImageView) holder.getView(R.id.avatar);
        loadAvatar(user.getAvatar(), avatar);
        holder.setText(R.id.tvUserName, user.getDisplayName());
    }

    public void setViewMap(BiCallback<Integer, View> viewMap) {
        this.viewMap = viewMap;
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id.
        return i;
    }

}
