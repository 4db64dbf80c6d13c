/*
 * List adapter for album images. convert loads each AlbumImage from its local path as a file URI
 * into iv_image, with a placeholder drawable, and shows iv_original_tag only for images marked
 * original. The context used for loading comes from the constructor and is replaced whenever
 * setData supplies a new one.
 */
package org.ixnozo.blackboard.android.features.growth.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.talroro.imageloader.ImageLoader;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.ui.adapter.BaseListAdapter;
import org.ixnozo.blackboard.android.ui.adapter.ItemViewHolder;

public class GrowthAlbumAdapter extends BaseListAdapter<AlbumImage> {
    private Context context;
    private boolean showOriginal = false;

    public GrowthAlbumAdapter(Context context, int layoutId, List<AlbumImage> datas) {
        super(context, layoutId, datas);
        this.context = context;
    }

    @Override
    public void setData(Context context, List<AlbumImage> data) {
        super.setData(context, data);
        // Later loads in convert use this context instead of the one given to the constructor.
        this.context = context;
    }

    @Override
    public void convert(ItemViewHolder holder, AlbumImage result) {
        ImageView album = (ImageView) holder.getView(R.id.iv_image);
        ImageView originalTag = (ImageView) holder.getView(R.id.iv_original_tag);

        ImageLoader.getInstance()
                .loadWithPlaceholder(context,
                        "file://" + result.getPath(),
                        R.drawable.img_party_logo,

                        album);

        // Visibility is set both ways on every bind, so a recycled row does not keep the tag of an
        // earlier image.
        originalTag.setVisibility(result.isOriginal() ? View.VISIBLE : View.GONE);
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }
}
