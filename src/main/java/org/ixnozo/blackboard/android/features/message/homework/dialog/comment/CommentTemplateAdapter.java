/*
 * Lists comment templates in one of two modes held in mode. Mode 1 lets a tap on a content row
 * pick that template and keeps an add-custom row in the list. Mode 2 shows delete and pin icons
 * and drops the add-custom row. setMode edits the backing list itself and then refreshes every
 * row, because each content row reads mode when it is bound. Every click goes first to
 * EventDispatcher.onViewClick and then, if a CommentActionListener is set, to the matching
 * callback with the bound item.
 */
package org.ixnozo.blackboard.android.features.message.homework.dialog.comment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.commons.StringUtils;
import com.ixravel.hunter.library.event.EventDispatcher;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.CommentCommentTemplate;

public class CommentTemplateAdapter extends EmptyAwareAdapter<CommentCommentTemplate> {

    //1: 选择批语（点击内容）， 2: 编辑批语（显示删除/置顶）

    //如果为2 则不添加“添加自定义”项

    private int mode = 1;  //默认 1

    /**
     * May stay null; every click handler checks it before calling.
     */
    private CommentActionListener actionListener;

    /**
     * Registers one layout per item type; delete-type rows get the empty layout.
     */
    public CommentTemplateAdapter() {
        addItemType(CommentCommentTemplate.VIEW_TYPE_CONTENT, R.layout.quick_comments_item_layout);
        addItemType(CommentCommentTemplate.VIEW_TYPE_ADD_CUSTOM, R.layout.quick_comments_add_custom_layout);
        addItemType(CommentCommentTemplate.VIEW_TYPE_DELETE, R.layout.quick_comment_empty_layout);
    }

    /**
     * Example: content rows [A, B] in mode 1 become [A, B, add], and setMode(2) then gives [A, B]
     * again. Any value other than 1 takes the removal branch, and mode 1 appends an add row only
     * while none exists.
     */
    public void setMode(int reMode) {
        mode = reMode;

        if (mode == 1) {
            // 如果没找到 添加新批语  将其补上
            boolean hasAddCustomItem = hasCustomItem();
            if (!hasAddCustomItem)
                addCustomItem();
        } else {  //模式2 只展示内容 不展示 最后一项添加自定义
            if (hasCustomItem()) {
                CommentCommentTemplate i = findCustomItem();
                getData().remove(i);
            }
        }
        // Needed because addCustomItem and the removal change the list without notifying, and
        // because icon visibility depends on mode.
        notifyDataSetChanged();

    }

    /**
     * Appends to the end without notifying the adapter, so callers must refresh the list; setMode
     * does.
     */
    public void addCustomItem() {
        getData().add(new CommentCommentTemplate(CommentCommentTemplate.VIEW_TYPE_ADD_CUSTOM));
    }

    /**
     * Returns the first add-custom row in list order, or null when there is none.
     */
    private CommentCommentTemplate findCustomItem() {
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).getViewType() == CommentCommentTemplate.VIEW_TYPE_ADD_CUSTOM) {
                return getData().get(i);
            }
        }
        return null;
    }

    /**
     * Only content rows count toward the limit of 20; with 20 content rows plus the add row this
     * returns true.
     */
    public boolean isContentLimitReached() {
        int count = 0;
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).getViewType() == CommentCommentTemplate.VIEW_TYPE_CONTENT) {
                count++;
            }
        }

        return count >= 20;
    }

    public boolean hasCustomItem() {
        boolean has = false;
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).getViewType() == CommentCommentTemplate.VIEW_TYPE_ADD_CUSTOM) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Delete-type rows match neither branch and are left unbound.
     */
    @Override
    protected void convert(BaseViewHolder holder, CommentCommentTemplate item) {
        if (item.getItemType() == CommentCommentTemplate.VIEW_TYPE_CONTENT) {
            bindContentItem(holder, item);
        } else if (item.getItemType() == CommentCommentTemplate.VIEW_TYPE_ADD_CUSTOM) {
            // Set on every bind because row views are reused for other items.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventDispatcher.onViewClick(v);
                 if (actionListener != null)
                        actionListener.onAddClick();
                }
            });
        }
    }

    /**
     * Delete and pin listeners are attached in both modes; mode only decides whether they are
     * visible and whether a tap on the row itself selects the template.
     */
    private void bindContentItem(final BaseViewHolder holder, final CommentCommentTemplate template) {
        ImageView deleteView = ((ImageView) holder.getView(R.id.iv_delete));
        final TextView contentView = ((TextView) holder.getView(R.id.tv_comment_content));
        ImageView iv_top = holder.getView(R.id.iv_top);

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDispatcher.onViewClick(v);
                if (actionListener != null)
                    actionListener.onDeleteClick(template);
            }
        });
        iv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDispatcher.onViewClick(v);
                if (actionListener != null)
                    actionListener.onTopClick(template);
            }
        });

        TextView tv_comment_content = holder.getView(R.id.tv_comment_content);
        tv_comment_content.setText(template.getCommentTemplate().getComment());
        if (mode == 1) {
            deleteView.setVisibility(View.GONE);
            iv_top.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventDispatcher.onViewClick(v);
                    if (actionListener != null)
                         actionListener.onContentClick(template);
                }
            });
        }
        // Clearing the row listener stops a reused view that was bound in mode 1 from still
        // selecting on tap.
        if (mode == 2 ) {
            deleteView.setVisibility(View.VISIBLE);
            //前面没有其他未删除的批语（已在最前）时 不显示置顶按钮
            if(isUniqueContent(holder,template))
                 iv_top .setVisibility(View.GONE);
            else
                 iv_top .setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(null);
        }
        contentView.setText(template.getCommentTemplate().getComment());
    }
    //当前位置之前没有 id 不同的未删除批语时返回 true
    private boolean isUniqueContent(BaseViewHolder holder ,  CommentCommentTemplate template)
    {
        // Example: for a row at position 2, where position 0 has deleteFlag 1 and position 1 has
        // the same id, no earlier row blocks, so true comes back and the pin icon hides. If the
        // bound item has no template, this also returns true.
        for(int i=0 ; i<holder.getAdapterPosition() ;i++)
        {
           if( getData().get(i).getViewType() == CommentCommentTemplate.VIEW_TYPE_CONTENT && getData().get(i).getCommentTemplate() != null )
               if(template.getCommentTemplate() != null && getData().get(i).getCommentTemplate().getDeleteFlag() == 0 )
                   if( ! StringUtils.equalsNullSafe( getData().get(i).getCommentTemplate().getId() ,  template.getCommentTemplate().getId()    )   )
                       return false;
        }
        return true;
    }

    public  interface  CommentActionListener{

        void onAddClick();

        void onContentClick(CommentCommentTemplate theItem);


        void onTopClick(CommentCommentTemplate theItem);

        void onDeleteClick(CommentCommentTemplate theItem);
    }

    /**
     * Passing null means clicks reach only EventDispatcher.
     */
    public void setActionListener(CommentActionListener actionListener){
        this.actionListener = actionListener;
    }

}
