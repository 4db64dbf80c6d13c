/*
 * Lets the user pick a destination folder one level at a time and move the selected files there,
 * or upload a file into the folder being shown. Each MoveFileListFragment lists the contents of
 * parentFolder and asks the hosting activity, through Delegate, for the FileActionManager config,
 * the selected files and folder navigation. Item taps pass through a throttled subject before
 * openItem hands the folder to the delegate. A move sends the file ids with this fragment's
 * parentFolder as the target. It shows a retry dialog for ids the server reports as failed, or
 * passes the moved files back through onFolderChosen and finishes the activity.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.rx.RxBusUtils
import com.common.module.skin.SkinResources
import com.google.common.collect.Lists
import com.ixravel.core.observable.Observable.EmptyObserver
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.logic.facade.FileManagerFacade
import com.ixravel.logic.http.request.file.MediaFileRequest
import com.ixravel.logic.http.request.file.MultiMoveFileRequest
import com.ixravel.logic.model.media.FileDescriber
import com.ixravel.logic.model.media.OnProgressFileDescriber
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_move_file_list.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback
import org.ixnozo.blackboard.android.ui.dialog.MoveFilesFailedDialog
import org.ixnozo.blackboard.android.utils.ContentUtils

class MoveFileListFragment : BaseFragment(), BaseQuickAdapter.OnItemClickListener {
    private lateinit var delegate: Delegate
    private var adapter: FolderListAdapter? = null

    /**
     * Implemented by the host activity; onCreate casts the activity to it, so a host that does not
     * implement it fails there.
     */
    interface Delegate {
        fun getManager(): FileActionManager
        fun onFragmentDetached(level: Int, f: MoveFileListFragment)
        fun openFolder(folder: FileDescriber)
        fun onFolderChosen(folderPath: String?, files: ArrayList<FileDescriber>)
        fun getSelectedFiles(): ArrayList<FileDescriber>
    }

    companion object FragmentFactory {
        /**
         * Level and parent folder travel as arguments so they survive fragment recreation; a null
         * parentFolder is stored as such and passed unchanged to listFolder and the move request.
         */
        fun newInstance(level: Int, parentFolder: String?): MoveFileListFragment {
            val fragment = MoveFileListFragment()
            val args = Bundle()
            args.putInt("INTENT_LEVEL", level)
            args.putString("INTENT_PARENT_FOLDER", parentFolder)
            fragment.arguments = args
            return fragment
        }
    }

    private var level: Int = 0
    var parentFolder: String? = null
        private set
    private val clickSubject = PublishSubject.create<Int>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ignore repeated taps within half a second
        addDisposable(clickSubject.throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(object : Consumer<Int> { override fun accept(t: Int?) {
            openItem(t!!)
        } }))
        // Without arguments the level falls back to -1, and that value is still reported to
        // onFragmentDetached.
        level = if (arguments != null) arguments!!.getInt("INTENT_LEVEL", -1) else -1
        parentFolder = if (arguments != null) arguments!!.getString("INTENT_PARENT_FOLDER") else null
        delegate = activity as Delegate
    }

    override fun onDetach() {
        // Reports the level so the delegate can tell which step of the folder stack went away.
        delegate.onFragmentDetached(level, this)
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_move_file_list, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        recyclerView.itemAnimator = null
        recyclerView.setBackgroundColor(SkinResources.getInstance().getColor2(R.color.home_card_bg_color))
        val listAdapter = FolderListAdapter(R.layout.item_file_list)
        adapter = listAdapter
        listAdapter.setOnItemClickListener(this)
        recyclerView.adapter = listAdapter
        val manager = delegate.getManager()
        // The folder listing uses the storage type and classroom id from the manager's config, the
        // same values the move and its retries send.
        val request = FileManagerFacade.getInstance().listFolder(manager.config.storageType, parentFolder, manager.config.classroomId)
        addDisposable(request
                .addObserver(LoadingDialogCallback())
                .subscribe(object :ValueListenerBase<List<FileDescriber>>() {
            override fun onValue(files: List<FileDescriber>) {
                // A response that arrives after the fragment is no longer added is dropped rather
                // than touching the adapter.
                if (!isFragmentAdded()) return
                listAdapter.setNewData(files)
            }
        }))
    }

    override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        clickSubject.onNext(position)
    }

    /**
     * A null item from the adapter, for example a position with no matching item, is ignored.
     */
    private fun openItem(position: Int) {
        val item = adapter?.getItem(position)
        if (item != null) {
            delegate.openFolder(item)
        }
    }

    /**
     * Moves whatever the delegate currently reports as selected into this fragment's parentFolder.
     */
    fun moveSelectedFiles() {
        val list = delegate.getSelectedFiles()
        val session = delegate.getManager()
        moveFilesTo(list, session)
    }

    private fun moveFilesTo(files: List<FileDescriber>, session: FileActionManager) {
        val request = MultiMoveFileRequest()
        request.fileIds = ContentUtils.mapList(files, FileIdMapper)
        request.directory = parentFolder
        request.storageType = session.config.storageType
        request.classroomId = session.config.classroomId
        addDisposable(FileManagerFacade.getInstance().moveFiles(request).subscribe(object : ValueListenerBase<List<String>>() {
            // The server answers with the ids that failed. For files A, B and C with failed ids
            // [B], the dialog lists only B, and choosing ignore returns [A, C].
            override fun onValue(failedFiles: List<String>) {
                if (!isFragmentAdded()) return
                if (failedFiles.isNotEmpty()) {
                    val failed = ArrayList<FileDescriber>()
                    for (i in files) if (failedFiles.contains(i.id)) failed.add(i)
                    val list = Lists.newArrayList(failed)
                    val dialog = MoveFilesFailedDialog.newInstance(list)
                    dialog.setListener(object : MoveFilesFailedDialog.Listener {
                        override fun onRetry(list: List<FileDescriber>) {
                            // A retry runs the whole flow again on just the failed files, so a
                            // second partial failure opens another dialog for that smaller list.
                            moveFilesTo(list, delegate.getManager())
                        }

                        override fun onIgnore() {
                            val dd = ArrayList<FileDescriber>()
                            for (i in files) if (!failedFiles.contains(i.id)) dd.add(i)
                            returnFolder(dd)
                        }
                    })
                    dialog.showDialog(childFragmentManager)
                } else {
                    val dd = ArrayList<FileDescriber>()
                    for (i in files) if (!failedFiles.contains(i.id)) dd.add(i)
                    returnFolder(dd)
                }
            }
        }))
    }

    /**
     * Hands the destination and the moved files to the delegate before closing the activity; the
     * list is copied into a new ArrayList to match the delegate's parameter type.
     */
    private fun returnFolder(list: List<FileDescriber>) {
        delegate.onFolderChosen(parentFolder, ArrayList<FileDescriber>(list))
        activity?.finish()
    }

    /**
     * The runnable is wired through createCallback, so it runs when the upload starts and again if
     * it fails.
     */
    fun uploadFile(request: MediaFileRequest, runnable: Runnable?) {
        val http = FileManagerFacade.getInstance().uploadMediaFile(request)
        addDisposable(http.addObserver(LoadingDialogCallback())
                .addObserver(createCallback<OnProgressFileDescriber>(runnable))
                .subscribe(object : ValueListenerBase<OnProgressFileDescriber>() {
            override fun onValue(e: OnProgressFileDescriber) {
                if (!isFragmentAdded()) return
                val fd = e.fileDescriber
                // Only an update whose progress equals exactly 1.0 and that carries a describer
                // counts as finished; intermediate progress values are skipped.
                if (fd != null && e.progress == 1.0) {
                    // Posts the new entry together with this folder's id, then inserts it at the
                    // top of the visible list.
                    RxBusUtils.postEvent("CREATE_NEW_FOLDER_WITH_ID", FileDescribeWithParentId(parentFolder, fd))
                    adapter?.addData(0, fd)
                }
            }
        }))
    }

    /**
     * Runs the runnable on start and on error but not on success, so a failing upload calls it
     * twice.
     */
    private fun <T> createCallback(runnable: Runnable?): EmptyObserver<T> = object : EmptyObserver<T>() {
        override fun onError(e: Throwable) {
            super.onError(e)
            runIfAttached(runnable)
        }

        override fun onStart() {
            super.onStart()
            runIfAttached(runnable)
        }
    }

    /**
     * A null runnable, or a fragment that is no longer added, makes this a no-op.
     */
    private fun runIfAttached(runnable: Runnable?) {
        if (isFragmentAdded() && runnable != null) runnable.run()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
