/*
 * Previews a `QuestionBank` passed by intent inside a `TopicPreviewFragment`, and offers three
 * actions. The print button checks storage permission, then opens a dialog to choose a share type,
 * then exports the fragment's `RecyclerView` to a PDF and sends it to WeChat or QQ or prints it.
 * Reset returns to `OralQuestionBankActivity` using the cached question tag. Confirm forwards the
 * fragment's data and selected index to `SendOralCalculateActivity`. When the intent holds no
 * `QuestionBank`, `topicFragment` stays null, and print and confirm do nothing. The PDF cache
 * directory is deleted whenever the activity is destroyed.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.ixravel.onekeyshare.SharePlatform
import cn.ixravel.onekeyshare.ShareLauncher
import cn.ixravel.onekeyshare.params.ShareFile
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.skin.SkinResources
import com.common.module.view.ToastUtils
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.cache.DbCacheManager
import com.ixravel.logic.model.QuestionBank
import com.quadanix.permission.PermissionsUtil
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_oral_topic_preview.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.dialog.PdfShareDialog
import org.ixnozo.blackboard.android.features.message.oralcalculate.fragment.TopicPreviewFragment
import org.ixnozo.blackboard.android.ui.dialog.helper.OuterLoadingDialogHelper
import org.ixnozo.blackboard.android.utils.FileUtils
import org.ixnozo.blackboard.android.utils.pdf.PdfExporter
import org.ixnozo.blackboard.android.utils.pdf.PdfPrinter

class OralTopicPreviewActivity : BaseActivity() {

    /**
     * Set only in `initTitleBar` when the intent carries a `QuestionBank`. Every action that needs
     * the fragment checks it for null first.
     */
    private var topicFragment: TopicPreviewFragment? = null
    private val outerLoadingDialogHelper by lazy { OuterLoadingDialogHelper(this) }
    /**
     * One dialog instance is created lazily and reused, and its listener is replaced on each
     * granted permission request.
     */
    private val pdfShareDialog by lazy { PdfShareDialog.factory.create() }

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_oral_topic_preview)
        initTitleBar()
        // The fragment's PDF name travels through the permission callback as `id`. It later
        // becomes both the PDF title and the share or print title.
        title_view.getRightTextBtn().setOnClickListener {
            EventDispatcher.onViewClick(it)
            topicFragment?.let { fragment ->
                checkStoragePermission(fragment.pdfName())
            }
        }
        tv_reset.setOnClickListener {
            EventDispatcher.onViewClick(it)
            // Without a cached tag there is nothing to rebuild the bank screen from, so the
            // activity just closes.
            val bundle = DbCacheManager.get().oralQuestionTag
            if (bundle != null) {
                val intent = Intent(this, OralQuestionBankActivity::class.java)
                // With `CLEAR_TOP` and `SINGLE_TOP`, an existing `OralQuestionBankActivity` in the
                // task is brought forward with activities above it cleared, and it receives this
                // intent instead of being recreated.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.putExtra("grade", bundle.grade)
                intent.putExtra("term", bundle.semester)
                intent.putExtra("press", bundle.tbVersion)
                // The qualified `this@` is needed because the local `intent` shadows the
                // activity's own intent here.
                intent.putExtra("xp_id", this@OralTopicPreviewActivity.intent.getStringExtra("xp_id"))
                startActivity(intent)
                finish()
            } else {
                finish()
            }
        }
        tv_confirm.setOnClickListener {
            EventDispatcher.onViewClick(it)
            topicFragment?.let { fragment ->
                SendOralCalculateActivity.startWithQuestionBank(
                    this@OralTopicPreviewActivity, fragment.data, fragment.selectedIndex,
                    intent.getStringExtra("xp_id"),
                    intent.getStringExtra("classroom_id")
                )
                // The activity finishes only when a fragment exists. Without one, confirm does
                // nothing.
                finish()
            }
        }
    }

    private fun initTitleBar() {
        title_view.setTitleText(R.string.oral_topic_preview)
        title_view.showBackBtn().setBackBtnOnClick {
            finish()
        }
        title_view.setRightTextBtnPadding(R.string.print_20124_4)
        title_view.getRightTextBtn().apply {
            text = getString(R.string.print)
            setTextColor(SkinResources.get().getColor2(R.color.com_title_color))
            visibility = View.VISIBLE
        }

        // This reads the launch extras written by `start`. It runs inside `onPrepareData` before
        // any click can use `topicFragment`.
        val data = intent.getSerializableExtra(KEY_DATA)
        // A missing index defaults to 0.
        val selectedIndex = intent.getIntExtra(KEY_SELECTED_INDEX, 0)
        if (data != null && data is QuestionBank) {
            val topicFragment = TopicPreviewFragment.newInstance(data, selectedIndex)
            this.topicFragment = topicFragment
            loadRootFragment(R.id.fl_content, topicFragment)
        }
    }

    private fun checkStoragePermission(title: String) {
        PermissionsUtil.requestPermissions(
            this,
            PermissionCallback(title),
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    /**
     * `id` is the PDF name captured when the print button was tapped.
     */
    inner class PermissionCallback(private val id: String) : com.quadanix.permission.PermissionCallback {

        override fun onGranted(permission: Array<out String>) {
            topicFragment?.let {
                val pdfShareDialog = pdfShareDialog
                pdfShareDialog.setListener(ShareTypeCallback(it))
                pdfShareDialog.show(supportFragmentManager, "PdfShareDialog")
            }
        }

        override fun onDenied(permission: Array<out String>) {
            ToastUtils.show(R.string.storage_permission_toast)
        }

        inner class ShareTypeCallback(private val fragment: TopicPreviewFragment) :
            PdfShareDialog.ShareTypeListener {

            override fun onShareTypeSelected(type: String) {
                val recyclerView = fragment.recyclerView()
                // If the fragment has no `RecyclerView` yet, the selection is dropped silently
                // with no feedback.
                if (recyclerView != null) {
                    // Posting to the view queues the export on the UI thread after the current
                    // dialog callback returns, rather than running it inside that callback.
                    recyclerView.post { generatePdf(recyclerView, type, id) }
                }
            }

        }
    }

    companion object PreviewLauncher {
        //题目
        private const val KEY_DATA = "KEY_DATA"

        //选中的索引
        private const val KEY_SELECTED_INDEX = "KEY_SELECTED_INDEX"

        fun start(
            activity: Activity,
            data: QuestionBank,
            selectedIndex: Int = 0,
            xpId: String = "",
            classroomId: String = ""
        ) {
            // The cast selects the `Serializable` overload of `putExtra`. It throws if the
            // `QuestionBank` passed in is not `Serializable`.
            val intent = Intent(activity, OralTopicPreviewActivity::class.java)
                .putExtra(KEY_DATA, data as Serializable)
                .putExtra(KEY_SELECTED_INDEX, selectedIndex)
                .putExtra("classroom_id", classroomId)
                .putExtra("xp_id", xpId)
            activity.startActivity(intent)
        }
    }

    private fun generatePdf(view: RecyclerView, type: String, title: String) {
        // The loading dialog stays up until either `onSuccess` or `onError` dismisses it.
        outerLoadingDialogHelper.showDialog(null, false)
        PdfExporter.exportRecyclerView(
            title,
            view,
            object : PdfExporter.PdfListener {
                override fun onSuccess(pdfFilePath: String) {
                    outerLoadingDialogHelper.dismiss()
                    // Only `TYPE_WX` and `TYPE_QQ` share the file. Any other string, including
                    // unknown ones, falls through to printing.
                    when (type) {
                        "TYPE_WX" -> {
                            ShareLauncher.shareFile(
                                this@OralTopicPreviewActivity, SharePlatform.WECHAT,
                                title, ShareFile(pdfFilePath)
                            )
                        }
                        "TYPE_QQ" -> {
                            ShareLauncher.shareFile(
                                this@OralTopicPreviewActivity, SharePlatform.QQ,
                                title, ShareFile(pdfFilePath)
                            )
                        }
                        else -> {
                            PdfPrinter.printPdf(this@OralTopicPreviewActivity, pdfFilePath, title)
                        }
                    }
                }

                override fun onError(e: Exception) {
                    ToastUtils.showText("PDF create failure")
                    outerLoadingDialogHelper.dismiss()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Deletion also runs on configuration changes, so any exported PDF lasts only as long as
        // this activity instance.
        FileUtils.get().run {
            FileUtils.deleteRecursively(pdfCacheDir)
        }
    }
}
