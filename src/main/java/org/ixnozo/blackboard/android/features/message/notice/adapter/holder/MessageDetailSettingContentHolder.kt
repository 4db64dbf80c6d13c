/*
 * Renders one settings row whose look depends on the item's type string: plain text, text with an
 * optional right arrow, a switch with an optional on/off hint, or only the title. The binder
 * passed in at construction receives row taps and checkbox taps, together with the bound item and
 * the adapter position. bind must therefore run before any click. After the content is set, an
 * optional SettingPosition styles the row as the top, middle, bottom or only member of a group by
 * changing its background, side margins and padding.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSettingContent
import org.ixnozo.blackboard.android.features.message.notice.listener.ItemViewBinder
import org.ixnozo.blackboard.android.utils.ContentUtils

class MessageDetailSettingContentHolder(
    itemView: View,
    b: ItemViewBinder<MessageSettingContent>?
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Assigned by bind and read by both click handlers. A click before the first bind would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var bean: MessageSettingContent

    init {
        // Without a binder, no listeners are installed, so a checkbox tap only toggles the
        // CheckBox itself.
        b?.let {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    EventDispatcher.onViewClick(v)
                    // The binder gets the content TextView, the position and the current item, and
                    // the handling of the tap is left to it.
                    b.bindTextView(
                        itemView.findViewById<TextView>(R.id.contentTv),
                        adapterPosition,
                        bean
                    )
                }
            })
            itemView.findViewById<CheckBox>(R.id.contentCb).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    EventDispatcher.onViewClick(v)
                    // The CheckBox has already toggled itself when its click listener runs, so
                    // isChecked below reflects the new state.
                    b.bindCheckBox(
                        itemView.findViewById<CheckBox>(R.id.contentCb),
                        adapterPosition,
                        bean
                    )
                    bean?.let {
                        // The hint is refreshed from the CheckBox's visible state, not from
                        // selectOption, so it matches the switch even if the binder leaves the
                        // item unchanged.
                        if (it.isShowHint) {
                            itemView.findViewById<TextView>(R.id.tvOpenHint).text =
                                itemView.resources.getString(
                                    if (itemView.findViewById<CheckBox>(R.id.contentCb).isChecked) R.string.content_result_on else R.string.content_result_off
                                )
                        }
                    }
                }

            })
        }
    }


    /**
     * Each branch sets the visibility of checkbox, hint and content, so a recycled row carrying
     * another type's state is reset. A null position leaves margins, background and padding as the
     * layout or an earlier bind left them.
     */
    fun bind(bean: MessageSettingContent, position: SettingPosition? = null) {
        this.bean = bean
        itemView.findViewById<TextView>(R.id.titleTv).text = bean.title
        val iconRes = bean.contentDescriptionResId
        iconRes?.let { AccessibilityHelper.setDescriptionFromRes(this.itemView, it) }
        // Type strings must match exactly. Any other value hides checkbox, hint and content,
        // leaving only the title.
        when (bean.type) {
            "TYPE_TEXT" -> {
                itemView.findViewById<CheckBox>(R.id.contentCb).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvOpenHint).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.contentTv).visibility = View.VISIBLE
                // Text rows use 16sp and switch rows use 12sp. The size is set on every bind
                // because a recycled view may still have the other size.
                itemView.findViewById<TextView>(R.id.contentTv)
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                itemView.findViewById<TextView>(R.id.contentTv).text = bean.content
                itemView.findViewById<TextView>(R.id.contentTv)
                    .setCompoundDrawables(null, null, null, null)
            }
            "TYPE_TEXT_ACTION" -> {
                itemView.findViewById<CheckBox>(R.id.contentCb).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvOpenHint).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.contentTv).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.contentTv)
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                itemView.findViewById<TextView>(R.id.contentTv).text = bean.content
                // When isFromMine is false the compound drawable is cleared, so an arrow from an
                // earlier binding does not stay on a recycled row.
                if (bean.message.isFromMine) {
                    val res = SkinResources.getInstance().getDrawable(R.drawable.icon_12px_arrow_right)
                    // setCompoundDrawables needs explicit bounds, so the drawable's minimum size
                    // is used. A null drawable from SkinResources leaves the right slot empty.
                    res?.setBounds(0, 0, res.getMinimumWidth(), res.getMinimumHeight());
                    itemView.findViewById<TextView>(R.id.contentTv)
                        .setCompoundDrawables(null, null, res, null)
                } else {
                    itemView.findViewById<TextView>(R.id.contentTv)
                        .setCompoundDrawables(null, null, null, null)
                }
            }
            "TYPE_SWITCH_ACTION" -> {
                itemView.findViewById<CheckBox>(R.id.contentCb).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.contentTv).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.contentTv)
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                // The content keeps its space but is hidden only when switchContentVisibility is
                // on and the switch is off. For example, true and false gives INVISIBLE, and every
                // other pair gives VISIBLE.
                itemView.findViewById<TextView>(R.id.contentTv).visibility =
                    if (bean.selectOption.switchContentVisibility && !bean.selectOption.isSelected) View.INVISIBLE else View.VISIBLE
                itemView.findViewById<TextView>(R.id.contentTv).text = bean.content
                // Cleared so that an arrow from a TYPE_TEXT_ACTION binding does not stay on the
                // recycled view.
                itemView.findViewById<TextView>(R.id.contentTv)
                    .setCompoundDrawables(null, null, null, null)
                // Setting isChecked in code does not fire the OnClickListener, so binding does not
                // call the binder.
                itemView.findViewById<CheckBox>(R.id.contentCb).isChecked =
                    bean.selectOption.isSelected
                // The hint's first text comes from selectOption. After a tap, it comes from the
                // CheckBox state.
                if (bean.isShowHint) {
                    itemView.findViewById<TextView>(R.id.tvOpenHint).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvOpenHint).text =
                        itemView.resources.getString(
                            if (bean.selectOption.isSelected) R.string.content_result_on else R.string.content_result_off
                        )
                } else {
                    itemView.findViewById<TextView>(R.id.tvOpenHint).visibility = View.GONE
                }
            }
            else -> {
                itemView.findViewById<CheckBox>(R.id.contentCb).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvOpenHint).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.contentTv).visibility = View.GONE
            }
        }
        // Position styling runs after the content, so its background and padding are the last ones
        // applied.
        position?.let { applyPositionStyle(it) }
    }

    /**
     * Where the row sits inside its group. It is only used by applyPositionStyle to choose the
     * background and the vertical padding.
     */
    enum class SettingPosition {
        TOP,      // 顶部
        MIDDLE,   // 中间
        BOTTOM,   // 底部
        SINGLE    // 单个
    }

    private fun applyPositionStyle(position: SettingPosition) {


        // A row not yet attached may have no layout params, and then match-parent by wrap-content
        // params are created. Otherwise the existing params are cast to MarginLayoutParams.
        val layoutParams =
            if (itemView.layoutParams == null) {
                MarginLayoutParams(
                    MarginLayoutParams.MATCH_PARENT,
                    MarginLayoutParams.WRAP_CONTENT
                )
            } else {
                itemView.layoutParams as MarginLayoutParams
            }
        // Every position uses the same horizontal margin on both sides, so the grouped rows line
        // up as one block.
        layoutParams.leftMargin =
            itemView.resources.getDimensionPixelOffset(R.dimen.activity_horizontal_margin)
        layoutParams.rightMargin =
            itemView.resources.getDimensionPixelOffset(R.dimen.activity_horizontal_margin)
        // The params are set back even when the same object was edited, so the view requests a new
        // layout with the new margins.
        itemView.setLayoutParams(layoutParams)
        // 按位置设置背景和padding
        when (position) {
            SettingPosition.TOP -> {
                // 顶部
                itemView.background = SkinResources.getInstance().getDrawable(R.drawable.message_detail_setting_homework_top_shell)
                // 4dp above the first row only, so the card's top edge has room; middle rows get
                // no padding.
                itemView.setPadding(0, ContentUtils.dpToPx(4f), 0, 0)
            }

            // The middle row uses a plain colour rather than a drawable, so only the TOP, BOTTOM
            // and SINGLE rows get their own shell drawables.
            SettingPosition.MIDDLE -> {
                // 中间：padding清零
                itemView.setBackgroundColor(SkinResources.getInstance().getColor(R.color.com_layer_bg_color))
                itemView.setPadding(0, 0, 0, 0)
            }

            SettingPosition.BOTTOM -> {
                // 底部
                itemView.background = SkinResources.getInstance().getDrawable(R.drawable.message_detail_setting_homework_down_shell)
                // Mirrors TOP: 4dp goes below the last row only.
                itemView.setPadding(0, 0, 0, ContentUtils.dpToPx(4f))
            }

            SettingPosition.SINGLE -> {
                // 单个
                itemView.background = SkinResources.getInstance().getDrawable(R.drawable.message_detail_setting_single_shell)
                // A lone row gets 4dp both above and below, combining the TOP and BOTTOM spacing.
                itemView.setPadding(0, ContentUtils.dpToPx(4f), 0, ContentUtils.dpToPx(4f))
            }
        }

    }
}
