/*
 * Shows a list of images as a square-cell grid in a RecyclerView. setData copies the caller's list
 * into allImages, keeps at most nine images for display unless showAllImages is set, and picks one
 * to four columns from the count. It then sizes the shared cell layout params from thumbSize. The
 * adapter binds each cell from displayImages, puts a "+N" overlay on the ninth cell when more
 * images are hidden, and loads thumbnails through ImageLoader. A tap opens the image pager over a
 * copy of the whole list. The spacing decoration reads allImages and the layout manager's span
 * count, so it follows the most recent setData.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.module.region.DensityUtils;
import com.talroro.imageloader.ImageLoader;
import com.ixravel.commons.UrlAdapter;
import com.ixravel.logic.model.Image;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.punchcard.album.ImageCopier;
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity;
import org.ixnozo.blackboard.android.ui.adapter.BaseListAdapter;
import org.ixnozo.blackboard.android.ui.adapter.GridSpacingDecoration;
import org.ixnozo.blackboard.android.ui.adapter.ItemViewHolder;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class GrowthGridView extends RecyclerView {

    private Context context;
    private GridLayoutManager layoutManager;
    private BaseListAdapter adapter;

    /**
     * A single params object is shared by every cell. setData changes its width and height, and
     * convert attaches it to each cell's frame.
     */
    private ViewGroup.LayoutParams imageLayoutParams;
    /**
     * allImages holds every image from the last setData, and displayImages is the prefix the
     * adapter actually shows. The adapter is bound to displayImages, so that list is cleared and
     * refilled in place, never replaced.
     */
    private ArrayList<Image> allImages;
    private ArrayList<Image> displayImages;

    private int thumbSize;

    private boolean showAllImages;
    private View.OnClickListener textClickListener;
    private boolean showCountHint = true;

    public GrowthGridView(Context context) {
        super(context);
        initView(context);
    }

    public GrowthGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        layoutManager = new GridLayoutManager(context, 3);
        setHasFixedSize(true);
        setNestedScrollingEnabled(false);
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(DensityUtils.dpToPx(context, 3.0F), 2);
        // Offsets are reset to zero first and then set from the total image count. Two images get
        // a 1 dp gap on each side of the shared edge. Four images get that same gap, plus a 3 dp
        // top gap on the second row. Any other count uses the span count: cells after the first in
        // a row get 1 dp on the left, the first cell gets 1 dp on the right, and rows after the
        // first get 3 dp on top.
        itemDecoration.setOffsetProvider((outRect, position) -> {
            outRect.left = outRect.top = outRect.right = outRect.bottom = 0;
            int totalCount = allImages.size();
            switch (totalCount) {
                case 1:
                    break;
                case 2:
                    if (position == 0) {
                        outRect.right = DensityUtils.dpToPx(context, 1.0F);
                    } else if (position == 1) {
                        outRect.left = DensityUtils.dpToPx(context, 1.0F);
                    }
                    break;
                case 4:
                    if (position == 1 || position == 3) {
                        outRect.left = DensityUtils.dpToPx(context, 1.0F);
                    } else if (position == 0 || position == 2) {
                        outRect.right = DensityUtils.dpToPx(context, 1.0F);
                    }
                    if (position > 1) {
                        outRect.top = DensityUtils.dpToPx(context, 3.0F);
                    }
                    break;
                default:
                    if (position % layoutManager.getSpanCount() != 0) {
                        outRect.left = DensityUtils.dpToPx(context, 1.0F);
                    } else {
                        outRect.right = DensityUtils.dpToPx(context, 1.0F);
                    }
                    if (position >= layoutManager.getSpanCount()) {
                        outRect.top = DensityUtils.dpToPx(context, 3.0F);
                    }
                    break;
            }
        });
        this.addItemDecoration(itemDecoration);
        imageLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        allImages = new ArrayList<>();
        displayImages = new ArrayList<>();
        adapter = new BaseListAdapter<Image>(context, R.layout.item_growth_pic, displayImages) {

            @Override
            public void convert(ItemViewHolder holder, Image image) {
                FrameLayout frameLayout = (FrameLayout) holder.getView(R.id.fl);
                ImageView iv = (ImageView) holder.getView(R.id.iv);
                TextView textView = (TextView) holder.getView(R.id.tv);
                frameLayout.setLayoutParams(imageLayoutParams);
                if (!showAllImages) {
                    // Only in collapsed mode, the ninth cell (position 8) shows how many images
                    // are hidden. For example, 12 images give "+3".
                    if (holder.getPosition() == 8 && allImages.size() > 9) {
                        textView.setVisibility(showCountHint ?View.VISIBLE: View.GONE);
                        textView.setText(String.format("+%d", allImages.size() - 9));
                    } else if (holder.getPosition() > 8) {
                        return;
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                    textView.setOnClickListener(textClickListener);
                } else {
                    textView.setVisibility(View.GONE);
                }
                String original = image.getOriginal();
                String url;
                // A source that is not an http URL gets an empty URL, so the loader falls back to
                // the placeholder drawable.
                if (!StringHelper.isHttpUrl(original)) {
                    url = "";
                } else {
                    url = UrlAdapter.thumbnailByWidth(original, thumbSize);
                }
                // The last requested URL is stored on the ImageView under a resource-id key, so a
                // rebound view showing the same URL is not loaded again.
                Object tag = iv.getTag(R.layout.activity_main);
                if (tag == null || !tag.equals(url)) {
                    iv.setTag(R.layout.activity_main, url);
                    ImageLoader.getInstance().loadWithPlaceholder(context, url, R.drawable.img_party_logo, iv);
                }

                iv.setOnClickListener(v -> onItemClick(holder, v));
            }

            final void onItemClick(ItemViewHolder holder, View v) {
                // The pager gets a copy of the full list. The displayed images are the first
                // entries of allImages, so the adapter position points at the same image in the
                // copy.
                ArrayList<Image> images = ImageCopier.copyImages(GrowthGridView.this.allImages);
                openImagePager(images, holder.getPosition());
            }
        };
        this.setAdapter(adapter);
    }

    public void openImagePager(ArrayList<Image> images, int position) {
        ImagePagerActivity.startAtWithOptions(context, images, position, R.drawable.img_party_logo);
    }

    /**
     * @param thumbSize 缩略图大小
     */
    public void setData(List<Image> list, int thumbSize, boolean showAllImages, boolean showCountHint) {
        this.showAllImages = showAllImages;
        this.showCountHint = showCountHint;
        allImages.clear();
        displayImages.clear();
        // A null list leaves both lists empty and returns before the column count and cell size
        // are updated.
        if (list == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        allImages.addAll(list);
        if (showAllImages) {
            displayImages.addAll(allImages);
        } else if (allImages.size() <= 9) {
            displayImages.addAll(allImages);
        } else {
            for (int i = 0; i < 9; i++) {
                displayImages.add(allImages.get(i));
            }
        }
        // Both branches give the same count, because displayImages holds all images when
        // showAllImages is set. So 4 columns are chosen only in that mode, when there are more
        // than nine images.
        int size = showAllImages ? allImages.size() : displayImages.size();

        int margin = DensityUtils.dpToPx(context, 3.0F);
        this.thumbSize = thumbSize;
        int column;
        if (size > 9) {
            column = 4;
        } else if (size > 4) {
            column = 3;
        } else if (size > 1) {
            column = 2;
        } else {//单张图片尺寸
            column = 1;
        }
        // The cell side is thumbSize split across the columns after the gaps. For example, with 5
        // images (3 columns), thumbSize 600 and a 3 dp margin of 9 px, the side is (600 - 2 * 9) /
        // 3 = 194.
        int width2 = (this.thumbSize - (column - 1) * margin) / column;
        layoutManager.setSpanCount(column);
        this.setLayoutManager(layoutManager);
        adapter.notifyDataSetChanged();
        // The shared params are changed after notifyDataSetChanged. Binding happens in the later
        // layout pass, so the rebound cells still get the new size.
        imageLayoutParams.width = width2;
        imageLayoutParams.height = width2;
    }

    public void setData(List<Image> list, int thumbSize, boolean showAllImages) {
        setData(list, thumbSize, showAllImages, true);
    }

    public void setTextViewClickListener(View.OnClickListener listener) {
        this.textClickListener = listener;
    }
}
