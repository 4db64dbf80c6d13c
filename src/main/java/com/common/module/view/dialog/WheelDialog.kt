/*
 * Shows a bottom-anchored dialog of one or more side-by-side scrolling wheels, with an optional
 * title and left and right text buttons that report the selected index of every wheel.
 * WheelDialogBuilder collects texts, styles, item lists and listeners. Its show() creates the
 * fragment once through newInstance, which packs the display settings into the arguments Bundle,
 * and then hands the listeners to it directly. The fragment reads the arguments back in onCreate,
 * onCreateDialog applies the cancelable flag, onStart stretches the window along the bottom, and
 * onViewCreated binds the texts and adds one WheelView per action.
 */
package com.common.module.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.melnofen.common_module.R
import com.common.module.view.TosAdapterView
import com.common.module.view.WheelTextView
import org.ixnozo.blackboard.android.ui.widget.WheelView
import com.ixravel.commons.StringUtils
import com.ixravel.hunter.library.event.EventDispatcher

class WheelDialog : DialogFragment() {
    private var title: String? = null
    private var titleStyle: ContentStyle? = null
    private var leftText: String? = null
    private var leftTextStyle: ContentStyle? = null
    private var rightText: String? = null
    private var rightTextStyle: ContentStyle? = null
    /**
     * One entry per wheel, in left-to-right order; replaced from the arguments in onCreate.
     */
    private var actions = ArrayList<WheelAction>()
    private var lineColor = 0
    private var showCancel = true
    private lateinit var adapter: WheelAdapter
    /**
     * Filled by createWheelView in the same order as actions, so index i of a reported list
     * belongs to the i-th action.
     */
    private val wheelViews = ArrayList<WheelView>()

    private var leftListener: WheelDialogListener? = null
    private var rightListener: WheelDialogListener? = null

