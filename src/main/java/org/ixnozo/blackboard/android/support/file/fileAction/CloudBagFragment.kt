/*
 * Shows one folder level of a cloud file list and lets the user refresh, page, pick, rename, move
 * and delete entries. The fragment owns the views and FileActionPresenter owns the loading and
 * actions: the presenter is built from the arguments in onCreate, pulls pages after the view
 * exists, and reports back through the FileActionCallback methods, which edit the adapter's list
 * in place. Selection mode shows a bottom popup whose rename, move and delete buttons call back
 * into the presenter. A scroll listener slides the storage usage bar out of view and back, using
 * shared flags to keep the animations from overlapping.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mobstat.StatService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.facade.service.impl.InputDialogService
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.common.module.view.dialog.InputDialog
import com.common.module.view.dialog.InputDialogListener
import com.common.module.view.ToastUtils
import com.google.common.collect.Lists
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixravel.coremedia.core.Starter
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.http.request.file.RenameFileRequest
import com.ixravel.logic.http.response.media.MediaListResponse
import com.ixravel.logic.model.media.FileDescriber
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ext.clickWithTrigger
import org.ixnozo.blackboard.android.features.web.BridgeWebActivity
import org.ixnozo.blackboard.android.support.ParamStore
import org.ixnozo.blackboard.android.ui.widget.CommonPopupWindow
import org.ixnozo.blackboard.android.ui.widget.LineProgress
import org.ixnozo.blackboard.android.utils.AnimatorUtils
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.NetworkUtils
import java.io.Serializable
import kotlin.math.abs

/**
 * The hosting activity must implement Delegate, because onCreate casts it without a check.
 */
