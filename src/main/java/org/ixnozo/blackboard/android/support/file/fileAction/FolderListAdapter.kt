/*
 * Binds each FileDescriber as a folder-style row: hides the selection checkbox, shows the
 * describer's name in the folder text and sets a fixed folder icon.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.logic.model.media.FileDescriber
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.ClassLogoImageView

class FolderListAdapter(layoutResId: Int) : BaseQuickAdapter<FileDescriber, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: FileDescriber) {
        val cb = holder.getView<View>(R.id.cb_select)
        // Set on every bind because recycled holders keep whatever state they had before.
        cb.visibility = View.GONE
        val folder = holder.getView<TextView>(R.id.tv_folder)
        folder.text = item.name
        folder.visibility = View.VISIBLE

        val ivLogo = holder.getView<ClassLogoImageView>(R.id.iv_logo)
        ivLogo.setImageResource(R.drawable.icon_48px_file_folder)
    }
}
