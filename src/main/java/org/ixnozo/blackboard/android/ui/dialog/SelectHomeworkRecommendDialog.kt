/*
 * Shows a bottom-anchored dialog with two wheels, minutes 0 to 120 and seconds 0 to 59, and
 * reports the chosen duration in milliseconds to a listener. The companion create sets the
 * listener and puts the title and default values into the arguments. onCreate fills the option
 * lists and reads those arguments, and onViewCreated wires the wheels and buttons and then
 * restores the defaults. The wheel listeners keep selectedMinute and selectedSecond current, and
 * the save button turns them into one millisecond value.
 */
package org.ixnozo.blackboard.android.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.common.module.facade.base.ui.BaseDialogFragment
import com.common.module.view.TosAdapterView
import com.common.module.view.ToastHelper
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.ui.adapter.WheelTextAdapter
import org.ixnozo.blackboard.android.ui.widget.WheelTextView
import org.ixnozo.blackboard.android.ui.widget.WheelView

class SelectHomeworkRecommendDialog : BaseDialogFragment() {

    /**
     * Kept current by minuteListener and secondListener, and read by the save button to build the
     * result.
     */
    private var selectedMinute: Int = 0
    private var selectedSecond: Int = 0
    /**
     * Assigned only in create, not stored in the arguments.
     */
    private var listener: TimeSelectListener? = null

    /**
     * Each value equals its own index because the lists start at 0, so a wheel position is also
     * the number it shows.
     */
    private val minuteOptions: MutableList<Int> = mutableListOf()
    private val secondOptions: MutableList<Int> = mutableListOf()

    private var title: String = ""

    interface TimeSelectListener {
        fun onTimeSelected(time: Long)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The inclusive range gives 121 minute entries (0 to 120), while the i < 60 check limits
        // seconds to 60 entries (0 to 59).
        for (i in 0..120) {
            if (i < 60) {
                secondOptions.add(i)
            }
            minuteOptions.add(i)
        }

        title = arguments?.getString("title") ?: ""
        // If the key is absent, getInt returns 0, so a missing default selects the first row.
        selectedMinute = arguments?.getInt("default_minute") ?: 0
        selectedSecond = arguments?.getInt("default_second") ?: 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.generalDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_select_hw_recommend_time, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (StringUtils.isNotEmpty(title)) {
            requireView().findViewById<TextView>(R.id.tv_title).text = title
        }

        requireView().findViewById<WheelView>(R.id.minute_wheel).onItemSelectedListener = minuteListener
        requireView().findViewById<WheelView>(R.id.minute_wheel).setUnselectedAlpha(0.5f)
        requireView().findViewById<WheelView>(R.id.minute_wheel).adapter = NumberWheelAdapter(view.context, minuteOptions)
        requireView().findViewById<WheelView>(R.id.second_wheel).onItemSelectedListener = secondListener
        requireView().findViewById<WheelView>(R.id.second_wheel).setUnselectedAlpha(0.5f)
        requireView().findViewById<WheelView>(R.id.second_wheel).adapter = NumberWheelAdapter(view.context, secondOptions)

        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            EventDispatcher.onViewClick(it)
            // Cancel always sends 0 to the listener before it closes the dialog.
            listener?.onTimeSelected(0)
            onBackPressed()
        }
        requireView().findViewById<TextView>(R.id.tv_save).setOnClickListener {
            EventDispatcher.onViewClick(it)
            when {
                // A zero duration is refused with a toast, and the dialog stays open so the user
                // can choose again.
                selectedMinute == 0 && selectedSecond == 0 -> {
                    ToastHelper.ToastUtils.show(R.string.homework_recommend_time_invalid)
                }

                else -> {
                    // The 1000L makes the product a Long; for example, 2 minutes 30 seconds gives
                    // (120 + 30) * 1000 = 150000.
                    listener?.onTimeSelected((selectedMinute * 60 + selectedSecond) * 1000L)
                    onBackPressed()
                }
            }
        }

