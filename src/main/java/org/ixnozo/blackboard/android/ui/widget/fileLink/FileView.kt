/*
 * Shows one message attachment as a row. Construction inflates the layout, fixes the icon geometry
 * and wires the remove button. setAttachment then fills in the icon, name and formatted size, and
 * setDeleteListener attaches the remove callback. The click handler reads the stored attachment
 * and listener only at tap time, so the two setters may be called in either order.
 */
package org.ixnozo.blackboard.android.ui.widget.fileLink

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.MessageAttachment
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.file.util.FileUtil
import org.ixnozo.blackboard.android.utils.ContentUtils

class FileView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Receives the stored attachment when the remove button is tapped. It stays null until
     * setDeleteListener runs, so earlier taps reach no callback.
     */
    private var deleteListener: Callback<MessageAttachment>? = null

    private var attachment: MessageAttachment? = null

    init {
        View.inflate(context, R.layout.view_file_link, this)

        val imageSize = DensityUtils.dpToPx(context, 32f)
        val space = DensityUtils.dpToPx(context, 12f)

        // Overrides the layout file with a 32dp square icon and 12dp left, top and bottom margins.
        // The params are assigned back so the change takes effect.
        val lp = findViewById<ImageView>(R.id.iv_image).layoutParams as MarginLayoutParams
        lp.width = imageSize
        lp.height = imageSize
        lp.leftMargin = space
        lp.topMargin = space
        lp.bottomMargin = space
        findViewById<ImageView>(R.id.iv_image).layoutParams = lp

        findViewById<FrameLayout>(R.id.btn_remove).setOnClickListener {
            EventDispatcher.onViewClick(it)
            // Passes whatever attachment is current at tap time, which is null if setAttachment
            // has not run yet.
            this.deleteListener?.accept(this.attachment)
        }
    }

    fun setAttachment(attachment: MessageAttachment) {
        this.attachment = attachment
        // The icon resource is picked from the extension of the attachment name, and the drawable
        // is resolved through SkinResources rather than the plain context.
        findViewById<ImageView>(R.id.iv_image).setImageDrawable(
                SkinResources.getInstance().getDrawable(
                        ContentUtils.getFileTypeIcon(FileUtil.getExtension(attachment.name))))

        findViewById<TextView>(R.id.tv_title).text = attachment.name
        findViewById<TextView>(R.id.tv_content).text = ContentUtils.formatFileSize(attachment.size)
    }

    fun setDeleteListener(deleteListener: Callback<MessageAttachment>) {
        this.deleteListener = deleteListener
        // Storing a listener makes the remove button visible.
        findViewById<FrameLayout>(R.id.btn_remove).visibility = if (this.deleteListener != null) VISIBLE else GONE
    }
}
