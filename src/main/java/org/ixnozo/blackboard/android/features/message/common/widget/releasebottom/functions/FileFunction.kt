/*
 * Adds a file entry whose click opens the file explorer with a count taken from the
 * FileSelectListener, and hands the submitted paths and describers back to that same listener. The
 * listener is queried before opening and notified afterwards, so it has to be set before the entry
 * is clicked. With no listener set, the count is 0 and nothing opens.
 */
package org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions

import android.app.Activity
import android.content.Context
import com.common.module.region.DensityUtils
import com.ixravel.logic.model.media.FileDescriber
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.support.file.fileAction.FileActionManager
import org.ixnozo.blackboard.android.support.file.fileAction.FileExplorerActivity
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig

class FileFunction : BottomFunction(
    R.drawable.bottom_file_func_selector,
    MainApplication.getAppInstance().resources.getString(R.string.bottom_file_name),
    R.string.file_20032_9
) {
    private var listener: FileSelectListener? = null

    init {
        clickAction = FileClickAction()
    }

    fun setFileSelectListener(listener: FileSelectListener?) {
        this.listener = listener
    }

    override fun release() {
    }

    inner class FileClickAction : ClickAction {
        override fun onClick4(context: Context) {
            val activity = context as Activity
            val number = listener?.getSelectedCount() ?: 0
            // A count of zero or less reports onLimitReached and opens nothing, while a positive
            // count such as 3 is passed to FileActionManager together with the config.
            if (number <= 0) {
                listener?.onLimitReached()
                return
            }

            val config = FileActionConfig.Builder()
                .setMode(2)
                .setConfirmPosition(1)
                .setAutoDone(false)
                .build()
            val manager = FileActionManager(config, number)
            manager.setTipMessage(DensityUtils.getString(R.string.file_attachment_max_num))
            // On submit, the manager's finishAll runs before the listener receives the results.
            // The manager is registered before the explorer starts, and the explorer is given that
            // manager's id.
            manager.setSubmitListener(object : FileActionManager.SubmitListener {
                override fun onSubmit(paths: ArrayList<String>, describers: ArrayList<FileDescriber>) {
                    manager.finishAll()
                    listener?.onFilesSelected(paths, describers)
                }
            })
            manager.register()
            FileExplorerActivity.start(activity, manager.getId(), 5)
        }
    }

    interface FileSelectListener {
        fun onLimitReached()
        fun onFilesSelected(paths: ArrayList<String>, describers: List<FileDescriber>)
        fun getSelectedCount(): Int
    }

    companion object
}
