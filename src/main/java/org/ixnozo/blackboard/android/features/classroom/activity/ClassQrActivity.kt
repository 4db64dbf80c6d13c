/*
 * Shows a classroom's invite QR code on a card and lets the user save that card as an image or
 * share it to four social platforms. Setup loads the classroom by the id passed from start. When
 * the classroom has no invite token, one is fetched first; only after that are the name, code,
 * badge and button handlers bound. The QR image is built from the classroom and the logoEnabled
 * flag. Sharing goes through a check dialog whose choice rebuilds the QR and then exports the
 * captured card. The field qrBitmap caches that card capture and savedFile caches the last saved
 * image, so both are cleared whenever the QR changes.
 */
package org.ixnozo.blackboard.android.features.classroom.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import cn.ixravel.onekeyshare.SharePlatform
import cn.ixravel.onekeyshare.ShareLauncher
import cn.ixravel.onekeyshare.params.ShareImage
import com.common.module.AppExecutors
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.region.DensityUtils
import com.common.module.view.ToastHelper
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.ClassroomFacade
import com.ixravel.logic.model.Classroom
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.exception.GlobalException
import org.ixnozo.blackboard.android.support.share.OneKeyShareView
import org.ixnozo.blackboard.android.support.share.ShareBean
import org.ixnozo.blackboard.android.support.share.ShareHelper
import org.ixnozo.blackboard.android.ui.dialog.CheckStatusDialog
import org.ixnozo.blackboard.android.ui.widget.ClassLogoImageView
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.QrCodeUtils

class ClassQrActivity : BaseActivity() {

    /**
     * Stays null when the intent has no classroomId or the lookup finds nothing; then no token is
     * fetched and bindClassInfo never runs, so the save and share buttons get no listeners.
     */
    private var classroom: Classroom? = null

    /**
     * Last file written by the plain save path; a later save click only repeats the success toast
     * with this path instead of writing again.
     */
    private var savedFile: File? = null
    /**
     * Checked before a share export; when set, the share popup reuses it instead of writing a new
     * image.
     */
    private var shareFile: File? = null

    /**
     * Cached capture of the whole card view made by onForeground, not the bare QR code; reused by
     * every export until the dialog callback clears it.
     */
    private var qrBitmap: Bitmap? = null
    /**
     * Passed to buildClassInviteUrl, so it changes the encoded URL; updated from each check dialog
     * result.
     */
    private var logoEnabled = true
    /**
     * While true, the dialog opens with its option unchecked whatever logoEnabled holds; the first
     * dialog callback sets it false.
     */
    private var firstDialogShow = true
    /**
     * String ids of the check dialog entries, filled once on the first showCheckDialog call.
     */
    private val checkStatusItems = ArrayList<Int>()

