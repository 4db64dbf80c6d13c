package org.ixnozo.blackboard.android.features.message.homework.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.common.module.BaseApplication
import com.ixravel.commons.StringUtils

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication
import org.ixnozo.blackboard.android.features.message.homework.model.HomeworkSubTitle

class ContentTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var attachmentString: String = ""

    private var linkString: String = ""


    init {
        // Labels are read once per holder from application resources rather than per bind.
        val context: BaseApplication = MainApplication.installExceptionHandler()
        attachmentString = context.resources.getString(R.string.message_detail_attachment)
        linkString = context.resources.getString(R.string.link)
    }

    fun bind(bean: HomeworkSubTitle) {
        val tv = itemView.findViewById<TextView>(R.id.titleTv)
        // The label follows bean.type only when the title is empty: "TYPE_ATTACHMENT" and
        // "TYPE_LINK" map to fixed labels, and any other type shows an empty string.
        tv.text = if (!StringUtils.isEmpty(bean.title)) bean.title else when (bean.type) {
            "TYPE_ATTACHMENT" -> attachmentString
            "TYPE_LINK" -> linkString
            else -> ""
        }
    }

}
