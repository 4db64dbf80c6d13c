/*
 * Binds each RecognitionData group as a row with a date title, a wrong-answer count, a selection
 * checkbox and a nested three-column grid of its images. One ImageBriefListener is shared by the
 * row clicks and each nested OralCheckImageAdapter. When OralCheckActivity.isEditing() is true, a
 * row tap toggles the checkbox and reports onCalculationItemChecked. Otherwise it reports
 * onCalculationItemLoaded. The checkbox shows whether every image in the group is checked.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.adapter.check

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.oralcalculate.activity.OralCheckActivity
import org.ixnozo.blackboard.android.features.message.oralcalculate.callback.ImageBriefListener
import org.ixnozo.blackboard.android.features.message.oralcalculate.data.RecognitionData
import org.ixnozo.blackboard.android.utils.DateUtils

class OralCheckAdapter() : BaseCheckAdapter<RecognitionData>(R.layout.oral_check_item_layout) {

    /**
     * Passed to each nested image adapter at bind time, so a listener set later reaches only rows
     * bound after that.
     */
    private var listener: ImageBriefListener? = null

    fun setListener(listener: ImageBriefListener?) {
        this.listener = listener
    }

    fun getListener(): ImageBriefListener? {
        return listener
    }

    /**
     * Returns true for an empty images list, because no element fails the check.
     */
    fun isAllChecked(item: RecognitionData): Boolean {
        item.images.forEach {
            if (!it.isCheck) return false
        }
        return true
    }

    override fun convert(helper: BaseViewHolder?, item: RecognitionData?) {
        if (helper == null || item == null) return
        helper.getView<RecyclerView>(R.id.rv_content)?.apply {
            // A new layout manager and adapter are created on every bind, so a recycled row never
            // keeps the previous group's images.
            layoutManager = GridLayoutManager(mContext, 3)
            val adapter = OralCheckImageAdapter()
            this.adapter = adapter
            adapter.setListener(listener)
            adapter.setNewData(item.images)
        }

        val checkBox = helper.getView<CheckBox>(R.id.check_box_title)

        if (OralCheckActivity.isEditing()) {
            checkBox.visibility = View.VISIBLE
        } else {
            checkBox.visibility = View.GONE
        }

        // The listener is cleared before isChecked is set, so setting the state in code triggers
        // no listener left on the recycled view.
        checkBox.setOnCheckedChangeListener(null)

        checkBox.isChecked = isAllChecked(item)

        // item.id serves as the timestamp for the today, yesterday or formatted-date title.
        val time = item.id

        if (DateUtils.isToday(time)) {
            helper.getView<TextView>(R.id.tv_title)?.text = "今天"
        } else if (DateUtils.isYesterday(time)) {
            helper.getView<TextView>(R.id.tv_title)?.text = "昨天"
        } else {
            helper.getView<TextView>(R.id.tv_title)?.text = DateUtils.formatRelativeYearDate(time)
        }

        var count = 0
        item.images.forEach {
            // Wrong answers are questions minus right answers, summed over the images. For
            // example, images with 10/8 and 5/5 give 2 + 0 = 2.
            count += it.getQuestionCnt() - it.getRightCnt()
        }
        helper.getView<TextView>(R.id.tv_count)?.text = "（${mContext?.getString(R.string.oral_wrong_count, count)}）"

        // Taps do nothing until a listener is set.
        helper.itemView.setOnClickListener {
            if (getListener() == null) {
                return@setOnClickListener
            }
            if (OralCheckActivity.isEditing()) {
                checkBox.isChecked = !checkBox.isChecked
                if (getListener() != null) {
                    getListener()?.onCalculationItemChecked(item, checkBox.isChecked)
                }
            } else {
                if (getListener() != null) {
                    getListener()?.onCalculationItemLoaded(item)
                }
            }
        }
    }
}
