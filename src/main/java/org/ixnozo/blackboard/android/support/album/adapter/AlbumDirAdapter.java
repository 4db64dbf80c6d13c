/*
 * Feeds a list of photo directories into an AdapterView, one row per PhotoDirInfo. Each row shows
 * the directory's first picture as a cover and its name followed by its picture count. Rows are
 * recycled through a ViewHolder kept on the row view under a keyed tag, so on reuse getView only
 * rebinds the text and the image.
 */
package org.ixnozo.blackboard.android.support.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroro.imageloader.ImageLoader;
import com.common.module.skin.SkinResources;
import com.ixravel.coremedia.core.AndroidUtilities;

import java.util.ArrayList;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.PhotoDirInfo;
import org.ixnozo.blackboard.android.utils.SpanUtils;

public class AlbumDirAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context;
	private ArrayList<PhotoDirInfo> dirs;

	private int selectedIndex = 0;

	/**
	 * Constructs a new album dirs adapter.
	 * @param c the context
	 */
	public AlbumDirAdapter(Context c, ArrayList<PhotoDirInfo> dirs){
		context = c;
		this.dirs = dirs;
		inflater = LayoutInflater.from(context);
	}

	public void setSelectedIndex(int i){
		selectedIndex = i;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the adapter can be built before the directories are
		// loaded.
		return dirs != null ? dirs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Hands back the position itself, not the PhotoDirInfo, so callers look the directory up
		// in their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoDirInfo img = dirs.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.album_list_item, parent, false);
			holder.cover = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(R.layout.activity_main, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.layout.activity_main);
		}

		// Builds a spanned title such as "Camera(12)" for a directory named Camera that holds 12
		// pictures, with the number typeface set through the span builder.
		holder.title.setText(new SpanUtils().append(img.getDirName()).append("(").append("" + img.getPicCount()).setTypeface(AndroidUtilities.getNumberTypeFace()).append(")").create());
		String path = img.getFirstPicPath();
		// The skin placeholder stays visible until the loader delivers the cover from the
		// directory's first picture path.
		ImageLoader.getInstance().loadWithDrawablePlaceholder(context, path, SkinResources.getInstance().getDrawable(R.drawable.img_people), holder.cover);
		
		return convertView;
	}

	private class ViewHolder {
		ImageView cover;
		TextView title;
	}

}
