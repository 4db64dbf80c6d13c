/*
 * Supplies a thumbnail file for a chosen video as an RxJava source. An existing cover file is
 * emitted as it is. Otherwise a frame is read at half the screen width and saved as a JPEG under a
 * random name in the video download directory. One file is emitted, followed by completion. I/O
 * failures are sent to onError and logged.
 */
package org.ixnozo.blackboard.android.features.xp.weex.module

import android.graphics.Bitmap
import com.common.module.facade.base.ui.BaseActivity
import com.ixravel.commons.Logger2
import com.ixravel.commons.StringUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.exception.GlobalException
import org.ixnozo.blackboard.android.support.media.selector.util.VideoInfoReader
import org.ixnozo.blackboard.android.support.video.model.VideoChooseResult
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.ScreenUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.UUID

/**
 * 1. 先取第一帧作为楞缩略图
 */
class ThumbnailGenerator(
    private val result: VideoChooseResult,
    private val activity: BaseActivity
) : ObservableOnSubscribe<File> {

    override fun subscribe(e: ObservableEmitter<File>) {
        try {
            // An existing cover file is reused without decoding anything. A cover path that names
            // no file falls through and a new thumbnail is generated.
            if (!StringUtils.isEmpty(result.cover)) {
                val file = File(result.cover)
                // 缩略图已经存在
                if (file.exists()) {
                    e.onNext(file)
                    e.onComplete()
                    return
                }
            }
            val playPath = result.path
            // Requests a square frame of half the screen width. On a 1080-pixel-wide screen, this
            // asks for 540 × 540.
            val providerWidth = ScreenUtils.getScreenWidth(activity) / 2
            val providerHeight = providerWidth
            val frameInfo = VideoInfoReader.getInstance().getVideoInfo(playPath, providerWidth, providerHeight)
            // 视频损坏, 读不到第一帧
            if (frameInfo == null) {
                val format = activity.getString(R.string.video_broken)
                // Throwables not caught below are still delivered to the subscriber's onError,
                // because Observable.create catches them around subscribe.
                throw GlobalException(format)
            }
            // put the picture into the specified directory.
            val fileManager = BlackboardFileUtils.getInstance()
            val videoCacheDir = fileManager.videoDownloadDir
            // A random UUID name keeps repeated calls from overwriting earlier thumbnails.
            val fileName = UUID.randomUUID().toString() + ".jpg"
            val thumbnail = File(videoCacheDir, fileName) // 生成文件

            val bitmap = frameInfo.bitmap
            val os: OutputStream = FileOutputStream(thumbnail)
            // Saves at maximum JPEG quality, 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
            os.flush()
            os.close()

            e.onNext(thumbnail)
            e.onComplete()
        } catch (ioe: IOException) {
            e.onError(ioe)
            Logger2.logStackTrace(ioe)
        }
    }
}
