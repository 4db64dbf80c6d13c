/*
 * Adds an image entry that starts AlbumActivity for a result and turns the returned list into an
 * onImagesSelected call. The host must forward its onActivityResult here, because the request code
 * is Activity.RESULT_FIRST_USER and results arrive only through that method.
 */
package org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.support.album.AlbumActivity
import org.ixnozo.blackboard.android.support.album.model.AlbumImage

class ImageFunction : BottomFunction(
    R.drawable.bottom_image_func_selector,
    MainApplication.getAppInstance().resources.getString(R.string.bottom_image_name),
    R.string.picture_20032_6) {

    interface ImageListener {
        fun getSelectedIndex(): Int
        fun onImagesSelected(images: List<AlbumImage>?)
    }

    private var imageListener: ImageListener? = null

    init {
        clickAction = ImageClickAction()
    }

    fun setImageListener(listener: ImageListener) {
        imageListener = listener
    }

    inner class ImageClickAction : ClickAction {
        override fun onClick4(context: Context) {
            val activity = context as Activity
            // With no listener set the album opens at index 0; the index is passed under
            // image_select_picture_key.
            val index = imageListener?.getSelectedIndex() ?: 0
            val intent = Intent(activity, AlbumActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            val bundle = Bundle()
            bundle.putInt("image_select_picture_key", index)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, Activity.RESULT_FIRST_USER)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != Activity.RESULT_FIRST_USER) {
            return
        }

        // Result 102 forwards the KEY_IMAGE_LIST extra even when it is missing, which gives
        // onImagesSelected(null). Result 1001 forwards the albumlist extra only when it holds at
        // least one image. Any other result code, such as a cancel, calls nothing.
        if (resultCode == 102) {
            val imageList = data?.getSerializableExtra("KEY_IMAGE_LIST") as? ArrayList<AlbumImage>
            imageListener?.onImagesSelected(imageList)
        } else if (resultCode == 1001) {
            val list = data?.getSerializableExtra("albumlist") as? ArrayList<AlbumImage>
            if (list != null && list.size > 0) {
                imageListener?.onImagesSelected(list)
            }
        }
    }
}
