/*
 * Builds one action cell by inflating item_action into this LinearLayout, then fills its icon and
 * label from an ActionViewModel and keeps the model's type for callers. Every constructor ends in
 * bind, so the inflated views exist before getActionImage is used.
 */
package org.ixnozo.blackboard.android.ui.widget.action

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.common.module.skin.SkinResources
import org.ixnozo.blackboard.android.R

@SuppressLint("ViewConstructor")
class ActionItemView : LinearLayout {

    private lateinit var itemView: View

    /**
     * Copy of the bound model's type; it is 0 only until bind runs, and bind runs in every
     * constructor.
     */
    var type: Int = 0

    constructor(context: Context, actionViewModel: ActionViewModel) : this(context, null, actionViewModel)

    constructor(context: Context, attrs: AttributeSet?, actionViewModel: ActionViewModel) : this(context, attrs, 0, actionViewModel)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, actionViewModel: ActionViewModel) : super(context, attrs, defStyleAttr) {
        bind(actionViewModel)
    }

    fun bind(actionViewModel: ActionViewModel) {
        // Because this view is passed as the root, the layout is attached to it and the call
        // returns this view itself, so itemView is this ActionItemView.
        itemView = LayoutInflater.from(context).inflate(R.layout.item_action, this)
        val ivIcon = findViewById<ImageView>(R.id.action_iv)
        // The drawable is resolved through the skin provider, so the icon follows the active skin.
        ivIcon.setImageDrawable(SkinResources.getProvider().getDrawable(actionViewModel.imageResId))
        val iconTv = findViewById<TextView>(R.id.icon_tv)
        iconTv.text = actionViewModel.text
        type = actionViewModel.type
    }

    fun getActionImage(): ImageView{
        return itemView.findViewById(R.id.action_iv)
    }
}
