/*
 * Shows one option of an operation card as a row with a label and a logo. The layout is inflated
 * in init. setData fills the label, loads the logo and installs a click handler that opens the URL
 * and records a statistic keyed by itemKey, with the card's grade and subject.
 */
package org.ixnozo.blackboard.android.ui.widget.message

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.ixravel.logic.model.OperationCard
import com.ixravel.logic.statistics.StatisticTracker
import com.ixravel.logic.statistics.module.temporary.OperationCardTempData
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.utils.ContentUtils
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils
import org.ixnozo.blackboard.android.view.click
import skin.support.widget.SkinCompatLinearLayout

class MsgCardOperationOptionView constructor(
    context: Context?,
    set: AttributeSet? = null
) :
    SkinCompatLinearLayout(context, set) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_msg_card_operation_option, this)
    }

    fun setData(
        title: String,
        url: String,
        imageUrl: String,
        opt: OperationCard,
        itemKey: String
    ) {
        findViewById<TextView>(R.id.tv_option).text = title
        ImageLoaderUtils.loadPartyLogo(context, imageUrl, findViewById(R.id.iv_icon))
        // Each setData call replaces the click handler, and the handler captures that call's url,
        // opt and itemKey.
        findViewById<LinearLayout>(R.id.operationOptionLl).click {
            ContentUtils.openUrl(context, url)

            // Tracking runs in the same click, right after the URL is opened.
            StatisticTracker.track(
                null,
                itemKey,
                OperationCardTempData(opt.grade, opt.subject)
            )
        }
    }

}
