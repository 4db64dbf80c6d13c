/*
 * Image load lifecycle: start, loaded into an ImageView, or failed.
 */
package org.ixnozo.blackboard.android.features.message.homework.callback;

import android.widget.ImageView;

public interface ImageViewCallback {
	public void onImageStart();
	public void onImageLoaded(ImageView holder);
	public void onImageFailed();
}
