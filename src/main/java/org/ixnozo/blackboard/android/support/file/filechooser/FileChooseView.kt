package org.ixnozo.blackboard.android.support.file.filechooser

import java.io.File

/** The file chooser screen as its presenter drives it. */
interface FileChooseView {
    fun onUsbActive()

    fun onStorageMounted(mounted: Boolean)

    fun onFileListLoaded(listItems: List<FileChoosePresenter.FileItem>)

    /** Back in a folder left earlier: its title and scroll position. */
    fun onDirectoryChanged(dirEntry: FileChoosePresenter.DirEntry)

    /** Records the folder being left (with the list's scroll position) to come back to. */
    fun createEntry(file: File?): FileChoosePresenter.DirEntry

    fun setTitle(title: String)

    fun updateSelection(size: Int, paths: ArrayList<String>)

    fun setItemChecked(checked: Boolean, animate: Boolean, position: Int)

    fun submitPaths(paths: List<String?>)
}