    @Suppress("WRONG_NULLABILITY_FOR_JAVA_OVERRIDE")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Falls back to true when there are no arguments or no flag, which matches the builder's
        // default.
        val cancelable = arguments?.getBoolean("CANCELABLE", true) ?: true
        // Uses the theme set by setStyle in onCreate; the same flag also decides whether a touch
        // outside the window closes it.
        return android.app.Dialog(requireContext(), theme).also {
            it.setCancelable(cancelable)
            it.setCanceledOnTouchOutside(cancelable)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listeners live only in memory, so a dialog recreated by the framework is closed.
        if (savedInstanceState != null) dismissAllowingStateLoss()

        this.arguments?.let {
            this.title = it.getString("TITLE")
            this.titleStyle = it.getParcelable("TITLE_STYLE")
            this.leftText = it.getString("LEFT_TEXT")
            this.leftTextStyle = it.getParcelable("LEFT_TEXT_STYLE")
            this.rightText = it.getString("RIGHT_TEXT")
            this.rightTextStyle = it.getParcelable("RIGHT_TEXT_STYLE")
            // newInstance always stores this list, and the !! throws at once if the arguments lack
            // it.
            this.actions = it.getParcelableArrayList("ACTIONS")!!
            this.lineColor = it.getInt("LINE_COLOR")
            this.showCancel = it.getBoolean("SHOW_CANCEL")
        }

        // Runs in onCreate, before onCreateDialog reads theme; STYLE_NO_TITLE removes the window's
        // own title bar, so only the layout's tv_center shows a title.
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogFragment)
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog and its window exist only after onCreateDialog; the
        // transparent background removes the default window frame so only the inflated layout is
        // drawn.
        val dialog = this.dialog
        val window = dialog?.window
        val windowParams = window?.attributes
        windowParams?.gravity = Gravity.BOTTOM
        windowParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        windowParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = windowParams
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.commonlib_dialog_wheel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.bindViews()
    }

    /**
     * A header view is shown only when it has text (or, for the right one, a listener). A style,
     * when present, can make the text bold, sets a color only when colorRes is positive, and
     * always sets the size in sp.
     */
    private fun bindViews() {
        if (StringUtils.isNotEmpty(title)) {
            val tvCenter = requireView().findViewById<TextView>(R.id.tv_center)
            tvCenter.visibility = View.VISIBLE
            tvCenter.text = this.title
            titleStyle?.let {
                if (it.textStyle == Typeface.BOLD) {
                    tvCenter.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                }
                // A colorRes of 0 means no resource, so the layout's own color is kept.
                if (it.colorRes > 0) {
                    context?.let { c: Context -> tvCenter.setTextColor(ContextCompat.getColor(c, it.colorRes)) }
                }
                tvCenter.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.textSize)
            }
        }
        if (StringUtils.isNotEmpty(leftText)) {
            val tvLeft = requireView().findViewById<TextView>(R.id.tv_left)
            tvLeft.visibility = View.VISIBLE
            tvLeft.text = leftText
            leftTextStyle?.let {
                if (it.textStyle == Typeface.BOLD) {
                    tvLeft.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                }
                if (it.colorRes > 0) {
                    context?.let { c: Context -> tvLeft.setTextColor(ContextCompat.getColor(c, it.colorRes)) }
                }
                tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.textSize)
            }
            // The click reports the positions but does not dismiss; closing is left to the
            // listener, which receives this dialog for that.
            tvLeft.setOnClickListener { it: View ->
                EventDispatcher.onViewClick(it)
                leftListener?.onSelected(this@WheelDialog, collectSelectedPositions())
            }
        }
        // A listener with no text (LectureActivity's pickers) gets the confirm button's own word.
        if (StringUtils.isNotEmpty(rightText) || rightListener != null) {
            val tvRight = requireView().findViewById<TextView>(R.id.tv_right)
            tvRight.visibility = View.VISIBLE
            tvRight.text = if (StringUtils.isNotEmpty(rightText)) rightText else getString(R.string.dialog_confirm)
            rightTextStyle?.let {
                if (it.textStyle == Typeface.BOLD) {
                    tvRight.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                }
                if (it.colorRes > 0) {
                    context?.let { c: Context -> tvRight.setTextColor(ContextCompat.getColor(c, it.colorRes)) }
                }
                tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.textSize)
            }
            tvRight?.setOnClickListener { it: View ->
                EventDispatcher.onViewClick(it)
                rightListener?.onSelected(this@WheelDialog, collectSelectedPositions())
            }
        }

        // Cleared before rebuilding so that a recreated view does not keep wheels from a destroyed
        // one, which would add stale positions to the reported list.
        this.wheelViews.clear()
        actions.forEach { action ->
            val wheelView = createWheelView(action)
            requireView().findViewById<LinearLayout>(R.id.ll_container).addView(wheelView)
        }

        // Used as a color int, not a resource id, and only when greater than zero.
        if (lineColor > 0) {
            requireView().findViewById<View>(R.id.line).setBackgroundColor(lineColor)
        }
    }

    private fun createWheelView(tosAction: WheelAction): WheelView {
        val wheelView = WheelView(context)
        // A width of 0 with weight 1 splits the container's width evenly among all wheels.
        wheelView.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).also {
            it.weight = 1f
        }
        wheelView.setScrollCycle(true)
        wheelView.setUnselectedAlpha(0.5f)
        adapter = WheelAdapter(context, tosAction.items, tosAction.style)
        wheelView.adapter = adapter
        // Starts each wheel on its second item (index 1) rather than the first.
        wheelView.setSelection(1, true)
        // Enlarges the centered row by 2 over the style size (default 17, as in WheelAdapter) and
        // resets its two neighbours, which are found by reading the row's tag as its child index.
        // For example, with a style size of 15 the selected row becomes 17, and the rows at tag-1
        // and tag+1 go back to 15.
        wheelView.onItemSelectedListener = object : TosAdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: TosAdapterView<*>, view: View, position: Int, id: Long) {
                //滑动后居中的条目有放大效果
                val textSize = tosAction.style?.textSize ?: 17f
                (view as WheelTextView).setTextSize(textSize + 2)
                val tag: Int = view.tag.toString().toInt()
                //后面的view恢复正常字号
                if (tag < parent.childCount - 1) {
                    (parent.getChildAt((tag + 1)) as WheelTextView).setTextSize(textSize)
                }

                //前面的view恢复正常字号
                if (tag <= 0) {
                    // Index 0 has no row before it.
                    return
                }
                (parent.getChildAt((tag - 1)) as WheelTextView).setTextSize(textSize)
            }

            override fun onNothingSelected(parent: TosAdapterView<*>) {
            }

        }
        wheelViews.add(wheelView)
        return wheelView
    }

    /**
     * Reads selectedItemPosition of each wheel in creation order. For example, [2, 0] means two
     * wheels, one on its third item and one on its first.
     */
    private fun collectSelectedPositions(): java.util.ArrayList<Int> {
        val integers = ArrayList<Int>()
        this.wheelViews.forEach {
            integers.add(it.selectedItemPosition)
        }
        return integers
    }

    /**
     * The builder sets this right after newInstance; the field is read only when the button is
     * clicked, so it can be replaced later.
     */
    fun setLeftListener(listener: WheelDialogListener?) {
        this.leftListener = listener
    }

    fun setRightListener(listener: WheelDialogListener?) {
        this.rightListener = listener
    }

    override fun show(fragmentManager: FragmentManager, tag: String?) {
        // Skips the add when the fragment is already attached, visible or being removed, so
        // calling show twice on the same instance adds it only once. The commit runs
        // asynchronously.
        if (!isAdded && !isVisible && !isRemoving) {
            val transaction = fragmentManager.beginTransaction()
            transaction.add(this, tag).commit()
        }
    }

    override fun dismiss() {
        // Every dismissal goes through dismissAllowingStateLoss, so closing after the host has
        // saved its state does not throw.
        dismissAllowingStateLoss()
    }

    fun dismissDialog() = dismiss()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Collects settings across calls. Texts, styles, actions and listeners are kept here, while
     * the title and the cancelable flag come from the base class.
     */
    class WheelDialogBuilder(context: Context) : AbstractDialogBuilder<WheelDialogBuilder>(context) {
        private var leftText: String? = null
        private var leftTextStyle: ContentStyle? = null
        private var rightText: String? = null
        private var rightTextStyle: ContentStyle? = null
        private var actions = ArrayList<WheelAction>()
        private var lineColor: Int = 0
        private var leftListener: WheelDialogListener? = null
        private var rightListener: WheelDialogListener? = null
        private var dialog: WheelDialog? = null

        fun setLeftText(text: String?, listener: WheelDialogListener?, style: ContentStyle? = null): WheelDialogBuilder {
            this.leftText = text
            this.leftListener = listener
            this.leftTextStyle = style
            return this
        }

        fun setRightText(text: String?, listener: WheelDialogListener?, style: ContentStyle?): WheelDialogBuilder {
            this.rightText = text
            this.rightListener = listener
            this.rightTextStyle = style
            return this
        }

        /**
         * Each call adds one wheel to the right of those added before it; the style applies to
         * every row of that wheel.
         */
        fun addAction(data: List<*>, style: ContentStyle?): WheelDialogBuilder {
            this.actions.add(WheelAction(data, style))
            return this
        }

        /**
         * Returning this makes every base-class setter chain back to this builder.
         */
        override fun build(): WheelDialogBuilder {
            return this
        }

        fun show(fragmentManager: FragmentManager, tag: String) {
            // The dialog is created once and then reused, so settings changed after the first show
            // do not reach it; later calls only retry show on the same instance.
            if (null == dialog) {
                dialog = newInstance(
                        this.getTitle(),
                        this.getTitleStyle(),
                        leftText,
                        leftTextStyle,
                        rightText,
                        rightTextStyle,
                        actions,
                        lineColor,
                        this.isCancelable()
                )
                dialog?.setLeftListener(leftListener)
                dialog?.setRightListener(rightListener)
            }
            dialog?.show(fragmentManager, tag)
        }
    }

    companion object {
        /**
         * Display settings go into the arguments Bundle so the fragment can read them back in
         * onCreate; the puts require ContentStyle and WheelAction to be Parcelable.
         */
        private fun newInstance(title: String?, titleStyle: ContentStyle?,
                                leftText: String?, leftTextStyle: ContentStyle?,
                                rightText: String?, rightTextStyle: ContentStyle?,
                                actions: ArrayList<WheelAction>, lineColor: Int, cancelable: Boolean): WheelDialog {
            val args = Bundle()
            args.putString("TITLE", title)
            args.putParcelable("TITLE_STYLE", titleStyle)
            args.putString("LEFT_TEXT", leftText)
            args.putParcelable("LEFT_TEXT_STYLE", leftTextStyle)
            args.putString("RIGHT_TEXT", rightText)
            args.putParcelable("RIGHT_TEXT_STYLE", rightTextStyle)
            args.putParcelableArrayList("ACTIONS", actions)
            args.putInt("LINE_COLOR", lineColor)
            args.putBoolean("CANCELABLE", cancelable)
            val wheelDialog = WheelDialog()
            wheelDialog.arguments = args
            // Also sets DialogFragment's own cancelable flag, in addition to the CANCELABLE
            // argument that onCreateDialog reads.
            wheelDialog.isCancelable = cancelable
            return wheelDialog
        }
    }
}
