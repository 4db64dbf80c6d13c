/*
 * Binds each FileInfo to a list row, filling name, size, relative time and a selection checkbox,
 * then choosing the icon from the item's numeric type code. Rows with type 10 work differently:
 * the file block and checkbox are hidden, and the tv_folder text is shown with a right arrow and
 * the schoolbag icon. Image codes load the picture from filePath through ImageLoader. Other codes
 * get fixed drawables, and unknown codes fall back to the query icon. Changing showCheckbox
 * rebinds every visible row.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talroro.imageloader.ImageLoader
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.file.info.FileInfo
import org.ixnozo.blackboard.android.support.file.info.FileTypes
import org.ixnozo.blackboard.android.ui.widget.ClassLogoImageView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.DateUtils

class FileListAdapter2(layoutResId: Int) : BaseQuickAdapter<FileInfo, BaseViewHolder>(layoutResId) {

    /**
     * The setter calls notifyDataSetChanged so every bound row re-runs convert and picks up the
     * new checkbox visibility.
     */
    var showCheckbox = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder, item: FileInfo) {
        val context = helper.itemView.context
        // The checkbox only mirrors item.isSelected. It takes no clicks or touch focus itself, so
        // its state changes only when the row is rebound.
        helper.itemView.findViewById<CheckBox>(R.id.cb_select).isClickable = false
        helper.itemView.findViewById<CheckBox>(R.id.cb_select).isFocusableInTouchMode = false
        helper.itemView.findViewById<CheckBox>(R.id.cb_select).isChecked = item.isSelected
        // Hidden when showCheckbox is off, and always hidden for type 10 rows, whatever
        // showCheckbox says.
        helper.itemView.findViewById<CheckBox>(R.id.cb_select).visibility = if (showCheckbox && item.type != 10) View.VISIBLE else View.GONE
        helper.itemView.findViewById<TextView>(R.id.tv_file_name).text = item.fileName
        // Clears any compound drawables left on the name view by a recycled holder.
        helper.itemView.findViewById<TextView>(R.id.tv_file_name).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        // Integer division by 1024 rounds down, and zero is raised to 1 so tiny files never show
        // zero. For example, 500 bytes gives 0 and then 1, while 3000 bytes gives 2.
        var size = item.fileSize / 1024
        if (0L == size)
            size = 1
        val sizeStr = ContentUtils.formatFileSize(size)
        helper.itemView.findViewById<TextView>(R.id.tv_file_size).text = sizeStr
        helper.itemView.findViewById<TextView>(R.id.tv_file_time).text = DateUtils.formatRelativeDate(item.modifiedDate)

        val type = item.type
        // Type 10 swaps the file block for the tv_folder text, and every other type shows the file
        // block and hides tv_folder.
        helper.itemView.findViewById<RelativeLayout>(R.id.rl_file).visibility = if (type == 10) View.GONE else View.VISIBLE
        helper.itemView.findViewById<TextView>(R.id.tv_folder).visibility = if (type == 10) View.VISIBLE else View.GONE
        if (FileTypes.isAudioCode(type)) {
            helper.itemView.findViewById<ClassLogoImageView>(R.id.iv_logo).setImageResource(R.drawable.icon_48px_music)
        } else if (FileTypes.isImageCode(type)) {
            // The placeholder drawable shows until the image at filePath loads into iv_logo.
            ImageLoader.getInstance().loadWithPlaceholder(context, item.filePath, R.drawable.img_48px_loading_picture,
                    helper.itemView.findViewById<ClassLogoImageView>(R.id.iv_logo))
        } else if (FileTypes.isDocumentCode(type)) {
            // Document codes map to icons by exact value: 501/502 word, 505 pdf, 506/507 ppt,
            // 503/504 excel. Any other document code gets the query icon.
            if (type == 502 || type == 501) {
                helper.itemView.findViewById<ClassLogoImageView>(R.id.iv_logo).setImageResource(R.drawable.icon_48px_word)
            } else if (type == 505) {
                helper.itemView.findViewById<ClassLogoImageView>(R.id.iv_logo).setImageResource(R.drawable.icon_48px_pdf)
            } else if (type == 506 || type == 507) {
                helper.itemView.findViewById<ClassLogoImageView>(R.id.iv_logo).setImageResource(R.drawable.icon_48px_ppt)
            } else if (type == 503 || type == 504) {
                helper.itemView.findViewById<ClassLogoImageView>(R.id.iv_logo).setImageResource(R.drawable.icon_48px_excel)
            } else {
                helper.itemView.findViewById<ClassLogoImageView>(R.id.iv_logo).setImageResource(R.drawable.icon_48px_query)
            }
        } else if (type == 10) {
            // Only type 10 rows set the arrow and text on tv_folder. Other rows leave it as it
            // was, but it is hidden for them.
            helper.itemView.findViewById<TextView>(R.id.tv_folder).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_16px_arrow_right, 0)
            helper.itemView.findViewById<TextView>(R.id.tv_folder).text = item.fileName
            helper.itemView.findViewById<ClassLogoImageView>(R.id.iv_logo).setImageResource(R.drawable.icon_48px_schoolbag)
        } else {
            // Codes that match no category share the query icon with unlisted document codes.
            helper.itemView.findViewById<ClassLogoImageView>(R.id.iv_logo).setImageResource(R.drawable.icon_48px_query)
        }
    }
}
