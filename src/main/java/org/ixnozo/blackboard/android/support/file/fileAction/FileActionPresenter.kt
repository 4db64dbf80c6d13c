/*
 * Loads one folder level of the cloud file list page by page through FileManagerFacade, keeps the
 * last loaded page and the bag's used and total size, and passes list, progress and selection
 * changes to the fragment. The session's FileActionManager is looked up by key on every call; its
 * mode decides whether the level is browsed or picked from, and it holds the picks. The selectMode
 * flag is shared by item clicks, long clicks and the rename, delete and move callbacks. Each
 * request is added to actions, and destroy runs and clears them. Every response callback checks
 * isFragmentAdded before it touches the fragment.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.module.view.ToastUtils
import com.google.common.collect.Lists
import com.ixravel.core.observable.Action
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.facade.FileManagerFacade
import com.ixravel.logic.http.request.file.MediaFileRequest
import com.ixravel.logic.http.request.file.RenameFileRequest
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.http.response.media.MediaListResponse
import com.ixravel.logic.model.MediaContainerSize
import com.ixravel.logic.model.media.FileDescriber
import com.ixravel.logic.model.media.OnProgressFileDescriber
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback
import org.ixnozo.blackboard.android.support.file.fileexplorer.browse.FileBrowser
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig
import org.ixnozo.blackboard.android.utils.ContentUtils

/**
 * Loads one folder level of a CloudBagFragment page by page and carries out the selection, rename,
 * delete, move and new-folder actions on it. The arguments are those of CloudBagFragment.newInstance:
 * the session key under "INTENT_KEY", the level under "INTENT_LEVEL" and the folder under
 * "INTENT_FILE_DESCRIBE" (null at the root).
 */
