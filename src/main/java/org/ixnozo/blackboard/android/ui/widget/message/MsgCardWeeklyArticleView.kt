/*
 * Shows a single tappable title line for a weekly article. setTitle sets the text and its
 * accessibility description, and installs a click handler that opens the given URL.
 */
package org.ixnozo.blackboard.android.ui.widget.message

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.ixravel.hunter.library.event.EventDispatcher
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils
import skin.support.widget.SkinCompatLinearLayout

class MsgCardWeeklyArticleView constructor(
    context: Context?,
    set: AttributeSet? = null
) :
    SkinCompatLinearLayout(context, set) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_msg_card_weekly_article, this)
    }

    fun setTitle(title: String, url: String, contentDescription: String) {
        findViewById<TextView>(R.id.tv_weekly_title).text = title
        findViewById<TextView>(R.id.tv_weekly_title).contentDescription = contentDescription

        // The handler is replaced on each call, so a tap opens the URL from the latest setTitle.
        findViewById<TextView>(R.id.tv_weekly_title).setOnClickListener {
            EventDispatcher.onViewClick(it)

            ContentUtils.openUrl(context, url)
        }
    }

}
