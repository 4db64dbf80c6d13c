/*
 * Lets the user pick device images from a grid, a swipeable pager and a strip of chosen
 * thumbnails, switching between folders through a sliding album list. initContent reads the
 * extras, builds the views in initViews and then runs bindListeners. Each listener class is built
 * with this activity, so it can reach the non-private methods and fields in this package, such as
 * toggleSelection, removeSelected, toggleAlbumList, loadImages and handleBack. selectedPaths is
 * the shared selection, and selectedViews maps each chosen path to its thumbnail in
 * selectedContainer so the two can be changed together. The selection leaves as 'dataList' with
 * RESULT_OK on back, or as 'albumlist' with result code 1001 from sendclick or when a child
 * returns 1001.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.PhotoDirInfo;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity2;
import org.ixnozo.blackboard.android.ui.activity.msg.HackyViewPager;
import org.ixnozo.blackboard.android.ui.adapter.AlbumListAdapter;
import org.ixnozo.blackboard.android.ui.adapter.ImageGridAdapter;
import org.ixnozo.blackboard.android.ui.service.ImageLoadService;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.AnimationUtils;

public class AlbumActivity extends BaseActivity2 {
	
	/** Current Context */
	Context context;

	/** ImageView List */
	private GridView imageGrid;
	/** Button */
	private Button previewButton;
	/** Pager Adapter */
	AlbumPagerAdapter pagerAdapter;
	/** Grid Adapter */
	ImageGridAdapter gridAdapter;
	/** pager */
	HackyViewPager pager;
	/** 相册列表的listview */
	private ListView albumListView;
	/** 相册列表的适配器 */
	AlbumListAdapter albumListAdapter;
	/** 底部总的layout */
	LinearLayout albumListLayout;
	/** 点击图片显示的pager容器 */
	FrameLayout pagerLayout;
	/** 显示数目的 */
	private TextView numberText;
	ProgressBar progressBar;
	// 底部显示选择图片的layout
	/** 底部图片的数据容器 */
	LinearLayout selectedContainer;
	/** 显示的控件 */
	HorizontalScrollView selectedScrollView;
	/** 切换底部显示的条目 */
	ToggleButton selectedToggle;

	String albumName;

	/** url list */
	ArrayList<String> imagePaths = new ArrayList<String>();
	/** 点击图片控件 */
	private HashMap<String, ImageView> selectedViews = new HashMap<String, ImageView>();
	/** 选择图片的url数据 */
	ArrayList<String> selectedPaths = new ArrayList<String>();
	/** 文件夹的id */
	private String bucketId = "";
	/** 本次之前图片的条目 */
	private int imageNum = -1;
	/** taitbar */
	TitleView titleView = null;
	/** 标志是否是第一次的动画 */
	boolean firstAnimation = true;

	/** 标题栏显示的文字 */
	private String lastTitle = null;

	/** 切换相册 */
	final void toggleAlbumList() {
		// Any open pager is closed before the album list animates.
		if (pagerLayout.getVisibility() == View.VISIBLE) {
			pagerLayout.setVisibility(View.GONE);
		}
		// Only the first call makes the list visible and gives it its entrance animation.
		// firstAnimation then stays false, so every later call takes the else branch. That branch
		// never changes visibility itself and attaches AlbumListAnimationListener to receive the
		// animation's callbacks.
		if (firstAnimation) {
			albumListLayout.setVisibility(View.VISIBLE);
			albumListLayout.setAnimation(AnimationUtils.createAnimation(0, 0, 2000, 0, 300, true));
			firstAnimation = false;
		} else {
			albumListLayout.requestFocus();
			AnimationSet m_animationSet = new AnimationSet(true);
			m_animationSet.addAnimation(AnimationUtils.createAnimation(0, 0, 0, 2000, 300, true));
			albumListLayout.setAnimation(m_animationSet);
			m_animationSet.setAnimationListener(new AlbumListAnimationListener(this));
		}
	}


	/** 刷新下面的所选条目 */
	private void refreshSelectedImages() {
		// Builds one thumbnail per selected path. Callers must first empty selectedContainer and
		// selectedViews, as onActivityResult does, or the thumbnails are duplicated.
		if (selectedPaths == null) return;
		for (String path : selectedPaths) {
			// Create View from choose_imageview.xml file
			ImageView view = (ImageView) LayoutInflater.from(this).inflate(R.layout.choose_imageview, selectedContainer, false);
			selectedContainer.addView(view);
			// removeSelected finds thumbnails only through this map, so a path with no entry here
			// cannot be removed through it.
			selectedViews.put(path, view);
			ImageLoadService.getInstance(this).displayImage(view, path, R.drawable.ic_default_user, 100, 100);
			view.setOnClickListener(new AlbumSelectedClickListener(this, path));
		}
		// The count label is the list size plus a suffix, e.g. three selections show "3张".
		numberText.setText(selectedPaths.size() + "张");
	}

	/** 对UI绑定点击事件 */
	private void bindListeners() {
		selectedToggle.setOnClickListener(new AlbumToggleClickListener(this));
		pager.setOnPageChangeListener(new AlbumPageChangeListener(this));
		albumListView.setOnItemClickListener(new AlbumItemClickListener(this));
		previewButton.setOnClickListener(new AlbumPreviewClickListener(this));

		gridAdapter.setOnItemClickListener(new AlbumGridClickListener(this));
		gridAdapter.setOnItemCheckListener(new AlbumGridCheckListener(this));
	}

	/** 处理后退 */
	final void handleBack() {
		// A visible pager counts as a sub-screen, so back only closes it. Otherwise the current
		// selection goes back under 'dataList' with RESULT_OK and the activity finishes.
		if (pagerLayout.getVisibility() == View.VISIBLE) {
			pagerLayout.setVisibility(View.GONE);
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("dataList", selectedPaths);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 从手机中将所有的相册都获取出来
	 * @param context 
	 * @return
	 */
	private synchronized ArrayList<PhotoDirInfo> queryAlbums(Context context) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor;
		String[] columns1 = { Media.DATA };
		// The fourth column is aliased to the same name as Media.DATA, so every value is read by
		// position 0 to 3, never by column name.
		String[] columns = { Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA, "COUNT(*) AS " + Media.DATA };
		String[] mimes = { "image/jpg", "image/jpeg", "image/png" };
		// The GROUP BY and ORDER BY ride inside the selection string. Its parentheses are left
		// open at both ends so that they pair with the ones the query wraps around a selection,
		// giving one row per bucket_id ordered by display name.
		String selectionqq = " 1=1 AND mime_type IN (?,?,?)) GROUP BY (bucket_id) ORDER BY (bucket_display_name";
		ArrayList<PhotoDirInfo> list = null;
		int count = 0;
		String sFirstImagePath = "";
		// The first query only counts the matching images by stepping through every row.
		Cursor cursor1 = contentResolver.query(Media.EXTERNAL_CONTENT_URI, columns1, "mime_type IN (?,?,?)", mimes, null);
		// 获得所有图片的个数
		if (cursor1 != null && cursor1.getCount() > 0) {
			while (cursor1.moveToNext()) {
				count++;
			}
			// After the loop the cursor sits past the end, and moveToLast picks the final row.
			// With 40 rows, count becomes 40 and row 40's path becomes the all-photos cover.
			if (cursor1.moveToLast()) {
				sFirstImagePath = cursor1.getString(0);
			}
		}
		if (cursor1 != null) {
			cursor1.close();
		}
		cursor = contentResolver.query(Media.EXTERNAL_CONTENT_URI, columns, selectionqq, mimes, null);
		if (cursor != null) {
			// If the grouped cursor is null or empty, the method returns null, not an empty list.
			// No all-photos entry is added then, even when the first query counted images.
			if (cursor.getCount() > 0) {
				// 手动添加一个全部图片文件夹
				list = new ArrayList<PhotoDirInfo>();
				PhotoDirInfo photoDirInfoAll = new PhotoDirInfo();
				// The empty dir id marks the synthetic all-photos entry at index 0, and the folder
				// rows follow it in name order.
				photoDirInfoAll.setDirId("");
				photoDirInfoAll.setDirName("所有照片");
				photoDirInfoAll.setFirstPicPath(sFirstImagePath);
				photoDirInfoAll.setPicCount(count);
				photoDirInfoAll.setUserOtherPicSoft(false);
				list.add(photoDirInfoAll);
				// 剩下的是每个文件夹的第一张图片和文件夹名,放在第二个位置
				while (cursor.moveToNext()) {
					PhotoDirInfo photoDirInfo = new PhotoDirInfo();
					photoDirInfo.setDirId(cursor.getString(0));
					photoDirInfo.setDirName(cursor.getString(1));
					photoDirInfo.setFirstPicPath(cursor.getString(2));
					photoDirInfo.setPicCount(cursor.getInt(3));
					photoDirInfo.setUserOtherPicSoft(false);
					list.add(photoDirInfo);
				}
			}
			cursor.close();
		}
		return list;
	}

	/** 点击缩略图控件，真正处理点击事件 */
	void toggleSelection(ToggleButton button, String path) {
		// The limit is 8 minus the 'imagenum' extra: imagenum 3 allows 5, and a missing extra
		// reads as 0 and allows 8. At the limit a tap never adds a path; the button is forced
		// unchecked and an already chosen path is removed, so deselecting still works. Only a new
		// path triggers the toast.
		if (selectedPaths.size() >= (8-imageNum)) {
			button.setChecked(false);
			boolean b = removeSelected(path);
			if (!b) {
				Toast.makeText(this, "只能选择"+(8-imageNum)+"张图片", 200).show();
			}
			return;
		}
		if (button.isChecked()) {
			// Create View from choose_imageview.xml file
			ImageView view = (ImageView) LayoutInflater.from(this).inflate(R.layout.choose_imageview, selectedContainer, false);
			selectedContainer.addView(view);

			// The runnable is posted on the new thumbnail with a 100 ms delay, after that view has
			// been added to selectedContainer.
			view.postDelayed(new AlbumScrollRunnable(this), 100);

			selectedViews.put(path, view);
			selectedPaths.add(path);
			ImageLoadService.getInstance(this).displayImage(view, path, R.drawable.ic_default_user, 100, 100);
			// Unlike thumbnails rebuilt by refreshSelectedImages, this listener also receives the
			// grid's ToggleButton.
			view.setOnClickListener(new AlbumAddedClickListener(this, button, path));
			numberText.setText(selectedPaths.size() + "张");
		} else {
			removeSelected(path);
		}
		// The grid redraws after every change to selectedPaths, including removals.
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes only the first entry equal to path; any later duplicates stay.
	 */
	private void removeFromList(ArrayList<String> list, String path) {
		for (int i = 0; i < list.size(); ++i) {
			if (list.get(i).equals(path)) {
				list.remove(i);
				break;
			}
		}
	}

	/**
	 * Returns true only when path has a thumbnail in selectedViews; the view, the map entry and
	 * the first matching path are then removed and the count label is updated. A path in
	 * selectedPaths with no thumbnail is left untouched and false is returned.
	 */
	boolean removeSelected(String path) {
		if (selectedViews.containsKey(path)) {
			selectedContainer.removeView(selectedViews.get(path));
			selectedViews.remove(path);
			removeFromList(selectedPaths, path);
			numberText.setText(selectedPaths.size() + "张");
			return true;
		}
		return false;
	}

	/**
	 * 加载图片数据
	 */
	void loadImages(String bucketId) {
		// Each call starts a new AlbumImageLoadTask; initViews passes null for the first load.
		new AlbumImageLoadTask(this, bucketId).execute();
	}

	/** 初始化Titlebar */
	private void initTitleBar() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setMiddleText(getResources().getString(R.string.xiao_image));
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);
		titleView.setRightBtnText1("所有照片");
		titleView.getIvAlbumArrow().setVisibility(View.VISIBLE);
		titleView.getLeftBtn().setOnClickListener(new AlbumBackClickListener(this));
		titleView.getRlRight().setOnClickListener(new AlbumTitleClickListener(this));
	}

	private void initViews() {
		
		selectedToggle = (ToggleButton) findViewById(R.id.tb_vpage_selected);
		
		/** 点击图片时的容器 */
		pagerLayout = (FrameLayout) findViewById(R.id.fl_pager);
		/** 相册列表容器 */
		albumListLayout = (LinearLayout) findViewById(R.id.ll_album_list);
		/** 相册列表的layout */
		albumListView = (ListView) findViewById(R.id.lv_image);
		
		// Pager, ViewPager.OnPageChangeListener
		pager = (HackyViewPager) findViewById(R.id.pager);
		pagerAdapter = new AlbumPagerAdapter(this, getSupportFragmentManager());
		
		pager.setAdapter(pagerAdapter);
		
		/** 选择的数目 */
		numberText = (TextView) findViewById(R.id.tv_number_sheets);
		/** 预览按钮监听事件 */
		previewButton = (Button) findViewById(R.id.bt_preview);
		/** Progees bar */
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);

		/** Load images */
		imageGrid = (GridView) findViewById(R.id.gv_image);
		// The adapter is built on this activity's imagePaths and selectedPaths fields before the
		// first load task starts.
		gridAdapter = new ImageGridAdapter(this, imagePaths, selectedPaths);
		imageGrid.setAdapter(gridAdapter);
		loadImages(null);
		
		/** 获取本地的所有的文件目录,并且设置listview的适配器 */
		albumDirs = queryAlbums(context);
		// queryAlbums runs on the main thread and can return null, which is passed straight to the
		// adapter.
		albumListAdapter = new AlbumListAdapter(this, albumDirs);
		albumListView.setAdapter(albumListAdapter);

		/** 底部的选择图片 */
		selectedContainer = (LinearLayout) findViewById(R.id.ll_selected_image);
		// selectedContainer is looked up only here, after the grid and album list, and it must
		// exist before refreshSelectedImages uses it.
		selectedScrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
		
		/** 显示已选择的图片 */
		refreshSelectedImages();
	}

	@Override
	protected boolean isCropEnabled() {
		return false;
	}
	// 相册列表
	ArrayList<PhotoDirInfo> albumDirs;

	@SuppressWarnings("unchecked")
	@Override
	protected void initContent() {
		setContentView(R.layout.album_image_activity);
		initTitleBar();
		// context must be set before initViews, whose queryAlbums call reads it.
		context = this;
		Bundle bundle = getIntent().getExtras();
		// The launching Intent must carry extras; getInt yields 0 when 'imagenum' is absent.
		bucketId = bundle.getString("bucketId");
		imageNum = bundle.getInt("imagenum");
		initViews();
		// bindListeners runs last because it uses views and gridAdapter created in initViews.
		bindListeners();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onBitmapResult(int requestCode, Bitmap bitmap) {

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onFileResult(int requestCode, File file) {

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 102 carries positions into selectedPaths under 'delete_counts'. They are applied
		// one after another to the shrinking list: for [0, 1] on [a, b, c], a is removed first and
		// index 1 then names c. The strip is then rebuilt from scratch, so the stale views and map
		// entries are dropped before refreshSelectedImages.
		if(resultCode == 102 && data != null && data.getExtras() != null) {
			ArrayList<Integer> delteIntegers =(ArrayList<Integer>) data.getIntegerArrayListExtra("delete_counts");
			for(int i=0;i<delteIntegers.size();i++) {
				selectedPaths.remove(selectedPaths.get((int)delteIntegers.get(i)));
			}
			numberText.setText(selectedPaths.size() + "张");
			selectedContainer.removeAllViews();
			selectedViews.clear();
			refreshSelectedImages();
			gridAdapter.setSelectedList(selectedPaths);
		} 
		// Result 100 replaces the whole selection with 'selecteddataList', clearing the list in
		// place rather than reassigning it, and then rebuilds the strip as for 102.
		if(resultCode == 100&&data != null && data.getExtras() != null) {
			// 用返回的选择列表替换当前选择
			if(selectedPaths != null) {
				selectedPaths.clear();
			}
			ArrayList<String> delteIntegers =(ArrayList<String>) data.getStringArrayListExtra("selecteddataList");
			selectedPaths.addAll(delteIntegers);
			numberText.setText(selectedPaths.size() + "张");
			selectedContainer.removeAllViews();
			selectedViews.clear();
			refreshSelectedImages();
			gridAdapter.setSelectedList(selectedPaths);
		}
		// Result 1001 means a child screen already chose the images; its 'albumlist' is passed up
		// unchanged with the same code and this activity closes.
		if(resultCode == 1001&&data != null && data.getExtras() != null) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("albumlist", data.getStringArrayListExtra("albumlist"));
			setResult(1001, intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	public void sendclick(View v) {
		// 以1001返回所选图片
		if(selectedPaths != null){
			Intent intent = new Intent();
			intent.putStringArrayListExtra("albumlist", selectedPaths);
			setResult(1001, intent);
			finish();
		}
	}
}
