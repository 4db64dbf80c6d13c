/*
 * Wraps a delegate GraffitiCallback in a FrameLayout that adds a toolbar for pen, text, crop,
 * undo, clear, color/size picking and page navigation, and passes each editing call on to the
 * delegate. setGraffiti has to run before the view is attached, because onAttachedToWindow
 * restores the saved pen color and size from AppPreferences and registers the touch and change
 * listeners on the delegate. Until a delegate is set, the null-safe calls do nothing. setupColor
 * and setupSize save each value so the next attach restores it. Clear and undo are enabled or
 * disabled from the delegate's isTypeEnabled(DOODLE) result.
 */
package org.ixnozo.blackboard.android.support.imageEdit.graffiti

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.common.module.facade.service.impl.CommonDialogService
import com.common.module.view.ToastHelper
import com.common.module.view.dialog.CommonDialog
import com.common.module.view.dialog.DialogClickListener
import com.ixravel.hunter.library.event.EventDispatcher
import com.ixravel.logic.model.Image
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.support.imageEdit.graffiti.view.ImageEditColorAndSizePickView
import org.ixnozo.blackboard.android.ui.dialog.CommentHomeworkResultDialog
import org.ixnozo.blackboard.android.utils.AppPreferences
import org.ixnozo.blackboard.android.view.bindClick

class ImageGraffitiView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr), GraffitiCallback {

    /**
     * The delegate that does the actual drawing, and null until setGraffiti runs. Each forwarding
     * call uses ?. so it does nothing without a delegate, isTypeEnabled then falls back to true
     * and hasGraffiti to false.
     */
    private var graffiti: GraffitiCallback? = null

    /**
     * A non-null listener makes the previous-page button visible, but setting null later does not
     * hide it again. findViewById works here from construction on, because init inflates the
     * layout first.
     */
    var preClickListener: (() -> Unit)? = null
        set(value) {
            field = value
            if (value != null) {
                findViewById<LinearLayout>(R.id.btn_pre).visibility = View.VISIBLE
            }
        }

    var nextClickListener: (() -> Unit)? = null
        set(value) {
            field = value
            if (value != null) {
                findViewById<LinearLayout>(R.id.btn_next).visibility = View.VISIBLE
            }
        }

    var detailContentClickListener: (() -> Unit)? = null

    /**
     * The outer listener stored by setupOnChangeListener. It is never handed to the delegate
     * directly; it runs through internalChangeListener.
     */
    private var onChangeListener: (() -> Unit)? = null

    /** 是否显示题目描述视图 **/
    private var showDetailView: Boolean = true

    /**
     * Registered on the delegate in initView. After the outer listener runs, clear and undo are
     * enabled if the delegate reports doodle mode as disabled.
     */
    private val internalChangeListener: () -> Unit = {
        onChangeListener?.invoke()

        if (!isTypeEnabled(GraffitiType.DOODLE)) {
            enableClearUndo()
        }
    }

    init {
        // attachToRoot is true so the child views exist before any property setter or method calls
        // findViewById.
        LayoutInflater.from(context).inflate(R.layout.view_image_graffiti, this, true)

        val typed = context.obtainStyledAttributes(attributeSet, R.styleable.ImageGraffitiView)
        try {
            // Reads attribute index 0 of the ImageGraffitiView styleable, which defaults to true.
            // The finally block recycles the TypedArray even if the read throws.
            showDetailView = typed.getBoolean(0, true)
        } finally {
            typed.recycle()
        }
    }

