/*
 * Takes a photo with the camera and delivers the file to a Callback, optionally after passing it
 * through ImageEditActivity. launch requests camera and storage permissions, picks a target file
 * and starts the camera; the host must then forward its onActivityResult here. activity and
 * photoFile are set by launch and read when the result arrives, so launch must run first.
 */
package org.ixnozo.blackboard.android.features.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.common.module.view.ToastUtils
import com.ixravel.coremedia.core.AndroidUtilities
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import java.io.File
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.album.ImageEditActivity
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.utils.StringHelper

class CameraCapture(private val callback: Callback?, private val editEnabled: Boolean) {

  lateinit var activity: Activity
  /**
   * Target path for the camera, written in onGranted; the non-edit path skips the callback while
   * it is null.
   */
  var photoFile: File? = null

  interface Callback {
    fun onPhotoReady(file: File)
  }

  fun launch(act: Activity) {
    this.activity = act
    PermissionsUtil.requestPermissions(
      activity,
      object : PermissionCallback {
        override fun onGranted(permissions: Array<out String>) {
          photoFile = AndroidUtilities.generatePicturePath()
          AndroidUtilities.launchCamera(activity, photoFile, CAMERA_REQUEST_CODE)
        }

        override fun onDenied(permissions: Array<out String>) {
          ToastUtils.show(R.string.memtion_no_sd_camera)
        }

      }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
  }


  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == CAMERA_REQUEST_CODE) {
      // 0 is Activity.RESULT_CANCELED, so any other code, such as RESULT_OK (-1), counts as a
      // taken photo.
      if (resultCode != 0) {
        if (!editEnabled) {
          val file = photoFile
          if (file != null) {
            val cb = callback
            if (cb != null) {
              cb.onPhotoReady(file)
            }
          }
        } else {
          ImageEditActivity.start(activity, Uri.fromFile(photoFile), 0, true, REQUEST_PHOTO_EDIT)
        }
      }
    }

    if (requestCode == REQUEST_PHOTO_EDIT) {
      if (resultCode == 4386) { // Edit Done
        data?.let {
          // The editor returns an AlbumImage; any other type or an empty path drops the result
          // without calling back.
          val image = it.getSerializableExtra("OUTPUT_IMAGE_PATH")
          if (image is AlbumImage) {
            if (!StringHelper.isEmpty(image.path)) {
              if (callback != null) {
                callback.onPhotoReady(File(image.path))
              }
            }
          }
        }
      }
    }
  }

  companion object {
    val CAMERA_REQUEST_CODE = 1

    private const val REQUEST_PHOTO_EDIT = 4392
  }
}
