/*
 * Shows Image thumbnails in square cells, picking for each the first non-empty link among
 * thumbnail, preview and original. The cell is sized once when a view is inflated, so recycled
 * views keep that size and getView only reloads the picture.
 */
package org.ixnozo.blackboard.android.support.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.model.Image;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;

public class ImagePreviewAdapter extends BaseAdapter {
	private Context context;
	private List<Image> images;

	private int columns;

	public ImagePreviewAdapter(Context context, List<Image> images, int columns) {
		this.context = context;
		this.images = images;
		this.columns = columns;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.image, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.itemImageView);
			ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
			// The columns value is applied directly as the cell's pixel edge, for both width and
			// height.
			layoutParams.width = columns;
			layoutParams.height = layoutParams.width;
			holder.image.setLayoutParams(layoutParams);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(R.layout.activity_main, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.layout.activity_main);
		}
		Image image = images.get(position);

		ImageLoaderUtils.loadPartyLogo(context, getImagePath(image), holder.image);

		return convertView;
	}

	/**
	 * 获取图片链接
	 */
	private String getImagePath(Image image) {
		// Empty links fall through; when both thumbnail and preview are empty, the value of
		// getOriginal is returned as is.
		if (StringUtils.isNotEmpty(image.getThumbnail()))
			return image.getThumbnail();

		if (StringUtils.isNotEmpty(image.getPreview()))
			return image.getPreview();

		return image.getOriginal();
	}

	private class ViewHolder {
		ImageView image;
	}

}
