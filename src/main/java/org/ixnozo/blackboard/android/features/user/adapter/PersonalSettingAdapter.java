/*
 * Shows a list of PersonItem rows for a personal settings screen, one inflated row per item, and
 * holds the dark-mode switch logic. getView fills a cached ViewHolder from each item: its icon
 * from the current skin, its title, its bottom margin, its accessibility text and its click
 * listener. A row whose title matches the dark-mode string shows a checkbox instead of the arrow
 * and red dot. Toggling that checkbox goes through PersonalSettingCheckedListener into
 * onDarkModeToggled, which switches the skin and logs a statistics event.
 */
package org.ixnozo.blackboard.android.features.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mobstat.StatService;
import com.common.module.skin.SkinManager;
import com.common.module.skin.SkinResources;
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.PersonItem;

public class PersonalSettingAdapter extends BaseAdapter {
    /**
     * The adapter's own list: callers' lists are copied into it, so later changes to a caller's
     * list don't reach the adapter.
     */
    private List<PersonItem> items = new ArrayList<>();
    private Context context;

    /**
     * A null list gives an empty adapter. No notify is sent here, because no observer can be
     * registered yet.
     */
    public PersonalSettingAdapter(Context context, List<PersonItem> items) {
        this.context = context;
        replaceItems(items);
    }

    public PersonalSettingAdapter(Context context) {
        this(context, null);
    }

    /**
     * Replaces every row and then redraws the list; passing null empties it.
     */
    public void setItems(List<PersonItem> items) {
        replaceItems(items);
        notifyDataSetChanged();
    }

    /**
     * Clears first, so a null argument leaves zero items rather than the old ones.
     */
    private void replaceItems(List<PersonItem> items) {
        this.items.clear();
        if (items == null) {
            return;
        }
        this.items.addAll(items);
    }

    /**
     * Returns the live internal list; changes made to it show up only after refresh or another
     * notify.
     */
    public List<PersonItem> getItems() {
        return items;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable across item changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Throws for a position outside 0 to getCount()-1, like getItem.
        PersonItem item = items.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.personal_setting_item_view, null);
            holder = new ViewHolder(convertView);
            // The holder is stored under a resource id used as a tag key, so the view's plain tag
            // stays free; the lookup below must use the same key.
            convertView.setTag(R.layout.activity_main, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.layout.activity_main);
        }
        // The icon comes from SkinResources, so it matches whichever skin is active when the row
        // is bound.
        holder.ivImage.setImageDrawable(SkinResources.getInstance().getDrawable2(item.getIconId()));
        holder.tvName.setText(item.getTitle());

        // The dark-mode row is found only by title text: an item titled exactly with the dark_mode
        // string gets the checkbox, and any other title gets the arrow and red-dot layout.
        if (item.getTitle().equals(context.getString(R.string.dark_mode))) {
            holder.ivMsgDot.setVisibility(View.GONE);
            holder.ivArrow.setVisibility(View.GONE);
            holder.cbDarkMode.setVisibility(View.VISIBLE);
            // The old listener is removed before setChecked, so matching the checkbox to the
            // current skin while a row is bound doesn't fire onDarkModeToggled and reload the
            // skin.
            holder.cbDarkMode.setOnCheckedChangeListener(null);
            // With no current skin name the checkbox keeps its previous state. Otherwise it is
            // checked only when the name equals the dark skin's name.
            if (skin.support.SkinCompatManager.getInstance().getCurSkinName() != null) {
                holder.cbDarkMode.setChecked(skin.support.SkinCompatManager.getInstance().getCurSkinName().equals(SkinManager.getInstance().getDarkSkin().getSkinName()));
            }
            AccessibilityHelper.setDescriptionFromRes(holder.cbDarkMode,
                    R.string.eye_protection_mode_20071_8);
            // A fresh listener is attached on each bind, after the checked state is set, so only
            // user toggles reach onDarkModeToggled.
            holder.cbDarkMode.setOnCheckedChangeListener(new PersonalSettingCheckedListener(this));
        } else {
            holder.ivArrow.setVisibility(View.VISIBLE);
            holder.cbDarkMode.setVisibility(View.GONE);
            holder.ivMsgDot.setVisibility(View.VISIBLE);
            // The final visibility follows the item's red flag: isHasRed true shows the dot, false
            // hides it.
            holder.ivMsgDot.setVisibility(item.isHasRed() ? View.VISIBLE : View.GONE);
        }

        // New params are copied from the current ones so width and height stay the same, and only
        // the margins are replaced.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(holder.llContent.getLayoutParams());
        // Only the bottom margin is set, from the item. For example, a margin of 20 leaves a
        // 20-pixel gap below that row, and the other three margins are 0.
        layoutParams.setMargins(0, 0, 0, item.getMargin());
        holder.llContent.setLayoutParams(layoutParams);

        AccessibilityHelper.setMarkDescription(holder.llContent, item.getPersonItemMark());

        // Row clicks go to the item's own listener; a null listener leaves the row with no click
        // handler.
        holder.llContent.setOnClickListener(item.getListener());

        return convertView;
    }

    /**
     * Checked loads the dark skin by name, and unchecked restores the default theme. Each branch
     * also logs its own statistics event, keyed "click_use_black" or "click_use_white".
     */
    final void onDarkModeToggled(CompoundButton checkBoxView, boolean isCheck) {
        if (isCheck) {
            skin.support.SkinCompatManager.getInstance().loadSkin(SkinManager.getInstance().getDarkSkin().getSkinName(), 0, false);
            StatService.onEvent(context, "click_use_black",
                    context.getResources().getString(R.string.click_use_black));
        } else {
            skin.support.SkinCompatManager.getInstance().restoreDefaultTheme(false);
            StatService.onEvent(context, "click_use_white",
                    context.getResources().getString(R.string.click_use_white));
        }
    }

    /**
     * Holds one row's child views, bound by id through ButterKnife when the row is first inflated,
     * so later binds can skip the view lookups.
     */
    class ViewHolder {
        @BindView(R.id.ll_content)
        LinearLayout llContent;
        @BindView(R.id.iv_image)
        ImageView ivImage;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.iv_msg_dot)
        ImageView ivMsgDot;
        @BindView(R.id.iv_arrow)
        ImageView ivArrow;
        @BindView(R.id.layout_bg)
        RelativeLayout layoutBg;
        @BindView(R.id.cb_dark_mode)
        CheckBox cbDarkMode;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
