/*
 * Shows a grid of AlbumImage thumbnails in square cells and requests a square server thumbnail of
 * the same size for each path. The cell size comes from the screen width at construction, or later
 * from updateItemSize. setImages swaps the list, while updateImages refills the list already held.
 * An optional "+N" shade over the last cell of the first row reports how many images exist beyond
 * those listed.
 */
package org.ixnozo.blackboard.android.support.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.module.region.DensityUtils;
import com.common.module.skin.SkinResources;
import com.ixravel.commons.UrlAdapter;
import com.ixravel.coremedia.core.AndroidUtilities;

import java.util.ArrayList;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.ScreenUtils;

public class AlbumImageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<AlbumImage> images;

	/**
	 * Cell edge in pixels, used both for the view's layout size and for the requested thumbnail
	 * size.
	 */
	private int itemSize;

	private int columns = 3;

	private boolean showCount = false;

	/**
	 * Full number of images, including those not in the list; -1 means unknown.
	 */
	private int totalCount = -1;

	public AlbumImageAdapter(Context context, ArrayList<AlbumImage> images, int type) {
		this.context = context;
		this.images = images;
		if(type == 2){
			// Type 2 gets a wider base: on a 1080 px screen at density 3 that is (540 + 330) / 3 =
			// 290 px, against (540 + 150) / 3 = 230 px for other types.
			itemSize = (ScreenUtils.getScreenWidth(this.context) / 2 + DensityUtils.dp2px(this.context, 110.0F)) / columns;
		}else{
			itemSize = (ScreenUtils.getScreenWidth(this.context) / 2 + DensityUtils.dp2px(this.context, 50.0F)) / columns;
		}
	}

	public void updateImages(ArrayList<AlbumImage> images){
		if(this.images == null){
			this.images = images;
		}else{
			// Refills the list already held instead of replacing the reference, so any other
			// holder of that list sees the new contents.
			this.images.clear();
			this.images.addAll(images);
		}
		notifyDataSetChanged();
	}

	/**
	 * 按总宽度和列数设置每个图片的大小
	 */
	public void updateItemSize(int screenWidth, int columns){
		// Only itemSize changes, for example 1080 / 4 = 270 px; the columns field that places the
		// count shade keeps its value.
		this.itemSize = screenWidth / columns;
		notifyDataSetChanged();
	}

	public void setImages(ArrayList<AlbumImage> images) {
		this.images = images;
		notifyDataSetChanged();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.image_item, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.itemImageView);

			holder.originalTag = (ImageView) convertView.findViewById(R.id.iv_original_tag);

			holder.shadeText = (TextView)convertView.findViewById(R.id.tv_shading);

			convertView.setTag(R.layout.activity_main, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.layout.activity_main);
		}

		ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
		layoutParams.width = itemSize;
		layoutParams.height = layoutParams.width;
		AlbumImage image = images.get(position);

		holder.originalTag.setVisibility(image.isOriginal() ? View.VISIBLE : View.GONE);

		Object tag = holder.image.getTag(R.layout.activity_main);
		// A recycled view whose last path differs gets the placeholder first, so the previous
		// picture does not show while the new one loads.
		if(tag != null && !(("" + tag)).equals(image.getPath())){
			holder.image.setImageDrawable(SkinResources.getInstance().getDrawable(R.drawable.img_people));
		}
		holder.image.setTag(R.layout.activity_main, image.getPath());
		holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.image.setLayoutParams(layoutParams);
		if(showCount) {
			// The shade sits on the last cell of the first row; for example, totalCount 10 with 3
			// listed images shows "+7".
			if(position == columns - 1 && totalCount > columns) {
				holder.shadeText.setLayoutParams(layoutParams);
				holder.shadeText.setVisibility(View.VISIBLE);
				holder.shadeText.setText("+" + (totalCount - getCount()));
				holder.shadeText.setTypeface(AndroidUtilities.getNumberTypeFace());
			} else {
				holder.shadeText.setVisibility(View.GONE);
			}
		} else {
			holder.shadeText.setVisibility(View.GONE);
		}

		// The thumbnail is requested at the cell size, so the server image matches the square on
		// screen.
		ImageLoaderUtils.loadPartyLogo(context, UrlAdapter.thumbnailSquare(image.getPath(), itemSize), holder.image);

		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		ImageView originalTag;
		TextView shadeText;
	}

}
