/*
 * Shows label names in a RecyclerView through BaseMultiItemQuickAdapter. Rows are LabelItem
 * objects that all report item type 0. onCreateDefViewHolder inflates item_label_list into a
 * LabelViewHolder, and convert casts the holder back and lets it bind the name.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import org.ixnozo.blackboard.android.R;

public class LabelAdapter extends BaseMultiItemQuickAdapter<LabelAdapter.LabelItem, BaseViewHolder> {

    private Context context;

    public static class LabelItem implements MultiItemEntity {

        private String name;
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int getItemType() {
            // Every item reports type 0, so all rows share one view type.
            return 0;
        }
    }


    public LabelAdapter(Context context, List<LabelItem> labels) {
        super(labels);
        this.context = context;
        // mData points at the caller's list, so changes the caller makes to that list appear after
        // a notify.
        this.mData = labels;
    }

    @Override
    protected void convert(BaseViewHolder helper, LabelItem item) {
        // The cast relies on onCreateDefViewHolder being where this adapter creates its holders.
        LabelViewHolder viewHolder = (LabelViewHolder) helper;
        viewHolder.bind(item);
    }

    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_label_list, parent, false);
        return new LabelViewHolder(view);
    }

    class LabelViewHolder extends BaseViewHolder {

        private TextView labelView;
        private ImageView iconView;

        public LabelViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_child_label);
            labelView = itemView.findViewById(R.id.tv_label_name);
        }

        public void bind(LabelItem item){
            labelView.setText(item.getName());
            // The icon is hidden on every row, so only the name is shown.
            iconView.setVisibility(View.GONE);
        }
    }

}
