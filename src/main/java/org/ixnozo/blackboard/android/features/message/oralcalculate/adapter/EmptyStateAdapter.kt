/*
 * Backs list adapters whose data updates also drive the load-more footer and an empty-state view.
 * Construction runs initAdapter, which turns load-more on and installs a DefaultEmptyView as the
 * footer before any data arrives. Replacing data with a null or empty list shows the inflated
 * empty layout and ends load-more. Appending an empty batch only ends load-more. The hasMore
 * variants also end load-more after a non-empty page when the caller reports nothing further.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.entity.Myself
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.web.BridgeWebActivity
import org.ixnozo.blackboard.android.ui.widget.DefaultEmptyView

abstract class EmptyStateAdapter<T>(layoutId: Int) : BaseQuickAdapter<T, BaseViewHolder>(layoutId) {

    /**
     * Footer view for the load-more mechanism; assigned once in initAdapter during construction.
     */
    private lateinit var loadMoreView: DefaultEmptyView


    init {
        initAdapter()
    }

    /**
     * 设置新数据
     * 如果为空显示空状态的ui，如果不为空显示返回的对象数据
     * */
    override fun setNewData(list: MutableList<T>?) {
        // Null or empty still goes to super so old rows are cleared, then the empty view replaces
        // them, and the pending load is completed before being marked ended.
        if (list == null || list.isEmpty()) {
            super.setNewData(list)
            showEmptyView()
            loadMoreComplete()
            loadMoreEnd()
        } else {
            super.setNewData(list)
            loadMoreComplete()
        }
    }

    /**
     * 设置新数据
     * 如果为空显示空状态的ui，如果不为空显示返回的对象数据
     * */
    fun setNewDataWithLoadMore(list: List<T>?, hasMore: Boolean) {
        if (list == null || list.isEmpty()) {
            super.setNewData(list)
            showEmptyView()
            loadMoreComplete()
            loadMoreEnd()
        } else {
            super.setNewData(list)
            loadMoreComplete()
            // Example: a page of 20 with hasMore false shows the rows and ends load-more; with
            // hasMore true load-more stays open for the next page.
            if (!hasMore) {
                loadMoreEnd()
            }
        }
    }

    /**
     * 如果不为空显示返回的对象数据
     * @param newData   返回的对象数据
     */
    override fun addData(newData: Collection<T>) {
        // Unlike setNewData, an empty append keeps the current rows and does not show the empty
        // view; it only ends load-more.
        if (newData.isEmpty()) {
            loadMoreComplete()
            loadMoreEnd()
        } else {
            super.addData(newData)
            loadMoreComplete()
        }
    }

    /**
     * 如果不为空显示返回的对象数据
     * @param newData     添加数据
     * @param hasMore    是否加载更多
     */
    fun addDataWithLoadMore (newData: Collection<T>, hasMore: Boolean) {
        if (newData.isEmpty()) {
            loadMoreComplete()
            loadMoreEnd()
        } else {
            super.addData(newData)
            loadMoreComplete()
            if (!hasMore) {
                loadMoreEnd()
            }
        }
    }


    open fun showEmptyView() {
        // Skips the empty view entirely when the RecyclerView has no context.
        if (recyclerView.context == null)return
        val emptyLayout = LayoutInflater.from(recyclerView.context)
                .inflate(R.layout.oral_content_empty_layout, null)

        // use the inflated layout as the empty view
        setEmptyView(emptyLayout)
        val imageView = emptyLayout.findViewById<ImageView>(R.id.iv_empty_image)
        val user = Myself.get()

        // Teachers and other users get different guide images; both click handlers record the
        // click and then open BridgeWebActivity, casting the RecyclerView's context to Activity.
        if (user.isTeacher()) {
            imageView.setImageDrawable(SkinResources.getInstance().drawable2(R.drawable.img_375px_teacherguide))
            imageView.setOnClickListener {view ->
                EventDispatcher.trackClick(view)
                BridgeWebActivity.open(recyclerView.context as Activity, "")
            }

        } else {

            imageView.setImageDrawable(SkinResources.getInstance().drawable2(R.drawable.img_375px_parentsguide))
            imageView.setOnClickListener {view ->
                EventDispatcher.trackClick(view)
                BridgeWebActivity.open(recyclerView.context as Activity, "")
            }
        }

    }


    /**
     * Called only from the init block.
     */
    private fun initAdapter() {
        setEnableLoadMore(true)
        loadMoreView = DefaultEmptyView()
        setLoadMoreView(loadMoreView)
    }
}
