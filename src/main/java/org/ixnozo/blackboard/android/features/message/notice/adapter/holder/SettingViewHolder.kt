/*
 * Renders one settings row whose layout is chosen by the bean's type string: a switch with an
 * optional on/off hint, plain text, text with an optional right arrow, or only the title. When a
 * binder is supplied, row clicks and checkbox clicks pass the view, adapterPosition and the
 * current bean to it, and a checkbox click then refreshes the hint text. The listeners read the
 * bean stored by bind, so bind must run before any click. Each type branch sets the visibility of
 * the checkbox, hint and content views, so a recycled row does not carry over the previous layout.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper as ViewHelper
import org.ixnozo.blackboard.android.features.message.notice.adapter.item.MessageSettingContent
import org.ixnozo.blackboard.android.features.message.notice.listener.ItemViewBinder

class SettingViewHolder(
    itemView: View,
    binder: ItemViewBinder<MessageSettingContent>?
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Set by bind and read by both click listeners; a click before the first bind throws.
     */
    private lateinit var messageSettingContent: MessageSettingContent

    init {
        // With a null binder no listeners are attached, so neither the row nor the checkbox
        // responds to clicks here.
        if (binder != null) {
            itemView.setOnClickListener {
                EventDispatcher.onViewClick(it)
                // adapterPosition is RecyclerView.NO_POSITION (-1) if the holder has no current
                // adapter position when clicked.
                itemView.findViewById<TextView>(R.id.contentTv).let { contentTv ->
                    binder.bindTextView(contentTv, adapterPosition, messageSettingContent)
                }
            }
            // CheckBox toggles its checked state before this listener runs, so isChecked below is
            // the new state.
            itemView.findViewById<CheckBox>(R.id.contentCb).setOnClickListener {
                EventDispatcher.onViewClick(it)
                itemView.findViewById<CheckBox>(R.id.contentCb).let { checkBox ->
                    binder.bindCheckBox(checkBox, adapterPosition, messageSettingContent)
                }
                // The hint is driven by the checkbox's live state rather than by
                // bean.selectOption.isSelected.
                if (messageSettingContent.isShowHint) {
                    itemView.findViewById<TextView>(R.id.tvOpenHint).text = itemView.resources
                        .getString(
                            if (itemView.findViewById<CheckBox>(R.id.contentCb).isChecked)
                                R.string.content_result_on
                            else
                                R.string.content_result_off
                        )
                }
            }
        }
    }

    fun bind(bean: MessageSettingContent) {
        messageSettingContent = bean

        val titleTv: TextView = itemView.findViewById(R.id.titleTv)
        titleTv.text = bean.title
        // The content description is applied only when the bean supplies a resource id.
        bean.contentDescriptionResId?.let {
            ViewHelper.setDescriptionFromRes(itemView, it)
        }
        // Any type string other than the three listed falls to the else branch, which leaves only
        // the title visible.
        when (bean.type) {
            "TYPE_SWITCH_ACTION" -> {
                itemView.findViewById<CheckBox>(R.id.contentCb).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.contentTv).visibility = View.VISIBLE
                // Switch rows use 12sp content text; both text types use 16sp.
                itemView.findViewById<TextView>(R.id.contentTv).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    12f
                )
                // This overrides the VISIBLE set above: with switchContentVisibility true and
                // isSelected false the content becomes INVISIBLE and still keeps its space; any
                // other combination shows it.
                itemView.findViewById<TextView>(R.id.contentTv).visibility =
                    if (bean.selectOption.switchContentVisibility && !bean.selectOption.isSelected) View.INVISIBLE else View.VISIBLE
                itemView.findViewById<TextView>(R.id.contentTv).text = bean.content
                // Clears any arrow left by an earlier TYPE_TEXT_ACTION bind of this recycled
                // holder.
                itemView.findViewById<TextView>(R.id.contentTv).setCompoundDrawables(
                    null,
                    null,
                    null,
                    null
                )
                // Setting isChecked in code does not fire the click listener, so binding never
                // calls the binder.
                itemView.findViewById<CheckBox>(R.id.contentCb).isChecked =
                    bean.selectOption.isSelected
                // At bind time the hint mirrors the stored selection; after that, clicks update it
                // from the checkbox.
                if (bean.isShowHint) {
                    itemView.findViewById<TextView>(R.id.tvOpenHint).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvOpenHint).text = itemView.resources
                        .getString(
                            if (bean.selectOption.isSelected)
                                R.string.content_result_on
                            else
                                R.string.content_result_off
                        )
                } else {
                    itemView.findViewById<TextView>(R.id.tvOpenHint).visibility = View.GONE
                }
            }
            "TYPE_TEXT" -> {
                // Plain text rows hide the switch and hint and show only the content.
                itemView.findViewById<CheckBox>(R.id.contentCb).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvOpenHint).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.contentTv).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.contentTv).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    16f
                )
                itemView.findViewById<TextView>(R.id.contentTv).text = bean.content
                // Drawables are cleared for the same recycling reason as in the switch branch.
                itemView.findViewById<TextView>(R.id.contentTv).setCompoundDrawables(
                    null,
                    null,
                    null,
                    null
                )
            }
            "TYPE_TEXT_ACTION" -> {
                // Laid out like TYPE_TEXT; the only difference is the optional arrow.
                itemView.findViewById<CheckBox>(R.id.contentCb).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvOpenHint).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.contentTv).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.contentTv).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    16f
                )
                itemView.findViewById<TextView>(R.id.contentTv).text = bean.content
                // When isFromMine is false the compound drawables are cleared, so an arrow from an
                // earlier bind does not remain.
                if (bean.message.isFromMine) {
                    // getDrawable may return null; the safe call then skips setBounds, and passing
                    // null below leaves no end drawable.
                    val drawable = SkinResources.getProvider()
                        .getDrawable(R.drawable.icon_12px_arrow_right)
                    // setCompoundDrawables uses the drawable's existing bounds, so they are set to
                    // its minimum size; with empty bounds the arrow would not be drawn.
                    drawable?.setBounds(
                        0,
                        0,
                        drawable.minimumWidth,
                        drawable.minimumHeight
                    )
                    itemView.findViewById<TextView>(R.id.contentTv).setCompoundDrawables(
                        null,
                        null,
                        drawable,
                        null
                    )
                } else {
                    itemView.findViewById<TextView>(R.id.contentTv).setCompoundDrawables(
                        null,
                        null,
                        null,
                        null
                    )
                }
            }
            else -> {
                // Rows of an unrecognised type show nothing but the title.
                itemView.findViewById<CheckBox>(R.id.contentCb).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvOpenHint).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.contentTv).visibility = View.GONE
            }
        }
    }

}
