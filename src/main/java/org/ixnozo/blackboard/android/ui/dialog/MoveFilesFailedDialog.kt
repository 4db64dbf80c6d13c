/*
 * Shows a full-screen dialog listing files whose move failed and lets the user ignore them or
 * retry. A caller builds it through Factory.newInstance, which stores a copy of the list in the
 * arguments bundle. onCreate reads that list back into files, and onViewCreated inflates one row
 * per file into the item container and wires the two buttons to the Listener. The listener is not
 * kept in the bundle, so it stays null until setListener is called on this instance.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.common.module.facade.base.ui.BaseDialogFragment
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.google.common.collect.Lists
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.media.FileDescriber
import java.io.Serializable
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.file.util.FileUtil
import org.ixnozo.blackboard.android.utils.ContentUtils

class MoveFilesFailedDialog : BaseDialogFragment() {

    /**
     * Null until setListener runs; both button handlers use a safe call, so a click without a
     * listener only dismisses the dialog.
     */
    private var listener: Listener? = null
    /**
     * Filled once in onCreate from the arguments and then only read; this same list object is what
     * onRetry receives.
     */
    private val files = mutableListOf<FileDescriber>()


    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle, a missing key or a value of another type all give null here, leaving
        // files empty so the dialog shows only its buttons.
        val fileList =  arguments?.getSerializable("file_list") as? java.util.ArrayList<FileDescriber>
        if (null != fileList) {
            files.addAll(fileList)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_move_files_failed, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.generalDialogStyle)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart so the dialog's window exists; MATCH_PARENT in both directions
        // makes the dialog fill the screen instead of wrapping its content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Ignore dismisses first and then notifies, while retry below notifies with the current
        // files before dismissing.
        requireView().findViewById<TextView>(R.id.btn_ignore).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                EventDispatcher.onViewClick(view)
                dismiss()
                listener?.onIgnore()
            }
        })

        requireView().findViewById<TextView>(R.id.btn_retry).setOnClickListener(object :
            View.OnClickListener{
            override fun onClick(view: View?) {
                EventDispatcher.onViewClick(view)
                listener?.onRetry(files)
                dismiss()
            }
        })

        // Rows are added in list order, so they appear in the order given to newInstance; with
        // three files the first row has no top margin and the second and third get 8dp each.
        for (file in files) {
            val fileItemView = createItemView(file)
            val container = requireView().findViewById<LinearLayout>(R.id.file_item_containter)
            // Every item after the first gets a gap above it
            if (container.childCount > 0) {
                // The cast holds because createItemView inflates against the LinearLayout
                // container, which gives the row LinearLayout params, a subclass of
                // MarginLayoutParams.
                val layoutParams = fileItemView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = DensityUtils.dp2px(context, 8f)
            }

            requireView().findViewById<LinearLayout>(R.id.file_item_containter).addView(fileItemView)
        }
    }

    private fun createItemView(file: FileDescriber): View {
        // Passing the container with attachToRoot false gives the row layout params from that
        // parent without adding it, so width and height can be set here and the caller adds the
        // row itself.
        val fileItemView = layoutInflater.inflate(R.layout.item_move_file_failed, requireView().findViewById<LinearLayout>(R.id.file_item_containter), false)
        fileItemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Each row gets a fixed 64dp height, converted to pixels for the current screen density.
        fileItemView.layoutParams.height = DensityUtils.dp2px(context, 64f)
        val imageView = fileItemView.findViewById<ImageView>(R.id.iv_file_icon)
        val txtFileName = fileItemView.findViewById<TextView>(R.id.txt_file_name)
        // Folders show the folder drawable; other files get an icon that ContentUtils picks from
        // the extension of the name. Both branches show the name unchanged.
        if (file.isFolder) {
            imageView.setImageDrawable(SkinResources.getInstance().getDrawable2(R.drawable.icon_48px_file_folder))
            txtFileName.text = file.name
        } else {
            imageView.setImageDrawable(SkinResources.getInstance().getDrawable2(ContentUtils.getFileTypeIcon(
                FileUtil.getExtension(file.name))))
            txtFileName.text = file.name
        }

        return fileItemView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Implemented by the caller to learn which button was pressed; onRetry receives the files that
     * were listed.
     */
    interface Listener{
        fun onIgnore()

        fun onRetry(files : List<FileDescriber>)
    }

    companion object Factory {
        /**
         * Copies fileList into a new ArrayList with Guava so it can be stored as Serializable
         * under the key that onCreate reads.
         */
        fun newInstance(fileList : List<FileDescriber>): MoveFilesFailedDialog {
            val bundle = Bundle()
            bundle.putSerializable("file_list", Lists.newArrayList(fileList) as Serializable)
            return MoveFilesFailedDialog().apply {
                arguments = bundle
            }
        }
    }


}
