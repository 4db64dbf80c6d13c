/*
 * Shows the trash list a page at a time and lets the user select files and restore or delete them
 * through FileManagerFacade. fetchTrash either replaces the list (cursor 0) or appends to it
 * (cursor above 0), and stores the response cursor for the next page. A long press enters select
 * mode: pull-to-refresh is turned off, a bottom popup with restore and delete buttons appears, and
 * the list is lifted above it. Confirming either action sends the selected ids, then
 * exitMultipleMode restores the layout and the refresh listener, and showUnselectedFiles drops the
 * handled rows. The adapter's selectMode flag, the cursor and the lazily built popup are the state
 * these steps share, and setupRecyclerView must run before any fetch because mAdapter is lateinit.
 */
package org.ixnozo.blackboard.android.features.user.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.common.module.view.ToastHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixravel.core.function.Consumer
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.FileManagerFacade
import com.ixravel.logic.http.response.BooleanResponse
import com.ixravel.logic.http.response.TrashResponse
import com.ixravel.logic.http.response.TrashResponse.TrashFile
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView
import org.ixnozo.blackboard.android.features.user.adapter.TranshAdapter
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.ui.widget.CommonPopupWindow
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.view.setClickListener

/**
 * The fragment is its own item click and long-click listener, so select-mode logic lives in
 * onItemClick and onItemLongClick.
 */
