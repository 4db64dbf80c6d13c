/*
 * Shows a header of up to two text lines, a subtitle and its description, in a frame that holds
 * the inflated layout_login_header_subtitle at full width and 76dp height. Text comes from styled
 * XML attributes when the view is built, or later from setters that take either a string or a
 * string resource id. Every path ends in updateViews, which shows each line only when
 * StringUtils.isNotEmpty accepts its text and sets it GONE otherwise.
 */
package org.ixnozo.blackboard.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixravel.commons.StringUtils
import com.scwang.smartrefresh.layout.util.DensityUtil
import org.ixnozo.blackboard.android.R
import skin.support.widget.SkinCompatFrameLayout

class SubTitleView : SkinCompatFrameLayout {
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    {
        // Inflated without a parent, so the size comes from the params passed here, not from the
        // layout root's own params.
        addView(LayoutInflater.from(context)
                .inflate(R.layout.layout_login_header_subtitle, null, false), ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(76f)))

        val ta = context.obtainStyledAttributes(attrs, R.styleable.SubTitleView)

        // Attributes are read by index 0 and 1 of the SubTitleView styleable, so their order there
        // matters. A missing attribute gives null, which hides that line.
        subtitle = ta.getString(0)
        subtitleDescribe = ta.getString(1)

        ta.recycle()

        updateViews()

    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * This null initializer is declared after the constructor but runs before the constructor
     * body, so the attribute values set in that body are kept.
     */
    private var subtitle: String? = null

    private fun updateViews() {
        if (StringUtils.isNotEmpty(subtitle)) {
            val tv_subtitle = findViewById<TextView>(R.id.tv_subtitle)
            tv_subtitle.text = subtitle
            tv_subtitle.visibility = View.VISIBLE
        } else {
            val tv_subtitle = findViewById<TextView>(R.id.tv_subtitle)
            tv_subtitle.visibility = View.GONE
        }

        if (StringUtils.isNotEmpty(subtitleDescribe)) {
            val tv_subtitle = findViewById<TextView>(R.id.tv_subtitleDescribe)
            tv_subtitle.text = subtitleDescribe
            tv_subtitle.visibility = View.VISIBLE
        } else {
            val tv_subtitle = findViewById<TextView>(R.id.tv_subtitleDescribe)
            tv_subtitle.visibility = View.GONE
        }
    }

    /**
     * The id is resolved to text at once, so a later change of configuration does not re-read it.
     */
    fun setSubtitle(resID: Int) {
        subtitle = context.resources.getString(resID)
        updateViews()
    }

    private var subtitleDescribe: String? = null

    fun setSubtitleDescribe(resID: Int) {
        subtitleDescribe = context.resources.getString(resID)
        updateViews()
    }

    fun setSubtitle(subtitle: String) {
        this.subtitle = subtitle
        updateViews()
    }

    fun setSubtitleDescribe(subtitleDescribe: String) {
        this.subtitleDescribe = subtitleDescribe
        updateViews()
    }
}
