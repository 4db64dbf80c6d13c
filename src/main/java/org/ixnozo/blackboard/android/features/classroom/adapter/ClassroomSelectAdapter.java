/*
 * Fills share-target rows with a classroom's badge, shortened name and class number, using the
 * base quick adapter's layout-based holder. convert checks each access against a null holder, item
 * view or item. In those cases loadBadge receives null arguments and the text setters are skipped.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.Classroom;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public final class ClassroomSelectAdapter extends BaseQuickAdapter<Classroom, BaseViewHolder> {
    public ClassroomSelectAdapter(List<Classroom> data) {
        super(R.layout.item_share_select_classroom, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Classroom item) {
        // The context comes from the row's own view and is null when the holder or its view is
        // missing; loadBadge then receives that null.
        Context context = helper != null && helper.itemView != null ? helper.itemView.getContext() : null;
        ImageLoaderUtils.loadBadge(context, item != null ? item.getBadgeId() : null,
                item != null ? item.getBadgeType() : null, helper != null ? (ImageView) helper.getView(R.id.iv_class) : null);
        TextView tv_classname = helper != null ? (TextView) helper.getView(R.id.tv_name) : null;
        if (!(tv_classname instanceof TextView)) tv_classname = null;
        if (tv_classname != null)
            tv_classname.setText((CharSequence) StringHelper.ellipsizeTo12(item != null ? item.getName() : null));
        // The class-number view is looked up by a numeric id. An item with no code formats the
        // template with an empty string.
        TextView tv_class_id = helper != null ? (TextView) helper.getView(2131298715) : null;
        if (!(tv_class_id instanceof TextView)) tv_class_id = null;
        if (tv_class_id != null)
            tv_class_id.setText((CharSequence) (helper != null && helper.itemView != null && helper.itemView.getContext() != null ? helper.itemView.getContext().getString(R.string.class_num_txt2, item != null && item.getCode() != null ? item.getCode() : "") : null));
    }
}
