/*
 * Renders one row per family in punch statistics. Each row shows an avatar and the child name,
 * with icon_fill_clock on its right when isReplenish is true. It then shows either a punched-day
 * count or the punch controls, depending on whether the current user belongs to the family and
 * whether a count exists.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.skin.SkinResources;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.punch.PunchStatistics;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;

public class PunchStatisticsAdapter extends BaseQuickAdapter<PunchStatisticsAdapter.StatisticsItem, BaseViewHolder> {

    public PunchStatisticsAdapter(List<StatisticsItem> data) {
        super(R.layout.item_punch_statistics_user, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StatisticsItem item) {
        Context context = helper.itemView.getContext();
        // A missing user makes the avatar load with an empty address.
        ImageLoaderUtils.loadAvatar(context, item.user != null ? item.user.getAvatar(): "", (ImageView) helper.getView(R.id.iv_avatar));
        TextView tvDisplay = (TextView) helper.getView(R.id.tv_display);
        tvDisplay.setText(item.family.getChildName());
        Drawable replenishSign = SkinResources.provider().getDrawable2(R.drawable.icon_fill_clock);
        if (item.family.isReplenish()){
            // Compound drawables need bounds to be drawn. Minimum-size bounds make the icon
            // appear, and null clears any icon left on a recycled row.
            replenishSign.setBounds(0, 0, replenishSign.getMinimumWidth(), replenishSign.getMinimumHeight());
        }else{
            replenishSign = null;
        }
        tvDisplay.setCompoundDrawables(null, null, replenishSign, null);

        // isOwner is true when the current user's id is among the family's user ids; the punch
        // controls are then hidden.
        boolean isOwner = item.family.getFamilyUserIds().contains(Myself.get().getUserId());
        if (isOwner) {
            helper.getView(R.id.iv_punch_user).setVisibility(View.GONE);
            helper.getView(R.id.tv_punch_user).setVisibility(View.INVISIBLE);
            helper.getView(R.id.tv_last_click_time).setVisibility(View.INVISIBLE);
            // A negative punchedDays means there is no count. Otherwise the count shows only for
            // circle items; for example, punchedDays 3 and needPunchDays 7 display 3/7.
            if (item.punchedDays >= 0) {
                helper.setGone(R.id.tv_punched_count, item.isCircle);
                helper.setText(R.id.tv_punched_count, item.isCircle ? item.punchedDays + "/" + item.needPunchDays : "");
            } else {
                helper.setGone(R.id.tv_punched_count, false);
            }
        } else {
            helper.getView(R.id.tv_punch_user).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_last_click_time).setVisibility(View.VISIBLE);
            // For other families, a count hides the iv_punch_user icon; a negative punchedDays
            // shows the icon in place of the count.
            if (item.punchedDays >= 0) {
                helper.getView(R.id.iv_punch_user).setVisibility(View.GONE);
                helper.setGone(R.id.tv_punched_count, item.isCircle);
                helper.setText(R.id.tv_punched_count, item.isCircle ? item.punchedDays + "/" + item.needPunchDays : "");
            } else {
                helper.getView(R.id.iv_punch_user).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_punched_count).setVisibility(View.GONE);
            }
        }

        // These registrations let taps on the three punch views reach the adapter's item child
        // click listener.
        helper.addOnClickListener(R.id.iv_punch_user);
        helper.addOnClickListener(R.id.tv_punch_user);
        helper.addOnClickListener(R.id.tv_last_click_time);
    }

    /**
     * Filled by the caller. family must be non-null because convert reads it unchecked, while user
     * may be null.
     */
    public static class StatisticsItem {
        public User user;
        public PunchStatistics.PunchFamily family;
        /**
         * A negative value marks a row without a count.
         */
        public int punchedDays;
        public int needPunchDays;
        public boolean isCircle;
    }
}