class CloudBagFragment: BaseFragment(), View.OnClickListener,
    BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener, FileActionCallback
{
    // Set in onCreate, so it must not be used before that call.
    lateinit var presenter: FileActionPresenter

    // Stays null if setupRecyclerView returns early, and then every callback that goes through it
    // does nothing.
    var adapter: FileListAdapter? = null
        private set

    // The hosting activity, cast in onCreate; it is asked about pick mode and told when selection
    // mode changes.
    private lateinit var delegate: Delegate

    companion object {
        /**
         * The presenter reads this Bundle in onCreate; describer is stored as a Serializable and
         * may be null.
         */
        fun newInstance(level: Int, type: Int, describer: FileDescriber? = null): CloudBagFragment {
            return CloudBagFragment().apply {
                val b = Bundle()
                b.putInt("INTENT_KEY", level)
                b.putInt("INTENT_LEVEL", type)
                b.putSerializable("INTENT_FILE_DESCRIBE", describer as Serializable?)
                arguments = b
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requireArguments throws if the fragment was created without newInstance or some other
        // arguments Bundle.
        presenter = FileActionPresenter(this, requireArguments())
        delegate = getActivity() as Delegate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()

        // Pull-to-refresh stays on only when presenter.isNotPickMode() returns true.
        if (!presenter.isNotPickMode()) {
            disableRefresh()
        }

        requireView().findViewById<View>(R.id.searchView).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.parentPCPromote).setOnClickListener(
            this
        )
        val actionView = requireView().findViewById<FileSelectActionView>(R.id.bottomActionView)
        // The confirm button passes the current activity to the controller's submit; nothing
        // happens once the fragment is detached.
        actionView.setListener(object:  FileSelectActionView.ConfirmListener {
            override fun onConfirm() {
                getActivity()?.let {
                    val controller = presenter.getController()
                    controller?.submit((it as Activity))
                }
            }
        })

        // The bottom bar listens to the controller only when config mode is 2 and confirmPosition
        // is 2.
        val config = presenter.getController()?.config
        if (config != null && config.mode == 2 && config.confirmPosition == 2) {
            presenter.getController()?.addListener(requireView().findViewById<FileSelectActionView>(R.id.bottomActionView))
        }

        // The first page is requested after the adapter exists, so onListLoaded has a list to
        // fill.
        presenter.reloadFirstPage()

        val searchView = requireView().findViewById<View>(R.id.searchView)
        // The search entry is shown only when the presenter allows folder creation.
        searchView.visibility = if (presenter.canCreateFolder()) View.VISIBLE else View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_file_cloud_selection, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter when the fragment itself is destroyed, not when only its view is.
        presenter.destroy()
    }

    // The promote row opens a web page, and the search row opens BagSearchActivity with the
    // controller id and the current level; clicks after detach are ignored.
    override fun onClick(v: View) {
        EventDispatcher.onViewClick(v)
        getActivity()?.also {
            when (v.id) {
                R.id.parentPCPromote -> {
                    BridgeWebActivity.open(it, "https://mp.weixin.qq.com/s/Lx75zvohglx1smh7rxv7IQ", isHandlerWebResourceRequest = false, noShare = false)
                }
                R.id.searchView -> {
                    presenter.getController()?.let { controller ->
                        BagSearchActivity.start(it, controller.getId(), presenter.getLevel())
                    }
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        presenter.onItemClick(adapter, view, position)
    }

    override fun onItemLongClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ): Boolean {
        return presenter.onItemLongClick(adapter, view, position)
    }

    // The three buttons exist only after the popup has been built, so this has no effect before
    // the first selection.
    override fun onSelectionChanged(canRename: Boolean, canMove: Boolean, canDelete: Boolean) {
        renameView?.let {
            it.isEnabled = canRename
        }
        moveView?.let {
            it.isEnabled = canMove
        }
        deleteView?.let {
            it.isEnabled = canDelete
        }
    }

    // Edits the shown list in place by type: 1 inserts, 2 removes, 4 replaces equal entries; any
    // other type only redraws.
    override fun onFilesLoaded(fileDescribers: List<FileDescriber>, type: Int) {
        val actualData = adapter?.data ?: return
        when(type) {
            1 -> {
                // Walking backwards and inserting at the front keeps the incoming order within
                // folders and within files. For example, input [F1, a, F2] with list [X, y] gives
                // [F2, X, y], then [F2, X, a, y], then [F1, F2, X, a, y].
                for (i in fileDescribers.size -1 downTo 0) {
                    val describer = fileDescribers[i]
                    if (!describer.isFolder) {
                        // 文件插在所有文件夹之后
                        var current = 0
                        // Counts the folders at the head of the list, stopping at the first file,
                        // so that the new file goes right after them.
                        for (file in actualData) {
                            if (file.isFolder) {
                                current += 1
                            } else break
                        }
                        actualData.add( current, describer)
                    } else {
                        actualData.add(0, describer)
                    }
                }
            }
            2 -> {
                // Removal and the lookup below both match by equals, so entries the list does not
                // contain are skipped.
                actualData.removeAll(fileDescribers)
            }
            4 -> {
                for (describer in fileDescribers) {
                    val index = actualData.indexOf(describer)
                    if (index >= 0) {
                        actualData[index] = describer
                    }
                }
            }
        }

        // Redraws everything, because positions may have moved anywhere in the list.
        adapter?.notifyDataSetChanged()
    }

    // Ends both the load-more and refresh spinners so the user can retry; nothing runs when the
    // fragment is no longer added.
    override fun onError(e: Throwable) {
        if (isFragmentAdded()) {
            adapter?.run {
                this.setEnableLoadMore(true)
                this.loadMoreComplete()
            }
            view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()

            // The toast depends on whether the network is reachable right now, not on the error
            // itself.
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(R.string.network_unavailable)
            } else {
                ToastUtils.show(R.string.app_request_error)
            }
        }
    }

    // Shows the storage bar, sets the progress line (animated when change is true) and prints the
    // used and total sizes; it needs the view to exist.
    override fun onProgress(change: Boolean, cur: Long, total: Long) {
        view?.findViewById<LinearLayout>(R.id.parentStorageView)?.let {
            it.visibility = View.VISIBLE
            val lineProgress: LineProgress? = requireView().findViewById(R.id.lineProgress)
            lineProgress?.let { progress ->
                val scale = maxOf(total, cur) / Int.MAX_VALUE + 1
                // Values are divided down so they fit in an Int. For example, total 5,000,000,000
                // gives scale 5,000,000,000 / 2,147,483,647 + 1 = 3 and a total of 1,666,666,666,
                // while any value up to Int.MAX_VALUE gives scale 1.
                progress.setTotal((total / scale).toInt())
                if (change) {
                    progress.animateProgress((cur / scale).toInt())
                } else {
                    progress.setProgress((cur / scale).toInt())
                }
            }

            val textView = requireView().findViewById<TextView>(R.id.tvUsage)
            textView?.run {
                this.text = String.format("%s/%s", ContentUtils.formatFileSize(cur),
                    ContentUtils.formatFileSize(total))
            }
        }
    }

    // Builds the adapter, empty view, refresh and paging hooks, and the scroll listener. It must
    // run before the first load, because the callbacks work on this adapter.
    private fun setupRecyclerView() {
        // Without a controller no adapter is made, so the list stays empty.
        if (presenter.getController() == null) return

        val recyclerView: RecyclerView = requireView().findViewById(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).overScrollMode = View.OVER_SCROLL_NEVER
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null

        // The adapter starts with an empty list, and loaded pages replace it or are appended to
        // it.
        val adapter = FileListAdapter(Lists.newArrayList())
        this.adapter = adapter
        adapter.apply {
            presenter.getController()?.config?.let {
                this.setShowSender(it.isNeedShowSenderName())
                this.setSelectModeType(it.mode)
            }
            this.setOnItemClickListener(this@CloudBagFragment)
            // Long press, which starts selection mode through the presenter, is wired only outside
            // pick mode.
            if (!delegate.isPickMode()) {
                this.onItemLongClickListener = this@CloudBagFragment
            }
            this.setEnableLoadMore(true)
            this.setLoadMoreSize(1)
            this.setDefaultPageSize(5)

            // The empty view shows in place of the rows while the folder has none.
            FileActionEmptyView(requireContext()).run {
                // The non-null assertion relies on the controller check at the top of this method.
                setData(presenter.getController()!!.config,
                    presenter.getUploadType(), presenter.getLevel(), !delegate.isPickMode())
                this@apply.setEmptyView(this)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).isEnabled = true
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(presenter)
        adapter.setOnLoadMoreListener(presenter, requireView().findViewById<RecyclerView>(R.id.recyclerView))

        // For one second after setup, reaching the top does not bring the storage bar back.
        ContentUtils.postDelayed2(Runnable {
            updateStatics  = false
        }, 1000)

        // Paging and refresh are driven by the presenter, which is registered as both listeners
        // above.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(ScrollListener())
    }

    // Runs only on the first resume, so returning from another screen does not clear the selection
    // again.
    override fun onResume() {
        super.onResume()
        if (firstResume) {
            firstResume = false
            // Passing -1 starts selection mode with no row selected, because selectItem only marks
            // positions of 0 or more.
            if (presenter.shouldStartSelectMode()) {
                presenter.getController()?.clearAll()
                switchSelectMode(2, -1)
            }
        }
    }

    // A positive type appends a page, and 0 replaces the whole list and ends the refresh spinner;
    // negative types are ignored.
    override fun onListLoaded(response: MediaListResponse, type: Int) {
        val files = response.bagFiles
        if (type > 0) {
            adapter?.addData(files)
            if (!response.isHasMore) {
                adapter?.loadMoreEnd()
            } else {
                adapter?.loadMoreComplete()
            }
        } else if (type == 0) {
            // When more pages remain after a reload, load-more is left as it was.
            adapter?.setNewData(files)
            if (!response.isHasMore) {
                adapter?.run {
                    this.setEnableLoadMore(true)
                    this.loadMoreEnd()
                }
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        }
    }

    // Type 1 leaves selection mode and type 2 enters it at the given position; the delegate is
    // told of every type, including others.
    override fun switchSelectMode(type: Int, integer: Int?) {
        // Leaving clears every selected flag, hides the popup, removes the margin kept for it and
        // re-enables refresh.
        if (type == 1) {
            val currentAdapter = adapter ?: return
            val list = currentAdapter.data ?: return
            list.forEach {
                it.setSelected(false)
            }
            currentAdapter.setSelectMode(false)
            popup?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }

            val param = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.layoutParams as LinearLayout.LayoutParams
            param.bottomMargin = 0
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).layoutParams = param

            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).isEnabled = true
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(presenter)

        } else if (type == 2) {
            // The action popup is shown only when config mode is 1.
            selectItem(integer)
            presenter.getController()?.config?.let {
                if (it.mode == 1) {
                    showMultipleChoosePop(integer)
                }
            }
        }
        delegate.onSelectModeChanged(type)
    }

    // Keeps at most one row selected, then turns on selection mode and turns off refresh.
    private fun selectItem(position: Int?) {
        val currentAdapter = adapter ?: return
        val list = currentAdapter.data ?: return
        list.forEach { it.setSelected(false) }
        if (position != null && position >= 0) {
            currentAdapter.getItem(position)?.setSelected(true)
        }
        currentAdapter.setSelectMode(true)
        disableRefresh()
    }

    // The popup is built once and then reused; its rename button's tag carries the row that rename
    // acts on.
    private fun showMultipleChoosePop(position: Int?) {
        if (popup == null) {
            popup = CommonPopupWindow.BasePopupWindow.Builder(getActivity())
                .setOutsideTouchable(false)
                .setFocusable(false)
                .setAnimationStyle(R.style.animation_from_bottom)
                .setWidth(ContentUtils.getScreenWidth(requireActivity()))
                .setDimAmount(1.0f)
                .build()
            popup!!.setContentView(createMultipleContentView())
        }
        // A null or negative position keeps the tag from an earlier selection.
        if (position != null && position >= 0) {
            renameView?.tag = position
        }

        val popupContentView: View = popup!!.contentView
        val popupHeight = popupContentView.measuredHeight

        val param = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.layoutParams as LinearLayout.LayoutParams
        // The bottom margin on the list matches the popup height, so the last rows are not hidden
        // behind it.
        param.bottomMargin = popupHeight
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).layoutParams = param
        popup?.showAtBottom(getActivity())
    }

    // Turns off the gesture, stops any refresh in progress and removes the listener;
    // switchSelectMode with type 1 puts them back.
    private fun disableRefresh() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).isEnabled = false
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(null)
    }

    // These stay null until the popup content is first created.
    private var renameView: TextView? = null
    private var moveView: TextView? = null
    private var deleteView: TextView? = null

    // Set each time the delete dialog opens, and it picks that dialog's message.
    private var hasFolderSelected: Boolean = false
    private fun createMultipleContentView(): View {
        val parent =
            LayoutInflater.from(context).inflate(R.layout.view_multiple_choose1, null)
        renameView = parent.findViewById(R.id.tvRename)
        moveView = parent.findViewById(R.id.tvMove)
        deleteView = parent.findViewById(R.id.tvDel)

        parent.findViewById<TextView>(R.id.tvRename)?.clickWithTrigger {
            showRenameDialog()
        }
        parent.findViewById<TextView>(R.id.tvMove)?.clickWithTrigger {
            val currentActivity = getActivity() ?: return@clickWithTrigger
            val list = adapter?.data ?: return@clickWithTrigger

            // The selected entries reach MoveFileActivity through ParamStore, under the key that
            // is also passed to the activity.
            val selectedFiles = Lists.newArrayList(ContentUtils.filterList(list) { it.isSelected })
            ParamStore.put(ParamStore.KEY_MOVE_FILES, selectedFiles)

            // Whatever that activity returns reaches the presenter through onActivityResult.
            MoveFileActivity.start(
                currentActivity, presenter.getController()!!.getId(),
                ParamStore.KEY_MOVE_FILES, 1024)
        }
        parent.findViewById<TextView>(R.id.tvDel)?.clickWithTrigger {
            showDeleteDialog()
        }

        return parent
    }

    // Returns "" when there is no tagged row or no adapter.
    private fun getFileNameWithoutExtension(): String {
        val describer = adapter?.getItem(renameView?.tag as Int? ?: return "") ?: return ""
        var fileName = describer.name

        // Cuts at the first dot, so a file "a.tar.gz" yields "a"; folder names are kept whole.
        val lastIndex = fileName.indexOf(".")
        if (lastIndex != -1 && !describer.isFolder) {
            fileName = fileName.substring(0, lastIndex)
        }
        return fileName
    }

    // The dialog is filled with the name without its suffix, and the suffix is added back on
    // confirm. An event is recorded each time the dialog opens.
    private fun showRenameDialog() {
        StatService.onEvent(context, "file_rename_success", getString(R.string.file_rename_success))
        InputDialogService.peekInstance()
            .createDialog(requireContext())
            .setTitle(R.string.file_rename)
            .setHint(R.string.input_new_file_name, null)
            .setDefaultText(getFileNameWithoutExtension())
            .setInputType(17, false)
            .setNegativeButton(R.string.cancel, CancelRenameListener())
            .setPositiveButton(R.string.confirm, object : InputDialogListener {
                override fun onInput(dialog: InputDialog, result: String) {
                    val current = renameView?.tag as Int? ?: return
                    val describer = adapter?.getItem(current) ?: return

                    // The suffix is everything after the first dot, matching
                    // getFileNameWithoutExtension. For example, "a.tar.gz" gives "tar.gz", and
                    // input "b" becomes "b.tar.gz".
                    var suffix: String? = null
                    if (!describer.isFolder) {
                        val oldName = describer.name
                        if (oldName.contains(".")) {
                            suffix = oldName.substring(oldName.indexOf(".") + 1)
                        }
                    }

                    // A name that is blank after trimming is refused, and the dialog stays open.
                    val newName = result.trim()
                    if (TextUtils.isEmpty(newName)) {
                        ToastUtils.show(R.string.file_name_not_null)
                        return
                    }

                    val finallyName = StringBuilder().append(newName)
                        .append(if (TextUtils.isEmpty(suffix)) "" else ".${suffix!!}")
                        .toString()

                    // The dialog is closed only when the presenter runs this callback.
                    presenter.renameFile(RenameFileRequest(describer.id, finallyName), Runnable {
                        dialog.dismiss()
                    })
                }
            })
            .show((activity as FragmentActivity).supportFragmentManager, "FileRenameDialog")
    }

    // Only closes the dialog; nothing is deleted.
    private class CancelDeleteListener : DialogClickListener {
        override fun onClick(dialog: CommonDialog) {
            dialog.dismiss()
        }
    }

    private class CancelRenameListener : InputDialogListener {
        override fun onInput(dialog: InputDialog, result: String) {
            dialog.dismiss()
        }
    }

    // Asks for confirmation, then deletes the selected entries through the presenter, which closes
    // the dialog through the callback. An event is recorded each time the dialog opens.
    private fun showDeleteDialog() {
        StatService.onEvent(context, "file_delete_success", getString(R.string.file_delete_success))
        // Any selected folder switches the message to the folder warning.
        hasFolderSelected = adapter?.data?.any { it.isSelected && it.isFolder } ?: false
        CommonDialogService.peekInstance()
            .createDialog(requireContext())
            .setTitle(R.string.dialog_prompt)
            .setMessage(if (hasFolderSelected) R.string.delete_include_folder else R.string.delete_data_to_transh)
            .setNegativeButton(R.string.cancel, CancelDeleteListener())
            .setPositiveButton(R.string.confirm, object : DialogClickListener {
                override fun onClick(dialog: CommonDialog) {
                    presenter.deleteSelected(Runnable {
                        dialog.dismiss()
                    })
                }
            })
            .show((activity as FragmentActivity).supportFragmentManager, "ConfirmDeleteDialog")
    }

    // Results, including those from the move screen, are passed to the presenter.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        presenter.onActivityResult(requestCode, resultCode, data)
    }

    // Built lazily in showMultipleChoosePop and dismissed when selection mode ends.
    private var popup: CommonPopupWindow.BasePopupWindow? = null

    // True while a show or hide animation of the storage bar is running; set by AnimationListener.
    private var animating: Boolean = false

    // 初始化后的一段时间内滚动到顶部不重新显示容量
    private var updateStatics: Boolean = true
    // Scroll distances up to this many pixels do not hide the storage bar.
    private val touchSlop: Int =  ViewConfiguration.get(Starter.getContext()).scaledTouchSlop

    // Holds the bar's state after its last animation finished; it does not change during an
    // animation.
    private var storageVisible: Boolean = true

    // Makes the selection-mode check in onResume run only once.
    private var firstResume: Boolean = true

    // Hides the storage bar when the user scrolls down and shows it again at the top of the list.
    inner class ScrollListener: RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // Only downward scrolls, with dy positive, beyond touch slop can hide the bar.
            if (abs(dy) > touchSlop &&  dy > 0 &&
                !animating && //动画结束前不再触发
                storageVisible) //容量未隐藏 才需要隐藏
            {
                hideStorage(requireView().findViewById<LinearLayout>(R.id.parentStorageView))
            }

            // This triggers on scroll events while at the top and the bar is hidden or moving.
            if (!recyclerView.canScrollVertically(-1) && //滚动到顶部
                (!storageVisible || animating) &&
                !updateStatics)
            {
                // During an animation, one later try is scheduled, and it checks the flags again
                // when it runs.
                if (!animating) {
                    showStorage(view?.findViewById<LinearLayout>(R.id.parentStorageView))
                } else {
                    // If an animation is running, one show is retried after 200 ms, when the bar
                    // is then hidden and still.
                    ContentUtils.postDelayed2(ShowStorageRunnable(), 200)
                }
            }
        }

        /**
         * Slides the bar from its own height offset back to 0 over 200 ms; it does nothing when
         * the view is null or already destroyed.
         */
        private fun showStorage (view: View?) {
            view?.let {
                if (!isViewDestroyed) {
                    val animator = AnimatorUtils.createAnimator(it, 0f,
                        0f, it.height.toFloat(), 0f)
                    animator.addListener(AnimationListener(it, true))
                    animator.setDuration(200).start()
                }
            }
        }

        /**
         * Reads the flags when it runs, so it shows the bar only if the bar is still hidden and
         * still.
         */
        inner class ShowStorageRunnable: Runnable {
            override fun run() {
                if (!storageVisible && !animating) {
                    showStorage(view?.findViewById<LinearLayout>(R.id.parentStorageView))
                }
            }
        }

        /**
         * Slides the bar down by its own height over 200 ms; the view must not be null.
         */
        private fun hideStorage(view: View) {
            val animator = AnimatorUtils.createAnimator(view, 0f,
                0f, 0f, view.height.toFloat())
            animator.addListener(AnimationListener(view, false))
            animator.setDuration(200).start()
        }

    }

    // Keeps animating and storageVisible in line with the bar's animations; show is the state to
    // record when one ends.
    inner class AnimationListener(view: View, private val show: Boolean): AnimatorListenerAdapter () {
        override fun onAnimationStart(animation: Animator) {
            animating = true
        }

        /**
         * storageVisible changes only here, so it matches what the last finished animation did.
         */
        override fun onAnimationEnd(animation: Animator) {
            animating = false
            storageVisible = show
        }
    }


    // Implemented by the host activity, which onCreate casts to this type.
    interface Delegate {
        fun onOpenFolder(type: Int, describer: FileDescriber?)

        fun onFragmentRemoved(level: Int, fragment: Fragment)
        fun onSelectModeChanged(type: Int)
        /**
         * In pick mode long press is not wired, and the empty view is told so.
         */
        fun isPickMode(): Boolean

    }

}
