package org.ixnozo.blackboard.android.support.file.filechooser

import android.os.Environment
import android.view.View
import org.ixnozo.blackboard.android.mvp.BasePresenter
import java.io.File
import java.util.ArrayDeque

/**
 * Browses the device storage for the file chooser: the top level lists the storage root and,
 * after it, the latest files of the Download folder; folders open on tap (back returns to the
 * folder left, at its scroll position); files are selected on tap.
 */
class FileChoosePresenter(private val chooseView: FileChooseView) : BasePresenter<FileChooseView>(chooseView) {

    /** One row: a folder or a file. */
    class FileItem(val file: File?, val title: String, val summary: String, val ext: String, val iconRes: Int = 0)

    /** A folder left for a sub-folder, with the list's scroll position there. */
    class DirEntry {
        var file: File? = null
        var title: String? = null
        var position: Int = 0
        var offset: Int = 0
    }

    /** Several files may be chosen (a tap toggles); else a tap submits the file at once. */
    var isMultiSelect = true

    /** The chosen files' paths, in the order they were chosen. */
    val selectedPaths = LinkedHashMap<String, File>()

    private val dirStack = ArrayDeque<DirEntry>()
    private var currentDir: File? = null
    private var fileItems: List<FileItem> = emptyList()
    private var recentItems: List<FileItem> = emptyList()

    fun getDirStack(): ArrayDeque<DirEntry> = dirStack

    fun getRecentItems(): List<FileItem> = recentItems

    fun getFileItems(): List<FileItem> = fileItems

    /** Shows the top level. */
    fun start() {
        val mounted = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        chooseView.onStorageMounted(mounted)
        val root = Environment.getExternalStorageDirectory()
        recentItems = recentFiles()
        open(root)
    }

    private fun open(dir: File?) {
        currentDir = dir
        fileItems = list(dir)
        chooseView.onFileListLoaded(fileItems)
    }

    private fun list(dir: File?): List<FileItem> {
        val children = dir?.listFiles()?.filter { !it.isHidden } ?: return emptyList()
        return children.sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() })).map { toItem(it) }
    }

    private fun recentFiles(): List<FileItem> {
        val download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        return download?.listFiles()?.filter { it.isFile && !it.isHidden }
            ?.sortedByDescending { it.lastModified() }?.take(RECENT_COUNT)?.map { toItem(it) } ?: emptyList()
    }

    private fun toItem(file: File): FileItem {
        val ext = if (file.isDirectory) "" else file.name.substringAfterLast('.', "")
        val summary = if (file.isDirectory) "" else formatSize(file.length())
        return FileItem(file, file.name, summary, ext)
    }

    fun onFileClick(view: View, item: FileItem, position: Int) {
        val file = item.file ?: return
        if (file.isDirectory) {
            dirStack.push(chooseView.createEntry(currentDir))
            chooseView.setTitle(file.name)
            open(file)
            return
        }
        if (!isMultiSelect) {
            chooseView.submitPaths(listOf(file.absolutePath))
            return
        }
        val checked = if (selectedPaths.containsKey(file.toString())) {
            selectedPaths.remove(file.toString())
            false
        } else {
            selectedPaths[file.toString()] = file
            true
        }
        chooseView.setItemChecked(checked, true, position)
        chooseView.updateSelection(selectedPaths.size, ArrayList(selectedPaths.keys))
    }

    /** Long presses do nothing here (false: not handled). */
    fun onFileLongClick(view: View, item: FileItem?, position: Int): Boolean = false

    /** Back to the folder left last; false at the top level. */
    fun goBack(): Boolean {
        val entry = dirStack.pollFirst() ?: return false
        open(entry.file)
        chooseView.onDirectoryChanged(entry)
        return true
    }

    companion object {
        private const val RECENT_COUNT = 20

        private fun formatSize(size: Long): String = when {
            size < 1024 -> "${size}B"
            size < 1024 * 1024 -> String.format("%.1fKB", size / 1024.0)
            else -> String.format("%.1fMB", size / (1024.0 * 1024))
        }
    }
}
