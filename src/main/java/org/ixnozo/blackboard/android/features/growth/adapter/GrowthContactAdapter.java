/*
 * Adapter for a mixed list of rows, where each ContactItem's getType() picks the layout through
 * the resolver and picks the binding branch in convert. Clickable rows store their ContactItem as
 * a view tag under the key R.layout.activity_main. They also get one of the small listener classes
 * in this package, which log the click and call back into the package-private on... methods here.
 * Those methods read the tag back with the same key and pass the item to the listener the host has
 * set. They do nothing while that listener is unset.
 */
package org.ixnozo.blackboard.android.features.growth.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.Classroom;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.ContactItem;
import org.ixnozo.blackboard.android.ui.adapter.ItemTypeResolver;
import org.ixnozo.blackboard.android.ui.adapter.ItemViewHolder;
import org.ixnozo.blackboard.android.ui.adapter.MultiItemAdapter;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;

public class GrowthContactAdapter extends MultiItemAdapter<ContactItem> {
    /**
     * Receives true from the type 2 row and false from the type 3 row.
     */
    private CheckAllListener checkAllListener;
    /**
     * Shared by classroom rows (type 0) and type 8 rows.
     */
    private ContactSelectListener itemClickListener;
    /**
     * Reached only from type 7 rows.
     */
    private ContactSelectListener selfClickListener;
    /**
     * The user's own row reaches this listener from both its checkbox and its root.
     */
    private ContactSelectListener moreClickListener;

    public interface CheckAllListener {
        void onCheckedChanged(boolean checked);
    }

    public interface ContactSelectListener {
        void onContactSelect(ContactItem item);
    }

    public GrowthContactAdapter(Context context, List<ContactItem> data) {
        // The view type is the item's own type field, so each item's type must be one of the
        // values handled below.
        super(context, data, new ItemTypeResolver<ContactItem>() {
            @Override
            public int getViewType(int position, ContactItem item) {
                return item.getType();
            }

            @Override
            public int getLayoutRes(int viewType) {
                // Types 2 and 3 share one layout, and so do types 7 and 8. convert tells each pair
                // apart by the listener it binds.
                if (viewType == 1) {
                    return R.layout.item_growth_contact_title;
                } else if (viewType == 2) {
                    return R.layout.item_growth_contact_showall;
                } else if (viewType == 3) { // 取消全选
                    return R.layout.item_growth_contact_showall;
                } else if (viewType == 5) { //空
                    return R.layout.item_growth_contact_empty;
                } else if (viewType == 4) {  // 自己本人
                    return R.layout.item_growth_contact_selfe;
                } else if (viewType == 0) { // 班级
                    return R.layout.item_growth_pop_classroom;
                } else if (viewType == 6) {
                    return R.layout.item_growth_contact_middle_title;
                } else if (viewType == 7) {
                    return R.layout.item_growth_pop_sourse;
                }else if (viewType == 8){
                    return R.layout.item_growth_pop_sourse;
                }
                return 0;
            }
        });
    }

    /**
     * Finds the item's position by id and reports whether the next row is also a classroom row
     * (type 0). This makes separator lines appear only between consecutive classroom rows. The
     * loop runs to the end and keeps the last match, so a duplicate id resolves to the later
     * position, and an item not found gives false. Example: for types [1, 0, 0, 2], index 1 shows
     * a line because index 2 is type 0. Index 2 shows none because index 3 is type 2. The scan
     * costs one pass over data per bind.
     */
    private boolean shouldShowSeparator(ContactItem item) {
        int indexOfItem = -1;
        for (int i = 0; i < data.size(); i++) {
            ContactItem contactItem = data.get(i);
            if (item.getId().equals(contactItem.getId())) {
                indexOfItem = i;
            }
        }
        if (indexOfItem == -1) {
            return false;
        }
        // The size check keeps the last row from reading past the end of the list.
        return indexOfItem < data.size() - 1
                && data.get(indexOfItem + 1).getType() == 0;
    }

