/*
 * Saves an edited bitmap as a JPEG file and reports the resulting path, or an error, through a
 * SaveCallback. saveBitmap first asks for write-storage permission. When it is granted,
 * SaveStoragePermissionCallback names the file after the current time in milliseconds and calls
 * writeBitmapFile. writeBitmapFile removes any old file with that name and wraps
 * BitmapSaveSubscriber in an Observable. The write runs on the AppExecutors scheduler, and
 * SaveResultObserver receives the outcome on the main thread and passes it to the callback.
 */
package org.ixnozo.blackboard.android.support.imageEdit.graffiti

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import com.common.module.AppExecutors
import com.common.module.view.ToastHelper
import com.ixravel.commons.Logger2
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.exception.GlobalException
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import java.io.File

/**
 * 保存相关
 */
object ImageSaver {

    fun saveBitmap(context: Context, resultBitmap: Bitmap, callback: SaveCallback) {
        PermissionsUtil.requestPermissions(context,
            SaveStoragePermissionCallback(context, resultBitmap, callback),
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun writeBitmapFile(
        context: Context,
        s: String,
        bitmap: Bitmap,
        c1: SaveCallback
    ) {
        var nameTemp: String = s

        val hasWriteExtrenalStoragePermission = PermissionsUtil.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The directory depends on whether write-storage permission is held at this moment: the
        // app cache directory when it is, the download image directory otherwise.
        var tempFile: File? = if (hasWriteExtrenalStoragePermission) {
            File(context.cacheDir, "$nameTemp.jpg")
        } else {
            File(BlackboardFileUtils.getInstance().downloadImageDir, "$nameTemp.jpg")
        }
        // A file left over with the same name is removed before the save starts.
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete()
        }
        // 保存成功后发消息
        Observable.create(BitmapSaveSubscriber(tempFile, bitmap))
            .subscribeOn(AppExecutors.getScheduler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SaveResultObserver(c1))
    }

    class SaveResultObserver(private val callback: SaveCallback) : Observer<Any> {
        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(t: Any) {
            // The only values emitted in this pipeline come from BitmapSaveSubscriber, which emits
            // only File objects, so the cast holds.
            onSaved(t as File)
        }

        fun onSaved(t: File) {
            val tempPath: String = t.absolutePath
            Logger2.logInfo("当前保存的涂鸦图片path:${tempPath}")
            callback.onSaved(tempPath)
        }

        /**
         * Every failure, including a null result from the file utility, shows the
         * storage-permission toast before the callback gets the throwable.
         */
        override fun onError(e: Throwable) {
            ToastHelper.show(R.string.storage_permission_toast)
            callback.onError(e)
        }

        override fun onComplete() {
        }
    }

    class BitmapSaveSubscriber(var tempFile: File?, val bitmap: Bitmap) :
        ObservableOnSubscribe<File> {
        override fun subscribe(subscriber: ObservableEmitter<File>) {
            try {
                val newFile = BlackboardFileUtils.saveBitmap(bitmap, tempFile)
                // The field is replaced with the file the utility returns, so a null return is
                // reported as an error instead of the requested file being emitted.
                tempFile = newFile
                if (tempFile != null) {
                    subscriber.onNext(tempFile!!)
                } else {
                    subscriber.onError(Exception())
                }
            } catch (e: GlobalException) {
                subscriber.onError(e)
            }
        }
    }

    class SaveStoragePermissionCallback(
        private val context: Context,
        private val bitmap: Bitmap,
        private val callback: SaveCallback
    ) : PermissionCallback {
        override fun onGranted(permission: Array<out String>) {
            writeBitmapFile(context, System.currentTimeMillis().toString(), bitmap, callback)
        }

        override fun onDenied(permission: Array<out String>) {
            ToastHelper.show(R.string.storage_permission_toast)
            // A denial passes null as the error, so callers must accept a null throwable.
            callback.onError(null)
        }
    }

}
