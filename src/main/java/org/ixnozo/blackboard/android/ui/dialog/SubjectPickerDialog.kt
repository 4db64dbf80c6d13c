/*
 * Bottom-anchored picker that lists strings on a wheel and reports the chosen one. Items are built
 * by the inner adapter as 16sp WheelTextViews in the neighbour color, and
 * SubjectItemSelectedListener restyles them as the selection moves. Save passes the string at the
 * wheel's selected position to the listener and dismisses; cancel only dismisses. The window spans
 * the app's screen width and sits at the bottom.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import com.common.module.view.TosGallery
import com.ixravel.hunter.library.event.EventDispatcher

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.WheelTextView
import org.ixnozo.blackboard.android.ui.widget.WheelView
import org.ixnozo.blackboard.android.utils.ContentUtils

class SubjectPickerDialog(
        context: Context,
        private val titleText: String,
        private val dataList: List<String>,
        private val listener: OnSubjectSelectedListener
) : AlertDialog(context, R.style.generalDialogStyle) {

    /**
     * Created in setupViews during onCreate, so it is null until the dialog is first created.
     */
    private var adapter: SubjectWheelAdapter? = null
    private val itemSelectListener = SubjectItemSelectedListener()

    interface OnSubjectSelectedListener {
        fun onSubjectSelected(subject: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_subject_set)
        setupViews()
        // Window attributes are changed after setContentView so they apply to the created window;
        // the width comes from the app's screen width, not the layout.
        window?.apply {
            setWindowAnimations(R.style.DialogAnimStyle)
            val lp = attributes
            lp.width = ContentUtils.getScreenWidthOfApp()
            lp.gravity = Gravity.BOTTOM
            attributes = lp
        }
    }

    private fun setupViews() {
        val titleView = findViewById<TextView>(R.id.tv_title)
        titleView.text = titleText
        adapter = SubjectWheelAdapter(dataList)
        findViewById<WheelView>(R.id.wv_subject).apply {
            // No wrap-around, so the first and last entries are hard ends of the wheel.
            setScrollCycle(false)
            setUnselectedAlpha(0.5f)
            this.adapter = this@SubjectPickerDialog.adapter
            onItemSelectedListener = itemSelectListener
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            if (isShowing) {
                dismiss()
            }
        }
        findViewById<TextView>(R.id.tv_save).setOnClickListener { view ->
            EventDispatcher.onViewClick(view)
            val viewById = findViewById<WheelView>(R.id.wv_subject)
            // The adapter wraps this same list, so a wheel position maps directly to a dataList
            // index.
            listener.onSubjectSelected(dataList[viewById.selectedItemPosition])
            dismiss()
        }
    }

    private inner class SubjectWheelAdapter(private val items: List<String>) : BaseAdapter() {
        /**
         * 40 dp converted once to pixels in init; every row gets this fixed height.
         */
        private var itemHeight = 40

        init {
            itemHeight = DensityUtils.dpToPx(context, itemHeight.toFloat())
        }

        override fun getCount(): Int {
            return items.size
        }

        /**
         * Returns a freshly built view rather than the string, since getItemView calls getView
         * with no view to reuse.
         */
        override fun getItem(i: Int): Any {
            return getItemView(i)
        }

        fun getItemView(position: Int): View {
            return getView(position, null, null)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var textView: WheelTextView
            // Only new views get the base size and color; a reused view keeps whatever styling it
            // carries, such as the 20sp set on selection, and only its text is replaced.
            if (convertView == null) {
                textView = WheelTextView(context)
                textView.layoutParams = TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                textView.gravity = Gravity.CENTER
                textView.setTextColor(SkinResources.getInstance().getColor(R.color.com_button_neighbor_color))
            } else {
                textView = convertView as WheelTextView
            }
            textView.text = items[position]
            return textView
        }
    }
}
