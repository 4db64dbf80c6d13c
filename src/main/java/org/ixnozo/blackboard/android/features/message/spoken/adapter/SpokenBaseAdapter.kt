package org.ixnozo.blackboard.android.features.message.spoken.adapter

import android.view.LayoutInflater
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixravel.logic.entity.Myself
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.DefaultEmptyView

/**
 * Subclasses get an empty-view placeholder and load-more handling from this base. Every data path
 * ends the current load-more by calling loadMoreComplete().
 */
abstract class SpokenBaseAdapter<T : Any>(layoutResId: Int) : BaseQuickAdapter<T, BaseViewHolder>(layoutResId) {

    private lateinit var animation: DefaultEmptyView

    /**
     * A null or empty list swaps in the empty layout and also calls loadMoreEnd(), so an empty first page
     * never asks for another page.
     */
    override fun setNewData(list: MutableList<T>?) {
        if (list != null && !list.isEmpty()) {
            super.setNewData(list)
            loadMoreComplete()
        } else {
            super.setNewData(list)
            showEmptyView()
            loadMoreComplete()
            loadMoreEnd()
        }
    }

    /**
     * Here hasMore decides whether loadMoreEnd() is called on a non-empty page. With hasMore false, no
     * further page is requested after this one.
     */
    fun setDataWithLoadMore(list: List<T>?, hasMore: Boolean) {
        if (list != null && !list.isEmpty()) {
            super.setNewData(list)
            loadMoreComplete()
            if (!hasMore) {
                loadMoreEnd()
            }
        } else {
            super.setNewData(list)
            showEmptyView()
            loadMoreComplete()
            loadMoreEnd()
        }
    }


    /**
     * The inflate is skipped when recyclerView has no context, and the previous empty view then stays in
     * place. Teachers and everyone else get different description strings.
     */
    private fun showEmptyView() {
        if (recyclerView.context != null) {
            val view = LayoutInflater.from(recyclerView.context).inflate(R.layout.spoken_content_empty_layout, null)
            setEmptyView(view)
            val tvDesc = view.findViewById<TextView>(R.id.tv_desc)
            val myself = Myself.get()
            if (myself.isTeacher) {
                tvDesc.text = recyclerView.context.getString(R.string.spoken_base_adapter_state_desc)
            } else {
                tvDesc.text = recyclerView.context.getString(R.string.spoken_base_adapter_teacher_state_desc)
            }
        }
    }


    /**
     * An empty batch is never appended. It only closes the load-more with loadMoreComplete() and loadMoreEnd(), so an empty
     * response ends paging.
     */
    override fun addData(newData: Collection<T>) {
        if (newData.isEmpty()) {
            loadMoreComplete()
            loadMoreEnd()
        } else {
            super.addData(newData)
            loadMoreComplete()
        }
    }

    /**
     * Works like addData(newData), but a non-empty batch with hasMore false also calls loadMoreEnd() after
     * appending.
     */
    fun addDataWithLoadMore(newData: Collection<T>, hasMore: Boolean) {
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

    /**
     * This runs during the superclass constructor chain, so the adapter is configured before any
     * data is set.
     */
    init {
        initAdapter()
    }

    private fun initAdapter() {
        setEnableLoadMore(true)
        animation = DefaultEmptyView()
        setLoadMoreView(animation)
    }

}
