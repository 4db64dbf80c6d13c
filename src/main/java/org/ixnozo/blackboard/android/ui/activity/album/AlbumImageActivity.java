/*
 * Shows one album's images in a grid and pager, with a strip of chosen thumbnails, and hands the
 * selection back to its caller. initContent takes the caller's 'dataList' as selectedPaths before
 * initViews, so the grid adapter and the thumbnail strip both start from that list. bindListeners
 * then attaches listener classes built with this activity. selectedViews pairs each selected path
 * with its thumbnail, and removeSelected changes both together. Back returns the selection as
 * 'dataList' with RESULT_OK and sendclick returns it as 'albumlist' with code 1000, each only once
 * the pager is hidden.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity2;
import org.ixnozo.blackboard.android.ui.activity.msg.HackyViewPager;
import org.ixnozo.blackboard.android.ui.adapter.ImageGridAdapter;
import org.ixnozo.blackboard.android.ui.service.ImageLoadService;
import org.ixnozo.blackboard.android.ui.view.TitleView;

public class AlbumImageActivity extends BaseActivity2 {
	
	/** Current Context */
	Context context;

	/** ImageView List */
	private GridView imageGrid;
	/** Button */
	private Button previewButton;
	/** Pager Adapter */
	ImagePagerAdapter pagerAdapter;
	/** Grid Adapter */
	ImageGridAdapter gridAdapter;
	/** pager */
	HackyViewPager pager;
	/** 显示数目的 */
	TextView numberText;
	ProgressBar progressBar;
	// 底部显示选择图片的layout
	/** 底部图片的数据容器 */
	LinearLayout selectedContainer;
	/** 显示的控件 */
	HorizontalScrollView selectedScrollView;

	/** url list */
	ArrayList<String> imagePaths = new ArrayList<String>();
	/** 点击图片控件 */
	HashMap<String, ImageView> selectedViews = new HashMap<String, ImageView>();
	/** 选择图片的url数据 */
	ArrayList<String> selectedPaths = new ArrayList<String>();
	/** 文件夹的id */
	String bucketId = "";
	/** 本次之前图片的条目 */
	int imageNum = -1;

	/** 显示底部的选择图片 */
	private void loadSelectedThumbnails() {
		// selectedPaths is null here when the extras hold no 'dataList', because initContent
		// assigns it straight from getSerializable.
		if (selectedPaths == null) return;
		for (String path : selectedPaths) {
			// Create View from choose_imageview.xml file
			ImageView view = (ImageView) LayoutInflater.from(this).inflate(R.layout.choose_imageview, selectedContainer, false);
			selectedContainer.addView(view);
			// Each path's thumbnail is recorded so removeSelected can later take it out of the
			// strip.
			selectedViews.put(path, view);
			ImageLoadService.getInstance(this).displayImage(view, path, R.drawable.ic_default_user, 100, 100);
			view.setOnClickListener(new ImageSelectedClickListener(this, path));
		}
		numberText.setText(selectedPaths.size() + "张");
	}

	/** 事件绑定 */
	private void bindListeners() {
		previewButton.setOnClickListener(new ImagePreviewClickListener(this));
		gridAdapter.setOnItemClickListener(new ImageGridClickListener(this));
		gridAdapter.setOnItemCheckListener(new ImageGridCheckListener(this));
		}

	/**
	 * 加载图片数据
	 */
	private void loadImages() {
		new ImageLoadTask(this).execute();
	}

	/** 处理后退 */
	final void handleBack() {
		// Here the pager view itself, not a container, marks the sub-screen, and back only hides
		// it.
		if (pager.getVisibility() == View.VISIBLE) {
			pager.setVisibility(View.GONE);
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("dataList", selectedPaths);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void removeFromList(ArrayList<String> list, String path) {
		for (int i = 0; i < list.size(); ++i) {
			if (list.get(i).equals(path)) {
				list.remove(i);
				break;
			}
		}
	}

	/**
	 * Returns true only when path has a thumbnail; onActivityResult removes the path from the list
	 * itself when this returns false.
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

	/** 初始化Titlebar */
	private void initTitleBar() {
		TitleView titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setMiddleText(getResources().getString(R.string.xiao_image));
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);
		titleView.setRightBtnText1(getResources().getString(R.string.member_remove_cancel));
		titleView.getRightBtnText1().setTextColor(getResources().getColor(R.color.white));
		titleView.getLeftBtn().setOnClickListener(new ImageBackClickListener(this));
		titleView.getRightBtnText1().setOnClickListener(new ImageCancelClickListener(this));
	
	}

	private void initViews() {
		pager = (HackyViewPager) findViewById(R.id.pager);
		pagerAdapter = new ImagePagerAdapter(this, getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		/** 选择的数目 */
		numberText = (TextView) findViewById(R.id.tv_number_sheets);
		/** 预览按钮监听事件 */
		previewButton = (Button) findViewById(R.id.bt_preview);
		/** Progees bar */
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		// 初始化不可见
		progressBar.setVisibility(View.GONE);

		/** Load images */
		imageGrid = (GridView) findViewById(R.id.gv_image);
		// The adapter is built after initContent has replaced selectedPaths, so it gets the
		// caller's list, not the empty one from the field initialiser.
		gridAdapter = new ImageGridAdapter(this, imagePaths, selectedPaths);
		imageGrid.setAdapter(gridAdapter);
		loadImages();
		/** 底部的选择图片 */
		selectedContainer = (LinearLayout) findViewById(R.id.ll_selected_image);
		// selectedContainer is set only here, and it must exist before loadSelectedThumbnails
		// runs.
		selectedScrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
		/** 显示已选择的图片 */
		loadSelectedThumbnails();
	}

	@Override
	protected boolean isCropEnabled() {
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initContent() {
		setContentView(R.layout.album_image_activity);
		initTitleBar();
		context = this;
		Bundle bundle = getIntent().getExtras();
		// Must come before initViews, which hands selectedPaths to the grid adapter.
		selectedPaths = (ArrayList<String>) bundle.getSerializable("dataList");
		bucketId = bundle.getString("bucketId");
		imageNum = bundle.getInt("imagenum");
		initViews();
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
		// Each 'delete_counts' position is read against the current list, which shrinks as paths
		// go. A path with a thumbnail is removed through removeSelected so its view leaves the
		// strip; any other path is removed from selectedPaths directly. The strip is not rebuilt
		// here.
		if(resultCode == 102 && data != null && data.getExtras() != null) {
			ArrayList<Integer> delteIntegers =(ArrayList<Integer>) data.getIntegerArrayListExtra("delete_counts");
			for(int i=0;i<delteIntegers.size();i++) {
				String path = selectedPaths.get((int)delteIntegers.get(i));
				if (!removeSelected(path)) selectedPaths.remove(path);
			}
			numberText.setText(selectedPaths.size() + "张");
			// The grid adapter is handed the updated selection list.
			gridAdapter.setSelectedList(selectedPaths);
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
		if(selectedPaths != null){
			// While the pager is open the send action only closes it. Result code 1000 is what
			// AlbumListActivity forwards as 1001.
			if(pager.getVisibility() == View.VISIBLE) {
				pager.setVisibility(View.GONE);
			} else	{
				Intent intent = new Intent();
				intent.putStringArrayListExtra("albumlist", selectedPaths);
				setResult(1000, intent);
				finish();
			}
		}
	}
}
