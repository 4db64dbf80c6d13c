/*
 * Lists local files for a FileActionManager session that is found by an int key passed in the
 * intent, with a sort bitmask choosing the file categories. onCreate wires the session, a
 * throttled click stream, the title and confirm controls, and the list, then asks for read-storage
 * permission before the presenter loads files. onFilesLoaded filters and sorts the results, puts a
 * small-bag entry first and fills the adapter. In checkbox mode, taps toggle paths in the session;
 * otherwise throttled taps submit one path or move to another screen. The activity registers
 * itself as a selectable on the session in onCreate and removes itself in onDestroy.
 */
package org.ixnozo.blackboard.android.support.file.fileAction

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.module.facade.base.ui.ActivityStack
import com.common.module.view.ToastHelper
import com.google.common.collect.Lists
import com.ixravel.commons.ListSorter
import com.ixravel.commons.Logger2
import com.ixravel.core.function.Consumer
import com.ixravel.logic.model.media.FileDescriber
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionsUtil
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView
import org.ixnozo.blackboard.android.mvp.MvpActivity
import org.ixnozo.blackboard.android.support.file.apis.FileCategoryHelper
import org.ixnozo.blackboard.android.support.file.apis.FileCategoryHelper.FileCategoryType
import org.ixnozo.blackboard.android.support.file.fileexplorer.browse.FileBrowser
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig
import org.ixnozo.blackboard.android.support.file.info.FileInfo
import org.ixnozo.blackboard.android.ui.dialog.helper.DialogHelper
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.ui.widget.recyclerview.EmptyRecyclerView

