/*
 * Runs a bottom bar for a compose screen: a scrollable row of function icons, a panel area below
 * them and a close button, kept in step with the soft keyboard. Icons come from addFunction, and
 * each carries its BottomFunction as its view tag. Clicks, triggerFunction and the keyboard
 * listener all go through performFunction, showPanel and hidePanel. These share the panelVisible
 * and keyboardVisible flags and the current selection. The registered EditTexts are only used to
 * pick which field shows or hides the keyboard.
 */
package org.ixnozo.blackboard.android.features.message.common.widget.releasebottom

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.dreamtobe.kpswitch.util.KeyboardUtil
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout

import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher

import kotlinx.android.synthetic.main.view_release_bottom_select.view.*

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.features.message.common.widget.releasebottom.functions.BottomFunction

import skin.support.widget.SkinCompatLinearLayout

/**
 * The class needs an Activity context, because the cast in init fails on any other Context.
 */
class ReleaseBottomSelectView constructor(context: Context?, set: AttributeSet? =  null)
    : SkinCompatLinearLayout(context, set) {

    /**
     * Registered functions in icon order; addFunction inserts into this list and into the icon row
     * at the same index.
     */
    private val functions = mutableListOf<BottomFunction>()
    /**
     * Candidates for keyboard calls, chosen by findTargetEditText; cleared on detach.
     */
    private val editTexts = mutableListOf<EditText>()

    /**
     * The icon currently marked selected, so the next showPanel or hidePanel can unmark it.
     */
    private var selectedView: View? = null
    private var currentFunction: BottomFunction? =  null
    /**
     * panelVisible and keyboardVisible are read by the close button, hidePanel and syncPanels to
     * decide what needs closing.
     */
    private var panelVisible = false
    private var keyboardVisible = false

    init {
        View.inflate(context, R.layout.view_release_bottom_select, this)

        // Throws ClassCastException if the view is not created with an Activity context, because
        // KeyboardUtil needs the Activity window. It reads the content view's first child, which a
        // layout being inflated has not added yet: attached once the view is in the window.
        val activity = context as Activity
        post { KeyboardUtil.attach(activity, findViewById<KPSwitchPanelLinearLayout>(R.id.parent_panel), object : KeyboardUtil.OnKeyboardShowingListener {
            override fun onKeyboardShowing(showing: Boolean) {
                //当前显示的时候 才执行
                if (!isShown) return
                // The keyboard flag is recorded before the isShown check can skip it, so the flag
                // only tracks keyboard changes seen while this view is on screen.
                keyboardVisible = showing
                if (showing) {
                    findViewById<View>(R.id.btn_close).visibility = View.VISIBLE
                    // Opening the keyboard while a panel is up drops the panel state and unselects
                    // the icon, so the flags and selection match the keyboard now being the open
                    // input.
                    if (panelVisible) {
                        panelVisible = false //弹出键盘
                        currentFunction = null

                        selectedView?.let { it.isSelected = false }
                    }
                }

                // The container and close button are hidden only when neither the keyboard nor a
                // panel is open.
                if (!showing && !panelVisible) {
                    findViewById<KPSwitchPanelLinearLayout>(R.id.parent_panel).visibility = View.GONE
                    findViewById<View>(R.id.btn_close).visibility = View.INVISIBLE
                }

                requestLayout()
            }
        }) }

        AccessibilityHelper.setDescriptionFromRes(btn_close, R.string.pack_up_20032_42)
        findViewById<View>(R.id.btn_close).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                EventDispatcher.onViewClick(v)
                // The button does nothing when nothing is open, so a click on the hidden button
                // has no effect.
                if (panelVisible || keyboardVisible) {
                    hidePanel()
                    hideKeyboard()
                    findViewById<View>(R.id.btn_close).visibility = View.INVISIBLE
                }
            }
        })

        findViewById<View>(R.id.btn_close).findViewById<ImageView>(R.id.icon).setImageDrawable(SkinResources.getInstance().getDrawable(R.drawable.icon_24px_arrow_foldup))
        findViewById<View>(R.id.btn_close).findViewById<TextView>(R.id.tv_name).setText(context.getString(R.string.bottom_close))
        findViewById<View>(R.id.btn_close).visibility = View.INVISIBLE
        panelVisible = false
    }

    fun refresh() {
        syncPanels()
    }

    fun isPanelVisible() = panelVisible

    /**
     * 添加功能
     * @param position 如果position大于等于0 则表示添加到指定位置上
     */
    @JvmOverloads
    fun addFunction(func: BottomFunction, position: Int = -1) {
        // Duplicates are found with equals, so adding an equal function a second time is ignored.
        if (functions.contains(func)) return

        // A non-negative position must be at most the current function count. For example, with
        // three functions, position 0 puts the new icon first and position 3 appends it.
        if (position < 0) {
            functions.add(func)
            parent_function_icon.addView(createFunctionView(func), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        } else {
            functions.add(position, func)
            parent_function_icon.addView(createFunctionView(func), position, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    fun addEditTexts(vararg editTexts: EditText) {
        this.editTexts.addAll(editTexts)
    }

    fun setFunctionEnable(enabled: Boolean, func: BottomFunction) {
        // Icons are matched by tag equality, so every icon whose tag equals func gets the new
        // state.
        if (functions.isEmpty()) return

        val childCount = parent_function_icon.childCount
        for (i in 0 until childCount) {
            val view = parent_function_icon.getChildAt(i)
            if (view.tag == func) {
                view.isEnabled = enabled
            }
        }
    }

    /**
     * Runs the same path as tapping the icon, for every icon tagged with func; a null func or one
     * that was never added does nothing.
     */
    fun triggerFunction(func: BottomFunction?) {
        if (func != null) {
            val childCount = parent_function_icon.childCount
            for (i in 0 until childCount) {
                val view = parent_function_icon.getChildAt(i)
                if (view.tag == func) {
                    performFunction(func, view)
                }
            }
        }
    }

    fun scrollToFunction(func: BottomFunction?) {
        findFunctionView(func)?.let {
            // The scroll target is the icon's right edge: an icon at left 200 with width 80
            // scrolls the row to x 280.
            icon_scroll_view.smoothScrollTo((it.left + it.width), 0)
        }
    }

    fun showKeyboard() {
        findTargetEditText()?.let {
            KeyboardUtil.showKeyboard(it)
        }
    }

    fun hideKeyboard() {
        findTargetEditText()?.let {
            KeyboardUtil.hideKeyboard(it)
        }
    }

    fun showPanel(func: BottomFunction?) {
        // The container is made visible even when func or its factory yields no view; in that case
        // the selection is left unchanged.
        panelVisible = true
        parent_panel.visibility = View.VISIBLE
        divider.visibility = View.VISIBLE
        findViewById<View>(R.id.btn_close).visibility = View.VISIBLE

        // Every existing panel child is hidden first, so only the chosen function's view shows.
        hideFunctionPanels()

        func?.viewFactory?.createView(parent_panel)?.let {
            // A view the factory hands back that is already in the panel is only made visible
            // again; any other view is added at full size.
            if (it.parent != null && it.parent == parent_panel) {
                it.visibility = View.VISIBLE
            } else {
                parent_panel.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            //设置选中状态
            selectedView?.isSelected = false
            currentFunction = func
            // The selection moves to every icon tagged with func, and the last match is kept as
            // selectedView.
            val childCount = parent_function_icon.childCount
            for (i in 0 until childCount) {
                val view = parent_function_icon.getChildAt(i)
                if (view.tag == func) {
                    view.isSelected = true
                    selectedView = view
                }
            }
        }
    }

    fun hidePanel() {
        panelVisible = false
        findViewById<View>(R.id.divider).visibility = View.GONE
        parent_panel.visibility = View.GONE
        // The close button stays visible while the keyboard is still open, since the button can
        // still close it.
        if (!keyboardVisible) {
            findViewById<View>(R.id.btn_close).visibility = View.INVISIBLE
        }
        // The factory is asked for the current function's view again, and whatever it returns is
        // hidden.
        currentFunction?.viewFactory?.createView(parent_panel)?.let {
            it.visibility = View.GONE
        }
        currentFunction = null
        selectedView?.isSelected = false
        selectedView = null
    }


    /**
     * Closes whichever of the panel and keyboard the flags report as open.
     */
    fun syncPanels() {
        if (panelVisible) {
            hidePanel()
        }
        if (keyboardVisible) {
            hideKeyboard()
        }
    }

    private fun hideFunctionPanels() {
        val childCount = parent_panel.childCount
        for (i in 0 until childCount) {
            val view = parent_panel.getChildAt(i)
            view.visibility = View.GONE
        }
    }

    fun findFunctionView(func: BottomFunction?): View? {
        if (func != null) {
            val childCount = parent_function_icon.childCount
            for (i in 0 until childCount) {
                val view = parent_function_icon.getChildAt(i)
                if (view.tag == func) {
                    return view
                }
            }
        }
        return null
    }

    /**
     * The target is the first registered field that is shown and focused. When no field qualifies,
     * it falls back to the last one added. When none are registered, it returns null and the
     * keyboard calls do nothing.
     */
    private fun findTargetEditText(): View? {
        if (editTexts.isEmpty()) {
            return null
        }

        editTexts.forEach {
            if (it.isShown && it.hasFocus()) {
                return it
            }
        }

        return editTexts.last()
    }

    private fun createFunctionView(func: BottomFunction): View {
        //图标+文字
        val view = View.inflate(context, R.layout.view_release_bottom_select_action, null)
        val icon = view.findViewById<ImageView>(R.id.icon)
        val name = view.findViewById<TextView>(R.id.tv_name)

        // Icons are loaded through SkinResources so they follow the active skin.
        icon.setImageDrawable(SkinResources.getInstance().getDrawable(func.iconRes))

        name.text = func.funcName

        AccessibilityHelper.setDescriptionFromRes(view, func.titleRes)

        view.setOnClickListener(FunctionClickListener(func))
        // The tag is what every lookup in this class compares against, so it must stay the
        // BottomFunction itself.
        view.tag = func

        return view
    }

    inner class FunctionClickListener(private val function: BottomFunction): OnClickListener {
        override fun onClick(v: View?) {
            EventDispatcher.onViewClick(v)
            // The function is read back from the clicked view's tag rather than from the
            // constructor field.
            val func = v?.tag as? BottomFunction
            if (func != null) {
                performFunction(func, v)
            }
        }
    }

    private fun performFunction(func: BottomFunction, view: View?) {
        // The click action runs before the panel decision, whether or not the function has a panel
        // view.
        func.clickAction?.onClick4(context)

        val viewFactory = func.viewFactory
        // Here the factory's result only decides the branch. showPanel asks the factory again for
        // the view it displays.
        val customView: View? = viewFactory?.let {
            it.createView(parent_panel)
        }

        if (customView == null) {
            //如果没有自定义View 则隐藏面板和键盘
            hidePanel()
            hideKeyboard()
        } else {
            // Opening a panel also hides the keyboard. The listener then sees the keyboard hide
            // while panelVisible is true, so it leaves the panel shown.
            showPanel(func)
            hideKeyboard()
        }
    }

    /**
     * Each function's release runs on detach, but the functions list itself is kept.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        //处理函数 清空对应页面所有状态
        functions.forEach {
            it.release()
        }

        editTexts.forEach {
            it.setOnTouchListener(null)
        }
        editTexts.clear()
    }
}
