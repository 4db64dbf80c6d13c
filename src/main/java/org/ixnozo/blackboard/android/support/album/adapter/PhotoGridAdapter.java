/*
 * Backs a three-column photo picker grid over a list of file paths, where a "camera" entry at
 * position 0 shows a camera cell instead of a photo. Each cell's ToggleButton shows the path's
 * 1-based order in selectedPaths. Toggle clicks go to the ToggleListener with the path and its new
 * checked state. Camera and thumbnail clicks both reach the BiCallback from setViewCache through
 * the two listener classes.
 */
package org.ixnozo.blackboard.android.support.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.talroro.imageloader.ImageLoader;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.hunter.library.event.EventDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.BiCallback;
import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * 照片选择的Grid适配器
 */
public class PhotoGridAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<String> paths;
	private List<String> selectedPaths;
	/**
	 * Mode 1 hides the toggle on every cell; other values show it on photo cells.
	 */
	private int selectionMode = 2;
	private int itemSize;
	private ToggleListener toggleListener;
	private boolean showImage = true;
	private boolean showCamera = false;
	private BiCallback<Integer, View> viewCache;
	
	public PhotoGridAdapter(Context context, List<String> paths, List<String> selectedPaths, int selectionMode) {
		this.context = context;
		this.paths = paths;
		this.selectedPaths = selectedPaths;
		this.selectionMode = selectionMode;
		
		// Three cells across after a 14 dp margin: on a 1080 px screen at density 3 that is (1080
		// - 42) / 3 = 346 px.
		itemSize = (ContentUtils.getScreenWidthOfApp() - ContentUtils.dpToPx(14.0F)) / 3;
	}
	
	public void setSelectedPaths(ArrayList<String> selectedPaths) {
		this.selectedPaths = selectedPaths;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 通过另一个样式让第一个item的view不同
	 */
	@Override
	public int getItemViewType(int position) {
		if(position == 0) {
			return 1;
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.select_imageview_option, parent, false);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.itemImageView);
			ViewGroup.LayoutParams lp = holder.thumbnail.getLayoutParams();
			lp.width = itemSize;
			lp.height = itemSize;
			holder.thumbnail.setLayoutParams(lp);

			holder.toggle = (ToggleButton) convertView.findViewById(R.id.tb_btn);

			holder.cameraView = (ImageView) convertView.findViewById(R.id.iv_camera);
			ViewGroup.LayoutParams lp1 = holder.cameraView.getLayoutParams();
			lp1.width = itemSize;
			lp1.height = itemSize;
			holder.cameraView.setLayoutParams(lp1);
			convertView.setTag(R.layout.activity_main, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.layout.activity_main);
		}
		// Positions beyond the list bind as "camera_default", which is then handled as an ordinary
		// photo path.
		String path  = "camera_default";
		if(paths != null && paths.size() > position){
			path = paths.get(position);
		}
		// New listeners on each bind capture the position that this recycled view now shows.
		holder.cameraView.setOnClickListener(new CameraClickListener(this, position));
		holder.thumbnail.setOnClickListener(new ThumbnailClickListener(this, position));
		// On the camera cell the two visibility flags are applied crosswise. With the defaults
		// (showImage true, showCamera false), the camera view shows and the thumbnail is hidden,
		// the reverse of photo cells.
		if ("camera".equals(path) && position == 0 && getItemViewType(position) == 1) {
			setViewVisible(holder.thumbnail, showCamera);
			setViewVisible(holder.cameraView, showImage);
			holder.toggle.setVisibility(View.GONE);
		} else {
			setViewVisible(holder.thumbnail, showImage);
			setViewVisible(holder.cameraView, showCamera);
			holder.toggle.setVisibility(View.VISIBLE);
			Object cachePath = holder.thumbnail.getTag(R.layout.activity_main);
			// The tag remembers the loaded URI, so rebinding the same path skips a reload.
			if(cachePath == null || !cachePath.equals("file://" + path)){
				holder.thumbnail.setTag(R.layout.activity_main,  "file://" + path);

				ImageLoader.getInstance().loadWithPlaceholder(context, "file://" + path, R.drawable.img_party_logo, holder.thumbnail);
			}
		}
		if (selectionMode == 1) {
			holder.toggle.setVisibility(View.GONE);
		}

		// The position rides on the toggle's tag because one listener, this adapter, serves every
		// toggle.
		holder.toggle.setTag(R.layout.activity_main, position);
		holder.toggle.setOnClickListener(this);

		int index = getSelectedIndex(path);
		holder.toggle.setTypeface(AndroidUtilities.getNumberTypeFace());

		// Example: with selectedPaths [a, b], path b gives 2, so the toggle is checked and reads
		// "2". An unselected path gives -1 and an empty, unchecked toggle.
		if (index > 0) {
			holder.toggle.setChecked(true);
			holder.toggle.setText(String.format("%d", index));
		} else {
			holder.toggle.setChecked(false);
			holder.toggle.setText("");
		}
		
		return convertView;
	}
	final void onCameraClick(int position, View view) {
		// Needs setViewCache to have been called first. Camera and thumbnail clicks reach the same
		// callback, told apart only by the view passed.
		viewCache.accept(position, view);
	}
	final void onThumbnailClick(int position, View view) {
		viewCache.accept(position, view);
	}
	private void setViewVisible(ImageView v, boolean show) {
		v.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private int getSelectedIndex(String path) {
		for (int i = 0; i < selectedPaths.size(); i++) {
			String temp = selectedPaths.get(i);
			if (temp.equals(path)) {
				return i + 1;
			}
		}
		return -1;
	}

	private class ViewHolder {
		ImageView thumbnail;
		ToggleButton toggle;
		ImageView cameraView;
	}

	@Override
	public void onClick(View v) {
		EventDispatcher.onViewClick(v);
		if(v instanceof ToggleButton){
			ToggleButton tb = (ToggleButton) v;
			// Reports tb.isChecked(), which the ToggleButton has already flipped for this click.
			// Clicks with an out-of-range position or no listener are dropped.
			int index = (Integer) tb.getTag(R.layout.activity_main);
			if (paths == null || toggleListener == null || index >= paths.size()) {
				return;
			}
			toggleListener.onItemToggled(tb, index, paths.get(index), tb.isChecked());
		}
	}

	public interface ToggleListener {
		void onItemToggled(ToggleButton view, int position, String path, boolean isChecked);
	}

	public void setToggleListener(ToggleListener toggleListener) {
		this.toggleListener = toggleListener;
	}
	
	public void setViewCache(BiCallback<Integer, View> viewCache) {
		this.viewCache = viewCache;
	}

}