    /**
     * Both setup steps run on every attach, so attaching again reapplies the saved pen settings
     * and rebinds the click handlers.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initView()
        initListeners()
    }

    private fun initView() {
        // Clear and undo start disabled until the delegate reports a change.
        disableClearUndo()

        // 恢复上次选的颜色和画笔大小
        val color = AppPreferences.getInstance(context).doodleColor.takeIf { it != -1 } ?: ContextCompat.getColor(context, R.color.pen_red)
        val size = AppPreferences.getInstance(context).doodleSize
        // These overrides also write back to AppPreferences, so restoring saves the same values
        // again.
        setupColor(color)
        setupSize(size)

        // Any touch on the canvas unselects the palette toggle and hides the picker.
        setupTouchListener {
            findViewById<ImageView>(R.id.icon_set_color_container).isSelected = false
            findViewById<ImageEditColorAndSizePickView>(R.id.graffitiColorAndSizePickView).visibility = View.GONE
        }
        graffiti?.setupOnChangeListener(internalChangeListener)

        findViewById<ImageEditColorAndSizePickView>(R.id.graffitiColorAndSizePickView).setCheckColor(color)
        // toInt drops the fraction, so a saved size of 7.8f shows as 7 in the picker.
        findViewById<ImageEditColorAndSizePickView>(R.id.graffitiColorAndSizePickView).setCheckSize(size.toInt())

        // The view starts in brush mode with the hand-pen button selected.
        setupBrush()
        findViewById<LinearLayout>(R.id.btn_pen_hand).isSelected = true
        findViewById<LinearLayout>(R.id.btn_pen_text).isSelected = false
    }

    /**
     * With no delegate, isTypeEnabled returns true, so this branch disables clear and undo.
     */
    private fun refreshClearUndo() {
        if (isTypeEnabled(GraffitiType.DOODLE)) {
            disableClearUndo()
        } else {
            enableClearUndo()
        }
    }

    private fun disableClearUndo() {
        findViewById<ImageView>(R.id.icon_clear).isEnabled = false
        findViewById<ImageView>(R.id.icon_undo).isEnabled = false
        findViewById<LinearLayout>(R.id.btn_clear).isEnabled = false
        findViewById<LinearLayout>(R.id.btn_undo).isEnabled = false
    }

    private fun enableClearUndo() {
        findViewById<ImageView>(R.id.icon_clear).isEnabled = true
        findViewById<ImageView>(R.id.icon_undo).isEnabled = true
        findViewById<LinearLayout>(R.id.btn_clear).isEnabled = true
        findViewById<LinearLayout>(R.id.btn_undo).isEnabled = true
    }

    private fun initListeners() {
        // 颜色和大小切换
        findViewById<ImageEditColorAndSizePickView>(R.id.graffitiColorAndSizePickView).onChangeListener = { color, size ->
            setupColor(color)
            setupSize(size.toFloat())
        }

        // 手指涂鸦
        bindClick(findViewById<LinearLayout>(R.id.btn_pen_hand)) {
            // The branch depends on icon_pen_hand, not the button. A selected icon means this
            // click turns drawing back on. Otherwise drawing is turned off, clear and undo are
            // refreshed and the brush is reset. The icon's selection is flipped afterwards.
            if (findViewById<ImageView>(R.id.icon_pen_hand).isSelected) {
                enableDrawing()
            } else {
                disableDrawing()
                refreshClearUndo()
                setupBrush()
            }
            findViewById<ImageView>(R.id.icon_pen_hand).isSelected =
                !findViewById<ImageView>(R.id.icon_pen_hand).isSelected
        }

        // 图片编辑
        bindClick(findViewById<LinearLayout>(R.id.btn_crop)) {
            // The null argument is ignored, because setupClip always installs its own clip
            // callback.
            setupClip(null)
            findViewById<ImageEditColorAndSizePickView>(R.id.graffitiColorAndSizePickView).visibility = View.GONE
        }

        // 文字涂鸦
        bindClick(findViewById<LinearLayout>(R.id.btn_pen_text)) {
            setupText()
        }

        // 撤销
        bindClick(findViewById<LinearLayout>(R.id.btn_undo)) {
            undo()
            refreshClearUndo()
        }

        // 清除
        bindClick(findViewById<LinearLayout>(R.id.btn_clear)) {
            // With op true a confirmation dialog appears first, and refreshClearUndo runs only if
            // the delegate calls this callback after the user confirms.
            clearCanvas(true) {
                refreshClearUndo()
            }
        }

        // 画板设置
        bindClick(findViewById<LinearLayout>(R.id.btn_set_color_container)) {
            // The toggle is flipped first, then the picker's visibility is set from the new state.
            findViewById<ImageView>(R.id.icon_set_color_container).isSelected =
                !findViewById<ImageView>(R.id.icon_set_color_container).isSelected
            findViewById<ImageEditColorAndSizePickView>(R.id.graffitiColorAndSizePickView).visibility =
                if (findViewById<ImageView>(R.id.icon_set_color_container).isSelected) View.VISIBLE else View.GONE
        }

        // 上一页
        bindClick(findViewById<LinearLayout>(R.id.btn_pre)) {
            preClickListener?.invoke()
        }

        // 下一页
        bindClick(findViewById<LinearLayout>(R.id.btn_next)) {
            nextClickListener?.invoke()
        }

        // 题目描述
        findViewById<TextView>(R.id.graffitiDetailView).apply {
            // Visibility comes from the styleable attribute read in init and does not change
            // afterwards.
            visibility = if (showDetailView) View.VISIBLE else View.GONE
            setOnClickListener {
                EventDispatcher.onViewClick(it)
                detailContentClickListener?.invoke()
            }
        }

    }

