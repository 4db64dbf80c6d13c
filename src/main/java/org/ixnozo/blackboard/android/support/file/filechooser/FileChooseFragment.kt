/*
 * Shows a browsable list of local files to pick from, with FileChoosePresenter loading items and
 * handling navigation while this fragment renders them and passes clicks back to it. The presenter
 * calls back into the view methods here: onFileListLoaded fills the adapter, createEntry and
 * onDirectoryChanged save and restore the title and scroll position per directory, and
 * updateSelection and setItemChecked show the multi-select state. Binding and the recent-items
 * decoration read presenter state: the directory stack, recent items, file items and selected
 * paths. At the top level, recent items are appended below the file list under a drawn "recent"
 * label. The type buttons hand off to the host's Delegate, and confirmed paths go to
 * FileChooseActivity.
 */
package org.ixnozo.blackboard.android.support.file.filechooser

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.skin.SkinResources
import com.google.common.collect.Lists
import com.talroro.imageloader.ImageLoader
import com.ixravel.commons.AppConfig
import com.ixravel.core.function.Consumer
import com.ixravel.coremedia.core.AndroidUtilities
import com.ixravel.coremedia.core.Starter
import java.io.File
import java.util.Locale
import kotlin.math.min
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.web.BridgeWebActivity
import org.ixnozo.blackboard.android.mvp.BasePresenter
import org.ixnozo.blackboard.android.mvp.MvpFragment
import org.ixnozo.blackboard.android.support.file.apis.FileCategoryHelper
import org.ixnozo.blackboard.android.support.file.fileAction.FileActionManager
import org.ixnozo.blackboard.android.support.file.info.FileTypes
import org.ixnozo.blackboard.android.ui.widget.CheckBox
import org.ixnozo.blackboard.android.ui.widget.TitleView
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.LogUtils

class FileChooseFragment : MvpFragment(), FileChooseView, BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.OnItemLongClickListener {

    companion object {
        fun create(): FileChooseFragment = FileChooseFragment()
    }

    private var fileAdapter: FileAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    /**
     * True while the list is dragging or settling. While it is set, convert and the unchecked
     * branch bind checkboxes without animation, so recycled rows do not animate as they scroll
     * into view.
     */
    private var scrolling = false

    /**
     * Set in onCreate by casting the host activity, so a host that does not implement Delegate
     * throws a ClassCastException there.
     */
    private lateinit var delegate: Delegate

    override fun createPresenter(): BasePresenter<*> = newPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate = hostActivity as Delegate
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_local_file, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each type button passes its own code to handleFileType, which forwards it unchanged to
        // the delegate.
        requireView().findViewById<TextView>(R.id.tv_doc).setOnClickListener { handleFileType(1)
        }
        requireView().findViewById<TextView>(R.id.tv_pic).setOnClickListener { handleFileType(2)
        }
        requireView().findViewById<TextView>(R.id.tv_audio).setOnClickListener { handleFileType(4)
        }
        requireView().findViewById<TextView>(R.id.tv_video).setOnClickListener { handleFileType(8)
        }
        requireView().findViewById<TextView>(R.id.tvTip).setOnClickListener {
            BridgeWebActivity.open(hostActivity, AppConfig.instance.serverConfig().getUploadFileHelpUrl(), true, false)
        }