    @Override
    public void convert(ItemViewHolder holder, ContactItem item) {
        int type = item.getType();
        if (type == 1) {
            holder.setText(R.id.text, item.getTitle());
        } else if (type == 2) {  // 全选按钮
            holder.setText(R.id.text, item.getTitle());
            holder.setOnClickListener(R.id.text, new SelectAllClickListener(this));
        } else if (type == 3) { // 取消全选按钮
            holder.setText(R.id.text, item.getTitle());
            holder.setOnClickListener(R.id.text, new UnselectAllClickListener(this));
        } else if (type == 0) { // 群组数据
            loadBadge(item, (ImageView) holder.getView(R.id.icon));
            holder.setText(R.id.tv_username, item.getName());
            // The selected state is mirrored on the name view as well as the checkbox, so a state
            // selector on the text can follow it.
            holder.getView(R.id.tv_username).setSelected(item.isSelected());
            holder.setChecked(R.id.cb, item.isSelected());
            // The layout id serves only as a tag key, and every on... method below reads the item
            // back with this same key.
            holder.getView(R.id.root).setTag(R.layout.activity_main, item);
            holder.setOnClickListener(R.id.root, new ItemClickListener(this));
            // Set on every bind because holders are reused across positions.
            holder.setVisible(R.id.v_separator_line, shouldShowSeparator(item));
        } else if (type == 4) { // 自己
            ImageView headImage = (ImageView) holder.getView(R.id.icon);
            // The avatar comes from the signed-in user through Myself, while the name still comes
            // from the item.
            ImageLoaderUtils.loadAvatar(context, Myself.get().getAvatar(), headImage);
            holder.setText(R.id.tv_username, item.getName());
            holder.setVisible(R.id.tv_more, false);
            holder.getView(R.id.root).setTag(R.layout.activity_main, item);
            holder.getView(R.id.cb).setTag(R.layout.activity_main, item);
            holder.setChecked(R.id.cb, item.isSelected());
            // The checkbox and the root both end at moreClickListener, through onMoreClick and
            // onMoreItemClick.
            holder.setOnClickListener(R.id.cb, new ExpandClickListener(this));
            holder.setOnClickListener(R.id.root, new CollapseClickListener(this));
        } else if (type == 5) { // 空
            holder.setText(R.id.text, item.getTitle());
        } else if (type == 6) {
            holder.setText(R.id.text, item.getTitle());
        } else if (type == 7) {
            holder.setText(R.id.tv_username, item.getName());
            holder.setChecked(R.id.cb, item.isSelected());
            holder.getView(R.id.cb).setTag(R.layout.activity_main, item);
            holder.getView(R.id.root).setTag(R.layout.activity_main, item);
            // Only the root gets a listener. The checkbox is tagged but has no click handler here.
            holder.setOnClickListener(R.id.root, new SelfClickListener(this));
        } else if (type == 8) {
            holder.setText(R.id.tv_username, item.getName());
            holder.getView(R.id.tv_username).setSelected(item.isSelected());
            holder.setChecked(R.id.cb, item.isSelected());
            holder.getView(R.id.cb).setTag(R.layout.activity_main, item);
            holder.getView(R.id.root).setTag(R.layout.activity_main, item);
            // Type 8 rows report through the same item-click listener as classroom rows.
            holder.setOnClickListener(R.id.root, new ContactClickListener(this));
        }
    }

    /**
     * Called from SelectAllClickListener, and reports true to the host.
     */
    final void onCheckAll(View v) {
        if (checkAllListener != null) {
            checkAllListener.onCheckedChanged(true);
        }
    }

    /**
     * Called from UnselectAllClickListener, and reports false to the host.
     */
    final void onUncheckAll(View v) {
        if (checkAllListener != null) {
            checkAllListener.onCheckedChanged(false);
        }
    }

    /**
     * The listener field is read at click time, so a listener set after binding still applies to
     * rows already shown.
     */
    final void onItemClick(View v) {
        if (itemClickListener != null) {
            ContactItem tag = (ContactItem) v.getTag(R.layout.activity_main);
            itemClickListener.onContactSelect(tag);
        }
    }

    final void onMoreClick(View v) {
        if (moreClickListener != null) {
            ContactItem tag = (ContactItem) v.getTag(R.layout.activity_main);
            moreClickListener.onContactSelect(tag);
        }
    }

    final void onMoreItemClick(View v) {
        if (moreClickListener != null) {
            ContactItem tag = (ContactItem) v.getTag(R.layout.activity_main);
            moreClickListener.onContactSelect(tag);
        }
    }

    final void onSelfClick(View v) {
        if (selfClickListener != null) {
            ContactItem tag = (ContactItem) v.getTag(R.layout.activity_main);
            selfClickListener.onContactSelect(tag);
        }
    }

    final void onContactClick(View v) {
        if (itemClickListener != null) {
            ContactItem tag = (ContactItem) v.getTag(R.layout.activity_main);
            itemClickListener.onContactSelect(tag);
        }
    }


    /**
     * Receiving a ContactItem here means ContactItem is a Classroom. The badge id and badge type
     * together select the image.
     */
    private void loadBadge(Classroom classroom, ImageView headImage) {
        ImageLoaderUtils.loadBadge(context,
                classroom.getBadgeId(), classroom.getBadgeType(),
                headImage);
    }

    public void setCheckAllListener(CheckAllListener checkAllListener) {
        this.checkAllListener = checkAllListener;
    }

    public void setItemClickListener(ContactSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelfClickListener(ContactSelectListener selfClickListener) {
        this.selfClickListener = selfClickListener;
    }

    public void setMoreClickListener(ContactSelectListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

}