        // Large defaults are capped at the last option so that indexOf below finds a matching
        // entry.
        if (selectedMinute > 120) selectedMinute = 120
        if (selectedSecond > 59) selectedSecond = 59
        // The initial selection is posted so it runs after this method returns and the adapters
        // set above are in place; false is passed to the wheels' setSelection.
        view.post {
            requireView().findViewById<WheelView>(R.id.minute_wheel).setSelection(minuteOptions.indexOf(selectedMinute), false)
            requireView().findViewById<WheelView>(R.id.second_wheel).setSelection(secondOptions.indexOf(selectedSecond), false)
        }
    }

    override fun onStart() {
        super.onStart()
        // The window is placed at the bottom, spans the full width and fits its height to the
        // content.
        val window = dialog?.window
        val mLayoutParams = window?.attributes
        window?.setWindowAnimations(R.style.DialogAnimStyle)
        mLayoutParams?.gravity = Gravity.BOTTOM
        mLayoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        mLayoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = mLayoutParams
    }

    // Enlarges the selected item and shrinks its direct neighbours.
    private val minuteListener: TosAdapterView.OnItemSelectedListener = object : TosAdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: TosAdapterView<*>, view: View, position: Int, id: Long) {
            val bigTextSize = 30f
            val smallTextSize = 25f
            (view as WheelTextView).textSize = bigTextSize
            // The view's tag is parsed as its index among the parent's current children, which
            // need not match the adapter position; only those neighbours are resized.
            val tag = view.tag.toString().toInt()
            if (tag < parent.childCount - 1) {
                (parent.getChildAt(tag + 1) as WheelTextView).textSize = smallTextSize
            }
            if (tag > 0) {
                (parent.getChildAt(tag -1) as WheelTextView).textSize = smallTextSize
            }
            // Because values equal their indices, position 5 stores 5 minutes.
            selectedMinute = minuteOptions[position]
        }

        override fun onNothingSelected(parent: TosAdapterView<*>) {

        }
    }

    /**
     * Works like minuteListener, but on the seconds wheel and selectedSecond.
     */
    private val secondListener: TosAdapterView.OnItemSelectedListener = object : TosAdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: TosAdapterView<*>, view: View, position: Int, id: Long) {
            val bigTextSize = 30f
            val smallTextSize = 25f
            (view as WheelTextView).textSize = bigTextSize
            val tag = view.tag.toString().toInt()
            if (tag < parent.childCount - 1) {
                (parent.getChildAt(tag + 1) as WheelTextView).textSize = smallTextSize
            }
            if (tag > 0) {
                (parent.getChildAt(tag -1) as WheelTextView).textSize = smallTextSize
            }
            selectedSecond = secondOptions[position]
        }

        override fun onNothingSelected(parent: TosAdapterView<*>) {

        }
    }

    /**
     * Puts the option lists into WheelTextView rows, with bindItem called per item by the
     * WheelTextAdapter base.
     */
    inner class NumberWheelAdapter(context: Context, data: MutableList<Int>) : WheelTextAdapter<Int>(context, data) {

        override fun bindItem(textView: WheelTextView, data: Int) {
            bindNumber(textView, (data as Number).toInt())
        }

        fun bindNumber(textView: WheelTextView, number: Int) {
            // Numbers are shown as plain decimal digits with no padding, so 7 appears as "7".
            textView.text = number.toString()
        }
    }

    companion object {
        /**
         * Defaults above the wheel ranges are capped in onViewCreated, and an empty title keeps
         * the layout's own title text.
         */
        fun create(listener: TimeSelectListener, defaultMinute: Int = 0, defaultSecond: Int = 0, title: String = ""): SelectHomeworkRecommendDialog {
            val dialog = SelectHomeworkRecommendDialog()
            dialog.listener = listener
            val args = Bundle()
            args.putString("title", title)
            args.putInt("default_minute", defaultMinute)
            args.putInt("default_second", defaultSecond)
            dialog.arguments = args
            return dialog
        }
    }
}
