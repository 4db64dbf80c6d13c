/*
 * Screen shown after a message is published, offering to share a picture of it to a WeChat group.
 * It reads the send time, message type and homework type from the launch intent and picks the
 * illustration from them. The share button captures the share view as a bitmap, makes sure the
 * storage permission is granted, and then saves the bitmap on a background scheduler. The saved
 * file is passed to ShareLauncher, and every share outcome closes the screen. The close-tip button
 * turns off the cached share tip that matches the message and homework type, and the back key is
 * swallowed.
 */
package org.ixnozo.blackboard.android.features.message.common.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.ixravel.onekeyshare.ShareLauncher
import cn.ixravel.onekeyshare.SharePlatform
import cn.ixravel.onekeyshare.callback.ShareCallback
import cn.ixravel.onekeyshare.params.ShareImage
import com.common.module.AppExecutors
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.view.ToastHelper
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.cache.CacheManager
import com.ixravel.logic.model.Homework
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.Date
import kotlin.jvm.internal.Ref
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils

/**
 * Class: 用于发布通知成功后分享到微信界面
 *
 */
class ShareNoticeActivity : BaseActivity() {

    companion object Launcher {
        /**
         * A null homework type is allowed; onPrepareData falls back to Homework.Type.COMMON.
         */
        fun start(context: Context, sendTime: Long, messageType: Int, type: Homework.Type?) {
            val intent = Intent(context, ShareNoticeActivity::class.java).apply {
                putExtra("send_time", sendTime)
                putExtra("message_type", messageType)
                putExtra("homework_type", type)
            }
            context.startActivity(intent)
        }
    }

    private var sendTime: Long = 0L
    private var messageType: Int = 1
    private var homeworkType: Homework.Type = Homework.Type.COMMON
    /**
     * Holds the single image-save subscription so that onDestroy can dispose it.
     */
    private var disposable: Disposable? = null

    override fun onPrepareData(bundle: Bundle?) {
        super.onPrepareData(bundle)
        setContentView(R.layout.dialog_share_notice)
        // A missing send_time leaves 0, so the date line is formatted from Date(0).
        sendTime = intent?.getLongExtra("send_time", 0) ?: 0
        messageType = intent?.getIntExtra("message_type", 1) ?: 1
        homeworkType = intent?.getSerializableExtra("homework_type") as? Homework.Type ?: Homework.Type.COMMON

        val ivImage = findViewById<ImageView>(R.id.iv_image)
        // Types 9, 8 and 6 each get their own drawable; any other value, including the default 1,
        // gets the notice drawable.
        ivImage.setImageResource(when (messageType) {
            9 -> R.drawable.img_send_notify_dialog_spoken
            8 -> R.drawable.img_send_notify_dialog_oralcalculation
            6 -> R.drawable.img_send_notify_dialog_homework
            else -> R.drawable.img_send_notify_dialog_notice
        })

        findViewById<TextView>(R.id.tv_send_time).text = DateUtils.formatDate(Date(sendTime), "发布日期：yyyy年MM月dd日 HH:mm")

        findViewById<TextView>(R.id.btn_share_wechat_group).setOnClickListener {
            EventDispatcher.trackClick(it)
            // The view is captured at click time, so the image reflects the layout as currently
            // shown.
            val bitmap = ContentUtils.captureView(findViewById<LinearLayout>(R.id.parent_share_view))
            saveBitmap(bitmap)
        }

        findViewById<TextView>(R.id.btn_close_func).setOnClickListener {
            EventDispatcher.trackClick(it)
            // Type 1, 6, 8 and 9 each clear their own tip flag, and type 6 chooses the flag by
            // homework type; any other type only finishes the screen.
            when (messageType) {
                1 -> CacheManager.getInstance().setNoticeShareTip(false)
                6 -> if (homeworkType == Homework.Type.TESTPAPER) { //测试卷作业
                    //设置成功不在提示显示
                    CacheManager.getInstance().setTestPaperShareTip(false)
                } else if (homeworkType == Homework.Type.AISPEECH) {
                    CacheManager.getInstance().setAiSpeechShareTip(false)
                } else { //通用作业
                    CacheManager.getInstance().setHomeworkShareTip(false)
                }
                8 -> CacheManager.getInstance().setOralShareTip(false) //口算
                9 -> CacheManager.getInstance().setSpokenShareTip(false)
            }
            finish()
        }
        findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            EventDispatcher.trackClick(it)
            finish()
        }
    }

    /**
     * 分享到微信
     */
    private fun shareToWechat(file: File) {
        // Success, error and cancel all finish the activity; only success shows a toast.
        ShareLauncher.shareContent(this, SharePlatform.WECHAT,
                image = ShareImage(file.absolutePath), callback = object : ShareCallback {
            override fun onSuccess(platform: SharePlatform) {
                ToastHelper.show(getString(R.string.share_success))
                finish()
            }
            override fun onError(platform: SharePlatform) {
                finish()
            }
            override fun onCancel(platform: SharePlatform) {
                finish()
            }
        })
    }

    /**
     * 保存图片
     */
    private fun saveBitmap(bitmap: Bitmap) {
        // If the permission is denied, onDenied does nothing, so the screen stays open with no
        // image written.
        if (PermissionsUtil.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            writeImageFile(bitmap)
        } else {
            PermissionsUtil.requestPermissions(this, object : PermissionCallback {
                override fun onGranted(permission: Array<String>) {
                    writeImageFile(bitmap)
                }

                override fun onDenied(permission: Array<String>) {
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    private fun writeImageFile(bitmap: Bitmap) {
        // A Ref.ObjectRef is used so that ImageSaveSubscriber can replace the chosen file with the
        // one that saveBitmap returns.
        val imageFile = Ref.ObjectRef<File>()
        // With the write permission the file goes to the download image dir. Without it, it goes
        // to cacheDir. The name is the current millis plus ".jpg".
        imageFile.element = if (PermissionsUtil.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File(BlackboardFileUtils.getInstance().downloadImageDir, System.currentTimeMillis().toString() + ".jpg")
        } else {
            File(cacheDir, System.currentTimeMillis().toString() + ".jpg")
        }
        // Saving runs on the AppExecutors scheduler, and results are observed on the main thread,
        // so shareToWechat and the toasts run on the UI thread.
        Observable.create(ImageSaveSubscriber(imageFile, bitmap))
                .subscribeOn(AppExecutors.getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<File> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onNext(file: File) {
                        shareToWechat(file)
                    }

                    override fun onError(e: Throwable) {
                        // Any save failure shows the storage-permission toast and closes the
                        // screen.
                        ToastHelper.show(R.string.storage_permission_toast)
                        finish()
                    }
                })
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy stops a pending save result from starting a share after
        // the screen is gone.
        disposable?.dispose()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Key-up events and every other key still reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            //禁止点击Back按钮
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
