/*
 * Abstract base list adapter that runs the load-more footer and the empty state for the check
 * lists. Construction turns load-more on and installs a DefaultEmptyView as the footer.
 * setNewData, setItems and addData all close the current load-more cycle. On empty input they also
 * show an inflated empty layout, whose button opens TakePhotoActivity. showEmptyView takes its
 * context from the attached RecyclerView.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.check

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.TakePhotoActivity
import org.ixnozo.blackboard.android.ui.widget.DefaultEmptyView

abstract class BaseCheckAdapter<T>(layoutResId: Int) : BaseQuickAdapter<T, BaseViewHolder>(layoutResId) {
    private var emptyView: DefaultEmptyView? = null

    init {
        initEmptyView()
    }

    private fun initEmptyView() {
        this.setEnableLoadMore(true)

        emptyView = DefaultEmptyView().apply {
            setState(DefaultEmptyView.EMPTY)
        }

        setLoadMoreView(emptyView)

    }

    fun showEmptyView() {
        if (recyclerView.context == null) return
        // Inflated with a null parent, so the layout's root layout params are not applied before
        // setEmptyView takes the view.
        val view: View? = LayoutInflater.from(recyclerView.context).inflate(R.layout.oral_check_empty_layout, null)
        setEmptyView(view)

        val tvSure: TextView? = view?.findViewById(R.id.tv_sure)
        val tvDesc: TextView? = view?.findViewById(R.id.tv_desc)
        tvSure?.text = recyclerView.context.getString(R.string.oral_experience_immediately)
        tvDesc?.text = recyclerView.context.getString(R.string.oral_base_check_adapter_state_desc)

        tvSure?.setOnClickListener {
            TakePhotoActivity.start(recyclerView.context, null)
        }

    }

    /**
     * An empty or null list shows the empty layout and also calls loadMoreEnd(), which the non-empty path
     * skips.
     */
    override fun setNewData(list: MutableList<T>?) {
        if (list == null || list.size == 0) {
            super.setNewData(list)
            showEmptyView()
            loadMoreComplete()
            loadMoreEnd()
            return
        }
        super.setNewData(list)
        loadMoreComplete()
    }

    /**
     * The list is cast from MutableList<out T> to MutableList<T>, so callers can pass lists typed
     * to a subtype of T.
     */
    @Suppress("UNCHECKED_CAST")
    fun setItems(list: MutableList<out T>?, isedit: Boolean) {
        if (list == null || list.size == 0) {
            super.setNewData(list as MutableList<T>?)
            showEmptyView()
            loadMoreComplete()
            loadMoreEnd()
            return
        }
        super.setNewData(list as MutableList<T>?)
        loadMoreComplete()
        // In edit mode a non-empty list leaves load-more open. Otherwise the list is treated as
        // the last page.
        if (!isedit) {
            loadMoreEnd()
        }
    }

    override fun addData(newData: Collection<T>) {
        // An empty page is not appended; loadMoreComplete() and loadMoreEnd() still run.
        if (newData.size == 0) {
            loadMoreComplete()
            loadMoreEnd()
            return
        }
        // A non-empty page is appended without loadMoreEnd(), so further pages can still be
        // requested.
        super.addData(newData)
        loadMoreComplete()
    }

}
