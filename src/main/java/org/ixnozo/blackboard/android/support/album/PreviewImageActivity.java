/*
 * Shows full-screen previews of album images in a pager, with a horizontal strip of the selected
 * ones below it. A toggle on each page adds the current image to the selection or removes it, and
 * the strip, the index label and the buttons are resynced after every change. The graffiti button
 * opens an editor, and edited results come back through onActivityResult, where they replace
 * images in allImages in place. Confirm and back hand the selection and the edited images to the
 * caller through setResult. The fields allImages, selectedImages, currentImage and currentPosition
 * are shared by all handlers, and onPageSelected and showPosition keep them consistent.
 */
package org.ixnozo.blackboard.android.support.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.region.DensityUtils;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.ToastUtils;
import com.ixravel.commons.Logger2;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Message;

import java.util.ArrayList;
import java.util.Map;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.growth.activity.AddGrowthRecorderActivity;
import org.ixnozo.blackboard.android.features.growth.presenter.GrowthTypeChecker;
import org.ixnozo.blackboard.android.support.album.adapter.AlbumSelectAdapter;
import org.ixnozo.blackboard.android.support.album.model.AlbumImage;
import org.ixnozo.blackboard.android.support.imageEdit.graffiti.SinglePageImageGraffitiActivity;
import org.ixnozo.blackboard.android.support.media.fragment.ImageDetailFragment;
import org.ixnozo.blackboard.android.ui.adapter.UserItemListener;
import org.ixnozo.blackboard.android.ui.event.FullyLinearLayoutManager;
import org.ixnozo.blackboard.android.ui.widget.HackyViewPager;
import org.ixnozo.blackboard.android.utils.StringHelper;
import org.ixnozo.blackboard.android.view.ViewClickHelper;

public class PreviewImageActivity extends BaseActivity implements View.OnClickListener {

	private RecyclerView imageListView;
	private RelativeLayout imageListLayout;
	private AlbumSelectAdapter selectedAdapter;
	private ImageView backButton;
	private ToggleButton selectedToggle;
	private TextView graffitiButton;
	private TextView completeButton;
	private HackyViewPager viewPager;
	private ImagePagerAdapter pagerAdapter = null;

	/**
	 * Pager content. It is assigned once in onCreate, before initViews, and afterwards only
	 * mutated, so the pager adapter, which holds this same list, sees every replacement.
	 */
	private ArrayList<AlbumImage> allImages = new ArrayList<AlbumImage>();
	/**
	 * Selection in the order it was made. It starts as a copy of every image, and showPosition
	 * swaps in a fresh list and passes it to the strip adapter through setData.
	 */
	private ArrayList<AlbumImage> selectedImages = new ArrayList<AlbumImage>();
	/**
	 * Edited images for the result, newest first, because each one is inserted at index 0.
	 */
	private ArrayList<AlbumImage> outputImages = new ArrayList<AlbumImage>();

	private AlbumImage currentImage = null;
	/**
	 * Updated by onPageSelected and by strip clicks; removeFromSelectionToggle only flips
	 * isOriginal while this is 0.
	 */
	private int currentPosition;

	/**
	 * 0 returns the selection with code 1001; 1 opens the growth recorder and returns 1005 (see
	 * onConfirm).
	 */
	private int jumpMode = 0;
	/**
	 * 2 is the normal confirm path; 1 sends the first selected image to clipping.
	 */
	private int cutMode  = 2;
	/**
	 * Changes only when toggling on page 0, and narrows when graffiti is enabled in onForeground.
	 */
	private boolean isOriginal = false;
	private int maxSelectedNum = 0;

