/*
 * Shows one weekly oral-calculation template as a vertical column of its pictures, scaled to the
 * screen width. From here the user can go back to the template list, send the template, or export
 * the same image views to a PDF for sharing or printing. The template arrives as a serializable
 * intent extra put there by the companion's start. onPrepareData sets the layout, reads the
 * template and then wires the title bar and the body. The print button opens a share-type dialog,
 * and the chosen type goes through a storage permission request into shareAsPdf. The image views
 * that onForeground adds are the content that shareAsPdf renders into the PDF.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.children
import cn.ixravel.onekeyshare.ShareLauncher
import cn.ixravel.onekeyshare.SharePlatform
import cn.ixravel.onekeyshare.params.ShareFile
import com.common.module.facade.base.ui.ActivityStack
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.skin.SkinResources
import com.common.module.view.ToastHelper
import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.StringUtils
import com.ixravel.core.function.Consumer
import com.ixravel.logic.cache.DbCacheManager
import com.ixravel.logic.model.Image
import com.ixravel.logic.model.oralcalculation.OralCalculationTemplate
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import java.io.File
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.dialog.PdfShareDialog
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity
import org.ixnozo.blackboard.android.ui.dialog.helper.OuterLoadingDialogHelper
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.pdf.PdfExporter
import org.ixnozo.blackboard.android.utils.pdf.PdfPrinter

class WeeklyTemplateDetailActivity: BaseActivity() {

    private var template: OralCalculationTemplate? = null
    /**
     * Read once when the activity is constructed. It sets the width of each image view and also
     * the resize width asked of the image server.
     */
    private var screenWidth = ContentUtils.getScreenWidthOfApp()
    private val loadingDialogHelper by lazy {
        OuterLoadingDialogHelper(this)
    }
    /**
     * Built on the first print tap. A selected share type starts the permission request, then the
     * dialog dismisses itself.
     */
    private val pdfShareDialog by lazy {

        PdfShareDialog.newInstance().also {
            it.setListener(object : PdfShareDialog.ShareTypeListener{
                override fun onShareTypeSelected(type: String) {
                    requestStoragePermission(type)
                    it.dismiss()
                }

            })
        }

    }

    override fun onPrepareData(data: Bundle?) {
        super.onPrepareData(data)
        setContentView(R.layout.activity_oral_weekly_template_detail)
        // The safe cast leaves template null when the extra is missing or of another type. The
        // screen then shows default title values and no images, and confirm does nothing.
        template = intent.getSerializableExtra(PARAM_KEY_TEMPLATE) as? OralCalculationTemplate
        setupTitleBar()
        onForeground()
    }

    private fun setupTitleBar(){
        findViewById<TitleView>(R.id.title_view).setTitleText(R.string.oral_topic_preview)
        findViewById<TitleView>(R.id.title_view).showBackBtn().setBackBtnOnClick(Consumer {
            finish()
        })
        findViewById<TitleView>(R.id.title_view).getRightTextBtn().setTextColor(
            SkinResources.getInstance().getColor(R.color.bluegrey_900)
        )
        findViewById<TitleView>(R.id.title_view).setRightTextBtnPadding(R.string.print_20133_1)
            .setRightTextBtn(R.string.print) {
            pdfShareDialog.showDialog(supportFragmentManager)
        }
    }

    private fun onForeground(){
        // Preview mode hides the bar that holds the reset and confirm buttons.
        findViewById<RelativeLayout>(R.id.parent_action).visibility = if (intent.getBooleanExtra(PARAM_KEY_IS_PREVIEW, false)) View.GONE else View.VISIBLE
        // Fallbacks when template or its fields are null: week 1, an empty name and a picture
        // count of 1.
        findViewById<TextView>(R.id.tv_template_name).text = getString(R.string.weekly_template_detail_title, template?.week?:1, template?.name ?:"",template?.pictures?.size?:1)
        template?.pictures?.forEachIndexed { index, image ->
            findViewById<LinearLayout>(R.id.parent_image).addView(createImageView(image, index))
        }

        // Reset reopens the template list filtered by the cached question tag's grade, semester
        // and textbook version. CLEAR_TOP with SINGLE_TOP brings an existing list instance forward
        // instead of stacking a new one, and finish closes this screen.
        findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            val tag = DbCacheManager.get().oralQuestionTag
            val intent = Intent(this@WeeklyTemplateDetailActivity, OralWeeklyTemplateListActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra(PARAM_KEY_GRADE, tag.grade)
            intent.putExtra(PARAM_KEY_TERM, tag.semester)
            intent.putExtra(PARAM_KEY_PRESS, tag.tbVersion)
            startActivity(intent)
            finish()
        }

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Runs only for a non-null template. It closes the list activity before starting the
            // send screen, so going back from sending does not land on the list.
            template?.apply {
                ActivityStack.getInstance().finishActivity(OralWeeklyTemplateListActivity::class.java)
                SendOralCalculateActivity.startWithTemplate(this@WeeklyTemplateDetailActivity, this)
                finish()
            }
        }
    }

    private fun createImageView(image: Image, position: Int): ImageView{
        val imageView = ImageView(this)
        // Full screen width minus the horizontal margin on both sides.
        val width = screenWidth - resources.getDimensionPixelOffset(R.dimen.activity_horizontal_margin)*2
        // Keeps the picture's aspect ratio with integer math. For example, width 1000 and an
        // 800x1200 image give 1000*1200/800 = 1500. An unknown width of 0 yields 0, which switches
        // the view to WRAP_CONTENT below.
        val height = if(image.width>0) width*image.height/image.width else 0
        val layoutParams = LinearLayout.LayoutParams(width, if (height > 0) height else
            ViewGroup.LayoutParams.WRAP_CONTENT)
        // With no computed height, adjustViewBounds lets the loaded bitmap's proportions set the
        // view's height.
        if(layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT){
            imageView.adjustViewBounds = true
        }
        // Adds a 3dp gap between images but none above the first.
        if(position>0){
            layoutParams.topMargin = ContentUtils.dpToPx(3f)
        }
        imageView.layoutParams = layoutParams
        imageView.setOnClickListener {
            // Opens the pager over the whole picture list, starting at this image's index.
            ImagePagerActivity.startAtWithOptions(this@WeeklyTemplateDetailActivity, template?.pictures ?: arrayListOf(), position, R.drawable.img_party_logo, 0)
        }

        // Appends an OSS image-processing query asking for a copy resized to fit screenWidth, with
        // the logo as placeholder.
        ImageLoader.getInstance().loadInFragmentActivityWithPlaceholder(this@WeeklyTemplateDetailActivity, image.original+"?x-oss-process=image/resize,m_mfit,w_$screenWidth", R.drawable.img_party_logo, imageView)
        return imageView
    }

    private fun requestStoragePermission(shareType: String){
        PermissionsUtil.requestPermissions(this, object : PermissionCallback {
            override fun onGranted(permission: Array<String>) {
                shareAsPdf(shareType)
            }

            override fun onDenied(permission: Array<String>) {
                ToastHelper.ToastUtils.show(R.string.storage_permission_toast)
            }

           },Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * An existing file for this name is shared at once without rendering again. Otherwise the
     * image container's current child views are exported, with a blocking loading dialog shown
     * until either callback runs.
     */
    private fun shareAsPdf(shareType: String){
        val fileName = onBackground()
        val file = PdfExporter.getPdfFile(fileName)
        if(file.exists()){
            shareFileByType(shareType, file, fileName)
        } else{
            loadingDialogHelper.showDialog(null, false)
            val viewList = arrayListOf<View>()
            viewList.addAll(findViewById<LinearLayout>(R.id.parent_image).children)

            PdfExporter.exportViews(fileName, viewList, object : PdfExporter.PdfListener {
                override fun onSuccess(pdfFilePath: String) {
                    loadingDialogHelper.dismiss()
                    // Shares the file from getPdfFile rather than the path reported by the
                    // exporter.
                    shareFileByType(shareType, file, fileName)
                }

                override fun onError(e: Exception) {
                    ToastHelper.ToastUtils.show("PDF create failure")
                    loadingDialogHelper.dismiss()
                }

            })
        }
    }

    private fun shareFileByType(shareType: String, file: File, quizFileName: String){
        // These strings come from the share dialog, and any other value does nothing.
        when(shareType){
            "TYPE_WX" -> {
                ShareLauncher.shareFile(this@WeeklyTemplateDetailActivity, SharePlatform.WECHAT, quizFileName, ShareFile(file.absolutePath))
            }

            "TYPE_QQ" -> {
                ShareLauncher.shareFile(this@WeeklyTemplateDetailActivity, SharePlatform.QQ, quizFileName, ShareFile(file.absolutePath))
            }

            "TYPE_PRINT" -> {
                PdfPrinter.printPdf(this@WeeklyTemplateDetailActivity, file.absolutePath, quizFileName)
            }
        }
    }

    /**
     * Builds the PDF name from the id, plus "-name" when the name is not empty, plus ".pdf". For
     * example, id 12 and name "Week A" give "12-Week A.pdf". A null template gives "null.pdf",
     * because Kotlin renders a null in a string template as "null".
     */
    private fun onBackground(): String{
        var name = "${template?.id}"
        if(StringUtils.isNotEmpty(template?.name)){
            name += "-${template?.name}"
        }

        name += ".pdf"

        return name
    }

    companion object Launcher {
        private const val PARAM_KEY_TEMPLATE = "oral_template"
        private const val PARAM_KEY_IS_PREVIEW = "is_preview"
        private const val PARAM_KEY_GRADE = "grade"
        private const val PARAM_KEY_TERM = "term"
        private const val PARAM_KEY_PRESS = "press"

        /**
         * previewMode defaults to false, which keeps the reset and confirm bar visible.
         */
        fun start(context: Context, oralTemplate: OralCalculationTemplate, previewMode: Boolean = false) {
            val intent = Intent(context, WeeklyTemplateDetailActivity::class.java)
            intent.putExtra(PARAM_KEY_TEMPLATE, oralTemplate)
            intent.putExtra(PARAM_KEY_IS_PREVIEW, previewMode)
            context.startActivity(intent)
        }

    }
}
