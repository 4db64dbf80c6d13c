/*
 * Binds the hands-up header: a hand icon chosen by count, a formatted count title, and an
 * expand/collapse toggle shown only when hands-up is enabled. The toggle keeps its state in its
 * own label text, so each click flips the label and reports which way it went.
 */
package org.ixnozo.blackboard.android.features.message.live.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.skin.SkinResources
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.view.ViewClickHelper

class HandsUpHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun updateHandsUp(count: Int, showOrHideHandsUpList: ((refresh: Boolean) -> Unit)?, isHandsUpEnable: Boolean) {
        itemView.findViewById<ImageView>(R.id.iv_icon).let {
            // Any count above zero shows the raised-hand icon; zero or a negative count shows the
            // lowered one.
            if(count > 0){
                it.setImageDrawable(SkinResources.getProvider().getDrawable2(R.drawable.icon_16px_hand_up_bg_white))
            }else{
                it.setImageDrawable(SkinResources.getProvider().getDrawable2(R.drawable.icon_16px_hand_down_bg_white))
            }
        }
        itemView.findViewById<TextView>(R.id.tv_title).text = String.format(itemView.context.getString(R.string.live_class_audience_hands_count), count)
        itemView.findViewById<TextView>(R.id.tv_open).run {
            ViewClickHelper.clickWithDelay(this) {
                // True when the label currently reads the expand text. In that case the label
                // switches to the hide text and true is passed on. Any other label switches to the
                // expand text and passes false.
                val isHandsUp = this.text == itemView.context.getString(R.string.live_expend_hands_up)

                if(isHandsUp){
                    this.text = itemView.context.getString(R.string.live_hide_hands_up)
                }else{
                    this.text = itemView.context.getString(R.string.live_expend_hands_up)
                }
                
                showOrHideHandsUpList?.invoke(isHandsUp)
            }

            if(isHandsUpEnable){
                this.visibility = View.VISIBLE
            }else{
                this.visibility = View.GONE
            }
        }
    }
}
