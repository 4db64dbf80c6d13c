/*
 * Lists the device's image folders and acts as the parent of AlbumImageActivity, keeping the
 * selection between album visits. initContent queries the media store, fills the list and at once
 * opens the first folder, if there is one, through openAlbum. openAlbum passes imagenum, the
 * current selectedPaths and the folder's bucket id. When AlbumImageActivity returns RESULT_OK on
 * request 0, its 'dataList' replaces selectedPaths, so the next album opened starts from it. A
 * result code of 1000 is forwarded as 1001 with its 'albumlist', and back returns the selection as
 * 'dataList' with RESULT_OK.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.PhotoDirInfo;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity2;
import org.ixnozo.blackboard.android.ui.adapter.AlbumListAdapter;
import org.ixnozo.blackboard.android.ui.view.TitleView;

public class AlbumListActivity extends BaseActivity2 {
	
	/** Current Context */
	private Context context;
	/** 相册列表的listview */
	private ListView albumListView;
	/** 使用的相册adapter */
	AlbumListAdapter albumAdapter;
	/** Number of selected sheets */
	private int imageNum;
	// 相册列表
	ArrayList<PhotoDirInfo> albumDirs;
	/** list of selected sheets */
	ArrayList<String> selectedPaths  = new ArrayList<String>();
	
	/** 获取本地所有的相册 */
	private synchronized ArrayList<PhotoDirInfo> queryAlbums(Context context) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor;
		String[] columns = { Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA, "COUNT(*) AS " + Media.DATA };
		String[] mimes = { "image/jpg", "image/jpeg", "image/png" };
		// This is the same grouped query AlbumActivity uses, without the all-photos entry: one row
		// per bucket_id ordered by display name, with COUNT(*) read at index 3. The method returns
		// null when no rows come back.
		String selectionqq = " 1=1 AND mime_type IN (?,?,?)) GROUP BY (bucket_id) ORDER BY (bucket_display_name";
		ArrayList<PhotoDirInfo> list = null;

		cursor = contentResolver.query(Media.EXTERNAL_CONTENT_URI, columns, selectionqq, mimes, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				list = new ArrayList<PhotoDirInfo>();
				
				// 每个文件夹的第一张图片和文件夹名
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

	/** 点击相册列表后打开相册 */
	void openAlbum(PhotoDirInfo photoDirInfo) {
		Intent intent = new Intent(context, AlbumImageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle bundle = new Bundle();
		bundle.putInt("imagenum", imageNum);
		// The current selection is passed on so the image screen starts with it; request code 0 is
		// what onActivityResult matches.
		bundle.putStringArrayList("dataList", selectedPaths);
		bundle.putString("bucketId", photoDirInfo.getDirId());
		Log.e("bucketId", "" + photoDirInfo.getDirId());
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	/** 初始化Titlebar */
	private void initTitleBar() {
		TitleView titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setMiddleText(getResources().getString(R.string.xiao_album));
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);
		titleView.getLeftBtn().setOnClickListener(new AlbumListBackClickListener(this));
	}

	@Override
	protected boolean isCropEnabled() {
		return false;
	}

	@Override
	protected void initContent() {
		setContentView(R.layout.album_list_activity);
		// context is set before queryAlbums and openAlbum, which both read it.
		context = this;
		initTitleBar();
		Bundle bundle = getIntent().getExtras();
		/**总共可用的条数*/
		imageNum = bundle.getInt("imagenum");
		// 相册列表的listview
		albumListView = (ListView) findViewById(R.id.lv_image);
		/** 获取本地的所有的文件目录 */
		albumDirs = queryAlbums(context);
		albumAdapter = new AlbumListAdapter(this, albumDirs);
		albumListView.setAdapter(albumAdapter);
		albumListView.setOnItemClickListener(new AlbumListItemClickListener(this));
		// With at least one folder, the first by display name opens straight away.
		if (albumDirs != null && !albumDirs.isEmpty()) {
			openAlbum(albumDirs.get(0));
		}
	}

	@Override
	protected void onBitmapResult(int requestCode, Bitmap bitmap) {
		
	}

	@Override
	protected void onFileResult(int requestCode, File file) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//接受album页面点击返回按钮返回的列表数据
		if (requestCode == 0 && resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<String> getArrayList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
			if (getArrayList != null) {
				// The list is cleared and refilled in place, not reassigned.
				selectedPaths.clear();
				selectedPaths.addAll(getArrayList);
			}
		}
		// 图片页面发送时返回1000，这里以1001继续返回
		if(resultCode == 1000&&data != null) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("albumlist", data.getStringArrayListExtra("albumlist"));
			setResult(1001, intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The selection gathered across album visits is returned to the caller.
		bundle.putStringArrayList("dataList", selectedPaths);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
}
