/*
 * Shows a single release option as an icon over a label, one third of the screen wide. Its
 * description, icon and type come from XML attributes. The description and icon are kept in fields
 * so that applySkin, which also runs during init, can bind them again after a skin change. The
 * setters change these fields along with the views.
 */
package org.ixnozo.blackboard.android.features.message.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.common.module.region.DensityUtils
import com.common.module.skin.SkinResources
import kotlinx.android.synthetic.main.item_select_release_option.view.*
import org.ixnozo.blackboard.android.R
import skin.support.widget.SkinCompatSupportable

class ReleaseItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), SkinCompatSupportable {

    /**
     * Defaults to 1 when the attribute is absent; it is only stored here.
     */
    var type: Int = 1
    private var desc: String = ""
    private var iconRes: Int = R.drawable.icon_60px_practise

    /**
     * Inflated against this view without attaching, so that it gets layout params that init can
     * then size.
     */
    private val itemView =
            LayoutInflater.from(context)
                    .inflate(R.layout.item_select_release_option, this, false)

    init {
        context.obtainStyledAttributes(attrs, R.styleable.ReleaseItemView).apply {
            // Attribute indices: 0 = description, 1 = icon, 2 = type
            type = getInteger(2, 1)
            desc = getString(0) ?: ""
            iconRes = getResourceId(1, R.drawable.icon_60px_practise)
            applySkin()
            recycle()
        }
        itemView.layoutParams.apply {
            // Width is a third of the screen, so three options fit in one row.
            width = DensityUtils.getScreenWidth() / 3
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }.let { addView(itemView, it) }
    }

    override fun applySkin() {
        itemView?.run {
            findViewById<ImageView>(R.id.iv_icon).setImageDrawable(SkinResources.getInstance().getDrawable2(iconRes))
            findViewById<TextView>(R.id.tv_text).text = desc
        }
    }

    fun setItemType(type: Int) {
        this.type = type
    }

    /**
     * The stored value is what applySkin shows again after a skin change.
     */
    fun setDesc(desc: String) {
        this.desc = desc
        tv_text.text = desc
    }

    fun setIconDrawable(@DrawableRes icon: Int) {
        iconRes = icon
        iv_icon.setImageResource(icon)
    }

    /**
     * INVISIBLE rather than GONE keeps the dot's space, so the layout does not shift.
     */
    fun setDraftDotVisible(visible: Boolean) {
        itemView?.run {
            findViewById<View>(R.id.iv_draft_dot).visibility =
                    if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

}
