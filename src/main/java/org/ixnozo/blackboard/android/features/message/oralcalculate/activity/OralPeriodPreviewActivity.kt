/*
 * Shows the pictures of a serializable oral-calculation template in a list and turns that list
 * into a PDF to share to QQ or WeChat, or to print. The template arrives as an intent extra from
 * start, is read in onPrepareData, and initView then fills the title and list. Each of the three
 * buttons first asks for storage permission; only when it is granted is the PDF built, and a type
 * string then picks the share target. On destroy, the PDF cache directory is deleted.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import cn.ixravel.onekeyshare.ShareLauncher
import cn.ixravel.onekeyshare.SharePlatform
import cn.ixravel.onekeyshare.params.ShareFile
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.view.ToastHelper
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.oralcalculation.OralCalculationTemplate
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import kotlinx.android.synthetic.main.activity_oral_period_template_preview.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.extension.onClick
import org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.ImagePreviewAdapter
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity
import org.ixnozo.blackboard.android.ui.dialog.helper.OuterLoadingDialogHelper
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.FileUtils
import org.ixnozo.blackboard.android.utils.pdf.PdfExporter
import org.ixnozo.blackboard.android.utils.pdf.PdfPrinter

class OralPeriodPreviewActivity : BaseActivity() {

    companion object {

        /**
         * The template is stored under "KEY_DATA" and read back with getSerializableExtra, so both
         * sides must use the same key and the type must stay Serializable.
         */
        fun start(activity: Activity, data: OralCalculationTemplate) {
            activity.startActivity(
                Intent(
                    activity, OralPeriodPreviewActivity::class.java
                ).apply {
                    putExtra("KEY_DATA", data)
                }
            )
        }
    }

    private lateinit var data: OralCalculationTemplate
    private lateinit var adapter: ImagePreviewAdapter

    private val outerLoadingDialogHelper by lazy {
        OuterLoadingDialogHelper(this)
    }

    override fun onPrepareData(savedInstanceState: Bundle?) {
        super.onPrepareData(savedInstanceState)
        setContentView(R.layout.activity_oral_period_template_preview)
        // The cast throws if the extra is missing or of another type, and data must be set before
        // initView runs, because initView reads it straight away.
        data = intent.getSerializableExtra("KEY_DATA") as OralCalculationTemplate
        initView()
    }

    private fun initView() {
        (title_view as TitleView).setTitleText(R.string.oral_topic_preview)
        (title_view as TitleView).setBackBtnPadding(R.string.back_20134_4)
            .showBackBtn()
            .setBackBtnOnClick {
                finish()
            }

        tv_title.text = getString(
            R.string.period_template_title,
            data.week,
            data.name,
            data.pictures.size
        )

        tv_wechat.onClick {
            requestStoragePermission(buildPdfFileName(), "TYPE_WX")
        }

        tv_qq.onClick {
            requestStoragePermission(buildPdfFileName(), "TYPE_QQ")
        }

        tv_print.onClick {
            // The empty type string matches no case in createAndSharePdf, so it takes the else
            // branch and prints. The file name is built at click time from the current template.
            requestStoragePermission(buildPdfFileName(), "")
        }

        adapter = ImagePreviewAdapter().apply {
            setListener(object : ImagePreviewAdapter.OnImageClickListener {
                override fun onClick(image: Image, position: Int) {
                    // Opens the pager on the full picture list, starting at the tapped position.
                    ImagePagerActivity.startAtWithOptions(
                        this@OralPeriodPreviewActivity,
                        this@OralPeriodPreviewActivity.data.pictures,
                        position,
                        R.drawable.img_party_logo,
                        0
                    )
                }
            })
        }
        recyclerView.adapter = adapter
        adapter.setImages(data.pictures)
    }

    private fun requestStoragePermission(fileName: String, type: String) {
        PermissionsUtil.requestPermissions(
            this,
            object : PermissionCallback {
                override fun onGranted(permission: Array<out String>) {
                    // The post call runs the export on the list's view queue after any pending
                    // work there; if the synthetic view lookup returns null, nothing is posted.
                    recyclerView?.post {
                        createAndSharePdf(recyclerView, type, fileName)
                    }
                }

                override fun onDenied(permission: Array<out String>) {
                    ToastHelper.showToast(R.string.storage_permission_toast)
                }
            },
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    /**
     * 创建 PDF 文件后，跳转到具体的分享类型
     */
    private fun createAndSharePdf(recyclerView: RecyclerView, type: String, fileName: String) {
        // The dialog is closed in both onSuccess and onError, so every export path clears it.
        outerLoadingDialogHelper.showDialog(null, false)
        PdfExporter.exportRecyclerView(fileName, recyclerView, object : PdfExporter.PdfListener {
            override fun onSuccess(pdfFilePath: String) {
                outerLoadingDialogHelper.dismiss()
                // The type is matched exactly. For example, "TYPE_QQ" goes to QQ, "TYPE_WX" goes
                // to WeChat, and "" or any other value prints the file. The file name is reused as
                // the share title.
                when (type) {
                    "TYPE_QQ" ->
                        ShareLauncher.shareFile(
                            this@OralPeriodPreviewActivity,
                            SharePlatform.QQ, fileName,
                            ShareFile(pdfFilePath)
                        )

                    "TYPE_WX" ->
                        ShareLauncher.shareFile(
                            this@OralPeriodPreviewActivity,
                            SharePlatform.WECHAT, fileName,
                            ShareFile(pdfFilePath)
                        )

                    else -> PdfPrinter.printPdf(this@OralPeriodPreviewActivity, pdfFilePath, fileName)
                }
            }

            override fun onError(e: Exception) {
                ToastHelper.showToast("PDF create failure")
                outerLoadingDialogHelper.dismiss()
            }
        })
    }

    /**
     * 系统生成的 pdf 的名字
     */
    private fun buildPdfFileName(): String {
        // A null or blank name, such as "  ", falls back to the oral_week_exercise string. For
        // example, the name "A" with 12 pictures gives "A(12页).pdf".
        return StringBuilder()
            .append(
                data.name?.takeIf { it.isNotBlank() }
                    ?: getString(R.string.oral_week_exercise)
            )
            .append('(')
            .append(data.pictures.size)
            .append("页).pdf")
            .toString()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy and clears the whole PDF cache directory kept by FileUtils,
        // not just the file this screen exported.
        FileUtils.deleteRecursively(FileUtils.get().pdfCacheDir)
    }
}
