/*
 * Lets the user crop and rotate an image named in the launching intent, then saves the crop as a
 * JPEG in the image cache and returns its path to the caller. onCreate configures the crop view
 * and loads the bitmap through Glide. The title's done button sets shouldSave and starts an
 * asynchronous crop. onCropImageComplete gets the cropped bitmap and asks for storage permission,
 * then saveCroppedImage writes the file off the main thread and finishes with a result. Back
 * presses, including the title back button, go through a confirmation dialog before the screen
 * closes.
 */
package org.ixnozo.blackboard.android.support.imageEdit

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.region.DensityUtils
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.moy.imageedit.view.CropImageView
import com.ixravel.core.function.Consumer
import com.ixravel.hunter.library.event.EventDispatcher
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil

import java.io.File
import java.io.Serializable
import java.util.UUID

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.album.model.AlbumImage
import org.ixnozo.blackboard.android.ui.dialog.helper.DialogHelper
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.BitmapUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.FileOpenUtils
import org.ixnozo.blackboard.android.utils.FileUtils

class ImageCropActivity : BaseActivity(), CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    companion object {
        /**
         * Resolved once, when the companion object is first used, and shared by every save.
         */
        private val imageCachePath = FileUtils.get().getImageCachePath().absolutePath
        private fun generateFileName() : String {
            // A random UUID gives each save a new file, so earlier crops in the cache are never
            // overwritten.
            return "xhb_${UUID.randomUUID()}.jpg"
        }
    }

    private var loadingDialog: DialogHelper? = null

    /**
     * Read from the "isOriginal" extra (false if absent) and only passed back unchanged inside the
     * result.
     */
    private var isOriginal : Boolean = false

    /**
     * Set only by the done button, so saveCroppedImage writes nothing unless the user asked to
     * finish.
     */
    private var shouldSave: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_crop)

        loadingDialog = DialogHelper(this)

        isOriginal = intent.getBooleanExtra("isOriginal",false);

        setupCropView()

        val filePath = intent.getStringExtra("inputUri")
        val width = DensityUtils.getScreenWidth(this)
        val height = DensityUtils.getScreenHeight(this)
        // The "inputUri" extra is loaded as a bitmap bounded by the screen size, and the crop view
        // receives it when ready.
        Glide.with(this).asBitmap().load(filePath).into(object : SimpleTarget<Bitmap>(width, height) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                findViewById<CropImageView>(R.id.cropImgView).setImageBitmap(resource)
            }
        })
    }

    private fun setupCropView() {
        findViewById<TitleView>(R.id.cropImageTitleView).setTitleText(R.string.crop)
        findViewById<TitleView>(R.id.cropImageTitleView).showBackBtn().setBackBtnOnClick(object : Consumer<View> {
            override fun accept(param: View?) {
                onBackPressed()
            }
        })
        // Setting the flag before cropImage matters: the crop result reaches saveCroppedImage,
        // which checks this flag first.
        findViewById<TitleView>(R.id.cropImageTitleView).setRightBtn("完成", View.OnClickListener { view ->
            EventDispatcher.onViewClick(view)
            shouldSave = true
            cropImage()
        })

        // crop view setting
        findViewById<CropImageView>(R.id.cropImgView).setScaleType(CropImageView.ScaleType.FIT_CENTER)
        findViewById<CropImageView>(R.id.cropImgView).setCropShape(CropImageView.CropShape.RECTANGLE)
        findViewById<CropImageView>(R.id.cropImgView).setGuidelines(CropImageView.Guidelines.ON)
        findViewById<CropImageView>(R.id.cropImgView).setFixedAspectRatio(false)
        findViewById<CropImageView>(R.id.cropImgView).setMultiTouchEnabled(false)
        findViewById<CropImageView>(R.id.cropImgView).setShowCropOverlay(true)
        findViewById<CropImageView>(R.id.cropImgView).setShowProgressBar(true)
        findViewById<CropImageView>(R.id.cropImgView).setAutoZoomEnabled(true)
        findViewById<CropImageView>(R.id.cropImgView).setMaxZoom(4)
        findViewById<CropImageView>(R.id.cropImgView).setOnSetImageUriCompleteListener(this)
        findViewById<CropImageView>(R.id.cropImgView).setOnCropImageCompleteListener(this)

        // Each tap turns the image by 90 degrees, so four taps bring it back to its starting
        // orientation.
        findViewById<RelativeLayout>(R.id.cropImgRotateWheel).setOnClickListener {
            it -> EventDispatcher.onViewClick(it)
            findViewById<CropImageView>(R.id.cropImgView).rotateImage(90)
        }
    }


    /**
     * A load error shows a toast and closes the screen. Callbacks that arrive after the activity
     * is destroyed are ignored.
     */
    override fun onSetImageUriComplete(view: CropImageView?, uri: Uri?, error: Exception?) {
        if (isActivityDestroyed) {
            return
        }

        if(error != null) {
            ToastHelper.show(R.string.image_load_failure)
            finish()
        }
    }

    /**
     * Runs when getCroppedImageAsync finishes. A callback after destruction is dropped, so no
     * dialog or result touches a dead activity.
     */
    override fun onCropImageComplete(view: CropImageView?, result: CropImageView.CropResult?) {
        if (isActivityDestroyed) {
            return
        }

        if(result?.error == null) {
            val bitmap = BitmapUtils.prepareBitmap(result?.bitmap)
            // Storage permission is requested before writing. If it is denied, only a toast
            // appears and the screen stays open with nothing saved.
            PermissionsUtil.requestPermissions(this, object : PermissionCallback{
                override fun onGranted(permission: Array<String>) {
                    saveCroppedImage(bitmap)
                }

                override fun onDenied(permission: Array<String>) {
                    ToastHelper.show(R.string.storage_permission_toast)
                }

            }, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // The loading dialog closes as soon as permission is requested, while the save itself
            // continues asynchronously.
            loadingDialog?.dismiss()
        } else {
            loadingDialog?.dismiss()
            ToastHelper.show(R.string.image_crop_failure)
            finish()
        }
    }

    /**
     * Only the "yes quit" button finishes the activity, and it sets no result. "not quit" just
     * closes the dialog.
     */
    override fun onBackPressed() {
        CommonDialogService.peekInstance().createDialog(this)
                .setTitle(R.string.exit_image_edit_title)
                .setMessage(R.string.exit_image_edit_tips)
                .addButton(R.string.not_quit, object: DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        dialog.dismiss()
                    }
                })
                .addButton(R.string.yes_quit, object: DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        finish()
                    }
                })
                .show(supportFragmentManager, "ImageCropActivityBackDialog")
    }

    /**
     * Shows the loading dialog until onCropImageComplete or the save completion dismisses it.
     */
    private fun cropImage() {
        loadingDialog?.show()
        findViewById<CropImageView>(R.id.cropImgView).getCroppedImageAsync()
    }

    private fun saveCroppedImage(bitmap: Bitmap) {
        if (!shouldSave) return;
        // The write runs through an Rx call registered with addDisposable. A failure goes to
        // SaveErrorHandler, which toasts and leaves the screen open.
        addDisposable(ContentUtils.saveBitmapAsync(bitmap, File(imageCachePath, generateFileName())).subscribe(io.reactivex.functions.Consumer<File> { res ->
            FileOpenUtils.openFile(this, res.absolutePath)
            var intent= Intent()
            // The result carries the saved path and the isOriginal flag in an AlbumImage, plus
            // KEY_EDIT_TYPE echoed from the launching intent (0 if absent).
            intent.putExtra("OUTPUT_IMAGE_PATH",
                    AlbumImage(res.absolutePath, isOriginal) as Serializable)
            intent.putExtra("KEY_EDIT_TYPE", getIntent().getIntExtra("KEY_EDIT_TYPE", 0))
            setResult(0x1122, intent);
            loadingDialog?.dismiss()
            finish()
        }, SaveErrorHandler))
    }
}