class TranshFragment : BaseFragment() ,
    BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.OnItemLongClickListener{


    private lateinit var mAdapter: TranshAdapter
    /**
     * Backing list given to TranshAdapter when it is built; later loads go through the adapter's
     * setNewData, addData and replaceData rather than this field.
     */
    private var trashFiles : MutableList<TrashFile> = ArrayList()
    /**
     * Paging position taken from the last response; 0 asks for the first page, and fetchTrash
     * treats it as a full reload.
     */
    var cursor = 0L
    /**
     * Built on the first long press and reused for every later selection, so its content view and
     * button listeners are only set once.
     */
    private var multipleChoosePop: CommonPopupWindow? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_file_transh, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the first fetchTrash below, because the response callback uses mAdapter.
        setupRecyclerView()
        view.findViewById<TitleView>(R.id.titleView)
            .setTitleText(R.string.transh_title)
        view.findViewById<TitleView>(R.id.titleView)
            .showBackBtn()
            .setBackBtnPadding(R.string.transh_back)
            .setBackBtnOnClick(Consumer {
                hostActivity?.finish()
                return@Consumer
            })

        view.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Resetting to 0 makes the response take the replace branch of fetchTrash, so
                    // a pull discards the pages loaded so far.
                    cursor = 0L
                    fetchTrash(cursor)
                }
            })
        fetchTrash(cursor)
    }


    private fun setupRecyclerView() {
        // Initialize the list
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        mAdapter = TranshAdapter(trashFiles)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mAdapter)
        mAdapter.setEmptyView(BlankFillView(context)
            .setImageResource(R.drawable.img_100px_search)
            .setContentText(getString(R.string.transh_file_empty_hint)))
        mAdapter.setEnableLoadMore(true)
        mAdapter.setOnItemLongClickListener(this as BaseQuickAdapter.OnItemLongClickListener)
        mAdapter.setOnItemClickListener(this as BaseQuickAdapter.OnItemClickListener)
        // Each load-more request asks for the page after the cursor stored by the previous
        // response.
        mAdapter.setOnLoadMoreListener( object :BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                fetchTrash(cursor)
            }
        }, requireView().findViewById<RecyclerView>(R.id.recyclerView))

    }

    /**
     * A negative requestCursor matches neither branch, so only the cursor is updated; a null
     * response changes nothing, not even the refresh indicator.
     */
    private fun fetchTrash(requestCursor: Long) {
        addSubscription(
            FileManagerFacade.getInstance().queryTrash(requestCursor).subscribe(object : ValueListener.Base<TrashResponse>() {
                override fun onValue(r: TrashResponse?) {
                    if (r != null) {
                        // Stored before branching, so the next load-more continues from this
                        // response whichever branch runs.
                        cursor = r.cursor
                        if (requestCursor > 0) {
                            // Later pages are appended; loadMoreEnd marks the list finished when
                            // the server reports no more, otherwise loadMoreComplete lets the next
                            // scroll trigger another load.
                            mAdapter.addData(r.trashFile as Collection<TrashFile>)
                            if (!r.isHasMore) {
                                mAdapter.loadMoreEnd()
                            } else {
                                mAdapter.loadMoreComplete()
                            }
                        } else if (requestCursor == 0L) {
                            mAdapter.setNewData(r.trashFile)
                            // When the first page is also the last, load-more is ended at once;
                            // when more pages exist no load-more call is made here.
                            if (!r.isHasMore) {
                                mAdapter.setEnableLoadMore(true)
                                mAdapter.loadMoreEnd()
                            }
                            // Called for the first load as well as for pulls, which ends the pull
                            // animation either way.
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                        }
                    }
                }
            })
        )
    }

    /**
     * While already in select mode a long press is consumed with no change. Otherwise the pressed
     * row becomes the only selected one, the popup appears, and the title gains a cancel button
     * that leaves select mode through onBackPressedSupport.
     */
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int): Boolean {
        if (mAdapter.selectMode) {
            return true
        }
        selectItem(position)
        refreshList()
        requireView().findViewById<TitleView>(R.id.titleView)
            .setRightTextBtn(R.string.cancel, Consumer {
                onBackPressedSupport()
                return@Consumer
            })
        return true
    }

    private fun selectItem(position: Int?) {
        // Every flag is cleared first, so entering select mode never keeps choices from an earlier
        // pass.
        mAdapter.data.forEach { item: TrashFile -> item.isSelected = false }
        // A null or negative position leaves nothing selected, but select mode is still switched
        // on below.
        if (position != null && position >= 0) {
            val trashFile = mAdapter.getItem(position) as TrashFile?
            trashFile?.isSelected = true
        }
        mAdapter.selectMode = true
        // Without this, a pull during selection would reload the first page and replace the rows
        // being chosen.
        disableRefreshLayout()
    }

    /**
     * 关闭刷新
     */
    private fun disableRefreshLayout() {
        // The listener is removed as well as the view disabled; exitMultipleMode installs a new
        // one when leaving select mode.
        view?.let { v ->
            v.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.let { refreshLayout ->
                refreshLayout.isEnabled = false
                refreshLayout.finishRefresh()
                refreshLayout.setOnRefreshListener(null)
            }
        }
    }


    // Shows the multiple-choice popup and lifts the list above it
    private fun refreshList() {
        if (multipleChoosePop == null) {
            multipleChoosePop = CommonPopupWindow.Builder(activity)
                .setFocusable(false)
                .setOutsideTouchable(false)
                .setAnimationStyle(R.style.animation_from_bottom)
                .setWidth(ContentUtils.getScreenWidth(context))
                .setDimAmount(1f)
                .build()
            multipleChoosePop!!.setContentView(createMultipleContentView())
        }
        // The bottom margin is set to the popup content's measured height so the last rows are not
        // hidden beneath the popup.
        val contentHeight = multipleChoosePop!!.contentView.measuredHeight
        val layoutParams = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).layoutParams as LinearLayout.LayoutParams
        layoutParams.bottomMargin = contentHeight
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).layoutParams = layoutParams
        multipleChoosePop?.showAtBottom(activity)
    }

    /**
     * Both popup buttons open a confirmation dialog rather than acting at once.
     */
    private fun createMultipleContentView(): View = LayoutInflater.from(hostContext).inflate(R.layout.view_transh_pop, null).apply {
        findViewById<TextView>(R.id.tvReverse)?.let { it.setClickListener { promptReverse() } }
        findViewById<TextView>(R.id.tvDel)?.let { it.setClickListener { promptDelete() } }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val transhAdapter = adapter as TranshAdapter
        val trashFile = transhAdapter.getItem(position) as TrashFile?
        if (trashFile != null) {
            // Outside select mode a tap does nothing; inside it, it flips that row's flag and
            // redraws only that row.
            if (transhAdapter.selectMode) {
                trashFile.isSelected = !trashFile.isSelected
                adapter.notifyItemChanged(position)
            }
        }
    }

    private fun promptDelete() {
        CommonDialogService.peekInstance().createDialog(hostContext)
            .setTitle(R.string.dialog_prompt)
            .setMessage(R.string.delete_data)
            .addButton(
                R.string.cancel,
                object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        dialog.dismiss()
                    }
                })
            .addButton(
                R.string.confirm,
                object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        // The dialog is closed through the success callback, so on failure it
                        // stays open beside the failure toast.
                        deleteSelected { dialog.dismiss() }
                    }
                })
            .show((hostActivity as FragmentActivity).supportFragmentManager, "DeletePop")
    }

    private fun promptReverse() {
        CommonDialogService.peekInstance().createDialog(hostContext)
            .setTitle(R.string.dialog_prompt)
            .setMessage(R.string.reverse_data)
            .addButton(
                R.string.cancel,
                object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        dialog.dismiss()
                    }
                })
            .addButton(
                R.string.confirm,
                object : DialogClickListener {
                    override fun onClick(dialog: CommonDialog) {
                        reverseSelected { dialog.dismiss() }
                    }
                })
            .show((hostActivity as FragmentActivity).supportFragmentManager, "ReversePop")

    }

    /**
     * 批量删除
     * @param onSuccess Runnable
     */
    fun deleteSelected(onSuccess: Runnable?) {
        // The same list object is used after the response to decide which rows to keep.
        val items = mAdapter.data
        // Only ids of rows whose isSelected flag is set are sent.
        val ids = ContentUtils.filterAndMap(items, { file: TrashFile -> file.isSelected }, { file: TrashFile -> file.id })
        addSubscription(
            FileManagerFacade.getInstance().deleteTrashFiles(ids).subscribe(object : ValueListener.Base<BooleanResponse>() {
                override fun onValue(response: BooleanResponse?) {
                    // A response that arrives after the fragment is detached is dropped, so no
                    // toast or view work runs then.
                    if (isDetached) {
                        return
                    }
                    if (response != null) {
                        if (response.isSuccessful) {
                            ToastHelper.show(R.string.common_delete_success)
                            onSuccess?.run()
                            // exitMultipleMode leaves isSelected flags as they are, so
                            // showUnselectedFiles can still tell the handled rows apart.
                            exitMultipleMode()
                            // keep only the unselected files
                            showUnselectedFiles(items)
                        } else {
                            ToastHelper.show(R.string.common_delete_failure)
                        }
                    } else {
                        ToastHelper.show(R.string.common_delete_failure)
                    }
                }
            })
        )
    }

    /**
     * 批量还原
     * @param onSuccess Runnable
     */
    fun reverseSelected(onSuccess: Runnable?) {
        // Same flow as deleteSelected, but the selected ids go to recoverTrashFiles and the toasts
        // report a restore.
        val items = mAdapter.data
        val ids = ContentUtils.filterAndMap(items, { file: TrashFile -> file.isSelected }, { file: TrashFile -> file.id })
        addSubscription(
            FileManagerFacade.getInstance().recoverTrashFiles(ids).subscribe(object : ValueListener.Base<BooleanResponse>() {
                override fun onValue(response: BooleanResponse?) {
                    if (isDetached) {
                        return
                    }
                    if (response != null) {
                        if (response.isSuccessful) {
                            ToastHelper.show(R.string.common_reverse_success)
                            onSuccess?.run()
                            exitMultipleMode()
                            // keep only the unselected files
                            showUnselectedFiles(items)
                        } else {
                            ToastHelper.show(R.string.common_reverse_failure)
                        }
                    } else {
                        ToastHelper.show(R.string.common_reverse_failure)
                    }
                }
            })
        )
    }

    /**
     * 更新列表
     * @param data
     */
    fun showUnselectedFiles(data: List<TrashFile>) {
        // Example: rows A (selected), B, C (selected) produce a list holding only B, with no new
        // request to the server.
        val showList = ArrayList<TrashFile>()
        for (file in data) {
            if (!file.isSelected) {
                showList.add(file)
            }
        }
        mAdapter.selectMode = false
        mAdapter.replaceData(showList)
    }

    fun exitMultipleMode() {
        // Hides the cancel button that onItemLongClick put in the title.
        requireView().findViewById<TitleView>(R.id.titleView).getRightTextBtn().visibility = View.GONE
        mAdapter.selectMode = false
        if (multipleChoosePop != null && multipleChoosePop!!.isShowing) {
            multipleChoosePop!!.dismiss()
        }
        val layoutParams = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).layoutParams as LinearLayout.LayoutParams
        // Undoes the lift applied in refreshList now that the popup is gone.
        layoutParams.bottomMargin = 0
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).layoutParams = layoutParams
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).isEnabled = true
        // Installs the same cursor-resetting listener as onViewCreated, undoing
        // disableRefreshLayout.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object :OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                cursor = 0L
                fetchTrash(cursor)
            }
        })

    }

    /**
     * Returning true consumes the back press in select mode, so the first press only leaves
     * selection and the next one can leave the screen.
     */
    override fun onBackPressedSupport(): Boolean {
        if (mAdapter.selectMode) {
            exitMultipleMode()
            return true
        }
        return false
    }


}
