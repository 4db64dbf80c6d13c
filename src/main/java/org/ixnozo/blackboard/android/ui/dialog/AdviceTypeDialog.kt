/*
 * Shows a bottom-anchored wheel picker of feedback advice type strings and reports the user's
 * choice through Listener. One list, adviceTypes, backs both the adapter rows and the save lookup,
 * so a wheel position maps straight to a string. The selection listener records selectedPosition
 * and restyles rows. The adapter reads selectedPosition when it builds a row, so new rows start
 * with the right style. Nothing is reported unless setListener was called first.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.common.module.view.TosAdapterView
import com.common.module.view.TosGallery
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.FeedbackAdvice
import kotlinx.android.synthetic.main.dialog_advice_type_set.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.WheelTextView

class AdviceTypeDialog(context: Context) : Dialog(context, R.style.generalDialogStyle) {

    private lateinit var adapter: AdviceTypeAdapter
    /**
     * Its order defines the wheel positions: position i on the wheel is saved as adviceTypes[i].
     */
    private val adviceTypes = ArrayList(FeedbackAdvice.Type.getValues())

    private var listener: Listener? = null
    /**
     * This starts at 0, so the first row is built highlighted before any selection event arrives.
     */
    private var selectedPosition: Int = 0

    private val itemSelectedListener = object : TosAdapterView.OnItemSelectedListener {

        override fun onNothingSelected(parent: TosAdapterView<*>) {

        }

        // Highlights the new row and resets its neighbours, treating the view's tag as a child
        // index in parent. With tag 2 and five children, children 3 and 1 are reset. With tag 0
        // only child 1 is reset, and for the last child only the one before it.
        override fun onItemSelected(parent: TosAdapterView<*>, view: View, i: Int, l: Long) {
            selectedPosition = i
            highlightItem(view as WheelTextView)

            var index = view.tag.toString().toInt()
            if (index < parent.childCount - 1) {
                resetItem(parent.getChildAt(index + 1) as WheelTextView)
            }
            if (index > 0) {
                resetItem(parent.getChildAt(--index) as WheelTextView)
            }
        }
    }

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        // 设置内容视图
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_advice_type_set, null)
        setContentView(contentView)

        adapter = AdviceTypeAdapter(adviceTypes)

        wheelView.setScrollCycle(false)
        wheelView.setUnselectedAlpha(0.5f)
        wheelView.adapter = adapter
        wheelView.setOnItemSelectedListener(itemSelectedListener)

        tv_cancel.setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onCancel()
        }
        tv_save.setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onSave(adviceTypes[wheelView.selectedItemPosition])
        }
    }

    /**
     * Builds one WheelTextView per string; the 40 dp row height is converted to pixels once, when
     * the adapter is created.
     */
    private inner class AdviceTypeAdapter(private val data: List<String>) : BaseAdapter() {
        private var itemHeight = 40

        init {
            itemHeight = DensityUtils.dip2px(context, itemHeight.toFloat())
        }

        override fun getCount(): Int {
            return data.size
        }

        override fun getItem(index: Int): Any {
            return getViewAt(index)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Only a newly created row is sized and styled from selectedPosition; a recycled
         * convertView keeps its last style and just gets new text.
         */
        override fun getView(index: Int, convertView: View?, parent: ViewGroup?): View {
            var view: WheelTextView
            if (convertView == null) {
                view = WheelTextView(context)
                val layoutParams = TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
                view.layoutParams = layoutParams
                view.gravity = Gravity.CENTER
                if (selectedPosition == index) {
                    highlightItem(view)
                } else {
                    resetItem(view)
                }
            } else {
                view = convertView as WheelTextView
            }

            view.text = data[index]
            return view
        }

        /**
         * Passes no convertView, so each call, including getItem, builds a fresh row.
         */
        fun getViewAt(index: Int): View {
            return getView(index, null, null)
        }
    }

    private fun highlightItem(view: WheelTextView) {
        view.setTextSize(20f)
        view.setTextColor(SkinResources.getInstance().getColor2(R.color.com_title_color))
    }

    private fun resetItem(view: WheelTextView) {
        view.setTextSize(16f)
        view.setTextColor(SkinResources.getInstance().getColor2(R.color.com_title_color))
    }

    /**
     * Shows nothing if the dialog has no window; the width is set to the display width after
     * show().
     */
    fun showAtBottom() {
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setWindowAnimations(R.style.DialogAnimStyle)
            show()

            // 设置宽度为屏幕宽
            val d = it.windowManager.defaultDisplay
            val p = it.attributes
            p.width = d.width
            it.attributes = p
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    interface Listener {

        fun onCancel()

        fun onSave(type: String)
    }
}
