/*
 * Searches files by keyword and file type within a file-action session, found by an integer key in
 * the launch intent, and shows the results as a paged list. onCreate looks up the session, shows
 * or hides views by the session mode, and wires up the list and the search box. Every search goes
 * through requestPage, which builds a SearchRequest with finishRefresh and hands the response to
 * bindResults, or on error to finishLoadMore. The fields page and sortMode are shared state:
 * requestPage sets them before each request, and bindResults and finishLoadMore read page
 * afterwards.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.mobstat.StatService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.module.facade.base.ui.BaseActivity
import com.common.module.region.DensityUtils
import com.common.module.view.ToastHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ixravel.core.network.MediaType
import com.ixravel.core.observable.ValueListener.ValueListenerBase
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.facade.FileManagerFacade
import com.ixravel.logic.http.request.file.SearchRequest
import com.ixravel.logic.http.response.media.MediaListResponse
import com.ixravel.logic.model.media.FileDescriber

import java.net.URLEncoder

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView
import org.ixnozo.blackboard.android.support.file.fileexplorer.browse.FileBrowser
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig
import org.ixnozo.blackboard.android.ui.widget.EditSearchView

/**
 * The activity is its own click, item-tap, load-more and pull-to-refresh listener. It also
 * registers with the session as a SelectUploadable.
 */
class BagSearchActivity : BaseActivity(), View.OnClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, OnRefreshListener, FileActionManager.SelectUploadable {

    /**
     * Index of the page last requested. Page 0 replaces the list in bindResults, and higher pages
     * append to it.
     */
    private var page: Int = 0
    //文件类型 1：文档；2：图片；4 音频；8：视频
    private var sortMode: Int = 0
    private var mAdapter: FileListAdapter? = null
    private lateinit var session: FileActionManager

    /**
     * The one backing list, handed to the adapter at construction and to FileBrowser.openFile. It
     * is changed in place, followed by notifyDataSetChanged.
     */
    private val files = ArrayList<FileDescriber>()

    /**
     * Read from the intent on every access. It is -1 when the extra is missing.
     */
    val sessionKey:Int
     get(){
       return intent.getIntExtra("INTENT_SESSION_KEY", -1)
     }

    /**
     * When this is 16, bindResults keeps only Excel entries.
     */
    override val sortType:Int
        get() = intent.getIntExtra("INTENT_SORT", 0)

    private var fileOperator: FileBrowser? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bag_search)

        val foundSession = FileActionManager.getById(sessionKey)
        // A throwaway session is assigned before finishing so the lateinit field is initialised.
        // onDestroy still runs and calls session.removeSelectable, which would otherwise throw
        // UninitializedPropertyAccessException.
        if (foundSession == null) {
            session = FileActionManager(FileActionConfig.Builder().build())
            finish()
            return
        }
        session = foundSession

        sortMode = sortType

        // Paired with removeSelectable in onDestroy.
        session.addSelectable(this, this)
        // Mode 2 is multi-select: the confirm bar submits the session, and the bar is registered
        // as a session listener.
        if (session.config.mode == 2) {
            findViewById<FileSelectActionView>(R.id.fileSelectActionView).visibility = View.VISIBLE

            findViewById<FileSelectActionView>(R.id.fileSelectActionView).setListener(object : FileSelectActionView.ConfirmListener {
                override fun onConfirm() {
                    session.submit(this@BagSearchActivity)
                }
            })
            session.addListener(findViewById<FileSelectActionView>(R.id.fileSelectActionView))
        }else{
            findViewById<FileSelectActionView>(R.id.fileSelectActionView).visibility = View.GONE
        }

        // The type tabs are shown only in mode 1. The result list stays hidden until bindResults
        // receives a response.
        if (session.config.mode == 1) {
            findViewById<LinearLayout>(R.id.llSortWrapper).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.llSortWrapper).visibility = View.GONE
        }

        findViewById<RelativeLayout>(R.id.rlListWrapper).visibility = View.GONE

        findViewById<EditSearchView>(R.id.editSearchView).setSearchHint(getString(R.string.search))
        // Must run after the session is assigned, because the adapter setup reads session.config.
        onForeground()
        onBackground()

        // Used only for item taps outside modes 2 and 16.
        fileOperator = FileBrowser(this@BagSearchActivity)

    }

    override fun onDestroy() {
        super.onDestroy()

        session.removeSelectable(this@BagSearchActivity, this)
    }

    private fun onForeground() {
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true); //设置RecyclerView的大小不会改变
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this@BagSearchActivity) //设置为垂直列表
        findViewById<RecyclerView>(R.id.recyclerView).overScrollMode = View.OVER_SCROLL_NEVER
        mAdapter = FileListAdapter(files)
        mAdapter!!.setShowSender(session.config.isNeedShowSenderName())
        mAdapter!!.setOnItemClickListener(this@BagSearchActivity)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Shown by the adapter whenever the files list is empty, including after a search with no
        // hits.
        mAdapter!!.setEmptyView(BlankFillView(this@BagSearchActivity)
                .setImageResource(R.drawable.img_100px_search)
                .setContentText(getString(R.string.search_file_empty_hint)))

        // The adapter calls onLoadMoreRequested when the list is scrolled to its end.
        mAdapter!!.setOnLoadMoreListener(this@BagSearchActivity, findViewById<RecyclerView>(R.id.recyclerView))
        mAdapter!!.setEnableLoadMore(true)
        // Shows selection state on items only in mode 2.
        mAdapter!!.setSelectMode(session.config.mode == 2)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).isEnabled = true
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this@BagSearchActivity)//刷新监听
    }

    private fun onBackground() {

        findViewById<EditSearchView>(R.id.editSearchView).setOnClickListener(this@BagSearchActivity)

        findViewById<EditSearchView>(R.id.editSearchView).setOnCloseSearchListener(object : EditSearchView.OnCloseSearchListener {
            // In mode 1, closing while results are shown (tabs hidden) goes back to the type tabs
            // instead of leaving. In any other case the activity finishes.
            override fun onClose() {
                val config = session.config
                if (findViewById<LinearLayout>(R.id.llSortWrapper).visibility == View.GONE && config.mode == 1) {
                    findViewById<LinearLayout>(R.id.llSortWrapper).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rlListWrapper).visibility = View.GONE
                } else {
                    finish()
                }
            }
        })

