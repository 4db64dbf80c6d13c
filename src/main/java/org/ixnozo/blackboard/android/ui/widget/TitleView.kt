/*
 * A skin-aware title bar that inflates the title_view layout into itself and offers setters for a
 * back button, a left text button, two right icons, right text buttons, a custom right view and a
 * title shown centered or on the left. Most setters look up their child by id on every call and
 * first make it VISIBLE, and many return this for chaining. Two fields link calls. setTitleText
 * sets titleInMiddle, which onMeasure reads to narrow the center area. setRightIconBtn stores
 * rightIconRes, which applySkin reloads when the skin changes.
 */
package org.ixnozo.blackboard.android.ui.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.common.module.skin.SkinResources
import com.ixravel.core.function.Consumer
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.view.throttleClick
import skin.support.widget.SkinCompatRelativeLayout

class TitleView constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    SkinCompatRelativeLayout(context, attrs) {

    /**
     * Resource id of the iv_right icon, or 0 when that icon came from a Drawable or was never set;
     * applySkin reloads it only while it is above 0.
     */
    private var rightIconRes = 0

    /**
     * Last view given to setCustomRightActionView, kept so clearCustomRightActionView can remove
     * that exact view.
     */
    private var customRightView: View? = null

    /**
     * Cached once in init and read only by onMeasure to size the center area against the two side
     * areas.
     */
    private var centerLayout: View? = null
    private var leftLayout: View? = null
    private var rightLayout: View? = null

    /**
     * Starts true, so onMeasure narrows the center area until a left-side title is set; it changes
     * only when setTitleText gets a non-null text.
     */
    private var titleInMiddle = true

