/*
 * Shows one Image in an ImageGraffitiView for drawing and returns the edited result to the caller.
 * The input image travels in the launch intent under key_data and is read back from there whenever
 * needed. Confirming asks the view for the saved path, records it in resultImages against the
 * original image, and finishes with result code 4401. Depending on the view's state, a back press
 * pauses the view, closes the screen directly, or asks for confirmation before discarding.
 */
package org.ixnozo.blackboard.android.support.imageEdit.graffiti

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.core.function.Consumer
import com.ixravel.logic.model.Image
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.dialog.helper.DialogHelper
import org.ixnozo.blackboard.android.ui.widget.TitleView
import java.io.Serializable

/**
 * 单页涂鸦页
 */
class SinglePageImageGraffitiActivity : BaseActivity() {

    companion object {
        /**
         * Java callers may omit type (default 0) and requestCode (default 4400); type is sent back
         * unchanged in the result.
         */
        @JvmOverloads
        fun launch(
            activity: Activity,
            data: Image,
            type: Int = 0,
            requestCode: Int = 4400
        ) {
            activity.startActivityForResult(Intent(activity, SinglePageImageGraffitiActivity::class.java).also {
                // The Image is stored as Serializable under key_data, and onForeground reads it
                // back with the same key.
                it.putExtra("key_data", data as Serializable)
                it.putExtra("KEY_EDIT_TYPE", type)
            }, requestCode)
        }
    }

    private var dialog: DialogHelper? = null
    /**
     * Maps the original image to the Image built from the saved path. The key always comes from
     * the same intent extra, so the map holds at most one entry, and the whole map is returned as
     * the result.
     */
    private val resultImages = mutableMapOf<Image, Image>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_pages_image_graffiti)
        dialog = DialogHelper(this)

        initTitleBar()

        findViewById<ImageGraffitiView>(R.id.singleGraffitiView)
            .setGraffiti(GraffitiEditor())

        val image = onForeground()
        if (image != null) {
            findViewById<ImageGraffitiView>(R.id.singleGraffitiView)
                .show(this, null, image)
        }
    }

    private fun initTitleBar() {
        findViewById<TitleView>(R.id.singleGraffitiImageTitleView).run {
            findViewById<TitleView>(R.id.singleGraffitiImageTitleView)
                .setTitleText(R.string.graffiti)
            setTitleColor(ContextCompat.getColor(this@SinglePageImageGraffitiActivity, R.color.white))
            setBackgroundColor(ContextCompat.getColor(this@SinglePageImageGraffitiActivity, R.color.black))
            setBackBtnIcon(R.drawable.icon_20px_arrow_left_white_only)
            showBackBtn().setBackBtnOnClick(Consumer { this@SinglePageImageGraffitiActivity.onBackPressedSupport() })
            setRightTextBtn(R.string.confirm) {
                dialog?.show()
                saveAndRequestOrBack()
            }
        }
        findViewById<TitleView>(R.id.singleGraffitiImageTitleView).getRightTextBtn()
            .setTextColor(ContextCompat.getColor(this@SinglePageImageGraffitiActivity, R.color.white))
    }

    private fun saveAndRequestOrBack() {
        dialog?.show()
        // A view that is GONE leaves nothing to save, so the current results are returned at once,
        // possibly as an empty map.
        if (findViewById<ImageGraffitiView>(R.id.singleGraffitiView).visibility == View.GONE) {
            finishWithResult()
        } else {
            // The callback receives the path of the saved graffiti image; it is recorded before
            // finishWithResult so that the returned map includes it.
            findViewById<ImageGraffitiView>(R.id.singleGraffitiView).setupTextResult {
                recordResult(it)
                finishWithResult()
            }
        }
    }

    /**
     * 记录结果
     */
    private fun recordResult(s: String) {
        // If the intent carries no Image, nothing is recorded and the map stays empty.
        onForeground()?.also { oldImage ->
            val newImage = Image(s, "")
            resultImages[oldImage] = newImage
        }
    }

    private fun finishWithResult() {
        // The edit type from the launch intent is echoed back, defaulting to 0, together with the
        // original image when one is present.
        setResult(4401, Intent().also {
            it.putExtra("key_result_output_image_paths", resultImages as Serializable)
            it.putExtra("KEY_EDIT_TYPE", intent.getIntExtra("KEY_EDIT_TYPE", 0))
            onForeground()?.also { old ->
                it.putExtra("result_key_back_select_old_image_path", old as Serializable)
            }
        })
        dialog?.dismiss()
        finish()
    }

    private fun onForeground() = intent.getSerializableExtra("key_data") as? Image

    override fun onBackPressedSupport() {
        // Any visibility other than VISIBLE, including INVISIBLE, falls back to the default back
        // handling.
        if (findViewById<ImageGraffitiView>(R.id.singleGraffitiView).visibility != View.VISIBLE) {
            super.onBackPressedSupport()
            return
        }
        // While graffiti exists, a back press only pauses the view and the activity stays open.
        if (findViewById<ImageGraffitiView>(R.id.singleGraffitiView).hasGraffiti()) {
            findViewById<ImageGraffitiView>(R.id.singleGraffitiView).pause()
        } else {
            // Example: with the type enabled and no recorded result, the screen closes directly;
            // with the type disabled, or with a result already recorded, a confirmation dialog is
            // shown first.
            if (findViewById<ImageGraffitiView>(R.id.singleGraffitiView).isTypeEnabled()
                && resultImages.isEmpty()) {
                super.onBackPressedSupport()
            } else {
                showExitDialog()
            }
        }
    }

    private fun showExitDialog() {
        CommonDialogService.peekInstance().createDialog(this)
            .setTitle(R.string.dialog_prompt)
            .setMessage(R.string.homework_image_single_graffiti_exit_edit_tips)
            .addButton(R.string.cancel, CancelDialogListener())
            .addButton(R.string.confirm, object : DialogClickListener {
                override fun onClick(dialog: CommonDialog) {
                    dialog.dismiss()
                    // finish is called without setResult, so this path sets no result intent.
                    finish()
                }
            })
            .show(supportFragmentManager, "SinglePageImageGraffitiActivityBackDialog")
    }

    /**
     * Only dismisses the dialog and leaves the editor open.
     */
    class CancelDialogListener : DialogClickListener {
        override fun onClick(dialog: CommonDialog) {
            dialog.dismiss()
        }
    }

}
