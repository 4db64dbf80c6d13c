/*
 * Shows a bottom-anchored dialog where the user picks a count from 1 up to a maximum on a wheel,
 * and reports the choice through OnCountSelectedListener. newInstance stores the maximum in the
 * arguments under "max_num" and sets the listener field directly. onCreate reads the maximum back,
 * and onViewCreated builds the wheel from it. The wheel's item-selected callback keeps selectValue
 * current. The confirm button reports selectValue and the not-allow button reports 0; both then
 * close through onBackPressed. The listener lives only in the field, not in the arguments, so a
 * fragment instance recreated by the system starts without one.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.common.module.facade.base.ui.BaseDialogFragment
import com.common.module.region.DensityUtils
import com.common.module.view.TosAdapterView
import com.common.module.view.TosGallery
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.widget.WheelTextView
import org.ixnozo.blackboard.android.ui.widget.WheelView

class SelectReplenishPunchDialog : BaseDialogFragment() {

    private var listener: OnCountSelectedListener? = null
    private var maxNum = 0
    /**
     * Starts at 0 and stays 0 until the wheel reports a selection, so confirming before any
     * selection event sends 0, the same value the not-allow button sends.
     */
    private var selectValue = 0

    interface OnCountSelectedListener {
        fun onCountSelected(count: Int)
    }

    fun setListener(listener: OnCountSelectedListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // Bundle.getInt returns 0 when the key is absent, which leaves the wheel empty.
            maxNum = it.getInt("max_num")
        }
    }

    /**
     * Window attributes are set here, once the dialog's window exists, to make it span the full
     * width, wrap its content height and sit at the bottom of the screen.
     */
    override fun onStart() {
        super.onStart()
        val layoutParams = dialog?.window?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams?.gravity = Gravity.BOTTOM
        dialog?.window?.attributes = layoutParams
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.generalDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.dialog_select_replenish_punch, container, false)
        return root
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The wheel offers 1 to maxNum, so maxNum itself is a choice; with maxNum 5 the
        // values are 1, 2, 3, 4, 5. A negative maxNum gives a negative size and IntArray throws, and 0
        // leaves the wheel empty.
        val numberList = IntArray(maxNum) { it + 1 }
        val adapter = NumberAdapter(numberList)

        view.findViewById<WheelView>(R.id.wheel).setScrollCycle(false)
        view.findViewById<WheelView>(R.id.wheel).setUnselectedAlpha(0.5f)
        view.findViewById<WheelView>(R.id.wheel).adapter = adapter

        view.findViewById<WheelView>(R.id.wheel)
            .setOnItemSelectedListener(object : TosAdapterView.OnItemSelectedListener {
                // Enlarges the selected item to 25 and sets its immediate neighbours back to 18,
                // so only the centre row stands out. The index comes from the view's tag and is
                // used as a child position in the parent. Neighbours are touched only when inside
                // 0 until childCount; with 5 children and index 4, only child 3 is resized.
                override fun onItemSelected(parent: TosAdapterView<*>, view: View, position: Int, id: Long) {
                    (view as WheelTextView).textSize = 25F
                    val index = view.tag.toString().toInt()
                    if (index < parent.childCount - 1) {
                        (parent.getChildAt(index + 1) as WheelTextView).textSize = 18F
                    }
                    if (index > 0) {
                        (parent.getChildAt(index - 1) as WheelTextView).textSize = 18F
                    }
                    // The adapter position maps to the shown number; position 2 gives 3.
                    selectValue = adapter.getValue(position)
                }

                override fun onNothingSelected(parent: TosAdapterView<*>?) {

                }
            })

        view.findViewById<TextView>(R.id.btn_not_allow).setOnClickListener {
            EventDispatcher.onViewClick(it)
            // Overwrites any wheel choice so the listener always receives 0 from this button.
            selectValue = 0
            listener?.onCountSelected(selectValue)
            onBackPressed()
        }

        view.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            EventDispatcher.onViewClick(it)
            listener?.onCountSelected(selectValue)
            onBackPressed()
        }

        view.findViewById<WheelView>(R.id.wheel).setSelection(0, false)
    }

    /**
     * Declared inner so it can reach the fragment's context for sizing and for creating views.
     */
    inner class NumberAdapter(private val values: IntArray) :
        BaseAdapter() {

        /**
         * 40dp converted to pixels; it is passed as the second LayoutParams argument, so it sets
         * each row's height.
         */
        private val itemWidth = DensityUtils.dp2px(context, 40F);

        override fun getCount(): Int {
            return values.size
        }

        override fun getItem(position: Int): Any {
            return getValue(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses convertView when it is already a WheelTextView and styles only newly created
            // views; the text is set in both cases so recycled rows show their own number.
            val view = convertView as? WheelTextView ?: WheelTextView(context).apply {
                this.layoutParams = TosGallery.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    itemWidth
                )
                textSize = 20F
                this.gravity = Gravity.CENTER
                this.setTextColor(skin.support.content.res.SkinCompatResources.getInstance().getColor(R.color.com_title_color))
            }
            view.text = values[position].toString()
            return view
        }

        fun getValue(position: Int): Int {
            return values[position]
        }
    }


    companion object {
        fun newInstance(maxNum: Int, listener: OnCountSelectedListener): SelectReplenishPunchDialog {
            return SelectReplenishPunchDialog().apply {
                arguments = Bundle().apply {
                    putInt("max_num", maxNum)
                }
                setListener(listener)
            }
        }
    }
}
