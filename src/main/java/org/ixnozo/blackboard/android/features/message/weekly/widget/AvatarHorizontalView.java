/*
 * Shows a row of round avatars sized to the screen width. When the users don't fit, the last slot
 * becomes a badge with the total count. setData rebuilds the adapter's backing list avatars, keeps
 * the full user list in hiddenUsers and resizes the view to its content. Tapping any row opens
 * PersonnelListDialog with every user. When setData is given an info string, the dialog shows that
 * string too.
 */
package org.ixnozo.blackboard.android.features.message.weekly.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.module.region.DensityUtils;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.logic.model.User;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.adapter.BaseListAdapter;
import org.ixnozo.blackboard.android.ui.adapter.GridSpacingDecoration;
import org.ixnozo.blackboard.android.ui.adapter.ItemViewHolder;
import org.ixnozo.blackboard.android.ui.dialog.PersonnelListDialog;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.ScreenUtils;

public class AvatarHorizontalView extends RecyclerView {
    /**
     * Backing list of the adapter: the visible users, plus a blank placeholder User for the badge
     * when the list overflows.
     */
    private List<User> avatars;
    /**
     * Holds every user passed to setData, not just the ones left off screen; the dialog lists
     * these.
     */
    private List<User> hiddenUsers;
    private BaseListAdapter<User> adapter;
    /**
     * Total user count when the list overflows and 0 otherwise; the adapter uses it to decide
     * whether the last row is the badge.
     */
    private int totalCount;
    private int maxVisible = 0;
    private int avatarSize;
    private Context context;
    private OnClickListener clickListener;

    public AvatarHorizontalView(Context context) {
        super(context);
        init(context);
    }

    public AvatarHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The 1dp gap set here matches the 1dp per item used in getMaxNum and in the width set by
        // setData.
        GridSpacingDecoration mDecoration = new GridSpacingDecoration(DensityUtils.dpToPx(context, 1), 1);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setHasFixedSize(true);
        setLayoutManager(mLayoutManager);
        addItemDecoration(mDecoration);
        avatarSize = ContentUtils.dpToPx(30);
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(avatarSize, avatarSize);
        avatars = new ArrayList<>();
        hiddenUsers = new ArrayList<>();
        adapter = new BaseListAdapter<User>(context, R.layout.item_round_avatar, avatars) {
            @Override
            public void convert(ItemViewHolder holder, User user) {
                // Badge case: the list overflows and this is the last row, which holds the
                // placeholder User. Counts above 9999 are shown as "9999+".
                if (totalCount > maxVisible && holder.getPosition() == avatars.size() - 1) {
                    holder.setVisible(R.id.iv, false);
                    holder.setVisible(R.id.tv, true);
                    holder.getView(R.id.tv).setLayoutParams(new LinearLayout.LayoutParams(computeBadgeWidth(totalCount), avatarSize));
                    holder.setText(R.id.tv, totalCount > 9999 ? "9999+" : totalCount + "");
                    holder.setTypeface(R.id.tv, AndroidUtilities.getNumberTypeFace());
                } else {
                    holder.setVisible(R.id.iv, true);
                    holder.setVisible(R.id.tv, false);
                    // A null user falls back to an empty portrait string.
                    String portrait = "";
                    if (user != null) {
                        portrait = user.getAvatar();
                    }
                    ImageLoaderUtils.loadAvatar(context, portrait, (ImageView) holder.getView(R.id.iv));
                }
                // The listener is read each time a row is bound, so a listener swapped in by
                // setData(users, info) applies to rows bound afterwards.
                holder.itemView().setOnClickListener(clickListener);
                // Every row's root is forced to an avatarSize square, including the badge row.
                holder.itemView().setLayoutParams(params);
            }
        };
        // Assigned after the adapter is created; this is safe because convert runs only later,
        // when rows are bound.
        clickListener = new AvatarDialogClickListener(this, context);
        setAdapter(adapter);
    }
    /**
     * Only the context argument is used; the dialog lists all users from hiddenUsers.
     */
    final void onOverflowClick(Context context, View v){
        PersonnelListDialog personnelListDialog = new PersonnelListDialog(context, R.style.generalDialogStyle, hiddenUsers);
        personnelListDialog.showAtBottom();
    }

    private int getMaxNum() {
        // Screen width minus a 40dp margin, one avatar slot kept for the badge and 1dp gaps.
        // setData clears avatars first, so the gap term is -1 * 1dp. With 1dp = 3px, a 1080px
        // screen and 90px avatars: 1080 - 120 - 90 + 3 = 873, and 873 / 90 = 9 visible.
        int width = ScreenUtils.getScreenWidth(context) - ContentUtils.dpToPx(40) - avatarSize - (avatars.size() - 1) * DensityUtils.dpToPx(context, 1);
        return width / avatarSize;
    }

    public void setData(List<User> users) {
        if (users != null) {
            avatars.clear();
            hiddenUsers.clear();
            hiddenUsers.addAll(users);
            maxVisible = getMaxNum();
            // Overflow example: with 12 users and maxVisible 9, the first 9 users are added, then
            // a blank User for the badge, and totalCount is 12.
            if (users.size() > maxVisible) {
                totalCount = users.size();
                for (int i = 0; i < maxVisible; i++) {
                    avatars.add(users.get(i));
                }
                avatars.add(new User());
            } else {
                // Resetting totalCount to 0 keeps convert from drawing a badge.
                totalCount = 0;
                avatars.addAll(users);
            }
            adapter.notifyDataSetChanged();
            // The view is sized to its content. Each avatar takes its size plus a 1dp gap, and the
            // badge takes its computed width. With 9 avatars at 90px and 3px gaps: 93 * 9 + 90 =
            // 927px.
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.height = avatarSize;
                if (totalCount > maxVisible) {
                    params.width = (avatarSize + DensityUtils.dpToPx(context, 1)) * (avatars.size() - 1) + computeBadgeWidth(totalCount);
                } else {
                    params.width = (avatarSize + DensityUtils.dpToPx(context, 1)) * avatars.size();
                }
                setLayoutParams(params);
            }
        } else {
            // Null input empties both lists but leaves totalCount, maxVisible and the layout size
            // as they were.
            avatars.clear();
            hiddenUsers.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置数据，点击头像时在人员列表弹窗中附带显示info
     */
    public void setData(List<User> users, String info) {
        setData(users);
        // Replaced after setData so that rows bound later open the dialog with info attached.
        clickListener = new AvatarNameClickListener(this, info);
    }
    /**
     * The view argument is unused; the dialog shows all users plus the info text.
     */
    final void onNamedOverflowClick(String info, View view){
        PersonnelListDialog dialog = new PersonnelListDialog(context, R.style.generalDialogStyle, hiddenUsers,info);
        dialog.showAtBottom();
    }
    /**
     * Width steps for the badge: under 100 it is avatarSize; up to 999 it is 30dp; up to 9999 it
     * is 40dp; above that it is 50dp. The first assignment to result is always overwritten by one
     * of the branches.
     */
    private int computeBadgeWidth(int badgeText) {
        int result = avatarSize;
        if (badgeText < 100) {
            result = avatarSize;
        } else if (badgeText <= 999) {
            result = ContentUtils.dpToPx(context, 30);
        } else if (badgeText <= 9999) {
            result = ContentUtils.dpToPx(context, 40);
        } else {
            result = ContentUtils.dpToPx(context, 50);
        }

        return result;
    }
}