class FileActionPresenter(private val fragment: CloudBagFragment, args: Bundle) :
    OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * When the argument is missing this is -1. The controller lookup then finds nothing, and loads
     * and actions return early.
     */
    private val sessionKey: Int = args.getInt("INTENT_KEY", -1)
    private val level: Int = args.getInt("INTENT_LEVEL", 0)
    /**
     * The folder's id is the folder argument of list queries, and it is compared with a move's
     * target directory. At the root the id passed is null.
     */
    val describer: FileDescriber? = args.getSerializable("INTENT_FILE_DESCRIBE") as FileDescriber?

    var usedSize: Long = 0
        /**
         * Only list responses, delete answers and addUsedSize change the sizes.
         */
        private set
    var totalSize: Long = 0
        private set

    /**
     * The page of the last successful load. It moves only when a response arrives. For example, if
     * page 2 is loaded and a load-more fails, page stays 2 and the next load-more asks for 3
     * again.
     */
    private var page = 0
    private var selectMode = false
    /**
     * Grows by one with each request and is emptied only in destroy.
     */
    private val actions = ArrayList<Action>()

    /**
     * Looked up on each call, so an ended session makes every user of it see null.
     */
    fun getController(): FileActionManager? = FileActionManager.getById(sessionKey)

    fun getLevel(): Int = level

    /** Files exist above the root, so a sub folder shows the folder-empty hint. */
    fun getUploadType(): Int = if (describer != null) 1 else 0

    /**
     * Only scan mode counts as not picking. A missing controller gives false, so folder creation
     * is offered only when scanning.
     */
    fun isNotPickMode(): Boolean = getController()?.config?.mode == FileActionConfig.MODE_SCAN

    fun canCreateFolder(): Boolean = isNotPickMode()

    /** A selecting session starts in select mode; the fragment switches to it when this answers true. */
    fun shouldStartSelectMode(): Boolean {
        // Also sets selectMode, so the answer and the presenter's state agree.
        selectMode = getController()?.config?.mode == FileActionConfig.MODE_SELECT
        return selectMode
    }

    fun reloadFirstPage() {
        loadPage(0)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        reloadFirstPage()
    }

    /**
     * Asks for the page after the last loaded one.
     */
    override fun onLoadMoreRequested() {
        loadPage(page + 1)
    }

    private fun loadPage(target: Int) {
        // Without a controller no request is made, so the fragment gets no callback either.
        val controller = getController() ?: return
        // A class's files are listed when browsing them; a picker's class id names where the picks go (its list is the bag).
        actions.add(FileManagerFacade.getInstance()
            .queryMediaList(target, describer?.id, controller.config.classroomId.takeIf { controller.config.mode == FileActionConfig.MODE_SCAN })
            .subscribe(object : ValueListenerBase<MediaListResponse>() {
                override fun onValue(response: MediaListResponse) {
                    // A response that arrives after the fragment is detached is dropped, and page
                    // is left unchanged.
                    if (!fragment.isFragmentAdded()) return
                    page = target
                    // Compares the values before they are overwritten. For example, a stored used
                    // size of 100 and a response with 120 makes change true.
                    val change = usedSize != response.usedSize || totalSize != response.maxSize
                    usedSize = response.usedSize
                    totalSize = response.maxSize
                    // The second argument is 0 when page 0 replaces the list and 1 when a later
                    // page is appended.
                    fragment.onListLoaded(response, if (target == 0) 0 else 1)
                    // Storage progress is refreshed only on a first-page load.
                    if (target == 0) fragment.onProgress(change, usedSize, totalSize)
                }

                override fun onError(e: Throwable) {
                    fragment.onError(e)
                }
            }))
    }

    fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A click with no item at the position, or with no controller, does nothing.
        val item = adapter.getItem(position) as FileDescriber? ?: return
        val controller = getController() ?: return
        val config = controller.config
        // Select type 2 opens folders even while selecting.
        if (selectMode && !(item.isFolder && config.mode == FileActionConfig.MODE_SELECT)) {
            // Only the select mode records picks with the controller and enforces its limit.
            // Otherwise the flag alone marks files for rename, move or delete.
            if (config.mode == FileActionConfig.MODE_SELECT) {
                // The limit is checked only when adding. Deselecting is always allowed.
                if (!item.isSelected && !controller.canAddMore()) {
                    controller.showLimitTip()
                    return
                }
                // The controller is told the new state before the item's own flag flips.
                controller.updateDescriber(item, !item.isSelected)
            }
            item.isSelected = !item.isSelected
            // Adapter positions include header rows. For example, with one header, data position 3
            // refreshes row 4.
            adapter.notifyItemChanged(position + adapter.headerLayoutCount)
            notifySelection(adapter)
        } else if (item.isFolder) {
            (fragment.activity as? CloudBagFragment.Delegate)?.onOpenFolder(sessionKey, item)
        } else {
            // A file opens in FileBrowser together with the whole loaded list. Without an activity
            // the click is ignored.
            val activity = fragment.activity ?: return
            @Suppress("UNCHECKED_CAST")
            FileBrowser(activity).openFile(item, adapter.data as List<FileDescriber>, 272, true)
        }
    }

    fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        // When already selecting, the long click is not consumed.
        if (selectMode) return false
        selectMode = true
        // Mode 2 with the pressed position enters selection. cancelSelectionMode leaves it with 1
        // and -1.
        fragment.switchSelectMode(2, position)
        notifySelection(adapter)
        return true
    }

    /** Rename only for one item, move only without folders, delete for any selection. */
    private fun notifySelection(adapter: BaseQuickAdapter<*, *>) {
        // The selection is read from the adapter items' flags and is not stored separately.
        val selected = selectedFiles(adapter.data)
        val hasFolder = selected.any { it.isFolder }
        // For example, one selected file gives rename, move and delete all true. A folder plus a
        // file gives false, false, true.
        fragment.onSelectionChanged(selected.size == 1, selected.isNotEmpty() && !hasFolder, selected.isNotEmpty())
    }

    private fun selectedFiles(data: List<*>?): List<FileDescriber> =
        data?.filterIsInstance<FileDescriber>()?.filter { it.isSelected } ?: emptyList()

    /** Leaves select mode; false when it was not on. */
    fun cancelSelectionMode(): Boolean {
        if (!selectMode) return false
        selectMode = false
        fragment.switchSelectMode(1, -1)
        return true
    }

    fun renameFile(request: RenameFileRequest, done: Runnable) {
        val controller = getController() ?: return
        actions.add(FileManagerFacade.getInstance().renameFile(controller.config.storageType, request)
            .addObserver(LoadingDialogCallback())
            .subscribe(object : ValueListenerBase<BooleanResponse>() {
                override fun onValue(value: BooleanResponse) {
                    if (!fragment.isFragmentAdded()) return
                    // An unsuccessful answer only shows a toast. The selection and the list stay
                    // as they are.
                    if (!value.isSuccessful) {
                        ToastUtils.show(R.string.app_request_error)
                        return
                    }
                    // done runs first, then select mode ends, then page 0 is reloaded so the new
                    // name shows.
                    done.run()
                    cancelSelectionMode()
                    reloadFirstPage()
                }

                override fun onError(e: Throwable) {
                    fragment.onError(e)
                }
            }))
    }

    fun deleteSelected(done: Runnable) {
        val controller = getController() ?: return
        // The selection comes from the adapter's data. An empty selection runs done at once
        // without sending a request.
        val selected = selectedFiles(fragment.adapter?.data)
        if (selected.isEmpty()) {
            done.run()
            return
        }
        actions.add(FileManagerFacade.getInstance()
            .deleteFiles(controller.config.storageType, ContentUtils.mapList(selected, FileIdMapper))
            .addObserver(LoadingDialogCallback())
            .subscribe(object : ValueListenerBase<MediaContainerSize>() {
                override fun onValue(value: MediaContainerSize) {
                    if (!fragment.isFragmentAdded()) return
                    done.run()
                    // Code 2 is used here and after a move away for files leaving the list. Code 1
                    // is used for files added to it.
                    fragment.onFilesLoaded(selected, 2)
                    cancelSelectionMode()
                    // -1 means the server left the size out.
                    if (value.usedSize >= 0 && value.maxSize >= 0) {
                        usedSize = value.usedSize
                        totalSize = value.maxSize
                        fragment.onProgress(true, usedSize, totalSize)
                    }
                }

                override fun onError(e: Throwable) {
                    fragment.onError(e)
                }
            }))
    }

    fun createFolder(request: MediaFileRequest, done: Runnable) {
        actions.add(FileManagerFacade.getInstance().uploadMediaFile(request)
            .addObserver(LoadingDialogCallback())
            .subscribe(object : ValueListenerBase<OnProgressFileDescriber>() {
                override fun onValue(e: OnProgressFileDescriber) {
                    if (!fragment.isFragmentAdded()) return
                    val fd = e.fileDescriber
                    // Upload answers can arrive with partial progress. Only an answer with a
                    // describer and progress exactly 1.0 runs done and adds the folder.
                    if (fd != null && e.progress == 1.0) {
                        done.run()
                        fragment.onFilesLoaded(Lists.newArrayList(fd), 1)
                    }
                }

                override fun onError(e: Throwable) {
                    fragment.onError(e)
                }
            }))
    }

    /** Message 16: describers added to this folder (uploaded or moved in). */
    @Suppress("UNCHECKED_CAST")
    fun dispatchMessage(what: Int, obj: Any?) {
        // Any other message, or a payload that is not a list, is ignored. The list's elements are
        // not checked.
        if (what == 16 && obj is List<*>) {
            fragment.onFilesLoaded(obj as List<FileDescriber>, 1)
        }
    }

    /** Uploaded files add to the bag's used size (the storage answer names their sizes, not the bag's); moved ones don't. */
    fun addUsedSize(uploaded: List<FileDescriber>) {
        // Sizes are summed as Long and totalSize is kept. The size grows even when the fragment is
        // detached, and only the display is skipped.
        usedSize += uploaded.sumOf { it.size.toLong() }
        if (fragment.isFragmentAdded()) fragment.onProgress(true, usedSize, totalSize)
    }

    /** Request 1024: the files MoveFileActivity moved away leave this folder. */
    @Suppress("UNCHECKED_CAST")
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != 1024 || resultCode != Activity.RESULT_OK || data == null) return
        val moved = data.getSerializableExtra("INTENT_MOVE_FILE_DESCRIBERS") as? ArrayList<FileDescriber> ?: return
        // If the files were moved into this same folder, they stay listed. At the root both ids
        // may be null and compare equal.
        if (data.getStringExtra("INTENT_MOVE_DIRECTORY_ID") != describer?.id) {
            fragment.onFilesLoaded(moved, 2)
        }
        // Select mode ends whether or not files left this folder.
        cancelSelectionMode()
    }

    fun destroy() {
        // Each stored action is run once before the list is cleared, so a second destroy runs none
        // of them.
        for (action in actions) action.run()
        actions.clear()
        (fragment.activity as? CloudBagFragment.Delegate)?.onFragmentRemoved(level, fragment)
    }
}
