/*
 * Shows an award card from a HonoraryResponse, with its text, a background image and up to two
 * action buttons whose labels and actions come from the response. A button whose status is "LINK"
 * opens its link and closes the dialog. Any other status captures the award layout as a bitmap.
 * Once write-storage permission is granted, it writes the bitmap to a fixed file. It then either
 * registers that file and shows a toast, or opens a bottom share panel and dismisses.
 * populateContent must run, as onCreate does, before any save or share, because it assigns
 * shareFile. Every close path goes through dismiss, which notifies the optional callback.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.ixravel.onekeyshare.ShareLauncher
import cn.ixravel.onekeyshare.SharePlatform
import cn.ixravel.onekeyshare.params.ShareImage

import com.baidu.mobstat.StatService
import com.common.module.view.ToastHelper
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.http.response.HonoraryResponse
import com.ixravel.logic.statistics.StatisticTracker
import com.ixravel.logic.statistics.module.temporary.HonoraryTempData
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil

import java.io.File

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.user.throttle.LoginCallback
import org.ixnozo.blackboard.android.support.share.OneKeyShareView
import org.ixnozo.blackboard.android.support.share.ShareBean
import org.ixnozo.blackboard.android.support.share.ShareHelper
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.FileOpenUtils
import org.ixnozo.blackboard.android.utils.FileUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.utils.LinkUtils

class HonoraryDialog(
        private val mContext: Context,
        private val value: HonoraryResponse
) : AlertDialog(mContext, R.style.generalDialogStyle) {

    /**
     * Optional callback invoked from dismiss() after the dialog closes; null means nobody is
     * notified.
     */
    private var dismissListener: LoginCallback? = null

    /**
     * Assigned at the end of populateContent; it is only read from click handlers, which cannot
     * fire until that method has returned.
     */
    private lateinit var shareFile: File

    fun setDismissListener(dismissListener: LoginCallback?) {
        this.dismissListener = dismissListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share_interaction)
        populateContent()
    }

    /**
     * Needs the layout from setContentView already inflated, since every findViewById below would
     * otherwise return null and the casts and property accesses would throw.
     */
    fun populateContent() {
        val awardsContent = findViewById<View>(R.id.awards_text) as TextView
        // For ident "A" and content "B" the label reads "A", a line break, three tabs, then "B".
        awardsContent.text = value.ident + "\n\t\t\t" + value.content
        ImageLoaderUtils.loadPartyLogo(mContext, value.image, findViewById<View>(R.id.iv_bg) as ImageView)
        // With null or empty buttons, or with three or more, neither branch runs: the save and
        // share views keep their layout defaults and get no click listener here.
        if (value.buttons != null && value.buttons.isNotEmpty()) {
            // The first button takes over the save view, and the share view and spacer are hidden
            // unless a second button shows them again below.
            if (value.buttons.size == 1 || value.buttons.size == 2) {
                val tvShare = findViewById<TextView>(R.id.tv_share)
                tvShare.visibility = View.GONE
                val spaceView = findViewById<View>(R.id.view_spacing)
                spaceView.visibility = View.GONE
                val tvSave = findViewById<TextView>(R.id.tv_save)
                tvSave.text = value.buttons[0].name
                val paddingWidth = tvSave.paddingRight
                tvSave.setOnClickListener { view ->
                    EventDispatcher.onViewClick(view)
                    // The status is compared literally, so any other value, null included, takes
                    // the save path; only this first button records a tracking entry for its link.
                    if ("LINK" == value.buttons[0].status) {
                        LinkUtils.openLink(mContext, value.buttons[0].link)
                        StatisticTracker.track(null, null, HonoraryTempData(value.buttons[0].link))
                        dismiss()
                    } else {
                        StatService.onEvent(mContext, "btn_teacher_reward_save", mContext.resources.getString(R.string.teacher_reward_save))
                        saveOrShareImage(true)
                    }
                }
            }
            // The second button reuses the share view, undoing the hiding done just above, and its
            // non-link path shares instead of saving.
            if (value.buttons.size == 2) {
                val tvShare = findViewById<TextView>(R.id.tv_share)
                tvShare.visibility = View.VISIBLE
                val spaceView = findViewById<View>(R.id.view_spacing)
                spaceView.visibility = View.VISIBLE
                tvShare.text = value.buttons[1].name
                tvShare.setOnClickListener { view ->
                    EventDispatcher.onViewClick(view)
                    if ("LINK" == value.buttons[1].status) {
                        LinkUtils.openLink(mContext, value.buttons[1].link)
                        dismiss()
                    } else {
                        StatService.onEvent(mContext, "btn_teacher_reward_share", mContext.resources.getString(R.string.teacher_reward_share))
                        saveOrShareImage(false)
                    }
                }
            }
        }
        val imageClose = findViewById<ImageView>(R.id.iv_close)
        imageClose.setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            dismiss()
        }
        // The file name is constant, so every save or share overwrites the same file; a leftover
        // copy is deleted each time content is populated.
        val imageShareDir = FileUtils.get().imageFilePath
        val name = "interaction.png"
        shareFile = File(imageShareDir.absolutePath, name)
        if (shareFile.exists()) {
            shareFile.delete()
        }
    }

    /**
     * Offers four platforms in a bottom panel; picking one logs a platform-specific event, shares
     * only the image at shareFile and closes the panel. mContext must be an Activity, or the cast
     * on the next line throws ClassCastException.
     */
    private fun showSharePopup() {
        val popupWindow = ContentUtils.createBottomDialog(mContext as Activity)
        val shareView = OneKeyShareView(mContext)
        val shareTitle = mContext.resources.getString(R.string.share_record_to)
        shareView.shareTitle = shareTitle
        val items = ShareHelper.buildShareItems(context, SharePlatform.WECHAT, SharePlatform.WECHAT_MOMENTS, SharePlatform.QQ, SharePlatform.QQ_ZONE)
        shareView.addShareBeans(*items)
        shareView.popupWindow = popupWindow
        shareView.setOnShareViewListener(object : OneKeyShareView.ShareViewListener {
            override fun onShareBeanSelected(shareBean: ShareBean) {
                when (shareBean.platform) {
                    SharePlatform.WECHAT -> StatService.onEvent(mContext, "btn_teacher_reward_wechat", mContext.resources.getString(R.string.teacher_reward_wechat))
                    SharePlatform.WECHAT_MOMENTS -> StatService.onEvent(mContext, "btn_teacher_reward_moment", mContext.resources.getString(R.string.teacher_reward_moment))
                    SharePlatform.QQ -> StatService.onEvent(mContext, "btn_teacher_reward_qq", mContext.resources.getString(R.string.teacher_reward_qq))
                    SharePlatform.QQ_ZONE -> StatService.onEvent(mContext, "btn_teacher_reward_qzone", mContext.resources.getString(R.string.teacher_reward_qzone))
                    else -> {
                    }
                }
                val activity = mContext as? Activity
                if (activity != null) {
                    // Only the image argument is supplied; the other share fields are passed as
                    // null.
                    ShareLauncher.shareContent(activity, shareBean.platform, null, null, ShareImage(shareFile.absolutePath), null, null)
                    popupWindow.dismiss()
                }
            }

            override fun onShareButtonClicked(btnText: TextView) {

            }
        })
        // The share view is attached before showing, so the panel opens with its items already
        // populated.
        popupWindow.contentView = shareView
        popupWindow.showAtBottom(mContext as Activity)
    }

    // Captures the award card, then either saves it to storage or opens the share panel.
    private fun saveOrShareImage(saveOnly: Boolean) {
        // Hiding the close icon before the capture keeps it out of the bitmap; the capture also
        // happens before the permission prompt, so the image reflects the card as it looked at the
        // click.
        val imageClose = findViewById<ImageView>(R.id.iv_close)
        imageClose.visibility = View.GONE
        val layout = findViewById<FrameLayout>(R.id.awards_layout)
        val bitmap = ContentUtils.captureView(layout)
        PermissionsUtil.requestPermissions(mContext, object : PermissionCallback {
            override fun onGranted(permission: Array<String>) {
                // Written only after the grant, replacing any earlier image at the same path.
                FileUtils.saveBitmap(bitmap, shareFile)
                if (saveOnly) {
                    FileOpenUtils.insertImage(mContext, shareFile.absolutePath)
                    val text = mContext.getString(R.string.image_save_success, shareFile.absolutePath)
                    ToastHelper.show(text)
                    // The close icon is restored after a successful save, and also on denial.
                    imageClose.visibility = View.VISIBLE
                } else {
                    // The panel is shown on the Activity before this dialog dismisses, so it stays
                    // open after the dialog is gone; the close icon is not restored here because
                    // the dialog closes anyway.
                    showSharePopup()
                    dismiss()
                }
            }

            override fun onDenied(permission: Array<String>) {
                imageClose.visibility = View.VISIBLE
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * The close icon, both link buttons and the share path all end here, so the callback fires
     * once per dismiss call, after the window is removed.
     */
    override fun dismiss() {
        super.dismiss()
        if (dismissListener != null) {
            dismissListener!!.onComplete()
        }
    }

    companion object
}