//        file types filter
        findViewById<TextView>(R.id.tvDoc).setOnClickListener(this@BagSearchActivity)
        findViewById<TextView>(R.id.tvAudio).setOnClickListener(this@BagSearchActivity)
        findViewById<TextView>(R.id.tvPic).setOnClickListener(this@BagSearchActivity)
        findViewById<TextView>(R.id.tvVideo).setOnClickListener(this@BagSearchActivity)

        //搜索
        findViewById<EditSearchView>(R.id.editSearchView).setKeyDelegate(object : EditSearchView.KeyDelegate {
            override fun onSearch(editText: EditText) {
                // An empty keyword only shows a toast. Otherwise the search restarts at page 0
                // with the current sortMode.
                if (TextUtils.isEmpty(findViewById<EditSearchView>(R.id.editSearchView).searchText)) {
                    ToastHelper.ToastUtils.show(R.string.search_no_key)
                    return
                }
                requestPage(sortMode, 0)
            }
        })

    }

    /**
     * Each tab starts a fresh search at page 0 with its type value; for example, tvPic gives
     * sortMode 2, which finishRefresh maps to IMAGE.
     */
    override fun onClick(v: View) {
        EventDispatcher.onViewClick(v)
        when (v.id) {
            R.id.tvDoc//文档
            -> requestPage(1, 0)
            R.id.tvPic//图片
            -> requestPage(2, 0)
            R.id.tvAudio//音频
            -> requestPage(4, 0)
            R.id.tvVideo//视频
            -> requestPage(8, 0)
        }
    }

    /**
     * sortMode and page are stored before the call so that finishRefresh and the callbacks see the
     * values of this request. Responses that arrive after the activity is destroyed are dropped.
     */
    private fun requestPage(sort: Int, mPage: Int) {
        if (isActivityDestroyed) return
        findViewById<EditSearchView>(R.id.editSearchView).showKeyboard()
        this.sortMode = sort;
        this.page = mPage;
        // Despite its name, finishRefresh only builds the request from the keyword, session and
        // sortMode.
        val request = finishRefresh()
        FileManagerFacade.getInstance().searchFiles(mPage, request).subscribe(object : ValueListenerBase<MediaListResponse>() {

            override fun onValue(value: MediaListResponse) {
                if (isActivityDestroyed.not())
                    bindResults(value);
            }

            // A failure only ends the loading indicators and rolls page back. The list keeps its
            // current contents.
            override fun onError(e: Throwable) {
                if (isActivityDestroyed.not()) finishLoadMore()

            }
        })

    }

    override//加载更多
    /**
     * Asks for page + 1. If that request fails, finishLoadMore steps page back, so the next scroll
     * retries the same page.
     */
    fun onLoadMoreRequested() {
        requestPage(sortMode, page + 1);
    }

    override//刷新下拉
    fun onRefresh(refreshLayout: RefreshLayout) {
        requestPage(sortMode, 0);
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        mAdapter ?: return

        // Taps on positions with no item are ignored.
        val item = mAdapter!!.getItem(position) as FileDescriber? ?: return

        val selected = item!!.isSelected
        val config = session.config
        if (config.mode == 2) {
            // Adding is blocked once the session cannot take more, but deselecting is always
            // allowed.
            if (!selected && !session.canAddMore()) {
                ToastHelper.ToastUtils.show(DensityUtils.getString(R.string.selected_number_reach_top, session.maxCount))
                return
            }
            // The session is updated first and the item's flag is flipped next, so both agree.
            // Only that row is redrawn.
            session.updateDescriber(item, !selected)
            item!!.isSelected = item!!.isSelected.not()
            adapter.notifyItemChanged(position)
        }else if (config.mode == 16) {
            // Mode 16 accepts only items whose fileType is DOCUMENT.
            if (item.fileType != "DOCUMENT") {
                ToastHelper.ToastUtils.show(R.string.unsupport_type)
            } else {
                session.updateDescriber(item, !selected)

                // The item id is replaced with the URL-encoded url before the upload screen opens
                // with the same session key and sort.
                item.id = URLEncoder.encode(item.url)
                UploadAttachmentActivity.start(this, sessionKey, sortType)
            }
        } else {
            //打开文件操作的处理类
            fileOperator!!.openFile(item, files, 272, false)
        }

    }

    /**
     * Turning load-more off and on again resets the adapter's load-more footer so that a later
     * scroll can trigger another load.
     */
    private fun refreshLoadMore() {
        mAdapter?.setEnableLoadMore(false);
        mAdapter?.setEnableLoadMore(true);
    }


    /**
     * 请求结束
     */
    private fun finishLoadMore() {

        // Rolls back the increment made by onLoadMoreRequested, e.g. a failed page 3 leaves page
        // at 2. Page 0 stays 0.
        if (page > 0) {
            --page;
        }
        refreshLoadMore();
        mAdapter?.loadMoreComplete()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh();
    }

    /**
     * 显示加载后的列表
     */
    private fun bindResults(results: MediaListResponse?) {
        // The stats event is logged for every response, a null one included, because it comes
        // before the null check.
        StatService.onEvent(this, "file_search", getString(R.string.file_search))
        results ?: return

        // Page 0 starts a new result set; later pages append.
        if (page == 0) {
            files.clear()
        }

        if (results!!.getBagFiles() != null) {
            // With sort 16, non-Excel entries are removed from the response list in place before
            // appending. For example, 5 results of which 2 are Excel add 2 rows.
            if (intent.getIntExtra("INTENT_SORT", 0) == 16) {
                //目前只筛选excel文件
                val iterator = results.getBagFiles().iterator()
                while (iterator.hasNext()) {
                    val describer = iterator.next()
                    if (describer.mediaType !== FileDescriber.MediaType.EXCEL) {
                        iterator.remove()
                    }
                }
            }
            files.addAll(results.getBagFiles())
        }
        mAdapter!!.notifyDataSetChanged()
        // Any response switches the view from the type tabs to the result list.
        findViewById<LinearLayout>(R.id.llSortWrapper)!!.visibility = View.GONE;
        findViewById<RelativeLayout>(R.id.rlListWrapper)!!.visibility = View.VISIBLE;
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
        // With no more pages the adapter shows its end state; otherwise load-more is re-armed for
        // the next page.
        if (!results!!.isHasMore) {//加载完成
            mAdapter!!.loadMoreEnd()
        } else {
            refreshLoadMore()
        }
        // Clears a load-more still marked as running, so the footer does not stay in its loading
        // state.
        if (mAdapter!!.isLoading) {
            mAdapter!!.loadMoreComplete()
        }
    }

    /**
     * Builds a SearchRequest from the search box text, the session config and sortMode.
     */
    private fun finishRefresh(): SearchRequest {
        var sort = sortMode
        val request = SearchRequest()
        request.keyword = findViewById<EditSearchView>(R.id.editSearchView).searchText
        val config = session.config
        // Classroom storage is used only in mode 1 with a classroomId. Every other case searches
        // private storage.
        if (config.mode == 1 && config.classroomId != null) {
            request.storageType = FileDescriber.StorageType.CLASSROOM
            request.classroomId = config.classroomId
        } else {
            request.storageType = FileDescriber.StorageType.PRIVATE
        }

        if (sort == 16) {
            sort = 16
        }

        // Maps the type values to media types, e.g. 8 gives VIDEO. Values 0 and 16 fall to
        // DOCUMENT.
        when (sort) {
            1 -> request.fileType = MediaType.DOCUMENT
            2 -> request.fileType = MediaType.IMAGE
            4 -> request.fileType = MediaType.AUDIO
            8 -> request.fileType = MediaType.VIDEO
            else -> request.fileType = MediaType.DOCUMENT
        }

        return request
    }

    companion object {
        /**
         * The extra keys here must match the ones read by sessionKey and sortType.
         */
        fun start(from: Activity, sessionKey:Int, sort: Int) {
            val intent = Intent(from, BagSearchActivity::class.java)
            intent.putExtra("INTENT_SESSION_KEY", sessionKey);
            intent.putExtra("INTENT_SORT", sort);
            from.startActivity(intent)
        }
    }
}