class FileExplorerActivity : MvpActivity<FileScanPresenter>(),
    BaseQuickAdapter.OnItemClickListener, FileActionManager.ActionListener, FileActionManager.SelectUploadable, FileListView<MutableList<FileInfo>> {

    /**
     * This is assigned on every path through onCreate, including the early-exit one, so onDestroy
     * can call removeSelectable without an uninitialized-property error.
     */
    private lateinit var session: FileActionManager
    private var loadingDialog: DialogHelper? = null
    private var adapter: FileListAdapter2? = null
    /**
     * Its categoryHelper is shared with the presenter, which is why onCreate must set the
     * categories before setCategoryAdapter and loadFileList run.
     */
    private val mediaHelper: FileBrowser = FileBrowser(this@FileExplorerActivity)

    // Throttles repeated taps on list items
    private val clickSubject: PublishSubject<Int> = PublishSubject.create()

    companion object {
        private const val INTENT_SESSION_KEY = "INTENT_SESSION_KEY"
        private const val INTENT_SORT = "INTENT_SORT"

        // Any FileExplorerActivity already found on the ActivityStack is finished before the new
        // one starts, so repeated calls do not stack copies of this screen.
        fun start(from: Activity, sessionKey: Int, sort:Int) {
            val activity = ActivityStack.getInstance().findActivity(FileExplorerActivity::class.java)
            if (activity != null) activity.finish()

            val intent = Intent(from, FileExplorerActivity::class.java)
            intent.putExtra(INTENT_SESSION_KEY, sessionKey)
            intent.putExtra(INTENT_SORT, sort)
            from.startActivity(intent)


        }
    }

    override fun createPresenter(): FileScanPresenter {
        return FileScanPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_explorer)

        // When the key has no session, a throwaway session built from a default config fills the
        // lateinit field, and the activity finishes before any views or listeners are set up.
        val mgr = FileActionManager.getById(getSessionKey())
        if (mgr == null) {
            Logger2.logDebug("session null in  FileExplorerActivity ")
            session = FileActionManager(FileActionConfig.Builder().build())
            finish()
            return
        }
        session = mgr
        session.addSelectable(this@FileExplorerActivity, this)

        addDisposable(clickSubject.throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe { position ->
                onFileClicked(position)
            })

        // The bottom action view starts hidden. It is shown and subscribed to the session only in
        // mode 2 with confirmPosition 2; with confirmPosition 1 the activity itself listens, so
        // onChanged updates the title button.
        findViewById<FileSelectActionView>(R.id.fileSelectActionView).visibility = View.GONE
        if (session.config.mode == 2) {
            when(session.config.confirmPosition) {
                1 ->{
                    session.addListener(this@FileExplorerActivity)
                }
                2 ->{
                    findViewById<FileSelectActionView>(R.id.fileSelectActionView).visibility = View.VISIBLE
                    session.addListener(findViewById<FileSelectActionView>(R.id.fileSelectActionView))
                }
            }
        }

        // onBackground reads the session config, so it must run after the session is assigned.
        // setupRecyclerView must run before loading starts so the adapter exists when
        // onFilesLoaded arrives.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        onBackground()
        setupRecyclerView()

        findViewById<FileSelectActionView>(R.id.fileSelectActionView).setListener(object : FileSelectActionView.ConfirmListener{
            override fun onConfirm() {
                session.submit(this@FileExplorerActivity)
            }
        })
        loadingDialog = DialogHelper(this)
        // The categories from the sort bitmask go into the shared helper before the presenter
        // receives it and before finishRefresh starts the load.
        val types = onForeground()
        mediaHelper.categoryHelper.categories = types
        presenter.setCategoryAdapter(mediaHelper)
        finishRefresh()
    }


    override fun onDestroy() {
        session.removeSelectable(this@FileExplorerActivity, this)
        super.onDestroy()
    }

    fun getSessionKey(): Int {
        // A missing extra yields -1, which onCreate treats as having no session.
        return intent.getIntExtra(INTENT_SESSION_KEY, -1)
    }

    override val sortType: Int
        get() = intent.getIntExtra(INTENT_SORT, 0)

    /**
     * This maps the sort bitmask to categories: 0 means ALL, bit 4 MUSIC, bit 1 or 0x10 DOC, bit 2
     * PICTURE, bit 8 VIDEO. For example, 0x14 gives [MUSIC, DOC]. A value that sets none of these
     * bits, such as 0x20, gives an empty list.
     */
    private fun onForeground(): ArrayList<FileCategoryType> {
        val sortType: Int = this.sortType
        if(sortType == 0) {
            return Lists.newArrayList(FileCategoryType.ALL)
        }
        val fileCategoryTypes = Lists.newArrayList<FileCategoryType>()
        if(sortType and 4 != 0) {
            fileCategoryTypes.add(FileCategoryType.MUSIC)
        }
        if(sortType and 1 != 0 || sortType and 0x10 != 0) {
            fileCategoryTypes.add(FileCategoryType.DOC)
        }
        if(sortType and 2 != 0) {
            fileCategoryTypes.add(FileCategoryType.PICTURE)
        }
        if(sortType and 8 != 0) {
            fileCategoryTypes.add(FileCategoryType.VIDEO)
        }

        return fileCategoryTypes
    }

    private fun onBackground() {
        // The back arrow always finishes the screen; a right-hand OK that submits the session is
        // added only in mode 2 with confirmPosition 1.
        findViewById<TitleView>(R.id.titleView).showBackBtn().setBackBtnOnClick(object : Consumer<View>{
            override fun accept(obj: View) {
                finish()
            }
        })
        findViewById<TitleView>(R.id.titleView).setTitleText(R.string.choose_doc)
        if (session.config.mode == 2 && session.config.confirmPosition == 1) {
            findViewById<TitleView>(R.id.titleView).setRightTextBtn(R.string.ok, object : Consumer<View>{
                override fun accept(obj: View) {
                    session.submit(this@FileExplorerActivity)
                }
            })
        }
    }



    private fun setupRecyclerView() {
        findViewById<EmptyRecyclerView>(R.id.emptyRecyclerView).setLayoutManager(LinearLayoutManager(this))
        val blankView = BlankFillView(this, null)
        blankView.setImageResource(R.drawable.img_100px_document).setContentText(getString(R.string.no_file))
        findViewById<EmptyRecyclerView>(R.id.emptyRecyclerView).setEmptyView(blankView)
        adapter = FileListAdapter2(R.layout.item_file_list)
        adapter!!.setOnItemClickListener(this@FileExplorerActivity)
        val footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, findViewById<EmptyRecyclerView>(R.id.emptyRecyclerView), false)
        adapter!!.addFooterView(footerView)
        findViewById<EmptyRecyclerView>(R.id.emptyRecyclerView).setAdapter(adapter)
        // Checkboxes are shown only in mode 2, and this flag decides whether onItemClick toggles
        // selection or routes the tap to onFileClicked.
        adapter!!.showCheckbox = this@FileExplorerActivity.session.config.mode == 2
        // Removing the item animator keeps the row update from notifyItemChanged free of the
        // default change animation when a checkbox toggles.
        findViewById<EmptyRecyclerView>(R.id.emptyRecyclerView).setItemAnimator(null)
    }


    private fun finishLoadMore(): Boolean {
        // Returns false only in mode 2 with PRIVATE storage; onFilesLoaded uses the result to
        // decide whether to put the small-bag entry at the top.
        if (session.config.mode == 2 &&  session.config.storageType == FileDescriber.StorageType.PRIVATE){
             return false
        }
        return true
    }

    private fun finishRefresh() {
        // The presenter load starts only after READ_EXTERNAL_STORAGE is granted; a denial shows a
        // toast instead of loading.
        loadingDialog?.show()
        PermissionsUtil.requestWithTip(this, object: PermissionCallback {
            override fun onGranted(permission: Array<String>) {
                presenter.loadFileList(mediaHelper.categoryHelper)
            }
            override fun onDenied(permission: Array<String>) {
                ToastHelper.ToastUtils.showToast(R.string.memtion_no_sd_read)
            }
        }, true, PermissionsUtil.TipInfo(getString(R.string.permission_reminder), getString(R.string.memtion_no_sd_read), getString(R.string.cancel), getString(R.string.ok)), "android.permission.READ_EXTERNAL_STORAGE")

    }

    override fun onChanged(session: FileActionManager, count: Int, totalSize: Int) {
        // The button text is the OK string plus the count in full-width brackets; for example,
        // count 3 adds "（3）" and count 0 leaves the plain OK text.
        findViewById<TitleView>(R.id.titleView).setRightTextBtn(
            String.format(getString(R.string.ok) +  "%s", if (count > 0)"（$count）" else ""))
    }

    override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        // An entry of type 10 always opens SmallBagActivity with the same session key and sort,
        // and in mode 16 this screen also finishes first.
        val item = baseQuickAdapter.getItem(i) as FileInfo
        val sortType = this.sortType
        adapter?.let {
            // Type 10 is the small bag entry
            if (item.type == 10) {
                if (session.config.mode == 16){
                    finish()
                }
                SmallBagActivity.start(this, getSessionKey(), sortType)
                return
            }
            if (!it.showCheckbox) {
                clickSubject.onNext(i)
            } else {
                // Selecting a file needs room in the session; when canAddMore fails, the limit tip
                // shows and the item stays unselected. Deselecting is always allowed.
                if (!item.isSelected) {
                    if (session.canAddMore()) {
                        session.updatePath(item.filePath, true)
                    } else {
                        session.showLimitTip()
                        return
                    }
                } else {
                    session.updatePath(item.filePath, false)
                }

                // The flag flips only after the session is updated, so the checkbox and the
                // session's path set stay in step.
                item.isSelected = !item.isSelected
                baseQuickAdapter.notifyItemChanged(i)
            }
        }
    }

    private fun onFileClicked(position: Int) {
        val sortType = this.sortType
        adapter?.let {
            // The position can arrive up to 500 ms late through the throttle, so a missing item is
            // ignored.
            val item = it.getItem(position) as FileInfo? ?: return
            if (!it.showCheckbox) {
                // Modes 4 and 128 submit the tapped path at once. In mode 16, a sortType of 1
                // instead finishes this screen and hands the stored path to
                // UploadAttachmentActivity, and other sortTypes submit. Any other mode ignores the
                // tap.
                when (session.config.mode) {
                    4, 128 -> {
                        session.updatePath(item.filePath, true)
                        session.submit(this)
                    }
                    16->{
                        if (sortType != 1){
                            session.updatePath(item.filePath, true)
                            session.submit(this)
                        } else {
                            finish()
                            session.updatePath(item.filePath,true)
                            UploadAttachmentActivity.start(this, getSessionKey(), sortType)
                        }
                   }
                }
            }
        }
    }

    // Orders files newest first
    class FileInfoComparator : Comparator<FileInfo> {
        /**
         * A larger modifiedDate sorts earlier, so the newest files come first and equal dates keep
         * their relative order.
         */
        override fun compare(o1: FileInfo, o2: FileInfo): Int {
            if (o1.modifiedDate == o2.modifiedDate) return 0
            return if (o1.modifiedDate > o2.modifiedDate) -1 else 1
        }
    }

    override fun onFilesLoaded(type: FileCategoryHelper?, fileInfos: MutableList<FileInfo>) {
        loadingDialog?.dismiss()
        // This is an exact match on 16, not a bit test, so a mask like 0x11 skips the filter.
        // Because "xlsx" contains "xls", any path containing "xls" anywhere is kept: for example,
        // a.xlsx and c.xls stay while b.pdf is removed.
        if (sortType == 16) {
            val iterator = fileInfos.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (!next.filePath.contains("xlsx") && !next.filePath.contains("xls")) {
                    iterator.remove()
                }
            }
        }
        ListSorter.sort(fileInfos, FileInfoComparator())
        val files = Lists.newArrayList<FileInfo>()
        // The small-bag entry goes before the sorted files, so it is always the first row when
        // present.
        if (finishLoadMore()) {
            files.add(mediaHelper.createSmallBag())
        }
        files.addAll(fileInfos)
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        adapter?.setNewData(files)
    }

    override fun onError(t: Throwable) {
        // Only the loading dialog is dismissed here, and a toast shows only when the throwable has
        // a message.
        loadingDialog?.dismiss()
        t.message?.let {
            ToastHelper.ToastUtils.showToast(it)
        }

    }

    /**
     * Category callbacks are not used, since the categories come from onForeground in onCreate.
     */
    override fun onCategories(typeList: MutableList<FileCategoryHelper.FileCategoryType>) {

    }

}