	/**
	 * Set after an edit result arrives; together with a positive KEY_EDIT_TYPE it makes back ask
	 * before leaving.
	 */
	private boolean wasEdited = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.preview_image_activity);

		Intent intent = getIntent();
		// The list must be non-empty, because allImages.get(position) below indexes it; both
		// starters return early on an empty list.
		allImages = (ArrayList<AlbumImage>) intent.getSerializableExtra("urls");
		maxSelectedNum = intent.getIntExtra("maxSelectedNum", 0);
		jumpMode = intent.getIntExtra("jump_mode_key", jumpMode);
		cutMode = intent.getIntExtra("whether_to_cut_key", cutMode);
		// Every passed image starts out selected, so the strip initially shows all of them.
		selectedImages = new ArrayList<AlbumImage>(allImages);

		// initViews must run first, because initListeners attaches listeners to the views and
		// adapters it creates.
		initViews();
		initListeners();

		imageListLayout.setVisibility(selectedImages.isEmpty() ? View.GONE : View.VISIBLE);

		String path = intent.getStringExtra("selectImagePath");
		// Opens on the first image whose path equals selectImagePath, or on page 0 when there is
		// no path or no match; for example, paths [a, b, c] with path b give position 1.
		int position = 0;
		if (!TextUtils.isEmpty(path)) {
			for (int i = 0; i < allImages.size(); i++) {
				if (!TextUtils.equals(allImages.get(i).getPath(), path)) {
					continue;
				}
				position = i;
				break;
			}
		}
		currentImage = allImages.get(position);
		selectedToggle.setChecked(selectedImages.contains(currentImage));
		updateIndexText();
		selectedAdapter.setSelectedPath(currentImage.getPath());
		viewPager.setCurrentItem(position);
		onForeground();
	}

	private void initViews() {
		selectedToggle = (ToggleButton) findViewById(R.id.tb_vpage_selected);
		selectedToggle.setTypeface(AndroidUtilities.getNumberTypeFace());

		backButton = (ImageView)findViewById(R.id.iv_back);
		graffitiButton = (TextView)findViewById(R.id.tv_graffiti);
		completeButton = (TextView)findViewById(R.id.tv_complete);
		imageListLayout = (RelativeLayout) findViewById(R.id.rl_image_list);

		viewPager = (HackyViewPager) findViewById(R.id.vp_preview_image);
		// The adapter keeps this allImages reference, so in-place replacements appear after
		// notifyDataSetChanged.
		pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), allImages);
		viewPager.setAdapter(pagerAdapter);

		imageListView = (RecyclerView) findViewById(R.id.image_list);
		selectedAdapter = new AlbumSelectAdapter(this, R.layout.item_selected_image, selectedImages);
		imageListView.setAdapter(selectedAdapter);
		imageListView.setLayoutManager(new FullyLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
		imageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		imageListView.addItemDecoration(new AlbumSelectAdapter.SpacingItemDecoration(
				DensityUtils.dp2px(this, 16.0F),
				DensityUtils.dp2px(this, 16.0F)));
	}

	private void initListeners() {
		backButton.setOnClickListener(this);
		selectedToggle.setOnClickListener(this);

		// An unchecked image is selected before editing: checking the toggle makes
		// removeFromSelectionToggle take its add branch, and then the strip is refreshed.
		ViewClickHelper.setClickListener(graffitiButton, view -> {
			if (!selectedToggle.isChecked()) {
				selectedToggle.setChecked(true);
				removeFromSelectionToggle();
				imageListLayout.setVisibility(selectedImages.isEmpty() ? View.GONE : View.VISIBLE);
				selectedAdapter.setData(PreviewImageActivity.this, selectedImages);
			}
			Image image = new Image(currentImage.getPath(), "");
			SinglePageImageGraffitiActivity.Companion.launch(PreviewImageActivity.this, image);
		});

		ViewClickHelper.setClickListener(completeButton, (view)->{
			onConfirm();
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the shared position and image in step with the pager, then resyncs the
				// toggle, the index label, the strip highlight and the Confirm and graffiti
				// buttons; the strip only scrolls when this page's image is selected.
				currentPosition = position;
				currentImage = allImages.get(position);
				selectedToggle.setChecked(selectedImages.contains(currentImage));
				updateIndexText();
				selectedAdapter.setSelectedPath(currentImage.getPath());

				int found = selectedImages.indexOf(currentImage);
				if (found >= 0) {
					imageListView.scrollToPosition(found);
				}
				onForeground();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		selectedAdapter.setItemListener(new UserItemListener() {

			@Override
			public void onItemClick(ViewGroup viewGroup, View view, Object object, int position) {
				// Maps a strip position to its pager page by looking the selected image up in
				// allImages; when the page changes, onPageSelected resyncs the rest.
				selectedAdapter.setSelectedPath(selectedImages.get(position).getPath());
				currentPosition = allImages.indexOf(selectedImages.get(position));
				viewPager.setCurrentItem(currentPosition);
			}

			@Override
			public boolean onItemLongClick(ViewGroup viewGroup, View view, Object object, int position) {
				return false;
			}
		});
	}

	private void onForeground() {
		// Confirm is enabled only while at least one image is selected.
		if (selectedImages != null && !selectedImages.isEmpty()) {
			completeButton.setText(R.string.album_confirm);
			completeButton.setEnabled(true);
		}
		else {
			completeButton.setText(R.string.album_confirm);
			completeButton.setEnabled(false);
		}

		// Graffiti is enabled for a selected image, or when the image could still be added: with
		// isOriginal set, only while the selection is empty, and otherwise while it is below
		// maxSelectedNum; for example, with a limit of 9 and 9 selected, an unchecked page
		// disables it.
		if (selectedToggle.isChecked()) {
			graffitiButton.setEnabled(true);
		}
		else if ((isOriginal && selectedImages != null && selectedImages.size() < 1)
				|| (!isOriginal && selectedImages != null && selectedImages.size() < maxSelectedNum)) {
			graffitiButton.setEnabled(true);
		}
		else {
			graffitiButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		EventDispatcher.onViewClick(v);

		int viewId = v.getId();
		if (viewId == R.id.iv_back) {
			onBackPressed();
		}
		else if (viewId == R.id.tb_vpage_selected) {
			removeFromSelectionToggle();
			imageListLayout.setVisibility(selectedImages.isEmpty() ? View.GONE : View.VISIBLE);
			selectedAdapter.notifyDataSetChanged();
			onForeground();
		}
	}

	private void removeFromSelectionToggle() {
		// Falls back to the first image when none is current.
		if (currentImage == null) {
			currentImage = allImages.get(0);
		}
		// Adding appends to the end, so the new index label equals the selection size; any other
		// case removes the image and clears the label.
		if (selectedToggle.isChecked() && !selectedImages.contains(currentImage)) {
			selectedImages.add(currentImage);
			updateIndexText();
			if (currentPosition == 0 && !isOriginal) {
				isOriginal = true;
			}
		}
		else {
			removeFromSelection(currentImage);
			selectedToggle.setText("");
			if (currentPosition == 0 && isOriginal) {
				isOriginal =false;
			}
		}
	}

	private void updateIndexText() {
		// Shows the 1-based rank in the selection, so the third selected image shows 3; an
		// unselected image shows an empty label.
		int found = selectedImages.indexOf(currentImage);
		selectedToggle.setText(found >= 0 ? String.format("%d", found + 1) : "");
	}

	@Override
	public void onBackPressed() {
		int editType = getIntent().getIntExtra("KEY_EDIT_TYPE", 0);
		// Only when an edit type was passed and something was edited does back ask first; choosing
		// to quit finishes without calling setResult here, so the edits are not returned.
		if (editType > 0 && wasEdited) {
			((CommonDialog.Builder) CommonDialogService.getInstance()
					.createDialog(this)
					.setTitle(R.string.exit_image_edit_title))
					.setMessage(R.string.exit_image_edit_tips)
					.addButton(R.string.not_quit, CommonDialog::dismissDialog,
							null)
					.addButton(R.string.yes_quit, dialog -> {
						PreviewImageActivity.this.finish();
					}, null)
					.show(getSupportFragmentManager(), "ImageEditActivityBackDialog");
		}
		else {
			finishWithResult(editType);
		}
	}

	private void finishWithResult(int editType) {
		Intent intent = new Intent();
		intent.putExtra("selectedDataList", selectedImages);
		intent.putExtra("outputImageList", outputImages);
		intent.putExtra("KEY_EDIT_TYPE", editType);
		// Uses the same code 4387 that both starters use as their request code.
		setResult(4387, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 4386 carries one edited AlbumImage, which replaces the current image.
		if (resultCode == 4386 && data != null) {
			AlbumImage outputImage = (AlbumImage)data.getSerializableExtra("OUTPUT_IMAGE_PATH");
			if (!StringHelper.isEmpty(outputImage.getPath())) {
				replaceCurrentImage(outputImage);
				wasEdited = true;
			}
		}
		// Code 4401 carries a map from original to edited Image, plus the image that editing
		// started from, and that image's page is shown afterwards.
		if (resultCode == 4401 && data != null) {
			try {
				Map<Image, Image> output = (Map<Image, Image>)data.getSerializableExtra(
						"key_result_output_image_paths");
				Image startImage = (Image) data.getSerializableExtra("result_key_back_select_old_image_path");
				// If no path matches, firstOrNull gives null, indexOf returns -1, and page 0 is
				// shown.
				AlbumImage orgImage = kotlin.collections.CollectionsKt.firstOrNull(allImages, (x) ->
						TextUtils.equals(x.getPath(), startImage.getOriginal()));
				int found = allImages.indexOf(orgImage);
				replaceEditedImages(output, found >= 0 && found < allImages.size() ? found : 0);
				wasEdited = true;
			}
			catch (Exception e) {
				Logger2.logStackTrace(e);
			}
		}
	}

	/**
	 * Inserting at the old index before removing the old object leaves the new one in the same
	 * slot; for example, [a, b, c] with current b gives [a, x, b, c], then [a, x, c]. The toggle
	 * stays disabled until showPosition re-enables it, or is re-enabled at once when the current
	 * image is not found.
	 */
	private void replaceCurrentImage(AlbumImage newImage) {
		selectedToggle.setEnabled(false);
		int position = allImages.indexOf(currentImage);
		if (position >= 0 && position < allImages.size()) {
			allImages.add(position, newImage);
			allImages.remove(currentImage);
			outputImages.add(0, newImage);
			showPosition(position);
		}
		else {
			selectedToggle.setEnabled(true);
		}
	}

	/**
	 * For each pair, finds the album image whose path matches the original's getOriginal, builds a
	 * new AlbumImage from the edited path that carries over its tag, and swaps it into the same
	 * slot; unmatched pairs are skipped, and showPosition runs once after all the swaps.
	 */
	private void replaceEditedImages(Map<Image, Image> output, int showPosition) {
		selectedToggle.setEnabled(false);
		for (Map.Entry<Image, Image> e : output.entrySet()) {
			Image orgImage = e.getKey();
			Image outImage = e.getValue();
			AlbumImage albumImage = kotlin.collections.CollectionsKt.firstOrNull(allImages, (x) ->
					TextUtils.equals(x.getPath(), orgImage.getOriginal()));
			AlbumImage newImage = new AlbumImage(outImage.getOriginal(), true);
			if (albumImage != null) {
				newImage.setTag(albumImage.getTag());
			}

			int position = allImages.indexOf(albumImage);
			if (position < 0) {
				continue;
			}
			allImages.add(position, newImage);
			allImages.remove(albumImage);
			outputImages.add(0, newImage);
		}
		showPosition(showPosition);
	}

	private void showPosition(int position) {
		// After any edit, every current image counts as selected again, in pager order; position
		// must be a valid index into allImages.
		selectedImages = new ArrayList<AlbumImage>(allImages);
		currentImage = allImages.get(position);
		// Rebuilds every page, because getItemPosition returns POSITION_NONE.
		pagerAdapter.notifyDataSetChanged();

		selectedAdapter.setData(this, selectedImages);
		selectedAdapter.setSelectedPath(currentImage.getPath());
		updateIndexText();

		viewPager.setCurrentItem(position);
		selectedToggle.setEnabled(true);
		selectedToggle.setChecked(true);
		onForeground();
		imageListLayout.setVisibility(selectedImages.isEmpty() ? View.GONE : View.VISIBLE);
	}

	public void onConfirm() {
		// With cutMode 2 and jumpMode 0, the selection, isOriginal and the edit type are returned
		// under 1001, even when the selection is empty. With jumpMode 1, at least one image is
		// required; growth praise or record sources open the recorder, and the activity finishes
		// with 1005 and no data. With cutMode 1, clipping opens on the first selected image and
		// this activity stays open. Any other mode does nothing.
		if (selectedImages != null && cutMode == 2)
		{
			if (jumpMode == 0)
			{
				Intent i = new Intent();
				i.putExtra("albumlist", selectedImages);
				i.putExtra("isOriginal", isOriginal);
				i.putExtra("KEY_EDIT_TYPE", getIntent().getIntExtra("KEY_EDIT_TYPE", 0));
				setResult(1001, i);
				finish();
			}
			else if (jumpMode == 1)
			{
				if (!selectedImages.isEmpty())
				{
					int from = getIntent().getIntExtra("INTENT_FROM_WHERE", -1);
					if (GrowthTypeChecker.isGrowthPraiseType(from)) {
						AddGrowthRecorderActivity.start(this, "", -1);
					}
					else if (GrowthTypeChecker.isGrowthRecordType(from)) {
						AddGrowthRecorderActivity.start(this, "", -1);
					}

					setResult(1005);
					finish();
				}
				else
				{
					ToastUtils.show(R.string.msg_add_pic_num);
				}
			}
		} else if (selectedImages != null && cutMode == 1){
			if (!selectedImages.isEmpty())
			{
				ClipPictureActivity.start(this, selectedImages.get(0));
			}
			else
			{
				ToastUtils.show(R.string.msg_add_pic_num);
			}
		}
	}

	private void removeFromSelection(AlbumImage image) {
		// Removes only the first entry equal to image; later duplicates stay in the selection.
		for (int i = 0; i < selectedImages.size(); i++) {
			AlbumImage selection = selectedImages.get(i);
			if (selection.equals(image)) {
				selectedImages.remove(i);
				break;
			}
		}
	}

	/**
	 * Creates one ImageDetailFragment per image path, on demand, for the pager.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		private ArrayList<AlbumImage> images;

		ImagePagerAdapter(FragmentManager fm, ArrayList<AlbumImage> imageList) {
			super(fm);
			images = imageList;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return images == null ? 0 : images.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			String image = images.get(position).getPath();
			return ImageDetailFragment.newInstance(image, false);
		}

		// Makes every page get rebuilt after notifyDataSetChanged, so edited images show up.
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	public static void startForResult(
			Activity activity,
			ArrayList<AlbumImage> imageList,
			int maxSelectedNum,
			int whetherToCutKey,
			int jumpModeKey,
			Message message,
			int whoPick)
	{
		// Returns early on null or empty input, which keeps onCreate from indexing into an empty
		// list.
		if (imageList == null || imageList.isEmpty()) return;
		Intent intent = new Intent(activity, PreviewImageActivity.class);
		intent.putExtra("urls", imageList);
		intent.putExtra("maxSelectedNum", maxSelectedNum);
		intent.putExtra("whether_to_cut_key", whetherToCutKey);
		intent.putExtra("jump_mode_key", jumpModeKey);
		intent.putExtra("INTENT_MESSAGE_VIEW", message);
		intent.putExtra("INTENT_FROM_WHERE", whoPick);
		activity.startActivityForResult(intent, 4387);
	}

	/**
	 * Preset for editing: the selection limit is the list size, confirm takes the plain return
	 * path (cut 2, jump 0), and the preview opens on firstImagePath.
	 */
	public static void startWithPath(
			Activity activity,
			ArrayList<AlbumImage> imageList,
			int editType,
			String firstImagePath) {
		if (imageList == null || imageList.isEmpty()) return;
		Intent intent = new Intent(activity, PreviewImageActivity.class);
		intent.putExtra("urls", imageList);
		intent.putExtra("maxSelectedNum", imageList.size());
		intent.putExtra("selectImagePath", firstImagePath);
		intent.putExtra("whether_to_cut_key", 2);
		intent.putExtra("jump_mode_key", 0);
		intent.putExtra("INTENT_FROM_WHERE", false);
		intent.putExtra("KEY_EDIT_TYPE", editType);
		activity.startActivityForResult(intent, 4387);
	}
}
