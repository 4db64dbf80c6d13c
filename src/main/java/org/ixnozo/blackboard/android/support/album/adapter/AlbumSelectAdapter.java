/*
 * Binds AlbumImage items into a RecyclerView through BaseListAdapter and marks two states per
 * item. The one current path is shown by a selected tag, and a per-position edit flag covers up to
 * 30 positions. When the list is replaced, setData moves the edit flags along by matching old
 * flagged items in the new list by equality. The path setters refresh only the affected rows by
 * index. The nested SpacingItemDecoration spaces items of a LinearLayoutManager in either
 * orientation.
 */
package org.ixnozo.blackboard.android.support.album.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talroro.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.album.util.AlbumImageConverter;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.ui.adapter.BaseListAdapter;
import org.ixnozo.blackboard.android.ui.adapter.ItemViewHolder;

/**
 * 选择照片的Adapter
 */

public class AlbumSelectAdapter extends BaseListAdapter<AlbumImage> {

    /**
     * 最多的选中数量
     */
    private final int maxSelection = 30;

    /**
     * 选中标记数组
     */
    private boolean[] selectedFlags = new boolean[maxSelection];

    /**
     * 当前选中的Path
     */
    private String selectedPath;

    /**
     * 数据本身,需要刷新selectedFlags
     */
    private List<AlbumImage> images;

    public AlbumSelectAdapter(Context context, int layoutResId, List<AlbumImage> list) {
        super(context, layoutResId, list);
        this.images = list;
    }

    @Override
    public void setData(Context context, List<AlbumImage> list) {
        List<AlbumImage> originSelects = new ArrayList<>();
        if(!images.isEmpty()) {
            // Collects the flagged items from the old list and clears their flags, so only items
            // found again in the new list end up flagged.
            for(int i = 0; i < selectedFlags.length; i++) {
                if(selectedFlags[i]) {
                    originSelects.add(images.get(i));
                    selectedFlags[i] = false;
                }
            }
        }
        if(!originSelects.isEmpty() && !list.isEmpty()) {
            for(AlbumImage image : originSelects) {
                // Example: a flagged item at old index 2 that sits at index 5 in the new list gets
                // flag 5. An item that moved to index 30 or beyond, or is absent, loses its flag.
                int index = list.indexOf(image);
                if(index > -1 && index < maxSelection) {
                    selectedFlags[index] = true;
                }
            }
        }
        // Kept in step with the base class so indexOfPath and the flag lookups use the same list
        // that is displayed.
        images = list;
        super.setData(context, list);
    }

    @Override
    public void convert(ItemViewHolder helper, AlbumImage item) {
        ImageView thumbnail = (ImageView) helper.getView(R.id.itemImageView);
        ImageView selectedTag = (ImageView) helper.getView(R.id.iv_selected_tag);
        ImageView editTag = (ImageView) helper.getView(R.id.iv_edit_tag);
        String imagePath;
        // Local paths get a file scheme so the image loader can read them, while network URLs pass
        // through unchanged.
        if(URLUtil.isNetworkUrl(item.getPath())) {
            imagePath = item.getPath();
        } else {
            imagePath = "file://" + item.getPath();
        }
        ImageLoader.getInstance().loadWithPlaceholder(context, imagePath, R.drawable.img_party_logo, thumbnail);
        if(TextUtils.equals(selectedPath, item.getPath())) {
            selectedTag.setVisibility(View.VISIBLE);
        } else {
            selectedTag.setVisibility(View.GONE);
        }
        // Reads the flags by adapter position; positions at or past maxSelection carry no flag.
        int position = helper.getItemPosition();
        if(position < selectedFlags.length && selectedFlags[position]) {
            editTag.setVisibility(View.VISIBLE);
        } else {
            editTag.setVisibility(View.GONE);
        }

    }

    public void setSelectedPath(String selectedPath) {
        // Both the old and the new row are rebound with a payload. A negative index, meaning the
        // path is not in the list or none was set before, skips that notification.
        int preIndex = AlbumImageConverter.indexOfPath(images, this.selectedPath);
        this.selectedPath = selectedPath;
        int newIndex = AlbumImageConverter.indexOfPath(images, this.selectedPath);
        if(preIndex >= 0) {
            notifyItemChanged(preIndex, 0);
        }
        if(newIndex >= 0) {
            notifyItemChanged(newIndex, 0);
        }
    }

    public void selectDefault() {
        int preIndex = AlbumImageConverter.indexOfPath(images, selectedPath);
        // Needs a non-empty list, since item 0 becomes the selected path.
        selectedPath = images.get(0).getPath();
        if(preIndex >= 0) {
            notifyItemChanged(preIndex, 0);
        }
        notifyItemChanged(0, 0);
    }

    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        // 间距尺寸
        private int horizontalSpace;        // 水平间距
        private int verticalSpace;          // 垂直间距

        public SpacingItemDecoration(int horizontalSpace, int verticalSpace) {
            this.horizontalSpace = horizontalSpace;
            this.verticalSpace = verticalSpace;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            // The cast means the RecyclerView must use a LinearLayoutManager or a subclass of it.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

            if(linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                // 如果是最后一个则设置底部偏移量
                if(parent.getChildAdapterPosition(view) == linearLayoutManager.getItemCount() - 1) {
                    outRect.bottom = verticalSpace;
                }
                outRect.top = verticalSpace;
                outRect.left = outRect.right = horizontalSpace;
            } else {
                // 如果是最后一个则设置右边偏移量
                if(parent.getChildAdapterPosition(view) == linearLayoutManager.getItemCount() - 1) {
                    outRect.right = horizontalSpace;
                }
                outRect.left = horizontalSpace;
                outRect.top = outRect.bottom = verticalSpace;
            }

        }
    }
}
