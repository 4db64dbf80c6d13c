/*
 * Shows an optional header row followed by comment rows in one RecyclerView. setup must run before
 * any data method, because it registers the row layouts, creates the adapter and adds the spacing
 * decoration. The items list is shared with the adapter, so the data methods edit it in place and
 * then call notifyDataChanged. Binding each row is left to the two OnItemClickListener callbacks.
 */
package org.ixnozo.blackboard.android.features.message.weekly.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.skin.SkinResources;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.features.message.weekly.comment.WeeklyItem;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.event.FullyLinearLayoutManager;
import org.ixnozo.blackboard.android.utils.ContentUtils;

import skin.support.widget.SkinCompatSupportable;

public class WeeklyDetailView extends RecyclerView implements SkinCompatSupportable {
    /**
     * -1 means no layout is registered for that row type.
     */
    private int headerLayoutRes = -1;
    private int commentLayoutRes = -1;

    /**
     * Gap below each row except the last attached one, 10dp.
     */
    private final int spacing = ContentUtils.dpToPx(10);

    private BaseMultiItemQuickAdapter adapter;
    private List<WeeklyItem> items = new ArrayList<>();
    private OnItemClickListener headerClickListener;
    private OnItemClickListener commentClickListener;
    /**
     * Set only by the first setHeader call; both setHeaderChanged and setCommentDatas check it
     * before placing the header.
     */
    private boolean hasHeader;

    /**
     * Kept so that setCommentDatas can put the header back after clearing the list.
     */
    private WeeklyItem headerItem;

    public WeeklyDetailView(Context context) {
        this(context, null);
    }

    public WeeklyDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeeklyDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    @Override
    public void applySkin() {
        this.setBackground(SkinResources.getInstance().getDrawable2(R.color.growth_comment_bg_color));
    }

    private void initLayout() {
        this.setLayoutManager(new FullyLinearLayoutManager(getContext()));
        applySkin();
    }

    public void setup(int headerLayoutRes, OnItemClickListener headerClickListener, int commentLayoutRes, OnItemClickListener commentClickListener) {
        this.headerLayoutRes = headerLayoutRes;
        this.commentLayoutRes = commentLayoutRes;

        this.headerClickListener = headerClickListener;
        this.commentClickListener = commentClickListener;

        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                final int totalCount = parent.getLayoutManager().getChildCount();
                final int index = parent.indexOfChild(view);
                if ((index == 0 && totalCount == 0)
                        || (index == totalCount - 1 && totalCount > 0)) {
                    super.getItemOffsets(outRect, view, parent, state);
                    return;
                }
                outRect.set(0, 0, 0, spacing);
            }
        });
        // Must come after the layout fields are set, because the adapter constructor registers the
        // row types from them.
        adapter = new DetailAdapter(items);
        this.setAdapter(adapter);
    }


    public void setHeader(Object obj) {
        // Only the first call inserts the header; later calls are ignored, and setHeaderChanged
        // replaces it.
        if (!hasHeader) {
            hasHeader = true;
            headerItem = new WeeklyItem(obj, Type.Header);
            items.add(0, headerItem);

            notifyDataChanged();
        }
    }

    /**
     * Before any setHeader call, the new item is stored but not shown, since setCommentDatas also
     * requires hasHeader.
     */
    public void setHeaderChanged(Object obj) {
        headerItem = new WeeklyItem(obj, Type.Header);
        if (hasHeader) {
            items.set(0, headerItem);
        }
        notifyDataChanged();
    }

    /**
     * Rebuilds the whole list: the header first if present, then each object wrapped as a Comment
     * row. Null input leaves only the header.
     */
    public void setCommentDatas(List<?> objects) {
        items.clear();
        if (hasHeader && headerItem != null) {
            items.add(headerItem);
        }
        if (objects != null)
            for (Object obj : objects) {
                items.add(new WeeklyItem(obj, Type.Comment));
            }

        notifyDataChanged();
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    class DetailAdapter extends BaseMultiItemQuickAdapter<WeeklyItem, BaseViewHolder> {

        public DetailAdapter(List<WeeklyItem> data) {
            super(data);
            // A type is registered only when its layout was supplied to setup.
            if (headerLayoutRes != -1)
                addItemType(Type.Header.ordinal(), headerLayoutRes);
            if (commentLayoutRes != -1)
                addItemType(Type.Comment.ordinal(), commentLayoutRes);
        }

        @Override
        protected void convert(BaseViewHolder helper, WeeklyItem item) {
            // Chooses the callback by view type and hands it the holder and the raw payload; the
            // callback does the actual binding.
            if (helper.getItemViewType() == Type.Header.ordinal()) {
                if ((WeeklyDetailView.OnItemClickListener) headerClickListener != null) {
                    ((WeeklyDetailView.OnItemClickListener) headerClickListener).onItemClick(helper, item.getData());
                }
            } else if (helper.getItemViewType() == Type.Comment.ordinal()) {
                if ((WeeklyDetailView.OnItemClickListener) commentClickListener != null)
                    ((WeeklyDetailView.OnItemClickListener) commentClickListener).onItemClick(helper, item.getData());
            }
        }
    }

    /**
     * Binding callback used for both header and comment rows; it receives each row's holder and
     * payload.
     */
    public interface OnItemClickListener {
        void onItemClick(BaseViewHolder viewHolder, Object obj);
    }

    /**
     * The adapter uses the ordinals as view type ids, so Header is 0 and Comment is 1.
     */
    public enum Type {
        Header, Comment
    }
}