    /**
     * Must be called before attach, since initView registers listeners on the delegate only then.
     */
    fun setGraffiti(graffiti: GraffitiCallback) {
        this.graffiti = graffiti
    }

    override fun show(activity: Activity, container: ViewGroup?, image: Image) {
        visibility = View.VISIBLE
        disableClearUndo()

        // When no container is given, the delegate draws into this view's own
        // imageGraffitiContainer.
        val fakeContainer = container ?: findViewById<FrameLayout>(R.id.imageGraffitiContainer)
        graffiti?.show(activity, fakeContainer, image)
    }

    override fun hide() {
        // The delegate is hidden first, then this view is set to GONE.
        graffiti?.hide()
        visibility = View.GONE
    }

    override fun pause() {
        graffiti?.pause()
    }

    override fun enableDrawing() {
        graffiti?.enableDrawing()
    }

    override fun disableDrawing() {
        graffiti?.disableDrawing()
    }

    override fun setupColor(color: Int) {
        graffiti?.setupColor(color)
        // The value is saved even when no delegate is set.
        AppPreferences.getInstance(context).doodleColor = color
    }

    override fun setupSize(size: Float) {
        graffiti?.setupSize(size)
        AppPreferences.getInstance(context).doodleSize = size
    }

    override fun setupBrush() {
        graffiti?.setupBrush()
    }

    override fun setupText() {
        graffiti?.setupText()
    }

    override fun setupClip(doClip: ((Boolean, View?) -> Unit)?) {
        // The doClip argument is not used. When state is false, the menu becomes INVISIBLE and
        // keeps its space, and the given view is docked at the bottom of the decor layout. When
        // state is true, the menu comes back, that view is removed and internalChangeListener runs
        // so the clip result updates clear, undo and the outer listener.
        graffiti?.setupClip { state, view ->
            if (state) {
                findViewById<View>(R.id.graffitiMenu).visibility = View.VISIBLE
                view?.let {
                    findViewById<ConstraintLayout>(R.id.imageGraffitiDecorView).removeView(it)
                }
                internalChangeListener.invoke()
            } else {
                findViewById<View>(R.id.graffitiMenu).visibility = View.INVISIBLE

                view?.let {
                    // Full width, wrap height, and constrained to the decor layout's start, end
                    // and bottom so the view sits as a bar along its bottom edge.
                    val layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.startToStart = findViewById<ConstraintLayout>(R.id.imageGraffitiDecorView).id
                    layoutParams.endToEnd = findViewById<ConstraintLayout>(R.id.imageGraffitiDecorView).id
                    layoutParams.bottomToBottom = findViewById<ConstraintLayout>(R.id.imageGraffitiDecorView).id
                    it.layoutParams = layoutParams

                    findViewById<ConstraintLayout>(R.id.imageGraffitiDecorView).addView(view)
                }
            }
        }
    }

    override fun setupTextResult(callback: (String) -> Unit) {
        graffiti?.setupTextResult(callback)
    }

    override fun undo() {
        graffiti?.undo()
    }

