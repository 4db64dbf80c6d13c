/*
 * Shows a single zoomable image full screen and closes when the photo is tapped. The image comes
 * from a "KEY_PATH" string extra, loaded through ImageLoader, or otherwise from a "KEY_RESOURCEID"
 * drawable resource.
 */
package org.ixnozo.blackboard.android.support.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.common.module.facade.base.ui.BaseActivity;
import com.talroro.imageloader.ImageLoader;

import org.ixnozo.blackboard.android.R;

import uk.co.senab.photoview.PhotoView;

public class PicturePreviewActivity extends BaseActivity {

    /**
     * Supplies only a resource ID, so the image is set directly from resources.
     */
    public static void launch(Activity context, int resource) {
        Intent intent = new Intent(context, PicturePreviewActivity.class);
        intent.putExtra("KEY_RESOURCEID", resource);
        context.startActivity(intent);
    }

	@Override
	protected void onPrepareData(Bundle savedInstanceState) {
		super.onPrepareData(savedInstanceState);

        setContentView(R.layout.activity_download_notice_sheet);
		PhotoView pictureImageView = (PhotoView) this.findViewById(R.id.photo_view);
		pictureImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String path = getIntent().getStringExtra("KEY_PATH");
		int resource = getIntent().getIntExtra("KEY_RESOURCEID", 0);

		// A non-empty path wins over the resource ID. When neither extra is set, the view is left
		// empty.
		if (!TextUtils.isEmpty(path)) {
			ImageLoader.getInstance().load(this, path, pictureImageView);
		} else if (resource != 0) {
			pictureImageView.setImageResource(resource);
		}
		pictureImageView.setOnPhotoTapListener((view, x, y) -> PicturePreviewActivity.this.finish());
	}
}