    init {
        // Inflating with a null root ignores the XML root's layout params; addView supplies full
        // width and a height of title_height, truncated to whole pixels.
        val view = LayoutInflater.from(context).inflate(R.layout.title_view, null)
        addView(
            view,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimension(R.dimen.title_height).toInt())
        )
        // These lookups must follow addView, because the children only become findable once the
        // inflated tree is attached.
        centerLayout = findViewById(R.id.ll_center)
        leftLayout = findViewById(R.id.layout_left)
        rightLayout = findViewById(R.id.layout_right)
    }

    /**
     * 显示返回按钮
     */
    fun showBackBtn(): TitleView {
        findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        return this
    }

    fun setBackBtnPadding(resId: Int): TitleView {
       // This passes the back button and resId to AccessibilityHelper.setDescriptionFromRes; it
       // changes no padding.
       AccessibilityHelper.setDescriptionFromRes(findViewById<ImageView>(R.id.iv_back), resId)
        return this
    }

    fun hideBackBtn() {
        findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
    }

    fun setBackBtnOnClick(onClick: Consumer<View>?) {
        // The lambda captures onClick, so a null consumer still installs a listener that does
        // nothing on click.
        findViewById<ImageView>(R.id.iv_back).throttleClick { v -> onClick?.accept(v) }
    }

    /**
     * 设置返回按钮图标
     */
    fun setBackBtnIcon(drawableRes: Int): TitleView {
        // The button is revealed first so a newly set icon is never left hidden.
        showBackBtn()
        // Unlike iv_right, the id is not stored, so applySkin does not reload this icon.
        findViewById<ImageView>(R.id.iv_back)
            .setImageDrawable(SkinResources.getInstance().getDrawable2(drawableRes))
        return this
    }

    fun setBackBtnImagePath(path: String): TitleView {
        showBackBtn()
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, and
        // setImageBitmap(null) then leaves the button empty.
        findViewById<ImageView>(R.id.iv_back).setImageBitmap(BitmapFactory.decodeFile(path))
        return this
    }

    fun getBackBtn(): ImageView {
        return findViewById(R.id.iv_back)
    }

    /**
     * 获取关闭页面的按钮
     */
    fun getIvWebClose(): ImageView {
        // Reading the close button has the side effect of showing it.
        val ivWebClose = findViewById<ImageView>(R.id.iv_web_close)
        ivWebClose.visibility = View.VISIBLE
        return findViewById(R.id.iv_web_close)
    }

    fun setLeftTextBtn(text: String, listener: OnClickListener?) {
        // Each call reveals the button and replaces its text and listener; a null listener removes
        // the old one.
        findViewById<TextView>(R.id.left_text_btn).visibility = View.VISIBLE
        findViewById<TextView>(R.id.left_text_btn).text = text
        findViewById<TextView>(R.id.left_text_btn).setOnClickListener(listener)
    }

    fun setLeftTextBtnPadding(resId: Int): TitleView {
        AccessibilityHelper.setDescriptionFromRes(findViewById<TextView>(R.id.left_text_btn), resId)
        return this
    }

    fun setLeftTextBtn(resId: Int, listener: OnClickListener?) {
        // The resource overload resolves the string and then behaves exactly like the String
        // overload.
        val btTtle = context.getString(resId)
        setLeftTextBtn(btTtle, listener)
    }

    fun getLeftTextBtn(): TextView {
        // Like getIvWebClose, this getter reveals the button before returning it.
        findViewById<TextView>(R.id.left_text_btn).visibility = View.VISIBLE
        return findViewById(R.id.left_text_btn)
    }

    /**
     * 设置右边功能按钮为icon
     */
    fun setRightIconBtn(resId: Int) {
        findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_right)
            .setImageDrawable(SkinResources.getInstance().getDrawable2(resId))
        // Recording the id lets applySkin reload the icon with the new skin's drawable.
        rightIconRes = resId
    }

    fun setRightIconBtn(resId: Int, listener: OnClickListener?) {
        findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_right).setImageDrawable(SkinResources.getInstance().getDrawable2(resId))
        rightIconRes = resId
        findViewById<ImageView>(R.id.iv_right).setOnClickListener(listener)
    }

    fun setRightIconBtn(drawable: Drawable?, listener: OnClickListener?) {
        findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_right).setImageDrawable(drawable)
        // Resetting to 0 stops applySkin from replacing this caller-supplied drawable with an
        // older resource icon.
        rightIconRes = 0
        findViewById<ImageView>(R.id.iv_right).setOnClickListener(listener)
    }

    fun setRightIconBtnPadding(content: Int): TitleView {
        AccessibilityHelper.setDescriptionFromRes(findViewById<ImageView>(R.id.iv_right), content)
        return this
    }

    fun setRightIcon1BtnPadding(content: Int): TitleView {
        AccessibilityHelper.setDescriptionFromRes(findViewById<ImageView>(R.id.iv_right1), content)
        return this
    }

    fun getRightIconBtn(): ImageView {
        return findViewById<ImageView>(R.id.iv_right)
    }

    /**
     * iv_right1 keeps no resource id, so none of its overloads is reloaded by applySkin.
     */
    fun setRightIconBtn1(resId: Int, listener: OnClickListener?) {
        findViewById<ImageView>(R.id.iv_right1).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_right1).setImageDrawable(SkinResources.getInstance().getDrawable2(resId))
        findViewById<ImageView>(R.id.iv_right1).setOnClickListener(listener)
    }

    fun setRightIconBtn1(drawable: Drawable?, listener: OnClickListener?) {
        findViewById<ImageView>(R.id.iv_right1).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_right1).setImageDrawable(drawable)
        findViewById<ImageView>(R.id.iv_right1).setOnClickListener(listener)
    }

    fun setRightIconBtn1(path: String, listener: OnClickListener?) {
        findViewById<ImageView>(R.id.iv_right1).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_right1).setImageBitmap(BitmapFactory.decodeFile(path))
        findViewById<ImageView>(R.id.iv_right1).setOnClickListener(listener)
    }

    fun getRightIconBtn1(): ImageView {
        return findViewById(R.id.iv_right1)
    }

    /**
     * 设置右边功能按钮为文字
     */
    fun setRightTextBtn(text: String, onClick: Consumer<View>?) {
        findViewById<TextView>(R.id.right_text_btn).visibility = View.VISIBLE
        findViewById<TextView>(R.id.right_text_btn).text = text
        findViewById<TextView>(R.id.right_text_btn).throttleClick { v -> onClick?.accept(v) }
    }

    fun setRightTextBtn(resId: Int, onClick: Consumer<View>?) {
        setRightTextBtn(context.getString(resId), onClick)
    }

    /**
     * Only the text changes here, so any click handler set earlier stays in place.
     */
    fun setRightTextBtn(text: String) {
        findViewById<TextView>(R.id.right_text_btn).visibility = View.VISIBLE
        findViewById<TextView>(R.id.right_text_btn).text = text
    }

    fun setRightTextBtnPadding(resId: Int): TitleView {
        AccessibilityHelper.setDescriptionFromRes(findViewById<TextView>(R.id.right_text_btn), resId)
        return this
    }

    fun setCustomRightActionView(view: View) {
        // Every child of layout_right is removed, including children from the inflated layout. The
        // new view is then added at wrap width and full height, centered vertically.
        findViewById<FrameLayout>(R.id.layout_right).removeAllViews()
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.CENTER_VERTICAL
        findViewById<FrameLayout>(R.id.layout_right).addView(view, params)
        customRightView = view
    }

    fun clearCustomRightActionView() {
        // Only the view from the latest setCustomRightActionView call is removed. Children that
        // call cleared are not restored.
        if (customRightView != null) {
            findViewById<FrameLayout>(R.id.layout_right).removeView(customRightView)
        }
    }

    fun getRightTextBtn(): TextView {
        return findViewById(R.id.right_text_btn)
    }

    fun setRightBtn(text: String, listener: OnClickListener?) {
        findViewById<TextView>(R.id.right_btn).visibility = View.VISIBLE
        findViewById<TextView>(R.id.right_btn).text = text
        findViewById<TextView>(R.id.right_btn).setOnClickListener(listener)
    }

    fun setRightBtn(resId: Int, listener: OnClickListener?) {
        setRightBtn(context.getString(resId), listener)
    }

    fun setRightBtnPadding(resId: Int): TitleView {
        AccessibilityHelper.setDescriptionFromRes(findViewById<TextView>(R.id.right_btn), resId)
        return this
    }

    fun getRightBtn(): TextView {
        return findViewById(R.id.right_btn)
    }

    /**
     * 设置标题文字
     */
    private fun setTitleTextRes(resId: Int, centerTitle: Boolean) {
        setTitleText(context.getString(resId), centerTitle)
    }

    fun setTitleText(sequence: CharSequence?, centerTitle: Boolean) {
        // A null title is ignored entirely, so both title views and titleInMiddle keep their
        // earlier values.
        if (sequence != null) {
            titleInMiddle = centerTitle
            // Titles over 12 characters are cut to 12 characters plus "...". For example, a
            // 15-character title becomes 15 characters, and a 12-character title is unchanged. The
            // cut text passes through toString, so any styling spans are lost.
            val title: CharSequence = if (sequence.length > 12) sequence.subSequence(0, 12).toString() + "..." else sequence
            // Only one of the two title views keeps the text and the other is cleared, which is
            // what getTitleText relies on.
            findViewById<TextView>(R.id.text_middle).text = if (centerTitle) title else null
            findViewById<TextView>(R.id.left_title).text = if (centerTitle) null else title
        }
    }

    fun setTitleText(text: CharSequence) {
        setTitleText(text, true)
    }

    fun setTitleText(resId: Int) {
        setTitleTextRes(resId, true)
    }

    fun setTitleTextAnimate() {
        // Fades the centered title in from transparent over 250 ms. setLeftTitleTextAnimate does
        // the same for the left title.
        findViewById<TextView>(R.id.text_middle).alpha = 0F
        findViewById<TextView>(R.id.text_middle).animate().alpha(1F).setDuration(250).start()
    }

    fun setLeftTitleText(resId: Int) {
        setTitleTextRes(resId, false)
    }

    fun setLeftTitleText(text: String) {
        setTitleText(text, false)
    }

    fun setLeftTitleTextAnimate() {
        (findViewById<View>(R.id.left_title) as TextView).alpha = 0F
        (findViewById<View>(R.id.left_title) as TextView).animate().alpha(1F).setDuration(250).start()
    }

    fun getTitleText(): String {
        return when {
            // The centered title wins when it is non-empty; otherwise the left title's text is
            // returned, and "" is the last fallback.
            !findViewById<TextView>(R.id.text_middle).text.isNullOrEmpty() -> findViewById<TextView>(R.id.text_middle).text.toString()
            findViewById<TextView>(R.id.left_title).text != null -> findViewById<TextView>(R.id.left_title).text.toString()
            else -> ""
        }
    }

    /**
     * 获取标题文字控件，可以对标题控件进行修改
     */
    fun getMiddleTitle(): TextView {
        return findViewById(R.id.text_middle)
    }

    fun setTitleColor(resId: Int) {
        findViewById<TextView>(R.id.text_middle).setTextColor(resId)
    }

    fun setTitleSize(textSize: Float) {
        // The size is read as scaled pixels (sp), so it follows the user's font scale.
        findViewById<TextView>(R.id.text_middle).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    }

    override fun setBackgroundColor(color: Int) {
        // When the inflated layout contains a title_view, the color goes on that inner view.
        // Otherwise it falls back to this view's own background.
        if (null != findViewById<RelativeLayout>(R.id.title_view)) {
            val colorDrawable = ColorDrawable(color)
            findViewById<RelativeLayout>(R.id.title_view).background = colorDrawable
        } else {
            super.setBackgroundColor(color)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The normal pass runs first so the side layouts have measured widths to read below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (titleInMiddle) {
            val myParentWidth = MeasureSpec.getSize(widthMeasureSpec)
            val leftViewWidth = leftLayout?.measuredWidth ?: 0
            val rightViewWidth = rightLayout?.measuredWidth ?: 0
            // The center width is the bar width minus twice the wider side, so the title stays
            // centered on the bar. For example, a width of 1080 with sides of 150 and 200 gives
            // 1080 − 2×200 = 680.
            val newWidthSpec = myParentWidth - maxOf(leftViewWidth, rightViewWidth) * 2
            val paddingCenter = context.resources.getDimensionPixelOffset(R.dimen.space_small_10)
            // Only the center layout is re-measured, at that exact width and with the height spec
            // this view received.
            centerLayout?.measure(MeasureSpec.makeMeasureSpec(newWidthSpec, MeasureSpec.EXACTLY), heightMeasureSpec)
        }
    }

    override fun applySkin() {
        // The base skin pass runs first, and then the right icon is reloaded from its stored id.
        super.applySkin()
        if (rightIconRes > 0) {
            findViewById<ImageView>(R.id.iv_right)
                .setImageDrawable(SkinResources.getInstance().getDrawable2(rightIconRes))
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true consumes every touch that reaches the bar itself, so those touches do not
        // pass on to the parent's touch handling.
        return true
    }

    companion object

}