    override fun clearCanvas(op: Boolean, callback: (() -> Unit)?) {
        // With op false the delegate clears at once, and its callback then also empties inputText
        // and refreshes clear and undo. With op true the user must confirm first, and the delegate
        // then gets the caller's callback without those extra steps.
        if (!op) {
            graffiti?.clearCanvas(op) {
                callback?.invoke()
                findViewById<TextView>(R.id.inputText).text = ""
                refreshClearUndo()
            }
        } else {
            (context as? AppCompatActivity)?.let {
                CommonDialogService.peekInstance().createDialog(it)
                    .setTitle(R.string.dialog_prompt)
                    .setMessage(R.string.homework_clean_toast_content)
                    .addButton(R.string.cancel, DismissDialogListener())
                    .addButton(R.string.confirm, object : DialogClickListener {
                        override fun onClick(dialog: CommonDialog) {
                            graffiti?.clearCanvas(op, callback)
                            dialog.dismiss()
                        }

                    })
                    .show(it.supportFragmentManager, "GraffitiViewCleanDialog")

            }
        }
    }

    override fun isTypeEnabled(type: GraffitiType): Boolean {
        // Returns true when there is no delegate, which keeps clear and undo disabled.
        return graffiti?.isTypeEnabled(type) ?: true
    }

    override fun hasGraffiti(): Boolean {
        return graffiti?.hasGraffiti() ?: false
    }

    override fun setupTouchListener(onTouchCallback: () -> Unit) {
        graffiti?.setupTouchListener(onTouchCallback)
    }

    override fun setupOnChangeListener(onChangeListener: () -> Unit) {
        this.onChangeListener = onChangeListener
    }

    fun setupTextInput(fragmentManager: FragmentManager?, callback: (String) -> Unit) {
        // Shows the input field. Tapping it opens the comment dialog filled with the current text,
        // and the callback gets the confirmed text.
        findViewById<TextView>(R.id.inputText).visibility = View.VISIBLE
        bindClick(findViewById<TextView>(R.id.inputText)) {
            val txt = findViewById<TextView>(R.id.inputText).text ?: ""
            showCommentDialog(fragmentManager, txt.toString()) {
                callback.invoke(it)
            }
        }
    }

    fun setLeftBtnEnable(enable: Boolean) {
        // Both the container and its icon are toggled so the icon's drawable state follows the
        // button.
        findViewById<LinearLayout>(R.id.btn_pre).setEnabled(enable)
        findViewById<ImageView>(R.id.icon_pre).setEnabled(enable)
    }

    fun setRightBtnEnable(enable: Boolean) {
        findViewById<LinearLayout>(R.id.btn_next).setEnabled(enable)
        findViewById<ImageView>(R.id.icon_next).setEnabled(enable)
    }

    /**
     * The same ConstraintLayout that setupClip docks the clip view into.
     */
    val decorView: ConstraintLayout
        get() = findViewById(R.id.imageGraffitiDecorView)

    /**
     * Handler for the cancel button that only dismisses the dialog.
     */
    class DismissDialogListener : DialogClickListener {
        override fun onClick(dialog: CommonDialog) {
            dialog.dismiss()
        }
    }

    private fun showCommentDialog(
        fragmentManager: FragmentManager?, text: String?, callback: (result: String) -> Unit,
    ) {
        val safeText = text ?: ""
        // Without a fragment manager no dialog is shown and the callback never runs.
        fragmentManager?.let {
            CommentHomeworkResultDialog.Factory.newInstance(object : CommentHomeworkResultDialog.ResultListener2 {
                override fun onResult(text2: String) {
                    val pre = findViewById<TextView>(R.id.inputText).text
                    val isPreEmpty = text2.isNullOrEmpty()
                    val isNowEmpty = pre.isNullOrEmpty()
                    // A result is rejected only when both the new text and the current field are
                    // empty. Clearing an existing comment to "" is accepted, but submitting ""
                    // into an empty field shows a toast instead.
                    if (!isPreEmpty || !isNowEmpty) {
                        findViewById<TextView>(R.id.inputText).text = text2
                        text2?.let { callback.invoke(it) }
                    } else {
                        ToastHelper.ToastUtils.showToast(R.string.homework_comment_not_empty_toast)
                    }
                }
            }).setMessage(safeText).show(it, "CommentHomeworkResultDialog")
        }
    }

}
