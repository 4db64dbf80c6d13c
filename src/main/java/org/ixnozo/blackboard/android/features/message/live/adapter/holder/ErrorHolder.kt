/*
 * Holder whose bind writes one fixed, hard-coded text into tv_error_msg, whatever item it is bound
 * for.
 */
package org.ixnozo.blackboard.android.features.message.live.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.ixnozo.blackboard.android.R

class ErrorHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind() {
        val tvErrorMsg = itemView.findViewById<TextView>(R.id.tv_error_msg)
        tvErrorMsg.text = "未能识别消息类型"
    }

}