        requireView().findViewById<TitleView>(R.id.titleView).showBackBtn().setBackBtnOnClick{ hostActivity.finish() }
        requireView().findViewById<TitleView>(R.id.titleView).setTitleText(R.string.file_explore)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(RecentDecoration())

        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                scrolling = newState != RecyclerView.SCROLL_STATE_IDLE
            }
        })

        // The layout manager and adapter must exist before presenter.start(), because
        // onFileListLoaded dereferences fileAdapter with !! and createEntry and onDirectoryChanged
        // use layoutManager.
        layoutManager = LinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(layoutManager)
        fileAdapter = FileAdapter(R.layout.item_layout_file_choose)
        fileAdapter?.setOnItemClickListener(this as BaseQuickAdapter.OnItemClickListener)
        fileAdapter?.setOnItemLongClickListener(this as BaseQuickAdapter.OnItemLongClickListener)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(fileAdapter)

        (presenter as FileChoosePresenter).start()
    }

    /**
     * Acts only when hosted by FileChooseActivity and a FileActionManager is registered under that
     * activity's intent key. It clears that manager before telling the delegate. In any other case
     * the click does nothing.
     */
    private fun handleFileType(fileType : Int){
        val activity = activity
        if (activity is FileChooseActivity) {
            val actionKey = activity.getIntentKey()
            val manager = FileActionManager.getById(actionKey)
            if (manager != null) {
                manager.clearAll()
                delegate.onFileTypeSelected(fileType)
            }
        }
    }

    inner class FileAdapter constructor(layoutResId: Int) :
        BaseQuickAdapter<FileChoosePresenter.FileItem, BaseViewHolder>(layoutResId) {
        /**
         * Generic background icons used for files outside the known categories. pickIconRes
         * returns one of them, chosen by an index from 0 to 3.
         */
        private val fileIcons = intArrayOf(
            R.drawable.ic_bag_file_type_other_1, R.drawable.ic_bag_file_type_other_2, R.drawable.ic_bag_file_type_other_3, R.drawable.ic_bag_file_type_other_4
        )

        /**
         * A row with a preset iconRes uses it and hides the type label. Otherwise pickIconRes
         * either sets the logo itself (returning -1, so the label is hidden) or returns a generic
         * icon, which is shown under an uppercase extension label.
         */
        override fun convert(helper: BaseViewHolder, item: FileChoosePresenter.FileItem) {
            helper.setText(R.id.file_name, item.title)
                .setText(R.id.file_summary, item.summary)
            helper.itemView.setBackgroundDrawable(SkinResources.getInstance().getDrawable(R.drawable.bg_list_selector))
            val textView = helper.getView<View>(R.id.tv_type) as TextView
            val imageView = helper.getView<View>(R.id.file_logo) as ImageView

            if (item.iconRes != 0) {
                imageView.setImageResource(item.iconRes)
                textView.setVisibility(View.INVISIBLE)
            } else {
                // A null file gives an empty path, so the category lookup runs on an empty string
                // while the name still drives the fallback icon choice.
                val path = if (item.file == null) "" else item.file!!.absolutePath
                val name = item.title
                val iconRes = pickIconRes(path, name!!, imageView)
                if (iconRes != -1) {
                    // The label keeps at most four characters: "docx" shows as "DOCX" and "jpeg2"
                    // shows as "JPEG".
                    val ext = item.ext.uppercase(Locale.getDefault())
                    val extStr = ext.substring(
                        0,
                        min(item.ext.length, 4)
                    )
                    textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
                    textView.setText(extStr)
                    imageView.setImageResource(iconRes)
                    textView.setVisibility(View.VISIBLE)
                } else {
                    textView.setVisibility(View.INVISIBLE)
                }
            }

            val checkBox = helper.getView<View>(R.id.checkbox) as CheckBox
            // In multi-select mode the box is checked when the file's path string is a key in the
            // presenter's selectedPaths. Outside that mode, or for rows with no file, it is always
            // cleared.
            if (item.file != null && (presenter as FileChoosePresenter).isMultiSelect) {
                checkBox.setChecked((presenter as FileChoosePresenter).selectedPaths.containsKey(item.file.toString()), !scrolling)
            } else {
                checkBox.setChecked(false, !scrolling)
            }
        }

        /**
         * Sets a category icon on [logo] and returns -1, or returns a generic icon
         * to be shown with the extension label for files outside the known categories.
         */
        private fun pickIconRes(path: String, name: String, logo: ImageView): Int {
            // An empty name skips all icon logic and returns -1. This also keeps name[0] below
            // from being read on an empty string.
            if (name.length > 0) {
                var category = FileCategoryHelper.getIconByExtension(path)

                if (FileTypes.isAudioCode(category)) {
                    logo.setImageResource(R.drawable.icon_48px_music)
                } else if (FileTypes.isImageCode(category)) {
                    ImageLoader.getInstance().loadWithPlaceholder(mContext, path, R.drawable.img_48px_loading_picture, logo)
                } else if (!FileTypes.isDocumentCode(category)) {
                    var index = -1
                    // The checks use contains on the whole name, not a test of the final
                    // extension, so "report.docx" matches ".doc" and gets index 0.
                    if (name.contains(".doc") || name.contains(".txt") || name.contains(".psd")) {
                        index = 0
                    } else if (name.contains(".xls") || name.contains(".csv")) {
                        index = 1
                    } else if (name.contains(".pdf") || name.contains(".ppt") || name.contains(".key")) {
                        index = 2
                    } else if (name.contains(".zip") || name.contains(".rar") || name.contains(".ai") || name.contains(".mp3") || name.contains(".mov") || name.contains(".avi")) {
                        index = 3
                    }
                    // When no listed extension matches, the icon is chosen from the first
                    // character after the first dot, modulo 4. For example, "notes.md" gives 'm'
                    // (109), and 109 % 4 = 1. A name with no dot, or ending in a dot, uses its
                    // first character instead: "README" gives 'R' (82), and 82 % 4 = 2.
                    if (index == -1) {
                        val idx = name.indexOf('.')
                        val str = if (idx == -1) "" else name.substring(idx + 1)

                        if (str.length > 0) {
                            index = str[0].code % fileIcons.size
                        } else {
                            index = name[0].code % fileIcons.size
                        }
                    }

                    return fileIcons[index]
                } else if (category == 502 || category == 501) {
                    logo.setImageResource(R.drawable.icon_48px_word)
                } else if (category == 505) {
                    logo.setImageResource(R.drawable.icon_48px_pdf)
                } else if (category == 506 || category == 507) {
                    logo.setImageResource(R.drawable.icon_48px_ppt)
                } else if (category == 503 || category == 504) {
                    logo.setImageResource(R.drawable.icon_48px_excel)
                }
            }

            return -1
        }
    }

    protected fun newPresenter(): FileChoosePresenter {
        return FileChoosePresenter(this)
    }

    override fun onUsbActive() {
        LogUtils.debugWithTag("FileChooseFragment","onUsbActive")
    }

    override fun onStorageMounted(mounted: Boolean) {
        LogUtils.debugWithTag("FileChooseFragment","onStorageMounted $mounted")
    }

    /**
     * Skipped when the fragment is detached or its view is gone. An empty directory stack means
     * the top level, where the presenter's recent items are appended after the loaded items and
     * the bottom bar and tip are shown. Inside a directory, only its items are shown and both are
     * hidden.
     */
    override fun onFileListLoaded(listItems: List<FileChoosePresenter.FileItem>) {
        if (isFragmentAdded() && view?.findViewById<RecyclerView>(R.id.recyclerView) != null) {
            AndroidUtilities.clearDrawableAnimation(requireView().findViewById<RecyclerView>(R.id.recyclerView))

            if ((presenter as FileChoosePresenter).getDirStack().isEmpty()) { // 首次进入
                val items = Lists.newArrayList(listItems)
                if (!(presenter as FileChoosePresenter).getRecentItems().isEmpty()) {
                    items.addAll((presenter as FileChoosePresenter).getRecentItems()!!)
                }
                fileAdapter!!.setNewData(items)
                requireView().findViewById<LinearLayout>(R.id.bottomLayout).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tvTip).setVisibility(View.VISIBLE)
            } else {
                fileAdapter!!.setNewData(listItems)
                requireView().findViewById<LinearLayout>(R.id.bottomLayout).setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.tvTip).setVisibility(View.GONE)
            }
        }
    }

    override fun onDirectoryChanged(dirEntry: FileChoosePresenter.DirEntry) {
        LogUtils.debugWithTag("FileChooseFragment","onDirChanged title" + dirEntry.title)

        requireView().findViewById<TitleView>(R.id.titleView).setTitleText(dirEntry.title.orEmpty())
        layoutManager!!.scrollToPositionWithOffset(dirEntry.position, dirEntry.offset)
    }

    /**
     * Records the last visible position, the top offset of that row (0 if it is not laid out), the
     * file, and the current title. When the entry is later passed to onDirectoryChanged, these
     * restore the title and scroll position.
     */
    override fun createEntry(file: File?): FileChoosePresenter.DirEntry {
        val entry = FileChoosePresenter.DirEntry()
        entry.position = layoutManager!!.findLastVisibleItemPosition()
        val view = layoutManager!!.findViewByPosition(entry.position)
        if (view != null) {
            entry.offset = view.top
        }
        entry.file = file
        entry.title = requireView().findViewById<TitleView>(R.id.titleView).getTitleText()
        return entry
    }

    override fun setTitle(title: String) {
        if (isFragmentAdded()) {
            view?.findViewById<TitleView>(R.id.titleView)?.setTitleText(title)
        }
    }

    /**
     * A size of zero clears the right button. Otherwise the button shows the count, and clicking
     * it submits the paths list held at the time of this call.
     */
    override fun updateSelection(size: Int, paths: ArrayList<String>) {
        if (size == 0) {
            requireView().findViewById<TitleView>(R.id.titleView).setRightTextBtn("", null)
        } else {
            requireView().findViewById<TitleView>(R.id.titleView).setRightTextBtn(Starter.getContext().getString(R.string.OkOfNumber, "" + size), Consumer<View> {
                submitPaths(paths)
            })
        }
    }

    /**
     * Only a row that is currently laid out is updated. Rows off screen pick up their state from
     * selectedPaths when convert binds them again.
     */
    override fun setItemChecked(checked: Boolean, animate: Boolean, position: Int) {
        val view = layoutManager!!.findViewByPosition(position)
        val checkBox: View? = view?.findViewById<View>(R.id.checkbox)

        if (checkBox is CheckBox) {
            checkBox.setChecked(checked, true)
        }
    }

    /**
     * Null entries are dropped before the paths are handed to the host. A host that is not a
     * FileChooseActivity receives nothing.
     */
    override fun submitPaths(paths: List<String?>) {
        if (hostActivity is FileChooseActivity) {
            (hostActivity as FileChooseActivity).addPaths(paths.filterNotNull())
        }
    }

    /**
     * If the presenter's goBack returns true, the back press is consumed. Otherwise it falls
     * through to the default handling.
     */
    override fun onBackPressedSupport(): Boolean {
        if ((presenter as FileChoosePresenter).goBack()) {
            return true
        }
        return super.onBackPressedSupport()
    }

    /**
     * A position with no item is ignored. A long click, by contrast, passes a possibly null item
     * through to the presenter.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = fileAdapter!!.getItem(position)
        item?.let {
            (presenter as FileChoosePresenter).onFileClick(view, it, position)
        }
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        val item = fileAdapter!!.getItem(position)
        return (presenter as FileChoosePresenter).onFileLongClick(view, item, position)
    }

    /**
     * Marks where the recent items start. It treats adapter position n, the presenter's file-item
     * count, as the first recent row, which matches how onFileListLoaded appends recent items
     * after the list. It does nothing when there are no recent items.
     */
    inner class RecentDecoration : RecyclerView.ItemDecoration() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        init {
            paint.setColor(Color.RED)
        }

        /**
         * Draws "recent" with its baseline at the top of the first recent row. If that row is not
         * laid out, the baseline falls to y = 0.
         */
        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            if ((presenter as FileChoosePresenter).getRecentItems() == null) {
                return
            }

            if ((presenter as FileChoosePresenter).getRecentItems().isEmpty()) {
                return
            }

            val n = (presenter as FileChoosePresenter).getFileItems().size

            val manager: LinearLayoutManager = layoutManager!!
            val view = manager.findViewByPosition(n)
            val bottom = view?.top ?: 0

            c.drawText("recent", 0f, bottom.toFloat(), paint)
        }

        /**
         * Adds a 50dp top gap only above the first recent row, and only while that row is laid
         * out, to make room for the label drawn in onDrawOver.
         */
        override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if ((presenter as FileChoosePresenter).getRecentItems() == null) {
                return
            }

            if ((presenter as FileChoosePresenter).getRecentItems().isEmpty()) {
                return
            }

            val n = (presenter as FileChoosePresenter).getFileItems().size

            val manager: LinearLayoutManager = layoutManager!!
            val v = manager.findViewByPosition(n)

            if (v == view) {
                rect.top = ContentUtils.dpToPx(50f)
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Must be implemented by the host activity. onCreate casts the host to this interface, and
     * handleFileType reports the chosen type code through it.
     */
    interface Delegate {
        /**
         * 文件类型被选择
         * @param fileType 被选中的文件类型
         */
        fun onFileTypeSelected(fileType: Int)
    }
}
