/*
 * Binds one punch subject row: the stem goes into tv_stem, and tv_type gets a bracketed label
 * chosen from the subject's options or its blank type.
 */
package org.ixnozo.blackboard.android.features.message.notice.adapter.holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixravel.logic.model.PunchCard
import com.ixravel.logic.model.punch.PunchSubject

import org.ixnozo.blackboard.android.R

class MessagePunchSubjectHolder(itemView: View): RecyclerView.ViewHolder(itemView){

    fun bind(bean: PunchSubject){
        itemView.findViewById<TextView>(R.id.tv_stem).text = bean.stem

        // Options take priority over blankType, so a subject with options is labelled as a
        // selection whatever its blank type is; with no options and neither COUNTER nor TIMER,
        // type stays empty and the label reads "【】".
        var type = ""
        if(!bean.options.isNullOrEmpty()){
            type = itemView.context.resources.getString(R.string.punch_subject_selection)
        }else if(bean.blankType == PunchCard.BlankPunchType.COUNTER){
            type = itemView.context.resources.getString(R.string.punch_subject_blank_count)
        }else if(bean.blankType == PunchCard.BlankPunchType.TIMER){
            type = itemView.context.resources.getString(R.string.punch_subject_blank_timer)
        }
        val format = "【%s】"
        itemView.findViewById<TextView>(R.id.tv_type).text = String.format(format, type)
    }
}