    /**
     * Expects a classroomId extra, as put by start. When the loaded classroom already has a share
     * token the view is bound at once; otherwise binding waits until fetchShareToken succeeds.
     */
    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_class_qr)
        findViewById<TitleView>(R.id.title_view).setTitleText(R.string.tab_class_qr)
        findViewById<TitleView>(R.id.title_view).showBackBtn()
                .setBackBtnOnClick(Consumer<View> { finish() })

        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("classroomId"))) {
            val classrooms = ClassroomFacade.get()
                    .getClassroomsByIds(listOf(intent.getStringExtra("classroomId")), false)
            if (classrooms.isNotEmpty()) {
                classroom = classrooms[0]
            }
        }

        // A null classroom and a null token both become an empty string, so either case takes the
        // fetch branch.
        val classShareToken = classroom?.classShareToken ?: ""
        if (StringUtils.isEmpty(classShareToken)) {
            classroom?.let { fetchShareToken(it.id) }
        } else {
            bindClassInfo()
        }
    }

    @SuppressLint("CheckResult")
    private fun fetchShareToken(classId: String) {
        addDisposable(ClassroomFacade.get().createInviteToken(classId)
                .subscribe(object : ValueListener.ValueListenerBase<String>() {
                    override fun onValue(o: String?) {
                        setShareToken(o as String)
                    }

                    private fun setShareToken(invitedToken: String) {
                        classroom?.classShareToken = invitedToken
                        // Rebuilt here because onResume may already have drawn a QR before the
                        // token arrived, and onResume only draws into an empty image view.
                        findViewById<ImageView>(R.id.iv_qr).setImageBitmap(buildQrBitmap())
                        bindClassInfo()
                    }

                    override fun onError(throwable: Throwable?) {
                        ToastHelper.ToastUtils.show(R.string.invite_share_token_error)
                        finish()
                    }
                }))
    }

    /**
     * A missing badge id, name or code falls back to an empty string. The save button exports the
     * card directly. The share button first goes through the check dialog, unless the classroom is
     * locking new members, in which case only a toast is shown.
     */
    private fun bindClassInfo() {
        ImageLoaderUtils.loadBadge(this, classroom?.badgeId ?: "", classroom?.badgeType,
                findViewById<ClassLogoImageView>(R.id.iv_logo))
        findViewById<TextView>(R.id.tv_class_name).text = classroom?.name ?: ""
        findViewById<TextView>(R.id.tv_class_no).text = getString(R.string.class_no, (classroom?.code ?: ""))

        findViewById<TextView>(R.id.tv_save).setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            handleSaveAction(false)
        }
        findViewById<TextView>(R.id.tv_share).setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            if (classroom?.locking == true) {
                ToastHelper.ToastUtils.show(R.string.forbid_new_member_toast)
                return@setOnClickListener
            }
            showCheckDialog()
        }
    }

    /**
     * Draws the QR only while the image view is still empty, so returning to the screen keeps the
     * current image, including one rebuilt after a dialog choice.
     */
    override fun onResume() {
        super.onResume()
        val imageView = findViewById<ImageView>(R.id.iv_qr)
        if (imageView.drawable == null) {
            imageView.setImageBitmap(buildQrBitmap())
        }
    }

    /**
     * The QR is 110 dp converted to pixels for the current density and carries the bordered app
     * logo. The URL depends on logoEnabled, so the image changes with the dialog choice. A null
     * result is reported by the dialog callback with a toast.
     */
    private fun buildQrBitmap(): Bitmap? {
        val url = ContentUtils.buildClassInviteUrl(classroom, logoEnabled)
        val qrSize = DensityUtils.dp2px(this, 110f)
        val logoBitmap = ContentUtils.drawableToBitmap(ContextCompat.getDrawable(this, R.drawable.app_logo_with_white_boarder))
        return QrCodeUtils.createQrCode(url, qrSize, logoBitmap, 0)
    }

    private fun showCheckDialog() {
        // The size check fills the shared list only once, so reopening the dialog does not
        // duplicate the four entries.
        if (checkStatusItems.size == 0) {
            checkStatusItems.add(R.string.check_cancel_20035_3)
            checkStatusItems.add(R.string.check_commit_20035_4)
            checkStatusItems.add(R.string.no_check_20035_5)
            checkStatusItems.add(R.string.need_check_20035_6)
        }
        val dialog: CheckStatusDialog
        // The first dialog opens unchecked; later ones start from the last choice.
        dialog = if (firstDialogShow) {
            CheckStatusDialog(this, false, checkStatusItems)
        } else {
            CheckStatusDialog(this, logoEnabled, checkStatusItems)
        }
        // Each confirm stores the new choice, then rebuilds and shows the QR. It then runs the
        // share path of handleSaveAction, which captures the updated card.
        dialog.callback = { checked ->
            firstDialogShow = false
            logoEnabled = checked
            // This clears the cached card capture and the saved file. The local qrBitmap declared
            // below shadows the field and only holds the freshly built QR code.
            qrBitmap = null
            savedFile = null
            val qrBitmap = buildQrBitmap()
            if (qrBitmap == null) {
                ToastHelper.ToastUtils.show(R.string.create_qrcode_failed)
            } else {
                findViewById<ImageView>(R.id.iv_qr).setImageBitmap(qrBitmap)
                handleSaveAction(true)
            }
        }
        dialog.show()
    }

    /**
     * Offers the image at path in a bottom dialog; picking a platform hands that image to
     * ShareLauncher and closes the dialog.
     */
    private fun showSharePopup(path: String) {
        val popupWindow = ContentUtils.createBottomDialog(this)
        val shareLayout = OneKeyShareView(this)
        shareLayout.shareTitle = getString(R.string.share_class_qr_to)
        val whiteList = arrayOf(SharePlatform.WECHAT, SharePlatform.WECHAT_MOMENTS, SharePlatform.QQ, SharePlatform.QQ_ZONE)
        val shareBeans = ShareHelper.buildShareItems(this, *whiteList)
        // Items are paired with stat params by index, so this expects buildShareItems to return
        // exactly four items in whitelist order.
        shareBeans[0].setStatParams(getShareArgs(SharePlatform.WECHAT))
        shareBeans[1].setStatParams(getShareArgs(SharePlatform.WECHAT_MOMENTS))
        shareBeans[2].setStatParams(getShareArgs(SharePlatform.QQ))
        shareBeans[3].setStatParams(getShareArgs(SharePlatform.QQ_ZONE))
        shareLayout.addShareBeans(*shareBeans)
        shareLayout.popupWindow = popupWindow
        shareLayout.setOnShareViewListener(object : OneKeyShareView.ShareViewListener {
            override fun onShareButtonClicked(textView: TextView) {}

            override fun onShareBeanSelected(bean: ShareBean) {
                ShareLauncher.shareContent(this@ClassQrActivity, bean.platform, null, null, ShareImage(path), null, null)
                popupWindow.dismiss()
            }
        })
        popupWindow.contentView = shareLayout
        popupWindow.showAtBottom(this)
    }

    /**
     * Returns a stat key followed by its display label; the else branch serves QQ_ZONE and any
     * other platform.
     */
    private fun getShareArgs(sharePlatform: SharePlatform): Array<String> {
        return when (sharePlatform) {
            SharePlatform.WECHAT -> arrayOf("class_code_wechat_share", getString(R.string.class_code_wechat_share))
            SharePlatform.WECHAT_MOMENTS -> arrayOf("class_code_wechatmoments_share", getString(R.string.class_code_wechatmoments_share))
            SharePlatform.QQ -> arrayOf("class_code_qq_share", getString(R.string.class_code_qq_share))
            else -> arrayOf("class_code_qzone_share", getString(R.string.class_code_qzone_share))
        }
    }

    /**
     * Captures the card view on the first call and caches it in qrBitmap, so repeated saves and
     * shares reuse one image until the dialog callback clears the cache. Both callers run it on
     * the main thread.
     */
    private fun onForeground(): Bitmap? {
        if (qrBitmap == null) {
            qrBitmap = ContentUtils.captureView(findViewById<CardView>(R.id.card_view), -0x1000000)
        }
        return qrBitmap
    }

    /**
     * Returns early with cached results: a share reuses shareFile and a save repeats the toast for
     * savedFile. Otherwise the export needs WRITE_EXTERNAL_STORAGE. If the user denies the
     * request, nothing happens and no message is shown.
     */
    private fun handleSaveAction(share: Boolean) {
        if (share && shareFile != null) {
            showSharePopup(shareFile!!.absolutePath ?: "")
            return
        }
        if (!share && savedFile != null) {
            val msg = getString(R.string.image_save_success, savedFile!!.absolutePath ?: "")
            ToastHelper.ToastUtils.show(msg)
            return
        }
        if (PermissionsUtil.hasPermissions(this, *arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            exportQr(share)
        } else {
            PermissionsUtil.requestPermissions(this, object : PermissionCallback {
                override fun onGranted(permission: Array<out String>) {
                    exportQr(share)
                }

                override fun onDenied(permission: Array<out String>) {
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    @SuppressLint("CheckResult")
    private fun exportQr(share: Boolean) {
        if (share) {
            var destPath: File? = null
            // With the storage permission the file goes under the app cache directory; without it,
            // under the download image directory.
            if (PermissionsUtil.hasPermissions(this, *arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                destPath = File(cacheDir, "${System.currentTimeMillis()}.jpg")
            } else {
                destPath = File(BlackboardFileUtils.getInstance().downloadImageDir, "${System.currentTimeMillis()}.jpg")
            }

            // The saved file replaces the destination path and is what gets shared afterwards.
            val bitmap = onForeground()
            addDisposable(Observable.create(ObservableOnSubscribe<File> { emitter ->
                try {
                    // Runs on the AppExecutors scheduler, so the bitmap write happens off the main
                    // thread; the card is captured on the main thread beforehand. A null result
                    // from saveBitmap is turned into an error so the share popup never opens
                    // without a file.
                    destPath = BlackboardFileUtils.saveBitmap(bitmap, destPath)
                    val file: File? = destPath
                    if (file != null) {
                        emitter.onNext(file)
                    } else {
                        emitter.onError(Exception())
                    }
                } catch (ex: GlobalException) {
                    emitter.onError(ex)
                }
            })
                    .subscribeOn(AppExecutors.getScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(io.reactivex.functions.Consumer<File> {
                        // The emitted file is ignored because destPath already holds it. The
                        // empty-string fallback is never reached here, since a null save result
                        // becomes an error instead.
                        showSharePopup(destPath?.absolutePath ?: "")
                    }, ErrorConsumer.instance))
            return
        }
        QrCodeUtils.saveQrCodeToPhone(this, onForeground(), object : QrCodeUtils.SaveCallback {
            override fun onSaved(file: File) {
                // Caching the file makes the next save click only repeat this toast; the dialog
                // callback clears it when the QR changes.
                savedFile = file
                val msg = getString(R.string.image_save_success, file.absolutePath)
                ToastHelper.ToastUtils.show(msg)
            }

            override fun onDenied() {
                ToastHelper.ToastUtils.show(R.string.storage_permission_toast)
            }
        })
    }

    /**
     * Holds no state, so one shared instance serves every subscription. Whatever the throwable, it
     * shows the storage permission toast without inspecting the error.
     */
    private class ErrorConsumer private constructor() : io.reactivex.functions.Consumer<Throwable> {

        override fun accept(t: Throwable?) {
            showStoragePermissionToast(t)
        }

        private fun showStoragePermissionToast(e: Throwable?) {
            ToastHelper.ToastUtils.show(R.string.storage_permission_toast)
        }

        companion object {

            val instance = ErrorConsumer()
        }
    }

    companion object {

        @JvmStatic
        fun start(activity: Activity, classroomId: String) {
            val intent = Intent(activity, ClassQrActivity::class.java)
            intent.putExtra("classroomId", ContentUtils.requireNonNull(classroomId, "classroomId"))
            activity.startActivity(intent)
        }
    }
}
